/*
 * Rebuilds the list on each call from the fourth element of MainController.initRPC3, its route
 * entries. It keeps only entries whose options are set and writes, for each, the routing key,
 * domaine, titre, description and response type name.
 */
package swagger

import javax.inject.{Inject, Singleton}

import controllers.MainController
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC3, RoutingStore}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json, Reads}

/**
 * Answers the documentation of MainController's routes that have options.
 */
@Singleton
class SwaggerController @Inject() (mainController: MainController, configuration: Configuration) extends RPC3 {
  def getSwagger(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(mainController.initRPC3()._4.collect { case (_, routing, _, Some(options)) =>
      Json.obj("routing" -> routing, "domaine" -> options.domaine, "titre" -> options.titre,
        "description" -> options.description, "response" -> options.response.map(_.typeName))
    }).toString

  override def initRPC3(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Reads[_]], Option[AquaparcOptions])]) =
    (configuration, PluviometryRouting.PLUVIOMETRY_SWAGGER, RoutingStore.RPC_EXCHANGE, Seq((getSwagger, PluviometryRouting.PLUVIOMETRY_SWAGGER, None, None)))
}
