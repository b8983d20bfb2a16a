package dot.gui.options.events;

/**
 * Carries no data. OptionsPane only enables Apply on receiving it.
 */
public class OptionChangedEvent
{
	// Marks an option as changed, so the options can be applied.
	public OptionChangedEvent () {}
}
