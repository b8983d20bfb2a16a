/*
 * Which entities a proc targets: the player, monsters, or both.
 */
package dot.data.entityProc;

public enum EntityProcType {
	PlayerOnly, MonstersOnly, PlayerAndMonsters
}
