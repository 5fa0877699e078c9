// Stand-in: small working replacement of the maker's fr.aquasys.daeau.pluviometry.domain library (pluviometer models).
package fr.aquasys.daeau.pluviometry.domain

import play.api.libs.json._

case class Pluviometer(id: Int, code: Option[String], name: Option[String], x: Option[Double], y: Option[Double], projection: Option[Int], contactCode: Option[Int])
object Pluviometer { implicit val format: Format[Pluviometer] = Json.format[Pluviometer] }

case class PluviometerListSpecific(id: Int, code: Option[String], name: Option[String])
object PluviometerListSpecific { implicit val writes: Writes[PluviometerListSpecific] = Json.writes[PluviometerListSpecific] }

case class PluviometerNetworkLink(idStation: Int, idNetwork: Int)
object PluviometerNetworkLink { implicit val format: Format[PluviometerNetworkLink] = Json.format[PluviometerNetworkLink] }

case class PluviometerContributorLink(idStation: Int, idContributor: Int, role: Option[String])
object PluviometerContributorLink { implicit val format: Format[PluviometerContributorLink] = Json.format[PluviometerContributorLink] }

case class PluviometerWithLinks(id: Int, code: Option[String], name: Option[String], x: Option[Double], y: Option[Double], projection: Option[Int], contactCode: Option[Int],
                                networks: Seq[PluviometerNetworkLink], contributors: Seq[PluviometerContributorLink])
object PluviometerWithLinks { implicit val writes: Writes[PluviometerWithLinks] = Json.writes[PluviometerWithLinks] }

case class PluviometryDataType(id: Long, label: String, unit: Option[String])
object PluviometryDataType { implicit val writes: Writes[PluviometryDataType] = Json.writes[PluviometryDataType] }
