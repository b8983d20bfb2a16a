/*
 * Builds a crafting window for one station type. It is a panel of 800 by 580 units scaled to the
 * UI, with an exit button and a pre-rendered background that carries the title. A
 * RecipePaneContents child fills the space inside the border padding and below the title. When a
 * special tooltip is given, the background shows an exclamation icon, and a hover area over the
 * title produces a tooltip placed below it. refresh and craftSelectedItem forward to the contents,
 * and update and _draw animate and draw a fade behind the panel.
 */
package dot.gui.crafting.recipes;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.SimpleToolTip;
import dot.gui.controls.textcontrol.TooltipAreaControl;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RecipePane extends Pane
		implements ScreenSizeDependent, IUpdater {

	private final GameContextService service;
	private final CraftingStationType station;
	private final RecipePaneContents recipePaneContents;
	private final LocalizableText title;
	protected ScreenInfo screenInfo;
	private BufferedImage image;
	private float fade = 0.05f;

	public RecipePane(
			ScreenInfo info,
			GameContextService service,
			LocalizableText title,
			LocalizableText specialTooltip,
			CraftingStationType station,
			boolean showAll) {
		// The base size is in unscaled units; it is scaled just below, before the contents are
		// sized from it.
		super(new Rectangle(0, 0, 800, 580));

		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.screenInfo = info;

		this.service = service;
		this.alwaysConsumeMouseEvent = true;
		this.station = station;
		this.title = title;

		GuiUtils.addExitButton(this);

		int padding = DefinedUIConstants.getScaledPanelBorderPadding();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();

		// The contents are inset by the padding on every side, plus the title height at the top.
		// At UI scale 1, with padding 10 and a title height of 40, they start at 10, 50 and
		// measure 780 by 520.
		this.recipePaneContents = new RecipePaneContents(
				padding,
				padding + titleHeight,
				this.shape.width - padding * 2,
				this.shape.height - padding * 2 - titleHeight,
				service,
				station,
				showAll);
		this.childItems.add(this.recipePaneContents);

		boolean showExclaimIcon = specialTooltip != null;
		PanelBuilderDetails details =
				PanelBuilder.getPanelBackground(
						GameContextService.L(this.title),
						showExclaimIcon,
						this.shape.width,
						this.shape.height);

		this.image = details.backgroundImage;

		if (showExclaimIcon) {
			// The hover area is the title area made 30 pixels wider, and this callback builds the
			// tooltip at the mouse position.
			var titleTooltip = new TooltipAreaControl(
					service,
					this.shape.x + details.titleAreaX,
					this.shape.y + details.titleAreaY,
					details.titleAreaWidth + 30,
					details.titleAreaHeight,
					(parent, mouseX, mouseY) -> {
						SimpleToolTip toolTip =
								new SimpleToolTip(
										title,
										specialTooltip,
										mouseX,
										mouseY);

						service.toolTipPositionService.
								placeBottom(toolTip, parent);
						return toolTip;
					});
			this.childItems.add(titleTooltip);
		}

		this.refresh();
		// The panel is centred only after all children have been added and the contents refreshed.
		this.resize();
	}

	public void craftSelectedItem() {
		this.recipePaneContents.craftSelectedItem();
	}

	public void refresh() {
		this.recipePaneContents.refresh();
	}

	@Override
	public void resize() {
		this.center(this.service);
	}

	@Override
	public void update(double delta) {
		this.fade = GuiUtils.updateFade(this.fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		GuiUtils.drawFade(g, this.service, this.fade);

		if (this.image != null) {
			g.drawImage(this.image, this.shape.x, this.shape.y, null);
		}
	}
}
