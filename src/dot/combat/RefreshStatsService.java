package dot.combat;

import dot.GameContextService;
import dot.combat.animation.AttackResultWrapper;
import dot.combat.animation.CombatContext;
import dot.data.DefinedStatModifiers;
import dot.data.ItemStackEffect;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatModifierConversion;
import dot.data.StatModifierType;
import dot.data.WeaponPoison;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatService;
import dot.data.abilities.AttackPerTargetModifier;
import dot.data.debug.GameSettings;
import dot.data.items.AppliedEnchantment;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillState;
import dot.data.skills.SkillTypes;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.weaponbonuses.AppliedWeaponBonus;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.engine.component.LifeComponent;
import dot.engine.component.PassiveEffectsComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.events.PlayerStatsRecalculatedEvent;
import dot.gui.abilities.AbilityService;
import dot.interaction.CalculatorService;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.quantifiers.QuantifierService;
import dot.interaction.statuseffects.StatusEffectCreationRequest;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.ActiveTrigger;
import dot.items.ItemStatService;
import dot.loading.xml.ModifierConversionType;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** Recalculate and update stats from all sources: equipment, passives, and status effects.
 * 
 * Refreshes are guarded against re-entrant calls.
 * */
public class RefreshStatsService {

	private final GameContextService service;

	/** Guard flag to prevent re-entrant execution of refreshStats(). */
	private final AtomicBoolean isRefreshingStats = new AtomicBoolean(false);

	/** Guard flag to prevent re-entrant execution of refreshPlayerPassives(). */
	private final AtomicBoolean isRefreshingPassives = new AtomicBoolean(false);

	/** A modifier that is processed later than others.
	 * Stat modifiers that have "Requirements" may need some other stats to be processed first.
	 */
	private static class DeferredModifier {
		/**
		 * Stores the source so the modifier can be evaluated after all other stats are summed.
		 */
		StatModifier modifier;

		Entity entity;
		ItemStack equipment; // optional
		String sourceName;
		LocalizableText sourceNameText;

		DeferredModifier(StatModifier modifier, Entity entity, ItemStack equipment, String sourceName, LocalizableText sourceNameText) {
			this.modifier = modifier;
			this.entity = entity;
			this.equipment = equipment;
			this.sourceNameText = sourceNameText;
			this.sourceName = sourceName;
		}
	}

	/** Intrinsic stats are special stats from equipment, used to override fixed stats.
	 * ie a weapon with its own Attack Speed.
	 */
	private static class IntrinsicEquipmentStats {
		boolean hasAttackSpeed;
		boolean hasRange;

		/**
		 * Types other than AttackSpeed and Range are ignored.
		 */
		void track(StatModifierType type) {
			if (type == DefinedStatModifiers.AttackSpeed) {
				hasAttackSpeed = true;
			}
			else if (type == DefinedStatModifiers.Range) {
				hasRange = true;
			}
		}
	}

	public RefreshStatsService(GameContextService service) {
		this.service = service;
	}

	public void refreshStats(Entity entity, boolean eventsDisabled) {
		// A call made while a refresh is already running returns without refreshing and is not
		// queued. The flag is reset in finally, so an exception does not leave it set.
		if (!isRefreshingStats.compareAndSet(false, true)) {
			// If another thread or re-entrant call is already refreshing stats, skip.
			return;
		}

		try {
			runRefreshStats(entity, eventsDisabled);
		}
		finally {
			isRefreshingStats.set(false);
		}
	}

	public void refreshStats(Entity entity) {
		refreshStats(entity, false);
	}

	/**
	 * This skips the re-entrancy guard and returns if the entity has no stats component.
	 */
	public void runRefreshStats(Entity entity, boolean eventsDisabled) {
		StatsComponent stats = entity.statsComponent;
		if (stats == null) { return; }

		// Every bonus below is accumulated with +=, so a refresh depends on starting from this
		// cleared state.
		stats.clear();

		// Deferred modifiers are added to this list and processed later in order.
		ArrayList<DeferredModifier> deferredModifiers = new ArrayList<>();

		IntrinsicEquipmentStats intrinsicEquipmentStats = new IntrinsicEquipmentStats();

		if (entity.isPlayer()) {
			// Poison is set from the current weapon before equipment modifiers are read, so a
			// removed or swapped weapon drops its poison.
			poisonCheck(entity);

			// Passives that apply before anything else.
			// This is so passives like Vision + 4 aren't undone by barehands.
			addEarlyPassiveModifiers(entity, stats, deferredModifiers);
		}

		addStatusEffectModifiers(entity, stats, deferredModifiers);
		addEquipmentModifiers(entity, stats, deferredModifiers, intrinsicEquipmentStats);

		// For the player, we can adjust fov and vision radius given certain stat conditions
		int viewDistance = 0;

		if (entity.isPlayer()) {
			if (service.isOverworld) {
				// The total is floored before the cast, so 4.7 gives 4.
				viewDistance = (int) Math.floor(stats.getTotal(DefinedStatModifiers.OverworldVision));
			}
			else {
				int visionStat = (int) Math.floor(stats.getTotal(DefinedStatModifiers.Vision));
				int lightStat = (int) Math.floor(stats.getTotal(DefinedStatModifiers.Light));
				// The view distance is limited by both Vision and Light.
				viewDistance = Math.min(visionStat, lightStat);
			}

			// View distance is never below 1 for the player.
			if (viewDistance < 1) { viewDistance = 1; }

			// View distance has already been computed above. Vision and Light bonuses from late
			// passives and deferred modifiers do not affect it in this refresh.
			addPassiveModifiers(entity, stats, deferredModifiers);

			// For the player, deferred modifiers are processed here, after every other source, so
			// their requirements see stats from equipment, status effects and passives.
			processDeferredModifiers(entity, stats, deferredModifiers, intrinsicEquipmentStats);

			// Update the player's view distance.
			if (viewDistance != service.playerFov.viewRadius) {
				service.playerVisionService.refreshFieldOfView();
				service.playerVisionService.refreshVisibleEntities();
			}
		}
		else if (entity.isPlayer() && service.isOverworld) {
			viewDistance = (int) Math.floor(stats.getTotal(DefinedStatModifiers.OverworldVision));
		}
		else {
			processDeferredModifiers(entity, stats, deferredModifiers, intrinsicEquipmentStats);

			// Use the standard vision stat.
			viewDistance = (int) Math.floor(stats.getTotal(DefinedStatModifiers.Vision));
		}

		if (entity.lineOfSightComponent != null) {
			entity.lineOfSightComponent.viewDistance_tiles = viewDistance;
		}

		// These fixes run after deferred modifiers, because deferred equipment modifiers can also
		// mark intrinsic attack speed or range.
		attackSpeedFix(entity, stats, intrinsicEquipmentStats.hasAttackSpeed);
		rangeFix(entity, stats, intrinsicEquipmentStats.hasRange);
		// This reads equipment bonuses, so it has to run after all equipment modifiers are added.
		bareHandFix(entity, stats);

		invisibilityFix(entity, stats);

		boolean isPlayer = entity.isPlayer();

		// These fixes only apply to the player.
		if (isPlayer) {
			applyAlwaysFix(entity, stats);
			equippedWeightFix(entity, stats);
			carryWeightFix(entity, stats);
			maxStatsFix(entity, stats);
		}

		recalculateTotalHealth(entity, stats);
		recalculateTotalEnergy(entity, stats);

		// Notify listeners that the player's stats were recalculated.
		if (isPlayer && !eventsDisabled) {
			// The event is only fired for the player, and only when events are enabled.
			EventBus.fire(new PlayerStatsRecalculatedEvent());
		}
	}

