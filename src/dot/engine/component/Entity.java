/*
 * Models a game-world object as a set of optional component fields, where null means the entity
 * lacks that capability; most queries check the relevant component and fall back to a default such
 * as null, false, 0 or 100. Ids come from a shared static counter unless the constructor receives
 * a usable one. Saving writes the non-transient fields through default serialization and then a
 * list of the other non-null components built by getComponents. Loading reads them back in that
 * order, routes each one to its field through applyComponents, and starts an animation if none is
 * active; copy uses the same list and routing. Alignment checks pass from the entity and location
 * overloads into isAligned(byte, boolean), which combines this entity's alignment component, the
 * alignment bank's peace table and its behavior data.
 */
package dot.engine.component;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentBankById;
import dot.data.alignment.AlignmentData;
import dot.data.damagetypes.DamageType;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.monsters.Monster;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.ShopComponent;
import dot.factions.Faction;
import dot.lineofsight.component.LineOfSightComponent;
import dot.mapgen3.Feature;
import dot.quests.data.NpcType;
import dot.render.AnimationContext;

import dalrovel.Utils;
import dalrovel.graphics.AnimationHandler;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An entity is a thing that occupies a physical location within the game world.
 * Series of components are added to a entity.
 * An entity is only as functional as the components attached to it.
 */
public class Entity implements Serializable, Comparable<Entity> {
    /**
     * Must stay fixed for already serialized entities to load, because Java serialization rejects
     * a stream whose stored value differs from this one.
     */
    private static final long serialVersionUID = -1311061592354676672L;
    /**
     * Static, so serialization neither saves nor restores it; only getId advances it, and
     * constructing with a custom id leaves it untouched.
     */
    public static int idCounter = 0; // generates unique ids

    /**
     * Serialized with the entity, and the only key used by compareTo and shown by toString.
     */
    public int Id; // Unique identifier
    public String flag;
    /**
     * Transient, so it is false on every deserialized entity whatever it held before saving.
     */
    public transient boolean neverSave;

    /**
     * Marks the entity as removed; removed entities always count as dead.
     */
    public boolean isRemoved = false;
    
    // Components
    public AnimationRenderComponent animationRenderComponent;
    /**
     * This field and the animation, sprite direction and render save context fields are not
     * transient, so defaultWriteObject saves them directly. They are absent from getComponents, so
     * copy does not transfer them.
     */
    public ImageRenderComponent imageRenderComponent;
    public SpriteDirectionComponent spriteDirectionComponent;
    /**
     * The custom and shape renderers and the timer are transient and absent from getComponents, so
     * they are never saved and never transferred by copy.
     */
    public transient CustomRendererComponent customRendererComponent;
    public transient ShapeRenderComponent shapeRenderComponent;
    public transient TimerComponent timerComponent;
    public RenderSaveContextComponent renderSaveContextComponent;
    /**
     * The remaining components are transient, so defaultWriteObject skips them; writeObject
     * instead saves the non-null ones as one list, and applyComponents restores each by its
     * runtime type.
     */
    public transient AlignmentComponent alignmentComponent;
    public transient ContainsLootComponent containsLootComponent;
    /**
     * Read by isCreature, hasTag, getFaction, isHuman and the other monster queries through its
     * monster field.
     */
    public transient CreatureComponent monsterComponent;
    public transient DoorComponent doorComponent;
    public transient DeathComponent deathComponent;
    public transient OnSightComponent onSightComponent;
    public transient EnergyComponent energyComponent;
    public transient EquipmentComponent equipmentComponent;
    public transient FeatureComponent featureComponent;
    public transient BloodComponent bloodComponent;
    public transient LifeComponent lifeComponent;
    public transient MapSpatialComponent mapSpatialComponent;
    public transient MapBehaviorComponent mapBehaviorComponent;
    public transient LineOfSightComponent lineOfSightComponent;
    public transient PassiveEffectsComponent passiveEffectsComponent;
    public transient PlayerComponent playerComponent;
    public transient StatsComponent statsComponent;
    public transient StatusEffectComponent statusEffectComponent;
    public transient MouseHoverComponent mouseHoverComponent;
    public transient MapZoneReferenceComponent mapZoneReferenceComponent;
    public transient SpriteBodyComponent spriteBodyComponent;
    public transient PlayerInteractionComponent playerInteractionComponent;
    public transient OverworldLocationComponent overworldLocationComponent;
    public transient TrapComponent trapComponent;
    public transient ShopComponent shopComponent;
    public transient TriggerComponent triggerComponent;
    public transient EventReferenceComponent eventReferenceComponent;
    public transient NpcComponent npcComponent;
    public transient RefreshHarvestComponent refreshLootComponent;
    public transient OverworldAgentComponent overworldAgentComponent;
    public transient OverworldBattleComponent overworldBattleComponent;

    /**
     * Called by Java serialization in place of default reading, so it must read in the same order
     * writeObject writes: the default fields first, then exactly one list object.
     */
    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
        // Loads components from the stream
        ArrayList<Object> components;
        // The list holds only the components that were non-null at save time, in getComponents
        // order.
        try {
            is.defaultReadObject();
            components = (ArrayList<Object>) is.readObject();
        }
        catch (EOFException ex) {
            // If the stream ends before a component list, loading still succeeds, but every
            // transient component stays null and no animation is started.
            return;
        }
            
