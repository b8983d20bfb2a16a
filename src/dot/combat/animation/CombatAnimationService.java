/*
 * Turns weapon attacks, player abilities and monster abilities into Chain objects of timed steps:
 * slides, swings, hit tests, damage, kills, splashes, sounds, effects and waits. Each public
 * animate entry point checks its inputs, builds a chain through a create*Chain method and starts
 * it by attaching it to a fresh entity's TimerComponent in EntityManager. The chain then plays out
 * over later ticks, so most of the work happens inside deferred ChainItem lambdas rather than at
 * build time. A CombatContext per chain and an AttackResultWrapper per attacked target carry
 * results between steps, and the service's lastCombatContext, lastAttack and lastAttackFromPlayer
 * fields are overwritten as chains are built and run. Each chain built here ends by draining the
 * shared post-combat queue and then firing a turn-complete event, while animateDirectDamage
 * resolves damage at once without building a chain.
 */
package dot.combat.animation;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.camera.CameraSlideService;
import dot.chaining.Chain;
import dot.chaining.chainitems.ChainItem;
import dot.chaining.chainitems.CommandChainItem;
import dot.chaining.chainitems.ConditionChainItem;
import dot.chaining.chainitems.EmptyChainItem;
import dot.chaining.chainitems.IfConditionChainItem;
import dot.chaining.chainitems.TimerChainItem;
import dot.chaining.chainitems.TimerCreateChainItem;
import dot.chaining.chainitems.WaitChainItem;
import dot.combat.ApplyEffectsResult;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatUtil;
import dot.combat.FinishedTimerCommand;
import dot.combat.FloorBloodService;
import dot.combat.HitSplashType;
import dot.combat.animation.animations.SlideAwayFromEnemyAnimation;
import dot.combat.animation.animations.SlideTowardsEnemyAnimation;
import dot.combat.animation.chaining.AttackAnimationChainItem;
import dot.combat.animation.chaining.WeaponAnimationChainItem;
import dot.combat.events.EnemyAttackedPlayerEvent;
import dot.combat.events.NearbyEnemyAttackedEvent;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.combat.events.PlayerExecutedAbilityAttackEvent;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityBaseType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.AttackPerTargetModifier;
import dot.data.abilities.MonsterAbilityData;
import dot.data.abilities.MonsterAbilityDataSpecialTargeting;
import dot.data.abilities.MonsterAbilityTracker;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.data.debug.EnemyAttacksMovementStopSetting;
import dot.data.debug.GameSettings;
import dot.data.items.ItemData;
import dot.data.monsters.Monster;
import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.SpriteDirectionComponent;
import dot.engine.component.TimerComponent;
import dot.events.PlayerEscapeAttackEvent;
import dot.events.PlayerIsToMoveEvent;
import dot.events.PlayerJumpedEvent;
import dot.fieldofview.FieldOfView;
import dot.gametick.CreatureTurnCompleteEvent;
import dot.gui.tileselection.SelectionTarget;
import dot.interaction.ammo.AmmoService;
import dot.interaction.attack.PlayerAttackAnimationCompleteEvent;
import dot.interaction.attack.PlayerAttackAnimationInitiatedEvent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.immediateeffects.QueuedImmediateEffect;
import dot.interaction.notification.NotificationService;
import dot.interaction.overheadtext.OverheadTextService;
import dot.render.AnimationContext;
import dot.render.systems.SpriteBuilderService;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.FileUtils;
import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Params;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.DirectionalAnimation;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import modules.core.events.AbilityStageEnteredPostTargetEffectsEvent;

public class CombatAnimationService {

    /**
     * Game-wide services; the chain items below read their collaborators from here when they run,
     * not when they are built.
     */
    private final GameContextService service;
    /**
     * Effects queued through queuePostCombatEffect, shared by all chains. Both the add and the
     * drain in handlePostCombatQueue lock this list. It is emptied whenever any chain reaches its
     * post-combat step, so an entry runs in whichever chain drains the queue first.
     */
    private final ArrayList<QueuedImmediateEffect> postCombatQueue;

    public CombatAnimationService(GameContextService service) {
        this.service = service;
        postCombatQueue = new ArrayList<>();
    }

    /**
     * Only stores the effect. Nothing runs until a chain built here reaches its "Add Post Combat
     * Queue Chain Items" step, which splices the effect, and its optional hold wait, into that
     * chain.
     */
    public void queuePostCombatEffect(QueuedImmediateEffect reference) {
        synchronized (postCombatQueue) {
            postCombatQueue.add(reference);
        }
    }

    /**
     * Starts a single weapon attack from attacker on target. A null attacker or target aborts with
     * a warning, while a removed attacker or target only logs a warning and the attack still goes
     * ahead. The chain is built now but plays out over later ticks.
     */
    public void animateBasicAttack(Entity attacker, Entity target) {
        var combatService = service.combatService;
        Utils.devDebugPrintln(attacker + " -> " + target);
        if (attacker == null) {
            Logger.warning("No attacker to do an attack.");
            return;
        }
        if(attacker.isRemoved){
            Logger.warning("Trying to do an attack by removed entity '" + attacker + "'.");
        }

        if (target == null) {
            Logger.warning("No attack target for the attack.");
            return;
        }
        if(target.isRemoved) {
            Logger.warning("Trying to attack removed entity '" + target + "'.");
        }

        // Confusion is read as a stat total. Any positive value gives a 50% roll to redirect the
        // swing to a random adjacent defender chosen by combatService. If no such defender is
        // returned, the whole attack is dropped.
        double isConfused = attacker.statsComponent.getTotal(DefinedStatModifiers.IsConfused);
        if (isConfused > 0) {
            if (Utils.roll(0.5)) {
                target = combatService.getRandomAdjacentDefender(attacker, target);
                if (target == null) {
                    Logger.warning("No attack target for the attack.");
                    return;
                }
                if(target.isRemoved){
                    Logger.warning("Trying to attack removed entity '" + target + "'.");
                }
            }
        }

        // Basic attacks always request both slide and swing. createBasicAttackChain still leaves
        // them out when the target is not in vision.
        var attackChain = createBasicAttackChain(attacker, target, true, true);

        // The chain runs by being owned by a bare entity whose only component is a TimerComponent.
        // Registering that entity with EntityManager is what makes the chain start ticking.
        Entity entity = new Entity();
        entity.timerComponent = new TimerComponent(attackChain, true);
        EntityManager.instance.addEntity(entity);

        // Fired after the chain entity is registered. The matching
        // PlayerAttackAnimationCompleteEvent comes from the chain's final startNextTurn step.
        if (attacker.isPlayer()) {
            EventBus.fire(new PlayerAttackAnimationInitiatedEvent());
        }

    }

    /**
     * Starts a player-style ability. targets are the entities attacked, selectionTargets are the
     * selected tiles used for tile effects, and jumpTile is an optional destination that takes
     * priority over ability-driven jumping. The loop over targets only logs warnings; the list
     * passed on is unchanged.
     */
    public void animateAbility(
            Entity attacker,
            MapPosition targetTile,
            ArrayList<Entity> targets,
            ArrayList<SelectionTarget> selectionTargets,
            AbilityData ability,
            MapPosition jumpTile
    ) {
        Utils.devDebugPrintln(attacker + " [" + ability + "] -> " + targetTile + ", " + targets);
        if (attacker == null) {
            Logger.warning("No attacker to do an attack.");
            return;
        }
        if(attacker.isRemoved) {
            Logger.warning("Trying to do an attack by removed entity '" + attacker + "'.");
        }

        for (var target : targets) {
            if (target == null) {
                Logger.warning("Attack target does not exist.");
                continue;
            }
            if(target.isRemoved) {
                Logger.warning("Trying to attack removed entity '" + target + "'.");
            }
        }

        var attackChain = createAbilityAttackChain(
                attacker,
                targetTile,
                targets,
                selectionTargets,
                ability,
                jumpTile
        );
        Entity attackChainEntity = new Entity();
        attackChainEntity.timerComponent = new TimerComponent(attackChain, true);
        EntityManager.instance.addEntity(attackChainEntity);

        if (attacker.isPlayer()) {
            // The ability is passed along, unlike the basic attack, which fires this event with no
            // argument.
            EventBus.fire(new PlayerAttackAnimationInitiatedEvent(ability));
        }
    }


    /**
     * Starts a monster ability against primaryTarget. It fires no initiated event. Completion is
     * signalled later by the CreatureTurnCompleteEvent from the chain's last step.
     */
    public void animateMonsterAbility(
            Entity attacker,
            Entity primaryTarget,
            MonsterAbilityTracker ability
    ) {

        Utils.devDebugPrintln(attacker + " [" + ability + "] -> " + primaryTarget.getName());
        if (attacker == null) {
            Logger.warning("No attacker to do an attack.");
            return;
        }
        if(attacker.isRemoved) {
            Logger.warning("Trying to do an attack by removed entity '" + attacker + "'.");
        }

        MonsterAbilityData monsterAbility = ability.ability;
        var targets = new ArrayList<SelectionTarget>();
        // The primary target is always added first. Because createMonsterAbilityAttackChain keeps
        // list order when filtering, its entityTargets.get(0), used by swap and lunge, is this
        // primary target.
        targets.add(new SelectionTarget(primaryTarget, primaryTarget.getMapPosition()));
        var specialTargeting = monsterAbility.specialTargeting;
        if (specialTargeting != null) {
            var extraTargets = MonsterAbilityDataSpecialTargeting.getTargets(service, attacker, primaryTarget, specialTargeting);
            targets.addAll(extraTargets);
            // Extra targets may repeat the primary one. distinct() drops duplicates by
            // SelectionTarget equality while keeping first-seen order, so the primary target stays
            // at index 0.
            targets = targets.stream().distinct().collect(Collectors.toCollection(ArrayList::new));
        }

        for (var target : targets) {
            // A SelectionTarget can carry a tile with no entity, which is why the entity is
            // null-checked before isRemoved is read.
            if (target.entity != null && target.entity.isRemoved) {
                Logger.warning("Trying to attack removed entity '" + target + "'.");
            }
        }

        var attackChain = createMonsterAbilityAttackChain(attacker, targets, ability);
        Entity attackChainEntity = new Entity();
        attackChainEntity.timerComponent = new TimerComponent(attackChain, true);
        EntityManager.instance.addEntity(attackChainEntity);
    }

    /**
     * Appends one item that, when it runs, splices all queued post-combat effects into the chain
     * directly after itself. The queue is drained at run time, so effects queued by steps that ran
     * earlier in this same chain are included.
     */
    private void handlePostCombatQueue(Chain chain) {
        ICommand addQueuedItemsToChain = () -> {
            // Example: with 6 items and itemAt = 3 (this item), items 4 and 5 are lifted out, the
            // queued effect items are appended, and the old items 4 and 5 are added back after
            // them. In each chain built here startNextTurn is appended after this item, so a tail
            // exists and the turn ends only after the queued effects.
            int itemAt = chain.itemAt;
            List<ChainItem> afterItems = null;
            if (itemAt != chain.chainItems.size() - 1) {
                afterItems = new ArrayList<>(
                        chain.chainItems.subList(
                                itemAt + 1,
                                chain.chainItems.size()
                        )
                );
                // Emptying the tail first means the items added by thenExecute below land ahead of
                // the old tail, which is restored afterwards with addAll.
                chain.chainItems.removeIf(
                        afterItems::contains
                );
            }

            synchronized (postCombatQueue) {
                for (var item : postCombatQueue) {
                    CommandChainItem chainItem = new CommandChainItem("Post Combat Queue", () -> {
                        item.command.execute(service, item.entity, item.params);
                    });
                    chain.thenExecute(chainItem);
                    // A positive hold adds a WaitChainItem of that length. The chain waits on it
                    // before the next queued effect or the restored tail runs.
                    if (item.hold > 0) {
                        chain.thenExecuteAndWaitOn(new WaitChainItem(service, "Post Combat Queue Hold", item.hold));
                    }
                }

                // Cleared inside the lock after every entry has been turned into chain items, so
                // each queued effect is spliced into exactly one chain.
                postCombatQueue.clear();
            }

            chain.chainItems.addAll(afterItems);
        };

        chain.thenExecute(new CommandChainItem("Add Post Combat Queue Chain Items", addQueuedItemsToChain));
    }

