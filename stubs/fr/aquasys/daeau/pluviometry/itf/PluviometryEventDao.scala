// Stand-in: small working replacement of the maker's fr.aquasys.daeau.pluviometry.itf library (pluviometer events DAO).
package fr.aquasys.daeau.pluviometry.itf

import anorm._
import anorm.JodaParameterMetaData._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormPluviometryEventDao])
trait PluviometryEventDao {
  def get(stationId: Int, eventId: Int): Option[HydrologicalEvent]
  def getCampaignEvent(campaignId: Double, user: String): Seq[HydrologicalEvent]
  def getAllByStation(id: Int): Seq[HydrologicalEvent]
  def getAll: Seq[HydrologicalEvent]
  def insert(event: PluviometryEventInput, user: String): Int
  def update(event: PluviometryEventInput, id: Int, user: String): Int
  def delete(eventId: Int, stationId: Int): Int
}

class AnormPluviometryEventDao @Inject()(implicit database: Database) extends PluviometryEventDao {
  private def db[A](f: java.sql.Connection => A) = database.withConnection(f)
  private val parser = Macro.parser[HydrologicalEvent]("id", "codestation", "date", "type", "commentaire", "idcampagne", "login")
  private val all = "select * from pluviometre_evenements"

  def get(stationId: Int, eventId: Int) = db { implicit c => SQL"#$all where id=$eventId and codestation=$stationId".as(parser.singleOpt) }
  def getCampaignEvent(campaignId: Double, user: String) = db { implicit c => SQL"#$all where idcampagne=$campaignId order by id".as(parser.*) }
  def getAllByStation(id: Int) = db { implicit c => SQL"#$all where codestation=$id order by id".as(parser.*) }
  def getAll = db { implicit c => SQL"#$all order by id".as(parser.*) }
  def insert(e: PluviometryEventInput, user: String) = db { implicit c =>
    SQL"insert into pluviometre_evenements values (default, ${e.code}, ${e.date}, ${e.eventType}, ${e.comment}, ${e.campaignId}, $user) returning id"
      .as(SqlParser.scalar[Int].single)
  }
  def update(e: PluviometryEventInput, id: Int, user: String) = db { implicit c =>
    SQL"""update pluviometre_evenements set date=${e.date}, type=${e.eventType}, commentaire=${e.comment},
      idcampagne=${e.campaignId}, login=$user where id=$id and codestation=${e.code}""".executeUpdate()
  }
  def delete(eventId: Int, stationId: Int) = db { implicit c => SQL"delete from pluviometre_evenements where id=$eventId and codestation=$stationId".executeUpdate() }
}