        // Read components into master component list
        applyComponents(components);

        // Check if animation is set
        if (animationRenderComponent != null && spriteDirectionComponent != null) {
            // Runs after defaultReadObject has restored the render fields, because the saved
            // handler can come back with no active animation; an animation that is already active
            // is left alone.
            AnimationHandler animationHandler = animationRenderComponent.animationHandler;
            AnimationContext animation = spriteDirectionComponent.animation;
            if (animationHandler != null && animationHandler.getActiveAnimation() == null && animation != null) {
                // Directional sprites start facing left; all others use their standard animation.
                if (animation.isDirectional) {
                    animationHandler.setActiveAnimation(animation.left, AnimationHandler.AnimationType.Left);
                }
                else {
                    animationHandler.setActiveAnimation(animation.standard, AnimationHandler.AnimationType.Standard);
                }
            }
        }
    }

    /**
     * Copies the entity from another entity.
     */
    public void copy(Entity other) {
        // The other entity's component objects are assigned by reference, so both entities then
        // share the same instances, and a change made through one is seen by the other.
        ArrayList<Object> components = other.getComponents();
        // Only fields the other entity has set are overwritten. Components this entity has but the
        // other lacks stay in place, and Id, flag, isRemoved, the render fields and the timer are
        // not touched.
        applyComponents(components);
    }

    /**
     * Routes each object to its field by instanceof. The first matching branch wins, objects of no
     * listed type are ignored, and a later object of the same type replaces an earlier one. A new
     * component type needs a branch here and a line in getComponents, or it will be dropped on
     * save and on copy.
     */
    private void applyComponents(ArrayList<Object> components) {
        for (Object component : components) {
            // Load into proper type
            if (component instanceof AlignmentComponent) {
                alignmentComponent = (AlignmentComponent)component;
            }
            else if (component instanceof ContainsLootComponent) {
                containsLootComponent = (ContainsLootComponent)component;
            }
            else if (component instanceof CreatureComponent) {
                monsterComponent = (CreatureComponent)component;
            }
            else if (component instanceof DoorComponent) {
                doorComponent = (DoorComponent)component;
            }
            else if (component instanceof DeathComponent) {
                deathComponent = (DeathComponent)component;
            }
            else if (component instanceof EnergyComponent) {
                energyComponent = (EnergyComponent)component;
            }
            else if (component instanceof EquipmentComponent) {
                equipmentComponent = (EquipmentComponent)component;
            }
            else if (component instanceof FeatureComponent) {
                featureComponent = (FeatureComponent)component;
            }
            else if (component instanceof BloodComponent) {
                bloodComponent = (BloodComponent)component;
            }
            else if (component instanceof LifeComponent) {
                lifeComponent = (LifeComponent)component;
            }
            else if (component instanceof MapSpatialComponent) {
                mapSpatialComponent = (MapSpatialComponent)component;
            }
            else if (component instanceof MapBehaviorComponent) {
                mapBehaviorComponent = (MapBehaviorComponent)component;
            }
            else if (component instanceof LineOfSightComponent) {
                lineOfSightComponent = (LineOfSightComponent)component;
            }
            else if (component instanceof PassiveEffectsComponent) {
                passiveEffectsComponent = (PassiveEffectsComponent)component;
            }
            else if (component instanceof PlayerComponent) {
                playerComponent = (PlayerComponent)component;
            }
            else if (component instanceof StatsComponent) {
                statsComponent = (StatsComponent)component;
            }
            else if (component instanceof StatusEffectComponent) {
                statusEffectComponent = (StatusEffectComponent)component;
            }
            else if (component instanceof MouseHoverComponent) {
                mouseHoverComponent = (MouseHoverComponent)component;
            }
            else if (component instanceof MapZoneReferenceComponent) {
                mapZoneReferenceComponent = (MapZoneReferenceComponent)component;
            }
            else if (component instanceof SpriteBodyComponent) {
                spriteBodyComponent = (SpriteBodyComponent)component;
            }
            else if (component instanceof PlayerInteractionComponent) {
                playerInteractionComponent = (PlayerInteractionComponent)component;
            }
            else if (component instanceof OverworldLocationComponent) {
                overworldLocationComponent = (OverworldLocationComponent)component;
            }
            else if (component instanceof TrapComponent) {
                trapComponent = (TrapComponent)component;
            }
            else if (component instanceof ShopComponent) {
                shopComponent = (ShopComponent)component;
            }
            else if (component instanceof TriggerComponent) {
                triggerComponent = (TriggerComponent)component;
            }
            else if (component instanceof EventReferenceComponent) {
                eventReferenceComponent = (EventReferenceComponent)component;
            }
            else if (component instanceof NpcComponent) {
                npcComponent = (NpcComponent)component;
            }
            else if (component instanceof RefreshHarvestComponent) {
                refreshLootComponent = (RefreshHarvestComponent)component;
            }
            else if (component instanceof OnSightComponent) {
                onSightComponent = (OnSightComponent)component;
            }
            else if (component instanceof OverworldAgentComponent) {
                overworldAgentComponent = (OverworldAgentComponent)component;
            }
            else if (component instanceof OverworldBattleComponent) {
                overworldBattleComponent = (OverworldBattleComponent)component;
            }
        }
    }

    /**
     * Writes the non-transient fields first and the component list second; readObject depends on
     * exactly this order.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        os.defaultWriteObject();

        // Compile list of components and save
        ArrayList<Object> components = getComponents();
        os.writeObject(components);
    }

    /**
     * Builds a new list on each call, adding only non-null components, so absent ones are not
     * written; applyComponents does not depend on the list order.
     */
    private ArrayList<Object> getComponents() {
        ArrayList<Object> components = new ArrayList<Object>();
        if (alignmentComponent != null) components.add(alignmentComponent);
        if (containsLootComponent != null) components.add(containsLootComponent);
        if (monsterComponent != null) components.add(monsterComponent);
        if (doorComponent != null) components.add(doorComponent);
        if (deathComponent != null) components.add(deathComponent);
        if (energyComponent != null) components.add(energyComponent);
        if (equipmentComponent != null) components.add(equipmentComponent);
        if (featureComponent != null) components.add(featureComponent);
        if (bloodComponent != null) components.add(bloodComponent);
        if (lifeComponent != null) components.add(lifeComponent);
        if (mapSpatialComponent != null) components.add(mapSpatialComponent);
        if (mapBehaviorComponent != null) components.add(mapBehaviorComponent);
        if (lineOfSightComponent != null) components.add(lineOfSightComponent);
        if (passiveEffectsComponent != null) components.add(passiveEffectsComponent);
        if (playerComponent != null) components.add(playerComponent);
        if (statsComponent != null) components.add(statsComponent);
        if (statusEffectComponent != null) components.add(statusEffectComponent);
        if (mouseHoverComponent != null) components.add(mouseHoverComponent);
        if (mapZoneReferenceComponent != null) components.add(mapZoneReferenceComponent);
        if (spriteBodyComponent != null) components.add(spriteBodyComponent);
        if (playerInteractionComponent != null) components.add(playerInteractionComponent);
        if (overworldLocationComponent != null) components.add(overworldLocationComponent);
        if (trapComponent != null) components.add(trapComponent);
        if (shopComponent != null) components.add(shopComponent);
        if (triggerComponent != null) components.add(triggerComponent);
        if (eventReferenceComponent != null) components.add(eventReferenceComponent);
        if (npcComponent != null) components.add(npcComponent);
        if (refreshLootComponent != null) components.add(refreshLootComponent);
        if (onSightComponent != null) components.add(onSightComponent);
        if (overworldAgentComponent != null) components.add(overworldAgentComponent);
        if (overworldBattleComponent != null) components.add(overworldBattleComponent);
        return components;
    }

    /**
     * Each default-constructed entity draws a fresh id from the shared counter.
     */
    public Entity() {
        Id = getId();
    }

    public Entity(Integer customId) {
        // Null and -1 both mean there is no preferred id, so one is generated. Any other value,
        // including 0 or another negative, is used as given and does not advance the counter.
        if (customId == null || customId == -1) {
            Id = getId();
        }
        else {
            Id = customId;
        }
    }

    @Override
    public String toString() {
        // An entity whose only set field among these is the timer reports as a timer, for example
        // "Timer (42)"; all others use getName, for example "Player (7)".
        if (featureComponent == null && monsterComponent == null && npcComponent == null && playerComponent == null && timerComponent != null) {
            return "Timer (" + Id + ")";
        }
        return getName() + " (" + Id + ")";
    }

    // Use idCounter to generate a unique number
    public static int getId() {
        // Increments before returning, so the first id handed out is 1 and this method never
        // returns 0.
        idCounter++;

        // overflow id counter if at limit
		if(idCounter >= Integer.MAX_VALUE - 1) {
			// Wraps before the int limit. If the counter stands at Integer.MAX_VALUE - 3, the next
			// call returns Integer.MAX_VALUE - 2. The call after that reaches Integer.MAX_VALUE -
			// 1, resets, and returns 1.
			idCounter=1;
		}

        return idCounter;
    }

    public Vector2D getPosition() {
        // Returns the spatial component's own position object, not a new vector, or null for
        // entities without a spatial component.
        MapSpatialComponent mapSpatialComponent = this.mapSpatialComponent;
        if (mapSpatialComponent == null) {
            return null;
        }
        
        return mapSpatialComponent.position;
    }

    public Vector2D getSize() {
        // Requires a spatial component; unlike getPosition it has no null check.
        return mapSpatialComponent.size;
    }

    public boolean isPlayer() {
        return playerComponent != null;
    }

    /**
     * Chooses a display name by priority: NPC first, then creature, then feature, otherwise
     * "Unknown". isShort only matters for NPCs, which have separate short and full names.
     */
    public String getMonsterName(boolean isShort) {
        // First check for NPC
        NpcComponent npcComponent = this.npcComponent;
        if (npcComponent != null) {
            if (isShort) {
                return npcComponent.getName();
            }
            else {
                return npcComponent.getFullName();
            }
        }

        CreatureComponent monsterComponent = this.monsterComponent;
        if (monsterComponent != null) {
            return monsterComponent.getName();
        }

        FeatureComponent featureComponent = this.featureComponent;
        if (featureComponent != null) {
            // A feature whose own name is null falls through to "Unknown".
            String name = featureComponent.feature.getName();
            if (name != null) {
                return name;
            }
        }
        
        return "Unknown";
    }

    public String getShortName() {
        // The player check runs before the NPC lookup, so a player entity is always "Player" even
        // if it also carries an NPC component.
        if (isPlayer()) {
            return "Player";
        }
        return getMonsterName(true);
    }

    public String getName() {
        if (isPlayer()) {
            return "Player";
        }
        return getMonsterName(false);
    }

    /**
     * Localized counterpart of getMonsterName, with the same priority order and fallback,
     * returning translatable text instead of plain strings.
     */
    public LocalizableText getMonsterNameText(boolean isShort) {
        // First check for NPC
        NpcComponent npcComponent = this.npcComponent;
        if (npcComponent != null) {
            if (isShort) {
                return npcComponent.getNameText();
            }
            else {
                return npcComponent.getFullNameText();
            }
        }

        CreatureComponent monsterComponent = this.monsterComponent;
        if (monsterComponent != null) {
            return monsterComponent.getNameText();
        }

        FeatureComponent featureComponent = this.featureComponent;
        if (featureComponent != null) {
            LocalizableText nameText = featureComponent.feature.getNameText();
            if (nameText != null) {
                return nameText;
            }
        }
        
        return LocalizableText.T("Unknown", GameContextService.LocalizationDescription.__description__("Name of an entity."));
    }

    /**
     * As with the string versions, the player check runs before any component lookup, and short
     * and full names differ only for NPCs.
     */
    public LocalizableText getShortNameText() {
        if (isPlayer()) {
            return LocalizableText.T("Player", GameContextService.LocalizationDescription.__description__("Name of the player entity."));
        }
        return getMonsterNameText(true);
    }

    public LocalizableText getNameText() {
        if (isPlayer()) {
            return LocalizableText.T("Player", GameContextService.LocalizationDescription.__description__("Name of the player entity."));
        }
        return getMonsterNameText(false);
    }

    /**
     * An entity without a life component is never dead unless removed, while isAlive reports it as
     * not alive, so for such entities both methods return false.
     */
    public boolean isDead() {
        // All removals are considered dead immediately.
        if (isRemoved) {
            return true;
        }

        LifeComponent lifeComponent = this.lifeComponent;
        if (lifeComponent == null) {
            return false;
        }
        
        // Zero counts as dead: life 0 gives true, and life 1 gives false.
        return lifeComponent.getLife() <= 0;
    }

    /**
     * Not the negation of isDead: a missing life component gives false here and also false in
     * isDead.
     */
    public boolean isAlive() {
        if (isRemoved) {
            return false;
        }

        LifeComponent lifeComponent = this.lifeComponent;
        if (lifeComponent == null) {
            return false;
        }
        return lifeComponent.getLife() > 0;
    }

    public MapPosition getMapPosition() {
        if (mapSpatialComponent == null) {
            return null;
        }

        return mapSpatialComponent.getMapPosition();
    }

    /**
     * Centre of the occupied tiles, measured from the top-left tile. Position (4,6) with size
     * (3,2) gives (4 + 1, 6 + 0.5) = (5, 6.5). Requires a spatial component.
     */
    public Vector2D getSizeAwarePosition() {
        MapSpatialComponent mapSpatialComponent = this.mapSpatialComponent;
        Vector2D size = mapSpatialComponent.size;
        Vector2D position = mapSpatialComponent.position;

        double x = position.x + (size.x - 1) / 2d;
        double y = position.y + (size.y - 1) / 2d;

        Vector2D result = new Vector2D(x, y);
        
        return result;
    }

    public MapPosition getMapPositionRandomWithinArea() {
        // Picks a tile inside the footprint. Each axis adds Utils.randInt(0, size - 1) to the
        // truncated position.
        int x = (int)mapSpatialComponent.position.x + Utils.randInt(0, (int)mapSpatialComponent.size.x - 1);
        int y = (int)mapSpatialComponent.position.y + Utils.randInt(0, (int)mapSpatialComponent.size.y - 1);
        return new MapPosition(x,y);
    }

    public MapSize getMapSize() {
        if (mapSpatialComponent == null) {
            return null;
        }

        return mapSpatialComponent.getMapSize();
    }

    /**
     * Half-open test: an entity at (4,6) of size (3,2) covers x 4 to 6 and y 6 to 7, so (6,7) is
     * inside and (7,6) is not. Requires a spatial component.
     */
    public boolean occupiesMapPosition(int x, int y) {
        MapSpatialComponent mapSpatialComponent = this.mapSpatialComponent;
        Vector2D size = mapSpatialComponent.size;
        Vector2D position = mapSpatialComponent.position;
        
        return position.x <= x && x < position.x + size.x && position.y <= y && y < position.y + size.y;
    }

    public boolean occupiesMapPosition(MapPosition position) {
        return occupiesMapPosition(position.x, position.y);
    }

    /**
     * Measured between top-left positions, ignoring size; both entities need a spatial component.
     */
    public double distanceTo(Entity entity) {
        return getPosition().sub(entity.getPosition()).distance();
    }

    public double distanceTo(MapPosition position) {
        return getPosition().sub(position.toVector()).distance();
    }

    /**
     * Both entities need a spatial component, because the target's size is passed on without a
     * fallback.
     */
    public double lineDistanceTo(Entity entity) {
        return lineDistanceTo(entity.getPosition(), entity.getMapSize());
    }

    /**
     * A map position is treated as a single 1x1 tile.
     */
    public double lineDistanceTo(MapPosition position) {
        return lineDistanceTo(position.toVector(), new MapSize(1,1));
    }

    /**
     * Gap in tiles between two rectangles, taken as the larger of the horizontal and vertical
     * gaps, so a diagonal step counts as one. Example: this entity at (2,3) of size 2x2 covers x 2
     * to 3. A target at (6,3) of size 1x1 gives xDistance 6 - (2 + 2 - 1) = 3 and yDistance 3 - (3
     * + 1 - 1) = 0, so the result is 3.
     */
    public double lineDistanceTo(Vector2D position2, MapSize size2) {
        Vector2D position1 = getPosition();
        MapSize size1 = getMapSize();

        // Find out the relative positions so we know where to calculate from
        double xDistance = 0;
        // Measures from the right edge of the rectangle that starts further left to the left edge
        // of the other one.
        if (position1.x < position2.x) {
            xDistance = position2.x - (position1.x + size1.width - 1);
        }
        else {
            xDistance = position1.x - (position2.x + size2.width - 1);
        }
        // Overlapping spans can give a negative gap, which is clamped to zero; side-by-side
        // neighbours give 1.
        if (xDistance < 0) xDistance = 0;

        double yDistance = 0;
        if (position1.y < position2.y) {
            yDistance = position2.y - (position1.y + size1.height - 1);
        }
        else {
            yDistance = position1.y - (position2.y + size2.height - 1);
        }
        if (yDistance < 0) yDistance = 0;

        // Pick the larger distance difference
        return Math.max(xDistance, yDistance);
    }

    /**
     * Uses the footprint centre from getSizeAwarePosition rather than the top-left corner.
     */
    public double sizeAwareDistanceTo(Vector2D toPosition) {
        Vector2D sizeAwarePosition = getSizeAwarePosition();
        return sizeAwarePosition.sub(toPosition).distance();
    }

    public boolean isCreature() {
        return monsterComponent != null;
    }

    /**
     * False when there is no creature component or it has no monster data; otherwise the monster's
     * own key match decides.
     */
    public boolean isCreature(String creatureKey) {
        CreatureComponent monsterComponent = this.monsterComponent;
        if (monsterComponent == null) return false;
        Monster monster = monsterComponent.monster;
        if (monster == null) return false;
        return monster.is(creatureKey);
    }

    /**
     * Whether an entity is human depends only on its monster carrying body data.
     */
    public boolean isHuman() {
        if (monsterComponent == null) return false;
        if (monsterComponent.monster == null) return false;
        return monsterComponent.monster.bodyData != null;
    }

    public boolean isFeature() {
        return featureComponent != null;
    }

    /**
     * Returns the equipped weapon's on-hit animation, or null when there is no equipment or no
     * weapon.
     */
    public AnimationContext getWeaponAnimation() {
        if (equipmentComponent == null) return null;
        ItemData equippedWeapon = equipmentComponent.getWeapon();
        if (equippedWeapon == null) return null;
        return equippedWeapon.onHitAnimation;
    }

    public ItemData getWeapon() {
        if (equipmentComponent == null) return null;
        ItemData equippedWeapon = equipmentComponent.getWeapon();
        if (equippedWeapon == null) return null;
        return equippedWeapon;
    }

    public ItemStack getWeaponStack() {
        if (equipmentComponent == null) return null;
        ItemStack equippedWeapon = equipmentComponent.getWeaponStack();
        if (equippedWeapon == null) return null;
        return equippedWeapon;
    }

    /**
     * Both default attack getters return null unless the entity has a creature component with
     * monster data.
     */
    public String getDefaultAttackName() {
        CreatureComponent monsterComponent = this.monsterComponent;
        if (monsterComponent == null) return null;
        Monster monster = monsterComponent.monster;
        if (monster == null) return null;
        return monster.defaultAttackName;
    }

    public LocalizableText getDefaultAttackNameText() {
        CreatureComponent monsterComponent = this.monsterComponent;
        if (monsterComponent == null) return null;
        Monster monster = monsterComponent.monster;
        if (monster == null) return null;
        return monster.defaultAttackNameText;
    }

    /**
     * Top-left position plus half the size. Position (4,6) with size (3,2) gives (5.5, 7), which
     * is half a tile right of and below getSizeAwarePosition's (5, 6.5). Requires a spatial
     * component.
     */
    public Vector2D getCenterPosition() {
        Vector2D offset = mapSpatialComponent.size.scale(.5);
        return getPosition().add(offset);
    }

    /**
     * Gets the attack time, even if it is a fraction.
     */
    public double getAttackTimeAccurate() {
        // Entities without stats act on a flat 100.
        if (statsComponent == null) {
            return 100;
        }
        double attackSpeed = statsComponent.getTotal(DefinedStatModifiers.AttackSpeed);
        // Higher attack speed shortens the time, but the result never drops below
        // StatsComponent.MINIMUM_ACTION_TIME, however large the speed.
        double attackTime = StatsComponent.SPEED_TIME_TOTAL - attackSpeed;
        if (attackTime < StatsComponent.MINIMUM_ACTION_TIME) {
            attackTime = StatsComponent.MINIMUM_ACTION_TIME;
        }
        return attackTime;
    }

    /**
     * Gets the attack time, rounded up to the next integer for game time calculations.
     */
    public int getAttackTime() {
        // For example, 87.25 becomes 88 and 87.0 stays 87.
        double attackTime = getAttackTimeAccurate();
        return (int)Math.ceil(attackTime);
    }

    /**
     * Same formula as attack time, but uses MoveSpeed and rounds up directly; it is 100 without
     * stats.
     */
    public int getMovementTime() {
        if (statsComponent == null) {
            return 100;
        }
        double moveSpeed = statsComponent.getTotal(DefinedStatModifiers.MoveSpeed);
        double moveTime = StatsComponent.SPEED_TIME_TOTAL - moveSpeed;
        if (moveTime < StatsComponent.MINIMUM_ACTION_TIME) {
            moveTime = StatsComponent.MINIMUM_ACTION_TIME;
        }
        return (int)Math.ceil(moveTime);
    }

    /**
     * Compares the monster's alignment string, not the alignment component's byte id. Returns
     * false on null input or a missing creature, monster or alignment.
     */
    public boolean isAlignment(String compareAlignment) {
        if (compareAlignment == null) {
            return false;
        }
        
        CreatureComponent creatureComponent = monsterComponent;
        if (creatureComponent == null) return false;

        Monster monster = creatureComponent.monster;
        if (monster == null) return false;

        String faction = monster.alignment;
        if (faction == null) return false;

        return compareAlignment.equals(monster.alignment);
    }

    public boolean isBlood() {
        return bloodComponent != null;
    }

    public int getBloodLevel() {
        if (bloodComponent == null) {
            return 0;
        }
        return bloodComponent.bloodLevel;
    }

    /**
     * Built from getMapPosition and getMapSize as they are, so both are null when there is no
     * spatial component.
     */
    public MapArea getMapArea() {
        return new MapArea(getMapPosition(), getMapSize());
    }

    /**
     * Uses the other entity's alignment byte, then isAligned(byte, true), with one override: the
     * entity this one currently sees as its closest visible enemy is never aligned, even if this
     * entity is neutral. Both entities need an alignment component.
     */
    public boolean isAligned(Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity.alignmentComponent == null) {
            return false;
        }

        byte compareAlignment = entity.alignmentComponent.alignment;
        
        if (alignmentComponent == null) {
            return false;
        }

        if (lineOfSightComponent != null) {
            // If the entity is the closest visible enemy, refuse to be aligned for AI purposes
            Entity closestVisibleEnemy = lineOfSightComponent.getClosestVisibleEnemy(GameContextService.serviceLocator);
            if (closestVisibleEnemy == entity) {
                return false;
            }
        }

        return isAligned(compareAlignment, true);
    }

    /**
     * Like the one-argument form, except that the closest visible enemy still counts as aligned
     * when checkNeutral is set and this entity is neutral. In all other cases checkNeutral is
     * passed on.
     */
    public boolean isAligned(Entity entity, boolean checkNeutral) {
        if (entity == null) {
            return false;
        }

        if (entity.alignmentComponent == null) {
            return false;
        }

        byte compareAlignment = entity.alignmentComponent.alignment;
        
        if (alignmentComponent == null) {
            return false;
        }

        if (lineOfSightComponent != null) {
            // If the entity is the closest visible enemy,
            // refuse to be aligned for AI purposes unless this is neutral.
            Entity closestVisibleEnemy = lineOfSightComponent.getClosestVisibleEnemy(GameContextService.serviceLocator);
            if (closestVisibleEnemy == entity) {
                if (checkNeutral && alignmentComponent.isNeutral) {
                    return true;
                }
                return false;
            }
        }

        return isAligned(compareAlignment, checkNeutral);
    }

    public boolean isAligned(byte alignment) {
        return isAligned(alignment, true);
    }

    /**
     * Checks run in a fixed order and the first decisive one wins: neutral (only if checkNeutral),
     * same alignment, the one hated alignment, this alignment's peace table, then an
     * aggressive_cooldown of zero. Example: an entity hateful towards 3 returns false for 3 even
     * if its peace table lists 3, unless it is neutral with checkNeutral set or its own alignment
     * is 3.
     */
    public boolean isAligned(byte alignment, boolean checkNeutral) {
        if (alignmentComponent == null) {
            return false;
        }

        if (checkNeutral && alignmentComponent.isNeutral) {
            return true;
        }

        // Check alignment for true
        byte myAlignment = alignmentComponent.alignment;
        if (myAlignment == alignment) {
            return true;
        }

        byte hatefulTowards = alignmentComponent.hatefulTowardsAlignment;
        if (hatefulTowards == alignment) {
            return false;
        }

        // The alignment byte indexes the peace array directly, so it must lie within that array's
        // bounds, and the bank must hold an entry for this entity's alignment.
        AlignmentData myAlignmentData = AlignmentBankById.instance.get(myAlignment);
        if (myAlignmentData.alignmentPeace[alignment]) {
            return true;
        }

        // An aggressive cooldown of zero counts as aligned
        MapBehaviorComponent mapBehaviorComponent = this.mapBehaviorComponent;
        if (mapBehaviorComponent != null) {
            // A missing key defaults to -1, which does not count; only an explicit 0 does.
            int timeout = mapBehaviorComponent.behaviorData.getInt("aggressive_cooldown", -1);
            if (timeout == 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasVisiblyAggroedToPlayer() {
        LineOfSightComponent lineOfSightComponent = this.lineOfSightComponent;
        if (lineOfSightComponent == null) {
            return false;
        }
        return lineOfSightComponent.playerHasSeenAsAggro;
    }

    public String getMonsterKey() {
        if (monsterComponent == null) {
            return null;
        }

        if (monsterComponent.monster == null) {
            return null;
        }
        
        return monsterComponent.monster.key;
    }

    public boolean isNearby() {
        if (mapBehaviorComponent == null) {
            return false;
        }
        return mapBehaviorComponent.nearbyFlag;
    }

    /**
     * Each call adds a new stack to the death component's items rather than merging with an
     * existing one, and creates the death component if the entity has none.
     */
    public void giveItem(ItemData item, int amount) {
        if (deathComponent == null) {
            deathComponent = new DeathComponent();
        }
        ItemStack itemStack = new ItemStack(item, amount);
        deathComponent.items.add(itemStack);
    }

    public void giveItem(String itemKey, int amount) {
        // The lookup happens before any component is created, so an unknown key logs a warning and
        // leaves the entity unchanged.
        ItemData item = ItemBank.instance.getSafeWithWarning(itemKey);
        if (item == null) {
            Logger.warning("Failed to find item '" + itemKey + "'.");
            return;
        }
        giveItem(item, amount);
    }

    public void giveItem(String itemKey) {
        giveItem(itemKey,1);
    }

    /**
     * An unknown dialog key logs a warning and changes nothing. The name is applied only when the
     * NPC component is created here; an existing NPC keeps its name and only its dialog key is
     * replaced.
     */
    public void giveDialog(String name, String dialogKey) {
        DialogConversationFactory dialog = DialogBank.instance.getSafe(dialogKey);
        
        if (dialog == null) {
            Logger.warning("Failed to find dialog " + dialogKey);
            return;
        }
        
        // If this entity has no NPC component, add one
        if (npcComponent == null) {
            npcComponent = new NpcComponent();
            if (name != null) {
                npcComponent.name = name;
                npcComponent.nameText = LocalizableText.T(name);
            }
        }
        
        // Stores the key taken from the found dialog, not the argument string.
        npcComponent.dialogKey = dialog.key;
    }

    public void giveDialog(String dialogKey) {
        giveDialog(null, dialogKey);
    }

    /**
     * Starts from the map position and adds Utils.half of each size axis; requires a spatial
     * component.
     */
    public Vector2D getCenteredMapPosition() {
        MapPosition position = getMapPosition();
        Vector2D v = position.toVector();
        v.x += (double) Utils.half(mapSpatialComponent.size.x);
        v.y += (double) Utils.half(mapSpatialComponent.size.y);
        return v;
    }

    /**
     * Immune only when the damage type names an immune stat and this entity's total for that stat
     * is above zero. No stats or no immune stat means not immune.
     */
    public boolean isImmune(DamageType damageType) {
        StatsComponent statsComponent = this.statsComponent;
        if (statsComponent == null) return false;
        StatModifierType immuneStat = damageType.immuneStat;
        if (immuneStat == null) return false;
        if (statsComponent.getTotal(immuneStat) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Detects if this can't be attacked or interacted with ever
     */
    public boolean isUntargetable() {
        AlignmentComponent alignmentComponent = this.alignmentComponent;
        if (alignmentComponent == null) {
            return false;
        }
        
        return alignmentComponent.untargetable;
    }

    /**
     * Compares the NPC's source with the given type by reference.
     */
    public boolean isNpcType(NpcType type) {
        if (npcComponent == null) {
            return false;
        }
        if (npcComponent.source == type) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is capable of being a combat target
     */
    public boolean isValidCombatTarget() {
        // A target needs both life and stats, must not be untargetable, and must not be dead;
        // removed entities fail through isDead.
        if (lifeComponent == null) {
            return false;
        }
        if (statsComponent == null) {
            return false;
        }
        if (isUntargetable()) {
            return false;
        }
        if (isDead()) {
            return false;
        }
        return true;
    }

    /**
     * Features always count, creatures count only with the "structure" tag, and other entities
     * never count.
     */
    public boolean isStructure() {
        if (isFeature()) return true;
        return hasTag("structure");
    }

    public boolean hasTag(String tag) {
        CreatureComponent creatureComponent = monsterComponent;
        if (creatureComponent == null) return false;
        return creatureComponent.hasTag(tag);
    }

    @Override
    public int compareTo(Entity other) {
        // Orders by Id; Integer.compare avoids the overflow that subtracting two far-apart ids
        // could cause.
        return Integer.compare(this.Id, other.Id);
    }

    /**
     * Only entities with an overworld location have a controlling faction; all others give null.
     */
    public Faction getLocationFaction() {
        OverworldLocationComponent overworldLocationComponent = this.overworldLocationComponent;
        if (overworldLocationComponent == null) {
            return null;
        }
        
        OverworldLocation location = overworldLocationComponent.overworldLocation;
        if (location == null) {
            return null;
        }
        
        return location.getControllingFaction();
    }

    public boolean isLocationAligned(Entity locationEntity) {
        if (locationEntity == null) {
            return false;
        }

        // A location with no controlling faction counts as aligned for every entity.
        Faction faction = locationEntity.getLocationFaction();
        if (faction == null) {
            return true;
        }

        // Scans every alignment in the bank whose factionId matches the faction and accepts if any
        // of them passes the neutral-aware isAligned check. A neutral entity therefore matches any
        // controlled location that has at least one such alignment, and an entity without an
        // alignment component matches none.
        List<AlignmentData> matchingAlignments = AlignmentBank.instance.items.values().stream().filter(x -> x.factionId == faction.id).collect(Collectors.toList());
        for (AlignmentData matchingAlignment : matchingAlignments) {
            if (isAligned(matchingAlignment.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing unless both stats and spatial components exist; sets the IsStealth base and the
     * spatial stealth flag together.
     */
    public void makeInvisible() {
        if (statsComponent == null) return;
        if (mapSpatialComponent == null) return;
        statsComponent.get(DefinedStatModifiers.IsStealth).base = 1;
        mapSpatialComponent.isStealth = true;
    }

    /**
     * Clears only the base value. The spatial flag and full image opacity come back only if the
     * stat's subtotal is then zero, so if other contributions keep it above zero, the entity stays
     * flagged as stealthy.
     */
    public void makeVisible() {
        if (statsComponent == null) return;
        if (mapSpatialComponent == null) return;
        statsComponent.get(DefinedStatModifiers.IsStealth).base = 0;
        if (statsComponent.get(DefinedStatModifiers.IsStealth).subtotal() == 0) {
            mapSpatialComponent.isStealth = false;
            if (imageRenderComponent != null) {
                imageRenderComponent.alpha = 1f;
            }
        }
    }

    public boolean isFeature(String key) {
        if (featureComponent == null) return false;
        return featureComponent.feature.is(key);
    }

    public boolean isPlayerFollower() {
        if (mapBehaviorComponent == null) return false;
        return mapBehaviorComponent.followPlayer;
    }

    /**
     * A follower counts as summoned only when it also has a life component.
     */
    public boolean isPlayerSummoned() {
        if (!isPlayerFollower()) return false;
        return lifeComponent != null;
    }

    /**
     * Drops the image, animation, sprite direction and custom renderers, but keeps the shape
     * renderer and the render save context.
     */
    public void clearRenders() {
        imageRenderComponent = null;
        animationRenderComponent = null;
        spriteDirectionComponent = null;
        customRendererComponent = null;
    }

    public Feature getFeature() {
        if (featureComponent != null) {
            return featureComponent.feature;
        }
        return null;
    }

    public boolean canPickUp() {
        return featureComponent != null && featureComponent.canPickUp();
    }

    public boolean didAttackLastTurn() {
        if (lineOfSightComponent == null) return false;
        // An id of -1 or lower means no attack was recorded.
        return lineOfSightComponent.lastAttackTargetId > -1;
    }

    public boolean wasAttackedLastTurn() {
        // The player's flag is kept on the global service, not on its line-of-sight component, so
        // the player check must come first.
        GameContextService service = GameContextService.serviceLocator;

        if (isPlayer()) {
            return service.playerWasAttackedLastTurn;
        }

        if (lineOfSightComponent == null) return false;
        return lineOfSightComponent.lastAttackedById > -1;
    }

    public BehaviorData getBehaviorData() {
        if (mapBehaviorComponent == null) return null;
        return mapBehaviorComponent.behaviorData;
    }

    public Faction getFaction() {
        CreatureComponent monsterComponent = this.monsterComponent;
        if (monsterComponent == null) return null;
        Monster monster = monsterComponent.monster;
        if (monster == null) return null;
        return monster.getFaction();
    }

    /**
     * If the map size is null, it uses 1,1
     */
    public MapSize getMapSizeSafe() {
        // Falls back to a new 1x1 size when there is no spatial component, so callers can use the
        // result without a null check.
        MapSize size = getMapSize();
        if (size == null) {
            return new MapSize(1, 1);
        }
        return size;
    }

    public int getMoveCount() {
        MapBehaviorComponent mapBehaviorComponent = this.mapBehaviorComponent;
        if (mapBehaviorComponent == null) return 0;
        return mapBehaviorComponent.moveCount;
    }
}
