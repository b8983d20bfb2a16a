/*
 * Event payload carrying the PerkListItem it concerns, so subscribers can tell which list entry it
 * refers to.
 */
package dot.gui.charactercreation.selecttraits.events;

import dot.gui.charactercreation.selecttraits.PerkListItem;

public class PerkListItemSelected {

    public final PerkListItem perkListItem;

    public PerkListItemSelected(PerkListItem perkListItem) {
        this.perkListItem = perkListItem;
    }
}
