package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.chaining.Chain;
import dot.chaining.chainitems.CommandChainItem;
import dot.chaining.chainitems.TimerChainItem;
import dot.combat.RefreshStatsService;
import dot.combat.animation.animations.SlideAwayFromEnemyAnimation;
import dot.combat.animation.animations.SlideTowardsEnemyAnimation;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.dates.WorldTime;
import dot.data.items.ItemStack;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.RefreshHarvestComponent;
import dot.engine.component.TimerComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapregion.MapRegionService;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * One swing of an axe at a tree. The running chop count lives on the tree's feature as the
 * "chop_count" flag, so progress carries over between swings. The tree falls on the swing that
 * brings the count to the "chops" param, which defaults to 3.
 */
public class PlayerChopsTree implements ImmediateEffectFactory {

    private static final int DEFAULT_CHOPS = 3; // Default number of chops needed
    private static final int HAUNT_FIRST_CHOP = 3; // First chop that can wake a haunted tree
    private static final double HAUNT_MINIMUM_ODDS = 0.10; // Odds at the first ripe haunt chop
    private static final double HAUNT_MAXIMUM_ODDS = 0.45; // Odds when one further chop would fell
    private static final int HAUNT_MINIMUM_DISTANCE = 2; // Closest spawn distance for a chopper ghost
    private static final int HAUNT_MAXIMUM_DISTANCE = 5; // Farthest spawn distance for a chopper ghost
    private static final double SHROUD_STEP = 1.0; // Vision loss per chop once a tree is haunted
    private static final double SHROUD_MAXIMUM = 8.0; // Deepest vision loss the shroud reaches

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerChopsTree", this);
    }

    @Override
    public boolean execute(GameContextService g, Entity target, Params data) {
        EntityMovementService entityMovementService = g.movementService;
        EntityPlacerService entityPlacerService = g.entityPlacerService;
        EntityCreationService entityCreationService = g.entityCreationService;
        NotificationService notificationService = g.notificationService;
        OverheadTextService overheadTextService = g.overheadTextService;
        PlayerInventory playerInventory = g.playerInventory;
        SoundService soundService = g.soundService;
        PlayerStateService playerStateService = g.playerStateService;
        Entity player = g.player;
        // Acts only from Waiting. Execute sets PlayerAttacking until the chain ends the turn, so a
        // call made during a running swing is ignored rather than chopping twice.
        if (!playerStateService.inState(PlayerState.Waiting)) return true;

        ItemStack weapon = player.getWeaponStack(); // Check axe
        if (weapon == null || !weapon.itemData.isType("axe")) {
            overheadTextService.createOverheadText(target, GameContextService.L("Requires axe")); // Axe needed
            return true;
        }

        // Face the tree to chop
        entityMovementService.faceEntity(player, target.getMapPosition());

        // Get the tree entity
        FeatureComponent trunkFeatureComponent = target.featureComponent;
        // Without a feature component there is nowhere to keep the chop count, so this reports
        // false and does not swing.
        if (trunkFeatureComponent == null) {
            Logger.warning("Tree entity has no feature component"); // No feature component
            return false;
        }

        // Track the chop count on the tree feature
        String chopFlagStr = trunkFeatureComponent.getFlag("chop_count");
        int currentChops = 0;
        if (chopFlagStr != null) {
            // A flag that is not a plain integer makes parseInt throw NumberFormatException.
            currentChops = Integer.parseInt(chopFlagStr);
        }

        int chopsNeeded = data.getInt("chops", DEFAULT_CHOPS);
        int multiChops = 1; // Fast cutting bonus
        // Trees with resistsFastCutting always take exactly one chop per swing.
        if (!data.getBoolean("resistsFastCutting", false)) {
            // The stat total is truncated toward zero, so 1.9 gives 1 and two chops per swing. A
            // negative total is clamped, so a swing never counts fewer than one chop.
            int chopsPerSwing = (int) player.statsComponent.getTotal(DefinedStatModifiers.FastTreeCutting); // Woodcutting bonus
            multiChops = Math.max(1, 1 + chopsPerSwing);
        }

        int firstHit = currentChops + 1; // First chop this swing
        // Capped at chopsNeeded so the stored count never passes the felling chop. For example,
        // with 1 chop done, 3 per swing and 3 needed, firstHit is 2, lastHit is 3, and the tree
        // falls. If the stored count already equals chopsNeeded, firstHit ends up above lastHit.
        // The per-chop haunt loops then do nothing, but the tree still falls.
        int lastHit = Math.min(currentChops + multiChops, chopsNeeded); // Final chop this swing
        // Written before the animation chain runs, so the count is already advanced when the
        // swing's commands fire.
        trunkFeatureComponent.addFlag("chop_count", String.valueOf(lastHit));

        // Set PlayerAttacking state
        playerStateService.setState(PlayerState.PlayerAttacking);

        // Play chop animation chain
        boolean treeWouldFall = lastHit >= chopsNeeded;
        playChopAnimation(g, player, target, treeWouldFall, data, firstHit, lastHit, chopsNeeded);
        return true;
    }

    /**
     * Queues the whole swing as one chain, and the order matters. The haunt step runs before
     * fellTree, so ghosts are placed around the tree while it still stands. The turn ends only
     * after the slide back, which keeps the player in PlayerAttacking for the whole swing.
     */
    private void playChopAnimation(GameContextService g, Entity player, Entity tree, boolean treeWouldFell, Params params, int firstHit, int lastHit, int chopsNeeded) {
        SoundService soundService = g.soundService;
        PlayerStateService playerStateService = g.playerStateService;
        EntityCreationService entityCreationService = g.entityCreationService;
        EntityPlacerService entityPlacerService = g.entityPlacerService;

        Chain chain = new Chain(g, "Chop Tree"); // Chop animation chain

        // Slide player toward tree
        Vector2D treeCenterPos = tree.getCenterPosition();
        SlideTowardsEnemyAnimation slideTo = new SlideTowardsEnemyAnimation(player, treeCenterPos);
        TimerChainItem slideToItem = new TimerChainItem(g, "Slide to tree", slideTo);
        chain.thenExecuteAndWaitOn(slideToItem);

        // Play chop sound effect
        chain.thenExecute(new CommandChainItem("Play chop sound", () -> {
            String[] soundEffects = new String[] {"chop_wood_1_1", "chop_wood_1_2", "chop_wood_1_3", "chop_wood_1_4", "chop_wood_1_5"};
            String soundEffect = Utils.randomItem(soundEffects);
            soundService.playSound(soundEffect);
        }));

        // Play chop animation on tree
        chain.thenExecute(new CommandChainItem("Play chop animation", () -> {
            AnimationContext choppedTrunkAnimContext = ImageBank.instance.getAnimationSafe("tree_chop_hit");
            if (choppedTrunkAnimContext != null) {
                Entity choppedTrunkAnimEntity = entityCreationService.createAnimationFromPosition(choppedTrunkAnimContext, tree.getMapPosition(), tree.getMapPosition(), tree.getMapSize());
                entityPlacerService.placeSimpleEntity(choppedTrunkAnimEntity, true);
            }
        }));

        // Wake haunting ghosts as the tree is chopped
        chain.thenExecute(new CommandChainItem("Haunt the chopper", () -> hauntChopper(g, tree, params, firstHit, lastHit, chopsNeeded)));

        // Delay and play tree fall sound if the tree will be felled
        if (treeWouldFell) {
            // A short pause before the fall sound; felling follows straight after it.
            chain.thenWait("Tree fall delay", 50);
            chain.thenExecute(new CommandChainItem("Play tree fall sound", () -> soundService.playSound("wood_05"))); // Tree falling sound
        }

        // Fell tree if it will be felled
        if (treeWouldFell) {
            chain.thenExecute(new CommandChainItem("Fell tree", () -> fellTree(g, tree, params)));
        }

        // Delay before slide back
        chain.thenWait("Chop delay", 100);

        // Slide player back
        SlideAwayFromEnemyAnimation slideFrom = new SlideAwayFromEnemyAnimation(player);
        TimerChainItem slideFromItem = new TimerChainItem(g, "Slide back", slideFrom);
        chain.thenExecuteAndWaitOn(slideFromItem);

        // End player turn
        chain.thenExecute(new CommandChainItem("End turn", () -> {
            playerStateService.endTurn(EndTurnReason.Standard);
        }));

        // Run the chain through a timer entity
        Entity timerEntity = new Entity();
        // The chain advances only while its timer entity is in the entity manager. Without
        // addEntity nothing queued above plays and the turn never ends.
        timerEntity.timerComponent = new TimerComponent(chain, true);
        EntityManager.instance.addEntity(timerEntity);
    }

    // Wakes the tree's ghosts as the tree is chopped. Each chop deepens the shroud, and each
    // chop may spawn a chopper ghost. The felling chop always wakes one.
    private void hauntChopper(GameContextService g, Entity tree, Params params, int firstHit, int lastHit, int chopsNeeded) {
        String shroudEffect = params.getStr("shroudEffect", null);

        // Each chop this swing deepens the shroud
        if (shroudEffect != null) {
            // The shroud deepens once per chop, not once per swing, so a three-chop swing deepens
            // it three times. It applies even when the tree has no hauntMonster.
            for (int chop = firstHit; chop <= lastHit; chop++) {
                deepenShroud(g, shroudEffect);
            }
        }

        String hauntMonster = params.getStr("hauntMonster", null);
        if (hauntMonster == null) return; // Tree not haunted

        // Roll per chop whether a ghost wakes this swing
        int ghosts = 0;
        // Each chop rolls separately, so one swing can wake several ghosts.
        for (int chop = firstHit; chop <= lastHit; chop++) {
            if (rollHaunt(chop, chopsNeeded)) ghosts++;
        }
        if (ghosts == 0) return;

        spawnHaunts(g, tree, hauntMonster, ghosts);
    }

    private void deepenShroud(GameContextService g, String shroudEffect) {
        StatusEffectsService statusEffectsService = g.statusEffectsService;
        RefreshStatsService refreshStatsService = g.refreshStatsService;
        Entity player = g.player;

        // Look up an existing shroud before applying, so it can be deepened
        TurnActiveStatusEffect existingShroud = statusEffectsService.getFirstTurnActiveByKey(player, shroudEffect);

        // The existing shroud was fetched before this call so that only a shroud already present
        // gets deepened. A first application keeps the definition's own Vision penalty.
        statusEffectsService.applyEffectsFromDefinition(player, null, shroudEffect);

        if (existingShroud != null) {
            deepenVisionPenalty(existingShroud);
        }

        // Stats are refreshed so the changed modifier amount takes effect at once.
        refreshStatsService.refreshStats(player);
    }

    // Lowers the first Vision modifier on the shroud up to the depth cap
    private void deepenVisionPenalty(TurnActiveStatusEffect shroud) {
        // A shroud with no Vision modifier is left unchanged. For example, -3 becomes -4 and -7.5
        // becomes -8, and the result never goes below -SHROUD_MAXIMUM.
        for (StatModifier statModifier : shroud.modifiers) {
            if (statModifier.type != DefinedStatModifiers.Vision) continue;
            statModifier.amount = Math.max(statModifier.amount - SHROUD_STEP, -SHROUD_MAXIMUM);
            return;
        }
    }

    // Rolls whether one chop this swing wakes a chopper ghost. The felling chop always
    // wakes one, chops before the first haunt chop never do, and odds climb in between
    private boolean rollHaunt(int chop, int chopsNeeded) {
        if (chop >= chopsNeeded) return true; // Felling chop always wakes
        if (chop < HAUNT_FIRST_CHOP) return false;
        // Odds rise linearly from HAUNT_MINIMUM_ODDS at chop HAUNT_FIRST_CHOP to
        // HAUNT_MAXIMUM_ODDS at the last chop before felling. With 8 chops needed, chop 3 rolls at
        // 0.10, chop 5 at 0.275 and chop 7 at 0.45. With the default 3 chops no roll ever happens,
        // and only the felling chop wakes a ghost.
        int finalSwing = chopsNeeded - 1;
        // When the last non-felling chop is at or before HAUNT_FIRST_CHOP (4 or fewer chops
        // needed), there is no range to climb. The divisor below would also be zero or negative,
        // so the maximum odds apply flat.
        if (finalSwing <= HAUNT_FIRST_CHOP) return Utils.roll(HAUNT_MAXIMUM_ODDS);
        double progress = (double) (chop - HAUNT_FIRST_CHOP) / (finalSwing - HAUNT_FIRST_CHOP);
        double odds = HAUNT_MINIMUM_ODDS + progress * (HAUNT_MAXIMUM_ODDS - HAUNT_MINIMUM_ODDS);
        return Utils.roll(odds);
    }

    /**
     * All ghosts rolled this swing go out in a single PlaceNearbyMonster call. They are placed
     * between HAUNT_MINIMUM_DISTANCE and HAUNT_MAXIMUM_DISTANCE from the tree and flagged
     * remove_on_leave.
     */
    private void spawnHaunts(GameContextService g, Entity tree, String hauntMonster, int ghosts) {
        SoundService soundService = g.soundService;
        NotificationService notificationService = g.notificationService;

        // Spawn the ghosts near the tree using PlaceNearbyMonster
        Params params = new Params();
        params.add("type", hauntMonster);
        params.add("amount", String.valueOf(ghosts));
        params.add("remove_on_leave", true);
        params.add("minDistance", HAUNT_MINIMUM_DISTANCE);
        params.add("distance", HAUNT_MAXIMUM_DISTANCE);
        PlaceNearbyMonster placeNearbyMonster = new PlaceNearbyMonster();
        placeNearbyMonster.execute(g, tree, params);

        soundService.playSound("ghost_arrive");

        String message;
        // The wording follows the rolled ghost count.
        if (ghosts > 1) {
            message = GameContextService.L("Shapes pull themselves out of the wood.", GameContextService.LocalizationDescription.__description__("Message when chopping a haunted tree wakes several ghosts at once"));
        }
        else {
            message = GameContextService.L("A shape pulls itself out of the wood.", GameContextService.LocalizationDescription.__description__("Message when chopping a haunted tree wakes a ghost"));
        }
        notificationService.addMessage(message, NotificationType.Special); // Tree haunted
    }

    private void fellTree(GameContextService g, Entity trunkEntity, Params params) {
        EntityPlacerService entityPlacerService = g.entityPlacerService;
        EntityCreationService entityCreationService = g.entityCreationService;
        NotificationService notificationService = g.notificationService;

        // The chain runs after delays, so the tree may already be gone when this fires; in that
        // case nothing happens.
        if (trunkEntity.isRemoved) return;

        FeatureComponent trunkFeatureComponent = trunkEntity.featureComponent;
        // The feature is read before the entity is removed, because it serves both as the regrow
        // target and as the name in the message.
        Feature trunkFeature = trunkFeatureComponent.feature;
        MapPosition mapPosition = trunkEntity.getMapPosition();

        String woodLogFeatures = params.getStr("logFeature", "wood_log"); // Comma-separated log feature keys
        int numWoodLogsToDrop = params.getRangedInt("logs", 2); // Number of logs to drop
        String treeStumpFeature = params.getStr("stumpFeature", "bigtree_01_picked"); // Name of stump feature
        int treeRegrowTimeHours = params.getInt("refreshHours", 1500); // Hours until the stump regrows

        ArrayList<Feature> logFeatures = getLogFeatures(woodLogFeatures);
        // Both lookups come before removal, so a bad logFeature or stumpFeature leaves the tree
        // standing rather than half felled. Its chop_count stays at the cap, so every later swing
        // tries to fell it again.
        if (logFeatures.isEmpty()) return; // No usable log features

        Feature stumpFeature = Feature.getSafe(treeStumpFeature);
        if (stumpFeature == null) {
            Logger.warning("Stump feature not found: " + treeStumpFeature);
            return;
        }

        // Drop wood logs around tree position
        int remainingLogs = numWoodLogsToDrop;

        // Remove tree entity and place stump
        entityPlacerService.removeEntity(trunkEntity);

        Entity stumpEntity = entityCreationService.feature(stumpFeature, mapPosition);

        // Player perks lower the regrow time
        double extraRegrowSpeed = g.player.statsComponent.getTotal(DefinedStatModifiers.PlantPickRegrowSpeed);
        // The bonus scales the base time first, and the variance below is applied to that result.
        treeRegrowTimeHours = calculateNewRegrowTime(treeRegrowTimeHours, extraRegrowSpeed);
        // Calculate refresh time
        Feature originalRipeFeature = trunkFeature; // The tree the stump regrows into
        WorldTime refreshTime = WorldTime.create(g.worldTime.getTimeInTicks()); // Start from the current world time
        // The variance spans 90% to 105% of the adjusted time. For example, 1000 hours becomes 900
        // to 1050.
        double refreshTimeResult = Utils.randDouble(treeRegrowTimeHours * 0.9, treeRegrowTimeHours * 1.05); // Add a small variance
        treeRegrowTimeHours = Utils.weightedRound(refreshTimeResult);
        refreshTime.addHours(treeRegrowTimeHours);
        // Store what to switch back
        long refreshTimeStamp = refreshTime.getTimeInTicks();
        // The stump later turns back into the original tree feature at this tick.
        stumpEntity.refreshLootComponent = new RefreshHarvestComponent(originalRipeFeature, refreshTimeStamp);

        entityPlacerService.placeSimpleEntity(stumpEntity);

        // Logs are scattered after the stump is placed. The tree's own tile is never searched.
        scatterLogs(g, mapPosition, logFeatures, remainingLogs);

        String message = GameContextService.L("%1$s felled.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the tree, e.g. \"Oak Tree\".\n\nE.g. \"Oak Tree felled.\".\n"), trunkFeature.nameText);
        notificationService.addMessage(message, NotificationType.Standard); // Tree felled
    }

    // Gets the wood log features from the params String list separated by commas
    private ArrayList<Feature> getLogFeatures(String logFeatures) {
        ArrayList<Feature> result = new ArrayList<>();
        // Duplicate keys are kept, which makes that log proportionally more likely when one is
        // picked at random. Entries that match no feature are skipped with a warning. If none
        // match, the list is empty and the tree is not felled.
        String[] logFeatureArray = logFeatures.split(",");
        for (String logFeatureName : logFeatureArray) {
            // Ensure no preceding or trailing whitespace
            logFeatureName = logFeatureName.trim();
            Feature logFeature = Feature.getSafe(logFeatureName);
            if (logFeature == null) {
                Logger.warning("Wood log feature not found: " + logFeatureName);
                continue;
            }
            result.add(logFeature);
        }
        return result;
    }

    // Calculates the new time to regrow based on the regrow speed bonus.
    private int calculateNewRegrowTime(double oldTime, double gatherSpeedBonus) {
        // For example, 1500 hours with a 0.5 bonus gives 1000, and a bonus of zero leaves the time
        // unchanged.
        double newTimeD = oldTime / (1 + gatherSpeedBonus);
        // Can't go to 0
        newTimeD = Math.max(1, newTimeD);
        return Utils.weightedRound(newTimeD);
    }

    // Finds nearby valid positions to place wood logs in. No position can contain other entities with features
    private void scatterLogs(GameContextService g, MapPosition centralMapPos, ArrayList<Feature> logFeatures, int numLogsLeft) {
        EntityPlacerService entityPlacerService = g.entityPlacerService;
        EntityCreationService entityCreationService = g.entityCreationService;
        MapRegionService mapRegionService = g.mapRegionService;
        TileMap activeMap = g.activeMap;

        // Find valid positions (no entities with features at that position)
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                if (!activeMap.isValidSpawn(x, y)) return false;
                // Reject positions holding any entity with a feature
                List<Entity> entitiesAtPos = mapRegionService.getEntitiesAtPosition(x, y);
                boolean doesHaveFeature = entitiesAtPos.stream().anyMatch(e -> e.featureComponent != null);
                return !doesHaveFeature;
            }
        };

        // One position search runs per log, and scattering stops at the first failure, so a
        // crowded spot drops fewer logs than asked.
        for (int i = 0; i < numLogsLeft; i++) {
            MapPosition logPos = findNearbyLogPosition(g, centralMapPos, validator);
            if (logPos == null) break; // No (more) valid positions found, stop scattering logs

            Feature logFeature = Utils.randomItem(logFeatures);

            Entity logEntity = entityCreationService.feature(logFeature, logPos);

            // Mark the log as discovered
            logEntity.mapSpatialComponent.isDiscovered = true;
            entityPlacerService.placeSimpleEntity(logEntity);
        }
    }

    // Finds a random valid position at the smallest Manhattan distance (1 to 4) from the tree position.
    private MapPosition findNearbyLogPosition(GameContextService g, MapPosition centralMapPos, MapPositionValidator validator) {
        TileMap activeMap = g.activeMap;

        // We check distances from 1-4
        for (int d = 1; d <= 4; d++) {
            // Rings are tried from nearest outward, and the first ring with any valid tile wins,
            // so logs land as close to the tree as space allows. Ring d holds 4*d tiles: 4 at
            // distance 1, 8 at distance 2.
            ArrayList<MapPosition> validPositions = new ArrayList<>();

            // Search in Manhattan distance rings
            for (int dx = -d; dx <= d; dx++) {
                for (int dy = -d; dy <= d; dy++) {
                    if ( (dx == 0) && (dy == 0) ) continue; // Skip the tree's own tile
                    int manhattanDist = Math.abs(dx) + Math.abs(dy);
                    // The loops walk the full square of side 2d+1, and only its Manhattan ring is
                    // kept.
                    if (manhattanDist == d) {
                        int newX = centralMapPos.x + dx;
                        int newY = centralMapPos.y + dy;

                        // Determine, if valid
                        if (validator.isValid(newX, newY)) {
                            MapPosition newPos = new MapPosition(newX, newY);
                            validPositions.add(newPos);
                        }
                    }
                }
            }

            // If any valid positions are found, choose randomly
            if (!validPositions.isEmpty()) {
                int randomIndex = Utils.randInt(0, validPositions.size() - 1);
                return validPositions.get(randomIndex);
            }
        }

        return null; // No valid position found within distance 4
    }

    @Override
    public String getDescription(GameContextService g, Params parameters) {
        return GameContextService.L("Chop tree");
    }

}
