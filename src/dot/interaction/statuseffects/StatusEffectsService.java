/*
 * Keeps each entity's list of active status effects, reached through its status effect component,
 * and is the one place where effects are created, stacked, ticked and torn down. Most apply paths
 * build an effect from a definition, an ability stance or toggle, or an item. Some first pass a
 * resistance roll and a same-kind cap, and all of them end in add, which appends the effect,
 * subscribes its triggers, runs its enter actions and starts its over-top animation. Every removal
 * path undoes the same things: it unsubscribes triggers, runs exit actions and stops the
 * animation. For the player it fires an update event and a wounds-healed event when wound-type
 * effects leave. Each turn, refresh lowers turn counts, expires effects, restores stance abilities
 * and queues post effects, which are added only after the expired effects are removed.
 */
package dot.interaction.statuseffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffect;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityHighlightType;
import dot.data.abilities.AbilityStance;
import dot.data.abilities.AbilityToggle;
import dot.data.abilities.AbilityWrapper;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.AutoRemoveStatusEffect;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.data.statuseffects.StanceStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.StatusEffectSet;
import dot.data.statuseffects.StunActiveStatusEffect;
import dot.data.statuseffects.ToggleStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.statuseffects.wounds.BlightActiveStatusEffect;
import dot.data.statuseffects.wounds.BurnActiveStatusEffect;
import dot.data.statuseffects.wounds.CrippleActiveStatusEffect;
import dot.data.statuseffects.wounds.FrostbiteActiveStatusEffect;
import dot.data.statuseffects.wounds.InsanityActiveStatusEffect;
import dot.data.statuseffects.wounds.PoisonActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.interaction.abilities.StanceDeactivatedEvent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.triggers.ActiveTrigger;
import dot.interaction.triggers.TriggerUtil;
import dot.items.ItemStatService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import modules.core.statusEffects.EncumberedActiveStatusEffect;
import modules.core.statusEffects.OverEncumberedActiveStatusEffect;
import modules.skills.events.PlayerWoundsHealedEvent;

/**
 * Holds no state of its own beyond the context reference; every method reads and changes the
 * effect list that lives on the entity passed in.
 */
public class StatusEffectsService {
    /**
     * Shared game context; the player and the collaborating services (immediate effects, tracked
     * entities, notifications, sound, item stats) are read from it at each call rather than
     * cached.
     */
    private final GameContextService service;
    
    public StatusEffectsService(GameContextService service) {
        this.service = service;
    }
    

    /**
     * Cap on how many same-kind effects may coexist when a definition allows many;
     * maximumDebuffsFix uses 1 instead when allowMany is false, and effects from an inventory
     * source have no cap at all.
     */
    private static final int MAXIMUM_OF_SAME_EFFECT = 5;

    /**
     * Goes straight to add, which does no kind or count check, so each call appends one more burn
     * effect.
     */
    public void applyBurn(Entity entity) {
        add(entity, new BurnActiveStatusEffect());
    }

    public void applyBlight(Entity entity) {
        add(entity, new BlightActiveStatusEffect());
    }

    /**
     * A null source makes recordSource return at once, so the poison keeps the default applier id
     * and weapon key.
     */
    public void applyPoison(Entity entity) {
        applyPoison(entity, null);
    }

    // Records the applying entity on the poison; pass null when there is no known source.
    public void applyPoison(Entity entity, Entity appliedBy) {
        PoisonActiveStatusEffect poison = new PoisonActiveStatusEffect();
        // The source is stamped before add, so the effect already carries its applier when it
        // enters the list and its enter actions run.
        recordSource(poison, appliedBy);
        add(entity, poison);
    }

    /**
     * Returns the instance that is already in the list, so callers can adjust it after it has been
     * applied.
     */
    public CrippleActiveStatusEffect applyCripple(Entity entity) {
        CrippleActiveStatusEffect cripple = new CrippleActiveStatusEffect();
        add(entity, cripple);
        return cripple;
    }

    /**
     * Convenience form with no known source; the bonus damage goes to the bleed's constructor
     * unchanged.
     */
    public void applyBleed(Entity entity, double bonusDamage) {
        applyBleed(entity, bonusDamage, null);
    }

    public void applyBleed(Entity entity, double bonusDamage, Entity appliedBy) {
        // The bonus damage goes to the constructor, and the source is recorded before add, as for
        // poison.
        SevereBleedActiveStatusEffect bleed = new SevereBleedActiveStatusEffect(bonusDamage);
        recordSource(bleed, appliedBy);
        add(entity, bleed);
    }

    // Stores the applying entity's id and weapon key on the effect.
    private void recordSource(ActiveStatusEffect effect, Entity appliedBy) {
        // With no applier, the effect's source fields are left as they are.
        if (appliedBy == null) return;
        effect.appliedByEntityId = appliedBy.Id;
        ItemData weapon = appliedBy.getWeapon();
        // An applier without a weapon still gets its id recorded; only the weapon key stays unset.
        if (weapon != null) effect.appliedByWeaponKey = weapon.key;
    }

    public void applyInsanity(Entity entity) {
        add(entity, new InsanityActiveStatusEffect());
    }

    public void applyFrostbite(Entity entity) {
        add(entity, new FrostbiteActiveStatusEffect());
    }

    public void applyEncumbered(Entity entity) {
        add(entity, new EncumberedActiveStatusEffect());
    }

    public void applyOverEncumbered(Entity entity) {
        add(entity, new OverEncumberedActiveStatusEffect());
    }

    /**
     * Matches keys without regard to case through getFirstByKey, and reports only whether some
     * effect has that key.
     */
    public boolean statusEffectWithKeyExists(Entity entity, String key) {
        ActiveStatusEffect existing = getFirstByKey(entity, key);
        if (existing == null) {
            return false;
        }
        return true;
    }

