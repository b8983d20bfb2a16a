/*
 * When the player activates an ability, adds turns to the current stance if it has a use-ability
 * extender naming that ability's skill. A missing ability, a Toggle ability, no active stance, or
 * the very ability that created the stance leaves the stance unchanged. Each extender reads its
 * skill key from a "skill" parameter and resolves it through the skills registry before comparing.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStanceExtender;
import dot.data.abilities.AbilityStanceExtenderType;
import dot.data.abilities.AbilityTypes;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.data.statuseffects.StanceStatusEffect;
import dot.events.PlayerActivatedAbility;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StanceExtendedByUseAbility implements IConsumes<PlayerActivatedAbility>, ISubscribes {
    private static final long serialVersionUID = 3771668892930512234L;
    private final GameContextService service;

    public StanceExtendedByUseAbility(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerActivatedAbility.class, this);
    }
    @Override
    public void consumeEvent(PlayerActivatedAbility event) {
        AbilityData ability = event.abilityWrapper.ability;
        if(ability == null){
            return;
        }
        if(ability.type == AbilityTypes.Toggle){
            return;
        }

        StanceStatusEffect stance = service.player.statusEffectComponent.getStance();
        if(stance == null){
            // No stance active
            return;
        }

        if(ability == stance.ability){
            // The ability that created the stance doesn't extend it
            return;
        }

        ArrayList<AbilityStanceExtender> extenders = stance.extenders;
        if(extenders.isEmpty()){
            return;
        }

        // Get extenders that are for this scenario
        List<AbilityStanceExtender> abilityExtenders = stance.extenders.stream()
                .filter(x -> x.type == AbilityStanceExtenderType.UseAbility)
                .collect(Collectors.toList());
        if(abilityExtenders.isEmpty()){
            return;
        }

        // Run extenders that match skill used
        for (AbilityStanceExtender abilityExtender : abilityExtenders) {
            // An extender with no skill parameter, or with a key the registry does not know, is
            // logged and skipped while the search goes on with the next one.
            String skillKey = abilityExtender.params.getStr("skill");
            if(StringUtils.nullOrEmpty(skillKey)){
                Logger.warning("Stance extender skill is not specified.");
                continue;
            }

            SkillData matchingSkill = Skills.getSafeWithWarning(skillKey);
            if (matchingSkill == null) {
                Logger.warning("Unknown stance extender skill '" + skillKey + "'.");
                continue;
            }

            // The comparison is by reference, so the ability's skill must be the very SkillData
            // instance the registry returns for the key.
            if(ability.skill != matchingSkill) {
                // Not the skill we're looking for
                continue;
            }

            // The search stops at the first matching extender. For example, a stance at 4 turns
            // with two extenders for skill S of amounts 2 and 3 goes to 6 when an S ability is
            // used.
            stance.turns += abilityExtender.amount;
            // No need to keep digging, we found our skill
            // (Assuming they don't have the same skill listed twice in an extender)
            return;
        }
    }
}
