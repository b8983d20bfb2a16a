/*
 * Event listing the wound status effects that were healed; the single-wound constructor wraps its
 * argument in a new mutable list of one.
 */
package modules.skills.events;

import dot.data.statuseffects.ActiveStatusEffect;

import java.util.ArrayList;
import java.util.List;

public class PlayerWoundsHealedEvent
{
	public List<ActiveStatusEffect> wounds;
	
	public PlayerWoundsHealedEvent(List<ActiveStatusEffect> wounds)
	{
		this.wounds = wounds;
	}
	
	public PlayerWoundsHealedEvent(ActiveStatusEffect wound)
	{
		this.wounds = new ArrayList<>();
		this.wounds.add(wound);
	}
}
