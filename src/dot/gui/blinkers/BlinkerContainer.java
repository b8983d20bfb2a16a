/*
 * Builds a column of clickable blinker buttons, one for each item in the blinker service's visible
 * list, anchored near the right edge of the screen. It draws nothing itself; only its child
 * buttons are painted. The column is rebuilt from scratch whenever a right side pane opens or
 * closes, the screen is resized or the UI scale is reset. Clicking a button removes its item from
 * the service, plays a sound and opens a popup with the item's title and text.
 */
package dot.gui.blinkers;

import dot.GameContextService;
import dot.gui.sidepanes.sidepanemanager.RightPanesClosedEvent;
import dot.gui.sidepanes.sidepanemanager.RightPanesOpenEvent;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Objects;

public class BlinkerContainer extends UxAbstractElement implements ScreenSizeDependent,
		UxScalingElement, ISubscribes {

	private static final long			serialVersionUID	= -5734877252997790085L;
	private final GameContextService	service;
	private final int					yStart;

	public BlinkerContainer(GameContextService service, int yStart) {
		this.service = service;
		this.yStart = yStart;
		// Builds the buttons at once, so the column is filled before any event arrives.
		refresh();
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(RightPanesOpenEvent.class, (e) -> {
			refresh();
		});

		EventBus.subscribe(RightPanesClosedEvent.class, (e) -> {
			refresh();
		});
	}

	@Override
	protected void _draw(Graphics2D g2d) {
	}

	public void refresh() {
		// Rebuilding from an empty list keeps buttons from piling up across repeated refreshes.
		childItems.clear();
		BlinkerService blinkerService = this.service.blinkerService;
		ArrayList<VisibleBlinkerItem> visibleBlinkers = blinkerService.visibleTooltips;
		// With a 1920-wide screen at scale 1, the column starts at x = 1730, or at 1378 when a
		// right pane is open.
		int xAt = this.service.gameStateManager.getScreenWidth() - Utils.uiScale(190);
		if (this.service.guiSidePanelsService.activeRightPane != null) {
			xAt -= Utils.uiScale(352);
		}
		int yAt = this.yStart + Utils.uiScale(10);
		for (VisibleBlinkerItem visibleBlinker : visibleBlinkers) {

			LocalizableText titleText = Objects.requireNonNullElse(
					visibleBlinker.titleText, LocalizableText.T("Empty"));
			BlinkerGuiItem button = new BlinkerGuiItem(titleText, () -> {
				// Clearing the item fires a blinker update event; RedrawBlinkers answers it by
				// refreshing this container, which drops this button.
				this.service.blinkerService.clearItem(visibleBlinker);
				this.service.soundService.playSound("page_01");
				this.service.guiCreationService.showPopup(titleText, visibleBlinker.textText);
			});
			button.shape.x = xAt;
			button.shape.y = yAt;
			childItems.add(button);
			// The 40-unit step against the 34-unit button height leaves a 6-unit gap between
			// buttons.
			yAt += Utils.uiScale(40);
		}
	}

	@Override
	public void resize() {
		refresh();
	}

	@Override
	public void resetScale() {
		refresh();
	}

}
