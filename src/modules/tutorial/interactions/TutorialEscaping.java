/*
 * On entering a dungeon, posts a welcome message and an escape-key hint, then shows the "escaping"
 * tooltip with the bound key spliced into its text. subscribe registers a DungeonEnteredEvent
 * listener unless tutorials are off or the key is cleared. The listener reads the last entered
 * overworld location from GameContextService. It skips a missing location, wilderness and the
 * "temple_dungeon_ineo" dungeon. After one successful show it unsubscribes itself.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.data.dungeons.Dungeon;
import dot.data.overworld.OverworldLocation;
import dot.events.DungeonEnteredEvent;
import dot.gui.blinkers.BlinkerService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class TutorialEscaping implements ISubscribes, IHasRequirements {

    private static final long serialVersionUID = -2200563956103179713L;
    private GameContextService service;
    private final String key = "escaping";

    public TutorialEscaping(GameContextService gameContextService) {
        this.service = gameContextService;
    }

    @Override
    public void subscribe() {
        if (GameSettings.disableTutorials) return;

        var blinkerService = service.blinkerService;
        if (blinkerService.clearedTooltips.contains(key)) {
            return;
        }

        // These locals shadow the fields, and the anonymous listener below captures them.
        var service = this.service;
        var key = this.key;

        EventBus.subscribe(DungeonEnteredEvent.class,
                new IConsumes<DungeonEnteredEvent>() {
            @Override
            public void consumeEvent(DungeonEnteredEvent event) {
                BlinkerService blinkerService = service.blinkerService;
                KeyBindings keyBindings = service.keyBindings;
                OverworldLocation lastEnteredLocation = service.lastEnteredLocation;
                NotificationService notificationService = service.notificationService;

                // These early returns leave the listener subscribed, so the next qualifying
                // dungeon entry can still fire it.
                if (lastEnteredLocation == null) return;
                if (lastEnteredLocation.isWilderness) return;
                Dungeon dungeon = lastEnteredLocation.dungeon;
                if (dungeon != null
                        && dungeon.key.equals("temple_dungeon_ineo")) {
                    return;
                }

                if (!blinkerService.canShowTooltip(key)) return;

                // The location's nameText fills %1$s in the localized welcome line.
                String textWelcome = GameContextService.L("Welcome to %1$s.",
                        GameContextService.LocalizationDescription.__description__("%1$s is a location name, e.g. a name of a settlement or a dungeon, e.g.\n\"Nerton\".\nE.g. \"Welcome to Nerton.\".\n"),
                        lastEnteredLocation.nameText);
                notificationService.addMessage(textWelcome, NotificationType.Standard);

                // printKeyNoSpace supplies the key for the chat hint, while printKeyPlain below
                // gives the bare key for the tooltip text.
                String textKey = keyBindings.printKeyNoSpace("escapeDungeon");
                String textLeave = GameContextService.L("When you're ready to leave, press the %1$s key to escape.",
                        GameContextService.LocalizationDescription.__description__("%1$s is a keyboard key reference, e.g. \"[B]\".\nE.g. \"When you're ready to leave, press the [B] key to escape.\".\n"),
                        textKey);
                notificationService.addMessage(textLeave, NotificationType.Standard);

                String keyStr = keyBindings.printKeyPlain("escapeDungeon");
                // Wraps the key in backslash-escaped brackets; for a plain key B this gives \[B\].
                String textKeyEscaped = "\\[" + keyStr + "\\]";

                GameText gameText = GameTextBank.instance.get(key);
                // This edits the shared GameText held by the bank in place. Once "[key]" is
                // replaced, later replace calls find no placeholder, so the first bound key stays
                // in the text.
                gameText.text = gameText.text.replace("[key]", textKeyEscaped);
                gameText.textText = LocalizableText.Tc(gameText.textText.replace("[key]", textKeyEscaped));

                blinkerService.showTooltip(key);
                EventBus.unsubscribe(DungeonEnteredEvent.class, this);
            }
        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }


}
