/*
 * Registers a single woodcutter NPC in one randomly chosen Greenhaven-style city settlement other
 * than Nerton. It then attaches that NPC's house decorator and the first woodcutting quest to the
 * settlement. The slot, the decorator and the quest context all receive the same entity id and
 * name, and that is what ties them to one NPC. If no settlement matches, the step logs a failure
 * and returns before touching any location or the quest service.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.town.special.WoodcutterHouseRoomDecorator;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Actions;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Offer;

public class AddWoodcutterHouse extends CreateOverworldStep {

	private static final long serialVersionUID = 1L;

	@Override
	public String getKey() {
		return "add_woodcutter_house";
	}
	
	@Override
	public String getDescription() {
		return JavaScanner.M("quests");
	}
	
	@Override
	public void execute(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		
		// The slot is built before a settlement is known, and its fresh entity id is reused below
		// by the decorator and the quest context.
		final NpcSlot npcReference = new NpcSlot();
		npcReference.npcType = NpcType.Woodcutter;
		npcReference.entityId = Entity.getId();
		final String name = JavaScanner.M("Old Gidley"); // Default name
		npcReference.name = name; // Default name
		npcReference.nameText = LocalizableText.T(name); // Default name
		
		// A location qualifies only if it has a dungeon, is a CitySettlement, uses the
		// "town_greenhaven_dungeon" key, and has a non-null name other than "nerton" in any letter
		// case.
		List<OverworldLocation> townSettlements = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> x.type == OverworldLocationType.CitySettlement)
				.filter(x -> x.dungeon.key.equals("town_greenhaven_dungeon"))
		.filter(x -> x.name != null && !x.name.equalsIgnoreCase("nerton")).collect(Collectors.toList());

		final OverworldLocation selectedSettlement = Utils.randomItem(townSettlements);
		
		// This guard covers the case where Utils.randomItem returns null. Without it, the
		// dereferences below would throw.
		if (selectedSettlement == null) {
			Logger.fail("Failed to find settlement to place woodcutter");
			return;
		}
		
		selectedSettlement.npcReferences.add(npcReference);
		
		WoodcutterHouseRoomDecorator roomDecorator = new WoodcutterHouseRoomDecorator();
		roomDecorator.entityId = npcReference.entityId;
		roomDecorator.npcName = name;
		
		selectedSettlement.questRooms.add(roomDecorator);
		
		
		// The quest context takes the town's starter floor zone, its owner's Id and its names, so
		// the settlement must have an owner by the time this step runs.
		final WoodcuttingQuest1Context questContext = new WoodcuttingQuest1Context();
		questContext.townZoneId = selectedSettlement.starterFloorZoneId;
		questContext.townEntityId = selectedSettlement.owner.Id;
		questContext.npcEntityId = npcReference.entityId;
		questContext.townName = selectedSettlement.getName();
		questContext.townNameText = selectedSettlement.getNameText();
		questContext.npcName = name;
		questContext.npcNameText = LocalizableText.T(name);

		// The context is handed to a static setter on the actions class before the offer is built
		// and registered, so the actions hold the same context as the offer.
		WoodcuttingQuest1Actions.setQuestContext(questContext);
		
    	WoodcuttingQuest1Offer questOffer = new WoodcuttingQuest1Offer(questContext);
    	context.service.questService.questOffers.add(questOffer);
		
		// The quest count and hasQuest flag change only after the offer has been added to the
		// quest service, so they stay in step with the registered offer.
		selectedSettlement.questCount++;
		npcReference.hasQuest = true;
		
	}
	
}
