/*
 * Builds game entities by attaching component objects, and adjusts ones that already exist. It
 * makes players, monsters from Monster data, map features from Feature or PlaceableFeature data,
 * roads, shops, blood, animations, hit splashes, floating text and overworld agents. Creation
 * methods first fill spatial, stats, behavior, loot, interaction and death components. They then
 * call addMonsterRenderer or addFeatureRenderer, which choose an image, animation or placeholder
 * from that state, so those calls must come after the state they read. Batch methods turn
 * map-generator placements into entities, append them to a MapZone and mark tiles that features
 * block. Later helpers swap sprites, render modes or whole features, using the services and active
 * map of the shared GameContextService.
 */
package dot;

import dot.camera.ZoomSettings;
import dot.combat.CombatService;
import dot.combat.FloatingTextAnimation;
import dot.combat.HitSplashType;
import dot.combat.RefreshStatsService;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.data.MonsterRenderMode;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.MonsterAbilityData;
import dot.data.abilities.MonsterAbilityTracker;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.behavior.BehaviorFactory;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.encounters.Encounter;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.monsterbehavior.MonsterBehavior;
import dot.data.monsterbehavior.MonsterBehaviorBuilder;
import dot.data.monsters.BehaviorDefinition;
import dot.data.monsters.BodyData;
import dot.data.monsters.Monster;
import dot.data.overworld.ShopComponent;
import dot.data.shops.ShopInventory;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.BloodComponent;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.CustomRendererComponent;
import dot.engine.component.DeathComponent;
import dot.engine.component.DoorComponent;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.engine.component.EventReferenceComponent;
import dot.engine.component.FeatureComponent;
import dot.engine.component.ImageRenderComponent;
import dot.engine.component.LifeComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.MapZoneReferenceComponent;
import dot.engine.component.MouseHoverComponent;
import dot.engine.component.NpcComponent;
import dot.engine.component.OnSightComponent;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.PassiveEffectsComponent;
import dot.engine.component.PlayerComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.engine.component.RenderSaveContextComponent;
import dot.engine.component.ShapeRenderComponent;
import dot.engine.component.SpriteBodyComponent;
import dot.engine.component.SpriteDirectionComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.engine.component.TimerComponent;
import dot.engine.component.TrapComponent;
import dot.engine.component.TriggerComponent;
import dot.factions.Faction;
import dot.factions.FactionArmyUnitGroup;
import dot.factions.FactionBank;
import dot.gui.DefinedFonts;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.lineofsight.component.LineOfSightComponent;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.FeatureDeathComponent;
import dot.mapgen3.FeatureLifeComponent;
import dot.mapgen3.FeatureStatsComponent;
import dot.mapgen3.FeatureTrapDetails;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.maps.MapGenerator2;
import dot.mapgen3.maps.MapGeneratorResult;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableFeaturePattern;
import dot.mapgen3.patterns.PlaceableMonster;
import dot.render.AnimationContext;
import dot.render.OverworldBattleRenderer;
import dot.render.ShapeRenderer;
import dot.render.TextRenderer;
import dot.render.hitsplash.HitSplashEntityBuilder;
import dot.render.systems.LayeredSprite;
import dot.render.systems.SpriteBuilderService;
import dot.services.door.DoorService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.AnimationHandler;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.SpriteImage;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps only injected collaborators as fields; each public method either returns a new Entity or
 * mutates the entity it is given.
 */
public class EntityCreationService {
    private final EntityMovementService movementService;
    private final ZoomSettings zoomSettings;
    /**
     * Builds layered body sprites and attack animations for entities that carry a
     * SpriteBodyComponent; used by player() and by the sprite-body branch of addMonsterRenderer.
     */
    private final SpriteBuilderService spriteBuilderService;

    /**
     * Used once in monster() to recompute the entity's stats from the bases set there, before
     * random variation and the speed calculation.
     */
    private final RefreshStatsService refreshStatsService;
    private final CombatService combatService;
    /**
     * Shared game context; this class reads its immediateEffectService, statusEffectsService,
     * doorService, activeMap, player, mapRegionService and entityCreationService.
     */
    private final GameContextService service;

    public EntityCreationService(GameContextService service, RefreshStatsService refreshStatsService,
                                 EntityMovementService movementService, SpriteBuilderService spriteBuilderService,
                                 ZoomSettings zoomSettings, CombatService combatService) {
        this.service = service;
        this.movementService = movementService;
        this.zoomSettings = zoomSettings;
        this.spriteBuilderService = spriteBuilderService;
        this.refreshStatsService = refreshStatsService;
        this.combatService = combatService;
    }

    /**
     * Assembles the player entity with fixed base stats, a randomly haired male sprite body and a
     * left/right sprite pair; the speed argument feeds both the behavior component and the
     * MoveSpeed base.
     */
    public Entity player(MapPosition position, int speed) {
        Entity entity = new Entity();

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = new Vector2D(position.x, position.y);

        // Alignment id 18 is passed as a byte; the faction id then comes from the "city" entry in
        // FactionBank, so that entry must exist or the .id access fails.
        entity.alignmentComponent = new AlignmentComponent((byte) 18);
        entity.alignmentComponent.factionId = FactionBank.instance.get("city").id;

        entity.statusEffectComponent = new StatusEffectComponent();

        entity.mapBehaviorComponent = new MapBehaviorComponent(speed);

        entity.lifeComponent = new LifeComponent();
        // Bones are the feature dropped when the player dies; a missing "bones_medium" entry is
        // only warned about, so bones may be null.
        entity.lifeComponent.bones = FeatureBank.instance.getSafeWithWarning("bones_medium");
        entity.energyComponent = new EnergyComponent();

        entity.playerComponent = new PlayerComponent();

        entity.equipmentComponent = new EquipmentComponent();

        entity.passiveEffectsComponent = new PassiveEffectsComponent();

        entity.statsComponent = new StatsComponent();
        // Bases go straight into the StatsComponent here; derived values such as current life and
        // energy are not set, so the new LifeComponent and EnergyComponent keep their constructor
        // defaults.
        entity.statsComponent.setBase(DefinedStatModifiers.MaximumHealth, 100.0);
        entity.statsComponent.setBase(DefinedStatModifiers.MaxEnergy, 100.0);

        entity.statsComponent.setBase(DefinedStatModifiers.Dodge, 0.0);
        entity.statsComponent.setBase(DefinedStatModifiers.MoveSpeed, speed);
        entity.statsComponent.setBase(DefinedStatModifiers.MovementCost, 0.0);
        entity.statsComponent.setBase(DefinedStatModifiers.AttackCost, 5.0);
        entity.statsComponent.setBase(DefinedStatModifiers.Vision, 11.0);
        entity.statsComponent.setBase(DefinedStatModifiers.Light, 15.0);
        entity.statsComponent.setBase(DefinedStatModifiers.OnTurnEnergyRecovery, 5.0);
        entity.statsComponent.setBase(DefinedStatModifiers.OnTurnWaitEnergyRecovery, 5.0);
        entity.statsComponent.setBase(DefinedStatModifiers.OnTurnHealthGain, 0.10);
        entity.statsComponent.setBase(DefinedStatModifiers.OverworldVision, 4.0);
        entity.statsComponent.setBase(DefinedStatModifiers.CritChance, 0.05);
        entity.statsComponent.setBase(DefinedStatModifiers.CarryWeight, 75.0);
        // TrapDetection is set by string key rather than through DefinedStatModifiers.
        entity.statsComponent.setBase("TrapDetection", 1.0);

        SpriteBodyComponent body = new SpriteBodyComponent();
        // addRandomMaleHair resets hair and beard first, so the fresh body gets either a hair
        // part, a beard, both, or neither (bald).
        addRandomMaleHair(body);
        entity.spriteBodyComponent = body;

        // The layered sprite is built from the body and the entity's equipment, so the equipment
        // component has to exist before this call.
        LayeredSprite layeredSprite = spriteBuilderService.execute(entity, body);
        SpriteImage zoomableImageRight = layeredSprite.rightImage;
        entity.imageRenderComponent = new ImageRenderComponent(zoomableImageRight);

        SpriteImage zoomableImageLeft = layeredSprite.leftImage;

        // A missing left image is fatal for the player, whereas monsters fall back to their right
        // image; without a left image the direction component could not flip the sprite.
        if (zoomableImageLeft == null) {
            throw new RuntimeException("Unable to find left image");
        }

        entity.spriteDirectionComponent = new SpriteDirectionComponent();
        entity.spriteDirectionComponent.rightImage = zoomableImageRight;
        entity.spriteDirectionComponent.leftImage = zoomableImageLeft;
        entity.spriteDirectionComponent.equipmentAnimations = layeredSprite.equipmentAnimations;
        // The attack animation is derived from the same body and the current (empty) equipment, so
        // it has to be rebuilt when equipment changes.
        entity.spriteDirectionComponent.attackAnimation = spriteBuilderService.getAttackAnimation(entity, entity.equipmentComponent, body);

        entity.renderSaveContextComponent = new RenderSaveContextComponent();
        // recreateOnLoad marks the render components for rebuilding after a load, since sprite
        // images are built at runtime.
        entity.renderSaveContextComponent.recreateOnLoad = true;


        return entity;
    }

