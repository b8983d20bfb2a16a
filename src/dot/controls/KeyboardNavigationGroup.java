/*
 * Lets a UI container take part in keyboard navigation, either directly or by forwarding to
 * another group. Each default method first asks keyboardDelegate. When that returns a group, the
 * call is forwarded there and that group repeats the check, so a chain ends at the first group
 * with no delegate. A group without a delegate registers itself with the keyboard navigation
 * service and sends key presses to it. It handles the compareItems key itself by running the
 * selected item's tooltip action.
 */
package dot.controls;

import dot.GameContextService;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;

import dalrovel.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public interface KeyboardNavigationGroup
{
    /**
     * Null means this group handles navigation itself.
     */
    default KeyboardNavigationGroup keyboardDelegate()
    {
        return null;
    }

    public default @NotNull
    List<@NotNull KeyboardNavigable> getKeyboardItems()
    {
        KeyboardNavigationGroup delegate = keyboardDelegate();

        if (delegate != null)
        {
            return delegate.getKeyboardItems();
        }

        // With no delegate and no override, the group has no items, so the tooltip and finish
        // calls do nothing.
        return Collections.emptyList();
    }

    public default void startKeyboardNavigation()
    {
        GameContextService service = GameContextService.serviceLocator;
        KeyboardNavigationService keyboardNavigationService = service.keyboardNavigationService;

        KeyboardNavigationGroup delegate = keyboardDelegate();

        if (delegate != null)
        {
            delegate.startKeyboardNavigation();
            return;
        }

        keyboardNavigationService.startKeyboardNavigation(this);
    }

    public default void keyboardNavigableHasBeenSelected(@NotNull KeyboardNavigable keyboardNavigable)
    {
        KeyboardNavigationGroup delegate = keyboardDelegate();

        // Without a delegate this does nothing; groups that need the notification override it.
        if (delegate != null)
        {
            delegate.keyboardNavigableHasBeenSelected(keyboardNavigable);
        }
    }

    public default void checkKeyboardInfoTooltip()
    {
        KeyboardNavigationGroup delegate = keyboardDelegate();

        if (delegate != null)
        {
            delegate.checkKeyboardInfoTooltip();
            return;
        }

        List<KeyboardNavigable> keyboardItems = getKeyboardItems();
        KeyboardNavigable keyboardItem = KeyboardNavigationService.getSelected(keyboardItems);

        if (keyboardItem != null)
        {
            keyboardItem.keyboardCheckInfoTooltip();
        }
    }

    public default void finishKeyboardNavigation()
    {
        KeyboardNavigationGroup delegate = keyboardDelegate();

        if (delegate != null)
        {
            delegate.finishKeyboardNavigation();
            return;
        }

        // Ending navigation deselects every item, not only the selected one.
        List<KeyboardNavigable> keyboardItems = getKeyboardItems();

        for (KeyboardNavigable keyboardItem : keyboardItems)
        {
            keyboardItem.keyboardDeselect();
        }
    }

    public default void keyboardKeyPressed(KeyPressedEvent event)
    {
        GameContextService service = GameContextService.serviceLocator;
        KeyBindings keyBindings = service.keyBindings;
        KeyboardNavigationService keyboardNavigationService = service.keyboardNavigationService;

        KeyboardNavigationGroup delegate = keyboardDelegate();

        if (delegate != null)
        {
            delegate.keyboardKeyPressed(event);
            return;
        }

        int keyCode = event.keyEvent.getKeyCode();

        // The compareItems key is consumed here: it runs the selected item's tooltip check, and
        // the service never sees the press.
        if (keyBindings.isMatch(KeyBindings.compareItems, keyCode))
        {
            checkKeyboardInfoTooltip();
            return;
        }

        keyboardNavigationService.handleKeyboardNavigation(event, this);
    }

    public default void keyboardKeyReleased(KeyReleasedEvent event)
    {
        KeyboardNavigationGroup delegate = keyboardDelegate();

        if (delegate != null)
        {
            delegate.keyboardKeyReleased(event);
            return;
        }

        GameContextService service = GameContextService.serviceLocator;
        KeyBindings keyBindings = service.keyBindings;

        int keyCode = event.keyEvent.getKeyCode();

        // Releasing compareItems runs the same tooltip check, so the selected item's tooltip
        // action runs on both press and release; other releases do nothing.
        if (keyBindings.isMatch(KeyBindings.compareItems, keyCode))
        {
            checkKeyboardInfoTooltip();
            return;
        }
    }
}
