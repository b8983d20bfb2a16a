/*
 * Event fired on the EventBus when a filled SelectedPerkItem is pressed. It carries the slot so
 * the listener knows which one to clear.
 */
package dot.gui.charactercreation.selecttraits.events;

import dot.gui.charactercreation.selecttraits.SelectedPerkItem;

public class PerkListItemDeselected {

    public final SelectedPerkItem selectedPerkItem;

    public PerkListItemDeselected(SelectedPerkItem perkListItem) {
        this.selectedPerkItem = perkListItem;
    }
}
