// Stand-in: small working replacement of the maker's fr.aquasys.rabbitmq library (logging, errors, RabbitMQ client).
package fr.aquasys.rabbitmq.util

import java.util.UUID
import javax.inject.{Inject, Singleton}

import com.rabbitmq.client._
import fr.aquasys.rabbitmq.api.RoutingStore
import play.api.libs.json.{Json, Reads}
import play.api.{Configuration, Logger}

import scala.concurrent.{Future, Promise}

class LogUtil @Inject()() {
  private val logger = Logger("application")
  def error(message: String): Unit = logger.error(message)
  def info(message: String): Unit = logger.info(message)
  def debug(message: String): Unit = logger.debug(message)
}

object ErrorUtil {
  def jsonError(message: String, code: Int = 400): String = {
    Logger("application").error(message)
    Json.obj("error" -> code, "message" -> message).toString
  }
}

@Singleton
class RabbitMQUtil @Inject()(configuration: Configuration) {
  private lazy val connection = RabbitMQUtil.connect(configuration)
  private val replyTo = "amq.rabbitmq.reply-to"

  def sendRPC[T: Reads](routing: String, message: String): Future[T] = {
    val channel = connection.createChannel()
    val answer = Promise[T]()
    channel.basicConsume(replyTo, true, (_: String, delivery: Delivery) =>
      answer.tryComplete(scala.util.Try(Json.parse(delivery.getBody).as[T])), (_: String) => ())
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routing,
      new AMQP.BasicProperties.Builder().replyTo(replyTo).correlationId(UUID.randomUUID.toString).build(), message.getBytes("UTF-8"))
    answer.future.andThen { case _ => channel.close() }(scala.concurrent.ExecutionContext.global)
  }

  def send(routing: String, message: String): Unit = {
    val channel = connection.createChannel()
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routing, null, message.getBytes("UTF-8"))
    channel.close()
  }
}

object RabbitMQUtil {
  def connect(configuration: Configuration): Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(configuration.get[String]("rabbitmq.host"))
    factory.setPort(configuration.get[Int]("rabbitmq.port"))
    factory.setUsername(configuration.get[String]("rabbitmq.user"))
    factory.setPassword(configuration.get[String]("rabbitmq.password"))
    factory.newConnection()
  }
}
