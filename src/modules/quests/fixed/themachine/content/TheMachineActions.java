/*
 * Static helpers that drive the quest keyed "the_machine": creating it (createQuest for a normal
 * start, startQuestAtDoor when the player reaches the temple door first), placing a hunting party
 * near the Arallu temple, advancing stages on story events and completing it through the cube
 * choices. Most actions find the running quest through getQuest, which only searches the active
 * quests, and log a warning and stop when it is missing. The flags "aeternum_death" and
 * "cube_choose_yes" set here are what TheMachineCubeDialog reads to pick its conversation. The
 * dialogs and immediate effects in this package call these methods.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.Logger;
import dot.data.OverworldData;
import dot.data.dates.WorldTime;
import dot.data.overworld.OverworldLocation;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.interaction.OverworldMovementService;
import dot.mapregion.MapRegionService;
import dot.quests.QuestService;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;
import dot.quests.data.QuestStage;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

import modules.quests.fixed.themachine.TheMachineQuestContext;
import modules.quests.fixed.themachine.stages.TheMachineStage1;
import modules.quests.fixed.themachine.stages.TheMachineStage2;
import modules.quests.fixed.themachine.stages.TheMachineStage3;

public class TheMachineActions {

    /**
     * The offer is accepted only when the returned command runs, not when it is built. Afterwards
     * every "the_machine" offer is removed so the quest cannot be offered again.
     */
    public static ICommand acceptQuest(TheMachineQuestContext context) {

        return () -> {

            GameContextService gcs = GameContextService.serviceLocator;
            QuestService qs = gcs.questService;
            qs.acceptQuest(context.questOffer);

            clearQuestOffers();
        };
    }

    public static void clearQuestOffers() {

        GameContextService s = GameContextService.serviceLocator;
        // The matches are collected into a separate list first and then removed, so questOffers is
        // not changed while it is being streamed.
        List<QuestOffer> otherOffers = s.questService.questOffers.stream()
            .filter(x -> x.questKey.equals("the_machine")).collect(Collectors.toList());
        s.questService.questOffers.removeAll(otherOffers);
    }

    /**
     * If no tile is found, this warns and returns, and context.locationHuntingPartyEntityId stays
     * unset. Otherwise it records the location entity's Id, attaches the hunting party placement
     * to that location and clears its faction influence.
     */
    public static void placeHuntingParty(TheMachineQuestContext context) {

        MapPosition pos = selectHuntingPartyLocation();
        if (pos == null) {
            Logger.warning("Failed to select a hunting party location.");
            return;
        }
        GameContextService gcs = GameContextService.serviceLocator;
        FactionInfluenceService fis = gcs.factionInfluenceService;
        OverworldMovementService oms = gcs.overworldMovementService;
        Entity locationEnt = oms.getLocationAtTile(pos, true);
        context.locationHuntingPartyEntityId = locationEnt.Id;

        OverworldLocation location = locationEnt.overworldLocationComponent.overworldLocation;
        location.simplePlacements.add(new TheMachineHuntingPartyLocationPlacement());
        fis.clearInfluence(locationEnt, true);
    }

    private static MapPosition selectHuntingPartyLocation() {

        GameContextService gcs = GameContextService.serviceLocator;
        TileSelectionService tss = gcs.tileSelectionService;

        OverworldData overworldData = gcs.overworldData;
        // Takes the first overworld location that has a dungeon with the exact key
        // "temple_dungeon_arallu"; locations without a dungeon are filtered out before the key is
        // read.
        OverworldLocation dungeonLocation = overworldData.overworldLocations.stream()
            .filter(x -> x.dungeon != null)
            .filter(x -> x.dungeon.key.equals("temple_dungeon_arallu")).findFirst().orElse(null);
        if(dungeonLocation == null){
            Logger.warning("Failed to find Arallu dungeon, cannot play hunting party.");
            return null;
        }

        MapPosition templePosition = dungeonLocation.getPosition();
        int searchRange = 8;
        // Searches within 8 tiles of the temple for a tile that avoids faction tiles. The caller
        // treats a null result as failure.
        return gcs.tileSelectionService.selectNearbyOverworldTileAvoidFactionTiles(templePosition,
            searchRange);
    }

    /**
     * Declining mercy does not complete the quest here. It advances the stage, sets
     * "cube_choose_no" and swaps the nearby cube for its destroyable form. The quest is completed
     * only later, when that feature dies and CubeDestroyedTracking calls cubeDestroyed.
     */
    public static ICommand chooseNo() {

        return () -> {

            GameContextService gcs = GameContextService.serviceLocator;
            Quest quest = getQuest();
            if (quest == null) {
                Logger.warning("Attempt to find quest the_machine, but the quest has not been started.");
                return;
            }

            QuestService qs = gcs.questService;
            MapRegionService mrs = gcs.mapRegionService;
            Entity player = gcs.player;

            // The stage is advanced before the cube is searched for. If the search fails below,
            // the stage has already moved on while the quest cannot be completed.
            qs.nextStage(quest);
            gcs.setFlag("cube_choose_no", "1");

            // Swap out the cube entity
            MapPosition pos = player.getMapPosition();
            // Only entities within a radius of 15 around the player are considered, so this relies
            // on the dialog running next to the cube.
            List<Entity> localEntities = mrs.getNearbyEntities(pos, 15);
            // The prefix "temple_cube" also matches "temple_cube_destroy", so a cube that has
            // already been swapped can be picked again.
            Entity machineCube = localEntities.stream().filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.key.startsWith("temple_cube")).findFirst()
                .orElse(null);
            if (machineCube == null) {
                Logger.warning("failed to find temple cube. Quest will be not completable.");
                return;
            }

            // Replaces the feature with "temple_cube_destroy", the key that CubeDestroyedTracking
            // listens for.
            gcs.entityCreationService.swapFeature(machineCube, "temple_cube_destroy");
        };
    }

    /**
     * Completes the quest with the wisdom and reputation rewards stored in its context and writes
     * the destroy-outcome log. It sets "cube_choose_yes", the same flag chooseYes sets, so
     * afterwards the cube dialog only answers "Leave us.".
     */
    public static void cubeDestroyed() {

        GameContextService gcs = GameContextService.serviceLocator;
        Quest quest = getQuest();
        if (quest == null) {
            Logger.warning("Attempt to find quest the_machine, but the quest has not been started.");
            return;
        }

        TheMachineQuestContext qc = (TheMachineQuestContext) quest.questContext;
        gcs.questService.completeQuest(quest, qc.wisdomReward, qc.reputationReward);

        gcs.questService.updateLog(quest, TheMachineQuestLog.chooseNoLog());
        gcs.setFlag("cube_choose_yes", "1");
    }

    /**
     * The mercy outcome completes the quest at once with the same rewards as cubeDestroyed, but
     * writes the chooseYes log instead.
     */
    public static ICommand chooseYes() {

        return () -> {

            GameContextService gcs = GameContextService.serviceLocator;
            Quest quest = getQuest();
            if (quest == null) {
                Logger.warning("Attempt to find quest the_machine, but the quest has not been started.");
                return;
            }

            TheMachineQuestContext qc = (TheMachineQuestContext) quest.questContext;
            gcs.questService.completeQuest(quest, qc.wisdomReward, qc.reputationReward);
            gcs.questService.updateLog(quest, TheMachineQuestLog.chooseYesLog());
            gcs.setFlag("cube_choose_yes", "1");
        };
    }

    /**
     * Returns the first active quest keyed "the_machine", or null. A completed quest is not found
     * here, so callers treat null as either "not started" or "already finished".
     */
    public static Quest getQuest(){

        GameContextService gcs = GameContextService.serviceLocator;
        Quest quest = gcs.questService.questsActive.stream()
            .filter(x -> x.key.equals("the_machine")).findFirst().orElse(null);

        return quest;
    }

    public static void aeternumKilled() {

        GameContextService gcs = GameContextService.serviceLocator;
        // The flag is set before the quest check, so the cube dialog's full conversation becomes
        // available even when no active quest is found.
        gcs.setFlag("aeternum_death", "1");

        Quest quest = getQuest();
        if(quest == null){
            Logger.warning("Aeternum killed, but the matching quest could not be found");
            return;
        }

        // getSafe may return null. In that case the music stays unchanged, but the stage still
        // advances.
        MusicPackage musicPackage = MusicPackagesBank.instance.getSafe("treasure");
        if(musicPackage != null){
            // Storing the package on the zone as well as playing it keeps the new music attached
            // to the current zone.
            gcs.currentZone.musicPackage = musicPackage;
            gcs.musicService.play(musicPackage);
        }
        gcs.questService.nextStage(quest);
    }

    /**
     * There are five outcomes. With no active quest, either the quest is already completed and
     * nothing happens, or it is started at stage 3. With an active quest at stage 2 it advances
     * normally, at stage 1 it jumps to stage 3 with a log noting that stage 2 was skipped, and at
     * any other stage nothing happens.
     */
    public static void foundTempleDoor() {

        GameContextService gcs = GameContextService.serviceLocator;

        Quest quest = getQuest();
        if (quest == null) {

            // Determine if Quest was completed.
            Quest completedQuest = gcs.questService.questsCompleted.stream()
                .filter(x -> x.key.equals("the_machine")).findFirst().orElse(null);
            if (completedQuest != null) {
                return;
            }

            // Pending offers are cleared first so that an NPC offer cannot also be accepted once
            // the quest starts at the door.
            clearQuestOffers();
            startQuestAtDoor();
            return;
        }

        TheMachineQuestContext qc = (TheMachineQuestContext) quest.questContext;
        QuestStage stage = quest.currentStage;
        if (stage instanceof TheMachineStage2) {

            // Advance to the next stage now that the temple door was found
            gcs.questService.nextStage(quest);
            return;
        }
        else if (stage instanceof TheMachineStage1) {

            // Stage 2 was skipped; jump straight to stage 3.
            LocalizableText journalEntry = TheMachineQuestLog.stage3LogSkippedStage2(qc);
            TheMachineStage3 stage3 = new TheMachineStage3(journalEntry,
                gcs.worldTime.getTimeInTicks(), qc);
            gcs.questService.nextStage(quest, stage3);
            return;
        }

    }

    /**
     * Starts the quest without an NPC (start NPC id -1), with the current zone as the start zone,
     * and goes straight to stage 3 with a log noting that stage 1 was skipped. Unlike createQuest,
     * it places no hunting party and leaves context.quest unset.
     */
    private static void startQuestAtDoor() {

        GameContextService gcs = GameContextService.serviceLocator;
        QuestService qs = gcs.questService;
        WorldTime wt = gcs.worldTime;

        TheMachineQuestContext context = new TheMachineQuestContext();
        context.questKey = "the_machine";
        context.questStartNpcId = -1;
        context.locationStartZoneId = gcs.currentZone.Id;
        context.locationStartName = JavaScanner.M("Arallu Temple");
        context.locationStartNameText = LocalizableText.T(context.locationStartName);

        Quest quest = new Quest(context.questKey, context.questStartNpcId,
            context.locationStartZoneId, context.startLocationEntityId,
            context.locationStartNameText);
        quest.title = JavaScanner.M("The Machine");
        quest.titleText = LocalizableText.T(quest.title);
        quest.showCompleted = true;
        quest.questContext = context;

        LocalizableText journalEntry = TheMachineQuestLog.stage3LogSkippedStage1(context);
        quest.currentStage = new TheMachineStage3(journalEntry, wt.getTimeInTicks(), context);

        qs.acceptQuest(quest, false);
    }

    /**
     * Builds the quest at stage 1 but does not accept it. placeHuntingParty runs now, so the
     * hunting party exists as soon as the quest is created. context.quest is set last, linking the
     * context back to its quest.
     */
    public static Quest createQuest(TheMachineQuestContext context) {

        GameContextService gcs = GameContextService.serviceLocator;
        WorldTime wt = gcs.worldTime;

        Quest quest = new Quest(context.questKey, context.questStartNpcId, context.locationStartZoneId, context.startLocationEntityId,
            context.locationStartNameText);
        quest.title = JavaScanner.M("The Machine");
        quest.titleText = LocalizableText.T(quest.title);
        quest.showCompleted = true;
        quest.questContext = context;
        LocalizableText journalEntry = TheMachineQuestLog.startLog(context);
        quest.currentStage = new TheMachineStage1(journalEntry, wt.getTimeInTicks(), context);

        // Setup the quest world changes.
        placeHuntingParty(context);

        context.quest = quest;
        return quest;
    }
}
