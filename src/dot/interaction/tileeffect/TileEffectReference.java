/*
 * Serializable handle that pairs a TileEffect with its Params. The effect itself is transient and
 * travels only as its key, then is looked up again in TileEffectBank when read back.
 */
package dot.interaction.tileeffect;

import dalrovel.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TileEffectReference implements Serializable {

    private static final long serialVersionUID = -2152241416520183837L;

    public transient TileEffect type;
    public Params params;

    public TileEffectReference() {
    }

    public TileEffectReference(TileEffect type) {
        this.type = type;
        this.params = new Params();
    }

    /**
     * Reads in the same order writeObject wrote: default fields first, then the key, which is
     * resolved through the bank.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        String interactionKey = s.readUTF();
        this.type = TileEffectBank.instance.get(interactionKey);
    }

    /**
     * Throws a NullPointerException when no type is set, since the key is taken from it.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeUTF(this.type.key);
    }
}
