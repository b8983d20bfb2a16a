package dot.quests.data;

import dot.GameContextService;
import dot.services.data.GlobalDataService;

import java.io.Serializable;

/**
 * This is a minature data holder for a quest.  By using this, we can keep track of how
 * many times, if any, a quest may be repeated.
 * TODO convert this to just call static methods instead...
 *
 */
public class QuestRepeatStoredComponent implements Serializable{
    private static final long serialVersionUID = 6273620759893313387L;

    /**
     * Returns the stored component for this quest key if one exists, so timesMayRepeatQuest only
     * takes effect on the first call for a key. Otherwise it creates a new component and stores
     * it.
     */
    public static QuestRepeatStoredComponent makeQuestRepeatStoredComponent(String questKey, int timesMayRepeatQuest){

        GlobalDataService globalDataService = GameContextService.serviceLocator.globalDataService;

        // This key must match the one built in repeatQuest, or the saved count would not be found
        // again.
        String keyString = questKey + "_quest_repeat";
        QuestRepeatStoredComponent questRepeatStoredComponent = globalDataService.getData(keyString, QuestRepeatStoredComponent.class);

        if(questRepeatStoredComponent != null){

            return questRepeatStoredComponent;
        }

        questRepeatStoredComponent = new QuestRepeatStoredComponent(questKey, timesMayRepeatQuest);
        globalDataService.setData(keyString, questRepeatStoredComponent);

        return questRepeatStoredComponent;
    }

    public QuestRepeatStoredComponent(String questKey, int timesMayRepeatQuest){
        this.questKey = questKey;
        this.timesMayRepeatQuest = timesMayRepeatQuest;
        this.timesQuestHasBeenRepeated = 0;
    }

    public boolean questMayBeRepeated(){

        // A limit of 0 means the quest never repeats.
        return this.timesQuestHasBeenRepeated < this.timesMayRepeatQuest;
    }

    public void repeatQuest(){
        this.timesQuestHasBeenRepeated++;

        GlobalDataService globalDataService = GameContextService.serviceLocator.globalDataService;

        String keyString = this.questKey + "_quest_repeat";
        // Stores itself again after each increment so the global data holds the new count.
        globalDataService.setData(keyString, this);

    }

    private final String questKey;

    private final int timesMayRepeatQuest; //Set this to the max value to just have it be repeatable forever.

    private int timesQuestHasBeenRepeated;




}