	public void refreshStatusEffectModifiers(Entity entity) {
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		EquipmentComponent equipmentComponent = entity.equipmentComponent;
		if (equipmentComponent == null) { return; }

		// This method updates status effects from equipment without changing stats.

		// The current effects are compared to the "expected" effects from equipment.
		// Effects that are no longer expected are removed, and missing ones are applied.

		ArrayList<StatusEffectCreationRequest> expectedStatusEffects = new ArrayList<>();

		// Create requests for enchantments
		for (ItemStack equipment : equipmentComponent.equippedItems) {

			AppliedEnchantment enchantment = equipment.enchantment;
			if (enchantment == null) { continue; }
			if (enchantment.statusEffect == null) { continue; }

			// Requests are tagged with the item key as their source.
			StatusEffectCreationRequest statusEffectToCreate = new StatusEffectCreationRequest(
				enchantment.statusEffect, equipment.itemData.key);

			// Enchantments have a different background color
			statusEffectToCreate.statusEffectBackgroundColor = new Color(8940373);

			expectedStatusEffects.add(statusEffectToCreate);
		}

		// Weapon bonuses
		for (ItemStack equipment : equipmentComponent.equippedItems) {
			ArrayList<AppliedWeaponBonus> weaponBonuses = equipment.weaponBonuses;
			if (weaponBonuses == null) { continue; }

			for (AppliedWeaponBonus weaponBonus : weaponBonuses) {

				if (weaponBonus.statusEffect == null) { continue; }

				StatusEffectCreationRequest statusEffectToCreate = new StatusEffectCreationRequest(
					weaponBonus.statusEffect, equipment.itemData.key);

				// Weapon bonuses have a different background color
				statusEffectToCreate.statusEffectBackgroundColor = new Color(14406246);

				expectedStatusEffects.add(statusEffectToCreate);
			}
		}

		// These are identified by their definition Key.
		final Set<String> expectedKeys = expectedStatusEffects.stream()
			.map(x -> x.definition.key)
			.filter(Objects::nonNull)
			.collect(Collectors.toSet());

		// All the effects that have enchantments as a source.
		ArrayList<ActiveStatusEffect> enchantmentEffects = statusEffectsService.getEffectsWithEnchantmentSource(entity);

		// Map to check that these are present.
		Set<String> enchantmentKeys = enchantmentEffects.stream()
			.map(x -> x.key)
			.filter(Objects::nonNull)
			.collect(Collectors.toSet());

		// Find current effects that are no longer expected from equipment.
		ArrayList<ActiveStatusEffect> toRemoveEffects = enchantmentEffects.stream()
			.filter(x -> !expectedKeys.contains(x.key))
			.collect(Utils.toArrayList());

		// Remove any invalid status effects
		statusEffectsService.remove(entity, toRemoveEffects);

		// Find expected effects that are not present yet.
		ArrayList<StatusEffectCreationRequest> toAddEffects = expectedStatusEffects.stream()
			.filter(x -> !enchantmentKeys.contains(x.definition.key))
			.collect(Utils.toArrayList());

		// Apply the missing equipment effects
		statusEffectsService.applyEffectsFromRequests(entity, null, toAddEffects, false);
	}

	private void applyAlwaysFix(Entity entity, StatsComponent stats) {

		ArrayList<InventoryItem> items = service.playerInventory.items;
	}

	/** Ensure current state is limited to maximum. */
	private void maxStatsFix(Entity entity, StatsComponent stats) {

		LifeComponent lifeComponent = entity.lifeComponent;
		EnergyComponent energyComponent = entity.energyComponent;

		int totalLife = lifeComponent.getTotalLife();
		int totalEnergy = energyComponent.getTotalEnergy();

		// Reduce health if it's above the maximum.
		if (!lifeComponent.isOverHealed && lifeComponent.getLife() > totalLife) { lifeComponent.setLife(totalLife); }

		// Reduce energy if it's above the maximum.
		if (!energyComponent.isOverEnergy && energyComponent.getEnergy() > totalEnergy) { energyComponent.setEnergy(totalEnergy); }
	}

