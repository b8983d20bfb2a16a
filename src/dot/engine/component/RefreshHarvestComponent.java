package dot.engine.component;

import dot.data.dates.WorldTime;
import dot.mapgen3.Feature;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** indicates a feature that has already been harvested but will refresh after a period of time.
 * usually a finite resource feature. */
public class RefreshHarvestComponent implements Serializable {
	
	private static final long serialVersionUID = 6183715395366634108L;
	/**
	 * Transient. It is saved as the feature key after the default fields and looked up again with
	 * Feature.get on load.
	 */
	public transient Feature ripeFeature;
	public long refreshDate = 0;
	public String almostDoneSprite;
	public long almostDoneDate = 0;
	public String refreshRequirementsFeature;
	
	/**
	 * the loottable to pull from upon harvest when refreshed, uses the default loot
	 * if this is left null
	 */
	public String refreshLoottableKey;
	
	public RefreshHarvestComponent(Feature ripeFeature, long refreshDate) {
		this.ripeFeature = ripeFeature;
		this.refreshDate = refreshDate;
	}
	
	/**
	 * Both dates are WorldTime ticks, so they are rescaled with adjustTicksToNewDaysPerYear after
	 * loading. The key is read straight after the default fields, in the same order writeObject
	 * writes it.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		String ripe = in.readUTF();
		this.ripeFeature = Feature.get(ripe);
		this.refreshDate = WorldTime.adjustTicksToNewDaysPerYear(this.refreshDate);
		this.almostDoneDate = WorldTime.adjustTicksToNewDaysPerYear(this.almostDoneDate);
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeUTF(this.ripeFeature.key);
	}
}
