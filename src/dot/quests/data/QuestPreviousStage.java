/*
 * Snapshot of one quest stage for the journal: its description, start tick and an order counter.
 * The comparator sorts by start time, then by counter.
 */
package dot.quests.data;

import dot.data.dates.WorldTime;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;

public class QuestPreviousStage implements Serializable {
    private static final long serialVersionUID = -2207108038379699205L;
    
    public String description;
    public LocalizableText descriptionText;
    public long startTime;
    
    /**
     * Ascending by startTime, with stageCounter breaking ties; Quest.buildLogList reverses it to
     * put the newest first.
     */
    public static final Comparator<QuestPreviousStage> comparator = Comparator.comparingLong((QuestPreviousStage stage) -> stage.startTime).thenComparingInt((stage) -> stage.stageCounter);
    
    /**
     * The two-argument constructor leaves this at 0.
     */
    public int stageCounter = 0;
    
    
    public QuestPreviousStage(LocalizableText descriptionText, long startTime) {
    	// description keeps only the root text, and stays null when no text is given.
    	if(descriptionText != null) { this.description = descriptionText.rootText(); }
    	this.descriptionText = descriptionText;
        this.startTime = startTime;
    }
    
    public QuestPreviousStage(LocalizableText descriptionText, long startTime, int stageCounter) {
        this(descriptionText, startTime);
        
        this.stageCounter = stageCounter;
        
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        if(this.descriptionText == null) { this.descriptionText = LocalizableText.getCompatible(this.description); }

        // Start ticks are rescaled on every load, like QuestOfferSocket.refreshTime.
        this.startTime = WorldTime.adjustTicksToNewDaysPerYear(this.startTime);
    }
}
