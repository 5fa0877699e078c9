// Stand-in: small working replacement of the maker's fr.aquasys.daeau.pluviometry.domain.input library (event inputs).
package fr.aquasys.daeau.pluviometry.domain.input

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class PluviometryEventInput(code: Int, date: Option[DateTime], eventType: Option[String], comment: Option[String], campaignId: Option[Double])

object PluviometryEventInput {
  implicit val reads: Reads[PluviometryEventInput] = Json.reads[PluviometryEventInput]
  private val event = (__ \ "event").read[PluviometryEventInput]
  private val user = (__ \ "user").read[String]
  val eventIdAndStationIdRead: Reads[(Int, Int)] = ((__ \ "eventId").read[Int] and (__ \ "stationId").read[Int]).tupled
  val eventRead: Reads[(PluviometryEventInput, String)] = (event and user).tupled
  val eventAndIdRead: Reads[(PluviometryEventInput, Int, String)] = (event and (__ \ "id").read[Int] and user).tupled
}
