/*
 * Publishes one mail per call as a JSON string on the SEND_MAIL routing key. The content has three
 * lines, date, type and comment, each left empty after its label when the event lacks it.
 */
package dao.rpc

import javax.inject.Inject

import fr.aquasys.daeau.administration.itf.SieauParameter
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import fr.aquasys.daeau.pluviometry.domain.Pluviometer
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import play.api.libs.json.Json

/**
 * Sends mails through the platform's mail service on RabbitMQ.
 */
class MailDao @Inject() (rabbitMQUtil: RabbitMQUtil) {

  /**
   * The subject names the pluviometer, prefixed by the "applicationName" parameter when it is set.
   */
  def sendMail(email: String, event: HydrologicalEvent, pluviometer: Pluviometer, parameters: Seq[SieauParameter]): Unit = {
    // Example: applicationName valued "Obs" gives "[Obs] "; a missing parameter or a parameter
    // without value gives an empty prefix.
    val application = parameters.find(_.parameter == "applicationName").flatMap(_.value).map(name => s"[$name] ").getOrElse("")
    // The label falls back from name to code to id; name None and code "Q1" give "Q1".
    val station = pluviometer.name.orElse(pluviometer.code).getOrElse(pluviometer.id.toString)
    rabbitMQUtil.send(MailRouting.SEND_MAIL, Json.obj(
      "to" -> email,
      "subject" -> s"${application}Evènement du pluviomètre $station",
      "content" -> Seq(
        "Date : " + event.date.map(_.toString("dd/MM/yyyy HH:mm")).getOrElse(""),
        "Type : " + event.eventType.getOrElse(""),
        "Commentaire : " + event.comment.getOrElse("")).mkString("\n")
    ).toString)
  }
}
