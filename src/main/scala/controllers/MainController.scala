/*
 * Exposes the pluviometry service's remote calls. One injected class gathers the station, event,
 * normale, situation, threshold, measure, observatory-follow and model controllers. Its overridden
 * initRPC3 returns four values: the application configuration, the pluviometry RPC name, the RPC
 * exchange name and a table of handler entries. Each entry pairs a handler with a routing-key
 * constant, an optional Reads for the handler's input and optional AquaparcOptions. The
 * AquaparcOptions, present on only a few entries, give a domain, a title, sometimes a description,
 * and a SwaggerResponse naming the response type. No state is kept beyond the injected controllers
 * and configuration.
 */
package controllers

import obbeMex.{ChronicMeasureController, PluvioMeasuresInput}
import domain.input.NormaleInput
import quanemex.QuaneMexController
import javax.inject.{Inject, Singleton}
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC3, RoutingStore}
import fr.aquasys.rabbitmq.api.application.utils.SwaggerUtil.{SwaggerReads, SwaggerResponse}
import fr.aquasys.utils.{CommonReadUtil, EventUtil}
import observatoryFollow.ObservatoryFollowController
import play.api.Configuration
import situation.SituationController
import domain.input.PluviometerInput
import play.api.libs.json.{JsValue, Reads}

/**
 * Marked singleton, so one instance holds the injected controllers, and the implicit constructor
 * parameters are also in implicit scope inside the class. Handlers are passed as method values:
 * pluviometerController.getAll, for example, is used as a (JsValue, Map[String, Any], String,
 * String) => String function. Reads are chosen per routing key, so one Reads can serve several
 * keys; CommonReadUtil.idReads is used by every quaneMexController entry. Entries given None have
 * no input Reads attached. Adding a route means adding one tuple with a PluviometryRouting
 * constant, a handler of that function type and, if the input needs one, its Reads.
 */
