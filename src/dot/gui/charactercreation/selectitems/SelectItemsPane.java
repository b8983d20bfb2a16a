/*
 * Runs the character-creation step where the starting loadout is rolled and the character's look
 * is chosen. A roll draws loot from the selected loadout, keeps only the highest-priced armor per
 * equip slot, and stores the result in the shared creation context. That list is then split into a
 * supplies column and an equipment column, equipped on the player, and followed by a random
 * outfit, hair and head. The appearance column is rebuilt on every refreshAppearance call, so each
 * builder removes its previous control from childItems before adding a new one. Body part choices
 * are written straight into the player's sprite body component, and the rendered sprite is cached
 * in playerImage for drawing.
 */
package dot.gui.charactercreation.selectitems;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.items.EquipType;
import dot.data.items.ItemStack;
import dot.data.loadouts.LoadoutData;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.engine.component.Entity;
import dot.engine.component.SpriteBodyComponent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiCreationService;
import dot.gui.GuiUtils;
import dot.gui.OverflowTextStrategy;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.Shared;
import dot.gui.controls.BoxArea;
import dot.gui.controls.fielddescription.FieldDescription;
import dot.gui.controls.toggle.ToggleControl;
import dot.gui.griditemselection.GridItemSelection;
import dot.gui.griditemselection.GridSelectionItem;
import dot.interaction.SpriteRefreshService;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class SelectItemsPane extends Pane implements ScreenSizeDependent {
	private final CharacterCreationContext context;
	private SelectItemsPaneItems itemsPaneItems;
	private SelectItemsPaneItems itemsPaneSupplies;
	private GameContextService service;
	private BufferedImage image;
	private BufferedImage playerImage;
	private ToggleControl checkmarkOption;
	private FieldDescription descriptionControl;
	private ComplexButton maleButton;
	private ComplexButton femaleButton;
	private BoxArea toggleAreaBox;
	/**
	 * Unscaled base width of the appearance column; every use passes it through Utils.uiScale.
	 */
	private final int appearanceAreaWidth = 180;
	/**
	 * Holds the clothes, head, hair and beard buttons that have been added, so
	 * addAppearanceButtons can remove them from childItems before building a new set.
	 */
	private ArrayList<UxConcreteElement> appearanceButtons =
		new ArrayList<UxConcreteElement>();
	
	public SelectItemsPane(GameContextService service,
		CharacterCreationContext context) {
		// Base size is 700x520 at scale 1; it is scaled here before any layout, because every
		// later offset is derived from shape.
		super(new Rectangle(0, 0, 700, 520));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.service = service;
		this.context = context;
		// When the player returns to this step, the existing selection is redrawn instead of
		// rolled again; otherwise a first roll runs without sound. Either branch must create
		// itemsPaneSupplies before refreshAppearance runs, because refreshAppearance positions
		// itself from that pane's shape.
		if (this.context.selectedItems != null
			&& !this.context.selectedItems.isEmpty()) {
			refreshItemsUI(this.context.selectedItems);
		} else {
			reroll(false);
		}
		addRerollButton();
		// This step has no validation, so the confirm condition always passes.
		ICondition confirm = s -> {
			return true;
		};
		Shared.addWizardButtons(service, this, confirm, true);
		refreshAppearance();
		// Centering on screen runs last, after every child has been placed relative to shape.
		resize();
	}
	
	/**
	 * Returns early when the body is already male, so clicking the highlighted button plays no
	 * sound and keeps the current look. Physique is set before rollAppearance because
	 * rollAppearance, getOutfits and the button builders all branch on it.
	 */
	private void setMale() {
		SoundService soundService = service.soundService;
		SpriteBodyComponent spriteBodyComponent =
			service.player.spriteBodyComponent;
		if (spriteBodyComponent.physique == SpriteBodypartPhysique.HumanMale) {
			return;
		}
		spriteBodyComponent.physique = SpriteBodypartPhysique.HumanMale;
		if (maleButton != null) {
			select(maleButton);
		}
		if (femaleButton != null) {
			deselect(femaleButton);
		}
		soundService.playSound("card_1");
		rollAppearance();
		refreshAppearance();
	}
	
	/**
	 * Mirrors setMale. Here the button colors change before the physique does, which is harmless
	 * because select and deselect only set background colors.
	 */
	private void setFemale() {
		SoundService soundService = service.soundService;
		SpriteBodyComponent spriteBodyComponent =
			service.player.spriteBodyComponent;
		if (spriteBodyComponent.physique == SpriteBodypartPhysique.HumanFemale) {
			return;
		}
		if (femaleButton != null) {
			select(femaleButton);
		}
		if (maleButton != null) {
			deselect(maleButton);
		}
		spriteBodyComponent.physique = SpriteBodypartPhysique.HumanFemale;
		soundService.playSound("card_1");
		rollAppearance();
		refreshAppearance();
	}
	
	/**
	 * Places the button horizontally centered in the pane, with the dice icon at a fixed offset
	 * and the label shifted right of that icon.
	 */
	private void addRerollButton() {
		int yAt = Utils.uiScale(22);
		int buttonWidth = Utils.uiScale(88);
		int xAt = shape.x + Utils.half(shape.width - buttonWidth);
		ComplexButton rerollButton =
			new ComplexButton(service, xAt, yAt, GameContextService.L("Reroll"),
				() -> reroll(true));
		rerollButton.icon =
			ImageBank.instance.getImageUIScaledAlias("item2_60");
		rerollButton.iconOffsetX = Utils.uiScale(8);
		rerollButton.iconOffsetY = Utils.uiScale(7);
		rerollButton.textOffsetX = Utils.uiScale(34);
		GuiUtils.styleStandardButton(rerollButton, buttonWidth);
		boolean didChange = GuiUtils.handleTextOverflow(rerollButton,
			rerollButton.textFont, OverflowTextStrategy.ExpandContainer,
			Utils.uiScale(10) + rerollButton.textOffsetX);
		// Widening the button for long localized text resets its style and shifts it, so the
		// background is reapplied and the button is centered again using its new width.
		if (didChange) {
			// override style that was just set
			GuiUtils.styleStandardButtonBackgroundImage(rerollButton);
			// make sure it's centered
			rerollButton.shape.x =
				shape.x + Utils.half(shape.width - rerollButton.shape.width);
		}
		childItems.add(rerollButton);
	}
	
	/**
	 * Replaces context.selectedItems with a fresh roll, rebuilds both item columns, and equips the
	 * new items on the player. It then re-randomizes the outfit and hair and rebuilds the
	 * appearance column so its labels match the new look.
	 */
	private void reroll(boolean playSound) {
		SoundService soundService = service.soundService;
		if (playSound) {
			ArrayList<String> options = new ArrayList<String>();
			options.add("dice_multiple_3");
			options.add("dice_multiple_4");
			options.add("dice_multiple_5");
			// One of the three dice sounds is picked at random for each reroll.
			String selected = Utils.randomItem(options);
			soundService.playSound(selected);
		}
		giveItems();
		refreshItemsUI(context.selectedItems);
		Shared.equipItems(service, context);
		rollAppearance();
		refreshAppearance();
	}
	
	private void refreshHumanSprite() {
		// With Hide Gear on, the inventory and equipped items are cleared with inventory events
		// disabled, so the sprite refresh below renders the bare body.
		if (context.hideGear) {
			service.playerInventory.disableEvents();
			service.playerInventory.clearAll();
			if (service.player.equipmentComponent != null) {
				service.player.equipmentComponent.equippedItems.clear();
			}
		}
		SpriteRefreshService spriteRefreshService =
			service.spriteRefreshService;
		spriteRefreshService.refreshHumanSprite(service.player);
		Entity player = service.player;
		if (player.imageRenderComponent != null) {
			// Frame 1 of the render component's images is used as the preview and scaled for the
			// UI.
			playerImage =
				player.imageRenderComponent.drawImage.images[1];
			playerImage = Utils.uiScale(playerImage);
		}
		// Events are turned back on and the loadout is re-equipped, so hiding gear only affects
		// the preview and not the items the player keeps.
		if (context.hideGear) {
			service.playerInventory.enableEvents();
			Shared.equipItems(service, context);
		}
	}
	
	/**
	 * Requires context.selectedLoadout to be set. Old item panes are detached first, because
	 * refreshItemsUI builds new ones from the list stored here.
	 */
	private void giveItems() {
		childItems.remove(itemsPaneItems);
		childItems.remove(itemsPaneSupplies);
		LoadoutData loadout = context.selectedLoadout;
		ArrayList<ItemStack> items = loadout.lootable.generateLoot();
		HashMap<EquipType, ItemStack> highestValueArmorByEquipType =
			new HashMap<>();
		// Keeps one armor piece per equip type, choosing the highest unit price. Because of the <=
		// test, a tie keeps the piece seen first. For example, chest pieces priced 30, 50 and 50
		// leave the first 50. Each non-armor item is kept, in loot order.
		for (ItemStack item : items) {
			if (!item.isArmor()) {
				continue;
			}
			EquipType equipType = item.getEquipType();
			ItemStack existingArmor =
				highestValueArmorByEquipType.get(equipType);
			if (existingArmor != null
				&& item.getUnitPrice() <= existingArmor.getUnitPrice()) {
				continue;
			}
			highestValueArmorByEquipType.put(equipType, item);
		}
		// Armor order follows HashMap iteration, so it is not tied to loot order.
		ArrayList<ItemStack> armorItems = new ArrayList<>(
			highestValueArmorByEquipType.values());
		List<ItemStack> otherItems = items.stream()
			.filter(x -> !x.isArmor())
			.collect(Collectors.toList());
		context.selectedItems = new ArrayList<ItemStack>();
		context.selectedItems.addAll(armorItems);
		context.selectedItems.addAll(otherItems);
		// Every chosen stack is marked identity-processed before it is shown or equipped.
		context.selectedItems.forEach(x -> x.isIdentityProcessed = true);
	}
	
	/**
	 * Picks a random outfit for the current physique and resets arms, chest, head and legs to the
	 * bare parts. The outfit's chest and legs are laid over those, and hair comes from
	 * EntityCreationService. The chosen hair and beard ids are stored in the context. A physique
	 * that is neither male nor female leaves the body unchanged.
	 */
	public void rollAppearance() {
		EntityCreationService entityCreationService =
			service.entityCreationService;
		Entity player = service.player;
		SpriteBodyComponent body = player.spriteBodyComponent;
		ArrayList<Outfit> outfits = getOutfits();
		Outfit selectedOutfit = Utils.randomItem(outfits);
		String chestClothes = null;
		String legsClothes = null;
		if (selectedOutfit != null) {
			chestClothes = selectedOutfit.chest;
			legsClothes = selectedOutfit.legs;
		}
		boolean isMale =
			body.physique == SpriteBodypartPhysique.HumanMale;
		if (isMale) {
			body.arms = SpriteBodypartBank.instance.getSafe("arms_bare");
			body.chest = SpriteBodypartBank.instance.getSafe("chest_bare");
			body.head = SpriteBodypartBank.instance.getSafe("head_bare");
			body.legs = SpriteBodypartBank.instance.getSafe("legs_bare");
			if (chestClothes != null) {
				body.chest = SpriteBodypartBank.instance.getSafe(chestClothes);
			}
			if (legsClothes != null) {
				body.legs = SpriteBodypartBank.instance.getSafe(legsClothes);
			}
			EntityCreationService.HairStyle style =
				entityCreationService.addRandomMaleHair(body);
			// An 0.08 roll swaps in the eyepatch head; if that part is not in the bank, the bare
			// head stays.
			if (Utils.roll(0.08)) {
				SpriteBodypartData head =
					SpriteBodypartBank.instance.getSafe("head_eyepatch");
				if (head != null) {
					body.head = head;
				}
			}
			context.selectedHairColor = style.hairColorId;
			context.selectedHairStyle = style.hairStyleId;
			context.selectedBeardColor = style.beardColorId;
			context.selectedBeardStyle = style.beardStyleId;
		}
		boolean isFemale =
			body.physique == SpriteBodypartPhysique.HumanFemale;
		if (isFemale) {
			body.arms = SpriteBodypartBank.instance.getSafe("arms_f_bare");
			body.chest = SpriteBodypartBank.instance.getSafe("chest_f_bare");
			body.head = SpriteBodypartBank.instance.getSafe("head_f_bare");
			body.legs = SpriteBodypartBank.instance.getSafe("legs_f_bare");
			if (chestClothes != null) {
				body.chest = SpriteBodypartBank.instance.getSafe(chestClothes);
			}
			if (legsClothes != null) {
				body.legs = SpriteBodypartBank.instance.getSafe(legsClothes);
			}
			EntityCreationService.HairStyle style =
				entityCreationService.addRandomFemaleHair(body);
			if (Utils.roll(0.08)) {
				SpriteBodypartData head =
					SpriteBodypartBank.instance.getSafe("head_f_eyepatch");
				if (head != null) {
					body.head = head;
				}
			}
			context.selectedHairColor = style.hairColorId;
			context.selectedHairStyle = style.hairStyleId;
			// The female branch has no beard, so the beard ids are reset to 0 rather than left
			// over from an earlier male roll.
			context.selectedBeardColor = 0;
			context.selectedBeardStyle = 0;
		}
	}
	
	/**
	 * Weapons, armor and jewelry go to the equipment column and everything else to supplies. Each
	 * column is uiScale(10) plus 27 scaled per item, capped at the space between a 110 top and an
	 * 80 bottom margin. At scale 1, maxHeight is 520-110-80=330. Five items need 10+135=145, while
	 * thirteen would need 361 and are capped at 330. Each column is half of (700-84-180)=436, so
	 * 218 wide.
	 */
	private void refreshItemsUI(ArrayList<ItemStack> items) {
		
		int padding = Utils.uiScale(21);
		int topOffset = Utils.uiScale(110);
		int bottomOffset = Utils.uiScale(80);
		int maxHeight = shape.height - topOffset - bottomOffset;
		// equip items
		int itemHeight = Utils.uiScale(27);
		ArrayList<ItemStack> equipItems = items.stream()
			.filter(x -> x.isWeapon() || x.isArmor() || x.isJewelry())
			.collect(Collectors.toCollection(ArrayList<ItemStack>::new));
		int heightItems = Utils.uiScale(10) + itemHeight * equipItems.size();
		// supplies
		ArrayList<ItemStack> supplyItems = items.stream()
			.filter(
				x -> !x.isWeapon() && !x.isArmor() && !x.isJewelry())
			.collect(Collectors.toCollection(ArrayList<ItemStack>::new));
		int heightSupplyItems = Utils.uiScale(10) + itemHeight *
			supplyItems.size();
		if (heightItems > maxHeight) {
			heightItems = maxHeight;
		}
		if (heightSupplyItems > maxHeight) {
			heightSupplyItems = maxHeight;
		}
		int itemAreaWidth = Utils
			.half(shape.width - padding * 4 - Utils.uiScale(appearanceAreaWidth));
		if (itemsPaneSupplies != null) {
			childItems.remove(itemsPaneSupplies);
		}
		itemsPaneSupplies = new SelectItemsPaneItems(service, supplyItems,
			shape.x + padding, shape.y + topOffset, itemAreaWidth,
			heightSupplyItems);
		addChildItem(itemsPaneSupplies);
		if (itemsPaneItems != null) {
			childItems.remove(itemsPaneItems);
		}
		// Equipment sits to the right of supplies, one padding apart, at the same top edge.
		itemsPaneItems = new SelectItemsPaneItems(service, equipItems,
			itemsPaneSupplies.shape.x + itemsPaneSupplies.shape.width + padding,
			shape.y + topOffset, itemAreaWidth, heightItems);
		addChildItem(itemsPaneItems);
	}
	
	/**
	 * Shifts the toggle row so it sits roughly centered under the appearance column. At scale 1,
	 * totalWidth is 23+30+60=113. Half of 113-180=-67, plus 4, is about -30, so xAt moves right by
	 * about 30. Returns yAt unchanged, so the next row adds its own offset from the same base.
	 */
	private int addHideGearToggle(int xAt, int yAt) {
		int betweenPadding = Utils.uiScale(30);
		int toggleWidth = Utils.uiScale(23);
		int textWidth = Utils.uiScale(60);
		int totalWidth = toggleWidth + betweenPadding + textWidth;
		int xOffSet = Utils.half(totalWidth - Utils.uiScale(appearanceAreaWidth)) +
			4 ;
		xOffSet = Utils.uiScale(xOffSet);
		xAt -= xOffSet;
		if (checkmarkOption != null) {
			childItems.remove(checkmarkOption);
		}
		checkmarkOption = new ToggleControl(xAt, yAt, "armor",
			context.hideGear);
		// The handler flips context.hideGear itself rather than reading the control's state, then
		// redraws the sprite with or without gear.
		checkmarkOption.onChange = () -> {
			context.hideGear = !context.hideGear;
			service.soundService.playSound("ui_tight_26");
			refreshHumanSprite();
		};
		childItems.add(checkmarkOption);
		xAt += betweenPadding;
		if (descriptionControl != null) {
			childItems.remove(descriptionControl);
		}
		descriptionControl =
			new FieldDescription(service, xAt, yAt,
				Utils.uiScale(100), LocalizableText.T("Hide Gear"), null, null);
		// Clicking the label is forwarded to the checkbox, so both targets share one toggle path.
		descriptionControl.onClick = () -> checkmarkOption.toggle();
		childItems.add(descriptionControl);
		return yAt;
	}
	
	/**
	 * Lays out a framed pair of Male and Female buttons 40 scaled below yAt. At scale 1 the frame
	 * is 72*2+4+4*2=156 wide and 22+8=30 tall. Half of 156-180, plus 4, is -8, so the frame moves
	 * right by 8. Returns the y of the button row inside the frame.
	 */
	private int addMaleFemaleToggle(int xAt, int yAt) {
		Entity player = service.player;
		if (toggleAreaBox != null) {
			childItems.remove(toggleAreaBox);
		}
		yAt += Utils.uiScale(40);
		int buttonWidth = Utils.uiScale(72);
		int buttonHeight = Utils.uiScale(22);
		int buttonBetweenMargin = Utils.uiScale(4);
		int buttonAreaPadding = Utils.uiScale(4);
		int toggleAreaWidth = buttonWidth * 2 + buttonBetweenMargin +
			buttonAreaPadding * 2;
		int toggleAreaHeight = buttonHeight + buttonAreaPadding * 2;
		int xOffSet = Utils.half(toggleAreaWidth - Utils.uiScale(appearanceAreaWidth))
			+ 4;
		xOffSet = Utils.uiScale(xOffSet);
		xAt -= xOffSet;
		toggleAreaBox = new BoxArea(xAt, yAt, toggleAreaWidth,
			toggleAreaHeight);
		childItems.add(toggleAreaBox);
		if (maleButton != null) {
			childItems.remove(maleButton);
		}
		yAt += buttonAreaPadding;
		xAt += buttonAreaPadding;
		maleButton = new ComplexButton(service, xAt, yAt,
			GameContextService.L("Male"), () -> setMale());
		maleButton.icon = ImageBank.instance.getImageUIScaledSafe("icon_male");
		maleButton.textOffsetX = Utils.uiScale(26);
		GuiUtils.styleToggleButton(maleButton, buttonWidth, buttonHeight);
		childItems.add(maleButton);
		xAt += buttonWidth;
		xAt += buttonBetweenMargin;
		if (femaleButton != null) {
			childItems.remove(femaleButton);
		}
		femaleButton = new ComplexButton(service, xAt, yAt,
			GameContextService.L("Female"), () -> setFemale());
		femaleButton.icon = ImageBank.instance.getImageUIScaledSafe("icon_female");
		femaleButton.textOffsetX = Utils.uiScale(20);
		GuiUtils.styleToggleButton(femaleButton, buttonWidth, buttonHeight);
		childItems.add(femaleButton);
		SpriteBodyComponent body = player.spriteBodyComponent;
		boolean isMale = body.physique == SpriteBodypartPhysique.HumanMale;
		// Any physique other than HumanMale highlights the Female button.
		if (isMale) {
			select(maleButton);
			deselect(femaleButton);
		} else {
			select(femaleButton);
			deselect(maleButton);
		}
		return yAt;
	}
	
	/**
	 * Dark background marks the unselected button of the pair.
	 */
	private void deselect(ComplexButton button) {
		button.backgroundColor = new Color(0x1b2021);
	}
	
	/**
	 * Lighter background marks the selected button of the pair.
	 */
	private void select(ComplexButton button) {
		button.backgroundColor = new Color(0x3e464e);
	}
	
	/**
	 * Redraws the sprite and the heading image first, then rebuilds the appearance controls from
	 * top to bottom, each using the y returned by the one above. Requires itemsPaneSupplies to
	 * exist, since the column's top is measured from it. padding is unscaled here and only scaled
	 * where xAt uses it.
	 */
	protected void refreshAppearance() {
		refreshHumanSprite();
		createImage();
		int offSet = Utils.uiScale(15);
		int padding = 21;
		int yAt = itemsPaneSupplies.shape.y - offSet + Utils.uiScale(140);
		int xAt = shape.x + shape.width - Utils.uiScale(appearanceAreaWidth) -
			Utils.uiScale(padding);
		yAt = addHideGearToggle(xAt, yAt);
		yAt = addMaleFemaleToggle(xAt, yAt);
		yAt = addAppearanceButtons(xAt, yAt);
	}
	
	/**
	 * Removes the previous buttons, then stacks Clothes, Head, Hair and, for male bodies only,
	 * Beard. Each row is buttonMargin plus buttonHeight apart, which is 31 at scale 1, because
	 * every add*Button returns the y it was given.
	 */
	private int addAppearanceButtons(int xAt, int yAt) {
		Entity player = service.player;
		GuiCreationService guiCreationService = service.guiCreationService;
		SpriteBodyComponent body = player.spriteBodyComponent;
		boolean isMale = body.physique == SpriteBodypartPhysique.HumanMale;
		int buttonMargin = Utils.uiScale(6);
		int buttonHeight = Utils.uiScale(25);
		int buttonAreaTopMargin = Utils.uiScale(38);
		int buttonAreaLeftMargin = Utils.uiScale(40);
		yAt += buttonAreaTopMargin;
		xAt += buttonAreaLeftMargin;
		// remove
		for (UxConcreteElement button : appearanceButtons) {
			childItems.remove(button);
		}
		// clothes
		yAt = addClothesOptionButton(xAt, yAt);
		yAt += buttonMargin + buttonHeight;
		// head
		yAt = addHeadOptionButton(xAt, yAt);
		yAt += buttonMargin + buttonHeight;
		// hair
		yAt = addHairOptionButton(xAt, yAt);
		if (isMale) {
			yAt += buttonMargin + buttonHeight;
			yAt = addBeardOptionButton(xAt, yAt);
		}
		yAt += buttonHeight;
		return yAt;
	}
	
	/**
	 * Offers every beard part for the current physique, sorted by key, with a synthetic "empty"
	 * entry at index 0 and no icon so the player can choose no beard. itemSelected maps that
	 * "empty" key to a null beard. The label drops "beard_" from the current key, or shows "none"
	 * when there is no beard.
	 */
	private int addBeardOptionButton(int xAt, int yAt) {
		Entity player = service.player;
		SpriteBodyComponent body = player.spriteBodyComponent;
		ArrayList<GridSelectionItem<SpriteBodyPartGridItem>> selectableItems =
			SpriteBodypartBank.instance.items.values()
				.stream()
				.filter(x -> x.type == SpriteBodypartType.Beard)
				.filter(x -> x.physique == body.physique)
				.sorted((p1,
					p2) -> StringUtils.compare(p1.key, p2.key))
				.map(x -> new SpriteBodyPartGridItem(x))
				.map(x -> new GridSelectionItem<SpriteBodyPartGridItem>(
					x, x.firstItem.getIcon()))
				.collect(Collectors
					.toCollection(ArrayList<GridSelectionItem<SpriteBodyPartGridItem>>::new));
		SpriteBodypartData empty =
			new SpriteBodypartData("empty");
		empty.type = SpriteBodypartType.Beard;
		SpriteBodyPartGridItem emptyWrapper =
			new SpriteBodyPartGridItem(empty);
		selectableItems.add(0,
			new GridSelectionItem<SpriteBodyPartGridItem>(
				emptyWrapper, null));
		String selectedLabel = "none";
		if (body.beard != null) {
			selectedLabel = body.beard.key;
			selectedLabel = selectedLabel.replaceAll("beard_", "");
		}
		SelectAppearanceButton beardButton =
			new SelectAppearanceButton(service, xAt, yAt,
				GameContextService.L("Beard"), selectedLabel);
		beardButton.command =
			itemSelectionButtonAction(beardButton, selectableItems);
		childItems.add(beardButton);
		appearanceButtons.add(beardButton);
		return yAt;
	}
	
	/**
	 * A chest and legs key pair, plus the label shown on the Clothes button when the body's chest
	 * matches.
	 */
	private static class Outfit {
		public String chest;
		public String legs;
		public String name;
		
		public Outfit(String chest, String legs, String name) {
			this.chest = chest;
			this.legs = legs;
			this.name = name;
		}
	}
	
	/**
	 * Three fixed outfits per physique, with the bare outfit first. Any non-male physique gets the
	 * female set. rollAppearance draws from this list, so a roll can land on the bare outfit.
	 */
	private ArrayList<Outfit> getOutfits() {
		Entity player = service.player;
		SpriteBodyComponent body = player.spriteBodyComponent;
		boolean isMale = body.physique == SpriteBodypartPhysique.HumanMale;
		ArrayList<Outfit> outfitKeys = new ArrayList<>();
		if (isMale) {
			outfitKeys.add(new Outfit("chest_bare", "legs_bare", "none"));
			outfitKeys.add(new Outfit("chest_bare_red", "legs_red", "red_shorts"));
			outfitKeys
				.add(new Outfit("chest_bare_white", "legs_white", "white_shorts"));
		} else {
			outfitKeys.add(new Outfit("chest_f_bare", "legs_f_bare", "none"));
			outfitKeys.add(new Outfit("chest_f_red", "legs_f_red", "red_outfit"));
			outfitKeys
				.add(new Outfit("chest_f_white", "legs_f_white", "white_outfit"));
		}
		return outfitKeys;
	}
	
	/**
	 * Builds one grid entry per outfit, with chest as firstItem and legs as secondItem, so a
	 * single pick in itemSelected sets both parts. Outfits whose chest or legs key is missing from
	 * the bank are logged and skipped. If the bare-arms part is missing, no Clothes button is
	 * added at all.
	 */
	private int addClothesOptionButton(int xAt, int yAt) {
		Entity player = service.player;
		SpriteBodyComponent body = player.spriteBodyComponent;
		boolean isMale = body.physique == SpriteBodypartPhysique.HumanMale;
		ArrayList<Outfit> outfitKeys = getOutfits();
		String handsBodyPartKey = null;
		if (isMale) {
			handsBodyPartKey = "arms_bare";
		} else {
			handsBodyPartKey = "arms_f_bare";
		}
		SpriteBodypartData handsBodyPart =
			SpriteBodypartBank.instance.getSafe(handsBodyPartKey);
		if (handsBodyPart == null) {
			Logger.information("Body part not found: " + handsBodyPartKey);
			return yAt;
		}
		BufferedImage handsImage = handsBodyPart.getIcon();
		ArrayList<GridSelectionItem<SpriteBodyPartGridItem>> selectableItems =
			new ArrayList<>();
		for (Outfit outfitKey : outfitKeys) {
			SpriteBodypartData chestBodyPart =
				SpriteBodypartBank.instance.getSafe(outfitKey.chest);
			if (chestBodyPart == null) {
				Logger.information("Body part not found: " + outfitKey.chest);
				continue;
			}
			SpriteBodypartData legsBodyPart =
				SpriteBodypartBank.instance.getSafe(outfitKey.legs);
			if (legsBodyPart == null) {
				Logger.information("Body part not found: " + outfitKey.legs);
				continue;
			}
			SpriteBodyPartGridItem outfitGridItem =
				new SpriteBodyPartGridItem();
			outfitGridItem.firstItem = chestBodyPart;
			outfitGridItem.secondItem = legsBodyPart;
			BufferedImage legsIcon = legsBodyPart.getIcon();
			BufferedImage chestIcon = chestBodyPart.getIcon();
			// The preview is sized to the legs icon. Legs, then chest, then bare arms are drawn in
			// that order, so the arms appear on top of the clothes.
			BufferedImage outfitImage = GraphicsUtility
				.getCompatibleImage(legsIcon.getWidth(), legsIcon.getHeight(),
					6);
			Graphics2D g = outfitImage.createGraphics();
			g.drawImage(legsIcon, 0, 0, null);
			g.drawImage(chestIcon, 0, 0, null);
			g.drawImage(handsImage, 0, 0, null);
			selectableItems
				.add(new GridSelectionItem<SpriteBodyPartGridItem>(
					outfitGridItem, outfitImage));
		}
		// Requires body.chest to be set. The label is the matching outfit's name, and falls back
		// to the raw chest key when no outfit's chest matches.
		String selectedItemLabel = body.chest.key;
		Outfit matching = outfitKeys.stream()
			.filter(x -> StringUtils.isEqual(x.chest, body.chest.key))
			.findFirst()
			.orElse(null);
		if (matching != null) {
			selectedItemLabel = matching.name;
		}
		SelectAppearanceButton clothesButton =
			new SelectAppearanceButton(service, xAt, yAt,
				GameContextService.L("Clothes"),
				selectedItemLabel);
		clothesButton.command =
			itemSelectionButtonAction(clothesButton, selectableItems);
		childItems.add(clothesButton);
		appearanceButtons.add(clothesButton);
		return yAt;
	}
	
	/**
	 * Head parts have no empty entry, so a head is always chosen. The label strips "f_" and then
	 * "head_"; for example, "head_f_eyepatch" becomes "head_eyepatch" and then "eyepatch".
	 * replaceAll treats these as regular expressions, but neither contains special characters.
	 */
	private int addHeadOptionButton(int xAt, int yAt) {
		Entity player = service.player;
		SpriteBodyComponent body = player.spriteBodyComponent;
		ArrayList<GridSelectionItem<SpriteBodyPartGridItem>> selectableItems =
			SpriteBodypartBank.instance.items.values()
				.stream()
				.filter(x -> x.type == SpriteBodypartType.Head)
				.filter(x -> x.physique == body.physique)
				.sorted((p1,
					p2) -> StringUtils.compare(p1.key, p2.key))
				.map(x -> new SpriteBodyPartGridItem(x))
				.map(x -> new GridSelectionItem<SpriteBodyPartGridItem>(
					x, x.firstItem.getIcon()))
				.collect(Collectors
					.toCollection(ArrayList<GridSelectionItem<SpriteBodyPartGridItem>>::new));
		String selectedLabel = "none";
		if (body.head != null) {
			selectedLabel = body.head.key;
			selectedLabel = selectedLabel.replaceAll("f_", "");
			selectedLabel = selectedLabel.replaceAll("head_", "");
		}
		SelectAppearanceButton headButton =
			new SelectAppearanceButton(service, xAt, yAt,
				GameContextService.L("Head"), selectedLabel);
		headButton.command =
			itemSelectionButtonAction(headButton, selectableItems);
		childItems.add(headButton);
		appearanceButtons.add(headButton);
		return yAt;
	}
	
	/**
	 * Like the beard list, a synthetic "empty" entry at index 0 lets the player remove hair. The
	 * label strips "f_" and "hair_" in the same way as the head label.
	 */
	private int addHairOptionButton(int xAt, int yAt) {
		Entity player = service.player;
		SpriteBodyComponent body = player.spriteBodyComponent;
		ArrayList<GridSelectionItem<SpriteBodyPartGridItem>> selectableItems =
			SpriteBodypartBank.instance.items.values()
				.stream()
				.filter(x -> x.type == SpriteBodypartType.Hair)
				.filter(x -> x.physique == body.physique)
				.sorted((p1,
					p2) -> StringUtils.compare(p1.key, p2.key))
				.map(x -> new SpriteBodyPartGridItem(x))
				.map(x -> new GridSelectionItem<SpriteBodyPartGridItem>(
					x, x.firstItem.getIcon()))
				.collect(Collectors
					.toCollection(ArrayList<GridSelectionItem<SpriteBodyPartGridItem>>::new));
		SpriteBodypartData empty =
			new SpriteBodypartData("empty");
		empty.type = SpriteBodypartType.Hair;
		SpriteBodyPartGridItem emptyWrapper =
			new SpriteBodyPartGridItem(empty);
		selectableItems.add(0,
			new GridSelectionItem<SpriteBodyPartGridItem>(
				emptyWrapper, null));
		String selectedLabel = "none";
		if (body.hair != null) {
			selectedLabel = body.hair.key;
			selectedLabel = selectedLabel.replaceAll("f_", "");
			selectedLabel = selectedLabel.replaceAll("hair_", "");
		}
		SelectAppearanceButton hairButton =
			new SelectAppearanceButton(service, xAt, yAt,
				GameContextService.L("Hair"), selectedLabel);
		hairButton.command =
			itemSelectionButtonAction(hairButton, selectableItems);
		childItems.add(hairButton);
		appearanceButtons.add(hairButton);
		return yAt;
	}
	
	/**
	 * The returned command builds a new selection grid on each click from the list prepared when
	 * the button was made. It is anchored to the button, uses the pane's width, and reports the
	 * pick to itemSelected.
	 */
	private ICommand itemSelectionButtonAction(
		SelectAppearanceButton button,
		ArrayList<GridSelectionItem<SpriteBodyPartGridItem>> selectableItems) {
		GuiCreationService guiCreationService =
			service.guiCreationService;
		SoundService soundService = service.soundService;
		return () -> {
			GridItemSelection<SpriteBodyPartGridItem> gridItem =
				GridItemSelection.<SpriteBodyPartGridItem>gridSelection(
					service,
					this::itemSelected,
					selectableItems, shape.width, button);
			soundService.playSound("ui_tight_03");
			guiCreationService.showPane(gridItem);
		};
	}
	
	/**
	 * Dispatches on the picked part's type. An "empty" beard or hair clears that slot to null, and
	 * a chest pick also sets legs from secondItem, which only the Clothes grid fills. Other types
	 * change nothing, yet the column is still rebuilt so every label matches the body.
	 */
	private void itemSelected(SpriteBodyPartGridItem wrapperItem) {
		Entity player = service.player;
		SoundService soundService = service.soundService;
		SpriteBodyComponent body = player.spriteBodyComponent;
		SpriteBodypartData firstItem = wrapperItem.firstItem;
		SpriteBodypartData secondItem = wrapperItem.secondItem;
		if (firstItem.type == SpriteBodypartType.Beard) {
			body.beard = firstItem;
			if (StringUtils.isEqual(firstItem.key, "empty")) {
				body.beard = null;
			}
		}
		if (firstItem.type == SpriteBodypartType.Hair) {
			body.hair = firstItem;
			if (StringUtils.isEqual(firstItem.key, "empty")) {
				body.hair = null;
			}
		}
		if (firstItem.type == SpriteBodypartType.Head) {
			body.head = firstItem;
		}
		if (firstItem.type == SpriteBodypartType.Chest) {
			body.chest = firstItem;
			body.legs = secondItem;
		}
		soundService.playSound("ui_tight_04");
		refreshAppearance();
	}
	
	/**
	 * Passes the previous image to PanelBuilder for reuse, 60 scaled shorter than the pane.
	 * Headings are drawn 10 scaled above each item pane, with absolute pane positions turned into
	 * image-local ones by subtracting shape.x and shape.y.
	 */
	private void createImage() {
		image = PanelBuilder.getPanelContentArea(shape.width,
			shape.height - Utils.uiScale(60), image);
		Graphics2D g = (Graphics2D)image.getGraphics();
		GraphicsUtility.setRenderingTips(g);
		if (itemsPaneSupplies != null) {
			int offSet = Utils.uiScale(10);
			g.setFont(Utils.uiScale(DefinedFonts.Text20));
			g.setColor(DefinedColors.PanelText);
			g.drawString(GameContextService.L("Supplies"),
				itemsPaneSupplies.shape.x - shape.x,
				itemsPaneSupplies.shape.y - offSet - shape.y);
		}
		if (itemsPaneItems != null) {
			int offSet = Utils.uiScale(10);
			g.setFont(Utils.uiScale(DefinedFonts.Text20));
			g.setColor(DefinedColors.PanelText);
			g.drawString(GameContextService.L("Equipment"),
				itemsPaneItems.shape.x - shape.x,
				itemsPaneItems.shape.y - offSet - shape.y);
		}
		int offSet = Utils.uiScale(10);
		g.setFont(Utils.uiScale(DefinedFonts.Text20));
		g.setColor(DefinedColors.PanelText);
		int appearanceWidth = Utils.uiScale(appearanceAreaWidth);
		// The Appearance heading shares the Supplies heading's y and is centered over the same
		// column where _draw places the sprite.
		int yAt = itemsPaneSupplies.shape.y - offSet - shape.y;
		int xAt = shape.width - appearanceWidth - Utils.uiScale(24);
		GraphicsUtility.drawCenteredString(g, GameContextService.L("Appearance"),
			xAt, yAt,
			appearanceWidth);
	}
	
	/**
	 * Returns a rectangle in pane-local coordinates covering the appearance column plus 10 scaled
	 * on each side. Its top is 36 scaled above the supplies pane and its height is 240 scaled.
	 */
	private Rectangle getAppearanceArea() {
		int sidePadding = 10;
		int appearanceWidth = Utils.uiScale(appearanceAreaWidth + sidePadding * 2);
		int offSet = Utils.uiScale(10);
		int appearanceAreaY = itemsPaneSupplies.shape.y - offSet - shape.y -
			Utils.uiScale(26);
		int appearanceAreaX = shape.width - appearanceWidth -
			Utils.uiScale(15);
		int appearanceHeight = Utils.uiScale(240);
		return new Rectangle(appearanceAreaX,
			appearanceAreaY, appearanceWidth, appearanceHeight);
	}
	
	/**
	 * Builds the background lazily on first use, then draws it shifted by the caller's offsets.
	 */
	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		if (image == null) {
			createImage();
		}
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		g.drawImage(image, x, y, null);
	}
	
	/**
	 * The sprite is centered horizontally in the appearance column, using the same left edge as
	 * the Appearance heading, and placed 110 scaled below the pane's top.
	 */
	@Override
	protected void _draw(Graphics2D g) {
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
		if (playerImage != null) {
			int appearanceWidth = Utils.uiScale(appearanceAreaWidth);
			int half = Utils.half(appearanceWidth - playerImage.getWidth());
			g.drawImage(playerImage,
				shape.x + shape.width - Utils.uiScale(appearanceAreaWidth) - Utils.uiScale(24) + half,
				shape.y + Utils.uiScale(110), null);
		}
	}
	
	/**
	 * Centers the pane on screen, then moves it 50 pixels down, unscaled. For example, a 1920x1080
	 * screen with a 700x520 pane gives x=610 and y=280+50=330.
	 */
	@Override
	public void resize() {
		int x = (int)Math
			.round((service.gameStateManager.getScreenWidth() -
				shape.width) / 2.0);
		int y = (int)Math
			.round((service.gameStateManager.getScreenHeight() -
				shape.height) / 2.0) + 50;
		move(x, y);
	}
}
