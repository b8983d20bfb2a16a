/*
 * Supplies an NPC's refusal to trade. Five general lines are always offered, and four harsher ones
 * are added when the module was built for a shop. The pick among them is made by the inherited
 * selectForPersonality.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class RefuseTradeDialogModule extends DialogModule {

    /**
     * Set once at construction, so one instance always behaves as either a shop or a non-shop
     * refusal; each variant needs its own instance.
     */
    private final boolean isShop;

    public RefuseTradeDialogModule(boolean isShop) {
        this.isShop = isShop;
    }

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();

        m.add(LocalizableText.T("I won't trade with the likes of you."));
        m.add(LocalizableText.T("The nerve, to show your face around here."));
        m.add(LocalizableText.T("I'm not interested in your business. Leave now."));
        m.add(LocalizableText.T("I've heard about your reputation. I won't risk doing business with you."));
        m.add(LocalizableText.T("You're not welcome here. Find another place to shop."));

        // With isShop set the list grows from five to nine candidates. The shop lines are appended
        // after the general ones in this fixed order.
        if(isShop)
            m.add(LocalizableText.T("You're lucky I don't throw you out on the spot."));

        if(isShop)
            m.add(LocalizableText.T("I suggest you leave before I call the guards."));

        if(isShop)
            m.add(LocalizableText.T("I'd rather go out of business than sell to someone like you."));

        if(isShop)
            m.add(LocalizableText.T("I have nothing to say to scum like you. Now leave."));

        return selectForPersonality(m, personality);
    }

    /**
     * Nothing is recorded when a refusal line is used.
     */
    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
