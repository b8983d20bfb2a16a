/*
 * A serializable handle that pairs a trigger input factory with the Params to build from. The
 * factory itself is transient, so only its key is written. readObject resolves that key against
 * the shared factory bank, which lets create build fresh inputs after loading.
 */
package dot.interaction.triggers.input;

import dalrovel.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TriggerInputReference implements Serializable {
	private static final long serialVersionUID = 2025698781837575780L;

	// restored from the factory bank by key on deserialization
	public transient TriggerInputFactory type;

	public Params params;

	public TriggerInput create() {
		return type.create(params);
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		String key = in.readUTF();
		type = TriggerInputFactoryBank.instance.get(key);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The key is written after the default fields, and readObject reads it back in that same
		// position, so the two methods must change together.
		out.writeUTF(type.getKey());
	}

}
