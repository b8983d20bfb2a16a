/*
 * Listens on the event bus for card presses once subscribe has been called. For each event it runs
 * the card's command if there is one, then closes the pane it was given. It does not check which
 * pane the pressed card came from, so it reacts to every such event.
 */
package dot.gui.cardselection.interaction;

import dot.GameContextService;
import dot.gui.cardselection.CardSelectionPane;
import dot.gui.cardselection.events.PlayerSelectionPaneCardSelectedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class CardSelection implements IConsumes<PlayerSelectionPaneCardSelectedEvent>, ISubscribes {

    private static final long serialVersionUID = 1533657463946389791L;

    private final GameContextService service;
    private final CardSelectionPane cardSelectionPane;

    public CardSelection(CardSelectionPane cardSelectionPane, GameContextService service) {
        this.service = service;
        this.cardSelectionPane = cardSelectionPane;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerSelectionPaneCardSelectedEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerSelectionPaneCardSelectedEvent event) {
        // A card without a command only closes the pane.
        if (event.card.command != null) {
            event.card.command.execute();
        }
        // A null pane is allowed, and then only the command runs.
        if (this.cardSelectionPane != null) {
            this.cardSelectionPane.close();
        }
    }
}
