/*
 * Declares a serializable hook for a conversation. Subclasses answer isValid for a service and
 * owner entity, and apply edits a given DialogConversation; isGlobal starts false.
 */
package dot.data.dialog;

import dot.GameContextService;
import dot.engine.component.Entity;

import java.io.Serializable;

public abstract class DialogExtender implements Serializable {
	private static final long serialVersionUID = 6050382377458813759L;

	public abstract boolean isValid(GameContextService service, Entity owner);
	public abstract void apply(GameContextService service, Entity owner, DialogConversation conversation);
	
	public boolean isGlobal = false;
}
