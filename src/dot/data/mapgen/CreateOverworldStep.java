/*
 * Serializable base for one step of overworld creation. Subclasses do their work in execute
 * against a shared creation context and supply a key and a description. stop only raises the
 * protected quit flag, which subclasses can read.
 */
package dot.data.mapgen;

import dot.loading.loaders.worldmap.CreateOverworldContext;

import dalrovel.localization.LocalizableText;

import java.io.Serializable;

public abstract class CreateOverworldStep implements Serializable {
	private static final long serialVersionUID = -4524262470510212496L;

	// ============================================================
	// Fields
	// ============================================================

	protected boolean quit;

	// ============================================================
	// Overridable
	// ============================================================

	public void stop() {
		// Nothing here interrupts execute; the flag has an effect only where a subclass checks
		// quit.
		this.quit = true;
	}

	public abstract void execute(CreateOverworldContext context);

	// ============================================================
	// Getters
	// ============================================================

	public abstract String getKey();

	public abstract String getDescription();

	public LocalizableText getDescriptionText() {
		// Wraps whatever getDescription returns into localizable text on each call, so subclasses
		// only provide the plain string.
		String description = this.getDescription();
		return LocalizableText.T(description);
	}
}
