/*
 * Builds ItemData objects from an XML item file and registers each one in ItemBank. load() reads
 * the whole file, either from the modules folder or through the file cache depending on
 * GameSettings.outsideLoad, then passes every ItemXml to load(ItemXml). That method starts from a
 * copy of the item named by clone, or from a new ItemData, and runs a fixed series of read steps
 * before putting the result under its key. Most read steps return early when their XML section is
 * absent, so a cloned item keeps what it inherited. Items referenced by key (clone source,
 * materials, unidentified item) are looked up in ItemBank while this item is read, before it is
 * itself put there.
 */
package dot.loading.fileloader;

import dot.data.BookTextBank;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.StatModifierTypes;
import dot.data.StatusEffectDefinition;
import dot.data.debug.GameSettings;
import dot.data.items.ItemAction;
import dot.data.items.ItemAttackAnimation;
import dot.data.items.ItemAttackAnimationFrame;
import dot.data.items.ItemBank;
import dot.data.items.ItemBolsterInfo;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemData;
import dot.data.items.ItemDataSpriteOption;
import dot.data.items.ItemEquipInfo;
import dot.data.items.ItemIdentifyInfo;
import dot.data.items.ItemPriceDetails;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemSalvageInfo;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.data.items.ItemTypes;
import dot.data.items.ItemWeaponInfo;
import dot.data.sounds.WeaponSoundPackBank;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.stances.StanceBank;
import dot.data.stancesprites.StanceSpriteBank;
import dot.data.weaponbonuses.WeaponBonus;
import dot.data.weaponbonuses.WeaponBonusBank;
import dot.gui.DefinedColors;
import dot.items.ItemStatService;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.items.AttackAnimationFrameXml;
import dot.loading.xml.items.AttackAnimationFramesXml;
import dot.loading.xml.items.AttackAnimationXml;
import dot.loading.xml.items.BookInfoXml;
import dot.loading.xml.items.EquipmentSpriteOptionXml;
import dot.loading.xml.items.EquipmentSpritesXml;
import dot.loading.xml.items.IconSwapXml;
import dot.loading.xml.items.IdentifyInfoXml;
import dot.loading.xml.items.ItemXml;
import dot.loading.xml.items.ItemsXml;
import dot.loading.xml.items.PriceDetailsXml;
import dot.loading.xml.items.SoundInfoXml;
import dot.loading.xml.items.WeaponAnimationsXml;
import dot.loading.xml.items.WeaponDetailsXml;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Loads one item file per instance; the path is fixed at construction and read by load().
 */
public class ItemFileLoader implements IFileLoader
{
	// ---------------------------------------------------------------
	// Constructor

	public ItemFileLoader(String file)
	{
		this.file = file;
	}

	/**
	 * Leaves file unset; load(ItemXml) never reads it, so this form suits loading single ItemXml
	 * objects directly.
	 */
	public ItemFileLoader()
	{

	}

	// ---------------------------------------------------------------
	// Members

	private String file;

	// ---------------------------------------------------------------
	// Getters

	public String getFile()
	{
		return file;
	}

	// ---------------------------------------------------------------
	// Methods

	public void load()
	{
		ItemsXml data = null;

		// Outside loading resolves the path under "modules/", while the cache path uses the bare
		// file name.
		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + file, ItemsXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(file, ItemsXml.class);
		}

