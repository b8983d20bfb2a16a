/*
 * Binds a string key to the command that does the work. Descriptions are forwarded to the command
 * with the caller's params, and is() compares the key through StringUtils.isEqual; that key is
 * also what ImmediateEffectReference writes when serialized.
 */
package dot.interaction.immediateeffects;

import dot.GameContextService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class ImmediateEffect {
    public String key;
    public ImmediateEffectCommand command;

    public ImmediateEffect(String key, ImmediateEffectCommand command) {
        this.key = key;
        this.command = command;
    }

    public String getDescription(GameContextService context, Params params) {
        return command.getDescription(context, params);
    }
    public LocalizableText getDescriptionText(GameContextService context, Params params) {
        return command.getDescriptionText(context, params);
    }
    public boolean is(String key) {
        return StringUtils.isEqual(this.key, key);
    }
}
