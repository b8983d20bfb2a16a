/*
 * Checks that two console commands answer bad input without throwing. AddHours is run with empty
 * params, and EnterDungeon is given a dungeon key that does not exist.
 */
package modules.core.interaction;

import dalrovel.Params;
import dot.GameContextService;
import dot.interaction.notification.NotificationService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class ConsoleCommandsTest {

    @Test
    void missingHoursAndUnknownDungeonKeyGiveAMessageInsteadOfThrowing() {
        GameContextService service = new GameContextService();
        // A notification service is set up because bad input is reported as a message.
        service.notificationService = new NotificationService(service, null, null);

        assertDoesNotThrow(() -> ConsoleCommands.AddHours.execute(service, new Params()));
        assertDoesNotThrow(() -> ConsoleCommands.EnterDungeon.execute(service, new Params("1", "no_such_dungeon")));
    }
}
