// Stand-in: small working replacement of the maker's fr.aquasys.daeau.piezometry.model.measure library (statistics per data type).
package fr.aquasys.daeau.piezometry.model.measure

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Writes}

case class DataTypeStatistics(typeId: Int, count: Int, startDate: Option[DateTime], endDate: Option[DateTime])

object DataTypeStatistics {
  implicit val writes: Writes[DataTypeStatistics] = Json.writes[DataTypeStatistics]
}
