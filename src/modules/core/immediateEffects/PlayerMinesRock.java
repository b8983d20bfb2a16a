/*
 * Handles the player striking an ore heap with a mining tool. Each strike raises a "smash_count"
 * flag on the heap and plays a queued animation chain. Strikes below the limit only animate. On
 * the strike that reaches the limit, the chain also swaps the heap for a smashed rock that regrows
 * the original feature later, and scatters ore pieces on free tiles around the heap's footprint.
 * The player state goes to PlayerAttacking as the chain is queued, and the chain's last step ends
 * the turn.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.chaining.Chain;
import dot.chaining.chainitems.CommandChainItem;
import dot.chaining.chainitems.TimerChainItem;
import dot.combat.animation.animations.SlideAwayFromEnemyAnimation;
import dot.combat.animation.animations.SlideTowardsEnemyAnimation;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.dates.WorldTime;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.sounds.SoundTable;
import dot.data.sounds.SoundTableBank;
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
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless factory whose methods take everything through the GameContextService and Params passed
 * in, so one instance can serve every heap.
 */
public class PlayerMinesRock implements ImmediateEffectFactory {

    /**
     * Strikes needed to break a heap when the effect's params give no "smashes" value.
     */
    private static final int DEFAULT_SMASHES = 3;
    /**
     * Largest ring distance, measured from the edge of the heap's footprint, at which scattered
     * ore may land.
     */
    private static final int SCATTER_DISTANCE = 3;
    
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerMinesRock", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        EntityMovementService entityMovementService = service.movementService;
        OverheadTextService overheadTextService = service.overheadTextService;
        PlayerStateService playerStateService = service.playerStateService;
        Entity player = service.player;

        // Acts only from the Waiting state, which keeps a second strike from starting while a
        // chain is still running and has not yet ended the turn.
        if (!playerStateService.inState(PlayerState.Waiting)) {
            return true;
        }

        // A missing weapon or one that fails canMine gets floating text over the heap, and no
        // state change or animation.
        ItemStack weapon = player.getWeaponStack();
        if (weapon == null || !canMine(weapon.itemData)) {
            overheadTextService.createOverheadText(entity, GameContextService.L("Requires hammer"));
            return true;
        }

        // The player turns toward the heap before the checks that can still stop the strike.
        entityMovementService.faceEntity(player, entity.getMapPosition());

        FeatureComponent featureComponent = entity.featureComponent;
        // The strike count lives in the feature component's flags, so a heap without one cannot be
        // mined.
        if (featureComponent == null) {
            Logger.warning("Ore heap entity has no feature component");
            return false;
        }

        // Flags are stored as strings: a missing flag counts as zero, and a value that is not an
        // integer makes parseInt throw.
        String smashCountStr = featureComponent.getFlag("smash_count");
        int currentCount = 0;
        if (smashCountStr != null) {
            currentCount = Integer.parseInt(smashCountStr);
        }

        // With the default of 3, successive strikes store 1, 2 and 3, and only the third is final.
        // The min() keeps the count at the limit if a heap survives its final strike because
        // breakHeap stopped early, so every later strike is final again.
        int maxSmashes = params.getInt("smashes", DEFAULT_SMASHES);
        int nextCount = Math.min(currentCount + 1, maxSmashes);
        featureComponent.addFlag("smash_count", String.valueOf(nextCount));

        // Set before the chain is queued. The chain's last step ends the turn, and until then the
        // Waiting check above rejects new strikes.
        playerStateService.setState(PlayerState.PlayerAttacking);
        // The final-strike decision is made here and captured by the chain, so breaking happens
        // only when the chain reaches that step, not during execute.
        playMineAnimation(service, player, entity, nextCount >= maxSmashes, params);

