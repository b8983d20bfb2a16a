/*
 * Holds the static actions of the blooming dread quest, all working on a BloomingDreadQuestContext
 * stored in the global data service under the blooming_dread key. The two item commands set a
 * found flag and then log the change, which switches the matching target location from the forest
 * to the town. The mutated adventurer ends up either killed or healed: each outcome is recorded
 * once with a log update. Healing turns the entity into a neutral city NPC, and a kill after
 * healing clears the healed flag. getStage6TargetLocation sends the player to the town once either
 * outcome is recorded, and to the escape location before that.
 */
package modules.quests.fixed.bloomingdread;

import dot.GameContextService;
import dot.Logger;
import dot.data.alignment.AlignmentBank;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.quests.QuestService;
import dot.services.data.GlobalDataService;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.locationplacements.BloomingDreadMutatedAdventurerLocationPlacement;

public class BloomingDreadQuestActions
{
    public static BloomingDreadQuestContext getQuestContext()
    {
        var service = GameContextService.serviceLocator;
        var globalDataService = service.globalDataService;

        return globalDataService.getData("blooming_dread", BloomingDreadQuestContext.class);
    }

    /**
     * Returns a deferred command, so nothing changes until it runs, and it uses the context passed
     * in rather than looking it up again.
     */
    public static ICommand updateQuestPlayerFoundItem(BloomingDreadQuestContext context)
    {
        return () ->
        {
            var service = GameContextService.serviceLocator;
            var questService = service.questService;

            // The flag is set before the log text is built, so the builder gets the updated
            // context, and the same flag moves getPlantTargetLocation to the town.
            context.playerFoundPlantItem = true;

            var text = BloomingDreadQuestLog.playerFoundFlowerItem(context);
            questService.updateLog(context.quest, text);
            questService.questUpdated(context.quest);
        };
    }

    public static ICommand updateQuestPlayerFoundSeedItem(BloomingDreadQuestContext context)
    {
        return () ->
        {
            var service = GameContextService.serviceLocator;
            var questService = service.questService;

            // Like the plant flag, this is set before logging and switches getSeedTargetLocation
            // to the town.
            context.playerFoundSeedItem = true;

            var text = BloomingDreadQuestLog.playerFoundSeedItem(context);
            questService.updateLog(context.quest, text);
            questService.questUpdated(context.quest);
        };
    }

    public static int getPlantTargetLocation(BloomingDreadQuestContext context)
    {
        // Example: before the plant is found the target is locationForestEntityId, and after the
        // found-item command runs it is townEntityId.
        if (context.playerFoundPlantItem)
        {
            return context.townEntityId;
        }
        return context.locationForestEntityId;
    }

    public static int getSeedTargetLocation(BloomingDreadQuestContext context)
    {
        if (context.playerFoundSeedItem)
        {
            return context.townEntityId;
        }
        return context.locationForestEntityId;
    }

    public static void spawnMutatedAdventurer(BloomingDreadQuestContext context)
    {
        var service = GameContextService.serviceLocator;

        var locationEntityId = context.locationEscapeEntityId;
        OverworldLocation overworldLocation = service.overworldData.getOverworldLocation(locationEntityId);

        if (overworldLocation == null)
        {
            // A missing location is only logged as a warning and the method returns without
            // placing the adventurer.
            Logger.hiddenWarning("Failed to find location entity with id " + locationEntityId);
            return;
        }

        // Each call adds one more placement to the escape location's simplePlacements.
        overworldLocation.simplePlacements.add(
                new BloomingDreadMutatedAdventurerLocationPlacement()
        );
    }

    /**
     * Records the kill at most once, and only while blooming_dread is not completed, writing a
     * different log entry depending on whether the adventurer had been healed.
     */
    public static void mutatedAdventurerDeath()
    {
        var service = GameContextService.serviceLocator;
        QuestService questService = service.questService;

        var context = BloomingDreadQuestActions.getQuestContext();
        var isCompleted = questService.isCompleted("blooming_dread");
        if (isCompleted)
        {
            return;
        }

        if (context.killedMutatedAdventurer)
        {
            return;
        }

        context.killedMutatedAdventurer = true;

        if (context.healedMutatedAdventurer)
        {
            // A kill after healing clears the healed flag, so only killedMutatedAdventurer stays
            // set and the healed-then-killed entry is logged instead of the plain kill entry.
            context.healedMutatedAdventurer = false;

            var text = BloomingDreadQuestLog.mutatedAdventurerHealedThenKilled(context);
            questService.updateLog(context.quest, text);
            questService.questUpdated(context.quest);

            return;
        }

        var text = BloomingDreadQuestLog.mutatedAdventurerKilled(context);
        questService.updateLog(context.quest, text);
        questService.questUpdated(context.quest);
    }

    public static void mutatedAdventurerHealed(Entity target)
    {
        var service = GameContextService.serviceLocator;
        var questService = service.questService;

        var context = BloomingDreadQuestActions.getQuestContext();

        // Healing is ignored once the adventurer was killed or already healed, so the entity is
        // converted at most once.
        if (context.killedMutatedAdventurer)
        {
            return;
        }

        if (context.healedMutatedAdventurer)
        {
            return;
        }

        context.healedMutatedAdventurer = true;

        var text = BloomingDreadQuestLog.mutatedAdventurerHealed(context);
        questService.updateLog(context.quest, text);
        questService.questUpdated(context.quest);

        // Turn the healed adventurer into a neutral city NPC
        var npcComponent = new NpcComponent();
        npcComponent.name = JavaScanner.M("Torvin");
        npcComponent.nameText = LocalizableText.T(npcComponent.name);
        npcComponent.dialogKey = "mutated_adventurer_healed_dialog";
        // The entity's current physique is kept, so the new NPC keeps the same body.
        npcComponent.physique = target.spriteBodyComponent.physique;

        target.npcComponent = npcComponent;

        // A city alignment marked neutral replaces the entity's previous alignment component.
        var alignment = AlignmentBank.instance.get("city");
        target.alignmentComponent = new AlignmentComponent(alignment.id);
        target.alignmentComponent.factionId = alignment.factionId;
        target.alignmentComponent.isNeutral = true;

        // Equipped items whose data is mutation_effect are removed before the sprite refresh
        // below, so the refresh is done without them.
        target.equipmentComponent.equippedItems.removeIf(x -> x.itemData.is("mutation_effect"));

        service.spriteRefreshService.refreshHumanSprite(target);
    }

    public static int getStage6TargetLocation(BloomingDreadQuestContext context)
    {
        // Example: killed or healed each give townEntityId, and neither gives
        // locationEscapeEntityId.
        if (context.killedMutatedAdventurer)
        {
            return context.townEntityId;
        }

        if (context.healedMutatedAdventurer)
        {
            return context.townEntityId;
        }

        return context.locationEscapeEntityId;
    }
}
