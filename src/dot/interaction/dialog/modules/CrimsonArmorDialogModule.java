/*
 * Has NPCs sometimes admire crimson gear the player wears. getMessages first rolls to skip the
 * remark entirely, then scans the equipped items for a crimson item key. If one is found it offers
 * six compliments through the inherited selectForPersonality. messageUsed records nothing, so
 * repeat remarks are limited only by the roll.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;
import dot.items.PlayerInventory;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class CrimsonArmorDialogModule extends DialogModule {
    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {
        PlayerInventory playerInventory = service.playerInventory;
        ArrayList<LocalizableText> m = new ArrayList<>();

        // only remark on the armor occasionally
        if(Utils.roll(0.9))
            return m;

        // The roll comes before this scan, so skipped calls never touch the inventory. The match
        // is a case-sensitive prefix test on the item data key: "crimson_helm" counts,
        // "Crimson_helm" does not, and one matching piece is enough.
        boolean hasCrimson = playerInventory
                .streamEquippedItems(true)
                .anyMatch(x -> x.itemStack.itemData.key.startsWith("crimson"));

        if(hasCrimson) {
            m.add(LocalizableText.T("Your armor... never have I seen Crimson up close."));
            m.add(LocalizableText.T("Where did you get such splendid armor?"));
            m.add(LocalizableText.T("I've not seen Crimson Armor like that since I visited Benahoth Isle."));
            m.add(LocalizableText.T("That is some impressive armor you're wearing."));
            m.add(LocalizableText.T("How could you afford such armor? It's beautiful."));
            m.add(LocalizableText.T("Look at that armor. I'd hate to be guy fighting you."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {
    }

}
