/*
 * Holds a card's caption, its optional command and an image key that the constructor leaves null.
 */
package dot.gui.cardselection;

import dalrovel.ICommand;

public class CardSelectionData {

    public ICommand command;
    public String text;
    public String imageKey;

    public CardSelectionData(String text, ICommand command) {
        this.text = text;
        this.command = command;
    }

}
