/*
 * Picks a random share of overworld locations whose dungeon key is in a fixed list of cave,
 * gremlin, bandit, fortress and temple types. For each chosen location it queues one
 * map-generation event that places the "weaponshop_door_in" feature in the "weapon_makers_dungeon"
 * subzone. The step only appends to each location's mapgenEvents list and places nothing itself.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.mapgen3.Feature;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.dungeon.mapEvents.PlaceFeaturesMapEvent;

public class AddWeaponMakers extends CreateOverworldStep {

	private static final long serialVersionUID = 3331777872817029884L;

	@Override
	public String getKey() {
		return "add_weapon_makers";
	}
	
	@Override
	public String getDescription() {
		return JavaScanner.M("quests");
	}
	
	@Override
	public void execute(CreateOverworldContext context) {
		ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
		
		// Membership is tested with contains on this list, so a new dungeon type only needs
		// another add here.
		ArrayList<String> validDungeonTypes = new ArrayList<>();
		validDungeonTypes.add("cave_heat");
		validDungeonTypes.add("cave_forest");
		validDungeonTypes.add("gremlin_1");
		validDungeonTypes.add("gremlin_2");
		validDungeonTypes.add("bandit_1");
		validDungeonTypes.add("bandit_2");
		validDungeonTypes.add("gremlin_fortress_1");
		validDungeonTypes.add("gremlin_fortress_2");
		validDungeonTypes.add("temple_dungeon_arallu");
		validDungeonTypes.add("temple_dungeon_trahasis");
		validDungeonTypes.add("temple_dungeon_standard");
		
		// The null filter must stay first, or reading x.dungeon.key would throw for locations
		// without a dungeon.
		List<OverworldLocation> validDungeons = overworldLocations.stream().filter(x -> x.dungeon != null)
				.filter(x -> validDungeonTypes.contains(x.dungeon.key)).collect(Collectors.toList());
		
		// One Feature instance is looked up once and shared by every event created below.
		Feature feature = Feature.get("weaponshop_door_in");
		Utils.shuffle(validDungeons);
		
		// The shuffled candidates and the fraction 0.16 go to Utils.randomItems, so how many doors
		// appear grows with the number of matching dungeons.
		List<OverworldLocation> selectedDungeons = Utils.randomItems(validDungeons, 0.16);
		
		for (OverworldLocation selectedDungeon : selectedDungeons) {
			PlaceFeaturesMapEvent placedFeature = new PlaceFeaturesMapEvent(feature, 1, 1);

			placedFeature.padding = 1;
			placedFeature.subZoneKey = "weapon_makers_dungeon";

			selectedDungeon.mapgenEvents.add(placedFeature);
		}

		
		
	}
	
}
