/*
 * Adds one or more monster spawn areas to the map being generated as time-based processes. create
 * reads the monster list, a spawn interval, a wander range, a square size, an optional room
 * decorator key, and two ranges read through StringUtils.getMinimum and getMaximum: the monster
 * cap per area and the number of areas. _execute draws how many areas to add, and each area either
 * covers the first room whose decorator key equals addToRoom or is a square laid out around a tile
 * chosen by the tile selection service.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapprocess.custom.MonsterSpawnArea;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class AddMonsterSpawnAreaMapEvent extends MapgenEvent{

	private static final long serialVersionUID = 6416595738708197572L;
	
	private int maximumSpawnedMonsters_Minimum;
	private int maximumSpawnedMonsters_Maximum;
	private ArrayList<String> monsterList;
	private int hoursToSpawn;
	private int wanderRange;
	private int spawnAreaSize;
	
	private int areasToAdd_Minimum;
	private int areasToAdd_Maximum;
	
	private String addToRoom;
	
	public AddMonsterSpawnAreaMapEvent() {
		super("add_monster_spawn_area");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		AddMonsterSpawnAreaMapEvent result = new AddMonsterSpawnAreaMapEvent();
		
		String monsterList = params.getStr("monsterList");
		result.monsterList = StringUtils.commaSplit(monsterList);
		
		String maximumSpawnedMonsters = params.getStr("maximumSpawnedMonsters");
		result.maximumSpawnedMonsters_Minimum = StringUtils.getMinimum(maximumSpawnedMonsters);
		result.maximumSpawnedMonsters_Maximum = StringUtils.getMaximum(maximumSpawnedMonsters);
		
		// A positive daysToSpawn overrides hoursToSpawn after rounding: 1.5 days gives 36 hours.
		result.hoursToSpawn = params.getInt("hoursToSpawn", 24);
		
		double daysToSpawn = params.getDouble("daysToSpawn", 0);
		
		if (daysToSpawn > 0) {
			result.hoursToSpawn = (int)Math.round(daysToSpawn * 24);
		}
		
		result.wanderRange = params.getInt("wanderRange", 10);
		
		result.spawnAreaSize = params.getInt("spawnAreaSize", 5);
		
		String areasToAdd = params.getStr("areasToAdd", "1");
		
		result.areasToAdd_Minimum = StringUtils.getMinimum(areasToAdd);
		result.areasToAdd_Maximum = StringUtils.getMaximum(areasToAdd);
		
		result.addToRoom = params.getStr("addToRoom", null);
		
		return result;
	}
	
	@Override
	public void _execute(GameContextService context, MapGenContext map) {
		// With the default "1" for areasToAdd, one area is added.
		int areas = Utils.randInt(areasToAdd_Minimum, areasToAdd_Maximum);
		
		for(int x = 0; x < areas; x++) {
			addSpawnArea(context, map);
		}
	}
		
	private void addSpawnArea(GameContextService context, MapGenContext map) {
		// The monster cap is drawn per area, so areas added in one run can get different caps.
		int maximumSpawnedMonsters = Utils.randInt(maximumSpawnedMonsters_Minimum, maximumSpawnedMonsters_Maximum);
		
		TileSelectionService tss = context.tileSelectionService;
		MapArea spawnArea = null;
		
		// Rooms without a decorator are skipped. When no room matches, this area is dropped with
		// an information log, and the other passes of the loop meet the same result.
		if (addToRoom != null) {
			MapRoom addToRoom_room = map.rooms.stream()
				.filter(x -> x.getDecorator() != null)
				.filter(x ->  x.getDecorator().key.equals(addToRoom))
				.findFirst().orElse(null);
		
			if (addToRoom_room == null) {
				Logger.information("Cannot place spawner, failed to find room " + addToRoom);
				return;
			}
			spawnArea = addToRoom_room.mapArea();
		}
		
		if (spawnArea == null) {
			// The square's top-left corner sits half the size above and left of the chosen tile,
			// and the search area is the map shrunk by that offset plus one so the tile lies away
			// from the map edge.
			int spawnAreaOffset = Utils.half(spawnAreaSize);
			
			MapArea overallSpawnArea = map.getArea().shrink(spawnAreaOffset + 1);
			MapPosition spawnPoint = tss.selectSpawnTile(map, overallSpawnArea, new MapSize(2,2));
			
			if (spawnPoint == null) {
				Logger.information("Failed to find tile for spawner.");
				return;
			}
			
			spawnArea = new MapArea(spawnPoint.x - spawnAreaOffset, spawnPoint.y - spawnAreaOffset, spawnAreaSize, spawnAreaSize);
		}
		
		// Each area becomes its own process carrying the area, monster list, drawn cap, spawn
		// interval and wander range, and runs through the map's time-based processes.
		MonsterSpawnArea msa = new MonsterSpawnArea(spawnArea, monsterList, maximumSpawnedMonsters, hoursToSpawn, wanderRange);
		
		map.timeBasedProcesses.add(msa);
	}
}
