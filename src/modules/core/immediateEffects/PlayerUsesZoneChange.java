/*
 * Moves the player into another map zone when a zone-change object is used. execute checks the
 * object's feature, nearby enemies and its zone reference. If a sub-zone condition key is set, it
 * also refuses a locked entrance or a failed condition. A check-and-set of the player state under
 * a static lock lets only one entry start, and the loaded zone is then handed to the game state
 * service as a dungeon entry. Every refusal returns false, and only a launched transition returns
 * true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapZoneReferenceComponent;
import dot.gamestate.GameStateService;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.triggers.conditions.Condition;
import dot.interaction.triggers.conditions.ConditionBank;
import dot.mapgen3.Feature;
import dot.saving.SaveGameService;
import dot.services.door.DoorService;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;

public class PlayerUsesZoneChange implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerUsesZoneChange", this);
    }

    /**
     * Static, so every instance of this factory shares one lock rather than having one per object.
     */
    private static final Object enterLock = new Object();

    @Override
    public boolean execute(GameContextService context, Entity object, Params params) {

        GameStateService gameStateService = context.gameStateService;
        NotificationService notificationService = context.notificationService;
        OverworldData overworldData = context.overworldData;
        PlayerStateService playerStateService = context.playerStateService;
        PlayerVisionService playerVisionService = context.playerVisionService;
        SaveGameService saveGameService = context.saveGameService;
        DoorService doorService = context.doorService;

        FeatureComponent featureComponent = object.featureComponent;

        if (featureComponent == null) return false;

        Feature feature = featureComponent.feature;
        if (feature == null) return false;

        boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);

        // Passes 4 as an extra argument, unlike the single-argument call the crafting stations
        // make.
        boolean canSeeEnemies = playerVisionService.canSeeEnemies(4, true);

        if (canSeeEnemies && !noUseRestrictions) {
            notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"), NotificationType.InvalidAction);
            return false;
        }

        MapZoneReferenceComponent mapZoneComponent = object.mapZoneReferenceComponent;

        // Checked after the enemy test, so enemies in view produce a message even for an object
        // with no zone reference.
        if (mapZoneComponent == null) return false;

        if (mapZoneComponent.subZoneConditionKey != null) {
            // check it
            if (mapZoneComponent.isLocked) {
                // The lock state is consulted only when a condition key exists, so a locked
                // entrance without a key is not stopped here.
                doorService.notifyLocked();
                return false;
            }
            Condition condition = ConditionBank.instance.getSafe(mapZoneComponent.subZoneConditionKey);
            if (condition == null) {
                // A missing condition only logs, and entry carries on as if the condition had
                // passed.
                Logger.information("Failed to find map zone condition " + mapZoneComponent.subZoneConditionKey);
            } else {

                Params subZoneParams = mapZoneComponent.subZoneConditionParams;

                // An empty Params stands in when none are stored, so the condition never receives
                // null params. The entity argument it receives is null.
                if (subZoneParams == null)
                    subZoneParams = new Params();

                if (!condition.test(context, null, subZoneParams)) {
                    return false;
                }
            }
        }

        // Only the state read and the switch to World are guarded. The zone load and the
        // transition run after the lock is released, and any later call that sees World returns
        // false.
        synchronized (enterLock) {
            PlayerState currentState = playerStateService.getState();
            if (currentState != PlayerState.Waiting) {
                // Already entering a dungeon
                return false;
            }
            playerStateService.setState(PlayerState.World);
        }

        MapZone zone = saveGameService.loadZone(mapZoneComponent.zoneId);

        // Launch a transition into the zone
        DungeonEntryDetails dungeonEntryDetails = new DungeonEntryDetails();
        dungeonEntryDetails.enterZone = zone;
        dungeonEntryDetails.spawnPosition = mapZoneComponent.spawnPosition;
        dungeonEntryDetails.enterLocation = overworldData.getOverworldLocation(zone);
        gameStateService.enterDungeon(dungeonEntryDetails);

        return true;
    }

    @Override
    public String getDescription(GameContextService context, Params params) {
        return null;
    }
}
