/*
 * Builds a randomized weapon-experiment offer from the giving NPC's type. The constructor rolls
 * the deadline in days, two gold rewards, a prototype weapon key, a gathering list and a kill
 * target once. The NPC's type selects both the weapon category and the ingredient pool; any other
 * type falls back to lump_of_coal for both. createQuest turns the offer into a Quest whose first
 * stage carries these values, and the text methods describe the reward, the deadline and the
 * weapon name.
 */
package modules.quests.dynamic.weaponexperiment;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.randInt;
import static dalrovel.Utils.randomItem;
import static dalrovel.Utils.roll;
import static dalrovel.Utils.roundFive;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.KeyPair;
import dot.data.items.SelectableItems;
import dot.data.items.SimpleItemStack;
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
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.dynamic.weaponexperiment.stages.WeaponExperimentQuestStage1;

public class WeaponExperimentQuestOffer extends QuestOffer {
	
	private static final long serialVersionUID = -4652101926032786373L;
	public final String npcName;
	private final int days;
	public ArrayList<SimpleItemStack> items;
	public ArrayList<SimpleItemStack> rewardItems1;
	public ArrayList<SimpleItemStack> rewardItems2;
	public final int townEntityId;
	public KeyPair killEnemy;
	public String weaponKey = null;
	public LocalizableText npcNameText;
	
	public WeaponExperimentQuestOffer(String key, int townEntityId, int startingZoneId, LocalizableText locationNameText, Entity npcEntity) {
		super(key, startingZoneId, townEntityId, locationNameText, npcEntity.Id, true);
		this.townEntityId = townEntityId;
		
		NpcType role = npcEntity.npcComponent.source;
		
		// The deadline is drawn once here and reused by createQuest and getTimeDescription, so
		// both agree.
		days = Utils.randInt(12,17);
		setWeapon(role);
		setReward();
		wisdomReward = 80;
		// Reputation is a twelfth of wisdom, rounded: 80 / 12 ≈ 6.67, so 7.
		reputationReward = (int)Math.round((double)wisdomReward / 12);
		// The gathering list must exist before createListText reads it for the description below.
		setGatherItems(role);
		setRequiredKillEnemy(role);
		
		dialogueExtenders.add(new WeaponExperimentQuestOfferDialog(this, npcEntityId));
		npcName = npcEntity.npcComponent.getFullName();
		npcNameText = npcEntity.npcComponent.getFullNameText();
		title = M("Weapon Experiment");
		titleText = T(title);
		
		LocalizableText itemListText = SimpleItemStack.createListText(items);
		// One of two description formats is picked at random; %1$s takes the NPC name text and
		// %2$s the item list text.
		String descriptionFormat = Utils.randomItem(
			M("%1$s is testing out a new type of weapon, and needs %2$s to make it.\n",
				__description__("%1$s is name of the quest giver NPC.\n\n"
				+ "%2$s is the text of the required items, e.g. '9 wood'.\n")),
			M("%1$s is offering a reward to anyone who can gather %2$s as components for an\n"
				+ "experimental weapon.\n",
				__description__("%1$s is name of the quest giver NPC.\n\n"
				+ "%2$s is the text of the required items, e.g. '9 wood'.\n")));
		LocalizableText descriptionText = T(descriptionFormat,
			npcNameText, itemListText);
		// The plain description is rootText() of the same localizable text that is stored in
		// descriptionText.
		description = descriptionText.rootText();

		this.descriptionText = descriptionText;
	}
	
	/**
	 * Rolls two alternative gold amounts: rewardItems1 from randInt(80,190) and rewardItems2 from
	 * randInt(120,220), each passed through roundFive.
	 */
	private void setReward() {
		rewardItems1 = new ArrayList<SimpleItemStack>();
		rewardItems2 = new ArrayList<SimpleItemStack>();
		
		int n = randInt(80,190);
		n = roundFive(n);
		rewardItems1.add(new SimpleItemStack("gold", n));
		n = randInt(120,220);
		n = roundFive(n);
		rewardItems2.add(new SimpleItemStack("gold", n));
	}
	
	private void setRequiredKillEnemy(NpcType role) {
		
		// The enemy is drawn from bandit, gremlin or spider, and the count from randInt(4, 12).
		String[] options = new String[] {M("bandit"),M("gremlin"),M("spider")};
		String selected = randomItem(options);
		
		int killAmount = Utils.randInt(4, 12);

		killEnemy = new KeyPair(selected, killAmount);
		
	}
	
