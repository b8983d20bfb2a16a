/*
 * Decides whether an enemy attack on the player should run the trigger. create reads twelve
 * settings from Params, all off or neutral by default. consumeEvent first rejects the attack on
 * any enabled requirement it fails: wound, stun, cripple, damage, dodge, parry, the two level
 * tests and distance. It then builds a chance from the base value with optional skill-level and
 * missing-health multipliers and rolls it. Only a passing roll records the attack in the shared
 * context and executes the trigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.events.EnemyAttackedPlayerEvent;
import dot.data.monsters.Monster;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerIsAttacked extends TriggerInput implements IConsumes<EnemyAttackedPlayerEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerIsAttacked";
    }

    private boolean requiresDamageDealt;
    private String skillScaling;
    /**
     * Base trigger probability, default 1.0, multiplied later by any enabled scaling.
     */
    private double chance;
    private boolean isWeak;
    private boolean requiresAttackDodged;
    private boolean requiresAttackParried;
    private boolean requiresWound;
    private boolean requiresCripple;
    private boolean requiresStun;
    private boolean missingHealthScaling;
    private boolean isPlayerWeak;
    /**
     * Minimum distance to the attacker; null, the default, disables the range check.
     */
    private Integer minRange;

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerIsAttacked trigger = new TriggerInputPlayerIsAttacked();
        trigger.requiresDamageDealt = params.getBoolean("damageDealt", false);
        trigger.requiresAttackDodged = params.getBoolean("attackDodged", false);
        trigger.requiresAttackParried = params.getBoolean("attackParried", false);
        trigger.requiresWound = params.getBoolean("requiresWound", false);
        trigger.requiresCripple = params.getBoolean("requiresCripple", false);
        trigger.requiresStun = params.getBoolean("requiresStun", false);
        trigger.skillScaling = params.getStr("skillScaling", null);
        trigger.chance = params.getDouble("chance", 1.0);
        trigger.isWeak = params.getBoolean("isWeak", false);
        trigger.isPlayerWeak = params.getBoolean("isPlayerWeak", false);
        trigger.missingHealthScaling = params.getBoolean("missingHealthScaling", false);
        trigger.minRange = params.getInt("minRange", null);
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(EnemyAttackedPlayerEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(EnemyAttackedPlayerEvent.class, this);
    }

    @Override
    public void consumeEvent(EnemyAttackedPlayerEvent event) {
        GameContextService service = GameContextService.serviceLocator;

        Entity player = service.player;

        AttackResult attack = event.attackResult;
        // Each requirement returns early only when it is enabled and unmet; the roll further down
        // happens only after every enabled one passes.
        if (requiresWound && !attack.appliedEffects.woundApplied)
            return;

        // Stun and cripple must be Applied; any other AttemptedDebuffResult fails the requirement.
        if (requiresStun && attack.appliedEffects.stunApplied != AttemptedDebuffResult.Applied)
            return;

        if (requiresCripple && attack.appliedEffects.crippleApplied != AttemptedDebuffResult.Applied)
            return;

        if (requiresDamageDealt) {
            int damage = attack.realDamage;
            // Zero or negative real damage counts as no damage dealt.
            if (damage <= 0) {
                return;
            }
        }

        if (requiresAttackDodged && !event.attackResult.attackDodgedFromDodge)
            return;

        if (requiresAttackParried && !event.attackResult.isParried)
            return;

        // Both level tests also fail when the attacker has no monster component, monster or level,
        // so such attackers never pass while either flag is set.
        if (isWeak && !isAttackerWeak(service, attack.attacker))
            return;

        if (isPlayerWeak && !isPlayerWeak(service, attack.attacker))
            return;

        if (minRange != null) {
            // A distance below minRange rejects the attack while an equal distance passes; with
            // minRange 3, an attacker exactly 3 away is accepted.
            double distance = player.lineDistanceTo(attack.attacker);
            if (distance < minRange)
                return;
        }

        double realChance = chance;

        // An unknown skill key leaves the chance unscaled. Otherwise the chance is multiplied by
        // the skill level, so a chance of 0.02 at level 5 becomes 0.1 and level 0 makes it 0.
        if (skillScaling != null) {
            var skill = Skills.safeGet(skillScaling);
            if (skill != null) {
                int level = service.playerSkills.getSkillLevel(skill);
                realChance *= level;
            }
        }

        // The chance is multiplied again by the value getMissingLifePercent returns for the
        // defender, after any skill scaling.
        if (missingHealthScaling) {
            var modifier = attack.defender.lifeComponent.getMissingLifePercent();
            realChance *= modifier;
        }

        // The trigger fires only when Utils.roll returns true for the combined chance.
        if (!Utils.roll(realChance))
            return;

        // The attack is stored as both the last attack and the last attack against the player
        // before the trigger runs.
        service.lastAttack = attack;
        service.lastAttackAgainstPlayer = attack;

        activeTrigger.execute(service);
    }

    /**
     * True when the attacker's monster level plus five is at most the player's wisdom; a level 10
     * attacker passes when wisdom is 15 or more and fails at 14.
     */
    private boolean isAttackerWeak(GameContextService service, Entity attacker) {
        var creatureComponent = attacker.monsterComponent;

        if (creatureComponent == null)
            return false;

        Monster monster = creatureComponent.monster;
        if (monster == null)
            return false;

        Integer level = monster.level;
        if (level == null)
            return false;

        int compareLevel = level + 5;
        int playerLevel = service.playerSkills.wisdom;
        if (compareLevel <= playerLevel)
            return true;
        return false;
    }

    /**
     * True when the attacker's monster level is above the player's wisdom, so level 12 against
     * wisdom 10 passes and equal values fail. Missing monster data also gives false.
     */
    private boolean isPlayerWeak(GameContextService service, Entity attacker) {
        var creatureComponent = attacker.monsterComponent;

        if (creatureComponent == null)
            return false;

        Monster monster = creatureComponent.monster;
        if (monster == null)
            return false;

        Integer level = monster.level;
        if (level == null)
            return false;

        int compareLevel = level;
        int playerLevel = service.playerSkills.wisdom;
        if (compareLevel > playerLevel)
            return true;
        return false;
    }
}
