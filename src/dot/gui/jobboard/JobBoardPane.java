/*
 * A job board pane of 950 by 600 scaled pixels. It lays out quest offers for the current zone and
 * last entered location in a grid of three per row. Any free slots are padded with empty
 * placeholder cards. The static background and instruction text are pre-rendered once into an
 * image. While the pane is open, a quest-accepted event accepts the offer and rebuilds the grid.
 * Closing unsubscribes that listener, and update advances the fade drawn behind the pane.
 */
package dot.gui.jobboard;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.jobboard.events.JobBoardQuestAcceptedEvent;
import dot.quests.data.QuestOffer;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class JobBoardPane extends Pane implements ScreenSizeDependent, IUpdater {
	public final GameContextService service;
	protected ScreenInfo screenInfo;

	private BufferedImage image;

	/**
	 * Order matters here: resize centres the pane before refresh lays out the offers, because
	 * refreshJobs computes child positions from shape.x and shape.y.
	 */
	public JobBoardPane(GameContextService service) {
		super(new Rectangle(0, 0, 950, 600));
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		screenInfo = service.gameStateManager;
		this.service = service;

		this.alwaysConsumeMouseEvent = true;
		GuiUtils.addExitButton(this);

		int buttonWidth = Utils.uiScale(80);
		int buttonHeight = Utils.uiScale(34);
		int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();

		// The close button is anchored to the bottom-right corner, inside the panel border
		// padding.
		ComplexButton closeButton = new ComplexButton(service,
			shape.x + shape.width - panelPadding - buttonWidth,
			shape.y + shape.height - panelPadding - buttonHeight,
			buttonWidth,
			GameContextService.L("Close"),
			this::close);
		GuiUtils.styleStandardButton(closeButton, buttonWidth, buttonHeight);
		childItems.add(closeButton);

		this.resize();
		this.refresh();
		this.addEventHandlers();
	}

	protected void refresh() {
		this.createImage();
		this.refreshJobs();
	}

	/**
	 * Everything is drawn in image-local coordinates starting at 0,0. _draw then places the
	 * finished image at the pane's position.
	 */
	private void createImage() {
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Job Board"), shape.width,
			shape.height);

		g.drawImage(details.backgroundImage, 0, 0, null);

		g.setColor(DefinedColors.PanelText);

		g.setFont(Utils.uiScale(DefinedFonts.Text17));
		int borderPadding = DefinedUIConstants.getScaledPanelBorderPadding();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		int textPush = Utils.uiScale(4);
		// The instruction line sits just below the title bar, pushed down a further 4 scaled
		// pixels.
		int yText = borderPadding + titleHeight + textPush;
		GraphicsUtility.drawCenteredString(g, GameContextService.L("Visit these NPCs to accept work"), 0, yText, shape.width);
		g.dispose();

		image = newImage;
	}

	/**
	 * The listener list is captured by the close hook, so exactly the references subscribed here
	 * are unsubscribed when the pane closes.
	 */
	private void addEventHandlers() {
		ArrayList<EventReference> eventListeners = new ArrayList<EventReference>();
		eventListeners
			.add(new EventReference(JobBoardQuestAcceptedEvent.class, JobBoardPaneInteraction.questAccepted(service, this)));

		// Subscribe to events.
		for (EventReference eventListener : eventListeners)
			eventListener.subscribe();

		this.onCloseExtend(() -> {
			// Unsubscribe from events.
			for (EventReference eventListener : eventListeners)
				eventListener.unsubscribe();
		});
	}

	/**
	 * Only offer cards and placeholders are removed; other children such as the close button stay.
	 * The loop runs over a copy so that removing from childItems during iteration is allowed.
	 */
	void refreshJobs() {
		// Clear off quest offers.
		for (UxElement item : new ArrayList<>(childItems)) {
			if (item instanceof JobOfferDetail)
				childItems.remove(item);
			if (item instanceof JobOfferDetailEmpty)
				childItems.remove(item);
		}

		// Now, get all quest offers, place them into some nice visual places.
		ArrayList<QuestOffer> questOffers = service.questService.getJobBoardQuestOffers(
			service.currentZone,
			service.lastEnteredLocation);

		int borderPadding = DefinedUIConstants.getScaledPanelBorderPadding();
		int contentBetweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		int bottomButtonHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
		int topTextHeight = Utils.uiScale(18);

		// The space left for cards excludes both borders, the inter-content margins, the bottom
		// button row, the title bar and the instruction text line.
		int jobSpaceWidth = shape.width - (borderPadding * 2) - (contentBetweenMargin * 2);
		int jobSpaceHeight = shape.height
			- (borderPadding * 2)
			- (contentBetweenMargin * 2)
			- bottomButtonHeight
			- titleHeight
			- topTextHeight;

		// These are doubles so that the divisions below are not truncated before rounding. For
		// example, a width of 901 gives 300.33, which rounds to a card width of 300.
		double jobsPerRow = 3, jobRows = 2;
		int detailWidth = (int) Math.round(jobSpaceWidth / jobsPerRow);
		int detailHeight = (int) Math.round(jobSpaceHeight / jobRows);

		int xStart = shape.x + borderPadding;
		int xAt = xStart;
		int yAt = shape.y + borderPadding + titleHeight + topTextHeight;

		int jobsThisRow = 0;
		// Cards fill left to right. After the third card in a row, x returns to the start and y
		// moves down by one card height plus the margin.
		for (QuestOffer questOffer : questOffers) {
			JobOfferDetail item = new JobOfferDetail(xAt, yAt, detailWidth, detailHeight, service, questOffer);

			xAt += item.shape.width + contentBetweenMargin;
			jobsThisRow++;
			if (jobsThisRow >= jobsPerRow) {
				jobsThisRow = 0;
				xAt = xStart;
				yAt += item.shape.height + contentBetweenMargin;
			}

			childItems.add(item);
		}

		// Now, if there is room, fill in the rest with empty things.
		double maxJobs = jobsPerRow * jobRows;
		// The size includes the non-offer children, so the loop stops once childItems holds eight
		// entries. For example, with two other children and four offers (six in total), two
		// placeholders are added. jobsThisRow carries over from the offer loop, so placeholders
		// continue the same grid.
		while (childItems.size() <= maxJobs + 1.0) {
			JobOfferDetailEmpty item = new JobOfferDetailEmpty(xAt, yAt, detailWidth, detailHeight, service);

			xAt += item.shape.width + contentBetweenMargin;
			jobsThisRow++;
			if (jobsThisRow >= jobsPerRow) {
				jobsThisRow = 0;
				xAt = xStart;
				yAt += item.shape.height + contentBetweenMargin;
			}

			childItems.add(item);
		}
	}

	@Override
	public void resize() {
		center(service);
	}

	@Override
	public void update(double delta) {
		// Update fade.
		fade = GuiUtils.updateFade(fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The fade is drawn first so that it lies behind the pane image.
		GuiUtils.drawFade(g, service, fade);

		if (image != null)
			g.drawImage(image, shape.x, shape.y, null);
	}
}
