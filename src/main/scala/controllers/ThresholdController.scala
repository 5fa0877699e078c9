/*
 * Reads and writes the "pluviometry" station thresholds of pluviometers. Handlers that receive a
 * pluviometer id first resolve it through PluviometerDao to the pluviometer's code. That code,
 * together with the "pluviometry" type, is the key StationThresholdDao uses. Every handler returns
 * a JSON string: either a threshold list, an update summary, or {"error": 400} for a bad payload
 * and {"error": 404} for an unknown pluviometer.
 */
package controllers

import fr.aquasys.daeau.pluviometry.itf.PluviometerDao
import fr.aquasys.daeau.station.itf.StationThresholdDao
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._

import fr.aquasys.daeau.station.threshold.StationThreshold
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil.idReads
import javax.inject.Inject

class ThresholdController @Inject() (implicit logUtil: LogUtil, pluviometerDao : PluviometerDao, stationThresholdDao : StationThresholdDao) {

  /**
   * Parses a payload shaped like {"id": 5, "thresholds": [...]} into an (id, thresholds) tuple. It
   * relies on an implicit Reads[StationThreshold] being in scope.
   */
  val thresholdInputRead: Reads[(Int, Seq[StationThreshold])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "thresholds").read[Seq[StationThreshold]]
    ).tupled

  def getPluviometerThreshold(message : JsValue,  headers : Map[String, Any], module : String, user : String) : String = {
    // The id is extracted with the shared idReads rather than a local reader.
    message.validate[Int](idReads)
      .fold(
        error => {
          logUtil error "Can't validate id for having pluviometer threshold :\n" + JsError.toJson(error).toString()
          Json.obj("error" -> 400).toString()
        },
        id => pluviometerDao.get(id) match {
          case Some(pluvio) =>
            // A pluviometer found without a code answers with an empty threshold list, not an
            // error.
            pluvio.code match {
              case Some(code) =>
                val thresholds = stationThresholdDao.get(code, "pluviometry")
                Json.toJson(thresholds).toString()
              case None =>
                Json.toJson[Seq[StationThreshold]](Nil).toString()
            }
          // An id that matches no pluviometer gives 404, after the 400 for an invalid payload has
          // been ruled out.
          case None =>
            logUtil error "Can't find pluviometer with id :\n" + id
            Json.obj("error" -> 404).toString()
        }
      )
  }

  def getPluviometerThresholds(message : JsValue,  headers : Map[String, Any], module : String, user : String) : String = {
    // The message is not read; every threshold of type "pluviometry" is returned, whichever
    // station it belongs to.
    Json.toJson(stationThresholdDao.getAllStationThresholds("pluviometry")).toString()
  }

  def updatePluviometerThresholds(message : JsValue,  headers : Map[String, Any], module : String, user : String) : String = {
      message.validate[(Int, Seq[StationThreshold])](thresholdInputRead)
      .fold(
        error => {
          logUtil error "Can't validate id for having pluviometer threshold :\n" + JsError.toJson(error).toString()
          Json.obj("error" -> 400).toString()
        },
        read => {
          // The payload id is a pluviometer id and is converted to the station code below before
          // thresholds are written.
          val (id, thresholds) = read
          pluviometerDao.get(id) match {
            case Some(pluvio) =>
              pluvio.code match {
                case Some(code) =>
                  // Only the "update" value comes from the DAO. "insert" and "delete" are always
                  // reported as 0, whatever the DAO did.
                  Json.obj(
                    "update" -> stationThresholdDao.update(code, "pluviometry", thresholds),
                    "insert" -> 0,
                    "delete" -> 0
                  ).toString()
                // Unlike the read handler, a pluviometer without a code is an error here (404),
                // since there is no key to write under.
                case None =>
                  logUtil error "Can't find code for pluviometer : " + id
                  Json.obj("error" -> 404).toString()
              }
            case None =>
              logUtil error "Can't find pluviometer with id : " + id
              Json.obj("error" -> 404).toString()
          }
        }
      )
  }
}
