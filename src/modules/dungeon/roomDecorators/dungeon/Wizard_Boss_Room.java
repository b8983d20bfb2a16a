/*
 * Builds a fixed-layout boss room: it marks walkways over the room, raises six 3x3 wall blocks in
 * two rows of three, then places a chief and four guards on random free tiles near the centre.
 * Wall blocks and monster spots are both computed relative to the room's top-left corner.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Wizard_Boss_Room extends RoomDecorator
{
   private static final long serialVersionUID = 1979531698536998415L;
   
   @Override
   public MapSize getPreferredSize()
   {
      // At this size the wall blocks start at x 4, 10 and 16 and at y 3 and 11.
      return new MapSize(23, 17);
   }
   
   public Wizard_Boss_Room()
   {
      super("Wizard_Boss");
   }
   
   @Override
   public void _apply(MapGenContext map, MapRoom room, Params params)
   {
      RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
      roomWalkwayCalculator.determineWalkway(map, room.mapArea());
      
      addWalls(map, room);
      
      
      // add all the monsters
      
      ArrayList<MapPosition> viableSpots = new ArrayList<>();
      
      int roomX = (int)room.x1();
      int roomY = (int)room.y1();
      
      // Only tiles at least six in from every edge qualify; for 23x17 that is x 6–16 and y 6–10,
      // 55 tiles, all between the two wall rows at y 3–5 and 11–13.
      for (int x=6; x<room.size.width-6; x++) 
      {
         for (int y=6; y<room.size.height-6; y++) 
         {
            int mapX = roomX + x;
            int mapY = roomY + y;
            // Reservation is read in map coordinates, but the spot is kept relative to the room
            // corner, as PlacedMonster receives it together with the room.
            if (map.tileReservation[mapX][mapY] == ReserveTileType.None) viableSpots.add(new MapPosition(x, y));
         }
      }
      
      // Indexes 0 to 4 are read below, so at least five free tiles must pass the filter.
      ArrayList<MapPosition> randomSpots = Utils.randomItems(viableSpots, 10);
      
      PlacedMonster chief = new PlacedMonster(MonsterBank.instance.get("moreld_rothk"), room, randomSpots.get(0));
      // Only the chief gets on-death effects, added in order: influence removal, then the defeat
      // marker.
      chief.onDeathEffects = new ArrayList<>();
      ImmediateEffectReference er1 = new ImmediateEffectReference();
      er1.type = ImmediateEffectBank.instance.get("remove_influence_from_map");
      er1.params = new Params();
      er1.params.add("locked", "true");
      chief.onDeathEffects.add(er1);
      ImmediateEffectReference er2 = new ImmediateEffectReference();
      er2.type = ImmediateEffectBank.instance.get("mark_map_location_defeated");
      er2.params = new Params();
      chief.onDeathEffects.add(er2);
      room.monsters.add(chief);
      room.monsters.add(new PlacedMonster(MonsterBank.instance.get("crimson_guard_hammer"), room, randomSpots.get(1)));
      room.monsters.add(new PlacedMonster(MonsterBank.instance.get("crimson_guard_sword"), room, randomSpots.get(2)));
      room.monsters.add(new PlacedMonster(MonsterBank.instance.get("crimson_guard_crossbow"), room, randomSpots.get(3)));
      room.monsters.add(new PlacedMonster(MonsterBank.instance.get("crimson_guard_crossbow"), room, randomSpots.get(4)));
   }
   
   /**
    * With width 23 the middle block spans 10–12 around centre column 11, and the outer blocks
    * leave four tiles before each side wall.
    */
   private void addWalls(MapGenContext map, MapRoom mapRoom)
   {
      ArrayList<MapPosition> wallTiles = new ArrayList<>();
     
      // left top
      wallTiles.addAll(addColumn(4, 3));
      
      // middle top
      wallTiles.addAll(addColumn(mapRoom.size.width - 13, 3));
      
      // right top
      wallTiles.addAll(addColumn(mapRoom.size.width - 7, 3));
      
      // left bottom
      wallTiles.addAll(addColumn(4, mapRoom.size.height - 6));
      
      // middle bottom
      wallTiles.addAll(addColumn(mapRoom.size.width - 13, mapRoom.size.height - 6));
      
      // right bottom
      wallTiles.addAll(addColumn(mapRoom.size.width - 7, mapRoom.size.height - 6));
      
      tryAddWalls(map, mapRoom, wallTiles);
   }
   
   /**
    * addColumn(4, 3) yields the nine positions from x 4–6 by y 3–5.
    */
   private ArrayList<MapPosition> addColumn(int x, int y)
   {
      ArrayList<MapPosition> wallTiles = new ArrayList<>();
      
      for (int xt=x; xt<x+3; xt++) 
      {
         for (int yt=y; yt<y+3; yt++) 
         {
            wallTiles.add(new MapPosition(xt, yt));
         }
      }
      
      return wallTiles;
   }
   
}
