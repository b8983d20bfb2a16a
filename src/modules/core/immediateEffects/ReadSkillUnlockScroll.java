/*
 * Handles reading a scroll that unlocks a skill for the player. Once the item-use check passes,
 * the skill param must name a known skill that is not yet unlocked. Otherwise the effect returns
 * false, showing a localized message only in the already-unlocked case. On success it unlocks the
 * skill through PlayerExperienceService and, when the item param resolves, removes one scroll and
 * fires a consumed event. Its flow matches the discovery scroll's, but it checks isUnlocked and
 * calls unlockSkill.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class ReadSkillUnlockScroll implements ImmediateEffectFactory
{

    public ReadSkillUnlockScroll()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("ReadSkillUnlockScroll", this);
    }

    public boolean execute(GameContextService service, Entity source, Params params)
    {
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        NotificationService notificationService = service.notificationService;
        Entity player = service.player;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        PlayerInventory playerInventory = service.playerInventory;
        PlayerSkills playerSkills = service.playerSkills;

        boolean playerCanUseItem = itemInteractionService.useItemChecks();
        if (!playerCanUseItem) return false;

        String skillKey = params.getStr("skill");
        if (skillKey == null)
        {
            return false;
        }

        SkillData skill = Skills.safeGet(skillKey);

        if (skill == null) return false;

        // A skill that is already unlocked stops the effect before the inventory is touched, so
        // the scroll is kept.
        boolean unlocked = playerSkills.isUnlocked(skill);
        if (unlocked)
        {
            String name = StringUtils.upperCaseFirst(L(skill.nameText));
            String text = L("%1$s is already unlocked!",
                    __description__("%1$s is the name of the skill, e.g. \"Chivalry\".\n" +
                            "E.g. \"Chivalry is already unlocked!\".\n"),
                    name);
            notificationService.addMessage(text, NotificationType.Standard);
            return false;
        }


        // The unlock is applied before the scroll is resolved, so it takes effect even if the item
        // param names no known item.
        playerExperienceService.unlockSkill(skill);

        // Only a resolved item is removed, one copy, and the consumed event goes out for the
        // player entity. The effect returns true either way.
        String itemKey = params.getStr("item", "");
        ItemData item = ItemBank.instance.getSafe(itemKey);
        if (item != null)
        {

            playerInventory.removeItem(item, 1);
            EventBus.fire(new PlayerConsumedItemEvent(item, player));
            notificationService.addMessage(L("The scroll crumbles to dust in your hands."), NotificationType.Standard);
        }

        return true;
    }

    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }


}
