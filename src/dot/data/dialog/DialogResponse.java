/*
 * Describes one player reply: text, plus a command or target dialog key, and tracked and forwarded
 * flags. conditionCheck treats a null condition as passing and otherwise returns
 * condition.test(service).
 */
package dot.data.dialog;

import dot.GameContextService;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

public class DialogResponse {
	public ICommand command;
	public LocalizableText text;
	public String outputDialogKey;
	public boolean isTracked;
	public boolean isForwarded;
	public ICondition condition;
	
	public boolean conditionCheck(GameContextService service) {
		if (this.condition == null) {
			return true;
		}
		
		return this.condition.test(service);
	}
}
