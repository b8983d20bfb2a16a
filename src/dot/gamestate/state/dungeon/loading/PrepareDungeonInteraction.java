/*
 * Wires up the dungeon session's event handlers as one loading step. start builds each
 * player-input, HUD, turn-phase and world handler with the shared game context service and calls
 * subscribe() on it. It then subscribes every value held in the DungeonInteractions singleton's
 * map, and last the listeners attached to the current stage of each active quest. The step keeps
 * no state besides the service, and each call to start constructs and subscribes a new set of
 * handler objects rather than reusing earlier ones.
 */
package dot.gamestate.state.dungeon.loading;

import dot.GameContextService;
import dot.data.DungeonInteractions;
import dot.deployment.localization.JavaScanner;
import dot.gui.hotbar.interaction.HotbarIconRefresh;
import dot.gui.hud.interaction.RedrawEnergyBar;
import dot.gui.hud.interaction.RedrawHealthBar;
import dot.gui.hud.interaction.RedrawWisdomBar;
import dot.gui.hud.interaction.ShowWisdomOrb;
import dot.interaction.playerworld.GroundFloorRedrawHandler;
import dot.interaction.playerworld.HideAbilitySelectionTextAlert;
import dot.interaction.playerworld.MouseExitsWindow;
import dot.interaction.playerworld.MouseMoves;
import dot.interaction.playerworld.PlayerBasicAttacks;
import dot.interaction.playerworld.PlayerCancelsMovement;
import dot.interaction.playerworld.PlayerClicks;
import dot.interaction.playerworld.PlayerInteractsWithNearbyObject;
import dot.interaction.playerworld.PlayerReduceWeariness;
import dot.interaction.playerworld.PlayerRightClicks;
import dot.interaction.playerworld.PlayerSelectsAbilityTarget;
import dot.interaction.playerworld.PlayerSelectsFeature;
import dot.interaction.playerworld.PlayerSelectsMonster;
import dot.interaction.playerworld.PlayerTalksToNearbyMonster;
import dot.interaction.playerworld.PlayerTalksToSelectedMonster;
import dot.interaction.playerworld.RefreshMouseHoverItem;
import dot.interaction.playerworld.ShowAbilitySelectionTextAlert;
import dot.interaction.playerworld.StanceExtendedByKill;
import dot.interaction.playerworld.StanceExtendedByUseAbility;
import dot.interaction.processEnemyTurns.interactions.ProcessNextCreature;
import dot.interaction.refactored.GuiEscapeKeyPressed;
import dot.interaction.refactored.OpenConsoleOnKeyPress;
import dot.interaction.refactored.PlayMonsterSounds;
import dot.interaction.refactored.PlayerDied;
import dot.interaction.refactored.PlayerDiscoversMagicSkillFromEquippedItem;
import dot.interaction.refactored.PlayerEndTurnOnMovementComplete;
import dot.interaction.refactored.PlayerHungryCheck;
import dot.interaction.refactored.PlayerLootsItemTriggers;
import dot.interaction.refactored.PlayerQuestFailCheck;
import dot.interaction.refactored.PlayerRecalculateWeight;
import dot.interaction.refactored.PlayerRightClicksInventoryItem;
import dot.interaction.refactored.PlayerStealingResponse;
import dot.interaction.refactored.PlayerUsesInventoryItem;
import dot.interaction.refactored.RefreshItemCooldowns;
import dot.interaction.refactored.RefreshVisibleTilesOnCameraZoomed;
import dot.interaction.refactored.ResizeGuiWindowsOnWindowResized;
import dot.interaction.refactored.SaveLastWindowSize;
import dot.interaction.refactored.ToggleAbilityOffEffects;
import dot.interaction.refactored.ToggleAbilityOnEffects;
import dot.interaction.refactored.ZoomCameraInOrOut;
import dot.interaction.statuseffects.MovementAdvantageInteraction;
import dot.interaction.turnPhases.interactions.EnterTurnPhasePlayerCleanup;
import dot.interaction.turnPhases.interactions.EnterTurnPhaseWorld;
import dot.interaction.turnPhases.interactions.EnterTurnPhaseWorldCleanup;
import dot.interaction.turnPhases.interactions.TurnPhaseWorldContinue;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.quests.data.Quest;
import dot.services.reputation.interaction.PlayerLosesReputationFromCombat;

import dalrovel.ISubscribes;

import java.util.ArrayList;
import java.util.Collection;

import modules.core.interaction.PlayerSwapsItem;

public class PrepareDungeonInteraction implements Loadable {

    /**
     * Shared game context, passed unchanged to every handler that start constructs; nothing else
     * is stored on this step.
     */
    private final GameContextService service;

    public PrepareDungeonInteraction(GameContextService service) {
        this.service = service;
    }

