/*
 * Fills a small house room with one resident NPC. It first computes the room's walkway. It then
 * places a sigil on the north edge, a carpet at the exact center, a cupboard with owned loot on
 * each of the west and east edges, and a bed, all through PlacementRequest builders against
 * map.tileReservation. Last, it spawns the NPC at a random valid spot. The caller sets the public
 * entityId before _apply runs; _apply gives that id to the NPC and copies it into npcEntityId,
 * which getBuildingOwnerEntityId reports.
 */
package modules.dungeon.roomDecorators.town.special;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.deployment.localization.JavaScanner;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class CollectorHouseRoomDecorator extends RoomDecorator implements HasBuildingOwner {

    public CollectorHouseRoomDecorator() {
        super("collectors_house");
    }

    @Override
    public MapSize getPreferredSize() {
        // The fixed footprint is 7 by 5 tiles.
        return new MapSize(7, 5);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        // The walkway is determined before any feature is placed, so the placements below run
        // after it on the same map.
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        PlacementRequest.placeFeature("temple_sigil").atLocation(PlacementLocation.NorthEdge).withSouthPadding(1)
                .withWestPadding(1).withEastPadding(1).applyTo(map.tileReservation, room);
        PlacementRequest.placeFeature("temple_carpet").atLocation(PlacementLocation.ExactCenter).withPadding(1)
                .applyTo(map.tileReservation, room);
        PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard").atLocation(PlacementLocation.WestEdge)
                .setLootAsOwned().withEastPadding(1).applyTo(map.tileReservation, room);
        PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard").atLocation(PlacementLocation.EastEdge)
                .setLootAsOwned().withWestPadding(1).applyTo(map.tileReservation, room);
        PlacementRequest.placeFeature("bed_1_north").atLocation(PlacementLocation.Center).withPadding(1)
                .applyTo(map.tileReservation, room);

        // The spot is drawn from the whole room area after all features are placed.
        MapPosition position = map.randomValidSpot(room.mapArea());
        Monster monster = MonsterBank.instance.get("collector");
        PlacedMonster npc = new PlacedMonster(monster, room, position, true);
        npc.dialogKey = "collector_dialog";
        npc.npcType = NpcType.Collector;
        String name = JavaScanner.M("Savo");
        npc.entityName = name;
        npc.entityNameText = LocalizableText.T(name);
        npc.physique = SpriteBodypartPhysique.HumanMale;
        // The id comes from the public field, so the creator must assign entityId before _apply;
        // otherwise the NPC gets the int default 0.
        npc.entityId = entityId;
        room.monsters.add(npc);

        // Until _apply has run, npcEntityId stays 0, and getBuildingOwnerEntityId returns that.
        this.npcEntityId = this.entityId;
    }

    private static final long serialVersionUID = 1295853366998668157L;
    public int entityId;
    public int npcEntityId;

    @Override
    public int getBuildingOwnerEntityId() {
        return this.npcEntityId;
    }
}
