/*
 * Fetches, for a set of rain gauges, the latest chronic measure of each measure type, optionally
 * counting only measures taken before a given date. A subquery groups chroniques_pluvio by gauge
 * and type to find the maximum datemesure, and the outer query joins back on gauge, type and that
 * date to return the full rows. Each row is read with PluvioChronicMeasure.parser, and valeur
 * carries the corrected value when one exists, else the raw one.
 */
package dao.anorms

import javax.inject.Inject

import anorm._
import dao.itf.ChronicPluvioDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{DateUtil, StringUtil}
import org.joda.time.DateTime
import play.api.db.Database

class PluvioAnormChronicDao @Inject() (implicit database : Database, logUtil: LogUtil) extends ChronicPluvioDao {

  override def getLastMeasure(ids : Seq[Int], date : Option[DateTime]) : Seq[PluvioChronicMeasure] = {
    database.withConnection { implicit c =>
      // The cut-off is strict, so a measure taken exactly at the given instant is left out; with
      // None, every date is considered.
      val dateFilter = date.map(d => "WHERE datemesure < " + DateUtil.getPostgreDate(d)).getOrElse("")
      // An empty id list returns early without querying, since an empty IN () list is not valid
      // SQL.
      if(ids.isEmpty) {
        List()
      } else {
        // the date filter and the id list are inlined into the query text
        val idList = StringUtil.inList(ids)
        // The maximum is computed across all gauges before the IN filter keeps the requested ones,
        // and rows that tie on the latest date for one gauge and type all come back.
        SQL"""SELECT ch.codepluviometre, ch.typeid, ch.datemesure, ch.valeurmesure, coalesce(ch.valeurmesurecorrigee, ch.valeurmesure) valeur, ch.modemesure, ch.statutmesure, ch.qualificationmesure, ch.naturemesure, ch.pointinitial, ch.coderesponsablevalidation, ch.codegestionnaire, ch.codeproducteur, ch.jobexecutionid, ch.datecreation, ch.datemaj, ch.loginmaj, ch.codepoint
                      FROM chroniques_pluvio ch
                      INNER JOIN (
                          SELECT ch2.codepluviometre, ch2.typeid, MAX(datemesure) AS max_datemesure
                          FROM chroniques_pluvio ch2
                          #$dateFilter
                          GROUP BY ch2.codepluviometre, ch2.typeid
                      ) last_measure ON
                      (
                          ch.typeid = last_measure.typeid
                          AND ch.datemesure = last_measure.max_datemesure
                          AND ch.codepluviometre = last_measure.codepluviometre
                      )
                      WHERE ch.codepluviometre IN (#$idList)
                      """.as(PluvioChronicMeasure.parser.*)
      }
    }
  }

}
