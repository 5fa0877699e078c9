// Stand-in: small working replacement of the maker's fr.aquasys.rabbitmq library (RPC consumer on RabbitMQ).
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client._
import fr.aquasys.rabbitmq.util.{ErrorUtil, RabbitMQUtil}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json, Reads}

import scala.jdk.CollectionConverters._

case class AquaparcOptions(domaine: Option[String] = None, titre: Option[String] = None, description: Option[String] = None,
                           response: Option[application.utils.SwaggerUtil.SwaggerResponse[_]] = None)

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
}

/**
 * Consumes the queue named by initRPC3, bound on its exchange with each routing key, and answers each
 * message on its reply-to with what the key's handler returns. The Reads and options only document a route.
 */
trait RPC3 {
  def initRPC3(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Reads[_]], Option[AquaparcOptions])])

  private val (configuration, queue, exchange, routes) = initRPC3()
  private val handlers = routes.map(route => route._2 -> route._1).toMap
  private val channel = RabbitMQUtil.connect(configuration).createChannel()
  channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT)
  channel.queueDeclare(queue, false, false, false, null)
  handlers.keys.foreach(channel.queueBind(queue, exchange, _))
  channel.basicConsume(queue, true, new DefaultConsumer(channel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
      val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap[String, Any]).getOrElse(Map())
      def header(name: String) = headers.get(name).map(_.toString).getOrElse("")
      val answer = try {
        handlers(envelope.getRoutingKey)(Json.parse(body), headers, header("module"), header("user"))
      } catch {
        case e: Exception => ErrorUtil.jsonError(s"${envelope.getRoutingKey}: $e", 500)
      }
      if (properties.getReplyTo != null) channel.basicPublish("", properties.getReplyTo,
        new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build(), answer.getBytes("UTF-8"))
    }
  })
}
