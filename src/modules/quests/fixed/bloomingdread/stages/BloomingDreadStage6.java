/*
 * Quest stage that follows Stage5. It tracks healing of the mutated adventurer through a dungeon
 * listener and offers the stage dialog and a Leafborn follow-up dialog. Its target location comes
 * from BloomingDreadQuestActions.getStage6TargetLocation with the shared context. Unlike the
 * stages before it, it builds no next stage when advanced.
 */
package modules.quests.fixed.bloomingdread.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadLeafbornFollowupDialog;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestStage6Dialog;
import modules.quests.fixed.bloomingdread.interaction.BloomingDreadMutatedAdventurerHealed;

public class BloomingDreadStage6 extends QuestStage {

    private static final long serialVersionUID = 1L;
    @Deprecated
    public String basicDescription;

    public BloomingDreadStage6(LocalizableText description, long startTime) {
        super(description, startTime);
        // expires is set to -1 after super runs, replacing whatever the base constructor stored.
        this.expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        ArrayList<ISubscribes> subscribers = new ArrayList<ISubscribes>();
        // A new healing tracker is created on each call; it is the only listener this stage
        // returns.
        BloomingDreadMutatedAdventurerHealed healedTracking = new BloomingDreadMutatedAdventurerHealed();
        subscribers.add(healedTracking);

        return subscribers;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
        // The stage dialog comes before the Leafborn follow-up in the returned list.
        DialogExtender stage6Dialog = new BloomingDreadQuestStage6Dialog();
        dialogExtenders.add(stage6Dialog);
        DialogExtender leafbornFollowup = new BloomingDreadLeafbornFollowupDialog();
        dialogExtenders.add(leafbornFollowup);
        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // Returns null, so no stage object is built after this one.
        return null;
    }

    @Override
    public int getTargetLocationEntityId() {
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // The target is recomputed from the context on each call through a
        // BloomingDreadQuestActions helper, as Stage1 and Stage3 do for their targets.
        return BloomingDreadQuestActions.getStage6TargetLocation(context);
    }
}
