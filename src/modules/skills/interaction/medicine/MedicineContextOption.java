/*
 * Adds entries to an inventory item's context menu. Torches get a Cauterize Bleed option when the
 * player's MedicineCauterize stat is positive. Medicine items get a use option plus Add to Hotbar.
 * Each command first hides the context menu, then runs the cauterize_bleed immediate effect on the
 * player or fires an event for consumption or hotbar placement.
 */
package modules.skills.interaction.medicine;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.ItemUseExtender;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.events.PlayerInputAddItemToHotBarEvent;
import dot.gui.contextmenu.ContextMenuOption;
import dot.interaction.events.PlayerInputConsumeItemEvent;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class MedicineContextOption extends ItemUseExtender {

    private final GameContextService service;

    public MedicineContextOption(GameContextService service) {
        super("MedicineContextOption");
        this.service = service;
    }

    @Override
    public void update(InventoryItem item, ArrayList<ContextMenuOption> options, Entity target) {

        // This check comes before the medicine filter because a torch that is not medicine would
        // return there and never reach it.
        if (item.is("torch")) {
            ICommand cauterizeCommand = () -> {
                service.guiCreationService.hideContextMenu();
                service.immediateEffectService.execute("cauterize_bleed", service.player);
            };

            double cauterize = service.player.statsComponent.getTotal("MedicineCauterize");

            if (cauterize > 0)
                options.add(new ContextMenuOption(T("Cauterize Bleed"), cauterizeCommand));
        }

        if (!item.isType("medicine"))
            return;

        ICommand command = () -> {
            service.guiCreationService.hideContextMenu();
            // Consumption is aimed at the passed target, so the same option can treat another
            // creature.
            EventBus.fire(new PlayerInputConsumeItemEvent(item, target));
        };

        // Herbal tea is labelled Drink, and every other medicine is labelled Apply.
        if (item.is("herbal_tea"))
            options.add(new ContextMenuOption(T("Drink"), command));
        else
            options.add(new ContextMenuOption(T("Apply"), command));

        ICommand hotbarCommand = () -> {
            service.guiCreationService.hideContextMenu();
            EventBus.fire(new PlayerInputAddItemToHotBarEvent(item));
        };

        options.add(new ContextMenuOption(T("Add to Hotbar"), hotbarCommand));
    }

}
