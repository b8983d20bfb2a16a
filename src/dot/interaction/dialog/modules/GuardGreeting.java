/*
 * Produces the greeting lines a guard NPC may say, chosen by a numeric personality type rather
 * than by the inherited selectForPersonality. Every line of the matched branch is returned to the
 * caller. A rare extra line can be added first, then types 1 to 21 each append their own two or
 * three lines and return immediately. Any other type falls through to a generic greeting, used
 * only when nothing else was added, and messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class GuardGreeting extends DialogModule {

    /**
     * personalityType is compared against literal values only; it is not folded or clamped, so any
     * value outside 1 to 21 reaches the fallback.
     */
    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personalityType) {
        ArrayList<LocalizableText> m = new ArrayList<>();

        // The rare line is added before the type branches, so it rides along with whichever branch
        // runs. For type 4 the result would then hold four lines, with the rare one first.
        if(Utils.roll(0.005))
            m.add(LocalizableText.T("What is that you're carrying? Strange."));

        // Each branch returns at once, so at most one branch's lines are added. Because the
        // compared values are all distinct, the order of these checks does not change the outcome.
        if(personalityType == 1) {
            m.add(LocalizableText.T("Halt! State your business."));
            m.add(LocalizableText.T("Keep your distance."));
            return m;
        }
        if(personalityType == 2) {
            m.add(LocalizableText.T("What's your purpose in this town?"));
            m.add(LocalizableText.T("Don't cause trouble."));
            return m;
        }
        if(personalityType == 3) {
            m.add(LocalizableText.T("Who are you? What do you want?"));
            m.add(LocalizableText.T("We don't tolerate lawbreakers here."));
            return m;
        }
        // Types 4, 14, 16 and 17 supply three lines; every other numbered type supplies two.
        if(personalityType == 4) {
            m.add(LocalizableText.T("Identify yourself."));
            m.add(LocalizableText.T("Watch your step. This town has its dangers."));
            m.add(LocalizableText.T("No loitering allowed."));
            return m;
        }
        if(personalityType == 5) {
            m.add(LocalizableText.T("What brings you here?"));
            m.add(LocalizableText.T("Stay alert. We can't be too careful."));
            return m;
        }
        if(personalityType == 6) {
            m.add(LocalizableText.T("You look like you're up to no good."));
            m.add(LocalizableText.T("Don't try anything foolish."));
            return m;
        }
        if(personalityType == 7) {
            m.add(LocalizableText.T("Keep your voice down. You don't want to attract attention."));
            m.add(LocalizableText.T("Are you lost?"));
            return m;
        }
        if(personalityType == 8) {
            m.add(LocalizableText.T("State your business."));
            m.add(LocalizableText.T("We don't need any troublemakers here."));
            return m;
        }
        if(personalityType == 9) {
            m.add(LocalizableText.T("This town is under our protection. Don't try anything stupid."));
            m.add(LocalizableText.T("What's your reason for being here?"));
            return m;
        }
        if(personalityType == 10) {
            m.add(LocalizableText.T("We don't take kindly to strangers here."));
            m.add(LocalizableText.T("Be on your guard. There are monsters out there."));
            return m;
        }
        if(personalityType == 11) {
            m.add(LocalizableText.T("We're watching you."));
            m.add(LocalizableText.T("Don't cause any trouble, or you'll regret it."));
            return m;
        }
        if(personalityType == 12) {
            m.add(LocalizableText.T("The Kingdom may be fallen, but we can still keep our town safe."));
            m.add(LocalizableText.T("I wouldn't recommend wandering around alone at night."));
            return m;
        }
        if(personalityType == 13) {
            m.add(LocalizableText.T("Remain vigilant. Even if things seem bad, they could always be worse."));
            m.add(LocalizableText.T("Don't take any unnecessary risks."));
            return m;
        }
        if(personalityType == 14) {
            m.add(LocalizableText.T("We're in charge of this town's security."));
            m.add(LocalizableText.T("Keep your hands to yourself."));
            m.add(LocalizableText.T("What's your business here?"));
            return m;
        }
        if(personalityType == 15) {
            m.add(LocalizableText.T("We don't tolerate troublemakers here."));
            m.add(LocalizableText.T("Don't make us regret letting you in."));
            return m;
        }
        if(personalityType == 16) {
            m.add(LocalizableText.T("You won't get far without our permission."));
            m.add(LocalizableText.T("This isn't a place to be careless."));
            m.add(LocalizableText.T("What's your purpose here?"));
            return m;
        }
        if(personalityType == 17) {
            m.add(LocalizableText.T("We're tasked with keeping this town safe."));
            m.add(LocalizableText.T("Stay on the main roads. They're safer."));
            m.add(LocalizableText.T("What brings you here?"));
            return m;
        }
        if(personalityType == 18) {
            m.add(LocalizableText.T("We don't have time for chit-chat."));
            m.add(LocalizableText.T("Don't waste our time."));
            return m;
        }
        if(personalityType == 19) {
            m.add(LocalizableText.T("We don't tolerate troublemakers."));
            m.add(LocalizableText.T("Keep your guard up. We are."));
            return m;
        }
        if(personalityType == 20) {
            m.add(LocalizableText.T("We have our eyes on you."));
            m.add(LocalizableText.T("Don't try anything foolish."));
            return m;
        }
        if(personalityType == 21) {
            m.add(LocalizableText.T("We're not here to entertain you."));
            m.add(LocalizableText.T("We're busy keeping this town safe."));
            return m;
        }
        // Reached only for types outside 1 to 21, such as 0, 22 or a negative value. The list is
        // empty here unless the rare roll succeeded. Type 22 normally yields just the generic
        // greeting, while a successful roll yields only the rare line.
        if(m.isEmpty())
            m.add(LocalizableText.T("Hello traveller."));

        return m;
    }

    /**
     * No per-NPC or global state is updated when a guard line is spoken.
     */
    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
