/*
 * Reads and writes the monthly normal rows of pluviometre_normales through Anorm, with each call
 * borrowing a connection from the injected Play Database for that call only. get returns every row
 * for one codepluviometre, parsed with Normale.parser. update and add map NormaleInput fields onto
 * the same columns, with codepluviometre and mois identifying a row, and both return the
 * affected-row count.
 */
package dao.anorms

import javax.inject.Inject

import anorm._
import dao.itf.NormaleDao
import domain.input.NormaleInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.Normale
import play.api.db._

class AnormNormaleDao @Inject()(implicit database : Database, logUtil: LogUtil) extends NormaleDao {

  override def get(id : Int) : Seq[Normale] = {
    database.withConnection { implicit connection =>
      SQL"select * from pluviometre_normales where codepluviometre=$id".as(Normale.parser.*)
    }
  }

  /**
   * Returns 0 when no row matches the code and month, because an UPDATE never creates a missing
   * row; inserting goes through add instead.
   */
  override def update(normale : NormaleInput): Int = {
    database.withConnection { implicit connection =>
      SQL"""UPDATE pluviometre_normales SET
        valeur=${normale.value},
        titre=${normale.title},
        etp=${normale.etp},
        pluieefficace=${normale.effectiveRain} WHERE codepluviometre=${normale.id} AND mois=${normale.month} """.executeUpdate()
    }
  }

  override def add(normale : NormaleInput): Int = {
    database.withConnection { implicit connection =>
      SQL"""INSERT INTO pluviometre_normales (
           codepluviometre,
           mois,
           valeur,
           titre,
           etp,
           pluieefficace) VALUES (
           ${normale.id},
           ${normale.month},
           ${normale.value},
           ${normale.title},
           ${normale.etp},
           ${normale.effectiveRain}) """.executeUpdate()
    }
  }
}
