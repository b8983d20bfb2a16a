/*
 * Builds a multi-floor dungeon from a Dungeon's floor instructions. Each instruction is run
 * through its map events, conditional effects and modifier events into a MapGenContext, which is
 * then copied into a MapZone with tiles, doors, features, monsters, shops and entities. Floors are
 * linked only after every floor exists, because linking searches each zone's entities for stair
 * features placed during conversion. The first floor's stairs lead to a parent zone or out to the
 * overworld, and each later floor links to the one before it. The finished floors are put into
 * ZoneCache, and the first floor supplies the start room or the one-time start position.
 */
package dot.mapgen3.maps;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.dungeons.Dungeon;
import dot.data.map.ZoneCache;
import dot.data.mapgen.MapgenInstruction;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapZoneReferenceComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.DungeonContext;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.QuestOfferSocket;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;

/**
 * Keeps only the game context service, which supplies the player, the effect and entity creation
 * services, the tile map service, overworld data and the current zone.
 */
public class MapGenerator2
{
    private final GameContextService  service;

    public MapGenerator2(GameContextService service)
    {
        this.service = service;
    }

    /**
     * Top-level generation with no parent zone, so connectFloors links the first floor's stairs to
     * the overworld.
     */
    public MapGeneratorResult execute(Dungeon dungeon, DungeonModifiers dungeonModifiers, int locationEntityId)
    {
        return _execute(dungeon, null, null, dungeonModifiers, locationEntityId);
    }

    /**
     * Starts from empty DungeonModifiers and adds the quest rooms only when the list is non-null.
     * The first floor's stairs are then linked back to parentZone at parentZoneSpawnPosition
     * instead of to the overworld.
     */
    public MapGeneratorResult generateSubZone(Dungeon dungeon, ArrayList<RoomDecorator> subZoneQuestRooms, MapZone parentZone, MapPosition parentZoneSpawnPosition, int locationEntityId)
    {
        var dungeonModifiers = new DungeonModifiers();
        if (subZoneQuestRooms != null)
            dungeonModifiers.questRooms.addAll(subZoneQuestRooms);
        return _execute(dungeon, parentZone, parentZoneSpawnPosition, dungeonModifiers, locationEntityId);
    }

