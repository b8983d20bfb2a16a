/*
 * Places an open-air gremlin camp straight onto the zone's tile map. It picks a free 8 to 10 by 8
 * to 10 space and returns null when none is found. Outside the desert dungeon it adds partial edge
 * walls with an 80% chance. It adds a campfire with a 40% chance and then 1 to 3 huts drawn from
 * two variants. The campfire and huts are created under one UUID string, which is also returned as
 * the result's entity reference together with the chosen area.
 */
package modules.factions.gremlins.locationplacements;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.mapgen4.PlacementRequest2;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;
import dot.services.IHasRequirements;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.UUID;

import modules.dungeon.locationPlacement.MapLocationUtil;

public class GremlinHutsLocationPlacement extends LocationPlacement implements IHasRequirements {
  public GremlinHutsLocationPlacement() {
    super("gremlin_huts", "Gremlin Huts");
  }

  @Override
  public LocationPlacementResult addToMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
    UUID uuid = UUID.randomUUID();
    String eventReference = uuid.toString();

    int width = Utils.randInt(8, 10);
    int height = Utils.randInt(8, 10);

    MapArea buildingSpace = MapLocationUtil.getValidBuildingSpace(zone, location, new MapSize(width, height));
    // A null result here means no space of the rolled size was available, and that null is passed
    // straight back to the caller.
    if (buildingSpace == null) {
      return null;
    }

    TileMap map = zone.map;

    // Desert camps never get walls, but they can still get the campfire and huts.
    boolean isDesert = StringUtils.isEqual(zone.dungeonKey, "desert_dungeon");

    if (!isDesert && Utils.roll(.8)) {
      addWalls(service, buildingSpace, zone, map);
    }

    // The campfire is placed and reserved before the huts, so the hut requests are applied against
    // a reservation map that already contains it.
    if (Utils.roll(.4)) {
      addCampfire(service, buildingSpace, zone, map, eventReference);
    }

    int huts = Utils.randInt(1, 3);
    for (int x = 0; x < huts; x++) {
      String gremlinHut = Utils.randomItem("gremlin_hut_1", "gremlin_hut_2");
      // Each hut is confined to the building space with padding 1 and applied to the shared tile
      // reservation. It then reserves its own tiles, so the next hut request is applied against a
      // reservation map that includes it.
      PlacementRequest2.placeMonster(gremlinHut)
          .withAreaRestriction(buildingSpace)
          .withPadding(1)
          .withEventReference(eventReference)
          .applyTo(map.tileReservation)
          .thenReserveSpaceNoBuffer(map.tileReservation)
          .thenCreateEntity(service, zone);
    }

    LocationPlacementResult result = new LocationPlacementResult();
    result.area = buildingSpace;
    result.entityReference = eventReference;
    return result;
  }

  private void addCampfire(GameContextService service, MapArea buildingSpace, MapZone zone, TileMap map, String eventReference) {
    PlacementRequest2.placeFeature("campfire")
        .withAreaRestriction(buildingSpace)
        .withPadding(1)
        .withEventReference(eventReference)
        .applyTo(map.tileReservation)
        .thenReserveSpaceNoBuffer(map.tileReservation)
        .thenCreateEntity(service, zone);
  }

  /**
   * Rolls each edge on its own, with a 75% chance for top and bottom and 66% for left and right.
   * The right edge is forced when fewer than two walls exist so far. This guarantees at least one
   * wall: if the first three rolls all fail, only the right wall is built.
   */
  private void addWalls(GameContextService service, MapArea buildingSpace, MapZone zone, TileMap map) {
    int x1 = buildingSpace.position.x;
    int y1 = buildingSpace.position.y;
    // x2() is exclusive, so x2 and y2 are the last column and row inside the space, where the
    // one-tile-thick edge walls sit.
    int x2 = buildingSpace.x2() -1;
    int y2 = buildingSpace.y2() -1;

    int wallCount = 0;

    if (Utils.roll(.75)) {
      wallCount++;
      // Lengths run from 4 to width minus 2, so a width of 8 gives 4 to 6. With x1 = 0, x2 = 7 and
      // length 5, the right-aligned wall starts at column 2.
      int wallLengthX = Utils.randInt(4, buildingSpace.size.width - 2);

      if (Utils.randBoolean()) {
        // Top edge, from the left
        map.setWall(x1, y1, wallLengthX, 1);
      } else {
        // Top edge, towards the right
        map.setWall(x2 - wallLengthX, y1, wallLengthX, 1);
      }
    }

    if (Utils.roll(.75)) {
      wallCount++;
      int wallLengthX = Utils.randInt(4, buildingSpace.size.width - 2);

      if (Utils.randBoolean()) {
        // Bottom edge, from the left
        map.setWall(x1, y2, wallLengthX, 1);
      } else {
        // Bottom edge, towards the right
        map.setWall(x2 - wallLengthX, y2, wallLengthX, 1);
      }
    }

    if (Utils.roll(.66)) {
      wallCount++;
      int wallLengthY = Utils.randInt(4, buildingSpace.size.height - 2);

      if (Utils.randBoolean()) {
        // Left edge, from the top
        map.setWall(x1, y1, 1, wallLengthY);
      } else {
        // Left edge, towards the bottom
        map.setWall(x1, y2 - wallLengthY, 1, wallLengthY);
      }
    }

    if (Utils.roll(.66) || wallCount < 2) {
      wallCount++;
      int wallLengthY = Utils.randInt(4, buildingSpace.size.height - 2);

      if (Utils.randBoolean()) {
        // Right edge, from the top
        map.setWall(x2, y1, 1, wallLengthY);
      } else {
        // Right edge, towards the bottom
        map.setWall(x2, y2 - wallLengthY, 1, wallLengthY);
      }
    }

    // The vine style is set on every tile of the space, not only on wall tiles, and only in camps
    // where walls were added.
    WallTexture wallTexture = WallTextureBank.instance.get("vine");
    for (int x = buildingSpace.x1(); x < buildingSpace.x2(); x++) {
      for (int y = buildingSpace.y1(); y < buildingSpace.y2(); y++) {
        map.wallStyle[x][y] = wallTexture.id;
      }
    }
  }

  @Override
  public void removeFromMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
    MapLocationUtil.removeLocation(service, location, reference, zone, false);
  }

  @Override
  public OverworldLocationFactionStructure getInitialInfluence() {
    // Huts start with no faction influence.
    return null;
  }

  @Override
  public void checkRequirements() {
    FloorTextureBank.instance.ensureExists("house");
    WallTextureBank.instance.ensureExists("outdoor");
  }
}
