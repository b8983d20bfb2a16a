/*
 * Pairs a string key with an integer amount, and can be serialized with other saved state.
 */
package dot.data.items;

import java.io.Serializable;

public class KeyPair implements Serializable {
    private static final long serialVersionUID = -7007229220604869849L;

    public String key;
    public int amount;

    public KeyPair(String key, int amount) {
        this.key = key;
        this.amount = amount;
    }
}
