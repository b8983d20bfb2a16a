package dot.gamestate;

import dalrovel.gui.GuiManager;
import dalrovel.gui.UxElement;
import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.gui.ComplexButton;
import dot.gui.popup.ConfirmPane;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import org.junit.jupiter.api.Test;

import static dalrovel.localization.LocalizableText.T;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Bram's gift in the Cave of Dreams is offered as his dialog offers it (showItemAcceptDialogue) and accepted with the
 * confirm pane's Accept button: his leggings land in the inventory with the Ingenuity enchantment and its bonus.
 */
class HeroGiftTest {

    @Test
    void anAcceptedGiftIsInTheInventoryEnchanted() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        InventoryItem gift = NewGame.onGameThread(() -> {
            TheDreamingDeepQuestActions.showItemAcceptDialogue(T("Bram"), "brams_leggings", "ingenuity");
            UxElement pane = GuiManager.Instance.items.stream().filter(x -> x instanceof ConfirmPane).findFirst().orElseThrow();
            for (UxElement child : pane.childItems) {
                if (child instanceof ComplexButton button && GameContextService.L("Accept").equals(button.text)) {
                    button.action.execute();
                }
            }
            return service.playerInventory.items.stream().filter(x -> x.itemStack.itemData.key.equals("brams_leggings"))
                    .findFirst().orElse(null);
        });

        assertNotNull(gift, "the leggings are in the inventory");
        assertEquals("ingenuity", gift.itemStack.enchantment.enchantment.key);
        assertFalse(gift.itemStack.enchantment.modifiers.isEmpty(), "the enchantment gives the leggings its bonus");
    }
}
