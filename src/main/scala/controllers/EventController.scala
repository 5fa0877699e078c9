/*
 * Answers JSON request messages about pluviometry events. Each handler validates the payload with
 * a Play JSON Reads, calls the injected event, pluviometer, parameter or mail DAOs, and returns a
 * JSON string instead of throwing. Validation failures are logged and answered with an error
 * object, mostly 400, and records that are not found give 404. The headers, module and user
 * parameters are never read, so a write records the user carried inside the payload. The
 * controller keeps no state of its own beyond the shared DAOs.
 */
package controllers

import javax.inject.Inject

import dao.rpc.MailDao
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.aquasys.daeau.pluviometry.itf.{PluviometerDao, PluviometryEventDao}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{CommonReadUtil, EventUtil}
import play.api.libs.json.{JsError, JsValue, Json}

class EventController @Inject() (implicit logUtil: LogUtil, pluviometryEventDao: PluviometryEventDao,
                                 pluviometerDao: PluviometerDao, sieauParametersDao: SieauParametersDao,
                                 mailDao: MailDao) {
  def get(value: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    // The Reads yields (eventId, stationId), but the DAO lookup takes the station first, so the
    // tuple is swapped in the call below.
    value.validate[(Int, Int)](PluviometryEventInput.eventIdAndStationIdRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }, {
        case (eventId, stationId) =>
          pluviometryEventDao.get(stationId, eventId) match {
            case Some(event) => Json.toJson(event).toString
            case _ => Json.obj("error" -> 404).toString }
      })
  }

  def getEventsByCampaign(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(Double, String)](CampaignInput.idAndUserRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get campaign event :\n$error")
        // Unlike the other handlers, a validation failure here answers 500 and logs the raw
        // JsError rather than its JSON form.
        Json.obj("error" -> 500).toString
      }, {
        // The id is read as a Double, and the lookup is scoped by the user inside the message, not
        // by the user parameter.
        case (id, messageUser) => Json.toJson(pluviometryEventDao.getCampaignEvent(id, messageUser)).toString
      })
  }

  def getAllByStation(value: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    value.validate[Int](CommonReadUtil.idReads).fold(
      error => {
      logUtil.error(s"Error validate Json to get all event by station :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
    }, { id => Json.toJson(pluviometryEventDao.getAllByStation(id)).toString })
  }

  def getAll(value: JsValue, headers: Map[String, Any], module: String, user: String) : String =
    // The payload is ignored and every stored event is returned.
    Json.toJson(pluviometryEventDao.getAll).toString()

  def insert(value: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    value.validate[(PluviometryEventInput, String)](PluviometryEventInput.eventRead).fold(
      error => {
        logUtil.error(s"Error validate Json to add Event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }, {
        case (event: PluviometryEventInput, messageUser) =>
          // The DAO returns the new event's id, which is echoed back as eventId.
          val id = pluviometryEventDao.insert(event, messageUser)
          logUtil.info(s"Insert new event for piezometer : ${event.code}")
          Json.obj("eventId" -> id).toString
      })
  }

  def update(value: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    value.validate[(PluviometryEventInput, Int, String)](PluviometryEventInput.eventAndIdRead).fold({
      error => logUtil.error(s"Error validate Json to update Event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
    }, {
      case (event: PluviometryEventInput, id: Int, messageUser: String) =>
        // event.code serves as the station id for this lookup. The update runs only if the event
        // already exists, and otherwise nothing is written and 404 is returned.
        pluviometryEventDao.get(event.code, id) match {
          case Some(_) =>
            pluviometryEventDao.update(event, id, messageUser)
            logUtil.info(s"Update event $id for pluviometer ${event.code}")
            Json.obj("success" -> 200).toString
          case _ =>
            logUtil.error(s"Event $id not found for pluviometer ${event.code}")
            Json.obj("error" -> 404).toString
        }
    })
  }

  def delete(value: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    value.validate[(Int, Int)](PluviometryEventInput.eventIdAndStationIdRead).fold(
      error => {
        logUtil.error(s"Error validate Json to delete Event :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }, {
        case (eventId, stationId) =>

          // The reply is shaped as change counts: update and insert are fixed at 0, and delete
          // carries whatever the DAO returns. No 404 is produced for an absent event. Here eventId
          // is passed before stationId.
          Json.obj(
            "update" -> 0,
            "insert" -> 0,
            "delete" ->
              pluviometryEventDao.delete(eventId, stationId)).toString
      })
  }

  def sendByMail(value: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    value.validate[(Int, Int, Seq[String])](EventUtil.eventIdAndStationIdAndEmailRead).fold(
      error => {
        logUtil.error(s"Error validate Json to send Event by mail :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, {
        case (eventId, stationId, emails) =>
          // The event is checked before the pluviometer, so a missing event answers 404 without
          // querying the pluviometer.
          pluviometryEventDao.get(stationId, eventId) match {
            case None =>
              logUtil.debug(s"Error event: $eventId not found for pluvio: $stationId")
              Json.obj("error" -> 404).toString
            case Some(event) =>
              pluviometerDao.get(stationId) match {
                case Some(pluviometer) =>
                  // Parameters are loaded once and reused for every recipient. An empty email list
                  // still returns success without sending anything.
                  val parameters = sieauParametersDao.getAll
                  emails.foreach {
                    email => mailDao.sendMail(email, event, pluviometer, parameters)
                  }
                  Json.obj("success" -> 200).toString
                case None =>
                  logUtil.debug(s"Error pluvio: $stationId not found")
                  Json.obj("error" -> 404).toString
              }
          }
      }
    )
  }
}
