/*
 * A status effect as carried by an entity: it is either copied from a StatusEffectDefinition or
 * filled in directly by subclasses through the no-arg constructor. Saving writes the default
 * fields and then one string of trigger definition keys joined by ';'. readObject reads that
 * string back, rebuilds the triggers through TriggerDefinitionBank and fills in any localized
 * texts or energy cost label that came back null. Identity checks prefer keys and fall back to a
 * case-insensitive name match, while the type predicates classify by the statusType string.
 */
package dot.data.statuseffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.StatModifier;
import dot.data.StatusEffect;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityData;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.triggers.ActiveTrigger;
import dot.interaction.triggers.TriggerDefinition;
import dot.interaction.triggers.TriggerDefinitionBank;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

public abstract class ActiveStatusEffect implements Serializable {

	private static final long serialVersionUID = -6390022803662469053L;
	public String icon;//DON'T EVER STORE A REFERENCE TO A FILE, but storing the image name is okay as long as it's optional
	public String key = "";
	@NotNull
	public String name = "unnamed";
	public ArrayList<StatModifier> modifiers;
	/**
	 * Transient: writeObject stores triggers as definition keys and readObject rebuilds them,
	 * instead of default serialization.
	 */
	public transient ArrayList<ActiveTrigger> triggers;
	public ArrayList<ConditionalImmediateEffect> turnEffects;
	public ArrayList<ConditionalImmediateEffect> onAttackedEffects;
	public ArrayList<ConditionalImmediateEffect> onAttackEffects;
	/**
	 * Transient and not restored by readObject, so it is null after deserialization.
	 */
	public transient ArrayList<ConditionalImmediateEffect> enterActions;
	public ArrayList<ImmediateEffectReference> exitActions;
	public boolean shouldHide = false;
	public boolean allowMany = false;
	public boolean overLargeIcon = false;
	@NotNull
	public Color color = Color.WHITE;
	public String statusType = "";
	public int energyCost = 0;
	/**
	 * Conditional exit effects, kept apart from the references in exitActions; both start as empty
	 * lists in the definition constructor.
	 */
	public ArrayList<ConditionalImmediateEffect> exitActionsReal;
	/**
	 * Produces the energy cost label for the effect; it extends Serializable so the label source
	 * is saved along with the effect.
	 */
	public interface EnergyCostString extends Serializable {
		String get(GameContextService stub);
	}

	/**
	 * readObject fills this from energyCost when it is null and the cost is positive.
	 */
	public EnergyCostString energyCostString = null;
	public String description = null;
	public boolean isFirstTurnAdded = false;
	public String associatedItemKey;
	public boolean isInventorySource = false;
	public String overTopSpriteKey;
	public String actionText;
	public String overTopAnimationKey;

	public LocalizableText nameText = LocalizableText.T("unnamed");
	public LocalizableText descriptionText = null;

	public LocalizableText actionTextText;

	public boolean isEnchantmentSource = false;
	public boolean isUserInterfaceHidden = false;
	public int appliedByEntityId;
	public String appliedByWeaponKey;

	/**
	 * Turn-based effects with hasTurns set show the remaining turns, e.g. "Sleeping" with 50 turns
	 * gives "Sleeping (50)"; every other effect returns the plain name.
	 */
	public String getNameWithDuration(){
		if(this instanceof TurnActiveStatusEffect turnActiveStatusEffect){
			if(!turnActiveStatusEffect.hasTurns) return name;
			return name + " (" + turnActiveStatusEffect.turns + ")";
		}

		return name;
	}

	// Built from the key, every modifier and the name with duration.
	public String getGroupingKey(){
		// Two effects get the same grouping key only if the key, each modifier's type and amount
		// in list order, and the name with duration all match; modifiers must be non-null here.
		var keyBuilder = new StringBuilder();
		if (key != null)keyBuilder.append(key);

		for (var modifier : modifiers) {
			keyBuilder.append(modifier.type).append(modifier.amount);
		}

		keyBuilder.append(getNameWithDuration());

		return keyBuilder.toString();
	}

