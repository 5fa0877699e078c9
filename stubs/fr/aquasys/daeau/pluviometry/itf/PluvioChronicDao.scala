// Stand-in: small working replacement of the maker's fr.aquasys.daeau.pluviometry.itf library (rain measures DAO).
package fr.aquasys.daeau.pluviometry.itf

import anorm._
import anorm.JodaParameterMetaData._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.piezometry.model.measure.DataTypeStatistics
import fr.aquasys.daeau.pluviometry.model.chronic.{PluvioChronicMeasure, PluvioChronicMeasureInput}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormPluvioChronicDao])
trait PluvioChronicDao {
  def getMeasures(stationId: Int, typeId: Int, start: Option[DateTime], end: Option[DateTime]): Seq[PluvioChronicMeasure]
  def getMeasuresStats(id: Int): Seq[DataTypeStatistics]
  def getLastMeasure(ids: Seq[Int], typeIds: Seq[Int]): Seq[PluvioChronicMeasure]
  def updateMeasures(measures: Seq[PluvioChronicMeasureInput], user: String): (Int, Int)
}

class AnormPluvioChronicDao @Inject()(implicit db: Database) extends PluvioChronicDao {
  private val cols = "*, coalesce(valeurmesurecorrigee, valeurmesure) valeur"

  def getMeasures(stationId: Int, typeId: Int, start: Option[DateTime], end: Option[DateTime]) = db.withConnection { implicit c =>
    SQL"""select #$cols from chroniques_pluvio where codepluviometre = $stationId and typeid = $typeId and datemesure
      between coalesce(cast($start as timestamp), datemesure) and coalesce(cast($end as timestamp), datemesure)
      order by datemesure""".as(PluvioChronicMeasure.parser.*)
  }

  def getMeasuresStats(id: Int) = db.withConnection { implicit c =>
    SQL"""select typeid, cast(count(*) as int) nb, min(datemesure) mindate, max(datemesure) maxdate from chroniques_pluvio
      where codepluviometre = $id group by typeid order by typeid"""
      .as(Macro.parser[DataTypeStatistics]("typeid", "nb", "mindate", "maxdate").*)
  }

  def getLastMeasure(ids: Seq[Int], typeIds: Seq[Int]) = if (ids.isEmpty || typeIds.isEmpty) Nil else db.withConnection {
    implicit c => SQL"""select #$cols from chroniques_pluvio where (codepluviometre, typeid, datemesure) in (select
      codepluviometre, typeid, max(datemesure) from chroniques_pluvio where codepluviometre in ($ids) and typeid in ($typeIds)
      group by codepluviometre, typeid) order by codepluviometre, typeid""".as(PluvioChronicMeasure.parser.*)
  }

  // (inserted, updated)
  def updateMeasures(measures: Seq[PluvioChronicMeasureInput], user: String) = db.withTransaction { implicit c =>
    val now = DateTime.now
    measures.foldLeft((0, 0)) { case ((ins, upd), m) =>
      val n = SQL"""update chroniques_pluvio set valeurmesure = ${m.value}, statutmesure = ${m.status},
        qualificationmesure = ${m.qualification}, codepoint = ${m.codepoint}, datemaj = $now, loginmaj = $user
        where codepluviometre = ${m.pluvioId} and typeid = ${m.typeId} and datemesure = ${m.date}""".executeUpdate()
      if (n > 0) (ins, upd + n) else (ins + SQL"""insert into chroniques_pluvio (codepluviometre, typeid, datemesure,
        valeurmesure, statutmesure, qualificationmesure, codepoint, datecreation, loginmaj) values (${m.pluvioId},
        ${m.typeId}, ${m.date}, ${m.value}, ${m.status}, ${m.qualification}, ${m.codepoint}, $now, $user)"""
        .executeUpdate(), upd)
    }
  }
}
