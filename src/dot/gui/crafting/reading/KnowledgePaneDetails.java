/*
 * Renders the knowledge screen's static art into panelImage and builds its interactive children
 * during refresh. It draws a title with a help control, a description, the Knowledge ability icons
 * and a column of three buttons showing the player's worldlore, mysticism and philosophy values.
 * The text drawn on the image uses panel-local coordinates, while children are placed in screen
 * coordinates by adding shape.x and shape.y. The constructor calls refresh; calling it again
 * rebuilds everything from the current knowledge values.
 */
package dot.gui.crafting.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.ImageBank;
import dot.data.skills.Skills;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.SimpleToolTip;
import dot.gui.TooltipCreator;
import dot.gui.controls.textcontrol.TextControl;
import dot.gui.shared.LayoutAbilityIcons;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class KnowledgePaneDetails extends UxConcreteElement {

	private final CraftingStationType station;
	private final KnowledgePaneContents knowledgePane;
	private final GameContextService service;
	private BufferedImage panelImage;

	public KnowledgePaneDetails(Rectangle shape, GameContextService service,
			CraftingStationType craftingStationType, KnowledgePaneContents knowledgePane) {
		super(shape);

		this.service = service;
		this.station = craftingStationType;
		this.knowledgePane = knowledgePane;

		refresh();
	}

	public void refresh() {
		// Cleared first so repeated refreshes don't stack duplicate buttons and help controls.
		childItems.clear();

		BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = image.createGraphics();

		GraphicsUtility.setRenderingTips(g);

		// Create the background.
		BufferedImage paperBackground = PanelBuilder.getPanelContentArea(shape.width, shape.height);
		g.drawImage(paperBackground, 0, 0, null);

		int padding = DefinedUIConstants.getScaledContentAreaPadding();
		// The text cursor moves down as follows: padding plus scaled 10, minus 2, plus 8 in
		// addTitle, plus 2 and 19 in addDescription, then plus 30 before the icons.
		int yAt = padding + Utils.uiScale(10);
		int xAt = padding;

		// The title text
		yAt -= Utils.uiScale(2);
		yAt = addTitle(g, GameContextService.L("Knowledge"), xAt, yAt);
		// The description text.
		yAt = addDescription(g, xAt, yAt);
		// Add height
		yAt += Utils.uiScale(30);

		LayoutAbilityIcons layoutAbilityIcons = new LayoutAbilityIcons(service);
		layoutAbilityIcons.isScrollable = false;

		// Receives this pane and the panel graphics and returns a y, which is stored in yAt.
		yAt = layoutAbilityIcons.execute(Skills.Knowledge, this, g, 5, shape.y, yAt);

		// The buttons form a column at a fixed offset from the pane's top-left, not placed below
		// yAt. With scale 1 and 70px buttons, their y values are 40, 120 and 200.
		xAt = shape.x + Utils.uiScale(590);
		yAt = shape.y + Utils.uiScale(40);
		int buttonPadding = Utils.uiScale(10);

		final LocalizableText worldloreTooltip = LocalizableText.T(
				"Knowledge about the world and its history." +
						"\n" +
						"[p]\n" +
						"Used to unlock bonuses relating to locations, biomes, or creatures.\n");
		final LocalizableText philosophyTooltip = LocalizableText.T(
				"Knowledge of the self." +
						"\n" +
						"[p]\n" +
						"Used to unlock bonuses relating to wisdom and self mastery.\n");
		final LocalizableText mysticismTooltip = LocalizableText.T(
				"Knowledge of hidden things, typically relating to magic or the gods." +
						"\n" +
						"[p]\n" +
						"Used to unlock esoteric or magical bonuses.\n");

		KnowledgeButton button = new KnowledgeButton(xAt, yAt, "knowledge_worldlore",
				GameContextService.L("Worldlore"), service.playerKnowledge.worldlore, new TooltipCreator() {
			@Override
			public UxConcreteElement create(UxConcreteElement parent, int mouseX, int mouseY) {
				SimpleToolTip toolTip = new SimpleToolTip(LocalizableText.T("Worldlore Knowledge"),
						worldloreTooltip, mouseX, mouseY);

				// Places the tooltip relative to the button it belongs to.
				KnowledgePaneDetails.this.service.toolTipPositionService.placeRightLeftTop(toolTip, parent);

				return toolTip;
			}
		});
		this.childItems.add(button);
		yAt += button.shape.height + buttonPadding;
		
		button = new KnowledgeButton(xAt, yAt, "knowledge_mysticism",
				GameContextService.L("Mysticism"), service.playerKnowledge.mysticism, new TooltipCreator() {
			@Override
			public UxConcreteElement create(UxConcreteElement parent, int mouseX, int mouseY) {
				SimpleToolTip toolTip = new SimpleToolTip(LocalizableText.T("Mystic Knowledge"),
						mysticismTooltip, mouseX, mouseY);

				KnowledgePaneDetails.this.service.toolTipPositionService.placeRightLeftTop(toolTip, parent);

				return toolTip;
			}
		});
		this.childItems.add(button);
		yAt += button.shape.height + buttonPadding;
		
		button = new KnowledgeButton(xAt, yAt, "knowledge_philosophy",
				GameContextService.L("Philosophy"), service.playerKnowledge.philosophy, new TooltipCreator() {
			@Override
			public UxConcreteElement create(UxConcreteElement parent, int mouseX, int mouseY) {
				SimpleToolTip toolTip = new SimpleToolTip(LocalizableText.T("Philosophical Knowledge"),
						philosophyTooltip, mouseX, mouseY);

				KnowledgePaneDetails.this.service.toolTipPositionService.placeRightLeftTop(toolTip, parent);

				return toolTip;
			}
		});
		this.childItems.add(button);
		// Move yAt to next location.
		yAt += button.shape.height + buttonPadding;
		
		// Drawing finishes and the context is released before the image is stored, so _draw only
		// ever receives a finished image.
		g.dispose();

		panelImage = image;
	}

	// Adds the description sub-header
	private int addDescription(Graphics2D g, int xAt, int yAt) {
		// Returns the baseline of the description line, reached by adding 2 and then 19 scaled.
		yAt += Utils.uiScale(2);

		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(new Color(0xD7D7D7));

		g.drawString(GameContextService.L("Spend your knowledge to unlock bonuses."), xAt, yAt += Utils.uiScale(19));
		return yAt;
	}

	// Adds the title header
	private int addTitle(Graphics2D g, String text, int xAt, int yAt) {
		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text22));

		// Baseline for the title; the help control and icon below are aligned to it.
		yAt += 8;
		g.drawString(text, xAt, yAt);

		LocalizableText tooltipTitle = LocalizableText.T(
				"Knowledge");
		LocalizableText tooltipText = LocalizableText.T(
				"Knowledge is primarily gained by studying books." +
						"\n" +
						"[p]\n" +
						"When you study a book, the study will slowly advance over time as you gain wisdom.\n" +
						"[p]\n" +
						"Completing a study rewards knowledge. Some books also grant access to new knowledge\n" +
						"abilities.\n");

		// The help icon is drawn into the image at xAt, and the control sits at the same spot in
		// screen coordinates.
		xAt += Utils.uiScale(60) + Utils.uiScale(45);
		TextControl textControl = new TextControl(
				shape.x + xAt - 1,
				shape.y + yAt - Utils.uiScale(18),
				null,
				tooltipTitle,
				tooltipText);

		textControl.textFont = DefinedFonts.Text16Bold;
		textControl.textColor = DefinedColors.PanelText;
		// Sets the control's width to scaled 19 and marks it as already calculated.
		textControl.shape.width = Utils.uiScale(19);
		textControl.widthRecalculated = true;

		childItems.add(textControl);

		BufferedImage tooltipImage = ImageBank.instance.getImage("ui_tooltip");

		g.drawImage(tooltipImage, xAt, yAt - Utils.uiScale(14), null);
		return yAt;
	}

	@Override
	protected void _draw(Graphics2D g) {
		// Draws nothing if no image has been rendered yet.
		if (panelImage == null) return;

		g.drawImage(panelImage, shape.x, shape.y, null);
	}
}