	private void invisibilityFix(Entity entity, StatsComponent stats) {
		double isStealth = entity.statsComponent.get(DefinedStatModifiers.IsStealth).subtotal();

		// If isStealth has a value, fade the sprite
		if (entity.imageRenderComponent != null) {
			boolean disableAlphaReset = entity.mapSpatialComponent.disableAlphaReset;
			if (!disableAlphaReset) {
				// Any positive stealth subtotal fades the sprite to 0.6 alpha, unless alpha resets
				// are disabled on the entity.
				if (isStealth > 0) { entity.imageRenderComponent.alpha = 0.6f; }
				else { entity.imageRenderComponent.alpha = 1f; }
			}
		}
		if (entity.mapSpatialComponent != null) {
			if (isStealth > 0) { entity.mapSpatialComponent.isStealth = true; }
			else { entity.mapSpatialComponent.isStealth = false; }
		}
	}

	private void carryWeightFix(Entity entity, StatsComponent stats) {
		double carryWeight = entity.statsComponent.getTotal(DefinedStatModifiers.CarryWeight);
		// The cast truncates, so 57.9 gives a maximum weight of 57.
		service.playerInventory.setMaxWeight((int) carryWeight);
	}

	private void equippedWeightFix(Entity entity, StatsComponent stats) {
		double equippedItemWeight = entity.statsComponent.getTotal(DefinedStatModifiers.EquippedItemWeight);
		service.playerInventory.setEquippedWeightModifier(equippedItemWeight);
	}

	private void poisonCheck(Entity entity) {

		// Check the weapon in the player's hand.
		ItemStack weapon = entity.getWeaponStack();

		if (weapon == null) {
			entity.statsComponent.clearPoison();
			return;
		}

		WeaponPoison poison = weapon.activePoison;
		if (poison == null) {
			entity.statsComponent.clearPoison();
			return;
		}

		entity.statsComponent.setPoison(poison);
	}

	/** The bare-hand damage stats. Barehand damage is fixed according to
	 * the damage bonuses from equipment.
	 * */
	private void bareHandFix(Entity entity, StatsComponent stats) {

		if (entity.equipmentComponent == null) { return; }

		// Monsters that ignore gear keep whatever damage base they already have.
		if (entity.monsterComponent != null && entity.monsterComponent.ignoreGearStats() == true) {
			return; // Monsters that ignore gear stats don't use barehand stats.
		}

		ItemStack weapon = entity.getWeaponStack();

		// If we have a weapon with damage bonuses, use those. Otherwise, use barehand's.

		ArrayList<StatModifierType> minDamages = new ArrayList<>();
		minDamages.add(DefinedStatModifiers.MinimumDamage);
		minDamages.add(DefinedStatModifiers.MinimumEssenceDamage);
		minDamages.add(DefinedStatModifiers.MinimumFireDamage);
		minDamages.add(DefinedStatModifiers.MinimumHexDamage);
		minDamages.add(DefinedStatModifiers.MinimumIceDamage);
		minDamages.add(DefinedStatModifiers.MinimumThunderDamage);
		minDamages.add(DefinedStatModifiers.MinimumDecayDamage);

		boolean hasMinDamageBonus = minDamages.stream()
			.anyMatch(x -> entity.statsComponent.get(x).equipmentBonus > 0);

		// The physical minimum base drops to 0 only when a weapon is equipped and some minimum
		// damage type has a positive equipment bonus. For example, a weapon with +4 minimum fire
		// damage zeroes it. Otherwise the base is 2.
		if (hasMinDamageBonus && weapon != null) {
			// Set barehand's minimum to 0
			entity.statsComponent.get(DefinedStatModifiers.MinimumDamage).base = 0;
		}
		else {
			// base bareHandMinimum
			entity.statsComponent.get(DefinedStatModifiers.MinimumDamage).base = 2;
		}

		ArrayList<StatModifierType> maxDamages = new ArrayList<>();
		maxDamages.add(DefinedStatModifiers.MaximumDamage);
		maxDamages.add(DefinedStatModifiers.MaximumEssenceDamage);
		maxDamages.add(DefinedStatModifiers.MaximumFireDamage);
		maxDamages.add(DefinedStatModifiers.MaximumHexDamage);
		maxDamages.add(DefinedStatModifiers.MaximumIceDamage);
		maxDamages.add(DefinedStatModifiers.MaximumThunderDamage);
		maxDamages.add(DefinedStatModifiers.MaximumDecayDamage);

		boolean hasMaxDamageBonus = maxDamages.stream()
			.anyMatch(x -> entity.statsComponent.get(x).equipmentBonus > 0);

		// Same rule for maximums, with a default base of 3.
		if (hasMaxDamageBonus && weapon != null) {
			// Set barehand's maximum to 0
			entity.statsComponent.get(DefinedStatModifiers.MaximumDamage).base = 0;
		}
		else {
			// base bareHandMaximum
			entity.statsComponent.get(DefinedStatModifiers.MaximumDamage).base = 3;
		}
	}

	/** When using barehand, default the attack speed to 100.
	 * Apply intrinsic attack speed over the top of other effects. */
	private void attackSpeedFix(Entity entity, StatsComponent stats, boolean hasIntrinsicEquipmentAttackSpeed) {

		// Special equipment uses a base of 0.
		// Otherwise: correct to 100
		StatSet attackSpeed = entity.statsComponent.get(DefinedStatModifiers.AttackSpeed);

		// With intrinsic attack speed, the total comes only from equipment. A base that is already
		// nonzero is left as it is.
		if (hasIntrinsicEquipmentAttackSpeed) {
			// Intrinsic stats use a base value of 0, then have an equipment bonus.
			attackSpeed.base = 0;
		}
		else if (attackSpeed.base == 0) {
			// bareHands get 100 attack speed.
			attackSpeed.base = 100;
		}
	}