	/**
	 * Returns the same label whatever the game context.
	 */
	public static class ConstEnergyCostString implements EnergyCostString {
		private static final long serialVersionUID = -7913772813446028001L;
		private final String energyCostString;

		public ConstEnergyCostString(String energyCostString) {
			this.energyCostString = energyCostString;
		}

		@Override
		public String get(GameContextService stub) {
			return energyCostString;
		}
	}

	/**
	 * Asks the ability for its final cost on each call, so the label follows the ability's current
	 * cost.
	 */
	public static class AbilityEnergyCostString implements EnergyCostString {
		private static final long serialVersionUID = -6899451545466297662L;
		private final AbilityData ability;

		public AbilityEnergyCostString(AbilityData ability) {
			this.ability = ability;
		}

		@Override
		public String get(GameContextService stub) {
			return ability.displayFinalEnergyCost(stub);
		}
	}

	public ActiveStatusEffect() {
	}

	/**
	 * The lists are copied into new ArrayLists, so adding to or removing from them here leaves the
	 * definition's lists unchanged; triggers become new ActiveTrigger instances.
	 */
	public ActiveStatusEffect(StatusEffectDefinition statusEffectDefinition) {
		modifiers = new ArrayList<>(statusEffectDefinition.modifiers);
		triggers = TriggerUtil.createActiveTriggers(statusEffectDefinition.triggers);
		turnEffects = new ArrayList<>(statusEffectDefinition.turnEffects);
		onAttackedEffects = new ArrayList<>(statusEffectDefinition.onAttackedEffects);
		onAttackEffects = new ArrayList<>(statusEffectDefinition.onAttackEffects);
		enterActions = new ArrayList<>(statusEffectDefinition.enterActions);

		// exitActions and exitActionsReal start empty and are replaced only when the definition
		// supplies them, so neither is null after this constructor.
		exitActions = new ArrayList<>();
		{
			exitActionsReal = new ArrayList<>();
			if (statusEffectDefinition.exitActions != null) {
				exitActions = new ArrayList<>(statusEffectDefinition.exitActions);
			}

			if (statusEffectDefinition.exitActionsReal != null) {
				exitActionsReal = new ArrayList<>(statusEffectDefinition.exitActionsReal);
			}
		}

		// When the definition lists random modifiers, exactly one is picked and appended;
		// randomModifiers must not be null.
		ArrayList<StatModifier> randomModifiers = statusEffectDefinition.randomModifiers;
		if (!randomModifiers.isEmpty()) {
			StatModifier random = Utils.randomItem(randomModifiers);
			modifiers.add(random);
		}

		// name, nameText, key and color keep their field defaults when the definition leaves them
		// null; the fields after this block are copied even when null.
		if (statusEffectDefinition.name != null) {
			name = statusEffectDefinition.name;
		}

		if (statusEffectDefinition.nameText != null) {
			nameText = statusEffectDefinition.nameText;
		}

		if (statusEffectDefinition.key != null) {
			key = statusEffectDefinition.key;
		}

		icon = statusEffectDefinition.icon;

		if (statusEffectDefinition.color != null) {
			color = statusEffectDefinition.color;
		}

		shouldHide = statusEffectDefinition.isHidden;
		allowMany = statusEffectDefinition.allowMany;
		statusType = statusEffectDefinition.type;
		description = statusEffectDefinition.description;
		descriptionText = statusEffectDefinition.descriptionText;
		isInventorySource = statusEffectDefinition.isFromInventory;
		isEnchantmentSource = statusEffectDefinition.isEnchantmentSource;
		overTopSpriteKey = statusEffectDefinition.overSprite;
		actionText = statusEffectDefinition.actionText;
		actionTextText = statusEffectDefinition.actionTextText;
		overTopAnimationKey = statusEffectDefinition.animation;
	}

