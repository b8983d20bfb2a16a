/*
 * Sets a map's base properties: quest limit, light level, outdoor flag, owning faction, and
 * default wall and floor textures. It also fills the whole floorStyle and wallStyle grids with the
 * default texture ids. create resolves the texture names once, defaulting to "stoneblue" walls and
 * a "dungeon" floor. _execute copies the stored values into the context, replacing any floor or
 * wall style already in those grids.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.Params;

public class InitializeMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 2737642758522295667L;

	private WallTexture defaultWall;
	private FloorTexture defaultFloor;
	private String owningFactionParam;
	private Integer lightLevel;
	private Boolean isOutSide;
	private int maxQuests;

	public InitializeMapEvent() {
		super("Initialize");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		InitializeMapEvent copy = new InitializeMapEvent();

		String defaultWallParam = params.getStr("defaultWall");
		if (defaultWallParam == null) {
			defaultWallParam = "stoneblue";
		}
		copy.defaultWall = WallTextureBank.instance.get(defaultWallParam);

		String defaultFloorParam = params.getStr("defaultFloor");
		if (defaultFloorParam == null) {
			defaultFloorParam = "dungeon";
		}
		copy.defaultFloor = FloorTextureBank.instance.get(defaultFloorParam);
		
		String owningFactionParam = params.getStr("owningFaction");
		copy.owningFactionParam = owningFactionParam;

		// lightLevel is an Integer, so the null check in _execute leaves the map's light level
		// unchanged when this is null.
		copy.lightLevel = params.getInt("lightLevel");

		copy.isOutSide = params.getBoolean("isOutSide", false);		
		copy.maxQuests = params.getInt("maxQuests", 0);

		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		// maxQuests is written on every run, and is 0 when the parameter was missing.
		map.maxQuests = maxQuests;

		if (lightLevel != null) {
			map.lightLevel = lightLevel;
		}

		if (isOutSide != null) {
			map.isOutSide = isOutSide;
		}

		if (owningFactionParam != null) {
			map.owningAlignment = owningFactionParam;
		}

		// When defaultFloor is null, the map's default floor and its floor grid are left as they
		// were.
		if (defaultFloor != null) {
			map.defaultFloor = defaultFloor;
			for (int x = 0; x < map.width; x++) {
				for (int y = 0; y < map.height; y++) {
					// Every tile gets the same id, overwriting any style already painted.
					map.floorStyle[x][y] = defaultFloor.id;
				}
			}
		}
			
		// The wall grid is handled the same way as the floor grid, and is skipped when defaultWall
		// is null.
		if (defaultWall != null) {
			map.defaultWall = defaultWall;
			for (int x = 0; x < map.width; x++) {
				for (int y = 0; y < map.height; y++) {
					map.wallStyle[x][y] = defaultWall.id;
				}
			}
		}
	}
}
