// Stand-in: small working replacement of the platform's job and mail services, which this service calls on RabbitMQ.
package fr.aquasys.platform

import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.constant.{JobRouting, MailRouting}
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC3, RoutingStore}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json, Reads}

/**
 * Answers each job execution with the job's id and no error, and prints each mail it receives.
 */
class PlatformServices(configuration: Configuration) extends RPC3 {
  def executeJob(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.obj("id" -> (message \ "id").asOpt[Int]).toString

  def sendMail(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    println(s"Mail to ${(message \ "to").as[String]}: ${(message \ "subject").as[String]}\n${(message \ "content").as[String]}")
    ""
  }

  override def initRPC3(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Reads[_]], Option[AquaparcOptions])]) =
    (configuration, "platform", RoutingStore.RPC_EXCHANGE, Seq(
      (executeJob, JobRouting.JOB_EXECUTE_RPC, None, None),
      (sendMail, MailRouting.SEND_MAIL, None, None)))
}

object PlatformServices extends App {
  new PlatformServices(Configuration(ConfigFactory.load()))
  println("Job and mail services stand-in is running")
}
