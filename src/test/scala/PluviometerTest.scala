/*
 * Exercises the pluviometer routes end to end. It covers creation with the list, by-ids, geo and
 * single reads, then updates of fields, contact and links, deletion, refused creation, event
 * counts and data types.
 */
import Service._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class PluviometerTest {
  /**
   * Collects one integer field from each object of an array answer, "id" unless another field is
   * given.
   */
  private def ids(answer: JsValue, field: String = "id") = answer.as[Seq[JsObject]].map(p => (p \ field).as[Int])

  @Test def createdPluviometersAreListedAndRead(): Unit = {
    val (first, second) = (newPluviometer("Rennes", "R1"), newPluviometer("Brest", "B1"))
    assertTrue(ids(call(PLUVIOMETER_ALL_READ, Json.obj("user" -> "admin"))).containsSlice(Seq(first, second)))
    // The by-ids read is expected to answer in the order asked.
    assertEquals(Seq(first, second), ids(call(STATION_PLUVIOMETER_BY_IDS_READ, Json.obj("ids" -> Seq(first, second), "user" -> "admin"))))
    val features = (call(STATION_PLUVIOMETER_GEO_OUTPUT, Json.obj()) \ "features").as[Seq[JsObject]]
    val feature = features.find(f => (f \ "properties" \ "id").as[Int] == first).get
    // The expected point is the x and y that newPluviometer gives every station.
    assertJson("""{"type":"Point","coordinates":[1.5,2.5]}""", (feature \ "geometry").get)
    val read = call(PLUVIOMETER_READ, Json.obj("id" -> first))
    assertEquals("Rennes", (read \ "name").as[String])
    assertEquals("R1", (read \ "code").as[String])
  }

  @Test def updatesShowInTheNextRead(): Unit = {
    val id = newPluviometer()
    // Updates go through the create reader, so name is required here too.
    assertJson("""{"update":1}""", call(PLUVIOMETER_UPDATE, Json.obj("id" -> id, "name" -> "Vannes", "code" -> "V1")))
    assertJson("""{"update":1}""", call(PLUVIOMETER_CONTACT_UPDATE, Json.obj("id" -> id, "contactCode" -> 12)))
    // Two networks and one contributor link give a count of 3.
    assertJson("""{"update":3}""", call(PLUVIOMETER_LINKS_UPDATE, Json.obj("id" -> id, "networks" -> Seq(4, 5),
      "contributors" -> Seq(Json.obj("idContributor" -> 7, "role" -> "owner")))))
    val read = call(PLUVIOMETER_READ, Json.obj("id" -> id))
    assertEquals("Vannes", (read \ "name").as[String])
    assertEquals(12, (read \ "contactCode").as[Int])
    // Network links come back as objects keyed by "idNetwork".
    assertEquals(Seq(4, 5), ids((read \ "networks").get, "idNetwork"))
    assertJson(s"""[{"idStation":$id,"idContributor":7,"role":"owner"}]""", (read \ "contributors").get)
    assertTrue(call(PLUVIOMETER_NETWORK_LINK_ALL_READ, Json.obj()).as[Seq[JsObject]].contains(Json.obj("idStation" -> id, "idNetwork" -> 5)))
    assertTrue(ids(call(PLUVIOMETER_CONTRIBUTOR_ALL_READ, Json.obj()), "idStation").contains(id))
  }

  @Test def deleteRemovesThePluviometer(): Unit = {
    val id = newPluviometer()
    // The id to delete is sent under "code".
    assertJson("""{"delete":1}""", call(PLUVIOMETER_DELETE, Json.obj("code" -> id)))
    assertJson("""{"error":404}""", call(PLUVIOMETER_READ, Json.obj("id" -> id)))
  }

  @Test def aCreateWithoutNameIsRefused(): Unit =
    // A code alone fails, because name is the only required field.
    assertJson("""{"error":400}""", call(PLUVIOMETER_CREATE, Json.obj("code" -> "X")))

  @Test def campaignsAndEventsAreCountedPerPluviometer(): Unit = {
    val id = newPluviometer()
    // Three events, two sharing campaign 3.0 and one without a campaign, count as one campaign and
    // three events.
    for (campaign <- Seq(Some(3.0), Some(3.0), None))
      call(PLUVIOMETRY_EVENT_INSERT, Json.obj("event" -> Json.obj("code" -> id, "eventType" -> "G", "campaignId" -> campaign), "user" -> "admin"))
    val counts = call(PLUVIOMETER_WITH_CAMPAIGNS_AND_EVENT_ALL_READ, Json.obj()).as[Seq[JsObject]].find(p => (p \ "id").as[Int] == id).get
    assertEquals((1, 3), ((counts \ "nbCampaigns").as[Int], (counts \ "nbEvents").as[Int]))
  }

  @Test def dataTypesHoldRain(): Unit =
    assertJson("""[{"id":1,"label":"pluie","unit":"mm"}]""", call(PLUVIOMETER_DATA_TYPES_ALL_READ, Json.obj()))
}