        return true;
    }

    /**
     * A tool qualifies either by item type "mace" or by carrying the "mining" tag.
     */
    private boolean canMine(ItemData itemData) {
        return itemData.isType("mace") || itemData.hasTag("mining");
    }

    /**
     * Builds one Chain of timed and instant steps: slide in, sound, hit animation, optional break,
     * pause, slide back, end turn. Steps added with thenExecuteAndWaitOn hold the chain until
     * their animation finishes, while CommandChainItem steps run their lambda and move on.
     */
    private void playMineAnimation(
            GameContextService service, 
            Entity player,
            Entity heap,
            boolean isFinalSmash,
            Params params)
    {
        SoundService soundService = service.soundService;
        PlayerStateService playerStateService = service.playerStateService;
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        Chain chain = new Chain(service, "Mine Rock");

        // Slide up to the rock
        Vector2D heapCenter = heap.getCenterPosition();
        SlideTowardsEnemyAnimation slideTowardsAnimation = new SlideTowardsEnemyAnimation(player, heapCenter);
        TimerChainItem slideTowards = new TimerChainItem(service, "Slide to rock", slideTowardsAnimation);
        chain.thenExecuteAndWaitOn(slideTowards);

        // Play sound effect for mining
        chain.thenExecute(new CommandChainItem("Play mining sound", () -> playSoundTable(soundService, "rock_mine")));
        chain.thenExecute(
            new CommandChainItem("Play mining animation", () -> {
                // Non-final strikes reuse the tree-chopping hit animation; only the final strike
                // uses the rock crush.
                String animationKey = isFinalSmash ? "rock_crush_hit" :  "tree_chop_hit";
                AnimationContext animation = ImageBank.instance.getAnimationSafe(animationKey);
                // If the animation is missing, the visual is skipped and the chain still continues
                // to the break and the end of the turn.
                if (animation != null) {
                    Entity animationEntity = entityCreationService.createAnimationFromPosition(animation, heap.getMapPosition(), heap.getMapPosition(), heap.getMapSize());
                    entityPlacerService.placeSimpleEntity(animationEntity, true);
                }
            }));

        if (isFinalSmash) {
            // A short pause between the hit animation and the break sound and removal.
            chain.thenWait("Rock break delay", 50);
            chain.thenExecute(new CommandChainItem("Play rock break sound", () -> playSoundTable(soundService, "rock_break")));
            chain.thenExecute(new CommandChainItem("Break heap", () -> breakHeap(service, heap, params)));
        }

        // Runs on every strike, final or not, before the slide back.
        chain.thenWait("Mine delay", 100);

        // Animate sliding back to original position
        SlideAwayFromEnemyAnimation slideAwayAnimation = new SlideAwayFromEnemyAnimation(player);
        TimerChainItem slideAway = new TimerChainItem(service, "Slide back", slideAwayAnimation);
        chain.thenExecuteAndWaitOn(slideAway);

        chain.thenExecute(new CommandChainItem("End turn", () -> playerStateService.endTurn(EndTurnReason.Standard)));

        // The chain is driven by attaching it as a TimerComponent to a fresh entity registered
        // with the EntityManager; execute returns before any step runs.
        Entity chainEntity = new Entity();
        chainEntity.timerComponent = new TimerComponent(chain, true);
        EntityManager.instance.addEntity(chainEntity);
    }

    private void playSoundTable(SoundService soundService, String soundTableKey) {
        // A null lookup only logs a warning, so a missing sound table never stops the chain.
        SoundTable soundTable = SoundTableBank.instance.getSafe(soundTableKey);
        if (soundTable == null) {
            Logger.warning("Sound table not found: " + soundTableKey);
            return;
        }
        soundService.playSound(soundTable);
    }

    /**
     * Runs as a chain step after a delay, so it re-reads the heap's state rather than trusting
     * what execute saw.
     */
    private void breakHeap(
            GameContextService service,
            Entity heapEntity,
            Params params)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityCreationService entityCreationService = service.entityCreationService;
        NotificationService notificationService = service.notificationService;

        // The heap may already be gone by the time the chain reaches this step, and breaking it
        // twice would place a second smashed rock and a second ore scatter.
        if (heapEntity.isRemoved) {
            return;
        }

        FeatureComponent featureComponent = heapEntity.featureComponent;
        Feature feature = featureComponent.feature;
        // Position and footprint are read before removeEntity, since the smashed rock and the
        // scattered ore are placed relative to them.
        MapPosition position = heapEntity.getMapPosition();

        // Fetch params
        String oreFeatureKey = params.getStr("oreFeature", "adamant_ore");
        int ore = params.getRangedInt("ore", 2);
        String smashedFeatureKey = params.getStr("smashedFeature", "oreheap_smashed");
        int refreshHours = params.getInt("refreshHours", 3000);

        // Validate we actually have some features
        ArrayList<Feature> oreFeatures = getOreFeatures(oreFeatureKey);
        // Returning here or on the smashed-feature check below leaves the heap in place with its
        // count at the limit.
        if (oreFeatures.isEmpty()) {
            return;
        }

        // Validate smashed feature can be found
        Feature smashedFeature = Feature.getSafe(smashedFeatureKey);
        if (smashedFeature == null) {
            Logger.warning("Smashed rock feature not found: " + smashedFeatureKey);    	
            return;
        }

        // Calculate ore amount including bonus
        int bonusOre = (int)service.player.statsComponent.getTotal(DefinedStatModifiers.BonusOre);
        int oreCount = ore + bonusOre;

        MapSize footprint = heapEntity.getMapSize();

        entityPlacerService.removeEntity(heapEntity);

        // Create the smashed rock entity
        Entity smashedEntity = entityCreationService.feature(smashedFeature, position);
        // The heap's own feature is what the smashed rock turns back into once the refresh time
        // passes.
        Feature ripeFeature = feature;
        // A separate WorldTime is built from the current ticks so that adding hours does not move
        // the game clock itself.
        WorldTime currentTime = WorldTime.create(service.worldTime.getTimeInTicks());
        // Spreads regrowth from 90% to 105% of the configured hours: the default 3000 gives a
        // value between 2700 and 3150, which weightedRound then turns into whole hours.
        double refreshHoursShifted = Utils.randDouble(refreshHours * 0.9, refreshHours * 1.05);
        refreshHours = Utils.weightedRound(refreshHoursShifted);
        currentTime.addHours(refreshHours);
        long refreshTimeStamp = currentTime.getTimeInTicks();
        smashedEntity.refreshLootComponent = new RefreshHarvestComponent(ripeFeature, refreshTimeStamp);
        entityPlacerService.placeSimpleEntity(smashedEntity);

        // Scattering runs after the smashed rock is placed, so it works around the new rock.
        scatterOre(service, position, footprint, oreFeatures, oreCount);

        String message = GameContextService.L("The rock splits open.", 
            GameContextService.LocalizationDescription.__description__("Message when an ore heap is smashed open by mining"));
        notificationService.addMessage(message, NotificationType.Standard);
    }

    /**
     * Splits on commas and trims each key, so "iron_ore, copper_ore" yields two features. Unknown
     * keys are logged and skipped, and the list is empty only when no key resolves.
     */
    private ArrayList<Feature> getOreFeatures(String oreFeatureKeys) {
        ArrayList<Feature> oreFeatures = new ArrayList<>();
        String[] split = oreFeatureKeys.split(",");
        for (String oreFeatureKey : split) {
            String trimmedKey = oreFeatureKey.trim();
            Feature oreFeature = Feature.getSafe(trimmedKey);
            if (oreFeature == null) {
                Logger.warning("Ore feature not found: " + trimmedKey);
                continue;
            }
            oreFeatures.add(oreFeature);
        }
    
        return oreFeatures;
    }

    private void scatterOre(
        GameContextService service, 
        MapPosition heapPosition, 
        MapSize footprint, 
        ArrayList<Feature> oreFeatures, 
        int oreCount)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityCreationService entityCreationService = service.entityCreationService;
        MapRegionService mapRegionService = service.mapRegionService;
        TileMap activeMap = service.activeMap;
        
        // A tile accepts ore only if the map allows spawning there and no entity on it has a
        // feature component, which also excludes the smashed rock.
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                if (!activeMap.isValidSpawn(x, y)) {
                    return false;
                }
                List<Entity> existingEntities = mapRegionService.getEntitiesAtPosition(x, y);
                boolean hasFeature = existingEntities.stream().anyMatch(e -> e.featureComponent != null);
                return !hasFeature;
            }
        };
        
        // Each piece searches again from distance 1. If no tile qualifies within SCATTER_DISTANCE,
        // the loop stops, so fewer than oreCount pieces may appear.
        for (int i = 0; i < oreCount; i++) {
            MapPosition orePosition = findNearbyOrePosition(heapPosition, footprint, validator);
            if (orePosition == null) {
                // No more valid positions found
                break;
            }
            
            Feature oreFeature = Utils.randomItem(oreFeatures);
            Entity oreEntity = entityCreationService.feature(oreFeature, orePosition);
            // Marked discovered so the ore shows at once instead of waiting for the vision pass to
            // reveal the tile.
            oreEntity.mapSpatialComponent.isDiscovered = true;
            entityPlacerService.placeSimpleEntity(oreEntity);
        }
    }
    
    /**
     * Searches ring by ring outward from the footprint and returns a random valid tile from the
     * nearest ring that has any, or null when rings 1 to SCATTER_DISTANCE are all empty.
     */
    private MapPosition findNearbyOrePosition(
        MapPosition heapPosition, 
        MapSize footprint, 
        MapPositionValidator validator)
    {
        for (int distance = 1; distance <= SCATTER_DISTANCE; distance++) {
            ArrayList<MapPosition> candidates = new ArrayList<>();
    
            // The loop bounds form the footprint widened by distance on every side. Corner tiles
            // of that box are farther than distance by footprint measure and are filtered out just
            // below.
            for (int x = heapPosition.x - distance; x < heapPosition.x + footprint.width + distance; x++) {
                for (int y = heapPosition.y - distance; y < heapPosition.y + footprint.height + distance; y++) {
                    if (distanceToFootprint(heapPosition, footprint, x, y) != distance) {
                        continue;
                    }
    
                    if (validator.isValid(x, y)) {
                        candidates.add(new MapPosition(x, y));
                    }
                }
            }
    
            if (!candidates.isEmpty()) {
                int randomIndex = Utils.randInt(0, candidates.size() - 1);
                return candidates.get(randomIndex);
            }
        }

        // No valid position found
        return null;
    }
    
    /**
     * Manhattan distance from (x, y) to the nearest footprint tile, zero inside it. For a heap at
     * (10,10) of size 2x2, the tile (13,9) gives xGap max(-3, 2) = 2 and yGap max(1, -2) = 1, so
     * 3.
     */
    private int distanceToFootprint(MapPosition heapPosition, MapSize footprint, int x, int y) {
        int xGap = Math.max(heapPosition.x - x, x - (heapPosition.x + footprint.width - 1));
        int yGap = Math.max(heapPosition.y - y, y - (heapPosition.y + footprint.height - 1));
        return Math.max(xGap, 0) + Math.max(yGap, 0);
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return GameContextService.L("Mine rock");
    }
}
