/*
 * Sums the rain chronicle over day, month or year periods and sets it against thresholds and
 * normales. Validated handlers read ids as Longs and narrow them with toInt before each DAO call.
 * rainBetween is the shared summing step, while getKeyFigures reads no input.
 */
package situation

import javax.inject.Inject

import controllers.MessageValidation.validated
import dao.itf.NormaleDao
import fr.aquasys.daeau.pluviometry.itf.{PluvioChronicDao, PluviometerDao}
import fr.aquasys.daeau.station.itf.StationThresholdDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import fr.aquasys.utils.StationTypeUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Situation of the pluviometers: key figures, last rain against thresholds, and rain of a period
 * against its normale. Rain is the data type 1.
 */
class SituationController @Inject() (implicit logUtil: LogUtil, pluviometerDao: PluviometerDao, pluvioChronicDao: PluvioChronicDao,
                                     stationThresholdDao: StationThresholdDao, normaleDao: NormaleDao) {
  /**
   * Data type id used for measures, for last measures and in the threshold filter.
   */
  private val rain = 1

  val longIdsRead: Reads[Seq[Long]] = (JsPath \ "ids").read[Seq[Long]]

  val situationDaysRead: Reads[(Seq[Long], DateTime, Int)] =
    ((JsPath \ "ids").read[Seq[Long]] and (JsPath \ "date").read[DateTime] and (JsPath \ "nbDays").read[Int]).tupled

  val situationRead: Reads[(Seq[Long], String, DateTime)] =
    ((JsPath \ "ids").read[Seq[Long]] and (JsPath \ "type").read[String] and (JsPath \ "date").read[DateTime]).tupled

  /**
   * The end is pulled back one millisecond so a period stops just before the next begins. Measures
   * without a value add nothing, and an empty period sums to 0.
   */
  private def rainBetween(id: Int, start: DateTime, end: DateTime): Double =
    pluvioChronicDao.getMeasures(id, rain, Some(start), Some(end.minusMillis(1))).flatMap(_.value).sum

  def getKeyFigures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val pluviometers = pluviometerDao.getAll
    Json.arr(
      Json.obj("title" -> "pluviometers", "value" -> pluviometers.size),
      Json.obj("title" -> "measures", "value" -> pluviometers.flatMap(p => pluvioChronicDao.getMeasuresStats(p.id)).map(_.count).sum)
    ).toString
  }

  def getPluviometersSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, longIdsRead, "get pluviometers situation") { longIds =>
      val ids = longIds.map(_.toInt)
      val lastMeasures = pluvioChronicDao.getLastMeasure(ids, Seq(rain))
      Json.toJson(pluviometerDao.getByIds(ids).map { p =>
        val measure = lastMeasures.find(_.pluvioId == p.id)
        val thresholds = p.code.toSeq.flatMap(stationThresholdDao.get(_, StationTypeUtil.PLUVIOMETRY))
        // A threshold is reached when it has no data type or the rain one, and its value is at
        // most the last measure's. Thresholds 10 and 20 against 15 keep only 10, and no measure
        // keeps none.
        val reached = thresholds.filter(t => t.dataType.forall(_ == rain) && t.value.exists(v => measure.flatMap(_.value).exists(_ >= v)))
        Json.obj("id" -> p.id, "measure" -> measure, "threshold" -> reached.maxByOption(_.value).flatMap(_.title))
      })
    }

  def getPluvioDaySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, situationDaysRead, "get pluviometers day situation") { case (ids, date, nbDays) =>
      // Example: date 2024-01-20T15:00 and nbDays 3 give end 01-21 00:00 and the period [01-18
      // 00:00, 01-21 00:00); nbDays 0 sums nothing.
      val end = date.withTimeAtStartOfDay.plusDays(1)
      Json.toJson(ids.map(id => Json.obj("id" -> id, "value" -> rainBetween(id.toInt, end.minusDays(nbDays), end))))
    }

  def getPluvioSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    validated(message, situationRead, "get pluviometers situation") { case (ids, situationType, date) =>
      // Any type other than "month" is summed over the year.
      val monthly = situationType == "month"
      val start = if (monthly) date.withTimeAtStartOfDay.withDayOfMonth(1) else date.withTimeAtStartOfDay.withDayOfYear(1)
      Json.toJson(ids.map { id =>
        val value = rainBetween(id.toInt, start, if (monthly) start.plusMonths(1) else start.plusYears(1))
        val normales = normaleDao.get(id.toInt).filter(n => !monthly || n.month == date.getMonthOfYear).flatMap(_.value)
        // None when no normale of the period has a value; a yearly situation sums every month's
        // value.
        val normale = if (normales.isEmpty) None else Some(normales.sum)
        Json.obj("id" -> id, "type" -> situationType, "value" -> value, "normale" -> normale,
          "ratio" -> normale.filter(_ != 0).map(value * 100 / _))
      })
    }
}
