/*
 * Serializable data for the deprecated way of describing monster behavior: a behavior factory type
 * with its params, door and neutrality flags, and a monster behavior record.
 */
package dot.data.monsters;

import dot.data.behavior.BehaviorFactory;
import dot.data.monsterbehavior.MonsterBehavior;

import dalrovel.Params;

import java.io.Serializable;

public class BehaviorDefinition implements Serializable {
	private static final long serialVersionUID = 8323689116471778219L;

	// ============================================================
	// Fields
	// ============================================================

	public BehaviorFactory type;
	public boolean canOpenDoors;
	public boolean isNeutral;

	public Params params;
	public MonsterBehavior behaviorPackage;
}
