// Stand-in: small working replacement of the maker's fr.aquasys.daeau.quanemex.dao library (QuaneMex models, predictions DAOs).
package fr.aquasys.daeau.quanemex.dao

import anorm._
import anorm.SqlParser._
import anorm.JodaParameterMetaData._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quanemex.model.{PredMeasure, PredStat, QuaneMexModel}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormQuaneMexModelDao])
trait QuaneMexModelDao {
  def getModels(stationId: Int, stationType: String): Seq[QuaneMexModel]
  def setModels(stationId: Int, stationType: String, models: Seq[QuaneMexModel], user: String): Int
  def insert(stationId: Int, stationType: String, model: QuaneMexModel, user: String): Int
  def update(stationId: Int, stationType: String, model: QuaneMexModel, user: String): Int
  def delete(stationId: Int, stationType: String, model: QuaneMexModel): Int
}

class AnormQuaneMexModelDao @Inject()(implicit db: Database) extends QuaneMexModelDao {
  def getModels(stationId: Int, stationType: String) = db.withConnection { implicit c =>
    SQL"select id, name, status from quanemex_models where stationid = $stationId and stationtype = $stationType order by id"
      .as(Macro.parser[QuaneMexModel]("id", "name", "status").*)
  }

  // the given ids are kept
  def setModels(stationId: Int, stationType: String, models: Seq[QuaneMexModel], user: String) = db.withTransaction { implicit c =>
    SQL"delete from quanemex_models where stationid = $stationId and stationtype = $stationType".executeUpdate()
    models.map(m => SQL"""insert into quanemex_models (id, stationid, stationtype, name, status, updatelogin)
      values (${m.idModel}, $stationId, $stationType, ${m.name}, ${m.status}, $user)""".executeUpdate()).sum
  }

  def insert(stationId: Int, stationType: String, model: QuaneMexModel, user: String) = db.withConnection { implicit c =>
    SQL"""insert into quanemex_models (stationid, stationtype, name, status, updatelogin)
      values ($stationId, $stationType, ${model.name}, ${model.status}, $user)""".executeInsert(scalar[Int].single)
  }

  def update(stationId: Int, stationType: String, model: QuaneMexModel, user: String) = db.withConnection { implicit c =>
    SQL"""update quanemex_models set name = ${model.name}, status = ${model.status}, updatelogin = $user
      where id = ${model.idModel} and stationid = $stationId and stationtype = $stationType""".executeUpdate()
  }

  def delete(stationId: Int, stationType: String, model: QuaneMexModel) = db.withConnection { implicit c =>
    SQL"delete from quanemex_models where id = ${model.idModel} and stationid = $stationId and stationtype = $stationType"
      .executeUpdate()
  }
}

@ImplementedBy(classOf[AnormPredMeasuresDao])
trait PredMeasuresDao {
  def getMeasures(stationId: Int, typeId: Int, stationType: String, simulationDate: Option[DateTime],
    idModel: Option[Int], source: Option[String]): Seq[PredMeasure]
  def hasPredMeasures(stationId: Int, stationType: String): Boolean
  def getPredStats(stationId: Int, stationType: String): Seq[PredStat]
  def getResultDates(stationId: Int, idModel: Option[Int], source: Option[String], stationType: String,
    month: Option[DateTime]): Seq[DateTime]
  def getPrevAndSuccDates(stationId: Int, idModel: Option[Int], source: Option[String], stationType: String,
    date: DateTime): Seq[Option[DateTime]]
  def getMeasuresWithHorizon(stationId: Int, idModel: Option[Int], source: Option[String], stationType: String,
    horizon: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PredMeasure]
}

class AnormPredMeasuresDao @Inject()(implicit db: Database) extends PredMeasuresDao {
  private val parser = Macro.parser[PredMeasure]("stationid", "typeid", "simulationdate", "measuredate", "measurevalue",
    "source", "doubtmin", "doubtmax", "updatelogin", "seriename", "sourcehorizon", "horizonmode", "horizon")

  // {where}: predictions of station id of type st, of model m and source s when given
  private def q[A](sql: String, id: Int, st: String, m: Option[Int], s: Option[String], p: NamedParameter*)(
    r: ResultSetParser[A]) = db.withConnection { implicit c =>
    SQL(sql.replace("{where}", "from quanemex_pred_measures where stationid = {id} and stationtype = {st} and " +
      "(cast({m} as int) is null or idmodel = {m}) and source = coalesce(cast({s} as varchar), source)"))
      .on(Seq[NamedParameter]("id" -> id, "st" -> st, "m" -> m, "s" -> s) ++ p: _*).as(r)
  }

  def getMeasures(id: Int, typeId: Int, st: String, simulationDate: Option[DateTime], m: Option[Int], s: Option[String]) =
    q("select * {where} and typeid = {t} and simulationdate = coalesce(cast({d} as timestamp), simulationdate) " +
      "order by measuredate", id, st, m, s, "t" -> typeId, "d" -> simulationDate)(parser.*)

  def hasPredMeasures(id: Int, st: String) = q("select exists(select 1 {where})", id, st, None, None)(scalar[Boolean].single)

  def getPredStats(id: Int, st: String) = q("select idmodel, source, max(simulationdate) maxdate {where} " +
    "group by idmodel, source order by idmodel, source", id, st, None, None)(
    Macro.parser[PredStat]("idmodel", "source", "maxdate").*)

  def getResultDates(id: Int, m: Option[Int], s: Option[String], st: String, month: Option[DateTime]) = {
    val start = month.map(_.withDayOfMonth(1).withTimeAtStartOfDay())
    q("select distinct simulationdate {where} and (cast({b} as timestamp) is null or (simulationdate >= {b} and " +
      "simulationdate < {e})) order by simulationdate", id, st, m, s, "b" -> start, "e" -> start.map(_.plusMonths(1)))(
      scalar[DateTime].*)
  }

  def getPrevAndSuccDates(id: Int, m: Option[Int], s: Option[String], st: String, date: DateTime) = {
    val dates = getResultDates(id, m, s, st, None)
    Seq(dates.filter(_.isBefore(date)).lastOption, dates.find(_.isAfter(date)))
  }

  def getMeasuresWithHorizon(id: Int, m: Option[Int], s: Option[String], st: String, horizon: Int,
    startDate: Option[DateTime], endDate: Option[DateTime]) = q("select * {where} and horizon = {h} and measuredate " +
    "between coalesce(cast({b} as timestamp), measuredate) and coalesce(cast({e} as timestamp), measuredate) " +
    "order by measuredate", id, st, m, s, "h" -> horizon, "b" -> startDate, "e" -> endDate)(parser.*)
}
