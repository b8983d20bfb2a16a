/*
 * Holds one final string key naming the book that this reading event refers to.
 */
package dot.data.events;

public class PlayerReadsUnreadBookEvent {
    public final String bookKey;

    public PlayerReadsUnreadBookEvent(String bookKey) {
        this.bookKey = bookKey;
    }

}
