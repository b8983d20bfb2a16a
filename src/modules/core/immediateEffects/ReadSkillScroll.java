/*
 * Handles reading a scroll that makes a skill discovered for the player. Once the item-use check
 * passes, the skill param must name a known skill that is not yet discovered. Otherwise the effect
 * returns false, showing a message only in the already-discovered case. On success it discovers
 * the skill through PlayerExperienceService and, when the item param resolves, removes one scroll
 * and fires a consumed event.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.player.PlayerExperienceService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import static dot.GameContextService.L;

public class ReadSkillScroll implements ImmediateEffectFactory
{


    public ReadSkillScroll()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("ReadSkillScroll", this);
    }

    public boolean execute(GameContextService service, Entity source, Params params)
    {
        Entity player = service.player;
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        PlayerStateService playerStateService = service.playerStateService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;

        // The item-use check runs first, so a refused use changes nothing.
        boolean playerCanUseItem = itemInteractionService.useItemChecks();
        if (!playerCanUseItem) return false;

        String skillKey = params.getStr("skill");
        if (skillKey == null)
        {
            return false;
        }

        SkillData skill = Skills.safeGet(skillKey);

        if (skill == null) return false;

        // An already discovered skill stops the effect before any change, so the scroll is kept.
        // This message is built from skill.name and is not localized.
        boolean discovered = service.playerSkills.isDiscovered(skill);
        if (discovered)
        {
            String text = StringUtils.upperCaseFirst(skill.name) + " is already discovered!";
            service.notificationService.addMessage(text, dot.interaction.notification.NotificationType.Standard);
            return false;
        }


        // Discovery happens before the item lookup, so it takes effect even when no scroll item
        // can be resolved.
        service.playerExperienceService.discoverSkill(skill);

        // Only when getSafe returns an item is one copy removed and the consumed event fired. The
        // effect returns true in either case.
        String itemKey = params.getStr("item", "");
        ItemData item = ItemBank.instance.getSafe(itemKey);
        if (item != null)
        {
            service.playerInventory.removeItem(item, 1);
            EventBus.fire(new PlayerConsumedItemEvent(item, service.player));
            service.notificationService.addMessage(L("The scroll crumbles to dust in your hands."), NotificationType.Standard);
        }

        return true;
    }

    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }


}
