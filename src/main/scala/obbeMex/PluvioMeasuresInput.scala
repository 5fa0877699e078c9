/*
 * Reads a chart-measure query where only stationId is required and dates use the shared
 * datetimeFormat, and gives chart measures a compact array form.
 */
package obbeMex

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json, Reads}

case class PluvioMeasuresInput(stationId: Int, dataType: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime],
                               validOnly: Option[Boolean], groupFunc: Option[String], enveloppe: Option[Boolean],
                               chartStartDate: Option[DateTime], codepoint: Option[Int], distinctByCodePoint: Option[Boolean],
                               chartMode: Option[Boolean])

object PluvioMeasuresInput {
  implicit val reads: Reads[PluvioMeasuresInput] = Json.reads[PluvioMeasuresInput]
}

case class PluvioChartMeasure(date: DateTime, value: Option[Double], codepoint: Option[Int], status: Option[Int],
                              qualification: Option[Int], initialPoint: Option[Int]) {
  /**
   * Field order is fixed as [millis, value, codepoint, status, qualification, initialPoint], with
   * null for each absent option, e.g. [1704866400000,1,null,2,null,null].
   */
  def toLight: JsValue = Json.arr(date.getMillis, value, codepoint, status, qualification, initialPoint)
}
