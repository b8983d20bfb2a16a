/*
 * Opens quick item panes for three player inputs (quaff, feed, medicine), each wired to the event
 * bus by subscribe. Each handler rebuilds a new list from the player's current inventory at the
 * moment its event arrives, keeps only the matching items, and passes that list with a localized
 * title to the GUI creation service. Only the medicine pane carries a target from its event; the
 * other two pass null.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.gui.GuiCreationService;
import dot.interaction.playermovement.PlayerInputFeedEvent;
import dot.interaction.playermovement.PlayerInputMedicineMenuEvent;
import dot.interaction.playermovement.PlayerInputQuaffEvent;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class PlayerOpensQuickMenu implements ISubscribes {
	private static final long serialVersionUID = -7084779879136072897L;
	private final GameContextService service;
	
	public PlayerOpensQuickMenu(GameContextService service) {
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		PlayerStateService playerStateService = service.playerStateService;
		// Method references bind each event type to its own private handler, so a single instance
		// serves all three inputs without a type check inside a shared consume method.
		EventBus.subscribe(PlayerInputQuaffEvent.class, this::quaff);
		EventBus.subscribe(PlayerInputFeedEvent.class, this::feed);
		EventBus.subscribe(PlayerInputMedicineMenuEvent.class, this::medicine);
	}
	
	private void quaff(PlayerInputQuaffEvent event) {
		GuiCreationService guiCreationService = service.guiCreationService;

		// Keeps an item if it is of type "potion" or of type "poison", so both appear together in
		// the quaff pane.
		ArrayList<InventoryItem> items = service.playerInventory.items.stream()
				.filter(x -> x.isType("potion") || x.isType("poison"))
				.collect(Collectors.toCollection(ArrayList::new));
		// If nothing matches, an empty list is still passed, so the pane opens with no entries.
		guiCreationService.showQuickItemPane(LocalizableText.T("Quaff"), items, null);
	}
	
	private void feed(PlayerInputFeedEvent event) {
		GuiCreationService guiCreationService = service.guiCreationService;

		ArrayList<InventoryItem> items = service.playerInventory.items.stream()
				.filter(x -> x.isFood())
				.collect(Collectors.toCollection(ArrayList::new));
		guiCreationService.showQuickItemPane(LocalizableText.T("Feed"), items, null);
	}
	
	private void medicine(PlayerInputMedicineMenuEvent event) {
		ArrayList<InventoryItem> items = service.playerInventory.items.stream()
				.filter(x -> x.isType("medicine"))
				.collect(Collectors.toCollection(ArrayList::new));
		GuiCreationService guiCreationService = service.guiCreationService;
		// The event's target is forwarded unchanged as the pane's third argument.
		guiCreationService.showQuickItemPane(LocalizableText.T("Medicine"), items, event.target);
	}
}