    private MapGeneratorResult _execute(Dungeon dungeon, MapZone parentZone, MapPosition parentZoneSpawnPosition, DungeonModifiers dungeonModifiers, int locationEntityId)
    {
        ArrayList<MapgenInstruction> floorInstructions = dungeon.generate();
        // The down-stairs test below compares against floorInstructions.size(), not
        // mappedFloors.size(), so the floor count comes from the instruction list.
        ArrayList<DungeonModifierMapped> mappedFloors = dungeonModifiers.getMappedFloors(floorInstructions);
        
        // Incremented at the top of each pass, so it is 1-based inside the loop and is passed to
        // convertToZone as the floor number.
        int floorOn = 0;
        ArrayList<MapZone> floors = new ArrayList<>();
        MapArea startArea = null;
        MapPosition startPosition = null;
        
        DungeonContext dungeonContext = new DungeonContext();
        dungeonContext.dungeonKey = dungeon.key;

        // Finds the first overworld location owned by locationEntityId. If none matches,
        // overworldPosition is left unset on the shared DungeonContext.
        OverworldLocation matching = service.overworldData.overworldLocations.stream().filter(x -> x.owner != null && x.owner.Id == locationEntityId).findFirst().orElse(null);
        if (matching != null)
            dungeonContext.overworldPosition = matching.getPosition();

        for (var mappedFloor : mappedFloors)
        {
            floorOn++;
            var instruction = mappedFloor.floorInstruction;

            // The last floor never gets automatic down stairs. With 3 instructions, floors 1 and 2
            // get them if their instruction asks for them, but floor 3 does not, because 3 < 3 is
            // false.
            boolean addDownStairs = instruction.autoAddDownStairs && floorOn < floorInstructions.size();
            boolean addUpStairs = instruction.autoAddUpStairs;

            MapGenContext newFloorContext = createFloor(instruction, dungeonContext, addUpStairs, addDownStairs, mappedFloor.dungeonModifiers);
            MapZone newFloor = convertToZone(newFloorContext, instruction, floorOn);
            newFloor.initialTimePass = instruction.passTime;
            newFloor.maxTimeSkip = instruction.maxTimeSkip;
            newFloor.ownerEntityId = locationEntityId;
            newFloor.dungeonKey = dungeon.key;
            newFloor.dungeonType = dungeon.type;
            newFloor.mapgenInstructionKey = instruction.key;
            newFloor.tags = instruction.copyTags();

            // Only the first floor decides the start. A one-time start position wins over the
            // context's start area and clears startArea, which is also what lets the fallback
            // below run.
            if (floorOn == 1) // this is the first floor. find the start room.
            {
                if (newFloorContext.oneTimeStartPosition != null)
                {
                    startArea = null; // override.
                    startPosition = newFloorContext.oneTimeStartPosition;
                }
                else
                {
                    startArea = newFloorContext.startArea;
                }
            }

            floors.add(newFloor);
        }

        // Fills in entry points for every floor first. connectFloors later overwrites upEntry and
        // downEntry for each pair it links, so this pass matters for stairs that end up unlinked.
        for (var floor : floors)
        {
            setEntryPoints(floor);
        }

        connectFloors(floors, parentZone, parentZoneSpawnPosition);

        // Assumes at least one floor was generated; an empty instruction list would make get(0)
        // throw.
        MapZone starterFloor = floors.get(0);
        if (startArea == null)
        {
            // Falls back to the first room decorated as "starter"; startArea can still end up
            // null.
            startArea = determineStartRoom(starterFloor);
        }
        
        // Runs after connectFloors, so the zone references stay on the same entities and only
        // their feature type and renderer are swapped.
        if (dungeon.flipStairs)
        {
            flipStairs(floors);
        }

        // Caching happens after every floor has been linked and flipped, so the cached zones hold
        // the finished state.
        cacheFloors(floors);
   
        starterFloor.starterRoom = startArea;
        starterFloor.oneTimeEntryPosition = startPosition;

        MapGeneratorResult result = new MapGeneratorResult();
        result.starterRoom = startArea;
        result.starterPosition = startPosition;
        result.starterFloor = starterFloor;
        result.floors = floors;
        return result;
    }

    /**
     * The order here matters. Instruction events run first, then the instruction's conditional
     * effects, which see the context through the "mapGenContext" param, and last the modifier
     * events, so modifiers act on a floor the instruction has already shaped.
     */
    private MapGenContext createFloor(MapgenInstruction instructions, DungeonContext dungeonContext, boolean addUpstairs, boolean addDownstairs, DungeonModifiers dungeonModifiers)
    {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        Entity player = service.player;

        MapGenContext context = new MapGenContext(instructions.width, instructions.height);
        context.requiresDownStairs = addDownstairs;
        context.requiresUpstairs = addUpstairs;
        // Requested NPCs and quest rooms are copied in before any event runs, so the events can
        // place them.
        context.requestedNpcs.addAll(dungeonModifiers.npcReferences);
        context.requestedQuestRooms.addAll(dungeonModifiers.questRooms);
        context.musicPackage = instructions.musicPackage;
        context.dungeonFloorKey = instructions.key;
        context.dungeonContext = dungeonContext;

        var mapEvents = instructions.events;
        for (var event : mapEvents)
        {
            event.execute(service, context);
        }

        Params customParams = new Params();
        customParams.putObject("mapGenContext", context);

        var conditionals = instructions.conditionalEffects;
        immediateEffectService.executeConditionals(conditionals, player, customParams);

        for (var event : dungeonModifiers.mapEvents)
        {
            event.execute(service, context);
        }

        // Assigned after all events, so these instruction values replace anything the events
        // stored in the same fields.
        context.entryEffects = instructions.entryEffects;
        context.blockQuestRooms = instructions.blockQuestRooms;

        return context;
    }

