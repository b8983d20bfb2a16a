/*
 * Builds an item's hover tooltip by painting it into an off-screen image that is cached and then
 * copied to the screen on each draw. createImage calls a fixed sequence of section painters. Each
 * painter takes the current y position, draws its part only when the item or player state calls
 * for it, and returns the new y. Most sections pull their data from the item stack and from
 * services held by the GameContextService, including the player's stats and active status effects.
 * Status-style sections share drawStatusBox, which measures a shaded, icon-led box before drawing
 * it. The last y position becomes the element's height, so the image is rendered twice to fit its
 * content.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.combat.steps.Multishot;
import dot.controls.KeyBindings;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.ItemIdentifyCheck;
import dot.data.ItemIdentifyChecks;
import dot.data.ItemStackEffect;
import dot.data.ItemToolTipExtender;
import dot.data.ItemToolTipExtenders;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.StatusEffectDefinition;
import dot.data.WeaponPoison;
import dot.data.debug.GameSettings;
import dot.data.enchantments.EnchantmentType;
import dot.data.items.AppliedEnchantment;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.data.items.WeaponCategory;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.weaponbonuses.AppliedWeaponBonus;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ItemSourceIcon;
import dot.gui.ToolTipRenderService;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.ItemStatService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import static dalrovel.Utils.uiScale;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The inherited shape rectangle holds the screen position used by _draw and the width and height
 * the painters lay out against; every render rewrites its height.
 */
public class ItemToolTip extends UxConcreteElement{
	private final ItemStack item;
	private final GameContextService service;
	/**
	 * Read only while rendering, so changing it after construction takes effect on the next
	 * refresh.
	 */
	private boolean hideCompareText;
	/**
	 * Public but read only inside createImage; assigning it does nothing until refresh runs again.
	 */
	public boolean hideWeight;


	/**
	 * Both counts start at 0, so the sources section stays hidden until setStorageCounts supplies
	 * a positive nearby count.
	 */
	private int nearbyStorageCount;
	private int carriedCount;
	/**
	 * Latest rendered bitmap; each render builds a new image and swaps it in whole, and _draw only
	 * copies it.
	 */
	public BufferedImage image;
	/**
	 * Y position just below the title block and its separator line, recorded again on every
	 * render.
	 */
	private int titleHeight;

	/**
	 * Unscaled inset from the left and right edges; every use goes through uiScale, and text areas
	 * span the shape width minus twice the scaled value.
	 */
	public static final int OUTER_PADDING  = 12;

	/**
	 * Unscaled size of the carried and nearby-storage icons in the sources section; the text
	 * column starts after this width plus SOURCE_ICON_GAP.
	 */
	private static final int SOURCE_ICON_SIZE = 14;
	private static final int SOURCE_ICON_GAP = 5;


	/**
	 * Starts from a 300 by 200 box that is then UI-scaled. Item type names longer than 18
	 * characters add 20 scaled pixels, so a 20-character name gives 320 before scaling. Later code
	 * never changes the width, while the placeholder height is replaced by the measured content
	 * height during refresh.
	 */
	public ItemToolTip(int x, int y, ItemStack itemstack, GameContextService service,boolean hideWeight, boolean hideCompareText){
		super(new Rectangle(x,y,300,200));

		shape.width = uiScale(shape.width);
		shape.height = uiScale(shape.height);

		if (itemstack.itemData.itemType.name.length() > 18)
		{
			shape.width += uiScale(20);
		}

		item = itemstack;
		this.service = service;
		this.hideWeight = hideWeight;
		this.hideCompareText = hideCompareText;

		refresh();
	}

/**
 * Same setup as the full constructor, with the weight line and the compare hint both shown.
 */
public ItemToolTip(int x, int y, ItemStack itemstack, GameContextService service){
	super(new Rectangle(x,y,300,200));

	shape.width = uiScale(shape.width);
	shape.height = uiScale(shape.height);

	if (itemstack.itemData.itemType.name.length() > 18)
	{
		shape.width += uiScale(20);
	}

	this.item = itemstack;
	this.service = service;
	this.hideWeight = false;
	this.hideCompareText = false;

	refresh();
}
	protected void refresh() {
		// Two passes are needed because the content height is only known after drawing. The first
		// pass renders into an image of the current height (the 200 placeholder on construction)
		// and stores the measured height in shape.height. The second pass allocates at that
		// height, so content is neither clipped nor followed by empty space.
		createImage();
		createImage();
	}
	/**
	 * Paints every section top to bottom in a fixed order, threading yAt through each painter. The
	 * order decides the layout, and the final yAt becomes the tooltip height.
	 */
	private void createImage() {
		//create filler image
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width,shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		ToolTipRenderService renderService = service.toolTipRenderService;
		renderService.drawBackground(g,shape.width, shape.height);

		int yAt = uiScale(10);
		yAt = drawTitle(g, yAt);
		// Taken right after the title, before the tagline and description add their height.
		titleHeight = yAt;
		yAt = drawTagLine(g, yAt);
		yAt = drawDescription(g, yAt);
		yAt = drawDebugInfo(g, yAt);
		yAt += uiScale(13);

		// Marks where the stat block begins so the code can tell whether any of the next five
		// painters drew anything.
		int before = yAt;
		yAt = drawImmediateEffects(g, yAt);
		yAt = drawModifiers(g, yAt);
		yAt = drawUseSpeed(g,yAt);
		yAt = drawActionText(g,yAt);
		yAt = drawItemCooldown(g,yAt);

		int after = yAt;

		// True when at least one of immediate effects, modifiers, use speed, action text or
		// cooldown moved yAt. drawStatusEffects then adds a line of spacing before its list.
		boolean hasBefore = after > before;

		yAt = drawStatusEffects(g, yAt, hasBefore);
		yAt = drawStatusEffectCooldown(g,yAt);
		yAt = drawStudyBonus(g,yAt);
		yAt = drawExtenders(g,yAt);
		yAt = drawCountsAsUnarmed(g,yAt);

		yAt = drawIdentifyRequirement(g,yAt);

		yAt += uiScale(5);
		yAt = drawPoisonStatus(g,yAt);
		yAt = drawLoadedStatus(g,yAt);
		yAt = drawEnchantStatus(g,yAt);

		yAt = drawWeaponBonuses(g,yAt);
		yAt = drawBolsterStatus(g,yAt);
		yAt = drawCursedStatus(g,yAt);
		yAt = drawInventoryStatusEffect(g,yAt);
		yAt = drawDamagedStatus(g,yAt);
		yAt = drawStudyDetails(g,yAt);
		yAt = drawReadStatus(g,yAt);
		yAt = drawLevelRequirement(g,yAt);

		// Price is a debug aid, gated by a game setting rather than a constructor flag.
		if (GameSettings.showItemTooltipPrice)
		{
			yAt = drawPrice(g, yAt);
		}

		if (hideWeight == false) {
			yAt = drawWeight(g, yAt);
		}

		// nearby storage counts
		yAt = drawNearbyStorage(g, yAt);

		if (hideCompareText == false) {
			yAt = drawCompareItemTip(g, yAt);
		}

		yAt += uiScale(13);

		// The height the second pass of refresh sizes its image by; a single pass would leave the
		// image at the old height.
		shape.height = yAt;

		g.dispose();
		// Published only after the graphics context is released, so _draw never sees a
		// half-painted image.
		image = newImage;
	}

/**
 * Adds a hint to hold the compare key, shown only when the player has something else equipped in
 * the slot this item would use.
 */
private int drawCompareItemTip(Graphics2D g, int yAt)
{
	KeyBindings keyBindings = service.keyBindings;
	EquipType equipType = item.getEquipType();
	if (equipType == null)
	{
		return yAt;
	}

	// Nothing equipped in the item's slot means there is nothing to compare, so no hint.
	InventoryItem compareItem = service.playerInventory.getEquipment(equipType);
	if (compareItem == null)
	{
		 return yAt;
	}

	// Identity check: hovering the very stack that is equipped shows no hint, while another stack
	// of the same item still does.
	if (compareItem.itemStack == item)
	{
		return yAt;
	}

	g.setFont(uiScale(DefinedFonts.Text16));
	g.setColor(Color.BLACK);
	yAt+=uiScale(20);


	String compareKey = keyBindings.printKeyPlain("compareItems").toUpperCase();
	String text = GameContextService.L("(hold %1$s to compare)",compareKey);

	g.setColor(Color.WHITE);

	GraphicsUtility.drawCenteredString(g, text, 0,yAt, shape.width);
	// The centered line is drawn at yAt, and the value returned sits two scaled pixels above it,
	// shrinking the bottom margin the caller adds.
	return yAt - uiScale(2);
}

