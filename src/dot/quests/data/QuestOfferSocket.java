/*
 * Records which quest offer currently fills a slot and when it was last refreshed, rescaling that
 * time on load.
 */
package dot.quests.data;

import dot.data.dates.WorldTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class QuestOfferSocket implements Serializable {
    private static final long serialVersionUID = -5539169524756044134L;

    /**
     * Id of the current quest offer.
     */
    public int currentOfferId;
    
    /**
     * The time the quest was last refreshed.
     */
    public long refreshTime;

    public QuestOfferSocket(int currentOfferId, long refreshTime) {
    	this.currentOfferId = currentOfferId;
    	this.refreshTime = refreshTime;
    }
    
    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        // Converts the stored tick count with WorldTime.adjustTicksToNewDaysPerYear on every load.
        refreshTime = WorldTime.adjustTicksToNewDaysPerYear(refreshTime);
    }

}
