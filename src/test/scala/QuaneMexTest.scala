/*
 * Exercises prediction models and predicted measures. A model is inserted, the station's list is
 * replaced, and one model is updated, launched and deleted. Predicted rows put in by SQL are then
 * read by simulation date, by horizon and by daily cumul.
 */
import Service._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, Json}

class QuaneMexTest {
  private def models(station: Int) = call(PLUVIOMETER_MODEL_READ, Json.obj("id" -> station)).as[Seq[JsObject]]

  @Test def modelsAreCreatedSetUpdatedLaunchedAndDeleted(): Unit = {
    val station = newPluviometer()
    // idModel 0 is sent, and the answer's id is the one the read then shows.
    val id = (call(PLUVIOMETER_MODEL_INSERT, Json.obj("user" -> "admin", "stationId" -> station, "model" -> Json.obj("idModel" -> 0, "name" -> "m1"))) \ "id").as[Int]
    assertJson(s"""[{"idModel":$id,"name":"m1"}]""", Json.toJson(models(station)))
    val model = Json.obj("idModel" -> (station + 900000), "name" -> "m2", "status" -> 1)
    // Setting replaces the station's models: once one of the two is deleted, one remains, so m1 is
    // gone.
    assertJson("""{"update":2}""", call(PLUVIOMETER_MODEL_SET, Json.obj("user" -> "admin", "id" -> station, "models" -> Seq(model, model ++ Json.obj("idModel" -> (station + 950000))))))
    val change = Json.obj("user" -> "admin", "stationId" -> station, "model" -> (model ++ Json.obj("name" -> "m3")))
    assertJson("""{"update":1}""", call(PLUVIOMETER_MODEL_UPDATE, change))
    platform
    assertJson("""{"update":1}""", call(PLUVIOMETER_MODEL_LAUNCH, change))
    // After the launch the model shows the updated name and status 7.
    assertJson("""{"idModel":%d,"name":"m3","status":7}""".format(station + 900000), models(station).head)
    assertJson("""{"update":1}""", call(PLUVIOMETER_MODEL_DELETE, change))
    assertEquals(1, models(station).size)
    assertEquals(400, (call(PLUVIOMETER_MODEL_READ, Json.obj()) \ "error").as[Int])
  }

  @Test def predictedMeasuresAreReadByDateHorizonAndCumul(): Unit = {
    val station = newPluviometer()
    for ((simulation, date, value, horizon) <- Seq(("03-01", "03-01 06:00", 1, 0), ("03-01", "03-01 18:00", 2, 0), ("03-01", "03-02 06:00", 4, 1),
      ("03-05", "03-05 06:00", 8, 0), ("03-05", "03-06 06:00", 16, 1)))
      // Each row has model 5, type 1 and horizon mode 'days', and reuses the simulation date as
      // the serie name.
      execute("""insert into quanemex_pred_measures (stationid, stationtype, idmodel, typeid, simulationdate, measuredate, measurevalue,
        source, seriename, horizonmode, horizon) values (?, 'pluviometry', 5, 1, cast(? as timestamp), cast(? as timestamp), ?, 'src', ?, 'days', ?)""",
        station, "2024-" + simulation, "2024-" + date, value, simulation, horizon)
    // Midnight UTC of 2024-03-01 and of 2024-03-05, in epoch milliseconds.
    val (march1, march5) = (1709251200000L, 1709596800000L)
    assertJson(s"[$march1,$march5]", call(PLUVIOMETER_MODEL_RESULTS_DATES, Json.obj("hydroId" -> station, "month" -> march1)))
    // Around march5, the previous simulation date is march1 and there is no next one.
    assertJson(s"[$march1,null]", call(PLUVIOMETER_MODEL_RESULTS_DATES, Json.obj("hydroId" -> station, "prevSuccMode" -> true, "currentDate" -> march5)))
    val stats = call(PLUVIOMETER_PRED_STATS_READ, Json.obj("id" -> station)) \ 0
    // model is null: the rows point to model 5, which is not inserted here.
    assertJson(s"""{"idModel":5,"source":"src","maxSimulationDate":$march5,"dates":[$march1,$march5],"previousDate":$march1,"model":null}""", stats.get)
    val horizon = call(PLUVIOMETER_PRED_MEASURES_WITHHORIZON_READ, Json.obj("id" -> station, "horizon" -> 1)).as[Seq[JsObject]]
    assertEquals(Seq(4.0, 16.0), horizon.map(m => (m \ "value").as[Double]))
    val daily = call(PLUVIOMETER_MODEL_MEASURES_READ, Json.obj("id" -> station, "typeId" -> 1, "cumul" -> "SUM_DAY")).as[Seq[JsObject]]
    // SUM_DAY sums per day and horizon; for example, 1+2 on 03-01 at horizon 0 gives 3.
    assertEquals(Seq((3.0, 0), (4.0, 1), (8.0, 0), (16.0, 1)), daily.map(m => ((m \ "value").as[Double], (m \ "horizon").as[Int])).sorted)
    val one = call(PLUVIOMETER_MODEL_MEASURES_READ, Json.obj("id" -> station, "typeId" -> 1, "simulationDate" -> march5, "cumul" -> "MAX_DAY")).as[Seq[JsObject]]
    // Only the 03-05 simulation is read, and each of its days has one value, so MAX_DAY keeps 8
    // and 16.
    assertEquals(Seq(8.0, 16.0), one.map(m => (m \ "value").as[Double]))
  }
}
