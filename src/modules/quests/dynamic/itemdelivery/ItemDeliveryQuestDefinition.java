/*
 * Builds item-delivery quest offers for the five shop NPC types registered as sources. createOffer
 * finds the overworld location that owns the starting entity and collects up to five other owned
 * city settlements within a line distance under 40, nearest first. It then draws candidate
 * recipients from those towns, picks one at random and passes its IDs and name texts to
 * ItemDeliveryQuestOffer. When no starting location or no recipient is found, it logs a message
 * and returns null.
 */
package modules.quests.dynamic.itemdelivery;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;
import dot.services.npcslot.NpcSlot;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ItemDeliveryQuestDefinition extends QuestDefinition {

	public ItemDeliveryQuestDefinition(GameContextService service) {
		super("item_delivery");
		
		// These NPC types are the quest givers this definition accepts;
		// ItemDeliveryQuestOffer.setItem and setTitle have a dedicated branch for each one, so a
		// type added here without a matching branch gets the "error_item" fallback.
		this.sources.add(NpcType.Bakery);
		this.sources.add(NpcType.BlacksmithArmourer);
		this.sources.add(NpcType.Butcher);
		this.sources.add(NpcType.Potion);
		this.sources.add(NpcType.BlacksmithBlades);
	}

	@Override
	public QuestOffer createOffer(int startingZoneId, int startingLocationEntityId,
			LocalizableText locationNameText,
			Entity npcEntity) {
		var overworldLocations = GameContextService.serviceLocator.overworldData.overworldLocations;
		// The starting location is the one whose owner entity ID matches the caller's location ID;
		// locations without an owner are skipped so the Id read cannot hit a null owner.
		var startingLocation = overworldLocations.stream().filter(x->x.owner != null && x.owner.Id == startingLocationEntityId).findFirst().orElse(null);
		
		if(startingLocation == null) {
			Logger.information("Failed to find starter location for item delivery quest");
			return null;
		}
		
		var startingLocationPosition = startingLocation.getPosition();
		// The start town is excluded by owner ID, and the sort puts the closest first so the loop
		// below draws from the nearest towns before the farther ones.
		var nearbyLocations = overworldLocations.stream()
				.filter(x->x.owner != null && x.owner.Id != startingLocationEntityId)
				.filter(x->x.type == OverworldLocationType.CitySettlement)
				.filter(x->x.getPosition().lineDistanceTo(startingLocationPosition) < 40)
				.sorted((x,y)->Integer.compare(x.getPosition().lineDistanceTo(startingLocationPosition), y.getPosition().lineDistanceTo(startingLocationPosition)))
				.limit(5)
				.collect(Collectors.toList());
		var possibleDeliverPeople = new ArrayList<Tuple<OverworldLocation,NpcSlot>>();
		// The quota asked from each town drops by one per town, 5, 4, 3, 2, 1, so nearer towns add
		// more candidates and raise the chance of a short route.
		var amountToAdd = 5;
		// The size cap is checked only before each town, so the list can go past 10: if each town
		// yields as many as asked, 5 + 4 + 3 gives 12 after the third town.
		while(possibleDeliverPeople.size() < 10 && !nearbyLocations.isEmpty()) {
			var selected = nearbyLocations.get(0);
			nearbyLocations.remove(0);
			// Only adventurers, civilians and innkeepers can receive the delivery; a town with
			// none of these adds nothing, but it still uses up one step of the quota.
			var deliverPeopleToAdd = selected.npcReferences.stream().filter(x->x.npcType == NpcType.Adventurer|| x.npcType == NpcType.Civilian || x.npcType == NpcType.Innkeeper).collect(Collectors.toList());
			var peopleToAdd = Utils.randomItems(deliverPeopleToAdd, amountToAdd);
			amountToAdd--;
			for(var person : peopleToAdd) {
				var option = new Tuple<>(selected, person);
				possibleDeliverPeople.add(option);
			}
		}
		
		var selectedOption = Utils.randomItem(possibleDeliverPeople);
		// A null pick means no recipient could be chosen, for example when no settlement lies
		// within range; the caller then gets no offer.
		if(selectedOption == null) {
			Logger.information("Failed to find a delivery target for item delivery quest");
			return null;
		}		
		
		var deliverToEntityId = selectedOption.y.entityId;
		var deliverToEntityNameText = selectedOption.y.getFullNameText();
		var deliverToEntityNameShortText = selectedOption.y.nameText;
		var deliverToLocationNameText = selectedOption.x.getNameText();
		var deliverToLocationId = selectedOption.x.owner.Id;
		
		return new ItemDeliveryQuestOffer(this.key, startingLocationEntityId, startingZoneId, locationNameText,
				npcEntity, deliverToEntityId, deliverToEntityNameText, deliverToEntityNameShortText, deliverToLocationId, deliverToLocationNameText);
	}
	
	/**
	 * Returns 1.0 for every zone, whatever zone is passed in.
	 */
	public double getTownProbability(MapZone zone) {
		return 1.0;
	}

}
