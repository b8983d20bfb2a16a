package dot.data.skills;

import dot.GameContextService;
import dot.data.events.PlayerReadsUnreadBookEvent;
import dot.data.items.ItemInteractionService;

import dalrovel.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tracks which books the player has marked as read.
 * Serialized as part of a save file.
 */
public class PlayerBooks implements Serializable {
    
    private static final long serialVersionUID = -3309565068503522360L;
    /**
     * Holds book keys. markAsStudied keeps them free of duplicates.
     */
    private ArrayList<String> readBooks = new ArrayList<String>();

    /**
     * Checks if the book with the given key has been marked as studied.
     * @param bookKey the key of the book.
     * @return true if the book is in the list of read books.
     */
    public boolean isStudied(String bookKey) {
    	
        if (readBooks.contains(bookKey)) { return true; }
        
        return false;
    }
    
    /**
     * Marks a book as studied.
     * 
     * @param bookKey the item key of the book
     * @return true if the book has been newly marked as read.
     */
    public boolean markAsStudied(String bookKey) {
    	
        GameContextService service = GameContextService.serviceLocator;
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        
        // The duplicate check comes before the side effects, so the inventory refresh and the
        // event fire only once per book.
        if (readBooks.contains(bookKey)) { return false; }
        
        readBooks.add(bookKey);
        // The inventory read state is refreshed before listeners receive the event.
        itemInteractionService.refreshInventoryItemRead();
        EventBus.fire(new PlayerReadsUnreadBookEvent(bookKey));
        
        return true;
    }
}
