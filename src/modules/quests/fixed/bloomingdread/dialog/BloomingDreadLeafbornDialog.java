/*
 * Builds the first conversation with the Leafborn NPC about the Nyris Vine and attaches it to the
 * NPC's extendable menu. isValid picks the NPC by the entity id stored in the quest context, and
 * apply builds a small tree of dialog nodes whose keys all come from one root. The player's
 * choices branch through curiosity or concern, but every branch ends at the same refusal node.
 * Reaching that node advances the quest stage before the conversation exits.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class BloomingDreadLeafbornDialog extends DialogExtender {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		BloomingDreadQuestContext questContext = BloomingDreadQuestActions.getQuestContext();
		// The context is read fresh on each call, so the match follows whatever Leafborn id the
		// context holds at that moment.
		return entity.Id == questContext.leafbornEntityId;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable menu the entry response has no anchor, so none of the nodes are
		// built.
		if (menu == null)
			return;

		BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();

		// Every node key below is derived from this root, and each variable names a separate node
		// in the tree.
		String key = conversation.makeRootKey("blooming_dread", "leafborn");

		String _INTRO = conversation.makeKey(key);
		String _CURIOUS_RESPONSE = conversation.makeKey(key);
		String _CONCERN_RESPONSE = conversation.makeKey(key);
		String _LEAFBORN_RESISTANCE_1 = conversation.makeKey(key);
		String _LEAFBORN_RESISTANCE_2 = conversation.makeKey(key);
		String _LEAVE_WARNING = conversation.makeKey(key);
		String _LEAFBORN_HELP = conversation.makeKey(key);

		// This is built as a deferred command, so the stage advances only when the refusal node
		// runs and not while the dialog is being built. It captures the context from this apply
		// call.
		ICommand continueQuest = () -> service.questService.nextStage(context.quest);

		// This is the entry point from the NPC's existing menu into the tree.
		menu.addResponse(
			LocalizableText.T("I've come to ask about the Nyris Vine."),
			_INTRO
		);

		// There are two routes from here: asking for details leads to _CURIOUS_RESPONSE, and
		// pressing the threat leads to _CONCERN_RESPONSE. Both end at _LEAVE_WARNING.
		DialogOption.create(_INTRO)
			.addText(LocalizableText.T("The Nyris Vine? Hmm, I've heard rumor of such a plant."))
			.addText(LocalizableText.T("What brings you here asking about it? Such matters are rarely of interest to outsiders."))
			.addResponse(
				LocalizableText.T("It's spreading and dangerous. Do you know more?"),
				_CURIOUS_RESPONSE
			)
			.addResponse(
				LocalizableText.T("It's a threat to everyone. Shouldn't you care?"),
				_CONCERN_RESPONSE
			)
			.applyTo(conversation);

		DialogOption.create(_CURIOUS_RESPONSE)
			.addText(LocalizableText.T("Dangerous, you say? Nature is always dangerous, adventurer."))
			.addText(LocalizableText.T("What you see as a threat is simply the way of things. Are you sure it's the vine itself that should concern you?"))
			.addResponse(
				LocalizableText.T("It's not normal. It's growing out of control!"),
				_LEAFBORN_RESISTANCE_1
			)
			.addResponse(
				LocalizableText.T("I was hoping you could help."),
				_LEAFBORN_HELP
			)
			.applyTo(conversation);

		// The curious branch reaches this node when the player asks for help, and it goes straight
		// to the refusal.
		DialogOption.create(_LEAFBORN_HELP)
			.addText(LocalizableText.T("We do not see nature as an enemy to be controlled. Even if this vine is strange, it follows its own purpose."))
			.addText(LocalizableText.T("It is you, outsiders, who disrupt balance with your constant meddling. Leave us out of your schemes."))
			.addResponse(
				LocalizableText.T("So you won't help?"),
				_LEAVE_WARNING
			)
			.applyTo(conversation);

		// The concern branch has a single reply, and it leads to the second resistance node.
		DialogOption.create(_CONCERN_RESPONSE)
			.addText(LocalizableText.T("A threat to everyone? You speak as if your world and ours are the same."))
			.addText(LocalizableText.T("The Leafborn left your towns to escape such fears. We tend to the balance of nature, not the squabbles of humankind."))
			.addResponse(
				LocalizableText.T("But this isn't normal. It's spreading unnaturally fast!"),
				_LEAFBORN_RESISTANCE_2
			)
			.applyTo(conversation);

		// The two resistance nodes share their closing lines but open differently, matching the
		// reply that led to each. Both offer only the refusal.
		DialogOption.create(_LEAFBORN_RESISTANCE_1)
			.addText(LocalizableText.T("Out of control? Perhaps. Nature is chaotic, yet it finds balance. Why should this vine be different?"))
			.addText(LocalizableText.T("We do not see nature as an enemy to be controlled. Even if this vine is strange, it follows its own purpose."))
			.addText(LocalizableText.T("It is you, outsiders, who disrupt balance with your constant meddling."))
			.addResponse(
				LocalizableText.T("So you won't help?"),
				_LEAVE_WARNING
			)
			.applyTo(conversation);

		DialogOption.create(_LEAFBORN_RESISTANCE_2)
			.addText(LocalizableText.T("Spreading unnaturally? Perhaps. But you misunderstand us."))
			.addText(LocalizableText.T("We do not see nature as an enemy to be controlled. Even if this vine is strange, it follows its own purpose."))
			.addText(LocalizableText.T("It is you, outsiders, who disrupt balance with your constant meddling."))
			.addResponse(
				LocalizableText.T("So you won't help?"),
				_LEAVE_WARNING
			)
			.applyTo(conversation);

		// Every branch ends at this node. continueQuest runs before the exit, so whichever route
		// the player took, finishing here calls nextStage on the quest.
		DialogOption.create(_LEAVE_WARNING)
			.addText(LocalizableText.T("No, we will not help. Whatever trouble you are stirring up, leave it out of our village."))
			.addText(LocalizableText.T("We came here to find peace, away from the chaos of your kind. Do not bring it here."))
			.addText(LocalizableText.T("Take your vine, your fears, and leave. This is your burden, not ours."))
			.addAction(continueQuest)
			.addExitAction()
			.applyTo(conversation);
	}
}
