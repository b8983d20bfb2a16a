/*
 * Quest stage between Stage3 and Stage5. It supplies two dialog extenders, the stage dialog and
 * the Leafborn dialog, and targets locationLeafbornEntityId from the quest context. When advanced,
 * it creates Stage5 with the visitedLeafbornLog text and the current world tick. The context is
 * fetched at call time, so the target follows whatever the context holds then.
 */
package modules.quests.fixed.bloomingdread.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestLog;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadLeafbornDialog;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestStage4Dialog;

public class BloomingDreadStage4 extends QuestStage {

    private static final long serialVersionUID = 1L;
    @Deprecated
    public String basicDescription;

    public BloomingDreadStage4(LocalizableText description, long startTime) {
        super(description, startTime);
        // expires is set to -1 after super runs, replacing whatever the base constructor stored.
        this.expires = -1;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
        // The stage dialog is added before the Leafborn dialog, so the returned list keeps that
        // order.
        DialogExtender stage4Dialog = new BloomingDreadQuestStage4Dialog();
        dialogExtenders.add(stage4Dialog);
        DialogExtender leafBornDialog = new BloomingDreadLeafbornDialog();
        dialogExtenders.add(leafBornDialog);
        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        long stageStart = service.worldTime.getTimeInTicks();
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // The description for Stage5 comes from visitedLeafbornLog, built from the context fetched
        // just above.
        LocalizableText description = BloomingDreadQuestLog.visitedLeafbornLog(context);
        BloomingDreadStage5 stage = new BloomingDreadStage5(description, stageStart);
        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // The id is read straight from the context field instead of being worked out through
        // BloomingDreadQuestActions.
        return context.locationLeafbornEntityId;
    }
}
