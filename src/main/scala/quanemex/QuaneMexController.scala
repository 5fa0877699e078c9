/*
 * Handles RabbitMQ messages about QuaneMex models and their predicted measures for pluviometers:
 * each handler validates the JSON message with a Reads, calls the model or prediction DAO with the
 * PLUVIOMETRY station type, and returns a JSON string, or a 400 error string when validation
 * fails. The only calls that touch more than one DAO operation are launchModel, which writes a
 * status, runs a job over RPC and restores the status on failure, and getPredMeasuresStats, which
 * joins stats, dates and models. getCalculatedMeasures can rebuild stored predictions as cumulated
 * series with a horizon. No mutable state is shared; the injected DAOs and RabbitMQ helper are the
 * only collaborators.
 */
package quanemex

import javax.inject.Inject

import fr.aquasys.daeau.quanemex.dao.{QuaneMexModelDao, PredMeasuresDao}
import fr.aquasys.daeau.quanemex.model.{QuaneMexModel, PredMeasure}
import fr.aquasys.daeau.station.domain.MeasuresParams
import fr.aquasys.rabbitmq.api.constant.JobRouting
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil, RabbitMQUtil}
import fr.aquasys.utils.CommonReadUtil._
import fr.aquasys.utils.DateTimeFormatUtil._
import fr.aquasys.utils.StationTypeUtil.PLUVIOMETRY
import fr.aquasys.utils.{PluviometryUtils, StationTypeUtil}
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import org.joda.time._
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

import scala.concurrent.duration._
import scala.concurrent.Await

/**
  * Controller for QuaneMex calculus
  */
