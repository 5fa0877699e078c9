// Stand-in: small working replacement of the maker's fr.aquasys.daeau.hydrometry.domain library (station event model).
package fr.aquasys.daeau.hydrometry.domain

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json._

case class HydrologicalEvent(id: Int, code: Int, date: Option[DateTime], eventType: Option[String], comment: Option[String], campaignId: Option[Double], updateLogin: Option[String])
object HydrologicalEvent { implicit val writes: Writes[HydrologicalEvent] = Json.writes[HydrologicalEvent] }
