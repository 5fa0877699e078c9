// Stand-in: small working replacement of the maker's fr.aquasys.daeau.campaign.domain.input library (campaign JSON reads).
package fr.aquasys.daeau.campaign.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

object CampaignInput {
  val idAndUserRead: Reads[(Double, String)] = ((__ \ "id").read[Double] and (__ \ "user").read[String]).tupled
}
