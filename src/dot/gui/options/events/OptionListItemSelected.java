/*
 * Event carrying the list item the options pane should switch to.
 */
package dot.gui.options.events;

import dot.gui.options.OptionListItem;

public class OptionListItemSelected
{
	public final OptionListItem item;

	public OptionListItemSelected(OptionListItem item)
	{
		this.item = item;
	}
}