    /**
     * Copies a finished generation context into a new zone and its TileMap, creates the door,
     * feature, monster, shop and other entities, and finishes with the tile calculations.
     */
    public MapZone convertToZone(MapGenContext context, MapgenInstruction instruction, int floorNumber)
    {
        EntityCreationService entityCreationService = service.entityCreationService;
        TileMapService tileMapService = service.tileMapService;

        TileMap map = new TileMap(context.width, context.height);
        // The map stores PlacedRoom forms of rooms and hallways. In debug mode the original
        // context objects are also kept.
        map.rooms = context.rooms.stream().map(x -> x.getPlacedRoom()).collect(Collectors.toCollection(ArrayList::new));
        map.hallways = context.hallways.stream().map(x -> x.getPlacedRoom()).collect(Collectors.toCollection(ArrayList::new));

        if (GameSettings.debugMode)
        {
            map.actualRooms = context.rooms.stream().collect(Collectors.toList());
            map.actualHallways = context.hallways.stream().collect(Collectors.toList());
        }

        var zone = new MapZone(context.owningAlignment);
        // The first zone built while no zone is current becomes the current zone.
        if (service.currentZone == null) service.currentZone = zone; // initialize first zone.

        zone.lightLevel = context.lightLevel;
        zone.musicPackage = context.musicPackage;
        zone.mapKey = context.mapKey;
        zone.entryEffects = context.entryEffects;
        zone.blockQuestRooms = context.blockQuestRooms;
        zone.executedMapEvents = context.executedMapEvents;

        // Replaced only when the context has processes; otherwise the zone keeps its own value.
        if (context.timeBasedProcesses.size() > 0)
            zone.timeBasedProcesses = context.timeBasedProcesses;

        // One empty socket per allowed quest. For example, maxQuests 3 gives three sockets, each
        // built as QuestOfferSocket(-1, 0L).
        if (context.maxQuests > 0)
        {
            zone.questOfferSockets = new ArrayList<>();
            for (int x = 0; x < context.maxQuests; x++)
                zone.questOfferSockets.add(new QuestOfferSocket(-1, 0L));
        }

        zone.isOutside = context.isOutSide;
        zone.map = map;
        zone.map.defaultFloorKey = context.defaultFloor.key;
        zone.map.defaultWallKey = context.defaultWall.key;
        if (context.reserveBuildingSpace != null)
        {
            zone.reserveBuildingSpace = context.reserveBuildingSpace;
        }

        // Copies each tile's data. Sub-styles and wall styles are copied only when positive, and
        // flags are only ever set to true, so zero or false values leave the map's defaults in
        // place.
        for (int y = 0; y < context.height; y++)
        {
            for (int x = 0; x < context.width; x++)
            {
                map.floorStyle[x][y] = context.floorStyle[x][y];
                if (context.floorSubStyle[x][y] > 0)
                    map.floorSubStyle[x][y] = (short) context.floorSubStyle[x][y];

                if (context.isBlocked[x][y])
                {
                    map.isBlocked[x][y] = true;
                }

                if (context.isExplored[x][y])
                {
                    map.isExplored[x][y] = true;
                }

                if (context.blocksVision[x][y])
                {
                    map.blocksVision[x][y] = true;
                }

                if (context.wallStyle[x][y] > 0)
                {
                    map.wallStyle[x][y] = context.wallStyle[x][y];
                }

                map.tileReservation[x][y] = context.tileReservation[x][y];

                // tiles reserved as walls are displayed and blocked
                if (context.tileReservation[x][y] == ReserveTileType.Wall)
                {
                    map.wallDisplayType[x][y] = 1;
                    map.isBlocked[x][y] = true;
                }
            }
        }

        // Doors are placed after isBlocked has been copied, because placeDoors reads the map's
        // isBlocked to choose each door's orientation and its isExplored to mark the door
        // discovered.
        placeDoors(zone, context.doors, context.isExplored, null);

        // The returned feature and monster entities are kept only so devChecks can inspect them.
        ArrayList<Entity> featureEntities = entityCreationService.addFeatures2(zone, context.placedFeatures);
        ArrayList<Entity> monsterEntities = entityCreationService.addMonsters(zone, context.placedMonsters);

        if (GameSettings.debugMode && GameSettings.developerMode)
        {
            devChecks(instruction, floorNumber, map, zone, featureEntities, monsterEntities);

        }

        entityCreationService.addShops(zone, context.placedShops);
        entityCreationService.addEntities(zone, context.placedEntities);

        // The tile calculations run last, after doors have cleared their wall tiles and all
        // features have been applied to the map, so the computed junctions, walls and floor
        // subtiles match the final layout.
        tileMapService.calculateJunctions(zone.map);

        tileMapService.calculateWalls(zone.map);
        tileMapService.calculateFloorSubtile(zone.map);
        tileMapService.randomizeOpenFloorTiles(zone.map);

        return zone;
    }

