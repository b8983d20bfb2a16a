/*
 * Data record for a monster behavior: the state entered after start, door and neutrality flags,
 * and an ordered list of behavior package references that MonsterBehaviorBuilder walks to build
 * rules.
 */
package dot.data.monsterbehavior;

import java.util.ArrayList;
import java.util.List;

public class MonsterBehavior {

	// ============================================================
	// Fields
	// ============================================================

	public String key;

	public String startState;

	public boolean isNeutral;
	public boolean canOpenDoors;

	public List<MonsterBehaviorStateReference> behaviorPackageReferences = new ArrayList<>();
	public boolean followPlayer;

}
