/*
 * Works out which enchantment slot categories an item fits, applies random, best or crafted
 * enchantments to item stacks, removes them again by dechanting, and teaches the player new
 * enchantments. Every method reads shared game state through the injected context: the
 * notification and sound services, player skills, stats and inventory, and the player's known
 * enchantment list. Crafting follows a fixed path: `enchantItem` runs its gates in order (skill,
 * station, level, special requirements, ingredients), then consumes ingredients and writes a new
 * `AppliedEnchantment`. Dechanting grants experience, either strips or destroys the item, and may
 * add one or more enchantments to the known list. Both paths fire an event on the `EventBus` after
 * they succeed.
 */
package dot.interaction.enchantments;

import dot.GameContextService;
import dot.Logger;
import dot.data.CraftingStationType;
import dot.data.DefinedStatModifiers;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.EnchantmentItem;
import dot.data.enchantments.EnchantmentItemPotency;
import dot.data.enchantments.EnchantmentItemType;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.enchantments.EnchantmentType;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.items.AppliedEnchantment;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemAction;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.data.recipes.RecipeComponent;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.enchantments.events.PlayerItemDechantedEvent;
import dot.interaction.enchantments.events.PlayerItemEnchantedEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import modules.core.events.PlayerEnchantmentLearnedEvent;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.StringUtils.isEqual;

public class EnchantingService {
	
	/**
	 * Context that supplies every service and player object used here. Methods read it on each
	 * call instead of caching its members, so they always see the context's current objects.
	 */
	private final GameContextService service;
	
	public EnchantingService(GameContextService service) { this.service = service; }
	
	/**
	 * Builds the list of enchantment categories the item fits from its equip slot, weapon category
	 * and two-hand flag. One item can fall into several categories. For example, a two-handed
	 * weapon whose category key is "blade" yields Weapon, WeaponBladed, WeaponMelee and Weapon2h,
	 * plus a slot category if its equip type matches one of the cases below. An empty list means
	 * no enchantment can target the item.
	 */
	public ArrayList<EnchantmentItemType> getEnchantmentTypes(ItemData itemData) {
		ItemType itemType = itemData.itemType;
		ArrayList<EnchantmentItemType> types = new ArrayList<EnchantmentItemType>();
		
		//The item can be equipped as this item regardless of type:
		EquipType equipType = itemType.equipType;
		// Ring and Ring2 both map to the single Ring category, so an item for either ring slot
		// draws from the same enchantment pool.
		switch (equipType) {
			case Head: types.add(EnchantmentItemType.Head); break;
			case Chest: types.add(EnchantmentItemType.Chest); break;
			case Legs: types.add(EnchantmentItemType.Legs); break;
			case Boots: types.add(EnchantmentItemType.Boots); break;
			case Gloves: types.add(EnchantmentItemType.Gloves); break;
			case Ring:
			case Ring2: types.add(EnchantmentItemType.Ring); break;
			case Necklace: types.add(EnchantmentItemType.Necklace); break;
			default: break;
		}
		
		//If the item is a weapon, it can be used as a weapon.
		if (itemType.isWeapon()) {
			types.add(EnchantmentItemType.Weapon);
			// Only these four category keys add a sub-category. Any other key still gets Weapon
			// and a one- or two-hand entry.
			String weaponCategory = itemType.weaponCategory.key;
			if (weaponCategory.equals("ranged")) {
				types.add(EnchantmentItemType.WeaponRanged);
			} else if (weaponCategory.equals("blade")) {
				types.add(EnchantmentItemType.WeaponBladed);
				types.add(EnchantmentItemType.WeaponMelee);
			} else if (weaponCategory.equals("bludgeon")) {
				types.add(EnchantmentItemType.WeaponBludgeon);
				types.add(EnchantmentItemType.WeaponMelee);
			} else if (weaponCategory.equals("unarmed")) {
				types.add(EnchantmentItemType.WeaponUnarmed);
				types.add(EnchantmentItemType.WeaponMelee);
			}
			
			// Every weapon receives exactly one of Weapon2h or Weapon1h, so handedness can always
			// be matched.
			if (itemData.twoHand) {
				types.add(EnchantmentItemType.Weapon2h);
			} else {
				types.add(EnchantmentItemType.Weapon1h);
			}
		}
		
		// An off-hand item counts as a Shield only when its item type key is exactly "shield".
		// Other off-hand items get no category from this check.
		if (equipType == EquipType.OffHand) {
			if (itemType.key.equals("shield")) {
				types.add(EnchantmentItemType.Shield);
			}
		}
		
		return types;
	}
	
