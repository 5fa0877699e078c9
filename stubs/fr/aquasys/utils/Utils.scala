// Stand-in: small working replacement of the maker's fr.aquasys.utils library (JSON reads, dates, strings).
package fr.aquasys.utils

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

object CommonReadUtil {
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val idsRead: Reads[Seq[Int]] = (JsPath \ "ids").read[Seq[Int]]
}

object EventUtil {
  val eventIdAndStationIdAndEmailRead: Reads[(Int, Int, Seq[String])] =
    ((JsPath \ "eventId").read[Int] and (JsPath \ "stationId").read[Int] and (JsPath \ "emails").read[Seq[String]]).tupled
}

object DateTimeFormatUtil {
  // epoch milliseconds, read from milliseconds or ISO-8601
  implicit val datetimeFormat: Format[DateTime] = Format(
    Reads {
      case JsNumber(n) => JsSuccess(new DateTime(n.toLong))
      case JsString(s) => JsResult.fromTry(scala.util.Try(DateTime.parse(s)), e => JsError(e.getMessage))
      case _ => JsError("error.expected.date")
    },
    Writes(d => JsNumber(d.getMillis)))
}

object DateUtil {
  def getPostgreDate(d: DateTime): String = d.toString("''yyyy-MM-dd HH:mm:ss.SSS''")
}

object StringUtil {
  def inList(ids: Seq[Int]): String = ids.mkString(",")
  def stringify(js: JsValue): String = Json.stringify(js)
}

object StationTypeUtil {
  val PLUVIOMETRY = "pluviometry"
}
