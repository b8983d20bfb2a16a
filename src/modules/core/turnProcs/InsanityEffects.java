/*
 * Runs at the start of the player's turns, semi-turns included, whenever the player's Insanity
 * subtotal is positive. Each run either counts down a cooldown kept in the active map's shared
 * behavior data, or rolls a chance that rises with insanity. A successful roll picks a random
 * monster type and spawns one copy, or a rare burst of copies, on explored tiles out of close
 * range. Each copy gets the illusion status effect with a random lifetime and is marked neutral. A
 * new cooldown is then stored.
 */
package modules.core.turnProcs;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.fieldofview.FieldOfView;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapregion.MapRegionService;
import dot.pathfinding.PathFinderService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Causes an insane player to hallucinate monsters.
 * The more insane the player is, the more likely for spooky monsters to appear.
 * Cannot spawn if any fake monster is nearby.
 */
public class InsanityEffects extends EntityProcStartTurn {

    private final GameContextService service;

    public InsanityEffects(GameContextService service) {
        super("Insanity", EntityProcType.PlayerOnly, 5);
        runSemiTurn = true;
        this.service = service;
    }

    /**
     * Key of the turn countdown in activeMap.sharedBehaviorData, so the counter is stored with the
     * active map.
     */
    private final String INSANITY_COOLDOWN = "insanity_cooldown";

    @Override
    public void execute(Entity entity) {
        // Both this and the non-player return below are checked before anything is read, even
        // though the proc type is already PlayerOnly.
        if (service.isOverworld) {
            return;
        }

        EntityPlacerService entityPlacerService = service.entityPlacerService;
        MapRegionService mapRegionService = service.mapRegionService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        EntityCreationService entityCreationService = service.entityCreationService;
        Entity player = service.player;
        FieldOfView playerFov = service.playerFov;
        BehaviorData sharedBehaviorData = service.activeMap.sharedBehaviorData;

        if (!entity.isPlayer()) {
            return;
        }

        StatsComponent statsComponent = entity.statsComponent;
        if (statsComponent == null) {
            return;
        }

        double insanity = statsComponent.getSubTotal(DefinedStatModifiers.Insanity);
        if (insanity <= 0) {
            return;
        }

        if (sharedBehaviorData == null) {
            return;
        }

        // A missing key reads as -1 and falls through to the roll just like 0. A positive value is
        // decremented and ends the turn with no spawn; for example, 3 is stored as 2.
        int cooldown = sharedBehaviorData.getInt(INSANITY_COOLDOWN, -1);
        if (cooldown > 0) {
            cooldown--;
            sharedBehaviorData.setInt(INSANITY_COOLDOWN, cooldown);
            return;
        }

        // The odds are squashed by x/(x+2) and capped at 0.25. Insanity 0.5 gives about
        // 0.466/2.466 ≈ 0.19. Insanity 1 gives 1.03/3.03 ≈ 0.34, which is capped to 0.25, so from
        // roughly 0.7 upward the roll is always 0.25.
        double spawnIllusionOdds = Math.pow(insanity, 1.15) + insanity * 0.03;
        spawnIllusionOdds = spawnIllusionOdds / (spawnIllusionOdds + 2.0);
        spawnIllusionOdds = Math.min(spawnIllusionOdds, 0.25);

        if (!Utils.roll(spawnIllusionOdds)) {
            return;
        }

        // One tile past the field-of-view radius; spawnIllusion recomputes the same value.
        int viewDistance = playerFov.viewRadius + 1;

        // Check no visible monsters with illusion
        MapPosition playerPosition = player.getMapPosition();
        // Counts entities with the illusion effect that also report isNearby within that radius of
        // the player.
        List<Entity> illusionCreatures = mapRegionService.getNearbyEntities(playerPosition, viewDistance).stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.statsComponent != null)
                .filter(x -> x.statusEffectComponent != null)
                .filter(x -> x.isNearby())
                .filter(x -> statusEffectsService.hasStatusEffect(x, "illusion"))
                .collect(Collectors.toList());
        if (!illusionCreatures.isEmpty()) {
            return;
        }

        Monster selectedMonster = selectMonster();
        if (selectedMonster == null) {
            return;
        }

        // getSafe gives null for a missing definition; that case is logged and the spawn
        // abandoned.
        StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe("illusion");
        if (statusEffect == null) {
            Logger.information("Failed to find status effect illusion.");
            return;
        }

        int numberToSpawn = 1;
        // One draw chooses among three outcomes, checked rarest first. At insanity 3,
        // superDuplicateChance is 0.0075 and extraDuplicateChance is 0.08. A draw of 0.005 then
        // gives randInt(5, 11), 0.05 gives randInt(2, 7), and anything higher spawns 1.
        double duplicateOdds = Utils.randDouble();
        double superDuplicateChance = 0.0025 + 0.0025 * (insanity - 1);
        double extraDuplicateChance = 0.04 + 0.02 * (insanity - 1);

        if (duplicateOdds <= superDuplicateChance) {
            numberToSpawn = Utils.randInt(5, 8 + (int) insanity);
        } else if (duplicateOdds <= extraDuplicateChance) {
            numberToSpawn = Utils.randInt(2, 4 + (int) insanity);
        }

        Logger.hiddenWarning("Spawn " + numberToSpawn + " illusions of type " + selectedMonster.name);

        // Each illusion picks its own tile, and one that finds no valid tile is skipped, so fewer
        // than numberToSpawn may appear while the cooldown is still set.
        for (int i = 0; i < numberToSpawn; i++) {
            spawnIllusion(service, selectedMonster, statusEffect);
        }

