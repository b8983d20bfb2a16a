/*
 * Builds cliff features by running a fixed sequence of mountain-generation steps on a
 * MountainContext sized to the map. It then copies that context's height map into the map context
 * and places one cliff feature on each tile the steps gave a nonzero image type. The cliff type
 * chooses the area-placement step, and the cliff style chooses the feature name prefix. An
 * optional floor-texture restriction clears edge flags near tiles of other floor styles before the
 * edge cleanup and path steps run.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;
import dot.mapgen3.mountain.steps.CreateWalkways;
import dot.mapgen3.mountain.steps.DetermineMountainImages;
import dot.mapgen3.mountain.steps.EdgePathBuilder;
import dot.mapgen3.mountain.steps.EdgeTilesCleanup;
import dot.mapgen3.mountain.steps.EdgeTilesFinder;
import dot.mapgen3.mountain.steps.PlaceMountainAreasDesert;
import dot.mapgen3.mountain.steps.PlaceMountainAreasMountains;
import dot.mapgen3.mountain.steps.RemoveSmallMountainPockets;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.map.MapArea;

import java.util.ArrayList;

public class PlaceCliffsMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -5806519536295846562L;
	
	/**
	 * Floor texture id that cliffs are confined to. It stays 0 when no restriction resolves, and
	 * restrictTiles treats 0 as no restriction.
	 */
	private byte restrictTileId;
	private String cliffType;
	private String cliffStyle;
	
	public PlaceCliffsMapEvent() {
		super("place_cliffs");
	}
	

	@Override
	public MapgenEvent create(Params params) {
		PlaceCliffsMapEvent mapgenEvent = new PlaceCliffsMapEvent();
		String tileRestriction = params.getStr("tileRestriction", null);
		if(tileRestriction != null) {
			// An unknown texture name leaves the restriction unset rather than failing.
			FloorTexture floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);
			if(floorStyle!= null) {
				mapgenEvent.restrictTileId = floorStyle.id;
			}
		}
		mapgenEvent.cliffType = params.getStr("cliffType","mountain");
		mapgenEvent.cliffStyle = params.getStr("cliffStyle","mountain");
		
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		MountainContext mountainContext = new MountainContext(map.width, map.height);

		ArrayList<CreateMountainStep> steps = new ArrayList<>();
		
		if(StringUtils.isEqual(cliffType, "desert")) {
			steps.add(new PlaceMountainAreasDesert());
		} else {
			steps.add(new PlaceMountainAreasMountains());
		}
		steps.add(new RemoveSmallMountainPockets());
		steps.add(new EdgeTilesFinder());
		// Runs after EdgeTilesFinder has set the edge flags and before EdgeTilesCleanup and
		// EdgePathBuilder use them, so it must keep this position in the list.
		steps.add(c -> {
			restrictTiles(map, c);
		});
		steps.add(new EdgeTilesCleanup());
		steps.add(new EdgePathBuilder());
		steps.add(new CreateWalkways());
		steps.add(new DetermineMountainImages());

		for (CreateMountainStep step : steps) {
			step.execute(mountainContext);
		}

		// The mountain height map replaces the map's own, so later readers of map.heightMap see
		// the cliff heights.
		map.heightMap = mountainContext.heightMap;

		byte[][] imageType = mountainContext.mountainImageType;
		
		String featurePrefix = "cliff_";
		
		if(StringUtils.isEqual(cliffStyle, "desert")) {
			featurePrefix = "cliff_desert_";
		}
			
		// place the features on the map
		for (int x = 0; x < map.width; x++) {
			for (int y = 0; y < map.height; y++) {
				if (imageType[x][y] == 0) {
					continue;
				}
				// Feature names join the prefix and the image type number; for example, type 7 in
				// desert style gives cliff_desert_7.
				Feature feature = Feature.get(featurePrefix + imageType[x][y]);
				map.tryAdd(feature, x, y);
			}
		}
	}

	private void restrictTiles(MapGenContext map, MountainContext mountainContext) {
		if (restrictTileId <= 0) {
			return;
		}
		int restrictionRadius = 2;
		MapArea area = map.getArea();
		for (int x = area.x1(); x < area.x2(); x++) {
			for (int y = area.y1(); y < area.y2(); y++) {
				if (map.floorStyle[x][y] != restrictTileId) {
					// Clears the edge flag on every in-area tile of the 5x5 square around a tile
					// of another floor style. Since min(|dx|,|dy|) never exceeds 2 in these loops,
					// the whole square is cleared; a mismatched tile at (10,10) removes edges from
					// (8,8) to (12,12).
					for (int dx = -restrictionRadius; dx <= restrictionRadius; dx++) {
						int nx = x + dx;

						for (int dy = -restrictionRadius; dy <= restrictionRadius; dy++) {
							int ny = y + dy;

							if(area.contains(nx, ny)) {
								int distance = Math.min(Math.abs(dx), Math.abs(dy));
								if(distance <= restrictionRadius) {
									mountainContext.edge[nx][ny] = false;
								}
							}
						}
					}
				}
			}
		}
	}

}
