/*
 * Gives an NPC's flat refusal to talk. getMessages always builds the same ten dismissive lines,
 * with no check of the player or the NPC. The choice among them is left to the inherited
 * selectForPersonality, and messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class RefuseDialogModule extends DialogModule {

    /**
     * The service and npc parameters are not read here; only personality affects the result.
     */
    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();

        // Because the list is built unconditionally it is never empty, so the personality step
        // always receives all ten candidates in this fixed order.
        m.add(LocalizableText.T("I won't even dignify you with a response."));
        m.add(LocalizableText.T("I have no interest in associating with someone of your reputation."));
        m.add(LocalizableText.T("I won't waste my time talking to someone like you."));
        m.add(LocalizableText.T("I'm not going to engage in conversation with someone as disreputable as you."));
        m.add(LocalizableText.T("You'll get no answers from me. Leave now."));
        m.add(LocalizableText.T("I'd rather stay silent than speak to someone like you."));
        m.add(LocalizableText.T("You're not worth my breath. Begone."));
        m.add(LocalizableText.T("I have no patience for lowlifes like you. Leave me alone."));
        m.add(LocalizableText.T("Don't bother trying to talk to me. You're not welcome here."));
        m.add(LocalizableText.T("I'll have nothing to do with someone as notorious as you."));

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
