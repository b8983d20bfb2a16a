/*
 * Builds one quest offer. The constructor rolls a single requested item, prices a gold reward from
 * it, sets a time limit of 14 to 18 days, attaches the offer dialog and writes the title and
 * description texts. Accepting the offer creates a Quest whose only stage keeps this offer, so the
 * stage and its dialog later read items, rewardItems and townEntityId from it. Custom
 * deserialization restores the localizable NPC name.
 */
package modules.quests.dynamic.gremlinresearcher;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.randDouble;
import static dalrovel.Utils.randInt;
import static dalrovel.Utils.roundFive;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.dynamic.gremlinresearcher.stages.GremlinResearcherQuestStage1;

@SuppressWarnings("WeakerAccess")
public class GremlinResearcherQuestOffer extends QuestOffer
{
	private static final long serialVersionUID = -7306186509908285740L;
	
	private final String npcName;
	private final int days;
	
	public final int townEntityId;
	public ArrayList<SimpleItemStack> items;
	public ArrayList<SimpleItemStack> rewardItems;
	
	/**
	 * Left non-final so that readObject can assign it after default deserialization.
	 */
	private LocalizableText npcNameText;
	
	public GremlinResearcherQuestOffer(String key, int townEntityId, int startingZoneId, LocalizableText locationNameText, Entity npcEntity)
	{
		super(key, startingZoneId, townEntityId, locationNameText, npcEntity.Id, true);
		
		this.townEntityId = townEntityId;
		this.items = new ArrayList<>();
		this.rewardItems = new ArrayList<>();
		// The stage multiplies this into an expiry tick count, and getTimeDescription shows it.
		days = randInt(14, 18);
		
		wisdomReward = 40;
		// 40 / 14.0 is about 2.857, which Math.round turns into a reputation reward of 3.
		reputationReward = (int)Math.round(wisdomReward / 14.0);
		
		
		// One roll picks exactly one item by cumulative thresholds at 0.35, 0.55 and 0.75; a roll
		// of 0.6 fails the first two tests and lands on rat_sluck.
		double roll = randDouble();
		
		if(roll < 0.35)
		{
			ItemData crown = ItemBank.instance.get("gremlin_crown");
			this.items.add( new SimpleItemStack(crown, 1) );
		}
		else if(roll < 0.55)
		{
			ItemData item = ItemBank.instance.get("mudmilk");
			this.items.add( new SimpleItemStack(item, 1) );
		}
		else if(roll < 0.75)
		{
			ItemData item = ItemBank.instance.get("rat_sluck");
			this.items.add( new SimpleItemStack(item, 1) );
		}
		else
		{
			ItemData item = ItemBank.instance.get("dadaa_doo");
			this.items.add( new SimpleItemStack(item, 1) );
		}
		
		
		// The item's reward value plus a fixed part that grows with the item count; with the one
		// item added above, (7 + 1) * 10 adds 80.
		int gold = SimpleItemStack.getRewardValue(items) + (7 + items.size())*10;
		gold = roundFive(gold);		// note: performed on total reward sum
		// The reward list holds only this gold stack, so index 0 is the gold that the potent
		// hand-in path raises.
		this.rewardItems.add( new SimpleItemStack("gold", gold) );
		
		
		this.dialogueExtenders.add(new GremlinResearcherQuestOfferDialog(this, this.npcEntityId));
		
		
		npcName = npcEntity.npcComponent.getFullName();
		npcNameText = npcEntity.npcComponent.getFullNameText();
		
		String titleString = M("Gremlin Researcher");
		
		this.title = titleString;
		this.titleText = T(titleString);

		LocalizableText itemListText = SimpleItemStack.createListText(items);
		LocalizableText descriptionText = T(
			"%1$s is trying to better understand gremlin culture, and is requesting you bring him %2$s to\n" +
			"assist in his research.\n",
			__description__(
				"%1$s is the name of the quest giver NPC.\n" +
				"\n" +
				"%2$s is the amount and the name of the item requested, e.g. \"1 Gremlin Crown\".\n"
			),
			npcNameText, itemListText
		);
		
		this.description = descriptionText.rootText();
		this.descriptionText = descriptionText;
	}
	
	@Override
	public Quest createQuest(GameContextService context)
	{
		QuestDefinition questDefinition = getQuestDefinition();
		Quest quest = new Quest(questDefinition.key, this);
		
		quest.title = this.title;
		quest.titleText = this.titleText;
		
		
		LocalizableText itemListText = SimpleItemStack.createListText(items);
		// The current world time in ticks becomes the stage's start, from which its expiry is
		// computed.
		long time = context.worldTime.getTimeInTicks();
		
		// States the same facts as the offer description, worded in the first person for the
		// player's quest log.
		LocalizableText descriptionText = T(
			"%1$s is trying to better understand gremlin culture and is requesting I bring him %2$s to\n" +
			"assist his research.\n",
			__description__(
				"%1$s is the name of the quest giver NPC.\n" +
				"\n" +
				"%2$s is the amount and the name of the item requested, e.g. \"1 Gremlin Crown\".\n"
			),
			npcNameText, itemListText
		);
		
		quest.currentStage = new GremlinResearcherQuestStage1(
			quest, descriptionText, time, this, days
		);
		
		
		return quest;
	}
	
	@Override
	public LocalizableText getRewardDescription(GameContextService context)
	{
		ArrayList<SimpleStack> displayStack = new ArrayList<>();
		
		for(SimpleItemStack item : rewardItems)
			displayStack.add( item.getDisplay() );
		
		return SimpleStack.createListText(displayStack);
	}
	
	@Override
	public LocalizableText getTimeDescription(GameContextService context)
	{
		return T("%1$s days", days);
	}
	
	
	
	private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException
	{
		stream.defaultReadObject();
		
		// When the stream carried no npcNameText, it is rebuilt from the plain npcName string.
		if(npcNameText == null)
			npcNameText = LocalizableText.getCompatible(npcName);
	}
}