	/** With barehands, the player's default range is 1. Intrinsic range is used instead. */
	private void rangeFix(Entity entity, StatsComponent stats, boolean hasIntrinsicEquipmentRange) {

		StatSet range = entity.statsComponent.get(DefinedStatModifiers.Range);

		// Same as attack speed: intrinsic range zeroes the base, and a zero base becomes 1.
		if (hasIntrinsicEquipmentRange) {
			range.base = 0;
		}
		else if (range.base == 0) {
			range.base = 1;
		}

	}

	/** Recalculate the maximum life a creature can have. */
	private void recalculateTotalHealth(Entity entity, StatsComponent stats) {

		LifeComponent lifeComponent = entity.lifeComponent;
		if (lifeComponent == null) {
			return;
		}

		ModifyHealthService modifyHealthService = service.modifyHealthService;

		int totalHealth = lifeComponent.getTotalLife();
		double maxHealth = stats.getTotal(DefinedStatModifiers.MaximumHealth);

		// The int total is compared with the double stat, so a fractional maximum differs on every
		// refresh.
		if (totalHealth != maxHealth) {
			modifyHealthService.setTotalLife(entity, maxHealth);
		}
	}

	/** Recalculate the maximum energy a creature can have. */
	private void recalculateTotalEnergy(Entity entity, StatsComponent stats) {

		EnergyComponent energyComponent = entity.energyComponent;
		if (energyComponent == null) {
			return;
		}

		ModifyHealthService modifyEnergyService = service.modifyHealthService;

		int totalEnergy = energyComponent.getTotalEnergy();
		double maxEnergy = stats.getTotal(DefinedStatModifiers.MaxEnergy);

		if (totalEnergy != maxEnergy) {
			modifyEnergyService.setTotalEnergy(entity, maxEnergy);
		}
	}

	/** Trigger a Refresh of Passive abilities for the given entity.
	 * Does nothing if the entity is not the Player.*/
	public void refreshPlayerPassives(Entity entity) {
		if (!entity.isPlayer()) { return; }

		refreshPlayerPassives();
	}

	/** Trigger a Refresh of Passive abilities for the Player. */
	public void refreshPlayerPassives() {
		// Prevent re-entrant calls.
		if (!isRefreshingPassives.compareAndSet(false, true)) {
			// If another thread or re-entrant call is already refreshing passives, skip.
			return;
		}

		try {
			runRefreshPlayerPassives();
		}
		finally {
			isRefreshingPassives.set(false);
		}
	}

	/** Update Passive abilities for the Player. */
	public void runRefreshPlayerPassives() {
		RequirementsService requirementsService = service.requirementsService;
		AbilityService abilityService = service.abilityService;

		Entity entity = service.player;

		// Collect the per-target attack modifiers of the current passives
		// that pass their requirements.

		ArrayList<AttackPerTargetModifier> globalPerTargetModifiers = service.globalPerTargetModifiers;
		// These per-target modifiers are collected from the unlocked abilities, so they match the
		// passives list rebuilt below.
		globalPerTargetModifiers.clear();

		for (AbilityData ability : service.playerAbilities.unlockedAbilities) {
			if (ability.type.isPassive != true || abilityService.isPassiveDisabled(ability)) { continue; }

			boolean passesRequirements = requirementsService.requirementTest(ability, entity, false);
			if (!passesRequirements) { continue; }

			AttackPerTargetModifier perTargetModifier = ability.passive.perTargetModifiers;
			if (perTargetModifier != null) { globalPerTargetModifiers.add(perTargetModifier); }
		}

		// Unsubscribe all triggers.
		for (AbilityData ability : entity.passiveEffectsComponent.passives) {
			// Triggers of every passive are unsubscribed, including disabled ones and ones that
			// fail their requirements, because the whole list is cleared next.
			if (ability.type.isPassive != true) { continue; }

			for (ActiveTrigger trigger : ability.passive.triggers) {
				trigger.unsubscribe();
			}
		}

		// Clear all passive abilities for the current entity.
		entity.passiveEffectsComponent.passives.clear();

		// Add unlocked abilities that are type passive
		for (AbilityData ability : service.playerAbilities.unlockedAbilities) {
			// Disabled passives are left out of the rebuilt list. They stay out of stat refreshes
			// until the next passive refresh.
			if (ability.type.isPassive != true || abilityService.isPassiveDisabled(ability)) { continue; }

			entity.passiveEffectsComponent.passives.add(ability);
		}
	}

	/** Add stat modifiers that should be processed before other modifiers.
	 * NOTE: This is to make sure things like +4 vision aren't undone by barehands.
	 * */
	private void addEarlyPassiveModifiers(Entity entity, StatsComponent stats, ArrayList<DeferredModifier> deferredModifiers) {
		RequirementsService requirementsService = service.requirementsService;

		PassiveEffectsComponent passiveEffects = entity.passiveEffectsComponent;
		if (passiveEffects == null) {
			return;
		}

		// This cloned list allows processing passives' modifiers when those modifiers change the list.
		ArrayList<AbilityData> clone = new ArrayList<>(passiveEffects.passives);

		// Apply passives
		for (AbilityData passive : clone) {
			boolean passesRequirements = requirementsService.requirementTest(passive, entity, false);
			if (passesRequirements != true) { continue; }

			for (StatModifier modifier : passive.passive.modifiers) {

				// Anything with requirements should be processed toward the end.
				if (modifier.requirements != null && modifier.type.processEarly) {
					// Only early-type modifiers with requirements are deferred here. Other types
					// are deferred by the later passive pass.
					deferredModifiers.add(new DeferredModifier(
						modifier, entity, null, passive.name, passive.nameText));
					continue;
				}

				// Only early modifiers are processed here.
				if (!modifier.type.processEarly) {
					continue;
				}

				// Passive abilities sum up passive parts
				updatePassive(passive, modifier, entity, stats);
			}
		}
	}

