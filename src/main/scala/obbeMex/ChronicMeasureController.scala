/*
 * Answers JSON messages about pluviometer chronic measures. Each public handler validates the
 * incoming JsValue with a Reads, returns a JSON error string if that fails, and otherwise calls
 * the injected DAOs and serializes the result to a String. getMeasures passes its filtering to
 * PluviometryUtils and can reshape the rows for charts. The stats, last-measure and situation
 * handlers query the DAOs directly. addOrUpdateMeasures writes measures under the user named in
 * the message body and reports counts.
 */
package obbeMex

import javax.inject.Inject

import dao.itf.ChronicPluvioDao
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.station.domain.MeasuresParams
import fr.aquasys.daeau.station.itf.{DataTypeDao, StationThresholdDao}
import fr.aquasys.daeau.pluviometry.itf.{PluvioChronicDao, PluviometerDao}
import fr.aquasys.daeau.pluviometry.model.chronic.{PluvioChronicMeasure, PluvioChronicMeasureInput}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.{CommonReadUtil, PluviometryUtils, StationTypeUtil}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import fr.aquasys.utils.StringUtil.stringify
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, Json, _}

class ChronicMeasureController @Inject()(implicit logUtil: LogUtil, pluvioChronicDao : PluvioChronicDao,
                                         stationThresholdDao: StationThresholdDao, pluviometerDao : PluviometerDao,
                                         chronicPluvioDao: ChronicPluvioDao, dataTypeDao: DataTypeDao,
                                         sieauParametersDao: SieauParametersDao) {

  /**
   * Copies the validated input into MeasuresParams, with the station type fixed to pluviometry,
   * and lets PluviometryUtils fetch and filter the rows.
   */
  def getMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[PluvioMeasuresInput].fold(
      error => ErrorUtil.jsonError("Error while reading pluvio measures input : " + error.toString(), 400),
      input => {
        val measures = PluviometryUtils.getPluvioMeasures(MeasuresParams(stationId = input.stationId,
          dataType = input.dataType, startDate = input.startDate, endDate = input.endDate,
          validOnly = input.validOnly, groupFunc = input.groupFunc, enveloppe = input.enveloppe,
          chartStartDate = input.chartStartDate, codepoint = input.codepoint,
          distinctByCodePoint = input.distinctByCodePoint, stationType = StationTypeUtil.PLUVIOMETRY),
          pluvioChronicDao, sieauParametersDao, dataTypeDao)
        // A missing chartMode counts as false. Either branch joins the stringified light rows with
        // commas inside brackets, so no measures yields "[]".
        if (input.chartMode.isDefined && input.chartMode.get)
          "[" + measures.map(m => stringify(toChartMeasure(m).toLight)).mkString(",") + "]"
        else "[" + measures.map(m => stringify(m.toLight)).mkString(",") + "]"
      }
    )
  }

  /**
   * Keeps only date, value, codepoint, status, qualification and initialPoint for the chart form.
   */
  private def toChartMeasure(measure: PluvioChronicMeasure): PluvioChartMeasure =
    PluvioChartMeasure(measure.date, measure.value, measure.codepoint, measure.status, measure.qualification,
      measure.initialPoint)

  def getMeasuresStats(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // A message that fails idReads gives a 400 error; otherwise the DAO's stats for that id are
    // returned as JSON.
    message.validate(CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError("Error while reading pluvio id : " + error.toString(), 400),
      id => Json.toJson(pluvioChronicDao.getMeasuresStats(id)).toString()
    )
  }

  def getLastMeasures (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // This error call passes no explicit status code, unlike getMeasures.
    message.validate(CommonReadUtil.idsRead).fold(
      error => ErrorUtil.jsonError("Can't read pluvio ids list : " + error),
      ids => {
        // Last measures are limited to the pluviometry data types from pluviometerDao, with their
        // ids converted to Int.
        val dataTypesId = pluviometerDao.getPluviometryDataTypes.map(_.id.toInt)

        Json.toJson(pluvioChronicDao.getLastMeasure(ids, dataTypesId)).toString
      }
    )
  }

  /**
   * "ids" is required and "date" is optional, so a missing date reads as None.
   */
  val idsAndDateRead : Reads[(Seq[Int], Option[DateTime])] = (
    (JsPath \ "ids").read[Seq[Int]] and
      (JsPath \ "date").readNullable[DateTime]
    ).tupled

  def getSituationLastMeasures (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Seq[Int], Option[DateTime])](idsAndDateRead).fold(
      error => ErrorUtil.jsonError("Can't read pluvio ids list : " + error),
      idsAndDate => {
        // The optional date goes unchanged to chronicPluvioDao alongside the ids.
        Json.toJson(chronicPluvioDao.getLastMeasure(idsAndDate._1, idsAndDate._2)).toString
      }
    )
  }

  /**
   * Both "user" and "measures" must be present for validation to succeed.
   */
  val updateReads : Reads[(String, Seq[PluvioChronicMeasureInput])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "measures").read[Seq[PluvioChronicMeasureInput]]
    ).tupled

  def addOrUpdateMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(String, Seq[PluvioChronicMeasureInput])](updateReads).fold(
      error => {
        // A validation failure is logged in full, but the caller receives only {"error":400}.
        logUtil.error("Error validate Json to get Hydrological measure :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      input => {
        // updateMeasures returns the insert count first, then the update count. The reply always
        // sends delete as 0.
        val (insert, update) = pluvioChronicDao.updateMeasures(input._2, input._1)

        Json.obj("update"-> update, "insert"->insert, "delete"-> 0).toString()
      }
    )
  }
}
