/*
 * Last stage in this chain: it keeps the King's fortress as the map target, registers the Stage 8
 * Mermo dialog, and builds no following stage.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

public class GremlinsGriefStage8 extends QuestStage {
    private static final long serialVersionUID = -1187139648681495084L;

    private final GremlinsGriefQuestOffer questOffer;
    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage8(GremlinsGriefQuestContext context, Quest quest, GremlinsGriefQuestOffer questOffer, LocalizableText description, long startTime) {
        super(description, startTime);
        this.context = context;
        this.quest = quest;
        this.questOffer = questOffer;

        // Register dialogue extenders for Stage 8
        dialogueExtenders.add(new GremlinsGriefStage8MermoDialog(quest, context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // Returns null instead of constructing a stage.
        return null;
    }

    @Override
    public int getTargetLocationEntityId() {
        // Same id as in Stage 7, so the target stays on the fortress.
        return context.kingFortressEntityId;
    }
}