	/** Add stat modifiers from the Player's abilities. */
	private void addPassiveModifiers(Entity entity, StatsComponent stats, ArrayList<DeferredModifier> deferredModifiers) {
		RequirementsService requirementsService = service.requirementsService;

		PassiveEffectsComponent passiveEffects = entity.passiveEffectsComponent;
		if (passiveEffects == null) { return; }

		StatsComponent statsComponent = entity.statsComponent;
		if (statsComponent == null) { return; }

		// Clear the collection of Passive Abilities that have on-hit debuffs.
		// The collection is re-added to as passives are iterated over, so this
		// collection is effectively up-to-date by the end of the loop below.
		statsComponent.passiveOnHitDebuffs.clear();

		// Use this for modifiers that scale based on other stats.
		// We wait until the end, so those other stats are up to date.
		ArrayList<Tuple<AbilityData, StatModifier>> processLast = new ArrayList<>();

		// Reset the list of global Passive Abilities that apply a modifier to
		// all attacks. Similar to above, this is managed here as Passive Abilities
		// are iterated over.
		if (service.playerGlobalAttackModifiers == null) {
			service.playerGlobalAttackModifiers = new ArrayList<>();
		}
		service.playerGlobalAttackModifiers.clear();

		for (AbilityData passive : passiveEffects.passives) {

			boolean passesRequirements = requirementsService.requirementTest(
				passive, entity, false);
			if (passesRequirements != true) { continue; }
			if (passive.passive == null) { continue; }

			// For each ability that is type passive, subscribe any triggers
			for (ActiveTrigger trigger : passive.passive.triggers) {
				// Triggers are subscribed on every stats refresh for each passive that passes its
				// requirements. Unsubscribing happens in runRefreshPlayerPassives.
				trigger.subscribe();
			}

			for (StatModifier modifier : passive.passive.modifiers) {

				// Early-type modifiers are skipped before the requirements check, because the
				// early pass has already handled them, either applied or deferred.
				if (modifier.type.processEarly) {
					continue; // These have already been processed.
				}

				// Any stat modifier with a Requirement should be processed toward the end.
				if (modifier.requirements != null) {
					deferredModifiers.add(new DeferredModifier(
						modifier, entity, null, passive.name, passive.nameText));
					continue;
				}

				// For modifiers that act on other stats, process them later.
				if (modifier.scalingStat != null) {
					// Modifiers that scale off another stat wait until every other passive
					// modifier in this pass has been added. That way the stat they read already
					// includes those bonuses.
					processLast.add(new Tuple<>(passive, modifier));
					continue;
				}

				// Passive abilities sum up passive parts
				updatePassive(passive, modifier, entity, stats);
			}

			// Add on-hit-debuffs
			if (!passive.passive.onHitDebuffs.isEmpty()) {
				statsComponent.passiveOnHitDebuffs.addAll(passive.passive.onHitDebuffs);
			}

			// Register any global attack modifiers so each attack can append them
			// without re-iterating passives.
			if (passive.passive.attackModifiers != null) {
				service.playerGlobalAttackModifiers.addAll(passive.passive.attackModifiers);
			}
		}

		// Process any modifiers that need to happen last.
		for (Tuple<AbilityData, StatModifier> item : processLast) {
			updatePassive(item.x, item.y, entity, stats);
		}
	}

	/** Update stats from an ability, add bonuses. */
	private void updatePassive(AbilityData passive, StatModifier modifier, Entity entity, StatsComponent stats) {

		// The amount already includes any conversion. Skill bonuses go to skillsBonus, all other
		// passives to passiveBonus.
		double amount = getStatTotal(entity, modifier, null);

		// Get the associated stat (for example, Vitality).
		StatSet statModifier = stats.get(modifier.type);

		// Modifiers with a conversion already include it in the amount.
		if (modifier.conversion != null) {
			if (passive.isSkillBonus) {
				statModifier.skillsBonus += amount;
			}
			else {
				statModifier.passiveBonus += amount;
			}

			return;
		}

		if (passive.isSkillBonus) {
			statModifier.skillsBonus += amount;
		}
		else {
			statModifier.passiveBonus += amount;
		}
	}

	public double getStatTotal(Entity entity, StatModifier modifier, ItemStack equipment) {
		AbilityStatService abilityStatService = service.abilityStatService;

		double amount = getScaledAmount(entity, modifier, equipment);

		// Stats marked as positiveOnly are reset if they're less than zero.
		if (modifier.positiveOnly && amount < 0) {
			amount = 0;
		}

		// Add any stat conversions before ability stat service intercepts
		// This way ability stat service can modify the total
		if (modifier.conversion != null) {
			double conversion = applyConversion(entity, modifier.conversion);
			amount += conversion;
		}

		// Allow ability stat service to adjust the stat now
		// Check for "AbilityStat" modifiers.
		AbilityData ability = modifier.ability;
		if (ability != null) {
			// The ability adjustment sees the amount after conversion, so it can change the
			// converted total.
			amount = abilityStatService.adjustAbilityStat(ability, modifier, amount);
		}

		// Stats marked as positiveOnly are reset if they're less than zero.
		if (modifier.positiveOnly && amount < 0) {
			amount = 0;
		}

		// Debugging
		if (GameSettings.debugMode == true && GameSettings.developerMode == true) {
			Utils.devDebugPrintln(entity + " : " + modifier + " -> " + amount);
		}

		return amount;
	}

