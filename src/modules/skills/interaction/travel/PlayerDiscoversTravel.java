/*
 * Grants the "travel" skill the first time the player enters a dungeon whose type is "mountain" or
 * "desert". subscribe starts the listener, but only if the skill is not yet discovered.
 * consumeEvent unsubscribes after granting the skill, so within one subscription discoverSkill
 * runs at most once.
 */
package modules.skills.interaction.travel;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.events.DungeonEnteredEvent;
import dot.items.IConsumes;
import dot.player.PlayerExperienceService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerDiscoversTravel implements IConsumes<DungeonEnteredEvent>, ISubscribes {

	private static final long	serialVersionUID	= -2450299947827886343L;
	private final GameContextService service;

	public PlayerDiscoversTravel(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		boolean isDiscovered = service.playerSkills.isDiscovered("travel");

		if (isDiscovered) return;

		EventBus.subscribe(DungeonEnteredEvent.class, this);
	}

	@Override
	public void consumeEvent(DungeonEnteredEvent event) {
		MapZone currentZone = service.currentZone;
		PlayerExperienceService playerExperienceService = service.playerExperienceService;

		String dungeonType = currentZone.dungeonType;

		if (dungeonType == null) return;
		// A null or any other dungeon type returns before unsubscribing, so the listener stays
		// active and a later mountain or desert entry can still grant the skill.
		if (!dungeonType.equals("mountain") && !dungeonType.equals("desert")) return;

		SkillData skill = Skills.get("travel");
		playerExperienceService.discoverSkill(skill);
		// Unsubscribing here keeps later dungeon entries from calling discoverSkill again for a
		// skill that is already granted.
		EventBus.unsubscribe(DungeonEnteredEvent.class, this);
	}

}
