package modules.quests.fixed.artifacts;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Per-game state of the Artifact Quest. It is stored in global data under QUEST_KEY and serialized
 * with the save, so any field added later must also be filled in by readObject for older saves.
 */
public class ArtifactQuestContext implements Serializable {
    /**
     * Keep this value unchanged, or existing saves will fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The permanent key used to identify the Artifact Quest in global quest storage.
     */
    public static final String QUEST_KEY = "artifact";

    /**
     * The name of the quest.
     */
    // $M
    public static final String QUEST_NAME = JavaScanner.M("Ascension");

    /**
     * The name of the NPC Sagohai.
     */
    // $M
    public static final String SAGOHAI_NPC_NAME = JavaScanner.M("Sagohai");
    /**
     * Built once from the name; log entries pass it as a format argument wherever Sagohai's name
     * appears.
     */
    public static final LocalizableText SAGOHAI_NPC_NAME_TEXT = LocalizableText.T(SAGOHAI_NPC_NAME);

    /**
     * The permanent key used to identify the Ascension Fragment in global item storage.
     */
    public static final String ASCENSION_FRAGMENT_ITEM_KEY = "ascension_fragment";

    /**
     * The permanent key used to identify the key to Sagohai's cellar in global item storage.
     */
    public static final String SAGOHAI_CELLAR_ITEM_KEY = "sagohai_cellar_key";

    /**
     * The permanent key used to identify the dungeon Sagohai's house.
     */
    public static final String SAGOHAI_HOUSE_DUNGEON_KEY = "sagohai_house";

    /**
     * The permanent key used to identify the feature Sagohai's cellar door.
     */
    public static final String SAGOHAI_CELLAR_DOOR_FEATURE_KEY = "sagohai_cellar_door";

    /**
     * The permanent key used to identify the feature Sagohai's house door.
     */
    public static final String SAGOHAI_HOUSE_KEY = "sagohai_house_door";

    /**
     * The permanent key used to identify Sagohai's staff.
     */
    public static final String SAGOHAI_STAFF_ITEM_KEY = "sagohai_staff";

    /**
     * The permanent key used to identify the monster Sagohai.
     */
    public static final String SAGOHAI_MONSTER_KEY = "sagohai";

    /**
     * The permanent key used to identify the feature Inactive Oraculum in Sagohai's cellar.
     */
    public static final String ORACULUM_INACTIVE_FEATURE_KEY = "laboratory_oraculum_inactive";

    /**
     * The permanent key used to identify the feature Active Oraculum in Sagohai's cellar.
     */
    public static final String ORACULUM_ACTIVE_FEATURE_KEY = "laboratory_oraculum_active";

    /**
     * The permanent key used to identify the feature Hologram Cave in Sagohai's cellar.
     */
    public static final String HOLOGRAM_CAVE_FEATURE_KEY = "laboratory_hologram_cave";

    /**
     * The permanent key used to identify the feature Oraculum staging platform in Sagohai's cellar.
     */
    public static final String ORACULUM_PLATFORM_FEATURE_KEY = "laboratory_hologram_platform";

    /**
     * The permanent key used to identify the feature Hologram Door inside the Hologram Cave.
     */
    public static final String HOLOGRAM_DOOR_1_FEATURE_KEY = "laboratory_hologram_door_1";

    /**
     * Pairs an NPC entity id with the id of the dialogue used on that NPC while asking around in
     * stage 1.
     */
    public static class AskAroundDialogueUsed implements Serializable {
        /**
         * Keep this value unchanged, or saved lists of these entries will no longer load.
         */
        private static final long serialVersionUID = 1L;

        public int npcEntityId;
        public int dialogueUsedId;

        public AskAroundDialogueUsed(int npcEntityId, int dialogueUsedId) {
            this.npcEntityId = npcEntityId;
            this.dialogueUsedId = dialogueUsedId;
        }
    }

    public Quest quest;
    public ArrayList<AskAroundDialogueUsed> stage1AskAroundNpcs = new ArrayList<>();
    public String townNameHeardAboutSagohai;
    public String npcNameHeardAboutSagohai;
    public boolean didTellSagohaiCreatureKilled;
    public boolean didShowSagohaiFragment;
    public boolean didLootSagohaisStaff;
    public int locationSagohaiStaffMissingEntityId;
    /**
     * Set by ArtifactsQuestBuilder to the owner Id of the overworld location holding Sagohai's
     * house dungeon.
     */
    public int locationSagohaiEntityId;
    public boolean sagohaiDidMentionWork;
    public boolean sagohaiDidMentionMagic;
    public boolean didAskAboutHarvesters;
    public String locationLeafbornName;
    public int leafbornEntityId;
    public String leafbornEntityFullName;
    public String leafbornEntityShortName;
    public boolean oraculumRequiresReset;
    /**
     * Each of these LocalizableText fields mirrors a plain String field above, and readObject
     * derives them from those strings when a save lacks them.
     */
    public LocalizableText townNameHeardAboutSagohaiText;
    public LocalizableText npcNameHeardAboutSagohaiText;
    public LocalizableText locationLeafbornNameText;
    public LocalizableText leafbornEntityFullNameText;
    public LocalizableText leafbornEntityShortNameText;
    public boolean didAskAboutCaveOfDreams;

    /**
     * Field initializers do not run on deserialization, so a save without this field leaves it
     * null until readObject replaces it.
     */
    public HashMap<Integer, ArrayList<AskAroundDialogueUsed>> stage1AskAroundNpcsMap = new HashMap<>();

    /**
     * defaultReadObject must run first so the String fields are restored before their
     * LocalizableText versions are derived from them.
     */
    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();

        // Fill in fields that older saves don't contain.
        if (townNameHeardAboutSagohaiText == null)
        {
            townNameHeardAboutSagohaiText = LocalizableText.getCompatible(townNameHeardAboutSagohai);
        }

        if (npcNameHeardAboutSagohaiText == null)
        {
            npcNameHeardAboutSagohaiText = LocalizableText.getCompatible(npcNameHeardAboutSagohai);
        }

        if (locationLeafbornNameText == null)
        {
            locationLeafbornNameText = LocalizableText.getCompatible(locationLeafbornName);
        }

        if (leafbornEntityFullNameText == null)
        {
            leafbornEntityFullNameText = LocalizableText.getCompatible(leafbornEntityFullName);
        }

        if (leafbornEntityShortNameText == null)
        {
            leafbornEntityShortNameText = LocalizableText.getCompatible(leafbornEntityShortName);
        }

        // Older saves lack this map; an empty map means later code never has to check for null.
        if (stage1AskAroundNpcsMap == null)
        {
            stage1AskAroundNpcsMap = new HashMap<>();
        }
    }
}
