/*
 * Runs the event routes end to end through Service's call helper. Events are inserted on a fresh
 * pluviometer, read by id, by station, by campaign and in full, then updated, deleted and mailed,
 * with the mails caught on the test's own queue.
 */
import Service._
import fr.aquasys.rabbitmq.api.RoutingStore
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class EventTest {
  /**
   * Each insert uses a fixed date and type "G"; the answer's eventId is returned.
   */
  private def insert(station: Int, campaign: Option[Double], comment: String): Int =
    (call(PLUVIOMETRY_EVENT_INSERT, Json.obj("event" -> Json.obj("code" -> station, "date" -> 1700000000000L, "eventType" -> "G",
      "comment" -> comment, "campaignId" -> campaign), "user" -> "admin")) \ "eventId").as[Int]

  private def eventIds(answer: JsValue) = answer.as[Seq[JsObject]].map(e => (e \ "id").as[Int])

  @Test def insertedEventsAreReadUpdatedAndDeleted(): Unit = {
    val station = newPluviometer()
    // A Double campaign id tied to this station, so the campaign read finds only events from this
    // test.
    val campaign = station + 0.5
    val (first, second) = (insert(station, Some(campaign), "pluie"), insert(station, None, "orage"))
    assertEquals("pluie", (call(PLUVIOMETRY_EVENT_READ, Json.obj("eventId" -> first, "stationId" -> station)) \ "comment").as[String])
    // Sorted, so the order of the station read's answer does not matter.
    assertEquals(Seq(first, second), eventIds(call(PLUVIOMETRY_EVENT_BY_STATION_READ, Json.obj("id" -> station))).sorted)
    // The full list also holds other tests' events, so only the two ids, adjacent and in order,
    // are checked.
    assertTrue(eventIds(call(PLUVIOMETRY_EVENT_ALL_READ, Json.obj())).containsSlice(Seq(first, second)))
    assertEquals(Seq(first), eventIds(call(PLUVIOMETER_EVENT_BY_CAMPAIGN_ALL_READ, Json.obj("id" -> campaign, "user" -> "admin"))))

    val update = Json.obj("event" -> Json.obj("code" -> station, "comment" -> "grêle"), "user" -> "admin")
    assertJson("""{"success":200}""", call(PLUVIOMETRY_EVENT_UPDATE, update ++ Json.obj("id" -> second)))
    assertEquals("grêle", (call(PLUVIOMETRY_EVENT_READ, Json.obj("eventId" -> second, "stationId" -> station)) \ "comment").as[String])
    // An unknown id is answered 404, not 400.
    assertJson("""{"error":404}""", call(PLUVIOMETRY_EVENT_UPDATE, update ++ Json.obj("id" -> -1)))

    assertJson("""{"update":0,"insert":0,"delete":1}""", call(PLUVIOMETRY_EVENT_DELETE, Json.obj("eventId" -> first, "stationId" -> station)))
    assertJson("""{"error":404}""", call(PLUVIOMETRY_EVENT_READ, Json.obj("eventId" -> first, "stationId" -> station)))
    // Without stationId the read fails validation.
    assertJson("""{"error":400}""", call(PLUVIOMETRY_EVENT_READ, Json.obj("eventId" -> first)))
  }

  @Test def anEventIsSentByMailToEachAddress(): Unit = {
    val station = newPluviometer("Quimper", "Q1")
    val event = insert(station, None, "crue")
    // The server-named queue is bound to the mail key before the send, so both published mails
    // land in it.
    val channel = RabbitMQUtil.connect(app.configuration).createChannel()
    val mails = channel.queueDeclare().getQueue
    channel.queueBind(mails, RoutingStore.RPC_EXCHANGE, MailRouting.SEND_MAIL)
    val message = Json.obj("eventId" -> event, "stationId" -> station, "emails" -> Seq("a@test.fr", "b@test.fr"))
    assertJson("""{"success":200}""", call(PLUVIOMETRY_EVENT_SEND_BY_MAIL, message))
    // Each of the two reads polls basicGet with auto-ack until a message arrives.
    val sent = Seq.fill(2)(Json.parse(Iterator.continually(Option(channel.basicGet(mails, true))).flatten.next().getBody))
    assertEquals(Seq("a@test.fr", "b@test.fr"), sent.map(m => (m \ "to").as[String]))
    assertTrue((sent.head \ "subject").as[String].contains("Quimper"))
    assertTrue((sent.head \ "content").as[String].contains("crue"))
    assertJson("""{"error":404}""", call(PLUVIOMETRY_EVENT_SEND_BY_MAIL, message ++ Json.obj("eventId" -> -1)))
    channel.getConnection.close()
  }
}
