/*
 * Event object holding, in a final field, the AttackResult of an attack on a nearby enemy.
 */
package dot.combat.events;

import dot.combat.AttackResult;

public class NearbyEnemyAttackedEvent {

    public final AttackResult attackResult;

    public NearbyEnemyAttackedEvent(AttackResult attackResult) {
        this.attackResult = attackResult;
    }
}
