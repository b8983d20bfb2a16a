/*
 * Builds Halmar's conversation, which routes on a persistent "met_halmar" flag kept in the game
 * context rather than on quest state. A first visit runs a fixed chain of intro lines whose last
 * node sets the flag and forwards into the topic menu, and later visits start directly at that
 * menu. Every topic node forwards back to _MAIN, so the menu stays the hub until the player
 * leaves.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestActions;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestContext;

public class WakeOfStormsHalmarDialog extends DialogConversationFactory
{
	public WakeOfStormsHalmarDialog()
	{
		super("adventurer_halmar");
	}
	
	@Override
	public DialogConversation create(GameContextService contextService, Entity npc)
	{
		DialogConversation conversation = new DialogConversation();
		String key = conversation.makeRootKey(this.key);
		String _START = conversation.makeKey(key);
		String _LOOT_EXPLAIN = conversation.makeKey(key);
		String _WHAT_HAPPENED = conversation.makeKey(key);
		String _WHY_WAITING = conversation.makeKey(key);
		String _MAIN = conversation.makeKey(key);
		String _ABOUT_SANCTUM = conversation.makeKey(key);
		String _ABOUT_ORDER = conversation.makeKey(key);
		String _ABOUT_ADVENTURING = conversation.makeKey(key);
		String _ABOUT_ATTACKERS = conversation.makeKey(key);
		String _INTRO = conversation.makeKey(key);
		
		WakeOfStormsQuestContext questContext = WakeOfStormsQuestActions.getQuestContext();
		boolean didQuestStart = questContext.quest != null;
		
		// Writes the string "1" that hasMetNpc compares against; it runs only from _WHY_WAITING,
		// at the end of the intro chain.
		ICommand meetNpc = () ->
		{
			contextService.setFlag("met_halmar", "1");
		};

		// Reads the flag when the start node is evaluated, so a value set in an earlier
		// conversation takes effect; any value other than "1" counts as not met.
		ICondition hasMetNpc = (dialogOption) ->
		{
			return contextService.getFlag("met_halmar").equals("1");
		};
		
		// The conditional path comes first and the unconditional _INTRO path is the fallback. For
		// example, a flag of "1" opens at _MAIN, and anything else opens at _INTRO.
		DialogOption.create(_START)
			.addPath(hasMetNpc, _MAIN)
			.addPath(_INTRO)
			.applyTo(conversation);
		
		// Leaving here leaves the flag unset, so the next conversation starts at this intro again.
		DialogOption.create(_INTRO)
			.addText(LocalizableText.T("Ah, another adventurer, huh? Also here for the loot?"))
			.addTrackedResponse(LocalizableText.T("The loot?"), _LOOT_EXPLAIN)
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);
		
		DialogOption.create(_LOOT_EXPLAIN)
			.addText(LocalizableText.T("Don't tell me you wandered out here by accident. This is Caeluthen Sanctum, capital of the Tempest Order."))
			.addTrackedResponse(LocalizableText.T("What happened?"), _WHAT_HAPPENED)
			.applyTo(conversation);
		
		// Shared by the intro chain and the "What happened?" entry in _MAIN; both lead on to
		// _WHY_WAITING, which sets the flag again and returns to _MAIN.
		DialogOption.create(_WHAT_HAPPENED)
			.addText(LocalizableText.T("Some kind of mage civil war. The place is in flames, and we saw a bunch of them flee earlier."))
			.addText(LocalizableText.T("Perfect timing if you ask me. Mages have the best loot. None of that broken ceremonial armor crap."))
			.addText(LocalizableText.T("Enchanted weapons, gems, magic trinkets... who knows what they've been hoarding in there."))
			.addTrackedResponse(LocalizableText.T("Then why are you out here?"), _WHY_WAITING)
			.applyTo(conversation);
		
		// Marks the "What happened?" tracked response as read, since the intro chain has just
		// shown that node, before forwarding to _MAIN. The flag is set here and not earlier, so
		// only a player who heard the whole chain skips the intro next time.
		DialogOption.create(_WHY_WAITING)
			.addText(LocalizableText.T("Tarn and I aren't stupid, that's why. Don't know who's still alive in there, or what."))
			.addText(LocalizableText.T("The Tempest Order might be soft, but whoever burned this place down? That's something else."))
			.addText(LocalizableText.T("We'll go in when it's quiet. Let the flames die down first."))
			.setTrackedResponseAsRead(_WHAT_HAPPENED)
			.addAction(meetNpc)
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		// Hub node: each topic below forwards back here, and only the exit response ends the
		// conversation.
		DialogOption.create(_MAIN)
			.addText(LocalizableText.T("Yeah?"))
			.addTrackedResponse(LocalizableText.T("What happened?"), _WHAT_HAPPENED)
			.addTrackedResponse(LocalizableText.T("Who are they fighting?"), _ABOUT_ATTACKERS)
			.addTrackedResponse(LocalizableText.T("What is Caeluthen Sanctum exactly?"), _ABOUT_SANCTUM)
			.addTrackedResponse(LocalizableText.T("Tell me about the Tempest Order."), _ABOUT_ORDER)
			.addTrackedResponse(LocalizableText.T("You two are adventurers?"), _ABOUT_ADVENTURING)
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);
		
		// The four topic nodes from here down are leaves that only show text and forward to _MAIN;
		// none of them change flags or quest state.
		DialogOption.create(_ABOUT_SANCTUM)
			.addText(LocalizableText.T("Biggest Sanctum in the realm. I heard they've got some kind of artifact locked up in there. Real powerful."))
			.addText(LocalizableText.T("Not anymore, though. Something tore through the place. We're hoping the artifact's still intact. Or half-intact. We'll take a fragment if it sells."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_ABOUT_ORDER)
			.addText(LocalizableText.T("They ran magic across the realm. Big sanctums with libraries and the like."))
			.addText(LocalizableText.T("Most folks treated 'em with suspicion. But if you wanted to learn magic, had to go through them."))
			.addText(LocalizableText.T("Book-crazy types, the lot of 'em. Never lifted a finger to help during the gremlin raids."))
			.addText(LocalizableText.T("What's the point of magic if you never use it?"))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_ABOUT_ATTACKERS)
			.addText(LocalizableText.T("We're not sure exactly. We've seen... things. Strange fire, creatures made of smoke and lightning."))
			.addText(LocalizableText.T("One of those things stepped outside earlier. Looked like a walking inferno. Then it just disappeared in a puff."))
			.addText(LocalizableText.T("I'm not superstitious. But that ain't natural."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_ABOUT_ADVENTURING)
			.addText(LocalizableText.T("Most days, it's gremlin hordes and bandits. But every so often, you get a chance like this."))
			.addText(LocalizableText.T("Imagine... all that mage loot just sitting there unguarded, ready for the taking."))
			.addText(LocalizableText.T("You take your chances when they come."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		// Starts at the routing node, never directly at _INTRO or _MAIN.
		conversation.setStart(_START);
		
		return conversation;
	}
}
