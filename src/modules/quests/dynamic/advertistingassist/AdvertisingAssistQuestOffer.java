/*
 * Holds one generated advertising quest offer and turns it into a running quest. The constructor
 * rolls the delivery count, duration and rewards, picks the item from the giver's NPC type, and
 * attaches the offer dialog. createQuest later gives the player the items and starts stage one,
 * while the description methods read the rolled fields. readObject rebuilds npcNameText when
 * deserialization leaves it null.
 */
package modules.quests.dynamic.advertistingassist;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.dynamic.advertistingassist.stages.AdvertisingAssistQuestStage1;

public class AdvertisingAssistQuestOffer extends QuestOffer
{
	private static final long serialVersionUID = -7583680738959128732L;

	public final String npcName;
	/**
	 * Quest duration in days, rolled once in the constructor; it is shown by getTimeDescription
	 * and passed to stage one.
	 */
	private final int days;
	public final int requiredDeliveryCount;
	public final int townEntityId;
	public ArrayList<SimpleItemStack> rewardItems;
	/**
	 * Item key chosen by setDeliverItem from the giver's NPC type; for example, a Butcher gives
	 * spiced_mutton_morsels.
	 */
	public String deliverItem;
	public LocalizableText npcNameText;

	public AdvertisingAssistQuestOffer(String key, int locationEntityId, int zoneEntityId, LocalizableText locationNameText, Entity npcEntity)
	{
		super(
				key,
				zoneEntityId, locationEntityId, locationNameText, npcEntity.Id, true);
		townEntityId = locationEntityId;

		// load items
		ItemBank.instance.get("galette");
		ItemBank.instance.get("spiced_mutton_morsels");
		ItemBank.instance.get("rare_cabbage");
		ItemBank.instance.get("healing_lotion");
		ItemBank.instance.get("lump_of_coal");

		NpcType role = npcEntity.npcComponent.source;
		npcName = npcEntity.npcComponent.getFullName();
		npcNameText = npcEntity.npcComponent.getFullNameText();
		// The count is rolled before the gold total and the description, since both read it.
		requiredDeliveryCount = Utils.randInt(8, 12);
		wisdomReward = 30;
		// Reputation is derived from wisdom: 30 / 14.0 = 2.14, which rounds to 2.
		reputationReward = (int) Math.round(wisdomReward / 14.0);
		days = Utils.randInt(5, 8);
		// Must run after role is read and before the reward list, which gifts a stack of the
		// chosen deliverItem.
		setDeliverItem(role);

		// Gold is a base roll plus a per-item roll times the count. For example, rolls of 10 and 7
		// with 9 deliveries give 10 + 7 * 9 = 73 before roundFive.
		int totalGold = Utils.randInt(5, 15) + Utils.randInt(6, 8) * requiredDeliveryCount;

		rewardItems = new ArrayList<SimpleItemStack>();
		rewardItems.add(new SimpleItemStack("gold", Utils.roundFive(totalGold)));
		rewardItems.add(new SimpleItemStack(deliverItem, Utils.randInt(4, 7))); // just a few items as a gift

		String title = JavaScanner.M("Advertising Assistance");
		this.title = title;
		this.titleText = LocalizableText.T(title);
		LocalizableText descriptionText =
				LocalizableText.T(
						"%1$s has created a special type of item, and wants %2$s of them given away to advertise\n" +
								"their business.\n",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n" +
								"%2$s is the number of the items to give out for advertisement.\n"),
						npcNameText, requiredDeliveryCount);
		// The plain description keeps only rootText, while descriptionText keeps the full
		// localizable form with its arguments.
		this.description = descriptionText.rootText();
		this.descriptionText = descriptionText;

		// The dialog receives this offer and the NPC id, so only that NPC shows it, and accepting
		// passes this exact object to the quest service.
		dialogueExtenders.add(new AdvertisingAssistQuestOfferDialog(this, npcEntityId));

	}

	@Override
	public Quest createQuest(GameContextService context)
	{
		QuestDefinition questDefinition = getQuestDefinition();
		Quest result = new Quest(questDefinition.key, this);
		result.title = this.title;
		result.titleText = this.titleText;

		// first stage
		long time = context.worldTime.getTimeInTicks();

		ItemData item = ItemBank.instance.get(deliverItem);

		// The player gets two more items than the quest asks for; for example, 9 required means 11
		// added to the inventory.
		int deliveryCount = requiredDeliveryCount + 2;
		context.playerInventory.addItemIdentified(item, deliveryCount, true);

		LocalizableText descriptionText = LocalizableText.T(
				"%1$s has requested I give %2$s %3$s to unique individuals to help advertise their business.\n",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n" +
						"%2$s is the number of the items to give out for advertisement.\n\n" +
						"%3$s is the name of the item to give out for advertisement.\n"),
				npcNameText, requiredDeliveryCount, item.nameText);

		result.currentStage = new AdvertisingAssistQuestStage1(
				result, descriptionText, time, this, days);

		return result;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService context)
	{
		ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();
		for (SimpleItemStack item : rewardItems)
		{
			displayStack.add(item.getDisplay());
		}
		return SimpleStack.createListText(displayStack);
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService context)
	{
		return LocalizableText.T("%1$s days", days);
	}

	private void setDeliverItem(NpcType role)
	{
		if (role.equals(NpcType.Bakery))
			deliverItem = "galette";
		else if (role.equals(NpcType.Butcher))
			deliverItem = "spiced_mutton_morsels";
		else if (role.equals(NpcType.Grocer))
			deliverItem = "rare_cabbage";
		else if (role.equals(NpcType.Medicine))
			deliverItem = "healing_lotion";
		else
		{
			// Any other NPC type falls back to lump_of_coal after the assert, which only throws
			// when assertions are enabled.
			assert (false);
			deliverItem = "lump_of_coal";
		}
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();
		// A stream without npcNameText leaves it null, so it is rebuilt from the plain npcName
		// string.
		if (npcNameText == null)
			npcNameText = LocalizableText.getCompatible(npcName);
	}
}
