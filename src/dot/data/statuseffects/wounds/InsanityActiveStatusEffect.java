/*
 * Builds the insanity mental status with one Insanity modifier of 1 and lets it clear itself
 * through shouldRemove. Removal depends on the zone held by the global service locator, not on the
 * entity. Outside any dungeon, or in the one keyed desert_dungeon, it never clears; in any other
 * dungeon each call clears it when a Utils.randDouble() roll is at or below 0.01.
 */
package dot.data.statuseffects.wounds;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.statuseffects.AutoRemoveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class InsanityActiveStatusEffect extends AutoRemoveStatusEffect {

	private static final long serialVersionUID = 228854377370797358L;

	public InsanityActiveStatusEffect() {
		this.icon = "wounds_12";
		this.name = JavaScanner.M("Insanity");
		this.nameText = LocalizableText.T(this.name);
		this.key = "insanity";
		this.statusType = JavaScanner.M("mental");
		this.description = JavaScanner.M("You've gone insane! Insanity causes random illusions to occur.\n[p]\nCure it with alcohol or certain medicines.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.Insanity.of(1d));
	}

	@Override
	public boolean shouldRemove(Entity entity) {
		// The entity passed in only decides whether a message is shown.
		GameContextService gameContext = GameContextService.serviceLocator;
		NotificationService notificationService = gameContext.notificationService;
		MapZone currentZone = gameContext.currentZone;
		if(currentZone == null) return false;
		if(currentZone.dungeonKey == null) return false;
		// The key was checked for null just above, so the comparison only needs to tell the desert
		// dungeon apart from the others.
		boolean playerIsInDesert = StringUtils.isEqual(currentZone.dungeonKey, "desert_dungeon");
		if(playerIsInDesert) return false;
		double oddsToRemove = 0.01d;
		if(Utils.randDouble() <= oddsToRemove){
			// Other entities lose the status silently.
			if(entity.isPlayer())
				notificationService.addMessage(GameContextService.L("Your Insanity wound heals itself."),NotificationType.Standard);
			return true;
		}
		return false;
	}
}
