/*
 * One choice within a dropdown option: a key, a description, an optional check for whether the
 * choice is enabled, an optional tooltip factory, and the action that runs when the choice is
 * applied.
 */
package dot.options;

import dot.gui.TooltipCreator;

import dalrovel.ICommand;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public class DefinedOptionItem {
	@NotNull
	public final String key;
	@NotNull
	public final LocalizableText description;
	/**
	 * Null means the item is always enabled.
	 */
	public final Supplier<Boolean> enabledCheck;
	/**
	 * Called with this item and the enabled flag to build its tooltip.
	 */
	public final BiFunction<DefinedOptionItem, Boolean, TooltipCreator> tooltipProvider;
	public final ICommand applyAction;

	public DefinedOptionItem(@NotNull String key, @NotNull LocalizableText description,
	                         Supplier<Boolean> enabledCheck, BiFunction<DefinedOptionItem, Boolean, TooltipCreator> tooltipProvider,
	                         ICommand applyAction) {
		this.key = key;
		this.description = description;
		this.enabledCheck = enabledCheck;
		this.tooltipProvider = tooltipProvider;
		this.applyAction = applyAction;
	}

	/**
	 * Shorthand for an item with no enabled check and no tooltip.
	 */
	public DefinedOptionItem(@NotNull String key, @NotNull LocalizableText description, ICommand applyAction) {
		this(key, description, null, null, applyAction);
	}

	public boolean isEnabled() {
		if (enabledCheck == null) return true;
		return enabledCheck.get();
	}

	public TooltipCreator provideTooltip(Boolean enabled) {
		// Returns null when no tooltip provider is set.
		if (tooltipProvider == null) return null;
		return tooltipProvider.apply(this, enabled);
	}
}
