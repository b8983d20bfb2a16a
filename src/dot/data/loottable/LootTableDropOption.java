/*
 * Models one weighted choice inside a loot layer. It either draws distinct items from its own list
 * or repeats a referenced loot table. Generation runs a number of drop attempts, then optionally
 * marks the stacks identified and enchants armor, weapons and jewelry. The weight can grow with a
 * player stat, and getValue estimates the average price the option yields.
 */
package dot.data.loottable;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.enchantments.EnchantingService;

import dalrovel.Utils;

import java.util.ArrayList;

public class LootTableDropOption {

	public ArrayList<ItemData> items;
	public double weight;
	public int minimum, maximum;
	public int minimumItemSelection, maximumItemSelection;
	public int dropAttemptsMinimum, dropAttemptsMaximum;
	public LootTable reference;
	public boolean autoIdentify;
	public boolean enchant;
	public double enchantChance;
	public StatModifierType statWeight;

	/**
	 * When minimum and maximum match, that count is used directly; otherwise it is drawn at random
	 * from the range.
	 */
	public ArrayList<ItemStack> generateLoot() {
		int dropAttempts = dropAttemptsMinimum==dropAttemptsMaximum ? dropAttemptsMinimum
				: Utils.randInt(dropAttemptsMinimum, dropAttemptsMaximum);
		ArrayList<ItemStack> list = new ArrayList<ItemStack>();
		for (int x = 0; x < dropAttempts; x++)
			dropAttempt(list);
		if (autoIdentify)
			identifyItems(list);

		EnchantingService enchantmentService = GameContextService.serviceLocator.enchantingService;
		// A single roll decides for the whole list rather than per stack, and when enchant is true
		// the roll is skipped entirely.
		if (enchant || Utils.roll(enchantChance))
			for (ItemStack item : list)
				if (item.isArmor() || item.isWeapon() || item.isJewelry())
					enchantmentService.applyRandomEnchantment(item, false);

		return list;
	}

	/**
	 * Flags each stack as identity-processed.
	 */
	private void identifyItems(ArrayList<ItemStack> list) {
		for (ItemStack item : list)
			item.isIdentityProcessed = true;
	}

	/**
	 * Example: 4 items, selection 1..3 (average 2), amount 1..5 (average 3). selectionScale is 2/4
	 * = 0.5, so each item adds 0.5*price*2*3 = 3*price per drop attempt.
	 */
	public double getValue() {
		// With a reference, the value is the referenced table's value times the average number of
		// drop attempts.
		if (reference != null)
			return reference.getValue() * (dropAttemptsMinimum + dropAttemptsMaximum) / 2.0;
		int total = 0;
		double averageAmount = (minimum + maximum) / 2.0;
		double averageSelection = (minimumItemSelection + maximumItemSelection) / 2.0;
		double averageDropAttempts = (dropAttemptsMinimum + dropAttemptsMaximum) / 2.0;
		double itemValues = 0;
		// With an empty items list this division goes to infinity or NaN, but the loop then never
		// runs, so the result is zero.
		double selectionScale = averageSelection / items.size();

		for (ItemData item : items)
			itemValues += selectionScale * item.priceDetails.standardPrice * averageSelection * averageAmount;
		return itemValues * averageDropAttempts;
	}

	/**
	 * With a reference, the drawn amount is used as a repeat count for the whole referenced table.
	 * Otherwise each pick draws an amount and a distinct item from a copy of the list, so the
	 * items list itself is never changed.
	 */
	private void dropAttempt(ArrayList<ItemStack> list) {
		if (reference != null) {
			int amount = Utils.randInt(minimum, maximum);
			for (int a = 0; a < amount; a++)
				list.addAll(reference.generateLoot());
		} else {
			if (items.isEmpty())
				return;
			ArrayList<ItemData> clonedList = new ArrayList<ItemData>(items);
			int selectionAmount = Utils.randInt(minimumItemSelection, maximumItemSelection);
			for (int x = 0; x < selectionAmount; x++) {
				// Stops once every item has been drawn, so a selection larger than the item list
				// yields at most one stack per item.
				if (x >= selectionAmount || clonedList.isEmpty())
					break;
				int amount = Utils.randInt(minimum, maximum);
				// A zero amount uses up this pick without drawing or removing an item.
				if (amount == 0)
					continue;
				ItemData item = Utils.randomItem(clonedList);
				list.add(new ItemStack(item, amount));
				// Removing the drawn item keeps it from appearing twice in one attempt.
				clonedList.remove(item);
			}
		}
	}

	public ArrayList<ItemData> getAllPossibleItems() {
		ArrayList<ItemData> itemsList = new ArrayList<ItemData>(items);
		if (reference != null)
			itemsList.addAll(reference.getAllPossibleItems());
		return itemsList;
	}

	/**
	 * The player's stats are read before statWeight is checked, so a player entity must exist even
	 * when statWeight is null. The weight is recomputed from current stats on every call.
	 */
	public double getWeight() {
		Entity player = GameContextService.serviceLocator.player;
		StatsComponent playerStats = player.statsComponent;
		if (statWeight != null)
			return weight + playerStats.getTotal(statWeight);
		return weight;
	}

}
