/*
 * Carries an attacker and target whose attack result is either set directly or computed lazily
 * from AttackDetails.
 */
package dot.combat.animation;

import dot.combat.AttackResult;
import dot.combat.CombatUtil;
import dot.engine.component.Entity;

/**
 * A wrapper used to transfer the calculation of damage / and other side-effects to a later stage.
 */
public class AttackResultWrapper {

    public final Entity attacker;
    public final Entity target;
    private AttackResult result;

    public AttackResultWrapper(Entity attacker, Entity target) {
        this.attacker = attacker;
        this.target = target;
    }
    
    public AttackResultWrapper(AttackResult attackResult) {
    	this.attacker = attackResult.attacker;
    	this.target = attackResult.defender;
        this.result = attackResult;
    }

    public void set(AttackResult result) {
        this.result = result;
    }

    /**
     * Returns null until a result is set or computed.
     */
    public AttackResult get() {
        return result;
    }
    
    /**
     * Computes the result from attackDetails only while none is set, then caches it; later calls
     * ignore their details, so one wrapper yields one result.
     */
    public AttackResult get(AttackDetails attackDetails) {
    	if (this.result == null) {
    		this.result = CombatUtil.createAttackResult(attackDetails);
    	}
    	return this.result;
    }
}
