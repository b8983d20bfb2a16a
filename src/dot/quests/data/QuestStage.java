package dot.quests.data;

import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.data.dialog.DialogExtender;
import dot.engine.component.Entity;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This contains the data for a stage of a quest.  You can override it to add
 * more data if that's necessary to track a complex objective.  The fields
 * in this class tend to be convenient ways to track the states, but they are
 * not fully sufficient for generic objectives.
 *
 */
public abstract class QuestStage implements Serializable{
    private static final long serialVersionUID = 5166647576670792997L;


    public LocalizableText descriptionText;

    /**
     * This is inherited from descriptionText if it exists.  It is only used if
     * you have no descriptionText to pass in.
     */
    public String description;
    public long startTime;


    /**
     * Not all quest stages will expire...
     */
    public long expires;


    /**
     * These are deprecated and should not be used anymore.
     */
    @Deprecated
    public final ArrayList<DialogExtender> dialogueExtenders;
    @Deprecated
    public final ArrayList<ISubscribes> dungeonListeners;


    /**
     * Creates a quest stage.
     * @param description the overlay description that is provided to the player.
     * @param startTime the time at which this quest stage starts.
     */
    public QuestStage(LocalizableText description, long startTime){
        // Only the root text is copied into description. With a null description both fields stay
        // null.
        if(description != null){
            this.description = description.rootText();
        }
        this.descriptionText = description;
        this.startTime = startTime;
        // -1 marks a stage that does not expire.
        this.expires = -1;

        this.dialogueExtenders = new ArrayList<>();
        this.dungeonListeners = new ArrayList<>();
    }

    /**
     * Calculates the next stage of the quest.
     * @return the next stage of the quest.
     */
    public abstract QuestStage nextStage(GameContextService contextService);

    /**
     * Returns null by default rather than an empty list, so callers must check for null.
     */
    public ArrayList<ISubscribes> getDynamicDungeonListeners(){

        return null;
    }

    /**
     * Returns null by default rather than an empty list, so callers must check for null.
     */
    public ArrayList<DialogExtender> getDynamicDialogExtenders(){

        return null;
    }

    /**
     * @return returns the targeted map target location by this stage, if one
     * is set.
     */
    public abstract int getTargetLocationEntityId();

    /**
     * Use this to identify the targeted location location of a quest stage
     * given a dialog's target location id.
     * TODO remove this when the other method can be abandoned.
     */
    public boolean isTargetLocationEntityId(int targetLocationEntityId){
        // Always false unless a subclass overrides it.
        return false;
    }

    /**
     * This method is used to indicate if a quest stage requires a specific location
     * to support.  If it does, then other quests or quest behaviors must not remove
     * that location (unless that behavior gets to control that behavior as well)
     * that could upset that stage.
     *
     * @param locationEntity the location to test that is required for the quest stage.
     * @return true if required.
     */
    public boolean requiresLocation(Entity locationEntity){
        return false;
    }

    /**
     * This should return a list of 0 or more quest specific npcs that should be considered
     * protecte.  Note that some npcs are protected in quest destination locations, and this
     * does not need to be recorded for those npcs.
     *
     * This should return a list of entity ids.
     */
    public List<Integer> getProtectedNpcs(){
        // Returns a new empty list on each call, so by default a stage protects no npcs.
        return new ArrayList<>();
    }


    /**************************************************************************/
    /****************************DESERIALIZATION*******************************/
    /**************************************************************************/
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{

        // Default fields are read first, so description is already set for the fallback below.
        in.defaultReadObject();

        // Streams that lack descriptionText get one built from the plain description string.
        if(this.descriptionText == null){
            this.descriptionText = LocalizableText.getCompatible(this.description);
        }

        //convert the start time from old days to new days...
        this.startTime = WorldTime.adjustTicksToNewDaysPerYear(this.startTime);
        // Both time fields get the same conversion, and it runs every time a stage is read.
        this.expires = WorldTime.adjustTicksToNewDaysPerYear(this.expires);
    }

}
