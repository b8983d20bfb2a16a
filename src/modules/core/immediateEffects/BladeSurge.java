package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.CombatService;
import dot.combat.HitSplashType;
import dot.combat.animation.CombatContext;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.shapes.RotatedSquareTargetShape;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.SelectionTargets;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.FormatTaggedString;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Immediate effect registered as "BladeSurge". It replays an area attack around each target of the
 * player's most recent attack. It uses the player's own stats rather than the ability's numbers.
 */
public class BladeSurge implements ImmediateEffectFactory {
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("BladeSurge", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params immediateEffectParams) {
		// The effect only needs a recorded player attack. Without one, or without its ability,
		// nothing happens and false is returned.
		if (entity == null) return false;

		// Get the context of the last player attack.
		CombatContext c = service.lastPlayerAttackCombatContext;

		if (c == null) return false;

		// get the ability that the player used.
		AbilityData ability = c.ability;

		if (ability == null) return false;

		// Each primary target gets its own area, animation and attack pass. Duplicates are only
		// removed within one pass, so an enemy inside the areas of two primary targets is struck
		// once per area.
		for (Entity target : c.targets) {
			// Get the targets. Note that it is based off of the primary target.
			SelectionTargets selectionTargets = getTargets(service, target);

			// Show the blade surge animation.
			showAnimation(service, selectionTargets);

			// Perform the attack against all selected targets.
			performAttack(service, selectionTargets);
		}

		return true;
	}

