/*
 * Passes when at least amount monsters of one type stand within a distance of the entity. Tooltip
 * text looks the type up in the monster bank and yields null for an unknown key. check never posts
 * a notice and ignores showMessage.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.mapregion.MapRegionService;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class MonsterNearbyRequirement extends Requirement {
	private static final long serialVersionUID = 5104796304286895432L;
	public final int distance;
	public final int amount;
	private final String type;

	public MonsterNearbyRequirement(int amount, String type, int distance) {
		super("monster_nearby");
		this.amount = amount;
		this.type = type;
		this.distance = distance;
	}

	@Override
	public String getTooltipText() {
		Monster monster = MonsterBank.instance.getSafe(type);
		if (monster == null) {
			return null;
		}
		return StringUtils.format("%1$s %2$s within %3$s tiles", amount, monster.name, distance);
	}

	@Override
	public LocalizableText getTooltipTextText() {
		Monster monster = MonsterBank.instance.getSafe(type);
		if (monster == null) {
			return null;
		}
		//		@formatter:off
		LocalizableText result = LocalizableText.T(
				"%1$s %2$s within %3$s tiles",
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the number of monsters nearby.

						%2$s is the name of the monster type

						%3$s is the maximum distance in tiles we are searching for monsters around.

						E.g.: "3 Junior Iguana within 4 tiles".
						"""),
				amount,
				monster.nameText,
				distance);
		//		@formatter:on
		return result;
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		MapRegionService mapRegionService = services.mapRegionService;
		MapPosition position = entity.getMapPosition();
		// The region query gathers candidates near the position. The filters then drop entities
		// without a monster component, keep only those whose monster key equals type, and narrow
		// to those whose line distance is at most distance. Dropping the component-less entities
		// first means the key comparison never reads a null component.
		long nearby = mapRegionService.getNearbyEntities(position, distance)
				.stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> x.monsterComponent.monster.key.equals(type))
				.filter(x -> x.lineDistanceTo(position) <= distance)
				.count();
		// An amount of 0 always passes; e.g. amount 3 with two matches fails.
		if (nearby < amount) {
			return false;
		}
		return true;
	}

}
