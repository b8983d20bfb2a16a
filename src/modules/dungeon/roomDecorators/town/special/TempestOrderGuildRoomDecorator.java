/*
 * Builds the guild room from a room script, which supplies both its size and its layout, then adds
 * four NPCs whose entity ids are fixed when the decorator is constructed. A single spawn tile is
 * chosen once by the tile selection service and passed to all four NPCs. Each NPC is also given an
 * area: a 10-column strip at the east end of the room for the first, an 18 by 11 block in the
 * south-west corner for the second, and the whole room for the other two. Each name goes through
 * JavaScanner.M with a translator note, and the result is stored both as a plain string and
 * wrapped in LocalizableText.
 */
package modules.dungeon.roomDecorators.town.special;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class TempestOrderGuildRoomDecorator extends RoomDecorator {
    public TempestOrderGuildRoomDecorator(int eldrinEntityId, int theronEntityId, int valeriusEntityId,
            int lyraEntityId) {
        super("tempest_order_guild");
        this.eldrinEntityId = eldrinEntityId;
        this.theronEntityId = theronEntityId;
        this.valeriusEntityId = valeriusEntityId;
        this.lyraEntityId = lyraEntityId;
    }

    @Override
    public MapSize getPreferredSize() {
        // This reads the same script path that _apply executes, so the two paths must change
        // together; otherwise the room is sized for one layout and filled with another.
        return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/tempest_guild.bsh");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        // The script runs before the spawn tile is chosen and before any NPC is added.
        MapUtil.executeRoomScript("/modules/dungeon/data/rooms/tempest_guild.bsh", map, room);

        TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
        // This tile is chosen once and reused for every NPC below, so all four share the same
        // spawn tile.
        MapPosition spawnTile = tileSelectionService.selectSpawnTile(map, room.mapArea());

        // Eldrin
        MapArea lobbyArea = new MapArea(room.x2() - 10.0, room.y1(), 10, room.getHeight());
        Monster eldrinType = MonsterBank.instance.get("tempest_order_eldrin");
        PlacedMonster eldrin = new PlacedMonster(eldrinType, room, lobbyArea, spawnTile, true);
        eldrin.dialogKey = "tempest_order_eldrin";
        eldrin.npcType = NpcType.TempestOrderArchMage;
        String eldrinName = JavaScanner.M("Eldrin",
                GameContextService.LocalizationDescription
                        .__description__("Proper personal name of a Tempest Order member NPC.\n"));
        eldrin.entityName = eldrinName;
        eldrin.entityNameText = LocalizableText.T(eldrinName);
        eldrin.entityId = this.eldrinEntityId;
        room.monsters.add(eldrin);

        // Theron
        MapArea storageRoomArea = new MapArea(room.x1(), room.y2() - 11.0, 18, 11);
        Monster theronType = MonsterBank.instance.get("tempest_order_theron");
        PlacedMonster theron = new PlacedMonster(theronType, room, storageRoomArea, spawnTile, true);
        theron.dialogKey = "tempest_order_theron";
        theron.npcType = NpcType.TempestOrderArchivist;
        String theronName = JavaScanner.M("Theron",
                GameContextService.LocalizationDescription
                        .__description__("Proper personal name of a Tempest Order member NPC.\n"));
        theron.entityName = theronName;
        theron.entityNameText = LocalizableText.T(theronName);
        theron.entityId = this.theronEntityId;
        room.monsters.add(theron);

        // Valerius
        Monster valeriusType = MonsterBank.instance.get("tempest_order_valerius");
        // This NPC and the next are given the whole room area rather than a sub-area.
        PlacedMonster valerius = new PlacedMonster(valeriusType, room, room.mapArea(), spawnTile, true);
        valerius.dialogKey = "tempest_order_valerius";
        valerius.npcType = NpcType.TempestOrderInstructor;
        String valeriusName = JavaScanner.M("Valerius",
                GameContextService.LocalizationDescription
                        .__description__("Proper personal name of a Tempest Order member NPC.\n"));
        valerius.entityName = valeriusName;
        valerius.entityNameText = LocalizableText.T(valeriusName);
        valerius.entityId = this.valeriusEntityId;
        room.monsters.add(valerius);

        // Lyra
        Monster lyraType = MonsterBank.instance.get("tempest_order_lyra");
        PlacedMonster lyra = new PlacedMonster(lyraType, room, room.mapArea(), spawnTile, true);
        lyra.dialogKey = "tempest_order_lyra";
        lyra.npcType = NpcType.TempestOrderInitiate;
        String lyraName = JavaScanner.M("Lyra",
                GameContextService.LocalizationDescription
                        .__description__("Proper personal name of a Tempest Order member NPC.\n"));
        lyra.entityName = lyraName;
        lyra.entityNameText = LocalizableText.T(lyraName);
        lyra.entityId = this.lyraEntityId;
        room.monsters.add(lyra);
    }

    private static final long serialVersionUID = 1295853366998668157L;
    /**
     * These ids are final and set only in the constructor, so every _apply on one instance assigns
     * the same four ids.
     */
    private final int eldrinEntityId;
    private final int theronEntityId;
    private final int valeriusEntityId;
    private final int lyraEntityId;
}
