/*
 * Fires the active trigger when the player activates an ability that passes every filter set at
 * creation. create reads the filters from params into a new instance keyed "PlayerUsesAbility",
 * and each filter left null turns its check off. consumeEvent checks in fixed order: exact key,
 * root key, melee or ranged type, allowed skills, a nonzero stat requirement, then excluded roots.
 * It returns at the first failure, so activeTrigger runs only when every configured check passes.
 * subscribe and unsubscribe add and remove ability-activation events on the event bus.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.requirements.HasStatRequirement;
import dot.events.PlayerActivatedAbility;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class TriggerInputPlayerUsesAbility extends TriggerInput implements IConsumes<PlayerActivatedAbility>, TriggerInputFactory {

    private String abilityKey;
    private String abilityRootKey;
    private ArrayList<String> validSkills;
    private String type;
    private String hasStatRequirement;
    private ArrayList<String> excludeAbilities;

    @Override
    public String getKey() {
        return "PlayerUsesAbility";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerUsesAbility trigger = new TriggerInputPlayerUsesAbility();
        trigger.abilityKey = params.getStr("key");
        trigger.abilityRootKey = params.getStr("rootKey");
        // valid_skills and exclude_root_abilities are lowercased and then split on the pipe
        // character, so "Bow|Sword" becomes the entries bow and sword.
        String validSkills = params.getStr("valid_skills", null);
        if (validSkills != null) {
            trigger.validSkills = StringUtils.split(validSkills.toLowerCase(), "\\|");
        }
        trigger.hasStatRequirement = params.getStr("hasStatRequirement", null);
        trigger.type = params.getStr("type", null);
        String excludeAbilities = params.getStr("exclude_root_abilities", null);
        if (excludeAbilities != null) {
            trigger.excludeAbilities = StringUtils.split(excludeAbilities.toLowerCase(), "\\|");
        }

        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerActivatedAbility.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerActivatedAbility.class, this);
    }

    @Override
    public void consumeEvent(PlayerActivatedAbility event) {
        AbilityData ability = event.abilityWrapper.ability;

        // An activation with no ability data fires nothing.
        if (ability == null) {
            return;
        }

        if (this.abilityKey != null) {
            // looked up only so that an unknown key gets reported
            AbilityBank.instance.getSafeWithWarning(this.abilityKey);
            if (!ability.is(this.abilityKey)) {
                return;
            }
        }

        if (abilityRootKey != null) {
            AbilityBank.instance.getSafeWithWarning(abilityRootKey);
            if (!ability.isRoot(abilityRootKey)) {
                return;
            }
        }

        // For any non-null type, an ability without a skill is rejected, "melee" included. "melee"
        // also requires isMelee, and a type starting with "range" also requires a ranged skill.
        // Any other type string only requires that a skill be present.
        if (this.type != null) {
            if (this.type.equals("melee") && !ability.isMelee()) {
                return;
            }

            if (ability.skill == null) {
                return;
            }

            if (this.type.startsWith("range") && !ability.skill.isRanged()) {
                return;
            }
        }

        if (validSkills != null) {
            if (ability.skill == null) {
                return;
            }

            boolean isMatch = false;
            // The skill needs to match just one listed entry.
            for (var type : validSkills) {
                if (ability.skill.is(type)) {
                    isMatch = true;
                    break;
                }
            }

            if (!isMatch) {
                return;
            }
        }

        if (hasStatRequirement != null) {
            // Skips null entries and looks for a HasStatRequirement whose stat key equals
            // hasStatRequirement, ignoring case, with a nonzero amount. A matching requirement
            // with amount 0 does not count.
            var statRequirementFound = ability.requirements.stream()
                    .filter(x -> x != null)
                    .filter(x -> x instanceof HasStatRequirement)
                    .map(x -> (HasStatRequirement) x)
                    .filter(x -> StringUtils.isEqualIgnoreCase(x.statKey, hasStatRequirement))
                    .anyMatch(x -> x.amount != 0);

            if (!statRequirementFound) {
                return;
            }
        }

        if (excludeAbilities != null) {
            // Rejects the ability if any excluded key is its root. Inside this loop the variable
            // abilityKey shadows the field of the same name.
            for (var abilityKey : excludeAbilities) {
                if (ability.isRoot(abilityKey)) {
                    return;
                }
            }
        }


        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
