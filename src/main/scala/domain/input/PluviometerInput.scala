/*
 * Readers for pluviometer messages: a bare id, a whole Pluviometer, and an id with an optional
 * contact.
 */
package domain.input

import fr.aquasys.daeau.pluviometry.domain.Pluviometer
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object PluviometerInput {
  val codeValidator: Reads[Int] = (JsPath \ "code").read[Int]

  /**
   * Only name is required, so a create with just a code fails; a missing id reads as 0.
   */
  val pluviometerInputReads: Reads[Pluviometer] = (
    (JsPath \ "id").readWithDefault(0) and
      (JsPath \ "code").readNullable[String] and
      (JsPath \ "name").read[String].map(Option(_)) and
      (JsPath \ "x").readNullable[Double] and
      (JsPath \ "y").readNullable[Double] and
      (JsPath \ "projection").readNullable[Int] and
      (JsPath \ "contactCode").readNullable[Int]
    )(Pluviometer.apply _)

  val pluviometerContactReads: Reads[(Int, Option[Int])] =
    ((JsPath \ "id").read[Int] and (JsPath \ "contactCode").readNullable[Int]).tupled
}
