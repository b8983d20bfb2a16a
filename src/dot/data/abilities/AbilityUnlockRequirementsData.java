/*
 * Holds the unlock requirements for an ability and checks them against the shared game context.
 * hasAbilityRequirement runs its checks in a fixed order: the debug bypass, the requires
 * condition, every ability from getRequiredAbilitiesAll, then at least one from
 * getRequiredAbilitiesAny. The first failing check returns false and, when showMessage is set,
 * posts a single invalid-action notice. The level, point and requirements fields are not read by
 * these methods.
 */
package dot.data.abilities;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.requirements.Requirement;
import dot.interaction.notification.NotificationService;

import dalrovel.StringUtils;
import dalrovel.logic.Condition;

import java.util.ArrayList;

public class AbilityUnlockRequirementsData
{
	public int requiredLevel;

	public int requiredPoints = 0;
	
	public int worldlorePoints;

	public int mysticismPoints;

	public int philosophyPoints;

	/**
	 * The key of another required ability
	 */
	public String requiresAbility;

	/**
	 * At least one of CSV is the key of other abilities
	 */
	public String requiresAbilityAny;
	
	/**
	 * At least all of CSV is the key of other abilities
	 */
	public String requiresAbilityAll;	

	public Condition requires;

	public ArrayList<Requirement> requirements;


	public AbilityUnlockRequirementsData()
	{
		this.requiredLevel = 0;
		this.requiresAbility = null;
	}

	public boolean hasAbilityRequirement(boolean showMessage)
	{
		GameContextService service = GameContextService.serviceLocator;
		
		NotificationService notificationService = service.notificationService;
		PlayerAbilities playerAbilities = service.playerAbilities;

		// This setting skips every check below, and the two list getters also return empty lists
		// while it is on.
		if(GameSettings.ignoreAbilityRequirements)
		{
			return true;
		}
		
		if (requires != null)
		{
			// A failing condition stops here, so no ability lists are examined and only this
			// message is shown.
			boolean result = requires.test();

			if (!result)
			{
				if (showMessage)
				{
					notificationService.notifyInvalidAction(GameContextService.L("Requires %1$s", requires.tooltipPrintText()));
				}
				
				return false;
			}
		}

		// The single requiresAbility key and the requiresAbilityAll list are merged, so every
		// ability from either source must pass unlockRequirement.
		ArrayList<AbilityData> abilityRequiredList = getRequiredAbilitiesAll();
		for(AbilityData abilityRequired : abilityRequiredList)
		{
			boolean hasAbility = playerAbilities.unlockRequirement(abilityRequired);

			if(!hasAbility)
			{
				if(showMessage)
				{
					notificationService.notifyInvalidAction(GameContextService.L("Requires %1$s ability to first be unlocked", abilityRequired.nameText));
				}
				return false;
			}
		}
		
		ArrayList<AbilityData> abilityRequiredListOr = getRequiredAbilitiesAny();
		
		// An empty any-list places no constraint; with keys a and b, having only b still passes
		// because the loop stops at the first match.
		if (!abilityRequiredListOr.isEmpty())
		{
			boolean didFind = false;
			for (AbilityData abilityRequired : abilityRequiredListOr)
			{
				boolean hasAbility = playerAbilities.unlockRequirement(abilityRequired);
				
				if (hasAbility)
				{
					didFind = true;
					break;
				}
			}
			
			if (!didFind)
			{
				if(showMessage)
				{
					notificationService.notifyInvalidAction(GameContextService.L("Missing one or more required abilities."));
				}
				
				return false;
			}
		}

		return true;
	}
	
	public ArrayList<AbilityData> getRequiredAbilitiesAny()
	{
		if(GameSettings.ignoreAbilityRequirements)
		{
			return new ArrayList<>();
		}
		
		if(this.requiresAbilityAny != null)
		{
			// Each comma-separated key is looked up through AbilityBank.getSafe.
			return StringUtils.commaSplit(this.requiresAbilityAny, t ->	AbilityBank.instance.getSafe(t));
		}
		return new ArrayList<>();
	}

	public ArrayList<AbilityData> getRequiredAbilitiesAll()
	{
		ArrayList<AbilityData> list = new ArrayList<>();

		if(GameSettings.ignoreAbilityRequirements)
		{
			return list;
		}

		if(this.requiresAbility != null)
		{
			// A key that getSafe cannot resolve to an ability adds nothing, so that requirement is
			// dropped.
			AbilityData ability = AbilityBank.instance.getSafe(this.requiresAbility);
			if(ability != null)
			{
				list.add(ability);
			}
		}
		
		if(this.requiresAbilityAll != null)
		{
			ArrayList<AbilityData> abilityList = StringUtils.commaSplit(this.requiresAbilityAll, t -> AbilityBank.instance.getSafe(t));
			list.addAll(abilityList);
		}

		return list;
	}
}
