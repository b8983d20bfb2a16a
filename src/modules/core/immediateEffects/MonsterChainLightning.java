/*
 * Fires a monster's chain lightning from the attacker given by attacker_id into the target
 * resolved from the params, then arcs outward in waves: each wave jumps from the entities struck
 * in the previous wave to new ones, and damage is multiplied by the decay factor before every
 * wave. Hits are collected per wave into stages, with stage 0 holding only the primary target.
 * When any struck entity is nearby or is the player, the stages play out on timers with animation
 * and sound while the last combat context is held in a custom wait. Otherwise all the damage is
 * applied at once. Target search and damage delivery go through static helpers on ChainLightning.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.animation.CombatContext;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.MonsterAbilityData;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.TimerService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class MonsterChainLightning implements ImmediateEffectFactory {

    /**
     * Pairs an entity with the damage fixed for the wave in which it was chosen; damage stays a
     * double, so decayed values such as 8.4 keep their fraction until dealt.
     */
    private static class TargetHit {
        public Entity target;
        public double damage;

        public TargetHit(Entity target, double damage) {
            this.target = target;
            this.damage = damage;
        }
    }

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MonsterChainLightning", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity defaultEntity, Params p) {
        Entity primaryTarget = TriggerUtil.getTarget(service, defaultEntity, p);
        if (primaryTarget == null) {
            return false;
        }

        // The attacker id must come in the params; without it, or when no entity has that id, the
        // effect fails and deals nothing.
        Integer attackerIdO = p.getInt("attacker_id", null);
        if (attackerIdO == null) {
            Logger.warning("MonsterChainLightning - attacker_id required. Was effect triggered not as targetEffect?");
            return false;
        }
        Entity attacker = EntityManager.instance.getEntity(attackerIdO);
        if (attacker == null) {
            Logger.warning("MonsterChainLightning - attacker not found.");
            return false;
        }

        int initialDamage = p.getInt("initialDamage", 14);
        int arcCount = p.getInt("arcCount", 2);
        int arcRange = p.getInt("arcRange", 4);
        double damageDecay = p.getDouble("damageDecay", 0.6);
        String animationKey = p.getStr("animation", "chain_lightning");
        String soundKey = p.getStr("sound", "lightning_spell_08");

        // Ability data is looked up by a fixed key rather than from params, and the whole effect
        // fails if it is absent.
        MonsterAbilityData monsterAbility = AbilityBank.instance.getMonsterAbility("monster_chain_lightning");
        if (monsterAbility == null) {
            Logger.warning("MonsterChainLightning: Could not find monster_chain_lightning ability data");
            return false;
        }

        // Index in stagedHits is the wave number, hitTargets gathers every entity struck so far
        // and is passed to each findNextTargets call, and sourcesToProcess is the breadth-first
        // queue of entities that may arc further.
        ArrayList<List<TargetHit>> stagedHits = new ArrayList<>();
        HashSet<Entity> hitTargets = new HashSet<>();
        LinkedList<Entity> sourcesToProcess = new LinkedList<>();

        hitTargets.add(primaryTarget);
        sourcesToProcess.add(primaryTarget);
        stagedHits.add(List.of(new TargetHit(primaryTarget, initialDamage)));

        // With defaults the waves deal 8.4, 5.04, 3.024, 1.8144 and 1.08864; the sixth would be
        // 0.653, below 1, so at most five arc waves follow the primary hit. With damageDecay of 1
        // or more, only running out of sources stops the loop.
        double currentDamage = initialDamage;
        while (!sourcesToProcess.isEmpty()) {
            // Sources queued during this wave are only handled in the next one, because the loop
            // polls just the snapshot count taken here.
            int currentLevelSize = sourcesToProcess.size();
            currentDamage *= damageDecay;
            if (currentDamage < 1.0) {
                break;
            }

            ArrayList<TargetHit> nextStageHits = new ArrayList<>();
            for (int i = 0; i < currentLevelSize; i++) {
                Entity currentSource = sourcesToProcess.poll();
                // Dead entities are not used as arc sources, so the chain stops branching at them.
                if (currentSource == null || currentSource.isDead()) {
                    continue;
                }

                List<Entity> secondaryTargets = ChainLightning.findNextTargets(service, attacker, currentSource, hitTargets, arcRange, arcCount);
                for (Entity secondaryTarget : secondaryTargets) {
                    // New targets join hitTargets at once, so later sources in the same wave
                    // receive the updated set.
                    hitTargets.add(secondaryTarget);
                    sourcesToProcess.add(secondaryTarget);
                    nextStageHits.add(new TargetHit(secondaryTarget, currentDamage));
                }
            }

            // An empty wave adds no stage; it also queued no sources, so the loop ends after it.
            if (!nextStageHits.isEmpty()) {
                stagedHits.add(nextStageHits);
            }
        }

        if (stagedHits.isEmpty() || (stagedHits.size() == 1 && stagedHits.get(0).isEmpty())) {
            return true;
        }

        // Visual and audio playback only happens when at least one struck entity is nearby or is
        // the player.
        boolean anyTargetNearby = stagedHits.stream()
            .flatMap(List::stream)
            .anyMatch(hit -> hit.target.isNearby() || hit.target.isPlayer());

        // Timings scale inversely with game speed; at speed 2, stages fire 0.125 s apart and the
        // final wait is 0.3 s.
        double gameSpeed = GameSettings.gameSpeed;
        double delaySecondsPerStage = 0.25 / gameSpeed;
        double finalDelay = 0.6 / gameSpeed;

        if (anyTargetNearby) {
            executeWithEffects(service, attacker, stagedHits, monsterAbility, animationKey, soundKey, delaySecondsPerStage, finalDelay);
        } else {
            executeWithoutEffects(service, attacker, stagedHits, monsterAbility);
        }

        return true;
    }

    /**
     * Schedules stage i at i times delaySecondsPerStage and then clears the wait flag after the
     * last stage's slot plus finalDelay; with three stages at speed 1, stages fire at 0, 0.25 and
     * 0.5 s and the flag clears at 1.35 s.
     */
    private void executeWithEffects(GameContextService service, Entity attacker,
        ArrayList<List<TargetHit>> stagedHits, MonsterAbilityData monsterAbility,
        String animationKey, String soundKey, double delaySecondsPerStage, double finalDelay) {

        TimerService timerService = service.timerService;
        CombatContext context = service.lastCombatContext;

        if (context != null) {
            // The flag holds the combat context until the last timer below resets it, so that
            // timer must stay scheduled after all stages.
            context.isCustomWaiting = true;
        }

        double delayAt = 0.0;
        for (List<TargetHit> stage : stagedHits) {
            timerService.executeAfter(delayAt, () -> {
                for (TargetHit hit : stage) {
                    // Death is checked when the timer fires, since an earlier stage may already
                    // have killed an entity queued for a later one.
                    if (hit.target.isDead()) {
                        continue;
                    }
                    ChainLightning.dealDamageToTarget(service, attacker, hit.target, hit.damage, 0.0, null, monsterAbility);
                    ChainLightning.playAnimationOn(service, attacker, hit.target, animationKey);
                }
                // The sound plays once per stage, even when every target in that stage was dead.
                service.soundService.playSound(soundKey);
            });
            delayAt += delaySecondsPerStage;
        }
        delayAt += finalDelay;

        timerService.executeAfter(delayAt, () -> {
            if (context != null) {
                context.isCustomWaiting = false;
            }
        });
    }

    /**
     * Applies all damage at once in stage order, still skipping targets killed by an earlier hit,
     * with no animation, sound or timers.
     */
    private void executeWithoutEffects(GameContextService service, Entity attacker,
        ArrayList<List<TargetHit>> stagedHits, MonsterAbilityData monsterAbility) {

        for (List<TargetHit> stage : stagedHits) {
            for (TargetHit hit : stage) {
                if (hit.target.isDead()) {
                    continue;
                }
                ChainLightning.dealDamageToTarget(service, attacker, hit.target, hit.damage, 0.0, null, monsterAbility);
            }
        }
    }

    @Override
    public String getDescription(GameContextService service, Params p) {
        return null;
    }
}
