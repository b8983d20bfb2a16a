/*
 * Plans a chain of thunder hits that spreads outward from one target, then plays those hits back
 * over time. execute first walks outward level by level with findNextTargets and records TargetHit
 * stages, with damage shrinking by damageDecay at each level. Only then does it schedule one timer
 * per stage. Each timer calls dealDamageToTarget and playAnimationOn and appends its AttackResults
 * to a list shared by all the timers. An optional rebound hits the first target again after the
 * last stage. The final stage or rebound timer passes the shared list to combatLog, and a last
 * timer clears the combat context's isCustomWaiting flag.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.HitSplashType;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.MonsterAbilityData;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ChainLightning implements ImmediateEffectFactory {
    /**
     * Pairs a target with the damage chosen for it while planning. The damage is fixed here and
     * applied later by a timer, so it does not change if the target's state changes in between.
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
        return new ImmediateEffect("ChainLightning", this);
    }
    
    @Override
    public boolean execute(GameContextService service, Entity defaultEntity, Params params) {
        var player = service.player;
        var playerAbilities = service.playerAbilities;
        RequirementsService requirementsService = service.requirementsService;
        var soundService = service.soundService;
        var timerService = service.timerService;

        // Runs only after a recorded player attack that had at least one target. The same context
        // object is later flagged as waiting until every scheduled hit has played.
        var context = service.lastPlayerAttackCombatContext;
        if (context == null || context.targets.isEmpty()) {
            return false;
        }

        // The ability data is passed to every dealDamageToTarget call, including the rebound.
        // Without it nothing is planned or scheduled.
        var chainLightningAbility = AbilityBank.instance.getSafe("chain_lightning");
        if (chainLightningAbility == null) {
            return false;
        }

        // The rebound needs both the unlock and a passing requirement test, both keyed by
        // "chain_rebound". It still fires only if the chain reached at least one extra enemy (see
        // willHaveRebound).
        boolean chainReboundUnlocked = playerAbilities.isAbilityUnlocked("chain_rebound");
        boolean chainReboundSatisfied = requirementsService.requirementTest("chain_rebound", player, false);
        boolean hasChainRebound = chainReboundUnlocked && chainReboundSatisfied;
        
        int initialDamage = params.getInt("initialDamage", 20);
        int arcCount = params.getInt("arcCount", 2);
        int arcRange = params.getInt("arcRange", 4);
        double damageDecay = params.getDouble("damageDecay", 0.8);
        String animationKey = params.getStr("animation", "chain_lightning");
        String soundKey = params.getStr("soundKey", "lightning_spell_08");

        // Stage spacing and the final wait shrink as game speed rises. At gameSpeed 2 the stages
        // fire 0.125 apart and the final wait is 0.3; at gameSpeed 1 they are 0.25 and 0.6.
        final double gameSpeed = GameSettings.gameSpeed;
        final double delaySecondsPerStage = 0.25 / gameSpeed;
        final double finalDelay = 0.6 / gameSpeed;
        
        ArrayList<List<TargetHit>> stagedHits = new ArrayList<>();
        // Every entity that is planned to be hit goes in here. findNextTargets excludes these, so
        // no entity appears in more than one stage.
        HashSet<Entity> hitTargets = new HashSet<>();
        // Queue of entities to arc from. Each pass of the while loop below drains exactly one
        // level of it.
        LinkedList<Entity> sourcesToProcess = new LinkedList<>(); // BFS
        
        // Find initial target
        Entity primaryTarget = TriggerUtil.getTarget(service, defaultEntity, params);
        if (primaryTarget == null) {
            return false;
        }

        // The primary target forms stage 0 at the full initialDamage, with no decay applied.
        hitTargets.add(primaryTarget);
        sourcesToProcess.add(primaryTarget);
        stagedHits.add(List.of(new TargetHit(primaryTarget, initialDamage)));

        double currentDamage = initialDamage;
        // Ends when a level finds no new targets or when the decayed damage falls below 1. With
        // the defaults 20 and 0.8, damage runs 16, 12.8, 10.24 and so on, and the 14th decay gives
        // about 0.88. So at most 13 arc stages follow the primary one.
        while (!sourcesToProcess.isEmpty()) {
            var currentLevelSize = sourcesToProcess.size();
            // Decay is applied before the level's targets are searched, so every target found in
            // this pass gets this reduced value.
            currentDamage *= damageDecay;
            if (currentDamage < 1) {
                break;
            }

            ArrayList<TargetHit> nextStageHits =  new ArrayList<>();
            for (int i = 0; i < currentLevelSize; ++i) {
                var currentSource = sourcesToProcess.poll();
                // A source that is already dead does not arc further. The check uses the state at
                // planning time, before any of the planned damage lands.
                if (currentSource == null || currentSource.isDead()) {
                    continue;
                }

                // Each source may branch to up to arcCount new targets, so levels can grow as 1,
                // 2, 4 with the default. Adding each result to hitTargets right away stops a later
                // source in the same level from picking the same entity.
                var secondaryTargets = findNextTargets(service, player, currentSource, hitTargets, arcRange, arcCount);
                for (var secondaryTarget : secondaryTargets) {
                    hitTargets.add(secondaryTarget);
                    sourcesToProcess.add(secondaryTarget);
                    nextStageHits.add(new TargetHit(secondaryTarget, currentDamage));
                }
            }

            // An empty level adds no stage. Because of this, stage indices match the timer order
            // below.
            if (!nextStageHits.isEmpty()) {
                stagedHits.add(nextStageHits);
            }
        }

        if (stagedHits.isEmpty() || (stagedHits.size() == 1 && stagedHits.get(0).isEmpty())) {
            // Nothing to hit
            return true;
        }

        // Filled by the stage timers in firing order and holds only non-empty stages. combatLog
        // reads it after the last stage or the rebound.
        ArrayList<ArrayList<AttackResult>> attackResultList = new ArrayList<>();
        context.isCustomWaiting = true;
        double delayAt = 0;

        int stageCount = stagedHits.size();
        // Requires at least one entity beyond the primary target, so a lone hit never rebounds.
        boolean willHaveRebound = hasChainRebound && hitTargets.size() > 1;
        
        for (int i = 0; i < stageCount; ++i) {
            var stage = stagedHits.get(i);
            var stageIndex = i;
        
            // Stage i fires at i times the stage delay, with stage 0 firing immediately. The
            // lambda captures stage and stageIndex per iteration.
            timerService.executeAfter(delayAt, () -> {
                boolean didHit = false;
                ArrayList<AttackResult> attackResultStageList = new ArrayList<>();
                
                for (var hit : stage) {
                    // An earlier stage may have killed this target by the time the timer fires. It
                    // is then skipped and adds no result.
                    if (hit.target.isDead()) {
                        continue;
                    }
                    didHit = true;
                    var attackResult = ChainLightning.dealDamageToTarget(service, player, hit.target, hit.damage, 0, chainLightningAbility, null);
                    attackResultStageList.add(attackResult);
                    playAnimationOn(service, player, hit.target, animationKey);
                }
                
                if (!attackResultStageList.isEmpty()) {
                    attackResultList.add(attackResultStageList);
                }
                
                // The sound plays once per stage and only if at least one target in it was still
                // alive.
                if (didHit) {
                    soundService.playSound(soundKey);
                }

                // Without a rebound the final stage timer writes the log. Otherwise the rebound
                // timer does it, so the log is written once, in either case.
                if (stageIndex == stageCount - 1 && !willHaveRebound) {
                    // This is the last attack, write the combat log
                    combatLog(service, attackResultList, null);
                }
            });
            
            delayAt += delaySecondsPerStage;
        }

        // Rebound: the primary target takes extra damage for each other enemy hit.
        if (willHaveRebound) {
            var enemiesStruckBeyondFirst = hitTargets.size() - 1;
            // Scales with how many other enemies were reached. For example, 5 entities in total
            // gives 4 extra, so 16 damage and a 0.2 stun chance.
            var reboundDamage = 4 * enemiesStruckBeyondFirst;
            var reboundStunChance = 0.05 * enemiesStruckBeyondFirst;
            // Placed 0.20 after the point where a next stage would have fired. This offset is not
            // divided by gameSpeed.
            var reboundDelay = delayAt + 0.20;
            timerService.executeAfter(reboundDelay, () -> {
                // A dead primary target takes no rebound, but the log for the stages must still be
                // written here, because no stage timer wrote it.
                if (primaryTarget.isDead()) {
                    combatLog(service, attackResultList, null);
                    return;
                }

                var attackResult = ChainLightning.dealDamageToTarget(service, player, primaryTarget, reboundDamage, reboundStunChance, chainLightningAbility, null);
                combatLog(service, attackResultList, attackResult);
                playAnimationOn(service, player, primaryTarget, "chain_rebound");
                soundService.playSound("lightning_spell_10");
            });
            delayAt = reboundDelay;
        }
        // End rebound

        delayAt += finalDelay;
        // The last timer clears the waiting flag. With 3 stages, a rebound and gameSpeed 1, stages
        // fire at 0, 0.25 and 0.5, the rebound at 0.95, and the flag clears at 1.55.
        timerService.executeAfter(delayAt, () -> context.isCustomWaiting = false);
        return true;
    }

    public static List<Entity> findNextTargets(GameContextService service, Entity attacker, Entity fromSource, Set<Entity> alreadyHit, int arcRange, int arcCount) {
        var activeMap = service.activeMap;
        // Keeps entities that are valid, targetable combat targets within arcRange line distance
        // of the source (inclusive). They must not already be hit, must not be the attacker or
        // aligned with it, and need an unblocked direct line. Results are sorted nearest first and
        // cut to arcCount, so arcCount 0 yields an empty list and a negative arcCount makes
        // Stream.limit throw.
        return EntityManager.instance.getBehaviorEntities().stream()
                .filter(e -> e.isValidCombatTarget())
                .filter(e -> e.alignmentComponent == null || !e.alignmentComponent.untargetable)
                .filter(e -> e.lineDistanceTo(fromSource) <= arcRange)
                .filter(e -> !alreadyHit.contains(e))
                .filter(e -> e != attacker)
                .filter(e -> !attacker.isAligned(e, false))
                .filter(e -> !activeMap.isDirectLineBlocked(fromSource.getMapPosition(), e.getMapPosition()))
                .sorted(Comparator.comparingDouble(e -> e.lineDistanceTo(fromSource)))
                .limit(arcCount)
                .collect(Collectors.toList());
    }

    /**
     * Runs one attack through the combat service, shows the real damage as a thunder hit splash
     * and removes the target if it died. It returns the AttackResult so callers can log it.
     */
    public static AttackResult dealDamageToTarget(GameContextService service, Entity source, Entity target, double damage, double stunChance, AbilityData playerAbility, MonsterAbilityData monsterAbility) {
        var combatService = service.combatService;
        var entityPlacerService = service.entityPlacerService;
        var entityCreationService = service.entityCreationService;

        var modifiers = new AbilityModifiersFlat();
        // Setting the minimum and maximum thunder damage to the same value collapses the range to
        // that one figure.
        modifiers.add(DefinedStatModifiers.MinimumThunderDamage, damage);
        modifiers.add(DefinedStatModifiers.MaximumThunderDamage, damage);
        modifiers.add(DefinedStatModifiers.MagicStunChance, stunChance);
        
        var specialModifiers = new ArrayList<AbilityAttackSpecialModifier>();
        // The attack carries the AlwaysHit, IgnoreBaseDamage and IsMagic special modifiers, each
        // with value 0.
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.IgnoreBaseDamage, 0));
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.IsMagic, 0));
        
        var results = combatService._performAttack(source, target, playerAbility, monsterAbility, modifiers, new ArrayList<>(), specialModifiers);
        // The splash shows results.realDamage, not the requested damage.
        Entity hitSplash = entityCreationService.hitSplash(target, results.realDamage, HitSplashType.Thunder, false);
        entityPlacerService.placeSimpleEntity(hitSplash, true);

        // Only creatures are removed through killEntity, with the source and the "Chain Lightning"
        // text credited for the kill.
        if (target.isDead() && target.isCreature()) {
            entityPlacerService.killEntity(target, source, results, LocalizableText.T("Chain Lightning"));
        }

        return results;
    }
    
    /**
     * Plays a named animation over the target's map position and size. A missing animation only
     * logs a warning and skips the visual.
     */
    public static void playAnimationOn(GameContextService service, Entity source, Entity target, String animationKey) {
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        var animation = ImageBank.instance.getAnimationSafe(animationKey);
        if (animation == null) {
            Logger.warning("Failed to find animation '" + animationKey + "' for ChainLightning.");
            return;
        }

        Entity animationEntity = entityCreationService.createAnimation(
                animation,
                source,
                target.getMapPosition(),
                target.getMapSize());
        if (animationEntity != null) {
            entityPlacerService.placeSimpleEntity(animationEntity, true);
        }
    }

    /**
     * These four fragments are chained by combatLog into one sentence per stage: "It arcs to…"
     * opens stage 1, "It then arcs to…" opens later stages, ", to…" joins middle hits and ", and
     * to…" joins the last hit of a stage.
     */
    private static final String formatFirst = JavaScanner.M("It arcs to %1$s, hitting it for %2$s",
            GameContextService.LocalizationDescription.__description__("\"arcs\" in the sense of electric arc.\n\n"
            + "%1$s is the name of the enemy, e.g. \"Junior Iguana\".\n\n"
            + "%2$s is the damage text, e.g. \"11 thunder\".\n"));
    
    private static final String formatThen = JavaScanner.M("It then arcs to %1$s, hitting it for %2$s",
            GameContextService.LocalizationDescription.__description__("\"arcs\" in the sense of electric arc.\n\n"
            + "%1$s is the name of the enemy, e.g. \"Junior Iguana\".\n\n"
            + "%2$s is the damage text, e.g. \"11 thunder\".\n"));
    
    private static final String formatTo = JavaScanner.M(", to %1$s, hitting it for %2$s",
            GameContextService.LocalizationDescription.__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\".\n\n"
            + "%2$s is the damage text, e.g. \"11 thunder\".\n\n"
            + "This is a part of a larger phrase like \"It arcs to Rattus, hitting it for 9 thunder, to\n"
            + "%1$s, hitting it for %2$s\", and should be translated as such.\n"));
    
    private static final String formatAndTo = JavaScanner.M(", and to %1$s, hitting it for %2$s",
            GameContextService.LocalizationDescription.__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\".\n\n"
            + "%2$s is the damage text, e.g. \"11 thunder\".\n\n"
            + "This is a part of a larger phrase like \"It arcs to Rattus, hitting it for 9 thunder, and to\n"
            + "%1$s, hitting it for %2$s\", and should be translated as such.\n"));

    /**
     * Builds a single combat log message. It starts from the attack log of the first recorded
     * result and appends one sentence per later stage, plus an optional rebound sentence. It does
     * nothing when the combat log setting is off, when no stage recorded a result, or when the
     * first result yields no log line.
     */
    private void combatLog(GameContextService service, ArrayList<ArrayList<AttackResult>> attackResultList, AttackResult reboundResult) {
        if (!GameSettings.showCombatLog) {
            return;
        }

        var notificationService = service.notificationService;

        if (attackResultList.isEmpty()) {
            return;
        }

        // Index 0 is the first non-empty stage, normally the primary hit. Its first result seeds
        // the message and also names the rebound target below.
        var initialAttackResult = attackResultList.get(0).get(0);
        var attackLog = notificationService.getAttackLog(initialAttackResult);
        if (attackLog.isEmpty()) {
            return;
        }
        var message = attackLog.get(0);
        int attackResultListSize = attackResultList.size();
        // Starts at 1 because stage 0 is already covered by the attack log. Each stage sentence is
        // preceded by a space and ends with ".".
        for (int i = 1; i < attackResultListSize; ++i) {
            message.add(notificationService.normalText(" "));

            var attackResultStageList = attackResultList.get(i);
            int attackResultStageListSize = attackResultStageList.size();
            for (int j = 0; j < attackResultStageListSize; ++j) {
                String textFormat;
                // For a later stage with hits A, B and C this gives "It then arcs to A…, to B…,
                // and to C…". A stage with a single hit uses only the opening fragment.
                if (j == 0) {
                    if (i == 1) {
                        textFormat = formatFirst;
                    } else {
                        textFormat = formatThen;
                    }
                } else if (j < attackResultStageListSize - 1) {
                    textFormat = formatTo;
                } else {
                    textFormat = formatAndTo;
                }
                
                var attackResult = attackResultStageList.get(j);
                var defenderName = attackResult.defender.getMonsterNameText(true);
                var damageDealt = notificationService.tagDamageDealt(attackResult);
                var text = GameContextService.L(textFormat, defenderName, damageDealt);
                String messageString = "[format:normal]" + text;
                message.add(notificationService.toColoredStringLine(messageString));
            }

            message.add(notificationService.normalText("."));
        }
        
        // The rebound sentence is appended to the same message, after the stage sentences.
        if (reboundResult != null) {
            message.add(notificationService.normalText(" "));
            var defenderName = initialAttackResult.defender.getMonsterNameText(true);
            var damageDealt = notificationService.tagDamageDealt(reboundResult);
            String text = GameContextService.L("Then Chain Lightning rebounds back to %1$s, hitting it for %2$s!",
                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\".\n\n"
                    + "%2$s is the damage text, e.g. \"17 thunder\".\n"),
                    new Object[]{defenderName, damageDealt});
            String messageString = "[format:normal]" + text;
            message.add(notificationService.toColoredStringLine(messageString));
        }
        
        notificationService.addMessage(message);

        // The rebound's extra attack log is sent as a separate message, after the main one.
        if (reboundResult != null) {
            var appliedExtraLog = notificationService.getAppliedExtraAttackLog(reboundResult);
            notificationService.addMessage(appliedExtraLog);
        }
    }
    
    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
