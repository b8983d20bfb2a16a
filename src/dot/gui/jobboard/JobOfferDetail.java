/*
 * A card describing one quest offer, rendered once in the constructor into an image. The image
 * holds a paper background, the title in the largest fitting font and the wrapped description. It
 * also holds time and reward lines anchored near the bottom. Offers that are not dynamic also get
 * a quest icon, whose tooltip area is added as a child control in screen coordinates. The image
 * itself is drawn at the shape's position.
 */
package dot.gui.jobboard;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.SimpleToolTip;
import dot.gui.controls.textcontrol.TooltipAreaControl;
import dot.quests.data.QuestOffer;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class JobOfferDetail extends UxConcreteElement {

	// Finals
	private final QuestOffer questOffer;
	private final GameContextService service;
	private final LocalizableText rewardText;
	private final LocalizableText timeText;

	// UI Stuff
	private BufferedImage image;

	public JobOfferDetail(
		int x, int y,
		int width, int height,
		GameContextService service,
		QuestOffer questOffer) {
		super(new Rectangle(x, y, width, height));

		this.questOffer = questOffer;
		this.service = service;
		// The reward and time descriptions are resolved once, when the card is built.
		rewardText = this.questOffer.getRewardDescription(service);
		timeText = this.questOffer.getTimeDescription(service);

		// Do the initial refresh.
		refresh();
	}

	private void refresh() {
		// Clearing first stops a repeated refresh from stacking duplicate tooltip areas.
		childItems.clear();
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		int padding = DefinedUIConstants.getScaledContentAreaPadding();
		int paddedWidth = shape.width - padding * 2;

		// Draw image.
		BufferedImage background = PanelBuilder.getPaperBackground(shape.width, shape.height);
		g.drawImage(background, 0, 0, null);

		// Set initial location.
		int yAt = padding + Utils.uiScale(13);
		int xAt = padding;

		// Write title.
		Font fontRegular = DefinedFonts.FanwoodRegular;
		Font fontTextRegular = DefinedFonts.FanwoodTextItalic;
		Font textFont = fontTextRegular.deriveFont(18f);

		// The candidate fonts run from largest to smallest, and the chosen one is selected against
		// titleSpace.
		ArrayList<Font> fontsToTry = new ArrayList<>();
		fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(24f)));
		fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(22f)));
		fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(20f)));
		fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(19f)));
		fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(18f)));
		boolean showQuestIcon = !questOffer.isDynamic;
		BufferedImage questIcon = ImageBank.instance.getImageUIScaledAlias("quest_icon");

		int titleSpace = shape.width - (padding * 2);
		// When the icon is shown, the title loses the icon's width plus a 3-pixel scaled gap.
		if (showQuestIcon)
			titleSpace -= questIcon.getWidth() + Utils.uiScale(3);

		String questOfferTitle = questOffer.titleText.localText();
		Font font = GraphicsUtility.selectLargestFittingFont(g, fontsToTry, questOfferTitle, titleSpace);
		g.setFont(font);
		g.setColor(new Color(0x151515));

		int xAtTitle = xAt;
		if (showQuestIcon) {
			// Draw quest icon.
			int toolTipX = xAt - 2;
			// The icon's top is set so that its bottom sits 4 scaled pixels below the title
			// baseline.
			int toolTipY = yAt - questIcon.getHeight() + Utils.uiScale(4);
			g.drawImage(questIcon, xAt - 2, toolTipY, null);
			xAtTitle += questIcon.getWidth() + 2;

			LocalizableText questTooltip = LocalizableText
				.T("Unique quests are non-repeatable and lead to greater rewards and reputation.\n");

			// The tooltip area needs screen coordinates, so the card's shape origin is added to
			// the image-local icon position. The lambda builds a fresh tooltip at the mouse
			// position, and the service then places it around the parent.
			TooltipAreaControl tooltip = new TooltipAreaControl(service,
				shape.x + toolTipX,
				shape.y + toolTipY,
				questIcon.getWidth(),
				questIcon.getHeight(),
				(parent, mouseX, mouseY) -> {
					SimpleToolTip toolTip = new SimpleToolTip(
						LocalizableText.T("Unique Quest"),
						questTooltip,
						mouseX,
						mouseY);

					service.toolTipPositionService.placeBottomTopRightLeft(toolTip, parent);

					return toolTip;
				});

			childItems.add(tooltip);
		}

		g.drawString(questOfferTitle, xAtTitle, yAt);

		yAt += Utils.uiScale(6);

		// Description
		g.setColor(new Color(0x151515));
		g.setFont(Utils.uiScale(textFont));

		String questOfferDescription = questOffer.descriptionText.localText();
		// drawTextArea returns the y reached after the wrapped lines. It is reassigned here even
		// though the bottom section below resets y.
		yAt = GraphicsUtility.drawTextArea(
			g,
			questOfferDescription,
			xAt,
			paddedWidth,
			yAt,
			Utils.uiScale(19),
			Utils.uiScale(16));

		// Bottom
		yAt = shape.height - Utils.uiScale(35);
		g.setColor(new Color(0x151515));
		g.setFont(Utils.uiScale(textFont));
		String rewardText = GameContextService.L(this.rewardText);
		// Time and reward are drawn only as a pair, and only when the localized reward text is not
		// null or empty.
		if (!StringUtils.nullOrEmpty(rewardText)) {
			g.drawString(GameContextService.L("Time: %1$s", timeText), xAt, yAt);
			yAt += Utils.uiScale(19);
			g.drawString(GameContextService.L("Reward: %1$s", rewardText), xAt, yAt);
		}

		// The image is assigned only once it is fully drawn, so _draw never sees a partially drawn
		// image.
		image = newImage;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image != null)
			g.drawImage(image, shape.x, shape.y, null);
	}
}
