/*
 * Opens the sleep selection screen, unless the player can see enemies and the effect's params
 * don't lift that restriction. In that case it shows an invalid-action message and returns false
 * without opening anything.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;

public class PlayerSleeps implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("PlayerSleeps", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		GuiCreationService guiCreationService = service.guiCreationService;
		NotificationService notificationService = service.notificationService;
		PlayerVisionService playerVisionService = service.playerVisionService;
		
		// Setting "noUseRestrictions" skips the visible-enemy check entirely; it defaults to
		// false.
		boolean noUseRestrictions = params.getBoolean("noUseRestrictions", false);
		boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);
        if (canSeeEnemies && !noUseRestrictions) {
        	notificationService.addMessage(GameContextService.L("Cannot use while enemies are nearby"),  NotificationType.InvalidAction);
        	return false;
        }
        
        // Only the GUI is opened here, and whatever sleeping happens is driven from that screen.
        guiCreationService.showSleepSelection();
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}

}
