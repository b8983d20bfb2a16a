/*
 * Points at a registered ImmediateEffect and carries the params for one use of it. The effect
 * field is transient: writeObject stores only the effect's key after the default fields, and
 * readObject reads that key back in the same order and looks it up in
 * ImmediateEffectBank.instance. The effect therefore has to be registered in the bank before a
 * saved reference is loaded. Descriptions and is() forward to the effect, using this reference's
 * params.
 */
package dot.interaction.immediateeffects;

import dot.GameContextService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImmediateEffectReference implements Serializable {
    private static final long serialVersionUID = -2152241416520183837L;

    public transient ImmediateEffect type;
    public Params params;

    public ImmediateEffectReference() {
        params = new Params();
    }
    public ImmediateEffectReference(ImmediateEffect type) {
        this.type = type;
        params = new Params();
    }
    public ImmediateEffectReference(ImmediateEffect type, Params params) {
        this.type = type;
        this.params = params;
    }


    @Override
    public String toString() {
        StringBuilder resultBuilder = new StringBuilder();
        // For example, key wingame with empty params prints wingame; while non-empty params add an
        // arrow and the params text before the semicolon.
        resultBuilder.append(type.key);
        if (!params.isEmpty()) {
            resultBuilder.append(" -> ").append(params);
        }
        return resultBuilder.append(";").toString();
    }
    public String getDescription(GameContextService context) {
        return type.getDescription(context, params);
    }
    public LocalizableText getDescriptionText(GameContextService context) {
        return type.getDescriptionText(context, params);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        String interactionKey = in.readUTF();
        type = ImmediateEffectBank.instance.get(interactionKey);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeUTF(type.key);
    }

    public boolean is(String key) {
        return type.is(key);
    }
}
