/*
 * Builds a bandit hunt quest offer for a town and wires it into the world. It picks a quest giver
 * NPC, chooses the bandit's name and monster type from the type number, and creates the offer with
 * its dialog extender. It then adds the hideout entry decorator to the dungeon's questRooms and
 * registers the offer with the quest service. Finally it marks the town and the NPC as having a
 * quest. When no NPC is found it returns null before any state is changed.
 */
package modules.quests.fixed.bandithunt;

import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.Logger;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.quests.QuestBuilderUtil;
import dot.quests.data.QuestOffer;
import dot.services.npcslot.NpcSlot;

import dalrovel.localization.LocalizableText;

public class BanditHuntQuestDefinition {
    public QuestOffer create(GameContextService service, OverworldLocation town, OverworldLocation dungeon, int type) 
    {
        // Adventurers are preferred as quest givers; null means the town had no usable NPC.
        NpcSlot npc = QuestBuilderUtil.selectNpcPreferAdventurer(town);
        if (npc == null) 
        {
            Logger.information("Unable to create bandit hunt quest, no npc found");
            return null;
        }

        // The entity id is allocated up front so the offer, both room decorators and the spawned
        // boss all carry the same value.
        int banditId = Entity.getId();

        LocalizableText fullNameText = npc.getFullNameText();
        // These defaults stay in effect for any type value the switch doesn't match, such as 0 or
        // 9.
        LocalizableText banditNameText = LocalizableText.T("Eroro the Misthake",
            __description__("Proper personal name of a bandit adversary NPC. Play on words, with \"Eroro\" coming from\n"
                + "\"error\" and \"Misthake\" coming from \"mistake\".\n"));
        String banditType = "bandit_bastion";
        //@formatter:off
        switch (type)
        {
            // Cases 1 to 8 each override both the name and the monster type; for example, type 3
            // gives "Harry the Garbler" with bandit_stalker.
            case 1: 
                banditNameText = LocalizableText.T("Jack Flathead", __description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_bastion";
                break;
            case 2: 
                banditNameText = LocalizableText.T("Toothless Brutus", __description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_bastion";
                break;
            case 3: 
                banditNameText = LocalizableText.T("Harry the Garbler", __description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_stalker";
                break;
            case 4: 
                banditNameText = LocalizableText.T("Zavier the Diamond",__description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_stalker2";
                break;
            case 5: 
                banditNameText = LocalizableText.T("Rash Fumblehands", __description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_slayer";
                break;
            case 6: 
                banditNameText = LocalizableText.T("Shane the Mumbler", __description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_slayer2";
                break;
            case 7: 
                banditNameText = LocalizableText.T("Willie Maykit", __description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_mauler";
                break;
            case 8: 
                banditNameText = LocalizableText.T("Erik the Reaper",__description__("Proper personal name of a bandit adversary NPC."));
                banditType = "bandit_mauler2";
                break;
        }
        //@formatter:on

        BanditHuntQuestOffer offer = new BanditHuntQuestOffer(service, dungeon.owner.Id, town.owner.Id, banditNameText, banditType,
            "bandit_hunt", town.starterFloorZoneId, town.nameText, npc.entityId, fullNameText, banditId);
        // The hiding location is assigned after the constructor, so the offer's title and
        // description don't mention it; createQuest and the dialog read hidingLocationNameText
        // later.
        offer.hidingLocationName = dungeon.name;
        offer.hidingLocationNameText = dungeon.nameText;

        offer.dialogueExtenders.add(new BanditHuntQuestOfferDialog(offer, npc.entityId));

        // Add a unique room decorator for the hideout entry to the dungeon.
        BanditHideoutEntryRoomDecorator decorator = new BanditHideoutEntryRoomDecorator(offer);
        // The decorator holds a reference to this offer, so the hideout generated in the dungeon
        // uses this quest's bandit data and Id.
        dungeon.questRooms.add(decorator);

        service.questService.questOffers.add(offer);

        ++town.questCount;
        npc.hasQuest = true;
        return offer;
    }
}
