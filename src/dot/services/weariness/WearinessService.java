/*
 * Tracks player weariness in service.playerWeariness as a fraction kept within 0 to 1. Travel
 * raises it by the result of getTravelWearinessIncrease, and reduceWeariness lowers it per call at
 * a rate that depends on the zone type. Once it reaches 1 on the overworld, checkForEvents makes
 * the player pass out. It picks a nearby castle or cave, or else a wilderness tile, and enters it
 * through a fade with two callbacks. The first moves the player and resets weariness before
 * wakeup. The second applies a random penalty event and the fatigued status afterwards.
 */
package dot.services.weariness;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerGearDamaged;
import dot.events.PlayerGearScattered;
import dot.events.PlayerGoldMissing;
import dot.events.PlayerSuppliesMissingMajor;
import dot.events.PlayerSuppliesMissingMinor;
import dot.events.WearinessEvent;
import dot.gamestate.transition.blackout.DungeonEntryFadeDetails;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.OverworldMovementDetails;
import dot.interaction.notification.NotificationType;
import dot.mapregion.MapRegionService;
import dot.pathfinding.PathFinderService;
import dot.player.PlayerExperienceService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.ICommand;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class WearinessService {
    private final GameContextService service;

    public WearinessService(GameContextService gameContextService){
        this.service = gameContextService;
    }

    /**
     * Clamps at zero. A negative amount raises weariness and is not capped at 1 here.
     */
    public void remove(double amount){

        service.playerWeariness -= amount;
        if (service.playerWeariness <= 0){ service.playerWeariness = 0; }

    }

    /**
     * Only city, farm and keepers count as friendly. Null is not friendly.
     */
    public static boolean isFriendlyDungeonType(String dungeonType){
        if (dungeonType == null) { return false; }

        boolean result = StringUtils.isEqual(dungeonType, "city")
            || StringUtils.isEqual(dungeonType, "farm")
            || StringUtils.isEqual(dungeonType, "keepers");

        return result;
    }

    /**
     * Does nothing once weariness is already zero. Friendly dungeon types use the city rate, and
     * every other zone uses the normal rate.
     */
    public void reduceWeariness(int ticks){

        MapZone currentZone = service.currentZone;
        if (service.playerWeariness <= 0) { return; }

        String type = currentZone.dungeonType;
        if (isFriendlyDungeonType(type)){
            cityReduction(ticks);
            return;
        }

        normalReduction(ticks);
    }

    /**
     * Each call subtracts a fixed 100 × (0.0001 / 3) ≈ 0.00333 whatever the tick count. About 300
     * calls clear full weariness.
     */
    private void cityReduction(int ticks){

        int turnsForOnePercent = 3;
        double rate = 0.0001 / turnsForOnePercent;
        double wearinessReduction = 100 * rate;
        service.playerWeariness -= wearinessReduction;
        if (service.playerWeariness < 0){ service.playerWeariness = 0; }
    }

    /**
     * Recovery only happens within 2 hours of the last wisdom gain. The rate is 0.0001 / 100 =
     * 0.000001 per tick, so 1000 ticks remove 0.001.
     */
    private void normalReduction(int ticks){

        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        WorldTime worldTime = service.worldTime;

        long lastWisdomGain = playerExperienceService.lastGainedWisdom;
        double passedHours = worldTime.getPassedHours(lastWisdomGain);
        if (passedHours > 2){ return; }

        double turnsForOnePercent = 100;
        double rate = 0.0001 / turnsForOnePercent;
        double wearinessReduction = ticks * rate;
        service.playerWeariness -= wearinessReduction;
        if (service.playerWeariness < 0){ service.playerWeariness = 0; }
    }

    /**
     * Requires full weariness, a living player and the overworld. Returns true only when the
     * pass-out sequence has been started.
     */
    public boolean checkForEvents(){

        if (service.playerWeariness < 1) { return false; }
        if (service.player.isDead()) { return false; }
        if (!service.isOverworld) { return false; }

        MapPosition playerMapPosition = service.player.getMapPosition();
        // The region query is coarse, so a strict distance filter (< 10) follows.
        List<Entity> nearbyOverworldEntities = service.mapRegionService.getNearbyEntities(playerMapPosition, 10);

        List<Entity> overworldEntities = nearbyOverworldEntities.stream()
            .filter(x -> x.distanceTo(service.player) < 10)
            .collect(Collectors.toList());

        List<MapPosition> possibleCastles = overworldEntities.stream()
            .filter(x -> x.overworldLocationComponent != null)
            .filter(x -> x.overworldLocationComponent.isNonWildernessDungeon())
            .filter(x -> x.overworldLocationComponent.isDungeonType("castle"))
            .map(x -> x.getMapPosition())
            .collect(Collectors.toList());

        List<MapPosition> possibleCaves = overworldEntities.stream()
            .filter(x -> x.overworldLocationComponent != null)
            .filter(x -> x.overworldLocationComponent.isNonWildernessDungeon())
            .filter(x -> x.overworldLocationComponent.isDungeonType("cave"))
            .map(x -> x.getMapPosition())
            .collect(Collectors.toList());


        ArrayList<MapPosition> possibleDungeons = new ArrayList<>();
        possibleDungeons.addAll(possibleCastles);
        possibleDungeons.addAll(possibleCaves);

        // The chance of picking a dungeon is 0.25, plus 0.1 with two or more candidates and
        // another 0.1 with three or more. With 3 candidates the chance is 0.45. With no
        // candidates, or a failed roll, a wilderness tile is chosen instead and didSelectDungeon
        // stays false.
        boolean didSelectDungeon = false;
        double dungeonSelectionChance = 0.25;
        if (possibleDungeons.size() > 1){ dungeonSelectionChance += 0.1; }
        if (possibleDungeons.size() > 2){ dungeonSelectionChance += 0.1; }

        MapPosition selected = null;
        if (possibleDungeons.isEmpty() == false
            && Utils.roll(dungeonSelectionChance) == true){
            didSelectDungeon = true;
            selected = Utils.randomItem(possibleDungeons);
        }
        else {
            ArrayList<MapPosition> wildernessLocations = getPossibleWildernessTiles();
            selected = Utils.randomItem(wildernessLocations);
        }

        // With no selection there is no pass-out and false is returned.
        if (selected == null) { return false; }

        Entity location = service.overworldMovementService.getLocationAtTile(selected, true);
        OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;

        // Copies into effectively final locals so the lambdas below can capture them.
        MapPosition finalSelected = selected;
        // Runs before wakeup. It clears the occupied cell at the position captured before the
        // move, then sets both the entity position and the stored overworld position. Weariness is
        // reset to randInt(4, 12) / 100.0, so a roll of 7 gives 0.07.
        ICommand movePlayer = () -> {

            Vector2D playerPosition = service.player.mapSpatialComponent.position;
            service.activeMap.occupied[playerMapPosition.x][playerMapPosition.y] = null;
            playerPosition.x = finalSelected.x;
            playerPosition.y = finalSelected.y;

            MapPosition overworldPosition = service.overworldData.playerPosition;
            overworldPosition.x = finalSelected.x;
            overworldPosition.y = finalSelected.y;
            service.playerWeariness = Utils.randInt(4, 12) / 100.0;
        };

        boolean finalDidSelectDungeon = didSelectDungeon;
        // Runs after wakeup. Only a dungeon destination shuffles the player's position. Every
        // pass-out then notifies, triggers an event and applies fatigued if that effect exists in
        // the bank.
        ICommand onEntry = () -> {

            if (finalDidSelectDungeon){ randomizePosition(); }

            service.notificationService.addMessage(GameContextService.L("You pass out from exhaustion, waking up several hours later."), NotificationType.Standard);
            triggerEvent();

            var fatigued = StatusEffectBank.instance.get("fatigued");
            if (fatigued != null){ service.statusEffectsService.applyEffects(service.player, service.player, fatigued, false); }

        };

        service.soundService.playSound("weariness");
        enterDungeon(overworldLocation, movePlayer, onEntry);

        return true;
    }

    /**
     * Gold missing is always a candidate. A threatened player risks only minor supply loss, while
     * an unthreatened one also risks major supply loss and damaged or scattered gear. Candidates
     * failing isValid are dropped before one is picked.
     */
    private void triggerEvent(){

        ArrayList<WearinessEvent> possibleEvents = new ArrayList<>();
        possibleEvents.add(new PlayerGoldMissing());

        boolean isPlayerThreatened = isPlayerThreatened();
        if (isPlayerThreatened){ possibleEvents.add(new PlayerSuppliesMissingMinor()); }
        else {
            possibleEvents.add(new PlayerSuppliesMissingMajor());
            possibleEvents.add(new PlayerGearDamaged());
            possibleEvents.add(new PlayerGearScattered());
        }

        possibleEvents = possibleEvents.stream()
            .filter(x -> x.isValid(service))
            .collect(Collectors.toCollection(ArrayList::new));

        WearinessEvent selectedEvent = Utils.randomItem(possibleEvents);
        if (selectedEvent == null) { return; }

        selectedEvent.execute(service);
    }

    /**
     * More than 15 monsters within 10 tiles counts as a threat without any pathing. Otherwise the
     * first monster that createPath links to the player, with limit 35, makes this true.
     */
    private boolean isPlayerThreatened(){

        TileMap map = service.activeMap;
        Entity player = service.player;
        MapPosition playerPosition = player.getMapPosition();
        MapRegionService mapRegionService = service.mapRegionService;
        PathFinderService pathFinderService = service.pathFinderService;

        int searchRange = 10;
        List<Entity> nearbyEnemies = mapRegionService.getNearbyEntities(player.getMapPosition(), searchRange).stream()
            .filter(x -> x.monsterComponent != null)
            .filter(x -> x.distanceTo(service.player) <= searchRange)
            .collect(Collectors.toList());

        if (nearbyEnemies.size() > 15){ return true; }

        for (Entity nearbyEnemy : nearbyEnemies) {

            Path path = pathFinderService.createPath(map, service.player.getMapPosition(), nearbyEnemy.getMapPosition(),
                new MapSize(1,1), false, false, 35);

            if (path != null){ return true; }
        }

        return false;
    }

    /**
     * Looks for a spawn tile in a 50×50 area around the player. The player is moved only if a tile
     * is found and a path to it exists with limit 80, and otherwise stays put.
     */
    private void randomizePosition(){

        TileMap map = service.activeMap;
        Entity player = service.player;
        PathFinderService pathFinderService = service.pathFinderService;
        TileSelectionService tileSelectionService = service.tileSelectionService;
        EntityMovementService movementService = service.movementService;
        CameraSlideService cameraSlideService = service.cameraSlideService;

        MapPosition playerPosition = player.getMapPosition();
        MapArea spawnArea = playerPosition.createArea(50,50);
        MapPosition newPlayerPosition = tileSelectionService.selectSpawnTile(map, spawnArea);

        if (newPlayerPosition == null) { return; }

        Path path = pathFinderService.createPath(map, service.player.getMapPosition(), newPlayerPosition,
            new MapSize(1,1), true, false, 80);

        if (path == null) { return; }

        movementService.moveEntity(map, service.player, newPlayerPosition.x, newPlayerPosition.y);
    }

    /**
     * Stops the music and shows overhead text. The entry neither autosaves nor passes time and has
     * no text or immediate effects. movePlayer runs before wakeup and onEntry after it.
     */
    private void enterDungeon(OverworldLocation overworldLocation, ICommand movePlayer, ICommand onEntry){

        var gameStateService = service.gameStateService;
        var overheadTextService = service.overheadTextService;
        var player = service.player;
        var musicService = service.musicService;

        musicService.stopMusic();
        overheadTextService.createOverheadText(GameContextService.L("Exhausted"), new Color(0xEAA374), 4);

        DungeonEntryDetails dungeonEntryDetails = new DungeonEntryDetails();
        dungeonEntryDetails.autoSave = false;
        dungeonEntryDetails.passTime = false;
        dungeonEntryDetails.enterLocation = overworldLocation;
        dungeonEntryDetails.text = null;
        dungeonEntryDetails.immediateEffects = new ArrayList<>();

        DungeonEntryFadeDetails fadeDetails = new DungeonEntryFadeDetails();
        fadeDetails.onDungeonEntryBeforeWakeup = movePlayer;
        fadeDetails.onDungeonEntryAfterWakeup = onEntry;
        fadeDetails.fadeSpeed = 0.7;

        gameStateService.enterDungeonWithFade(dungeonEntryDetails, fadeDetails);
    }

    /**
     * Scans a square of radius 8 on the overworld zone map. It keeps tiles that are not blocked,
     * not road and not the position of a non-wilderness dungeon entity that has a map behavior
     * component.
     */
    private ArrayList<MapPosition> getPossibleWildernessTiles() {

        int searchRange = 8;
        MapRegionService mapRegionService = service.mapRegionService;
        Entity player = service.player;

        MapPosition playerLocation = player.getMapPosition();
        int overworldZoneId = service.overworldData.overworldZoneId;
        MapZone overworldZone = ZoneCache.instance.get(overworldZoneId);
        TileMap map = overworldZone.map;
        boolean[][] isRoad = service.overworldData.isRoad;

        // Queries radius 9, then keeps entities at distance 8 or less.
        List<Entity> nearbyOverworldEntities = mapRegionService.getNearbyEntities(playerLocation, searchRange + 1);
        List<Entity> overworldEntities = nearbyOverworldEntities.stream()
            .filter(x -> x.distanceTo(service.player) <= searchRange)
            .collect(Collectors.toList());

        List<MapPosition> disallowedLocations = overworldEntities.stream()
            .filter(x -> x.mapBehaviorComponent != null)
            .filter(x -> x.overworldLocationComponent != null && x.overworldLocationComponent.isNonWildernessDungeon())
            .map(x -> x.getMapPosition())
            .collect(Collectors.toList());

        ArrayList<MapPosition> possibleLocations = new ArrayList<>();
        for (int x = -searchRange; x <= searchRange; x++) {

            int xCo = playerLocation.x + x;
            // Together with the y check, only tiles at least 3 away on both axes survive. That is
            // four 6×6 corner blocks, at most 144 tiles. For example (dx 3, dy −5) is kept and (dx
            // 5, dy 1) is skipped.
            if (Math.abs(x) < 3){ continue; }

            for (int y = -searchRange; y <= searchRange; y++) {

                if  (Math.abs(y) < 3){ continue; }
                int yCo = playerLocation.y + y;

                if (map.isBlocked(xCo, yCo)) { continue; }
                if (isRoad[xCo][yCo]) { continue; }

                boolean occupied = disallowedLocations.stream().anyMatch(d -> d.isEqualTo(xCo, yCo));
                if (occupied){ continue; }

                possibleLocations.add(new MapPosition(xCo, yCo));
            }
        }

        return possibleLocations;
    }

    /**
     * The base is terrainTurnCost / 650 scaled by 1 plus the wearinessmultiplier stat. The
     * fortitude, wisdom and road terms are each subtracted from 1. For example, cost 650 with no
     * stat multiplier gives base 1. Then fortitude 30 gives 0.35, wisdom 50 gives 0.3 and a road
     * gives 0.25, so the multiplier is 0.1 and the increase is 0.1. The road is judged at the
     * player's current map position.
     */
    public WearinessCalculation getTravelWearinessIncrease(OverworldMovementDetails movementDetails){

        StatsComponent playerStats = service.player.statsComponent;
        double base = movementDetails.terrainTurnCost / 650.0;

        double baseMultiplier = 1 + playerStats.getTotal(DefinedStatModifiers.OverworldWearinessMultiplier);
        base *= baseMultiplier;

        final MapPosition overworldPosition = service.player.getMapPosition();
        final boolean isRoad = service.overworldData.isRoad[overworldPosition.x][overworldPosition.y];

        final double baseFortitude = playerStats.getTotal(DefinedStatModifiers.TravelFortitude);
        double travelFortitude = baseFortitude;
        double roadFortitudeBonus = 0;
        if (isRoad){
            roadFortitudeBonus = playerStats.getTotal("OverworldRoadTravelFortitude");
            travelFortitude += roadFortitudeBonus;
        }

        // f / (f + 30) grows towards 1 as fortitude rises, so after scaling this term approaches
        // 0.7. Fortitude 30 gives 0.5 × 0.7 = 0.35.
        double fortitudeMultiplier = travelFortitude / (travelFortitude + 30.0);
        fortitudeMultiplier *= 0.7;

        // Wisdom is capped at 50, so this term peaks at 50 / 100 × 0.6 = 0.3.
        int wisdomLevel = Math.min(service.playerSkills.wisdom, 50);
        double wisdomMultiplier = wisdomLevel / (wisdomLevel + 50.0);
        wisdomMultiplier *= 0.6;

        double roadMultiplier = 0;
        if (isRoad){ roadMultiplier = 0.25; }

        double multiplier = 1.0;
        multiplier -= fortitudeMultiplier;
        multiplier -= wisdomMultiplier;
        multiplier -= roadMultiplier;

        // The terms can sum past 1, up to nearly 0.7 + 0.3 + 0.25, so the floor keeps travel from
        // lowering weariness.
        multiplier = Math.max(0, multiplier);

        double finalValue = base * multiplier;

        // Returns every intermediate term alongside finalValue so callers can read each factor
        // separately.
        WearinessCalculation details = new WearinessCalculation();
        details.base = base;
        details.baseFortitude = baseFortitude;
        details.roadFortitudeBonus = roadFortitudeBonus;
        details.totalFortitude = travelFortitude;
        details.fortitudeMultiplier = fortitudeMultiplier;
        details.finalValue = finalValue;
        details.wisdomMultiplier = wisdomMultiplier;
        details.roadMultiplier = roadMultiplier;

        return details;
    }

    /**
     * Adds the computed increase and caps the total at 1, the level at which checkForEvents can
     * trigger.
     */
    public void increaseWeariness(OverworldMovementDetails movementDetails){

        WearinessCalculation details = getTravelWearinessIncrease(movementDetails);
        service.playerWeariness += details.finalValue;
        if (service.playerWeariness >= 1){ service.playerWeariness = 1; }
    }
}
