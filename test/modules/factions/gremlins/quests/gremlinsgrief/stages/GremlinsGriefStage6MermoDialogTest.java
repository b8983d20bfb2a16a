/*
 * Checks that the stage 6 dialog advances the quest once, even when the briefing's events run a
 * second time. QuestService is subclassed so that nextStage only counts calls. The count lives in
 * a one-element array, which the anonymous class can change because the array reference itself
 * never changes.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.quests.QuestService;
import dot.quests.data.Quest;
import dalrovel.ICommand;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GremlinsGriefStage6MermoDialogTest {

    @Test
    void theBriefingAdvancesTheQuestOnlyOnceWhenAnAnswerForwardsBackToIt() {
        GameContextService service = new GameContextService();
        int[] advances = {0};
        service.questService = new QuestService(service) {
            @Override
            public void nextStage(Quest quest) {
                advances[0]++;
            }
        };
        DialogConversation conversation = new DialogConversation();
        DialogOption.create("main").markExtendable().applyTo(conversation);
        new GremlinsGriefStage6MermoDialog(null, new GremlinsGriefQuestContext()).apply(service, null, conversation);

        // The briefing plays, then plays again after "I'm ready." forwards back to it.
        for (int pass = 0; pass < 2; pass++) {
            // Each pass runs every ICommand event of the start node, standing in for one play of
            // the briefing. Two passes give two chances to advance.
            conversation.start.dialogEvents.stream()
                    .filter(x -> x instanceof ICommand)
                    .forEach(x -> ((ICommand) x).execute());
        }

        assertEquals(1, advances[0]);
    }
}
