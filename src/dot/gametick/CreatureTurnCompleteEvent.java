/*
 * Event object holding the entity whose turn ended and, when the two-argument constructor is used,
 * the combat context; otherwise combatContext stays null.
 */
package dot.gametick;

import dot.combat.animation.CombatContext;
import dot.engine.component.Entity;

public class CreatureTurnCompleteEvent {
    public Entity entity;
    public CombatContext combatContext;

    public CreatureTurnCompleteEvent(Entity entity) {
        this.entity = entity;
    }

    public CreatureTurnCompleteEvent(Entity entity, CombatContext combatContext) {
        this.entity = entity;
        this.combatContext = combatContext;
    }
}
