/*
 * Base for a keyed hook whose update adds context menu options for an inventory item, given the
 * entity using it.
 */
package dot.data;

import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.gui.contextmenu.ContextMenuOption;

import java.util.ArrayList;

public abstract class ItemUseExtender
{
	public ItemUseExtender(String key)
	{
		super();
		this.key = key;
	}

	public String key;
	
	/**
	 * Process popup menu options
	 */
	public abstract void update(InventoryItem item, ArrayList<ContextMenuOption> options, Entity useEntity);
}