    /**
     * Duplicates are judged by isSameKind, not by key. When a same-kind effect is present, the new
     * one is dropped silently and the existing one's turns are not refreshed.
     */
    public void addIfNotExists(Entity entity, ActiveStatusEffect effect) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        var activeStatusEffects = statusEffectComponent.activeStatusEffects.statusEffects;
        ActiveStatusEffect existing = activeStatusEffects.stream()
            .filter(x -> x.isSameKind(effect))
            .findFirst()
            .orElse(null);
        if (existing != null) {
            return;
        }
        add(entity, effect);
    }

    /**
     * Keeps at most one stun per entity. A first stun gets the requested turns; a later call adds
     * exactly one turn to the existing stun whatever turns is. For example, a stun with 2 turns
     * left hit by applyStun(entity, 3) ends at 3. Returns the stun that is in effect, or null when
     * the entity has no component.
     */
    public StunActiveStatusEffect applyStun(Entity entity, int turns) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return null;
        }
        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        // The cast cannot fail, because the filter keeps only stun instances.
        StunActiveStatusEffect existingStun = (StunActiveStatusEffect) activeStatusEffects.statusEffects.stream()
            .filter(x -> x instanceof StunActiveStatusEffect)
            .findFirst()
            .orElse(null);
        if (existingStun == null) {
            StunActiveStatusEffect statusEffect = new StunActiveStatusEffect(turns);
            add(entity, statusEffect);
            return statusEffect;
        } else {
            // The merge branch does not go through add, so it fires the player update event
            // itself; the new-stun branch gets that event from add.
            existingStun.turns += 1;
            if (entity.isPlayer()) {
                EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
            }
        }
        return existingStun;
    }

    /**
     * The given instance is added only when the entity has no sleep yet. Otherwise it is merged
     * into the existing sleep and its own turns are ignored.
     */
    public void applySleep(Entity entity, SleepActiveStatusEffect statusEffect) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        SleepActiveStatusEffect existingSleep = (SleepActiveStatusEffect) activeStatusEffects.statusEffects.stream()
            .filter(x -> x instanceof SleepActiveStatusEffect)
            .findFirst()
            .orElse(null);
        if (existingSleep == null) {
            add(entity, statusEffect);
        } else {
            // The higher of the two wake-up damage thresholds is kept, so a weaker sleep never
            // lowers how much damage it takes to wake.
            if (existingSleep.wakeupMinDamage < statusEffect.wakeupMinDamage) {
                existingSleep.wakeupMinDamage = statusEffect.wakeupMinDamage;
            }
            // A sleep below 40 turns is reset to 50, and one at 40 or more gains 11. For example,
            // 30 becomes 50 and 45 becomes 56.
            if (existingSleep.turns < 40) {
                existingSleep.turns = 50;
            } else {
                existingSleep.turns += 11;
            }
            // The merge changes the effect in place without add, so the player update event is
            // fired here.
            if (entity.isPlayer()) {
                EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
            }
        }
    }

    /**
     * Turns an ability's stance into a timed effect. When the ability, its stance or its stance
     * modifiers are missing or empty, it prints a warning and adds nothing.
     */
    public void applyStance(Entity entity, AbilityWrapper wrapper) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }

        AbilityData ability = wrapper.ability;
        if (ability == null) {
            System.out.println("Warning, ability wrapper contains null ability");
            return;
        }
        AbilityStance stance = ability.stance;
        if (stance == null) {
            System.out.println("Warning, empty stance ability");
            return;
        }
        if (stance.modifiers.isEmpty()) {
            System.out.println("Warning, empty stance ability");
            return;
        }

        // The bonus is read from the player's stats whichever entity receives the stance. The cast
        // truncates, so a total of 1.9 adds 1; for example, stance turns 3 plus a total of 2.0
        // gives 5.
        int turnIncrease = (int) service.player.statsComponent.getTotal("StanceTurnIncrease");

        StanceStatusEffect statusEffect = new StanceStatusEffect(ability);
        // The lists are copied so that changes to the active effect do not alter the ability's
        // stance data; the list entries themselves are shared.
        statusEffect.modifiers = new ArrayList<>(stance.modifiers);
        statusEffect.name = ability.name;
        statusEffect.nameText = ability.nameText;
        statusEffect.key = ability.key;
        statusEffect.icon = ability.icon;
        statusEffect.color = ability.color;
        statusEffect.turns = stance.turns + turnIncrease;
        statusEffect.statusType = JavaScanner.M("stance ability");
        statusEffect.extenders = new ArrayList<>(stance.extenders);
        statusEffect.wrapper = wrapper;
        // The first refresh after activation clears this flag instead of taking a turn, so a
        // 5-turn stance lasts five full decrements.
        statusEffect.doNotReduceNextTurn = true;
        if (stance.exitActions != null) {
            statusEffect.exitActionsReal = new ArrayList<>(stance.exitActions);
        }
        // After these two steps, exitActionsReal is never null, even when the stance defines no
        // exit actions.
        if (statusEffect.exitActionsReal == null) {
            statusEffect.exitActionsReal = new ArrayList<>();
        }
        // Fresh trigger instances are made for each activation; add subscribes them, and every
        // removal path unsubscribes them.
        statusEffect.triggers = TriggerUtil.createActiveTriggers(stance.triggers);

        if (stance.postStanceStatusEffect != null) {
            // Kept as a definition copy; when refresh expires the stance, it becomes a new turn
            // effect that is added after the stance is removed.
            statusEffect.postEffect = new StatusEffect(stance.postStanceStatusEffect);
        }
        add(entity, statusEffect);
    }

    /**
     * The display name, text, icon and color come from the caller, not the ability. An ability
     * without toggle data adds nothing, and no check stops the same toggle from being added twice.
     */
    public void applyToggle(Entity entity, AbilityData ability, String name, LocalizableText nameText, String icon, java.awt.Color color) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }

        AbilityToggle toggle = ability.toggle;
        if (toggle == null) {
            return;
        }

        ToggleStatusEffect statusEffect = new ToggleStatusEffect(ability);
        statusEffect.modifiers = new ArrayList<>(toggle.modifiers);
        // The toggle's description and action text replace the effect's defaults only when the
        // toggle has them.
        if (toggle.description != null) {
            statusEffect.description = toggle.description;
            statusEffect.descriptionText = toggle.descriptionText;
        }
        if (toggle.actionText != null) {
            statusEffect.actionText = toggle.actionText;
            statusEffect.actionTextText = toggle.actionTextText;
        }
        statusEffect.name = name;
        statusEffect.nameText = nameText;
        statusEffect.key = ability.key;
        statusEffect.icon = icon;
        statusEffect.color = color;
        statusEffect.energyCostString = new ActiveStatusEffect.AbilityEnergyCostString(ability);
        statusEffect.statusType = JavaScanner.M("toggle ability");
        // Only the list is copied; it holds the same trigger objects as the toggle, and add then
        // subscribes them.
        statusEffect.triggers = new ArrayList<>(toggle.triggers);
        add(entity, statusEffect);
    }

    /**
     * Unlike add, it only appends and subscribes triggers. It fires no player update, runs no
     * enter actions and starts no over-top animation. A later removal through any remove path
     * still runs the exit actions and stops the animation.
     */
    public void addNoEvent(Entity entity, ActiveStatusEffect effect) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        if (activeStatusEffects == null) {
            return;
        }
        activeStatusEffects.statusEffects.add(effect);
        addTriggers(effect);
    }

    /**
     * The common end of every apply path. It performs no resistance, duplicate or cap check. Steps
     * run in this order: append, player update, trigger subscription, enter actions, over-top
     * animation.
     */
    public void add(Entity entity, ActiveStatusEffect effect) {
        TrackedEntitiesService trackedEntitiesService = service.trackedEntitiesService;
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        if (activeStatusEffects == null) {
            return;
        }
        activeStatusEffects.statusEffects.add(effect);
        if (entity.isPlayer()) {
            EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
        }
        addTriggers(effect);
        // Enter actions run only after the effect is in the list and its triggers are subscribed.
        if (effect.enterActions != null) {
            immediateEffectService.executeConditionals(effect.enterActions, entity);
        }
        if (effect.overTopAnimationKey != null) {
            trackedEntitiesService.addTrackedAnimationByKey(entity, effect.overTopAnimationKey);
        }
    }

    /**
     * A null trigger list is allowed and subscribes nothing; every trigger subscribed here is
     * unsubscribed by removeTriggers when the effect is removed.
     */
    public void addTriggers(ActiveStatusEffect statusEffect) {
        if (statusEffect.triggers == null) {
            return;
        }
        for (ActiveTrigger trigger : statusEffect.triggers) {
            trigger.subscribe();
        }
    }

    private void removeTriggers(ActiveStatusEffect statusEffect) {
        if (statusEffect.triggers == null) {
            return;
        }
        for (ActiveTrigger trigger : statusEffect.triggers) {
            trigger.unsubscribe();
        }
    }

    /**
     * Builds one turn effect per passive debuff and adds each through add. Unlike applyEffects, it
     * makes no resistance roll and applies no same-kind cap, so repeated hits keep stacking.
     */
    public void applyPassiveOnHitDebuff(Entity entity, ArrayList<StatusEffect> passiveOnHitDebuffs) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        // An empty list returns before any effect is built.
        if (passiveOnHitDebuffs.isEmpty()) {
            return;
        }
        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        for (StatusEffect debuff : passiveOnHitDebuffs) {
            TurnActiveStatusEffect statusEffect = new TurnActiveStatusEffect();
            statusEffect.turns = debuff.turns;
            statusEffect.doNotReduceNextTurn = debuff.skipFirstTurn;
            statusEffect.modifiers = new ArrayList<>(debuff.modifiers);
            // Triggers are built fresh for each debuff instance, so each stacked copy subscribes
            // its own.
            statusEffect.triggers = TriggerUtil.createActiveTriggers(debuff.triggers);
            statusEffect.enterActions = new ArrayList<>(debuff.enterActions);
            if (debuff.exitActions != null) {
                statusEffect.exitActions = new ArrayList<>(debuff.exitActions);
            }
            if (debuff.exitActionsReal != null) {
                statusEffect.exitActionsReal = new ArrayList<>(debuff.exitActionsReal);
            }
            statusEffect.turnEffects = new ArrayList<>(debuff.turnEffects);
            statusEffect.onAttackedEffects = new ArrayList<>(debuff.onAttackedEffects);
            statusEffect.onAttackEffects = new ArrayList<>(debuff.onAttackEffects);
            statusEffect.name = debuff.name;
            statusEffect.nameText = debuff.nameText;
            statusEffect.description = debuff.description;
            statusEffect.descriptionText = debuff.descriptionText;
            statusEffect.icon = debuff.icon;
            statusEffect.color = debuff.color;
            statusEffect.allowMany = debuff.allowMany;
            statusEffect.shouldHide = debuff.isHidden;
            statusEffect.isEnchantmentSource = debuff.isEnchantmentSource;
            statusEffect.overTopSpriteKey = debuff.overTopSpriteKey;
            statusEffect.actionText = debuff.actionText;
            statusEffect.actionTextText = debuff.actionTextText;
            statusEffect.overTopAnimationKey = debuff.overTopAnimationKey;
            // The effect keeps its default status type unless the debuff names one.
            if (debuff.type != null) {
                statusEffect.statusType = debuff.type;
            }
            add(entity, statusEffect);
        }
    }


    /**
     * Looks the key up in the status effect bank. A missing key logs a warning and returns false;
     * a found key returns true even when the effect is resisted or dropped by the cap.
     */
    public boolean applyEffectsFromDefinition(Entity entity, Entity source, String key) {
        StatusEffectDefinition statusEffectDefinition = StatusEffectBank.instance.getSafe(key);
        if (statusEffectDefinition == null) {
            Logger.warning("Could not find status effect with key: " + key);
            return false;
        }
        return applyEffectsFromDefinition(entity, source, statusEffectDefinition);
    }

    public boolean applyEffectsFromDefinition(Entity entity, Entity source, StatusEffectDefinition statusEffectDefinition) {
        // The definition is wrapped in a StatusEffect copy and applied as not an end-of-turn
        // ability; the result is true whatever happens inside applyEffects.
        StatusEffect copyOf = new StatusEffect(statusEffectDefinition);
        ArrayList<StatusEffect> statusEffects = new ArrayList<>();
        statusEffects.add(copyOf);
        applyEffects(entity, source, statusEffects, false);
        return true;
    }

    /**
     * Each definition goes through the full resistance, cap and creation path on its own, with the
     * same end-of-turn flag.
     */
    public void applyEffectsFromDefinition(Entity entity, Entity source, ArrayList<StatusEffectDefinition> statusEffectDefinitions, boolean isEndTurnAbility) {
        for (StatusEffectDefinition activeStatusEffectDefinition : statusEffectDefinitions) {
            applyEffects(entity, source, activeStatusEffectDefinition, isEndTurnAbility);
        }
    }

    /**
     * Stamps the request's item key and background color onto each effect that was actually
     * created. This happens after add, so the player update event has already fired by then.
     */
    public void applyEffectsFromRequests(Entity entity, Entity source, ArrayList<StatusEffectCreationRequest> requests, boolean isEndTurnAbility) {
        for (StatusEffectCreationRequest request : requests) {
            ArrayList<ActiveStatusEffect> result = applyEffects(entity, source, request.definition, isEndTurnAbility);
            for (ActiveStatusEffect item : result) {
                item.associatedItemKey = request.itemKey;
                item.color = request.statusEffectBackgroundColor;
            }
        }
    }

    /**
     * Wraps one definition in a one-element list and returns only the effects that were really
     * added.
     */
    public ArrayList<ActiveStatusEffect> applyEffects(Entity entity, Entity source, StatusEffectDefinition statusEffectDefinition, boolean isEndTurnAbility) {
        StatusEffect definition = new StatusEffect(statusEffectDefinition);
        ArrayList<StatusEffect> statusEffects = new ArrayList<>();
        statusEffects.add(definition);
        return applyEffects(entity, source, statusEffects, isEndTurnAbility);
    }

    /**
     * The main apply pipeline. Each definition passes a resistance roll, then the same-kind cap,
     * then is created and added. The returned list holds only the added effects, so it is empty
     * when the entity has no component or everything was resisted or capped.
     */
    public ArrayList<ActiveStatusEffect> applyEffects(Entity entity, Entity source, ArrayList<StatusEffect> statusEffects, boolean isEndTurnAbility) {
        ArrayList<ActiveStatusEffect> added = new ArrayList<>();

        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return added;
        }

        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        
        for (StatusEffect statusEffectDefinition : statusEffects) {
            // A successful resistance skips this definition only; later definitions in the list
            // still roll on their own.
            boolean didResist = handleWarding(statusEffectDefinition, entity, source);
            if (didResist) {
                continue;
            }

            // When the cap is reached, the definition may lengthen an existing same-kind effect
            // instead of adding a new one, so a skip here does not always mean nothing changed.
            boolean isMaximum = maximumDebuffsFix(activeStatusEffects.statusEffects, statusEffectDefinition);
            if (isMaximum) {
                continue;
            }

            TurnActiveStatusEffect statusEffect = createActiveStatusEffect(statusEffectDefinition);
            // An effect applied during an end-of-turn ability would otherwise lose a turn at once
            // in the full refresh pass. The flag absorbs that first tick. Effects that tick at
            // turn start are left alone, because the full pass does not lower them. For example, a
            // 2-turn effect still has 2 turns after the next full pass.
            if (isEndTurnAbility && !statusEffectDefinition.reduceOnStartOfTurn) {
                statusEffect.doNotReduceNextTurn = true;
            }
            add(entity, statusEffect);
            added.add(statusEffect);
        }
        // Fired once more after the loop, even when nothing was added; each add already fired its
        // own update event for the player.
        if (entity.isPlayer()) {
            EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
        }
        return added;
    }

    /**
     * Public pass-through to the builder. It creates the effect without adding it to any entity,
     * so no triggers are subscribed and no actions run.
     */
    public TurnActiveStatusEffect wikiCreateActiveStatusEffect(StatusEffect statusEffectDefinition) {
        return createActiveStatusEffect(statusEffectDefinition);
    }

    /**
     * Builds a new turn effect from a definition without touching any entity. Turn settings,
     * flags, texts, key, icon and color are copied. Lists get new containers, and triggers get new
     * instances.
     */
    private TurnActiveStatusEffect createActiveStatusEffect(StatusEffect statusEffectDefinition) {
        TurnActiveStatusEffect statusEffect = new TurnActiveStatusEffect();
        statusEffect.turns = statusEffectDefinition.turns;
        statusEffect.doNotReduceNextTurn = statusEffectDefinition.skipFirstTurn;
        statusEffect.hasTurns = statusEffectDefinition.hasTurns;
        statusEffect.hideTurns = statusEffectDefinition.hideTurns;
        statusEffect.allowMany = statusEffectDefinition.allowMany;
        statusEffect.shouldHide = statusEffectDefinition.isHidden;
        statusEffect.overTopSpriteKey = statusEffectDefinition.overTopSpriteKey;
        statusEffect.overTopAnimationKey = statusEffectDefinition.overTopAnimationKey;
        statusEffect.modifiers = new ArrayList<>();
        // Each modifier goes through copy() instead of being shared, so later changes to amounts
        // on this effect are made on its own modifier objects.
        for (StatModifier modifier : statusEffectDefinition.modifiers){
            StatModifier copy = modifier.copy();
            statusEffect.modifiers.add(copy);
        }
        statusEffect.triggers = TriggerUtil.createActiveTriggers(statusEffectDefinition.triggers);
        statusEffect.enterActions = new ArrayList<>(statusEffectDefinition.enterActions);
        if (statusEffectDefinition.exitActions != null) {
            statusEffect.exitActions = new ArrayList<>(statusEffectDefinition.exitActions);
        }
        if (statusEffectDefinition.exitActionsReal != null) {
            statusEffect.exitActionsReal = new ArrayList<>(statusEffectDefinition.exitActionsReal);
        }
        statusEffect.turnEffects = new ArrayList<>(statusEffectDefinition.turnEffects);
        statusEffect.onAttackedEffects = new ArrayList<>(statusEffectDefinition.onAttackedEffects);
        statusEffect.onAttackEffects = new ArrayList<>(statusEffectDefinition.onAttackEffects);
        statusEffect.name = statusEffectDefinition.name;
        statusEffect.nameText = statusEffectDefinition.nameText;
        statusEffect.description = statusEffectDefinition.description;
        statusEffect.descriptionText = statusEffectDefinition.descriptionText;
        statusEffect.key = statusEffectDefinition.key;
        statusEffect.icon = statusEffectDefinition.icon;
        statusEffect.color = statusEffectDefinition.color;
        statusEffect.reduceOnStartOfTurn = statusEffectDefinition.reduceOnStartOfTurn;
        statusEffect.isInventorySource = statusEffectDefinition.isInventorySource;
        statusEffect.isEnchantmentSource = statusEffectDefinition.isEnchantmentSource;
        statusEffect.actionText = statusEffectDefinition.actionText;
        statusEffect.actionTextText = statusEffectDefinition.actionTextText;
        // The status type keeps the effect's default unless the definition names one.
        if (statusEffectDefinition.type != null) {
            statusEffect.statusType = statusEffectDefinition.type;
        }
        return statusEffect;
    }

    /**
     * Returns true when the defender resists and the effect must be skipped. There is no roll for
     * self-application, a null defender, a defender without stats, or a definition that names no
     * resisting stat.
     */
    private boolean handleWarding(StatusEffect statusEffectDefinition, Entity defender, Entity source) {
        NotificationService notificationService = service.notificationService;
        SoundService soundService = service.soundService;
        
        if (defender == source) {
            return false;
        }
        if (defender == null) {
            return false;
        }
        StatsComponent statsComponent = defender.statsComponent;
        if (statsComponent == null) {
            return false;
        }
        StatModifierType resistedBy = statusEffectDefinition.resistedBy;
        if (resistedBy == null) {
            return false;
        }
        // The defender's total for the resisting stat is passed straight to Utils.roll as the
        // chance, so a higher total resists more often.
        double amount = statsComponent.getTotal(resistedBy);
        if (!Utils.roll(amount)) {
            return false;
        }

        // A resisting player hears the warding sound, and the log names the player. When a
        // non-player resists, only a player source gets a log entry naming that source. A resist
        // between two non-players is silent.
        if (defender.isPlayer()) {
            soundService.playSound("warding");
            notificationService.logResistedStatusEffect(statusEffectDefinition, defender, resistedBy, amount);
        } else {
            if (source != null && source.isPlayer()) {
                notificationService.logResistedStatusEffect(statusEffectDefinition, source, resistedBy, amount);
            }
        }
        return true;
    }

    /**
     * Returns true when the new effect must not be added. Inventory-source effects are never
     * capped. Otherwise the cap is 1 unless allowMany is set, in which case it is
     * MAXIMUM_OF_SAME_EFFECT.
     */
    private boolean maximumDebuffsFix(ArrayList<ActiveStatusEffect> activeStatusEffects, StatusEffect newStatusEffect) {
        if (newStatusEffect.isInventorySource) {
            return false;
        }

        long existingMatchingStatusEffects = activeStatusEffects.stream().filter(x -> x.isSameKind(newStatusEffect)).count();
        int limit = 0;
        if (!newStatusEffect.allowMany) {
            limit = 1;
        } else {
            limit = MAXIMUM_OF_SAME_EFFECT;
        }
        
        if (existingMatchingStatusEffects < limit) {
            return false;
        }


        // The same-kind match with the fewest turns is chosen, starting from the first match. It
        // is replaced only when both it and a later match are turn effects and the later one has
        // fewer turns.
        ActiveStatusEffect best = null;
        for (ActiveStatusEffect statusEffect : activeStatusEffects) {
            if (!statusEffect.isSameKind(newStatusEffect)) {
                continue;
            }
            if (best == null) {
                best = statusEffect;
            } else {
                if (best instanceof TurnActiveStatusEffect bestTurns) {
                    if (statusEffect instanceof TurnActiveStatusEffect compareTurns) {
                        if (compareTurns.turns < bestTurns.turns) {
                            best = compareTurns;
                        }
                    }
                }
            }
        }
        // At the cap, the new definition can only lengthen that shortest effect, never add one.
        // For example, with five matches at 4, 2, 6, 3 and 5 turns, a new 3-turn effect raises the
        // 2 to 3 and copies its skip flag; a 1-turn effect changes nothing. On equal turns, the
        // skip flag is taken only when it is not already set.
        if (best instanceof TurnActiveStatusEffect bestTurns) {
            if (bestTurns.turns < newStatusEffect.turns) {
                bestTurns.turns = newStatusEffect.turns;
                bestTurns.doNotReduceNextTurn = newStatusEffect.skipFirstTurn;
            } else if (bestTurns.turns == newStatusEffect.turns && bestTurns.doNotReduceNextTurn != true) {
                bestTurns.doNotReduceNextTurn = newStatusEffect.skipFirstTurn;
            }
        }
        return true;
    }

    /**
     * Adds one effect per status effect definition on the item. It makes no resistance roll and
     * applies no cap. Returns false when the entity has no component or the item has no
     * definitions, and true otherwise.
     */
    public boolean applyItemEffects(Entity entity, ItemStack itemStack, java.awt.Color color) {
        ItemStatService itemStatService = service.itemStatService;
        
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return false;
        }
        ArrayList<StatusEffectDefinition> statusEffects = itemStack.itemData.statusEffects;
        if (statusEffects == null) {
            return false;
        }
        if (statusEffects.isEmpty()) {
            return false;
        }

        for (StatusEffectDefinition activeStatusEffect : statusEffects) {
            TurnActiveStatusEffect statusEffect = new TurnActiveStatusEffect(activeStatusEffect);
            // Turns come from the item stat service for this item and definition, not straight
            // from the definition.
            int finalTurns = service.itemStatService.finalStatusEffectTurns(itemStack.itemData, activeStatusEffect);
            statusEffect.turns = finalTurns;
            // Forced off even when the definition is marked as an inventory source, so these
            // effects fall under the cap checks and are not removed by
            // removeInventorySourceWoundIcons.
            statusEffect.isInventorySource = false;
            // The first refresh after use clears this flag instead of taking a turn.
            statusEffect.doNotReduceNextTurn = true;
            statusEffect.modifiers = new ArrayList<>();
            for (StatModifier modifier : activeStatusEffect.modifiers) {
                StatModifier addModifier = modifier.copy();
                // The amount is computed from the definition's original modifier and written onto
                // the copy, so the definition's own modifier keeps its amount.
                addModifier.amount = itemStatService.applyStatInterceptors(itemStack, modifier);
                statusEffect.modifiers.add(addModifier);
            }
            var randomModifiers = activeStatusEffect.randomModifiers;
            // When random modifiers exist, exactly one is picked per definition, copied and scaled
            // through the same interceptors.
            if (!randomModifiers.isEmpty()) {
                StatModifier random = Utils.randomItem(randomModifiers);
                StatModifier addModifier = random.copy();
                addModifier.amount = itemStatService.applyStatInterceptors(itemStack, random);
                statusEffect.modifiers.add(addModifier);
            }
            // Name and key come from the item, not the definition, so key lookups find these
            // effects by the item's key.
            statusEffect.name = itemStack.itemData.name;
            statusEffect.nameText = itemStack.itemData.nameText;
            statusEffect.key = itemStack.itemData.key;
            // Without a definition icon, the item's key and the large-icon flag stand in for it.
            if (activeStatusEffect.icon == null) {
                statusEffect.icon = null;
                statusEffect.associatedItemKey = itemStack.itemData.key;
                statusEffect.overLargeIcon = true;
            }
            statusEffect.color = color;
            add(entity, statusEffect);
        }
        return true;
    }

    /**
     * Adds a ready-made effect directly. It makes no resistance roll and applies no cap.
     */
    public void applyEffect(ActiveStatusEffect statusEffect, Entity entity) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        add(entity, statusEffect);
    }

    /**
     * Each effect is added in list order; for the player, each add fires its own update event.
     */
    public void applyEffects(ArrayList<ActiveStatusEffect> statusEffects, Entity entity) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        for (ActiveStatusEffect statusEffect : statusEffects) {
            add(entity, statusEffect);
        }
    }

    /**
     * Removes only the first effect whose key or name matches the ability; when none matches,
     * _remove receives null and does nothing.
     */
    public void remove(Entity entity, AbilityData ability) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        var activeStatusEffects = statusEffectComponent.activeStatusEffects.statusEffects;
        ActiveStatusEffect matching = activeStatusEffects.stream()
            .filter(x -> x.is(ability.key, ability.name))
            .findFirst()
            .orElse(null);
        _remove(entity, matching);
    }

    public void remove(Entity entity, Collection<ActiveStatusEffect> items) {
        _remove(entity, items);
    }

    /**
     * Gathers every effect whose status type is wound, ignoring case, and reports them all in one
     * event. It is reached only from removals on the player.
     */
    private void woundHealedCheck(List<ActiveStatusEffect> items) {
        if (items == null) return;
        if (items.isEmpty()) return;
        List<ActiveStatusEffect> matching = items.stream()
                .filter(x -> StringUtils.isEqualIgnoreCase(x.statusType,"wound"))
                .collect(Collectors.toList());
        if (matching.isEmpty()) return;
        EventBus.fire(new PlayerWoundsHealedEvent(matching));
    }

    private void woundHealedCheck(ActiveStatusEffect matching) {
        if (matching == null) return;
        if (StringUtils.isEqualIgnoreCase(matching.statusType,"wound")) {
            EventBus.fire(new PlayerWoundsHealedEvent(matching));
        }
    }

    public void remove(Entity entity, ActiveStatusEffect matching) {
        _remove(entity, matching);
    }

    /**
     * The live list itself is passed on; the collection _remove copies it before iterating, which
     * is what lets it remove from that same list.
     */
    public void removeAllStatusEffects(Entity entity) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        if (activeStatusEffects == null) {
            return;
        }
        ArrayList<ActiveStatusEffect> statusEffects = activeStatusEffects.statusEffects;
        if (statusEffects == null) return;
        remove(entity, statusEffects);
    }


    /**
     * Matches key or name, ignoring case. A positive count removes a random subset of that size; a
     * count of zero or less removes every match.
     */
    public boolean removeByKeyOrName(Entity entity, int count, String keyOrName) {
        return removeByPredicate(entity, count, effect -> StringUtils.isEqualIgnoreCase(effect.key, keyOrName) || StringUtils.isEqualIgnoreCase(effect.name, keyOrName));
    }

    /**
     * A count of -1 removes every match.
     */
    public boolean removeByKeyOrName(Entity entity, String keyOrName) {
        return removeByKeyOrName(entity, -1, keyOrName);
    }

    /**
     * The full pass: turn effects run, effects that tick at end of turn lose a turn, and
     * auto-remove effects advance.
     */
    public boolean refreshStatusEffects(Entity entity) {
        return _refreshStatusEffects(entity, false);
    }

    public boolean refreshStatusEffects(Entity entity, boolean turnStartOnly) {
        return _refreshStatusEffects(entity, turnStartOnly);
    }

    /**
     * Returns true and notifies the player when anything expired or was added; it returns false on
     * an empty list or when nothing changed.
     */
    private boolean _refreshStatusEffects(Entity entity, boolean turnStartOnly) {
        StatusEffectComponent statusEffects = entity.statusEffectComponent;
        if (statusEffects == null) {
            return false;
        }
        if (statusEffects.activeStatusEffects.statusEffects.isEmpty()) {
            return false;
        }
        ArrayList<ActiveStatusEffect> toRemove = new ArrayList<>();
        ArrayList<ActiveStatusEffect> toAdd = new ArrayList<>();

        ArrayList<ActiveStatusEffect> statusEffectList = statusEffects.activeStatusEffects.statusEffects;
        // Iterates a snapshot, because turn effects run during the loop and may change the live
        // list.
        ArrayList<ActiveStatusEffect> cloneList = new ArrayList<>(statusEffectList);

        ImmediateEffectService immediateEffectService = service.immediateEffectService;

        boolean didToggle = false;
        for (ActiveStatusEffect statusEffect : cloneList) {
            // Every effect loses its first-turn marker on any pass, including effects that are
            // skipped below.
            statusEffect.isFirstTurnAdded = false;
            if (statusEffect instanceof TurnActiveStatusEffect turnsStatusEffect) {
                if (turnsStatusEffect.turnEffects != null) {
                    if (!turnStartOnly) {
                        // The current turn count, taken before this pass lowers it, is published
                        // as the "turns" parameter for the turn effects about to run. Turn effects
                        // also run on the pass in which the effect expires.
                        Params.saveDynamicParam("turns", "" + turnsStatusEffect.turns);
                        immediateEffectService.executeConditionals(turnsStatusEffect.turnEffects, entity);
                    }
                }
                // In a start-only pass, only effects that tick at turn start go on. In a full
                // pass, those same effects are skipped by the later check. Effects without turns
                // never tick.
                if ((!turnsStatusEffect.reduceOnStartOfTurn) && turnStartOnly) {
                    continue;
                }
                if (!turnsStatusEffect.hasTurns) {
                    continue;
                }
                if (turnsStatusEffect.reduceOnStartOfTurn && !turnStartOnly) {
                    continue;
                }
                // A pending skip flag takes the place of one decrement. For example, 2 turns with
                // the flag set read 2, then 1, then 0 over three passes, and the effect is removed
                // on the third.
                if (turnsStatusEffect.doNotReduceNextTurn) {
                    turnsStatusEffect.doNotReduceNextTurn = false;
                } else {
                    turnsStatusEffect.turns -= 1;
                }
                if (turnsStatusEffect.turns <= 0) {
                    toRemove.add(turnsStatusEffect);
                    // An expiring stance puts its ability back on its full cooldown, clears its
                    // highlight, marks the stance disabled and announces the deactivation.
                    if (statusEffect instanceof StanceStatusEffect stanceStatusEffect) {
                        AbilityWrapper abilityWrapper = stanceStatusEffect.wrapper;
                        abilityWrapper.turnsCoolDown = abilityWrapper.ability.cooldown;
                        abilityWrapper.setHighlight(AbilityHighlightType.NoHighlight);
                        abilityWrapper.setStanceEnabled(false);
                        didToggle = true;
                        EventBus.fire(new StanceDeactivatedEvent(abilityWrapper.ability));
                    }
                    if (turnsStatusEffect.postEffect != null) {
                        // A fresh instance is built from the post-effect definition each time the
                        // effect expires.
                        TurnActiveStatusEffect postEffect = new TurnActiveStatusEffect(turnsStatusEffect.postEffect);
                        toAdd.add(postEffect);
                    }
                    if (turnsStatusEffect.postEffectAlt != null) {
                        // The alternate post effect is queued as the same object, and it inherits
                        // the expired effect's applier, so damage it deals is credited to the
                        // original source.
                        turnsStatusEffect.postEffectAlt.appliedByEntityId = turnsStatusEffect.appliedByEntityId;
                        turnsStatusEffect.postEffectAlt.appliedByWeaponKey = turnsStatusEffect.appliedByWeaponKey;
                        toAdd.add(turnsStatusEffect.postEffectAlt);
                    }
                }
            } else if (turnStartOnly) {
                continue;
            } else if (statusEffect instanceof AutoRemoveStatusEffect autoRemoveStatusEffect) {
                // Auto-remove effects count the full passes they have lived through, then decide
                // for themselves whether to go.
                autoRemoveStatusEffect.turnsInEffect += 1;
                if (autoRemoveStatusEffect.shouldRemove(entity)) {
                    toRemove.add(autoRemoveStatusEffect);
                }
            }
        }
        // Removals run before additions, so an expired effect's exit actions finish before its
        // post effect's enter actions run.
        for (ActiveStatusEffect remove : toRemove) {
            remove(entity, remove);
        }
        for (ActiveStatusEffect add : toAdd) {
            add(entity, add);
        }
        if (didToggle || toRemove.size() > 0 || toAdd.size() > 0) {
            if (entity.isPlayer()) {
                EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes every effect of that class or a subclass.
     */
    public <T extends ActiveStatusEffect> boolean remove(Entity entity, Class<T> classType) {
        return remove(entity, -1, classType);
    }

    /**
     * Removes every effect with that status type, ignoring case.
     */
    public boolean removeByType(Entity entity, String statusType) {
        return removeByType(entity, -1, statusType);
    }

    /**
     * Removes every effect with that key, ignoring case.
     */
    public boolean removeByKey(Entity entity, String key) {
        return removeByKey(entity, -1, key);
    }

    /**
     * Matches with isAssignableFrom, so subclasses count. A positive count picks a random subset.
     * Unlike _remove, the effects leave the list before their triggers, exit actions and
     * animations are torn down.
     */
    public <T extends ActiveStatusEffect> boolean remove(Entity entity, int count, Class<T> classType) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return false;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return false;
        }
        ArrayList<ActiveStatusEffect> statusEffects = statusEffectsSet.statusEffects;

        List<ActiveStatusEffect> matching = statusEffects.stream()
            .filter(x -> classType.isAssignableFrom(x.getClass()))
            .collect(Collectors.toList());
        if (count > 0) {
            matching = Utils.randomItems(matching, count);
        }
        if (matching.isEmpty()) {
            return false;
        }
        // removeAll takes out every occurrence of each matched effect at once, so exit actions run
        // against a list that no longer holds any of them.
        statusEffects.removeAll(matching);

        for (ActiveStatusEffect matchingItem : matching) {
            removeTriggers(matchingItem);
            runExitActions(entity, matchingItem);
            removeOverTopAnimation(entity, matchingItem);
        }
        if (entity.isPlayer()) {
            EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
            // One update event and at most one wounds-healed event cover the whole batch.
            woundHealedCheck(matching);
        }
        return true;
    }

    /**
     * Both lists run when present: plain exit actions first, through execute, then conditional
     * ones, through executeConditionals.
     */
    private void runExitActions(Entity entity, ActiveStatusEffect statusEffect) {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        if (statusEffect.exitActions != null) {
            immediateEffectService.execute(statusEffect.exitActions, entity);
        }
        if (statusEffect.exitActionsReal != null) {
            immediateEffectService.executeConditionals(statusEffect.exitActionsReal, entity);
        }
    }


    /**
     * Compares status types without regard to case; always returns a new list.
     */
    public ArrayList<ActiveStatusEffect> getByType(Entity entity, String statusType) {
        return getByPredicate(entity, x -> StringUtils.isEqualIgnoreCase(x.statusType, statusType));
    }

    public ArrayList<ActiveStatusEffect> getEffectsWithEnchantmentSource(Entity entity) {
        return getByPredicate(entity, x -> x.isEnchantmentSource);
    }

    /**
     * Returns the first match in list order, or null when no effect has the key.
     */
    public ActiveStatusEffect getFirstByKey(Entity entity, String key) {
        ArrayList<ActiveStatusEffect> statusEffects = getByKey(entity, key);
        if (statusEffects == null) {
            return null;
        }
        if (statusEffects.isEmpty()) {
            return null;
        }
        return statusEffects.get(0);
    }

    /**
     * Looks only at the first key match; if that match is not a turn effect, null is returned even
     * when a later match is one.
     */
    public TurnActiveStatusEffect getFirstTurnActiveByKey(Entity entity, String key) {
        ActiveStatusEffect statusEffect = getFirstByKey(entity, key);
        if (statusEffect == null) {
            return null;
        }
        if (!(statusEffect instanceof TurnActiveStatusEffect turnActive)) {
            return null;
        }
        return turnActive;
    }

    /**
     * Null entries in the list are skipped before the predicate sees them; any missing entity,
     * component or set gives false.
     */
    public boolean hasByPredicate(Entity entity, Predicate<ActiveStatusEffect> predicate) {
        if (entity == null) {
            return false;
        }
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return false;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return false;
        }
        ArrayList<ActiveStatusEffect> statusEffects = statusEffectsSet.statusEffects;
        boolean result = statusEffects.stream()
            .filter(Objects::nonNull)
            .anyMatch(predicate);
        return result;
    }

    /**
     * Compares keys without regard to case.
     */
    public boolean hasByKey(Entity entity, String key) {
        return hasByPredicate(entity, x -> StringUtils.isEqualIgnoreCase(x.key, key));
    }

    // Delegates to the case-insensitive key lookup.
    public boolean hasStatusEffect(Entity entity, String key) {
        return hasByKey(entity, key);
    }

    /**
     * Checks by the definition's key only, so any active effect with that key counts, whatever its
     * source.
     */
    public boolean hasStatusEffect(Entity entity, dot.data.StatusEffectDefinition definition) {
        return hasStatusEffect(entity, definition.key);
    }


    /**
     * The returned list is a new one; changing it does not change the entity's effects.
     */
    public ArrayList<ActiveStatusEffect> getByKey(Entity entity, String key) {
        return getByPredicate(entity, x -> StringUtils.isEqualIgnoreCase(x.key, key));
    }


    /**
     * Lowers turns on one random effect whose key matches, ignoring case.
     */
    public boolean reduceByKey(Entity entity, int amount, String key) {
        return reduceByPredicate(entity, amount, x -> StringUtils.isEqualIgnoreCase(x.key, key));
    }

    /**
     * Matches keys by prefix through StringUtils.startsWith; only one random match is lowered.
     */
    public boolean reduceByKeyStartsWith(Entity entity, int amount, String key) {
        return reduceByPredicate(entity, amount, x -> StringUtils.startsWith(x.key, key));
    }


    /**
     * Picks one random matching effect. A turn effect loses amount turns and is removed through
     * _remove once it reaches zero or below; for example, 2 turns minus 3 is -1, so it is removed.
     * A match that is not a turn effect is left as is, but the result is still true. When nothing
     * is selected, the result is false.
     */
    public boolean reduceByPredicate(Entity entity, int amount, Predicate<ActiveStatusEffect> predicate) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return false;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return false;
        }
        ArrayList<ActiveStatusEffect> statusEffects = statusEffectsSet.statusEffects;
        ArrayList<ActiveStatusEffect> matching = statusEffects.stream()
            .filter(predicate)
            .collect(Utils.toArrayList());
        ActiveStatusEffect selected = Utils.randomItem(matching);
        if (selected == null) {
            return false;
        }
        if (selected instanceof TurnActiveStatusEffect selectedTurn) {
            selectedTurn.turns -= amount;
            if (selectedTurn.turns <= 0) {
                _remove(entity, selected);
            }
            return true;
        }
        return true;
    }

    /**
     * Removes count random matches by key, ignoring case; a count of zero or less removes all of
     * them.
     */
    public boolean removeByKey(Entity entity, int count, String key) {
        return removeByPredicate(entity, count, x -> StringUtils.isEqualIgnoreCase(x.key, key));
    }

    public boolean removeByKeyStartsWith(Entity entity, int count, String key) {
        // Uses String.startsWith, which is case-sensitive, and skips effects that have no key.
        return removeByPredicate(entity, count, x -> x.key != null && x.key.startsWith(key));
    }

    /**
     * A positive count replaces the matches with that many random picks; otherwise all matches are
     * removed together through the collection _remove.
     */
    public boolean removeByPredicate(Entity entity, int count, Predicate<ActiveStatusEffect> predicate) {
        if (entity == null) {
            return false;
        }
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return false;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return false;
        }
        ArrayList<ActiveStatusEffect> statusEffects = statusEffectsSet.statusEffects;
        ArrayList<ActiveStatusEffect> matching = statusEffects.stream()
            .filter(predicate)
            .collect(Utils.toArrayList());
        if (count > 0) {
            matching = Utils.randomItems(matching, count);
        }
        if (matching.isEmpty()) {
            return false;
        }
        _remove(entity, matching);
        return true;
    }

    public boolean removeByPredicate(Entity entity, Predicate<ActiveStatusEffect> predicate) {
        return removeByPredicate(entity, -1, predicate);
    }

    /**
     * Removes effects flagged as inventory sources. When the key set is null, every such effect
     * goes; otherwise only those whose key is in the set. The status type is not checked.
     */
    public boolean removeInventorySourceWoundIcons(Entity entity, Set<String> inventoryEffectKeySet) {
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return false;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return false;
        }
        ArrayList<ActiveStatusEffect> statusEffects = statusEffectsSet.statusEffects;
        Stream<ActiveStatusEffect> matchingStream = statusEffects.stream()
            .filter(x -> x.isInventorySource);
        if (inventoryEffectKeySet != null) {
            matchingStream = matchingStream.filter(x -> inventoryEffectKeySet.contains(x.key));
        }

        ArrayList<ActiveStatusEffect> matching = matchingStream.collect(Collectors.toCollection(ArrayList::new));

        if (matching.isEmpty()) {
            return false;
        }

        _remove(entity, matching);
        return true;
    }

    /**
     * Removes count random matches by status type, ignoring case; a count of zero or less removes
     * all of them.
     */
    public boolean removeByType(Entity entity, int count, String statusType) {
        return removeByPredicate(entity, count, x -> StringUtils.isEqualIgnoreCase(x.statusType, statusType));
    }

    /**
     * Checks the player only, whatever entity uses the item. It is true when some single-instance
     * effect with a non-empty key belongs to the same item kind as the given item.
     */
    public boolean statusEffectActive(ItemData itemData) {
        ArrayList<StatusEffectDefinition> statusEffects = itemData.statusEffects;
        ArrayList<ActiveStatusEffect> activeStatusEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;
        for (ActiveStatusEffect activeStatusEffect : activeStatusEffects) {

            if (activeStatusEffect.allowMany) {
                continue;
            }
            if (activeStatusEffect.key == null || activeStatusEffect.key.equals("")) {
                continue;
            }

            if (!isSameItemKind(activeStatusEffect.key, itemData.key)) {
                continue;
            }
            return true;
        }
        return false;
    }

    // Key suffixes of item variants that count as the same kind of item.
    private static final String[] ITEM_VARIANT_SUFFIXES = new String[] {"_potent", "_spoiled"};

    /**
     * Two keys are the same kind when they are equal or when one is the other plus a listed
     * suffix. For example, "herb" and "herb_potent" match, while "herb_potent" and "herb_spoiled"
     * do not, because neither is the other plus a suffix.
     */
    private boolean isSameItemKind(String keyA, String keyB) {
        if (keyA.equals(keyB)) {
            return true;
        }
        for (String suffix : ITEM_VARIANT_SUFFIXES) {
            if (keyA.equals(keyB + suffix)) {
                return true;
            }
            if (keyB.equals(keyA + suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs each effect's on-attacked conditionals with the attacked entity. The loop goes over a
     * copy, so effects that those actions add or remove do not disturb it.
     */
    public void triggerOnAttackedEffects(Entity target) {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        if (target == null) {
            return;
        }

        StatusEffectComponent statusEffectComponent = target.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }

        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        if (activeStatusEffects == null) {
            return;
        }

        // This is a snapshot: effects added while the loop runs get no on-attacked run this time.
        ArrayList<ActiveStatusEffect> statusEffects = new ArrayList<>(activeStatusEffects.statusEffects);

        for (ActiveStatusEffect statusEffect : statusEffects) {
            ArrayList<ConditionalImmediateEffect> onAttackedEffects = statusEffect.onAttackedEffects;
            if (onAttackedEffects == null) {
                continue;
            }
            immediateEffectService.executeConditionals(onAttackedEffects, target);
        }
    }

    /**
     * Same as the on-attacked path, but it runs each effect's on-attack conditionals for the
     * entity passed in, iterating over a copy as well.
     */
    public void triggerOnAttackEffects(Entity target) {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        if (target == null) {
            return;
        }

        StatusEffectComponent statusEffectComponent = target.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }

        StatusEffectSet activeStatusEffects = statusEffectComponent.activeStatusEffects;
        if (activeStatusEffects == null) {
            return;
        }

        ArrayList<ActiveStatusEffect> statusEffects = new ArrayList<>(activeStatusEffects.statusEffects);

        for (ActiveStatusEffect statusEffect : statusEffects) {
            ArrayList<ConditionalImmediateEffect> onAttackedEffects = statusEffect.onAttackEffects;
            if (onAttackedEffects == null) {
                continue;
            }
            immediateEffectService.executeConditionals(onAttackedEffects, target);
        }
    }


    /**
     * Never returns null. A missing entity, component or set gives a new empty list, and null
     * entries are dropped before the predicate runs.
     */
    public ArrayList<ActiveStatusEffect> getByPredicate(Entity entity, Predicate<ActiveStatusEffect> predicate) {
        if (entity == null) {
            return new ArrayList<>();
        }
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return new ArrayList<>();
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return new ArrayList<>();
        }
        ArrayList<ActiveStatusEffect> statusEffects = statusEffectsSet.statusEffects;
        ArrayList<ActiveStatusEffect> result = statusEffects.stream()
            .filter(Objects::nonNull)
            .filter(predicate)
            .collect(Utils.toArrayList());
        return result;
    }

    /**
     * Both the plain and the severe bleed keys count, ignoring case.
     */
    public ArrayList<ActiveStatusEffect> getBleeds(Entity entity) {
        return getByPredicate(entity, x -> StringUtils.isEqualIgnoreCase(x.key, "bleed") || StringUtils.isEqualIgnoreCase(x.key, "bleed_severe"));
    }

    

    // Raises the existing effect's turns to the definition's when they are longer.
    private void runRefresh(TurnActiveStatusEffect existingTurnActiveStatus, StatusEffectDefinition definition) {
        // On equal turns, the turns stay the same, and the skip flag is taken from the definition
        // only when it is not already set; an existing effect with more turns is left untouched.
        if (existingTurnActiveStatus.turns < definition.turns) {
                existingTurnActiveStatus.turns = definition.turns;
                existingTurnActiveStatus.doNotReduceNextTurn = definition.skipFirstTurn;
            } else if (existingTurnActiveStatus.turns == definition.turns) {
                if (existingTurnActiveStatus.doNotReduceNextTurn == false) {
                    existingTurnActiveStatus.doNotReduceNextTurn = definition.skipFirstTurn;
                }
            }
    }


    /**
     * Looks up by the key argument, not by the definition's key, and only the first match. It
     * returns false when there is no match or the match is not a turn effect, and it never adds
     * anything.
     */
    public boolean refresh(Entity target, StatusEffectDefinition statusEffect, String key) {
        ActiveStatusEffect existingStatus = getFirstByKey(target, key);

        if (existingStatus == null) {
            return false;
        }

        if (existingStatus instanceof TurnActiveStatusEffect existingTurnActiveStatus) {
            runRefresh(existingTurnActiveStatus, statusEffect);
            return true;
        }
        return false;

    }

    /**
     * With no effect under the definition's key, the definition goes through the full apply path,
     * and the result is true even if it was resisted or capped. An existing turn effect is
     * refreshed in place; a match that is not a turn effect returns false.
     */
    public boolean applyOrRefreshEffects(Entity entity, Entity source, StatusEffectDefinition definition) {
        ActiveStatusEffect current = this.getFirstByKey(entity, definition.key);
        if (current == null) {
            StatusEffect copyOf = new StatusEffect(definition);
            ArrayList<StatusEffect> statusEffects = new ArrayList<>();
            statusEffects.add(copyOf);
            this.applyEffects(entity, source, statusEffects, false);
            return true;
        }
        if (current instanceof TurnActiveStatusEffect existingTurnActiveStatus) {
            runRefresh(existingTurnActiveStatus, definition);
            return true;
        }
        return false;
    }

    /**
     * Only effects that started an animation through their over-top animation key have one to
     * stop.
     */
    private void removeOverTopAnimation(Entity entity, ActiveStatusEffect statusEffect) {
        TrackedEntitiesService trackedEntitiesService = service.trackedEntitiesService;
        
        if (statusEffect.overTopAnimationKey == null) {
            return;
        }
        trackedEntitiesService.removeTrackedAnimationByKey(entity, statusEffect.overTopAnimationKey);
    }

    /**
     * Removes one effect. Triggers are unsubscribed, exit actions run while the effect is still in
     * the list, and the animation stops before the list removal. Nothing checks that the item is
     * in the list, so the teardown still runs when it is not.
     */
    private void _remove(Entity entity, ActiveStatusEffect item) {
        if (item == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return;
        }
        removeTriggers(item);
        runExitActions(entity, item);
        removeOverTopAnimation(entity, item);
        statusEffectsSet.statusEffects.remove(item);
        // For the player, it fires an update event, plus a wounds-healed event when this effect's
        // status type is wound.
        if (entity.isPlayer()) {
            EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
            if (StringUtils.isEqualIgnoreCase(item.statusType, "wound")) {
                EventBus.fire(new PlayerWoundsHealedEvent(item));
            }
        }
    }

    private void _remove(Entity entity, Collection<ActiveStatusEffect> items) {
        if (entity == null) {
            return;
        }
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return;
        }
        // The copy is needed because callers may pass the live effect list itself, as
        // removeAllStatusEffects does. Removing from a list while iterating it would throw.
        ArrayList<ActiveStatusEffect> clone = new ArrayList<>(items);
        for (ActiveStatusEffect item : clone) {
            if (item == null) {
                continue;
            }
            removeTriggers(item);
            runExitActions(entity, item);
            removeOverTopAnimation(entity, item);
            statusEffectsSet.statusEffects.remove(item);
        }
        // One update event for the whole batch, followed by a single wounds-healed event that
        // covers every wound-type effect removed.
        if (entity.isPlayer()) {
            EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
            woundHealedCheck(clone);
        }
    }

    // Walks the entity's current active status effects and tears down the
    // trigger subscriptions and over-top animations associated with each one.
    // Does not run exit actions, fire events or remove the effects from the list.
    public void removeStatusEffectDependencies(Entity entity) {
        if (entity == null) {
            return;
        }
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        if (statusEffectComponent == null) {
            return;
        }
        StatusEffectSet statusEffectsSet = statusEffectComponent.activeStatusEffects;
        if (statusEffectsSet == null) {
            return;
        }
        // Iterates a copy; effects stay in the list, so later removal through a remove path would
        // run teardown on them again.
        ArrayList<ActiveStatusEffect> clone = new ArrayList<>(statusEffectsSet.statusEffects);
        for (ActiveStatusEffect item : clone) {
            if (item == null) {
                continue;
            }
            removeTriggers(item);
            removeOverTopAnimation(entity, item);
        }
    }



}