    /**
     * Developer-only checks that only log. They report monsters standing on tile-blocking
     * features, structures and interactive features with no walkable tile around them, monsters
     * walled in on all eight sides, and floor space a flood fill from one tile cannot reach.
     */
    private void devChecks(MapgenInstruction instruction, int floorNumber, TileMap map, MapZone zone, ArrayList<Entity> featureEntities, ArrayList<Entity> monsterEntities)
    {
        var featurePositionMap = new HashMap<MapPosition, ArrayList<Entity>>();
        var accessibilityEntities = new ArrayList<Entity>();
        
        var harvestEffect = ImmediateEffectBank.instance.getSafeWithWarning("PlayerHarvestsFeature");
        var lootEffect = ImmediateEffectBank.instance.getSafeWithWarning("PlayerLootsMapFeature");

        for (var featureEntity : featureEntities)
        {
            var feature = featureEntity.getFeature();
            // Skips features that exist and do not block tiles. Entities with no Feature at all
            // are still mapped.
            if (feature != null && !feature.blockTiles) continue;

            var position = featureEntity.getMapPosition();
            var size = featureEntity.getMapSize();
            // Registers every tile of the footprint. A 2x2 feature at (5,5) is filed under (5,5),
            // (6,5), (5,6) and (6,6).
            for (int i = 0; i < size.width; i++)
            {
                for (int j = 0; j < size.height; j++)
                {
                    featurePositionMap.computeIfAbsent(position.shift(i, j), k -> new ArrayList<>()).add(featureEntity);
                }
            }

            // A loot or interaction component is enough to need access, without looking at the
            // feature's effects.
            if (featureEntity.containsLootComponent != null || featureEntity.playerInteractionComponent != null)
            {
                accessibilityEntities.add(featureEntity);
                continue;
            }

            if (feature == null) continue;
            var interaction = feature.interaction;
            if (interaction == null) continue;

            var effects = new ArrayList<ImmediateEffectReference>();
            
            var immediateEffects = interaction.immediateEffects;
            if (immediateEffects != null) effects.addAll(immediateEffects);

            var conditionalEffects = interaction.conditionalEffects;
            // Conditional effects count only through their outputs; entries whose outputs are null
            // are skipped.
            if (conditionalEffects != null) conditionalEffects.stream().filter(x -> x.outputs != null).flatMap(x -> x.outputs.stream()).forEach(effects::add);

            // The feature needs access if any of its effects is the harvest or the loot effect
            // fetched above.
            boolean isAccessibility = effects.stream().anyMatch(x -> x.type == harvestEffect || x.type == lootEffect);
            if (isAccessibility) accessibilityEntities.add(featureEntity);
        }

        for (var monsterEntity : monsterEntities)
        {
            var monsterKey = monsterEntity.getMonsterKey();
            // Monsters whose key contains "fayde" are left out of every check below.
            if (StringUtils.contains(monsterKey, "fayde")) continue; // ignore fayde.

            var position = monsterEntity.getMapPosition();
            var size = monsterEntity.getMapSize();

            // Only the monster's anchor position is looked up, so overlaps elsewhere in a larger
            // monster's footprint are not reported.
            var featureEntityList = featurePositionMap.get(position);
            if (featureEntityList != null)
            {
                Logger.information(monsterEntity + " overlaps:"); 
                for (var entity : featureEntityList)
                {
                    Logger.information(" " + entity + " [" + entity.getMapPosition() + "]");
                }
            }

            if (monsterEntity.hasTag("structure"))
            {
                // Scans a ring one tile wider than the footprint, clamped to the map. A 1x1
                // structure at (0,0) scans x 0..1 and y 0..1, skipping its own tile.
                int xFrom = Math.max(position.x - 1, 0);
                int yFrom = Math.max(position.y - 1, 0);
                int xTo = Math.min(position.x + size.width + 1, zone.map.width);
                int yTo = Math.min(position.y + size.height + 1, zone.map.height);

                boolean hasAdjacentWalkable = false;
                for (int x = xFrom; x < xTo; x++)
                {
                    for (int y = yFrom; y < yTo; y++)
                    {
                        if (monsterEntity.occupiesMapPosition(x, y)) continue;
                        if (zone.map.isWalkable(x, y))
                        {
                            hasAdjacentWalkable = true;
                            // This break leaves only the inner loop. The outer loop keeps running,
                            // but the flag can only stay true.
                            break;
                        }
                    }
                }

                if (hasAdjacentWalkable == false)
                {
                    Logger.warning(instruction.key + " (floor " + floorNumber + "): " + monsterEntity + " " + position + ": inaccessible.");
                }
            }
            else
            {
                // Counts the eight neighbouring anchor positions where the monster, at its full
                // size, could not stand. Only 8 of 8 counts as blocked.
                int blockCount = 0;
                for (int dx = -1; dx <= 1; dx++)
                {
                    for (int dy = -1; dy <= 1; dy++)
                    {
                        if (dx != 0 || dy != 0)
                        {
                            var adjacentPosition = position.shift(dx, dy);
                            if (!zone.map.isWalkable(adjacentPosition, size))
                            {
                                blockCount++;
                            }
                        }
                    }
                }

                if (blockCount >= 8)
                {
                    Logger.warning(instruction.key + " (floor " + floorNumber + "): " + monsterEntity + " " + position + ": blocked.");
                }
            }
        }

        // The same ring check as for structures, but the result is logged as information rather
        // than as a warning.
        for (var accessibilityEntity : accessibilityEntities)
        {
            var position = accessibilityEntity.getMapPosition();
            var size = accessibilityEntity.getMapSize();

            int xFrom = Math.max(position.x - 1, 0);
            int yFrom = Math.max(position.y - 1, 0);
            int xTo = Math.min(position.x + size.width + 1, zone.map.width);
            int yTo = Math.min(position.y + size.height + 1, zone.map.height);

            boolean hasAdjacentWalkable = false;
            for (int x = xFrom; x < xTo; x++)
            {
                for (int y = yFrom; y < yTo; y++)
                {
                    if (accessibilityEntity.occupiesMapPosition(x, y)) continue;
                    if (zone.map.isWalkable(x, y))
                    {
                        hasAdjacentWalkable = true;
                        break;
                    }
                }
            }

            if (hasAdjacentWalkable == false)
            {
                Logger.information(instruction.key + " (floor " + floorNumber + "): " + accessibilityEntity + " " + position + ": inaccessible.");
            }
        }

        ArrayList<MapPosition> openList = new ArrayList<>();
        HashSet<MapPosition> openSet = new HashSet<>();
        
        // Seeds the flood fill with the first non-wall tile, scanning x in the outer loop; both
        // loops stop as soon as one tile is found.
        for (int x = 0; x < map.width && openList.isEmpty(); x++)
        {
            for (int y = 0; y < map.height && openList.isEmpty(); y++)
            {
                if (map.isWall(x, y)) continue;
                var position = new MapPosition(x, y);
                openList.add(position);
                openSet.add(position);
            }
        }

        if (openList.isEmpty())
        {
            Logger.warning(instruction.key + " (floor " + floorNumber + "): no floor space.");
        }

        var connectedSet = new HashSet<MapPosition>();
        // Depth-first fill that uses the list as a stack and moves in all eight directions. Door
        // tiles count as passable even when they are walls. The zero offset gives back the
        // position itself, which connectedSet already holds, so it is skipped.
        while (!openList.isEmpty())
        {
            MapPosition position = openList.remove(openList.size() - 1);
            if (!connectedSet.add(position)) continue;

            for (int dx = -1; dx <= 1; dx++)
            {
                for (int dy = -1; dy <= 1; dy++)
                {
                    MapPosition neighbour = position.shift(dx, dy);
                    if ((map.isWall(neighbour) && !map.isDoor(neighbour)) || connectedSet.contains(neighbour)) continue;
                    if (openSet.add(neighbour)) openList.add(neighbour);
                }
            }
        }

        boolean isDisconnected = false;
        // Stops at the first unreached tile, so at most one disconnected spot is reported per
        // floor.
        for (int x = 0; x < map.width && !isDisconnected; x++)
        {
            for (int y = 0; y < map.height && !isDisconnected; y++)
            {
                if (map.isWall(x, y) && !map.isDoor(x, y)) continue;
                var position = new MapPosition(x, y);
                if (!connectedSet.contains(position))
                {
                    var typeStr = ReserveTileType.asString(map.tileReservation[x][y]);

                    Logger.information(instruction.key + " (floor " + floorNumber + "): disconnected floor space (" + x + ", " + y + ") [" + typeStr + "].");
                    isDisconnected = true;
                }
            }
        }
    }

