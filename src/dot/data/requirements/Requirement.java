/*
 * Base for ability requirements. Each subclass passes a fixed description to the constructor and
 * supplies plain tooltip text and a check. A subclass may also replace the localized text, the
 * wiki text or the tooltip drawing.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;

import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.io.Serializable;

public abstract class Requirement implements Serializable {
	private static final long serialVersionUID = 1L;

	@NotNull
	public final String description;

	public Requirement(@NotNull String description) {
		this.description = description;
	}

	public abstract String getTooltipText();

	/**
	 * The default localized text wraps whatever getTooltipText returns, including null from
	 * subclasses that have no text.
	 */
	public LocalizableText getTooltipTextText() {
		String tooltipText = getTooltipText();
		return LocalizableText.T(tooltipText);
	}

	/**
	 * Wiki text defaults to the plain tooltip text.
	 */
	public String getWikiText() {
		return getTooltipText();
	}

	/**
	 * showMessage lets the caller ask for failure notices; each subclass decides whether to honour
	 * it.
	 */
	public abstract boolean check(GameContextService services, AbilityData ability, Entity entity,
			boolean showMessage);

	// used on UI rendering of ability tooltip, to allow for overriding
	// rendering
	public boolean hasCustomToolTipRendering() {
		return false;
	}

	// should return y for drawing
	public int drawRequirement(Graphics2D g, int yAt) {
		return yAt;
	}
}