	/**
	 * Shows the name of the item this unidentified stack resolves to, only while the
	 * showUnidentified setting is on and only for unidentified stacks. The label is not localized.
	 */
	private int drawDebugInfo(Graphics2D g, int yAt) {
		if (GameSettings.showUnidentified == false) {
			return yAt;
		}
		if (item.isIdentified) {
			return yAt;
		}

		yAt+=uiScale(10);
		

	

		g.setFont(uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.FadedText);

		int outerPadding = uiScale(OUTER_PADDING);

		String text = "Debug Info: " + item.identifyItem.itemData.name;

		yAt = GraphicsUtility.drawTextArea(g,text, outerPadding,shape.width - (outerPadding * 2),yAt, uiScale(19), uiScale(16));
		return yAt;
	}

	private int drawTagLine(Graphics2D g,int yAt) {
		// A null result means the item has no tagline, and the section is skipped without adding
		// space.
		String tagLine = GameContextService.L(item.itemData.taglineText);
		if (tagLine == null) {
			return yAt;
		}
		yAt+=uiScale(10);
		g.setFont(uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.FadedText);
		
		int outerPadding = uiScale(OUTER_PADDING);

		yAt = GraphicsUtility.drawTextArea(g,tagLine, outerPadding,shape.width - (outerPadding * 2),yAt, uiScale(18), uiScale(16));
		return yAt;
	}

private int drawDamagedStatus(Graphics2D g,int yAt)
{
	// Exact durability shows when either the global setting is on or the player has a positive
	// ShowExactDurability stat total.
	boolean showExactDurability = (GameSettings.showDurability || service.player.statsComponent.getTotal("ShowExactDurability") > 0);
	ItemRepairInfo repairInfo = item.itemData.repairInfo;
	if (item.itemData.repairInfo == null)
	{
		return yAt;
	}

	ItemCondition itemCondition = item.getItemCondition();
	// A Good item shows no box unless exact durability is requested.
	if (itemCondition == ItemCondition.Good  && showExactDurability == false)
	{
		return yAt;
	}

	ArrayList<String> lines = new ArrayList<>();
	if (showExactDurability)
	{
		double conditionValue = item.condition;
		double conditionPercent = Utils.round(conditionValue * 100,1);
		// Condition is a fraction of max durability. For example 0.6 with durability 200 gives 60
		// as the percentage and 120/200. The int cast truncates, so 0.604 times 200 = 120.8 shows
		// as 120.
		int currentDurability = (int)(conditionValue * repairInfo.durability);
		int maxDurability = (int)(repairInfo.durability);

		lines.add(GameContextService.L("Condition: %1$s%% (%2$s/%3$s)",
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the condition percentage, e.g. "106.5".

						%2$s is the current durability value, e.g. "120".

						%3$s is the maximum durability value, e.g. "200".
						"""),
				conditionPercent, currentDurability, maxDurability));
	}

	// Any exact-durability line was added first, so it heads the box above the condition wording.
	if (itemCondition == ItemCondition.Worn)
	{
		lines.add(GameContextService.L("Worn condition"));
		lines.add(GameContextService.L("Item may soon become damaged"));
		return drawStatusBox(g,yAt,"inventory_worn", null,lines,null, DefinedColors.ConditionWorn);
	}
	if (itemCondition == ItemCondition.Damaged)
	{
		lines.add(GameContextService.L("Damaged"));
		lines.add(GameContextService.L("Item stats are reduced"));
		return drawStatusBox(g,yAt,"inventory_damaged", null,lines,null, DefinedColors.ConditionDamaged);
	}
	if (itemCondition == ItemCondition.Broken)
	{
		lines.add(GameContextService.L("Broken beyond use"));
		return drawStatusBox(g,yAt,"inventory_broken", null,lines,null, DefinedColors.ConditionBroken);
	}

	// Reached for a Good item with exact durability on, so the box shows only the percentage line
	// with the fine icon.
	if (showExactDurability)
	{
		return drawStatusBox(g,yAt,"inventory_fine", null,lines,null, DefinedColors.PanelText);
	}

	return yAt;
}

	/**
	 * Applies only to items that use ammo; shows a loaded box or an unloaded box naming the ammo
	 * they need.
	 */
	private int drawLoadedStatus(Graphics2D g,int yAt)
	{
		ItemData itemData = item.itemData;

		if (itemData.ammoReload == false)
		{
			return yAt;
		}


		if (item.isLoaded())
		{
			ArrayList<String> loadedLines = new ArrayList<>();
			int totalHits = Multishot.getTotalHits(itemData);
			// Multishot weapons report the round count with the plural ammo name, e.g. 4 hits
			// gives "4 Bolts loaded". Single-hit weapons get the generic line.
			if (totalHits > 1)
			{
				String ammo = GameContextService.L(itemData.ammo.nameText);
				loadedLines.add(GameContextService.L("%1$s %2$s loaded",
						GameContextService.LocalizationDescription.__description__("""
								%1$s is how many rounds are loaded, %2$s is the pluralized ammo item name.
								E.g. "4 Bolts loaded".
								"""),
						totalHits, StringUtils.pluralize(ammo)));

			}
			else
			{
				loadedLines.add(GameContextService.L("Weapon is loaded"));
			}
			return drawStatusBox(g,yAt,"inventory_loaded", null,loadedLines,null, DefinedColors.LoadedColor);
		}

		String ammo = GameContextService.L(itemData.ammo.nameText);
		String text = GameContextService.L("Unloaded (requires %1$s)",
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the type of ammo item required to use this item, e.g. "bolt".
						E.g. "Unloaded (requires bolt)".
						"""),
				ammo.toLowerCase());

		ArrayList<String> unloadedLines = new ArrayList<>();
		unloadedLines.add(text);
		return drawStatusBox(g,yAt,"inventory_unloaded", null,unloadedLines,null, DefinedColors.UnloadedColor);
	}

/**
 * Shows study progress for a book that is partly studied. It pairs with drawStudyBonus, which
 * covers the not-yet-started state, so at most one of the two draws for a given stack.
 */
private int drawStudyDetails(Graphics2D g,int yAt)
{

	ItemBookInfo bookInfo = item.itemData.bookInfo;
	if (bookInfo == null)
	{
		return yAt;
	}

	if (item.isStudied())
	{
		return yAt;
	}

	double studyAmount = item.studyAmount;

	// Zero progress is left to drawStudyBonus.
	if (studyAmount == 0)
	{
		return yAt;
	}

	ArrayList<String> lines = new ArrayList<>();
	lines.add(GameContextService.L("You are studying this text."));
	// studyAmount is a fraction scaled to a percentage, e.g. 0.25 becomes 25 before
	// Utils.roundDown is applied with one decimal place.
	double roundedAmount = Utils.roundDown(item.studyAmount*100,1);
	lines.add(GameContextService.L("Completion: %1$s%%",roundedAmount));
	return drawStatusBox(g,yAt,"inventory_study", null,lines,null, DefinedColors.PanelText);
}

/**
 * Instructions for a book the player has not started studying. It lists its study requirements
 * and, when the player's stats allow, a box previewing the study reward.
 */
private int drawStudyBonus(Graphics2D g,int yAt) {
	ItemBookInfo bookInfo = item.itemData.bookInfo;
	if (bookInfo == null) {
		return yAt;
	}

	if (item.isStudied()) {
		return yAt;
	}

	double studyAmount = item.studyAmount;

	// Any progress hands the book over to drawStudyDetails.
	if (studyAmount != 0) {
		return yAt;
	}


	int outerPadding = uiScale(OUTER_PADDING);
	int lineHeight = uiScale(19);


	g.setColor(Color.white);
	g.setFont(uiScale(DefinedFonts.Text15));

	if (item.itemData.isType("LoreBook") ) {
		// The baseline moves down one line before each string is drawn, so yAt always ends at the
		// baseline of the last drawn line.
		g.drawString(GameContextService.L("Click to read."), outerPadding, yAt += lineHeight);
	}


	g.drawString(GameContextService.L("Visit a study bench to study."), outerPadding, yAt += lineHeight);


	// Requirements without tooltip text are left out; each remaining one is wrapped to the tooltip
	// width.
	for(Requirement requirement : bookInfo.requirements)
	{
		LocalizableText text = requirement.getTooltipTextText();
		if (text == null)
		{
			continue;
		}
		String requirementText = GameContextService.L("Studying requires %1$s.",text);


		yAt = stringWrap(g, requirementText, outerPadding,yAt,lineHeight);
	}

	// The reward preview appears only when the player's ReadingShowStudyReward stat total is above
	// zero.
	double readingShowStudyReward = service.player.statsComponent.getTotal("ReadingShowStudyReward");
	if (readingShowStudyReward <= 0) {
		return yAt;
	}

	yAt += lineHeight;

	ArrayList<LocalizableText> lineTexts = service.studyService.getRewardTextText(bookInfo);
	ArrayList<String> lines = GameContextService.L(lineTexts);

	// The heading is inserted at index 0 so it appears above the reward lines from the study
	// service.
	lines.add(0, GameContextService.L("Study Reward"));

	return drawStatusBox(g,yAt,"inventory_study", null,lines,null, DefinedColors.PanelText);
}

	/**
	 * Draws text word-wrapped to the tooltip's inner width and returns the baseline of the last
	 * line. A null text draws nothing and returns yAt unchanged.
	 */
	private int stringWrap(Graphics2D g, String text, int outerPadding, int yAt, int lineHeight) {
		if (text == null) return yAt;

		int availableWidth = shape.width - (outerPadding * 2);
		ArrayList<String> testLines = StringUtils.wrap(g, text, availableWidth);
		for (String line :  testLines) {
			g.drawString(line,outerPadding, yAt+=lineHeight);
		}
		return yAt;
	}

	/**
	 * Shown only once a book has been studied. The wording depends on the item type: recipe,
	 * enchanting scroll, or any other book.
	 */
	private int drawReadStatus(Graphics2D g,int yAt)
	{
		if (item.isStudied() == false)
		{
			return yAt;
		}

		ArrayList<String> lines = new ArrayList<>();
		if (item.isType("recipe"))
		{
			lines.add(GameContextService.L("Added to your recipe book"));
		}
		else if (item.isType("enchanting_scroll"))
		{
			lines.add(GameContextService.L("Known enchantment"));
		}
		else
		{
			lines.add(GameContextService.L("Book has been studied"));
		}

		return drawStatusBox(g,yAt,"inventory_read", null,lines,null, DefinedColors.BookReadColor);
	}

	/**
	 * Shows the stack's enchantment as a colored box, with the icon picked by enchantment type. If
	 * the enchantment works through a status effect, its description is shown along with the
	 * modifiers of that effect as currently active on the player.
	 */
	private int drawEnchantStatus(Graphics2D g,int yAt)
	{
		EnchantingService enchantingService = service.enchantingService;
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		ToolTipRenderService toolTipRenderService = service.toolTipRenderService;
		Entity player = service.player;

		AppliedEnchantment enchantment = item.enchantment;


		if (enchantment == null)
		{
			return yAt;
		}

		EnchantmentType enchantmentType = enchantment.enchantment.type;

		Color color = enchantingService.getEnchantmentColor(enchantmentType);
		ArrayList<String> lines = new ArrayList<>();
		String localizedText = GameContextService.L("Enchantment - %1$s", enchantment.enchantment.nameText);
		String titleText = "[b]" + localizedText + "[/b]";
		String iconName = "inventory_enchanted";
		// Ancient and Legendary use their own icons; every other type keeps the default enchanted
		// icon.
		if (enchantmentType == EnchantmentType.Ancient)
		{
			iconName = "inventory_enchanted2";
		}
		else if (enchantmentType == EnchantmentType.Legendary)
		{
			iconName = "inventory_enchanted3";
		}

		//display status effect if it exists
		if (enchantment.statusEffect != null)
		{
			String descriptionText = GameContextService.L(enchantment.statusEffect.descriptionText);
			if (descriptionText != null)
			{
				lines.add("[i]" + descriptionText + "[/i]");
			}
		}
		else
		{
			// Without a status effect, the enchantment's own stored modifiers are shown and the
			// lines list stays empty, so only the title and modifiers appear.
			return drawStatusBox(g,yAt,iconName, titleText,lines,enchantment.modifiers,color);
		}

		// get the live status effect as active
		String statusEffectKey = enchantment.statusEffect.key;
		// Live modifiers come from the first matching effect active on the player. If none is
		// active an empty list is passed, so the box shows only the title and description.
		ActiveStatusEffect statusEffectActive = statusEffectsService.getFirstByKey(player, statusEffectKey);
		ArrayList<StatModifier> modifiers = new ArrayList<>();
		if (statusEffectActive != null)
		{
			modifiers = statusEffectActive.modifiers;
		}

		return drawStatusBox(g,yAt,iconName, titleText,lines,modifiers,color);
	}

	/**
	 * Shows a box with the bolster's modifiers when the stack carries a bolster effect.
	 */
	private int drawBolsterStatus(Graphics2D g, int yAt) {
		ItemStackEffect weaponBolster = item.itemBolster;
		if (weaponBolster == null) {
			return yAt;
		}

		ArrayList<String> lines = new ArrayList<>();
		lines.add(GameContextService.L("Bolstered"));
		return drawStatusBox(g,yAt,"inventory_bolster", null,lines,weaponBolster.modifiers,DefinedColors.BolsteredItem);
	}

	/**
	 * Draws one box per weapon bonus, stacked, each handled like an enchantment: stored modifiers
	 * directly, or the live modifiers of its status effect on the player.
	 */
	private int drawWeaponBonuses(Graphics2D g,int yAt)
	{
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		Entity player = service.player;

		ArrayList<AppliedWeaponBonus> appliedWeaponBonuses = item.weaponBonuses;

		if (appliedWeaponBonuses == null || appliedWeaponBonuses.isEmpty())
		{
			return yAt;
		}

		for (AppliedWeaponBonus appliedWeaponBonus : appliedWeaponBonuses)
		{
			// Null entries and bonuses without a definition are skipped instead of failing the
			// whole tooltip.
			if (appliedWeaponBonus == null) continue;
			if (appliedWeaponBonus.weaponBonus == null) continue;

			ArrayList<String> lines = new ArrayList<>();
			String localizedText = GameContextService.L(appliedWeaponBonus.weaponBonus.nameText);
			String titleText = "[b]" + localizedText + "[/b]";
			String iconName = "inventory_weapon_bonus";

			//display status effect if it exists
			if (appliedWeaponBonus.statusEffect != null)
			{
				String descriptionText = GameContextService.L(appliedWeaponBonus.statusEffect.descriptionText);
				if (descriptionText != null)
				{
					lines.add("[i]" + descriptionText + "[/i]");
				}
			}
			else
			{
				// The box is drawn here and the loop moves on, because this bonus has no status
				// effect to look up.
				yAt = drawStatusBox(g, yAt, iconName, titleText, lines, appliedWeaponBonus.modifiers, DefinedColors.WeaponBonusColor);
				continue;
			}


			// get the live status effect as active
			String statusEffectKey = appliedWeaponBonus.statusEffect.key;
			ActiveStatusEffect statusEffectActive = statusEffectsService.getFirstByKey(player, statusEffectKey);
			ArrayList<StatModifier> modifiers = new ArrayList<>();
			if (statusEffectActive != null)
			{
				modifiers = statusEffectActive.modifiers;
			}

			yAt = drawStatusBox(g, yAt, iconName, titleText, lines, modifiers, DefinedColors.WeaponBonusColor);
		}

		return yAt;
	}

	/**
	 * Shows the item's curse, using the curse's own name when it has one and "Cursed" otherwise,
	 * together with its modifiers.
	 */
	private int drawCursedStatus(Graphics2D g, int yAt) {
		ActiveStatusEffect itemCurse = item.itemCurse;

		if (itemCurse == null) {
			return yAt;
		}

		String name = GameContextService.L("Cursed");
		if (itemCurse.nameText != null) {
			name = itemCurse.nameText.localText();
		}

		ArrayList<String> lines = new ArrayList<>();
		lines.add(name);
		return drawStatusBox(g,yAt,"inventory_cursed", null,lines,itemCurse.modifiers,DefinedColors.CursedItem);
	}

	/**
	 * Describes the status effect an item grants while carried, looked up by key in the status
	 * effect bank.
	 */
	private int drawInventoryStatusEffect(Graphics2D g, int yAt) {
		String statusEffectKey = item.itemData.inventoryStatusEffect;
		if (statusEffectKey == null) {
			return yAt;
		}

		// An unknown key gives null from getSafe, and the section is skipped.
		StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(statusEffectKey);
		if (statusEffect == null) {
			return yAt;
		}


		String name = GameContextService.L("Carried Effect");
		if (statusEffect.nameText != null) {
			name = GameContextService.L("Carried Effect - %1$s", statusEffect.nameText);
		}

		ArrayList<String> lines = new ArrayList<>();
		lines.add(name);
		// The box uses the item's own icon instead of a fixed status icon, drawn in the
		// cursed-item color.
		String icon = item.itemData.icon;
		return drawStatusBox(g,yAt,icon, null,lines,statusEffect.modifiers,DefinedColors.CursedItem);
	}

	/**
	 * Shows the applied weapon poison by name with its modifiers.
	 */
	private int drawPoisonStatus(Graphics2D g, int yAt) {
		WeaponPoison poison = item.activePoison;

		if (poison == null) {
			return yAt;
		}

		ArrayList<String> lines = new ArrayList<>();
		String text = GameContextService.L("Poisoned with %1$s", poison.nameText);
		lines.add(text);
		return drawStatusBox(g,yAt,"inventory_poisoned", null,lines,poison.modifiers,DefinedColors.PoisonedItem);
	}

	/**
	 * Optional free text about using the item; a null localized value skips it.
	 */
	private int drawActionText(Graphics2D g, int yAt) {
		String actionText = GameContextService.L(item.itemData.actionTextText);
		if (actionText == null) {
			return yAt;
		}
		g.setColor(Color.white);
		g.setFont(uiScale(DefinedFonts.Text15));


		int outerPadding = uiScale(OUTER_PADDING);
		yAt = GraphicsUtility.drawTextArea(g,actionText, outerPadding,shape.width - (outerPadding * 2),yAt, uiScale(19), uiScale(16));
		return yAt;
	}

	/**
	 * One wrapped text block per immediate effect, using descriptions the effect builds from the
	 * game context. The list is read without a null check, so items need an empty list rather than
	 * null.
	 */
	private int drawImmediateEffects(Graphics2D g, int yAt)
	{
		ArrayList<ImmediateEffectReference> immediateEffects = item.itemData.immediateEffects;

		if (immediateEffects.isEmpty()) return yAt;

		g.setColor(Color.white);
		g.setFont(uiScale(DefinedFonts.Text15));


		int outerPadding = uiScale(OUTER_PADDING);

		for (ImmediateEffectReference immediateEffect : immediateEffects)
		{

			LocalizableText descriptionText = immediateEffect.getDescriptionText(service);

			// Effects with no description are skipped without adding space.
			if (descriptionText == null) continue;

			String description = descriptionText.localText();
			yAt = GraphicsUtility.drawTextArea(g, description, outerPadding, shape.width - (outerPadding * 2), yAt, uiScale(19), uiScale(16));
		}

		return yAt;
	}

	/**
	 * Debug price line; the label is a fixed English string.
	 */
	private int drawPrice(Graphics2D g, int yAt) {
		g.setFont(uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.FadedText);

		// Items without price details show 0.
		double price = item.itemData.priceDetails != null ? item.itemData.priceDetails.buyPrice : 0;
		String text = "Price: " + StringUtils.friendlyDisplay(price);

		int outerPadding = uiScale(OUTER_PADDING);

		yAt+= uiScale(21);
		g.drawString(text,outerPadding,yAt);
		return yAt;
	}

// sets carried/nearby storage counts and refreshes the rendered image
public void setStorageCounts(int carried, int nearby)
{
	// Unchanged counts return early, which avoids a two-pass re-render. Any change re-renders,
	// which can also change the tooltip height.
	if (carried == carriedCount && nearby == nearbyStorageCount)
	{
		return;
	}
	this.carriedCount = carried;
	this.nearbyStorageCount = nearby;
	refresh();
}

// draws one source icon with its bottom slightly below the given text baseline
private void drawSourceIcon(Graphics2D g, BufferedImage icon, int xAt, int baselineAt)
{
	if (icon == null)
	{
		return;
	}
	// The icon's top is placed so its bottom lands two scaled pixels under the text baseline. For
	// example, a 14-pixel icon with baseline 100 and an offset of 2 spans 88 to 102.
	g.drawImage(icon, xAt, baselineAt - icon.getHeight() + uiScale(2), null);
}

	// draws the "X carried / Y in nearby storage" section,
	// only shown when there is something in nearby storage
	private int drawNearbyStorage(Graphics2D g, int yAt)
	{
		// With nothing in nearby storage the section is omitted, even if the player carries some.
		if (nearbyStorageCount <= 0)
		{
			return yAt;
		}

		g.setFont(uiScale(DefinedFonts.Text15));

		// The header total is carried plus nearby, e.g. 2 carried and 3 nearby gives "Sources (5
		// available)".
		String headerText = GameContextService.L("Sources (%1$s available)",
				GameContextService.LocalizationDescription.__description__("%1$s is the total count of items the player can use, e.g. \"6\"."),
				carriedCount + nearbyStorageCount);
		String carriedText = GameContextService.L("%1$s carried",
				GameContextService.LocalizationDescription.__description__("%1$s is the count of items the player carries, e.g. \"2\"."),
				carriedCount);
		String nearbyText = GameContextService.L("%1$s in nearby storage",
				GameContextService.LocalizationDescription.__description__("%1$s is the count of items in nearby storage, e.g. \"3\"."),
				nearbyStorageCount);

		int outerPadding = uiScale(OUTER_PADDING);
		// Source lines are indented past the icon column so the text clears the icon and its gap.
		int textX = outerPadding + uiScale(SOURCE_ICON_SIZE + SOURCE_ICON_GAP);

		// header
		g.setColor(DefinedColors.NormalText);
		yAt+= uiScale(22);
		g.drawString(headerText, outerPadding, yAt);

		// carried source (always shown, even at 0)
		g.setColor(DefinedColors.FadedText);
		yAt+= uiScale(19);
		drawSourceIcon(g, ItemSourceIcon.carried(SOURCE_ICON_SIZE), outerPadding, yAt);
		g.drawString(carriedText, textX, yAt);

		// nearby source
		yAt+= uiScale(19);
		drawSourceIcon(g, ItemSourceIcon.nearbyStorage(SOURCE_ICON_SIZE), outerPadding, yAt);
		g.drawString(nearbyText, textX, yAt);

		return yAt;
	}

	/**
	 * Shows the stack's display weight, adding the per-item weight when the stack holds more than
	 * one.
	 */
	private int drawWeight(Graphics2D g, int yAt) {
		g.setFont(uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.FadedText);

		String text = GameContextService.L("Weight %1$s", item.getDisplayWeight());
		// For a single item the per-item weight would repeat the total, so it is only added when
		// amount exceeds 1.
		if (item.amount > 1)
		{
			String each = GameContextService.L("(%1$s ea)",
					GameContextService.LocalizationDescription.__description__("""
						"ea" is an abbreviation of "each".

						%1$s is the weight of one item, e.g. "0.35".

						E.g. "(0.35 ea)".
						"""),
					item.singleCalculateWeight);

			text+=" " + each;
		}


		int outerPadding = uiScale(OUTER_PADDING);

		yAt+= uiScale(22);
		g.drawString(text,outerPadding,yAt);
		return yAt;
	}

	/**
	 * Lists each modifier of each status effect the item applies, with the amount after stat
	 * interceptors and the final turn count, followed by a note for stackable effects.
	 */
	private int drawStatusEffects(Graphics2D g, int yAt, boolean hasBefore) {
		//status effects
		ArrayList<StatusEffectDefinition> statusEffects = item.itemData.statusEffects;
		if (statusEffects.isEmpty()) return yAt;

		// Separates this list from the stat block above, when that block drew something.
		if (hasBefore) yAt += uiScale(19);

		g.setColor(Color.white);
		g.setFont(uiScale(DefinedFonts.Text15));

		int outerPadding = uiScale(OUTER_PADDING);
		int lineHeight = uiScale(19);
		for (StatusEffectDefinition statusEffect : statusEffects) {
			for (StatModifier itemModifier : statusEffect.modifiers) {
				//prepare info about this modifier
				double amount = service.itemStatService.applyStatInterceptors(item, itemModifier);
				String amountStr = StatDisplayType.format(itemModifier.type.displayType, amount);

				// A plus sign goes only on positive amounts with visible text. An amount of 5
				// formatted as "5" gives "+5 " followed by the description and "for 10 turns". An
				// empty formatted amount leaves just the description.
				if (amount > 0 && amountStr.equals("") == false) {
					amountStr = "+" + amountStr;
				}

				if (amountStr.equals("") == false) {
					amountStr += " ";
				}

				String text = itemModifier.type.statusDescriptionText.localText();

				// The turn count comes from the item stat service, so it can differ from the
				// effect's base duration.
				int finalTurns = service.itemStatService.finalStatusEffectTurns(item.itemData, statusEffect);

				String turns = GameContextService.L("for %1$s turns", finalTurns);

				g.drawString(amountStr + text + " " + turns, outerPadding, yAt += lineHeight);
			}

			if (statusEffect.allowMany) {
				String text = " " + GameContextService.L("Multiple can be active at the same time");
				g.drawString(text, outerPadding, yAt+=lineHeight);
			}
		}
		// Adds 10 pixels of trailing space after the list.
		return yAt + 10;
	}

	/**
	 * Convenience form that draws the description lines in the same color as the title and
	 * modifiers.
	 */
	private int drawStatusBox(Graphics2D g, int yAt, String iconKey,
							  String titleLine,
							  ArrayList<String> lines,
							  ArrayList<StatModifier> statModifiers,
							  Color color) {
		return drawStatusBox(g,yAt,iconKey,titleLine,lines,statModifiers,color,color);
	}

	/**
	 * Draws a shaded box with a vertically centered icon, an optional title, optional modifiers
	 * and description lines. It returns the y below the box. The box height is computed before
	 * anything is drawn, so the measurement must match what the drawing calls produce.
	 */
	private int drawStatusBox(Graphics2D g, int yAt, String iconKey,
							  String titleLine,
							  ArrayList<String> lines,
							  ArrayList<StatModifier> statModifiers,
							  Color color, Color descriptionColor) {
		yAt+=uiScale(5);

		BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(iconKey);

		ToolTipRenderService toolTipRenderService = service.toolTipRenderService;

		int outerPadding = uiScale(OUTER_PADDING);
		int lineHeight = uiScale(17);
		int xIcon = uiScale(5);
		int xText = uiScale(30);


		// Height starts at 10 scaled pixels of padding, plus each description line's wrapped
		// height at the width left after the icon column.
		int height = uiScale(10);
		for (String line : lines)
		{
			height += GraphicsUtility.getTextHeight(g,line, shape.width - (outerPadding*2) - xText, lineHeight,uiScale(16));
		}

		if (statModifiers != null)
		{
			//we need to check if the modifers will draw anything before we apply them
			Graphics2D gFake = GraphicsUtility.getFakeGraphics();
			int inputHeight = yAt;

			// Modifiers are drawn onto a throwaway graphics context only to learn how much height
			// they would use.
			int outputHeight = toolTipRenderService.drawModifiers(gFake,yAt,xText,statModifiers,color);

			if (inputHeight == outputHeight)
			{
				// If the dry run drew nothing, the modifiers are dropped, so no blank gap or
				// separator line is reserved for them.
				statModifiers = null;
			}
			else
			{
				height += outputHeight - inputHeight;

				if (lines.size() > 0)
				{
					height+=lineHeight;
				}
			}
		}

		// The title counts as exactly one line; a title that wraps would grow past the measured
		// box.
		if (titleLine != null)
		{
			height += lineHeight;
		}

		// The caller always continues from the measured bottom, whatever height the drawn text
		// actually took.
		int yAtToReturn = yAt + height;

		g.setColor(DefinedColors.ToolTipInnerBox);
		g.fillRect(outerPadding,yAt,shape.width - (outerPadding*2),height);

		yAt+=uiScale(1);

		if (icon != null)
		{
			// center icon vertically in the box
			int iconCenterY = (int) Math.round(((double)height - icon.getHeight()) / 2d);
			g.drawImage(icon, outerPadding + xIcon, yAt + iconCenterY,null);
		}


		g.setColor(color);
		g.setFont(uiScale(DefinedFonts.Text15));



		if (titleLine != null)
		{
			yAt = GraphicsUtility.drawTextArea2(g,titleLine,
					uiScale(DefinedFonts.Text15),
					uiScale(DefinedFonts.Text15Bold),
					uiScale(DefinedFonts.Text15Italics),
					outerPadding + xText,
					shape.width - (outerPadding*2) - xText,yAt,lineHeight,uiScale(16));
		}

		if (statModifiers != null)
		{
			yAt = toolTipRenderService.drawModifiers(g, yAt, xText, statModifiers, color);
			if (lines.size() > 0)
			{
				yAt += lineHeight;
			}
		}

		g.setColor(descriptionColor);
		for (String line : lines)
		{
			if (line == null) continue;

			yAt = GraphicsUtility.drawTextArea2(g,line,
					uiScale(DefinedFonts.Text15),
					uiScale(DefinedFonts.Text15Bold),
					uiScale(DefinedFonts.Text15Italics),
					outerPadding + xText,
					shape.width - (outerPadding*2) - xText,yAt,lineHeight,uiScale(16));
		}

		return yAtToReturn;
	}

	/**
	 * For an unidentified item, shows the tooltip text of the first identify check that applies to
	 * it. The check registry's map iteration order decides which check wins when several apply.
	 */
	private int drawIdentifyRequirement(Graphics2D g,int yAt)
	{
		if (item.isIdentified)
		{
			return yAt;
		}

		String text = null;
		Collection<ItemIdentifyCheck> itemIdentifyChecks = ItemIdentifyChecks.instance.items.values();
		for (ItemIdentifyCheck identifyCheck : itemIdentifyChecks)
		{
			if (identifyCheck.isRelevant(item))
			{
				text = identifyCheck.getTooltipDescription(item);
				break;
			}
		}

		// No check applies, so nothing is drawn.
		if (text == null)
		{
			return yAt;
		}

		int outerPadding = uiScale(OUTER_PADDING);

		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text15));

