// Stand-in: small working replacement of the maker's fr.aquasys.daeau.station.itf library (station thresholds DAO).
package fr.aquasys.daeau.station.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.station.threshold.StationThreshold
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormStationThresholdDao])
trait StationThresholdDao {
  def get(code: String, stationType: String): Seq[StationThreshold]
  def getAllStationThresholds(stationType: String): Seq[StationThreshold]
  def update(code: String, stationType: String, thresholds: Seq[StationThreshold]): Int
}

class AnormStationThresholdDao @Inject()(implicit database: Database) extends StationThresholdDao {
  private val parser = Macro.parser[StationThreshold]("codestation", "titre", "valeur", "typedonnee")

  def get(code: String, stationType: String) =
    database.withConnection { implicit c => SQL"select * from station_seuils where codestation=$code and typestation=$stationType".as(parser.*) }
  def getAllStationThresholds(stationType: String) =
    database.withConnection { implicit c => SQL"select * from station_seuils where typestation=$stationType".as(parser.*) }

  def update(code: String, stationType: String, thresholds: Seq[StationThreshold]) = database.withTransaction { implicit c =>
    SQL"delete from station_seuils where codestation=$code and typestation=$stationType".executeUpdate()
    thresholds.map(t => SQL"insert into station_seuils values ($code, $stationType, ${t.title}, ${t.value}, ${t.dataType})".executeUpdate()).sum
  }
}
