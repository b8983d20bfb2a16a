/*
 * Zone-preparation step that keeps faction habitats in a wilderness location matched to the
 * faction leading influence at the player's overworld position. It runs only for non-overworld
 * zones with a wilderness location that are not being restored from a save. Habitats of other
 * factions are flagged and dropped first, then the leader's placed weight is compared with a
 * target of 100: too little adds random habitats from the faction's list, too much removes random
 * placed ones. Removal works by setting queueRemove on the placement reference and dropping the
 * entry from location.factionHabitats.
 */
package dot.gamestate.preparezone;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.habitats.FactionHabitat;
import dot.data.overworld.habitats.PlacedFactionHabitat;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class AddOrRemoveFactionLocationPlacements implements PrepareZoneStep {

	@Override
	public void execute(GameContextService service, PrepareZoneContext context) {
		MapPosition playerPosition = service.overworldData.playerPosition;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		MapZone zone = context.zone;
		OverworldLocation location = context.location;

		if (zone.isOverworld) //TODO : support.
			return;

		if (location == null)
			return;

		if (!location.isWilderness)
			return; //TODO: support other location types in the future

		if (context.isFromSave) return;

		FactionTile influence = factionInfluenceService.getFactionInfluence(playerPosition);

		if (influence == null) return;

		// Stale habitats are removed before the -1 check, so even with no leader every habitat
		// whose faction id is not -1 gets flagged.
		int bestFactionId = influence.getLeading();
		removeInvalidFactionStructures(location, bestFactionId);

		if (bestFactionId == -1) return;

		int placedInfluence = 0;
		ArrayList<PlacedFactionHabitat> factionPlacedHabitats = location.factionHabitats;

		if (factionPlacedHabitats != null) {
			// Already flagged entries are dropped first so they don't count toward the leader's
			// summed weight.
			factionPlacedHabitats.removeIf(x -> x.placementReference.queueRemove); //cleanup
			placedInfluence = factionPlacedHabitats.stream().filter(x -> x.factionId == bestFactionId)
					.map(x -> x.influenceWeight).reduce(Integer::sum).orElse(0);
		}

		Faction bestFaction = FactionBank.instance.getSafe(bestFactionId);
		int desiredInfluence = 100;
		int difference = Math.abs(placedInfluence - desiredInfluence);

		// Within 10 of the target nothing changes: placed 92 gives difference 8 and returns, while
		// placed 85 gives 15 and adds habitats.
		if (difference < 10) return; //already good enough

		if (placedInfluence < desiredInfluence) {
			addFactionHabitats(location, bestFactionId, placedInfluence, desiredInfluence);
		}else if (placedInfluence > desiredInfluence) {
			removeFactionHabitats(location, placedInfluence, desiredInfluence);
		}
	}

	/**
	 * Every entry left here belongs to the leading faction, since other factions' and flagged
	 * entries were removed earlier in execute.
	 */
	private void removeFactionHabitats(OverworldLocation location, int placedInfluence, float desiredInfluence) {
		var factionPlacedHabitats = location.factionHabitats;

		if (factionPlacedHabitats == null) {
			factionPlacedHabitats = new ArrayList<>();
			location.factionHabitats = factionPlacedHabitats;
		}

		// Removal can overshoot below the target: with 130 placed, dropping weights 20 then 15
		// leaves 95 and the loop stops.
		while (placedInfluence > desiredInfluence) {
			if (factionPlacedHabitats.isEmpty())
				return;

			PlacedFactionHabitat randomItem = Utils.randomItem(factionPlacedHabitats);

			if (randomItem == null)
				return;

			// A flagged entry is discarded without changing the running total.
			if (randomItem.placementReference.queueRemove) {
				//already queue remove...
				factionPlacedHabitats.remove(randomItem);
				continue;
			}

			placedInfluence -= randomItem.influenceWeight;
			// The reference is flagged before the entry leaves the list, so the placement stays
			// marked for removal after this bookkeeping entry is gone.
			randomItem.placementReference.queueRemove = true;
			factionPlacedHabitats.remove(randomItem);
		}
	}

	/**
	 * Works on a shuffled copy of the faction's habitat list so candidates can be discarded here
	 * without altering the faction's own list.
	 */
	private void addFactionHabitats(OverworldLocation location, int bestFactionId, int placedInfluence, float desiredInfluence) {
		Faction faction = FactionBank.instance.get(bestFactionId);
		ArrayList<FactionHabitat> potentialHabitats;

		if (faction.factionHabitats == null || faction.factionHabitats.isEmpty())
			return;

		potentialHabitats = new ArrayList<>(faction.factionHabitats);
		Utils.shuffle(potentialHabitats);

		var factionPlacedHabitats = location.factionHabitats;

		if (factionPlacedHabitats == null) {
			factionPlacedHabitats = new ArrayList<>();
			location.factionHabitats = factionPlacedHabitats;
		}

		if (location.removeablePlacements == null)
			location.removeablePlacements = new ArrayList<>();

		// A placed candidate is not removed from potentialHabitats, so the same habitat can be
		// placed more than once.
		while (placedInfluence < desiredInfluence) {
			if (potentialHabitats.isEmpty())
				return;

			FactionHabitat potentialHabitat = Utils.randomItem(potentialHabitats);

			if (potentialHabitat == null)
				return;

			float difference = Math.abs(placedInfluence - desiredInfluence);

			// Candidates heavier than the remaining gap are discarded, so the total never passes
			// the target: placed 60 leaves a gap of 40, a weight-50 habitat is dropped and a
			// weight-30 one is placed, leaving 10.
			if (potentialHabitat.influenceWeight > difference) {
				potentialHabitats.remove(potentialHabitat);
				continue;
			}

			// Each placement gets its own reference, marked as a habitat and also listed in the
			// location's removable placements; this is the reference queueRemove later flags.
			LocationPlacementReference placementReference = new LocationPlacementReference(potentialHabitat.placementLocationKey);
			placementReference.isHabitat = true;
			location.removeablePlacements.add(placementReference);
			PlacedFactionHabitat placedHabitat = new PlacedFactionHabitat(bestFactionId, potentialHabitat.influenceWeight, placementReference);
			factionPlacedHabitats.add(placedHabitat);
			placedInfluence += potentialHabitat.influenceWeight;
		}
	}

	/**
	 * Flags and removes every placed habitat of a faction other than the leader, skipping already
	 * flagged ones; matches are collected first and removed after the loop so the list isn't
	 * changed while being iterated.
	 */
	private void removeInvalidFactionStructures(OverworldLocation location, int bestFactionId) {
		ArrayList<PlacedFactionHabitat> placedHabitats = location.factionHabitats;

		if (placedHabitats == null)
			return;

		ArrayList<PlacedFactionHabitat> toRemove = new ArrayList<>();

		for (PlacedFactionHabitat placedHabitat: placedHabitats) {
			LocationPlacementReference placementReference = placedHabitat.placementReference;

			if (placementReference.queueRemove)
				continue;

			if (placedHabitat.factionId != bestFactionId) {
				toRemove.add(placedHabitat);
				placementReference.queueRemove = true;
			}
		}

		placedHabitats.removeAll(toRemove);
	}

}
