/*
 * Runs as an overworld-generation step that registers the artifact quest at most once per world.
 * execute first makes sure no context is stored under QUEST_KEY. It then finds the location whose
 * dungeon key marks Sagohai's house and records that location's owner Id in a new context. Only
 * after both checks pass does it store the context in global data and add an offer. If either
 * check fails, the error is logged and neither global data nor the offer list is touched.
 */
package modules.quests.fixed.artifacts;

import dot.GameContextService;
import dot.Logger;
import dot.data.OverworldData;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.quests.QuestService;
import dot.services.data.GlobalDataService;

import dalrovel.StringUtils;

public class ArtifactsQuestBuilder extends CreateOverworldStep {
    private static final long serialVersionUID = 1L;

    @Override
    public String getKey() {
        return "add_artifacts_quest";
    }

    @Override
    public String getDescription() {
        return "quests";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        GameContextService service = context.service;
        QuestService questService = service.questService;
        GlobalDataService globalDataService = service.globalDataService;

        // A context already stored under this key means the step has run before, so it stops here
        // rather than register a second offer.
        ArtifactQuestContext preExistingContext = globalDataService.getData(ArtifactQuestContext.QUEST_KEY,
                ArtifactQuestContext.class);
        if (preExistingContext != null)
        {
            Logger.logError("Failed to create Artifacts quest. Artifacts quest already exists.");
            return;
        }

        ArtifactQuestContext questContext = new ArtifactQuestContext();

        OverworldLocation sagohaisHouse = saveReferenceToSagohaisHouse(questContext, context);

        // The new context is simply dropped on this path, because it has not been stored yet.
        if (sagohaisHouse == null)
        {
            Logger.logError("Failed to create Artifacts quest. Could not find Sagohai's house.");
            return;
        }

        ArtifactQuestOffer offer = new ArtifactQuestOffer(questContext);

        globalDataService.setData(ArtifactQuestContext.QUEST_KEY, questContext);
        questService.questOffers.add(offer);
    }

    private OverworldLocation saveReferenceToSagohaisHouse(ArtifactQuestContext questContext, CreateOverworldContext context) {
        GameContextService service = context.service;
        OverworldData overworldData = service.overworldData;

        // Locations without a dungeon are filtered out before the key is compared. If several
        // dungeons share the key, the first one in list order wins, and null means none matched.
        OverworldLocation sagohaiLocation = overworldData.overworldLocations
                .stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> StringUtils.isEqual(
                        x.dungeon.key,
                        ArtifactQuestContext.SAGOHAI_HOUSE_DUNGEON_KEY))
                .findFirst().orElse(null);

        if (sagohaiLocation == null)
        {
            return null;
        }

        // Stores the Id of the location's owner entity, not a reference to the location object
        // itself.
        questContext.locationSagohaiEntityId = sagohaiLocation.owner.Id;
        return sagohaiLocation;
    }
}
