/*
 * Pairs a localizable label with the command to run. ContextMenu turns each option into one
 * ContextMenuLink.
 */
package dot.gui.contextmenu;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class ContextMenuOption {

    public LocalizableText text;
    public ICommand command;

    public ContextMenuOption(LocalizableText text, ICommand command) {
        this.text = text;
        this.command = command;
    }
}
