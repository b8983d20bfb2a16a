/*
 * Decorates the room that leads into a bandit hideout by placing a down staircase feature. The
 * feature carries the hideout dungeon and a BanditHideoutRoomDecorator built from the same quest
 * offer. Placement is tried with looser rules each time until one succeeds or all three attempts
 * fail. The room's entry tiles are unreserved while the stairs are placed and are reserved again
 * afterwards, whatever the outcome.
 */
package modules.quests.fixed.bandithunt;

import dot.Logger;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class BanditHideoutEntryRoomDecorator extends RoomDecorator {

    private static final long serialVersionUID = 4184611205365381799L;

    /**
     * Kept so the hideout decorator built in _apply uses the same offer; the bandit fields below
     * are copied once in the constructor, so later changes to the offer don't reach them.
     */
    private final BanditHuntQuestOffer questOffer;
    private final String banditType;

    //@formatter:off
    @Deprecated public String banditName;
    public int banditEntityId;
    public LocalizableText banditNameText;

    public BanditHideoutEntryRoomDecorator(BanditHuntQuestOffer questOffer) 
    {
        super("bandit_hideout_entry");
        
        this.questOffer = questOffer;
        this.banditName = questOffer.banditName;
        this.banditNameText = questOffer.banditNameText;
        this.banditType = questOffer.banditType;
        this.banditEntityId = questOffer.banditEntityId;
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) 
    {
        // Free the entry tiles while placing the stairs
        ArrayList<MapPosition> reservedTiles = MapUtil.getReserveTiles(map, room);
        // Entry tiles are set to None so the stairs may land on them; the loop at the end sets
        // this same list back to Reserved, so the entry ends up blocked even if every attempt
        // failed.
        for (MapPosition reserveTile : reservedTiles)
        {
            map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.None;
        }

        String featureKey = "stairs_down";
        byte caveFloor = 2;
        byte caveRedFloor = 9;
        // A default floor id of 2 or 9 switches to the cave variant of the stairs feature; any
        // other floor keeps plain stairs_down.
        if (map.defaultFloor.id == caveFloor ||
            map.defaultFloor.id == caveRedFloor) 
        {
            featureKey = "stairs_down_cave";
        }

        Dungeon banditHideoutDungeon = DungeonBank.instance.get("bandit_hideout_dungeon");
        BanditHideoutRoomDecorator banditHideoutRoom = new BanditHideoutRoomDecorator(this.questOffer);

        // First attempt: inside the room with one tile of padding, reserving the feature's space
        // in the shared tileReservation grid on success.
        PlacementRequestResult result = PlacementRequest2.placeFeature(featureKey, banditHideoutDungeon, banditHideoutRoom)
            .withAreaRestriction(room.mapArea())
            .withPadding(1)
            .applyTo(map).reserveSpace(map.tileReservation);
        // Runs only if the padded attempt failed: same room area, no padding.
        if ( ! result.isSuccess)
        {
            result = PlacementRequest2.placeFeature(featureKey, banditHideoutDungeon, banditHideoutRoom)
                .withAreaRestriction(room.mapArea())
                .applyTo(map).reserveSpace(map.tileReservation);
        }
        if ( ! result.isSuccess)
        {
            Logger.warning("UNABLE TO PLACE STAIRS DOWN, expanding area.");

            // Last resort: the allowed area grows by 100 around the room, so the stairs may land
            // outside it.
            result = PlacementRequest2.placeFeature(featureKey, banditHideoutDungeon, banditHideoutRoom)
                .withAreaRestriction(room.mapArea().expand(100))
                .applyTo(map).reserveSpace(map.tileReservation);
        }
        // After three failures the room simply has no stairs; only a warning is logged and the
        // method goes on to block the entry.
        if (result.isSuccess == false)
        {
            Logger.warning("Still unable place stairs down (2).");
        }
        
        // Block entry
        for (MapPosition reserveTile : reservedTiles)
        {
            map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.Reserved;
        }
    }

    @Override
    public MapSize getPreferredSize() {
       return new MapSize(14, 20);
    }
    
    // NOTE: Backwards compatability
    @SuppressWarnings("deprecation")
    private void readObject(ObjectInputStream in) throws ClassNotFoundException , IOException
    {
        in.defaultReadObject();
        
        // Rebuilds banditNameText from the plain banditName string when the serialized form
        // carried none.
        if (this.banditNameText == null)
        {
            this.banditNameText = LocalizableText.getCompatible(this.banditName);
        }
    }
    //@formatter:on
}
