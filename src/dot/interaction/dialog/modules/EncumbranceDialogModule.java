/*
 * Produces NPC remarks about how much the player carries. getMessages asks the player inventory
 * whether it is over-encumbered, then whether it is encumbered, and builds lines for the first
 * case that holds. messageUsed keeps no state.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;
import dot.items.PlayerInventory;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class EncumbranceDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        ArrayList<LocalizableText> m = new ArrayList<>();
        PlayerInventory inventory = service.playerInventory;

        // This check runs first and returns its single line straight away, bypassing
        // selectForPersonality. Its line therefore takes precedence over the milder remarks
        // whenever both conditions hold.
        if(inventory.isOverEncumbered()) {
            m.add(LocalizableText.T("You're going to break your back carrying that much stuff!"));
            return m;
        }

        // Reached only when not over-encumbered. Six lines then go to the personality selection,
        // and an unburdened player gets an empty list.
        if(inventory.isEncumbered()) {
            m.add(LocalizableText.T("How did you find so many items?"));
            m.add(LocalizableText.T("Look how much you're carrying! You can barely walk."));
            m.add(LocalizableText.T("You're going to hurt yourself carrying all that junk."));
            m.add(LocalizableText.T("You must be a shopkeeper, carrying around so many items."));
            m.add(LocalizableText.T("You know you can always drop items if you're carrying too much."));
            m.add(LocalizableText.T("Do it in trips, friend. No need to carry the whole bank with you."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