    /**
     * Builds the chain for a weapon attack. It contains, in order: the main attack, a possible
     * extra attack guarded by a run-time check, retreat movement, player attack or defend log
     * lines, a wait for custom animations, the post-combat queue and the turn-complete event.
     */
    private Chain createBasicAttackChain(
            Entity attacker,
            Entity target,
            boolean enableSlide,
            boolean enableSwing
    ) {

        CombatContext combatContext = new CombatContext();
        combatContext.attacker = attacker;
        combatContext.targets = new ArrayList<>();
        combatContext.targets.add(target);
        // Both service fields point at this context whichever side is attacking. The chain items
        // themselves only use the local combatContext.
        service.lastPlayerAttackCombatContext = combatContext;
        service.lastCombatContext = combatContext;

        var chain = new Chain(service, attacker.getName());
        var attackDetails = new AttackDetails(attacker, target);

        // Computed once at build time. If false, slides, swings, on-hit animations, sounds and hit
        // splashes are left out, but damage, deaths, ammo and floor blood still happen.
        boolean animateAttack = isTargetInVision(attacker, target);

        // <editor-fold defaultstate="collapsed" desc="Append Attack Animations">
        var attackResults = new ArrayList<AttackResultWrapper>();

        AttackResultWrapper result;

        // Main attack
        result = _appendAttack(chain, attackDetails, animateAttack, enableSlide, enableSwing, true);
        attackResults.add(result);

        // Repeated Attack
        boolean hasExtraAttack = hasExtraAttack(attacker);
        // The extra-attack roll happens now, while building, not after the main attack lands. The
        // condition is checked at run time after the main attack: the extra swing is dropped if
        // the target is no longer alive or its line distance now exceeds the attacker's Range
        // total. For example, with range 1 a distance of 1.5 fails the check.
        if (hasExtraAttack) {
            ICondition condition = (service) -> {
                if (!target.isAlive()) return false;
                double range = attacker.statsComponent.getTotal(DefinedStatModifiers.Range);
                double distance = attacker.lineDistanceTo(target);
                if (distance > range) return false;
                return true;
            };
            Chain extraAttackChain = new Chain(service, attacker.getName());
            // The extra swing reuses the same AttackDetails and is marked as not the first swing,
            // so it never consumes ammo.
            result = _appendAttack(extraAttackChain, attackDetails, animateAttack, enableSlide, enableSwing, false);
            attackResults.add(result);

            IfConditionChainItem withCheck = new IfConditionChainItem("Extra attack", condition, extraAttackChain);
            chain.thenExecuteAndWaitOn(withCheck);
            // The extra swing's wrapper is in attackResults from build time. This step drops
            // entries whose get() is still null, which the label calls skipped attacks, before
            // retreat and logging read the list.
            chain.thenExecute("Filter skipped attack", () -> {
                attackResults.removeIf(x -> x.get() == null);
            });
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Retreat">
        ChainItem handleRetreat = handleRetreat(attackResults);
        // Retreat is appended after both swings, so any defender or attacker movement from the
        // results happens only once all swings are done.
        chain.thenExecute(handleRetreat);

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Log combat">

        if (attacker.isPlayer()) {
            ChainItem logAttack = handleLogAttack(attackResults);
            chain.thenExecute(logAttack);
        }
        if (target.isPlayer()) {
            ChainItem logDefend = handleLogDefend(attackResults);
            chain.thenExecute(logDefend);
        }

        // </editor-fold>

        combatContext.results = attackResults;
        // Custom animation waiting
        chain.thenExecuteAndWaitOn(
                waitForCustomAnimations(combatContext)
        );

        // <editor-fold defaultstate="collapsed" desc="Post combat queue">

        handlePostCombatQueue(chain);

        // </editor-fold>

        // Start turn
        ChainItem startNextTurn = startNextTurn(attacker, null, combatContext);
        chain.thenExecute(startNextTurn);

        return chain;
    }

    /**
     * Builds a monster-ability chain. It contains an optional activation sound, a sprite change, a
     * swap or lunge with the first entity target, ability-level self effects and the ability's
     * attacks. These are followed by clearing the player's path, the custom animation wait, the
     * post-combat queue and the turn end.
     */
    private Chain createMonsterAbilityAttackChain(
            Entity attacker,
            ArrayList<SelectionTarget> selectionTargets,
            MonsterAbilityTracker ability
    ) {

        // Tile-only selection targets are kept in combatContext.selectionTargets for tile effects
        // but are excluded from the entity targets. The order of selectionTargets is kept.
        ArrayList<Entity> entityTargets = selectionTargets.stream().filter(x -> x.entity != null).map(x -> x.entity)
                .collect(Collectors.toCollection(ArrayList::new));

        CombatContext combatContext = new CombatContext();
        combatContext.attacker = attacker;
        combatContext.targets = entityTargets;
        combatContext.selectionTargets = selectionTargets;
        combatContext.monsterAbility = ability;
        service.lastCombatContext = combatContext;

        var chain = new Chain(service, attacker.getName());
        var abilityData = ability.ability;
        // lastPlayerAttackCombatContext is only replaced when the player is among the initial
        // targets, so a monster attacking another monster leaves it untouched.
        boolean initialTargetsContainsPlayer = entityTargets.stream().anyMatch(Entity::isPlayer);
        if (initialTargetsContainsPlayer) {
            service.lastPlayerAttackCombatContext = combatContext;
        }

        var animateAttack = isTargetInVision(attacker, entityTargets);

        // Play the initial sound when attack/ability starts
        if (animateAttack) {
            ChainItem playSound = playAbilityActivateSound(abilityData);
            chain.thenExecute(playSound);
        }

        // Update sprite
        String changeSpriteKey = abilityData.changeSprite;
        if (changeSpriteKey  != null) {
            ChainItem changeSprite = handleSpriteChange(attacker, changeSpriteKey);
            chain.thenExecute(changeSprite);
        }

        // Force end turn
        if (abilityData.endTurn) {
            // Set directly at build time rather than as a chain item, so forceEndTurn is already
            // true before any step of the chain has run.
            attacker.mapBehaviorComponent.forceEndTurn = true;
        }

        // Swap
        if (abilityData.isSwap && entityTargets.size() > 0) {
            // Swap needs an entity, so it is skipped when there are only tile targets.
            // animateAttack decides whether performSwap shows overhead text and plays the swap
            // sound.
            var target = entityTargets.get(0);
            String textSwap = GameContextService.L("Swap",
                    GameContextService.LocalizationDescription.__description__("Combat action of swapping places with a target."));
            ChainItem performSwap = performSwap(combatContext, attacker, target, animateAttack, textSwap);
            chain.thenExecute(performSwap);
        }

        // Dash
        if (abilityData.isLunge && entityTargets.size() > 0) {
            var target = entityTargets.get(0);
            // getLungeTile picks where the attacker lands relative to the target. A null result
            // skips the lunge, and the attacks still run from the attacker's current tile.
            MapPosition dashTile = service.activeMap.getLungeTile(attacker.getMapPosition(), target.getMapPosition());
            if (dashTile != null) {
                ChainItem performJump = performJump(combatContext, attacker, dashTile, animateAttack, GameContextService.L("Lunge"));
                chain.thenExecute(performJump);
            }
        }

        // <editor-fold defaultstate="collapsed" desc="Self Effects">

        ArrayList<ConditionalImmediateEffect> selfEffects = abilityData.selfEffects;
        // Ability-level self effects, run once before any attack. They are separate from each
        // attack's own selfEffects.
        if (selfEffects != null && selfEffects.size() > 0) {
            ChainItem selfEffectsAction = triggerSelfEffects(selfEffects, attacker);
            chain.thenExecute(selfEffectsAction);
        }

        // </editor-fold>

        if (abilityData.attacks.isEmpty()) {
            // With no attacks, results is set to an empty list so the path-handling stream below
            // has something to read. _appendAbilityAttacks sets it otherwise.
            combatContext.results = new ArrayList<>();
        }
        else {

            // ability is null and monsterAbility is passed instead. As a result
            // executePostTargetEffects only fires its stage event, and the hit sound prefers the
            // monster's sound pack.
            _appendAbilityAttacks(combatContext, chain, attacker, entityTargets, null, null,
                    abilityData, abilityData.attacks, animateAttack);

        }

        // <editor-fold defaultstate="collapsed" desc="Path handling">
        // Clear the player's path if the player was attacked
        AttackResultWrapper resultsTargetPlayer = combatContext.results.stream()
                .filter(x -> x.target.isPlayer()).findFirst().orElse(null);
        // Chosen at build time: only the first wrapper whose target is the player decides whether
        // the player's path is cleared, even if several attacks hit the player.
        if (resultsTargetPlayer != null) {
            ChainItem handlePlayerPath = handlePlayerPath(attacker, resultsTargetPlayer);
            chain.thenExecute(handlePlayerPath);
        }

        // </editor-fold>

        // Custom animation waiting
        chain.thenExecuteAndWaitOn(
                waitForCustomAnimations(combatContext)
        );

        // <editor-fold defaultstate="collapsed" desc="Post combat queue">

        handlePostCombatQueue(chain);

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Start turn">

        ChainItem startNextTurn = startNextTurn(attacker, null, combatContext);
        chain.thenExecute(startNextTurn);

        // </editor-fold>

        return chain;
    }

    /**
     * Builds the player-ability chain. It contains the activation sound, an optional jump, an
     * optional swap with the first target, the ability's attacks, the custom animation wait, the
     * post-combat queue and a turn-complete event that carries the ability.
     */
    private Chain createAbilityAttackChain(
            Entity attacker,
            MapPosition targetTile,
            ArrayList<Entity> targets,
            ArrayList<SelectionTarget> selectionTargets,
            AbilityData ability,
            MapPosition jumpTile
    ) {
        // <editor-fold defaultstate="collapsed" desc="Init">
        Chain chain = new Chain(service, attacker.getName());

        CombatContext combatContext = new CombatContext();
        combatContext.attacker = attacker;
        // Captured at build time, before any jump runs, so triggerJumpEffects can hand effects the
        // tile the attacker left.
        combatContext.attackerStartTile = attacker.getMapPosition();
        combatContext.targetTile = targetTile;
        combatContext.targets = targets;
        combatContext.selectionTargets = selectionTargets;
        combatContext.ability = ability;
        combatContext.jumpTile = jumpTile;
        service.lastCombatContext = combatContext;
        service.lastPlayerAttackCombatContext = combatContext;

        // The header is written to combat_log.txt at build time. Per-attack entries are added
        // later by logCombatToFile items as the chain runs, and only for a player attacker.
        if (GameSettings.showCombatLog) {
            // Write header info
            StringBuilder log = new StringBuilder();
            log.append("===== ABILITY START =====\n");
            log.append("Ability Name: ").append(ability.name).append("\n");
            log.append("Ability Key: ").append(ability.key).append("\n");

            FileUtils.writeToFile("combat_log.txt", log.toString());
        }

        var animateAttack = isTargetInVision(attacker, targets);

        // Play the initial sound when ability starts
        if (animateAttack) {
            ChainItem playSound = playAbilityActivateSound(ability);
            chain.thenExecute(playSound);
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Handle jump">
        handleJump(combatContext, chain, attacker, targetTile, ability, jumpTile);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Handle swap">
        if (!targets.isEmpty()) {
            // The swap is appended after the jump, so an ability that does both swaps from the
            // landing tile. Only the first target is offered to handleSwap, which checks whether
            // the ability allows swapping.
            Entity target = targets.get(0);
            handleSwap(combatContext, chain, attacker, target, ability);
        }
        // </editor-fold>

        _appendAbilityAttacks(combatContext, chain, attacker, targets, ability, targetTile, null, ability.attacks, animateAttack);

        // Custom animation waiting
        chain.thenExecuteAndWaitOn(
                waitForCustomAnimations(combatContext)
        );

        // <editor-fold defaultstate="collapsed" desc="Post combat queue">

        handlePostCombatQueue(chain);

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Start turn">

        ChainItem startNextTurn = startNextTurn(attacker, ability, combatContext);
        chain.thenExecute(startNextTurn);

        // </editor-fold>

        return chain;
    }

    /**
     * Chooses the jump destination and appends the jump, any jump effects and a player pause. An
     * explicit jumpTile wins; otherwise the target tile is used only when ability.target.isJump is
     * set. Returns true only when a jump was appended.
     */
    private boolean handleJump(
            CombatContext combatContext,
            Chain chain,
            Entity attacker,
            MapPosition targetTile,
            AbilityData ability,
            MapPosition jumpTile
    ) {
        MapPosition selectedTile = jumpTile;
        if (selectedTile == null && ability.target != null && ability.target.isJump) {
            selectedTile = targetTile;
        }
        // Jump First
        if (selectedTile == null)
            return false;

        // Jump onto the tile
        MapPosition playerPosition = service.player.getMapPosition();
        // Jumping onto the tile the player occupies is refused. The check uses the player's
        // position, not the attacker's.
        if (selectedTile.equals(playerPosition)) {
            return false;
        }

        // Called with animate false and no text, so the jump shows no overhead label, unlike the
        // monster lunge.
        ChainItem performJump = performJump(combatContext, attacker, selectedTile, false, null);
        chain.thenExecute(performJump);

        if (hasJumpEffects(ability)) {
            CommandChainItem triggerJumpEffects = triggerJumpEffects(combatContext, ability);
            chain.thenExecute(triggerJumpEffects);
        }

        if (attacker.isPlayer()) {
            // The player gets a 200 ms pause after the jump before a swap or the attacks start;
            // monsters get none.
            chain.thenWait("Jump post-wait", 200);
        }

        return true;
    }

    /**
     * Appends a swap only when the ability's target definition has isSwap set. The swap is always
     * animated with the "Swap" overhead text, and a player attacker pauses 200 ms after it.
     */
    private boolean handleSwap(CombatContext combatContext, Chain chain, Entity attacker, Entity defender,
                               AbilityData ability) {
        if (ability.target == null)
            return false;
        if (!ability.target.isSwap)
            return false;

        ChainItem performSwap = performSwap(combatContext, attacker, defender, true, GameContextService.L("Swap"));
        chain.thenExecute(performSwap);

        if (attacker.isPlayer()) {
            chain.thenWait("Swap post-wait", 200);
        }
        return true;
    }

    /**
     * Decides whether the attacker slides toward the target for one ability attack. Creatures
     * always slide. Other attackers slide unless an EffectsOnly or NoSlide special modifier is
     * present, and they also slide when there are no special modifiers.
     */
    private boolean shouldAttackerSlide(Entity attacker, AbilityAttack abilityAttack) {
        if (attacker.isCreature()) {
            return true;
        }
        var specialModifiers = abilityAttack.specialModifiers;
        if (specialModifiers.isEmpty()) return true;
        boolean hasEffectsOnly = specialModifiers.stream().anyMatch(
                x -> x.type == AbilityAttackSpecialModifierType.EffectsOnly
                        || x.type == AbilityAttackSpecialModifierType.NoSlide
        );
        if (hasEffectsOnly) {
            return false;
        }
        return true;
    }

    /**
     * Whether a target is visible in the player's vision.
     * Therefore, if the player is involved then the target is always visible.
     * If the player is not involved, then the entity must be nearby.
     * And if entity is not a monster (maybe a trap), then it's not visible.
     */
    private boolean isTargetInVision(
            Entity entity,
            Entity target
    ) {
        var targets = new ArrayList<Entity>();
        targets.add(target);
        return isTargetInVision(entity, targets);
    }

    /**
     * Whether a target is visible in the player's vision.
     * Therefore, if the player is involved then the target is always visible.
     * If the player is not involved, then the entity must be nearby.
     * And if entity is not a monster (maybe a trap), then it's not visible.
     */
    private boolean isTargetInVision(
            Entity entity,
            ArrayList<Entity> targets
    ) {
        // The first target that is the player or has nearbyFlag set makes the attack visible.
        // Targets without a mapBehaviorComponent cannot make it visible. An empty list gives false
        // unless the attacker is the player.
        if (entity.isPlayer()) return true;

        for (var target : targets) {
            if (target.isPlayer()) return true;
            if (target.mapBehaviorComponent != null) {
                if (target.mapBehaviorComponent.nearbyFlag) {
                    return true;
                }
                else {
                    continue;
                }
            }
        }

        return false;
    }

    /**
     * Appends each AbilityAttack in order through the per-attack overload, then one set of log and
     * retreat items for the whole ability. combatContext.results is replaced by a new list here,
     * and the per-attack overload appends into that same list. After this call it holds the
     * wrappers of every attack, including extra attacks.
     */
    private void _appendAbilityAttacks(
            CombatContext combatContext,
            Chain chain,
            Entity attacker,
            ArrayList<Entity> targets,
            AbilityData ability,
            MapPosition targetTile,
            MonsterAbilityData monsterAbility,
            ArrayList<AbilityAttack> attacks,
            boolean animateAttack
    ) {
        var player = service.player;
        // Fallback target tile: the first target's position, or the player's position when there
        // are no targets. After this, targetTile is non-null for the per-attack overload.
        if(targetTile == null) {
            if(!targets.isEmpty()) {
                targetTile = targets.getFirst().getMapPosition();
            }
            else {
                targetTile = player.getMapPosition();
            }
        }

        // Face attacker towards the target tile
        ChainItem faceEnemy = faceEnemy(attacker, targetTile);
        // The attacker turns toward the target tile once, before the first attack, not once per
        // target.
        chain.thenExecute(faceEnemy);

        // <editor-fold defaultstate="collapsed" desc="Append Attacks">
        boolean isFirstAttack = true;

        var attackResults = new ArrayList<AttackResultWrapper>();
        combatContext.results = attackResults;

        boolean attackerIsPlayer = attacker.isPlayer();
        boolean targetIsPlayer = targets.stream().anyMatch(Entity::isPlayer);

        for (AbilityAttack attack : attacks) {
            // <editor-fold defaultstate="collapsed" desc="1. Swing Check + Config">
            boolean enableSlide = shouldAttackerSlide(attacker, attack);
            boolean enableSwing = true;
            // Swinging needs a slide. An attack that does not slide, or that hides its weapon
            // animation, gets no swing even when a swing animation exists.
            if (!enableSlide || attack.hideWeaponAnimation) {
                // Don't weapon swing if not sliding
                enableSwing = false;
            }

            // </editor-fold>

            ArrayList<AttackResultWrapper> thisAttackResults = new ArrayList<>();

            ArrayList<AttackResultWrapper> results = _appendAbilityAttacks(
                    combatContext, chain, attacker, targets, ability,
                    targetTile, monsterAbility,
                    attack, animateAttack, enableSlide, enableSwing, isFirstAttack
            );
            // thisAttackResults collects only this attack's wrappers, plus those of its extra
            // attack, for perAttackResults. The ability-wide list is filled inside the per-attack
            // call.
            thisAttackResults.addAll(results);

            isFirstAttack = false;

            // Extra Attack in case it's needed
            boolean hasExtraAttack = hasExtraAttack(attacker, attack.modifiers);
            // Rolled per attack at build time. The chance is the attacker's RepeatAttackChance
            // total plus this attack's own modifiers.
            if (hasExtraAttack) {

                // Unlike the basic attack, the extra ability attack only needs some target still
                // alive at run time; no range check is made.
                ICondition condition = (service) -> {
                    return targets.stream().anyMatch(Entity::isAlive);
                };
                Chain extraAttackChain = new Chain(service, attacker.getName());
                // isFirstAttack is false, so the extra attack consumes no ammo and does not run
                // post-target effects again.
                ArrayList<AttackResultWrapper> extraResults = _appendAbilityAttacks(
                        combatContext, extraAttackChain, attacker, targets, ability,
                        targetTile, monsterAbility,
                        attack, animateAttack, enableSlide, enableSwing, false
                );
                thisAttackResults.addAll(extraResults);

                IfConditionChainItem withCheck = new IfConditionChainItem("Extra attack", condition, extraAttackChain);
                chain.thenExecuteAndWaitOn(withCheck);
                // Filters the ability-wide attackResults, which is also combatContext.results,
                // removing wrappers whose get() is still null.
                chain.thenExecute("Filter skipped attacks", () -> {
                    attackResults.removeIf(x -> x.get() == null);
                });
            }

            // Pairs this attack with its wrappers at build time; the wrappers receive their
            // results as the chain runs.
            combatContext.perAttackResults.add(new Tuple<>(attack, thisAttackResults));

            // Fire event
            if (attackerIsPlayer) {
                // One event per attack. It sits in the chain after this attack's steps and after
                // the steps of its extra attack, if any.
                chain.thenExecute("Ability attack executed",
                        () -> EventBus.fire(new PlayerExecutedAbilityAttackEvent(combatContext, attack)));
            }
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Log combat">

        if (attackerIsPlayer) {
            // Logging and retreat run once after all attacks of the ability, over the combined
            // list. The basic attack chain puts retreat before logging instead.
            ChainItem logAttack = handleLogAttack(attackResults);
            chain.thenExecute(logAttack);
        }

        if (targetIsPlayer) {
            ChainItem logDefend = handleLogDefend(attackResults);
            chain.thenExecute(logDefend);
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Retreat">

        ChainItem handleRetreat = handleRetreat(attackResults);
        chain.thenExecute(handleRetreat);

        // </editor-fold>


    }

    /**
     * Always fires AbilityStageEnteredPostTargetEffectsEvent. It then runs the ability target's
     * postTargetEffects once against each entity in combatContext.targets. It returns early for a
     * null ability (monster abilities), a null target definition, or a null or empty effect list.
     */
    private ChainItem executePostTargetEffects(CombatContext combatContext, AbilityData ability) {
        return new CommandChainItem("Post target effects", () -> {
            // Announce that the post target effects stage was entered
            var event = new AbilityStageEnteredPostTargetEffectsEvent();
            EventBus.fire(event);

            if (ability == null) return;
            var target = ability.target;
            if (target == null) return;
            var postTargetEffects = target.postTargetEffects;
            if (postTargetEffects == null) return;
            if (postTargetEffects.isEmpty()) return;

            ImmediateEffectService immediateEffectService = service.immediateEffectService;
            var combatTargets = combatContext.targets;
            for (Entity combatTarget : combatTargets) {
                immediateEffectService.executeConditionals(
                        postTargetEffects,
                        combatTarget
                );
            }
        });
    }

    /**
     * Basic-attack form with no attack modifiers, so only the attacker's own RepeatAttackChance
     * counts.
     */
    private boolean hasExtraAttack(Entity entity) {
        var statModifiers = new ArrayList<StatModifier>();
        return hasExtraAttack(entity, statModifiers);
    }

    /**
     * Decides at build time whether one extra attack is appended. Example: a RepeatAttackChance
     * total of 0.2 plus 0.1 from the attack modifiers gives 0.3. A draw of 0.25 from
     * Utils.randDouble() gives an extra attack, while a draw of exactly 0.3 does not, because the
     * comparison is strict.
     */
    private boolean hasExtraAttack(Entity entity, ArrayList<StatModifier> statModifiers) {
        int extraAttacks = 0;

        // Weapons that use ammo never repeat
        var weapon = entity.getWeapon();
        // A weapon with any ammo definition returns false before the chance is rolled.
        if (weapon != null && weapon.ammo != null) {
            return false;
        }

        // Check repeat attack chance
        double repeatAttackChance = entity.statsComponent.getTotal(DefinedStatModifiers.RepeatAttackChance);
        // Add the given attack modifiers
        AbilityModifiersFlat modifiers = CombatUtil.fromAbilityAttack(entity, statModifiers);
        repeatAttackChance += modifiers.get(DefinedStatModifiers.RepeatAttackChance);
        if (repeatAttackChance > Utils.randDouble()) {
            return true;
        }

        return false;
    }

    /**
     * Appends one AbilityAttack against all targets, in passes. First every target's modifiers are
     * refreshed, then every target's hit is tested, then for each target the modifiers are
     * refreshed again and damage, deaths, ammo, on-hit animation, stance extenders and per-target
     * effects follow. All hit tests therefore finish before any damage is dealt. Returns this
     * attack's wrappers and also appends them to combatContext.results.
     */
    private ArrayList<AttackResultWrapper> _appendAbilityAttacks(
            CombatContext combatContext,
            Chain chain,
            Entity attacker,
            ArrayList<Entity> targets,
            AbilityData ability,
            MapPosition targetTile,
            MonsterAbilityData monsterAbility,
            AbilityAttack attack,
            boolean animateAttack,
            boolean enableSlide,
            boolean enableSwing,
            boolean isFirstAttack
    ) {

        ArrayList<ChainItem> waitItems = new ArrayList<ChainItem>();
        var attackResults = new ArrayList<AttackResultWrapper>();

        // The slide aims at the first target's centre, or at the target tile when there are no
        // targets. With a null targetTile the slide is cancelled and enableSlide is cleared, which
        // also drops the slide back and its wait further down.
        if (animateAttack && enableSlide) {
            Vector2D slideTile = null;
            if (!targets.isEmpty()) {
                slideTile = targets.get(0).getCenterPosition();
            }
            if (slideTile == null) {
                slideTile = targetTile.toVector();
            }
            if (targetTile != null) {
                SlideTowardsEnemyAnimation slideTowardsEnemyAnimation = new SlideTowardsEnemyAnimation(attacker, slideTile);
                TimerChainItem slideTowardsEnemy = new TimerChainItem(service, "Slide towards enemy", slideTowardsEnemyAnimation);
                chain.thenExecuteAndWaitOn(slideTowardsEnemy);
            } else {
                enableSlide = false;
            }
        }
        // The swing is awaited before any hit test or damage item runs.
        if (animateAttack && enableSwing) {
            ChainItem weaponAttackAnimation = showWeaponSwingAnimation(attacker);
            chain.thenExecuteAndWaitOn(weaponAttackAnimation);
        }

        boolean didHandleAmmo = false;

        // A singleAnimation plays once at the target tile and is awaited before any target is
        // processed. Otherwise the animation is played per target further down.
        if (animateAttack && attack.animation != null && attack.singleAnimation && targetTile != null) {
            ChainItem abilityAnimation = showAbilityAnimation(attacker, targetTile, attack.animation);
            chain.thenExecuteAndWaitOn(abilityAnimation);
        }

        ChainItem lastAnimation = null;

        // Details and wrappers are made for all targets first, so the passes below walk the same
        // pairs in the same order.
        var processDetailsList = new ArrayList<AttackTargetProcessDetails>();

        for (Entity target : targets) {

            // <editor-fold defaultstate="collapsed" desc="0. Setup Attack Details">

            var attackDetails = new AttackDetails(attacker, target);
            // The attack's special modifiers and debuffs are taken from its definition. Both
            // ability and monsterAbility are stored; one of them is null, depending on the calling
            // builder.
            attackDetails.specialModifiers = attack.specialModifiers;
            attackDetails.statusEffects = attack.debuffs;
            attackDetails.ability = ability;
            attackDetails.monsterAbility = monsterAbility;
            attackDetails.attack = attack;

            AttackTargetProcessDetails processDetails = new AttackTargetProcessDetails();
            processDetails.attackDetails = attackDetails;
            processDetailsList.add(processDetails);

            AttackResultWrapper attackResultWrapper = new AttackResultWrapper(attacker, target);
            attackResults.add(attackResultWrapper);
            processDetails.attackResultWrapper = attackResultWrapper;

            // </editor-fold>

        }

        // First pass: builds modifiers for every target so the hit tests below can use them. It
        // also obtains each wrapper's AttackResult through get(attackDetails).
        for (AttackTargetProcessDetails processDetails : processDetailsList) {
            AttackDetails attackDetails = processDetails.attackDetails;
            AttackResultWrapper attackResultWrapper = processDetails.attackResultWrapper;

            var refreshModifiers = applyPerAttackModifiers(attackDetails, attackResultWrapper);
            chain.thenExecute(refreshModifiers);
        }

        // Second pass: every hit is tested before any target takes damage.
        for (AttackTargetProcessDetails processDetails : processDetailsList) {
            AttackDetails attackDetails = processDetails.attackDetails;
            AttackResultWrapper attackResultWrapper = processDetails.attackResultWrapper;

            var testChainItem = testHit(attackDetails, attackResultWrapper);
            chain.thenExecute(testChainItem);
        }

        for (AttackTargetProcessDetails processDetails : processDetailsList) {
            AttackDetails attackDetails = processDetails.attackDetails;
            AttackResultWrapper attackResultWrapper = processDetails.attackResultWrapper;
            Entity target = attackDetails.target;

            // <editor-fold defaultstate="collapsed" desc="2. Refresh modifiers">

            var refreshModifiers = applyPerAttackModifiers(attackDetails, attackResultWrapper);
            // The refresh before damage clears and rebuilds both modifier sets from the attack and
            // global definitions, so damage uses values evaluated at this point in the chain.
            chain.thenExecute(refreshModifiers);

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="3. Hit Check + Damage Calc">
            ChainItem calculateDamage = calculateDamage(attackDetails, attackResultWrapper);
            chain.thenExecute(calculateDamage);

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="4. Remove dead target">

            ChainItem removeDeadTarget = removeDeadTarget(target, attackResultWrapper);
            chain.thenExecute(removeDeadTarget);

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="5. Consume Ammo">

            // Ammo is handled once, on the first attack, by the player only
            if (isFirstAttack && !didHandleAmmo && attacker.isPlayer()) {
                // Receives the first target and the ability. didHandleAmmo limits this to one ammo
                // item even when there are many targets.
                ChainItem consumeAmmo = handleAmmo(attacker, target, ability, attackResultWrapper);
                chain.thenExecute(consumeAmmo);
                didHandleAmmo = true;
            }

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="6. On-hit ability animation">

            // Play the on-target ability animation
            if (animateAttack) {
                // Per-target animations are started without waiting, so several targets animate
                // together. They are collected in waitItems and awaited after the hit splashes.
                // lastAnimation is also awaited before the slide back.
                if (attack.animation != null) {
                    if (!attack.singleAnimation) {
                        ChainItem abilityAnimation = showAbilityAnimation(attacker, target.getMapPosition(), attack.animation);
                        // This just triggers the timer, but doesn't wait on it.
                        chain.thenExecute(abilityAnimation);
                        waitItems.add(abilityAnimation);
                        lastAnimation = abilityAnimation;
                    }
                }
                else {

                    // Without an ability animation, the weapon's on-hit animation is used instead,
                    // unless the attack hides weapon animations.
                    if (!attack.hideWeaponAnimation) {
                        ChainItem onHitAnimation = showWeaponOnHitAnimation(attackResultWrapper, attacker, target);
                        // This just triggers the timer, but doesn't wait on it.
                        chain.thenExecute(onHitAnimation);
                        waitItems.add(onHitAnimation);
                        lastAnimation = onHitAnimation;
                    }
                }
            }

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="7. Handle Stance Extenders">

            ChainItem handleStanceExtenders = handleStanceExtenders(attackResultWrapper, attacker, target);
            chain.thenExecute(handleStanceExtenders);

            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="Target Effects">
            if (attack.targetEffects != null && attack.targetEffects.size() > 0) {
                // Target and self effects are appended per target. A self effect on an attack that
                // hits three targets therefore runs three times, unless the attacker is dead when
                // its item runs.
                ChainItem targetEffectsAction = triggerTargetEffects(attack, attacker, target);
                chain.thenExecute(targetEffectsAction);
            }
            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="Self Effects">
            if (attack.selfEffects != null && attack.selfEffects.size() > 0) {
                ChainItem selfEffectsAction = triggerSelfEffects(attack, attacker, targetTile);
                chain.thenExecute(selfEffectsAction);
            }
            // </editor-fold>
        }

        // <editor-fold defaultstate="collapsed" desc="Tile Effects">
        if (attack.tileEffects != null && attack.tileEffects.size() > 0) {
            // Trigger tile effects
            ChainItem tileEffectsAction = triggerTileEffects(combatContext, attack, targetTile);
            // Tile effects run once per attack, not per target. Where they land is decided inside
            // triggerTileEffects from the selection targets.
            chain.thenExecute(tileEffectsAction);
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Origin Tile Effects">

        if (attack.originTileEffects != null && attack.originTileEffects.size() > 0) {
            ChainItem originTileEffectsAction = triggerOriginTileEffects(combatContext, attack, targetTile);
            chain.thenExecute(originTileEffectsAction);
        }

        // </editor-fold>

        if (animateAttack) {
            // <editor-fold defaultstate="collapsed" desc="8. Play Hit Sound">

            ChainItem playSound = playAbilityHitSound(ability, monsterAbility, attackResults, attacker);
            // One hit sound per attack, chosen from the best of all the targets' results.
            chain.thenExecute(playSound);

            // </editor-fold>
        }

        // Post-target effects run only once per ability, on its first attack.
        if (isFirstAttack) {
            // <editor-fold defaultstate="collapsed" desc="9. Post Target Effects">
            var postTargetItem = executePostTargetEffects(combatContext, ability);
            chain.thenExecute(postTargetItem);
            // </editor-fold>
        }

        // <editor-fold defaultstate="collapsed" desc="10. Wait On Last Animation">

        if (lastAnimation != null) {
            // Only the last started per-target animation is awaited before sliding back; the
            // others are awaited later.
            chain.thenWaitOn(lastAnimation);
        }

        // </editor-fold>

        TimerChainItem slideAwayFromEnemy = null;
        // The slide back is started but not awaited here, so the hit splashes below appear while
        // the attacker returns.
        if (animateAttack && enableSlide) {

            // 80 ms here, compared with 125 ms in the basic attack path.
            if (hasWeaponSwingAnimation(attacker)) {
                // Wait a bit to make the swing animation be seen
                chain.thenWait("Swing animation post wait", 80);
            }

            SlideAwayFromEnemyAnimation slideAwayFromEnemyAnimation = new SlideAwayFromEnemyAnimation(attacker);
            slideAwayFromEnemy = new TimerChainItem(service, "Slide away from enemy", slideAwayFromEnemyAnimation);
            chain.thenExecute(slideAwayFromEnemy);
        }

        // <editor-fold defaultstate="collapsed" desc="11. Hit Splashes">

        if (animateAttack) {
            // Splashes, blood and overhead texts are shown per target after the slide back starts.
            // When the attack is not animated, only floor blood is updated.
            for (var attackResult : attackResults) {
                ChainItem hitSplash = showHitSplash(attackResult, attackResult.attacker, attackResult.target);
                chain.thenExecute(hitSplash);
                ChainItem updateBlood = updateBlood(attackResult, attackResult.attacker, attackResult.target);
                chain.thenExecute(updateBlood);
                ChainItem effectOverheads = showEffectOverheads(attackResult);
                chain.thenExecute(effectOverheads);
            }

        } else {
            for (var attackResult : attackResults) {
                ChainItem updateBlood = updateBlood(attackResult, attackResult.attacker, attackResult.target);
                chain.thenExecute(updateBlood);
            }
        }

        // </editor-fold>

        if (animateAttack) {
            // Wait for all the weapon animations to finish
            for (var waitItem : waitItems) {
                chain.thenWaitOn(waitItem);
            }

            // Track the slide away as well
            if (slideAwayFromEnemy != null && enableSlide) {
                // enableSlide is checked again because the slide may have been cancelled above.
                chain.thenWaitOn(slideAwayFromEnemy);
            }

            // Extra wait for the on-hit animation when there was no slide
            if (!enableSlide && hasWeaponOnHitAnimation(attacker)) {
                // Without a slide there was no swing, so a flat 750 ms gives a weapon on-hit
                // animation time to be seen.
                chain.thenWait("Noswing post wait", 750);
            }

            chain.thenWait("End of turn wait", 80);
        }

        if (GameSettings.showCombatLog) {
            if (attacker.isPlayer()) {
                for (var attackResult : attackResults) {
                    chain.thenExecute(logCombatToFile(attackResult));
                }
            }
        }

        // Storing results
        if (combatContext.results == null) {
            combatContext.results = new ArrayList<>();
        }
        // The wrappers are added at build time, before any of them holds a result. Build-time
        // readers such as the monster path-handling step therefore see them immediately.
        combatContext.results.addAll(attackResults);


        return attackResults;
    }

    /**
     * True only when the ability's target definition has at least one conditional jump effect.
     */
    private boolean hasJumpEffects(AbilityData ability) {
        if (ability.target == null) {
            return false;
        }
        ArrayList<ConditionalImmediateEffect> conditionalJumpEffects = ability.target.conditionalJumpEffects;
        if (conditionalJumpEffects == null) {
            return false;
        }
        if (conditionalJumpEffects.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Runs the ability's conditional jump effects against the player, not the attacker. Before
     * running, each output's Params gets before_jump_x and before_jump_y from
     * combatContext.attackerStartTile. Both keys are removed afterwards, because these Params
     * objects are part of the ability data and would otherwise keep the coordinates for later
     * runs.
     */
    private CommandChainItem triggerJumpEffects(CombatContext combatContext, AbilityData ability) {
        return new CommandChainItem("Trigger after effects", () -> {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;
            SoundService soundService = service.soundService;

            // <editor-fold defaultstate="collapsed" desc="Params">

            if (ability.target == null) {
                return;
            }
            var conditionalJumpEffects = ability.target.conditionalJumpEffects;
            if (conditionalJumpEffects == null) {
                return;
            }
            for (var effect : conditionalJumpEffects) {
                for (var output : effect.outputs) {
                    Params params = output.params;
                    // attackerStartTile is set only by createAbilityAttackChain, the sole builder
                    // that calls handleJump.
                    params.add("before_jump_x", combatContext.attackerStartTile.x);
                    params.add("before_jump_y", combatContext.attackerStartTile.y);
                }
            }

            // </editor-fold>

            immediateEffectService.executeConditionals(
                    conditionalJumpEffects,
                    service.player
            );

            // Clean up params
            for (var effect : conditionalJumpEffects) {
                for (var output : effect.outputs) {
                    Params params = output.params;
                    params.remove("before_jump_x");
                    params.remove("before_jump_y");
                }
            }

        });
    }


    // Weapon Attack
    private AttackResultWrapper _appendAttack(
            Chain chain,
            AttackDetails details,
            boolean animateAttack,
            boolean enableSlide,
            boolean enableSwing,
            boolean isFirstSwing
    ) {
        // Appends one weapon attack and returns its wrapper. All items are created first, then
        // appended in this order: face, slide in, modifiers, damage, death removal, swing and
        // sound, ammo, on-hit visuals, slide back, stance extenders, blood, final waits, path
        // handling and file log.
        Entity attacker = details.attacker;
        Entity target = details.target;

        AttackResultWrapper attackResultWrapper = new AttackResultWrapper(attacker, target);

        // <editor-fold defaultstate="collapsed" desc="Chain Items">
        SlideTowardsEnemyAnimation slideTowardsEnemyAnimation = new SlideTowardsEnemyAnimation(attacker, target.getCenterPosition());
        SlideAwayFromEnemyAnimation slideAwayFromEnemyAnimation = new SlideAwayFromEnemyAnimation(attacker);

        ChainItem faceEnemy = faceEnemy(attacker, target.getMapPosition());
        ChainItem onHitAnimation = showWeaponOnHitAnimation(attackResultWrapper, attacker, target);
        TimerChainItem slideTowardsEnemy = new TimerChainItem(service, "Slide towards enemy", slideTowardsEnemyAnimation);
        ChainItem applyPerAttackModifiers = applyPerAttackModifiers(details, attackResultWrapper);
        TimerChainItem slideAwayFromEnemy = new TimerChainItem(service, "Slide away from enemy", slideAwayFromEnemyAnimation);
        ChainItem calculateDamage = calculateDamage(details, attackResultWrapper);
        ChainItem hitSplash = showHitSplash(attackResultWrapper, attacker, target);
        ChainItem playSound = playHitSound(attackResultWrapper, attacker);
        ChainItem updateBlood = updateBlood(attackResultWrapper, attacker, target);
        ChainItem effectOverheads = showEffectOverheads(attackResultWrapper);
        ChainItem weaponAttackAnimation = showWeaponSwingAnimation(attacker);
        ChainItem handleStanceExtenders = handleStanceExtenders(attackResultWrapper, attacker, target);
        ChainItem removeDeadTarget = removeDeadTarget(target, attackResultWrapper);

        // </editor-fold>

        // Face enemy
        chain.thenExecute(faceEnemy);

        // Slide
        if(animateAttack && enableSlide) {
            chain.thenExecuteAndWaitOn(slideTowardsEnemy);
        }

        // <editor-fold defaultstate="collapsed" desc="Gather modifiers">
        chain.thenExecute(applyPerAttackModifiers);
        // </editor-fold>

        // Damage calc
        chain.thenExecute(calculateDamage);

        // Remove the target if it died
        chain.thenExecute(removeDeadTarget);

        // <editor-fold defaultstate="collapsed" desc="Weapon Swing + Consume Ammo">
        if (animateAttack && enableSwing) {
            // By this point damage has been resolved and dead targets removed, so the swing and
            // sound replay an outcome that is already fixed. Only animated attacks play the hit
            // sound.
            chain.thenExecuteAndWaitOn(weaponAttackAnimation);
            chain.thenExecute(playSound);
        }

        // Ammo is handled on the first swing only, by the player only
        if (isFirstSwing && attacker.isPlayer()) {
            // Uses the ammo overload without AbilityData. The extra swing passes isFirstSwing
            // false and so consumes no ammo.
            ChainItem consumeAmmo = handleAmmo(attacker, target, attackResultWrapper);
            chain.thenExecute(consumeAmmo);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="UI stuff">

        if (animateAttack) {
            // The on-hit animation is started without waiting; the chain waits on it only at the
            // very end of this attack.
            chain.thenExecute(onHitAnimation);
            chain.thenExecute(hitSplash);
            chain.thenExecute(updateBlood);
            chain.thenExecute(effectOverheads);
        }

        if(animateAttack && enableSlide) {
            // Wait a bit to make the swing animation be seen
            if (hasWeaponSwingAnimation(attacker)) {
                chain.thenWait("Swing animation post wait", 125);
            }
            chain.thenExecuteAndWaitOn(slideAwayFromEnemy);
        }

        // </editor-fold>

        // Stance extenders
        chain.thenExecute(handleStanceExtenders);

        // Blood
        if (!animateAttack) {
            // When animated, blood was already updated together with the splash above. This covers
            // the unanimated case, so blood is applied once either way.
            chain.thenExecute(updateBlood);
        }

        // Final waits
        if (animateAttack) {
            if (!enableSlide) {
                // Extra wait for the on-hit animation when there was no slide
                if (hasWeaponOnHitAnimation(attacker)) {
                    chain.thenWait("Noswing post wait", 750);
                }
            }

            chain.thenWait("End of turn wait", 80);

            chain.thenWaitOn(onHitAnimation);
        }

        // <editor-fold defaultstate="collapsed" desc="Path handling">
        if (target.isPlayer()) {
            // Only attacks on the player can interrupt the player's movement path.
            ChainItem handlePlayerPath = handlePlayerPath(attacker, attackResultWrapper);
            chain.thenExecute(handlePlayerPath);
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Show Combat To Log File">
        if (GameSettings.logCombatToFile
                && (
                !GameSettings.logCombatToFilePlayerOnly
                        || attacker.isPlayer()
                        || target.isPlayer()
        )) {
            // File logging has its own settings. With logCombatToFilePlayerOnly set, only attacks
            // where the player is the attacker or the target are written.
            chain.thenExecute(logCombatToFile(attackResultWrapper));
        }

        // </editor-fold>

        return attackResultWrapper;
    }


    /**
     * The condition holds only once isCustomWaiting on this combat context is false. Whatever sets
     * that flag can hold back the rest of the chain, including the post-combat queue and the turn
     * end.
     */
    private ChainItem waitForCustomAnimations(
            CombatContext combatContext
    ) {
        return new ConditionChainItem("Custom Animation Waiter", (context) -> {
            return !combatContext.isCustomWaiting;
        });
    }

    private ChainItem logCombatToFile(
            AttackResultWrapper attackResultWrapper
    ) {
        // Appends the result's developer log text to combat_log.txt when the item runs, by which
        // time the result exists.
        return new CommandChainItem("Log Combat To File", () -> {
            AttackResult result = attackResultWrapper.get();
            String text = result.createDeveloperCombatLog();
            FileUtils.writeToFile("combat_log.txt", text);
        });
    }

    /**
     * Decides whether an attack on the player clears the player's movement path. While a forced
     * path is highlighted, the forced-path setting replaces the normal one. DoNotStop never
     * clears. AnyAttackWithDamage clears only when realDamage is not 0. AnyAttackWithDamage5
     * clears only from 4 damage up, so 3 keeps the path and 4 clears it. Any other setting always
     * clears.
     */
    private ChainItem handlePlayerPath(
            Entity attacker,
            AttackResultWrapper attackResultWrapper
    ) {
        return new CommandChainItem("Handle Player Cancel", () -> {

            EnemyAttacksMovementStopSetting setting = GameSettings.enemyAttacksMovementStopSetting;
            if (service.highlightPathService.isForcedPath) {
                setting = GameSettings.enemyAttacksMovementStopSetting_Forced;
            }

            if (setting == EnemyAttacksMovementStopSetting.DoNotStop) return;
            if (setting == EnemyAttacksMovementStopSetting.AnyAttackWithDamage) {
                int damage = attackResultWrapper.get().realDamage;
                if (damage == 0) return;
            }
            if (setting == EnemyAttacksMovementStopSetting.AnyAttackWithDamage5) {
                int damage = attackResultWrapper.get().realDamage;
                if (damage < 4) return;
            }

            // The camera recentres on the player only when a path was actually cleared.
            boolean didClear = service.playerMovementService.clearPath();
            if (didClear) {
                MapPosition playerPosition = service.player.getMapPosition();
                service.cameraSlideService.slideCamera(playerPosition.x, playerPosition.y);
            }
        });
    }

    private boolean hasWeaponSwingAnimation(Entity attacker) {
        return getWeaponSwingAnimation(attacker) != null;
    }

    /**
     * Ability animations are placed on a 1x1 area at the given tile, while weapon on-hit
     * animations use the target's map size.
     */
    private ChainItem showAbilityAnimation(
            Entity attacker,
            MapPosition target,
            AnimationContext animation
    ) {
        return new AttackAnimationChainItem(
                "Ability on-hit animation",
                service,
                animation,
                attacker,
                target,
                new MapSize(1, 1)
        );
    }

    /**
     * Prefers the sprite direction component's attackAnimation. It falls back to the monster's
     * basic animation when there is no sprite direction component or no attack animation is set.
     * May return null, which callers treat as having no swing.
     */
    private DirectionalAnimation getWeaponSwingAnimation(Entity attacker) {
        EntityCreationService entityCreationService = service.entityCreationService;

        SpriteDirectionComponent spriteDirectionComponent = attacker.spriteDirectionComponent;
        if (spriteDirectionComponent == null) {
            // If it's a creature, then no attack animation yet
            return getBasicAttackAnimation(attacker);
        }
        DirectionalAnimation attackAnimation = spriteDirectionComponent.attackAnimation;

        if (attackAnimation == null) {
            // No animation? Should have default animation
            return getBasicAttackAnimation(attacker);
        }

        return attackAnimation;
    }

    /**
     * Returns null for entities without a monster component; otherwise SpriteBuilderService
     * supplies the monster's basic animation.
     */
    private DirectionalAnimation getBasicAttackAnimation(Entity attacker) {
        SpriteBuilderService spriteBuilderService = service.spriteBuilderService;
        CreatureComponent monsterComponent = attacker.monsterComponent;
        if (monsterComponent == null) {
            // Not a monster?
            return null;
        }
        Monster monster = monsterComponent.monster;
        return spriteBuilderService.getBasicAnimation(
                attacker,
                monster
        );
    }

    /**
     * Always returns an item, an EmptyChainItem when there is no animation, so callers can append
     * and await it unconditionally.
     */
    private ChainItem showWeaponSwingAnimation(
            Entity attacker
    ) {
        var attackAnimation = getWeaponSwingAnimation(attacker);
        if (attackAnimation == null) {
            return new EmptyChainItem("Weapon swing animation");
        }
        return new WeaponAnimationChainItem(
                "Weapon swing animation",
                service,
                attackAnimation,
                attacker
        );
    }

    private boolean hasWeaponOnHitAnimation(Entity attacker) {
        return attacker.getWeaponAnimation() != null;
    }

    /**
     * Same empty fallback as the swing. Otherwise the animation covers the target's position and
     * map size.
     */
    private ChainItem showWeaponOnHitAnimation(
            AttackResultWrapper attackResultWrapper,
            Entity attacker,
            Entity target
    ) {
        AnimationContext animationContext = attacker.getWeaponAnimation();
        if (animationContext == null) {
            return new EmptyChainItem("Weapon swing animation");
        }

        return new AttackAnimationChainItem(
                "Weapon on-hit animation",
                service,
                animationContext,
                attacker,
                target.getMapPosition(),
                target.getMapSize()
        );
    }


    /**
     * A null targetTile yields an empty item. When it runs, the command records jumpStartTile and
     * jumpTile on the context at that moment, moves the attacker and, for the player, slides the
     * camera. It ends by firing PlayerJumpedEvent whichever entity jumped.
     */
    private ChainItem performJump(CombatContext context, Entity attacker, MapPosition targetTile, boolean animate, String overheadText) {
        if (targetTile == null) return new EmptyChainItem("Perform jump");

        return new CommandChainItem("Perform jump", () -> {
            var map = service.activeMap;
            var overheadTextService = service.overheadTextService;
            var playerVisionService = service.playerVisionService;
            var entityRenderGroupingService = service.entityRenderGroupingService;
            var playerFov = service.playerFov;
            var movementService = service.movementService;

            MapPosition attackerTile = attacker.getMapPosition();

            boolean attackerIsPlayer = attacker.isPlayer();
            context.jumpStartTile = attackerTile;
            context.jumpTile = targetTile;

            // Fire events BEFORE the jump happens (before entity's actual position gets overwritten)
            if (attackerIsPlayer) {
                EventBus.fireImmediate(new PlayerIsToMoveEvent(attackerTile, targetTile));
            }

            // Do the actual jump
            movementService.moveEntity(map, attacker, targetTile.x, targetTile.y);
            if (attackerIsPlayer) {
                CameraSlideService cameraSlideService = service.cameraSlideService;
                cameraSlideService.slideCamera(targetTile.x, targetTile.y);
            }

            // UI Stuff
            if (animate) {
                if (overheadText != null) {
                    overheadTextService.createOverheadText(attacker, overheadText, Color.WHITE);
                }
            }

            // Add the monster back into the player vision if its new tile is visible
            if (animate && !attackerIsPlayer) {
                boolean isVisible = playerFov.isVisible(targetTile.x, targetTile.y);
                if (isVisible) {
                    // A monster landing on a visible tile is added to the visible set and the
                    // render grouping only if it is not already tracked, so it is never added
                    // twice.
                    if (!playerVisionService.visibleEntities.contains(attacker)) {
                        playerVisionService.add(attacker);
                        entityRenderGroupingService.add(attacker);
                    }
                }
            }

            // Fire events AFTER the jump
            EventBus.fireImmediate(new PlayerJumpedEvent());
        });
    }

    /**
     * Swaps the positions of attacker and defender when the item runs.
     */
    private ChainItem performSwap(CombatContext context, Entity attacker, Entity defender, boolean animate, String overheadText) {
        return new CommandChainItem("Perform swap", () -> {
            var activeMap = service.activeMap;
            var movementService = service.movementService;
            var notificationService = service.notificationService;

            // Player trying to swap with mega monster
            if (attacker.isPlayer()) {
                // The player cannot swap with a large defender: a notification is shown and
                // nothing moves. Monster attackers have no such check.
                if (defender.mapSpatialComponent.isLarge()) {
                    String text = GameContextService.L("%1$s is too large to be swapped!",
                            GameContextService.LocalizationDescription.__description__("%1$s is the name of the enemy, e.g. \"Ogre\"."),
                            defender.getNameText());
                    notificationService.addMessage(text);
                    return;
                }
            }

            boolean attackerIsPlayer = attacker.isPlayer();
            boolean defenderIsPlayer = defender.isPlayer();
            MapPosition attackerTile = attacker.getMapPosition();
            MapPosition defenderTile = defender.getMapPosition();

            // Fire events BEFORE the swap (before entity's actual position gets overwritten)
            if (attackerIsPlayer) {
                EventBus.fireImmediate(new PlayerIsToMoveEvent(attackerTile, defenderTile));
            }

            // Do the actual swap
            movementService.moveEntity(activeMap, attacker, defenderTile.x, defenderTile.y);
            movementService.faceEntity(attacker, attackerTile);
            movementService.moveEntity(activeMap, defender, attackerTile.x, attackerTile.y);
            movementService.faceEntity(defender, defenderTile);
            movementService.setOccupied(activeMap, attacker, defenderTile.x, defenderTile.y);

            // The camera follows the player on either side of the swap. A swapped player also gets
            // a log line naming the attacker.
            if (attackerIsPlayer) {
                CameraSlideService cameraSlideService = service.cameraSlideService;
                cameraSlideService.slideCamera(defenderTile.x, defenderTile.y);
            }
            if (defenderIsPlayer) {
                CameraSlideService cameraSlideService = service.cameraSlideService;
                cameraSlideService.slideCamera(attackerTile.x, attackerTile.y);
                notificationService.logSwap(attacker);
            }

            // UI Stuff
            if (animate) {
                if (overheadText != null) {
                    service.overheadTextService.createOverheadText(attacker, overheadText, Color.WHITE);
                    service.overheadTextService.createOverheadText(defender, overheadText, Color.WHITE);
                }
            }
            if (animate) {
                service.soundService.playSound("swap");
            }

            // Add the monsters back into the player vision if their tiles are visible
            if (animate) {
                if (!attackerIsPlayer) {
                    boolean isVisible = service.playerFov.isVisible(attackerTile.x, attackerTile.y);
                    if (isVisible) {
                        if (!service.playerVisionService.visibleEntities.contains(attacker)) {
                            service.playerVisionService.add(attacker);
                            service.entityRenderGroupingService.add(attacker);
                        }
                    }
                }
                if (!defenderIsPlayer) {
                    boolean isVisible = service.playerFov.isVisible(defenderTile.x, defenderTile.y);
                    if (isVisible) {
                        if (!service.playerVisionService.visibleEntities.contains(defender)) {
                            service.playerVisionService.add(defender);
                            service.entityRenderGroupingService.add(defender);
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing for a null result; otherwise combatService handles stance extenders for this
     * attacker and target.
     */
    private ChainItem handleStanceExtenders(AttackResultWrapper attackResultWrapper, Entity attacker, Entity target) {
        return new CommandChainItem("Handle Stance Extenders", () -> {
            AttackResult attackResult = attackResultWrapper.get();
            if (attackResult == null) return;
            service.combatService.handleStanceExtenders(attacker, target, attackResult);
        });
    }

    /**
     * Kills entities that died in the attack. First, dead creatures hit by undodged sub-attacks
     * are killed. Then the attacker is killed if it is dead, even when the attack was dodged.
     * Finally, unless the attack was dodged, a dead defender other than the player is killed.
     * Entities already marked removed are skipped.
     */
    private ChainItem removeDeadTarget(Entity target, AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Remove dead target", () -> {

            EntityPlacerService entityPlacerService = service.entityPlacerService;
            AttackResult attackResult = attackResultWrapper.get();

            if (attackResult == null) return;

            for (var subAttack : attackResult.subAttacks) {
                if (subAttack.attackDodged) continue;
                Entity defender = subAttack.defender;
                if (!defender.isRemoved) {
                    if (defender.isDead()) {
                        if (defender.isCreature()) {
                            entityPlacerService.killEntity(
                                    defender,
                                    subAttack.attacker,
                                    attackResult
                            );
                        }
                    }
                }
            }

            Entity attacker = attackResult.attacker;
            Entity defender = attackResult.defender;

            if (!attacker.isRemoved) {
                if (attacker.isDead()) {
                    entityPlacerService.killEntity(attacker, defender, attackResult);
                }
            }

            if (attackResult.attackDodged) return;

            if (!defender.isRemoved) {
                if (defender.isDead()) {
                    if (!defender.isPlayer()) {
                        entityPlacerService.killEntity(attackResult.defender, attackResult.attacker, attackResult);
                    }
                }
            }
        });
    }

    /**
     * Turns the attacker toward the given tile when the item runs.
     */
    private ChainItem faceEnemy(Entity attacker, MapPosition position) {
        return new CommandChainItem("Face enemy", () -> {
            EntityMovementService entityMovementService = service.movementService;
            entityMovementService.faceEntity(attacker, position);
        });
    }

    /**
     * Gets the result for these details and lets combatService decide hit or miss on it. Damage is
     * applied later by calculateDamage on the same result.
     */
    private ChainItem testHit(AttackDetails attackDetails, AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Test Hit", () -> {
            var combatService = service.combatService;
            // Get the results of the attack
            AttackResult attackResult = attackResultWrapper.get(attackDetails);
            // Hit test
            combatService._testHit(attackResult);
        });
    }

    /**
     * Rebuilds the attacker-side and target-side modifiers for one target. Both sets are cleared
     * first. Then the attack's own modifiers are copied in and its perTargetModifiers applied, and
     * finally every global per-target modifier from the service is applied.
     */
    private ChainItem applyPerAttackModifiers(AttackDetails attackDetails, AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Refresh Modifiers", () -> {
            var globalPerAttackModifiers = service.globalPerTargetModifiers;
            Entity attacker = attackDetails.attacker;
            AbilityAttack abilityAttack = attackDetails.attack;
            AbilityModifiersFlat modifiers = attackDetails.modifiers;
            AbilityModifiersFlat targetModifiers = attackDetails.targetModifiers;

            // Grab the attack here so that consistent attackData can be accessed (e.g. accuracy, damage, etc.)
            // during modifiers
            AttackResult attack = attackResultWrapper.get(attackDetails);
            // lastAttack is set here, before damage, and set again by calculateDamage once the
            // attack has been performed.
            service.lastAttack = attack;
            if (attacker.isPlayer()) {
                service.lastAttackFromPlayer = attack;
            }

            // Start with refresh
            modifiers.clear();
            targetModifiers.clear();

            // Ability attack modifiers
            if (abilityAttack != null) {
                // Gather the base modifiers of the attack
                AbilityModifiersFlat abilityModifiers = CombatUtil.fromAbilityAttack(attacker, abilityAttack.modifiers);
                modifiers.copyInto(abilityModifiers);

                // Only add these specific modifiers if this is an ability.
                applyPerAttackModifiers(
                        attackDetails,
                        abilityAttack.perTargetModifiers
                );
            }

            // Global per-target modifiers
            for (var perTargetModifier : globalPerAttackModifiers) {
                // Global per-target modifiers apply to every attack, including plain weapon
                // attacks, which have no AbilityAttack.
                applyPerAttackModifiers(
                        attackDetails,
                        perTargetModifier
                );
            }


        });
    }

    /**
     * Applies one per-target modifier block. Its special modifiers are added to the details before
     * any check is made. The numeric modifiers apply only when the attacker/target side is listed
     * in whenToUse and the block's requirements pass on the execute entity. Each modifier must
     * then meet its own requirements, and its amount is the stat total computed for the execute
     * entity.
     */
    private void applyPerAttackModifiers(AttackDetails attackDetails, AttackPerTargetModifier perTargetModifiers) {
        boolean result;
        var refreshStatsService = service.refreshStatsService;
        var requirementsService = service.requirementsService;

        if (perTargetModifiers == null) return;

        var specialModifiers = perTargetModifiers.specialModifiers;
        // Apply special modifiers
        if (specialModifiers != null) {
            // Always add these
            attackDetails.specialModifiers.addAll(specialModifiers);
        }

        if (perTargetModifiers.modifiers.isEmpty()) return;

        Entity attacker = attackDetails.attacker;
        Entity target = attackDetails.target;

        var playerSide = AttackPerTargetModifier.AttackPlayerSide.parse(attacker, target);
        if (!perTargetModifiers.whenToUse.contains(playerSide)) {
            return;
        }

        // executeAgainst picks whose requirements and stats are evaluated, and applyTo picks which
        // modifier set receives the amounts. For example, executeAgainst Defender with applyTo
        // Attacker lets the target's stats feed the attacker's modifiers.
        Entity executeEntity = switch (perTargetModifiers.executeAgainst) {
            case Attacker -> attacker;
            case Defender -> target;
        };

        result = requirementsService.requirementTest(perTargetModifiers.requirements, executeEntity, false);
        if (!result) {
            return;
        }

        AbilityModifiersFlat modifiers = switch (perTargetModifiers.applyTo) {
            case Attacker -> attackDetails.modifiers;
            case Defender -> attackDetails.targetModifiers;
        };

        for (var perTargetModifier : perTargetModifiers.modifiers) {

            result = requirementsService.requirementTest(perTargetModifier.requirements, executeEntity, false);
            if (!result) {
                // Don't bother if the modifier doesn't meet the requirements
                continue;
            }

            // The amount comes from refreshStatsService evaluated on executeEntity and is added
            // under the modifier's type.
            double amount = refreshStatsService.getStatTotal(executeEntity, perTargetModifier, null);
            modifiers.add(perTargetModifier.type, amount);
        }
    }

    /**
     * Performs the attack on the shared result and updates lastAttack. It fires the player or
     * enemy attack event, triggers on-attacked effects on the target and then on-attack effects on
     * the attacker. It fires NearbyEnemyAttackedEvent when either side has nearbyFlag set.
     */
    private ChainItem calculateDamage(AttackDetails attackDetails, AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Calculate damage", () -> {
            var combatService = service.combatService;
            var statusEffectsService = service.statusEffectsService;

            Entity attacker = attackDetails.attacker;
            Entity target = attackDetails.target;

            // Attack execution
            AttackResult attackResult = attackResultWrapper.get(attackDetails);
            combatService._performAttack(attackResult);
            // At attack time, each hit gets updated on what was the last attack.
            service.lastAttack = attackResult;
            // At most one of these two events fires. An attack between two non-player entities
            // fires neither.
            if (attacker.isPlayer()) {
                service.lastAttackFromPlayer = attackResult;
                EventBus.fire(new PlayerAttackedEnemyEvent(attackResult));
            } else if (target.isPlayer()) {
                EventBus.fire(new EnemyAttackedPlayerEvent(attackResult));
            }


            statusEffectsService.triggerOnAttackedEffects(target);
            statusEffectsService.triggerOnAttackEffects(attacker);

            // Check if near player
            boolean targetNearby = target.mapBehaviorComponent != null && target.mapBehaviorComponent.nearbyFlag;
            boolean attackerNearby = attacker.mapBehaviorComponent != null && attacker.mapBehaviorComponent.nearbyFlag;
            if (targetNearby || attackerNearby) {
                EventBus.fire(new NearbyEnemyAttackedEvent(attackResult));
            }
        });
    }

    /**
     * Weapon-attack form: ammo use and recovery are handled without ability data.
     */
    private ChainItem handleAmmo(Entity attacker, Entity target, AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Consume ammo", () -> {
            AmmoService ammoService = service.ammoService;
            ammoService.handleAmmoUseRecovery(attacker, target);
        });
    }

    /**
     * Ability form: the AbilityData is passed to the ammo service together with the first target
     * of the attack.
     */
    private ChainItem handleAmmo(Entity attacker, Entity target, AbilityData abilityData, AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Consume ammo", () -> {
            AmmoService ammoService = service.ammoService;
            ammoService.handleAmmoUseRecovery(attacker, target, abilityData);
        });
    }


    /**
     * Switches the attacker's left/right sprite to the given key; a null key does nothing.
     */
    private ChainItem handleSpriteChange(Entity attacker, String spriteKey) {
        return new CommandChainItem(
                "ChangeSprite",
                () -> {
                    if (spriteKey == null) return;
                    service.entityCreationService.setLeftRightSprite(attacker, spriteKey);
                });
    }

    /**
     * Both log items keep the list itself, so filtering done earlier in the chain is reflected
     * when they run.
     */
    private ChainItem handleLogDefend(ArrayList<AttackResultWrapper> results) {
        return new CommandChainItem("Log defend", () -> {
            NotificationService notificationService = service.notificationService;
            notificationService.logDefend(results);
        });
    }

    private ChainItem handleLogAttack(ArrayList<AttackResultWrapper> results) {
        return new CommandChainItem("Log attack", () -> {
            NotificationService notificationService = service.notificationService;
            notificationService.logAttack(results);
        });
    }

    /**
     * Applies movement decided by the attacks. Each live defender with a newDefenderPosition is
     * moved there if the tile is walkable for it, and PlayerEscapeAttackEvent is fired first when
     * that defender is the player. Then one retreating attack is picked at random, and its
     * attacker is moved to newPosition if it is alive and the tile is walkable.
     */
    private ChainItem handleRetreat(ArrayList<AttackResultWrapper> results) {
        return new CommandChainItem("Handle Retreat", () -> {
            var activeMap = service.activeMap;
            EntityMovementService movementService = service.movementService;

            // Move the entities hit
            for (var result : results) {
                AttackResult attack = result.get();
                if (attack == null) continue;

                // Move defender
                MapPosition newDefenderPosition = attack.newDefenderPosition;
                if (newDefenderPosition != null) {
                    Entity defender = attack.defender;
                    if (!defender.isDead() && activeMap.isWalkable(newDefenderPosition, defender)) {

                        if (defender.isPlayer()) {
                            EventBus.fire(new PlayerEscapeAttackEvent());
                        }

                        // Move
                        movementService.moveEntity(activeMap, defender, newDefenderPosition.x, newDefenderPosition.y);
                    }

                }
            }

            // Gather attacks that have a retreat, and randomly pick one of them
            List<AttackResult> retreatingAttacks = results.stream().map(x -> x.get())
                .filter(Objects::nonNull)
                .filter(x -> x.isRetreat)
                .toList();

            // When several results are retreats, for example a main and an extra swing, only one
            // of them moves the attacker.
            AttackResult selected = Utils.randomItem(retreatingAttacks);
            if (selected == null) return;

            MapPosition newPosition = selected.newPosition;
            if (newPosition == null) return;

            Entity attacker = selected.attacker;
            if (attacker.isDead()) return;

            if (!activeMap.isWalkable(newPosition, attacker)) return;

            // Move the attacker

            boolean ignoreDirection = false;
            // Every selected attack is a retreat, so ignoreDirection is always true here when
            // moveEntity is called.
            if (selected.isRetreat) {
                ignoreDirection = true;
            }

            movementService.moveEntity(
                    activeMap,
                    attacker,
                    newPosition.x,
                    newPosition.y,
                    ignoreDirection
            );


        });
    }

    /**
     * Effects-only results are skipped, and floor blood is added only when realDamage is above 0.
     */
    private ChainItem updateBlood(AttackResultWrapper attackResultWrapper, Entity attacker, Entity target) {
        return new CommandChainItem("Update blood", () -> {
            AttackResult result = attackResultWrapper.get();
            if (result.isEffectsOnly) return;
            _updateBlood(result, attacker, target);
        });
    }

    /**
     * Last item of each chain built here. A player attack signals completion with its ability,
     * which is null for basic and monster-chain attacks. Any other attacker signals that its
     * creature turn is complete.
     */
    private ChainItem startNextTurn(
            Entity attacker, AbilityData abilityData,
            CombatContext combatContext
    ) {
        return new CommandChainItem("Start next turn", () -> {
            if (attacker.isPlayer()) {
                EventBus.fire(new PlayerAttackAnimationCompleteEvent(abilityData, combatContext));
            } else {
                EventBus.fire(new CreatureTurnCompleteEvent(attacker, combatContext));
            }
        });
    }

    /**
     * Shows overhead texts for the debuffs and other outcomes recorded in the result.
     */
    private ChainItem showEffectOverheads(AttackResultWrapper attackResultWrapper) {
        return new CommandChainItem("Show attack result", () -> {
            AttackResult result = attackResultWrapper.get();
            _showEffectOverheads(result);
        });
    }

    /**
     * Runs origin tile effects on a placeholder entity that only has a map position. For the
     * player, the tile is combatContext.targetTile, which only the ability chain sets; when it is
     * null nothing runs. Other attackers use the passed targetTile.
     */
    private ChainItem triggerOriginTileEffects(CombatContext combatContext, AbilityAttack attack, MapPosition targetTile) {
        return new CommandChainItem("Trigger origin tile effects", () -> {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;

            var originTileEffects = attack.originTileEffects;
            if (originTileEffects == null) {
                return;
            }
            if (originTileEffects.isEmpty()) {
                return;
            }

            Entity attacker = combatContext.attacker;
            if (attacker != null && attacker.isPlayer()) {
                // For the player, the tile comes from the combat context.

                MapPosition originTile = combatContext.targetTile;
                if (originTile != null) {
                    // Create a fake entity so that the effect scope of the tile can still be used.
                    Entity fakeEntity = new Entity();
                    fakeEntity.mapSpatialComponent = new MapSpatialComponent();
                    fakeEntity.mapSpatialComponent.position.x = originTile.x;
                    fakeEntity.mapSpatialComponent.position.y = originTile.y;

                    immediateEffectService.executeConditionals(originTileEffects, fakeEntity);
                }
                return;
            }

            // Create a fake entity so that the effect scope of the tile can still be used.
            Entity fakeEntity = new Entity();
            fakeEntity.mapSpatialComponent = new MapSpatialComponent();
            fakeEntity.mapSpatialComponent.position.x = targetTile.x;
            fakeEntity.mapSpatialComponent.position.y = targetTile.y;

            immediateEffectService.executeConditionals(originTileEffects, fakeEntity);
        });
    }

    /**
     * Runs tile effects once per selection target that has a position, each time on a placeholder
     * entity at that tile. With no selection targets, a player's attack runs none, while other
     * attackers run them once at targetTile.
     */
    private ChainItem triggerTileEffects(CombatContext combatContext, AbilityAttack attack, MapPosition targetTile) {
        return new CommandChainItem("Trigger tile effects", () -> {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;

            var tileEffects = attack.tileEffects;
            if (tileEffects == null) {
                return;
            }
            if (tileEffects.isEmpty()) {
                return;
            }

            var targets = combatContext.selectionTargets;
            if (targets == null || targets.isEmpty()) {
                Entity attacker = combatContext.attacker;
                if (attacker != null) {
                    if (attacker.isPlayer()) {
                        // Without selection targets, the player's attack applies no tile effects
                        return;
                    }
                }

                Entity fakeEntity = new Entity();
                fakeEntity.mapSpatialComponent = new MapSpatialComponent();
                fakeEntity.mapSpatialComponent.position.x = targetTile.x;
                fakeEntity.mapSpatialComponent.position.y = targetTile.y;

                immediateEffectService.executeConditionals(tileEffects, fakeEntity);
                return;
            }

            for (var target : targets) {
                if (target.position == null) {
                    continue;
                }

                // Create a fake entity so that the effect scope of the tile can still be used.
                Entity fakeEntity = new Entity();
                fakeEntity.mapSpatialComponent = new MapSpatialComponent();
                fakeEntity.mapSpatialComponent.position.x = target.position.x;
                fakeEntity.mapSpatialComponent.position.y = target.position.y;

                immediateEffectService.executeConditionals(tileEffects, fakeEntity);
            }
        });
    }

    /**
     * Skipped when the target is dead at run time. attacker_id is added to the params so the
     * effects can refer to the attacker.
     */
    private ChainItem triggerTargetEffects(AbilityAttack attack, Entity attacker, Entity target) {
        return new CommandChainItem("Trigger target effects", () -> {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;
            var targetEffects = attack.targetEffects;
            if (targetEffects == null) {
                return;
            }
            if (targetEffects.isEmpty()) {
                return;
            }
            if (target.isDead()) {
                return;
            }
            Params customParams = new Params();
            customParams.add("attacker_id", attacker.Id);

            immediateEffectService.executeConditionals(targetEffects, target, customParams);
        });
    }

    /**
     * Ability-level self effects: nothing runs when the list is empty or the attacker is dead by
     * the time the item runs.
     */
    private ChainItem triggerSelfEffects(ArrayList<ConditionalImmediateEffect> selfEffects, Entity attacker) {
        return new CommandChainItem("Trigger self effects", () -> {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;
            if (selfEffects.isEmpty()) {
                return;
            }
            if (attacker.isDead()) {
                return;
            }

            immediateEffectService.executeConditionals(selfEffects, attacker);
        });
    }

    /**
     * Per-attack self effects, with the same dead-attacker rule. The caller appends one of these
     * per target.
     */
    private ChainItem triggerSelfEffects(AbilityAttack attack, Entity attacker, MapPosition targetTile) {
        return new CommandChainItem("Trigger self effects", () -> {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;
            var selfEffects = attack.selfEffects;
            if (selfEffects == null) {
                return;
            }
            if (selfEffects.isEmpty()) {
                return;
            }
            if (attacker.isDead()) {
                return;
            }

            immediateEffectService.executeConditionals(selfEffects, attacker);
        });
    }

    /**
     * Plays one hit sound for an attack that covers several targets. The first undodged result is
     * used, or the first result when all were dodged. Sources are tried in this order: monster
     * ability sound pack, ability sound pack, attacker's weapon, attacker's monster. Effects-only
     * results play nothing.
     */
    private ChainItem playAbilityHitSound(
            AbilityData ability,
            MonsterAbilityData monsterAbility,
            ArrayList<AttackResultWrapper> attackResults,
            Entity attacker
    ) {
        return new CommandChainItem("Play ability sound", () -> {

            var bestResult = attackResults.stream().filter(x -> x.get() != null)
                    .filter(x -> !x.get().attackDodged).findFirst().orElse(null);
            if (bestResult == null) {
                if (attackResults.isEmpty()) {
                    return;
                }
                bestResult = attackResults.get(0);
            }

            AttackResult result = bestResult.get();
            if (result.isEffectsOnly) return;

            if (monsterAbility != null && monsterAbility.soundPack != null) {
                service.soundService.playAbilityHitSound(monsterAbility.soundPack, result);
                return;
            }

            if (ability != null && ability.soundPack != null) {
                service.soundService.playAbilityHitSound(ability.soundPack, result);
                return;
            }

            // Otherwise, make a weapon sound and play that
            ItemData weapon = attacker.getWeapon();
            if (weapon != null) {
                service.soundService.playWeaponHitSound(weapon, result);
                return;
            }

            CreatureComponent monster = attacker.monsterComponent;
            if (monster != null) {
                service.soundService.playMonsterHitSound(monster.monster, result);
                return;
            }
        });
    }

    /**
     * Plays the activate sound of the ability's sound pack when both the pack and its activate
     * entry are set.
     */
    private ChainItem playAbilityActivateSound(AbilityBaseType ability) {
        return new CommandChainItem("Play ability sound", () -> {
            if (ability.soundPack == null) return;
            if (ability.soundPack.activate == null) return;
            service.soundService.playSound(ability.soundPack.activate);
        });
    }

    /**
     * Weapon attack sound: the weapon hit sound, else the monster hit sound, else the "fist"
     * weapon sound. Effects-only results stay silent.
     */
    private ChainItem playHitSound(
            AttackResultWrapper attackResultWrapper,
            Entity attacker
    ) {
        return new CommandChainItem("Play sound", () -> {
            AttackResult result = attackResultWrapper.get();
            if (result.isEffectsOnly) return;

            // Get the weapon to play the sound
            ItemData weapon = attacker.getWeapon();
            if (weapon != null) {
                service.soundService.playWeaponHitSound(weapon, result);
                return;
            }

            CreatureComponent monster = attacker.monsterComponent;
            if (monster != null) {
                service.soundService.playMonsterHitSound(monster.monster, result);
                return;
            }

            // Neither a weapon nor a monster: play a fist sound
            service.soundService.playWeaponSound("fist", result);
        });
    }

    /**
     * The lambda returns the ITimerCommand that _showHitSplash gives for the main result. Each
     * sub-attack gets its splash, blood and overheads shown inline, and their commands are not
     * returned.
     */
    private ChainItem showHitSplash(AttackResultWrapper attackResultWrapper, Entity attacker, Entity target) {
        return new TimerCreateChainItem("Show hit splash", () -> {
            AttackResult result = attackResultWrapper.get();

            if (!result.subAttacks.isEmpty()) {
                // Display sub-attacks
                for (var subAttack : result.subAttacks) {
                    _showHitSplash(subAttack, subAttack.attacker, subAttack.defender);
                    _updateBlood(subAttack, subAttack.attacker, subAttack.defender);
                    _showEffectOverheads(subAttack);
                }
            }

            return _showHitSplash(result, attacker, target);
        });
    }

    /**
     * Only positive realDamage adds blood, placed for the target.
     */
    private void _updateBlood(AttackResult result, Entity attacker, Entity target) {
        if (result.realDamage <= 0) return;

        // Update blood
        FloorBloodService floorBloodService = service.floorBloodService;
        floorBloodService.addCombatBlood(target);
    }

    /**
     * Shows an overhead text for each debuff kind. Applied uses the default color. Resisted is
     * shown only when showResistOverhead is set, using a separate resisted color. Knockback and
     * crit only ever show a resisted text.
     */
    private void _showEffectOverheads(AttackResult result) {
        Entity hitSplash = null;
        ApplyEffectsResult appliedEffects = result.appliedEffects;
        Entity defender = result.defender;
        Color overheadColor = OverheadTextService.DEFAULT_COLOR;
        Color resistedColor = new Color(0x93D98B);
        OverheadTextService overheadTextService = service.overheadTextService;

        if (appliedEffects.bleedApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Bleed"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.bleedApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Bleed Resisted"), resistedColor);
            }
        }

        if (result.isDecapitated) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Decapitate"), overheadColor);
        }

        if (appliedEffects.poisonApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Poisoned"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.poisonApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Poison Resisted"), resistedColor);
            }
        }

        if (appliedEffects.stunApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Stunned"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.stunApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Stun Resisted"), resistedColor);
            }
        }

        if (appliedEffects.burnApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Burn"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.burnApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Burn Resisted"), resistedColor);
            }
        }

        if (appliedEffects.frostbiteApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Frostbite"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.frostbiteApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Frostbite Resisted"), resistedColor);
            }
        }

        if (appliedEffects.crippleApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Crippled"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.crippleApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Cripple Resisted"), resistedColor);
            }
        }

        if (appliedEffects.blightApplied == AttemptedDebuffResult.Applied) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Blighted"), overheadColor);
        }
        else if (GameSettings.showResistOverhead) {
            if (appliedEffects.blightApplied == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Blight Resisted"), resistedColor);
            }
        }

        if (GameSettings.showResistOverhead) {
            if (result.knockbackResult == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Knockback Resisted"), resistedColor);
            }
        }

        if (GameSettings.showResistOverhead) {
            if (result.critResult == AttemptedDebuffResult.Resisted) {
                overheadTextService.createOverheadText(defender, GameContextService.L("Crit Resisted"), resistedColor);
            }
        }
    }

    /**
     * Places the hit splash entities for one result and returns the timer command of the last
     * splash placed, or null when none was placed. A target without a life component returns a
     * finished command. A result with no real, self or reflected damage and hideHitSplash set
     * returns null.
     */
    private ITimerCommand _showHitSplash(AttackResult result, Entity attacker, Entity target) {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityCreationService entityCreationService = service.entityCreationService;

        if (target.lifeComponent == null) return new FinishedTimerCommand();
        if (result.selfDamage == 0 && result.realDamage == 0 && result.damageReflected == 0 && result.hideHitSplash) {
            return null;
        }

        Entity hitSplash = null;
        // Countered, parried and deflected take precedence over damage and show a 0 splash. A
        // dodged or escaped attack shows a Miss.
        if (result.isCountered) {
            hitSplash = entityCreationService.hitSplash(
                    target,
                    0, HitSplashType.Countered, false
            );
        }
        else if (result.isParried) {
            hitSplash = entityCreationService.hitSplash(
                    target,
                    0, HitSplashType.Parried, false
            );
        }
        else if (result.isDeflected) {
            hitSplash = entityCreationService.hitSplash(
                    target,
                    0, HitSplashType.Deflect, false
            );
        }
        else if (!result.attackDodged && !result.isAttackEscaped) {
            // True damage is split out. Example: realDamage 10 with trueDamage 3 places a True
            // splash of 3 here, then creates a second splash of 7 with the result's own splash
            // type.
            if (result.trueDamage > 0) {
                hitSplash = entityCreationService.hitSplash(
                        target,
                        result.trueDamage,
                        HitSplashType.True,
                        false
                );
                entityPlacerService.placeSimpleEntity(hitSplash, true);

                // Leftover damage
                int remainder = result.realDamage - result.trueDamage;
                boolean didCrit = result.critResult == AttemptedDebuffResult.Applied;
                if (remainder > 0) {
                    HitSplashType hitSplashType = result.getHitSplashType();
                    hitSplash = entityCreationService.hitSplash(
                            target,
                            remainder,
                            hitSplashType,
                            false
                    );
                }
            }
            else if (result.realDamage > 0) {
                HitSplashType hitSplashType = result.getHitSplashType();
                boolean didCrit = result.critResult == AttemptedDebuffResult.Applied;
                hitSplash = entityCreationService.hitSplash(
                        target,
                        result.realDamage,
                        hitSplashType,
                        didCrit
                );
            }

            // Explicit 0-hit, but it did actually hit (0x damage multiplier, for instance)
            else if (result.damageDealt.values().stream().mapToDouble(x -> x.damageBeforeResists).sum() > 0) {
                // A hit whose damage ended at 0 still shows a ZeroHit splash when its damage
                // before resists summed above 0. Otherwise no splash is created for it.
                boolean didCrit = result.critResult == AttemptedDebuffResult.Applied;
                hitSplash = entityCreationService.hitSplash(
                        target,
                        result.realDamage,
                        HitSplashType.ZeroHit,
                        didCrit
                );
            }
        }
        else {
            hitSplash = entityCreationService.hitSplash(
                    target,
                    0, HitSplashType.Miss, false
            );
        }

        ITimerCommand hitSplashCommand = null;
        if (hitSplash != null) {
            // Show the hit splash
            entityPlacerService.placeSimpleEntity(hitSplash, true);
            hitSplashCommand = hitSplash.timerComponent.command;
        }

        // Show self damage
        if (result.selfDamage > 0) {
            // Self damage and reflected damage each get a Self splash on the attacker, and the
            // last one placed supplies the returned command.
            hitSplash = entityCreationService.hitSplash(
                    attacker,
                    result.selfDamage, HitSplashType.Self, false
            );

            entityPlacerService.placeSimpleEntity(hitSplash, true);
            hitSplashCommand = hitSplash.timerComponent.command;
        }
        if (result.damageReflected > 0) {
            hitSplash = entityCreationService.hitSplash(
                    attacker,
                    result.damageReflected, HitSplashType.Self, false
            );

            entityPlacerService.placeSimpleEntity(hitSplash, true);
            hitSplashCommand = hitSplash.timerComponent.command;
        }

        return hitSplashCommand;
    }

    // Targeted / direct damage

    public AttackResult animateDirectDamage(Entity attacker, Entity entity, AbilityModifiersFlat modifiers) {
        // Shortcut that uses the "physical" damage type from DamageTypeBank.
        DamageType damageType = DamageTypeBank.instance.get("physical");
        return animateDirectDamage(attacker, entity, modifiers, damageType);
    }

    /**
     * Shortcut with an empty status effect list.
     */
    public AttackResult animateDirectDamage(Entity attacker, Entity entity, AbilityModifiersFlat modifiers, DamageType damageType) {
        ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();

        return animateDirectDamage(attacker, entity, statusEffects, modifiers, damageType);
    }

    /**
     * Deals damage at once, outside any chain. The attack is forced to hit with an AlwaysHit
     * modifier, and a dead creature is killed right away. A hit splash is placed only if the
     * entity is nearby or its tile is in the player's field of view, and the result is returned
     * even when nothing is shown.
     */
    public AttackResult animateDirectDamage(Entity attacker, Entity entity, ArrayList<StatusEffectDefinition> statusEffects, AbilityModifiersFlat modifiers, DamageType damageType) {
        var combatService = service.combatService;
        var entityPlacerService = service.entityPlacerService;
        var entityCreationService = service.entityCreationService;
        FieldOfView playerFov = service.playerFov;

        var specialModifiers = new ArrayList<AbilityAttackSpecialModifier>();

        // Force a hit
        specialModifiers.add(new AbilityAttackSpecialModifier(
                AbilityAttackSpecialModifierType.AlwaysHit,
                0
        ));

        AttackResult results = combatService._performAttack(
                attacker,
                entity,
                null,
                null,
                modifiers,
                statusEffects,
                specialModifiers
        );

        // Only creatures are killed here, so a player reduced to death is left for other code to
        // handle.
        if (entity.isDead()) {
            if (entity.isCreature()) {
                entityPlacerService.killEntity(entity, attacker, results);
            }
        }


        // Determine "visibility" (either nearby or visible)
        boolean isVisible = entity.isNearby();
        // An entity with no map position counts as not visible unless it is nearby.
        if (!isVisible) {
            MapPosition position = entity.getMapPosition();
            if (position != null) {
                isVisible = playerFov.isVisible(position.x, position.y);
            }
        }
        if (!isVisible) return results;

        // Show hit splash
        var hitSplash = entityCreationService.hitSplash(
                entity,
                results.realDamage, results.getHitSplashType(), results.critResult == AttemptedDebuffResult.Applied
        );

        // Show the hit splash
        entityPlacerService.placeSimpleEntity(hitSplash, true);

        return results;
    }


}
