/*
 * Gives NPC remarks about a crippled player. getMessages reads the status-effect component and
 * offers three lines only when a cripple is active. The choice is left to the inherited
 * selectForPersonality, and messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class CrippleDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        StatusEffectComponent statusEffects = service.player.statusEffectComponent;

        // Without a cripple the list stays empty when it reaches the personality selection.
        if(statusEffects.hasCripple()) {
            m.add(LocalizableText.T("You've got a limp. It's a wonder you made it here."));
            m.add(LocalizableText.T("What happened to your leg?"));
            m.add(LocalizableText.T("Ouch, that cripple looks bad."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
