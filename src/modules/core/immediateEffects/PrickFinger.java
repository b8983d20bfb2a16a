/*
 * Damages an entity with a one-off attack from a temporary attacker that sits on the victim's own
 * tile and carries a Berry Bush feature. The attack is built in place with fixed damage modifiers
 * and the NoSlide and AlwaysHit special modifiers, then played through the combat animation
 * service against that single target. Afterwards the victim's state is checked: a creature that
 * died is removed through the placer service, and a player gets overhead text and has queued path
 * movement cleared. Returns false only when the victim is already dead on entry.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;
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

public class PrickFinger implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("prick_finger", this);
	}
	
	@Override
	public String getDescription(GameContextService gc, Params params) {
		return JavaScanner.M("Finger Prick");
	}
	
	@Override
	public boolean execute(GameContextService gc, Entity entity, Params params) {
		
		StatusEffectsService statusEffectsService = gc.statusEffectsService;
		EntityPlacerService entityPlacerService = gc.entityPlacerService;
		
		// A victim that is already dead gets no attack, no animation and no feedback, and the
		// false result tells the caller nothing ran.
		if (entity.isDead())
			return false;
		
		//create a temporary entity that will represent our attacker
		Entity tempEntity = new Entity();
		tempEntity.statsComponent = new StatsComponent();
		tempEntity.mapSpatialComponent = new MapSpatialComponent();
		// The temporary attacker is never placed in the world and only serves as the source for
		// animateAbility, so giving it the victim's position makes the attack come from the same
		// tile.
		tempEntity.mapSpatialComponent.position = entity.getMapPosition().toVector();
		tempEntity.statusEffectComponent = new StatusEffectComponent();
		tempEntity.featureComponent = new FeatureComponent();
		tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Berry Bush"), 0, 0);
		
		AbilityData tempAbility = new AbilityData();
		AbilityAttack tempAbilityAttack = new AbilityAttack();
		// Three stat modifiers are set: damage from a minimum of 6.0 to a maximum of 12.0, and an
		// ArmorPen value of 1.0.
		tempAbilityAttack.modifiers.add(DefinedStatModifiers.MinimumDamage.of(6.0));
		tempAbilityAttack.modifiers.add(DefinedStatModifiers.MaximumDamage.of(12.0));
		tempAbilityAttack.modifiers.add(DefinedStatModifiers.ArmorPen.of(1.0));
		tempAbilityAttack.singleAnimation = true;
		tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.NoSlide, 1));
		// The AlwaysHit special modifier, at value 1, is added beside NoSlide.
		tempAbilityAttack.specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 1));
		 
		tempAbility.attacks.add(tempAbilityAttack);
		
		MapPosition position = entity.getMapPosition();

		ArrayList<Entity> targets = new ArrayList<>();
		targets.add(entity);
		// The victim is both the target position and the only entry in the target list. The death
		// check below runs after this call, so it sees whatever the attack did.
		gc.combatAnimationService.animateAbility(tempEntity, position, targets, null, tempAbility, null);
		
		// Only creatures are passed to killEntity, with "finger pick" as the cause text. A dead
		// entity that is not a creature skips this step.
		if (entity.isDead() && entity.isCreature())
			entityPlacerService.killEntity(entity, null, LocalizableText.T("finger pick"));
		
		if (entity.isPlayer()) {
			gc.overheadTextService.createOverheadText(GameContextService.L("Critical Fail - Finger Prick"));
			
			//clear out any automated movement the player may be in the middle of
			gc.playerMovementService.clearPathWithCameraReset();
		}

		// True is returned whether or not the victim survived the attack.
		return true;
	}

}
