/*
 * Exposes the ability, level and condition requirements an object may impose.
 */
package dot.data.skills;

import dalrovel.logic.Condition;

public interface HasAbilityRequirements {
    
    String getRequiresAbilityAll();
    String getRequiresAbilityAny();
    Integer getRequiredLevel();
    Condition getRequires();
}
