/*
 * Supplies NPC lines about frostbite. getMessages reads the player's status-effect component and
 * adds three remarks only when frostbite is present. The pick is left to the inherited
 * selectForPersonality, and messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class FrostbiteDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        StatusEffectComponent statusEffects = service.player.statusEffectComponent;

        // With no frostbite the empty list is still passed on, so no remark is available.
        if(statusEffects.hasFrostbite()) {
            m.add(LocalizableText.T("Your wound... it looks like frostbite. How is that possible?"));
            m.add(LocalizableText.T("That frostbite looks serious."));
            m.add(LocalizableText.T("You should get that frostbite treated."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
