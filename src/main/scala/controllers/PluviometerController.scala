/*
 * Serves pluviometer messages from the injected DAOs, each handler turning one message into a JSON
 * string. Handlers that need input pass a Reads and a block to MessageValidation.validated. That
 * call hands the block the decoded value and uses the implicit logUtil to log failures. The geo,
 * campaign-count, data-type and link-list handlers read no input and go straight to the DAOs. No
 * handler here uses headers, module or the user argument.
 */
package controllers

import javax.inject.Inject

import controllers.MessageValidation.validated
import domain.input.PluviometerInput
import fr.aquasys.daeau.pluviometry.domain._
import fr.aquasys.daeau.pluviometry.itf.{PluviometerDao, PluviometryEventDao}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Each handler takes a JSON message and answers a JSON string; a message that does not validate is
 * answered {"error": 400}.
 */
class PluviometerController @Inject() (implicit logUtil: LogUtil, pluviometerDao: PluviometerDao,
                                       pluviometryEventDao: PluviometryEventDao) {

  /**
   * getAll only requires a "user" string to be present; its block then drops the value read.
   */
  val pluviometerParamsUserReads: Reads[String] = (JsPath \ "user").read[String]

  /**
   * Both fields are required, but getPluviometerByIds keeps only the ids.
   */
  val pluviometerIdsUserReads: Reads[(Seq[Int], String)] =
    ((JsPath \ "ids").read[Seq[Int]] and (JsPath \ "user").read[String]).tupled

  val pluviometerIdReads: Reads[Int] = CommonReadUtil.idReads

  /**
   * Example: {"id":3,"networks":[4,5],"contributors":[{"idContributor":7}]} reads as (3, Seq(4,
   * 5), Seq((7, None))). A contributor without idContributor fails the whole message, while a
   * missing role only gives None.
   */
  val linksRead: Reads[(Int, Seq[Int], Seq[(Int, Option[String])])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "networks").read[Seq[Int]] and
      (JsPath \ "contributors").read(Reads.seq(((JsPath \ "idContributor").read[Int] and (JsPath \ "role").readNullable[String]).tupled))
    ).tupled

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, pluviometerParamsUserReads, "get pluviometers") { _ =>
      Json.toJson(pluviometerDao.getAll.map(p => PluviometerListSpecific(p.id, p.code, p.name)))
    }

  def getAllPluviometerWithGeoOutput(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Only stations with both x and y become Point features, with coordinates in [x, y] order; the
    // projection is copied into properties as it is, with no conversion.
    Json.obj("type" -> "FeatureCollection", "features" -> pluviometerDao.getAll.filter(p => p.x.isDefined && p.y.isDefined).map(p =>
      Json.obj("type" -> "Feature",
        "geometry" -> Json.obj("type" -> "Point", "coordinates" -> Json.arr(p.x, p.y)),
        "properties" -> Json.obj("id" -> p.id, "code" -> p.code, "name" -> p.name, "projection" -> p.projection)))).toString

  def getPluviometerByIds(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, pluviometerIdsUserReads, "get pluviometers by ids") { case (ids, _) =>
      Json.toJson(pluviometerDao.getByIds(ids))
    }

  def getAllPluviometerWithCampaignsAndEvents(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Events are grouped by their code and looked up by the pluviometer id. Example: campaigns
    // 3.0, 3.0 and none give nbCampaigns 1, because flatMap drops the missing one and distinct
    // merges the rest, and nbEvents 3; a station without events gets 0 and 0.
    val events = pluviometryEventDao.getAll.groupBy(_.code)
    Json.toJson(pluviometerDao.getAll.map { p =>
      val stationEvents = events.getOrElse(p.id, Nil)
      Json.obj("id" -> p.id, "code" -> p.code, "name" -> p.name,
        "nbCampaigns" -> stationEvents.flatMap(_.campaignId).distinct.size, "nbEvents" -> stationEvents.size)
    }).toString
  }

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, pluviometerIdReads, "get pluviometer") { id =>
      // Links are fetched with Some(id) for this station, whereas the link-list handlers below
      // call the same DAO methods with no argument.
      pluviometerDao.get(id) match {
        case Some(p) => Json.toJson(PluviometerWithLinks(p.id, p.code, p.name, p.x, p.y, p.projection, p.contactCode,
          pluviometerDao.getNetworkLinks(Some(id)), pluviometerDao.getContributorLinks(Some(id))))
        case None =>
          logUtil.error(s"Can't find pluviometer with id : $id")
          Json.obj("error" -> 404)
      }
    }

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, PluviometerInput.pluviometerInputReads, "update pluviometer") { pluviometer =>
      Json.obj("update" -> pluviometerDao.update(pluviometer))
    }

  def updatePluviometerLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, linksRead, "update pluviometer links") { case (id, networks, contributors) =>
      Json.obj("update" -> pluviometerDao.updateLinks(id, networks,
        contributors.map { case (contributor, role) => PluviometerContributorLink(id, contributor, role) }))
    }

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The reader defaults a missing id to 0; the answer carries the id the DAO returns, and
    // "insert" is always 1.
    validated(message, PluviometerInput.pluviometerInputReads, "create pluviometer") { pluviometer =>
      Json.obj("id" -> pluviometerDao.create(pluviometer), "insert" -> 1)
    }

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The pluviometer id to delete is read as an Int from "code", not from "id".
    validated(message, PluviometerInput.codeValidator, "delete pluviometer") { id =>
      Json.obj("delete" -> pluviometerDao.delete(id))
    }

  def updateContact(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, PluviometerInput.pluviometerContactReads, "update pluviometer contact") { case (id, contact) =>
      Json.obj("update" -> pluviometerDao.updateContact(id, contact))
    }

  def getPluviometryDataTypes(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(pluviometerDao.getPluviometryDataTypes).toString

  def getNetworkLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(pluviometerDao.getNetworkLinks()).toString

  def getAllContributorLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(pluviometerDao.getContributorLinks()).toString
}
