/*
 * Supplies NPC remarks about the player bleeding. getMessages reads the player's status effects
 * from the shared game context. When any bleed is active it builds three candidate lines and
 * passes them to the inherited selectForPersonality, while messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class BleedDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        StatusEffectComponent statusEffects = service.player.statusEffectComponent;

        // A count of zero or less leaves the list empty, so the personality step gets nothing to
        // choose from.
        if(statusEffects.bleedCount() > 0) {
            m.add(LocalizableText.T("You're bleeding!"));
            m.add(LocalizableText.T("You look bloodied. Are you ok?"));
            m.add(LocalizableText.T("Hurry, you need a bandage. There's blood all over you."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
