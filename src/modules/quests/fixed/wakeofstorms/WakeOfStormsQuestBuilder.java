/*
 * Overworld generation step that adds the Wake of Storms quest. It stops with a log message if a
 * context is already stored or if the GreenHaven settlement or the Caeluthen sanctum is missing.
 * Otherwise makeContext fills a new context whose NPC ids feed both the town's guild room
 * decorator and the quest offer, and the context is stored globally.
 */
package modules.quests.fixed.wakeofstorms;

import dot.GameContextService;
import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.quests.QuestService;
import dot.services.data.GlobalDataService;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.town.special.TempestOrderGuildRoomDecorator;

public class WakeOfStormsQuestBuilder extends CreateOverworldStep {

    private static final long serialVersionUID = 3691818486913842619L;

    @Override
    public String getKey() {
        return "add_wake_of_storms_quest";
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

        WakeOfStormsQuestContext preExistingContext = globalDataService.getData(WakeOfStormsQuestContext.QUEST_KEY,
                WakeOfStormsQuestContext.class);
        // Storing the context below together with the offer makes a repeat run stop here, so the
        // town gets no second guild room and no second offer.
        if (preExistingContext != null) {
            Logger.information("Wake of Storms quest already exists.");
            return;
        }

        ArrayList<OverworldLocation> overworldLocations = service.overworldData.overworldLocations;
        OverworldLocation town = selectTown(overworldLocations);
        if (town == null) {
            Logger.information("Failed to add Wake of Storms quest offer. Could not find GreenHaven capital.");
            return;
        }

        // Matches the dungeon key case-insensitively and takes the first match in list order;
        // locations without a dungeon are dropped first so x.dungeon.key is never read on null.
        OverworldLocation caeluthenSanctum = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.dungeon.key.equalsIgnoreCase("sanctum_dungeon_caeluthen"))
                .findFirst()
                .orElse(null);

        if (caeluthenSanctum == null) {
            Logger.information("Failed to add Wake of Storms quest offer. Could not find sanctum_dungeon_caeluthen.");
            return;
        }

        // The decorator needs the four NPC entity ids that makeContext generates, so the context
        // is built first.
        WakeOfStormsQuestContext questContext = makeContext(town, caeluthenSanctum);

        town.questRooms.add(new TempestOrderGuildRoomDecorator(
                questContext.eldrinEntityId,
                questContext.theronEntityId,
                questContext.valeriusEntityId,
                questContext.lyraEntityId));
        System.out.println("Tempest Order guild building added to " + town.name);

        // The offer's constructor reads the town and Eldrin fields of this context.
        WakeOfStormsQuestOffer offer = new WakeOfStormsQuestOffer(questContext);

        globalDataService.setData(WakeOfStormsQuestContext.QUEST_KEY, questContext);
        questService.questOffers.add(offer);

        // Raises the town's quest counter by one for this offer.
        town.questCount++;
    }

    /**
     * Returns the first location that has a dungeon, is a CitySettlement and whose dungeon key is
     * exactly "city_greenhaven_dungeon" (case-sensitive, unlike the sanctum lookup), or null when
     * none matches.
     */
    private OverworldLocation selectTown(ArrayList<OverworldLocation> overworldLocations) {
        OverworldLocation selectedDungeon = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.type == OverworldLocationType.CitySettlement)
                .filter(x -> x.dungeon.key.equals("city_greenhaven_dungeon"))
                .findFirst()
                .orElse(null);

        if (selectedDungeon == null) {
            return null;
        }

        return selectedDungeon;
    }

    /**
     * Public and static, so a context can be built without running the step. Each NPC gets a
     * display name through JavaScanner.M, a LocalizableText made from it and a new entity id from
     * Entity.getId(); ids are taken in the order Eldrin, Theron, Valerius, Lyra.
     */
    public static WakeOfStormsQuestContext makeContext(OverworldLocation town,
            OverworldLocation caeluthenSanctum) {

        WakeOfStormsQuestContext questContext = new WakeOfStormsQuestContext();

        String eldrinFullName = JavaScanner.M("High Mage Eldrin");
        questContext.eldrinEntityFullName = eldrinFullName;
        questContext.eldrinEntityFullNameText = LocalizableText.T(eldrinFullName);

        String eldrinShortName = JavaScanner.M("Eldrin");
        questContext.eldrinEntityShortName = eldrinShortName;
        questContext.eldrinEntityShortNameText = LocalizableText.T(eldrinShortName);
        questContext.eldrinEntityId = Entity.getId();

        String theronFullName = JavaScanner.M("Archivist Theron");
        questContext.theronEntityFullName = theronFullName;
        questContext.theronEntityFullNameText = LocalizableText.T(theronFullName);

        String theronShortName = JavaScanner.M("Theron");
        questContext.theronEntityShortName = theronShortName;
        questContext.theronEntityShortNameText = LocalizableText.T(theronShortName);
        questContext.theronEntityId = Entity.getId();

        String valeriusFullName = JavaScanner.M("Instructor Valerius");
        questContext.valeriusEntityFullName = valeriusFullName;
        questContext.valeriusEntityFullNameText = LocalizableText.T(valeriusFullName);

        String valeriusShortName = JavaScanner.M("Valerius");
        questContext.valeriusEntityShortName = valeriusShortName;
        questContext.valeriusEntityShortNameText = LocalizableText.T(valeriusShortName);
        questContext.valeriusEntityId = Entity.getId();

        String lyraFullName = JavaScanner.M("Lyra Sorell");
        questContext.lyraEntityFullName = lyraFullName;
        questContext.lyraEntityFullNameText = LocalizableText.T(lyraFullName);

        String lyraShortName = JavaScanner.M("Lyra");
        questContext.lyraEntityShortName = lyraShortName;
        questContext.lyraEntityShortNameText = LocalizableText.T(lyraShortName);
        questContext.lyraEntityId = Entity.getId();

        // Town fields come from the chosen settlement: its starter floor zone, its owner entity
        // id, and its name in plain and localizable form.
        questContext.townZoneId = town.starterFloorZoneId;
        questContext.townEntityId = town.owner.Id;
        questContext.townName = town.name;
        questContext.townNameText = town.nameText;

        // Fixed rewards: 150 wisdom and no reputation.
        questContext.rewardWisdom = 150;
        questContext.rewardReputation = 0;

        // Only the sanctum's owner entity id is kept, not the location object.
        questContext.locationCaeluthenSanctumEntityId = caeluthenSanctum.owner.Id;

        return questContext;
    }
}