    /**
     * Chooses render components for a creature. Existing image or animation renders are kept;
     * otherwise a sprite body, a left/right image pair or a bank animation is used, in that order.
     * It requires entity.monsterComponent to be set, because the monster data is read from it.
     */
    public void addMonsterRenderer(Entity entity) {
        // For entities flagged recreateOnLoad, renders are cleared first through
        // Entity.clearRenders so the early returns below do not keep stale images.
        if (entity.renderSaveContextComponent != null && entity.renderSaveContextComponent.recreateOnLoad) {
            entity.clearRenders();
        }

        // Overworld battle entities get a custom renderer in addition to whatever image is chosen
        // below; this runs before the early returns so it is applied even when an image already
        // exists.
        if (entity.overworldBattleComponent != null) {
            OverworldBattleRenderer renderer = new OverworldBattleRenderer();
            entity.customRendererComponent = new CustomRendererComponent(renderer);
        }

        // An entity that already has an image or an animation keeps it; only entities with neither
        // get a new renderer.
        if (entity.imageRenderComponent != null) {
            return;
        }

        if (entity.animationRenderComponent != null) {
            return;
        }

        // Both creatureComponent and its monster are dereferenced below without a null check, so
        // callers must only pass creature entities.
        CreatureComponent creatureComponent = entity.monsterComponent;
        Monster monster = creatureComponent.monster;

        // Humanoid bodies take their images from the layered sprite builder, like the player, and
        // return early so the bank image and animation lookups below are skipped.
        if (entity.spriteBodyComponent != null) {
            entity.renderSaveContextComponent = new RenderSaveContextComponent();
            entity.renderSaveContextComponent.recreateOnLoad = true;
            LayeredSprite layeredSprite = spriteBuilderService.execute(entity, entity.spriteBodyComponent);
            SpriteImage spriteImageRight = layeredSprite.rightImage;
            SpriteImage spriteImageLeft = layeredSprite.leftImage;
            entity.imageRenderComponent = new ImageRenderComponent(spriteImageRight);
            entity.spriteDirectionComponent = new SpriteDirectionComponent();
            entity.spriteDirectionComponent.rightImage = spriteImageRight;
            entity.spriteDirectionComponent.leftImage = spriteImageLeft;
            entity.spriteDirectionComponent.equipmentAnimations = layeredSprite.equipmentAnimations;
            entity.spriteDirectionComponent.attackAnimation = spriteBuilderService.getAttackAnimation(entity, entity.equipmentComponent, entity.spriteBodyComponent);
            // Mutation and shadow variants are applied to the freshly built sprite; the non-body
            // path does the same below, but only when a StatsComponent exists.
            GraphicsUtility.updateSpriteIfMutated(entity);
            GraphicsUtility.updateSpriteIfShadow(entity);

            return;
        }
        // A missing right sprite key leaves no image here, and the animation lookup below may
        // still supply one.
        SpriteImage spriteImage = ImageBank.instance.getSpriteImageSafe(monster.rightSpriteImageKey);
        if (spriteImage != null) {
            entity.imageRenderComponent = new ImageRenderComponent(spriteImage);

            // A direction component is only created when the monster names a left image; if that
            // image cannot be found, the right image is reused for both facings.
            if (monster.leftSpriteImageKey != null) {
                SpriteImage zoomableImageLeft = ImageBank.instance.getSpriteImageSafe(monster.leftSpriteImageKey);
                if (zoomableImageLeft == null) {
                    zoomableImageLeft = spriteImage;
                }

                entity.spriteDirectionComponent = new SpriteDirectionComponent();
                entity.spriteDirectionComponent.rightImage = spriteImage;
                entity.spriteDirectionComponent.leftImage = zoomableImageLeft;
            }
        }

        // When the monster has an animation it takes over from any static image set above,
        // replacing both the image render and the direction component.
        AnimationContext animation = ImageBank.instance.getAnimationSafe(monster.animationKey);
        if (animation != null) {
            AnimationHandler animationHandler = new AnimationHandler();
            Animation startAnimation = null;
            // Directional animations start facing left; non-directional ones use their standard
            // track. The handler is told which type is active so later direction changes can
            // switch track.
            if (animation.isDirectional) {
                startAnimation = animation.left;
                animationHandler.setActiveAnimation(startAnimation, AnimationHandler.AnimationType.Left);
            } else {
                startAnimation = animation.standard;
                animationHandler.setActiveAnimation(startAnimation, AnimationHandler.AnimationType.Standard);
            }
            AnimationRenderComponent animationRenderComponent = new AnimationRenderComponent(animationHandler, false);
            entity.animationRenderComponent = animationRenderComponent;
            entity.animationRenderComponent.preventSpeedUp = true;

            // The image render starts at frame 0 of the chosen animation so the entity has
            // something to draw before the handler advances.
            SpriteImage startingFrame = startAnimation.getFrame(0).sprite;
            entity.imageRenderComponent = new ImageRenderComponent(startingFrame);

            entity.spriteDirectionComponent = new SpriteDirectionComponent();
            entity.spriteDirectionComponent.animation = animation;
        }

        // Mutated and shadow sprite variants depend on stats, so they are applied only when a
        // StatsComponent exists; monster() creates one before it calls this method.
        if (entity.statsComponent != null) {
            GraphicsUtility.updateSpriteIfMutated(entity);
            GraphicsUtility.updateSpriteIfShadow(entity);
        }

        // Only the "default" render mode is read here, and only its hideName flag; the other modes
        // are applied later through setCreatureRenderMode.
        MonsterRenderMode defaultRenderMode = monster.renderModes.get("default");
        if (defaultRenderMode != null) {
            creatureComponent.hideName = defaultRenderMode.hideName;
        }
    }

    /**
     * Convenience overload without a physique; assignHumanBody then chooses one from the body
     * data.
     */
    public Entity monster(Monster monster, MapPosition position, Integer entityId) {
        return monster(monster, position, null, entityId);
    }

    /**
     * Builds a monster entity from its data: spatial size, death/loot, alignment, abilities,
     * sight, life and stats, behavior, optional humanoid body and equipment, then rendering, stat
     * refresh, random variation and finally speed and spawn effects. The steps are ordered because
     * later ones read components created by earlier ones.
     */
    public Entity monster(Monster monster, MapPosition position, SpriteBodypartPhysique physique, Integer entityId) {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;

        Entity entity = new Entity(entityId);

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = new Vector2D(position.x, position.y);
        // Size comes from the monster data and is also used below for the mouse hover area, so
        // multi-tile monsters are hoverable across their whole footprint.
        entity.mapSpatialComponent.size = new Vector2D(monster.size.width, monster.size.height);

        // The loot table is handed to the DeathComponent so loot is rolled when the monster dies;
        // without one the death component still exists for death effects added later.
        if (monster.lootTable != null) {
            entity.deathComponent = new DeathComponent(monster.lootTable);
        } else {
            entity.deathComponent = new DeathComponent();
        }

        // Alignment is set before behavior so that a behavior package's isNeutral flag below can
        // override the alignment's value.
        entity.alignmentComponent = createMonsterAlignment(monster);

        entity.monsterComponent = new CreatureComponent(monster, monster.name, monster.nameText);
        entity.monsterComponent.monster = monster;
        entity.monsterComponent.haltPathing = monster.haltPathing;
        if (monster.maxHuntRange != null) {
            entity.monsterComponent.maxHuntRange = monster.maxHuntRange;
        }
        // Each ability gets its own tracker starting with cooldown 0, so every ability is usable
        // on the monster's first turn.
        for (MonsterAbilityData ability : monster.abilities) {
            MonsterAbilityTracker abilityTracker = new MonsterAbilityTracker();
            abilityTracker.ability = ability;
            abilityTracker.cooldown = 0;
            entity.monsterComponent.abilities.add(abilityTracker);
        }

        // The sight range feeds both the line-of-sight component and the Vision base, so the two
        // start equal.
        entity.lineOfSightComponent = new LineOfSightComponent(monster.lineofsight);

        entity.lifeComponent = new LifeComponent(monster.life);
        entity.lifeComponent.bones = monster.bones;

        entity.statsComponent = new StatsComponent();
        entity.statsComponent.setBase(DefinedStatModifiers.Vision, monster.lineofsight);
        entity.statsComponent.setBase(DefinedStatModifiers.MaximumHealth, monster.life);

        // Only monsters with positive energy get an EnergyComponent and energy stats; addVariation
        // checks for the component before changing energy.
        if (monster.energy > 0) {
            entity.energyComponent = new EnergyComponent(monster.energy);
            entity.statsComponent.setBase(DefinedStatModifiers.MaxEnergy, monster.energy);
            entity.statsComponent.setBase(DefinedStatModifiers.OnTurnEnergyRecovery, 5.0);
        }

        entity.statsComponent.setBase(DefinedStatModifiers.AttackSpeed, monster.speed);
        entity.statsComponent.setBase(DefinedStatModifiers.Range, monster.range);
        entity.statsComponent.setBase(DefinedStatModifiers.MoveSpeed, monster.speed);
        entity.statsComponent.setBase(DefinedStatModifiers.Vision, monster.lineofsight);
        // Data modifiers are applied after the defaults above, so a modifier for Vision, Range,
        // speed or health is set last and its amount is the base that remains.
        for (StatModifier modifier : monster.modifiers) {
            entity.statsComponent.setBase(modifier.type, modifier.amount);
        }

        entity.statusEffectComponent = new StatusEffectComponent();

        // A behavior package is built by MonsterBehaviorBuilder and takes precedence: the
        // behavior-definition branch below only runs when mapBehaviorComponent is still null.
        if (monster.behaviorPackage != null) {
            MonsterBehaviorBuilder builder = new MonsterBehaviorBuilder(service);
            MapBehaviorComponent behaviorComponent = builder.execute(monster.speed, monster.behaviorPackage);
            entity.mapBehaviorComponent = behaviorComponent;

            MonsterBehavior behaviorPackage = monster.behaviorPackage;
            // The package can only turn neutrality and player-following on; a false value leaves
            // the alignment's or component's existing value untouched.
            if (behaviorPackage.isNeutral) {
                entity.alignmentComponent.isNeutral = behaviorPackage.isNeutral;
            }

            if (behaviorPackage.followPlayer) {
                entity.mapBehaviorComponent.followPlayer = behaviorPackage.followPlayer;
            }
        }

        BehaviorDefinition behavior = monster.behavior;
        // A behavior definition creates a behavior through its factory, which writes into the
        // component's behaviorData; canOpenDoors is copied from the definition.
        if (behavior != null && entity.mapBehaviorComponent == null) {
            BehaviorFactory behaviorFactory = behavior.type;
            entity.mapBehaviorComponent = new MapBehaviorComponent(monster.speed);
            entity.mapBehaviorComponent.behavior = behaviorFactory.create(service, entity.mapBehaviorComponent.behaviorData, behavior.params);
            entity.mapBehaviorComponent.canOpenDoors = behavior.canOpenDoors;
        }

        // Monsters with neither a behavior nor a package still get a MapBehaviorComponent with
        // speed 100, so that later steps can read and write mapBehaviorComponent.
        if (behavior == null && monster.behaviorPackage == null) {
            entity.mapBehaviorComponent = new MapBehaviorComponent(100);
        }

        // By here mapBehaviorComponent has been set by one of the branches above; on-hit effects
        // are copied into a new list so the entity's list is separate from the monster data's
        // list.
        if (monster.onHitEffects != null) {
            entity.mapBehaviorComponent.onHitEffects = new ArrayList<>(monster.onHitEffects);
        }

        // Monsters with body data get a humanoid sprite body and an EquipmentComponent; equipment
        // must be set before addMonsterRenderer, because the layered sprite and attack animation
        // are built from it.
        if (monster.bodyData != null) {
            assignHumanBody(entity, monster, physique);

            entity.equipmentComponent = new EquipmentComponent();

            // A loadout loot table wins over fixed loadouts. Each rolled stack is equipped as a
            // single item, so a stack of 3 still equips one; otherwise one loadout is chosen at
            // random from the list.
            if (monster.loadoutLootTable != null) {
                ArrayList<ItemStack> items = monster.loadoutLootTable.generateLoot();
                for (ItemStack equipment : items) {
                    entity.equipmentComponent.equippedItems.add(new ItemStack(equipment.itemData, 1));
                }
            } else if (monster.loadouts != null) {
                ArrayList<ItemData> loadout = Utils.randomItem(monster.loadouts);
                for (ItemData equipment : loadout) {
                    entity.equipmentComponent.equippedItems.add(new ItemStack(equipment, 1));
                }
            }
        }

        // Underground start is a spatial flag only; nothing else in creation depends on it.
        if (monster.startUnderground) {
            entity.mapSpatialComponent.isUnderGround = true;
        }

        // Rendering is chosen after body, equipment and stats are in place, since the sprite
        // builder and the mutation/shadow updates read them.
        addMonsterRenderer(entity);
        entity.mouseHoverComponent = new MouseHoverComponent();
        entity.mouseHoverComponent.hoverWidth = monster.size.width;
        entity.mouseHoverComponent.hoverHeight = monster.size.height;

        // Stats are refreshed from the bases before variation is applied; addVariation then
        // rewrites bases and life/energy directly.
        refreshStatsService.refreshStats(entity);

        addVariation(monster, entity);

        // Speed is the total action time minus the faster of move and attack time. Example: with
        // total T, a move time of 40 and an attack time of 60, speed becomes T minus 40. It is
        // computed after variation so randomised speeds count.
        int attackTime = entity.getAttackTime();
        int moveTime = entity.getMovementTime();
        int actionTime = Math.min(moveTime, attackTime);
        entity.mapBehaviorComponent.speed = StatsComponent.SPEED_TIME_TOTAL - actionTime;

        // Spawn effects run last, on the finished entity, and only when the context provides an
        // immediateEffectService.
        if (monster.spawnEffects != null && immediateEffectService != null) {
            immediateEffectService.executeConditionals(monster.spawnEffects, entity);
        }

        return entity;
    }

