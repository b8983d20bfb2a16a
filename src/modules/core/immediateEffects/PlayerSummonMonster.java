/*
 * Summons the monster named by the "key" param at a spawn location chosen near the summoning
 * entity. The summoned monster follows the player when the player summoned it, or otherwise
 * follows the summoning entity by id, and its maximum hunt time is set to 4. Both description
 * methods resolve the same key and fall back to "Summon Monster" when the monster is unknown.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.MapUtil;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class PlayerSummonMonster implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("PlayerSummonMonster", this);
	}

	@Override
	public boolean execute(
			GameContextService service,
			Entity entity,
			Params params) 
	{
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		
		// Returns false, not true, for a missing summoner or when the game is on the overworld,
		// unlike the lookup failures below.
		if (entity == null) {
			return false;
		}
		
		if (service.isOverworld) {
			return false;
		}
		
		// Read without a default, so an absent key reaches MonsterBank as whatever getStr returns
		// and fails the lookup as unknown.
		String monsterKey = params.getStr("key");
        Monster monster = MonsterBank.instance.getSafe(monsterKey);
    	if (monster == null) {
    		Logger.warning("Failed to summon, could not find monster with key " + monsterKey);
    		return true;
    	}
    
    	// The spawn point is chosen relative to the summoning entity; a null result only logs a
    	// warning and returns true.
    	MapPosition selectedPosition = MapUtil.getSpawnLocation(service, entity);
    	if (selectedPosition == null) {
    		Logger.warning("Failed to summon, could not find valid position for monster");
    		return true;
    	}
    	
		Entity entitySummoned = entityCreationService.monster(monster, selectedPosition, null);
		// The player is followed through a dedicated flag, while other summoners are tracked
		// through followEntityId.
		if (entity.isPlayer()) {
			entitySummoned.mapBehaviorComponent.followPlayer = true;
		} else {
			entitySummoned.mapBehaviorComponent.followEntityId = entity.Id;
 		}
		entitySummoned.monsterComponent.maxHuntTime = 4;

		entityPlacerService.placeSimpleEntity(entitySummoned);
		return true;
	}
	
	/**
	 * Builds the plain-string description from the raw monster name, without localization.
	 */
	@Override
	public String getDescription(GameContextService service, Params params) {
		String monsterKey = params.getStr("key");
        Monster monster = MonsterBank.instance.getSafe(monsterKey);
    	if (monster == null) {
    		return "Summon Monster";
    	}
    	
		return "Summon " + monster.name;
	}
    
	/**
	 * Localized form of getDescription that passes the monster's localizable name into the format
	 * argument.
	 */
	@Override
    public LocalizableText getDescriptionText(GameContextService service, Params params) {
		String monsterKey = params.getStr("key");
        Monster monster = MonsterBank.instance.getSafe(monsterKey);
    	if (monster == null) {
    		return LocalizableText.T("Summon Monster");
    	}
    	
    	LocalizableText text = LocalizableText.T(
				"Summon %1$s", 
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the kind of the monster this effect summons."), 
                monster.nameText);
		return text;
	}
}
