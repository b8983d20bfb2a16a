/*
 * Base for closable GUI elements: close hides the element once and runs the actions collected for
 * it. Subclasses add actions through onCloseExtend, which chains them so each runs after the
 * earlier ones. Event handlers set up here are subscribed at once and unsubscribed by such an
 * action. Handlers returned from getEventHandlers are wired up during construction.
 */
package dot.gui;

import dot.controls.KeyboardNavigationGroup;

import dalrovel.ICommand;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.UxConcreteElement;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

/**
 * An element that can be closed; closing runs an on-close action so that other elements can be removed along with it.
 */
public abstract class UxClosableElement extends UxConcreteElement {

    /**
     * Chained close actions; null until the first onCloseExtend.
     */
    private ICommand onClose;
    private boolean didClose = false;

    public UxClosableElement(Rectangle shape) {
        super(shape);
        
        // getEventHandlers runs from this constructor, before a subclass's field initializers and
        // constructor body, so overrides must not depend on subclass fields.
        var eventHandlers = getEventHandlers();
        
        if (eventHandlers != null) {
            setUpEventHandlers(eventHandlers);
        }
    }

    public void close() {
        // Repeat calls do nothing. When no action was ever registered, close only hides the
        // element, and _onClose and keyboard navigation cleanup are skipped too.
        if (didClose) {
            return;
        }
        
        didClose = true;
        
        visible = false;
        
        if (onClose == null) {
            return;
        }
        
        // _onClose runs before the chained actions, and keyboard navigation is finished last.
        _onClose();
        onClose.execute();
        
        if (this instanceof KeyboardNavigationGroup) {
            KeyboardNavigationGroup keyboardNavigationGroup = (KeyboardNavigationGroup)this;
            keyboardNavigationGroup.finishKeyboardNavigation();
        }
    }
    
    /** Override to close other elements.
     */
    protected void _onClose() {
        
    }

    /** Add an additional action to onclose
     * 
     * @param onCloseExtend 
     */
    public void onCloseExtend(ICommand onCloseExtend) {
        if (this.onClose == null) {
            this.onClose = onCloseExtend;
            return;
        }
        
        // Captures the current chain so the new action runs after all earlier ones, in
        // registration order.
        var current = this.onClose;
        
        this.onClose = () -> {
            current.execute();
            onCloseExtend.execute();
        };
    }

    /**
     * Subscribes each handler now and registers a close action that unsubscribes them.
     */
    public void setUpEventHandlers(Collection<EventReference<?>> eventHandlers) {
        for (var eventHandler : eventHandlers) {
            eventHandler.subscribe();
        }
        
        onCloseExtend(() -> {
            for (var eventHandler : eventHandlers) {
                eventHandler.unsubscribe();
            }
        });
    }
    
    public void setUpEventHandlers(EventReference<?>... eventHandlers) {
        for (var eventHandler : eventHandlers) {
            eventHandler.subscribe();
        }
        
        onCloseExtend(() -> {
            for (var eventHandler : eventHandlers) {
                eventHandler.unsubscribe();
            }
        });
    }
    
    public void setUpEventHandlers(Object... args) {
        List<EventReference<?>> eventHandlers = EventReference.listOf(args);
        setUpEventHandlers(eventHandlers);
    }
    
    /** Override to return event handlers that are subscribed on construction and unsubscribed on close.
     */
    protected Collection<EventReference<?>> getEventHandlers() {
        return null;
    }
}
