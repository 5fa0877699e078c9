/*
 * Checks measure storage and reads on rain data. Seven measures spread over January and the first
 * of February, each given as date suffix, value and status, are written. They are then read raw,
 * by date range, valid only and summed by day, decade and month.
 */
import Service._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class MeasureTest {
  private val measures = Seq(("01-10T06", 1, 2), ("01-10T18", 2, 1), ("01-11T06", 4, 2), ("01-20T06", 32, 2), ("01-21T06", 64, 2),
    ("01-31T06", 8, 2), ("02-01T06", 16, 2))

  /**
   * Builds full dates: "01-10T06" becomes "2024-01-10T06:00:00Z", all with data type 1.
   */
  private def add(id: Int, added: Seq[(String, Int, Int)]): JsValue = call(PLUVIOMETER_CHRONIC_MEASURE_UPDATE, Json.obj("user" -> "admin",
    "measures" -> added.map { case (date, value, status) =>
      Json.obj("pluvioId" -> id, "typeId" -> 1, "date" -> s"2024-$date:00:00Z", "value" -> value, "status" -> status) }))

  private def values(id: Int, params: (String, Json.JsValueWrapper)*): Seq[Double] =
    call(PLUVIOMETER_CHART_MEASURES_READ, Json.obj("stationId" -> id) ++ Json.obj(params: _*)).as[Seq[JsObject]].map(m => (m \ "value").as[Double])

  @Test def measuresAreAddedThenReadRawFilteredAndSummed(): Unit = {
    val id = newPluviometer()
    assertJson("""{"update":0,"insert":7,"delete":0}""", add(id, measures))
    // Re-sending a stored date counts as an update.
    assertJson("""{"update":1,"insert":0,"delete":0}""", add(id, measures.take(1)))
    assertEquals(Seq(1, 2, 4, 32, 64, 8, 16), values(id).map(_.toInt))
    assertEquals(Seq(4, 32, 64, 8), values(id, "startDate" -> "2024-01-11T00:00:00Z", "endDate" -> "2024-01-31T23:00:00Z").map(_.toInt))
    // validOnly drops the one measure with status 1, value 2.
    assertEquals(Seq(1, 4, 32, 64, 8, 16), values(id, "validOnly" -> true).map(_.toInt))
    assertEquals(Seq(3, 4, 32, 64, 8, 16), values(id, "groupFunc" -> "SUM_DAY").map(_.toInt))
    // Decades are days 1–10, 11–20 and 21 onward: 1+2, 4+32, 64+8, then February's 16.
    assertEquals(Seq(3, 36, 72, 16), values(id, "groupFunc" -> "SUM_DECADE").map(_.toInt))
    // January sums 1+2+4+32+64+8 = 111.
    assertEquals(Seq(111, 16), values(id, "groupFunc" -> "SUM_MONTH").map(_.toInt))
    val chart = call(PLUVIOMETER_CHART_MEASURES_READ, Json.obj("stationId" -> id, "chartMode" -> true))
    assertJson("[1704866400000,1,null,2,null,null]", (chart \ 0).get)
    assertEquals(400, (call(PLUVIOMETER_CHART_MEASURES_READ, Json.obj("stationId" -> "x")) \ "error").as[Int])
  }

  @Test def statisticsAndLastMeasures(): Unit = {
    val id = newPluviometer()
    add(id, measures)
    assertJson("""[{"typeId":1,"count":7,"startDate":1704866400000,"endDate":1706767200000}]""",
      call(PLUVIOMETER_MEASURE_STATISTICS_GENERAL_READ, Json.obj("id" -> id)))
    assertEquals(16.0, (call(PLUVIOMETER_LAST_MEASURE_READ, Json.obj("ids" -> Seq(id))) \ 0 \ "value").as[Double], 0)
    // The latest value at or before 01-31T00:00 is 01-21's 64, since the 01-31 measure is at
    // 06:00.
    assertEquals(64.0, (call(PLUVIOMETER_LAST_MEASURES_READ, Json.obj("ids" -> Seq(id), "date" -> "2024-01-31T00:00:00Z")) \ 0 \ "value").as[Double], 0)
    assertJson("""{"error":400}""", call(PLUVIOMETER_CHRONIC_MEASURE_UPDATE, Json.obj("user" -> "admin")))
  }
}