		yAt = GraphicsUtility.drawTextArea(g,text, outerPadding,shape.width - (outerPadding * 2),yAt, uiScale(19), uiScale(16));
		return yAt;
	}

	/**
	 * Shows a note only for weapons whose weapon category key is exactly "unarmed".
	 */
	private int drawCountsAsUnarmed(Graphics2D g, int yAt) {
		ItemType itemType = item.itemData.itemType;
		if (itemType.isWeapon() == false) {
			return yAt;
		}

		WeaponCategory weaponCategory = itemType.weaponCategory;
		if (weaponCategory == null) {
			return yAt;
		}


		if ("unarmed".equals(weaponCategory.key) == false) {
			return yAt;
		}

		yAt+=uiScale(10);
		int outerPadding = uiScale(OUTER_PADDING);
		g.setColor(DefinedColors.FadedText);
		g.setFont(uiScale(DefinedFonts.Text15));
		
		String text = GameContextService.L("Counts as unarmed. Unarmed abilities still apply.",
			GameContextService.LocalizationDescription.__description__("Shown on fist weapons, which satisfy the unarmed requirement despite being equipped."),
			new Object[0]);

		yAt = GraphicsUtility.drawTextArea(g,text, outerPadding,shape.width - (outerPadding * 2),yAt, uiScale(19), uiScale(16));
		return yAt;
	}

	/**
	 * Shows the mastery needed to use the item well. If the player's mastery in the weapon's skill
	 * is too low, this becomes a red warning box; otherwise it is a faded single line.
	 */
	private int drawLevelRequirement(Graphics2D g,int yAt)
	{
		int levelRequirement = item.itemData.levelRequirement;
		// A requirement of 1 or less is treated as no requirement.
		if (levelRequirement <= 1)
		{
			return yAt;
		}

		StatModifierType masteryStat = getWeaponMasteryStat();

		Double masteryLevel = masteryStat == null ? null : service.player.statsComponent.getTotal(masteryStat);
		// With no mastery stat for the item, the requirement counts as met, so only the faded line
		// shows. This also keeps masteryStat from being dereferenced while null in the warning
		// branch.
		boolean isMet = masteryLevel == null || levelRequirement <= masteryLevel;

		// For example, requirement 46 with 10 mastery gives the box "Requires 46 Axe Mastery" with
		// "(10/46)". At 50 mastery, the faded line "Requires 46 mastery to use effectively." is
		// drawn instead.
		if (isMet == false)
		{
			String titleText = GameContextService.L("Requires %1$s %2$s",
					GameContextService.LocalizationDescription.__description__("""
						%1$s is the level of mastery the item requires, e.g. "46".

						%2$s is the name of that mastery, e.g. "Axe Mastery".

						E.g. "Requires 46 Axe Mastery".
						"""),
					levelRequirement, GameContextService.L(masteryStat.description));

			ArrayList<String> lines = new ArrayList<>();
			lines.add(GameContextService.L("You lack the mastery to use this effectively (%1$s/%2$s).",
					GameContextService.LocalizationDescription.__description__("""
						%1$s is the mastery the player currently has, e.g. "10".

						%2$s is the mastery the item requires, e.g. "46".

						E.g. "You lack the mastery to use this effectively (10/46).".
						"""),
					(int)(double)masteryLevel,levelRequirement));
			return drawStatusBox(g,yAt,"inventory_error", "[b]" + titleText + "[/b]",lines,null, DefinedColors.ConditionBroken, DefinedColors.DamagedItem);
		}

		String text = GameContextService.L("Requires %1$s mastery to use effectively.",
				GameContextService.LocalizationDescription.__description__("""
					%1$s is the required level of mastery, e.g. "7".
					E.g. "Requires 7 mastery to use effectively.".
					"""),
				levelRequirement);

		g.setFont(uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.FadedText);

		yAt+=uiScale(29);
		g.drawString(text,uiScale(12), yAt);

		return yAt;
	}

	/**
	 * Resolves the stat type behind the item's weapon skill. Returns null when there is no skill,
	 * no associated stat key, or the key is not registered.
	 */
	private StatModifierType getWeaponMasteryStat()
	{
		SkillData skill = item.itemData.getWeaponSkill();

		if (skill == null)
		{
			return null;
		}

		String masteryStatKey = skill.associatedMasteryStat;

		if (masteryStatKey == null)
		{
			return null;
		}

		return StatModifierTypes.instance.getSafe(masteryStatKey);
	}

	// Displays the item's stat modifiers: core weapon/armor stats first,
	// the rest through ToolTipRenderService.
	private int drawModifiers(Graphics2D g, int yAt) {
		// A copy is used because handleCoreModifiers removes entries from the list it receives,
		// and the item data's own list must stay intact.
		ToolTipRenderService tooltipRenderService = service.toolTipRenderService;

		ArrayList<StatModifier> modifiers = item.itemData.modifiers;
		if (modifiers.isEmpty()) {
			return yAt;
		}

		// get a modifier list we can modify
		ArrayList<StatModifier> modifiersClone = new ArrayList<>(modifiers);

		// draws the core weapon/armor stats and removes them from the list
		yAt = handleCoreModifiers(g,yAt,modifiersClone);

		// render the remaining modifiers
		yAt = tooltipRenderService.drawModifiers(g, yAt, 0, item, modifiersClone);

		return yAt;
	}

	/**
	 * Removes the core stats from the given list and draws them first. Weapons get damage, attack
	 * speed and range; armor gets protection and physical resist. Minimum and maximum damage merge
	 * into one range line, and values lowered by stat interceptors are shown in the damaged color
	 * with their reduction.
	 */
	private int handleCoreModifiers(Graphics2D g, int yAt, ArrayList<StatModifier> modifiers) {
		ItemStatService itemStatService = service.itemStatService;

		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text17));
		int outerPadding = uiScale(OUTER_PADDING);

		ArrayList<StatModifier> coreModifiers = new ArrayList<>();
		ArrayList<StatModifierType> weaponSpecials = new ArrayList<>();
		if (item.isWeapon()) {
			weaponSpecials.add(DefinedStatModifiers.MinimumDamage);
			weaponSpecials.add(DefinedStatModifiers.MaximumDamage);
			weaponSpecials.add(DefinedStatModifiers.AttackSpeed);
			weaponSpecials.add(DefinedStatModifiers.Range);
		}
		if (item.isArmor()) {
			weaponSpecials.add(DefinedStatModifiers.Protection);
			weaponSpecials.add(DefinedStatModifiers.PhysicalResist);
		}

		// Items that are neither weapon nor armor leave the list untouched and draw nothing here.
		if (weaponSpecials.isEmpty()) {
			return yAt;
		}

		// Core lines follow the order of the list of core stat types above, not their order in the
		// item data.
		for (StatModifierType weaponSpecial : weaponSpecials) {
			List<StatModifier> matching = modifiers.stream()
					.filter(x -> x.type == weaponSpecial).collect(Collectors.toList());
			modifiers.removeAll(matching);
			coreModifiers.addAll(matching);
		}

		if (coreModifiers.isEmpty()) {
			return yAt;
		}

		int lineHeightDamage = uiScale(19);
		// Looked up in the item's full modifier list, since the working list has already lost
		// these entries.
		StatModifier minDamage = item.itemData.modifiers.stream()
				.filter(x -> x.type == DefinedStatModifiers.MinimumDamage).findFirst().orElse(null);
		StatModifier maxDamage = item.itemData.modifiers.stream()
				.filter(x -> x.type == DefinedStatModifiers.MaximumDamage).findFirst().orElse(null);

		boolean skipDamageRange = false;
		if(minDamage != null && maxDamage != null)
		{
			skipDamageRange = true;
			double minAmount = itemStatService.applyStatInterceptors(item, minDamage);
			double maxAmount = itemStatService.applyStatInterceptors(item, maxDamage);

			double minDamageReduced = minAmount - minDamage.amount;
			double maxDamageReduced = maxAmount - maxDamage.amount;

			String minAmountStr = StatDisplayType.format(minDamage.type.displayType, minAmount);
			String maxAmountStr = StatDisplayType.format(maxDamage.type.displayType, maxAmount);

			// If either end is reduced, both current and base values are shown. For example, base
			// 15 to 22 intercepted to 7 to 11 reads "Damage: 7 - 11 (was 15 - 22)".
			if ((minDamageReduced < 0 || maxDamageReduced < 0))
			{
				String minDamageReducedStr = StatDisplayType.format(minDamage.type.displayType, minDamage.amount);
				String maxDamageReducedStr = StatDisplayType.format(maxDamage.type.displayType, maxDamage.amount);

				g.setColor(DefinedColors.DamagedItem);
				String text = GameContextService.L("Damage: %1$s - %2$s (was %3$s - %4$s)",
						GameContextService.LocalizationDescription.__description__("""
							%1$s is the damage amount, e.g. "7".

							%2$s is the damage amount, e.g. "11".

							%3$s is the damage amount, e.g. "15".

							%4$s is the damage amount, e.g. "22".

							E.g. "Damage: 7 - 11 (was 15 - 22)".
							"""),
						minAmountStr,maxAmountStr,minDamageReducedStr,maxDamageReducedStr);
				g.drawString(text, outerPadding, yAt += lineHeightDamage);
			}
			else
			{
				g.setColor(DefinedColors.PanelText);
				String text = GameContextService.L("Damage: %1$s - %2$s",
						GameContextService.LocalizationDescription.__description__("""
							%1$s is the damage amount, e.g. "15".

							%2$s is the damage amount, e.g. "22".

							E.g. "Damage: 15 - 22".
							"""),
						minAmountStr,maxAmountStr);
				g.drawString(text, outerPadding, yAt += lineHeightDamage);
			}
		}

		int lineHeightModifier = uiScale(21);
		for (StatModifier itemModifier : coreModifiers )
		{
			// Once the combined range line is drawn, the separate minimum and maximum lines are
			// skipped. An item with only one of them still shows that one alone.
			if (skipDamageRange)
			{
				if (itemModifier.type == DefinedStatModifiers.MinimumDamage || itemModifier.type == DefinedStatModifiers.MaximumDamage)
				{continue;}
			}
			//prepare info about this modifier
			double amount = itemStatService.applyStatInterceptors(item, itemModifier);
			String subtractionString = "";
			boolean showRed = false;

			// The reduction is shown only for Damaged items on stats marked damageable. For
			// example, a base of 10 reduced to 8 gives ": 8 (-2)" in the damaged color.
			if (item.getItemCondition() == ItemCondition.Damaged && itemModifier.type.damageable){
				double originalAmount = itemModifier.amount;
				if (originalAmount != amount)
				{
					showRed = true;
					double difference = originalAmount - amount;
					String differenceStr = StatDisplayType.format(itemModifier.type.displayType,difference);

					subtractionString = " (-" + differenceStr + ")";
				}
			}


			String amountStr = StatDisplayType.format(itemModifier.type.displayType, amount);
			String text = itemModifier.type.descriptionText.localText();


			if (showRed)
			{
				g.setColor(DefinedColors.DamagedItem);
				g.drawString(text + ": " + amountStr + subtractionString, outerPadding, yAt += lineHeightModifier);
			}
			else
			{
				g.setColor(DefinedColors.PanelText);
				g.drawString(text + ": " + amountStr, outerPadding, yAt += lineHeightModifier);
			}
		}

		// Adds 10 scaled pixels of spacing before the remaining modifiers.
		return yAt + uiScale(10);
	}

	/**
	 * Lets each registered extender draw its own section, in map iteration order, with each one
	 * receiving the y returned by the one before.
	 */
	private int drawExtenders(Graphics2D g, int yAt)
	{
		for (ItemToolTipExtender tooltipExtender:ItemToolTipExtenders.instance.map.values())
		{
			yAt= tooltipExtender.draw(g, item, yAt);
		}
		return yAt;
	}

	private int drawDescription(Graphics2D g, int yAt) {
		String description = GameContextService.L(item.itemData.descriptionText);
		// Descriptions that StringUtils.stringExists rejects are skipped without adding space.
		if (StringUtils.stringExists(description) == false) {
			return yAt;
		}
		yAt+=uiScale(10);
		g.setFont(uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.FadedText);
		
		int outerPadding = uiScale(OUTER_PADDING);

		yAt = GraphicsUtility.drawTextArea(g,description, outerPadding,shape.width - (outerPadding * 2),yAt, uiScale(19), uiScale(16));
		return yAt;
	}

	/**
	 * Draws the large icon, the name, and a subtitle made of the type name plus an optional
	 * two-handed tag and weapon category. It ends with the separator line from the render service
	 * and returns the y below it.
	 */
	private int drawTitle(Graphics2D g, int yAt) {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		ItemData itemDetails = item.itemData;
		ItemType itemType = itemDetails.itemType;
		BufferedImage bufferedImage = itemInteractionService.getIconLarge(item);
		if (bufferedImage != null) {
			g.drawImage(bufferedImage, uiScale(10),yAt,null);
		}

		g.setColor(Color.WHITE);
		g.setFont(uiScale(DefinedFonts.Text20));

		// The name must fit between its left edge at 58 and 5 pixels short of the right border,
		// before scaling.
		int maxWidth = shape.width - uiScale(63);

		String name = item.getNameText().localText();
		// Starts from the 20-point font and takes the largest font that fits, so long names shrink
		// instead of overflowing.
		Font selectedFont = GraphicsUtility.selectLargestFittingFont(g, name, maxWidth);
		g.setFont(selectedFont);

		g.drawString(name,uiScale(58), yAt+=uiScale(18));


		g.setColor(Color.WHITE);
		g.setFont(uiScale(DefinedFonts.Text15));

		String subTitle = itemType.nameText.localText();
		if (itemDetails.twoHand)
		{


			String text = GameContextService.L("2H",
					GameContextService.LocalizationDescription.__description__("2H meaning two-handed, as in e.g. two-handed weapon."),
					new Object[0]);
			subTitle += " (" + text + ")";
		}

		if (itemType.weaponCategory != null)
		{
			String text = itemType.weaponCategory.nameText.localText();
			subTitle += " / " + StringUtils.capitalizeString(text);
		}

		g.drawString(subTitle,uiScale(58), yAt+=uiScale(19));

		yAt += uiScale(11);

		// The separator's position is the y stored as titleHeight.
		yAt = service.toolTipRenderService.drawTitleLine(g,shape.width, yAt);
		return yAt;
	}

	/**
	 * Shows the turns left on the player's active cooldown effect named by this item. It is
	 * skipped when the item names none, the effect is not active, or 0 turns remain.
	 */
	private int drawStatusEffectCooldown(Graphics2D g,int yAt)
	{
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		String statusEffectKey = item.itemData.statusEffectCooldown;

		if (statusEffectKey == null)
		{
			return yAt;
		}

		TurnActiveStatusEffect statusEffect = statusEffectsService.getFirstTurnActiveByKey(service.player,statusEffectKey);

		if (statusEffect == null)
		{
			return yAt;
		}

		int turns = statusEffect.turns;

		if (turns == 0)
		{
			return yAt;
		}

		yAt+=uiScale(5);

		BufferedImage cooldownIcon = ImageBank.instance.getImageUIScaled("inventory_cooldown");
		int iconWidth = cooldownIcon.getWidth();

		int outerPadding = uiScale(12);

		g.drawImage(cooldownIcon,outerPadding,yAt + uiScale(2),null);

		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text15));


		String text = GameContextService.L("%1$s turns remaining",
				GameContextService.LocalizationDescription.__description__("""
					%1$s is the number of turns remaining, e.g. "5".
					E.g. "5 turns remaining".
					"""),
				turns);
		// The text starts past the cooldown icon's width plus 14 scaled pixels, so it never
		// overlaps the icon.
		g.drawString(text,iconWidth + uiScale(14), yAt+=uiScale(18));

		return yAt;
	}

	/**
	 * Shows the item's fixed reuse cooldown; null and 0 both mean no cooldown.
	 */
	private int drawItemCooldown(Graphics2D g,int yAt)
	{
		Integer cooldown = item.itemData.itemUseCooldown;
		if (cooldown == null || cooldown == 0)
		{
			return yAt;
		}

		int outerPadding = uiScale(OUTER_PADDING);

		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text16));

		String text = GameContextService.L("%1$s turn cooldown",
				GameContextService.LocalizationDescription.__description__("""
					%1$s is the number of turns until item is usable again, e.g. 800.
					E.g. "800 turn cooldown".
					"""),
				cooldown);

		g.drawString(text, outerPadding, yAt+=uiScale(18));
		return yAt;
	}
	
	/**
	 * Shows how long the item takes to use after stat adjustments. Red means slower than base,
	 * green means faster, and the neutral color means unchanged.
	 */
	private int drawUseSpeed(Graphics2D g, int yAt)
	{
		ItemStatService itemStatService = service.itemStatService;
		ItemData itemData = item.itemData;
		int baseSpeed = itemData.useSpeed;
		int finalSpeed = itemStatService.finalItemUseTime(itemData);

		// The default case, base 100 with no change, is hidden. An unchanged non-default speed
		// such as 150 is still shown.
		if (baseSpeed == 100 && finalSpeed == baseSpeed)
		{
			return yAt;
		}

		g.setFont(uiScale(DefinedFonts.Text16));

		int difference = finalSpeed - baseSpeed;
		String differenceStr = "";

		if (difference != 0)
		{
			differenceStr = " " + GameContextService.L("(was %1$s)", baseSpeed);
		}

		int outerPadding = uiScale(OUTER_PADDING);
		int lineHeight = uiScale(18);
		// For example, base 100 raised to 120 reads "120 use time (was 100)" in red. Lowered to 80
		// it reads the same way in green, and lowered to 0 or below it reads "Instant use time
		// (was 100)".
		if (finalSpeed > baseSpeed) {
			g.setColor(Color.RED);
			String text = GameContextService.L("%1$s use time", finalSpeed);
			g.drawString(text + differenceStr, outerPadding, yAt+=lineHeight);
		}
		else if (baseSpeed > finalSpeed) {
			g.setColor(Color.GREEN);
			String text;
			if (finalSpeed <= 0) {
				text = GameContextService.L("Instant use time");
			}
			else
			{
				text = GameContextService.L("%1$s use time", finalSpeed);
			}
			g.drawString(text + differenceStr, outerPadding, yAt+=lineHeight);
		}
		else {
			// Unchanged speed has no "(was ...)" suffix, since differenceStr stays empty. A speed
			// of 0 reads "Instant use time".
			g.setColor(DefinedColors.PanelText);

			if (finalSpeed == 0) {
				g.drawString(GameContextService.L("Instant use time"), outerPadding, yAt+=lineHeight);
			}
			else {
				String text = GameContextService.L("%1$s use time", finalSpeed);
				g.drawString(text + differenceStr, outerPadding, yAt+=lineHeight);
			}
		}

		return yAt;
	}

	/**
	 * Drawing only copies the cached image at the element's position; content changes need
	 * refresh, not a redraw.
	 */
	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image,shape.x,shape.y,null);
	}
}