	public boolean isCurse() {
		return "curse".equals(statusType);
	}

	public boolean isWoundLike() {
		// Wounds, curses, mental effects and marks all count as wound-like.
		return "wound".equals(statusType) || isCurse() || "mental".equals(statusType) || "mark".equals(statusType);
	}

	public boolean isResourceLike() {
		if ("advantage".equals(statusType))
			return true;

		if ("resource".equals(statusType))
			return true;

		return false;
	}

	/**
	 * defaultReadObject must run first, because the trigger string that writeObject appended
	 * follows the default fields.
	 */
	private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		inputStream.defaultReadObject();

		// Builds a fixed label from energyCost when none was stored; a zero cost leaves the label
		// null.
		if (energyCostString == null && energyCost > 0) {
			energyCostString = new ConstEnergyCostString(AbilityData.displayEnergyCost(energyCost));
		}

		// triggers are stored as their definition keys joined by ';'
		if (triggers == null)
			triggers = new ArrayList<>();
		// A stored "a;;b" splits into "a", "" and "b"; the blank piece is skipped, and a key that
		// the bank does not know is logged and dropped without failing the load.
		String triggersStr = inputStream.readUTF();
		String[] triggers = triggersStr.split(";");
		for (String trigger : triggers) {
			if (trigger.isBlank()) {
				continue;
			}
			TriggerDefinition matchingTrigger = TriggerDefinitionBank.instance.getSafe(trigger);

			if (matchingTrigger == null) {
				Logger.warning("Failed to find trigger " + trigger);
			} else {
				this.triggers.add(ActiveTrigger.create(matchingTrigger));
			}
		}

		// Texts that came back null are rebuilt from the plain strings through getCompatible.
		if (nameText == null) {
			nameText = LocalizableText.getCompatible(name);
		}

		if (descriptionText == null) {
			descriptionText = LocalizableText.getCompatible(description);
		}

		if (actionTextText == null) {
			actionTextText = LocalizableText.getCompatible(actionText);
		}
	}

	/**
	 * Must write the layout readObject reads: default fields, then one UTF string of trigger keys,
	 * which is empty when triggers is null.
	 */
	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		outputStream.defaultWriteObject();

		if (triggers == null)
			outputStream.writeUTF("");
		else {
			String triggersStr = triggers.stream().map(x -> x.definitionKey).collect(Collectors.joining(";"));
			outputStream.writeUTF(triggersStr);
		}
	}

	/**
	 * Null or empty input does nothing; otherwise the list is created if needed and appended to,
	 * keeping duplicates.
	 */
	public void safeAddTriggers(ArrayList<ActiveTrigger> addTriggers) {
		if (addTriggers == null)
			return;
		if (addTriggers.isEmpty())
			return;

		if (triggers == null)
			triggers = new ArrayList<>();
		triggers.addAll(addTriggers);
	}

	public boolean is(String key) {
		return StringUtils.isEqual(this.key, key);
	}

	/**
	 * Keys decide only when both exist; otherwise the names are compared ignoring case, so an
	 * unkeyed effect can match a keyed one by name.
	 */
	public boolean is(String key, String name) {
		if (StringUtils.stringExists(this.key) && StringUtils.stringExists(key)) {
			return is(key);
		}

		return StringUtils.isEqualIgnoreCase(this.name, name);
	}

	public boolean isSameKind(ActiveStatusEffect effect) {
		return is(effect.key, effect.name);
	}

	public boolean isSameKind(StatusEffect effect) {
		return is(effect.key, effect.name);
	}

	/**
	 * Returns false as soon as one modifier is not negative; an empty modifier list therefore
	 * counts as negative.
	 */
	public boolean isNegative() {
		for (StatModifier modifier : modifiers) {
			if (!modifier.isNegative())
				return false;
		}

		return true;
	}
}