	/**
	 * Picks a random non-unique enchantment whose supported categories overlap the item's
	 * categories. It then picks a random non-null potency for that enchantment and writes the
	 * result onto the stack, replacing any enchantment already there. When logError is true, an
	 * item with no categories produces a player-facing message instead of a silent return.
	 */
	public void applyRandomEnchantment(ItemStack itemStack, boolean logError) {
		ArrayList<EnchantmentItemType> enchantmentTypes = getEnchantmentTypes(itemStack.itemData);
		if (enchantmentTypes.isEmpty()) {
			if (logError) {
				service.notificationService.addMessage(L("Item does not match to a valid enchantment type."));
			}
			return;
		}
		
		// An enchantment qualifies if any key in its supportedItems map is one of the item's
		// categories. Unique enchantments are never chosen at random.
		List<Enchantment> validEnchantments = EnchantmentBank.instance.items.values().stream()
				.filter(x -> !x.isUnique)
				.filter(x -> x.supportedItems.keySet().stream().anyMatch(y -> enchantmentTypes.contains(y)))
				.collect(Collectors.toList());
		
		Enchantment selectedEnchantment = Utils.randomItem(validEnchantments);
		ArrayList<EnchantmentItemType> enchantmentItemTypes = this.getEnchantmentTypes(itemStack.itemData);
		EnchantmentItem itemPotencyList = selectedEnchantment.getValidPotency(enchantmentItemTypes);
		List<EnchantmentItemPotency> validPotencies = Arrays.stream(itemPotencyList.potencies).filter(x -> x != null).collect(Collectors.toList());
		EnchantmentItemPotency selectedPotency = Utils.randomItem(validPotencies);
		
		// The stored tier is the 1-based position of the chosen potency in the original array,
		// found by reference identity, so null gaps still count. For example, with potencies
		// [null, A, B], choosing B gives tier 3.
		int selectedPotencyTier = 0;
		for (int i = 0; i < itemPotencyList.potencies.length; i++) {
			if (itemPotencyList.potencies[i] == selectedPotency) {
				selectedPotencyTier = i+1;
				break;
			}
		}
		
		itemStack.enchantment = new AppliedEnchantment();
		itemStack.enchantment.enchantment = selectedEnchantment;
		itemStack.enchantment.itemPotency = selectedPotencyTier;
		itemStack.enchantment.modifiers = selectedPotency.modifiers;
		itemStack.enchantment.statusEffect = selectedPotency.statusEffect;
		itemStack.enchantment.itemSourceKey = itemStack.itemData.key;
	}
	
	public void applyEnchantment(ItemStack itemStack, Enchantment enchantment) {
		applyEnchantment(itemStack, enchantment, false);
	}
	
	/**
	 * Applies a given enchantment to the stack. With bestPotency it uses the highest non-null
	 * potency; otherwise it picks a random one. An item the enchantment cannot target is logged as
	 * a warning and left unchanged.
	 */
	public void applyEnchantment(ItemStack itemStack, Enchantment enchantment, boolean bestPotency) {
		ArrayList<EnchantmentItemType> enchantmentItemTypes = this.getEnchantmentTypes(itemStack.itemData);
		EnchantmentItem itemPotencyList = enchantment.getValidPotency(enchantmentItemTypes);
		// A null result from getValidPotency is treated the same as an all-null potency array:
		// both lead to the warning-and-return branch.
		List<EnchantmentItemPotency> validPotencies = itemPotencyList == null ? new ArrayList<EnchantmentItemPotency>() : Arrays.stream(itemPotencyList.potencies).filter(x -> x != null).collect(Collectors.toList());
		if (validPotencies.isEmpty()) {
			Logger.warning("Attempt to apply enchantment " + enchantment.key + " to an invalid item " + itemStack.itemData.key + ".");
			return;
		}
		
		// In this branch, itemPotency is set to the count of non-null potencies, and the last
		// non-null entry supplies the modifiers and status effect.
		if (bestPotency) {
			itemStack.enchantment = new AppliedEnchantment();
			itemStack.enchantment.enchantment = enchantment;
			itemStack.enchantment.itemPotency = validPotencies.size();
			itemStack.enchantment.itemSourceKey = itemStack.itemData.key;
			
			EnchantmentItemPotency selectedPotency = validPotencies.getLast();
			itemStack.enchantment.modifiers = selectedPotency.modifiers;
			itemStack.enchantment.statusEffect = selectedPotency.statusEffect;
			
		} else {
			EnchantmentItemPotency selectedPotency = Utils.randomItem(validPotencies);
			
			int selectedPotencyTier = 0;
			for (int i = 0; i < itemPotencyList.potencies.length; i++) {
				if (itemPotencyList.potencies[i] == selectedPotency) {
					selectedPotencyTier = i+1;
					break;
				}
			}
			
			itemStack.enchantment = new AppliedEnchantment();
			itemStack.enchantment.enchantment = enchantment;
			itemStack.enchantment.itemPotency = selectedPotencyTier;
			itemStack.enchantment.modifiers = selectedPotency.modifiers;
			itemStack.enchantment.statusEffect = selectedPotency.statusEffect;
			itemStack.enchantment.itemSourceKey = itemStack.itemData.key;
		}
	}
	
