/*
 * Declares read, update and insert operations on normales; Guice defaults to AnormNormaleDao, and
 * get returns a sequence, so one id may yield several rows or none.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.anorms.AnormNormaleDao
import domain.input.NormaleInput
import model.Normale

@ImplementedBy(classOf[AnormNormaleDao])
trait NormaleDao {
  def get(id: Int): Seq[Normale]
  def update(normale: NormaleInput): Int
  def add(normale: NormaleInput): Int
}