    /**
     * Uses the same "Loading" key as the sibling dungeon loading steps, so all three report one
     * shared description.
     */
    @Override
    public String getDescription() {
        return JavaScanner.M("Loading");
    }

    /**
     * Prepares interaction handlers and quest-specific dungeon listeners.
     */
    @Override
    public void start(LoadingContext context) {
        // Every handler below takes only the service. The blank-line groups are visual only, since
        // no call's result feeds another and start reads no return values.
        new PlayerEndTurnOnMovementComplete(service).subscribe();
        new ProcessNextCreature(service).subscribe();

        new MouseMoves(service).subscribe();
        new PlayerClicks(service).subscribe();
        new PlayerRightClicks(service).subscribe();
        new RefreshMouseHoverItem(service).subscribe();
        new MouseExitsWindow(service).subscribe();
        new PlayerCancelsMovement(service).subscribe();
        new PlayerSelectsAbilityTarget(service).subscribe();
        new PlayerSelectsMonster(service).subscribe();
        new PlayerTalksToSelectedMonster(service).subscribe();
        new PlayerTalksToNearbyMonster(service).subscribe();
        new PlayerInteractsWithNearbyObject(service).subscribe();
        new PlayerSelectsFeature(service).subscribe();
        new PlayerSwapsItem(service).subscribe();

        new RedrawHealthBar(service).subscribe();
        new RedrawEnergyBar(service).subscribe();
        new RedrawWisdomBar(service).subscribe();
        new ShowWisdomOrb(service).subscribe();
        new HideAbilitySelectionTextAlert(service).subscribe();
        new ShowAbilitySelectionTextAlert(service).subscribe();
        new StanceExtendedByUseAbility(service).subscribe();
        new StanceExtendedByKill(service).subscribe();
        new OpenConsoleOnKeyPress(service).subscribe();
        new ResizeGuiWindowsOnWindowResized(service).subscribe();
        new SaveLastWindowSize(service).subscribe();
        new ZoomCameraInOrOut(service).subscribe();
        new HotbarIconRefresh(service).subscribe();
        new RefreshItemCooldowns(service).subscribe();
        new GroundFloorRedrawHandler(service).subscribe();

        new PlayerBasicAttacks(service).subscribe();
        new EnterTurnPhasePlayerCleanup(service).subscribe();
        new EnterTurnPhaseWorld(service).subscribe();
        new EnterTurnPhaseWorldCleanup(service).subscribe();
        new TurnPhaseWorldContinue(service).subscribe();

        new PlayerDied(service).subscribe();
        new PlayerUsesInventoryItem(service).subscribe();
        new PlayerRightClicksInventoryItem(service).subscribe();
        new RefreshVisibleTilesOnCameraZoomed(service).subscribe();
        // GuiEscapeKeyPressed is the only handler in this list built with an argument beyond the
        // service; the true flag is passed through as given.
        new GuiEscapeKeyPressed(service, true).subscribe();
        new PlayerHungryCheck(service).subscribe();
        new PlayerQuestFailCheck(service).subscribe();
        new PlayerRecalculateWeight(service).subscribe();
        new PlayerReduceWeariness(service).subscribe();
        new PlayerLosesReputationFromCombat(service).subscribe();
        new PlayerLootsItemTriggers(service).subscribe();
        new PlayMonsterSounds(service).subscribe();
        new ToggleAbilityOffEffects(service).subscribe();
        new ToggleAbilityOnEffects(service).subscribe();
        new PlayerStealingResponse(service).subscribe();
        new PlayerDiscoversMagicSkillFromEquippedItem(service).subscribe();
        new MovementAdvantageInteraction(service).subscribe();

        // Besides the fixed list above, every value in the DungeonInteractions singleton's map is
        // subscribed. An empty map adds nothing, and the order follows whatever that map's
        // values() yields.
        Collection<ISubscribes> interactions = DungeonInteractions.instance.map.values();
        for(ISubscribes interaction : interactions) {
            interaction.subscribe();
        }

        // Listeners come only from each active quest's current stage, so a quest contributes the
        // listeners of the stage it is at when this step runs.
        for(Quest quest: service.questService.questsActive) {
            // A quest with no current stage is skipped before any of its stage fields are read,
            // since reading them through a null stage would throw a NullPointerException.
            if(quest.currentStage == null) continue;
            // The stage's fixed dungeonListeners are subscribed before its dynamic ones.
            for(ISubscribes dungeonListener : quest.currentStage.dungeonListeners) {
                dungeonListener.subscribe();
            }

            // Dynamic listeners are fetched by a method call at load time. A null result means the
            // stage has none, and continue moves on to the next quest.
            ArrayList<ISubscribes> dynamic = quest.currentStage.getDynamicDungeonListeners();
            if(dynamic == null) continue;
            for(ISubscribes dungeonListener : dynamic) {
                dungeonListener.subscribe();
            }
        }
    }

}
