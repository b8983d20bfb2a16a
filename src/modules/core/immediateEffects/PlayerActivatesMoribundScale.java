package modules.core.immediateEffects;

import dot.DungeonRenderSharedData;
import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.dates.WorldTime;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.engine.component.RefreshHarvestComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapregion.MapRegionService;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.services.alignment.MonsterAlignmentService;
import dot.services.data.GlobalDataService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.sagohai.SagohaiCellarRoomDecorator;

/**
 * Effect that advances a moribund scale through its states: standard or aware, then one of plant,
 * storm or stone, then shadow, then disabled. A refresh component set on entering disabled holds
 * the standard feature.
 */
public class PlayerActivatesMoribundScale implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerActivatesMoribundScale", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity parent, Params params) {
        // state names the scale's current state. Each branch clears the previous state's entities
        // and floor, then builds the next state. An unrecognised state still gets an event
        // reference but otherwise changes nothing and reports success.
        String state = params.getStr("state");
        // Prepare an event reference if it doesn't have one.
        prepareEventReference(service, parent, params);
        List<String> standardStates = Arrays.asList("standard", "aware");
        if (standardStates.contains(state)) {
            // Cleanup runs before spawning because new entities share the same event reference and
            // would otherwise be removed straight away.
            cleanUp(service, parent, params);
            setStateSpecial(service, parent, params);
            return true;
        }
        List<String> specialStates = Arrays.asList("plant", "storm", "stone");
        if (specialStates.contains(state)) {
            cleanUp(service, parent, params);
            setStateShadow(service, parent, params);
            return true;
        }
        if (StringUtils.isEqual(state, "shadow")) {
            cleanUp(service, parent, params);
            setStateDisabled(service, parent, params);
            return true;
        }
        // Disabled changes nothing here and gives only feedback. The scale leaves it through the
        // refresh component set in setStateDisabled.
        if (StringUtils.isEqual(state, "disabled")) {
            SoundService soundService = service.soundService;
            OverheadTextService overheadTextService = service.overheadTextService;
            soundService.playSound("locker_1");
            overheadTextService.createOverheadText(parent, GameContextService.L("Disabled"));
            return true;
        }
        return true;
    }

    private void setStateDisabled(GameContextService service, Entity parent, Params params) {
        SoundService soundService = service.soundService;
        soundService.playSound("locker_10");
        // Swap to a scale which looks unattuned.
        EntityCreationService entityCreationService = service.entityCreationService;
        entityCreationService.swapFeature(parent, "moribund_scale_disabled");
        // Refresh the state after 8 hours.
        // Calculate the refresh time.
        WorldTime currentTime = WorldTime.create(service.worldTime.getTimeInTicks());
        currentTime.addHours(8);
        long refreshTimeStamp = currentTime.getTimeInTicks();
        // Create a refresh loot component.
        Feature resetFeature = FeatureBank.instance.getSafeWithWarning("moribund_scale_standard");
        // Pairs the standard scale feature with the timestamp eight hours ahead.
        parent.refreshLootComponent = new RefreshHarvestComponent(resetFeature, refreshTimeStamp);
    }

    private void setStateShadow(GameContextService service, Entity parent, Params params) {
        SoundService soundService = service.soundService;
        soundService.playSound("locker_10");
        ShadowMoribundScaleState state = new ShadowMoribundScaleState();
        state.spawn(service, parent, params);
    }

    private void prepareEventReference(GameContextService service, Entity parent, Params params) {
        // Add an event reference component if needed to make it easier to remove the entities from the previous state.
        if (parent.eventReferenceComponent == null) {
            UUID uuid = UUID.randomUUID();
            String eventReference = uuid.toString();
            parent.eventReferenceComponent = new EventReferenceComponent(eventReference);
        }
    }

    private void cleanUp(GameContextService service, Entity parent, Params params) {
        MapRegionService mapRegionService = service.mapRegionService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        TileMapService tileMapService = service.tileMapService;
        DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;

        // Remove existing entities, but not the scale.
        MapPosition position = parent.getMapPosition();
        String eventReference = parent.eventReferenceComponent.eventReference;
        // Features are placed at most 6 tiles from the scale along each axis and monsters within
        // 3, so a radius of 18 reaches well beyond them.
        List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(position, 18);
        List<Entity> eventEntities = nearbyEntities.stream()
            .filter(m -> m.eventReferenceComponent != null)
            .filter(m -> StringUtils.isEqual(m.eventReferenceComponent.eventReference, eventReference))
            // Make sure this isn't a moribund scale entity before we delete it.
            .filter(m -> m.featureComponent == null || !m.featureComponent.feature.key.startsWith("moribund_scale"))
            .collect(Collectors.toList());
        // Remove the entities.
        entityPlacerService.removeEntities(eventEntities);

        // Reset the floor tiles to a solid floor.
        MapPosition scalePosition = parent.getMapPosition();
        // Covers x-7 to x+6 around the scale. applyRandomFloor paints from x-6 to x+5 at most, so
        // every floor painted by an earlier state is overwritten.
        MapArea scaleArea = new MapArea(scalePosition.shift(-7, -7), 14, 14);
        TileMap activeMap = service.activeMap;
        FloorTexture floorStyle = FloorTextureBank.instance.getSafeWithWarning("cultists");
        activeMap.setFloor(scaleArea, floorStyle);
        // Calculate junctions.
        MapArea refreshFloorArea = scaleArea.expand(8);
        tileMapService.calculateJunctions(activeMap, refreshFloorArea);
        tileMapService.calculateFloorSubtile(activeMap, refreshFloorArea);
        dungeonRenderSharedData.renderGroundRedrawRequested = true;
    }

    private void setStateSpecial(GameContextService service, Entity parent, Params params) {
        SoundService soundService = service.soundService;
        soundService.playSound("locker_10");
      
        // Cycle to the next special state.
        int newState = getAndUpdateState(service);
        if (newState == 0) {
            PlantMoribundScaleState state = new PlantMoribundScaleState();
            state.spawn(service, parent, params);
            return;
        }
        if (newState == 1) {
            StormMoribundScaleState state = new StormMoribundScaleState();
            state.spawn(service, parent, params);
            return;
        }
        if (newState == 2) {
            StoneMoribundScaleState state = new StoneMoribundScaleState();
            state.spawn(service, parent, params);
            return;
        }       
    }

    /**
     * The counter lives in global data, so the cycle is shared by every scale rather than kept per
     * scale: plant, then storm, then stone, then plant again.
     */
    private int getAndUpdateState(GameContextService service) {
        GlobalDataService globalDataService = service.globalDataService;
        int currentState = -1;
        int lastState = globalDataService.getInt("moribund_scale_state", -1);
        // Select a new state based on the previous state (or randomly if it doesn't have a previous state).
        if (lastState == -1) {
            // Only when nothing is stored yet is the starting state picked at random.
            currentState = Utils.randInt(0, 2);
        } else {
            currentState = lastState + 1;
        }
        // If the current state is too large, reset it.
        if (currentState > 2) {
            currentState = 0;
        }
        // If it's too small, also reset it.
        if (currentState < 0) {
            currentState = 0;
        }
        // Update the global data.
        globalDataService.setData("moribund_scale_state", currentState);
        return currentState;
    }

    
    /**
     * Base for the special states. Each subclass paints a floor, places features and monsters
     * tagged with the scale's event reference, then swaps the scale's image.
     */
    static abstract class MoribundScaleState {

        abstract void spawn(GameContextService service, Entity parent, Params params);
      
        /**
         * Places up to countOfFeatures features, picked at random from featureIds, inside a square
         * of side 2*spreadRadius+1 around position. Fewer are placed once no valid tile remains. A
         * requiredFloorId of -1 turns the floor check off.
         */
        protected void addFeaturesToArea(GameContextService service, Entity parent, MapPosition position,
            List<String> featureIds, int countOfFeatures, int minRadiusFromCenter, int spreadRadius,
            int boundingBoxMargin, int requiredFloorId) {
            // minRadiusFromCenter is the minimum distance from the center along both the x and y axis.
            // spreadRadius is the furthest distance from the center along the x or y axis.
            // boundingBoxMargin is to make sure objects are spaced apart.
            TileMap activeMap = service.activeMap;
            EntityCreationService entityCreationService = service.entityCreationService;
            EntityPlacerService entityPlacerService = service.entityPlacerService;
            TileSelectionService tileSelectionService = service.tileSelectionService;
            MapRegionService mapRegionService = service.mapRegionService;

            // With spreadRadius 5 this is an 11x11 square running from x-5 to x+5.
            MapArea bounds = new MapArea(position.x - spreadRadius, position.y - spreadRadius, spreadRadius * 2 + 1, spreadRadius * 2 + 1);
            
            // Check if any nearby entities are too close to where we're trying to place new entities.
            int gridSize = spreadRadius * 2 + 1;
            boolean[][] grid = new boolean[gridSize][gridSize];
            // Assume that all of the tiles are valid to begin with.
            for (int x = 0; x < gridSize; x++) {
                for (int y = 0; y < gridSize; y++) {
                    grid[x][y] = true;
                }
            }
            // Get all nearby features that could block new objects from spawning.
            int searchRange = spreadRadius + 1;
            List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(position, searchRange).stream()
                .filter(m -> m.featureComponent != null)
                .filter(m -> m.lineDistanceTo(position) <= searchRange)
                .collect(Collectors.toList());
            // Remove any of the tiles that aren't already valid from the list of available tiles.
            for (Entity nearbyEntity : nearbyEntities) {
                MapPosition nearbyPosition = nearbyEntity.getMapPosition();
                // Converts map coordinates to grid indices, taking the square's top-left corner as
                // the origin.
                int gridX = nearbyPosition.x - (position.x - spreadRadius);
                int gridY = nearbyPosition.y - (position.y - spreadRadius);
                boolean isOutsideX = gridX < 0 || gridX >= gridSize;
                boolean isOutsideY = gridY < 0 || gridY >= gridSize;
                if (!isOutsideX && !isOutsideY) {
                    grid[gridX][gridY] = false;
                }
            }
            // Similar to a regular validator, but also accounts for reserved tiles and excludes certain tiles.
            MapPositionValidator validator = new MapPositionValidator() {
                @Override
                public boolean isValid(int x, int y) {
                    // Check if the tile is normally deemed valid to spawn on.
                    boolean isValidSpawn = activeMap.isValidSpawn(x, y);
                    if (!isValidSpawn) { return false; }
                    // Check the tile against the updated grid.
                    int gridX = x - (position.x - spreadRadius);
                    int gridY = y - (position.y - spreadRadius);
                    // Tiles outside the grid are not rejected by this check; only the other checks
                    // apply to them.
                    if (gridX >= 0 && gridX < gridSize && gridY >= 0 && gridY < gridSize) {
                        if (!grid[gridX][gridY]) {
                            return false;
                        }
                    }
                    // Make sure the map isn't reserved here already.
                    if (activeMap.tileReservation[x][y] > 0) {
                        return false;
                    }
                    // Make sure we're not too close to the center.
                    int xDist = Math.abs(x - position.x);
                    int yDist = Math.abs(y - position.y);
                    boolean isInsideMinRange = xDist <= minRadiusFromCenter && yDist <= minRadiusFromCenter;
                    if (isInsideMinRange) {
                        return false;
                    }
                    // If a floor id is required, check this matches.
                    if (requiredFloorId > -1) {
                        // The byte is widened before comparing, so an id outside the byte range
                        // can never match.
                        byte floorStyle = activeMap.floorStyle[x][y];
                        if (floorStyle != requiredFloorId) {
                            return false;
                        }
                    }
                    return true;
                }
            };
            // Add entities (plus a margin).
            String eventReference = parent.eventReferenceComponent.eventReference;
            
            int placed = 0;
            while (placed < countOfFeatures) {
                MapPosition tile = tileSelectionService.selectSpawnTile(activeMap, bounds, validator);
                // No valid tile is left, so stop instead of retrying.
                if (tile == null) { break; }
                String randomId = Utils.randomItem(featureIds);
                Feature feature = FeatureBank.instance.getSafeWithWarning(randomId);
                // A missing feature id skips this pick without counting it, and another random id
                // is tried.
                if (feature == null) { continue; }
                // Create and place the feature.
                Entity featureEntity = entityCreationService.feature(feature, tile, null);
                entityPlacerService.placeSimpleEntity(featureEntity);
                // Tagged so that cleanUp removes it when the scale changes state.
                featureEntity.eventReferenceComponent = new EventReferenceComponent(eventReference);
                // Reserve the surrounding tiles so that other objects won't spawn on them.
                if (boundingBoxMargin > 0) {
                    // These reservations are the only thing spacing out features placed in this
                    // call; the grid above is not updated with them.
                    MapUtil.reserveSurroundingArea(activeMap, tile, boundingBoxMargin, (byte) 5);
                }
                placed++;
            }
            // Remove the reserved tiles.
            if (boundingBoxMargin > 0) {
                // Cleared so the next call, with its own margin and floor rules, starts without
                // this call's reservations.
                MapUtil.clearTemporaryReservedTiles(activeMap);
            }
        }
      
        /**
         * Paints floorTexture over a 7x7 square centred on the scale, plus up to 6 random
         * rectangles that reach outside it.
         */
        protected void applyRandomFloor(GameContextService service, Entity parent, Params params, FloorTexture floorTexture) {
            MapPosition scalePosition = parent.getMapPosition();
            // Define a random floor pattern - square with some breakouts.
            MapPosition centerAreaTopLeftPosition = scalePosition.shift(-3, -3);
            MapArea centerArea = new MapArea(centerAreaTopLeftPosition, 7, 7);
            ArrayList<MapArea> areasToPaint = new ArrayList<>();
            areasToPaint.add(centerArea);     
            // Find some areas to "breakout" from the main square to make it look less uniform.
            int maxBreakouts = 6;
            int breakoutsFound = 0;
            // A candidate that stays inside the square is dropped. With at most 20 tries, fewer
            // than 6 breakouts may result.
            int maxAttempts = 20; // Stop trying if we find a whole load of overlaps.
            for (int i = 0; i < maxAttempts; i++) {
                // Stop if we've created enough extra areas.
                if (breakoutsFound >= maxBreakouts) { break; }
                // Generate random coordinates and size - allow negative shifts.
                int xShift = Utils.randIntNoZero(-3, 3);
                int yShift = Utils.randIntNoZero(-3, 3);
                // Generate a random width and height.
                int width = Utils.randInt(2, 6);
                int height = Utils.randInt(2, 6);
                // Calculate the container square belonging to the new area.
                int centerX = scalePosition.x + xShift;
                int centerY = scalePosition.y + yShift;
                // Example: xShift 3 with width 4 gives left x+1 and right x+4, which breaks out.
                // xShift 1 and yShift 1 with a 2x2 size give x to x+1 on both axes, which is
                // discarded.
                int left = centerX - width / 2;
                int top = centerY - height / 2;
                // At the extremes left reaches x-6 and right x+5, which stays inside the area
                // cleanUp resets.
                int right = left + width - 1;
                int bottom = top + height - 1;
                // Check that we've broken out of the center area.
                boolean breaksOut = (left < scalePosition.x - 3 || right > scalePosition.x + 3 
                    || top < scalePosition.y - 3 || bottom > scalePosition.y + 3);
                if (breaksOut) {
                    MapArea area = new MapArea(left, top, width, height);
                    areasToPaint.add(area);
                    breakoutsFound++;
                }
            }
            // Paint the new floor areas onto the map.
            TileMap activeMap = service.activeMap;
            for (MapArea area : areasToPaint) {
                activeMap.setFloor(area, floorTexture);
            }
            // Generate junctions for the new floor.
            TileMapService tileMapService = service.tileMapService;
            DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
            // Expanded by 8 so the refresh covers the breakouts, which reach up to 3 tiles past
            // the square, and their neighbours.
            MapArea refreshFloorArea = centerArea.expand(8);
            tileMapService.calculateJunctions(activeMap, refreshFloorArea);
            tileMapService.calculateFloorSubtile(activeMap, refreshFloorArea);
            dungeonRenderSharedData.renderGroundRedrawRequested = true;
        }

        /**
         * Spawns one group of a single randomly chosen monster type: 1-4 monsters, plus 1-2 more
         * when friendly. It stops early once the centre square has no free tile.
         */
        protected void spawnMonsters(GameContextService service, Entity parent, Params params, ArrayList<String> monsterKeys, 
            boolean isFriendly, boolean isShadow) {
            MapPosition scalePosition = parent.getMapPosition();
        
            EntityCreationService entityCreationService = service.entityCreationService;
            StatusEffectsService statusEffectsService = service.statusEffectsService;
            MonsterAlignmentService monsterAlignmentService = service.monsterAlignmentService;
            EntityPlacerService entityPlacerService = service.entityPlacerService;
            TileSelectionService tileSelectionService = service.tileSelectionService;

            MapArea centerArea = new MapArea(scalePosition.shift(-3, -3), 7, 7);
            MapArea wanderArea = new MapArea(scalePosition.shift(-4, -4), 9, 9);


            // Choose a random monster to spawn.
            String selectedMonsterKey = Utils.randomItem(monsterKeys);
            Monster selectedMonster = MonsterBank.instance.getSafeWithWarning(selectedMonsterKey);
            if (selectedMonster == null) { return; }
            // Spawn monsters.
            String eventReference = parent.eventReferenceComponent.eventReference;
            int toSpawn = Utils.randInt(1, 4);
            if (isFriendly) {
                toSpawn += Utils.randInt(1, 2);
            }
            for (int x = 0; x < toSpawn; x++) {
                MapPosition tile = tileSelectionService.selectSpawnTile(service.activeMap, centerArea);
                if (tile == null) { return; }
                // Create and place the monster.
                Entity monsterEntity = entityCreationService.monster(selectedMonster, tile, null);
                monsterEntity.mapBehaviorComponent.wanderArea = wanderArea;
                // Tagged so that cleanUp removes the monster when the scale changes state.
                monsterEntity.eventReferenceComponent = new EventReferenceComponent(eventReference);
                if (isFriendly) {
                    // Alignment is reset first, then the friendly effect is applied, then
                    // neutrality is cleared, so the monster ends up aligned with the player and
                    // not neutral.
                    monsterAlignmentService.resetAlignment(monsterEntity, "player");
                    // Fix the monster so that it stays friendly for the duration of the event.
                    statusEffectsService.applyEffectsFromDefinition(monsterEntity, null, "friendly");
                    monsterEntity.alignmentComponent.isNeutral = false;
                }
                if (isShadow) {
                    // Set before placement so the monster is placed with its shadow stat and
                    // sprite already applied.
                    monsterEntity.statsComponent.setBase(DefinedStatModifiers.IsShadow, 1.0);
                    GraphicsUtility.updateSpriteIfShadow(monsterEntity);
                }
                entityPlacerService.placeSimpleEntity(monsterEntity);
            }
        }

    }

    /**
     * Plant state: grass floor, then trees, bushes, rubble, edible plants and flowers, then
     * wildlife.
     */
    static class PlantMoribundScaleState extends MoribundScaleState {

        @Override
        void spawn(GameContextService service, Entity parent, Params params) {
            EntityCreationService entityCreationService = service.entityCreationService;
            // Apply grass floor tiles.
            FloorTexture grassFloorStyle = FloorTextureBank.instance.getSafe("grass");
            // The floor must be painted before addFeatures, which restricts rubble to grass tiles.
            applyRandomFloor(service, parent, params, grassFloorStyle);
            // Add plants/monsters.
            addFeatures(service, parent, params);
            addMonsters(service, parent, params);
            // Swap the scale for an image of a plant scale.
            entityCreationService.swapFeature(parent, "moribund_scale_plant");
        }

        private void addFeatures(GameContextService service, Entity parent, Params params) {
            MapPosition scalePosition = parent.getMapPosition();
            FloorTexture grassFloorStyle = FloorTextureBank.instance.getSafe("grass");
            // Add 8-12 trees.
            List<String> features = List.of("mountain_smalltree_01", "farm_appletree_empty");
            int count = Utils.randInt(8, 12);
            // A minimum radius of 3 with a spread of 5 keeps trees 4 to 5 tiles out along at least
            // one axis, clear of the 7x7 around the scale.
            addFeaturesToArea(service, parent, scalePosition, features, count, 3, 5, 1, -1);
            
            // Add 4-8 bushes.
            List<String> features1 = List.of("mountain_shrub_01", "squatshrub_01");
            int count1 = Utils.randInt(4, 8);
            addFeaturesToArea(service, parent, scalePosition, features1, count1, 2, 5, 1, -1);
            
            // Add 6-12 rubble but only on the grass tiles.
            List<String> features2 = List.of("temple_rubble_01", "temple_rubble_02", "temple_rubble_03",
                    "temple_rubble_04", "temple_rubble_05", "temple_rubble_06", "temple_rubble_07",
                    "temple_rubble_08");
            int count2 = Utils.randInt(6, 12);
            // With no margin and a minimum radius of 0, rubble may go on any grass tile within 4
            // except the scale's own tile.
            addFeaturesToArea(service, parent, scalePosition, features2, count2, 0, 4, 0, grassFloorStyle.id);
            
            // Get a random choice of edible plants.
            List<List<String>> possibleSets = new ArrayList<>(List.of(
                List.of("lillyweed", "feverfew"), List.of("nerine", "aloe_vera"), 
                List.of("stinkhorn", "sunblossom"), List.of("stipticus", "indigo_milkcap")));
            // Only one pair is chosen, so only those two plants appear.
            List<String> selectedSet = Utils.randomItem(possibleSets);
            int count3 = Utils.randInt(6, 8);
            addFeaturesToArea(service, parent, scalePosition, selectedSet, count3, 0, 4, 0, -1);                 
            
            // Add 2 to 6 lilies or daisies.
            List<String> features3 = List.of("daisy", "lily");
            int count4 = Utils.randInt(2, 6);
            addFeaturesToArea(service, parent, scalePosition, features3, count4, 1, 5, 0, -1);
        }

        private void addMonsters(GameContextService service, Entity parent, Params params) {
            Entity player = service.player;

            // Spawn only commonly spawning monsters.    
            ArrayList<String> monsterKeys = new ArrayList<>(List.of("bee", "turkey", "iguana_junior", "vine_snake", "squirrel"));

            // Select if the monster is friendly or aggressive.
            double friendlyChance = 0.25;
            // Example: Enalia attunement 0.5 and no Tyros gives 0.25 + 0.4 = 0.65. The chance is
            // never clamped, so large attunements push it above 1 or below 0.
            double enaliaAttunement = player.statsComponent.getTotal(DefinedStatModifiers.EnaliaAttunement);
            if (enaliaAttunement > 0) {
                friendlyChance += (enaliaAttunement * 0.8d);
            }
            double tyrosAttunement = player.statsComponent.getTotal(DefinedStatModifiers.TyrosAttunement);
            if (tyrosAttunement > 0) {
                friendlyChance -= (tyrosAttunement * 0.65d);
            }
            boolean isFriendly = Utils.roll(friendlyChance);

            // Thresholds: up to 0.04 spawns nothing, up to 0.14 spawns two groups, and anything
            // above spawns one group.
            double roll = Utils.randDouble();
            if (roll <= 0.04) {
                // No monsters.
                return;
            } else if (roll <= 0.14) {
                // Spawn 2 groups.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
                // Each call picks its own monster type, so the two groups may differ.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
            } else {
                // Spawn 1 group.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
            }
        }

    }

    /**
     * Storm state: burned floor, fires and bones, then fire frogs.
     */
    static class StormMoribundScaleState extends MoribundScaleState {

        @Override
        void spawn(GameContextService service, Entity parent, Params params) {
            // Place burned edge floors.
            FloorTexture floorStyle = FloorTextureBank.instance.getSafe("cultist_burned_edge");
            applyRandomFloor(service, parent, params, floorStyle);
            // Place some floor fires and bones. 
            addFeatures(service, parent, params);
            // Spawn frogs.
            addMonsters(service, parent, params);
            // Swap the scale for an image of a storm scale.
            EntityCreationService entityCreationService = service.entityCreationService;
            entityCreationService.swapFeature(parent, "moribund_scale_storm");
        }

        private void addFeatures(GameContextService service, Entity parent, Params params) {
            // Place some floor fires and bones.
            MapPosition scalePosition = parent.getMapPosition();
                
            // Place big fires on some of the tiles.
            PlaceFire placeFire = new PlaceFire();
            Params placeFireParams = new Params();
            placeFireParams.add("size", 5);
            placeFireParams.add("skipChance", 0.65);
            String eventReference = parent.eventReferenceComponent.eventReference;
            placeFireParams.add("eventReference", eventReference);
            placeFire.execute(service, parent, placeFireParams);

            // Place 4-8 groups of bones.
            List<String> features = List.of("gremlin_floorbones_01", "gremlin_floorbones_02",
                    "gremlin_floorbones_03", "gremlin_floorbones_04", "gremlin_floorbones_05",
                    "gremlin_floorbones_06", "gremlin_floorbones_07");
            int count = Utils.randInt(4, 8);
            addFeaturesToArea(service, parent, scalePosition, features, count, 0, 6, 0, -1);            
        }

        private void addMonsters(GameContextService service, Entity parent, Params params) {
            Entity player = service.player;

            // Spawn only commonly spawning monsters.    
            ArrayList<String> monsterKeys = new ArrayList<>(List.of("fire_frog", "fire_frog2", "fire_frog_baby"));

            // Select if the monster is friendly or aggressive.
            double friendlyChance = 0.2;
            double tyrosAttunement = player.statsComponent.getTotal(DefinedStatModifiers.TyrosAttunement);
            if (tyrosAttunement > 0) {
                // Here Tyros attunement raises the friendly chance, whereas in the plant state it
                // lowers it.
                friendlyChance += (tyrosAttunement * 0.6d);
            }            
            boolean isFriendly = Utils.roll(friendlyChance);
            
            double roll = Utils.randDouble();
            if (roll <= 0.04) {
                // No monsters.
                return;
            } else if (roll <= 0.14) {
                // Spawn 2 groups.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
            } else {
                // Spawn 1 group.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
            }
        }

    }

    static class StoneMoribundScaleState extends MoribundScaleState {

        @Override
        void spawn(GameContextService service, Entity parent, Params params) {
            // Place cave style floors.
            FloorTexture floorStyle = FloorTextureBank.instance.getSafe("cave2");
            // The floor is painted before addFeatures because rocks and ores are limited to cave2
            // tiles.
            applyRandomFloor(service, parent, params, floorStyle);
            // Place some floor rocks and ores. 
            addFeatures(service, parent, params);
            // Spawn cave monsters.
            addMonsters(service, parent, params);
            // Swap the scale for an image of a stone scale.
            EntityCreationService entityCreationService = service.entityCreationService;
            entityCreationService.swapFeature(parent, "moribund_scale_stone");
        }

        private void addFeatures(GameContextService service, Entity parent, Params params) {
            // Place some floor rocks and ores.
            MapPosition scalePosition = parent.getMapPosition();
                     
            // Only apply to the rock tiles.
            FloorTexture innerFloorStyle = FloorTextureBank.instance.getSafe("cave2");
            List<String> features = List.of("cave_rock_01", "cave_rock_02", "cave_rock_03");
            int count = Utils.randInt(18, 22);
            addFeaturesToArea(service, parent, scalePosition, features, count, 2, 5, 0, innerFloorStyle.id);
            // Add some mineable ores. Again, only to the rock tiles.
            List<String> features1 = List.of("grenzite", "zebrunium");
            int count1 = Utils.randInt(3, 6);
            // Ores use a margin of 1 so they spread apart; the rocks placed before them use none.
            addFeaturesToArea(service, parent, scalePosition, features1, count1, 2, 5, 1, innerFloorStyle.id);
            
        }

        private void addMonsters(GameContextService service, Entity parent, Params params) {
            Entity player = service.player;

            // Spawn only commonly spawning monsters.    
            ArrayList<String> monsterKeys = new ArrayList<>(List.of("cave_rat", "cave_beetle", "cave_spider", "charging_beetle", "mole"));

            // Select if the monster is friendly or aggressive.
            double friendlyChance = 0.25;
            double tyrosAttunement = player.statsComponent.getTotal(DefinedStatModifiers.TyrosAttunement);
            if (tyrosAttunement > 0) {
                friendlyChance += (tyrosAttunement * 0.8d);
            }            
            boolean isFriendly = Utils.roll(friendlyChance);
            
            double roll = Utils.randDouble();
            if (roll <= 0.04) {
                // No monsters.
                return;
            } else if (roll <= 0.14) {
                // Spawn 2 groups.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
            } else {
                // Spawn 1 group.
                spawnMonsters(service, parent, params, monsterKeys, isFriendly, false);
            }
        }

    }

    /**
     * Shadow state: floor and monsters only, with no features.
     */
    static class ShadowMoribundScaleState extends MoribundScaleState {

        @Override
        void spawn(GameContextService service, Entity parent, Params params) {
            // Place dark tree floors.
            FloorTexture floorStyle = FloorTextureBank.instance.getSafe("tree");
            applyRandomFloor(service, parent, params, floorStyle);
            // Spawn shadow or friendly monsters.
            addMonsters(service, parent, params);
            // Swap the scale for an image of a shadow scale.
            EntityCreationService entityCreationService = service.entityCreationService;
            entityCreationService.swapFeature(parent, "moribund_scale_shadow");
        }

        private void addMonsters(GameContextService service, Entity parent, Params params) {
            // Add shadows or friendlies.

            // Spawn only commonly spawning monsters.
            ArrayList<String> monsterKeys = new ArrayList<>(List.of("silt_strider", "undead_zombie", "lycan", "boto"));
            // Adds the sacred monster, when one exists, with the same chance of being picked as
            // the others.
            Monster sacredMonster = SagohaiCellarRoomDecorator.getSacredMonster();
            if (sacredMonster != null) {
                monsterKeys.add(sacredMonster.key);
            }
            // Select if the monster is friendly or aggressive.
            boolean isFriendly = Utils.roll(0.55);
            
            double roll = Utils.randDouble();
            if (roll <= 0.04) {
                // No monsters.
                return;
            }
            // Spawn 1 group.
            spawnMonsters(service, parent, params, monsterKeys, isFriendly, true);
        }

    }
}
