/*
 * Event object carrying the loadout chosen in the background list.
 */
package dot.gui.charactercreation.selectbackground.events;

import dot.data.loadouts.LoadoutData;

public class BackgroundListItemSelected {
    public final LoadoutData item;

    public BackgroundListItemSelected(LoadoutData item){
        this.item = item;
    }
}
