/*
 * Holds WinGame, a static ImmediateEffect keyed wingame. Its command finds the first loadout whose
 * name matches context.playerClass after both are lowercased, sets an option named by that
 * loadout's key to true, and saves the options; when no loadout matches, that step is skipped. It
 * then clears every GUI item and adds and focuses a new GameWinWindow. It always returns true, and
 * its description is null.
 */
package dot.interaction.immediateeffects;

import dot.GameContextService;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.engine.component.Entity;
import dot.gui.GameWinWindow;

import dalrovel.Params;
import dalrovel.gui.GuiManager;

public class ImmediateEffects {
    public static ImmediateEffect WinGame = new ImmediateEffect("wingame", new ImmediateEffectCommand() {
        @Override
        public boolean execute(GameContextService context, Entity entity, Params params) {
            GameWinWindow gameWinWindow = new GameWinWindow(context.gameStateManager, context);
            LoadoutData loadout = LoadoutBank.instance.items.values().stream().filter(x -> x.name.toLowerCase().equals(context.playerClass.toLowerCase())).findFirst().orElse(null);
            if (loadout != null) {
                String key = loadout.key;
                context.optionsService.setOption(key, "true");
                context.optionsService.save();
            }

            GuiManager.Instance.clearItems();
            GuiManager.Instance.addItem(gameWinWindow);
            GuiManager.Instance.setFocus(gameWinWindow);
            return true;
        }

        @Override
        public String getDescription(GameContextService context, Params params) {
            return null;
        }
    });
}