    /**
     * Fills a SpriteBodyComponent from the monster's body data. It picks a physique if none is
     * given, then random arms, chest, head and legs, a beard for males, and a hair part, falling
     * back to the random hair generators when no hair part matches.
     */
    private void assignHumanBody(Entity entity, Monster monster, SpriteBodypartPhysique physique) {
        BodyData bodyData = monster.bodyData;
        if (bodyData == null) {
            return;
        }

        entity.spriteBodyComponent = new SpriteBodyComponent();
        SpriteBodyComponent body = entity.spriteBodyComponent;

        // The physique is inferred from which physiques the arm parts support; when both are
        // supported, Utils.roll(0.65) decides and a true result gives male.
        if (physique == null) {
            ArrayList<SpriteBodypartData> arms = bodyData.arms;
            boolean isMaleSupported = arms.stream().anyMatch(x -> x.physique == SpriteBodypartPhysique.HumanMale);
            boolean isFemaleSupported = arms.stream().anyMatch(x -> x.physique == SpriteBodypartPhysique.HumanFemale);

            if (isMaleSupported && isFemaleSupported) {
                boolean isMale = Utils.roll(0.65);
                physique = isMale ? SpriteBodypartPhysique.HumanMale : SpriteBodypartPhysique.HumanFemale;
            } else if (isMaleSupported) {
                physique = SpriteBodypartPhysique.HumanMale;
            } else if (isFemaleSupported) {
                physique = SpriteBodypartPhysique.HumanFemale;
            }
        }

        // The physique is stored before the single-sprite check, so a single-sprite body keeps
        // whatever physique was found, even null, and no parts are picked.
        body.physique = physique;

        body.singleSpriteBody = bodyData.singleSpriteBody;
        if (body.singleSpriteBody) {
            return;
        }

        // When no arm part supports either physique, the body is marked male and left without
        // parts, after logging the monster key.
        if (physique == null) {
            Logger.information("Failed to find physique for monster " + monster.key);
            body.physique = SpriteBodypartPhysique.HumanMale;
            return;
        }

        // Each part is drawn at random among the parts that match the chosen physique.
        body.arms = bodyData.randomBodypart(SpriteBodypartType.Arms, physique);
        body.chest = bodyData.randomBodypart(SpriteBodypartType.Chest, physique);
        body.head = bodyData.randomBodypart(SpriteBodypartType.Head, physique);
        body.legs = bodyData.randomBodypart(SpriteBodypartType.Legs, physique);

        // Beards are only chosen for male bodies whose data lists at least one beard.
        if (physique == SpriteBodypartPhysique.HumanMale && !bodyData.beard.isEmpty()) {
            body.beard = Utils.randomItem(bodyData.beard);
        }

        SpriteBodypartPhysique myPhysique = physique;
        // Hair is filtered to the chosen physique and one is picked at random; an empty filter
        // gives null and triggers the generators below.
        SpriteBodypartData viableHair = bodyData.hair.stream().filter(x -> x.physique == myPhysique).collect(Utils.toRandomItem());
        if (viableHair != null) {
            body.hair = viableHair;
        } else {
            // addRandomMaleHair clears body.beard before rolling, so a beard picked from body data
            // above is replaced by whatever that method rolls.
            if (physique == SpriteBodypartPhysique.HumanMale) {
                addRandomMaleHair(body);
            } else {
                addRandomFemaleHair(body);
            }
        }
    }

    /**
     * Resolves the monster's alignment key through AlignmentBank. An unknown key is logged and
     * gives alignment id 2. A known key gives its id and, when its factionId is above -1, that
     * faction; -1 is treated as "no faction" and leaves the component's default.
     */
    public AlignmentComponent createMonsterAlignment(Monster monster) {

        AlignmentComponent alignmentComponent = null;

        String factionName = monster.alignment;
        AlignmentData alignment = AlignmentBank.instance.getSafe(factionName);
        if (alignment == null) {
            Logger.information("Failed to find alignment " + factionName);
            alignmentComponent = new AlignmentComponent((byte) 2);
        } else {
            alignmentComponent = new AlignmentComponent(alignment.id);
            if (alignment.factionId > -1) {
                alignmentComponent.factionId = alignment.factionId;
            }
        }

        // A behavior definition marked neutral makes the alignment neutral; monster() may later
        // set the same flag from a behavior package.
        BehaviorDefinition behavior = monster.behavior;
        if (behavior != null) {
            if (behavior.isNeutral) {
                alignmentComponent.isNeutral = behavior.isNeutral;
            }

        }

        // Untargetable only ever switches on here; a false flag keeps the component's default.
        if (monster.untargetable) {
            alignmentComponent.untargetable = true;
        }

        return alignmentComponent;
    }

    /**
     * Randomises a monster's life, energy and selected stat bases by up to the monster's variation
     * fraction. A variation of 0 or less leaves the monster unchanged.
     */
    private void addVariation(Monster monster, Entity entity) {
        Float variation = monster.variation;
        if (variation <= 0) {
            return;
        }

        // Life is varied from the monster data rather than the entity's current value, and total
        // life, current life and the MaximumHealth base are all set to the same result, so the
        // monster spawns at full health.
        double life = addVariation(variation, monster.life, StatDisplayType.Flat);
        entity.lifeComponent.setTotalLife(life);
        entity.lifeComponent.setLife(life);
        entity.statsComponent.setBase(DefinedStatModifiers.MaximumHealth, life);

        // Energy is varied the same way, but only for monsters that have both an EnergyComponent
        // and positive energy.
        if (entity.energyComponent != null && monster.energy > 0) {
            double energy = addVariation(variation, monster.energy, StatDisplayType.Flat);
            entity.energyComponent.setMaxEnergy(energy);
            entity.energyComponent.setEnergy(energy);
            entity.statsComponent.setBase(DefinedStatModifiers.MaxEnergy, energy);
        }

        // Stat types that are never varied; MaximumHealth and MaxEnergy appear here because they
        // were handled above, and the immunity and state types hold flag-like values.
        ArrayList<StatModifierType> ignoreTypes = new ArrayList<>();
        ignoreTypes.add(DefinedStatModifiers.KnockbackMagnitude);
        ignoreTypes.add(DefinedStatModifiers.ReloadSpeed);
        ignoreTypes.add(DefinedStatModifiers.Protection);
        ignoreTypes.add(DefinedStatModifiers.MaximumHealth);
        ignoreTypes.add(DefinedStatModifiers.MaxEnergy);
        ignoreTypes.add(DefinedStatModifiers.Range);
        ignoreTypes.add(DefinedStatModifiers.Vision);
        ignoreTypes.add(DefinedStatModifiers.IsFireImmune);
        ignoreTypes.add(DefinedStatModifiers.IsThunderImmune);
        ignoreTypes.add(DefinedStatModifiers.IsSteamImmune);
        ignoreTypes.add(DefinedStatModifiers.IsFrightening);
        ignoreTypes.add(DefinedStatModifiers.IsStealth);
        ignoreTypes.add(DefinedStatModifiers.IsPeaceful);

        // Dodge, accuracy, crit chance, attack speed and move speed are always varied; the loop
        // below adds every other non-special modifier type the monster defines, without
        // duplicates.
        ArrayList<StatModifierType> statTypes = new ArrayList<>();
        statTypes.add(DefinedStatModifiers.Dodge);
        statTypes.add(DefinedStatModifiers.Accuracy);
        statTypes.add(DefinedStatModifiers.CritChance);
        statTypes.add(DefinedStatModifiers.AttackSpeed);
        statTypes.add(DefinedStatModifiers.MoveSpeed);

        // Modifiers whose category key is "special" are skipped entirely.
        for (StatModifier modifier : monster.modifiers) {
            String category = modifier.type.category.key;
            if ("special".equals(category)) {
                continue;
            }

            StatModifierType statType = modifier.type;

            if (statTypes.contains(statType) || ignoreTypes.contains(statType)) {
                continue;
            }
            statTypes.add(statType);
        }

        // Each selected stat's base is replaced by its varied value using the stat's display type,
        // so flat stats and fractional stats round differently.
        for (StatModifierType statType : statTypes) {
            StatSet stat = entity.statsComponent.get(statType.key);
            stat.base = addVariation(monster.variation, stat.base, statType.displayType);
        }
    }

    /**
     * Returns the base multiplied by a random factor between 1 - variation and 1 + variation, then
     * rounded according to its magnitude and display type.
     */
    private double addVariation(Float variation, double base, StatDisplayType displayType) {
        if (displayType == StatDisplayType.Flat) {
            // A flat value of exactly 1 is returned unchanged, so with variation 0.2 a flat base
            // of 1 stays 1 rather than becoming something like 1.13.
            if (base == 1) {
                return base;
            }
        }

        double multiplier = Utils.randDouble(1.0 - variation, 1.0 + variation);
        double newBase = base * multiplier;

        // Fractions between 0.01 and 1 are rounded in hundredths: a base of 0.05 with multiplier
        // 1.1 gives 0.055, which is scaled to 5.5, passed to Utils.weightedRound and then divided
        // by 100 again.
        if (base < 1 && base >= 0.01) {
            newBase *= 100;
            newBase = Utils.weightedRound(newBase);
            newBase /= 100;
        } else if (displayType == StatDisplayType.Flat && base % 1 == 0 && base > 1) {
            newBase = Utils.weightedRound(newBase);
        } else {
            // Every other value, such as percentages at or above 1, or bases below 0.01, is
            // rounded to two decimals.
            newBase = Utils.round(newBase, 2);
        }

        return newBase;
    }

    /**
     * Switches an entity to the standard track of a bank animation. It returns false, after a
     * warning, when the key is unknown or the animation has no standard track.
     */
    public boolean setAnimation(Entity entity, String animationKey) {
        AnimationContext animation = ImageBank.instance.getAnimation(animationKey);
        if (animation == null) {
            Logger.warning("Animation " + animationKey + " not found");
            return false;
        }

        Animation standard = animation.standard;
        if (standard == null) {
            Logger.warning("Animation " + animationKey + " has no standard animation");
            return false;
        }

        AnimationRenderComponent animationRenderComponent = entity.animationRenderComponent;
        // Entities without an animation component get a new one that is not deleted after playing
        // and has no original image to restore.
        if (animationRenderComponent == null) {
            entity.animationRenderComponent = animationComponent(standard, AnimationHandler.AnimationType.Standard, null, false);
            return true;
        }

        // An existing handler is reused, so the entity keeps its AnimationRenderComponent settings
        // and only the active track changes.
        AnimationHandler.AnimationType animationType = AnimationHandler.AnimationType.Standard;
        animationRenderComponent.animationHandler.setActiveAnimation(animation.standard, animationType);

        return true;
    }

    /**
     * Ids describing a rolled hairstyle; 0 in a field means no hair or no beard, and a bald result
     * is all zeros.
     */
    public static class HairStyle {
        public int hairColorId;
        public int hairStyleId;
        public int beardColorId;
        public int beardStyleId;

        public HairStyle(int hairColorId, int hairStyleId, int beardColorId, int beardStyleId) {
            this.hairColorId = hairColorId;
            this.hairStyleId = hairStyleId;
            this.beardColorId = beardColorId;
            this.beardStyleId = beardStyleId;
        }
    }

    /**
     * Rolls a female hairstyle into the body and reports it. Hair and beard are cleared first, and
     * a female result never has a beard.
     */
    public HairStyle addRandomFemaleHair(SpriteBodyComponent body) {
        body.hair = null;
        body.beard = null;

        // Utils.roll(0.04) decides baldness; a bald result leaves hair null.
        boolean isBald = Utils.roll(0.04);
        if (isBald) {
            return new HairStyle(0, 0, 0, 0);
        }

        int color = Utils.randInt(1, 5);

        int style = Utils.randInt(1, 7);

        // The part key is built from the style and colour numbers rolled above, so those ranges
        // must match the keys present in SpriteBodypartBank.
        body.hair = SpriteBodypartBank.instance.get("hair_f_style" + style + "_color" + color);

        return new HairStyle(color, style, 0, 0);
    }

