/*
 * Posts a localized message the same way as WriteLog, under the key "write_log2". Its generic
 * placeholders are resolved against the dynamic params that the calc effects write with
 * Params.saveDynamicParam, not against gc.flags. For example, if CalcEnemiesNearby earlier stored
 * foes="2", the text "{foes} foes remain" can become "2 foes remain". {TARGET_NAME} still comes
 * from the defender in the player's last attack. execute returns true on every path.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class WriteLog2 implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("write_log2", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        NotificationService notificationService = gc.notificationService;

        String typeStr = params.getStr("type", "special");
        NotificationType type = NotificationType.get(typeStr);

        // Absent text returns true without posting anything.
        String textParam = params.getStrNoParamReplace("text", null);
        if (textParam == null) {
            return true;
        }

        String text = GameContextService.L(textParam);
        // Replaced before the dynamic pass, so that pass never receives TARGET_NAME.
        if (text.contains("{TARGET_NAME}")) {
            String targetName = getPlayerTargetName(gc);
            text = text.replace("{TARGET_NAME}", targetName);
        }

        if (text.contains("{")) {
            // A new DynamicValueReplacer is built on each call and bound to this game context.
            DynamicValueReplacer replacer = new DynamicValueReplacer(gc);
            Params dynamicParams = Params.getDynamicParams();
            // The lambda resolves each placeholder name by looking it up in the dynamic param set.
            text = replacer.execute(text, flag -> dynamicParams.getStr(flag));
        }

        String finalText = text;
        // logAfterCombat=true queues the message as a combat message instead of adding it
        // immediately.
        if (params.getBoolean("logAfterCombat", false)) {
            notificationService.queueCombatMessage(finalText, type);
        } else {
            notificationService.addMessage(finalText, type);
        }
        return true;
    }

    private String getPlayerTargetName(GameContextService gc) {
        // Falls back to the localized "They" when the player has not attacked.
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