	/**
	 * Returns a fixed colour per enchantment type. Any other type gives null, so callers must
	 * handle a missing colour. `getEnchantmentColor` below follows the same mapping with different
	 * colour values.
	 */
	public Color getEnchantmentColorBright(EnchantmentType enchantmentType) {
		if (enchantmentType == EnchantmentType.Standard) {
			return new Color(0x2BFF2F);
		} else if (enchantmentType == EnchantmentType.Ancient) {
			return new Color(0xB8BDFF);
		} else if (enchantmentType == EnchantmentType.Legendary) {
			return new Color(0xFF74FA);
		}
		return null;
	}
	
	public Color getEnchantmentColor(EnchantmentType enchantmentType) {
		if (enchantmentType == EnchantmentType.Standard) {
			return new Color(0x8BD298);
		} else if (enchantmentType == EnchantmentType.Ancient) {
			return new Color(0xA6ADFE);
		} else if (enchantmentType == EnchantmentType.Legendary) {
			return new Color(0xC584C3);
		}
		return null;
	}
	
	/**
	 * Tells the player, appends the enchantment to the known list, and fires
	 * PlayerEnchantmentLearnedEvent. If a matching scroll item exists, it is also marked as
	 * studied in the player's books, which keeps the scroll state in line with the newly known
	 * enchantment.
	 */
	public void learnEnchantment(Enchantment enchantment) {
		NotificationService notificationService = service.notificationService;
		PlayerEnchantments playerEnchantments = service.playerEnchantments;
		PlayerBooks playerBooks = service.playerBooks;
		
		String text = L("You learn the %1$s enchantment.", enchantment.nameText);
		notificationService.addMessage(text, NotificationType.Standard);
		
		playerEnchantments.enchantments.add(enchantment);
		
		EventBus.fire(new PlayerEnchantmentLearnedEvent(enchantment));
		
		ItemData scrollItem = getScrollItem(enchantment);
		if (scrollItem != null) {
			playerBooks.markAsStudied(scrollItem.key);
		}
	}
	
