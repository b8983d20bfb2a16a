/*
 * Handles a request to talk to a chosen entity by first trying to start its NPC dialog and, only
 * when no dialog applies, opening the shop whose key matches the NPC's shop key. subscribe must
 * run before any event reaches consumeEvent. consumeEvent takes the GUI service and dialog service
 * from the shared game context. A null entity is logged and ignored.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.shops.ShopInventory;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.events.PlayerInputTalkSpecificEvent;
import dot.gui.GuiCreationService;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerTalksToSelectedMonster implements IConsumes<PlayerInputTalkSpecificEvent>, ISubscribes {
    private static final long serialVersionUID = -6307888273778457792L;
    private final GameContextService service;

    public PlayerTalksToSelectedMonster(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputTalkSpecificEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputTalkSpecificEvent event) {
        GuiCreationService guiCreationService = service.guiCreationService;
        PlayerStateService playerStateService = service.playerStateService;

        Entity monster = event.entity;
        if (monster == null) {
            Logger.warning("Trying to talk to non-existent entity.");
            return;
        }

        // Try to show NPC dialog
        if (dialog(monster)) {
            return;
        }

        // Try to open NPC shop
        NpcComponent npcComponent = monster.npcComponent;
        if (npcComponent == null) {
            // Entity has no NPC component, not a shop
            return;
        }
        String shopKey = npcComponent.shopKey;
        // Scans every entity the manager holds and takes the first with a shop component whose key
        // equals the NPC's key, so when two shops share a key, the one listed first is opened.
        Entity matchingShop = EntityManager.instance.getEntities()
                .stream().filter(x -> x.shopComponent != null)
                .filter(x -> x.shopComponent.shopKey.equals(shopKey))
                .findFirst().orElse(null);
        if (matchingShop == null) {
            Logger.information("Unable to find NPC's shop, shopkey not found");
            return;
        }

        ShopInventory shopInventory = matchingShop.shopComponent.inventory;
        guiCreationService.showShopPane(shopInventory);
    }

    /**
     * Returns true when the dialog path has taken over, so consumeEvent skips the shop. It returns
     * false only when the entity has no NPC component or the dialog bank gives no factory for its
     * key. A factory that creates no conversation still returns true, so in that case neither a
     * dialog nor a shop opens.
     */
    private boolean dialog(Entity npc) {
        NpcComponent dialogComponent = npc.npcComponent;
        if (dialogComponent == null) {
            return false;
        }

        DialogConversationFactory dialog = DialogBank.instance.getSafe(dialogComponent.dialogKey);
        if (dialog == null) {
            return false;
        }

        DialogConversation conversation = dialog.create(service, npc);
        if (conversation == null) {
            return true;
        }

        service.dialogService.initiateDialog(conversation, npc);
        return true;
    }
}
