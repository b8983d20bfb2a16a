/*
 * Holds one stack of an item definition with its own state: amount, condition, cached weight,
 * enchantment, poison, bolster, curse, weapon bonuses and a link to its identified form. The item
 * and ammo definitions are transient; writeObject stores their keys and readObject looks them up
 * again in ItemBank. Weight is cached, so recalculateWeight must run after amount, weightModifier
 * or itemData change, because getWeight and the weight sort only read the cached value. Condition
 * selects an ItemCondition band, which in turn can halve stat bonuses. stackabilityCompare decides
 * whether two stacks merge, and the static comparators in sortMap order inventory lists.
 */
package dot.data.items;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.ItemStackEffect;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.WeaponPoison;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.weaponbonuses.AppliedWeaponBonus;
import dot.data.weaponbonuses.WeaponBonus;
import dot.deployment.localization.JavaScanner;
import dot.items.PlayerInventorySortType;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

public class ItemStack implements Serializable {
	private static final long serialVersionUID = -763465797266282154L;

	/**
	 * Not serialized by default; readObject restores it from the key that writeObject appends
	 * after the default fields.
	 */
	public transient ItemData		itemData;
	public double					weightModifier;
	/**
	 * Total weight of the whole stack. Only recalculateWeight updates it and copy carries it over,
	 * so it is 0 on a new stack until the first recalculation.
	 */
	public double					calculatedWeight;
	/**
	 * Starts at 1. damage clamps it at 0, and repair can lift it above 1 by its bonus.
	 */
	public double					condition;
	public int						amount						= 1;
	public boolean					isStudied;
	/**
	 * Restored from a key the same way as itemData. An empty key is written when no ammo is
	 * loaded.
	 */
	public transient ItemData		loadedAmmo;
	public AppliedEnchantment		enchantment;
	public WeaponPoison				activePoison;
	public ItemStackEffect			itemBolster;
	public ActiveStatusEffect		itemCurse;
	public ArrayList<AppliedWeaponBonus>	weaponBonuses;
	public String					nameOverride;
	public String					keyReference;
	public boolean					isIdentified				= true;
	public boolean					isIdentityProcessed;
	/**
	 * On a stack made by getUnidentifiedItem, holds a copy of the identified stack, which
	 * getIdentifiedItem copies back out.
	 */
	public ItemStack				identifyItem;
	public boolean					isQuestItem;
	/**
	 * Weight of one unit after the modifier and rounding up, as stored by recalculateWeight.
	 */
	public double					singleCalculateWeight;
	public double					studyAmount					= 0;
	public boolean					isTradePrevented			= false;
	public boolean					isSalvagePrevented			= false;
	public boolean					isFavorite					= false;
	public LocalizableText nameOverrideText;
	/**
	 * Booleans order false before true, so reversing puts favorites first.
	 */
	public static final Comparator<ItemStack> favouriteComparator
		= Comparator.comparing(
			(ItemStack itemStack) -> itemStack.isFavorite
		).reversed();
	/**
	 * Compares names with quotes, parentheses, brackets and braces removed, case-insensitively, so
	 * "\"Old\" Key" sorts as "Old Key". The full string then breaks ties between names that only
	 * differ in those marks.
	 */
	public static final Comparator<String> itemNameComparator
		= Comparator.comparing(
			(String name) -> name.replaceAll("[\"()\\[\\]{}]", ""),
			StringUtils.caseInsensitiveComparator
		).thenComparing(
			StringUtils.caseInsensitiveComparator
		);
	/**
	 * Sorts by the type's sortKey, then the definition's sortKey, then the localized name without
	 * count or override.
	 */
	public static final Comparator<ItemStack> typeComparator
		= Comparator.comparing(
			(ItemStack itemStack) -> itemStack.itemData.itemType.sortKey
		).thenComparing(
			itemStack -> itemStack.itemData.sortKey
		).thenComparing(
			itemStack -> itemStack.getDescriptionNoCountText().localText(),
			itemNameComparator
		);

	public static final Comparator<ItemStack> nameComparator
		= Comparator.comparing(
			itemStack -> itemStack.getDescriptionNoCountText().localText(),
			itemNameComparator
		);
	/**
	 * Heaviest stacks come first, read from the cached calculatedWeight.
	 */
	public static final Comparator<ItemStack> weightComparator
		= Comparator.comparing(
			ItemStack::getWeight
		).reversed();

