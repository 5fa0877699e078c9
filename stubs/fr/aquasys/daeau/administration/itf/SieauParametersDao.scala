// Stand-in: small working replacement of the maker's fr.aquasys.daeau.administration.itf library (application parameters DAO).
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class SieauParameter(parameter: String, value: Option[String])

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao { def getAll: Seq[SieauParameter] }

class AnormSieauParametersDao @Inject()(implicit database: Database) extends SieauParametersDao {
  def getAll = database.withConnection { implicit c =>
    SQL"select * from sieau_parametres".as(Macro.parser[SieauParameter]("parametre", "valeur").*)
  }
}
