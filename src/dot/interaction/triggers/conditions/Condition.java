/*
 * Base for named trigger conditions. Subclasses give a key and a test against an invoker and
 * params. The tooltip text defaults to null and is wrapped into LocalizableText by
 * getTooltipTextText.
 */
package dot.interaction.triggers.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public abstract class Condition {

    public abstract String getKey();

    public abstract boolean test(GameContextService gcs, Entity invoker, Params params);

    public String getTooltipText(Params params, boolean isFlipped) {
        return null;
    }

    public LocalizableText getTooltipTextText(Params params, boolean isFlipped) {
        String string = this.getTooltipText(params, isFlipped);
        return LocalizableText.T(string);
    }
}
