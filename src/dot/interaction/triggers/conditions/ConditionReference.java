/*
 * Serializable pairing of a Condition with its params and a flipped flag. The condition is
 * transient and is written as its key, then looked up again in ConditionBank on read. Tooltip
 * calls pass the stored params and flipped flag on to the condition.
 */
package dot.interaction.triggers.conditions;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ConditionReference implements Serializable {

    private static final long serialVersionUID = -6311973366416628564L;

    public transient Condition type;
    public Params params;
    public boolean flipped;

    /**
     * Produces "IF key -> params;", or "IF key;" when params is empty. Throws a
     * NullPointerException if the type or params is null.
     */
    @Override
    public String toString() {
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append("IF ").append(this.type.getKey());
        if (!this.params.isEmpty()) {
            resultBuilder.append(" -> ").append(this.params);
        }
        resultBuilder.append(";");
        return resultBuilder.toString();
    }

    /**
     * Reads default fields, then the trailing key, in the same order writeObject wrote them.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        String key = s.readUTF();
        this.type = ConditionBank.instance.get(key);
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeUTF(this.type.getKey());
    }

    public String getTooltipText() {
        return this.type.getTooltipText(this.params, this.flipped);
    }

    public LocalizableText getTooltipTextText() {
        return this.type.getTooltipTextText(this.params, this.flipped);
    }
}
