/*
 * Quest offer for The Machine, keyed the_machine. The constructor passes the start zone, start
 * entity, start name text and npc id from the context to QuestOffer, sets a fixed title and the
 * job description, and keeps the context. createQuest hands that same context to
 * TheMachineActions.createQuest. Rewards are described from the context's reward items, and the
 * time is always shown as Unlimited.
 */
package modules.quests.fixed.themachine;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.themachine.content.TheMachineActions;
import modules.quests.fixed.themachine.content.TheMachineQuestLog;

public class TheMachineQuestOffer extends QuestOffer {
    private static final long serialVersionUID = -1058470668914158938L;

    private final TheMachineQuestContext context;

    public TheMachineQuestOffer(TheMachineQuestContext context) {
        super(
                "the_machine",
                context.locationStartZoneId,
                context.startLocationEntityId,
                context.locationStartNameText,
                context.questStartNpcId,
                false);

        // title keeps the plain string and titleText wraps it, so both forms are set.
        this.title = JavaScanner.M("Behemoth Hunting Party");
        this.titleText = LocalizableText.T(this.title);

        var descriptionText = TheMachineQuestLog.jobDescription(context);
        // description holds the root text of the log entry, descriptionText the full
        // LocalizableText.
        this.description = descriptionText.rootText();
        this.descriptionText = descriptionText;

        // Stored last; the lines above read the constructor argument, not this field.
        this.context = context;
    }

    @Override
    public Quest createQuest(GameContextService service) {
        return TheMachineActions.createQuest(this.context);
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService service) {
        var displayStack = new ArrayList<SimpleStack>();
        // Each reward item becomes its display stack; with the empty list left by
        // TheMachineCreateQuestOffer the text is built from no entries.
        for (SimpleItemStack item : this.context.rewardItems) {
            displayStack.add(item.getDisplay());
        }

        return SimpleStack.createListText(displayStack);
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service) {
        // Fixed text regardless of service state.
        return LocalizableText.T("Unlimited");
    }
}
