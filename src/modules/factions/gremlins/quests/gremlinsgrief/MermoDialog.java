/*
 * Dialog factory for Mermo under key "mermo". Once the absorb flag is set, it returns an angry
 * farewell that ends the conversation. Otherwise it returns a single dismissive line.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

public class MermoDialog extends DialogConversationFactory {

	public MermoDialog() {
		super("mermo");
	}

	@Override
	public DialogConversation create(GameContextService services, Entity npc) {

		// This literal has the same value as GremlinsGriefQuestContext.FLAG_OrbChooseAbsorb, which
		// chooseAbsorb sets.
		if (services.hasFlag("orb_choose_absorb")) {
			return angryMermo(services, npc);
		}

		DialogConversation dialog = new DialogConversation();
		// The root key comes from the factory key "mermo", and the start node key is derived from
		// it.
		String rootKey = dialog.makeRootKey(key);
		String keyStart = dialog.makeKey(rootKey);

		//@formatter:off
		DialogOption.create(keyStart)
		.addText(LocalizableText.T("Leave me human. Can't you see I'm busy with my research?"))
		.markExtendable()
		.applyTo(dialog);
		//@formatter:on

		dialog.setStart(keyStart);
		// This branch has no exit action; its only option is marked extendable instead.
		return dialog;
	}

	/**
	 * Four lines shown in sequence, followed by an exit action, so the conversation closes after
	 * the last line.
	 */
	private DialogConversation angryMermo(GameContextService services, Entity npc) {
		DialogConversation dialog = new DialogConversation();
		String rootKey = dialog.makeRootKey(key);
		String keyStart = dialog.makeKey(rootKey);

		//@formatter:off
		DialogOption.create(keyStart)
		.addText(LocalizableText.T("You... you took the power of the Decay Orb for yourself?"))
		.addText(LocalizableText.T("I... I am devastated. I trusted you, believed in our cause."))
		.addText(LocalizableText.T("I thought together we would save our kin from this decay, but instead, you chose a path of selfishness."))
		.addText(LocalizableText.T("I can't bear to look at you right now. Leave. Just... leave!"))
		.addExitAction()
		.applyTo(dialog);
		//@formatter:on

		dialog.setStart(keyStart);
		return dialog;
	}

}
