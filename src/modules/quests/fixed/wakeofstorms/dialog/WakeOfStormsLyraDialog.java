/*
 * Builds Lyra's conversation, which hands the player supplies once the Wake of Storms quest has
 * started. Two values are read from the quest context when create runs and stay fixed for the
 * whole conversation, while the Garlan condition re-reads the context each time it is evaluated.
 * Actions write flags back to that shared context, so their effect on routing mostly shows in the
 * next conversation. The start node and the help-response node pick a branch by testing the
 * captured values in order.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.items.PlayerInventory;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestActions;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestContext;

public class WakeOfStormsLyraDialog extends DialogConversationFactory
{
	public WakeOfStormsLyraDialog()
	{
		super("tempest_order_lyra");
	}
	
	@Override
	public DialogConversation create(GameContextService contextService, Entity npc)
	{
		DialogConversation conversation = new DialogConversation();
		String key = conversation.makeRootKey(this.key);
		String _START = conversation.makeKey(key);
		String _INTRO = conversation.makeKey(key);
		String _WHO = conversation.makeKey(key);
		String _GARLAN = conversation.makeKey(key);
		String _HELP_UNLOCK = conversation.makeKey(key);
		String _FALL = conversation.makeKey(key);
		String _MAIN = conversation.makeKey(key);
		String _HELP_BEFORE_QUEST = conversation.makeKey(key);
		String _HANDLE_HELP_RESPONSE = conversation.makeKey(key);
		
		WakeOfStormsQuestContext questContext = WakeOfStormsQuestActions.getQuestContext();
		// Captured once: setting flags during this conversation does not change these two values
		// until create is called again.
		boolean didQuestStart = questContext.quest != null;
		boolean didIntroduceLyra = questContext.didHearLyraIntroduction;
		
		// Evaluated live, so hearing _WHO in this conversation can make "You knew Garlan?" show
		// when _MAIN is displayed again.
		ICondition didHearLyraMentionGarlan = (dialogOption) -> { return questContext.didHearLyraMentionGarlan; };
		
		ICommand heardLyraIntroduction = () -> { questContext.didHearLyraIntroduction = true; };
		ICommand heardLyraMentionGarlan = () -> { questContext.didHearLyraMentionGarlan = true; };
		// Adds 4 vegetable_stew, 2 fireflash and 2 recovery_serum. Each pass through _HELP_UNLOCK
		// gives them again, but _HELP_UNLOCK is reached only while the captured introduction flag
		// is false.
		ICommand giveItems = () ->
		{
			PlayerInventory playerInventory = contextService.playerInventory;
			ItemData staff = ItemBank.instance.items.get("vegetable_stew");
			playerInventory.addItem(new ItemStack(staff, 4), true);
			ItemData fireflash = ItemBank.instance.items.get("fireflash");
			playerInventory.addItem(new ItemStack(fireflash, 2), true);
			ItemData recoverySerum = ItemBank.instance.items.get("recovery_serum");
			playerInventory.addItem(new ItemStack(recoverySerum, 2), true);
		};

		// Goes to _MAIN only when the quest has started and the introduction was heard in an
		// earlier conversation; every other case starts at _INTRO.
		DialogOption.create(_START)
			.addPath(didQuestStart && didIntroduceLyra, _MAIN)
			.addPath(_INTRO)
			.applyTo(conversation);
		
		DialogOption.create(_INTRO)
			.addText(LocalizableText.T("Oh... I didn't hear you come in. Are you here to join the Order? Or... I guess that's not really an option anymore."))
			.addResponse(LocalizableText.T("I'm here to help."), _HANDLE_HELP_RESPONSE)
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);
		
		// Paths are tested in order: before the quest starts, _HELP_BEFORE_QUEST; after it starts
		// but before the introduction, _HELP_UNLOCK; otherwise _MAIN. For example, with the quest
		// started and no introduction yet, the first test is false and the second is true, so the
		// supplies branch runs.
		DialogOption.create(_HANDLE_HELP_RESPONSE)
			.addPath(!didQuestStart, _HELP_BEFORE_QUEST)
			.addPath(!didIntroduceLyra, _HELP_UNLOCK)
			.addPath(_MAIN)
			.markExtendable()
			.applyTo(conversation);
		
		// Loops back to _INTRO. Because didQuestStart is captured, choosing help again in the same
		// conversation repeats this line even if the quest has started in the meantime.
		DialogOption.create(_HELP_BEFORE_QUEST)
			.addText(LocalizableText.T("You should talk to Eldrin first. He decides what happens next."))
			.addForwardedPath(_INTRO)
			.applyTo(conversation);
		
		// Sets the introduction flag so the next conversation opens at _MAIN and this supply
		// branch is not offered again.
		DialogOption.create(_HELP_UNLOCK)
			.addAction(heardLyraIntroduction)
			.addText(LocalizableText.T("You're really going to help us? I hope you know what you're doing."))
			.addText(LocalizableText.T("If you're serious... here. I have a some supplies I can give you. Stew, potions... and something a bit stronger."))
			.addText(LocalizableText.T("The red bottle? That's Fireflash. Drink it, and you'll vanish in a burst of flame. It's... intense."))
			.addText(LocalizableText.T("And the green one is Recovery Serum. It'll snap you back on your feet if things go bad."))
			.addAction(giveItems)
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_MAIN)
			.addText(LocalizableText.T("Yes?"))
			.addTrackedResponse(LocalizableText.T("Who are you?"), _WHO)
			.addTrackedResponse(LocalizableText.T("What was it like before?"), _FALL)
			.addTrackedResponseIf(LocalizableText.T("You knew Garlan?"), _GARLAN, didHearLyraMentionGarlan)
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);
		
		// Sets the Garlan flag, which unlocks the _GARLAN topic in _MAIN.
		DialogOption.create(_WHO)
			.addText(LocalizableText.T("Lyra Sorell. I was an Initiate of the Tempest Order. Just started my training before... everything."))
			.addText(LocalizableText.T("Garlan was my instructor, before he became Archmage."))
			.addText(LocalizableText.T("Now... I don't know what to believe."))
			.addAction(heardLyraMentionGarlan)
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_FALL)
			.addText(LocalizableText.T("I remember being overwhelmed when I entered the Sanctum for the first time. I felt I was a part of something ancient and wonderful. I wanted to learn everything about magic."))
			.addText(LocalizableText.T("I don't know how it all fell apart. One day we were training. Then the fire started. Screaming. It all happened so fast."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_GARLAN)
			.addText(LocalizableText.T("Garlan Dervis taught my first real lessons. I thought he was brilliant. He always seemed two steps ahead of everyone."))
			.addText(LocalizableText.T("I admired him. Everyone did. You couldn't not. Why would someone like that attack us?"))
			.addText(LocalizableText.T("I've gone over it in my head a hundred times, and it still doesn't make sense."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		conversation.setStart(_START);
		
		return conversation;
	}
}
