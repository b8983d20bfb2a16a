/*
 * Holds the terms of the gremlin chief bounty. These are a gold amount rolled once at
 * construction, fixed wisdom and reputation rewards, and the quest giver's and hiding location's
 * names in both plain and localized form. createQuest turns the offer into a quest whose first
 * stage names both, and marks the offer as started. The reward and time descriptions are built for
 * display, and deserialization rebuilds localized names from the plain strings.
 */
package modules.quests.fixed.gremlinchief;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.fixed.gremlinchief.stages.GremlinKingQuestStage1;

public class GremlinKingQuestOffer extends QuestOffer
{
	private static final long serialVersionUID = 1103419458692335781L;

	public final String npcName;
	public final int rewardGold;
	public final int dungeonEntityId;
	public final int townEntityId;

	/**
	 * The constructor leaves this null; the creator must set it and hidingLocationNameText before
	 * createQuest or the dialogue read the localized name.
	 */
	public String hidingLocationName;

	public boolean questStarted;

	/**
	 * Items handed out on completion; the constructor fills it with a single "gold" stack equal to
	 * rewardGold.
	 */
	public ArrayList<SimpleItemStack> rewardItems;

	public LocalizableText npcNameText;
	public LocalizableText hidingLocationNameText;

	public GremlinKingQuestOffer(
			GameContextService service,
			int dungeonEntityId,
			int townEntityId,
			String questKey,
			int questStart,
			LocalizableText startLocationText,
			int questGiverEntityId,
			LocalizableText questGiverNameText)
	{
		super(questKey, questStart, townEntityId, startLocationText, questGiverEntityId, false);

		this.dungeonEntityId = dungeonEntityId;
		this.townEntityId = townEntityId;
		this.npcName = questGiverNameText.rootText();
		this.npcNameText = questGiverNameText;


		var title = JavaScanner.M("Gremlin Terror");

		this.title = title;
		this.titleText = LocalizableText.T(title);

		var descriptionText = LocalizableText.T(
				"%1$s is looking for someone to help kill a nearby Gremlin Chief.",
				questGiverNameText);

		this.description = descriptionText.rootText();
		this.descriptionText = descriptionText;

		rewardItems = new ArrayList<>();
		// Gold is rolled once here, so the bounty quoted in dialogue matches the gold stack that
		// is paid out.
		this.rewardGold = Utils.questRandInt(140, 240);
		this.wisdomReward = 100;
		// Reputation is wisdom divided by 12 and rounded: 100 / 12 = 8.33, which rounds to 8.
		this.reputationReward = (int) Math.round(this.wisdomReward / 12d);
		this.rewardItems.add(new SimpleItemStack("gold", rewardGold));
	}

	@Override
	public Quest createQuest(GameContextService service)
	{
		var quest = new Quest(
				"gremlin_king",
				this);

		quest.title = title;
		quest.titleText = titleText;

		var startTime = service.worldTime.getTimeInTicks();
		var descriptionText = LocalizableText.T("%1$s has requested I kill a Gremlin Chief, who can be found at %2$s.",
				this.npcNameText,
				this.hidingLocationNameText);
		// The stage gets the world time at acceptance and the offer itself, which lets the death
		// effect later read the NPC name back through the stage.
		quest.currentStage = new GremlinKingQuestStage1(
				service,
				quest,
				descriptionText,
				startTime,
				this);

		quest.showCompleted = true;
		this.questStarted = true;

		return quest;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService service)
	{
		var displayStack = new ArrayList<SimpleStack>();

		for (var item : rewardItems)
		{
			displayStack.add(item.getDisplay());
		}

		return SimpleStack.createListText(displayStack);
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService service)
	{
		return LocalizableText.T("Unlimited");
	}

	private void readObject(ObjectInputStream in)
			throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();

		// Older saves lack the localized texts; rebuild them from the plain strings
		if (npcNameText == null)
		{
			npcNameText = LocalizableText.getCompatible(npcName);
		}

		if (hidingLocationNameText == null)
		{
			hidingLocationNameText = LocalizableText.getCompatible(hidingLocationName);
		}
	}
}
