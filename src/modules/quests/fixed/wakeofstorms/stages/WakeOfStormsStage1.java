/*
 * A quest stage with no dungeon listeners, no dialog extenders and no following stage. Its only
 * quest-specific behaviour is pointing the target location at the sanctum entity id held in the
 * shared quest context.
 */
package modules.quests.fixed.wakeofstorms.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestActions;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestContext;

public class WakeOfStormsStage1 extends QuestStage {
	private static final long serialVersionUID = 1L;
	public String basicDescription;

	public WakeOfStormsStage1(LocalizableText description, long startTime) {
		super(description, startTime);
		// Keeps the description's root text as a plain string next to what the superclass stores.
		this.basicDescription = description.rootText();
		this.expires = -1;
	}

	@Override public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		ArrayList<ISubscribes> listeners = new ArrayList<>();
		return listeners;
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		return new ArrayList<>();
	}

	@Override public QuestStage nextStage(GameContextService service) {
		// This stage yields no successor.
		return null;
	}

	@Override public int getTargetLocationEntityId() {
		// The id is read from the context on every call, so it follows any later update to the
		// stored sanctum entity id.
		WakeOfStormsQuestContext questContext = WakeOfStormsQuestActions.getQuestContext();
		return questContext.locationCaeluthenSanctumEntityId;
	}

}
