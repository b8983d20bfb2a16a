/*
 * Keys under which faction army conditions and actions store values in an entity's BehaviorData.
 * The attackable location key keeps the string city_target_id.
 */
package modules.core.behaviorpackages.factionarmy;

public class FactionArmyData {
	public static final String BuildFortTurns = "build_fort_turns";
	public static final String Target = "target";
	public static final String AttackableEnemyLocationId = "city_target_id";
	public static final String NotAttackableEnemyLocationId = "city_not_attackable_target_id";
	public static final String OverheadIconId = "overhead_icon_id";
	public static final String AlliedBattleTargetId = "allied_battle_target_id";
}
