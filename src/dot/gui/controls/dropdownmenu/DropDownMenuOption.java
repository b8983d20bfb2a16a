/*
 * Holds one immutable drop-down entry: a localized label, the key matched against the menu's
 * selectedKey, an enabled flag and an optional tooltip creator.
 */
package dot.gui.controls.dropdownmenu;

import dot.gui.TooltipCreator;

import dalrovel.annotations.NotNull;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

public class DropDownMenuOption {
	@NotNull
	public final LocalizableText description;
	@NotNull
	public final String key;
	public final boolean enabled;
	public final TooltipCreator tooltipCreator;

	public DropDownMenuOption(@NotNull LocalizableText description, @NotNull String key, boolean enabled, TooltipCreator tooltipCreator) {
		this.description = description;
		this.key = key;
		this.enabled = enabled;
		this.tooltipCreator = tooltipCreator;
	}

	/**
	 * Returns null when no creator is set. DropDownMenuDropDown treats null as no tooltip and
	 * clears any tooltip it showed before.
	 */
	public UxConcreteElement getTooltip(UxConcreteElement parent, int xAt, int yAt) {
		if (this.tooltipCreator == null) {
			return null;
		}

		return this.tooltipCreator.create(parent, xAt, yAt);
	}
}
