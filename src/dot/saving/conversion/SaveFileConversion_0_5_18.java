/*
 * Updates older saves by adding the_dreaming_deep quest if the save has never seen it, then
 * resetting Sagohai's House and queuing a one-time dungeon conversion for its next entry. When the
 * player is inside the house or its cellar, the reset is deferred to a DungeonEnteredEvent handler
 * that first sends the player to the overworld.
 */
package dot.saving.conversion;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.overworld.OverworldLocation;
import dot.events.DungeonEnteredEvent;
import dot.gamestate.GameStateService;
import dot.quests.QuestService;

import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import modules.quests.fixed.artifacts.interaction.DungeonConversionSagohaiHouse_0_5_19;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestBuilder;

public class SaveFileConversion_0_5_18 {

	private final GameContextService service;

	public SaveFileConversion_0_5_18(GameContextService service) {
		this.service = service;
	}

	public void execute() {
		addQuestFix();
		
		boolean atSagohaiHouse = atSagohaiHouse();
		// Inside the house or cellar nothing is reset now; the reset waits for the next
		// DungeonEnteredEvent.
		if (atSagohaiHouse) {
			AtomicBoolean done = new AtomicBoolean(false);
			EventBus.subscribe(DungeonEnteredEvent.class, event -> {
				// The flag lets the handler act only on the first event; the subscription itself
				// stays registered.
				if (!done.compareAndSet(false, true)) return;
				GameStateService gameStateService = service.gameStateService;
				// Entering the overworld runs before the reset, so the player is out of the house
				// when its location is reset.
				gameStateService.enterOverworld();
				resetSagohaiHouse();
			});
			return;
		}
		
		resetSagohaiHouse();
	}
	
	/**
	 * True only outside the overworld with a current zone whose dungeon key is sagohai_house or
	 * sagohai_cellar.
	 */
	private boolean atSagohaiHouse() {
		if (service.isOverworld) return false;
		MapZone currentZone = service.currentZone;
		if (currentZone == null) return false;
		String dungeonKey = currentZone.dungeonKey;
		if (!StringUtils.isEqual(dungeonKey, "sagohai_house")
				&& !StringUtils.isEqual(dungeonKey, "sagohai_cellar")) return false;
		return true;
	}
	
	private void resetSagohaiHouse() {
		OverworldData overworldData = service.overworldData;
		OverworldLocation sagohaiHouse = overworldData.overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> StringUtils.isEqual(x.dungeon.key, "sagohai_house"))
				.findFirst().orElse(null);
		if (sagohaiHouse == null) {
			Logger.warning("Failed to find Sagohai's House.");
			return;
		}
		
		// Creates the one-time list when absent so the conversion can be appended after reset.
		if (sagohaiHouse.oneTimeOnEntry == null) {
			sagohaiHouse.oneTimeOnEntry = new ArrayList<>();
		}
		
		// Reset Sagohai's House and add the Conversion
		sagohaiHouse.reset();
		sagohaiHouse.oneTimeOnEntry.add(new DungeonConversionSagohaiHouse_0_5_19());
	}
	
	
	
	/**
	 * Builds the quest only when its key is absent from active, completed and offered quests.
	 */
	private void addQuestFix() {
		QuestService questService = service.questService;
		
		boolean alreadyCreated = questService.questsActive.stream().anyMatch(x -> x.key.equals("the_dreaming_deep"));
		if (alreadyCreated) return;
		
		alreadyCreated = questService.questsCompleted.stream().anyMatch(x -> x.key.equals("the_dreaming_deep"));
		if (alreadyCreated) return;
		
		alreadyCreated = questService.questOffers.stream().anyMatch(x -> x.questKey.equals("the_dreaming_deep"));
		if (alreadyCreated) return;
		
		TheDreamingDeepQuestBuilder builder = new TheDreamingDeepQuestBuilder();
		builder.execute(null);
	}
	
	
}
