/*
 * Picks the greeting lines an NPC may say from a fixed table keyed only by the personality number.
 * Each value from 0 to 20 has its own two to four lines, and any other value logs a notice and
 * falls back to one generic line. Every call builds a new list, and reporting a used message
 * changes nothing. So the same personality always gets the same full list back, in the same order.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * Every personality, including unknown ones, gets at least one line, so a caller choosing from the
 * result never receives an empty list.
 */
public class StandardGreetingDialogModule extends DialogModule {

    /**
     * Walks an if/else chain on personality and returns at the first branch that matches. Each
     * branch wraps its texts with LocalizableText.T and adds them to m in a fixed order. For
     * example, personality 4 yields four lines starting with "Watch your step.", while 21 or -1
     * matches no branch and reaches the fallback.
     */
    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc, int personality) {
        // A new list is made on each call, so a caller that removes or shuffles entries does not
        // affect what later calls return.
        ArrayList<LocalizableText> m = new ArrayList<>();

        // Personalities are matched by exact value, and the branches cover the whole range 0 to 20
        // with no gaps.
        if (personality == 0) {
            m.add(LocalizableText.T("If you want to impress a woman you need to pick a flower of the highest mountain."));
            m.add(LocalizableText.T("Up on the mountain are wild goats, just wandering around. I saw them myself."));
            m.add(LocalizableText.T("Strawberries need cold weather to grow. Who would guess that?"));

            return m;
        } else if (personality == 1) {
            m.add(LocalizableText.T("Can I help you?"));
            m.add(LocalizableText.T("Fine day for a walk, don't you think?"));

            return m;
        } else if (personality == 2) {
            // The same text can appear under several personalities: "What do you need?" is built
            // here and again for 5 and 6, each time by a separate T call.
            m.add(LocalizableText.T("What do you need?"));
            m.add(LocalizableText.T("Why are potions so expensive? I always seem to run out.."));

            return m;
        } else if (personality == 3) {
            m.add(LocalizableText.T("You must be new here."));
            m.add(LocalizableText.T("Feverfew Ale is my favorite drink."));

            return m;
        } else if (personality == 4) {
            m.add(LocalizableText.T("Watch your step."));
            m.add(LocalizableText.T("What do you want?"));
            m.add(LocalizableText.T("Make it quick, I'm busy."));
            m.add(LocalizableText.T("Are you following me?"));

            return m;
        } else if (personality == 5) {
            m.add(LocalizableText.T("What do you need?"));
            m.add(LocalizableText.T("Huh?"));
            m.add(LocalizableText.T("Did you say something?"));

            return m;
        } else if (personality == 6) {
            m.add(LocalizableText.T("Gremlins are everywhere these days. Not even the roads are safe."));
            m.add(LocalizableText.T("Huh?"));
            m.add(LocalizableText.T("What do you need?"));

            return m;
        } else if (personality == 7) {
            // With only two lines, this personality has an even split between its rumor and the
            // short "Huh?" reply.
            m.add(LocalizableText.T("Psst.. I heard Moreld Rothk has returned, and he's built a tower."));
            m.add(LocalizableText.T("Huh?"));

            return m;
        } else if (personality == 8) {
            m.add(LocalizableText.T("Be careful. Not even the castles are safe these days."));
            m.add(LocalizableText.T("What do you want?"));
            m.add(LocalizableText.T("Hello there."));

            return m;
        } else if (personality == 9) {
            m.add(LocalizableText.T("I wouldn't dare leave town. It's just not safe."));
            m.add(LocalizableText.T("Are you here to help?"));

            return m;
        } else if (personality == 10) {
            m.add(LocalizableText.T("Make sure to keep your doors locked at night. Who knows whats prowls these streets."));
            m.add(LocalizableText.T("Did you say something?"));

            return m;
        } else if (personality == 11) {
            m.add(LocalizableText.T("I'm not afraid of you."));
            m.add(LocalizableText.T("Have you ever seen a Golem? They're real, I swear it."));
            m.add(LocalizableText.T("I recommend you try not to make enemies while you're in town."));

            return m;
        } else if (personality == 12) {
            // Personalities 12 and 13 share their second line, so they differ only in the first.
            m.add(LocalizableText.T("Ever since the King disappeared, it's just not the same."));
            m.add(LocalizableText.T("I'm tired of all the fighting."));

            return m;
        } else if (personality == 13) {
            m.add(LocalizableText.T("Today is a good day."));
            m.add(LocalizableText.T("I'm tired of all the fighting."));

            return m;
        } else if (personality == 14) {
            m.add(LocalizableText.T("Do you think the King's Wizards will come to our aid?"));
            m.add(LocalizableText.T("We could sure use some help around here."));
            m.add(LocalizableText.T("Welcome stranger."));

            return m;
        } else if (personality == 15) {
            m.add(LocalizableText.T("Nothing's been the same since the King left."));
            m.add(LocalizableText.T("It was the Castles that held back the darkness. Without the castles, who can help us."));
            m.add(LocalizableText.T("It's safer in town."));

            return m;
        } else if (personality == 16) {
            // Personalities 16 and 17 both end with "Are you here to help?", which personality 9
            // also uses.
            m.add(LocalizableText.T("I'm always careful for traps when I'm travelling."));
            m.add(LocalizableText.T("There's no shame in carrying bandages. I carry 20!"));
            m.add(LocalizableText.T("Watch out for bees. I've seen huge ones as big as your head."));
            m.add(LocalizableText.T("Are you here to help?"));

            return m;
        } else if (personality == 17) {
            m.add(LocalizableText.T("The wilderness didn't used to be this dangerous."));
            m.add(LocalizableText.T("I heard those abandoned temples still contain magic."));
            m.add(LocalizableText.T("I always stick to the roads. It's safer that way."));
            m.add(LocalizableText.T("Are you here to help?"));

            return m;
        } else if (personality == 18) {
            m.add(LocalizableText.T("Ah, an adventurer. I would immediately leave everything behind and join your travels but my wife wont let me."));
            m.add(LocalizableText.T("I could listen the whole day to your brave stories if I weren't so busy."));

            return m;
        } else if (personality == 19) {
            m.add(LocalizableText.T("Be careful with your weapon in town. I don't want to have to bake my bread with just one arm."));
            m.add(LocalizableText.T("Did you know a member old king's personal guard lost an eye to a shield bash?"));
            m.add(LocalizableText.T("Slowly my friend. Arriving late is better than never arriving."));

            return m;
        } else if (personality == 20) {
            m.add(LocalizableText.T("Sure I've time for a talk stranger."));
            m.add(LocalizableText.T("My family history goes back 1,000 years. My grand grand grand father was the first..."));
            m.add(LocalizableText.T("Before the last king there was a king before. And before that one there was another king..."));
            m.add(LocalizableText.T("Do you like stories?"));

            return m;
        } else {
            // Any value outside 0 to 20, negative ones included, is logged together with the
            // number, so an unmapped personality can be found in the log. It still receives the
            // same generic line that personality 1 opens with.
            Logger.information("No messages for personality " + personality);
            m.add(LocalizableText.T("Can I help you?"));

            return m;
        }
    }

    /**
     * The body is an empty statement, so recording which greeting was spoken has no effect on
     * later calls.
     */
    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
        ;
    }

}
