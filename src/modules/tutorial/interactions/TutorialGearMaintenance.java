/*
 * Shows the "gear_maintenance" tooltip the first time an item is damaged to a condition other than
 * Good, naming that item in the tooltip. subscribe registers an ItemDamagedEvent listener unless
 * tutorials are off or the key is cleared. The listener unsubscribes itself after one show.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.data.items.ItemCondition;
import dot.data.items.ItemStack;
import dot.gui.blinkers.BlinkerService;
import dot.interaction.events.ItemDamagedEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class TutorialGearMaintenance implements ISubscribes, IHasRequirements {


    private static final long serialVersionUID = -3865628848629052836L;
    private GameContextService service;
    private final String key = "gear_maintenance";

    public TutorialGearMaintenance (GameContextService gameContextService) {
        this.service = gameContextService;
    }

    @Override
    public void subscribe() {
        var parent = this;

        if (GameSettings.disableTutorials) return;

        var blinkerService = service.blinkerService;
        if (blinkerService.clearedTooltips.contains(key)) {
            return;
        }

        EventBus.subscribe(ItemDamagedEvent.class,
                new IConsumes<ItemDamagedEvent>() {
            @Override
            public void consumeEvent(ItemDamagedEvent event) {

                BlinkerService blinkerService = service.blinkerService;

                if (!blinkerService.canShowTooltip(key)) return;

                ItemStack itemStack = event.item.itemStack;
                ItemCondition condition = itemStack.getItemCondition();
                // Damage that leaves the stack at Good does nothing and keeps listening; any other
                // condition value goes on to the tooltip.
                if (condition == ItemCondition.Good) return;

                // The bank's GameText is changed in place: "[item]" becomes the item's name in
                // both the plain text and the localizable text. After this the placeholder is gone
                // from that text.
                GameText gameText = GameTextBank.instance.get(key);
                gameText.text = gameText.text.replace("[item]", itemStack.itemData.name);
                gameText.textText = LocalizableText.Tc(gameText.textText.replace("[item]", itemStack.itemData.nameText));

                blinkerService.showTooltip(key);
                EventBus.unsubscribe(ItemDamagedEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }
}
