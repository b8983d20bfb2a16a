/*
 * Posted on the event bus when a card is pressed, and carries that card's data.
 */
package dot.gui.cardselection.events;

import dot.gui.cardselection.CardSelectionData;

public class PlayerSelectionPaneCardSelectedEvent {

    public final CardSelectionData card;

    public PlayerSelectionPaneCardSelectedEvent(CardSelectionData card) {
        this.card = card;
    }
}
