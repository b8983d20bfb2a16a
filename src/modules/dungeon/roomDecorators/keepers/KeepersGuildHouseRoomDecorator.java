/*
 * Builds a small guild-house room with one resident keepers NPC and some furniture, and no shop.
 * _apply first computes the walkway and shapes the walls. It then tries to place potted plants, a
 * campfire and a bed through tile-reservation placement requests, and finally spawns the NPC on a
 * selected tile. The NPC's identity fields are filled in beforehand through setNpcIdentity and
 * copied onto the placed monster. The custom readObject rebuilds the localizable name when a
 * deserialized instance lacks it.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.GameContextService;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomWallShaper;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class KeepersGuildHouseRoomDecorator extends RoomDecorator implements HasNpcIdentity {

    /**
     * The UID is fixed so that serialized decorators stay readable by this class; the identity
     * fields below are part of that serialized state.
     */
    private static final long serialVersionUID = 3340054565308511882L;


    public KeepersGuildHouseRoomDecorator() {
        super("keepers_guild_house");
    }

    @Override
    public MapSize getPreferredSize() {
        // Width comes from Utils.randInt(5, 7) and height from Utils.randInt(4, 7), so each call
        // can return a different size.
        return new MapSize(Utils.randInt(5, 7), Utils.randInt(4, 7));
    }


    /**
     * These stay null until setNpcIdentity runs. _apply copies whatever they hold at that moment
     * onto the placed NPC, so nulls are passed through unchanged.
     */
    public Integer npcEntityId = null;
    public String npcName = null;
    public LocalizableText npcNameText = null;
    /**
     * This field is private, unlike the other identity fields, so only setNpcIdentity can set it.
     */
    private SpriteBodypartPhysique physique;




    /**
     * The steps are order-dependent: the walkway and walls are set up before any feature is
     * reserved, and the spawn tile is picked only after the plants, campfire and bed have claimed
     * their tiles.
     */
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        GameContextService service = GameContextService.serviceLocator;
        TileSelectionService tileSelectionService = service.tileSelectionService;

        MapArea roomArea = room.mapArea();
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, roomArea);

        RoomWallShaper roomWallShaper = new RoomWallShaper();
        roomWallShaper.execute(map, room);

        addPottedPlants(map, room);
        addCampfire(map, room);
        addBed(map, room);


        // The spawn tile is chosen within the room's area after all furniture requests have run;
        // the meaning of the argument 4 is defined by TileSelectionService.
        MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, 4);

        var monster = MonsterBank.instance.get("keepers_seeker");
        // The monster is always the keepers_seeker entry. The dialog key and NPC type are set
        // here, while the name, entity id and physique come from the stored identity.
        PlacedMonster npc = new PlacedMonster(monster, room, position, true);
        npc.dialogKey = "keepers_member";
        npc.npcType = NpcType.DruidMember;

        npc.entityId = npcEntityId;
        npc.entityName = npcName;
        npc.entityNameText = npcNameText;
        npc.physique = physique;

        room.monsters.add(npc);
        // The position is marked occupied for this monster right after it is added to the room, so
        // later map generation sees the tile as taken.
        map.markOccupied(monster, position);
    }

    /**
     * The bed placement relaxes its constraints step by step. It first tries padding on all sides
     * at the centre, then west padding only, then east padding only, stopping at the first
     * success.
     */
    private void addBed(MapGenContext map, MapRoom room) {
        boolean success = PlacementRequest
                .placeFeature("bed_1_north")
                .withPadding(1)
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
        if (success) {
            return;
        }

        success = PlacementRequest
                .placeFeature("bed_1_north")
                .withWestPadding(1)
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
        if (success) {
            return;
        }

        success = PlacementRequest
                .placeFeature("bed_1_north")
                .withEastPadding(1)
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
        if (success) {
            return;
        }

        // When all padded attempts fail and this roll comes up true, the room gets no bed.
        // Otherwise a last unpadded centre placement is tried.
        if (Utils.roll(0.5)) {
            return;
        }

        success = PlacementRequest
                .placeFeature("bed_1_north")
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
    }

    /**
     * The campfire first tries the centre with padding 1. If that fails, it falls back to the east
     * edge with no padding.
     */
    private void addCampfire(MapGenContext map, MapRoom room) {
        boolean success = PlacementRequest
                .placeFeature("campfire")
                .withPadding(1)
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
        if (success) {
            return;
        }


        PlacementRequest
                .placeFeature("campfire")
                .atLocation(PlacementLocation.EastEdge)
                .applyTo(map.tileReservation, room);
    }

    private void addPottedPlants(MapGenContext map, MapRoom room) {

        // When this roll returns true, the room gets no potted plants at all.
        if (Utils.roll(0.2)) {
            return;
        }

        // The count is chosen from a single randDouble. Below 0.15 it gives 2 and from 0.15 up to
        // 0.30 it gives 3; otherwise it is Utils.randInt(1, width - 1). For example, a room 7 wide
        // gives randInt(1, 6).
        int amount = 0;
        double roll = Utils.randDouble();
        if (roll < 0.15) {
            amount = 2;
        } else if (roll < 0.30) {
            amount = 3;
        } else {
            amount = Utils.randInt(1, room.size.width - 1);
        }
        PlacementRequest
                .placeFeature(MapUtil::getPottedPlant)
                .placeMany(amount)
                .atLocation(PlacementLocation.NorthFitted)
                .applyTo(map.tileReservation, room);
    }

    private void placeBrewingStation(byte[][] tileReservation, MapRoom decoratedRoom) {

        ArrayList<PlacementRequest> placements = PlacementRequest.exactcenter(
                new PlaceableFeature(Feature.get("brewing_station_north"))
        );

        FeaturePlacement.tryPlace(
                tileReservation,
                decoratedRoom,
                placements,
                1
        );
    }

    private void placeBarrels(byte[][] tileReservation, MapRoom decoratedRoom) {
        if (Utils.roll(3)) {
            return;
        }

        var placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
        FeaturePlacement.tryPlace(tileReservation, decoratedRoom, placements, 1);
    }

    private void placeAlchemistCupboard(byte[][] tileReservation, MapRoom decoratedRoom) {
        ArrayList<PlacementRequest> placements = PlacementRequest.north(
                new PlaceableFeature(
                        Feature.get("alchemy_shelf_north"),
                        LootTableBank.instance.get("alchemy_shelf")
                )
        );
        FeaturePlacement.tryPlace(tileReservation, decoratedRoom, placements, 2);
    }


    /**
     * The identity must be set before _apply runs for the NPC to carry it. The int entityId is
     * boxed into the Integer field, so after this call that field is never null.
     */
    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
        this.npcEntityId = entityId;
        this.npcName = name;
        this.npcNameText = nameText;
        this.physique = physique;
    }


    /**
     * Compatibility code for existing npcs.
     */
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, java.io.IOException {
        in.defaultReadObject();
        // After the default field restore, a null npcNameText is rebuilt from the plain npcName
        // through LocalizableText.getCompatible, so older serialized instances still get a
        // localizable name.
        if (this.npcNameText == null) {
            this.npcNameText = LocalizableText.getCompatible(this.npcName);
        }
    }

}
