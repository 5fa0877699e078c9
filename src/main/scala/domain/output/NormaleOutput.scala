/*
 * Copies a stored Normale field for field into the shape sent back, with JSON keys named after the
 * fields.
 */
package domain.output

import model.Normale
import play.api.libs.json.{Json, Writes}

case class NormaleOutput(id: Int, month: Int, value: Option[Double], title: Option[String], etp: Option[Double], effectiveRain: Option[Double])

object NormaleOutput {
  implicit val writes: Writes[NormaleOutput] = Json.writes[NormaleOutput]

  def toNormaleOutput(normale: Normale): NormaleOutput =
    NormaleOutput(normale.id, normale.month, normale.value, normale.title, normale.etp, normale.effectiveRain)
}
