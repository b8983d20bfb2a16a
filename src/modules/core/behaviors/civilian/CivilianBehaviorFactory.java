/*
 * Registers under "civilian" and gives each new behavior the path floor style that the current
 * zone's map reports. That style is what SlowWanderPaths uses to pick tiles.
 */
package modules.core.behaviors.civilian;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class CivilianBehaviorFactory extends BehaviorFactory {

	
	public CivilianBehaviorFactory() {
		super("civilian");
	}

	@Override
	public Behaviour create(GameContextService service, BehaviorData data, Params param) {
		// The fallback style 8 is used only when there is no current zone.
		byte floorStyle = 8;
		if (service.currentZone != null)
		{
			floorStyle = service.currentZone.map.floorPathStyleSearch();
		}
		else 
		{
			// The behavior is still created after logging, using the fallback style.
			Logger.information("Failed to find path floor style for civilian path walking behavior.");
		}
		CivilianBehavior behavior = new CivilianBehavior(service, floorStyle);
		return behavior;
	}

}