    /**
     * Turns placed doors into closed door features on the zone. When eventReference is non-null,
     * each new door gets an event reference component.
     */
    public void placeDoors(MapZone zone, ArrayList<PlacedDoor> doors, boolean[][] isExplored, String eventReference)
    {
        if (doors == null) return;
        EntityCreationService entityCreationService = service.entityCreationService;

        for (PlacedDoor door : doors)
        {
            int x = door.position.x;
            int y = door.position.y;

            Entity doorEntity = null;

            // A tile already marked as a door is skipped, so duplicate doors at one position
            // produce a single entity.
            if (zone.map.isDoor[x][y]) continue;

            zone.map.isDoor[x][y] = true;

            // A blocked tile to the east means the wall runs horizontally, so the horizontal door
            // is used. This reads x + 1, so a door's x must be below the map's last column.
            if (zone.map.isBlocked[x + 1][y])
            {
                doorEntity = entityCreationService.feature(Feature.get("door_horizontal_closed"), new MapPosition(x, y));

                if (eventReference != null)
                    doorEntity.eventReferenceComponent = new EventReferenceComponent(eventReference);

                entityCreationService.applyFeatureToMap(zone.map, doorEntity);

                zone.entities.add(doorEntity);
            }
            else
            {
                doorEntity = entityCreationService.feature(Feature.get("door_vertical_closed"), new MapPosition(x, y));

                if (eventReference != null)
                    doorEntity.eventReferenceComponent = new EventReferenceComponent(eventReference);

                entityCreationService.applyFeatureToMap(zone.map, doorEntity);

                zone.entities.add(doorEntity);
            }

            // Unlocked indoor doors start open with probability 0.11; locked doors and doors in
            // outside zones always start closed.
            if (!door.isLocked && !zone.isOutside && Utils.roll(0.11))
                doorEntity.doorComponent.isOpen = true;

            doorEntity.doorComponent.isLocked = door.isLocked;
            doorEntity.doorComponent.doorKey = door.doorKey;

            if (door.unlockDirection != null)
            {
                doorEntity.doorComponent.unlockDirection = door.unlockDirection.name;
            }

            // The door counts as discovered when its tile was explored, using the map flags copied
            // from the context.
            if (zone.map.isExplored[x][y])
                doorEntity.mapSpatialComponent.isDiscovered = true;

            // Clears the wall at the door's 1x1 tile.
            zone.map.clearWalls(x, y, 1, 1);
        }
    }

