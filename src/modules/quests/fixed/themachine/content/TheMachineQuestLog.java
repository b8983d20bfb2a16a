/*
 * Supplies the localizable quest log texts for each stage of the quest, including two variants of
 * stage 3 for skipped earlier stages and two texts for the final choice. Each method returns a new
 * T(...) text. Only startLog and jobDescription read the context, filling %1$s with the quest
 * giver's name.
 */
package modules.quests.fixed.themachine.content;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.TheMachineQuestContext;

public class TheMachineQuestLog
{
	/**
	 * Ending where the cube is destroyed; chooseYesLog is the ending where the Machinists are
	 * spared.
	 */
	public static LocalizableText chooseNoLog()
	{
		return T("""
				I've destroyed the cube. The Machinists are no longer a threat.""");
	}

	public static LocalizableText chooseYesLog()
	{
		return T("""
				I discovered the truth.
				[p]
				The Machinists, fearful of the future, transported themselves inside a strange cube.
				[p]
				Despite their violent creations, I've decided to let them live in peace.
				""");
	}

	/**
	 * The context parameter is unused here and in the other stage logs, which keeps one signature
	 * across all stage methods.
	 */
	public static LocalizableText stage5Log(@SuppressWarnings("unused") TheMachineQuestContext context)
	{
		return T("""
				I discovered the truth.
				[p]
				The Machinists, fearful of the future, transported themselves inside a strange cube. I
				cannot allow them to remain while their machines ravage our world.
				""");
	}

	public static LocalizableText stage4Log(@SuppressWarnings("unused") TheMachineQuestContext context)
	{
		return T("""
				I've killed Aeternum, the guardian of the temple. I should investigate what he was guarding.
				""");
	}

	public static LocalizableText stage3Log(@SuppressWarnings("unused") TheMachineQuestContext context)
	{
		return T("""
				I found a vault door at the bottom of Arallu Temple. I'll need to place an Ascension
				Fragment on each of the podiums to open it.
				[p]
				I should search for more Ascension Fragments. I'll need 3 to open the door.
				""");
	}

	/**
	 * Stage 3 text for a player who skipped stage 1; it only reorders the opening sentence of
	 * stage3Log.
	 */
	public static LocalizableText stage3LogSkippedStage1(@SuppressWarnings("unused") TheMachineQuestContext context)
	{
		return T("""
				At the bottom of Arallu Temple I found a vault door. I'll need to place an Ascension
				Fragment on each of the podiums to open it.
				[p]
				I should search for more Ascension Fragments. I'll need 3 to open the door.
				""");
	}

	/**
	 * Stage 3 text for a skipped stage 2, adding a paragraph about bypassing the hunting party.
	 */
	public static LocalizableText stage3LogSkippedStage2(@SuppressWarnings("unused") TheMachineQuestContext context)
	{
		return T("""
				I skipped the hunting party, instead heading directly to the behemoth's home of Arallu
				Temple.
				[p]
				At the bottom of the temple I found a vault door. I'll need to place an Ascension Fragment
				on each of the podiums to open it.
				[p]
				I should search for more Ascension Fragments. I'll need 3 to open the door.
				""");
	}

	public static LocalizableText stage2Log(@SuppressWarnings("unused") TheMachineQuestContext context)
	{
		return T("""
				The hunting party was no match for the behemoth. A survivor told me he's called Lamassu, and
				he came from Arallu Temple. I should head there to find out more.
				""");
	}

	/**
	 * The description argument is a note for translators, and the quest giver's localizable name
	 * fills %1$s.
	 */
	public static LocalizableText startLog(TheMachineQuestContext context)
	{
		return T("""
				A group of adventurers is looking for help to hunt a behemoth creature. %1$s marked their
				location on the map for me.
				""", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."), context.questStartNpcNameText);
	}

	/**
	 * Same placeholder pattern as startLog, used as the job offer text.
	 */
	public static LocalizableText jobDescription(TheMachineQuestContext context)
	{
		return T("""
				%1$s is looking for adventurers to join a behemoth hunting party.
				""", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."), context.questStartNpcNameText);
	}
}
