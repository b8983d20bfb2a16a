/*
 * Applies configurable damage of a named damage type, either to the single target that TriggerUtil
 * resolves or, when aoeRadius is zero or more, to each distinct occupant of the tiles within that
 * radius around the target's footprint. Each hit goes through dealDamage. It skips missing, dead,
 * feature, immune and untargetable targets, and for ground-based effects also targets that
 * checkGroundImmunities spares. It then hands the minimum and maximum damage and an optional wound
 * chance to the combat animation service, using a temporary attacker entity named after the
 * attack. showLog posts the resulting message.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.animation.CombatAnimationService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.triggers.TriggerUtil;
import dot.mapgen3.Feature;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.HashSet;
import java.util.Set;

public class DealDamage implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("DealDamage", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        // Only the AOE branch uses the map: its size clamps the area and its occupied grid
        // supplies the entities hit.
        TileMap activeMap = service.activeMap;

        String typeStr = params.getStr("damageType", "physical");
        // getSafe yields null for an unknown type name; the effect then returns true without
        // touching anything, unlike the missing-target case, which returns false.
        DamageType damageType = DamageTypeBank.instance.getSafe(typeStr);
        if (damageType == null)
            return true;

        Entity targetEntity = TriggerUtil.getTarget(service, entity, params);

        // no target, nothing to damage
        if (targetEntity == null) {
            return false;
        }

        // Negative, the default -1, means single target. 0 covers only the tiles the target itself
        // occupies, and each further point widens the square by one tile on every side.
        int radius = params.getInt("aoeRadius", -1);

        // no radius, just hit the target
        if (radius < 0) {
            return dealDamage(service, params, targetEntity, damageType);
        }

        // When set, the entity running the effect is skipped even if it stands inside the area.
        boolean excludeSource = params.getBoolean("excludeSource", false);

        // radius is set: AOE effect.
        MapPosition position = targetEntity.getMapPosition();
        if (position == null)
            return false;

        MapSize size = targetEntity.getMapSize();
        if (size == null)
            return false;

        // Example: a 1x1 target at (5,5) with radius 2 gives an area starting at (3,3) that is 5
        // tiles wide and 5 high; the loops below treat x2 and y2 as exclusive bounds.
        MapArea area = new MapArea(position.shift(-radius, -radius), size.width + radius * 2, size.height + radius * 2);
        // Clamping keeps the loops on the map when the target stands near an edge; the isInBounds
        // check below still guards each tile.
        area.clamp(0, 0, activeMap.width, activeMap.height);

        Entity[][] occupied = activeMap.occupied;
        // Becomes true if any dealDamage call returns true, and immune targets count; empty tiles
        // always return false.
        boolean result = false;
        Set<Entity> hitEntities = new HashSet<>();
        for (int y = area.y1(); y < area.y2(); y++) {
            for (int x = area.x1(); x < area.x2(); x++) {
                // skip out of bounds locations
                if (!activeMap.isInBounds(x, y))
                    continue;

                // get the target
                Entity occupiedEntity = occupied[x][y];
                // The source is compared by identity with the entity running the effect, not with
                // the target, so the target itself is still hit.
                if ((occupiedEntity == entity) && excludeSource)
                    continue;

                // a creature spanning several tiles is hit only once
                if (occupiedEntity != null && !hitEntities.add(occupiedEntity))
                    continue;

                // Empty tiles pass null here, and dealDamage rejects null with false.
                boolean partialResult = dealDamage(service, params, occupiedEntity, damageType);
                if (partialResult) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Applies one hit to one target. Returns false for a null, dead or feature target, and returns
     * true both when damage is dealt and when the target is spared as immune, untargetable or
     * ground-immune. The damage parameters are read from the same Params on every call, so all
     * targets in an AOE get identical settings.
     */
    private boolean dealDamage(GameContextService service, Params params, Entity target, DamageType damageType) {

        CombatAnimationService combatAnimationService = service.combatAnimationService;
        // Both bounds default to 1, so an effect with no damage parameters deals a fixed 1 point.
        int minimumDamage = params.getInt("minimumDamage", 1);
        int maximumDamage = params.getInt("maximumDamage", 1);
        String woundStatStr = params.getStr("woundStat", null);
        double woundChance = params.getDouble("woundChance", 0);
        String name = params.getStr("attackerName", "Unknown");
        boolean showLog = params.getBoolean("showLog", false);

        // ignore non beings
        if (target == null)
            return false;

        if (target.isDead())
            return false;

        if (target.isFeature())
            return false;

        // check for ability immunity
        boolean isImmune = target.isImmune(damageType);
        if (isImmune)
            return true;

        // hidden creatures cannot be targeted by effects
        boolean untargetable = target.isUntargetable();
        if (untargetable)
            return true;

        // for ground based effects: check for natural immunity
        boolean isEnvironmental = params.getBoolean("isGroundBased", false);
        if (isEnvironmental) {
            boolean isGroundBasedImmune = checkGroundImmunities(service, target, damageType);
            if (isGroundBasedImmune)
                return true;
        }


        // now we know the target would take damage
        // todo: check for absorption
        // todo: check for reflection/splitter

        // make a fake attack now
        AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
        // The damage type decides which stats carry the range, so the same parameter names work
        // for any type.
        modifiers.add(damageType.minimumStat, minimumDamage);
        modifiers.add(damageType.maximumStat, maximumDamage);

        // optional wound chance
        if (woundStatStr != null) {
            // An unrecognised wound stat name is ignored and the hit still proceeds without a
            // wound chance.
            StatModifierType woundStat = StatModifierTypes.instance.getSafe(woundStatStr);
            if (woundStat != null)
                modifiers.add(woundStat, woundChance);
        }

        // The temporary attacker stands on the target's tile and is a feature named by
        // attackerName. This gives the combat code a source that has position, stats and status
        // components. The target must have a map position here.
        Entity tempTargetEntity = new Entity();
        tempTargetEntity.statsComponent = new StatsComponent();
        tempTargetEntity.mapSpatialComponent = new MapSpatialComponent();
        tempTargetEntity.mapSpatialComponent.position = target.getMapPosition().toVector();
        tempTargetEntity.statusEffectComponent = new StatusEffectComponent();
        tempTargetEntity.featureComponent = new FeatureComponent();
        tempTargetEntity.featureComponent.feature = new Feature(name, 0, 0);

        // perform the damage
        AttackResult results = combatAnimationService.animateDirectDamage(tempTargetEntity, target, modifiers, damageType);

        if (showLog && results != null) {
            showLog(service, damageType, results, target, name);
        }

        return true;
    }

    /**
     * Returns true when a ground-based hit should spare the target. The spared cases are fire
     * absorption, which heals the target and clears fires on its tile through
     * DealFireDamage.handleFireAbsorption, a type-specific immunity stat for fire, steam or
     * thunder, and flying. A target without a stats component is never spared here.
     */
    private boolean checkGroundImmunities(GameContextService service, Entity target, DamageType damageType) {
        StatsComponent statsComponent = target.statsComponent;
        if (statsComponent == null)
            return false;

        // check for absorption
        if (StringUtils.isEqual(damageType.key, "fire")) {
            double fireAbsorption = statsComponent.getTotal(DefinedStatModifiers.FireAbsorption);
            if (fireAbsorption > 0) {
                DealFireDamage.handleFireAbsorption(service, fireAbsorption, target);
                return true;
            }

            // check for fire immunity
            if (statsComponent.getTotal("IsFireImmune") > 0) {
                return true;
            }
        }

        if (StringUtils.isEqual(damageType.key, "steam")) {
            // check for steam immunity
            if (statsComponent.getTotal("IsSteamImmune") > 0) {
                return true;
            }
        }

        if (StringUtils.isEqual(damageType.key, "thunder")) {
            // check for thunder immunity
            if (statsComponent.getTotal("IsThunderImmune") > 0) {
                return true;
            }
        }

        // check for Flying immunity
        if (statsComponent.getTotal("IsFlying") > 0) {
            // Flying spares the target for every damage type, not only the three checked above.
            return true;
        }

        return false;
    }

    /**
     * Posts a message only for nonzero damage dealt to the player or to a nearby target. If the
     * target is both, the nearby format replaces the player format.
     */
    private void showLog(GameContextService service, DamageType damageType, AttackResult results, Entity entity, String damageSource) {

        NotificationService notificationService = service.notificationService;

        if (results == null)
            return;

        if (results.realDamage == 0)
            return;

        String formatString = null;

        boolean isPlayer = entity.isPlayer();
        if (isPlayer) {
            formatString = JavaScanner.M("%1$s deals %2$s to you.", GameContextService.LocalizationDescription.__description__("%1$s is the damage source, e.g. \"fire\".\n\n%2$s is the text of the damage, e.g. \"10 fire\".\n"));
        }

        boolean isNearby = entity.isNearby();
        if (isNearby) {
            formatString = JavaScanner.M("%1$s deals %2$s to %3$s.", GameContextService.LocalizationDescription.__description__("%1$s is the damage source, e.g. \"fire\".\n\n%2$s is the text of the damage, e.g. \"10 fire\".\n\n%3$s is the name of the creature, e.g. \"Junior Iguana\".\n"));
        }

        if (formatString == null)
            return;

        notificationService.addHitMessage(formatString, results.realDamage, entity, damageType, damageSource);
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        // The description is fixed and ignores the params, so every DealDamage effect shows the
        // same text.
        return JavaScanner.M("Damage");
    }

}
