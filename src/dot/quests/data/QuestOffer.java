/*
 * Abstract base for a quest offered by an NPC at a location, holding the rewards, the texts and
 * the dialog extenders shown before acceptance. Subclasses describe rewards and timing and turn
 * the offer into a Quest through createQuest. Each offer takes a process-wide id from a static
 * counter. readObject fills missing localizable texts from the plain strings.
 */
package dot.quests.data;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SelectableItemStack;
import dot.data.items.SimpleItemStack;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class QuestOffer implements Serializable {

	private static final long serialVersionUID = 3717434960084709709L;

	public int reputationReward;
	
	public int Id;

	public final int npcEntityId;

	public final ArrayList<DialogExtender> dialogueExtenders;

	/**
	 * The zone this quest begins in.
	 */
	public int startingZoneId;
	
	public String startingLocationName;
	public LocalizableText startingLocationNameText;
	
	/**
	 * The zone location this quest begins in.
	 */
	public int startLocationEntityId;
	
	public String questKey;
	
	public String title;
	public LocalizableText titleText;
	
	public String description;
	public LocalizableText descriptionText;
	
	/**
	 * The predicted wisdom reward for the protagonist.
	 */
	public int wisdomReward;
	
	public boolean isDynamic;

	/**
	 * startingLocationName must not be null, because rootText is called on it.
	 */
	public QuestOffer(String questKey, int zoneId, int locationId, LocalizableText startingLocationName, int npcEntityId, boolean isDynamic) {
		
		
		this.questKey = questKey;
		this.npcEntityId = npcEntityId;
		this.startingZoneId = zoneId;
		this.startLocationEntityId = locationId;
		// Stores the root text, whereas Quest stores localText for the same field.
		this.startingLocationName = startingLocationName.rootText();
		this.startingLocationNameText = startingLocationName;
		
		// Every offer starts with a wisdom reward of 70, and subclasses may change it.
		this.wisdomReward = 70;
		
		this.isDynamic = isDynamic;
		
		this.dialogueExtenders = new ArrayList<>();
		
		// Ids come from the static counter, so they rise in creation order across all offers.
		this.Id = getId();
	}
	
	public static int idCounter = 0;
	
	/**
	 * Increments, then wraps to 1 once the counter reaches Integer.MAX_VALUE - 1, so ids run from
	 * 1 to Integer.MAX_VALUE - 2.
	 */
	public static int getId() {
		idCounter++;
		
		if(idCounter >= Integer.MAX_VALUE - 1) {
			idCounter = 1;
		}
		
		return idCounter;
	}
	
	protected SimpleItemStack stackItem(SelectableItemStack itemStack) {
		ItemData item = ItemBank.instance.getSafe(itemStack.itemKey);
		// Unknown item keys fall back to the error_item entry, so callers always get a stack.
		if(item == null) { item = ItemBank.instance.get("error_item"); }
		return new SimpleItemStack(item, itemStack.amount);
	}
	
	protected void stackItems(ArrayList<SimpleItemStack> itemStacks, SelectableItemStack itemStack) {
		ItemData item = ItemBank.instance.getSafe(itemStack.itemKey);
		if(item == null) { item = ItemBank.instance.get("error_item"); }
		// Same lookup as stackItem, but appends the stack to the given list.
		itemStacks.add(new SimpleItemStack(item, itemStack.amount));
	}
	
	public abstract LocalizableText getRewardDescription(GameContextService service);

	public abstract LocalizableText getTimeDescription(GameContextService service);
	
	public abstract Quest createQuest(GameContextService service);
	
	public QuestDefinition getQuestDefinition() {
		// Looks up the definition by this offer's questKey in the shared bank.
		return QuestDefinitionBank.instance.get(this.questKey);
	}

	public List<Integer> getProtectedNpcs() {
		ArrayList<Integer> list = new ArrayList<>();
		// Same -1 sentinel rule as Quest.getProtectedNpcs.
		if (npcEntityId > -1) { list.add(npcEntityId); }

		return list;
	}
	
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();
		// Each text field is rebuilt from its plain string only when the stream left it null.
		if(this.startingLocationNameText == null) { this.startingLocationNameText = LocalizableText.getCompatible(this.startingLocationName); }
		if(this.titleText == null) { this.titleText = LocalizableText.getCompatible(this.title); }
		if(this.descriptionText == null) { this.descriptionText = LocalizableText.getCompatible(this.description); }
	}

}
