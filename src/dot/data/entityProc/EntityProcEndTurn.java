/*
 * Base for keyed, prioritized actions whose subclasses implement execute(owner); runFullTurn
 * starts on and runSemiTurn starts off.
 */
package dot.data.entityProc;

import dot.engine.component.Entity;

public abstract class EntityProcEndTurn {
	public final String key;
	public final EntityProcType type;
	public final int priority;

	public boolean runFullTurn;
	public boolean runSemiTurn;

	{
		runFullTurn = true;
		runSemiTurn = false;
	}

	public EntityProcEndTurn(String key, EntityProcType type, int priority) {
		this.key = key;
		this.type = type;
		this.priority = priority;
	}

	public abstract void execute(Entity owner);
}
