package dot.mapgen3.rooms.dungeon;

import dot.data.RoomDecoratorBank;

import dalrovel.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class RoomDecoratorReference implements Serializable {
	private static final long serialVersionUID = 2484345096927081588L;
	public RoomDecorator roomDecorator;
	public Params params;

	public RoomDecoratorReference(RoomDecorator roomDecorator) {
		this.roomDecorator = roomDecorator;
		this.params = new Params();
	}

	public RoomDecoratorReference(RoomDecorator roomDecorator, Params params) {
		this.roomDecorator = roomDecorator;
		this.params = params;
	}

	// When writing this object, write the key not the object
	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();

		// Now write only the decorator's key, since the rest is done above
		if (this.roomDecorator == null) {
			// A missing decorator is written as an empty key so the reader always has a string to
			// read.
			output.writeUTF("");
		}
		else {
			output.writeUTF(this.roomDecorator.key);
		}
	}

	// When reading this object, read the key then get the decorator from the
	// Bank
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();
		String featureKey = input.readUTF();
		// The decorator comes back as whatever the bank holds under the stored key at read time.
		this.roomDecorator = RoomDecoratorBank.instance.getSafe(featureKey);
	}

	/**
	 * Wraps each decorator with a new, empty Params; the input list itself is not changed.
	 */
	public static ArrayList<RoomDecoratorReference> convert(ArrayList<RoomDecorator> decorators){
		ArrayList<RoomDecoratorReference> list = new ArrayList<RoomDecoratorReference>();
		for(RoomDecorator decorator : decorators){
			list.add(new RoomDecoratorReference(decorator));
		}
		return list;
	}
}
