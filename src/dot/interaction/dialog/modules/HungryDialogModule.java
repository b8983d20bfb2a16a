/*
 * Lets NPCs remark on the player's hunger. getMessages scans the list of active status effects for
 * either a hungry or a starving effect. If any is present it passes four remarks to the inherited
 * selectForPersonality, and messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.core.statusEffects.HungryStatusEffect;
import modules.core.statusEffects.StarvingStatusEffect;

public class HungryDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        ArrayList<ActiveStatusEffect> statusEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;
        // The instanceof tests also match any subclass of the two effect types, and a starving
        // player gets the same lines as a merely hungry one. The stream stops at the first
        // matching effect.
        boolean isHungry = statusEffects.stream()
                .anyMatch(x -> x instanceof StarvingStatusEffect || x instanceof HungryStatusEffect);

        // With neither effect active the list reaches selectForPersonality empty.
        if(isHungry) {
            m.add(LocalizableText.T("You look hungry. You should get something to eat."));
            m.add(LocalizableText.T("When was the last time you ate?"));
            m.add(LocalizableText.T("Have you eaten? You look hungry."));
            m.add(LocalizableText.T("You look famished."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
