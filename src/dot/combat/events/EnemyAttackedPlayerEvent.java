/*
 * Event object holding, in a final field, the AttackResult of an enemy attacking the player.
 */
package dot.combat.events;

import dot.combat.AttackResult;

public class EnemyAttackedPlayerEvent {

    public final AttackResult attackResult;

    public EnemyAttackedPlayerEvent(AttackResult attackResult) {
        this.attackResult = attackResult;
    }
}
