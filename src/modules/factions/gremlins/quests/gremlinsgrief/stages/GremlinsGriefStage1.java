/*
 * The quest's first stage holds a GremlinMailDelivery dungeon listener while it is active. When
 * the quest advances, nextStage sets mermoDoorUnlocked, the flag that OpenMermoLadder waits for.
 * It then builds stage 2 with the same context, quest and offer and stamps it with the current
 * world time.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinMailDelivery;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

public class GremlinsGriefStage1 extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;
    private final GremlinsGriefQuestOffer questOffer;
    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage1(final GremlinsGriefQuestContext context, final Quest quest, GremlinsGriefQuestOffer questOffer, LocalizableText description,
            final long startTimeInTicks) {
        super(description, startTimeInTicks);
        this.context = context;
        this.quest = quest;
        this.questOffer = questOffer;

        // The listener shares the quest context with every other stage.
        dungeonListeners.add(new GremlinMailDelivery(context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
    	// Set before stage 2 exists, so the ladder swap can happen as soon as this stage is left.
    	service.setFlag("mermoDoorUnlocked");
        final long startTimeInTicks = service.worldTime.getTimeInTicks();
        final LocalizableText description = LocalizableText.T(
                "I received a letter from Mermo, who claims to be a Gremlin and is requesting my help. I can\nfind him at Babul Burrow.\n");
        return new GremlinsGriefStage2(context,quest, questOffer, description, startTimeInTicks);
     }

    @Override
    public int getTargetLocationEntityId() {
        // This stage points at no location, while stages 2 and 3 return babulFortressEntityId.
        return -1;
    }
}
