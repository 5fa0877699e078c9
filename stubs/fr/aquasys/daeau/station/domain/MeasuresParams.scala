// Stand-in: small working replacement of the maker's fr.aquasys.daeau.station.domain library (measures query parameters).
package fr.aquasys.daeau.station.domain

import org.joda.time.DateTime

case class MeasuresParams(stationId: Int = 0, dataType: Option[Int] = None, startDate: Option[DateTime] = None,
    endDate: Option[DateTime] = None, validOnly: Option[Boolean] = None, groupFunc: Option[String] = None,
    enveloppe: Option[Boolean] = None, chartStartDate: Option[DateTime] = None, codepoint: Option[Int] = None,
    distinctByCodePoint: Option[Boolean] = None, stationType: String, typeId: Int = 0, cumul: Option[String] = None)
