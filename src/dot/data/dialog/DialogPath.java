/*
 * Describes a branch out of a DialogOption that names a target by outputKey or holds
 * outputCommand, with an optional condition; condition and isForwarded start as null and false.
 */
package dot.data.dialog;

import dalrovel.ICommand;
import dalrovel.ICondition;

public class DialogPath {
	public ICondition condition;
	public String outputKey;
	public ICommand outputCommand;
	public boolean isForwarded;
	
	public DialogPath() {
		this.isForwarded = false;
	}
	
	public DialogPath(String outputKey) {
		this.outputKey = outputKey;
	}
	
	public DialogPath(ICommand outputCommand) {
		this.outputCommand = outputCommand;
	}
}
