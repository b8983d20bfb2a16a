/*
 * Defines the action an effect performs, with execute reporting success as a boolean.
 * getDescription defaults to null, and getDescriptionText wraps it by default, so overriding
 * getDescription alone also supplies the text form.
 */
package dot.interaction.immediateeffects;

import dot.GameContextService;
import dot.engine.component.Entity;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public interface ImmediateEffectCommand {
    boolean execute(GameContextService context, Entity entity, Params params);
    default String getDescription(GameContextService context, Params params) {
        return null;
    }
    default LocalizableText getDescriptionText(GameContextService context, Params params) {
        String description = getDescription(context, params);
        return LocalizableText.T(description);
    }
}
