/*
 * Side pane that holds a CharacterStats child and caches its own background and "Stats" title as
 * an image. resize sizes the pane from the screen and redraws it. Wisdom-gain and
 * stat-recalculation events reach it through StatsPaneInteraction, and the subscriptions are
 * removed when the pane closes.
 */
package dot.gui.sidepanes.stats;

import dot.GameContextService;
import dot.events.PlayerGainedWisdomEvent;
import dot.events.PlayerStatsRecalculatedEvent;
import dot.gui.UxSidePane;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class StatsPane extends UxSidePane implements ScreenSizeDependent, Redrawable {
    private final CharacterStats characterStats;
    protected ScreenInfo screenInfo;
    protected GameContextService gameContextService;

    private BufferedImage image;

	public StatsPane(ScreenInfo info, GameContextService gameContextService) {
		super(new Rectangle(0,0,352,400));
		
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);

		this.screenInfo = info;
		this.gameContextService = gameContextService;
		// The child is inset 18 scaled pixels and is 34 scaled pixels narrower than the pane. Its
		// height of 200 and its y are replaced by resize.
		this.characterStats = new CharacterStats(gameContextService,screenInfo, this.shape.x + Utils.uiScale(18), this.shape.y, this.shape.width - Utils.uiScale(34), 200);
		this.childItems.add(this.characterStats);

		// resize runs before the subscriptions, so the pane image already exists when the first
		// event arrives.
		resize();
		
		addEventHandlers();
	}

	private void addEventHandlers() {
		var eventListeners = new ArrayList<EventReference>();
		eventListeners.add(new EventReference(PlayerGainedWisdomEvent.class, StatsPaneInteraction.playerGainedWisdomEvent(StatsPane.this)));
		eventListeners.add(new EventReference(PlayerStatsRecalculatedEvent.class, StatsPaneInteraction.playerStatsRecalculated(StatsPane.this)));

		for (var eventListener : eventListeners) {
			eventListener.subscribe();
		}
		
		// Unsubscribing on close means a closed pane stops receiving wisdom and stats events.
		this.onCloseExtend(()->{
			for (var eventListener : eventListeners) {
				eventListener.unsubscribe();
			}
		});
	}

	public void refresh() {
		// The CharacterStats child is refreshed separately. The image built below holds only the
		// pane background and title.
		this.characterStats.refresh();
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(this.shape.width + Utils.uiScale(1), this.shape.height + Utils.uiScale(1), 6);
        var g2 = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g2);
        
        drawPaneBackground(g2);
        
        drawTitle(g2, GameContextService.L("Stats"), Utils.uiScale(48));
        g2.dispose();
        
        image = newImage;
	}

	@Override
    public void resize() {
		this.shape.height = getSidePaneHeight(this.screenInfo);
		// The child fills the pane from 71 scaled pixels below the top to 24 scaled pixels above
		// the bottom.
		this.characterStats.shape.height = this.shape.height - Utils.uiScale(95);
		this.characterStats.shape.y = this.shape.y + Utils.uiScale(71);
		
		this.move(0, 0);
		this.refresh();
		redrawBackground = true;
    }
	

	@Override
	protected void _draw(Graphics2D g) {
		if (image == null) {
			return;
		}
		g.drawImage(image,shape.x,shape.y,null);
	}
	
	@Override
	public void redraw() {
		// Entry point used when the pane is taken from the RedrawQueue.
		refresh();
	}
}
