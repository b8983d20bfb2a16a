/*
 * Pairs an attack's input details with the wrapper that will hold its result.
 */
package dot.combat.animation;

public class AttackTargetProcessDetails {
	public AttackResultWrapper attackResultWrapper;
	public AttackDetails attackDetails;
}