    /**
     * Rolls a male hairstyle into the body: bald, beard only, or hair with an optional beard. The
     * beard shares the hair colour, and the returned HairStyle records the ids used.
     */
    public HairStyle addRandomMaleHair(SpriteBodyComponent body) {
        body.hair = null;
        body.beard = null;

        // A single roll picks the kind: 1 means bald and 2 means beard only; any other value gives
        // hair with an optional beard.
        int hairTypeRoll = Utils.randInt(1, 7);
        boolean isBald = hairTypeRoll == 1;
        if (isBald) {
            return new HairStyle(0, 0, 0, 0);
        }

        int hairStyle = 0;
        int beardStyle = 0;

        int color = Utils.randInt(1, 5);

        // Beard-only results keep hairStyle 0 in the returned HairStyle while still reporting the
        // shared colour as the beard colour.
        boolean isBeardOnly = hairTypeRoll == 2;
        if (isBeardOnly) {
            beardStyle = Utils.randInt(1, 3);
            body.beard = SpriteBodypartBank.instance.get("beard_style" + beardStyle + "_color" + color);

            return new HairStyle(color, hairStyle, color, beardStyle);
        }


        // Male hair has its own key family and style range, separate from the female "hair_f_"
        // keys.
        hairStyle = Utils.randInt(1, 6);
        body.hair = SpriteBodypartBank.instance.get("hair_style" + hairStyle + "_color" + color);

        // Utils.roll(2) decides whether a beard is added; it uses the same colour as the hair.
        boolean hasBeard = Utils.roll(2);
        if (hasBeard) {
            beardStyle = Utils.randInt(1, 3);
            body.beard = SpriteBodypartBank.instance.get("beard_style" + beardStyle + "_color" + color);
        }

        return new HairStyle(color, hairStyle, color, beardStyle);
    }

    /**
     * Uses the feature already stored on the entity's FeatureComponent, so that component must be
     * set first.
     */
    public void addFeatureRenderer(Entity entity) {
        addFeatureRenderer(entity, entity.featureComponent.feature);
    }

    /**
     * Drops every render component this file creates for features except shapeRenderComponent, so
     * a following addFeatureRenderer call starts from scratch instead of hitting its early
     * returns.
     */
    public void clearFeatureRenderer(Entity entity) {
        entity.imageRenderComponent = null;
        entity.animationRenderComponent = null;
        entity.spriteDirectionComponent = null;
        entity.customRendererComponent = null;
    }

    /**
     * Chooses how a feature is drawn. It checks, in order: empty or opened loot images, a sprung
     * trap, the feature's sprite, its animation and a labelled placeholder shape. Doors then have
     * their image set by DoorService.
     */
    public void addFeatureRenderer(Entity entity, Feature feature) {
        // For recreateOnLoad entities the four render components are cleared, so a reloaded
        // feature is rendered again from its data.
        if (entity.renderSaveContextComponent != null && entity.renderSaveContextComponent.recreateOnLoad) {
            entity.imageRenderComponent = null;
            entity.animationRenderComponent = null;
            entity.spriteDirectionComponent = null;
            entity.customRendererComponent = null;
        }

        // Overworld battle entities get their custom renderer before the early returns, so it is
        // applied even when an image is kept.
        if (entity.overworldBattleComponent != null) {
            OverworldBattleRenderer renderer = new OverworldBattleRenderer();
            entity.customRendererComponent = new CustomRendererComponent(renderer);
        }

        // Existing images or animations are kept, which lets blood and swapped features control
        // their rendering by clearing these components first.
        if (entity.imageRenderComponent != null) {
            return;
        }

        if (entity.animationRenderComponent != null) {
            return;
        }


        FeatureComponent featureComponent = entity.featureComponent;


        TrapComponent trapComponent = entity.trapComponent;

        ContainsLootComponent containsLootComponent = entity.containsLootComponent;

        SpriteImage openStateImage = feature.openStateImage;

        // Loot state only changes the image when the container is not set to always look full.
        if (containsLootComponent != null && !containsLootComponent.alwaysShowFull) {
            SpriteImage emptyStateImage = feature.emptyStateImage;

            // An empty container shows the empty-state image whenever the feature defines one, and
            // this takes priority over the opened image.
            if (emptyStateImage != null && containsLootComponent.items.isEmpty()) {
                entity.imageRenderComponent = new ImageRenderComponent(emptyStateImage);
                entity.imageRenderComponent.zindex = feature.zIndex;
                return;
            }

            // An opened container that still holds items shows the open-state image.
            if (openStateImage != null && containsLootComponent.isOpened) {
                entity.imageRenderComponent = new ImageRenderComponent(openStateImage);
                entity.imageRenderComponent.zindex = feature.zIndex;
                return;
            }
        }

        // A sprung trap shows the feature's open-state image at z-index 0. Like the loot branches
        // it returns early, so these entities skip the door step at the end.
        if (trapComponent != null && trapComponent.isSprung) {
            SpriteImage sprite = feature.openStateImage;
            entity.imageRenderComponent = new ImageRenderComponent(sprite);
            entity.imageRenderComponent.zindex = 0;
            return;
        }


        // A static sprite keeps its own pixel offset and the feature's z-index.
        if (feature.spriteImage != null) {
            SpriteImage sprite = feature.spriteImage;
            ImageRenderComponent imageRenderComponent = new ImageRenderComponent(sprite, new Vector2D(sprite.offsetPixelsX, sprite.offsetPixelsY));
            entity.imageRenderComponent = imageRenderComponent;
            entity.imageRenderComponent.zindex = feature.zIndex;
        } else if (feature.animation != null) {
            AnimationHandler animationHandler = new AnimationHandler();
            animationHandler.setActiveAnimation(feature.animation, AnimationHandler.AnimationType.Standard);
            AnimationRenderComponent animationRenderComponent = new AnimationRenderComponent(animationHandler, false);
            entity.animationRenderComponent = animationRenderComponent;
            entity.animationRenderComponent.preventSpeedUp = true;

            entity.imageRenderComponent = new ImageRenderComponent(feature.animation.getFrame(0).sprite);
            entity.imageRenderComponent.zindex = feature.zIndex;
        } else if (!feature.hideSprite) {
            // Placeholder rendering: a coloured shape labelled with the feature name
            TextRenderer textRenderer = new TextRenderer(feature.name, Color.WHITE, DefinedFonts.Text16, new Vector2D(0.1, 0.25), false);
            ShapeRenderer shapeRenderer = new ShapeRenderer(new Color(0x654321));

            entity.shapeRenderComponent = new ShapeRenderComponent();
            // The placeholder draws the shape, then the name on top, through one custom renderer.
            entity.customRendererComponent = new CustomRendererComponent((g, entity1, service) -> {
                shapeRenderer.render(g, entity1, service);
                textRenderer.render(g, entity1, service);
            });

        }

        // Door images are set after the base renderer, so DoorService can replace the feature's
        // image with the door's current state.
        if (entity.doorComponent != null) {
            DoorService doorService = service.doorService;
            doorService.setDoorImage(entity);
        }
    }

    /**
     * Creates a one-tile road piece whose sprite key is "road_" plus junction + 1, so junction 0
     * uses "road_1". A missing sprite is fatal.
     */
    public Entity road(int x, int y, int junction) {
        Entity entity = new Entity();
        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = new Vector2D(x, y);
        entity.mapSpatialComponent.size.x = 1.0;
        entity.mapSpatialComponent.size.y = 1.0;

        String spriteKey = "road_" + (junction + 1);
        SpriteImage sprite = ImageBank.instance.getSpriteImageSafe(spriteKey);
        if (sprite == null) {
            throw new RuntimeException("Failed to find sprite for road junction with sprite key" + spriteKey);
        }
        // The offset is 10 pixels up and left, scaled by the loaded world scale, and is written
        // onto the SpriteImage returned by ImageBank.
        sprite.offsetPixelsX = -10 * GameSettings.worldScaleLoaded;
        sprite.offsetPixelsY = -10 * GameSettings.worldScaleLoaded;
        entity.imageRenderComponent = new ImageRenderComponent(sprite);
        entity.imageRenderComponent.zindex = -2;

        // Roads carry the "road" feature so code that checks featureComponent treats them as map
        // features.
        Feature roadFeature = Feature.get("road");
        entity.featureComponent = new FeatureComponent(roadFeature);

        return entity;
    }

    /**
     * Creates a new entity and fills it as a feature; swapFeature uses the other overload to
     * refill an existing entity.
     */
    public Entity feature(PlaceableFeature placeableFeature, MapPosition position) {
        Entity entity = new Entity();
        return feature(entity, placeableFeature, position);
    }

