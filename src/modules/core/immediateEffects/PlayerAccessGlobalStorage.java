/*
 * Opens the storage pane over the shared item collection held by globalStorageService, titled with
 * the interacting entity's name, after posting a notification and a log line. There is no enemy
 * check, and execute always returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.IGlobalStorageAccessEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

public class PlayerAccessGlobalStorage implements ImmediateEffectFactory, IGlobalStorageAccessEffect {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerAccessGlobalStorage", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        service.notificationService.addMessage(GameContextService.L("Global storage opened"), NotificationType.Standard);
        Logger.information("PlayerAccessGlobalStorage executed");
        // The items come from the global storage service rather than from the entity, so only the
        // pane title depends on which entity is used.
        service.guiCreationService.showStoragePane(entity.getNameText(), service.globalStorageService.items);
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Access Storage");
    }
}