class QuaneMexController @Inject()(implicit logUtil: LogUtil, quaneMexModelDao: QuaneMexModelDao, predMeasuresDao: PredMeasuresDao,
                                sieauParametersDao: SieauParametersDao, rabbitMQUtil: RabbitMQUtil) {

  /**
    * Get models for a given pluviometer
    * @param message RabbitMQ message containing the station ID
    * @return JSON array of the station's models
    */
  def getModels(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    // idReads comes from CommonReadUtil; a valid id yields the serialized list of that station's
    // models.
    message.validate[Int](idReads) fold (
      valid = { id => Json.toJson(quaneMexModelDao.getModels(id, PLUVIOMETRY)).toString },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  /**
   * The user field must be present for validation to succeed, but setModels discards it and
   * records the handler's user argument instead.
   */
  val setReads = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int] and
      (JsPath \ "models").read[Seq[QuaneMexModel]]
    ).tupled

  /**
   * The answer wraps whatever the DAO's setModels returns under the key "update".
   */
  def setModels(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(String, Int, Seq[QuaneMexModel])](setReads) fold (
      valid = { case (_, id, models) => Json.obj(
        "update" -> quaneMexModelDao.setModels(id, PLUVIOMETRY, models, user)
      ).toString
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  /**
   * One Reads shared by create, update, launch and delete, so a message missing user, stationId or
   * model fails all four with 400.
   */
  val modelReads = (
    (JsPath \ "user").read[String] and
      (JsPath \ "stationId").read[Int] and
      (JsPath \ "model").read[QuaneMexModel]
    ).tupled

  /**
   * The "insert" key is always the constant 1; only "id" comes from the DAO.
   */
  def createModel(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(String, Int, QuaneMexModel)](modelReads) fold (
      valid = { case (_, stationId, model) => Json.obj(
        "id" -> quaneMexModelDao.insert(stationId, PLUVIOMETRY, model, user),
        "insert" -> 1).toString
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  def updateModel(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(String, Int, QuaneMexModel)](modelReads) fold (
      valid = { case (_, stationId, model) => Json.obj(
        "update" -> quaneMexModelDao.update(stationId, PLUVIOMETRY, model, user)
      ).toString
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  def launchModel(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(String, Int, QuaneMexModel)](modelReads) fold (
      valid = { case (_, stationId, model) =>

        // Status 7 is stored before the job starts. If the job then fails or times out, the model
        // gets its status back.
        val modelUpdated = model.copy(status = Some(7))
        quaneMexModelDao.update(stationId, PLUVIOMETRY, modelUpdated, user)

        // The RPC input carries a constant job id and the caller, not the station or model.
        val jobinput = Json.obj(
          "id" -> -13,
          "user" -> user
        ).toString()

        // This blocks the calling thread for up to five minutes. If no reply comes, Await throws a
        // TimeoutException, which is answered as the job's error.
        val res: JsValue = try Await.result(rabbitMQUtil.sendRPC[JsValue](JobRouting.JOB_EXECUTE_RPC, jobinput), (5 minutes))
          catch { case e: Exception => Json.obj("error" -> e.toString) }

        // Either an "error" field in the reply or a caught exception lands here; the model as
        // received is written back, so one sent with status Some(2) goes 2 to 7 and back to 2.
        // Success always answers update 1, whatever the job replied.
        if ((res \ "error").asOpt[String].isDefined) {
          quaneMexModelDao.update(stationId, PLUVIOMETRY, model, user)
          ErrorUtil.jsonError("Error while launching models calculation job : " + (res \ "error").asOpt[String].getOrElse(""), 500)
        } else
          Json.obj("update" -> 1).toString
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  /**
   * Although the full model is validated, the result of delete is returned under the key "update".
   */
  def deleteModel(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(String, Int, QuaneMexModel)](modelReads) fold (
      valid = { case (_, stationId, model) => Json.obj(
        "update" -> quaneMexModelDao.delete(stationId, StationTypeUtil.PLUVIOMETRY, model)
      ).toString },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  /**
   * Only hydroId is required; a message with just hydroId passes with every other field None.
   */
  val resultDatesRead = (
    (JsPath \ "hydroId").read[Int] and
      (JsPath \ "modelId").readNullable[Int] and
      (JsPath \ "source").readNullable[String] and
      (JsPath \ "month").readNullable[DateTime] and
      (JsPath \ "prevSuccMode").readNullable[Boolean] and
      (JsPath \ "currentDate").readNullable[DateTime]
    ).tupled

  def getModelResultDates(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    // The hydroId field holds the pluviometer id.
    message.validate[(Int, Option[Int], Option[String], Option[DateTime], Option[Boolean], Option[DateTime])](resultDatesRead) fold(
      valid = { case (stationId, modelId, source, month, prevSuccMode, currentDate) =>
        // Both conditions are needed: prevSuccMode true without currentDate falls through to the
        // month-based query, where month may itself be None.
        if(prevSuccMode.contains(true) && currentDate.isDefined)
          Json.toJson(predMeasuresDao.getPrevAndSuccDates(stationId, modelId, source, StationTypeUtil.PLUVIOMETRY, currentDate.get)).toString
        else
          Json.toJson(predMeasuresDao.getResultDates(stationId, modelId, source, StationTypeUtil.PLUVIOMETRY, month)).toString
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input, " + error, 400)}
    )
  }

  /**
   * id and typeId are required; modelId, source, simulationDate and cumul are optional filters.
   */
  val modelResultsRead = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "typeId").read[Int] and
      (JsPath \ "modelId").readNullable[Int] and
      (JsPath \ "source").readNullable[String] and
      (JsPath \ "simulationDate").readNullable[DateTime] and
      (JsPath \ "cumul").readNullable[String]
    ).tupled

  def getCalculatedMeasures(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(Int, Int, Option[Int], Option[String], Option[DateTime], Option[String])](modelResultsRead) fold (
      valid = { case (id, typeId, modelId, source, simulationDate, cumul) =>
        // Named arguments pass the optional filters straight to the DAO, which receives None for
        // any field the message omitted.
        val measures = predMeasuresDao.getMeasures(id, typeId, StationTypeUtil.PLUVIOMETRY,
          simulationDate = simulationDate, idModel = modelId, source = source)

        // Cumuls are recomputed only when the first measure has typeId 1 and cumul is set without
        // YEAR or PERSO, to one of the six codes that have a horizon unit. Every other case returns
        // the stored measures unchanged.
        if(!measures.isEmpty && measures.head.typeId == 1 && !cumul.isEmpty && !cumul.exists(s => s.contains("YEAR")) && !cumul.exists(s => s.contains("PERSO"))
          && cumul.exists(Seq("SUM_DAY", "SUM", "SUM_DECADE", "SUM_WEEK", "SUM_HOUR", "SUM_MONTH").contains)) {
          // Compute cumul for Pluviometry
          val measuresWithCumul = measures.groupBy(m => m.serieName)
            .flatMap { case (serieName, serieMeasures) =>
              // Series are grouped by serieName so cumuls never mix series; groupBy builds a Map,
              // so series come out in map order rather than the DAO's order. Each measure is
              // passed with type 1 and rank 0.
              val pluvioMeasures = PluviometryUtils.calculatePluvioMeasures(
                MeasuresParams(stationType = PLUVIOMETRY, typeId = typeId, cumul = cumul),
                serieMeasures.map(m => fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure(id, 1, m.date, value = m.value, rank = 0))
              )
              pluvioMeasures.map { m =>
                // Every rebuilt measure takes simulationDate, source, updateLogin and
                // sourceHorizon from its series' first measure, gets type 1 and drops both doubt
                // bounds.
                PredMeasure(id, 1, serieMeasures.head.simulationDate, m.date, m.value, serieMeasures.head.source, doubtMin = None, doubtMax = None,
                  updateLogin = serieMeasures.head.updateLogin,
                  serieName = serieName, sourceHorizon = serieMeasures.head.sourceHorizon, horizonMode = cumul.get match {
                    // Only these six cumul codes pass the test above.
                    case "SUM_DAY" | "SUM" => "days"
                    // Decades share the weeks unit with weeks, so their horizon is counted in
                    // whole weeks.
                    case "SUM_DECADE" | "SUM_WEEK" => "weeks"
                    // Only the hours case uses a unit smaller than a day.
                    case "SUM_HOUR" => "hours"
                    case "SUM_MONTH" => "months"
                  }, horizon = cumul.get match {
                    // The horizon is counted from the simulation date of the series' first
                    // measure. A value dated 3 days after it gets horizon 3.
                    // Joda counts only whole units, so a 10-day decade gives 1 week.
                    case "SUM_DAY" | "SUM" => Days.daysBetween(serieMeasures.head.simulationDate.toLocalDate, m.date.toLocalDate).getDays
                    case "SUM_DECADE" | "SUM_WEEK" => Weeks.weeksBetween(serieMeasures.head.simulationDate.toLocalDate, m.date.toLocalDate).getWeeks
                    // LocalDateTime keeps the time of day, so a measure at 18:00 on the simulation
                    // day, simulated at 06:00, gets horizon 12.
                    case "SUM_HOUR" => Hours.hoursBetween(serieMeasures.head.simulationDate.toLocalDateTime, m.date.toLocalDateTime).getHours
                    // Whole months by calendar day: simulated on 15 January, a value dated 14
                    // March gets 1 and one dated 15 March gets 2.
                    case "SUM_MONTH" => Months.monthsBetween(serieMeasures.head.simulationDate.toLocalDate, m.date.toLocalDate).getMonths
                  })
              }
            }
          // The rebuilt measures replace the stored ones in the answer; the stored rows are not
          // updated.
          Json.toJson(measuresWithCumul).toString()
        }
        else
          // Also reached when no measures match, giving an empty JSON array.
          Json.toJson(measures).toString()
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input " + error, 400)}
    )
  }

  /**
   * Returns one JSON object per prediction stat, each extended with its result dates, previous
   * date and matching model.
   */
  def getPredMeasuresStats(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](idReads) fold (
      valid = { id =>
        // The literal "[]" skips every other query when the station has no predictions.
        if(!predMeasuresDao.hasPredMeasures(id, StationTypeUtil.PLUVIOMETRY)) "[]"
        else {
          // Models are loaded once and searched per stat instead of queried per stat.
          val models = quaneMexModelDao.getModels(id, StationTypeUtil.PLUVIOMETRY)
          Json.toJson(
            predMeasuresDao.getPredStats(id, StationTypeUtil.PLUVIOMETRY)
              .map { stat =>
                // Two more DAO queries run for every stat, both keyed on that stat's model, source
                // and latest simulation date.
                val dates = predMeasuresDao.getResultDates(id, stat.idModel, Some(stat.source), StationTypeUtil.PLUVIOMETRY, Some(stat.maxSimulationDate))
                val previous = predMeasuresDao.getPrevAndSuccDates(id, stat.idModel, Some(stat.source), StationTypeUtil.PLUVIOMETRY, stat.maxSimulationDate)
                // A stat without idModel, or whose id matches no loaded model, gets no model.
                val model = stat.idModel.flatMap(m => models.find(_.idModel == m))
                // previousDate is the first entry of the list, flattened, in epoch milliseconds;
                // the cast assumes a stat serializes as a JSON object.
                Json.toJson(stat).asInstanceOf[JsObject] ++ Json.obj("dates" -> dates, "previousDate" -> previous.headOption.flatten.map(_.getMillis), "model" -> model)
              }
          ).toString
        }
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input " + error, 400)}
    )
  }

  /**
   * predWithHorizonRead is a val declared further down; it is set while the controller is
   * constructed, so it is ready before any handler runs.
   */
  def getPredMeasuresWithHorizon(message: JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(Int, Option[Int], Option[String], Int, Option[DateTime], Option[DateTime])](predWithHorizonRead) fold (
      valid = { case (id, modelId, source, horizon, startDate, endDate) =>
        Json.toJson(
          predMeasuresDao.getMeasuresWithHorizon(id, modelId, source, StationTypeUtil.PLUVIOMETRY, horizon, startDate = startDate, endDate = endDate)
        ).toString()
      },
      invalid = { error => ErrorUtil.jsonError("Error in json input " + error, 400)}
    )
  }

  /**
   * horizon is a required Int passed as is; startDate and endDate are optional bounds.
   */
  val predWithHorizonRead =
    ((JsPath \ "id").read[Int] and
    (JsPath \ "modelId").readNullable[Int] and
    (JsPath \ "source").readNullable[String] and
    (JsPath \ "horizon").read[Int] and
    (JsPath \ "startDate").readNullable[DateTime] and
    (JsPath \ "endDate").readNullable[DateTime]).tupled
}
