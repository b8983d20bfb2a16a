/*
 * Builds the key handler a DialogContainer subscribes to: any key bound to a primary, confirm or
 * numbered dialog action calls continueConversation, which itself ignores the press while
 * responses are showing.
 */
package dot.gui.dialog;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.events.KeyPressedEvent;
import dot.items.IConsumes;

import lombok.val;

public class DialogContainerInteraction {
	public static IConsumes<KeyPressedEvent> keyPressed(DialogContainer parent) {
		return e -> {
			GameContextService service = GameContextService.serviceLocator;
			KeyBindings keyBindings = service.keyBindings;
			val keyCode = e.keyEvent.getKeyCode();
			boolean primaryOrConfirmOrDialog = keyBindings.isMatch(keyCode, new String[]{
				"uiPrimary", "uiConfirm", "uiConfirmAlt",
				"dialog1", "dialog2", "dialog3", "dialog4", "dialog5", "dialog6", "dialog7"});
			if (primaryOrConfirmOrDialog) {
				parent.continueConversation();
			}
		};
	}
}
