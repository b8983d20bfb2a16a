/*
 * Offers NPC comments on a skin rash. getMessages checks the player's status-effect component and
 * fills three candidate lines only when a rash is present. It hands them to the inherited
 * selectForPersonality, and messageUsed does nothing.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class BlightDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        StatusEffectComponent statusEffects = service.player.statusEffectComponent;

        // Without a rash the list reaches selectForPersonality empty, and nothing is recorded
        // about the check.
        if(statusEffects.hasSkinRash()) {
            m.add(LocalizableText.T("Been picking plants? Looks like you've got a rash."));
            m.add(LocalizableText.T("You should be more careful, that's some blight you've got."));
            m.add(LocalizableText.T("Are you ok? That rash needs treatment."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
