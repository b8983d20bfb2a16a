/*
 * Simple action that makes the owner hostile to the player's alignment by writing that alignment's
 * id into the owner's alignment component. When the owner is nearby, it also posts a combat
 * notification and a Startled overhead text. It reports Performed in every case.
 */
package modules.core.behaviors.actions;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;

public class BecomeHatefulTowardsPlayerAlignmentAction implements SimpleAction
{
    private static final long serialVersionUID = 2387154458286290556L;

    @Override
    public ActionResult execute(Entity owner, GameContextService gameContext)
    {
        NotificationService notificationService = gameContext.notificationService;
        OverheadTextService overheadTextService = gameContext.overheadTextService;

        AlignmentComponent alignmentComponent = owner.alignmentComponent;
        // An owner without an alignment component cannot turn hostile, yet it still reports
        // Performed.
        if(alignmentComponent == null) { return ActionResult.Performed; }

        AlignmentData playerAlignment = AlignmentBank.instance.get("player");
        alignmentComponent.hatefulTowardsAlignment = playerAlignment.id;

        // Only nearby owners produce a message and overhead text; distant ones turn hostile
        // silently.
        if(owner.isNearby())
        {
            // The description argument tells translators that %1$s is filled with the owner's
            // display name.
            String message = GameContextService.L(
                    "%1$s startles at your presence and turns hostile!",
                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the creature, e.g. \"Mossy Golem\"."),
                    owner.getNameText()
            );
            notificationService.addMessage(message, NotificationType.Combat);

            overheadTextService.createOverheadText(owner, GameContextService.L("Startled"));
        }

        return ActionResult.Performed;
    }
}
