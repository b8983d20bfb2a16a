/*
 * Requirement met only when the player's ability record reports the named ability as unlocked. The
 * check asks service.playerAbilities whichever entity or ability is being tested, and it never
 * posts a message. The wiki and tooltip texts look the key up in AbilityBank so they can show the
 * ability's name.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

import dalrovel.annotations.NotNull;

/**
 * Requires the player to have unlocked a certain ability before using this ability.
 *
 */
public class AbilityUnlockedRequirement extends Requirement {

	private static final long serialVersionUID = -3171630527308399534L;

	@NotNull
	public final String abilityKey;

	public AbilityUnlockedRequirement(@NotNull String abilityKey) {
		super("ability_unlocked");
		this.abilityKey = abilityKey;
	}

	@Override
	public String getWikiText() {
		// When getSafe finds no ability, both texts fall back to the raw key; otherwise the wiki
		// form wraps the name as a [[link]].
		var ability = AbilityBank.instance.getSafe(this.abilityKey);
		if (ability == null) {
			return abilityKey;
		}
		return "[[" + ability.name + "]]";
	}

	@Override
	public String getTooltipText() {
		var ability = AbilityBank.instance.getSafe(this.abilityKey);
		if (ability == null) {
			return abilityKey;
		}
		return ability.name;
	}

	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		return service.playerAbilities.isAbilityUnlocked(this.abilityKey);
	}

}