	private double getScaledAmount(Entity entity, StatModifier modifier, ItemStack equipment) {

		double amount = modifier.amount;

		RequirementsService requirementsService = service.requirementsService;
		ItemStatService itemStatService = service.itemStatService;

		StatusEffectsService statusEffectsService = service.statusEffectsService;

		// If Requirements are present, only give the item stat bonuses if the
		// values check out correct.
		if (modifier.requirements != null) {
			// A failed requirement returns 0 before any interceptor or scaling runs.
			boolean result = requirementsService.requirementTest(modifier.requirements, false);
			if (!result) {
				return 0;
			}
		}

		// Apply item-specific stat interceptors.
		if (equipment != null) {
			// The interceptor result replaces the modifier amount rather than adding to it.
			amount = itemStatService.applyStatInterceptors(equipment, modifier);
		}

		// Stats scaling off of a skill level.
		if (modifier.scalingSkill != null) {
			// The scaling rules are exclusive and checked in this order: skill, stat, item count,
			// then status effect turns. Each one returns at once, so requiresAbility and
			// curseMultiply below never apply to a modifier that uses one of them.
			return calculateScalingSkill(amount, modifier.scalingSkill);
		}

		if (modifier.scalingStat != null) {
			return calculateScalingStat(entity, amount, modifier.scalingStat);
		}

		// Stat modifiers should add a bonus that is multiplied
		// by how many of some item X that the player has.
		if (modifier.multiplierItem != null) {

			int itemCount = 0;
			if (entity.isPlayer()) {
				// Entity is player --- use ItemInventory
				ArrayList<InventoryItem> playerItems = service.playerInventory.items;
				itemCount = playerItems.stream()
					.filter(x -> x.itemStack.itemData == modifier.multiplierItem)
					.mapToInt(x -> x.itemStack.amount).sum();
			}
			else if (entity.equipmentComponent != null) {
				// Entity is a monster/enemy --- use equipped ItemStacks
				ArrayList<ItemStack> enemyItems = entity.equipmentComponent.equippedItems;
				itemCount = enemyItems.stream()
					.filter(x -> x.itemData == modifier.multiplierItem)
					.mapToInt(x -> x.amount).sum();
			}

			// Stack sizes are summed, not stacks counted. For example, 2 per item with stacks of 5
			// and 10 gives 2 * 15 = 30.
			return amount * itemCount;
		}

		// Stats scaling with status effects of key X
		if (modifier.multiplierStatusEffect != null) {

			TurnActiveStatusEffect statusEffect = statusEffectsService.getFirstTurnActiveByKey(
				entity, modifier.multiplierStatusEffect);

			if (statusEffect != null) {
				// This returns only when the effect is active. With no matching effect, the amount
				// falls through unchanged to the requiresAbility and curse checks.
				return amount * statusEffect.turns;
			}
		}

		// Stats that require you to have an ability unlocked.
		if (modifier.requiresAbility != null) {
			ArrayList<AbilityData> unlockedAbilities = service.playerAbilities.unlockedAbilities;
			boolean hasAbility = unlockedAbilities.stream()
				.anyMatch(x -> x.key.equals(modifier.requiresAbility));
			if (!hasAbility) {
				// Unlocked abilities are always read from the player, even when the entity is a
				// monster.
				amount = 0;
			}
		}

		if (modifier.curseMultiply && entity.statusEffectComponent != null) {
			ArrayList<ActiveStatusEffect> statusEffects =
				entity.statusEffectComponent.activeStatusEffects.statusEffects;

			long curseCount = statusEffects.stream()
				.filter(x -> x.isCurse()).count();

			// The amount is multiplied by the number of active curses. For example, 2 per curse
			// with 3 curses gives 6, and no curses gives 0.
			return amount * curseCount;
		}

		return amount;
	}

	public double calculateScalingSkill(double amount, SkillData scalingSkill) {
		// This stat scales off of a skill level.

		PlayerSkills playerSkills = service.playerSkills;
		int skillLevel = playerSkills.getSkillLevel(scalingSkill);
		// The result is the amount times the skill level. For example, 1.5 at level 4 gives 6, and
		// level 0 gives 0.
		return amount * skillLevel;
	}

	public double calculateScalingStat(Entity entity, double amount, StatModifierType scalingStat) {
		// Scale by the entity's total stat
		double level = entity.statsComponent.getTotal(scalingStat);

		if (scalingStat.displayType == StatDisplayType.Percent) {
			// Percent stats are stored as fractions.
			level = level * 100;
		}

		return amount * level;
	}

	public double applyConversion(Entity entity, StatModifierConversion conversion) {
		CalculatorService calculatorService = service.calculatorService;
		QuantifierService quantifierService = service.quantifierService;

		ModifierConversionType conversionType = conversion.type;
		// A conversion without a type contributes nothing. The checks below are separate ifs, but
		// each compares against a different type, so at most one of them sets baseAmount.
		if (conversionType == null) { return 0; }

		double baseAmount = 0;

		// Quantifier, WoundCount, EnemiesNearby, etc.
		if (conversionType == ModifierConversionType.Quantifier) {
			baseAmount = quantifierService.getValue(conversion.quantifier, entity);
		}

		if (conversionType == ModifierConversionType.Calculator) {
			baseAmount = calculatorService.getValue(conversion.calculator, entity);
		}

		if (conversionType == ModifierConversionType.WoundCount) {
			StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
			if (statusEffectComponent != null) {
				baseAmount = statusEffectComponent.woundCount();
			}
		}

		if (conversionType == ModifierConversionType.EnemiesNearby) {
			// Count enemies within 1 tile.
			baseAmount = service.playerVisionService.nearbyEnemies(1);
		}

		if (conversionType == ModifierConversionType.MissingHealthPercent
			&& entity.lifeComponent != null) {
			// Get how much of our health is missing, as a percent.
			baseAmount = entity.lifeComponent.getMissingLifePercent();
		}

		// NonCombatSkills
		if (conversionType == ModifierConversionType.NonCombatSkills) {
			baseAmount = service.playerSkills.skillSets.values().stream()
				.filter(x -> x.skill.type == SkillTypes.NonCombat)
				.filter(x -> x.state == SkillState.Unlocked)
				.count();
		}

		// Get the value of a specific flag.
		if (conversionType == ModifierConversionType.Flag) {
			// The flag value is parsed with 0 as the fallback value.
			baseAmount = Utils.parseDouble(service.getFlag(conversion.flag), 0);
		}

		// Get how many enemies were hit by the attack.
		if (conversionType == ModifierConversionType.EnemiesHit) {

			baseAmount = getEnemiesHit();

			if (GameSettings.debugMode == true && GameSettings.developerMode == true) {
				Utils.devDebugPrintln(".getEnemiesHit(): " + baseAmount);
			}
		}

		// Subtract the conversion offset.
		baseAmount -= conversion.offset;

		// If baseAmount is zero, the amount is zero.
		if (baseAmount == 0) {
			return 0;
		}

		// The multiplier from the ModifierConversion is applied last.
		return baseAmount * conversion.multiplier;
	}