	@Override
	public Quest createQuest(GameContextService service) {
		
		QuestDefinition questDefinition = getQuestDefinition();
						
		// The quest is keyed by the definition's key and takes the offer's title. Its first stage
		// starts at the current world time and runs for the offer's days.
		Quest quest = new Quest(questDefinition.key, this);
		quest.title = this.title;
		quest.titleText = this.titleText;
		
		LocalizableText itemListText = SimpleItemStack.createListText(items);
		
		long time = service.worldTime.getTimeInTicks();
		
		// The journal text is chosen independently of the offer description, from two first-person
		// formats that use the same arguments.
		String descriptionFormat = Utils.randomItem(
				M("%1$s has asked me to bring %2$s for his new weapon prototype.",
					GameContextService.LocalizationDescription.__description__(
						"%1$s is the name of the quest giver NPC.\n\n"
					+ "%2$s is the text of the required items, e.g. '9 wood'.\n")),	
				M("I've agreed to gather %2$s as crafting materials for %1$s's experimental weapon.",
						GameContextService.LocalizationDescription.__description__(
							"%1$s is the name of the quest giver NPC.\n\n"
							+ "%2$s is the text of the required items, e.g. '9 wood'.\n")));
		LocalizableText descriptionText = T(descriptionFormat, npcNameText, itemListText);
		
		quest.currentStage = new WeaponExperimentQuestStage1(quest, descriptionText, time, this, days);
		return quest;
		
	}

	private void setWeapon(NpcType role) {
		// lump_of_coal stays the weapon when no role matches or when randomItem yields null.
		weaponKey = "lump_of_coal"; //default (for not found)
		
		if (role.equals(NpcType.Archery)) {
			
			// Candidates are items whose weapon category is 'ranged' and whose tags include
			// 'experiment'. The two branches below differ only in the category key, 'blade' or
			// 'bludgeon'.
			List<ItemData> items = (ItemBank.instance.items.values()
					.stream()
					.filter(x -> x.itemType.weaponCategory != null)
					.filter(x -> x.itemType.weaponCategory.key.equals("ranged"))
					.filter(x -> x.tags.contains("experiment"))
					.collect(Collectors.toList()));
			ItemData selected = randomItem(items);
			if (selected != null) {
				weaponKey = selected.key;
			}
			
		} else if (role.equals(NpcType.BlacksmithBlades)) {
			
			List<ItemData> items = (ItemBank.instance.items.values()
					.stream()
					.filter(x -> x.itemType.weaponCategory != null)
					.filter(x -> x.itemType.weaponCategory.key.equals("blade"))
					.filter(x -> x.tags.contains("experiment"))
					.collect(Collectors.toList()));
			ItemData selected = randomItem(items);
			if (selected != null) {
				weaponKey = selected.key;
			}
		
		} else if (role.equals(NpcType.BlacksmithBludgeons)) {
		
		List<ItemData> items = (ItemBank.instance.items.values()
				.stream()
				.filter(x -> x.itemType.weaponCategory != null)
				.filter(x -> x.itemType.weaponCategory.key.equals("bludgeon"))
				.filter(x -> x.tags.contains("experiment"))
				.collect(Collectors.toList()));
		ItemData selected = randomItem(items);
		if (selected != null) {
			weaponKey = selected.key;
		}
		
		} else {
			Logger.warning("Failed to find NPC type " + npcName + " " + role.toString() + "for Weapon Experiment quest. Black coal bug");
		}
		
	}

	private void setGatherItems(NpcType role) {
		// A fresh list is made on each call, and one random pick from the role's pool is added
		// through stackItems.
		this.items = new ArrayList<SimpleItemStack>();
		if (role.equals(NpcType.Archery)) {
			
			SelectableItems items = new SelectableItems();
			items.add("shadewood", 3, 5);
			items.add("spidersilk", 2, 2);
			stackItems(this.items, items.getRandom());
			
		} else if (role.equals(NpcType.BlacksmithBlades)) {
			
			SelectableItems items = new SelectableItems();
			items.add("gold_locket", 1, 1);
			items.add("ancient_clay", 2, 2);
			items.add("tar", 2, 3);
			// Blade and bludgeon smiths share the same pool; lump_of_coal joins it only when
			// roll(0.8) succeeds.
			if(roll(0.8)) {
				items.add("lump_of_coal", 5, 8);
			}
			stackItems(this.items, items.getRandom());
		
		} else if (role.equals(NpcType.BlacksmithBludgeons)) {
			
			SelectableItems items = new SelectableItems();
			items.add("gold_locket", 1, 1);
			items.add("ancient_clay", 2, 2);
			items.add("tar", 2, 3);
			if(roll(0.8)) {
				items.add("lump_of_coal", 5, 8);
			}
			stackItems(this.items, items.getRandom());
		
		} else {
			//Black coal failure
			SelectableItems items = new SelectableItems();
			items.add("lump_of_coal", 1, 1);
			stackItems(this.items, items.getRandom());
		}

	}

	public LocalizableText getWeaponNameText() {
		ItemData item = ItemBank.instance.getSafe(weaponKey);
		// When getSafe finds no item for weaponKey, a generic name is returned.
		if (item == null) {
			return T("experimental weapon");
		}
		return item.nameText;
	}
	
	@Override
	public LocalizableText getRewardDescription(GameContextService service) {
		return T(" gold or weapon");
	}
	
	@Override
	public LocalizableText getTimeDescription(GameContextService service) {
		return T("%1$s days to collect required items", days);
	}
	
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException{
        // Default fields are read first, so npcName is available for the fallback below.
        input.defaultReadObject();
        
        // objects saved without npcNameText get it from npcName
        if (npcNameText == null) {
        	npcNameText = LocalizableText.getCompatible(npcName);
        }
        
    }
	
}
