/*
 * Renders one crafting option of a recipe into a cached image, drawn from top to bottom: a
 * Requirements heading, the station check, the special requirements, the ingredient and output
 * columns, and a craft button. createImage runs these steps in that fixed order. Each step takes
 * the current y and returns the y below what it drew, and the final y becomes the height of the
 * pane. The craft button is drawn over the image by _overrideDraw, and crafting through it reruns
 * refresh so that counts and checks are redrawn.
 */
package dot.gui.crafting.recipes;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.ImageBank;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.Requirement;
import dot.gui.DefinedFonts;
import dot.gui.IngredientColumnsRenderer;
import dot.gui.crafting.CraftButton;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class RecipeCraftingOptionPane extends UxConcreteElement {

	private final Recipe recipe;
	private final RecipeCraftingOption option;
	private final CraftingStationType stationType;

	private final GameContextService service;
	private BufferedImage image;
	private final boolean isFirst;

	public RecipeCraftingOptionPane(
			Rectangle parent,
			Rectangle shape,
			Recipe recipe,
			GameContextService service,
			RecipeCraftingOption option,
			CraftingStationType stationType,
			boolean isFirst) {
		super(shape);
		this.service = service;
		this.recipe = recipe;
		this.option = option;
		this.stationType = stationType;
		this.isFirst = isFirst;

		this.refresh();
	}

	Color highlightColor = new Color(288779);
	private Color textColor = new Color(1381653);

	protected void refresh() {
		this.createImage();

		// The second pass draws into an image sized by the height computed in the first
		this.createImage();
	}

	private void createImage() {
		// Cleared so that each pass, including both passes of a refresh, ends with one craft
		// button instead of adding another on every call.
		this.childItems.clear();

		this.image = GraphicsUtility.getCompatibleImage(
				this.shape.width,
				this.shape.height,
				6);
		Graphics2D g = this.image.createGraphics();

		GraphicsUtility.setRenderingTips(g);

		int xAt = Utils.uiScale(20);
		int yAt = 0;

		yAt = addRequirementTitle(g, xAt, yAt);
		yAt = addStationRequirement(g, xAt, yAt);
		yAt = addSpecialRequirements(g, xAt, yAt);
		yAt = addIngredients(g, xAt, yAt);
		yAt = addCraftButton(g, xAt, yAt);
		g.dispose();

		this.shape.height = yAt;
	}

	private int addRequirementTitle(
			Graphics2D g,
			int xAt,
			int yAt) {
		// The heading is skipped only when the recipe has no station and requirements is null.
		if (this.recipe.station == CraftingStationType.None &&
				this.option.requirements == null) {
			return yAt;
		}

		Font fontRegular = DefinedFonts.FanwoodRegular;
		Font itemFont = Utils.uiScale(fontRegular.deriveFont(20f));
		g.setFont(itemFont);
		g.setColor(this.textColor);

		// The pre-increment puts the text baseline 26 scaled pixels down, and 2 more pixels then
		// separate the heading from the station line.
		g.drawString(GameContextService.L("Requirements"),
				xAt,
				yAt += Utils.uiScale(26));
		yAt += Utils.uiScale(2);
		return yAt;
	}

	private int addCraftButton(
			Graphics2D g,
			int xAt,
			int yAt) {
		var parent = this;
		// The button checks this pane each time, so its state follows changes to inventory and
		// station.
		ICondition craftCondition = service -> parent.canCraftSelectedRecipe();
		ICommand craftCommand = () -> {
			parent.craftSelectedRecipe();

			this.refresh();
		};
		String text = GameContextService.L("Craft");
		// Only the first option pane shows the key for the uiPrimary binding after its label.
		if (this.isFirst) {
			text += service.keyBindings.printKey("uiPrimary");
		}
		yAt += Utils.uiScale(20);
		int width = Utils.uiScale(100);
		// The button is centred horizontally by adding Utils.half of the leftover width, which is
		// 300 for a pane 400 wide and a button 100 wide. Its y is absolute: shape.y plus the
		// running yAt.
		var craftButton = new CraftButton(
				this.shape.x + Utils.half(this.shape.width - width),
				this.shape.y + yAt,
				text,
				craftCondition,
				craftCommand,
				width);
		craftButton.setDrawOverride(true);
		this.childItems.add(craftButton);
		return yAt += Utils.uiScale(40);
	}

	private boolean hasRequiredStation() {
		if (this.recipe.station == CraftingStationType.None) {
			return true;
		}
		if (service.recipeService.hasStation(
				this.recipe,
				this.stationType,
				false)) {
			return true;
		}

		return false;
	}

	private int addIngredients(
			Graphics2D g,
			int xAt,
			int yAt) {
		ArrayList<ItemStack> left = new ArrayList<>();
		// The left column holds one stack per ingredient and the right column holds the single
		// output stack. Counts include nearby storage and are shown for the ingredients only.
		for (RecipeComponent requirement : this.option.ingredients) {
			left.add(new ItemStack(requirement.item, requirement.amount));
		}
		ArrayList<ItemStack> right = new ArrayList<>();

		RecipeComponent output = this.option.output;
		right.add(new ItemStack(output.item, output.amount));

		var columnsRenderer = new IngredientColumnsRenderer(
				this.service, true);
		columnsRenderer.includeNearbyStorage = true;
		columnsRenderer.showLeftInventoryCount = true;
		columnsRenderer.showRightInventoryCount = false;
		columnsRenderer.textColor = new Color(1381653);

		yAt += Utils.uiScale(9);
		yAt = columnsRenderer.drawIngredients(
				g,
				this,
				xAt,
				yAt,
				left,
				right);
		return yAt;
	}

	private int addSpecialRequirements(
			Graphics2D g,
			int xAt,
			int yAt) {
		if (this.option.requirements == null || this.option.requirements.isEmpty()) {
			return yAt;
		}

		Font fontRegular = DefinedFonts.FanwoodRegular;
		Font itemFont = Utils.uiScale(fontRegular.deriveFont(20f));
		g.setFont(itemFont);

		var checkMark = ImageBank.instance.getImageUIScaledAlias("inventory_read");
		var error = ImageBank.instance.getImageUIScaledAlias("inventory_error");

		int xStep = Utils.uiScale(200);
		int yStep = Utils.uiScale(23);

		int column = 2;
		int xTab = 200;
		// With a station, column starts at 1, so the first requirement takes the second column on
		// the station's own line. Without a station, column starts at 2, so the first requirement
		// opens a new row after 10 extra pixels.
		if (this.recipe.station != CraftingStationType.None) {
			column = 1;
			xTab = 0;
		} else {
			yAt += Utils.uiScale(10);
		}
		for (Requirement requirement : this.option.requirements) {
			// Two requirements fit per row. Wrapping moves down one step and back to the left
			// column; otherwise the entry shifts right by xStep. With no station, three
			// requirements go to row 1 column 1, row 1 column 2, and row 2 column 1.
			if (++column > 2) {
				column = 1;
				yAt += yStep;
				xTab = 0;
			} else {
				xTab += xStep;
			}
			// The result of the check picks both the icon and the colour of the text that follows.
			if (requirement.check(
					this.service,
					null,
					null,
					false)) {
				g.setColor(new Color(288779));
				g.drawImage(checkMark, xAt + xTab,
						yAt - Utils.uiScale(17),
						null);
			} else {
				g.setColor(new Color(10093829));
				g.drawImage(error, xAt + xTab,
						yAt - Utils.uiScale(16),
						null);
			}

			LocalizableText textText = requirement.getTooltipTextText();
			String text = GameContextService.L(textText);
			g.drawString(
					text,
					xAt + xTab + Utils.uiScale(21),
					yAt);
		}

		yAt += Utils.uiScale(12);
		return yAt;
	}

	private int addStationRequirement(
			Graphics2D g,
			int xAt,
			int yAt) {
		if (this.recipe.station == CraftingStationType.None) {
			return yAt;
		}

		Font fontRegular = DefinedFonts.FanwoodRegular;
		Font itemFont = Utils.uiScale(fontRegular.deriveFont(20f));
		g.setFont(itemFont);

		var checkMark = ImageBank.instance.getImageUIScaledAlias("inventory_read");
		var error = ImageBank.instance.getImageUIScaledAlias("inventory_error");

		yAt += Utils.uiScale(33);
		if (service.recipeService.hasStation(
				this.recipe,
				this.stationType,
				false)) {
			g.setColor(new Color(288779));
			g.drawImage(checkMark, xAt,
					yAt - Utils.uiScale(17),
					null);
		} else {
			g.setColor(new Color(10093829));
			g.drawImage(error, xAt,
					yAt - Utils.uiScale(16),
					null);
		}

		LocalizableText nameText = this.recipe.station.nameText;
		String name = GameContextService.L(nameText);
		g.drawString(
				name,
				xAt + Utils.uiScale(21),
				yAt);

		// The 12-pixel bottom gap is added here only when no special requirements follow, because
		// addSpecialRequirements adds the same gap after its rows.
		if (this.option.requirements == null || this.option.requirements.isEmpty()) {
			yAt += Utils.uiScale(12);
		}
		return yAt;
	}

	public boolean canCraftSelectedRecipe() {

		if (this.recipe == null) {
			return false;
		}

		return service.recipeService.canCraftRecipe(
				this.recipe,
				this.option,
				this.stationType);
	}

	public void craftSelectedRecipe() {
		if (this.recipe == null) {
			return;
		}
		service.recipeService.craftRecipe(
				this.recipe,
				this.option,
				this.stationType);

		this.refresh();
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xStart, int yStart) {
		if (this.image == null) {
			return;
		}
		// The image and the child button are both offset by xStart and yStart, so they scroll
		// together.
		g.drawImage(this.image, this.shape.x - xStart, this.shape.y - yStart, null);

		var clonedList = new ArrayList<>(this.childItems);
		for (UxElement item : clonedList) {
			item.overrideDraw(g, xStart, yStart);
		}
	}
}
