/*
 * Serializable state for the Oracle quest. It holds the setup data and rewards written by
 * OracleCreateQuestOffer, the offer itself, and progress flags for the quest's steps.
 */
package modules.quests.fixed.oracle;

import dot.data.items.SimpleItemStack;
import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class OracleQuestContext implements Serializable
{	
	/**
	 * Changing this value stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 7522611983636325524L;
	public static final String questName = JavaScanner.M("Oracle's Lure");
	/**
	 * Used both as the offer's quest key and as the global data key under which addQuest stores
	 * this context.
	 */
	public static final String questKey = "oracle";
	
	public Quest quest;
	public QuestOffer questOffer;
	public int wisdomReward;
	public int reputationReward;
	/**
	 * addQuest fills only the LocalizableText counterparts of these String fields; readObject uses
	 * these Strings as a fallback when a Text field deserializes as null.
	 */
	public String questStartNpcName;
	public int questStartNpcId;
	public String locationDungeonName;
	public int locationDungeonEntityId;
	public String locationStartName;
	public int locationStartZoneId;
	public int startLocationEntityId;

	// Progress Information
	public boolean spokeToGarrick;
	public boolean fenwickHealed;
	/**
	 * Holds one of the byte constants declared below.
	 */
	public byte dyeiaPuzzleState;
	public final static byte DyeiaPuzzleStateNone = 0;
	public final static byte DyeiaPuzzleStateStarted = 1;
	public final static byte DyeiaPuzzleStateSolved = 3;
	public final static byte DyeiaPuzzleStateRewardGiven = 4;
	public final static byte DyeiaPuzzleStateRewardExplained = 5;
	public boolean heardOracleVoice1;
	public boolean blockedDoorRoomReadNote;
	public boolean blockedDoorDestroyed;
	
	public MapPosition dungeonPosition;
	
	public ArrayList<SimpleItemStack> rewardItems = new ArrayList<>();
	public boolean fenwickFound;
	public boolean backToTown;
	public boolean fenwickRewardGiven;
		
	public LocalizableText questStartNpcNameText;
	public LocalizableText locationDungeonNameText;
	public LocalizableText locationStartNameText;
	
	/**
	 * After default deserialization, fills each null LocalizableText field from its plain String
	 * counterpart through getCompatible, so data stored without the Text fields still has its
	 * names.
	 */
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		input.defaultReadObject();
		
		if (questStartNpcNameText == null)
			questStartNpcNameText = LocalizableText.getCompatible(questStartNpcName);
		if (locationDungeonNameText== null)
			locationDungeonNameText = LocalizableText.getCompatible(locationDungeonName);
		if (locationStartNameText == null)
			locationStartNameText = LocalizableText.getCompatible(locationStartName);
	}
}
