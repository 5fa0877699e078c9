/*
 * Serves the normales of a pluviometer, looking them up by a pluviometer code and upserting them.
 * Each handler validates the JSON payload with a validator from the input types. On failure it
 * logs and returns {"error": 400}. Otherwise it goes through NormaleDao and returns a JSON string.
 */
package controllers

import domain.input.{PluviometerInput, NormaleInput}
import domain.output.NormaleOutput
import fr.aquasys.daeau.pluviometry.itf.PluviometerDao
import play.api.libs.json.{Json, JsError, JsValue}

import fr.aquasys.rabbitmq.util.LogUtil
import dao.itf.NormaleDao
import javax.inject.Inject

class NormaleController @Inject()(implicit logUtil: LogUtil, pluviometerDao : PluviometerDao, normaleDao : NormaleDao) {
  def get(value : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    value.validate[Int](PluviometerInput.codeValidator)
      .fold(
        error => {
          logUtil error ("Error validate pluviometer code : " + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        code =>
          normaleDao.get(code) match{
            // A null result from the DAO is answered with error 400 rather than an empty list.
            case null =>
              logUtil error "Error on request"
              Json.obj("error" -> 400).toString()
            case normales =>
              // Each stored normale is converted through NormaleOutput before being serialized as
              // a JSON array.
              Json.toJson(normales.map(NormaleOutput.toNormaleOutput(_))).toString()
          }
      )
  }

  def update(value : JsValue,  headers : Map[String, Any], module : String, user : String) : String = {
    value.validate[(Int, Seq[NormaleInput])](NormaleInput.normalesValidator)
      .fold(
        error => {
          logUtil error ("Error validate pluviometer code : " + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        normalesInput => normaleDao.get(normalesInput._1) match {
          case null => Json.obj("error" -> 400).toString()
          case seq =>
            // update the months already stored, add the others
            normalesInput._2.foreach(normale => {
              // Inputs are matched to stored normales by month only. For example, with months 1
              // and 2 stored and months 2 and 3 sent, month 2 is updated and month 3 added. Since
              // the snapshot is not reloaded, two inputs with the same new month are both added.
              seq.find(_.month == normale.month) match  {
                case Some(_) => normaleDao.update(normale)
                case None => normaleDao.add(normale)
              }
            })
            // Status 200 is returned once the loop finishes, whatever the individual update and
            // add calls returned.
            Json.obj("statut" -> 200).toString()
        }
      )
  }
}