	/**
	 * Maps each inventory sort mode to its comparator. Map.of refuses duplicate keys when the
	 * class loads, and sort types not listed here get no entry.
	 */
	public static final EnumMap<PlayerInventorySortType, Comparator<ItemStack>> sortMap
		= new EnumMap<>(Map.of(
			PlayerInventorySortType.Favorite, favouriteComparator,
			PlayerInventorySortType.Type, typeComparator,
			PlayerInventorySortType.Name, nameComparator,
			PlayerInventorySortType.Weight, weightComparator
		));

	/**
	 * The copy is shallow: poison, curse, bolster, enchantment, identifyItem and the weaponBonuses
	 * list are shared with this stack. The fresh bonus list that the constructor builds is
	 * replaced by this stack's list.
	 */
	public ItemStack copy(int amount) {
		var result = new ItemStack(itemData, amount);
		result.weightModifier = weightModifier;
		result.calculatedWeight = calculatedWeight;
		result.condition = condition;
		result.loadedAmmo = loadedAmmo;
		result.isStudied = isStudied;
		result.activePoison = activePoison;
		result.itemCurse = itemCurse;
		result.itemBolster = itemBolster;
		result.weaponBonuses = weaponBonuses;
		result.isIdentified = isIdentified;
		result.isIdentityProcessed = isIdentityProcessed;
		result.identifyItem = identifyItem;
		result.enchantment = enchantment;
		result.nameOverride = nameOverride;
		result.nameOverrideText = nameOverrideText;
		result.isQuestItem = isQuestItem;
		result.studyAmount = studyAmount;
		result.isTradePrevented = isTradePrevented;
		result.isSalvagePrevented = isSalvagePrevented;
		result.keyReference = keyReference;
		result.isFavorite = isFavorite;
		result.singleCalculateWeight = singleCalculateWeight;
		return result;
	}

	public ItemStack copy() {
		return copy(amount);
	}

	/**
	 * Starts in full condition. Each weapon bonus of the definition becomes an AppliedWeaponBonus
	 * whose modifier list comes from Utils.arrayListCopy. weaponBonuses stays null when the
	 * definition has none.
	 */
	public ItemStack(ItemData itemData, int amount) {
		this.itemData = itemData;
		this.amount = amount;
		condition = 1;
		isStudied = false;
		isIdentityProcessed = false;
		if(!itemData.weaponBonuses.isEmpty()) {
			weaponBonuses = new ArrayList<>();
			for(var weaponBonus : itemData.weaponBonuses) {
				AppliedWeaponBonus bonus = new AppliedWeaponBonus();
				bonus.weaponBonus = weaponBonus;
				bonus.modifiers = Utils.arrayListCopy(weaponBonus.modifiers);
				bonus.statusEffect = weaponBonus.statusEffect;
				weaponBonuses.add(bonus);
			}
		}
	}

	public ItemStack(ItemData itemData) {
		this(itemData, 1);
	}

	@Override
	public String toString() {
		return itemData.toString() + " (" + amount + ")";
	}

	public boolean isBolstered() {
		return itemBolster != null;
	}

	public boolean isCursed() {
		return itemCurse != null;
	}

	public boolean isWeapon() {
		return itemData.itemType.isWeapon();
	}

	public boolean isJewelry() {
		return itemData.itemType.isJewelry();
	}

	public boolean isArmor() {
		return itemData.itemType.isArmor();
	}

	public boolean isStudied() {
		return isStudied;
	}

	/**
	 * Plain means no enchantment, no name override and not studied. PLAIN_FIRST sorts these first
	 * because false orders before true.
	 */
	public boolean isPlain() {
		return enchantment == null && nameOverride == null && !isStudied;
	}

	public static final Comparator<ItemStack> PLAIN_FIRST = Comparator.comparing(x -> !x.isPlain());

