/*
 * Journal texts for each milestone of The Dreaming Deep, each built as one LocalizableText from
 * fixed literal lines joined with \n. startQuest supplies the first stage's description when the
 * offer creates the quest.
 */
package modules.quests.fixed.thedreamingdeep;

import dalrovel.localization.LocalizableText;

public class TheDreamingDeepQuestLog {

	/**
	 * Opening entry, which sends the player to the Leafborn settlement marked on the map to learn
	 * the way to the Cave of Dreams.
	 */
	public static LocalizableText startQuest(TheDreamingDeepQuestContext context) {
		LocalizableText text = LocalizableText.T("Sagohai has tasked me with a new quest." + 
			    "\n[p]" + 
			    "\nHe believes the source of the Corruption is a legendary place known as the Cave of Dreams." + 
			    "\n[p]While his Oraculum could identify the cave, it could not reveal its physical location." + 
			    "\nSagohai says that the Leafborn know the true path to this hidden place." + 
			    "\n[p]I must travel to the Leafborn settlement he marked on my map and ask them for the way." + 
			    "\n");												
		return text;
    }

	/**
	 * Entry for when the Leafborn cleric confirms the sickness and marks the cave entrance.
	 */
	public static LocalizableText leafbornRevealsCave(TheDreamingDeepQuestContext questContext) {
		LocalizableText text = LocalizableText.T("The Leafborn cleric confirmed the sickness; their own sacred tree is dying. He told me a" + 
				"\nwar is raging in the Cave of Dreams, which he has seen in his dreams. He has marked" + 
				"\nthe entrance to a cave on my map. I must venture there and confront the source of the" + 
				"\nconflict." + 
				"\n");												
		return text;
	}

	/**
	 * Entry for when the corrupted roots are cleaned and a deeper passage opens.
	 */
	public static LocalizableText allRootsCleaned(TheDreamingDeepQuestContext questContext) {
		LocalizableText text = LocalizableText.T("After removing the corruption from the roots a new passage has opened in the" + 
				"\nground below. I should descend and see what lies deeper." + 
				"\n");												
		return text;
	}
		
	/**
	 * Entry for when a reward is accepted below, pointing back to the village by the escape
	 * ladder.
	 */
	public static LocalizableText heroRewardAccepted(TheDreamingDeepQuestContext questContext) {
		LocalizableText text = LocalizableText.T("After entering the hole, I found strange characters inside roots who appear to be characters from" + 
				"\nold legends. I accepted a reward from one of them, and they disappeared. I should return to the Leafborn village," + 
				"\nusing the escape ladder nearby." + 
				"\n");												
		return text;
	}
	
	/**
	 * Closing entry, written once the village's sacred tree has recovered and the stones are
	 * given.
	 */
	public static LocalizableText successLog(TheDreamingDeepQuestContext questContext) {
		LocalizableText text = LocalizableText.T("After returning to the Leafborn village, the cleric confirmed that their sacred Tree is recovered." + 
								 "\nAs thanks for my aid, they rewarded me with polished stones." + 
								 "\n");		

		return text;
	}
	
}