    /**
     * On each floor, swaps the first main up stairs with the first main down stairs by changing
     * their feature and rebuilding the renderer. The entities, their positions and their zone
     * links stay as they are.
     */
    private void flipStairs(ArrayList<MapZone> floors)
    {
        for (var floor : floors)
        {
            var upStairs = floor.entities.stream().filter(x -> x.featureComponent != null).filter(x -> x.featureComponent.feature.key.equals("main_stairs_up")).findFirst().orElse(null);
            var downStairs = floor.entities.stream().filter(x -> x.featureComponent != null).filter(x -> x.featureComponent.feature.key.equals("main_stairs_down")).findFirst().orElse(null);

            if (upStairs != null)
            {
                upStairs.featureComponent.feature = Feature.get("main_stairs_down");
                service.entityCreationService.clearFeatureRenderer(upStairs);
                service.entityCreationService.addFeatureRenderer(upStairs);
            }

            if (downStairs != null)
            {
                downStairs.featureComponent.feature = Feature.get("main_stairs_up");
                service.entityCreationService.clearFeatureRenderer(downStairs);
                service.entityCreationService.addFeatureRenderer(downStairs);
            }
        }
    }

    /**
     * Returns the area of the first room whose decorator key is "starter", ignoring case, or null
     * when there is no such room.
     */
    private MapArea determineStartRoom(MapZone starterFloor)
    {
        ArrayList<PlacedRoom> rooms = starterFloor.map.rooms;
        ArrayList<PlacedRoom> hallways = starterFloor.map.hallways;

        PlacedRoom startRoom = rooms.stream().filter(x -> x.decoratorKey != null).filter(x -> x.decoratorKey.equalsIgnoreCase("starter")).findFirst().orElse(null);
        if (startRoom != null) return startRoom.mapArea();

        return null;
    }

