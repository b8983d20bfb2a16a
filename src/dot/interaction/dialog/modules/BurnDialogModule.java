/*
 * Lets NPCs comment on a burn. getMessages checks the player's status-effect component and adds
 * three candidate lines only when a burn is present. It passes them to the inherited
 * selectForPersonality, and messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class BurnDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        StatusEffectComponent statusEffects = service.player.statusEffectComponent;

        // With no burn the empty list still goes through selectForPersonality, so no remark is
        // offered.
        if(statusEffects.hasBurn()) {
            m.add(LocalizableText.T("That burn looks bad. You should get it treated."));
            m.add(LocalizableText.T("How did you get that burn?"));
            m.add(LocalizableText.T("You should put some soothing balm on that burn."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
