/*
 * One timed step in a linked chain: its length, the step after it, and an optional callback given
 * the elapsed time.
 */
package dot.gui.dream;

import dalrovel.IUpdater;

public class DreamPaneAnimationStage {

	public final double length;
	private final IUpdater updater;
	public DreamPaneAnimationStage nextStage;

	public DreamPaneAnimationStage(double length, IUpdater updater) {
		this.length = length;
		this.updater = updater;
	}

	public void update(double delta) {
		if (updater == null)
			return;
		updater.update(delta);
	}
}
