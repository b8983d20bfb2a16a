/*
 * Drops one randomly chosen encounter around a random spot on the map. create turns the
 * comma-separated "encounters" parameter into Encounter objects through EncounterBank. _execute
 * picks one encounter and builds a 15 by 15 area from a random valid spot. It gives each spawned
 * monster a random valid tile in that area, marks that tile as Reserved, and appends all placed
 * monsters to mapGenContext.placedMonsters at the end.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.selection.StringConversion;

import java.util.ArrayList;

/**
 * Drops encounters from among available encounters
 *
 */
public class EncounterMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -520580678374775073L;
	
	private int minimum, maximum;
	private ArrayList<Encounter> encounters;
	
	/**
	 * Constructor, must always call super passing a default name
	 */
	public EncounterMapEvent() {
		super("Encounter");
	}

	/**
	 * Create an instance of the event with provided parameters
	 */
	@Override
	public MapgenEvent create(Params params) {
		EncounterMapEvent copy = new EncounterMapEvent();
		String encounterParam = params.getStr("encounters");
		// Each name between commas is looked up individually in EncounterBank.
		copy.encounters = StringUtils.commaSplit(encounterParam, new StringConversion<Encounter>() {
			@Override
			public Encounter convert(String t) {				
				return EncounterBank.instance.get(t);
			}	
		});
		return copy;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext mapGenContext) {
		Encounter selectedEncounter = Utils.randomItem(encounters);
		// An empty encounter list or a null pick ends the event without placing anything.
		if (selectedEncounter == null) {
			return;
		}
		
		ArrayList<PlacedMonster> placedMonsters = new ArrayList<>();
		
		MapPosition areaPosition = mapGenContext.randomValidSpot();
		// The area starts 5 tiles up and left of the spot and runs 15 tiles, so it is not
		// centered. For example, a spot at (20, 20) gives an area from (15, 15) through (29, 29).
		MapArea area = new MapArea(areaPosition.x - 5, areaPosition.y - 5, 15, 15);
		
		ArrayList<Monster> monsters = selectedEncounter.generateSpawn();
		for (Monster monster: monsters) {
			MapPosition position = mapGenContext.randomValidSpot(area);
			if (position != null) {
				// The tile is marked Reserved as soon as a monster is assigned to it, before the
				// next monster's spot is chosen.
				mapGenContext.tileReservation[position.x][position.y] = ReserveTileType.Reserved; 
				// No room is attached to the monster. A monster with no valid spot in the area is
				// dropped.
				placedMonsters.add(new PlacedMonster(monster, null, position));
			}
		}
		
		// Monsters are appended directly to the list in one batch after the loop.
		mapGenContext.placedMonsters.addAll(placedMonsters);
	}
}