    /**
     * Fills an entity from a placed feature in a fixed order: spatial data and hover, interaction,
     * loot and loot-triggered effects, renderer, behavior, door, trigger, trap, sight, life, death
     * effects and stats. The renderer runs after loot setup because it reads the loot state. The
     * map's blocked tiles are not touched here; applyFeatureToMap and swapFeature handle that.
     */
    public Entity feature(Entity entity, PlaceableFeature placeableFeature, MapPosition position) {
        Feature feature = placeableFeature.feature;
        LootTable lootTable = placeableFeature.lootTable;
        boolean isLootLocked = placeableFeature.isLootLocked;
        int lootRefreshHours = placeableFeature.lootRefreshHours;
        ArrayList<ItemStack> lootItems = placeableFeature.lootItems;
        ArrayList<ImmediateEffectReference> immediateEffects = placeableFeature.immediateEffects;
        ArrayList<ImmediateEffectReference> onDeathEffects = placeableFeature.onDeathEffects;
        boolean isRevealed = placeableFeature.isRevealed;
        boolean showFull = placeableFeature.showFull;

        // A "player_placed" flag parsed as true marks the feature as interactive for hover
        // purposes.
        HashMap<String, String> flags = placeableFeature.flags;
        String playerPlacedFlag = flags.getOrDefault("player_placed", null);
        boolean isPlayerPlaced = Utils.parseBoolean(playerPlacedFlag);

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = new Vector2D(position.x, position.y);
        entity.mapSpatialComponent.size.x = feature.width;
        entity.mapSpatialComponent.size.y = feature.height;
        entity.mapSpatialComponent.isDiscovered = isRevealed;

        // Doors are recognised by key prefix; the same two booleans later create the DoorComponent
        // and its orientation.
        boolean isHorizontalDoor = feature.key.startsWith("door_horizontal");
        boolean isVerticalDoor = feature.key.startsWith("door_vertical");

        // Only interactive features get a hover area: those with interactions, loot, doors, the
        // player-placed flag or immediate effects. Features with showFull set get none.
        if (feature.playerInteraction || feature.interaction != null || lootTable != null ||
                (lootItems != null && !lootItems.isEmpty())
                || isHorizontalDoor || isVerticalDoor || isPlayerPlaced
                || (immediateEffects != null && !immediateEffects.isEmpty())) {
            if (!showFull) {
                entity.mouseHoverComponent = new MouseHoverComponent();
                entity.mouseHoverComponent.hoverWidth = feature.width;
                entity.mouseHoverComponent.hoverHeight = feature.height;

                // A feature-level hover definition replaces the default full-footprint area with
                // its own offset and size.
                if (feature.mouseHoverComponent != null) {
                    entity.mouseHoverComponent = new MouseHoverComponent();
                    entity.mouseHoverComponent.hoverOffsetX = feature.mouseHoverComponent.hoverOffsetX;
                    entity.mouseHoverComponent.hoverOffsetY = feature.mouseHoverComponent.hoverOffsetY;

                    entity.mouseHoverComponent.hoverWidth = feature.mouseHoverComponent.hoverWidth;
                    entity.mouseHoverComponent.hoverHeight = feature.mouseHoverComponent.hoverHeight;
                }
            }
        }

        // Interaction effects are converted into conditional effects and added to the interaction
        // component.
        if (feature.interaction != null) {
            entity.playerInteractionComponent = new PlayerInteractionComponent();
            ArrayList<ConditionalImmediateEffect> conditionals = service.immediateEffectService.convertToConditional(feature.interaction.immediateEffects);
            entity.playerInteractionComponent.conditionalEffects.addAll(conditionals);

            // When the interaction also defines conditionalEffects, the list is assigned rather
            // than extended, so it holds only those entries and the converted ones above are not
            // kept.
            ArrayList<ConditionalImmediateEffect> conditionalEffects = feature.interaction.conditionalEffects;
            if (conditionalEffects != null) {
                entity.playerInteractionComponent.conditionalEffects = new ArrayList<>(conditionalEffects);
            }
        }

        // The FeatureComponent is created before addFeatureRenderer, which reads the feature from
        // it.
        entity.featureComponent = new FeatureComponent(feature);
        if (placeableFeature.flags != null) {
            entity.featureComponent.addFlags(placeableFeature.flags);
        }

        // Without a placement loot table, the feature's own loot component supplies one by key;
        // isDefaultLoot then enables the feature-level refresh and close settings below.
        boolean isDefaultLoot = false;
        if (lootTable == null && feature.lootComponent != null) {
            isDefaultLoot = true;
            lootTable = LootTableBank.instance.getSafe(feature.lootComponent.lootTableKey);
        }

        // Either a loot table or explicit items make a container. Table loot is rolled now and
        // explicit items are appended, so both can be present.
        if (lootTable != null || (lootItems != null && !lootItems.isEmpty())) {
            entity.containsLootComponent = new ContainsLootComponent(feature.nameText);
            entity.containsLootComponent.isLocked = isLootLocked;
            if (lootTable != null) {
                entity.containsLootComponent.items = lootTable.generateLoot();
                entity.containsLootComponent.lootTable = lootTable.key;
            }
            if (lootItems != null) {
                entity.containsLootComponent.items.addAll(lootItems);
            }
            entity.containsLootComponent.alwaysShowFull = showFull;

            // Looting is wired as a PlayerLootsMapFeature effect with empty params, added to the
            // interaction component, which is created when the interaction step did not make one.
            ImmediateEffectReference immediateEffectReference = new ImmediateEffectReference();
            immediateEffectReference.type = ImmediateEffectBank.instance.get("PlayerLootsMapFeature");
            immediateEffectReference.params = new Params();

            if (entity.playerInteractionComponent == null) {
                entity.playerInteractionComponent = new PlayerInteractionComponent();
            }

            entity.playerInteractionComponent.conditionalEffects.add(new ConditionalImmediateEffect(immediateEffectReference));
            // With loot present, placement immediate effects run when the container is closed
            // instead of on interaction.
            if (immediateEffects != null && !immediateEffects.isEmpty()) {
                if (entity.containsLootComponent.onClose == null) {
                    entity.containsLootComponent.onClose = new ArrayList<>();
                }
                entity.containsLootComponent.onClose.addAll(immediateEffects);
            }

            // Feature-level refresh hours, refresh requirements and close effects apply only when
            // the loot came from the feature's own table.
            if (isDefaultLoot) {
                if (feature.lootComponent != null) {
                    if (feature.lootComponent.refreshHours != null) {
                        entity.containsLootComponent.refreshHours = feature.lootComponent.refreshHours;
                    }

                    entity.containsLootComponent.refreshRequirementsFeature = feature.key;

                    if (feature.lootComponent.closeEffects != null) {
                        if (entity.containsLootComponent.onClose == null) {
                            entity.containsLootComponent.onClose = new ArrayList<>();
                        }
                        entity.containsLootComponent.onClose.addAll(feature.lootComponent.closeEffects);
                    }
                }
            }

            // A positive placement refresh time is stored separately from the feature-level
            // refreshHours; zero or less leaves the default.
            if (lootRefreshHours > 0) {
                entity.containsLootComponent.lootRefreshHours = lootRefreshHours;
            }

        } else if (immediateEffects != null && !immediateEffects.isEmpty()) {
            // Without loot, placement immediate effects become interaction effects, after
            // conversion to conditional form.
            if (entity.playerInteractionComponent == null) {
                entity.playerInteractionComponent = new PlayerInteractionComponent();
            }

            ArrayList<ConditionalImmediateEffect> conditionals = service.immediateEffectService.convertToConditional(immediateEffects);
            entity.playerInteractionComponent.conditionalEffects.addAll(conditionals);
        }

        // A feature with an empty-state image but no loot table still gets a loot component
        // (possibly empty), so the renderer can show the empty image.
        if (lootTable == null && feature.emptyStateImage != null) {
            if (entity.containsLootComponent == null) {
                entity.containsLootComponent = new ContainsLootComponent(feature.nameText);
            }
            entity.containsLootComponent.isLocked = isLootLocked;
            entity.containsLootComponent.alwaysShowFull = showFull;
        }

        // Rendering reads the loot component set above, so an empty container with an empty-state
        // image renders empty immediately.
        addFeatureRenderer(entity);


        // Feature behaviors run with a fixed speed of 100. A behavior package replaces the
        // component built first; otherwise the factory creates the behavior into the component's
        // behaviorData.
        BehaviorDefinition behavior = feature.behavior;
        if (behavior != null) {
            BehaviorFactory behaviorFactory = behavior.type;
            int speed = 100;
            entity.mapBehaviorComponent = new MapBehaviorComponent(speed);
            entity.mapBehaviorComponent.canOpenDoors = behavior.canOpenDoors;

            // Package neutrality only applies when the entity already has an alignment at this
            // point.
            MonsterBehavior behaviorPackage = behavior.behaviorPackage;
            if (behaviorPackage != null) {
                MonsterBehaviorBuilder builder = new MonsterBehaviorBuilder(service);
                MapBehaviorComponent behaviorComponent = builder.execute(speed, behaviorPackage);
                entity.mapBehaviorComponent = behaviorComponent;

                if (behaviorPackage.isNeutral) {
                    if (entity.alignmentComponent != null) {
                        entity.alignmentComponent.isNeutral = behaviorPackage.isNeutral;
                    }
                }

                if (behaviorPackage.followPlayer) {
                    entity.mapBehaviorComponent.followPlayer = behaviorPackage.followPlayer;
                }

            } else if (behavior.type != null) {
                // Without a package, a behavior is created only when the definition names a
                // factory type.
                entity.mapBehaviorComponent.behavior = behaviorFactory.create(service, entity.mapBehaviorComponent.behaviorData, behavior.params);
            }
        }

        // The DoorComponent is added after rendering, so a freshly built door reaches
        // DoorService.setDoorImage only on later addFeatureRenderer calls.
        if (isHorizontalDoor || isVerticalDoor) {
            entity.doorComponent = new DoorComponent();
            entity.doorComponent.isHorizontal = isHorizontalDoor;
        }

        // A trigger component is created whenever trigger details exist, even when they list no
        // conditional effects.
        if (feature.triggerDetails != null) {
            entity.triggerComponent = new TriggerComponent();
            ArrayList<ConditionalImmediateEffect> conditionalEffects = feature.triggerDetails.conditionalEffects;
            if (conditionalEffects != null) {
                entity.triggerComponent.conditionalEffects.addAll(conditionalEffects);
            }
        }

        // Trap setup relies on mapBehaviorComponent and imageRenderComponent already existing, so
        // trap features need a behavior and a renderable image.
        FeatureTrapDetails trapDetails = feature.trapDetails;
        if (trapDetails != null) {
            // Hidden traps get a minimum discover distance of 1, which the vision code reads;
            // always-visible traps keep the default.
            if (!trapDetails.alwaysVisible) {
                entity.mapSpatialComponent.playerVisionMinimumDiscoverDistance = 1;
            }

            // Traps act every turn and see invisible entities, with a zero line-of-sight range.
            entity.mapBehaviorComponent.runEveryTurn = true;
            entity.lineOfSightComponent = new LineOfSightComponent(0);
            entity.lineOfSightComponent.canSeeInvisible = true;

            entity.statusEffectComponent = new StatusEffectComponent();

            // Traps start with alignment id 14 and switch to the id of trapDetails.alignment when
            // that key resolves; an unknown key is only logged and keeps 14.
            entity.alignmentComponent = new AlignmentComponent((byte) 14);
            if (trapDetails.alignment != null) {
                AlignmentData alignment = AlignmentBank.instance.getSafe(trapDetails.alignment);
                if (alignment == null) {
                    Logger.information("Failed to find alignment " + trapDetails.alignment);
                } else {
                    entity.alignmentComponent = new AlignmentComponent(alignment.id);
                }
            }

            // Trap stats start at zero range, vision, dodge and crit; a trapRange replaces the
            // zero Vision base.
            entity.statsComponent = new StatsComponent();
            entity.statsComponent.setBase(DefinedStatModifiers.Range, 0.0);
            entity.statsComponent.setBase(DefinedStatModifiers.Vision, 0.0);

            if (trapDetails.trapRange != null) {
                entity.statsComponent.setBase(DefinedStatModifiers.Vision, trapDetails.trapRange);
            }

            entity.statsComponent.setBase(DefinedStatModifiers.Dodge, 0.0);
            entity.statsComponent.setBase(DefinedStatModifiers.CritChance, 0.0);

            // The trap's effects are copied from the feature's trap details along with the
            // once-only and path-highlight settings.
            entity.trapComponent = new TrapComponent();
            entity.trapComponent.conditionalEffects.addAll(feature.trapDetails.conditionalEffects);
            entity.trapComponent.onceOnly = feature.trapDetails.onceOnly;
            entity.trapComponent.hideTrapPathHighlight = feature.trapDetails.hideTrapPathHighlight;

            // The trap image is drawn at z-index 0, overriding the feature's z-index set by the
            // renderer.
            entity.imageRenderComponent.zindex = 0;
        }

        // A feature-level sight component replaces the one set for traps, keeping canSeeInvisible
        // on.
        if (feature.lineOfSightComponent != null) {
            entity.lineOfSightComponent = new LineOfSightComponent(feature.lineOfSightComponent.range);
            entity.lineOfSightComponent.canSeeInvisible = true;
        }

        // Features whose startsWith check matches "fire_" and that already have a StatsComponent
        // from the trap block are drawn at z-index 0.
        if (feature.startsWith("fire_")) {
            if (entity.statsComponent != null) {

                entity.imageRenderComponent.zindex = 0;
            }
        }

        // Destructible features get life and bones only when the entity has no life component yet,
        // plus a status component so effects can be applied to them.
        FeatureLifeComponent lifeComponent = feature.lifeComponent;
        if (lifeComponent != null) {
            if (entity.lifeComponent == null) {
                entity.lifeComponent = new LifeComponent(lifeComponent.life);
                entity.lifeComponent.bones = Feature.getSafe(lifeComponent.bones);
            }
            if (entity.statusEffectComponent == null) {
                entity.statusEffectComponent = new StatusEffectComponent();
            }
        }

        // Feature-level death effects and conditionals are appended to any existing death
        // component rather than replacing it.
        FeatureDeathComponent deathComponent = feature.deathComponent;
        if (deathComponent != null) {
            if (entity.deathComponent == null) {
                entity.deathComponent = new DeathComponent();
            }

            if (deathComponent.onDeathEffects != null) {
                if (entity.deathComponent.onDeathEffects == null) {
                    entity.deathComponent.onDeathEffects = new ArrayList<>();
                }
                entity.deathComponent.onDeathEffects.addAll(deathComponent.onDeathEffects);
            }
            if (deathComponent.conditionalEffects != null) {
                if (entity.deathComponent.conditionalEffects == null) {
                    entity.deathComponent.conditionalEffects = new ArrayList<>();
                }
                entity.deathComponent.conditionalEffects.addAll(deathComponent.conditionalEffects);
            }
        }

        // Placement death effects are appended after the feature's own, so on death both lists are
        // present.
        if (onDeathEffects != null && !onDeathEffects.isEmpty()) {
            if (entity.deathComponent == null) {
                entity.deathComponent = new DeathComponent();
            }

            if (entity.deathComponent.onDeathEffects == null) {
                entity.deathComponent.onDeathEffects = new ArrayList<>();
            }
            entity.deathComponent.onDeathEffects.addAll(onDeathEffects);
        }

        // Feature stats replace any StatsComponent set by the trap block, so a trapped feature
        // that also defines stats loses the trap's zero range and vision bases.
        FeatureStatsComponent statsComponent = feature.statsComponent;
        if (statsComponent != null) {
            entity.statsComponent = new StatsComponent();

            // MaximumHealth mirrors the feature's life so stat-based health matches the
            // LifeComponent.
            if (lifeComponent != null) {
                entity.statsComponent.setBase(DefinedStatModifiers.MaximumHealth, lifeComponent.life);
            }

            for (StatModifier modifier : statsComponent.modifiers) {
                entity.statsComponent.setBase(modifier.type, modifier.amount);
            }

        }

        return entity;
    }