    /**
     * Stores each floor under its Id. Null entries are logged and skipped rather than stopping the
     * loop.
     */
    private void cacheFloors(ArrayList<MapZone> floors)
    {
        for (var floor : floors)
        {
            if (floor == null)
            {
                Logger.logError("WARNING - cacheFloors, Attempt cache a null zone.");
                continue;
            }
            ZoneCache.instance.put(floor.Id, floor);
        }
    }

    /**
     * The first floor connects upward to the parent zone if one was given and to the overworld
     * otherwise; each later floor is linked to the one before it.
     */
    private void connectFloors(ArrayList<MapZone> floors, MapZone parentZone, MapPosition spawnPosition)
    {
        MapZone previousFloor = null;

        for (var floor : floors)
        {
            if (previousFloor == null)
            {
                if (parentZone != null)
                {
                    connectStairsToParentZone(floor, parentZone, spawnPosition);
                }
                else
                {
                    connectStairsToOverWorld(floor);
                }
            }
            else
            {
                connectStairs(previousFloor, floor);
            }

            previousFloor = floor;
        }
    }

    /**
     * The first floor's parent-side stairs get a zone reference to the parent, spawning at
     * spawnPosition. If the floor has no such stairs, nothing is linked.
     */
    private void connectStairsToParentZone(MapZone belowFloor, MapZone parentZone, MapPosition spawnPosition)
    {
        var floor1Stairs = getParentConnectionFeature(belowFloor);
        if (floor1Stairs == null) return;
        floor1Stairs.mapZoneReferenceComponent = new MapZoneReferenceComponent();
        floor1Stairs.mapZoneReferenceComponent.spawnPosition = spawnPosition;
        floor1Stairs.mapZoneReferenceComponent.zoneId = parentZone.Id;
    }

    /**
     * Instead of a zone reference, these stairs get an interaction whose single conditional effect
     * is "leavedungeon" with empty params.
     */
    private void connectStairsToOverWorld(MapZone belowFloor)
    {
        var floor1Stairs = getParentConnectionFeature(belowFloor);
        if (floor1Stairs == null) return;

        var immediateEffectReference = new ImmediateEffectReference();
        immediateEffectReference.type = ImmediateEffectBank.instance.get("leavedungeon");
        immediateEffectReference.params = new Params();

        var conditional = new ConditionalImmediateEffect(immediateEffectReference);
        floor1Stairs.playerInteractionComponent = new PlayerInteractionComponent();
        floor1Stairs.playerInteractionComponent.conditionalEffects.add(conditional);
    }

    /**
     * Skips stairs already linked to a sub-zone, such as a quest room's stairs, so the floor's own
     * stairs are the ones linked to the next floor.
     */
    public static Entity getChildConnectionFeature(MapZone zone)
    {
        // Returns null when no unlinked feature tagged "child_connect" exists.
        return zone.entities.stream().filter(x -> x.featureComponent != null && x.mapZoneReferenceComponent == null).filter(x -> x.featureComponent.feature.hasTag("child_connect")).findFirst().orElse(null);
    }

