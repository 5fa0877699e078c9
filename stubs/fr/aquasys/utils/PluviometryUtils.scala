// Stand-in: small working replacement of the maker's fr.aquasys.utils library (rain measures, cumuls).
package fr.aquasys.utils

import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.pluviometry.itf.PluvioChronicDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.daeau.station.domain.MeasuresParams
import fr.aquasys.daeau.station.itf.DataTypeDao
import org.joda.time.DateTime

object PluviometryUtils {
  def getPluvioMeasures(params: MeasuresParams, chronicDao: PluvioChronicDao, parametersDao: SieauParametersDao,
    dataTypeDao: DataTypeDao): Seq[PluvioChronicMeasure] = {
    val ms = chronicDao.getMeasures(params.stationId, params.dataType.getOrElse(1),
      (params.startDate ++ params.chartStartDate).maxByOption(_.getMillis), params.endDate).filter(m =>
      (!params.validOnly.contains(true) || m.status.contains(2)) && params.codepoint.forall(m.codepoint.contains(_)))
    calculatePluvioMeasures(params, if (params.distinctByCodePoint.contains(true)) ms.distinctBy(_.date.getMillis) else ms)
  }

  def calculatePluvioMeasures(params: MeasuresParams, measures: Seq[PluvioChronicMeasure]): Seq[PluvioChronicMeasure] = {
    val code = params.cumul.orElse(params.groupFunc).getOrElse("")
    if (periodStart(code, DateTime.now).isEmpty) measures
    else measures.groupBy(m => periodStart(code, m.date).get).toSeq.sortBy(_._1.getMillis).map { case (d, ms) =>
      PluvioChronicMeasure(ms.head.pluvioId, ms.head.typeId, d, Some(ms.flatMap(_.value).sum))
    }
  }

  // decades: days 1-10, 11-20, 21-end of month
  private def periodStart(code: String, d: DateTime): Option[DateTime] =
    if (code == "SUM_HOUR") Some(d.hourOfDay().roundFloorCopy()) else (code match {
      case "SUM_DAY" | "SUM" => Some(d)
      case "SUM_WEEK" => Some(d.withDayOfWeek(1))
      case "SUM_DECADE" => Some(d.withDayOfMonth(math.min((d.getDayOfMonth - 1) / 10, 2) * 10 + 1))
      case "SUM_MONTH" => Some(d.withDayOfMonth(1))
      case "SUM_YEAR" => Some(d.withDayOfYear(1))
      case _ => None
    }).map(_.withTimeAtStartOfDay())
}
