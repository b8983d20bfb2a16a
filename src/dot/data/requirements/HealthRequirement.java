/*
 * Passes an ability when an entity's current life lies on the right side of a single bound.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

public class HealthRequirement extends Requirement {
    private static final long serialVersionUID = 2554385211162918567L;
    public final int minHealth;
    public final int maxHealth;

    public HealthRequirement(int minHealth, int maxHealth) {
        super("HealthRequirement");
        this.minHealth = minHealth;
        this.maxHealth = maxHealth;
    }

    @Override
    public String getTooltipText() {
        return null;
    }

    @Override
    public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
        int life = entity.lifeComponent.getLife();
        // maxHealth takes precedence: when it is nonzero, life must be at most maxHealth and
        // minHealth is ignored, e.g. max 50 passes at life 40. Otherwise a nonzero minHealth acts
        // as a lower bound, and with both fields zero the check always fails.
        if (maxHealth != 0) {
            return life <= maxHealth;
        }
        if (minHealth != 0) {
            return life >= minHealth;
        }
        return false;
    }

}
