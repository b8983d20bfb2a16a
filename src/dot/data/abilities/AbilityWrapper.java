/*
 * Wraps an ability with per-instance runtime state: toggle, first toggle turn, cooldown, stance,
 * passive-disabled, color and highlight. The ability reference is transient and travels through
 * serialization as its key, being looked up again in AbilityBank on load. setToggle fires an on or
 * off event only when the state changes, and reduceCoolDown clears stance, toggle and highlight
 * once the cooldown reaches zero.
 */
package dot.data.abilities;

import dot.events.AbilityToggledOffEvent;
import dot.events.AbilityToggledOnEvent;

import dalrovel.eventbus.EventBus;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AbilityWrapper implements Serializable
{
	private static final long serialVersionUID = 850710931280928656L;

	/**
	 * Not written by default serialization; writeObject stores its key and readObject restores the
	 * reference.
	 */
	public transient AbilityData ability;

	public boolean playerHasRequirements;

	private boolean isToggled = false;
	private boolean isToggleFirstTurn = false;

	public int turnsCoolDown;
	private boolean stanceEnabled;
	private boolean passiveDisabled;

	protected Color                 color;
	private AbilityHighlightType highlight;

	/**
	 * Copies every field, with the ability and color shared by reference rather than duplicated.
	 */
	public void copy(AbilityWrapper abilityWrapper)
	{
		this.ability = abilityWrapper.ability;
		this.isToggled = abilityWrapper.isToggled;
		this.isToggleFirstTurn = abilityWrapper.isToggleFirstTurn;
		this.turnsCoolDown = abilityWrapper.turnsCoolDown;
		this.stanceEnabled = abilityWrapper.stanceEnabled;
		this.passiveDisabled = abilityWrapper.passiveDisabled;
		this.color = abilityWrapper.color;
		this.highlight = abilityWrapper.highlight;
		this.playerHasRequirements = abilityWrapper.playerHasRequirements;
	}

	public AbilityWrapper(AbilityData ability)
	{
		this.ability = ability;
		this.highlight = AbilityHighlightType.NoHighlight;
		this.color = ability.color;
		// Color is taken from the ability at construction, so ability must not be null here.
		this.playerHasRequirements = true;
	}

	private void readObject(ObjectInputStream in)
			throws ClassNotFoundException, IOException
	{
		// Default fields must be read before the key, matching the order writeObject writes them.
		in.defaultReadObject();

		String abilityKey = in.readUTF();
		this.ability = AbilityBank.instance.getSafe(abilityKey);
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException
	{
		out.defaultWriteObject();

		if (this.ability == null)
		{
			// A null ability is written as an empty string, which readObject then passes to
			// getSafe like any other key.
			out.writeUTF("");
		}
		else
		{
			out.writeUTF(ability.key);
		}
	}

	public boolean isToggled()
	{
		return isToggled;
	}
	
	public void setToggleFirstTurn(boolean value)
	{
		this.isToggleFirstTurn = value;
	}
	
	public void setToggle(boolean value)
	{
		// Returning on an unchanged value keeps repeated calls from firing duplicate toggle
		// events.
		if (value == this.isToggled)
		{
			return;
		}
		
		this.isToggled = value;
		if (value)
		{
			// Only turning on sets the first-turn flag; turning off leaves it as it was.
			isToggleFirstTurn = true;
		}

		//TODO - On toggle ability turned off, remove all immediate effects
		if(!value)
		{
			EventBus.fire(new AbilityToggledOffEvent(ability));
		}
		else
		{
			EventBus.fire(new AbilityToggledOnEvent(ability));
		}
	}

	public void setStanceEnabled(boolean value)
	{
		this.stanceEnabled = value;
	}

	public boolean isPassiveDisabled()
	{
		return passiveDisabled;
	}

	public void setPassiveDisabled(boolean value)
	{
		this.passiveDisabled = value;
	}

	public boolean isStanceEnabled()
	{
		return stanceEnabled;
	}

	public AbilityHighlightType getHighlight()
	{
		return this.highlight;
	}

	public void setHighlight(AbilityHighlightType highlight)
	{
		this.highlight = highlight;
	}

	public boolean isToggleFirstTurn()
	{
		return this.isToggleFirstTurn;
	}

	public void reduceCoolDown(int amount)
	{
		// A zero cooldown is left alone, so the reset below does not run again on an idle ability.
		if (turnsCoolDown == 0)
		{
			return;
		}

		turnsCoolDown -= amount;

		// Example: cooldown 3 reduced by 5 gives -2, which clamps to 0; an ability that was
		// toggled on then fires its off event.
		if (turnsCoolDown <= 0)
		{
			turnsCoolDown = 0;
			setStanceEnabled(false);
			setToggle(false);
			setHighlight(AbilityHighlightType.NoHighlight);
		}
	}

}
