// Stand-in: small working replacement of the maker's fr.aquasys.daeau.station.threshold library (station threshold model).
package fr.aquasys.daeau.station.threshold

import play.api.libs.json._

case class StationThreshold(code: Option[String], title: Option[String], value: Option[Double], dataType: Option[Int])
object StationThreshold { implicit val format: Format[StationThreshold] = Json.format[StationThreshold] }
