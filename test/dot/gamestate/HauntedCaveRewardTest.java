/*
 * The two tests share one game and one offer, set up once in startGame, so the state one test
 * leaves behind (the player's location, an accepted quest, an item carried) is what the other
 * starts from. Each test finds its overworld location by the owner id the offer holds and moves
 * the player there with NewGame.enter. The hand-in test counts gold before the dialog and after it
 * and compares the difference with the offer's reward.
 */
package dot.gamestate;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.dialog.DialogResponse;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import modules.quests.fixed.hauntedcave.HauntedCaveQuestOffer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Haunted Cave quest: the offered dungeon has stairs down into the haunted cave, and at the hand-in, with the quest
 * accepted and the quest giver's item carried, telling him "I've retrieved your item from the cave." completes the
 * quest and pays the gold the offer promised.
 */
class HauntedCaveRewardTest {

    private static GameContextService service;
    private static HauntedCaveQuestOffer offer;

    @BeforeAll
    static void startGame() throws Exception {
        service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        // The cast is applied only to an offer the filter matched; null is left for the assertion
        // to report.
        offer = (HauntedCaveQuestOffer) service.questService.questOffers.stream()
                .filter(x -> x instanceof HauntedCaveQuestOffer).findFirst().orElse(null);
        assertNotNull(offer, "the world has a Haunted Cave offer");
    }

    @Test
    void theOfferedDungeonHasStairsDownIntoTheHauntedCave() throws Exception {
        OverworldLocation dungeon = service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner.Id == offer.dungeonEntityId).findFirst().orElseThrow();
        assertTrue(NewGame.enter(service, dungeon), "the player enters the offered dungeon");

        // Stairs are taken to be entities with a mapZoneReferenceComponent, and each referenced
        // zone is fetched with getSafe; a null zone is skipped before its dungeonKey is read.
        boolean hasStairs = NewGame.onGameThread(() -> dungeon.floorZoneIds.stream()
                .flatMap(id -> ZoneCache.instance.get(id).entities.stream())
                .filter(x -> x.mapZoneReferenceComponent != null)
                .map(x -> ZoneCache.instance.getSafe(x.mapZoneReferenceComponent.zoneId))
                .anyMatch(zone -> zone != null && "haunted_cave_dungeon".equals(zone.dungeonKey)));
        assertTrue(hasStairs, "stairs on one of its floors lead into the haunted cave");
    }

    @Test
    void handingInTheItemPaysTheOfferedGold() throws Exception {
        OverworldLocation town = service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner.Id == offer.townEntityId).findFirst().orElseThrow();

        // Accepting the quest and carrying its loot item happen together on the game thread before
        // the player goes to town, so both hold when the dialog runs.
        Quest quest = NewGame.onGameThread(() -> {
            Quest accepted = service.questService.acceptQuest(offer);
            service.playerInventory.addItem(offer.lootItem, false);
            return accepted;
        });
        assertTrue(NewGame.enter(service, town), "the player enters the quest giver's town");
        // The quest giver is found in the zone just entered by the entity id the offer recorded.
        Entity npc = NewGame.onGameThread(() -> service.currentZone.entities.stream().filter(x -> x.Id == offer.npcEntityId).findFirst().orElse(null));
        assertNotNull(npc, "the quest giver is in his town");

        ItemData gold = ItemBank.instance.get("gold");
        // Gold is counted after accepting the quest and before the dialog, so only the hand-in's
        // payment shows in the difference.
        int goldBefore = NewGame.onGameThread(() -> service.playerInventory.itemCount(gold, false));

        // A conversation whose menu the quest's dialog extends, talked through to its end.
        NewGame.onGameThread(() -> {
            DialogConversation conversation = new DialogConversation();
            DialogOption menu = DialogOption.create("menu").markExtendable().applyTo(conversation);
            conversation.setStart("menu");
            service.dialogService.initiateDialog(conversation, npc);
            // The first response whose output key begins with "haunted_cave" is the hand-in;
            // orElseThrow fails the call if the quest added none.
            DialogResponse handIn = menu.responses.stream()
                    .filter(x -> x.outputDialogKey != null && x.outputDialogKey.startsWith("haunted_cave")).findFirst().orElseThrow();
            service.dialogService.selectDialogResponse(handIn);
            // nextStep is repeated until the dialog container clears; if it never does,
            // onGameThread stops waiting after 30 seconds and the test fails.
            while (service.dialogService.dialogContainer != null) {
                service.dialogService.nextStep();
            }
            return null;
        });

        assertTrue(service.questService.isCompleted(quest), "the quest completes");
        int goldAfter = NewGame.onGameThread(() -> service.playerInventory.itemCount(gold, false));
        // For example, with 10 gold before and a reward of 50, 60 gold is expected after.
        assertEquals(goldBefore + offer.rewardGold, goldAfter, "the offered gold is paid");
    }
}
