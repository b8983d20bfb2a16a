/*
 * String names of the faction army states, matched by value in rules and in DefendersNeeded.
 * AttackLocation's value is attackcity.
 */
package modules.core.behaviorpackages.factionarmy;

public class FactionArmyState {
	public static final String Wander = "wander";
	public static final String Patrol = "patrol";
	public static final String Invade = "invade";
	public static final String Defend = "defend";
	public static final String AttackArmy = "attackarmy";
	public static final String BuildFort = "buildfort";
	public static final String AttackLocation = "attackcity";
	public static final String JoinBattle = "joinbattle";
}
