package dot.engine.component;

import dot.data.dates.WorldTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * controls overworld logic during a battle on an overworld location, the entity
 * this component is on is the overworld location that is in a battle state
 */
public class OverworldBattleComponent implements Serializable {
	private static final long serialVersionUID = -897263127092828864L;
	
	public ArrayList<Entity> battlingEntities;
	public Entity battlingLocation;
	public boolean alreadySpawned;
	
	/**
	 * the WorldTime tick count when this battle will end
	 */
	public long battleCompleteTime;
	
	public boolean isFled = false;
	
	public OverworldBattleComponent() {
		this.battlingEntities = new ArrayList<>();
	}
	
	/**
	 * battleCompleteTime is a WorldTime tick count, so a loaded value is passed through
	 * adjustTicksToNewDaysPerYear to fit the current days-per-year tick layout.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		this.battleCompleteTime = WorldTime.adjustTicksToNewDaysPerYear(this.battleCompleteTime);
	}
}
