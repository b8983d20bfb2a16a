package dot.quests;

import dot.data.overworld.OverworldLocation;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;

public class QuestBuilderUtil {

    /**
     * Tries each type in a fixed order and returns the first non-null match, so earlier calls win
     * when several NPCs exist. A null result means every lookup failed.
     */
    public static NpcSlot selectNpcPreferAdventurer(OverworldLocation town) {
        NpcSlot npc;

        // Adventurer, Guard Captain and Governor are tried with the flag set first
        npc = town.findQuestNpc(NpcType.Adventurer, true);
        if (npc != null)
            return npc;

        // Guard Captain
        npc = town.findQuestNpc(NpcType.GuardCaptain, true);
        if (npc != null)
            return npc;

        // Governor
        npc = town.findQuestNpc(NpcType.Governor, true);
        if (npc != null)
            return npc;

        // Same types again with the flag cleared
        npc = town.findQuestNpc(NpcType.Adventurer, false);
        if (npc != null)
            return npc;

        // Guard Captain
        npc = town.findQuestNpc(NpcType.GuardCaptain, false);
        if (npc != null)
            return npc;

        // Governor
        npc = town.findQuestNpc(NpcType.Governor, false);
        if (npc != null)
            return npc;

        // Civilian as the last resort
        npc = town.findQuestNpc(NpcType.Civilian, false);
        if (npc != null)
            return npc;

        return npc; // null when no suitable NPC was found
    }
}
