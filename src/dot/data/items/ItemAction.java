/*
 * Describes one action an item offers: a label and its localizable text, whether using it consumes
 * the item, and the conditional effects it triggers.
 */
package dot.data.items;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ItemAction {
    public String label;
    public LocalizableText labelText;
    public boolean consumeOnUse;
    public ArrayList<ConditionalImmediateEffect> effects = new ArrayList<>();
}