	private double getEnemiesHit() {
		PlayerStateService playerStateService = service.playerStateService;

		// Hits are only counted while the player is in the attacking state. Otherwise this is 0.
		if (playerStateService.inState(PlayerState.PlayerAttacking) != true) {
			return 0;
		}

		CombatContext currentAttack = service.lastPlayerAttackCombatContext;
		if (currentAttack == null) { return 0; }

		ArrayList<AttackResultWrapper> results = currentAttack.results;
		if (results == null) { return 0; }

		// Only results that both processed a hit and landed it are counted. Null results are
		// dropped.
		long hitTargets = results.stream()
			.map(x -> x.get()) // Resolve each wrapper's result
			.filter(x -> x != null)
			.filter(x -> x.didProcessHit)
			.filter(x -> x.isHit())
			.count();

		return hitTargets;
	}

	/** Stat modifiers from active status effects are added here. */
	private void addStatusEffectModifiers(Entity entity, StatsComponent stats, ArrayList<DeferredModifier> deferredModifiers) {

		StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
		if (statusEffectComponent == null) { return; }

		ArrayList<ActiveStatusEffect> statusEffects = statusEffectComponent.getList();

		boolean isPlayer = entity.isPlayer();

		// Early modifiers first.
		for (ActiveStatusEffect statusEffect : statusEffects) {
			for (StatModifier modifier : statusEffect.modifiers) {
				if (!modifier.type.processEarly) {
					continue;
				}

				if (modifier.requirements != null) {
					deferredModifiers.add(new DeferredModifier(
						modifier, entity, null, statusEffect.name, statusEffect.nameText));
					continue;
				}

				// Updating effects bonus
				StatSet statComponent = stats.get(modifier.type);
				double amount = getStatTotal(entity, modifier, null);
				statComponent.effectsBonus += amount;

				if (isPlayer) {
					statComponent.sourceName = statusEffect.name;
					statComponent.sourceNameText = statusEffect.nameText;
				}
			}
		}

		for (ActiveStatusEffect statusEffect : statusEffects) {
			for (StatModifier modifier : statusEffect.modifiers) {
				if (modifier.type.processEarly) {
					continue;
				}

				if (modifier.requirements != null) {
					deferredModifiers.add(new DeferredModifier(
						modifier, entity, null, statusEffect.name, statusEffect.nameText));
					continue;
				}

				// Updating effects bonus
				StatSet statComponent = stats.get(modifier.type);
				double amount = getStatTotal(entity, modifier, null);
				statComponent.effectsBonus += amount;

				if (isPlayer) {
					statComponent.sourceName = statusEffect.name;
					statComponent.sourceNameText = statusEffect.nameText;
				}
			}
		}
	}

	/** Add stat modifiers related to any equipped items.
	 *
	 * Ammo does not use the intrinsic equipment stats.
	 */
	private void addEquipmentModifiers(
		Entity entity,
		StatsComponent stats,
		ArrayList<DeferredModifier> deferredModifiers,
		IntrinsicEquipmentStats intrinsicEquipmentStats
	) {
		EquipmentComponent equipmentComponent = entity.equipmentComponent;

		if (equipmentComponent == null) {
			return;
		}

		boolean isPlayer = entity.isPlayer();

		// Process all equipped item's StatModifiers
		for (ItemStack equipment : equipmentComponent.equippedItems) {

			// Skip processing this stack of ammo.
			if (isPlayer && isAmmoSkip(equipment, entity, stats)) { continue; }

			EquipType equipType = equipment.itemData.itemType.equipType;

			// Ammo won't contribute intrinsic stats.
			IntrinsicEquipmentStats itemIntrinsicStats = equipType == EquipType.Ammo ? null : intrinsicEquipmentStats;

			addEquipmentModifiers(equipment, entity, false, stats, deferredModifiers, itemIntrinsicStats);
		}
	}

