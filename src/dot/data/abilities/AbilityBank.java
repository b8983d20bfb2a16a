/*
 * Keeps the game's registry of abilities and monster abilities, each in a HashMap keyed by string
 * and reached through the static instance. The put methods register an entry and return the value
 * passed in, so a call can register and assign at once. Lookups come in a throwing form, a
 * null-returning form and a warning-logging form. getReplacer answers which registered ability's
 * unlock data names a given ability as the one it replaces, and caches each answer.
 */
package dot.data.abilities;

import dot.GameContextService;
import dot.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AbilityBank
{
	public static AbilityBank instance = new AbilityBank();
	
	public HashMap<String, AbilityData> abilities;
	public HashMap<String, MonsterAbilityData> monsterAbilities;

	/**
	 * Memo for getReplacer, keyed by the replaced ability; a null value records that no replacer
	 * was found.
	 */
	private transient HashMap<AbilityData, AbilityData> replacerMap = new HashMap<>();
	
	private AbilityBank()
	{
		abilities = new HashMap<String, AbilityData>();
		monsterAbilities = new HashMap<String, MonsterAbilityData>();
	}
	
	//Throws exception if the ability is not found
	public AbilityData get(String key)
	{
		AbilityData ability = abilities.get(key);
		if (ability == null)
		{
			throw new RuntimeException("Ability " + key + " not found");
		}
		
		return ability;
	}
	
	public AbilityData put(String key, AbilityData ability)
	{
		GameContextService service = GameContextService.serviceLocator;

		if (key == null){
			Logger.warning("Key for the ability " + ability +" is null.");
		}

		// HashMap accepts a null key, so a null-key entry is still stored after the warning, and
		// any previous value under the key is overwritten either way.
		AbilityData exist = abilities.put(key, ability);
		//Replacing a different ability is only reported outside of a running or loaded game
		if (exist != null && exist != ability && service.newGameCount + service.loadGameCount <= 0){
			Logger.warning("Ability '" + key + "' exists: " + exist + " / " + ability);
		}
		
		return ability;
	}

	public MonsterAbilityData put(String key, MonsterAbilityData data){
		GameContextService service = GameContextService.serviceLocator;

		if (key == null){
			Logger.warning("Key for the monster ability " + data +" is null.");
		}

		MonsterAbilityData folder = monsterAbilities.put(key, data);
		//Replacing a different ability is only reported outside of a running or loaded game
		if (folder != null && folder != data && service.newGameCount + service.loadGameCount <= 0){
			Logger.warning("Monster ability '" + key + "' exists: " + folder + " / " + data);
		}

		return data;
	}
	
	public ArrayList<AbilityData> getForSkill(String key)
	{
		ArrayList<AbilityData> result = new ArrayList<AbilityData>();
		
		// Scans every ability, so the order of the result follows HashMap iteration and is not
		// defined; Objects.equals lets a null key match skills whose key is null.
		for (Map.Entry<String, AbilityData> entry : abilities.entrySet())
		{
			AbilityData ability = entry.getValue();
			
			if (ability.skill == null)
			{
				continue;
			}
			
			if (!Objects.equals(ability.skill.key, key))
			{
				continue;
			}
			
			result.add(ability);
		}
		
		return result;
	}
	
	public AbilityData getSafe(String key)
	{
		// Null and empty keys return null before any lookup, and a missing key also yields null
		// rather than the exception thrown by get.
		if (key == null)
		{
			return null;
		}
		
		if (key.isEmpty())
		{
			return null;
		}
		
		AbilityData abilityData = abilities.get(key);
		
		return abilityData;
	}

	public AbilityData getSafeWithWarning(String key){
		AbilityData abilityData = getSafe(key);
		if (abilityData != null) {
			return abilityData;
		}else {
			Logger.warning("Failed to get ability '"+key+"'.");
			return null;
		}
	}

	public MonsterAbilityData getMonsterAbility(String key) {
		MonsterAbilityData found = monsterAbilities.get(key);
		if (found == null){
			Logger.warning("Failed to find monster ability '"+key+"'.");
		}
		return found;
	}
	
	//Returns the ability that unlocking would give
	public AbilityData getReplacer(AbilityData abilityData)
	{
		// containsKey is used instead of a null check on get so that a cached null answer is
		// reused rather than causing another scan.
		if (replacerMap.containsKey(abilityData)){
			return replacerMap.get(abilityData);
		}

		// Takes the first ability whose unlock data replaces this exact instance by identity; if
		// several match, which one wins depends on HashMap order.
		AbilityData found = abilities.values()
			.stream()
			.filter(x -> x.unlockInfo != null)
			.filter(x -> x.unlockInfo.replaces == abilityData)
			.findFirst()
			.orElse(null);

		replacerMap.put(abilityData, found);

		return found;
	}


}
