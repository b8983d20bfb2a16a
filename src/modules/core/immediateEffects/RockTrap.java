/*
 * Resolves a falling-rock trap against the entity that set it off. execute sizes a damage range
 * from the victim's current life. It builds a throwaway attacker entity on the victim's tile and
 * passes both, with flat modifiers and an always-hit special, to the combat service's attack
 * routine. The returned AttackResult drives what is shown: a rock animation every time, and a hit
 * splash plus a log line only when real damage landed. Afterwards a creature killed by the hit is
 * removed through the placer service, and a player victim has their queued movement cleared.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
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
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.Feature;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * This immediate effect is used by rock traps. The implementation here is designed to ensure
 * the trap *always* hits, and deals between 10 and 50% of current hp (clamped between 10 and 40)
 * as damage.
 */
public class RockTrap implements ImmediateEffectFactory
{
	public ImmediateEffect create()
	{
		return new ImmediateEffect("rockfalltrap", this);
	}

	/**
	 * Returns false only when the victim is already dead on entry. Every other path returns true,
	 * including a hit that deals no damage.
	 */
	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		final CombatService combatService = services.combatService;
		final NotificationService notificationService = services.notificationService;
		final StatusEffectsService statusEffectsService = services.statusEffectsService;
		final EntityPlacerService entityPlacerService = services.entityPlacerService;

		if ( entity.isDead() )
			return false;

		// The upper bound is half of current life, rounded, then forced into 10..40, while the
		// lower bound stays fixed at 10. For example, life 30 gives 15. Life 12 gives 6, which is
		// raised to 10, so at low life the range collapses to exactly 10..10. Life 200 gives 100,
		// which is capped at 40.
		int maxDamage = (int)Math.round(0.5d * entity.lifeComponent.getLife());
		int minDamage = 10;
		if (maxDamage < minDamage) maxDamage = minDamage;
		if (maxDamage > 40) maxDamage = 40;

		AbilityModifiersFlat modifiersFlat = new AbilityModifiersFlat();
		modifiersFlat.add(DefinedStatModifiers.MinimumDamage, minDamage);
		modifiersFlat.add(DefinedStatModifiers.MaximumDamage, maxDamage);
		modifiersFlat.add(DefinedStatModifiers.CritChance, -1d);	// Never crit...
		modifiersFlat.add(DefinedStatModifiers.CrippleChance, 0.8d);
		modifiersFlat.add(DefinedStatModifiers.ArmorPen, 0.7d);

		// But also always hit...
		ArrayList<AbilityAttackSpecialModifier> attackSpecials = new ArrayList<AbilityAttackSpecialModifier>();
		attackSpecials.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

		// The attack routine needs an attacker, so a bare entity is assembled for it. It has empty
		// stats and status effects, the victim's position, and a feature named Falling Rocks. It
		// is only used as the attack and animation source and is not placed on the map here.
		Entity tempEntity = new Entity();
		tempEntity.statsComponent = new StatsComponent();
		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
		tempEntity.statusEffectComponent = new StatusEffectComponent();
		tempEntity.featureComponent = new FeatureComponent();
		tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Falling Rocks"), 0, 0);

		ArrayList<StatusEffectDefinition> statusEffectDefinitions = new ArrayList<StatusEffectDefinition>();
		// The status-effect list passed here is empty, so any effects come from the flat modifiers
		// and the combat service itself. The result's realDamage, critResult and appliedEffects
		// feed the splash and the log below.
		AttackResult results = combatService._performAttack(tempEntity, entity, null, null, modifiersFlat, statusEffectDefinitions, attackSpecials);

		// The rock animation uses the temporary attacker as its source and is placed even when the
		// attack dealt no damage.
		AnimationContext animationContext = ImageBank.instance.getAnimation("rockfalltrap");
		Entity animationEntity = services.entityCreationService.createAnimation(animationContext, tempEntity, entity.getMapPosition(), entity.getMapSize());
		entityPlacerService.placeSimpleEntity(animationEntity, true);

		if ( results.realDamage > 0 )
		{
			Entity hitSplash = services.entityCreationService.hitSplash(entity, results.realDamage, results.getHitSplashType(), results.critResult == AttemptedDebuffResult.Applied);
			entityPlacerService.placeSimpleEntity(hitSplash, true);
			logTrapHit(notificationService, entity, results.realDamage, results);
		}

		// Death is checked after the attack, so the kill is credited to Rock Trap. Only creatures
		// are passed to killEntity here.
		if ( entity.isDead() && entity.isCreature() )
		{
			entityPlacerService.killEntity(entity, null, LocalizableText.T("Rock Trap"));
		}

		if ( entity.isPlayer() )
		{
			// Cancel all current actions:
			services.playerMovementService.clearPathWithCameraReset();
		}

		return true;
	}

	/**
	 * Logs the hit only when the victim is nearby or is the player, so hits on distant creatures
	 * produce no message. The player gets a second-person line and other targets get a line naming
	 * them. Damage is always reported as physical, and the attack's applied effects are listed
	 * under the trap name.
	 */
	private void logTrapHit(NotificationService notificationService, Entity targetEntity, int damage, AttackResult attackResult)
	{
		boolean log_inSight = targetEntity.isNearby();
		boolean log_targetIsPlayer = targetEntity.isPlayer();
		if (log_inSight || log_targetIsPlayer)
		{
			String formatString;
			if ( log_targetIsPlayer )
			{
				formatString = JavaScanner.M("%1$s deals %2$s to you.",
					GameContextService.LocalizationDescription.__description__(
						"%1$s is the name of the trap, e.g. \"Rock Trap\".\n" +
						"\n" +
						"%2$s is the text of the damage, e.g. \"15 physical\".\n"));
			}
			else
			{
				formatString = JavaScanner.M("%1$s deals %2$s to %3$s.",
					GameContextService.LocalizationDescription.__description__(
						"%1$s is the name of the trap, e.g. \"Rock Trap\".\n" +
						"\n" +
						"%2$s is the text of the damage, e.g. \"15 physical\".\n" +
						"\n" +
						"%3$s is the name of the creature, e.g. \"Junior Iguana\".\n"));
			}
			DamageType damageType = DamageTypeBank.instance.get("physical");
			notificationService.addHitMessage(formatString, damage, targetEntity, damageType, "Rock Trap");
			notificationService.addTrapEffectMessages("Rock Trap", targetEntity, attackResult.appliedEffects);
		}
	}

	public String getDescription(GameContextService services, Params parameters) { return JavaScanner.M("Falling Rocks"); }
}