@Singleton
class MainController @Inject() (implicit  pluviometerController: PluviometerController,
                                eventController : EventController,
                                normaleController: NormaleController,
                                situationController: SituationController,
                                thresholdController: ThresholdController,
                                chronicMeasureController: ChronicMeasureController,
                                observatoryFollowController : ObservatoryFollowController,
                                quaneMexController: QuaneMexController,
                                configuration: Configuration) extends RPC3 {

  // Binds each pluviometry RPC routing key to its handler, its input reads and its swagger options
  override def initRPC3(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Reads[_]], Option[AquaparcOptions])]) = {
    (configuration, PluviometryRouting.PLUVIOMETRY_RPC, RoutingStore.RPC_EXCHANGE, Seq(
      (pluviometerController.getAll, PluviometryRouting.PLUVIOMETER_ALL_READ, Some(pluviometerController.pluviometerParamsUserReads),
        Some(AquaparcOptions(domaine = Some("Stations"), titre = Some("Récupère les stations pluvio"), description = Some("Permet de récupérer la liste des pluviomètres. Un autre appel permet d'avoir des infos plus détaillées sur une station pluvio précise."), response = Some(SwaggerResponse[Seq[fr.aquasys.daeau.pluviometry.domain.PluviometerListSpecific]]())))),
      (pluviometerController.getAllPluviometerWithGeoOutput, PluviometryRouting.STATION_PLUVIOMETER_GEO_OUTPUT, None, None),
      (pluviometerController.getPluviometerByIds, PluviometryRouting.STATION_PLUVIOMETER_BY_IDS_READ, Some(pluviometerController.pluviometerIdsUserReads), None),
      (pluviometerController.getAllPluviometerWithCampaignsAndEvents, PluviometryRouting.PLUVIOMETER_WITH_CAMPAIGNS_AND_EVENT_ALL_READ, None, None),
      (pluviometerController.get, PluviometryRouting.PLUVIOMETER_READ, Some(pluviometerController.pluviometerIdReads),
        Some(AquaparcOptions(domaine = Some("Stations"), titre = Some("Récupère une station pluvio"), description = Some("Permet de récupérer la description complète d'une station pluvio (Ecran description sur l'application)"), response = Some(SwaggerResponse[fr.aquasys.daeau.pluviometry.domain.PluviometerWithLinks]())))),
      (pluviometerController.update, PluviometryRouting.PLUVIOMETER_UPDATE, Some(PluviometerInput.pluviometerInputReads), None),
      (pluviometerController.updatePluviometerLinks, PluviometryRouting.PLUVIOMETER_LINKS_UPDATE, Some(pluviometerController.linksRead), None),
      (pluviometerController.create, PluviometryRouting.PLUVIOMETER_CREATE, Some(PluviometerInput.pluviometerInputReads), None),
      (pluviometerController.delete, PluviometryRouting.PLUVIOMETER_DELETE, Some(PluviometerInput.codeValidator), None),
      (pluviometerController.updateContact, PluviometryRouting.PLUVIOMETER_CONTACT_UPDATE, Some(PluviometerInput.pluviometerContactReads), None),
      (pluviometerController.getPluviometryDataTypes, PluviometryRouting.PLUVIOMETER_DATA_TYPES_ALL_READ, None, None),

      (eventController.get, PluviometryRouting.PLUVIOMETRY_EVENT_READ, Some(PluviometryEventInput.eventIdAndStationIdRead), None),
      (eventController.getAllByStation, PluviometryRouting.PLUVIOMETRY_EVENT_BY_STATION_READ, Some(CommonReadUtil.idReads),
        Some(AquaparcOptions(domaine = Some("Evènements"), titre = Some("Récupère les évènements d'un pluvio"), response = Some(SwaggerResponse[Seq[fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent]]())))),
      (eventController.getAll, PluviometryRouting.PLUVIOMETRY_EVENT_ALL_READ, None, None),
      (eventController.insert, PluviometryRouting.PLUVIOMETRY_EVENT_INSERT, Some(PluviometryEventInput.eventRead), None),
      (eventController.update, PluviometryRouting.PLUVIOMETRY_EVENT_UPDATE, Some(PluviometryEventInput.eventAndIdRead), None),
      (eventController.delete, PluviometryRouting.PLUVIOMETRY_EVENT_DELETE, Some(PluviometryEventInput.eventIdAndStationIdRead), None),
      (eventController.sendByMail, PluviometryRouting.PLUVIOMETRY_EVENT_SEND_BY_MAIL, Some(EventUtil.eventIdAndStationIdAndEmailRead), None),
      (eventController.getEventsByCampaign, PluviometryRouting.PLUVIOMETER_EVENT_BY_CAMPAIGN_ALL_READ, Some(CampaignInput.idAndUserRead), None),

      (chronicMeasureController.getLastMeasures, PluviometryRouting.PLUVIOMETER_LAST_MEASURE_READ, Some(CommonReadUtil.idsRead), None),
      (chronicMeasureController.getSituationLastMeasures, PluviometryRouting.PLUVIOMETER_LAST_MEASURES_READ, Some(CommonReadUtil.idsRead), None),

      (normaleController.get, PluviometryRouting.PLUVIOMETER_NORMALE_READ, Some(PluviometerInput.codeValidator), None),
      (normaleController.update, PluviometryRouting.PLUVIOMETER_NORMALE_UPDATE, Some(NormaleInput.normalesValidator), None),

      (situationController.getKeyFigures, PluviometryRouting.PLUVIOMETRY_KEYFIGURE_ALL_READ, None, None),
      (thresholdController.getPluviometerThreshold, PluviometryRouting.PLUVIOMETER_THRESHOLD_READ, Some(CommonReadUtil.idReads),
        Some(AquaparcOptions(domaine = Some("Seuils"), titre = Some("Récupère les seuils d'une station pluvio"), response = Some(SwaggerResponse[Seq[fr.aquasys.daeau.station.threshold.StationThreshold]]())))),
      (thresholdController.getPluviometerThresholds, PluviometryRouting.PLUVIOMETER_THRESHOLD_ALL_READ, None, None),
      (thresholdController.updatePluviometerThresholds, PluviometryRouting.PLUVIOMETER_THRESHOLD_UPDATE, Some(thresholdController.thresholdInputRead), None),
      (situationController.getPluviometersSituation, PluviometryRouting.PLUVIOMETER_SITUATION_READ, Some(situationController.longIdsRead), None),
      (situationController.getPluvioDaySituation, PluviometryRouting.PLUVIOMETER_SITUATION_DAYS_READ, Some(situationController.situationDaysRead), None),
      (situationController.getPluvioSituation, PluviometryRouting.PLUVIOMETER_SITUATION_TYPE_READ, Some(situationController.situationRead), None),

      (observatoryFollowController.observatoryFollow, PluviometryRouting.PLUVIOMETER_OBSERVATORY_FOLLOW, Some(observatoryFollowController.idsUserRead), None),
      (pluviometerController.getNetworkLinks, PluviometryRouting.PLUVIOMETER_NETWORK_LINK_ALL_READ, None, None),
      (pluviometerController.getAllContributorLinks, PluviometryRouting.PLUVIOMETER_CONTRIBUTOR_ALL_READ, None, None),

      (quaneMexController.getModels, PluviometryRouting.PLUVIOMETER_MODEL_READ, Some(CommonReadUtil.idReads), None),
      (quaneMexController.setModels, PluviometryRouting.PLUVIOMETER_MODEL_SET, Some(CommonReadUtil.idReads), None),
      (quaneMexController.deleteModel, PluviometryRouting.PLUVIOMETER_MODEL_DELETE, Some(CommonReadUtil.idReads), None),
      (quaneMexController.updateModel, PluviometryRouting.PLUVIOMETER_MODEL_UPDATE, Some(CommonReadUtil.idReads), None),
      (quaneMexController.createModel, PluviometryRouting.PLUVIOMETER_MODEL_INSERT, Some(CommonReadUtil.idReads), None),
      (quaneMexController.launchModel, PluviometryRouting.PLUVIOMETER_MODEL_LAUNCH, Some(CommonReadUtil.idReads), None),
      (quaneMexController.getCalculatedMeasures, PluviometryRouting.PLUVIOMETER_MODEL_MEASURES_READ, Some(CommonReadUtil.idReads), None),
      (quaneMexController.getModelResultDates, PluviometryRouting.PLUVIOMETER_MODEL_RESULTS_DATES, Some(CommonReadUtil.idReads), None),
      (quaneMexController.getPredMeasuresStats, PluviometryRouting.PLUVIOMETER_PRED_STATS_READ, Some(CommonReadUtil.idReads), None),
      (quaneMexController.getPredMeasuresWithHorizon, PluviometryRouting.PLUVIOMETER_PRED_MEASURES_WITHHORIZON_READ, Some(CommonReadUtil.idReads), None),

      (chronicMeasureController.getMeasures, PluviometryRouting.PLUVIOMETER_CHART_MEASURES_READ, Some(SwaggerReads.fromAnnotatedCaseClass[PluvioMeasuresInput]()),
        Some(AquaparcOptions(domaine = Some("Mesures"), titre = Some("Récupère Les mesures d'une station pluvio"), description = Some("Il y a plein de paramètres permettant de filtrer / calculer les données souhaitées."), response = Some(SwaggerResponse[Seq[fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure]]())))),
      (chronicMeasureController.getMeasuresStats, PluviometryRouting.PLUVIOMETER_MEASURE_STATISTICS_GENERAL_READ, Some(CommonReadUtil.idReads),
        Some(AquaparcOptions(domaine = Some("Mesures"), titre = Some("Récupère les statistiques des mesures d'un pluvio"), description = Some("Ces statistiques permettent de savoir quelles sont les types de mesures disponibles, ainsi que leurs ids."), response = Some(SwaggerResponse[Seq[fr.aquasys.daeau.piezometry.model.measure.DataTypeStatistics]]())))),
      (chronicMeasureController.addOrUpdateMeasures, PluviometryRouting.PLUVIOMETER_CHRONIC_MEASURE_UPDATE, Some(chronicMeasureController.updateReads), None)
    ))
  }
}
