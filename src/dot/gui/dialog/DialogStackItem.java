/*
 * A dialog queue entry holding either NPC text or a command; each factory sets one field and
 * leaves the other null.
 */
package dot.gui.dialog;

import dalrovel.ICommand;
import dalrovel.localization.ILocalizable;

import lombok.val;

public class DialogStackItem {
	public ILocalizable npcText;
	public ICommand command;

	public static DialogStackItem Command(ICommand command) {
		val item = new DialogStackItem();
		item.command = command;
		return item;
	}

	public static DialogStackItem NpcText(ILocalizable text) {
		val item = new DialogStackItem();
		item.npcText = text;
		return item;
	}

}
