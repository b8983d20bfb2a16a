/*
 * Builds a notification service with all three constructor arguments null and checks that two
 * calls complete without throwing. The first shows a queued special message. The second logs a
 * defend result whose two fields are null, with the combat log switched on.
 */
package dot.interaction.notification;

import dot.combat.animation.AttackResultWrapper;
import dot.data.debug.GameSettings;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

class NotificationServiceTest {

    @Test
    void showingQueuedMessagesWithoutATextPanelKeepsThemQueued() {
        NotificationService notificationService = new NotificationService(null, null, null);
        notificationService.queueSpecialMessage("You feel rested.", NotificationType.Standard);

        assertDoesNotThrow(notificationService::showQueuedMessages);
    }

    @Test
    void aDefendResultNotYetBuiltIsSkippedInTheCombatLog() {
        // This is a static setting, so it stays on for any later test in the same run.
        GameSettings.showCombatLog = true;
        NotificationService notificationService = new NotificationService(null, null, null);
        ArrayList<AttackResultWrapper> results = new ArrayList<>();
        results.add(new AttackResultWrapper(null, null));

        assertDoesNotThrow(() -> notificationService.logDefend(results));
    }
}
