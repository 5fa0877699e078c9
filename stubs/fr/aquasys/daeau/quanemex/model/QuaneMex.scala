// Stand-in: small working replacement of the maker's fr.aquasys.daeau.quanemex.model library (QuaneMex models, predictions).
package fr.aquasys.daeau.quanemex.model

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json, Writes}

case class QuaneMexModel(idModel: Int, name: Option[String], status: Option[Int])

object QuaneMexModel {
  implicit val format: Format[QuaneMexModel] = Json.format[QuaneMexModel]
}

case class PredMeasure(stationId: Int, typeId: Int, simulationDate: DateTime, date: DateTime, value: Option[Double],
    source: String, doubtMin: Option[Double], doubtMax: Option[Double], updateLogin: Option[String], serieName: String,
    sourceHorizon: Option[Int], horizonMode: String, horizon: Int)

object PredMeasure {
  implicit val format: Format[PredMeasure] = Json.format[PredMeasure]
}

case class PredStat(idModel: Option[Int], source: String, maxSimulationDate: DateTime)

object PredStat {
  implicit val writes: Writes[PredStat] = Json.writes[PredStat]
}
