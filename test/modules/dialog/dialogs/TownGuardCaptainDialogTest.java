/*
 * Checks that TownGuardCaptainDialog opens with a remark on the player's condition when the player
 * is bleeding. The player gets stats and status effect components. A bleed effect is placed
 * straight into the active effect list, and the dialog is built from that context.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.dialog.TownDialogService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TownGuardCaptainDialogTest {

    @Test
    void aBleedingPlayerHearsTheCaptainsContextRemarkBeforeTheStandardMenu() {
        GameContextService context = new GameContextService();
        context.townDialogService = new TownDialogService(context);
        context.player = new Entity();
        context.player.statsComponent = new StatsComponent();
        context.player.statusEffectComponent = new StatusEffectComponent();
        context.player.statusEffectComponent.activeStatusEffects.statusEffects.add(new BleedActiveStatusEffect());

        var dialog = new TownGuardCaptainDialog().create(context, null);

        // Index 0 is the start node's first output, so the remark comes before the standard menu
        // entries.
        assertEquals("bonus_comment", dialog.start.outputs.get(0).outputKey);
    }
}
