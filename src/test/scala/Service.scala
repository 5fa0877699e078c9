import fr.aquasys.platform.PlatformServices
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import org.junit.Assert.assertEquals
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * The application as Play builds it from the root Module, the job and mail stand-in beside it, and a
 * client that sends messages through RabbitMQ.
 */
object Service {
  lazy val app = new GuiceApplicationBuilder().build()
  lazy val platform = new PlatformServices(app.configuration)
  private lazy val rabbitMQUtil = app.injector.instanceOf[RabbitMQUtil]

  def send(routing: String, message: String): JsValue = Await.result(rabbitMQUtil.sendRPC[JsValue](routing, message), 30.seconds)

  def call(routing: String, message: JsValue): JsValue = send(routing, message.toString)

  def execute(sql: String, parameters: Any*): Unit = app.injector.instanceOf[Database].withConnection { connection =>
    val statement = connection.prepareStatement(sql)
    parameters.zipWithIndex.foreach { case (parameter, index) => statement.setObject(index + 1, parameter) }
    statement.execute()
  }

  def assertJson(expected: String, actual: JsValue): Unit = assertEquals(Json.parse(expected), actual)

  /** A new pluviometer, by the create job. */
  def newPluviometer(name: String = "test", code: String = "P1"): Int =
    (call(PluviometryRouting.PLUVIOMETER_CREATE, Json.obj("name" -> name, "code" -> code, "x" -> 1.5, "y" -> 2.5)) \ "id").as[Int]
}
