package dot.data.dialog;

import dot.GameContextService;
import dot.engine.component.Entity;

/**
 * Builds a conversation for the given service and owner; key identifies the factory.
 */
public abstract class DialogConversationFactory {
	/**
	 * A conversation factory creates a dynamic conversation depending on the given context
	 */
	public DialogConversationFactory(String key) {
		this.key = key;
	}
	
	public String key;
	public abstract DialogConversation create(GameContextService service, Entity owner);
}