    /**
     * Wraps a bare Feature in a PlaceableFeature with no placement loot, flags or effects.
     */
    public Entity feature(Feature feature, MapPosition position) {
        PlaceableFeature placedFeature = new PlaceableFeature(feature);
        return feature(placedFeature, position);
    }


    /**
     * A null effect yields a plain feature; otherwise the effect is attached as a placement
     * immediate effect, which becomes an interaction or, with loot, a close effect.
     */
    public Entity feature(Feature feature, MapPosition position, ImmediateEffect immediateEffect) {
        ArrayList<ImmediateEffectReference> effects = new ArrayList<>();
        if (immediateEffect != null) {
            effects.add(new ImmediateEffectReference(immediateEffect));
        }

        PlaceableFeature placedFeature = new PlaceableFeature(feature);
        placedFeature.immediateEffects.addAll(effects);
        return feature(placedFeature, position);
    }

    /**
     * Creates one monster per placement, appending each to the zone and to the returned list in
     * placement order.
     */
    public ArrayList<Entity> addMonsters(MapZone zone, ArrayList<PlacedMonster> placedMonsters) {
        ArrayList<Entity> newEntities = new ArrayList<>();
        for (PlacedMonster placedMonster : placedMonsters) {
            Entity entity = createEntity(placedMonster);
            zone.entities.add(entity);

            newEntities.add(entity);
        }
        return newEntities;
    }

    /**
     * Turns a monster placement into an entity. The position is offset by the room unless it is
     * absolute; then placement extras are applied: event reference, status effect, NPC data,
     * wander area, death effects and items, and on-sight effects.
     */
    public Entity createEntity(PlacedMonster placedMonster) {
        MapPosition position = new MapPosition();

        // Room-relative example: a room at (10, 5) and an offset of (3, 2) give (13, 7); an
        // absolute position or no room uses (3, 2) as given.
        if (placedMonster.room != null && !placedMonster.isPositionAbsolute) {
            position = position.shift(placedMonster.room.getMapPosition());
        }

        position.x += placedMonster.position.x;
        position.y += placedMonster.position.y;

        // The placement's physique and entity id pass through to monster(), so NPC bodies can be
        // fixed by the placement.
        Entity entity = monster(placedMonster.monster, position, placedMonster.physique, placedMonster.entityId);

        if (placedMonster.showAlwaysOnceDiscovered) {
            entity.mapSpatialComponent.showAlwaysOnceDiscovered = true;
        }

        if (placedMonster.eventReference != null) {
            entity.eventReferenceComponent = new EventReferenceComponent(placedMonster.eventReference);
        }

        // The placement status effect is applied after the entity is fully built, since the status
        // service reads its components.
        applyPlacementStatusEffect(placedMonster, entity);

        // NPC data is only created when the entity has none yet, but dialog and shop keys are
        // written whenever npcType is set.
        if (placedMonster.npcType != null) {
            if (entity.npcComponent == null) {
                entity.npcComponent = new NpcComponent(placedMonster.npcType, placedMonster.entityName, placedMonster.entityNameText);

                if (placedMonster.physique != null) {
                    entity.npcComponent.physique = placedMonster.physique;
                }
            }

            // Dialog keys are checked against DialogBank; an unknown key is warned about and
            // leaves dialogKey unset.
            if (placedMonster.dialogKey != null) {
                DialogConversationFactory dialog = DialogBank.instance.getSafe(placedMonster.dialogKey);
                if (dialog != null) {
                    entity.npcComponent.dialogKey = dialog.key;
                } else {
                    Logger.warning("Failed to find dialog key " + placedMonster.dialogKey);

                }
            }

            if (placedMonster.shopKey != null) {
                entity.npcComponent.shopKey = placedMonster.shopKey;
            }
        }

        // A wander area is only stored when the entity has a behavior component.
        if (placedMonster.wanderArea != null) {
            if (entity.mapBehaviorComponent != null) {
                entity.mapBehaviorComponent.wanderArea = placedMonster.wanderArea;
            }
        }

        // Placement death effects are appended to the monster's death effects rather than
        // replacing them.
        if (placedMonster.onDeathEffects != null) {
            if (entity.deathComponent == null) {
                entity.deathComponent = new DeathComponent();
            }

            if (entity.deathComponent.onDeathEffects == null) {
                entity.deathComponent.onDeathEffects = new ArrayList<>();
            }

            entity.deathComponent.onDeathEffects.addAll(placedMonster.onDeathEffects);
        }

        // Drop items are added to the death component's item list, next to the loot table given by
        // monster().
        if (placedMonster.dropItems != null && !placedMonster.dropItems.isEmpty()) {
            if (entity.deathComponent == null) {
                entity.deathComponent = new DeathComponent();
            }

            for (ItemStack item : placedMonster.dropItems) {
                entity.deathComponent.items.add(item);
            }
        }

        if (placedMonster.onSightEffects != null) {
            if (entity.onSightComponent == null) {
                entity.onSightComponent = new OnSightComponent();
            }

            // On-sight effects are assigned a new list, so placement effects replace any the
            // component already held.
            entity.onSightComponent.onSightEffects = new ArrayList<>();
            entity.onSightComponent.onSightEffects.addAll(placedMonster.onSightEffects);
        }

        return entity;
    }

    /**
     * Applies the placement's status effect, with the entity as both source and target; a missing
     * key returns quietly and an unknown key is logged.
     */
    private void applyPlacementStatusEffect(PlacedMonster placedMonster, Entity entity) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;

        String statusEffectKey = placedMonster.statusEffectKey;

        if (statusEffectKey == null) {
            return;
        }

        StatusEffectDefinition statusEffectDefinition = StatusEffectBank.instance.getSafe(statusEffectKey);

        if (statusEffectDefinition == null) {
            Logger.information("Attempt to apply non-existence status effect " + statusEffectKey);
            return;
        }

        // A status component is ensured before applying, since monster() is not the only place
        // entities come from.
        if (entity.statusEffectComponent == null) {
            entity.statusEffectComponent = new StatusEffectComponent();
        }

