/*
 * Reads a pluviometer's monthly normales, stamping the message's single id onto every entry.
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * A month's normale of a pluviometer; id is the pluviometer, taken from the message's "id".
 */
case class NormaleInput(id: Int, month: Int, value: Option[Double], title: Option[String], etp: Option[Double], effectiveRain: Option[Double])

object NormaleInput {
  private def normaleReads(id: Int): Reads[NormaleInput] = (
    (JsPath \ "month").read[Int] and
      (JsPath \ "value").readNullable[Double] and
      (JsPath \ "title").readNullable[String] and
      (JsPath \ "etp").readNullable[Double] and
      (JsPath \ "effectiveRain").readNullable[Double]
    )(NormaleInput(id, _, _, _, _, _))

  /**
   * flatMap reads the id first, then builds the list reader with it:
   * {"id":4,"normales":[{"month":1}]} gives (4, Seq(NormaleInput(4, 1, None, None, None, None))).
   * A missing "normales" or month fails the read.
   */
  val normalesValidator: Reads[(Int, Seq[NormaleInput])] = (JsPath \ "id").read[Int].flatMap(id =>
    (JsPath \ "normales").read(Reads.seq(normaleReads(id))).map(normales => (id, normales)))
}
