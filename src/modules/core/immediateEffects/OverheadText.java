/*
 * Shows a localized floating text over a target entity, picked by TriggerUtil.getTarget from the
 * params, either at once or after a delay given in milliseconds. A missing text param is a
 * successful no-op, and a missing target returns false. A target whose tile is outside the
 * player's field of view gets no text but still counts as success. Text containing a brace is
 * passed through DynamicValueReplacer, which looks up placeholder values in
 * Params.getDynamicParams().
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.interaction.TimerService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class OverheadText implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("OverheadText", this);
    }

    public boolean execute(GameContextService serviceLocator, Entity sourceEntity, Params params) {
        FieldOfView playerFov = serviceLocator.playerFov;
        OverheadTextService overheadTextService = serviceLocator.overheadTextService;
        TimerService timerService = serviceLocator.timerService;
        String textParam = params.getStr("text", null);
        if (textParam == null){
            return true;
        }

        Entity target = TriggerUtil.getTarget(serviceLocator, sourceEntity, params);

        if (target == null){
            return false;
        }

        MapPosition position = target.getMapPosition();

        if (!playerFov.isVisible(position.x, position.y)){
            return true;
        }

        String text = GameContextService.L(textParam);

        // The brace check avoids building a replacer for text that has no placeholders.
        if (text.contains("{")){
            DynamicValueReplacer replacer = new DynamicValueReplacer(serviceLocator);
            Params dynamicParams = Params.getDynamicParams();
            text = replacer.execute(text, flag -> dynamicParams.getStr(flag));
        }

        int delay = params.getInt("delay", 0);

        // The delay is converted to seconds for the timer, so 1500 becomes 1.5. Visibility was
        // checked now, not at the moment the text appears.
        if (delay > 0){
            double seconds = delay / 1000.0;
            // The lambda needs an effectively final copy, because text may have been reassigned
            // above.
            String finalText = text;
            timerService.executeAfter(seconds, () -> {
                overheadTextService.createOverheadText(target, finalText);
            });
        } else {
            overheadTextService.createOverheadText(target, text);
        }

        return true;
    }

    public String getDescription(GameContextService serviceLocator, Params params) {
        return null;
    }
}