        // Higher insanity shortens the wait: insanity 2.7 truncates to 2 and gives 3 turns, and
        // insanity 4 or more hits the floor of 1.
        int cooldownTurns = 5 - (int) insanity;
        if (cooldownTurns < 1) {
            cooldownTurns = 1;
        }
        sharedBehaviorData.setInt(INSANITY_COOLDOWN, cooldownTurns);

    }

    private void spawnIllusion(GameContextService service, Monster selectedMonster, StatusEffectDefinition statusEffect) {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        EntityCreationService entityCreationService = service.entityCreationService;
        FieldOfView playerFov = service.playerFov;
        Entity player = service.player;

        MapPosition playerPosition = player.getMapPosition();
        int viewDistance = playerFov.viewRadius + 1;

        MapPosition tile = getIllusionSpawnTile(service, selectedMonster, viewDistance);
        if (tile == null) {
            return;
        }

        Entity illusionEntity = entityCreationService.monster(selectedMonster, tile, null);
        // The illusion is both target and source of its own effect.
        statusEffectsService.applyEffectsFromDefinition(illusionEntity, illusionEntity, statusEffect);
        ActiveStatusEffect matching = statusEffectsService.getFirstByKey(illusionEntity, "illusion");
        if (matching != null) {
            // The cast expects the illusion definition to produce a TurnActiveStatusEffect.
            TurnActiveStatusEffect matchingTurnActive = (TurnActiveStatusEffect) matching;
            int distance = playerPosition.lineDistanceTo(tile);
            // Farther tiles allow longer illusions: the lifetime is randInt(4, max(6, 2 +
            // distance)), so a tile 10 away allows up to 12 turns, and 4 or less keeps the upper
            // bound at 6.
            int maxTurns = Math.max(6, 2 + distance);
            matchingTurnActive.turns = Utils.randInt(4, maxTurns);
        }
        illusionEntity.alignmentComponent.isNeutral = true;
        entityPlacerService.placeSimpleEntity(illusionEntity);
    }

    /**
     * Chooses a spawn tile within a square region built around the player from the view distance.
     * The validator accepts a tile only if the whole monster footprint is a valid spawn and
     * explored, the tile is at least 8 away, it is hidden when the view radius is small, and a
     * path to the player exists.
     */
    private MapPosition getIllusionSpawnTile(GameContextService service, Monster selectedMonster, int viewDistance) {
        TileSelectionService tileSelectionService = service.tileSelectionService;
        PathFinderService pathFinderService = service.pathFinderService;
        TileMap activeMap = service.activeMap;
        FieldOfView playerFov = service.playerFov;
        Entity player = service.player;

        MapPosition playerPosition = player.getMapPosition();

        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                MapSize size = selectedMonster.size;
                // Every tile of the footprint is checked, starting at x,y and extending by the
                // monster's width and height in positive x and y.
                for (int xAdd = 0; xAdd < size.width; xAdd++) {
                    for (int yAdd = 0; yAdd < size.height; yAdd++) {
                        if (! activeMap.isValidSpawn(x + xAdd, y + yAdd)) {
                            return false;
                        }
                        if (! activeMap.isExplored(x + xAdd, y + yAdd)) {
                            return false;
                        }
                    }
                }

                // Rejects anything closer than line distance 8, so illusions never appear right
                // beside the player.
                if (playerPosition.lineDistanceTo(x, y) < 8) {
                    return false;
                }

                // With a view radius under 11, visible tiles are rejected so illusions appear out
                // of sight; larger radii allow visible tiles.
                if (viewDistance < 12 && playerFov.isVisible(x, y)) {
                    return false;
                }

                // A tile is kept only if createPath, given the monster's size and 60 as its last
                // argument, returns a path from it to the player.
                Path path = pathFinderService.createPath(activeMap, new MapPosition(x, y), playerPosition, selectedMonster.size, true, false, 60);
                if (path == null) {
                    return false;
                }

                return true;
            }
        };

        // The square's side is 2 × viewDistance + 3; for example, view radius 7 gives viewDistance
        // 8 and a 19 by 19 area.
        MapArea playerVisionArea = playerPosition.createArea(viewDistance * 2 + 3, viewDistance * 2 + 3);

        return tileSelectionService.selectSpawnTile(activeMap, playerVisionArea, validator);
    }

    /**
     * Draws keys at random without replacement until MonsterBank returns one. A missing key is
     * logged and another is tried, and null is returned only after all nineteen fail.
     */
    private Monster selectMonster() {
        // The list is rebuilt on every call, so removals from one call never affect the next.
        ArrayList<String> validCreatures = new ArrayList<>();
        validCreatures.add("black_bear");
        validCreatures.add("desert_scorpion_awake");
        validCreatures.add("iguana_junior");
        validCreatures.add("lazy_iguana");
        validCreatures.add("centipede");
        validCreatures.add("bee");
        validCreatures.add("sandshell_titan");
        validCreatures.add("ogre");
        validCreatures.add("scorpion");
        validCreatures.add("vine_snake_awake");
        validCreatures.add("wolf");
        validCreatures.add("sprite");
        validCreatures.add("turkey");
        validCreatures.add("cave_beetle");

        validCreatures.add("null_defender");
        validCreatures.add("null_champion");
        validCreatures.add("gremlin_grunt");
        validCreatures.add("gremlin_butcher");
        validCreatures.add("gremlin_flinger");

        // Randomly choose monster to spawn
        Monster selected = null;
        while (true) {
            if (validCreatures.isEmpty()) {
                Logger.information("No creatures left to spawn.");
                return null;
            }

            // Select a monster
            String selectedKey = Utils.randomItemAndRemove(validCreatures);

            selected = MonsterBank.instance.getSafeWithWarning(selectedKey);
            if (selected == null) {
                Logger.information("Failed to find creature " + selectedKey);
                continue;
            }

            break;
        }

        return selected;
    }

}
