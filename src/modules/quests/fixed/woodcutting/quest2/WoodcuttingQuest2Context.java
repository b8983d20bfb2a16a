/*
 * Holds the constants and the saved state of the second woodcutting quest: town and NPC ids and
 * names, completion and path flags, whether the shop was upgraded, the rolled gold reward and the
 * Quest object. Custom deserialization fills in missing localizable names from the plain-string
 * names.
 */
package modules.quests.fixed.woodcutting.quest2;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class WoodcuttingQuest2Context implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String QUEST_KEY = "woodcutting_mountain_ironwood";
    public static final String QUEST_NAME = JavaScanner.M("Mountain Ironwood");

    public static final String ITEM_KEY = "ironwood";

    public static final int AMOUNT_GENEROUS = 15;
    public static final int AMOUNT_MODEST = 5;

    public static final int REWARD_GOLD_MIN = 350;
    public static final int REWARD_GOLD_MAX = 430;

    public static final String REWARD_RING_KEY = "old_ring";

    public static final String SHOP_KEY_UPGRADED = "gidley_furniture_large";

    public int townZoneId;
    public int townEntityId;
    public int npcEntityId;
    public String townName;
    public String npcName;

    public boolean completed = false;

    public boolean gavePathA = false;

    public boolean shopUpgraded = false;

    /**
     * Rolled once when the context is constructed, within REWARD_GOLD_MIN and REWARD_GOLD_MAX, so
     * the offer text and the path A payment use the same figure.
     */
    public int rewardGold = Utils.questRandInt(REWARD_GOLD_MIN, REWARD_GOLD_MAX);

    public Quest quest;

    public LocalizableText townNameText;
    public LocalizableText npcNameText;

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
        // Default fields are read first; data saved without the LocalizableText fields leaves them
        // null, and they are then rebuilt from townName and npcName.
        in.defaultReadObject();

        if (this.townNameText == null)
        {
            this.townNameText = LocalizableText.getCompatible(this.townName);
        }
        if (this.npcNameText == null)
        {
            this.npcNameText = LocalizableText.getCompatible(this.npcName);
        }
    }
}
