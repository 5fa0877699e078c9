/*
 * Checks the ping echo, the route documentation and the answer to a body that is not JSON.
 */
import Service._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

class MessagingTest {
  @Test def pingAnswersTheMessage(): Unit =
    assertJson("""{"hello":[1,2]}""", call(PLUVIOMETRY_PING, Json.obj("hello" -> Json.arr(1, 2))))

  @Test def swaggerDocumentsTheRoutesWithOptions(): Unit = {
    val routes = call(PLUVIOMETRY_SWAGGER, Json.obj()).as[JsArray].value
    assertEquals(6, routes.size)
    val read = routes.find(r => (r \ "routing").as[String] == PLUVIOMETER_READ).get
    assertEquals("Stations", (read \ "domaine").as[String])
    assertEquals("fr.aquasys.daeau.pluviometry.domain.PluviometerWithLinks", (read \ "response").as[String])
  }

  @Test def anUnreadableMessageIsAnsweredWithAnError(): Unit =
    // send takes a raw string, so the body can be left unparsable; the expected code is 500, not
    // the 400 of a failed validation.
    assertEquals(500, (send(PLUVIOMETER_READ, "{not json") \ "error").as[Int])
}
