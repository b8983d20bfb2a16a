/*
 * Posts a localized message from the "text" param to the notification service. Before posting, it
 * replaces every {TARGET_NAME} with the name of the defender in the player's last attack, then
 * resolves the remaining brace placeholders against gc.flags. create registers the factory under
 * "write_log". execute returns true on every path, including when no text is given.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class WriteLog implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("write_log", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        NotificationService notificationService = gc.notificationService;

        // The notification type defaults to "special" when the "type" param is absent.
        String typeStr = params.getStr("type", "special");
        NotificationType type = NotificationType.get(typeStr);

        String textParam = params.getStrNoParamReplace("text", null);
        // Missing text makes the effect a no-op that still reports success.
        if (textParam == null) {
            return true;
        }

        String text = GameContextService.L(textParam);
        // TARGET_NAME is substituted first, so the generic placeholder pass below no longer sees
        // it; String.replace changes every occurrence.
        if (text.contains("{TARGET_NAME}")) {
            String targetName = getPlayerTargetName(gc);
            text = text.replace("{TARGET_NAME}", targetName);
        }

        // The generic pass runs only when a brace remains after the target-name step.
        if (text.contains("{")) {
            text = StringUtils.replaceParams(gc.flags, text);
        }

        String finalText = text;
        // When logAfterCombat is true, the message goes through queueCombatMessage instead of
        // being added at once.
        if (params.getBoolean("logAfterCombat", false)) {
            notificationService.queueCombatMessage(finalText, type);
        } else {
            notificationService.addMessage(finalText, type);
        }

        return true;
    }

    private String getPlayerTargetName(GameContextService gc) {
        // With no recorded player attack, the localized word "They" stands in for the target.
        if (gc.lastAttackFromPlayer == null) {
            return GameContextService.L("They");
        }

        LocalizableText nameText = gc.lastAttackFromPlayer.defender.getMonsterNameText(true);
        return GameContextService.L(nameText);
    }

    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
