/*
 * Holds one accepted quest: who gave it and where, its current stage and a journal of earlier
 * stages. addJournalLog numbers each entry one past the highest counter so far. buildLogList
 * merges the journal with the current stage and sorts the result newest first. readObject rebuilds
 * the localizable text fields from their plain strings when a stream lacks them.
 */
package dot.quests.data;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Quest implements Serializable {
    private static final long serialVersionUID = -8990060446770081727L;

    public String key;

    /**
     * A value of -1 or less means no NPC, and getProtectedNpcs then returns an empty list.
     */
    public final int npcEntityId;

    public final int startingZoneId;

    public String title;
    public LocalizableText titleText;
    /**
     * Plain copy of the localized text taken at construction, or null when no text was given.
     */
    public final String startingLocationName;
    public LocalizableText startingLocationNameText;
    public final int startLocationEntityId;
    
    public QuestStage currentStage;
    public ArrayList<QuestPreviousStage> journalLogs;

    public int reputationLoseAmount;
    
    public Object questContext;

    public Quest(String key, int npcEntityId, int startingZoneId, int startLocationEntityId, LocalizableText startingLocationNameText) {
        this.npcEntityId = npcEntityId;
        this.key = key;
        this.startingZoneId = startingZoneId;
        if (startingLocationNameText == null) {
            this.startingLocationName = null;
        } else {
            this.startingLocationName = startingLocationNameText.localText();
        }
        this.startingLocationNameText = startingLocationNameText;
        this.startLocationEntityId = startLocationEntityId;
        this.journalLogs = new ArrayList<>();
        this.showCompleted = false;
        // Each quest gets its own reputation penalty between 5 and 7 from Utils.randInt.
        this.reputationLoseAmount = Utils.randInt(5, 7);
    }
    
    public Quest(String key, QuestOffer offer) {
    	// Copies the giver, zone, location and location name from the offer.
    	this(key, offer.npcEntityId, offer.startingZoneId, offer.startLocationEntityId, offer.startingLocationNameText);
    }

    public boolean showCompleted;

    public void addJournalLog(LocalizableText text, long time) {
        // Counter is the highest existing stageCounter plus one, so an empty journal gives 1 and
        // counters 1 and 2 give 3.
        int previousStageCounter = this.journalLogs.stream().mapToInt(stage -> stage.stageCounter).max().orElse(0);
        QuestPreviousStage previousStage = new QuestPreviousStage(text, time, previousStageCounter + 1);
        this.journalLogs.add(previousStage);
    }

    // Journal entries plus the current stage (if not already logged), newest first
    public ArrayList<QuestPreviousStage> buildLogList() {
        // Works on a copy, so journalLogs itself never gains the current stage.
        ArrayList<QuestPreviousStage> logs = new ArrayList<>(this.journalLogs);
        if (this.currentStage != null
                && !logs.stream().anyMatch(x -> StringUtils.isEqual(x.description, this.currentStage.description))) {
            int previousStageCounter = logs.stream().mapToInt(stage -> stage.stageCounter).max().orElse(0);
            QuestPreviousStage previousStage = new QuestPreviousStage(this.currentStage.descriptionText,
                    this.currentStage.startTime, previousStageCounter + 1);
            logs.add(previousStage);
        }
        // Reversing the comparator puts the latest startTime first, and within one time the higher
        // counter first.
        ArrayList<QuestPreviousStage> sorted = logs.stream().sorted(QuestPreviousStage.comparator.reversed())
                .collect(Utils.toArrayList());
        return sorted;
    }

    public boolean isAtStage(Class<?> classType) {
        if (this.currentStage == null) { return false; }

        // isInstance also matches subclasses of classType.
        return classType.isInstance(this.currentStage);
    }

    public List<Integer> getProtectedNpcs() {
        ArrayList<Integer> list = new ArrayList<>();
        if (npcEntityId > -1) { list.add(npcEntityId); }

        return list;
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        // Builds compatible text from the plain strings when the stream carried no text objects.
        if (this.titleText == null) { this.titleText = LocalizableText.getCompatible(title); }
        if (this.startingLocationNameText == null) { this.startingLocationNameText = LocalizableText.getCompatible(startingLocationName); }
    }

}