	private void addEquipmentModifiers(
		ItemStack equipment,
		Entity entity,
		boolean allowStacking,
		StatsComponent stats,
		ArrayList<DeferredModifier> deferredModifiers,
		IntrinsicEquipmentStats intrinsicEquipmentStats)
	{
		ItemStatService itemStatService = service.itemStatService;

		if (entity.monsterComponent != null
			&& entity.monsterComponent.ignoreGearStats() == true) {
			// Monsters that ignore gear get nothing from equipment, including loaded ammo, poison
			// and enchantments.
			return; // Monsters that ignore gear stats get no stat modifiers from equipment.
		}

		ItemData itemData = equipment.itemData;

		// Loop over modifiers on the Item's StatModifiers
		for (StatModifier modifier : itemData.modifiers) {

			// If the item has a requirement, the bonus/multiplier won't be
			// added until those requirements are met. This happens later.
			if (modifier.requirements != null) {
				// Don't process modifiers with requirement yet
				deferredModifiers.add(new DeferredModifier(
					modifier, entity, equipment, itemData.name, itemData.nameText));
				continue;
			}

			double amount = getStatTotal(entity, modifier, equipment);

			if (equipment.amount > 1 && allowStacking) {
				amount *= equipment.amount;
			}

			// Intrinsic stats from an item override the bareHands for that stat.
			// These only come from the StatModifier list in items.

			if (intrinsicEquipmentStats != null) {
				// Any base item modifier of type AttackSpeed or Range marks the stat as intrinsic.
				// Poison, bolster, weapon bonus and enchantment modifiers below never do.
				intrinsicEquipmentStats.track(modifier.type);
			}

			StatSet statModifier = stats.get(modifier.type);

			statModifier.equipmentBonus += amount;
		}

		WeaponPoison poison = equipment.activePoison;
		if (poison != null) {
			for (StatModifier modifier : poison.modifiers) {

				// Poison, bolster and enchantment modifiers only pass through the item
				// interceptors. They skip requirements, scaling and positiveOnly.
				double amount = itemStatService.applyStatInterceptors(equipment, modifier);

				StatSet statModifier = stats.get(modifier.type);

				statModifier.equipmentBonus += amount;
			}
		}

		// Apply bolster to equipment
		ItemStackEffect bolster = equipment.itemBolster;
		if (bolster != null) {
			for (StatModifier modifier : bolster.modifiers) {

				double amount = itemStatService.applyStatInterceptors(equipment, modifier);

				StatSet statModifier = stats.get(modifier.type);

				statModifier.equipmentBonus += amount;
			}
		}

		ArrayList<AppliedWeaponBonus> weaponBonuses = equipment.weaponBonuses;
		if (weaponBonuses != null) {
			for (AppliedWeaponBonus weaponBonus : weaponBonuses) {
				for (StatModifier modifier : weaponBonus.modifiers) {

					StatSet statModifier = stats.get(modifier.type);

					// Weapon bonus modifiers add their raw amount, with no interceptors.
					statModifier.equipmentBonus += modifier.amount;
				}
			}
		}

		// Reload weapons that are loaded add the stats of their loaded ammo.
		if (itemData.ammoReload && equipment.isLoaded()) {

			// The loaded ammo counts as a single item. A null tracker keeps it from marking
			// intrinsic attack speed or range.
			ItemStack loadedAmmo = new ItemStack(equipment.loadedAmmo, 1);
			addEquipmentModifiers(loadedAmmo, entity, false, stats, deferredModifiers, null);
		}

		// Enchantment bonuses
		AppliedEnchantment enchantment = equipment.enchantment;
		if (enchantment != null) {

			for (StatModifier modifier : enchantment.modifiers) {

				double amount = itemStatService.applyStatInterceptors(equipment, modifier);

				StatSet statModifier = stats.get(modifier.type);

				statModifier.equipmentBonus += amount;
			}
		}
	}

	private void processDeferredModifiers(
		Entity entity, StatsComponent stats,
		ArrayList<DeferredModifier> deferredModifiers,
		IntrinsicEquipmentStats intrinsicEquipmentStats)
	{
		boolean isPlayer = entity.isPlayer();

		// Process anything below that has special Requirements.

		for (DeferredModifier deferred : deferredModifiers) {

			StatModifier modifier = deferred.modifier;

			// Get total modifier amount after adding any bonus equipment stats
			double amount = getStatTotal(deferred.entity, modifier, deferred.equipment);

			// Deferred equipment modifiers are multiplied by the stack size. Non-deferred item
			// modifiers are not, since allowStacking is always false on that path.
			if (deferred.equipment != null && deferred.equipment.amount > 1) {
				amount *= deferred.equipment.amount;
			}

			StatSet statComponent = stats.get(modifier.type);

			// Only deferred modifiers that come from equipment count as equipment bonus and mark
			// intrinsic stats. Deferred passive and status effect modifiers all land in
			// effectsBonus, not passiveBonus or skillsBonus.
			if (deferred.equipment != null) {
				statComponent.equipmentBonus += amount;
				if (intrinsicEquipmentStats != null) {
					intrinsicEquipmentStats.track(modifier.type);
				}
			}
			else {
				statComponent.effectsBonus += amount;
			}

			// The last deferred modifier for a stat sets the source name shown for it.
			if (isPlayer) {
				statComponent.sourceName = deferred.sourceName;
				statComponent.sourceNameText = deferred.sourceNameText;
			}
		}
	}

	/** Handle Ammo stacks that should be skipped / not contribute stat modifiers. */
	private boolean isAmmoSkip(ItemStack equipment, Entity entity, StatsComponent stats) {
		ItemType equippedAmmo = equipment.itemData.itemType;

		// Only check ammo for this one, all other items are fine.
		if (equippedAmmo.equipType != EquipType.Ammo) { return false; }

		ItemData playerWeapon = entity.getWeapon();

		// If you don't have a weapon, ammo does not give equipment bonuses.
		if (playerWeapon == null) { return true; }

		// Using a reload weapon? Ignore stat bonuses, the loaded ammo is applied through the weapon.
		if (playerWeapon.ammoReload) { return true; }

		// We shouldn't be able to equip non-matching ammo, but if we did.
		ItemType weaponAmmo = playerWeapon.ammo;

		// The weapon might not use ammo.
		if (weaponAmmo == null) { return true; }

		// Ammo only contributes when its type is exactly the weapon's ammo type.
		if (weaponAmmo != equippedAmmo) { return true; }

		return false;
	}

}
