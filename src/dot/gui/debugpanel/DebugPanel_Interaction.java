/*
 * Adapts DebugPanelOpenCloseEvent into a visibility toggle for one DebugPanel: each consumed event
 * flips the panel between shown and hidden.
 */
package dot.gui.debugpanel;

import dot.events.DebugPanelOpenCloseEvent;
import dot.items.IConsumes;

import lombok.val;

public class DebugPanel_Interaction {
	private DebugPanel debugPanel;

	public DebugPanel_Interaction(DebugPanel debugPanel) {
		this.debugPanel = debugPanel;
	}

	public IConsumes<DebugPanelOpenCloseEvent> debugPanelOpenClose() {
		// Captures the outer instance for use inside the anonymous class.
		val parent = this;
		return new IConsumes<DebugPanelOpenCloseEvent>() {
			@Override
			public void consumeEvent(DebugPanelOpenCloseEvent event) {
				parent.debugPanel.setVisible(!parent.debugPanel.isVisible());
			}
		};
	}

}
