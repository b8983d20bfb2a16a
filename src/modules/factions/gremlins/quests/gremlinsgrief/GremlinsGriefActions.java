/*
 * Scripted outcomes for the Gremlin's Grief quest: what happens when Duudahl dies, and the two orb
 * choices, which are returned as deferred commands. Each of these fetches its services from the
 * global service locator when it runs. It then sets a game flag, finds the quest through getQuest,
 * and advances or completes it. The choice commands then look for the orb within 15 tiles of the
 * player and swap its art. MermoDialog later reads the absorb flag to pick Mermo's lines.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.data.statuseffects.wounds.DecayActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.quests.QuestService;
import dot.quests.data.Quest;
import dot.services.placement.EntityPlacerService;
import dot.sound.MusicService;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.List;

public class GremlinsGriefActions {

	/**
	 * Searches active quests first and completed quests second, taking the first with key
	 * "gremlins_grief". It returns null when neither list has it, so every caller has to check for
	 * null.
	 */
	public static Quest getQuest() {
		GameContextService services = GameContextService.serviceLocator;

		Quest activeQuest = services.questService.questsActive.stream().filter(q -> q.key.equals("gremlins_grief")).findFirst().orElse(null);
		if (activeQuest != null) {
			return activeQuest;
		}
		activeQuest = services.questService.questsCompleted.stream().filter(q -> q.key.equals("gremlins_grief")).findFirst().orElse(null);
		return activeQuest;
	}

	/**
	 * The order is: set the death flag, change the music, spawn the orb at the death position,
	 * open the loot door, then advance the quest by one stage. All world changes happen before the
	 * quest lookup, so they apply even when the quest is missing.
	 */
	public static void duudahlDeath(MapPosition mapPosition) {
		GameContextService services = GameContextService.serviceLocator;
		EntityCreationService entityCreationService = services.entityCreationService;
		EntityPlacerService entityPlacerService = services.entityPlacerService;
		MusicService musicService = services.musicService;
		MapZone currentZone = services.currentZone;
		QuestService questService = services.questService;
		
		services.setFlag("duudahl_death", "1");

		MusicPackage postDuudahlPackage = MusicPackagesBank.instance.getSafe("treasure");
		if (postDuudahlPackage != null) {
			// Stores the package on the zone as well as playing it, so the zone's music setting
			// matches what is now playing.
			currentZone.musicPackage = postDuudahlPackage;
			musicService.play(postDuudahlPackage);
		}

		Feature orbFeature = Feature.get("control_orb");
		Entity controlOrb = entityCreationService.feature(orbFeature, mapPosition);
		entityPlacerService.placeSimpleEntity(controlOrb);

		// The null check must come before the key filter, because the key filter dereferences
		// featureComponent. Only the first door with that key is removed.
		Entity lockedDoor = currentZone.entities.stream()
				.filter(e -> e.featureComponent != null)
				.filter(e -> "gremlin_king_loot_door_vertical_closed".equals(e.featureComponent.feature.key))
				.findFirst().orElse(null);
		if (lockedDoor != null) {
			entityPlacerService.removeEntity(lockedDoor);
		}

		Quest quest = getQuest();
		if (quest == null) {
			Logger.information("Duudahl killed, but the matching quest could not be found");
			return;
		}
		questService.nextStage(quest);
	}

	/**
	 * Nothing runs until the returned command is executed. The flag is set before the quest
	 * lookup, so the choice is recorded even when the quest is not found.
	 */
	public static ICommand chooseDestroy() {

		return () -> {

			GameContextService services = GameContextService.serviceLocator;
			EntityCreationService entityCreationService = services.entityCreationService;
			QuestService questService = services.questService;
			MapRegionService mapRegionService = services.mapRegionService;
			Entity player = services.player;

			services.setFlag(GremlinsGriefQuestContext.FLAG_OrbChooseDestroy);
			Quest quest = getQuest();
			if (quest == null) {
				return;
			}
			// The cast assumes the quest was built by GremlinsGriefQuestOffer, which attaches a
			// GremlinsGriefQuestContext.
			GremlinsGriefQuestContext context = (GremlinsGriefQuestContext)quest.questContext;

			// Completes with context.wisdomReward, which is 200 unless changed.
			questService.completeQuest(quest, context.wisdomReward, 0);
			questService.updateLog(quest, chooseDestroyLog());

			final MapPosition playerPosition = player.getMapPosition();
			// Searches within radius 15 of the player's current position. The startsWith test also
			// matches keys such as control_orb_destroyed, so an orb whose art was already swapped
			// still counts.
			final List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(playerPosition, 15);
			Entity orb = nearbyEntities.stream().filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature.key.startsWith("control_orb"))
					.findFirst().orElse(null);
			if (orb == null) {
				Logger.information("failed to find control orb to swap art.");
				return;
			}
			services.soundService.playSound("destroy_orb");
			// Clears the orb's interaction component before swapping its art to the destroyed
			// feature.
			orb.playerInteractionComponent = null;
			entityCreationService.swapFeature(orb, "control_orb_destroyed");
		};
	}

	/**
	 * Works like chooseDestroy, with two differences: it applies a decay wound to the player
	 * before completing the quest, and it plays no sound. It sets the absorb flag, which
	 * MermoDialog checks.
	 */
	public static ICommand chooseAbsorb() {
		return () -> {

			GameContextService services = GameContextService.serviceLocator;
			QuestService questService = services.questService;
			MapRegionService mapRegionService = services.mapRegionService;
			Entity player = services.player;
			EntityCreationService entityCreationService = services.entityCreationService;
			StatusEffectsService statusEffectsService = services.statusEffectsService;
			
			services.setFlag(GremlinsGriefQuestContext.FLAG_OrbChooseAbsorb);

			Quest quest = getQuest();
			if (quest == null) {
				return;
			}
			// A new effect instance is created on every run, so each application gets its own
			// object.
			DecayActiveStatusEffect decayWound = new DecayActiveStatusEffect();
			statusEffectsService.applyEffect(decayWound, player);
			GremlinsGriefQuestContext context = (GremlinsGriefQuestContext)quest.questContext;
			questService.completeQuest(quest, context.wisdomReward, 0);
			questService.updateLog(quest, chooseAbsorbLog());

			final MapPosition playerPosition = player.getMapPosition();
			final List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(playerPosition, 15);
			Entity orb = nearbyEntities.stream().filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature.key.startsWith("control_orb"))
					.findFirst().orElse(null);
			if (orb == null) {
				Logger.information("failed to find control orb to swap art.");
				return;
			}
			// As in the destroy path, the orb loses its interaction component and takes the
			// consumed art.
			orb.playerInteractionComponent = null;
			entityCreationService.swapFeature(orb, "control_orb_consumed");
		};
	}

	//@formatter:off
	private static LocalizableText chooseDestroyLog() {

		LocalizableText text = LocalizableText.T("In the aftermath of my victory over Duudahl, I was confronted with a choice of enormous\n"
				+ "consequence. The Orb of Controlling, a symbol of power and corruption, lay within my reach.\n"
				+ "[p]\n"
				+ "I chose the path of destruction, forever severing the orb's influence over the realm. The\n"
				+ "air is clearer now, the miasma of decay dissipating.\n"
				+ "[p]\n"
				+ "Though the power the orb offered is lost, I take comfort in knowing I've brought an end to\n"
				+ "this malevolent reign.\n");
		return text;
	}
	
	private static LocalizableText chooseAbsorbLog() {

		LocalizableText text = LocalizableText.T("Having overcome the unexpected foe Duudahl, The Orb of Controlling, a reservoir of immense\n"
				+ "power, lay before me.\n"
				+ "[p]\n"
				+ "I chose to absorb its strength, forever intertwining its power and corruption with my own\n"
				+ "being.\n"
				+ "[p]\n"
				+ "I can feel an irreversible shift within me - a permanent wound, a mark of the struggle that\n"
				+ "I've survived. Yet, also an exhilarating surge of power that I've never experienced before.\n");
		return text;

	}
	//@formatter:on
}
