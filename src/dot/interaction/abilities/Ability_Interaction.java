/*
 * Turns input and equipment events into hotbar actions. Each factory returns a consumer that
 * captures this object and forwards to the shared HotbarService. An unequip rechecks requirements,
 * and a dragged icon is repositioned. A number key fires an equipped hotbar slot, and an
 * ability-use attempt triggers its icon.
 */
package dot.interaction.abilities;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.events.AbilityUseAttemptEvent;
import dot.events.HotbarIconMovedEvent;
import dot.events.KeyPressedEvent;
import dot.gui.hud.HotbarIconPosition;
import dot.interaction.events.ItemUnequipEvent;
import dot.items.IConsumes;

import dalrovel.gui.GuiManager;
import dalrovel.input.KeyboardInputService;

public class Ability_Interaction {
	private final HotbarService hotbarService;
	private final GameContextService service;

	public Ability_Interaction(GameContextService service, HotbarService hotbarService) {
		this.service = service;
		this.hotbarService = hotbarService;
	}
	
	public IConsumes<ItemUnequipEvent> itemUnequip() {
		var parent = this;
		
		return (ItemUnequipEvent event) -> {
			// Any unequip leads to a full requirements recheck, whichever item it was.
			parent.hotbarService.checkRequirements();
		};
	}

	public IConsumes<HotbarIconMovedEvent> abilityIconMoved() {
		var parent = this;
		
		return new IConsumes<HotbarIconMovedEvent>() {
		
			@Override
			public void consumeEvent(HotbarIconMovedEvent event) {
				// The icon and mouse coordinates come straight from the event.
				parent.hotbarService.hotbarIconMoved(event.icon, event.mouseX, event.mouseY);
			}
		};
	}
	
	public IConsumes<KeyPressedEvent> keyPressed() {
		var parent = this;
		
		return new IConsumes<KeyPressedEvent>() {
		
			@Override
			public void consumeEvent(KeyPressedEvent event) {

				// Use keyboard to activate hotbar items
				if (GuiManager.Instance.isFocusMode)
					return;

				KeyBindings keyBindings = service.keyBindings;
				KeyboardInputService keyboardInputService = service.keyboardInputService;

				int code = event.keyEvent.getKeyCode();

				// Checks the ten ability key bindings in order, and only the first binding whose
				// code matches is used.
				for (int i = 0; i < 10; i++) {

					String keyCode = HotbarIconPosition.abilityKeyBindings[i];

					if (code != keyBindings.getCode(keyCode))
						continue;

					// Slot numbers start at 1. Column modifiers add 10 or 20 and row modifiers add
					// 30 or 60, giving slots 1 to 90. For example, the third key with
					// abilityBarColumnSet2 and abilityBarRow3 held gives 3 + 10 + 60 = 73.
					int index = i + 1;

					// column set modifier
					if (keyboardInputService.isPressed("abilityBarColumnSet2"))
						index += 10;
					else if (keyboardInputService.isPressed("abilityBarColumnSet3"))
						index += 20;

					// row modifier
					if (keyboardInputService.isPressed("abilityBarRow2"))
						index += 30;
					else if (keyboardInputService.isPressed("abilityBarRow3"))
						index += 60;

					parent.hotbarService.triggerEquippedAbility(index);
					break;
				}
			}
		};
	}
	
	public IConsumes<AbilityUseAttemptEvent> abilityUseAttempt() {
		var parent = this;
		
		return new IConsumes<AbilityUseAttemptEvent>() {
		
			@Override
			public void consumeEvent(AbilityUseAttemptEvent event) {
				// Passes the event's ability wrapper on unchanged.
				parent.hotbarService.triggerHotbarIcon(event.abilityWrapper);
			}
		};
	}
	
}