        statusEffectsService.applyEffectsFromDefinition(entity, entity, statusEffectDefinition);
    }

    /**
     * Adds already built entities to the zone; a null list is a no-op.
     */
    public void addEntities(MapZone zone, ArrayList<PlacedEntity> placedEntities) {
        if (placedEntities == null) {
            return;
        }

        for (PlacedEntity placedEntity : placedEntities) {
            zone.entities.add(placedEntity.entity);
        }
    }

    /**
     * Builds one shop entity per placed shop, with an event reference when given, and adds it to
     * the zone; a null list is a no-op.
     */
    public void addShops(MapZone zone, ArrayList<PlacedShop> placedShops) {
        if (placedShops == null) {
            return;
        }

        for (PlacedShop placedShop : placedShops) {
            Entity entity = shop(placedShop.shopInventory, zone.map, placedShop.shopKey);


            if (placedShop.eventReference != null) {
                entity.eventReferenceComponent = new EventReferenceComponent(placedShop.eventReference);
            }

            zone.entities.add(entity);
        }
    }

    /**
     * Shop entities carry only the shop component and have no position or renderer.
     */
    public Entity shop(ShopInventory shopInventory, TileMap map, String shopKey) {
        Entity entity = new Entity();

        entity.shopComponent = new ShopComponent(shopInventory, shopKey);

        return entity;
    }

    /**
     * Turns generator placements into zone entities. Placeable monsters become monsters, placeable
     * features become features that also block tiles and may generate a sub-zone, and feature
     * patterns expand into features offset by the pattern's position. Each entity goes both to the
     * zone and to the returned list.
     */
    public ArrayList<Entity> addFeatures2(MapZone zone, ArrayList<PlacedItem> placedFeatures) {
        ArrayList<Entity> newEntities = new ArrayList<>();

        for (PlacedItem placedFeature : placedFeatures) {
            Placeable abstractFeature = placedFeature.item;
            if (abstractFeature instanceof PlaceableMonster) {
                PlaceableMonster placeableMonster = (PlaceableMonster) abstractFeature;
                // Placed monsters get no physique and a null entity id.
                Entity entity = monster(placeableMonster.monster, placedFeature.position, null);

                if (placedFeature.eventReference != null) {
                    entity.eventReferenceComponent = new EventReferenceComponent(placedFeature.eventReference);
                }

                zone.entities.add(entity);

                newEntities.add(entity);
            } else if (abstractFeature instanceof PlaceableFeature) {
                // Features are created, then applied to the map, so their blocked tiles and vision
                // take effect immediately.
                PlaceableFeature feature = (PlaceableFeature) abstractFeature;
                Entity entity = feature(feature, placedFeature.position);

                if (placedFeature.eventReference != null) {
                    entity.eventReferenceComponent = new EventReferenceComponent(placedFeature.eventReference);
                }

                applyFeatureToMap(zone.map, feature, placedFeature.position);

                // A feature with a sub-zone generates that zone now, using this entity's entry
                // position as the return point, and links the entity to the new zone's starting
                // floor.
                if (feature.subZone != null) {
                    MapGenerator2 mapGenerator = new MapGenerator2(service);
                    MapPosition returnPosition = MapGenerator2.getEntryPosition(entity);
                    MapGeneratorResult result = mapGenerator.generateSubZone(feature.subZone, feature.subZoneQuestRooms, zone, returnPosition, zone.ownerEntityId);

                    MapPosition enterPosition = result.starterFloor.downEntry;
                    entity.mapZoneReferenceComponent = new MapZoneReferenceComponent();
                    // Entering through this feature spawns the player at the starter floor's up
                    // entry; the condition key, params and lock state come from the placement.
                    entity.mapZoneReferenceComponent.spawnPosition = result.starterFloor.upEntry;
                    entity.mapZoneReferenceComponent.zoneId = result.starterFloor.Id;

                    entity.mapZoneReferenceComponent.subZoneConditionKey = feature.subZoneConditionKey;
                    entity.mapZoneReferenceComponent.subZoneConditionParams = feature.subZoneConditionParams;

                    entity.mapZoneReferenceComponent.isLocked = feature.subZoneIsLocked;
                }

                zone.entities.add(entity);
                newEntities.add(entity);
            } else if (abstractFeature instanceof PlaceableFeaturePattern) {
                // Each item in a pattern is cast to PlaceableFeature, so patterns may only contain
                // features; positions are relative to the pattern, e.g. pattern at (20, 8) plus
                // item at (1, 2) gives (21, 10).
                PlaceableFeaturePattern featurePattern = (PlaceableFeaturePattern) abstractFeature;
                for (PlacedItem subFeature : featurePattern.features) {
                    PlaceableFeature subFeatureS = (PlaceableFeature) subFeature.item;
                    MapPosition position = new MapPosition();
                    position.x = subFeature.position.x + placedFeature.position.x;
                    position.y = subFeature.position.y + placedFeature.position.y;
                    Entity entity = feature(subFeatureS, position);

                    if (placedFeature.eventReference != null) {
                        entity.eventReferenceComponent = new EventReferenceComponent(placedFeature.eventReference);
                    }

                    // Pattern pieces block the map individually, each at its own shifted position.
                    applyFeatureToMap(zone.map, subFeatureS, position);

                    zone.entities.add(entity);

                    newEntities.add(entity);
                }
            }

        }

        return newEntities;
    }

    /**
     * Blocks tiles using the entity's feature size; vision blocking is not applied by this
     * overload.
     */
    public void applyFeatureToMap(TileMap map, Entity entity) {
        MapPosition position = entity.getMapPosition();
        Feature feature = entity.featureComponent.feature;
        if (feature.blockTiles) {
            map.setBlocked(position.x, position.y, feature.width, feature.height);
        }
    }

    /**
     * Blocks movement and vision over the placeable's own width and height, starting at the given
     * position.
     */
    public void applyFeatureToMap(TileMap map, PlaceableFeature feature, MapPosition position) {
        if (feature.feature.blockTiles) {
            map.setBlocked(position.x, position.y, feature.width, feature.height);
        }

        if (feature.feature.blockVision) {
            map.setVisionBlocked(position.x, position.y, feature.width, feature.height);
        }
    }

    /**
     * Builds a render component around a new handler set to the given track; originalImage is
     * stored for the render code to use when the animation is done.
     */
    public AnimationRenderComponent animationComponent(Animation animation, AnimationHandler.AnimationType type,
                                                       SpriteImage originalImage, boolean deleteAfter) {
        AnimationHandler animationHandler = new AnimationHandler();
        animationHandler.setActiveAnimation(animation, type);
        AnimationRenderComponent animationRenderComponent = new AnimationRenderComponent(animationHandler, deleteAfter);
        animationRenderComponent.originalImage = originalImage;

        return animationRenderComponent;
    }

    /**
     * Creates a one-tile entity that only plays an animation, starting on the handler's active
     * frame.
     */
    public Entity animation(Animation animation, AnimationHandler.AnimationType type,
                            SpriteImage originalImage, Vector2D position) {
        Entity entity = new Entity();

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = position.clone();

        entity.mapSpatialComponent.size = new Vector2D(1, 1);

        AnimationHandler animationHandler = new AnimationHandler();
        animationHandler.setActiveAnimation(animation, type);
        // Non-repeating animations are created with deleteAfter set, so the entity is meant to
        // disappear after one run; repeating ones stay.
        AnimationRenderComponent animationRenderComponent = new AnimationRenderComponent(animationHandler, !animation.repeat);
        animationRenderComponent.originalImage = originalImage;
        AnimationFrame firstFrame = animationHandler.getActiveFrame();

        entity.imageRenderComponent = new ImageRenderComponent(firstFrame.sprite);
        entity.animationRenderComponent = animationRenderComponent;

        return entity;
    }

    /**
     * Builds a hit splash through HitSplashEntityBuilder; a target without life is only logged and
     * the splash is still built.
     */
    public Entity hitSplash(Entity hitEnemy, int damage, HitSplashType hitType, boolean isCrit, boolean isSlow) {
        if (hitEnemy.lifeComponent == null) {
            Logger.information("Attempt to place hitSplash on enemy without a life component");
        }

        HitSplashEntityBuilder hitSplashCreation = new HitSplashEntityBuilder(hitEnemy, damage, hitType, isCrit, zoomSettings);
        hitSplashCreation.isSlow = isSlow;
        return hitSplashCreation.execute();
    }

    /**
     * Same as the overload above, leaving the builder's isSlow at its default.
     */
    public Entity hitSplash(Entity hitEnemy, int damage, HitSplashType hitType, boolean isCrit) {
        if (hitEnemy.lifeComponent == null) {
            Logger.information("Attempt to place hitSplash on enemy without a life component");
        }

        HitSplashEntityBuilder hitSplashCreation = new HitSplashEntityBuilder(hitEnemy, damage, hitType, isCrit, zoomSettings);
        return hitSplashCreation.execute();
    }

    /**
     * Creates an overworld icon drawn over other entities at the given position, using a sprite
     * looked up by key.
     */
    public Entity overworldIcon(Vector2D position, String spriteKey) {
        Entity entity = new Entity();

        SpriteImage spriteImage = ImageBank.instance.getSpriteImage(spriteKey);

        entity.imageRenderComponent = new ImageRenderComponent();
        entity.imageRenderComponent = new ImageRenderComponent(spriteImage);

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position.x = position.x;
        entity.mapSpatialComponent.position.y = position.y;
        entity.mapSpatialComponent.overTop = true;

        return entity;
    }

    /**
     * Creates text that is drawn over other entities and animated by a FloatingTextAnimation
     * timer.
     */
    public Entity floatingText(Vector2D position, String text, Font font, Color color) {
        Entity entity = new Entity();

        TextRenderer textRenderer = new TextRenderer(text, color, font);
        entity.customRendererComponent = new CustomRendererComponent(textRenderer);

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position.x = position.x;
        entity.mapSpatialComponent.position.y = position.y;
        entity.mapSpatialComponent.overTop = true;

        FloatingTextAnimation animateText = new FloatingTextAnimation();
        entity.timerComponent = new TimerComponent(animateText, true);

        return entity;
    }

    /**
     * Creates a one-tile blood entity at level 1 that renders through the feature path, so the
     * blood feature's sprite or animation decides its look.
     */
    public Entity blood(MapPosition position, Feature feature) {
        Entity entity = new Entity();

        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = new Vector2D(position.x, position.y);
        entity.mapSpatialComponent.size.x = 1;
        entity.mapSpatialComponent.size.y = 1;

        entity.bloodComponent = new BloodComponent();
        entity.bloodComponent.bloodLevel = 1;

        entity.featureComponent = new FeatureComponent();
        entity.featureComponent.feature = feature;

        addFeatureRenderer(entity, feature);

        return entity;
    }

    /**
     * Replaces an entity's visual with the animation or sprite named by key. Animations are
     * checked first and the current z-index is kept; an unknown key changes nothing.
     */
    public void setSpriteDirect(Entity entity, String key) {
        ImageRenderComponent previous = entity.imageRenderComponent;

        AnimationContext animation = ImageBank.instance.getAnimationSafe(key);
        if (animation != null) {
            if (entity.animationRenderComponent != null) {
                Animation activeAnimation = entity.animationRenderComponent.animationHandler.getActiveAnimation();
                // When the requested animation is already active, the call returns early so
                // playback is not restarted.
                if (StringUtils.isEqual(activeAnimation.key, key)) {
                    return;
                }
            }
            AnimationHandler animationHandler = new AnimationHandler();
            animationHandler.setActiveAnimation(animation.standard, AnimationHandler.AnimationType.Standard);
            AnimationRenderComponent animationRenderComponent = new AnimationRenderComponent(animationHandler, false);
            entity.animationRenderComponent = animationRenderComponent;
            entity.animationRenderComponent.preventSpeedUp = true;

            SpriteImage startingFrame = animation.standard.getFrame(0).sprite;
            entity.imageRenderComponent = new ImageRenderComponent(startingFrame);
            // The z-index from the image before the change is copied, so layering is unchanged by
            // the swap.
            if (previous != null) {
                entity.imageRenderComponent.zindex = previous.zindex;
            }

            return;

        }

        // Static sprites drop any animation component so the new image is not overwritten by an
        // old animation.
        SpriteImage sprite = ImageBank.instance.getSpriteImageSafe(key);
        if (sprite == null) {
            return;
        }

        entity.animationRenderComponent = null;
        entity.imageRenderComponent = new ImageRenderComponent(sprite);
        if (previous != null) {
            entity.imageRenderComponent.zindex = previous.zindex;
        }
    }

    /**
     * Swaps a creature's left/right pair to key and key + "_left", falling back to the right image
     * when no left one exists. The image shown follows the last facing, and non-creatures or
     * entities without direction data are ignored.
     */
    public void setLeftRightSprite(Entity entity, String key) {
        CreatureComponent creatureComponent = entity.monsterComponent;
        if (creatureComponent == null) {
            return;
        }

        SpriteDirectionComponent spriteDirectionComponent = entity.spriteDirectionComponent;
        if (spriteDirectionComponent == null) {
            return;
        }

        Monster monster = creatureComponent.monster;

        SpriteImage rightSprite = ImageBank.instance.getSpriteImageSafe(key);
        if (rightSprite == null) {
            Logger.information("Failed to find sprite " + key);
            return;
        }

        SpriteImage leftSprite = ImageBank.instance.getSpriteImageSafe(key + "_left");
        if (leftSprite == null) {
            Logger.information("Failed to find sprite " + key + "_left");
            leftSprite = rightSprite;
        }

        spriteDirectionComponent.leftImage = leftSprite;
        spriteDirectionComponent.rightImage = rightSprite;
        if (spriteDirectionComponent.lastDirectionRight) {
            entity.imageRenderComponent = new ImageRenderComponent(rightSprite);
        } else {
            entity.imageRenderComponent = new ImageRenderComponent(leftSprite);
        }
    }

    /**
     * Sets a creature's right image to the sprite for key and rebuilds its direction component.
     */
    public void setCreatureSprite(Entity entity, String key) {
        CreatureComponent creatureComponent = entity.monsterComponent;
        if (creatureComponent == null) {
            return;
        }

        SpriteDirectionComponent spriteDirectionComponent = entity.spriteDirectionComponent;
        if (spriteDirectionComponent == null) {
            return;
        }

        SpriteImage zoomableImage = ImageBank.instance.getSpriteImageSafe(key);
        if (zoomableImage == null) {
            return;
        }

        entity.imageRenderComponent = new ImageRenderComponent(zoomableImage);

        // Without a key + "_left" sprite, the previous left image is kept, so the two facings may
        // come from different sprites.
        SpriteImage zoomableImageLeft = ImageBank.instance.getSpriteImageSafe(key + "_left");
        if (zoomableImageLeft == null) {
            zoomableImageLeft = entity.spriteDirectionComponent.leftImage;
        }

        // The direction component is replaced, so animation, equipmentAnimations and other fields
        // of the old one are not carried over.
        entity.spriteDirectionComponent = new SpriteDirectionComponent();
        entity.spriteDirectionComponent.rightImage = zoomableImage;
        entity.spriteDirectionComponent.leftImage = zoomableImageLeft;
    }

    /**
     * Applies one of the monster's named render modes, updating hideName. A mode with a left
     * sprite switches to a static left/right pair and drops the animation; a mode with an
     * animation switches to that animation and clears the static images.
     */
    public void setCreatureRenderMode(Entity entity, String key) {
        CreatureComponent creatureComponent = entity.monsterComponent;
        if (creatureComponent == null) {
            return;
        }

        SpriteDirectionComponent spriteDirectionComponent = entity.spriteDirectionComponent;
        if (spriteDirectionComponent == null) {
            return;
        }

        Monster monster = creatureComponent.monster;


        HashMap<String, MonsterRenderMode> renderModes = monster.renderModes;

        // An unknown mode key is warned about and leaves the entity unchanged, including hideName.
        MonsterRenderMode sprite = renderModes.get(key);
        if (sprite == null) {
            Logger.warning("Failed to find alternative render mode " + key + " for monster " + monster.name);
            return;
        }

        creatureComponent.hideName = sprite.hideName;

        // A mode counts as left/right when it defines a left sprite; its right sprite is used for
        // the right facing.
        boolean isLeftRightSprite = sprite.leftSprite != null;
        if (isLeftRightSprite) {
            spriteDirectionComponent.leftImage = sprite.leftSprite;
            spriteDirectionComponent.rightImage = sprite.rightSprite;
            if (spriteDirectionComponent.lastDirectionRight) {
                entity.imageRenderComponent = new ImageRenderComponent(sprite.rightSprite);
            } else {
                entity.imageRenderComponent = new ImageRenderComponent(sprite.leftSprite);
            }

            if (entity.animationRenderComponent != null) {
                entity.animationRenderComponent = null;
            }

            return;
        }

        // A mode with neither a left sprite nor an animation only changes hideName.
        boolean isAnimation = sprite.animation != null;
        if (isAnimation) {
            AnimationContext animation = sprite.animation;

            spriteDirectionComponent.animation = sprite.animation;
            spriteDirectionComponent.rightImage = null;
            spriteDirectionComponent.leftImage = null;

            AnimationHandler animationHandler;
            // An existing handler is reused; otherwise a new non-deleting animation component is
            // created.
            if (entity.animationRenderComponent == null) {
                animationHandler = new AnimationHandler();
                entity.animationRenderComponent = new AnimationRenderComponent(animationHandler, false);
            } else {
                animationHandler = entity.animationRenderComponent.animationHandler;
            }

            // Directional animations pick the track that matches the last facing, so the creature
            // does not flip when the mode changes.
            if (!sprite.animation.isDirectional) {
                animationHandler.setActiveAnimation(animation.standard, AnimationHandler.AnimationType.Standard);
            } else {
                if (spriteDirectionComponent.lastDirectionRight) {
                    animationHandler.setActiveAnimation(animation.right, AnimationHandler.AnimationType.Right);
                } else {
                    animationHandler.setActiveAnimation(animation.left, AnimationHandler.AnimationType.Left);
                }
            }

            AnimationFrame activeFrame = animationHandler.getActiveFrame();
            // The current frame is written into the existing image render component, which must
            // already exist.
            entity.imageRenderComponent.setImage(activeFrame.sprite);

        }

    }

    /**
     * Turns an existing feature entity into the feature named by featureKey at the same position.
     * It clears the interaction, loot, door, trigger, behavior, alignment and death components and
     * the renders, then rebuilds them through feature(). When the old feature blocked movement or
     * vision and the new one does not, the active map is unblocked.
     */
    public void swapFeature(Entity entity, String featureKey) {
        if (entity == null) {
            Logger.information("Attempt to swap a null entity");
            return;
        }

        Feature feature = FeatureBank.instance.getSafe(featureKey);

        if (feature == null) {
            Logger.information("Failed to find feature " + featureKey);
            return;
        }

        // The old blocking flags are read before the swap, since feature() replaces the
        // FeatureComponent.
        boolean doesBlockTile = false;
        if (entity.featureComponent != null) {
            doesBlockTile = entity.featureComponent.feature.blockTiles;
        }

        boolean doesblockVision = false;
        if (entity.featureComponent != null) {
            doesblockVision = entity.featureComponent.feature.blockVision;
        }

        // The position is captured before feature() replaces the MapSpatialComponent.
        MapPosition position = new MapPosition(entity.mapSpatialComponent.position);

        // Components that feature() only creates when needed are cleared, so parts of the old
        // feature do not survive into the new one; the renders are cleared for the same reason.
        entity.playerInteractionComponent = null;
        entity.mouseHoverComponent = null;
        entity.containsLootComponent = null;
        entity.doorComponent = null;
        entity.triggerComponent = null;
        entity.mapBehaviorComponent = null;
        entity.alignmentComponent = null;
        entity.deathComponent = null;

        clearFeatureRenderer(entity);

        PlaceableFeature placeableFeature = new PlaceableFeature(feature);
        // The same entity object is refilled, so its identity and any components not cleared above
        // stay.
        feature(entity, placeableFeature, position);

        // Only the change from blocking to non-blocking is applied to the map.
        if (doesBlockTile) {
            boolean swapDoesBlock = feature.blockTiles;
            if (!swapDoesBlock) {
                service.activeMap.setUnblocked(entity.getMapArea());
            }
        }

        if (doesblockVision) {
            boolean swapBlockVision = feature.blockVision;
            if (!swapBlockVision) {
                service.activeMap.setVisionUnblocked(entity.getMapArea());
            }
        }


    }

    /**
     * Swaps the feature nearest to the player's tile.
     */
    public Entity swapNearby(String featureKey, String featureKeySwap) {
        Vector2D position = service.player.getMapPosition().toVector();
        return swapNearby(position, featureKey, featureKeySwap);
    }

    /**
     * Finds entities within radius 2 of position whose feature key matches, takes the one whose
     * centre is closest and swaps it. The entity is returned, or null after a log line when none
     * is found.
     */
    public Entity swapNearby(Vector2D position, String featureKey, String featureKeySwap) {

        // Search radius 2 is passed to mapRegionService, which decides what counts as nearby.
        List<Entity> nearby = service.mapRegionService.getNearbyEntities(position, 2);

        List<Entity> nearbyFeatures = nearby.stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.key.equals(featureKey))
                .sorted((p1, p2) -> Double.compare(p1.getCenterPosition().lineDistanceTo(position), p2.getCenterPosition().lineDistanceTo(position)))
                .collect(Collectors.toList());

        // Sorting by distance makes the first element the closest match; ties keep the region
        // service's order.
        Entity nearbyFeature = nearbyFeatures.stream().findFirst().orElse(null);

        if (nearbyFeature == null) {
            Logger.information("Attempt to swap feature " + featureKey + " but could not locate this feature");
            return nearbyFeature;
        }

        service.entityCreationService.swapFeature(nearbyFeature, featureKeySwap);

        return nearbyFeature;
    }

    /**
     * Plays an attack-style animation toward a target, using the source entity's position to
     * choose direction; a null source passes a null attacker position.
     */
    public Entity createAnimation(AnimationContext animationContext, Entity sourceEntity, MapPosition targetPosition, MapSize size) {
        MapPosition attackerPosition = null;
        if (sourceEntity != null) {
            attackerPosition = sourceEntity.getMapPosition();
        }

        return createAnimationFromPosition(animationContext, attackerPosition, targetPosition, size);
    }

    /**
     * Returns null when no animation context is given. Otherwise the animation is placed at the
     * target, centred on multi-tile targets, and drawn over other entities.
     */
    public Entity createAnimationFromPosition(AnimationContext animationContext, MapPosition attackerPosition, MapPosition targetPosition, MapSize size) {
        if (animationContext == null) {
            return null;
        }

        Vector2D position = targetPosition.toVector();

        // Centring example: a 3x2 target at (4, 6) places the animation at (5.0, 6.5); one-tile
        // sizes add nothing.
        if (size.width > 1) {
            position.x += (size.width - 1.0) / 2.0;
        }
        if (size.height > 1) {
            position.y += (size.height - 1.0) / 2.0;
        }

        // The track and its direction type are both chosen by the animation context from attacker
        // and target positions.
        Animation animation = animationContext.selectAttackAnimationFromPosition(attackerPosition, targetPosition);
        AnimationHandler.AnimationType animationType = animationContext.getAnimationDirectionFromPosition(attackerPosition, targetPosition);

        Entity animationEntity = animation(animation, animationType, null, position);
        if (animationEntity == null) {
            return null;
        }

        animationEntity.mapSpatialComponent.overTop = true;
        return animationEntity;
    }

    /**
     * Directional animations default to their right track; non-directional ones use the standard
     * track.
     */
    public Entity animation(AnimationContext animation, SpriteImage originalImage, Vector2D position) {
        Animation animationSelected = animation.right;
        AnimationHandler.AnimationType animationType = AnimationHandler.AnimationType.Right;

        if (!animation.isDirectional) {
            animationSelected = animation.standard;
            animationType = AnimationHandler.AnimationType.Standard;
        }

        return animation(animationSelected, animationType, originalImage, position);
    }

    /**
     * Creates an overworld agent from a monster type and gives it an army rolled from the
     * faction's encounter.
     */
    public Entity overworldAgent(Faction faction, Monster monsterType, MapPosition spawnTile) {
        Entity entity = monster(monsterType, spawnTile, null);

        OverworldAgentComponent agent = new OverworldAgentComponent();

        entity.overworldAgentComponent = agent;

        Encounter encounter = faction.getEncounter();

        ArrayList<Monster> spawn = encounter.generateSpawn();
        // The spawn is grouped by monster, e.g. two of one type and one of another become two
        // groups with counts 2 and 1.
        HashMap<Monster, Integer> groupedThings = Utils.groupThings(spawn);

        for (Map.Entry<Monster, Integer> armyComposition : groupedThings.entrySet()) {
            Monster armyMonsterType = armyComposition.getKey();
            FactionArmyUnitGroup templateGroup = new FactionArmyUnitGroup(armyComposition.getValue(), armyMonsterType.key);
            entity.overworldAgentComponent.unitGroupsTemplate.add(templateGroup);

            // Each group is stored twice: once as a template and once as a live group that points
            // back to the template through its referenceId.
            FactionArmyUnitGroup unitGroup = new FactionArmyUnitGroup(armyComposition.getValue(), armyMonsterType.key, templateGroup.referenceId);
            entity.overworldAgentComponent.unitGroups.add(unitGroup);
        }

        return entity;
    }

    /**
     * Appends the two boss-defeat effects to an entity's death effects, creating the component and
     * list when missing.
     */
    public void addBossDefeatDeathEvents(Entity entity) {
        if (entity.deathComponent == null) {
            entity.deathComponent = new DeathComponent();
        }

        if (entity.deathComponent.onDeathEffects == null) {
            entity.deathComponent.onDeathEffects = new ArrayList<>();
        }

        // The first effect carries a "locked" param set to "true"; the second has empty params.
        ImmediateEffectReference er1 = new ImmediateEffectReference();
        er1.type = ImmediateEffectBank.instance.get("remove_influence_from_map");
        er1.params = new Params();
        er1.params.add("locked", "true");
        entity.deathComponent.onDeathEffects.add(er1);

        ImmediateEffectReference er2 = new ImmediateEffectReference();
        er2.type = ImmediateEffectBank.instance.get("mark_map_location_defeated");
        er2.params = new Params();
        entity.deathComponent.onDeathEffects.add(er2);
    }

    /**
     * Same two effects for a placement; they become death effects when createEntity builds the
     * entity.
     */
    public void addBossDefeatDeathEvents(PlacedMonster chief) {
        // The placement's list is replaced, so any death effects it already held are discarded.
        chief.onDeathEffects = new ArrayList<>();

        ImmediateEffectReference er1 = new ImmediateEffectReference();
        er1.type = ImmediateEffectBank.instance.get("remove_influence_from_map");
        er1.params = new Params();
        er1.params.add("locked", "true");
        chief.onDeathEffects.add(er1);

        ImmediateEffectReference er2 = new ImmediateEffectReference();
        er2.type = ImmediateEffectBank.instance.get("mark_map_location_defeated");
        er2.params = new Params();
        chief.onDeathEffects.add(er2);
    }
}
