// Stand-in: small working replacement of the maker's fr.aquasys.daeau.pluviometry.itf library (pluviometer DAO).
package fr.aquasys.daeau.pluviometry.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.pluviometry.domain._
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormPluviometerDao])
trait PluviometerDao {
  def get(id: Int): Option[Pluviometer]
  def getAll: Seq[Pluviometer]
  def getByIds(ids: Seq[Int]): Seq[Pluviometer]
  def create(pluviometer: Pluviometer): Int
  def update(pluviometer: Pluviometer): Int
  def delete(id: Int): Int
  def updateContact(id: Int, contactCode: Option[Int]): Int
  def updateLinks(id: Int, networks: Seq[Int], contributors: Seq[PluviometerContributorLink]): Int
  def getNetworkLinks(id: Option[Int] = None): Seq[PluviometerNetworkLink]
  def getContributorLinks(id: Option[Int] = None): Seq[PluviometerContributorLink]
  def getPluviometryDataTypes: Seq[PluviometryDataType]
}

class AnormPluviometerDao @Inject()(implicit database: Database) extends PluviometerDao {
  private def db[A](f: java.sql.Connection => A) = database.withConnection(f)
  private val parser = Macro.parser[Pluviometer]("id", "code", "nom", "x", "y", "projection", "codecontact")

  def get(id: Int) = db { implicit c => SQL"select * from pluviometres where id=$id".as(parser.singleOpt) }
  def getAll = db { implicit c => SQL"select * from pluviometres order by id".as(parser.*) }
  def getByIds(ids: Seq[Int]) = if (ids.isEmpty) Nil else db { implicit c => SQL"select * from pluviometres where id in ($ids) order by id".as(parser.*) }
  def create(p: Pluviometer) = db { implicit c =>
    SQL"insert into pluviometres values (default, ${p.code}, ${p.name}, ${p.x}, ${p.y}, ${p.projection}, ${p.contactCode}) returning id"
      .as(SqlParser.scalar[Int].single)
  }
  def update(p: Pluviometer) = db { implicit c =>
    SQL"""update pluviometres set code=${p.code}, nom=${p.name}, x=${p.x}, y=${p.y},
      projection=${p.projection}, codecontact=${p.contactCode} where id=${p.id}""".executeUpdate()
  }
  def delete(id: Int) = { updateLinks(id, Nil, Nil); db { implicit c => SQL"delete from pluviometres where id=$id".executeUpdate() } }

  def updateContact(id: Int, contactCode: Option[Int]) = db { implicit c => SQL"update pluviometres set codecontact=$contactCode where id=$id".executeUpdate() }
  def updateLinks(id: Int, networks: Seq[Int], contributors: Seq[PluviometerContributorLink]) = database.withTransaction { implicit c =>
    SQL"delete from pluviometre_reseaux where idstation=$id".executeUpdate()
    SQL"delete from pluviometre_contributeurs where idstation=$id".executeUpdate()
    networks.map(n => SQL"insert into pluviometre_reseaux values ($id, $n)".executeUpdate()).sum +
      contributors.map(l => SQL"insert into pluviometre_contributeurs values ($id, ${l.idContributor}, ${l.role})".executeUpdate()).sum
  }

  def getNetworkLinks(id: Option[Int]) = db { implicit c =>
    SQL"select * from pluviometre_reseaux where idstation=$id or $id is null".as(Macro.parser[PluviometerNetworkLink]("idstation", "idreseau").*)
  }
  def getContributorLinks(id: Option[Int]) = db { implicit c =>
    SQL"select * from pluviometre_contributeurs where idstation=$id or $id is null"
      .as(Macro.parser[PluviometerContributorLink]("idstation", "idcontributeur", "role").*)
  }
  def getPluviometryDataTypes =
    db { implicit c => SQL"select * from pluviometrie_types_donnees order by id".as(Macro.parser[PluviometryDataType]("id", "libelle", "unite").*) }
}
