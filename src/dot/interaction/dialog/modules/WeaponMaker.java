/*
 * Supplies the chatter of customers in a shop where weapons are sold. A fixed pool of nineteen
 * lines is built on every call and handed, together with the personality number, to
 * selectForPersonality from DialogModule, which decides what is returned. Unlike a table with a
 * branch for each personality, every personality here draws on this one shared pool, and no input
 * makes the pool empty.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class WeaponMaker extends DialogModule {

    /**
     * The game context and the NPC entity play no part in building the pool, so two NPCs with
     * equal personality get the same input to selectForPersonality.
     */
    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc, int personality) {
        // The pool is rebuilt on each call, so any change made to it during selection is gone by
        // the next call.
        ArrayList<LocalizableText> m = Utils.arrayListOf(
                LocalizableText.T("This place smells like magic. I'm getting a headache."),
                LocalizableText.T("I don't know what I'm looking for, but I'll know it when I see it."),
                LocalizableText.T("I heard a rumor that the weapon maker is actually a dragon in disguise. Can you imagine?"),
                LocalizableText.T("This place is amazing. I could spend hours just browsing."),
                LocalizableText.T("I've been looking for a weapon that can defeat the undead. Do you think the weapon maker has anything like that?"),
                LocalizableText.T("I'm looking for a weapon to take down a giant. I wonder if anything here will do the trick?"),
                LocalizableText.T("I hear that the weapon maker has a weapon that can turn you invisible. Can you imagine the possibilities?"),
                LocalizableText.T("This shop is amazing. I wish I had the gold to buy everything I want."),
                LocalizableText.T("I hear the weapon maker has a weapon that can control the weather. That would be quite useful in my line of work."),
                LocalizableText.T("What kind of magic do you think they use to forge their weapons?"),
                LocalizableText.T("I heard the weapon makers here can make weapons that never lose their edge."),
                LocalizableText.T("These weapons are so finely crafted, they're almost like works of art."),
                LocalizableText.T("I can't afford anything, but I do enjoy the peaceful atmosphere of this place."),
                LocalizableText.T("If only I had a dragon's hoard of gold, I could buy everything in this store!"),
                LocalizableText.T("Why do they make these things so expensive? Do they think only nobles and kings can fight?"),
                LocalizableText.T("I thought I was entering a tavern, not a floating shop in the middle of nowhere!"),
                LocalizableText.T("I've seen some weird stuff in my adventures, but this shop takes the cake."),
                LocalizableText.T("I wonder if the wizard would be interested in buying some mushrooms I found on my last adventure."),
                LocalizableText.T("I hope we don't have to fight any monsters to leave this place.")
        );

        // Which of the nineteen lines, and how many, reach the caller rests entirely on
        // selectForPersonality.
        return selectForPersonality(m, personality);
    }

    /**
     * The body is an empty statement, so using a line never removes it from the pool for later
     * calls.
     */
    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
        ;
    }

}
