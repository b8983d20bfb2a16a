/*
 * Serializable state shared by the bloodwood quest's actions, log, offer and stage, along with its
 * fixed keys and amounts. Instances are stored through the global data service. On
 * deserialization, readObject fills in the localizable name fields from the plain name strings
 * whenever the stream leaves them null.
 */
package modules.quests.fixed.woodcutting.quest3;

import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class WoodcuttingQuest3Context implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String QUEST_KEY = "woodcutting_bloodwood";
	public static final String QUEST_NAME = JavaScanner.M("Bloodwood");
	public static final String ITEM_KEY = "bloodwood";
	public static final String REWARD_ITEM_KEY = "furniture_bloodwood_chest";
	/**
	 * AMOUNT_REQUIRED sets the first hand-over and the offer text, and EXCHANGE_AMOUNT sets each
	 * later chest exchange.
	 */
	public static final int AMOUNT_REQUIRED = 2;
	public static final int EXCHANGE_AMOUNT = 2;
	public static final String EXCHANGE_DIALOG_KEY = "woodcutting_bloodwood_exchange";
	public int townZoneId;
	public int townEntityId;
	public int npcEntityId;
	public String townName;
	public String npcName;
	public boolean completed = false;
	public Quest quest;
	public LocalizableText townNameText;
	public LocalizableText npcNameText;
	
	/**
	 * defaultReadObject must run first so townName and npcName are populated before getCompatible
	 * converts them.
	 */
	private void readObject(ObjectInputStream stream)
		    throws IOException, ClassNotFoundException {
		
		stream.defaultReadObject();
		
		if (townNameText == null)
			townNameText = LocalizableText.getCompatible(townName);
		
		if (npcNameText == null)
			npcNameText = LocalizableText.getCompatible(npcName);
	}
}
