/*
 * Builds, for the asked pluviometers, the latest measures of every data type and the thresholds.
 * The last measures come from one DAO call for all ids and are then split per station by pluvioId.
 */
package observatoryFollow

import javax.inject.Inject

import controllers.MessageValidation.validated
import fr.aquasys.daeau.pluviometry.itf.{PluvioChronicDao, PluviometerDao}
import fr.aquasys.daeau.station.itf.StationThresholdDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StationTypeUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

class ObservatoryFollowController @Inject() (implicit logUtil: LogUtil, pluviometerDao: PluviometerDao,
                                             pluvioChronicDao: PluvioChronicDao, stationThresholdDao: StationThresholdDao) {

  val idsUserRead: Reads[(Seq[Int], String)] = ((JsPath \ "ids").read[Seq[Int]] and (JsPath \ "user").read[String]).tupled

  /**
   * Per asked pluviometer: its last measure of each data type and its thresholds.
   */
  def observatoryFollow(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, idsUserRead, "get observatory follow") { case (ids, _) =>
      // Every known data type id, narrowed to Int, is asked for, not just rain.
      val dataTypes = pluviometerDao.getPluviometryDataTypes.map(_.id.toInt)
      val lastMeasures = pluvioChronicDao.getLastMeasure(ids, dataTypes)
      Json.toJson(pluviometerDao.getByIds(ids).map(p => Json.obj(
        "id" -> p.id, "code" -> p.code, "name" -> p.name,
        "lastMeasures" -> lastMeasures.filter(_.pluvioId == p.id),
        "thresholds" -> p.code.toSeq.flatMap(stationThresholdDao.get(_, StationTypeUtil.PLUVIOMETRY))
      )))
    }
}
