/*
 * Row model of a stored normale; the parser binds the six named columns to the fields in order.
 */
package model

import anorm.{Macro, RowParser}

case class Normale(id: Int, month: Int, value: Option[Double], title: Option[String], etp: Option[Double], effectiveRain: Option[Double])

object Normale {
  val parser: RowParser[Normale] = Macro.parser[Normale]("codepluviometre", "mois", "valeur", "titre", "etp", "pluieefficace")
}
