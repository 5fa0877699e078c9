/*
 * Runs the pluviometry handlers end to end through Service, which sends each JSON request over
 * RabbitMQ and waits for its reply. Each test builds its own station with station(). It then
 * checks the thresholds, situations and follow-up that the read handlers compute from that
 * station's measures and normales.
 */
import Service._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, Json}

class SituationTest {
  private val thresholds = Json.parse("""[{"title":"vigilance","value":10,"dataType":1},{"title":"alerte","value":20,"dataType":1},
    {"title":"crue","value":50,"dataType":1}]""")

  /** A pluviometer with thresholds, rain measures on 2024-01-30 and 31 and 2024-02-01, and normales of January and February. */
  private def station(): Int = {
    // The unique code keeps the count of thresholds per code to this station's three.
    val id = newPluviometer(code = "S" + System.nanoTime)
    assertJson("""{"update":3,"insert":0,"delete":0}""", call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> id, "thresholds" -> thresholds)))
    // Rain of 5, 15 and 25 on 30 January, 31 January and 1 February, each at 08:00 UTC.
    call(PLUVIOMETER_CHRONIC_MEASURE_UPDATE, Json.obj("user" -> "admin", "measures" -> Seq("2024-01-30" -> 5, "2024-01-31" -> 15, "2024-02-01" -> 25).map {
      case (date, value) => Json.obj("pluvioId" -> id, "typeId" -> 1, "date" -> (date + "T08:00:00Z"), "value" -> value)
    }))
    // Normales of 40 for January and 60 for February, 100 in all.
    call(PLUVIOMETER_NORMALE_UPDATE, Json.obj("id" -> id, "normales" -> Seq(Json.obj("month" -> 1, "value" -> 40), Json.obj("month" -> 2, "value" -> 60))))
    id
  }

  @Test def thresholdsAreWrittenAndRead(): Unit = {
    val id = station()
    assertEquals(Seq("vigilance", "alerte", "crue"), call(PLUVIOMETER_THRESHOLD_READ, Json.obj("id" -> id)).as[Seq[JsObject]].map(t => (t \ "title").as[String]))
    assertEquals(3, call(PLUVIOMETER_THRESHOLD_ALL_READ, Json.obj()).as[Seq[JsObject]].count(t => (t \ "code").asOpt[String] == (call(PLUVIOMETER_READ, Json.obj("id" -> id)) \ "code").asOpt[String]))
    assertJson("""{"error":404}""", call(PLUVIOMETER_THRESHOLD_UPDATE, Json.obj("id" -> -1, "thresholds" -> thresholds)))
  }

  @Test def situationsOfTheLastMeasureAndOfPeriods(): Unit = {
    val id = station()
    val figures = call(PLUVIOMETRY_KEYFIGURE_ALL_READ, Json.obj()).as[Seq[JsObject]].map(f => (f \ "value").as[Int])
    // Lower bounds only, since stations made by other tests remain.
    assertTrue(figures(0) >= 1 && figures(1) >= 3)
    // The last measure, 25, is past alerte (20) but under crue (50).
    assertEquals("alerte", (call(PLUVIOMETER_SITUATION_READ, Json.obj("ids" -> Seq(id))) \ 0 \ "threshold").as[String])
    // 40 is 15 + 25, the measures of 31 January and 1 February, so the two days end with the day
    // of the date.
    assertEquals(40.0, (call(PLUVIOMETER_SITUATION_DAYS_READ, Json.obj("ids" -> Seq(id), "date" -> "2024-02-01T00:00:00Z", "nbDays" -> 2)) \ 0 \ "value").as[Double], 0)
    val month = call(PLUVIOMETER_SITUATION_TYPE_READ, Json.obj("ids" -> Seq(id), "type" -> "month", "date" -> "2024-01-15T00:00:00Z")) \ 0
    // January gives 5 + 15 = 20 against a normale of 40, a ratio of 50 percent.
    assertEquals((20.0, 40.0, 50.0), ((month \ "value").as[Double], (month \ "normale").as[Double], (month \ "ratio").as[Double]))
    val year = call(PLUVIOMETER_SITUATION_TYPE_READ, Json.obj("ids" -> Seq(id), "type" -> "year", "date" -> "2024-06-15T00:00:00Z")) \ 0
    // The year gives 5 + 15 + 25 = 45 against 40 + 60 = 100, so 45 percent.
    assertEquals((45.0, 100.0, 45.0), ((year \ "value").as[Double], (year \ "normale").as[Double], (year \ "ratio").as[Double]))
    assertJson("""{"error":400}""", call(PLUVIOMETER_SITUATION_READ, Json.obj()))
  }

  @Test def observatoryFollowGivesLastMeasuresAndThresholds(): Unit = {
    val id = station()
    val follow = call(PLUVIOMETER_OBSERVATORY_FOLLOW, Json.obj("ids" -> Seq(id), "user" -> "admin")) \ 0
    assertEquals(25.0, (follow \ "lastMeasures" \ 0 \ "value").as[Double], 0)
    assertEquals(3, (follow \ "thresholds").as[Seq[JsObject]].size)
  }
}
