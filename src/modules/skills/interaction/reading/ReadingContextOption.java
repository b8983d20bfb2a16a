package modules.skills.interaction.reading;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.ItemUseExtender;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.skills.PlayerBooks;
import dot.engine.component.Entity;
import dot.gui.contextmenu.ContextMenuOption;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

import modules.skills.events.PlayerInputReadBookEvent;

/**
 * Adds Read, Study and Cancel Study entries to the context menu of lore books, skill books and
 * maps.
 */
public class ReadingContextOption extends ItemUseExtender {
	private final GameContextService service;

	public ReadingContextOption(GameContextService service) {
		super("ReadingContextOption");
		this.service = service;
	}

	@Override
	public void update(InventoryItem item, ArrayList<ContextMenuOption> options, Entity target) {
		// only care about skill books, lore books and maps.
		if (!item.isType("lorebook") && !item.isType("skillbook") && !item.isType("map")) {
			return;
		}

		ItemData bookItem = item.itemStack.itemData;

		PlayerBooks playerBooks = service.playerBooks;

		{
			// immediate effects means there's always something to read... kind of
			if (!bookItem.immediateEffects.isEmpty()) {
				// Hides the menu before firing, so the read request runs with the menu already
				// closed.
				ICommand readCommand = () -> {
					service.guiCreationService.hideContextMenu();
					EventBus.fire(new PlayerInputReadBookEvent(item));
				};

				options.add(new ContextMenuOption(T("Read"), readCommand));
			}
		}

		{
			// if you already have some study on the book, you can cancel it
			if (item.itemStack.studyAmount > 0) {
				ICommand cancelStudyCommand = () -> {
					service.guiCreationService.hideContextMenu();
					service.studyService.cancelStudy(item);
				};

				options.add(new ContextMenuOption(T("Cancel Study"), cancelStudyCommand));
			} else {
				double studyBenchNotRequired = service.player.statsComponent.getTotal("StudyBenchNotRequired");

				// otherwise, if you have StudyBenchNotRequired you can 'study' the
				// book
				if (studyBenchNotRequired > 0) {
					ICommand cancelStudyCommand = () -> {
						service.guiCreationService.hideContextMenu();
						service.studyService.startStudy(item);
					};

					options.add(new ContextMenuOption(T("Study"), cancelStudyCommand));
				}
			}
		}
	}

}
