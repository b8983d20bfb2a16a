/*
 * Drives keyboard selection within a KeyboardNavigationGroup. handleKeyboardNavigation turns
 * confirm, down and up keys into either a keyboardConfirm call or a move of the selection, while
 * the start and continue methods pick an initial item. Selection state lives on the items
 * themselves (isKeyboardSelected). The service only remembers the last selected item and its two
 * neighbours, so that after the list changes it can return to the same place, matched through
 * keyboardGetIdentity. Every selection goes through doSelect, which selects the item, refreshes
 * that memory and then notifies the group.
 */
package dot.controls;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.events.KeyPressedEvent;

import dalrovel.annotations.NotNull;
import dalrovel.input.KeyHandler;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;

public class KeyboardNavigationService {

    private final @NotNull GameContextService service;

    public KeyboardNavigationService(@NotNull GameContextService service) {
        this.service = service;
    }

    /**
     * Last item chosen through doSelect, plus the items directly before and after it in that list.
     * A neighbour is null at a list end, and all three are null before any selection.
     * getPreviousIndex uses them to find the old position again after the list has changed.
     */
    public KeyboardNavigable beforeTheLastSelected = null, theLastSelected = null, afterTheLastSelected = null;

    /**
     * Called only after a successful selection. In a list of 4, index 0 sets before to null and
     * after to item 1; index 3 sets after to null.
     */
    private void updateTheLastSelected(@NotNull List<@NotNull KeyboardNavigable> keyboardItems,
                                       @NotNull KeyboardNavigable selectedItem,
                                       int selectedIndex) {
        if (selectedIndex > 0) {
            beforeTheLastSelected = keyboardItems.get(selectedIndex - 1);
        } else {
            beforeTheLastSelected = null;
        }
        theLastSelected = selectedItem;
        if (selectedIndex < keyboardItems.size() - 1) {
            afterTheLastSelected = keyboardItems.get(selectedIndex + 1);
        } else {
            afterTheLastSelected = null;
        }
    }

    private void doSelect(@NotNull KeyboardNavigationGroup keyboardGroup,
                          @NotNull List<@NotNull KeyboardNavigable> keyboardItems,
                          int selectedIndex) {
        // Out-of-range indices are ignored silently, so nothing is selected, remembered or
        // reported.
        if ((selectedIndex < 0) || (selectedIndex >= keyboardItems.size())) {
            return;
        }

        KeyboardNavigable selectedItem = keyboardItems.get(selectedIndex);

        selectedItem.keyboardSelect();
        updateTheLastSelected(keyboardItems, selectedItem, selectedIndex);

        keyboardGroup.keyboardNavigableHasBeenSelected(selectedItem);
    }

    public void startKeyboardNavigation(@NotNull KeyboardNavigationGroup keyboardGroup) {
        startKeyboardNavigation(keyboardGroup, false);
    }

    public void startKeyboardNavigation(@NotNull KeyboardNavigationGroup keyboardGroup,
                                        boolean overrideSetting) {
        // Unless overrideSetting is true, nothing happens when the keyboardListNavigation setting
        // is off. continueKeyboardNavigation itself has no such check.
        if (!overrideSetting && !GameSettings.keyboardListNavigation) { return; }

        continueKeyboardNavigation(keyboardGroup);
    }

    public void continueKeyboardNavigation(@NotNull KeyboardNavigationGroup keyboardGroup) {
        List<KeyboardNavigable> keyboardItems = keyboardGroup.getKeyboardItems();

        if (keyboardItems.isEmpty()) { return; }

        // Falls back to the first item when none of the remembered items can be found in the
        // current list.
        int indexToSelect = 0;
        int previousIndex = getPreviousIndex(keyboardItems);
        if (previousIndex > -1) {
            indexToSelect = previousIndex;
        }

        doSelect(keyboardGroup, keyboardItems, indexToSelect);
    }

