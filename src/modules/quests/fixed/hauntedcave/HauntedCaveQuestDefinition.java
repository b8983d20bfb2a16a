/*
 * Builds a haunted cave quest offer for a town and its dungeon, then registers it. It picks an NPC
 * in the town and constructs the offer. It then gives the dungeon an entry room decorator and
 * gives the offer its dialog. Finally it adds the offer to the quest service and marks the town
 * and the NPC as having a quest.
 */
package modules.quests.fixed.hauntedcave;

import dot.GameContextService;
import dot.Logger;
import dot.data.overworld.OverworldLocation;
import dot.quests.QuestBuilderUtil;
import dot.quests.data.QuestOffer;
import dot.services.npcslot.NpcSlot;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.hauntedcave.decorators.HauntedCaveEntryRoomDecorator;

public class HauntedCaveQuestDefinition
{
    public QuestOffer create(GameContextService service, OverworldLocation town, OverworldLocation dungeon)
    {
        NpcSlot npc = QuestBuilderUtil.selectNpcPreferAdventurer(town);

        if(npc == null) {
            // unable to produce this quest
            Logger.information("Unable to create haunted cave quest, no npc found");
            // A null return means no offer; nothing has been changed yet.
            return null;
        }

        LocalizableText locationNameText = town.getNameText();

        LocalizableText fullNameText = npc.getFullNameText();
        LocalizableText shortNameText = npc.nameText;

        HauntedCaveQuestOffer offer = new HauntedCaveQuestOffer(service, dungeon.owner.Id, town.owner.Id, "haunted_cave", town.starterFloorZoneId, locationNameText, npc.entityId, fullNameText, shortNameText);

        // The entry room holds the offer and places the stairs down to the haunted cave dungeon.
        HauntedCaveEntryRoomDecorator questRoom = new HauntedCaveEntryRoomDecorator(offer);
        dungeon.questRooms.add(questRoom);

        LocalizableText caveLocationNameText = dungeon.getNameText();
        // The offer dialog builds its keys from caveLocationName, so the name must be assigned
        // before any conversation is applied.
        offer.caveLocationName = caveLocationNameText.rootText();
        offer.caveLocationNameText = caveLocationNameText;

        offer.dialogueExtenders.add(new HauntedCaveQuestOfferDialog(offer, npc.entityId));
        service.questService.questOffers.add(offer);
        town.questCount++;
        npc.hasQuest = true;

        return offer;

    }
}
