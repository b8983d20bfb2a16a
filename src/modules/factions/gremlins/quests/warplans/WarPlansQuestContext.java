/*
 * Serializable state of the War Plans quest, shared by the builder, the offer and the quest
 * actions. It holds the town and giver identities, three fortress entity ids, the rewards and
 * per-plan delivery flags. It is saved in GlobalDataService under QUEST_KEY and read back through
 * load. On deserialization, the LocalizableText fields are rebuilt from the plain strings when a
 * saved object lacks them.
 */
package modules.factions.gremlins.quests.warplans;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.deployment.localization.JavaScanner;
import dot.services.data.GlobalDataService;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class WarPlansQuestContext implements Serializable {

    private static final long serialVersionUID = -1187139648681495084L;

    public static final String QUEST_NAME = JavaScanner.M("War Plans");
    public static final String QUEST_KEY = "war_plans";

    public int townZoneId;
    public int townEntityId;
    public String townName;
    public int startEntityId;
    public String startEntityShortName;
    public String startEntityFullName;

    /**
     * These ids run parallel to gavePlans1 to gavePlans3 and to the alpha, bravo and charlie plan
     * items.
     */
    public int location1EntityId;
    public int location2EntityId;
    public int location3EntityId;


    public ArrayList<SimpleItemStack> rewardItems = new ArrayList<>();

    public int rewardWisdom;
    public int rewardReputation;

    /**
     * These start false. getTargetLocation reads them in order, so an earlier undelivered plan is
     * always targeted first.
     */
    public boolean gavePlans1;
    public boolean gavePlans2;
    public boolean gavePlans3;

    //Load In Compatibility
    public LocalizableText townNameText;
    public LocalizableText startEntityShortNameText;
    public LocalizableText startEntityFullNameText;

    /**
     * Returns whatever GlobalDataService holds for QUEST_KEY. The builder writes it under the same
     * literal key.
     */
    public static WarPlansQuestContext load(GameContextService service) {
        GlobalDataService globalDataService = service.globalDataService;
        return globalDataService.getData(QUEST_KEY, WarPlansQuestContext.class);
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException{
        // Default reading must come first, so the string fields are populated before they are
        // converted. Saves written before the text fields existed leave those fields null.
        input.defaultReadObject();
        if(townNameText==null){
            townNameText = LocalizableText.getCompatible(townName);
        }

        if(startEntityShortNameText==null){
            startEntityShortNameText = LocalizableText.getCompatible(startEntityShortName);
        }

        if(startEntityFullNameText==null){
            startEntityFullNameText = LocalizableText.getCompatible(startEntityFullName);
        }
    }
}