	/**
	 * Attacks every distinct, living, non-player, hostile entity in the area once, using fixed
	 * modifiers. It then queues one combined combat message for the hits that did positive damage.
	 */
	private void performAttack(GameContextService service, SelectionTargets selectionTargets) {
		// Extract services.
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		EntityCreationService entityCreationService = service.entityCreationService;
		NotificationService notificationService = service.notificationService;
		CombatService combatService = service.combatService;
		Entity player = service.player;

		// Status effects which will be applied (none).
		ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();

		// Setup the blade surge special modifiers: modifiers only, and Always Hit.
		ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();

		// Use only the given modifiers for the attack.
		specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.ModifiersOnly, 0));

		// The target will *always* be hit!
		specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));

		// Get the player's properties.
		StatsComponent fss = player.statsComponent;

		// Player minimum damage
		double min = fss.getTotal(DefinedStatModifiers.MinimumDamage);

		// Player maximum damage
		double max = fss.getTotal(DefinedStatModifiers.MaximumDamage);

		// Player armor pen + 10% armor pen.
		double armorPen = fss.getTotal(DefinedStatModifiers.ArmorPen) + .1d;

		// Damage bonus
		double damageBonuses = fss.getTotal(DefinedStatModifiers.Damage);

		// Player accuracy
		double accuracy = fss.getTotal(DefinedStatModifiers.Accuracy);

		// Blade surge deals 75% less damage than what would be unmodified; and only 75% of the player
		// damage bonus affects it.
		double damage = -.75d;
		// Worked example: with a Damage total of 0.2, damage = -0.75 + 0.75 * 0.2 = -0.6. With no
		// bonus it stays at -0.75.
		damage += .75d * damageBonuses;

		// Setup the attack parameters.
		AbilityModifiersFlat modifiers = new AbilityModifiersFlat();

		// This one modifier set is built once and shared by every attack in the loop below.
		modifiers.add(DefinedStatModifiers.Damage, damage);
		modifiers.add(DefinedStatModifiers.MinimumDamage, min);
		modifiers.add(DefinedStatModifiers.MaximumDamage, max);
		modifiers.add(DefinedStatModifiers.ArmorPen, armorPen);
		modifiers.add(DefinedStatModifiers.Accuracy, accuracy);


		// Get the results from the attacks against all the targets.
		ArrayList<AttackResult> surgeResults = new ArrayList<>();

		// The target may be hit multiple times by the animation.
		HashSet<Entity> alreadyEntities = new HashSet<>();

		// The filters run in this order: empty tile, duplicate, dead, player, aligned with the
		// player. A dead entity is still recorded as seen before it is skipped.
		for (SelectionTarget target : selectionTargets.targets) {
			Entity targetEntity = target.entity;

			// We might not have an entity target if the tile is empty.
			if (targetEntity == null) continue;
			// HashSet.add returns false when the entity is already present, so each entity is
			// attacked at most once per pass.
			if (!alreadyEntities.add(targetEntity)) continue;

			// Skip dead entities.
			if (targetEntity.isDead()) continue;

			// Blade surge does not affect the player.
			if (targetEntity.isPlayer()) continue;

			// Throw out friendly entities.
			if (player.isAligned(targetEntity)) continue;

			// Perform the attack.
			AttackResult results = combatService._performAttack(player, targetEntity, null, null,
					modifiers, statusEffects, specialModifiers);

			// Skip attacks that dealt no damage.
			if (results.realDamage == 0) continue;

			// Add a hit-splash to the entity, showing the damage on it.
			Entity hitSplash = entityCreationService.hitSplash(targetEntity,
					results.realDamage, HitSplashType.Regular, false);

			// Add the hit splash to the entity placer.
			entityPlacerService.placeSimpleEntity(hitSplash, true);

			// Kill the entity.
			if (targetEntity.isDead() && targetEntity.isCreature()) {
				// Only creatures that this hit left dead are removed. The player is credited as
				// the killer along with this attack's result.
				entityPlacerService.killEntity(targetEntity, player, results, LocalizableText.T("Blade Surge"));
			}

			// Only add if the damage was positive.
			if (results.realDamage > 0) surgeResults.add(results);
		}

		// Show combat messages for each of the results.
		ColoredStringLine combatMessage = new ColoredStringLine();

		// Only results with positive realDamage reach this list. A negative result still gets a
		// hit splash above but is left out of the message.
		int surgeResultsCount = surgeResults.size();

		// The pieces join into one sentence. With three results it reads "Blade Surge deals 2 to
		// A, 3 to B, and 4 to C." With one result only the opening piece is used, and the final
		// "." is added after the loop.
		for (int i = 0; i < surgeResultsCount; i++) {
			AttackResult surgeResult = surgeResults.get(i);

			LocalizableText targetName = surgeResult.defender.getNameText();

			FormatTaggedString damageDealt = notificationService.tagDamageDealt(surgeResult);

			// resets the format to normal
			String damageDealtString = damageDealt + "[format:normal]";

			String text;

			// If this is the first target, then we need to show *all* of the message, stating that blade surge hit the target.
			if (combatMessage.isEmpty()) {
				// Blade Surge deals %1$s to %2$s
				text = GameContextService.L("Blade Surge deals %1$s to %2$s", GameContextService.LocalizationDescription.__description__("""
					%1$s is the damage, e.g. "2".
					
					%2$s is the name of the enemy, e.g. "Junior Iguana".
					
					E.g. "Blade Surge deals 2 to Junior Iguana".
					"""),
					new Object[]{damageDealtString, targetName});
			}
			// This is not the first target; the prior surge targets will be implied because the names
			// of the targets and damage dealt will be chained together.
			else {
				// This branch is reached only after the opening piece exists. So with two results
				// the text is "Blade Surge deals 2 to A, and 3 to B."
				if (i == surgeResultsCount - 1) {
					// , and %1$s to %2$s
					text = GameContextService.L(", and %1$s to %2$s", GameContextService.LocalizationDescription.__description__("""
						%1$s is the damage, e.g. "3".
						
						%2$s is the name of the enemy, e.g. "Junior Iguana".
						
						E.g. ", and 3 to Junior Iguana".
						
						This is a part of a larger phrase like "Blade Surge deals 2 to Junior Iguana,
						and %1$s to %2$s", and should be translated as such.
						"""
					), new Object[]{damageDealtString, targetName});
				}
				// , %1$s to %2$s
				else {
					text = GameContextService.L(", %1$s to %2$s", GameContextService.LocalizationDescription.__description__("""
						%1$s is the damage, e.g. "3".
						
						%2$s is the name of the enemy, e.g. "Junior Iguana".
						
						E.g. ", and 3 to Junior Iguana".
						
						This is a part of a larger phrase like "Blade Surge deals 2 to Junior Iguana,
						%1$s to %2$s", and should be translated as such.
						"""
					), new Object[]{damageDealtString, targetName});
				}
			}

			// Convert the string to a colored string.  This will allow the formats to be applied.
			ColoredStringLine messageString = notificationService.toColoredStringLine(text);

			// Add it to the entire message.
			combatMessage.add(messageString);
		}

		// Add the combat message, if we have shown at least one piece of the message.
		if (!combatMessage.isEmpty()) {
			// Use a normal string to end the message.
			combatMessage.add(notificationService.normalText("."));

			// Queue the combat message.
			notificationService.queueCombatMessage(combatMessage, NotificationType.Combat);
		}
	}

	/**
	 * Builds the attacked area between the player's position and the target's position on the
	 * active map, limited by the player's field of view. Empty tiles are included, and their
	 * entity is null.
	 */
	private SelectionTargets getTargets(GameContextService service, Entity targetEntity) {
		// Getting the targets. We do this by constructing the rotated square shape and then simulating a
		// selection around it.

		// Extract services.
		TileMap activeMap = service.activeMap;
		FieldOfView playerFov = service.playerFov;
		Entity player = service.player;

		// The size of the area.
		RotatedSquareTargetShape shape = new RotatedSquareTargetShape(2, 3, 2);

		// The target location.
		MapPosition targetPosition = targetEntity.getMapPosition();

		// The player's position.
		MapPosition playerPosition = player.getMapPosition();

		// The allowed targets, which should be no players.
		AllowedTargets allowedTargets = new AllowedTargets();

		allowedTargets.allowPlayer = false;
		// Empty tiles are allowed so the animation covers the whole shape. performAttack skips
		// them because they have no entity.
		allowedTargets.allowEmpty = true;
		allowedTargets.allowCreature = true;

		// The selected area; this is what is attacked.
		SelectionTargets selectionTargets = shape.getTargetTiles(activeMap, playerFov, playerPosition,
				targetPosition, allowedTargets);
		
		return selectionTargets;
	}

	/**
	 * Plays one 1x1 animation per distinct tile of the area. If the animation is missing, a
	 * warning is logged and only the visuals are skipped; execute still performs the attack.
	 */
	private void showAnimation(GameContextService service, SelectionTargets selectionTargets) {
		// Extract services.
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		Entity player = service.player;

		// Show blade surge at every location.
		MapSize animationSize = new MapSize(1, 1);

		AnimationContext bladeSurgeAnimation = ImageBank.instance.getAnimationSafe("blade_surge");

		if (bladeSurgeAnimation == null) {
			Logger.warning("Failed to find animation 'blade_surge'");
			return;
		}

		// The area may intersect; so we dedupe.
		ArrayList<MapPosition> positionsHit = new ArrayList<>();

		// Create an animation at every location.
		for (SelectionTarget target : selectionTargets.targets) {
			// ArrayList.contains compares positions with equals in a linear scan. Overlapping
			// tiles therefore get a single animation.
			if (positionsHit.contains(target.position)) continue;

			// Add to check-list
			positionsHit.add(target.position);

			Entity animationEntity = entityCreationService.createAnimation(bladeSurgeAnimation,
					player, target.position, animationSize);

			// A failed animation entity only skips that tile. The remaining tiles are still
			// animated.
			if (animationEntity == null) continue;

			// Place the animation.
			entityPlacerService.placeSimpleEntity(animationEntity, true);
		}
	}

	@Override
	public String getDescription(GameContextService service, Params immediateEffectParams) {
		// This effect has no description text.
		return "";
	}
}
