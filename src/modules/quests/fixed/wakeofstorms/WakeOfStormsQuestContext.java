/*
 * Serializable record of the Wake of Storms quest state, stored in global data under QUEST_KEY:
 * the four NPCs' ids and names, the town, rewards, the running Quest and dialog progress flags.
 * Custom deserialization rebuilds any missing LocalizableText name field from its plain string.
 */
package modules.quests.fixed.wakeofstorms;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class WakeOfStormsQuestContext implements Serializable {

    /**
     * Java serialization compares this value with the one in a stream; changing it makes already
     * stored contexts fail to load.
     */
    private static final long serialVersionUID = 1L;

    public static final String QUEST_KEY = "wake_of_storms";
    /**
     * Evaluated once at class initialisation.
     */
    public static final String QUEST_NAME = JavaScanner.M("Wake of Storms");

    public int eldrinEntityId;
    public String eldrinEntityShortName;
    public String eldrinEntityFullName;

    public int theronEntityId;
    public String theronEntityShortName;
    public String theronEntityFullName;

    public int valeriusEntityId;
    public String valeriusEntityShortName;
    public String valeriusEntityFullName;

    public int lyraEntityId;
    public String lyraEntityFullName;
    public String lyraEntityShortName;

    public int townZoneId;
    public int townEntityId;
    public String townName;

    public int rewardWisdom;
    public int rewardReputation;

    public boolean didHearEldrinsStory;

    /**
     * Null until WakeOfStormsQuestOffer.createQuest stores the quest it builds.
     */
    public Quest quest;

    public boolean didHearTheronIntroduction;
    public boolean didHearTheronLocation;

    public int locationCaeluthenSanctumEntityId;

    public boolean didHearValeriusIntroduction;

    public boolean didHearLyraIntroduction;
    public boolean didHearLyraMentionGarlan;

    /**
     * After defaultReadObject these can be null when the stream held no value for them; readObject
     * then derives each from its plain string field.
     */
    public LocalizableText eldrinEntityShortNameText;
    public LocalizableText eldrinEntityFullNameText;

    public LocalizableText theronEntityShortNameText;
    public LocalizableText theronEntityFullNameText;

    public LocalizableText valeriusEntityShortNameText;
    public LocalizableText valeriusEntityFullNameText;

    public LocalizableText lyraEntityFullNameText;
    public LocalizableText lyraEntityShortNameText;
    public LocalizableText townNameText;

    /**
     * Restores the plain fields first, then for each of the nine text fields that is still null
     * builds one with LocalizableText.getCompatible from the matching string, e.g. a null
     * townNameText is rebuilt from townName; fields that arrived non-null are kept.
     */
    private void readObject(ObjectInputStream in)
            throws ClassNotFoundException, IOException {

        // Must run first so the string fields are populated before they are converted.
        in.defaultReadObject();

        if (eldrinEntityShortNameText == null) {
            eldrinEntityShortNameText = LocalizableText.getCompatible(this.eldrinEntityShortName);
        }

        if (eldrinEntityFullNameText == null) {
            eldrinEntityFullNameText = LocalizableText.getCompatible(this.eldrinEntityFullName);
        }

        if (theronEntityShortNameText == null) {
            theronEntityShortNameText = LocalizableText.getCompatible(this.theronEntityShortName);
        }

        if (theronEntityFullNameText == null) {
            theronEntityFullNameText = LocalizableText.getCompatible(this.theronEntityFullName);
        }

        if (valeriusEntityShortNameText == null) {
            valeriusEntityShortNameText = LocalizableText.getCompatible(this.valeriusEntityShortName);
        }

        if (valeriusEntityFullNameText == null) {
            valeriusEntityFullNameText = LocalizableText.getCompatible(this.valeriusEntityFullName);
        }

        if (lyraEntityFullNameText == null) {
            lyraEntityFullNameText = LocalizableText.getCompatible(this.lyraEntityFullName);
        }

        if (lyraEntityShortNameText == null) {
            lyraEntityShortNameText = LocalizableText.getCompatible(this.lyraEntityShortName);
        }

        if (townNameText == null) {
            townNameText = LocalizableText.getCompatible(this.townName);
        }
    }
}
