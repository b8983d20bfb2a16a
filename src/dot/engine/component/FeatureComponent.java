/*
 * Wraps a map feature with optional string flags so it can be saved. The feature is transient:
 * writeObject stores its key after the default fields, and readObject reads them back in that
 * order, falling back to a localized "Unknown Feature" placeholder when the lookup returns null.
 * The flag map is created lazily, so the readers report absent flags when nothing was ever added.
 */
package dot.engine.component;

import dot.deployment.localization.JavaScanner;
import dot.mapgen3.Feature;

import dalrovel.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class FeatureComponent implements Serializable{
	private static final long serialVersionUID = -7164419473368782921L;
	public transient Feature feature;
	public boolean showHighlight;
	
	private HashMap<String,String> flags = null; 
	public void addFlag(String key, String value)
	{
		if(flags == null)
			flags = new HashMap<String,String>();
		
		flags.put(key, value);
	}
	
	public boolean hasFlag(String key)
	{
		if(flags == null)
			return false;
		
		return flags.containsKey(key);
	}
	
	public String getFlag(String key)
	{
		if(flags == null)
			return null;
		
		return flags.get(key);
	}
	
	//Rebuild the feature from serialization
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();
		String featureKey = input.readUTF();
		feature = Feature.getSafe(featureKey);
		if(feature==null)
		{
			
			feature = new Feature(JavaScanner.M("Unknown Feature"), 0, 0);
		}
	}
	
	//For serialization, just store the key
	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();
		
		//Write the feature key to be able to rebuild it later
		if(this.feature==null)
			output.writeUTF("");
		else
			output.writeUTF(this.feature.key);
	}
	
	public FeatureComponent() {
	}

	public FeatureComponent(Feature feature) {
		this.feature = feature;
	}
	
	/**
	 * Entries from the given map overwrite existing flags that have the same key.
	 */
	public void addFlags(HashMap<String,String> flags)
	{
		if(this.flags == null)
			this.flags = new HashMap<String,String>();
		this.flags.putAll(flags);
	}

	/**
	 * Pickup depends only on the player_placed flag, as parsed by Utils.parseBoolean.
	 */
	public boolean canPickUp() {
		String flag = this.getFlag("player_placed");
		return Utils.parseBoolean(flag);
	}

}
