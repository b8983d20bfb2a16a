/*
 * Builds a 13 by 13 room around a caged ogre. It puts the ogre just above and left of the room's
 * centre and encloses it with four closed gates. A lever on one random side carries the
 * OpenOgreCage effect. checkRequirements names every monster, effect and feature id that _apply
 * uses, so a missing one can be reported before generation.
 */
package modules.factions.gremlins.decorators;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class GremlinOgreCage extends RoomDecorator implements IHasRequirements {
   private static final long serialVersionUID = -6746746922594337608L;

   public GremlinOgreCage() {
      super("gremlin_ogre_cage");
      // Normal enemy spawns are turned off for this room, so the ogre is its only occupant.
      allowEnemySpawns = false;
   }

   @Override
   public MapSize getPreferredSize() {
      int width = 13;
      int height = 13;
      return new MapSize(width, height);
   }

   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params) {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();            // reserve a spot in front of the door so we don't place a feature on top of it.
      roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

      // Walls are inset only in rooms wider than 10 and taller than 8, which the preferred 13 by
      // 13 size passes. Smaller rooms keep their walls as they are.
      if (room.size.width > 10 && room.size.height > 8) {
         MapGenUtil.insetWalls(map, room);
      }

      // place ogre
      MapPosition cageReference = new MapPosition(Utils.half(room.size.width), Utils.half(room.size.height) - 1);
      // The ogre's position is in map coordinates: the room origin, plus the reference, moved one
      // tile up and one tile left.
      MapPosition position = cageReference.shift((int) room.position.x, (int) room.position.y).shift(-1, -1);
      Monster monsterType = MonsterBank.instance.get("ogre");
      PlacedMonster monster = new PlacedMonster(monsterType, null, null, position, true);
      room.monsters.add(monster);
      // The ogre's tile is marked occupied before any gate is requested.
      map.markOccupied(monsterType, position);

      // Taking the reference as (cx, cy), horizontal gates start at rows cy - 2 and cy + 2 from
      // column cx - 3, and vertical gates start at columns cx - 3 and cx + 1 from row cy - 2.
      PlacementRequest.placeFeature("gremlin_gate_fat_horizontal_closed")
            .atLocation(cageReference.x - 3, cageReference.y - 2)
            .applyTo(map.tileReservation, room);
      PlacementRequest.placeFeature("gremlin_gate_fat_vertical_closed")
            .atLocation(cageReference.x + 1, cageReference.y - 2)
            .applyTo(map.tileReservation, room);
      PlacementRequest.placeFeature("gremlin_gate_fat_vertical_closed")
            .atLocation(cageReference.x - 3, cageReference.y - 2)
            .applyTo(map.tileReservation, room);
      PlacementRequest.placeFeature("gremlin_gate_fat_horizontal_closed")
            .atLocation(cageReference.x - 3, cageReference.y + 2)
            .applyTo(map.tileReservation, room);

      PlacementRequest leverPlacement = PlacementRequest.placeFeature("gremlindungeon_lever_down");
      // The lever goes at column cx - 5 or cx + 3, one row above the reference, which puts it
      // outside the west or east side of the cage.
      if (Utils.randBoolean()) {
         leverPlacement = leverPlacement.atLocation(cageReference.x - 5, cageReference.y - 1);
      } else {
         leverPlacement = leverPlacement.atLocation(cageReference.x + 3, cageReference.y - 1);
      }
      leverPlacement.withEffect("OpenOgreCage").applyTo(map.tileReservation, room);


      // This reserves a buffer around the ogre after all the features are placed.
      map.reserveAdjacentBuffer(monster);
   }

   @Override
   public void checkRequirements() {
      MonsterBank.instance.checkRequirement("ogre");
      ImmediateEffectBank.instance.checkRequirement("OpenOgreCage");
      Feature.checkRequirement("gremlin_gate_fat_horizontal_closed");
      Feature.checkRequirement("gremlin_gate_fat_vertical_closed");
      Feature.checkRequirement("gremlindungeon_lever_down");
   }
}