		loadItems(data);
	}

	private void loadItems(ItemsXml itemsXml)
	{
		// Items are handled in document order, so an item that clones or lists another item sees
		// it only if that item was put into the bank earlier.
		for (ItemXml itemXml : itemsXml.Items)
		{
			load(itemXml);
		}
	}

	public void load(ItemXml itemXml)
	{
		ItemData item = null;
		boolean didClone = false;

		// A clone works on copy() of the bank entry, so the read steps below write into a separate
		// ItemData that is then put under the new key.
		if (itemXml.clone != null)
		{
			didClone = true;

			ItemData clone = ItemBank.instance.get(itemXml.clone);
			item = clone.copy();
		}
		else
		{
			item = new ItemData();
		}

		// readBasic must run first: it sets key and itemType, which readStatusEffects uses for
		// effect names and loadLargeIcons uses for icons.
		readBasic(itemXml, item);
		readTags(itemXml, item);
		readWeaponBonuses(itemXml, item);
		readPriceDetails(itemXml, item);
		readWeaponAnimations(itemXml, item);
		readAttackAnimation(itemXml, item);
		readSprite(itemXml, item);
		readSpriteOptions(itemXml, item);

		readImmediateEffects(itemXml, item);
		readItemActions(itemXml, item);
		readPickupEffects(itemXml, item);
		readStatusEffects(itemXml, item);
		readSalvageInfo(itemXml, item);
		readRepairInfo(itemXml, item);
		readBolsterInfo(itemXml, item);
		readBookText(itemXml, item);
		readWeaponInfo(itemXml, item);
		readIdentifyInfo(itemXml, item);
		readSoundInfo(itemXml, item);
		readItemIconSwaps(itemXml, item);
		readEquipInfo(itemXml, item);

		ItemBank.instance.put(item.key, item);
	}

	private void readItemActions(ItemXml itemXml, ItemData item)
	{
		if (itemXml.itemActions == null)
		{
			return;
		}

		// A present section replaces inherited actions entirely; an absent one leaves a clone's
		// actions as they were.
		item.itemActions.clear();

		ArrayList<ItemAction> itemActions = LoadUtil.readItemActions(itemXml.itemActions);
		item.itemActions.addAll(itemActions);
	}

	private void readEquipInfo(ItemXml itemXml, ItemData item)
	{
		if (itemXml.equipInfo == null)
		{
			return;
		}

		ArrayList<ConditionalImmediateEffect> equipEffects = LoadUtil.readConditionalEffects(itemXml.equipInfo.equipEffects);
		ArrayList<ConditionalImmediateEffect> unequipEffects = LoadUtil.readConditionalEffects(itemXml.equipInfo.unequipEffects);

		// A fresh ItemEquipInfo replaces any inherited one as a whole, holding both effect lists
		// read from this section.
		item.equipInfo = new ItemEquipInfo();
		item.equipInfo.equipEffects = equipEffects;
		item.equipInfo.unequipEffects = unequipEffects;
	}

	private void readTags(ItemXml itemXml, ItemData item)
	{
		if (itemXml.tags == null)
		{
			return;
		}

		// Tags are appended without clearing first, so a clone adds its own tags to those of its
		// source.
		ArrayList<String> tags = StringUtils.commaSplit(itemXml.tags);

		for (String tag : tags)
		{
			item.tags.add(tag);
		}
	}

	private void readWeaponBonuses(ItemXml itemXml, ItemData item)
	{
		if (itemXml.weaponBonuses == null)
		{
			return;
		}

		ArrayList<String> bonusKeys = StringUtils.commaSplit(itemXml.weaponBonuses);
		// The list is cleared before lookup. Any unknown bonus key then throws, which stops
		// loading with that key in the message.
		item.weaponBonuses.clear();

		for (String bonusKey : bonusKeys)
		{
			WeaponBonus weaponBonus = WeaponBonusBank.instance.getSafe(bonusKey);

			if (weaponBonus == null)
			{
				throw new RuntimeException("Unrecognized weapon bonus " + bonusKey);
			}

			item.weaponBonuses.add(weaponBonus);
		}
	}

	private void readWeaponInfo(ItemXml itemXml, ItemData item)
	{
		WeaponDetailsXml weaponDetailsXml = itemXml.weaponDetails;

		if (weaponDetailsXml == null)
		{
			return;
		}

		item.weaponInfo = new ItemWeaponInfo();
		item.weaponInfo.weaponSoundPack = weaponDetailsXml.weaponSoundPack;

		// Registers the sound pack name with its bank, so the pack is known there even before
		// anything plays it.
		WeaponSoundPackBank.instance.ensureExists(weaponDetailsXml.weaponSoundPack);
	}

	private void readItemIconSwaps(ItemXml itemXml, ItemData item)
	{
		IconSwapXml[] itemSwapsXml = itemXml.iconSwaps;

		if (itemSwapsXml == null)
		{
			return;
		}

		item.itemIconSwaps = LoadUtil.loadItemIconSwaps(itemSwapsXml);
	}

	private void readSoundInfo(ItemXml itemXml, ItemData item)
	{
		SoundInfoXml soundInfoXml = itemXml.soundInfo;

		if (soundInfoXml == null)
		{
			return;
		}

		item.soundInfo = LoadUtil.loadItemSound(soundInfoXml);
	}

	private void readIdentifyInfo(ItemXml itemXml, ItemData item)
	{
		IdentifyInfoXml identifyInfoXml = itemXml.identifyInfo;

		if (identifyInfoXml == null)
		{
			return;
		}

		// A new ItemIdentifyInfo replaces any inherited one; consumeText and consumeEffect are set
		// only when given.
		item.identifyInfo = new ItemIdentifyInfo();
		item.identifyInfo.startAsIdentified = identifyInfoXml.identified;
		// The unidentified item is looked up now, so it must already be in the bank when this item
		// is read.
		item.identifyInfo.unidentifiedItem = ItemBank.instance.get(identifyInfoXml.unidentifiedItem);
		// Recipe and abilities are kept as raw XML values and are not looked up here.
		item.identifyInfo._identifyRecipe = identifyInfoXml.identifyRecipe;
		item.identifyInfo._identifyAbilities = identifyInfoXml.identifyAbilities;

		if (identifyInfoXml.consumeText != null)
		{
			item.identifyInfo.consumeText = StringUtils.loadXmlLocalizableText(identifyInfoXml.consumeText);
		}

		if (identifyInfoXml.consumeEffect != null)
		{
			item.identifyInfo.consumeEffect = LoadUtil.readImmediateEffect(identifyInfoXml.consumeEffect);
		}
	}

	private void readBookText(ItemXml itemXml, ItemData item)
	{
		BookInfoXml bookTextXml = itemXml.bookInfo;

		if (bookTextXml == null)
		{
			return;
		}

		// Book info is rebuilt whenever the section exists. Text, requirements and rewards are
		// filled only when present, and the rest keep ItemBookInfo defaults.
		item.bookInfo = new ItemBookInfo();

		if (bookTextXml.bookText != null)
		{
			item.bookInfo.bookText = BookTextBank.instance.get(bookTextXml.bookText);
		}

		if (bookTextXml.requirements != null)
		{
			item.bookInfo.requirements = LoadUtil.readRequirements(bookTextXml.requirements);
		}

		if (bookTextXml.rewards != null)
		{
			item.bookInfo.rewards = LoadUtil.readImmediateEffects(bookTextXml.rewards);
		}
	}

	private void readAttackAnimation(ItemXml itemXml, ItemData item)
	{
		AttackAnimationXml attackAnimationXml = itemXml.attackAnimation;

		if (attackAnimationXml == null)
		{
			return;
		}

		AttackAnimationFramesXml framesWrapperXml = attackAnimationXml.frames;

		// Any missing level or an empty frame list leaves the item's current attack animation
		// unchanged, including one inherited by a clone.
		if (framesWrapperXml == null)
		{
			return;
		}

		AttackAnimationFrameXml[] framesXml = framesWrapperXml.frames;

		if (framesXml == null)
		{
			return;
		}

		if (framesXml.length == 0)
		{
			return;
		}

		ItemAttackAnimation attackAnimation = new ItemAttackAnimation();
		// Without an offset in XML, the ItemAttackAnimation default is kept.
		if (attackAnimationXml.hitSplashOffSet != null)
		{
			attackAnimation.hitSplashOffSet = attackAnimationXml.hitSplashOffSet;
		}

		// Frames are added in XML order; each one resolves its sprites and stance through the
		// banks at load time.
		for (AttackAnimationFrameXml frameXml : framesXml)
		{
			ItemAttackAnimationFrame frame = new ItemAttackAnimationFrame();

			frame.equipRight = ImageBank.instance.getSpriteImage(frameXml.equipRight);
			frame.equipLeft = ImageBank.instance.getSpriteImage(frameXml.equipLeft);
			frame.time = frameXml.time;
			frame.stance = StanceBank.instance.get(frameXml.stance);

			attackAnimation.frames.add(frame);
		}

		item.attackAnimation = attackAnimation;
	}

	private void readWeaponAnimations(ItemXml itemXml, ItemData item)
	{
		WeaponAnimationsXml weaponAnimationsXml = itemXml.weaponAnimations;

		if (weaponAnimationsXml == null)
		{
			return;
		}

		String onHit = weaponAnimationsXml.onHit;

		// Only onHit is read; a section without it leaves onHitAnimation untouched.
		if (onHit == null)
		{
			return;
		}

		item.onHitAnimation = ImageBank.instance.getAnimation(onHit);
	}

	private void readBolsterInfo(ItemXml itemXml, ItemData item)
	{
		if (itemXml.bolsterInfo == null)
		{
			return;
		}

		item.bolsterInfo = new ItemBolsterInfo();
		// Materials use the getListItems format; the resulting stacks are added to the new
		// ItemBolsterInfo.
		ArrayList<ItemStack> itemList = getListItems(itemXml.bolsterInfo.materials);

		item.bolsterInfo.items.addAll(itemList);
	}

	private void readRepairInfo(ItemXml itemXml, ItemData item)
	{
		if (itemXml.repairInfo == null)
		{
			return;
		}

		item.repairInfo = new ItemRepairInfo();
		ArrayList<ItemStack> itemList = getListItems(itemXml.repairInfo.materials);

		item.repairInfo.items.addAll(itemList);

		// neverBreaks keeps the ItemRepairInfo default unless stated, while durability is copied
		// from XML in every case.
		if (itemXml.repairInfo.neverBreaks != null)
		{
			item.repairInfo.neverBreaks = itemXml.repairInfo.neverBreaks;
		}

		item.repairInfo.durability = itemXml.repairInfo.durability;
	}

	/**
	 * Parses a comma-separated list where each entry is either an item key (amount 1) or an amount
	 * followed by a key. For example, "2 iron_bar, leather" yields iron_bar x2 and leather x1.
	 */
	private ArrayList<ItemStack> getListItems(String itemsString)
	{
		String[] splitItems = itemsString.split(",");
		ArrayList<ItemStack> items = new ArrayList<>();

		for (String splitItem : splitItems)
		{
			splitItem = splitItem.trim();

			// Empty entries, such as those from ",," or a trailing comma, are skipped.
			if (splitItem.isEmpty())
			{
				continue;
			}

			String[] itemsParts = StringUtils.splitWhitespace(splitItem);
			// Entries with three or more whitespace-separated parts fall through both branches and
			// are dropped without error.
			if (itemsParts.length == 1)
			{
				ItemData parsedItem = ItemBank.instance.get(itemsParts[0]);
				ItemStack itemStack = new ItemStack(parsedItem, 1);
				items.add(itemStack);
			}
			else if (itemsParts.length == 2)
			{
				ItemData parsedItem = ItemBank.instance.get(itemsParts[1]);
				// The amount comes first; a non-numeric amount throws NumberFormatException.
				int amount = Integer.parseInt(itemsParts[0]);
				ItemStack itemStack = new ItemStack(parsedItem, amount);
				items.add(itemStack);
			}
		}

		return items;
	}

	private void readSalvageInfo(ItemXml itemXml, ItemData item)
	{
		if (itemXml.salvageInfo == null)
		{
			return;
		}

		item.salvageInfo = new ItemSalvageInfo();
		// The parsed list is assigned directly, unlike the bolster and repair steps, which add
		// into the info object's own list.
		item.salvageInfo.items = getListItems(itemXml.salvageInfo.materials);

		item.salvageInfo.requiresBench = itemXml.salvageInfo.requiresBench;
	}

	private void readPriceDetails(ItemXml itemXml, ItemData item)
	{
		PriceDetailsXml priceDetailsXml = itemXml.priceDetails;

		// Without price details, a non-clone item gets default ItemPriceDetails marked untradable,
		// while a clone keeps its source's prices.
		if (priceDetailsXml == null)
		{
			if (itemXml.clone == null)
			{
				item.priceDetails = new ItemPriceDetails();
				item.priceDetails.canTrade = false;
			}
			return;
		}

		ItemPriceDetails priceDetails = new ItemPriceDetails();

		String buyParam = priceDetailsXml.buy;

		if (priceDetailsXml.buy != null)
		{
			// buyPrice is Utils.half of the minimum plus the maximum StringUtils reads from the
			// text; a minimum of 10 and a maximum of 20 give half of 30.
			int minBuyPrice = StringUtils.getMinimum(buyParam);
			int maxBuyPrice = StringUtils.getMaximum(buyParam);
			priceDetails.buyPrice = Utils.half(minBuyPrice + maxBuyPrice);
		}
		else
		{
			// Without a buy value, buyPrice falls back to 1, and the sell and standard prices are
			// derived from that.
			priceDetails.buyPrice = 1;
		}

		String sellParam = priceDetailsXml.sell;

		if (sellParam != null)
		{
			int minSellPrice = StringUtils.getMinimum(sellParam);
			int maxSellPrice = StringUtils.getMaximum(sellParam);
			priceDetails.sellPrice = Utils.half(minSellPrice + maxSellPrice);
		}
		else
		{
			// Sell price resolves in this order: an explicit sell value, then buyPrice times
			// sellRatio rounded, then half of buyPrice. For example, buy 25 with ratio 0.3 gives
			// 7.5, which Math.round makes 8.
			if (priceDetailsXml.sellRatio != null)
			{
				priceDetails.sellPrice = (int) Math.round(priceDetails.buyPrice * priceDetailsXml.sellRatio.doubleValue());
			}
			else
			{
				priceDetails.sellPrice = Utils.half(priceDetails.buyPrice);
			}
		}

		if (priceDetailsXml.canTrade != null)
		{
			priceDetails.canTrade = priceDetailsXml.canTrade;
		}
		else
		{
			// When a price section exists, items are tradable unless canTrade says otherwise.
			priceDetails.canTrade = true;
		}

		// standardPrice is half the sum of sell and buy prices, so it is computed only after both
		// are settled.
		priceDetails.standardPrice = Utils.half(priceDetails.sellPrice + priceDetails.buyPrice);

		item.priceDetails = priceDetails;
	}

	private void readBasic(ItemXml itemXml, ItemData item)
	{
		// A blank key is rejected with the item name in the message, because the key is used as
		// the bank index.
		if (itemXml.key.isBlank())
		{
			throw new RuntimeException("Item key cannot be blank " + itemXml.name);
		}

		item.key = itemXml.key;

		if (itemXml.name != null)
		{
			item.name = StringUtils.loadXmlText(itemXml.name);
			item.nameText = StringUtils.loadXmlLocalizableText(itemXml.name);
		}

		if (itemXml.tagline != null)
		{
			item.tagline = StringUtils.loadXmlText(itemXml.tagline);
			item.taglineText = StringUtils.loadXmlLocalizableText(itemXml.tagline);
		}

		if (itemXml.useRecoveryStat != null)
		{
			item.useRecoveryStat = StatModifierTypes.instance.get(itemXml.useRecoveryStat);
		}

		if (itemXml.description != null)
		{
			item.description = StringUtils.loadXmlText(itemXml.description);
			item.descriptionText = StringUtils.loadXmlLocalizableText(itemXml.description);
		}

		if (itemXml.comment != null)
		{
			// do nothing
		}

		if (itemXml.actionText != null)
		{
			item.actionText = StringUtils.loadXmlText(itemXml.actionText);
			item.actionTextText = StringUtils.loadXmlLocalizableText(itemXml.actionText);
		}

		if (itemXml.cannotDrop != null)
		{
			item.cannotDrop = itemXml.cannotDrop;
		}

		if (itemXml.twoHand != null)
		{
			item.twoHand = itemXml.twoHand;
		}

		if (itemXml.hidesHead != null)
		{
			// parseBoolean yields true only for "true", ignoring case; any other text sets false.
			item.hidesHead = Boolean.parseBoolean(itemXml.hidesHead.trim());
		}
		else
		{
			// Several fields are reset to defaults only for non-clones: hidesHead,
			// itemUseCooldown, levelRequirement and ammo. A clone inherits these instead.
			if (itemXml.clone == null)
			{
				item.hidesHead = false;
			}
		}

		if (itemXml.useSpeed != null)
		{
			item.useSpeed = Integer.parseInt(itemXml.useSpeed.trim());
		}
		else
		{
			// The standard use time applies only to a new item whose useSpeed is still 0. A clone
			// keeps its source's speed, even when that speed is 0.
			if (item.useSpeed == 0 && itemXml.clone == null)
			{
				item.useSpeed = ItemStatService.STANDARD_USE_TIME;
			}
		}

		if (itemXml.itemUseCooldown != null)
		{
			item.itemUseCooldown = itemXml.itemUseCooldown;
		}
		else
		{
			if (itemXml.clone == null)
			{
				item.itemUseCooldown = null;
			}
		}

		if (itemXml.levelRequirement != null)
		{
			item.levelRequirement = itemXml.levelRequirement;
		}
		else
		{
			if (itemXml.clone == null)
			{
				item.levelRequirement = 1;
			}
		}

		if (itemXml.weight != null)
		{
			item.weight = itemXml.weight;
		}
		else
		{
			// Unlike the fields above, weight defaults to 1 for clones too whenever the inherited
			// weight is 0.
			if (item.weight == 0)
			{
				item.weight = 1;
			}
		}

		if (itemXml.specialItem != null)
		{
			item.specialItem = itemXml.specialItem;
		}

		if (itemXml.inventoryStatusEffect != null)
		{
			item.inventoryStatusEffect = itemXml.inventoryStatusEffect;
		}

		if (itemXml.sortKey != null)
		{
			item.sortKey = itemXml.sortKey;
		}
		else if (item.sortKey == null)
		{
			item.sortKey = itemXml.key;
		}

		if (itemXml.type != null)
		{
			item.itemType = ItemTypes.instance.get(itemXml.type);
			// canStack first follows the type; the explicit canStack below runs afterwards so that
			// it can override the type.
			item.canStack = item.itemType.canStack;
		}

		if (itemXml.canStack != null)
		{
			item.canStack = itemXml.canStack;
		}

		// ammo is reassigned only when the XML states it, so a clone keeps the source's ammo type.
		if (itemXml.ammo != null)
		{
			item.ammo = ItemTypes.instance.get(itemXml.ammo);
		}
		else
		{
			if (itemXml.clone == null)
			{
				item.ammo = null;
			}
		}

		if (itemXml.ammoReload != null)
		{
			item.ammoReload = itemXml.ammoReload;
		}

		if (itemXml.icon != null)
		{
			item.icon = itemXml.icon;
		}

		// With no icon from XML or the clone source, the item uses its type's icon, which requires
		// itemType to be set by now.
		if (item.icon == null)
		{
			item.icon = item.itemType.icon;
		}

		if (itemXml.findInstruction != null)
		{
			item.findInstruction = StringUtils.loadXmlText(itemXml.findInstruction);
			item.findInstructionText = StringUtils.loadXmlLocalizableText(itemXml.findInstruction);
		}

		if (itemXml.statusEffectCooldown != null)
		{
			item.statusEffectCooldown = itemXml.statusEffectCooldown;
		}

		// Ensures the item's type has a large icon image; this runs once for every item read.
		loadLargeIcons(item.itemType);

		ArrayList<StatModifier> modifiers = LoadUtil.readModifiers(itemXml.modifiers);

		// An empty modifier list leaves existing modifiers, so a clone cannot clear inherited
		// modifiers this way.
		if (!modifiers.isEmpty())
		{
			item.modifiers = modifiers;
		}
	}

	/**
	 * Sets up the type's large icon in three tiers. It first uses the existing iconLarge image,
	 * then an image named icon plus "_large", and finally a 40 by 40 scaled copy of the normal
	 * icon. For example, icon "sword" leads to "sword_large".
	 */
	private void loadLargeIcons(ItemType item)
	{
		BufferedImage iconLarge = ImageBank.instance.getImageSafe(item.iconLarge);

		if (iconLarge != null)
		{
			return;
		}

		// try and make using the normal icon
		item.iconLarge = item.icon + "_large";
		BufferedImage iconLargeCreated = ImageBank.instance.getImageSafe(item.iconLarge);

		if (iconLargeCreated != null)
		{
			return;
		}

		BufferedImage icon = ImageBank.instance.getImage(item.icon);
		BufferedImage iconScaled = GraphicsUtility.scaleImage(icon, 40, 40, DefinedColors.BLACK_TRANSPARENT);

		// Storing the scaled image under the derived name means the next call for this type stops
		// at the second check and does not scale again.
		ImageBank.instance.setImage(item.iconLarge, iconScaled);
	}

	private void readSpriteOptions(ItemXml itemXml, ItemData item)
	{
		EquipmentSpriteOptionXml[] spriteOptionsXml = itemXml.spriteOptions;

		if (spriteOptionsXml == null)
		{
			return;
		}

		// Present sprite options replace all inherited ones; each XML option becomes one
		// ItemDataSpriteOption in order.
		item.spriteOptions.clear();

		for (EquipmentSpriteOptionXml spriteOptionXml : spriteOptionsXml)
		{
			ItemDataSpriteOption itemSpriteOption = new ItemDataSpriteOption();

			if (spriteOptionXml.physique != null)
			{
				itemSpriteOption.physique = SpriteBodypartPhysique.getSafe(spriteOptionXml.physique);
			}

			if (spriteOptionXml.stance != null)
			{
				itemSpriteOption.stanceSprite = StanceBank.instance.get(spriteOptionXml.stance);
			}
			else
			{
				// Options without a stance use "stance_1h".
				itemSpriteOption.stanceSprite = StanceBank.instance.get("stance_1h");
			}

			if (spriteOptionXml.stanceSprite != null)
			{
				itemSpriteOption.stanceEquipSprite = StanceSpriteBank.instance.get(spriteOptionXml.stanceSprite);
			}

			if (spriteOptionXml.armsBodyOverride != null)
			{
				itemSpriteOption.armsBodyOverride = SpriteBodypartBank.instance.get(spriteOptionXml.armsBodyOverride);
			}

			if (spriteOptionXml.equipLeft != null)
			{
				itemSpriteOption.leftEquipSprite = ImageBank.instance.getSpriteImage(spriteOptionXml.equipLeft);
			}

			if (spriteOptionXml.equipRight != null)
			{
				itemSpriteOption.rightEquipSprite = ImageBank.instance.getSpriteImage(spriteOptionXml.equipRight);
			}

			if (spriteOptionXml.animation != null)
			{
				itemSpriteOption.animation = ImageBank.instance.getAnimationSafe(spriteOptionXml.animation);
			}

			item.spriteOptions.add(itemSpriteOption);
		}
	}

	private void readSprite(ItemXml itemXml, ItemData item)
	{
		EquipmentSpritesXml spritesXml = itemXml.sprites;

		if (spritesXml == null)
		{
			return;
		}

		if (spritesXml.stance != null)
		{
			// A sprites section always resets stanceSprite, defaulting to "stance_1h". The other
			// sprite fields change only when given, so a clone keeps its inherited equip sprites.
			item.stanceSprite = StanceBank.instance.get(spritesXml.stance);
		}
		else
		{
			item.stanceSprite = StanceBank.instance.get("stance_1h");
		}

		if (spritesXml.stanceSprite != null)
		{
			item.stanceEquipSprite = StanceSpriteBank.instance.get(spritesXml.stanceSprite);
		}

		if (spritesXml.armsBodyOverride != null)
		{
			item.armsBodyOverride = SpriteBodypartBank.instance.get(spritesXml.armsBodyOverride);
		}

		if (spritesXml.equipLeft != null)
		{
			item.leftEquipSprite = ImageBank.instance.getSpriteImage(spritesXml.equipLeft);
		}

		if (spritesXml.equipRight != null)
		{
			item.rightEquipSprite = ImageBank.instance.getSpriteImage(spritesXml.equipRight);
		}

		if (spritesXml.animation != null)
		{
			item.animation = ImageBank.instance.getAnimationSafe(spritesXml.animation);
		}
	}

	private void readImmediateEffects(ItemXml consumableXml, ItemData item)
	{
		if (consumableXml.immediateEffects == null)
		{
			return;
		}

		// A present section replaces the whole list, while an absent one keeps a clone's effects.
		item.immediateEffects.clear();

		ArrayList<ImmediateEffectReference> immediateEffects = LoadUtil.readImmediateEffects(consumableXml.immediateEffects);
		item.immediateEffects.addAll(immediateEffects);
	}

	private void readPickupEffects(ItemXml consumableXml, ItemData item)
	{
		if (consumableXml.pickupEffects == null)
		{
			return;
		}

		item.pickupEffects.clear();

		ArrayList<ImmediateEffectReference> immediateEffects = LoadUtil.readImmediateEffects(consumableXml.pickupEffects);
		item.pickupEffects.addAll(immediateEffects);
	}

	private void readStatusEffects(ItemXml consumableXml, ItemData item)
	{
		if (consumableXml.statusEffects == null)
		{
			return;
		}

		item.statusEffects.clear();

		// Effects are named from this item's own key, which readBasic has already set. For
		// example, key "potion" gives "potion_effect", even for a clone.
		ArrayList<StatusEffectDefinition> statusEffects = LoadUtil.readStatusEffects(consumableXml.statusEffects, item.key + "_effect");
		item.statusEffects.addAll(statusEffects);
	}
};
