/*
 * Static factories for the quest's offer description and journal entries, each returning a
 * LocalizableText. Most fill positional %n$s placeholders with localized names taken from the
 * context, in the order the arguments are given. Several entries read leafborn or location fields,
 * so they show whatever the builder managed to store, and nothing when a placement failed.
 */
package modules.quests.fixed.bloomingdread;

import dalrovel.localization.LocalizableText;

public class BloomingDreadQuestLog {
	
	/**
	 * Used by the offer constructor for both its plain and localized description; %1$s is the
	 * start NPC's full name.
	 */
	public static LocalizableText offerDescription(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(	
			"%1$s has heard rumors of a strange and dangerous plant in a nearby forest. He wants you to\n" + 
			"retrieve a sample of the flower but warns against attacking the plant itself.\n",
			context.startEntityFullNameText
		);
		return text;
	}

	/**
	 * Becomes the first stage's description when the quest is created; %1$s is the start NPC's
	 * full name.
	 */
	public static LocalizableText startQuestLog(BloomingDreadQuestContext context) {
	
		LocalizableText text = LocalizableText.T(
			"%1$s has asked me to retrieve a flower from the mysterious plant in the forest. The plant is\n" + 
			"dangerous. He says I should avoid attacking it and carefully pick the flower.\n" +
			"[p]\n" + 
			"If I fail to pick it, more flowers should regrow over time.\n" + 
			"[p]\n" + 
			"If the entire vine plant is gone or has been destroyed, I'll need to find one in a different\n" + 
			"location.\n",
			context.startEntityFullNameText
		);
		return text;
	}

	public static LocalizableText playerFoundFlowerItem(BloomingDreadQuestContext context) {
		
		// %1$s is the start NPC's short name and %2$s the town name.
		LocalizableText text = LocalizableText.T(
			"I found the Vyrwort that %1$s asked me to retrieve. I should return to %2$s to give it to\n" +
			"him.\n",
			context.startEntityShortNameText,
			context.townNameText
		);	
		return text;
	}
	

	public static LocalizableText playerFoundSeedItem(BloomingDreadQuestContext context) {
		// Same arguments as the flower entry: start NPC short name, then town name.
		LocalizableText text = LocalizableText.T(
			"I found the Nyris Seed that %1$s asked me to retrieve. I should return to %2$s to deliver\n" +
			"it.\n",
			context.startEntityShortNameText,
			context.townNameText
		);
		return text;
	}
	
	public static LocalizableText foundPlantLog(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(	
			"I've delivered the Vyrwort to %1$s. They've asked me to return in a day to see what they can\n" +
			"uncover from it.\n",
			context.startEntityShortNameText
		);	
		return text;		
	}
	
	public static LocalizableText flowerReturnedLog(BloomingDreadQuestContext context) {
		// %1$s appears twice but both uses refer to the single argument, the start NPC's short
		// name.
		LocalizableText text = LocalizableText.T(	
			"%1$s has crafted a potion and discovered that the plant spreads through seeds. %1$s has\n" +
			"asked me to return to the Nyris Vine and retrieve a seed for further study.\n",
			context.startEntityShortNameText
		);
		return text;	
	}
	
	public static LocalizableText seedReturnedLog(BloomingDreadQuestContext context) {
		// %2$s comes from the leafborn NPC fields, which the builder fills only when a druid NPC
		// was found.
		LocalizableText text = LocalizableText.T(	
			"I've brought the Nyris Seed to %1$s. He was shocked by its properties and plans to\n" +
			"investigate further. They've suggested I seek advice from a member of the Leafborn, %2$s,\n" +
			"who might know more about this strange plant.\n",
			context.startEntityShortNameText,
			context.leafbornEntityFullNameText
		);
		
		return text;
	}
	
	public static LocalizableText visitedLeafbornLog(BloomingDreadQuestContext context) {
		// Three arguments: leafborn NPC full name, start NPC full name, town name.
		LocalizableText text = LocalizableText.T(	
			"I've spoken with %1$s of the Leafborn, but they were unwilling to help. I should return to\n" +
			"%2$s in %3$s to report back.\n",
			context.leafbornEntityFullNameText,
			context.startEntityFullNameText,
			context.townNameText
		);
		return text;
	}
	
	public static LocalizableText adventurerMutatedLog(BloomingDreadQuestContext context) {
		// %1$s is the start NPC's short name, %2$s the leafborn NPC's full name and %3$s the
		// leafborn village name.
		LocalizableText text = LocalizableText.T(	
			"Someone in town has mutated after %1$s's experiments with the Nyris Seed. The poor soul has\n" +
			"gone mad, attacking others, and fled into the nearby forest.\n" +
			"[p]\n" +
			"My job is to track them down and decide their fate. I can either put them down or seek out a\n" +
			"cure.\n" +
			"[p]\n" +
			"Perhaps %2$s in %3$s might have insight into a way to heal this corruption.\n",
			context.startEntityShortNameText,
			context.leafbornEntityFullNameText,
			context.locationLeafbornNameText
		);
		return text;		
	}
	
	public static LocalizableText successHealedLog(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(
			"I managed to heal the mutated villager. The experiment's effects have been reversed, and the\n" + 
			"danger has been contained. %1$s was relieved and offered a substantial reward. While the\n" +
			"Nyris Vine's secrets remain, it seems the immediate threat has passed.\n",
			context.startEntityShortNameText
		);
		return text;
	}
	
	public static LocalizableText successKilledLog(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(	
			"I had no choice but to kill the mutated villager. The danger has been neutralized, but at a\n" +
			"cost. %1$s seems shaken by the incident and has resolved to stop experimenting with the\n" +
			"Nyris Vine. They've offered a reward for my trouble.\n",
			context.startEntityShortNameText
		);
		return text;
	}
	
	/**
	 * %1$s is the leafborn NPC's full name.
	 */
	public static LocalizableText cureUnlocked(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(	
			"%1$s has shared their knowledge, upgrading my Nature Magic ability 'Renew' to cure\n" + 
			"mutations. I can now use this ability to heal the corrupted adventurer and potentially\n" + 
			"others afflicted by the Nyris Vine.\n",
			context.leafbornEntityFullNameText
		);
		return text;
	}

	public static LocalizableText mutatedAdventurerKilled(BloomingDreadQuestContext context) {
		// Fixed text with no placeholders; the name in it is part of the literal rather than read
		// from the context.
		LocalizableText text = LocalizableText.T(
			"Torvin the adventurer is now dead. Whatever he had become, he was beyond saving.\n"
		);
		return text;
	}
	
	public static LocalizableText mutatedAdventurerHealed(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(
			"Against all odds, I managed to heal the mutated adventurer. He seems disoriented but alive.\n"
		);
		return text;
	}
	
	public static LocalizableText mutatedAdventurerHealedThenKilled(BloomingDreadQuestContext context) {
		LocalizableText text = LocalizableText.T(
			"After healing the adventurer, I attacked him anyway. Not my finest moment, but here we are.\n"
		);
		return text;
	}
}
