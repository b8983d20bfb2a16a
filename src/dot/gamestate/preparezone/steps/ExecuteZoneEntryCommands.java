/*
 * Applies the current zone's conditional entry effects to the player unless the zone is being
 * loaded from a save, then runs the one-time entry actions carried in the preparation context.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectService;

import dalrovel.ICommand;

import java.util.ArrayList;

public class ExecuteZoneEntryCommands implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        GameContextService game = service;

        ImmediateEffectService immediateEffectService = game.immediateEffectService;

        ArrayList<ConditionalImmediateEffect> entryEffects = game.currentZone.entryEffects;
        // Don't apply entry effects when loading from a save.
        if (!context.isFromSave && entryEffects != null) {
            // The conditional effects are targeted at the current player entity.
            immediateEffectService.executeConditionals(entryEffects, game.player);
        }

        ArrayList<ICommand> oneTimeEntryActions = context.oneTimeEntryActions;
        if (oneTimeEntryActions != null) {
            // Iterate over a copy of the context's actions.
            ArrayList<ICommand> clone = new ArrayList<>(oneTimeEntryActions);
            for (ICommand entryAction : clone) {
                // Null entries are skipped. Unlike the zone effects above, these actions also run
                // when loading from a save, and the list is not cleared here.
                if (entryAction == null)
                    continue;
                entryAction.execute();
            }
        }
    }
}
