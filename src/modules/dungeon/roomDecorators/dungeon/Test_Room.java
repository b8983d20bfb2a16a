/*
 * Lays out every monster in MonsterBank in rows across a 30 by 80 room, adding each one directly
 * to room.monsters.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.stream.Collectors;

public class Test_Room extends RoomDecorator {
    private static final long serialVersionUID = -7173094103567553942L;

    public Test_Room() {
        super("TestRoom");
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(30, 80);
    }

    @Override 
    public void _apply(MapGenContext map, MapRoom room, Params params) { 
        var everyone = MonsterBank.instance.items.entrySet().stream()
            .map(x -> x.getValue())
            .collect(Collectors.toList());

        // Before each monster, X advances by 1 plus the monster's width. When X reaches room.x2()
        // - 2, it wraps to room.x1() + 1 and Y moves down 3 rows. With x1 at 0 and a width-1
        // monster, the first monster lands at X = 3.
        var locationX = room.x1() + 1d;
        var locationY = room.y1() + 2d;
        for (var monster: everyone) {
            locationX += 1d;
            locationX += monster.size.width;

            if (locationX >= room.x2() - 2d) {
                locationX = room.x1() + 1d;
                locationY += 3d;
            }

            var placedMonster = new PlacedMonster(monster, room, new MapPosition(locationX, locationY), true);
            room.monsters.add(placedMonster);
        }
    }
}
