/*
 * Builds the event consumers that StatsPane subscribes. Both do nothing while the pane is hidden.
 * A wisdom gain refreshes the pane at once, while a stats recalculation only queues it on
 * RedrawQueue under the key "StatsPane" for a later redraw.
 */
package dot.gui.sidepanes.stats;

import dot.events.PlayerGainedWisdomEvent;
import dot.events.PlayerStatsRecalculatedEvent;
import dot.items.IConsumes;
import dot.render.RedrawQueue;

public class StatsPaneInteraction {
	public static IConsumes<PlayerGainedWisdomEvent> playerGainedWisdomEvent(StatsPane parent) {
		return new IConsumes<PlayerGainedWisdomEvent>() {
			@Override
			public void consumeEvent(PlayerGainedWisdomEvent e) {
				if (parent.isVisible()) {
					parent.refresh();
				}
			}
		};
	}
	
	public static IConsumes<PlayerStatsRecalculatedEvent> playerStatsRecalculated(StatsPane parent) {
		return new IConsumes<PlayerStatsRecalculatedEvent>() {
			@Override
			public void consumeEvent(PlayerStatsRecalculatedEvent e) {
				if (parent.isVisible()) {
					RedrawQueue.add("StatsPane", parent);
				}
			}
		};
	}
	

}