    public void handleKeyboardNavigation(KeyPressedEvent event, @NotNull KeyboardNavigationGroup keyboardGroup) {
        KeyBindings keyBindings = service.keyBindings;
        KeyHandler keyHandler = service.keyHandler;

        List<KeyboardNavigable> keyboardItems = keyboardGroup.getKeyboardItems();

        if (keyboardItems.isEmpty()) { return; }

        int keyCode = event.keyEvent.getKeyCode();

        // Confirm acts only on the currently selected item and never changes the selection. With
        // nothing selected, the key does nothing.
        if (keyBindings.isMatch(keyCode, "uiConfirm", "uiConfirmAlt")) {
            int selectedIndex = getSelectedIndex(keyboardItems);

            if (selectedIndex > -1) {
                keyboardItems.get(selectedIndex).keyboardConfirm();
            }
            return;
        }

        int keyboardItemsSize = keyboardItems.size();
        int selectedIndex;
        int newIndex;

        // Ctrl moves by 5 and Ctrl+Shift by 25. Shift alone jumps to the last item (down) or the
        // first item (up).
        boolean isCtrl = keyHandler.isPressed(KeyEvent.VK_CONTROL);
        boolean isShift = keyHandler.shift;

        if (keyBindings.isMatch(keyCode,"uiDown", "moveSouth", "moveSouthAlt", "hotBarActivate")) {
            // Steps wrap around the ends of the list
            selectedIndex = getSelectedIndex(keyboardItems);

            // With nothing selected, down starts at the first item. A remembered position found
            // further below may replace this.
            if (selectedIndex <= -1) {
                newIndex = 0;
            } else {
                if (isCtrl) {
                    if (isShift) { newIndex = selectedIndex + 25; }
                    else { newIndex = selectedIndex + 5; }
                } else {
                    if (isShift) { newIndex = keyboardItemsSize - 1; }
                    else { newIndex = selectedIndex + 1; }
                }

                // floorMod wraps the step: with 10 items, Ctrl-down from index 8 gives 13, and 13
                // mod 10 is 3.
                newIndex = Math.floorMod(newIndex, keyboardItemsSize);
            }
        } else if (keyBindings.isMatch(keyCode,"uiUp", "moveNorth", "moveNorthAlt")) {
            selectedIndex = getSelectedIndex(keyboardItems);

            if (selectedIndex <= -1) {
                newIndex = keyboardItemsSize - 1;
            } else {
                if (isCtrl) {
                    if (isShift) { newIndex = selectedIndex - 25; }
                    else { newIndex = selectedIndex - 5; }
                } else {
                    if (isShift) { newIndex= 0; }
                    else { newIndex = selectedIndex - 1; }
                }

                // With 10 items, Ctrl-up from index 2 gives -3, which floorMod turns into 7, where
                // % would give -3.
                newIndex = Math.floorMod(newIndex, keyboardItemsSize);
            }
        } else { return; }

        // The old item is deselected before the new one is selected, so a single selection moves
        // rather than multiplies.
        if (selectedIndex > -1) {
            keyboardItems.get(selectedIndex).keyboardDeselect();
        }

        // When nothing was selected, a remembered position overrides the default first or last
        // item, so navigation resumes where it last left off.
        if (selectedIndex <= -1) {
            int previousIndex = getPreviousIndex(keyboardItems);
            if (previousIndex > -1) { newIndex = previousIndex; }
        }

        doSelect(keyboardGroup, keyboardItems, newIndex);
    }

    /**
     * Looks up the remembered items in the current list by identity. It returns the index of the
     * last selected item if present, else the one before it, else the one after it, else -1. For
     * example, if the last selected item was removed but its predecessor is now at index 4, the
     * result is 4.
     */
    private int getPreviousIndex(@NotNull List<@NotNull KeyboardNavigable> keyboardItems) {
        Object identityBeforeSelected = null;
        Object identitySelected = null;
        Object identityAfterSelected = null;

        if (beforeTheLastSelected != null) {
            identityBeforeSelected = beforeTheLastSelected.keyboardGetIdentity();
        }

        if (theLastSelected != null) {
            identitySelected = theLastSelected.keyboardGetIdentity();
        }

        if (afterTheLastSelected != null) {
            identityAfterSelected = afterTheLastSelected.keyboardGetIdentity();
        }

        int indexBeforeSelected = -1;
        int indexSelected = -1;
        int indexAfterSelected = -1;

        for (int i = 0; i < keyboardItems.size(); i++) {
            KeyboardNavigable keyboardItem = keyboardItems.get(i);
            Object identity = keyboardItem.keyboardGetIdentity();

            // The else-if chain lets each list entry fill only one role, checked in the order
            // before, selected, after. If several entries share an identity, the later index wins.
            if (Objects.equals(identity, identityBeforeSelected)) {
                indexBeforeSelected = i;
            } else if (Objects.equals(identity, identitySelected)) {
                indexSelected = i;
            } else if (Objects.equals(identity, identityAfterSelected)) {
                indexAfterSelected = i;
            }
        }

        if (indexSelected != -1) { return indexSelected; }

        if (indexBeforeSelected != -1) { return indexBeforeSelected; }

        return indexAfterSelected;
    }

    /**
     * Returns the first item that reports itself selected, or null when none does.
     */
    public static KeyboardNavigable getSelected(@NotNull List<@NotNull KeyboardNavigable> keyboardItems) {
        for (KeyboardNavigable keyboardItem : keyboardItems) {
            if (keyboardItem.isKeyboardSelected()) { return keyboardItem; }
        }

        return null;
    }

    /**
     * Same scan as getSelected but yields the index, with -1 meaning no selection.
     */
    private static int getSelectedIndex(@NotNull List<@NotNull KeyboardNavigable> keyboardItems) {
        for (int i = 0; i < keyboardItems.size(); i++) {
            if (keyboardItems.get(i).isKeyboardSelected()) { return i; }
        }

        return -1;
    }

}