    /**
     * Prefers a feature tagged "parent_connect" and falls back to one tagged "stairs_up". Unlike
     * the child lookup, features that are already linked are not skipped.
     */
    public static Entity getParentConnectionFeature(MapZone zone)
    {
        Entity entity = zone.entities.stream().filter(x -> x.featureComponent != null).filter(x -> x.featureComponent.feature.hasTag("parent_connect")).findFirst().orElse(null);
        if (entity != null) return entity;
        return zone.entities.stream().filter(x -> x.featureComponent != null).filter(x -> x.featureComponent.feature.hasTag("stairs_up")).findFirst().orElse(null);
    }

    /**
     * Fills in only the entries that are still null, using the same stair lookups as floor
     * linking.
     */
    private void setEntryPoints(MapZone zone)
    {
        if (zone.downEntry == null)
        {
            var downStairs = getChildConnectionFeature(zone);
            if (downStairs != null) zone.downEntry = getEntryPosition(downStairs);
        }

        if (zone.upEntry == null)
        {
            var upStairs = getParentConnectionFeature(zone);
            if (upStairs != null) zone.upEntry = getEntryPosition(upStairs);
        }
    }

    /**
     * The entry tile is one column right of the feature's left edge, either just below its height
     * or one row above it. A feature at (10,4) with height 3 gives bottom (11,7) and top (11,3).
     */
    public static MapPosition getEntryPosition(Entity entryFeature)
    {
        FeatureComponent feature = entryFeature.featureComponent;

        int height = entryFeature.featureComponent.feature.height;
        MapPosition bottomPosition = entryFeature.getMapPosition().shift(1, height);
        MapPosition topPosition = entryFeature.getMapPosition().shift(1, -1);

        // Tags take priority, then key text is checked in order. Because "down" is tested before
        // "up", a key containing both gives the top position. Unmatched keys are logged and fall
        // back to bottom.
        if (feature.feature.tags.contains("enter_bottom")) return bottomPosition;
        if (feature.feature.tags.contains("enter_top")) return topPosition;

        var featureKey = feature.feature.key;
        if (featureKey.contains("down")) return topPosition;
        if (featureKey.contains("up")) return bottomPosition;
        if (featureKey.endsWith("in")) return topPosition;
        if (featureKey.endsWith("out")) return bottomPosition;
        if (featureKey.equals("player_spawn")) return topPosition;
        if (featureKey.equals("grimjaw_stairs")) return bottomPosition;

        Logger.information("Unrecognized stairs direction " + featureKey);

        return bottomPosition;
    }

    /**
     * Zone tags can turn off linking for a pair. Both stairs must be found; each missing side is
     * logged and nothing is linked.
     */
    private void connectStairs(MapZone aboveFloor, MapZone belowFloor)
    {
        if (aboveFloor.hasTag("no_child_connect") || belowFloor.hasTag("no_parent_connect"))
            return;

        Entity aboveStairs = getChildConnectionFeature(aboveFloor);
        Entity belowStairs = getParentConnectionFeature(belowFloor);

        if (aboveStairs == null)
            Logger.warning("Failed to find stairs down from above, from " + aboveFloor + " to " + belowFloor + ".");

        if (belowStairs == null)
            Logger.warning("Failed to find stairs up from below, from " + belowFloor + " to " + aboveFloor + ".");

        if (aboveStairs == null || belowStairs == null) return;

        // Entry positions are computed before the references are built, so each staircase spawns
        // the player at the other floor's entry tile.
        belowFloor.upEntry = getEntryPosition(belowStairs);
        aboveFloor.downEntry = getEntryPosition(aboveStairs);

        aboveStairs.mapZoneReferenceComponent = new MapZoneReferenceComponent();
        aboveStairs.mapZoneReferenceComponent.spawnPosition = belowFloor.upEntry;
        aboveStairs.mapZoneReferenceComponent.zoneId = belowFloor.Id;

        belowStairs.mapZoneReferenceComponent = new MapZoneReferenceComponent();
        belowStairs.mapZoneReferenceComponent.spawnPosition = aboveFloor.downEntry;
        belowStairs.mapZoneReferenceComponent.zoneId = aboveFloor.Id;
    }

}
