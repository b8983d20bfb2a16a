/*
 * Option whose value is one item from a fixed list, chosen by the item's key; applying runs the
 * selected item's own action.
 */
package dot.options;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class DefinedOptionDropDown extends DefinedOption {
	public boolean hideName;
	public final ArrayList<DefinedOptionItem> items;
	/**
	 * Also the starting selection, so getSelectedItem returns null at first if this is null.
	 */
	public final DefinedOptionItem defaultItem;
	private DefinedOptionItem selectedItem;

	public DefinedOptionDropDown(String key, LocalizableText name, ArrayList<DefinedOptionItem> items,
			DefinedOptionItem defaultItem) {
		super(key, name);
		this.items = items;
		this.defaultItem = defaultItem;
		this.selectedItem = defaultItem;
	}

	@Override
	public void set(String key) {
		// Selecting the current key again is a no-op, and an unknown key is ignored, which leaves
		// both the selection and the change flag as they were.
		if (selectedItem != null && selectedItem.key.equals(key)) return;
		DefinedOptionItem matching = items.stream().filter(x -> x.key.equals(key)).findFirst().orElse(null);
		if (matching == null || selectedItem == matching) return;
		this.hasChanged = true;
		this.selectedItem = matching;
	}

	@Override
	public void apply() {
		// Nothing happens when there is no selection or the selected item has no action.
		if (selectedItem == null || selectedItem.applyAction == null) return;
		selectedItem.applyAction.execute();
	}

	@Override
	public String getSelectedItem() {
		if (selectedItem == null) return null;
		return selectedItem.key;
	}
}
