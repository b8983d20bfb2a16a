/*
 * Splits the inside of the crafting window into two side-by-side regions. On the left is a recipe
 * list column 260 scaled pixels wide; the details area takes the rest of the width after a margin.
 * The list receives the details pane so that a choice in the list reaches it. This element itself
 * draws both backgrounds, forwards refresh to the list and forwards crafting to the details.
 */
package dot.gui.crafting.recipes;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RecipePaneContents extends UxConcreteElement {

	private final CraftingStationType station;
	private final RecipePaneRecipeDetails recipePaneRecipeDetails;
	private final RecipePaneRecipeList recipeList;
	private final GameContextService service;
	/**
	 * listArea and detailsArea are relative to this element; the children get absolute positions
	 * by adding shape.x and shape.y.
	 */
	private final Rectangle listArea;
	private final Rectangle detailsArea;
	protected ScreenInfo screenInfo;
	private BufferedImage listBackground;
	private BufferedImage detailsBackground;

	public RecipePaneContents(
			int x,
			int y,
			int width,
			int height,
			GameContextService service,
			CraftingStationType station,
			boolean showAll) {
		super(new Rectangle(x, y, width, height));
		this.service = service;
		this.alwaysConsumeMouseEvent = true;
		this.station = station;

		int listWidth = Utils.uiScale(260);
		int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
		DefinedUIConstants.getScaledContentAreaPadding();
		int contentAreaSmallPadding =
				DefinedUIConstants.getScaledContentAreaSmallPadding();

		// The details area starts after the list and the margin. For an area 780 wide, with a list
		// width of 260 and a margin of 10, it starts at x 270 and is 510 wide.
		this.detailsArea = new Rectangle(listWidth + betweenMargin, 0,
				this.shape.width - listWidth - betweenMargin, this.shape.height);

		this.recipePaneRecipeDetails =
				new RecipePaneRecipeDetails(
						this.shape.x + this.detailsArea.x,
						this.shape.y + this.detailsArea.y,
						this.detailsArea.width,
						this.detailsArea.height,
						service,
						station);

		this.childItems.add(this.recipePaneRecipeDetails);

		this.listArea = new Rectangle(0, 0, listWidth, this.shape.height);

		// The list is inset by the small padding on every side, so it sits inside its own
		// background.
		this.recipeList =
				new RecipePaneRecipeList(
						this.shape.x + this.listArea.x + contentAreaSmallPadding,
						this.shape.y + this.listArea.y + contentAreaSmallPadding,
						this.listArea.width - contentAreaSmallPadding * 2,
						this.listArea.height - contentAreaSmallPadding * 2,
						service,
						station,
						this.recipePaneRecipeDetails,
						showAll);
		this.childItems.add(this.recipeList);

	}

	@Override
	protected void _draw(Graphics2D g) {
		// Both backgrounds are built on the first draw and reused on every later draw.
		if (this.listBackground == null) {
			this.listBackground = PanelBuilder.getPanelContentArea(
					this.listArea.width, this.listArea.height);
		}
		g.drawImage(this.listBackground,
				this.shape.x + this.listArea.x, this.shape.y + this.listArea.y, null);

		if (this.detailsBackground == null) {
			this.detailsBackground = PanelBuilder.getPaperBackground(
					this.detailsArea.width, this.detailsArea.height);
		}
		g.drawImage(this.detailsBackground,
				this.shape.x + this.detailsArea.x, this.shape.y + this.detailsArea.y, null);
	}

	public void refresh() {
		this.recipeList.refresh();
	}

	public void craftSelectedItem() {
		if (this.recipePaneRecipeDetails == null) {
			return;
		}
		this.recipePaneRecipeDetails.craftSelectedItem();
	}
}
