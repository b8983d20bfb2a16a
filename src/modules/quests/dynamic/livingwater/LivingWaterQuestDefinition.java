/*
 * Defines the repeatable Living Water quest: adventurer NPCs are its source, it is offered only in
 * the location named nerton, and it builds LivingWaterQuestOffer instances. Repeat permission and
 * repeat bookkeeping are delegated to one QuestRepeatComponent keyed "living_water".
 */
package modules.quests.dynamic.livingwater;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;
import dot.quests.data.QuestRepeatComponent;

import dalrovel.localization.LocalizableText;

public class LivingWaterQuestDefinition extends QuestDefinition
{
	private QuestRepeatComponent repeatComponent = new QuestRepeatComponent("living_water", 1);	
	
	public LivingWaterQuestDefinition(GameContextService context) 
	{
		super("living_water");
		
		this.sources.add(NpcType.Adventurer);
		
	}	
	
	@Override
	public QuestOffer createOffer(int startingZoneEntityId, int startingLocationEntityId, LocalizableText startingLocationNameText, Entity npcEntity) 
	{
		// The location id is passed before the zone id, matching the parameter order of the
		// LivingWaterQuestOffer constructor.
		return new LivingWaterQuestOffer(key, startingLocationEntityId, startingZoneEntityId, startingLocationNameText, npcEntity);
	}
	
	@Override	
	public boolean isOfferedInLocation(String locationName)
	{
		// Case-insensitive, so "Nerton" also matches; any other name gives false.
		if (locationName.equalsIgnoreCase("nerton"))
			return true;
		
		return false;
	}
	
	@Override	
	public boolean questMayBeRepeated()
	{
		// In debug mode the component is queried once for the message and again for the result.
		if (GameSettings.debugMode)
		{
			System.out.print("The quest \"Living Water\" may ");
			if (!repeatComponent.questMayBeRepeated())
				System.out.print("NOT ");			
			System.out.println("be repeated.");
		}
		
		return repeatComponent.questMayBeRepeated();
	}
	
	@Override
	public void repeatQuest()
	{
		repeatComponent.repeatQuest();
	}	
}
