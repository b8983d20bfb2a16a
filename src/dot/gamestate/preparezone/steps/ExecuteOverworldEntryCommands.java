package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;

import dalrovel.ICommand;

import java.util.ArrayList;

/**
 * This should: execute items ONLY while on the overworld.
 * Would be nice to separate this from the other entry commands.
 *
 */
public class ExecuteOverworldEntryCommands implements PrepareZoneStep {
    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        GameContextService game = service;

        ImmediateEffectService immediateEffectService = game.immediateEffectService;

        // Returns before touching the overworld data, so queued actions and effects wait until the
        // next overworld entry.
        if (!game.isOverworld)
            return;
        // Execute any one-time actions and effects stored on the overworld data.

        ArrayList<ICommand> enterActions = game.overworldData.oneTimeEntryActions;
        if (enterActions != null) {
            // execute actions
            for (ICommand enterAction : enterActions) {
                enterAction.execute();
            }
            // Clearing empties the overworld data's own list, since this is the same object, so
            // each action runs only once.
            enterActions.clear();
        }

        ArrayList<ImmediateEffectReference> enterEffects = game.overworldData.oneTimeEntryEffects;
        if (enterEffects != null) {
            // execute effects
            immediateEffectService.execute(enterEffects, game.player);
            // Effects are applied to the player, then cleared so they apply only once.
            enterEffects.clear();
        }
    }
}
