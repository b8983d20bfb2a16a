/*
 * Event object holding, in a final field, the AttackResult of the player attacking an enemy.
 */
package dot.combat.events;

import dot.combat.AttackResult;

public class PlayerAttackedEnemyEvent {

    public final AttackResult attackResult;

    public PlayerAttackedEnemyEvent(AttackResult attackResult) {
        this.attackResult = attackResult;
    }
}
