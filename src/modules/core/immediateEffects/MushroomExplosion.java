/*
 * Blows up a mushroom on the entity by running a throwaway ability through the combat animation
 * service. A temporary source entity stands at the entity's position, and a single-attack ability
 * carries fireball sounds, a pillar blast animation, fixed damage and armour penetration modifiers
 * and two special modifiers. The blast is aimed at the entity's position, which params may
 * override per axis, and strikes only the entity. Afterwards a creature killed by it is removed
 * with "a mushroom" as the cause, and a player gets overhead text and a cleared path. It fails
 * only when the entity is already dead.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.sounds.AbilitySoundPackBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.Feature;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MushroomExplosion implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("mushroom_explosion", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params p) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        if (entity.isDead()) {
            return false;
        }

        CombatService combatService = service.combatService;

        AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
        modifiers.add(DefinedStatModifiers.ArmorPen, 1.0);

        int maxDamage = (int) Math.round(0.5 * entity.lifeComponent.getLife());
        int minDamage = 10;
        if (maxDamage < minDamage) {
            maxDamage = minDamage;
        }
        if (maxDamage > 40) {
            maxDamage = 40;
        }

        // Temporary source entity that performs the explosion
        Entity tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Mushroom Explosion"), 0, 0);

        AbilityData tempAbility = new AbilityData();
        tempAbility.hideHitSplash = false;
        tempAbility.soundPack = AbilitySoundPackBank.instance.getSafe("fireball");
        AbilityAttack tempAbilityAttack = new AbilityAttack();

        // The attack's damage range is 20 to 35 with armour penetration 0.8.
        tempAbilityAttack.modifiers.add(DefinedStatModifiers.MinimumDamage.of(20));
        tempAbilityAttack.modifiers.add(DefinedStatModifiers.MaximumDamage.of(35));

        tempAbilityAttack.modifiers.add(DefinedStatModifiers.ArmorPen.of(0.8));
        tempAbilityAttack.animation = ImageBank.instance.getAnimation("spell_pillarblast_04");
        tempAbilityAttack.singleAnimation = true;
        // Both special modifiers are given the value 1.
        tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.NoSlide, 1));
        tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 1));
        tempAbility.attacks.add(tempAbilityAttack);

        MapPosition position = entity.getMapPosition();
        // A value of -1, the default, keeps the entity's coordinate, and each axis is independent;
        // xPosition 12 alone aims at (12, entity y).
        int xPosition = p.getInt("xPosition", -1);
        if (xPosition != -1) {
            position.x = xPosition;
        }
        int yPosition = p.getInt("yPosition", -1);
        if (yPosition != -1) {
            position.y = yPosition;
        }
        ArrayList<Entity> targets = new ArrayList<>();
        targets.add(entity);
        // The target list holds only the entity, so no other creature is hit by this call.
        service.combatAnimationService.animateAbility(tempEntity, position, targets, null, tempAbility, null);

        // Death is checked after the attack resolves, and only creatures are removed through
        // killEntity with the mushroom credited as the cause.
        if (entity.isDead() && entity.isCreature()) {
            entityPlacerService.killEntity(entity, null, LocalizableText.T("a mushroom"));
        }

        // Players also get feedback text and lose their current path, with the camera reset.
        if (entity.isPlayer()) {
            service.overheadTextService.createOverheadText(GameContextService.L("Critical Fail - Explosion"));
            service.playerMovementService.clearPathWithCameraReset();
        }

        return true;
    }

    /**
     * The description reads "Poison Cloud" even though the effect deals explosion damage.
     */
    @Override
    public String getDescription(GameContextService service, Params p) {
        return JavaScanner.M("Poison Cloud");
    }
}
