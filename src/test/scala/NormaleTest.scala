/*
 * Checks that normale updates merge by month and that reads and updates missing their keys are
 * refused.
 */
import Service._
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class NormaleTest {
  private def normales(id: Int, months: (Int, Double)*) =
    Json.obj("id" -> id, "normales" -> months.map { case (month, value) => Json.obj("month" -> month, "value" -> value) })

  @Test def updateAddsNewMonthsAndChangesStoredOnes(): Unit = {
    val id = newPluviometer()
    assertJson("[]", call(PLUVIOMETER_NORMALE_READ, Json.obj("code" -> id)))
    assertJson("""{"statut":200}""", call(PLUVIOMETER_NORMALE_UPDATE, normales(id, 1 -> 80.5, 2 -> 60)))
    // Month 2 changes from 60 to 65 and month 3 is added, while month 1 stays at 80.5.
    assertJson("""{"statut":200}""", call(PLUVIOMETER_NORMALE_UPDATE, normales(id, 2 -> 65, 3 -> 70)))
    val stored = call(PLUVIOMETER_NORMALE_READ, Json.obj("code" -> id)).as[Seq[play.api.libs.json.JsObject]]
      .map(n => (n \ "month").as[Int] -> (n \ "value").as[Double]).sorted
    assertEquals(Seq(1 -> 80.5, 2 -> 65.0, 3 -> 70.0), stored)
  }

  @Test def aReadWithoutCodeIsRefused(): Unit = {
    // The read looks for "code", so "id" alone fails; the update without "normales" fails too.
    assertJson("""{"error":400}""", call(PLUVIOMETER_NORMALE_READ, Json.obj("id" -> 1)))
    assertJson("""{"error":400}""", call(PLUVIOMETER_NORMALE_UPDATE, Json.obj("id" -> 1)))
  }
}
