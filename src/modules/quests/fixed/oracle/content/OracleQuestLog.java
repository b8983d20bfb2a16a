/*
 * Supplies the Oracle quest's journal and job-board text as static factory methods. Each method
 * returns a new LocalizableText built with LocalizableText.T from a fixed English string. Only
 * jobDescription and startInTownLog take the OracleQuestContext, and they read just its
 * questStartNpcNameText to fill the %1$s placeholder. The methods share no state and can be called
 * in any order. Paired variants cover the branches where Fenwick was healed and where he was not.
 */
package modules.quests.fixed.oracle.content;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.oracle.OracleQuestContext;

/**
 * Has no instance members; every method is a static text factory.
 */
public class OracleQuestLog {
	
	/**
	 * The NPC name is passed as the first positional argument, so %1$s is replaced by
	 * questStartNpcNameText. The embedded newlines keep the text hard-wrapped at a fixed width.
	 */
	public static LocalizableText jobDescription(OracleQuestContext context) { return LocalizableText.T(
			"Adventurers have gone missing in a nearby cave! %1$s seeks brave souls to investigate their\n" +
			"whereabouts.\n",
			context.questStartNpcNameText); }
	
	/**
	 * Uses the same substitution as jobDescription, with %1$s taking the quest-start NPC name.
	 */
	public static LocalizableText startInTownLog(OracleQuestContext context) { return LocalizableText.T(
			"%1$s is troubled by a group of adventurers that have gone missing in their quest for\n" +
			"treasure. I've agreed to find out what happened. Their last known location has been marked\n" +
			"on my map.\n",
		context.questStartNpcNameText); }
	
	/**
	 * Takes no context because the names Garrick and Fenwick are written into the string rather
	 * than substituted.
	 */
	public static LocalizableText startInCaveLogText() { return LocalizableText.T(
		"I stumbled upon a group of adventurers looking for treasure in a cave that's more than it\n" +
		"seems. Their leader, Garrick, puts on a brave face, but they're in over their heads, and one\n" +
		"of his best men, Fenwick, is missing. Garrick has asked me to rescue Fenwick, if I can — and\n" +
		"I want to determine the true nature of this cave...\n"); }
	
	/**
	 * This Fenwick-healed variant says he is heading back to rejoin Garrick.
	 * getFenwickHealedLogUpdateText below is the alternative that points the player back to
	 * Garrick for answers.
	 */
	public static LocalizableText getFenwickHealedNoGarrickLogUpdateText() { return LocalizableText.T(
			"I found and healed one of the adventurers, Fenwick. He mentioned he's heading back up to the\n" +
			"first floor to rejoin Garrick and the rest of his group.\n"); }
	
	public static LocalizableText getFenwickHealedLogUpdateText() { return LocalizableText.T(
		"I found Fenwick, and healed his wound; maybe now that I've rescued his man Garrick will be\n" +
		"more forthcoming about what he knows about this strange place...\n"); }
	
	public static LocalizableText heardVoice() { return LocalizableText.T(
		"A chilling voice echoed through the temple, speaking in riddles and claiming dominion over\n" +
		"this ancient place. It seems the temple holds more than just physical traps.\n"); }
	
	/**
	 * The three [p] lines split the entry into four blocks. Each [p] sits on its own line ending
	 * in a newline, like the prose lines around it.
	 */
	public static LocalizableText acceptedPuzzle() { return LocalizableText.T(
		"I've found Dyeia, the Oracle, a mysterious machine built by the machinists.\n" +
		"[p]\n" +
		"Dyeia has agreed to grant me a glimpse of what's to come, but first, I must complete her\n" +
		"challenge.\n" +
		"[p]\n" +
		"I must find and place the correct items in each of the designated vessels.\n" +
		"[p]\n" +
		"If I'm stuck, I could ask the Garrick and the other adventurers to see if they have any\n" +
		"ideas.\n"); }
	
	public static LocalizableText completedPuzzle() { return LocalizableText.T(
		"I've solved Dyeia's puzzle. I should return and hear what she has to say.\n"); }
	
	/**
	 * The blank source lines between the concatenated pieces add nothing to the string. The result
	 * still holds two [p] markers and three paragraphs.
	 */
	public static LocalizableText seenFutureGainedAbility() { return LocalizableText.T(
		"I've witnessed a disturbing vision of the future, a revelation that is both a burden and a\n" +
		"weapon.\n" +
		"[p]\n" +
			
		"Dyeia has granted me a peculiar ability to reveal glimpses of this future to my enemies,\n" +
		"sapping their will to fight.\n" +
		"[p]\n" +
			
		"I must speak with her once more to understand the full extent of this power and its\n" +
		"implications.\n"); }
	
	public static LocalizableText playerFoundDoorNote() { return LocalizableText.T(
		"I've discovered a door sealed with an essence-infused barrier, as described in a work order\n" +
		"by Nabu the Master. The door is made from high-grade Null Clay and Crystal Essence,\n" +
		"indicating it's not going to be easy to break through.\n" +
		"[p]\n" +
			
		"I'll need to find a way through. I could try asking the Garrick and the other adventurers to\n" +
		"see if they have any ideas.\n"); }
	
	/**
	 * The last block, after [p], marks rescuing Fenwick as an optional objective.
	 */
	public static LocalizableText spokeToGarrick() { return LocalizableText.T(
		"I've spoken to Garrick. The adventurers are in over their heads with one of their own\n" +
		"trapped below. It's time to delve deeper and find out what's really happening in that\n" +
		"temple.\n" +
			
		"[p]\n" +
			
		"Optional: Rescue Fenwick.\n"); }
	
	public static LocalizableText foundFenwick() { return LocalizableText.T(
		"Fenwick is still alive, but wounded. He'll need a splint to have a chance of escape.\n"); }
	
	public static LocalizableText puzzleRewardExplained() { return LocalizableText.T(
		"I've consulted with Dyeia, the Oracle, and understood the gravity of the vision bestowed\n" +
		"upon me.\n" +
			
		"[p]\n" +
			
		"I should return to the cave entrance and inform the adventurers that it's time to depart.\n"); }
	
	public static LocalizableText spokeToGarrickAfterTempleComplete() { return LocalizableText.T(
		"I've informed Garrick that the depths of the dungeon hold no further secrets — or treasures.\n" +
		"He's now preparing to head back to town.\n" +
		"[p]\n" +
			
		"I should follow suit and return to town to claim my reward.\n"); }
	
	/**
	 * Ending text for when Fenwick was saved; completeQuestLogNoFenwick is the matching text for
	 * when he was not.
	 */
	public static LocalizableText completeQuestLog() { return LocalizableText.T(
			"The town is grateful for the safe return of the adventurers, and I've been generously\n" +
			"rewarded. My efforts to save Fenwick were particularly appreciated.\n"); }
	
	public static LocalizableText completeQuestLogNoFenwick() { return LocalizableText.T(
		"I've been rewarded for ensuring the adventurers' return, though the mood was dampened by\n" +
		"Fenwick's absence.\n"); }
}
