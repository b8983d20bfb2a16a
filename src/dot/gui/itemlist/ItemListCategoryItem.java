/*
 * A selectable entry row under a category header in a scrolled item list. The highlight condition
 * is evaluated in refresh and cached, so drawing never calls it. A click inside the visible scroll
 * area runs the callback and marks the row selected. The text colour is chosen by priority: faded
 * grey, then special orange, then condition green, then white.
 */
package dot.gui.itemlist;

import dot.GameContextService;
import dot.gui.DefinedFonts;
import dot.interaction.recipes.RecipeService;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ItemListCategoryItem extends UxConcreteElement {
	// Properties
	public boolean isSelected;
	private boolean shouldHighlight;
	public boolean shouldFade;
	public boolean shouldHighlightSpecial;

	// UI Stuff.
	public final LocalizableText title;

	// Finals
	public String key;
	private final GameContextService service;
	private final ICommand onClick;
	private final Rectangle scrollArea;
	private final ICondition highlightCondition;
	private final Font font;

	public ItemListCategoryItem(
		int x, int y,
		GameContextService service,
		LocalizableText title,
		ICondition highlightCondition,
		ICommand onClick,
		Rectangle scrollArea) {
		super(new Rectangle(x, y, 219, 20));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.setDrawOverride(true);

		this.scrollArea = scrollArea;
		this.service = service;
		this.isSelected = false;
		this.title = title;
		this.highlightCondition = highlightCondition;
		this.onClick = onClick;
		this.font = Utils.uiScale(DefinedFonts.Text16);

		// Compute the initial highlight state.
		this.refresh();
	}

	/**
	 * Call this again after game state changes so the green highlight follows the condition. With
	 * a null condition, shouldHighlight keeps its current value, which starts as false.
	 */
	public void refresh() {
		@SuppressWarnings("unused")
		RecipeService recipeService = service.recipeService;

		// Precompute the highlight state.
		if (highlightCondition != null)
			shouldHighlight = highlightCondition.test(service);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// As with category headers, this only requires overlap with the scroll area, so a partly
		// visible row still accepts the click.
		if (!shape.intersects(scrollArea))
			return false;

		this.selectItem();
		return true;
	}

	/**
	 * This can also be called directly to select the row without a click. The callback runs first
	 * and may be null. Nothing in this class sets isSelected back to false.
	 */
	public void selectItem() {
		if (this.onClick != null)
			this.onClick.execute();
		this.isSelected = true;
	}

	@Override
	protected void _draw(Graphics2D g) {

	}

	@Override
	public void _overrideDraw(Graphics2D g, int xStart, int yStart) {
		Rectangle drawArea = new Rectangle(
			shape.x - xStart,
			shape.y - yStart,
			shape.width,
			shape.height);

		// Highlight.
		if (this.isSelected || this.isMouseInside) {
			g.setColor(new Color(0x3D474C));
			g.fill(drawArea);
		}

		// Text.
		if (shouldFade)
			g.setColor(new Color(0xAAAAAA));
		else if (shouldHighlightSpecial)
			g.setColor(Color.orange);
		else if (shouldHighlight)
			g.setColor(Color.green);
		else
			g.setColor(Color.white);

		String title = GameContextService.L(this.title);
		g.setFont(font);
		// Entries are indented 25 scaled pixels, against 5 for category headers, so they sit
		// visibly under their header.
		g.drawString(title, drawArea.x + Utils.uiScale(25), drawArea.y + Utils.uiScale(15));
	}
}
