/*
 * Supplies what an NPC shouts on catching the player stealing, picked by personality type. It does
 * not use the inherited selectForPersonality, so the whole matched group is returned. messageUsed
 * keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class PlayerCaughtStealing extends DialogModule {
    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personalityType) {
        ArrayList<LocalizableText> m = new ArrayList<>();

        // Folding the type with % 7 maps larger values onto the same six groups. For example, type
        // 9 gives 9 % 7 = 2 and gets the "Thief!" group, while 7 or 14 give 0. Java's remainder
        // keeps the sign, so a negative type such as -3 yields -3.
        int subType = personalityType % 7;

        if(subType == 1) {
            m.add(LocalizableText.T("Hey! That's not yours."));
            m.add(LocalizableText.T("Put that back now."));
            m.add(LocalizableText.T("Caught you red-handed."));
            return m;
        }

        if(subType == 2) {
            m.add(LocalizableText.T("Thief!"));
            m.add(LocalizableText.T("Stealing? You're braver than you look."));
            m.add(LocalizableText.T("You think you can get away with this?"));
            return m;
        }

        if(subType == 3) {
            m.add(LocalizableText.T("We don't take kindly to thieves."));
            m.add(LocalizableText.T("You'll regret that. We have rules here."));
            return m;
        }

        if(subType == 4) {
            m.add(LocalizableText.T("You think no one's watching?"));
            m.add(LocalizableText.T("Touch that again and you'll lose a finger."));
            return m;
        }

        if(subType == 5) {
            m.add(LocalizableText.T("Please... don't do this."));
            m.add(LocalizableText.T("Why risk so much for so little?"));
            return m;
        }

        if(subType == 6) {
            m.add(LocalizableText.T("Bold. Stupid, but bold."));
            m.add(LocalizableText.T("You just made a mistake."));
            m.add(LocalizableText.T("Stealing? That's going to cost you."));
            return m;
        }

        // Reached for a remainder of 0 or a negative one, which gives the single generic line.
        m.add(LocalizableText.T("Caught you stealing!"));

        return m;
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