	/**
	 * Reads the item key and then the ammo key, in the same order writeObject writes them. An
	 * unknown item key is logged and replaced by the "removed_item" definition.
	 */
	private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		String key = stream.readUTF();
		itemData = ItemBank.instance.getSafe(key);
		if(itemData == null) {
			Logger.information("Failed to find item " + key);
			itemData = ItemBank.instance.getSafe("removed_item");
		}
		String ammoKey = stream.readUTF();
		loadedAmmo = ItemBank.instance.getSafe(ammoKey);
		//Backwards compatibility
		if(nameOverrideText == null) {
			nameOverrideText = LocalizableText.getCompatible(nameOverride);
		}
	}

	/**
	 * The order of the two keys must match readObject.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeUTF(itemData.key);
		if(loadedAmmo == null) {
			stream.writeUTF("");
		} else {
			stream.writeUTF(loadedAmmo.key);
		}
	}

	public void setPoison(WeaponPoison poison) {
		activePoison = poison;
	}

	public void clearPoison() {
		activePoison = null;
	}

	public boolean hasPoison() {
		return activePoison != null;
	}

	public double getWeight() {
		return calculatedWeight;
	}

	/**
	 * Whole numbers print without a fraction, so 3.0 shows as "3" while 2.5 stays "2.5".
	 */
	public String getDisplayWeight() {
		if(calculatedWeight % 1 == 0) {
			return (int)calculatedWeight + "";
		} else {
			return "" + calculatedWeight;
		}
	}

	/**
	 * A negative base weight is used as it is. Otherwise it is scaled by 1 + weightModifier,
	 * floored at 0, so a modifier of -1.5 gives weight 0. The unit weight is rounded up to 2
	 * decimals, then multiplied by amount, and the total is rounded to 2 decimals when the base
	 * weight is under 0.1 in size, else to 1 decimal. Example: weight 2, modifier 0.5, amount 3
	 * gives unit 3.0 and total 9.0.
	 */
	public double recalculateWeight() {
		var calculateWeight = itemData.weight;
		var singleCalculateWeight = 0.;
		if(calculateWeight < 0) {
			singleCalculateWeight = calculateWeight;
		} else {
			double multiplier = 1 + weightModifier;
			multiplier = Math.max(multiplier, 0);
			singleCalculateWeight = calculateWeight * multiplier;
		}
		singleCalculateWeight = Utils.roundUp(singleCalculateWeight, 2);
		this.singleCalculateWeight = singleCalculateWeight;
		double weightCalc = amount * singleCalculateWeight;
		if(Math.abs(calculateWeight) < 0.1) {
			calculatedWeight = Utils.round(weightCalc, 2);
		} else {
			calculatedWeight = Utils.round(weightCalc, 1);
		}
		return calculatedWeight;
	}

	/**
	 * Non-positive amounts and non-damageable stats pass through unchanged. Only the Damaged band
	 * halves a bonus, flooring it to 2 decimals for percent stats and to a whole number otherwise:
	 * 5 becomes 2.5, then 2; a percent 0.15 becomes 0.075, then 0.07.
	 */
	public double getBonus(StatModifier modifier) {
		double amount = modifier.amount;
		if(amount <= 0) {
			return amount;
		}
		if(!modifier.type.damageable) {
			return amount;
		}
		ItemCondition itemCondition = getItemCondition();
		if(itemCondition == ItemCondition.Damaged) {
			amount = amount / 2;
			StatDisplayType displayType = modifier.type.displayType;
			double roundedAmount;
			if(displayType == StatDisplayType.Percent) {
				roundedAmount = Math.floor(amount * 100) / 100;
			} else {
				roundedAmount = Math.floor(amount);
			}
			amount = roundedAmount;
		}
		return amount;
	}

	/**
	 * Clamps at 0, which getItemCondition reports as Broken.
	 */
	public void damage(double amount) {
		condition -= amount;
		if(condition < 0) {
			condition = 0;
		}
	}

	/**
	 * Sets the condition rather than adding to it, so a bonus of 0.3 leaves condition at 1.3.
	 */
	public void repair(double bonus) {
		condition = 1 + bonus;
	}

	public boolean isType(String itemType) {
		return itemData.itemType.key.equals(itemType);
	}

	/**
	 * Adds a count only above one, e.g. "3x Iron Ring of Accuracy". The name honours nameOverride.
	 */
	public String getDescription() {
		String text = getName();
		if(amount > 1) {
			text = amount + "x " + text;
		}
		return text;
	}

	public LocalizableText getDescriptionText() {
		if(amount > 1) {
			var name = getNameText();
			return LocalizableText.T("%1$sx %2$s", amount, name);
		} else {
			return getNameText();
		}
	}

	/**
	 * Unlike getName, this ignores nameOverride and uses the definition's name.
	 */
	public String getDescriptionNoCount() {
		String text = itemData.name;
		if(enchantment != null) {
			text += " of " + enchantment.enchantment.name;
		}
		return text;
	}

	/**
	 * The comparators use this form, so overridden names do not change sort order.
	 */
	public LocalizableText getDescriptionNoCountText() {
		if(enchantment == null) {
			return itemData.nameText;
		}
		return LocalizableText.T("%1$s of %2$s",
			GameContextService.LocalizationDescription.__description__(
				"%1$s is the name of the item, e.g. \"Iron Ring\".\n"
					+ "\n"
					+ "%2$s is the name of the enchantment, e.g. \"Accuracy\".\n"
					+ "\n"
					+ "E.g. \"Iron Ring of Accuracy\".\n"
			),
			itemData.nameText, enchantment.enchantment.nameText
		);
	}

	public String getTitle() {
		return itemData.name;
	}

	public LocalizableText getTitleText() {
		return itemData.nameText;
	}

	/**
	 * Appends the condition band, e.g. "Sword (Worn)".
	 */
	public LocalizableText getTitleWithConditionText() {
		ItemCondition condition = getItemCondition();
		return LocalizableText.T("%1$s (%2$s)", itemData.nameText, LocalizableText.T(condition));
	}

	/** Checks whether this item can be stacked with another. */
	public boolean isMergeable(ItemStack other) {
		// The definition must allow stacking, and every property checked by stackabilityCompare
		// must match.
		if(!itemData.canStack) {
			return false;
		}
		int ret = stackabilityCompare(this, other);
		return ret == 0;
	}

	public String getName() {
		String text = itemData.name;
		if(nameOverride != null) {
			text = nameOverride;
		}
		if(enchantment != null) {
			text += " of " + enchantment.enchantment.name;
		}
		return text;
	}

	/**
	 * The override replaces only the base name; the enchantment suffix is still appended.
	 */
	public LocalizableText getNameText() {
		var text = itemData.nameText;
		if(nameOverrideText != null) {
			text = nameOverrideText;
		}
		if(enchantment != null) {
			text = LocalizableText.T("%1$s of %2$s",
				GameContextService.LocalizationDescription.__description__(
					"%1$s is the name of the item, e.g. \"Iron Ring\".\n"
						+ "\n"
						+ "%2$s is the name of the enchantment, e.g. \"Accuracy\".\n"
						+ "\n"
						+ "E.g. \"Iron Ring of Accuracy\".\n"
				),
				text, enchantment.enchantment.nameText
			);
		}
		return text;
	}

	public EquipType getEquipType() {
		return itemData.itemType.equipType;
	}

	/**
	 * Bands: above 0.5 Good, above 0.2 Worn, above 0 Damaged, else Broken. So exactly 0.5 counts
	 * as Worn and exactly 0.2 as Damaged.
	 */
	public ItemCondition getItemCondition() {
		if(condition > 0.5) {
			return JavaScanner.M(ItemCondition.Good);
		} else if(condition > 0.2) {
			return JavaScanner.M(ItemCondition.Worn);
		} else if(condition > 0) {
			return JavaScanner.M(ItemCondition.Damaged);
		} else {
			return JavaScanner.M(ItemCondition.Broken);
		}
	}

	public boolean isGoodCondition() {
		ItemCondition condition = getItemCondition();
		return condition == ItemCondition.Good;
	}

	public boolean isNotGoodCondition() {
		ItemCondition condition = getItemCondition();
		return condition != ItemCondition.Good;
	}

	public void setBolster(ItemStackEffect weaponBolster) {
		itemBolster = weaponBolster;
	}

	/** Bolsters this stack. */
	public void bolster() {
		// Replaces any existing bolster. Every stack gets durability 0.3, plus physical resist
		// 0.02 for armor or damage 0.05 for weapons.
		itemBolster = new ItemStackEffect();
		itemBolster.modifiers.add(DefinedStatModifiers.Durability.of(0.3));
		if(isArmor()) {
			itemBolster.modifiers.add(DefinedStatModifiers.PhysicalResist.of(0.02));
		} else if(isWeapon()) {
			itemBolster.modifiers.add(DefinedStatModifiers.Damage.of(0.05));
		}
	}

	public boolean isLoaded() {
		return loadedAmmo != null;
	}

	/**
	 * A definition without price details is worth 0.
	 */
	public int getUnitPrice() {
		if(itemData.priceDetails == null) {
			return 0;
		}
		return itemData.priceDetails.standardPrice;
	}

	public int getTotalPrice() {
		return amount * getUnitPrice();
	}

	/**
	 * The copy takes the amount this stack holds now. Returns null when this stack holds no
	 * identified form.
	 */
	public ItemStack getIdentifiedItem() {
		if(identifyItem == null) {
			return null;
		}
		// The copy is marked processed and identified whatever flags the stored stack carried.
		ItemStack identifiedItem = identifyItem.copy(amount);
		identifiedItem.isIdentityProcessed = true;
		identifiedItem.isIdentified = true;
		return identifiedItem;
	}

	/**
	 * Returns null when the definition has no identify info or starts identified. Otherwise it
	 * returns a stack of the unidentified definition that holds a full copy of this stack, so
	 * identifying it later restores this stack's state. The new stack's weight is not recalculated
	 * here.
	 */
	public ItemStack getUnidentifiedItem() {
		if(itemData.identifyInfo == null) {
			return null;
		}
		if(itemData.identifyInfo.startAsIdentified) {
			return null;
		}
		ItemStack unidentifiedItem = new ItemStack(itemData.identifyInfo.unidentifiedItem, amount);
		unidentifiedItem.isIdentified = false;
		unidentifiedItem.isIdentityProcessed = true;
		unidentifiedItem.identifyItem = copy();
		return unidentifiedItem;
	}

	public boolean hasStat(StatModifierType stat) {
		// Checks only the definition's own modifiers, not the enchantment or weapon bonuses; a
		// modifier of amount 0 does not count.
		return itemData.modifiers.stream().anyMatch(x -> x.type == stat && x.amount != 0);
	}

	public boolean hasWeaponBonusStat(StatModifierType stat) {
		if(weaponBonuses == null) {
			return false;
		}
		return weaponBonuses.stream()
			.flatMap(weaponBonus -> weaponBonus.modifiers.stream())
			.anyMatch(x -> x.type == stat && x.amount != 0);
	}

	public boolean isFood() {
		return itemData.isFood();
	}

	/**
	 * Compares two stacks by the properties that decide whether they can stack.
	 *
	 * @return 0 if the stacks match in every property relevant for stacking.
	 */
	public static int stackabilityCompare(ItemStack a, ItemStack b) {
		// Identical references match, and null sorts before any stack.
		if(a == b) {
			return 0;
		} else if(a == null) {
			return -1;
		} else if(b == null) {
			return 1;
		}
		int itemDataCompare = ItemData.comparator.compare(a.itemData, b.itemData);
		if(itemDataCompare != 0) {
			return itemDataCompare;
		}
		String aNameOverride = a.nameOverride;
		String bNameOverride = b.nameOverride;
		// When only one stack has an override, the other is compared by its definition name, so an
		// override equal to that name still stacks.
		if(aNameOverride != null || bNameOverride != null) {
			//A stack without an override is compared by its item name
			String aName = aNameOverride != null
				? aNameOverride
				: a.itemData.name;
			String bName = bNameOverride != null
				? bNameOverride
				: b.itemData.name;
			int nameCompare = StringUtils.nullSafeComparator.compare(aName, bName);
			if(nameCompare != 0) {
				return nameCompare;
			}
		}
		// Uses a null-safe comparison, so two stacks without a key reference match.
		int keyReferenceCompare = StringUtils.nullSafeComparator.compare(a.keyReference, b.keyReference);
		if(keyReferenceCompare != 0) {
			return keyReferenceCompare;
		}
		// Negated, so higher conditions come first.
		int conditionCompare = -Double.compare(a.condition, b.condition);
		//Higher conditions are sorted earlier
		if(conditionCompare != 0) {
			return conditionCompare;
		}
		// Poison, curse, bolster, weapon bonuses and favorite state are not compared after this
		// point.
		int enchantmentCompare = AppliedEnchantment.comparator.compare(a.enchantment, b.enchantment);
		if(enchantmentCompare != 0) {
			return enchantmentCompare;
		}
		// Negated, so stacks studied further come first.
		int studyAmountCompare = -Double.compare(a.studyAmount, b.studyAmount);
		//Higher study amount is sorted earlier
		if(studyAmountCompare != 0) {
			return studyAmountCompare;
		}
		return 0;
	}
}
