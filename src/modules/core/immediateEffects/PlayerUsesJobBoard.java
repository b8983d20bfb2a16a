/*
 * Opens the job board screen whenever the effect runs, with no feature, enemy or distance checks,
 * and always returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class PlayerUsesJobBoard implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerUsesJobBoard", this);
    }

    @Override
    public boolean execute(GameContextService context, Entity object, Params params) {
        GuiCreationService guiCreationService = context.guiCreationService;
        guiCreationService.showJobBoard();
        return true;
    }

    /**
     * The only effect in this set that returns a description. It wraps the label in JavaScanner.M
     * rather than GameContextService.L.
     */
    @Override
    public String getDescription(GameContextService context, Params params) {
        return JavaScanner.M("View Job Board");
    }
}
