/*
 * One shared Bank of RoomDecorator entries keyed by string; the private constructor keeps instance
 * as the only one.
 */
package dot.data;

import dot.mapgen3.rooms.dungeon.RoomDecorator;

public class RoomDecoratorBank extends Bank<String, RoomDecorator>
{
    public static RoomDecoratorBank instance = new RoomDecoratorBank();

    private RoomDecoratorBank()
    {
    }
}
