/*
 * Saves the game through DotGameSaver, using the save type given at construction. Any Exception
 * from the saver is caught, turned into a queued notification message, and logged.
 */
package dot.loading.loaders;

import dot.Logger;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.loading.Loadable;
import dot.saving.DotGameSaver;

public class SaveGame implements Loadable {

	/**
	 * Passed unchanged to DotGameSaver.saveGame.
	 */
	private final byte savedGameType;

	public SaveGame(final byte savedGameType) {
		this.savedGameType = savedGameType;
	}

	public String getDescription() {
		return JavaScanner.M("Saving Game");
	}

	public void start(LoadingContext context) {

		// Fetched before the try so the catch block can queue its message.
		NotificationService notificationService = context.service.notificationService;

		try {
			DotGameSaver dotGameSaver = new DotGameSaver(context.service);
			dotGameSaver.saveGame(savedGameType);
		} catch (Exception ex) {
			notificationService.queueSpecialMessage("Error occurred saving game - check error log for details.", NotificationType.Exception);
			Logger.logSpecial("Exception " + ex.getMessage(), "saves", GameSettings.logSaves);
			Logger.exception(ex);
		}

	}

}
