/*
 * Passes only when the entity has a weapon stack and that stack reports that it is not loaded.
 * Having no weapon counts as failure, no message is posted, and the tooltip is null.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;

public class WeaponUnloadedRequirement extends Requirement {

	private static final long serialVersionUID = -3001668818254719068L;

	public WeaponUnloadedRequirement() {
		super("WeaponUnloaded");
	}

	@Override
	public String getTooltipText() {
		return null;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		ItemStack weapon = entity.getWeaponStack();
		if(weapon == null){
			return false;
		}
		if(weapon.isLoaded()){
			return false;
		}
		
		return true;
	}
}
