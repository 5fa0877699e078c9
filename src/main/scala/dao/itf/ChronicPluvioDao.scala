/*
 * Declares the lookup of the latest chronic pluviometry measures for several ids, optionally
 * bounded by a date; Guice injects PluvioAnormChronicDao unless another binding overrides it.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.anorms.PluvioAnormChronicDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import org.joda.time.DateTime

@ImplementedBy(classOf[PluvioAnormChronicDao])
trait ChronicPluvioDao {
  def getLastMeasure(ids: Seq[Int], date: Option[DateTime]): Seq[PluvioChronicMeasure]
}
