// Stand-in: small working replacement of the maker's fr.aquasys.daeau.pluviometry.model.chronic library (rain measures).
package fr.aquasys.daeau.pluviometry.model.chronic

import anorm._
import anorm.SqlParser._
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json._

case class PluvioChronicMeasure(pluvioId: Int, typeId: Int, date: DateTime, value: Option[Double] = None, rank: Int = 0,
    codepoint: Option[Int] = None, status: Option[Int] = None, qualification: Option[Int] = None,
    initialPoint: Option[Int] = None) {
  def toLight: JsValue = Json.toJsObject(this) - "pluvioId" - "rank"
}

object PluvioChronicMeasure {
  val parser: RowParser[PluvioChronicMeasure] = (int("codepluviometre") ~ int("typeid") ~ get[DateTime]("datemesure") ~
    get[Option[Double]]("valeur") ~ get[Option[Int]]("statutmesure") ~ get[Option[Int]]("qualificationmesure") ~
    get[Option[Int]]("pointinitial") ~ get[Option[Int]]("codepoint")).map {
    case p ~ t ~ d ~ v ~ s ~ q ~ i ~ c => PluvioChronicMeasure(p, t, d, v, 0, c, s, q, i)
  }
  implicit val writes: OWrites[PluvioChronicMeasure] = Json.writes[PluvioChronicMeasure]
}

case class PluvioChronicMeasureInput(pluvioId: Int, typeId: Int, date: DateTime, value: Option[Double],
    status: Option[Int], qualification: Option[Int], codepoint: Option[Int])

object PluvioChronicMeasureInput {
  implicit val reads: Reads[PluvioChronicMeasureInput] = Json.reads[PluvioChronicMeasureInput]
}
