/*
 * Serializes a stance extender while storing its type as a key string, since
 * AbilityStanceExtenderType is not Serializable.
 */
package dot.data.abilities;

import dalrovel.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AbilityStanceExtender implements Serializable
{
	private static final long serialVersionUID = -7289983638721740526L;

	public transient AbilityStanceExtenderType type;
	public int amount;
	public Params params;
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException 
	{
		in.defaultReadObject();

		String typeKey = in.readUTF();
		// An empty string stands for a null type; any other key goes through Get, which matches
		// case-insensitively and throws on an unknown key.
		this.type = typeKey.isEmpty() ? null : AbilityStanceExtenderType.Get(typeKey);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException 
	{
	    out.defaultWriteObject();
	    
	    if (this.type == null)
	    {
	    	out.writeUTF("");
	    }else
	    {
			out.writeUTF(this.type.key);
		}
	}
}
