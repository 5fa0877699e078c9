/*
 * Registers a single route: initRPC3 yields the configuration, the ping key, the RPC exchange and
 * one entry binding ping to that key with no Reads and no options.
 */
package ping

import javax.inject.{Inject, Singleton}

import fr.aquasys.rabbitmq.api.constant.PluviometryRouting
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC3, RoutingStore}
import play.api.Configuration
import play.api.libs.json.{JsValue, Reads}

/**
 * Answers each message on the ping key with the message itself.
 */
@Singleton
class PingController @Inject() (configuration: Configuration) extends RPC3 {
  def ping(message: JsValue, headers: Map[String, Any], module: String, user: String): String = message.toString

  override def initRPC3(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Reads[_]], Option[AquaparcOptions])]) =
    (configuration, PluviometryRouting.PLUVIOMETRY_PING, RoutingStore.RPC_EXCHANGE, Seq((ping, PluviometryRouting.PLUVIOMETRY_PING, None, None)))
}