	/**
	 * True when getValidPotency finds a potency entry for any of the item's categories. This
	 * checks only whether the enchantment supports the item, not skill, station or cost.
	 */
	public boolean supportsItem(Enchantment enchantment, ItemStack lastItem) {
		ArrayList<EnchantmentItemType> category = getEnchantmentTypes(lastItem.itemData);
		EnchantmentItem potency = enchantment.getValidPotency(category);
		if (potency == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Combines the ingredient check with the passive-requirement check, and skips the second when
	 * the first fails. Neither check shows a message or plays a sound.
	 */
	public boolean hasCraftingRequirements(Enchantment enchantment, ItemStack item) {
		if (!this.hasRequiredItems(enchantment, item)) {
			return false;
		}
		
		if (!this.hasRequiredAbilities(enchantment, item)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when no special requirement is unmet. An empty requirement list therefore passes.
	 */
	public boolean hasRequiredAbilities(Enchantment enchantment, ItemStack item) {
		ArrayList<SpecialRequirement> requirements = this.getSpecialRequirements(enchantment, item);
		return requirements.stream().noneMatch(x -> x.hasRequirement == false);
	}
	
	/**
	 * Fails if the enchantment cannot target the item. Otherwise it checks ingredients for the
	 * first non-null enchantment potency, not the one the player may pick, with messages turned
	 * off.
	 */
	public boolean hasRequiredItems(Enchantment enchantment, ItemStack item) {
		ArrayList<EnchantmentItemType> category = getEnchantmentTypes(item.itemData);
		EnchantmentItem potency = enchantment.getValidPotency(category);
		if (potency == null) {
			return false;
		}
		
		// Takes the lowest-index non-null potency. If the whole array is null entries, the method
		// returns false.
		EnchantmentPotency selected = null;
		for (EnchantmentPotency enchantmentPotency : enchantment.potencies) {
			if (enchantmentPotency != null) {
				selected = enchantmentPotency;
				break;
			}
		}
		if (selected == null) {
			return false;
		}
		
		return this.hasIngredients(selected, false);
	}
	
	/**
	 * Crafts an enchantment onto the selected inventory item. The gates run in a fixed order, and
	 * each failure (except a null item and missing ingredients, which report on their own) posts a
	 * message and plays "invalid_input". Nothing is consumed until every gate has passed. On
	 * success it consumes ingredients, replaces the stack's enchantment, awards experience and
	 * wisdom, and fires PlayerItemEnchantedEvent. The item-specific modifiers come from
	 * selectedItemPotency, while the tier and cost come from selectedPotency.
	 */
	public boolean enchantItem(CraftingStationType station, InventoryItem selectedItem, Enchantment selectedEnchantment, EnchantmentItemPotency selectedItemPotency, EnchantmentPotency selectedPotency) {
		EnchantingService enchantingService = service.enchantingService;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		PlayerSkills playerSkills = service.playerSkills;
		SoundService soundService = service.soundService;
		
		
		//Validate that the item hasn't become null:
		if (selectedItem == null) {
			Logger.warning("No item to enchant.");
			return false;
		}
		ItemStack selectedItemStack = selectedItem.itemStack;
		
		//Check if player has an enchanting skill:
		if (!playerSkills.isUnlocked("enchanting")) {
			notificationService.addMessage(L("Requires enchanting skill to be unlocked."), NotificationType.Standard);
			soundService.playSound("invalid_input");
			return false;
		}
		
		//Help popup if we do not have a station:
		if (station != CraftingStationType.Enchanting) {
			notificationService.addMessage(L("Requires an enchanting table."), NotificationType.Standard);
			soundService.playSound("invalid_input");
			return false;
		}
		
		//Check if the player's level is high enough:
		int enchantingLevel = playerSkills.getSkillLevel("enchanting");
		// Uses the context-aware required level for the comparison, and compares it against the
		// current enchanting skill level.
		if (selectedPotency.getRequiredLevel(service) > enchantingLevel) {
			notificationService.addMessage(L("Selected potency requires Enchanting level %1$s.", selectedPotency.requiredLevel), NotificationType.Standard);
			soundService.playSound("invalid_input");
			return false;
		}
	
		//Check if we have any special requirements:
		ArrayList<SpecialRequirement> requirements = enchantingService.getSpecialRequirements(selectedEnchantment, selectedItemStack);
		for (SpecialRequirement requirement : requirements) {
			if (requirement.hasRequirement == false) {
				notificationService.addMessage(L(requirement.errorMessage), NotificationType.Standard);
				soundService.playSound("invalid_input");
				return false;
			}
		}
		
		// Uses the same crystal-reduction rule as the consumption loop below, so the check and the
		// actual cost stay matched. With showMessage set, this call reports the missing item
		// itself.
		boolean hasIngredients = hasIngredients(selectedPotency, true);
		if (!hasIngredients) {
			return false;
		}
		
		//Get the crystal trickery chance:
		StatsComponent statsComponent = player.statsComponent;
		double crystalTrickery = statsComponent.getTotal("EnchantingCrystalTrickery");
		double crystalReduction = statsComponent.getTotal("EnchantingCrystalReduction");
		boolean crystalSaved = false;
		
		//Consume our ingredients:
		for (RecipeComponent ingredient : selectedPotency.ingredients) {
			int amount = ingredient.amount;
			// Crystal reduction saves one crystal only when more than one is needed, so a cost of
			// 1 is never reduced by it.
			if (amount > 1 && crystalReduction > 0 && ingredient.item.is("crystal")) {
				amount--;
			}
			
			// Trickery is rolled separately for each crystal ingredient, after the reduction. For
			// example, a cost of 3 with reduction becomes 2, and a successful roll makes it 1. A
			// cost of 1 plus a successful roll becomes 0.
			if (crystalTrickery > 0 && ingredient.item.is("crystal") && ingredient.amount > 0) {
				if (Utils.roll(crystalTrickery)) {
					amount--;
					crystalSaved = true;
				}
			}
			
			// A cost brought to zero or below consumes nothing for that ingredient.
			if (amount <= 0) { continue; }
			
			service.reachableItemsService.consume(ingredient.item, amount);
		}
		
		//Enchant the item:
		selectedItemStack.enchantment = new AppliedEnchantment();
		selectedItemStack.enchantment.enchantment = selectedEnchantment;
		selectedItemStack.enchantment.modifiers = selectedItemPotency.modifiers;
		selectedItemStack.enchantment.statusEffect = selectedItemPotency.statusEffect;
		selectedItemStack.enchantment.itemPotency = selectedPotency.tier;
		selectedItemStack.enchantment.itemSourceKey = selectedItem.itemStack.itemData.key;
		
		//Log our action:
		String textDone = L("%1$s enchanted.",
				__description__("%1$s is the name of the item, e.g. \"Iron Ring\"."),
				selectedItemStack.itemData.nameText
		);
		notificationService.addMessage(textDone, NotificationType.Standard);
		if (crystalSaved) {
			notificationService.addMessage(L("You save an Enchanting Crystal using trickery."), NotificationType.Standard);
		}
		
		//Calculate experience gain:
		double enchantmentTier = EnchantmentType.getTier(selectedEnchantment.type);
		// Experience grows with the square of the enchantment tier: 10t + 5t². For tier 2 that
		// gives 20 + 20 = 40 experience and 12 wisdom (30%).
		double experience = (enchantmentTier * 10) + (Math.pow(enchantmentTier, 2) * 5);
		double wisdom = experience * 0.3;
		LocalizableText experienceReason = playerExperienceService.getEnchantingReason(selectedEnchantment, enchantmentTier);
		playerExperienceService.gainExperienceAndWisdom("enchanting", experience, experienceReason, wisdom, LocalizableText.T("enchanting"));
		
		//Trigger event:
		soundService.playSound("enchant");
		// The event fires only after the stack is fully updated and experience is granted, so
		// listeners see the final state.
		EventBus.fire(new PlayerItemEnchantedEvent(selectedItem));
		
		return true;
	}
	
	/**
	 * Checks every ingredient of the potency against reachable items, applying the crystal
	 * reduction. It stops at the first shortage, and when showMessage is true it reports that item
	 * and its reduced amount.
	 */
	private boolean hasIngredients(EnchantmentPotency selectedPotency, boolean showMessage) {
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		SoundService soundService = service.soundService;
		
		//Get the crystal reduction:
		StatsComponent statsComponent = player.statsComponent;
		// The stat total is truncated to an int, so a total of at least 1 is needed for the
		// reduction here. A total of 0.5 becomes 0.
		int crystalReduction = (int)statsComponent.getTotal("EnchantingCrystalReduction");
		
		//Check if this we have the ingredients for the potency:
		for (RecipeComponent ingredient : selectedPotency.ingredients) {
			int amount = ingredient.amount;
			if (amount > 1 && crystalReduction > 0 && ingredient.item.is("crystal")) {
				amount--;
			}
			
			int available = service.reachableItemsService.getAvailableAmount(ingredient.item);
			// The message shows the amount after reduction, not the recipe amount.
			if (available < amount) {
				if (showMessage) {
					String text = L("Requires %1$s %2$s.",
							__description__("""
									%1$s is an item quantity, e.g. "3".
					
									%2$s is the name if the item, e.g. "Aloe Vera".
					
									E.g. "Requires 3 Aloe Vera.".
									"""),
							amount, ingredient.item.nameText);
					notificationService.addMessage(text, NotificationType.Standard);
					soundService.playSound("invalid_input");
				}
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Experience for dechanting depends on whether the player already knows the enchantment. Known
	 * gives 4·t^1.4; unknown gives 10·t². For tier 2, known gives about 10.6 and unknown gives 40,
	 * so new enchantments pay far more.
	 */
	public double getDisenchantXp(AppliedEnchantment enchantment) {
		PlayerEnchantments playerEnchantments = service.playerEnchantments;
		
		Enchantment enchantmentData = enchantment.enchantment;
		boolean knowsEnchantment = playerEnchantments.enchantments.contains(enchantmentData);
		EnchantmentType enchantmentType = enchantmentData.type;
		double enchantingTier = EnchantmentType.getTier(enchantmentType);
		
		if (knowsEnchantment) {
			return Math.pow(enchantingTier, 1.4) * 4;
		} else {
			return Math.pow(enchantingTier, 2) * 10;
		}
	}
	
	/**
	 * Removes an item's enchantment for experience. The item is destroyed unless the player has
	 * the break-prevention stat, and dechanting teaches the enchantment if it is new. It can also
	 * teach a random unknown one of the same type. Returns false without side effects when the
	 * skill is locked (with a message) or the stack has no enchantment.
	 */
	public boolean dechantItem(ItemStack selectedItem) {
		NotificationService notificationService = service.notificationService;
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		SoundService soundService = service.soundService;
		PlayerEnchantments playerEnchantments = service.playerEnchantments;
		PlayerInventory playerInventory = service.playerInventory;
		PlayerSkills playerSkills = service.playerSkills;
		StatsComponent playerStats = service.player.statsComponent;
		
		//Check if the player has the enchanting skill:
		if (!playerSkills.isUnlocked("enchanting")) {
			notificationService.addMessage(L("Requires enchanting skill to be unlocked."), NotificationType.Standard);
			soundService.playSound("invalid_input");
			return false;
		}
		
		//Check if the item is enchanted:
		AppliedEnchantment enchantment = selectedItem.enchantment;
		if (enchantment == null) {
			return false;
		}
		
		//Gain experience from dechanting:
		double xp = getDisenchantXp(enchantment);
		float bonusWisdom = 0;
		// Knowledge is captured before learnEnchantment runs, so the experience, the wisdom stat
		// and the learn step below all use the pre-dechant state.
		boolean knowsEnchantment = playerEnchantments.enchantments.contains(enchantment.enchantment);
		if (!knowsEnchantment) {
			bonusWisdom = Utils.weightedRound(playerStats.getTotal("DechantWisdomBonusNewEnchantment"));
		} else {
			bonusWisdom = Utils.weightedRound(playerStats.getTotal("DechantWisdomBonusKnownEnchantment"));
		}
		LocalizableText experienceReason = playerExperienceService.getDechantingReason(selectedItem);
		// Wisdom is the rounded bonus-stat wisdom plus 30% of the experience. For example, a bonus
		// of 2 and 40 experience give 14.
		double wisdom = bonusWisdom + (xp * 0.3f);
		playerExperienceService.gainExperienceAndWisdom("enchanting", xp, experienceReason, wisdom, LocalizableText.T("enchanting"));
		
		//Destroy the item:
		if (bonusWisdom > 0) {
			String text = L("You dechant %1$s, gaining %2$s bonus wisdom.",
					selectedItem.getDescriptionText(),
					bonusWisdom);
			notificationService.addMessage(text, NotificationType.Standard);
		} else {
			String text = L("You dechant %1$s.", selectedItem.getDescriptionText());
			notificationService.addMessage(text, NotificationType.Standard);
		}
		
		double hasBreakPrevention = playerStats.getTotal("DisenchantItemNotBreak");
		// A total of at least 1 keeps the item and only clears its enchantment. Below that, one
		// unit of the stack is removed from the inventory.
		if (hasBreakPrevention >= 1) {
			String text = L("%1$s is preserved.", selectedItem.getDescriptionText());
			notificationService.addMessage(text, NotificationType.Standard);
			selectedItem.enchantment = null;
		} else {
			String text = L("%1$s is destroyed.", selectedItem.getDescriptionText());
			notificationService.addMessage(text, NotificationType.Standard);
			playerInventory.removeItem(selectedItem, 1, true);
		}
		
		
		//Learn the enchantment:
		if (!knowsEnchantment) {
			// Reads from the local `enchantment` captured before the item was changed, so it still
			// works after the stack's enchantment field is cleared or the item is removed.
			learnEnchantment(enchantment.enchantment);
		}
		
		double enchantingDiscovery = playerStats.getTotal("EnchantingDiscovery");
		// The discovery roll uses the dechanted enchantment's type, so the extra enchantment
		// learned is always of the same type.
		if (Utils.roll(enchantingDiscovery)) {
			learnRandomEnchantment(enchantment.enchantment.type);
		}
		
		EventBus.fire(new PlayerItemDechantedEvent(selectedItem));
		
		soundService.playSound("dechant");
		return true;
	}
	
	/**
	 * Chooses from non-unique enchantments of the given type that the player does not already
	 * know. It only learns anything when the random pick is non-null.
	 */
	public void learnRandomEnchantment(EnchantmentType type) {
		ArrayList<Enchantment> playerKnownEnchantments = service.playerEnchantments.enchantments;
		
		List<Enchantment> validEnchantments = EnchantmentBank.instance.items.values().stream()
				.filter(x -> x.type == type)
				.filter(x -> !x.isUnique)
				.filter(x -> !playerKnownEnchantments.contains(x))
				.collect(Collectors.toList());
		Enchantment selected = Utils.randomItem(validEnchantments);
		
		if (selected != null) {
			learnEnchantment(selected);
		}
	}
	
	/**
	 * Finds the scroll item that teaches the enchantment. It first tries the naming convention,
	 * then searches scroll items for a ReadEnchantingScroll effect that points at this exact
	 * enchantment. Returns null when neither search finds one.
	 */
	private static ItemData getScrollItem(Enchantment enchantment) {
		String enchantPart = enchantment.key;
		// Two keys are shortened before building the scroll key. For example, "max_health" looks
		// up "enchant_scroll_health"; any other key is used unchanged.
		if (isEqual("max_health", enchantPart)) {
			enchantPart  = "health";
		}
		if (isEqual("max_energy", enchantPart)) {
			enchantPart  = "energy";
		}
		String enchantScrollKey = "enchant_scroll_" + enchantPart ;
		ItemData enchantScrollItem = ItemBank.instance.getSafe(enchantScrollKey);
		if (enchantScrollItem != null) {
			return enchantScrollItem;
		}
		
		// Without the ReadEnchantingScroll effect definition, the fallback search cannot match
		// anything, so it returns null early.
		ImmediateEffect readEnchantingScroll = ImmediateEffectBank.instance.getSafeWithWarning("ReadEnchantingScroll");
		if (readEnchantingScroll == null) { return null; }
		
		Collection<ItemData> enchantingScrolls;
		// Searches the "enchanting_scrolls" list when it exists, otherwise every item. Each
		// candidate must still have the enchanting_scroll type.
		ItemList enchantingScrollsList = ItemListBank.instance.getSafeWithWarning("enchanting_scrolls");
		if (enchantingScrollsList != null) {
			enchantingScrolls = enchantingScrollsList.items;
		} else {
			enchantingScrolls = ItemBank.instance.items.values();
		}
		
		for (ItemData enchantingScroll : enchantingScrolls) {
			if (!enchantingScroll.isType("enchanting_scroll")) { continue; }
			
			ArrayList<ImmediateEffectReference> effects = new ArrayList<ImmediateEffectReference>();
			
			//Get the effects that are not part of an item action:
			ArrayList<ImmediateEffectReference> immediateEffects = enchantingScroll.immediateEffects;
			if (immediateEffects != null) {
				effects.addAll(immediateEffects);
			}
			
			//Get the effect outputs from inside the item actions:
			ArrayList<ItemAction> itemActions = enchantingScroll.itemActions;
			if (itemActions != null) {
				// Collects the effect outputs nested inside item actions, skipping actions or
				// effects whose lists are null. These outputs are added to the same list as the
				// direct immediate effects.
				itemActions.stream().filter(x -> x.effects != null).flatMap(x -> x.effects.stream()).filter(y -> y.outputs != null).flatMap(y -> y.outputs.stream()).forEach(effects::add);
			}
			
			for (ImmediateEffectReference effect : effects) {
				if (effect.type != readEnchantingScroll) { continue; }
				
				String effectEnchantmentKey = effect.params.getStr("enchantment");
				Enchantment effectEnchantment = EnchantmentBank.instance.getSafeWithWarning(effectEnchantmentKey);
				// Matches by reference to the loaded enchantment, so the first scroll whose effect
				// parameter resolves to the same object is returned.
				if (effectEnchantment != enchantment) { continue; }
				
				return enchantingScroll;
			}
		}
		
		return null;
	}
	
	/**
	 * Lists the unlock passives this enchantment-and-item pair needs. Each entry records whether
	 * the matching stat total is positive; the two-argument form, carrying an error message, is
	 * used when it is not. Type requirements come first, then jewellery, weapon and armour, and
	 * callers report the first unmet one.
	 */
	public ArrayList<SpecialRequirement> getSpecialRequirements(Enchantment selectedEnchantment, ItemStack selectedItem) {
		StatsComponent playerStats = service.player.statsComponent;
		ArrayList<SpecialRequirement> specialRequirements = new ArrayList<>();
		// A null enchantment gives an empty list, which hasRequiredAbilities treats as satisfied.
		if (selectedEnchantment == null) { return specialRequirements; }
		
		EnchantmentType type = selectedEnchantment.type;
		
		// Check the passives required by the enchantment type:
		if (type == EnchantmentType.Ancient) {
			// Ancient and Legendary each need their own unlock stat. Standard enchantments add no
			// type requirement.
			double hasRequired = playerStats.getTotal(DefinedStatModifiers.EnchantingAncientUnlock);
			
			if (hasRequired > 0) {
				specialRequirements.add(new SpecialRequirement(JavaScanner.M("Ancient Enchanting")));
			} else {
				specialRequirements.add(new SpecialRequirement(
						JavaScanner.M("Ancient Enchanting"),
						JavaScanner.M("Requires enchanting passive \"Ancient Enchanting\".")
				));
			}
		}
		if (type == EnchantmentType.Legendary) {
			double hasRequired = playerStats.getTotal(DefinedStatModifiers.EnchantingLegendaryUnlock);
			
			if (hasRequired > 0) {
				specialRequirements.add(new SpecialRequirement(JavaScanner.M("Legendary Enchanting")));
			} else {
				specialRequirements.add(new SpecialRequirement(
						JavaScanner.M("Legendary Enchanting"),
						JavaScanner.M("Requires enchanting passive \"Legendary Enchanting\".")
				));
			}
		}
		
		// A null item gives only the type-based requirements.
		if (selectedItem == null) { return specialRequirements; }
		
		ArrayList<EnchantmentItemType> types = getEnchantmentTypes(selectedItem.itemData);
		
		// An item can add several item requirements. For example, a weapon that also fits an
		// armour slot category would need both the Weapon and Armor passives.
		if (types.contains(EnchantmentItemType.Necklace) || types.contains(EnchantmentItemType.Ring)) {
			double hasRequired = playerStats.getTotal(DefinedStatModifiers.EnchantingJewelryUnlock);
			
			if (hasRequired > 0) {
				specialRequirements.add(new SpecialRequirement(JavaScanner.M("Jewelry Imbuement")));
			} else {
				specialRequirements.add(new SpecialRequirement(
						JavaScanner.M("Jewelry Imbuement"),
						JavaScanner.M("Requires enchanting passive \"Jewelry Imbuement\".")
				));
			}
		}
		
		//Enchanting Weapons
		if (types.contains(EnchantmentItemType.Weapon)) {
			double hasRequired = playerStats.getTotal(DefinedStatModifiers.EnchantingWeaponUnlock);
			
			if (hasRequired > 0) {
				specialRequirements.add(new SpecialRequirement(JavaScanner.M("Weapon Imbuement")));
			} else {
				specialRequirements.add(new SpecialRequirement(
						JavaScanner.M("Weapon Imbuement"),
						JavaScanner.M("Requires enchanting passive \"Weapon Imbuement\".")
				));
			}
		}
		
		// Shields count as armour for the unlock check, along with the five armour slot
		// categories.
		boolean isArmor = types.contains(EnchantmentItemType.Chest) ||
				types.contains(EnchantmentItemType.Boots) ||
				types.contains(EnchantmentItemType.Legs) ||
				types.contains(EnchantmentItemType.Gloves) ||
				types.contains(EnchantmentItemType.Head) ||
				types.contains(EnchantmentItemType.Shield);
		if (isArmor) {
			double hasRequired = playerStats.getTotal(DefinedStatModifiers.EnchantingArmorUnlock);
			
			if (hasRequired > 0) {
				specialRequirements.add(new SpecialRequirement(JavaScanner.M("Armor Imbuement")));
			} else {
				specialRequirements.add(new SpecialRequirement(
						JavaScanner.M("Armor Imbuement"),
						JavaScanner.M("Requires enchanting passive \"Armor Imbuement\".")
				));
			}
		}
		
		return specialRequirements;
	}
	
	/**
	 * Overload that takes an inventory item and passes its stack on, or null when there is no
	 * item.
	 */
	public ArrayList<SpecialRequirement> getSpecialRequirements(Enchantment selectedEnchantment, InventoryItem selectedItem) {
		ItemStack selectedItemStack = null;
		if (selectedItem == null) {
			selectedItemStack = null;
		} else {
			selectedItemStack = selectedItem.itemStack;
		}
		return getSpecialRequirements(selectedEnchantment, selectedItemStack);
	}
}
