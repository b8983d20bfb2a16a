/*
 * Connects the player's hotbar slots to ability use and keeps a record of what each slot holds on
 * each of several hotbars. Activation enters through useAbility, which runs the shared cancel,
 * cooldown and disabled checks and then hands off by ability type to the immediate, stance, target
 * or toggle handler. A target ability is stored in activeAbility while the tile selection service
 * waits for a tile. Slot contents are saved as type-and-key records in hotbarCache, indexed by
 * slot id and active hotbar, and refreshIcons rebuilds the visible slots from that cache after
 * switches, moves and picks. Keyboard navigation keeps a selected cursor and a picked cursor, each
 * on the hotbar or in an open ability picker.
 */
package dot.interaction.abilities;

import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyBindings;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityHighlightType;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.AbilityTypes;
import dot.data.abilities.AbilityWrapper;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.shapes.TargetShape;
import dot.data.debug.GameSettings;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StanceStatusEffect;
import dot.data.statuseffects.ToggleStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.HotbarKeyboardEvent;
import dot.events.HotbarSwitchedEvent;
import dot.events.PlayerActivatedAbility;
import dot.gui.abilities.AbilityService;
import dot.gui.abilitypicker.AbilityPicker;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hotbar.hotbarcontent.AbilityHotbarIconContent;
import dot.gui.hotbar.hotbarcontent.HotbarIconContent;
import dot.gui.hotbar.hotbarcontent.ItemHotbarIconContent;
import dot.gui.hud.Hotbar;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetSelectionResult;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.tileeffect.TileEffectReference;
import dot.render.AnimationContext;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Objects;

public class HotbarService
{
    /**
     * Target ability whose tile selection is in progress; non-null only between useTargetAbility
     * handing off to tile selection and that selection being triggered or cleared.
     */
    private AbilityWrapper activeAbility;

    private final GameContextService service;
    private boolean enabled;
    private int id;

    private AbilityPicker abilityPicker;

    private Hotbar hotbar;
    /**
     * Which of the five hotbars is shown; used as the second index of hotbarCache, so it must stay
     * in 0 to 4.
     */
    public int activeHotbar = 0;
    /**
     * Saved slot contents indexed as [slot position id][hotbar]; the visible HotbarIcon contents
     * are rebuilt from the active hotbar's entries by refreshIcons.
     */
    public HotBarContent[][] hotbarCache;

    /**
     * True while the hotbar is driven by keys; the selected slot is highlighted only in this mode.
     */
    private boolean isKeyboardControl;

    private int keyboardSelectedColumn = 0;
    private int keyboardSelectedRow = 0;
    /**
     * Picked hotbar cursor used by keyboard pick-and-drop; -1 in either coordinate means nothing
     * on the hotbar is picked.
     */
    private int keyboardPickedColumn = -1;
    private int keyboardPickedRow = -1;

    /**
     * Whether the keyboard selection cursor is currently inside the ability picker rather than on
     * the hotbar.
     */
    private boolean isSelectedInPicker = false;
    /**
     * Whether the picked slot lives in the ability picker; read together with isPickingAbilities
     * by getPickedSlot.
     */
    private boolean isPickedInPicker = false;

    private int pickerSelectedColumn = 0;
    private int pickerSelectedRow = 0;
    /**
     * Linear picker position, column plus row times picker columns; -1 marks that the selection
     * left the picker, so re-entering starts at index 0.
     */
    private int pickerSelectedIndex = 0;
    private int pickerPickedColumn = -1;
    private int pickerPickedRow = -1;
    /**
     * Picked picker position in the same linear form; -1 means no picker slot is picked.
     */
    private int pickerPickedIndex = -1;

    public HotbarService(GameContextService gameContextService)
    {
        service = gameContextService;

        // 90 slots for each of the 5 hotbars
        this.hotbarCache = new HotBarContent[90][5];
        
        this.enabled = true;
    }

    public void setAbilityBar(Hotbar hotbar)
    {
        this.hotbar = hotbar;
    }

    /**
     * Ends any tile selection first and then drops the active ability, so both the selection
     * prompt and the hotbar highlight are cleared together.
     */
    public void clearActiveAbility()
    {
        var tileSelection = service.tileInputRequestService;

        tileSelection.finishSelection();
        _clearActiveAbility();
    }

    /**
     * Always fires the canceled event, even when no ability was active. The player state is reset
     * to Waiting only if it was waiting for a target, so an attacking or other state is left
     * alone.
     */
    private void _clearActiveAbility()
    {
        var playerStateService = service.playerStateService;

        if (activeAbility != null)
        {
            activeAbility.setHighlight(AbilityHighlightType.NoHighlight);
            activeAbility = null;
        }

        if (playerStateService.inState(PlayerState.PlayerWaitingForTarget))
        {
            playerStateService.setState(PlayerState.Waiting);
        }

        EventBus.fire(new AbilityTargetSelectCanceledEvent());
    }

    /**
     * Runs the ability only if one of the current hotbar's slots holds this exact wrapper,
     * compared by reference. A wrapper not shown on the active hotbar is silently ignored.
     */
    public void triggerHotbarIcon(AbilityWrapper abilityWrapper)
    {
        var notificationService = service.notificationService;

        if (!enabled)
        {
            notificationService.addMessage(GameContextService.L("Attempt to use an ability while abilities are disabled"), NotificationType.InvalidAction);
            return;
        }
        for (HotbarIcon slot : hotbar.hotbarSlots)
        {
            if (slot.content == null) { continue; }
            if (!(slot.content instanceof AbilityHotbarIconContent)) { continue; }

            AbilityHotbarIconContent abilityContent = (AbilityHotbarIconContent) slot.content;

            if (abilityContent.wrapper != abilityWrapper)
            {
                continue;
            }

            useAbility(abilityWrapper);
            return;
        }
    }

    /**
     * Replaces ability1 with ability2 everywhere it is assigned. The cache pass rewrites keys on
     * all five hotbars, while the slot pass only rebuilds icons on the hotbar now shown; the other
     * hotbars pick up the new key when refreshIcons next loads them.
     */
    public void swapAbilities(AbilityData ability1, AbilityData ability2)
    {
        if (ability1 == null) { return; }
        if (ability2 == null) { return; }

        var abilityService = service.abilityService;

        AbilityWrapper ability2Wrapper = abilityService.getWrapper(ability2);

        HotBarContent[][] hotBarCache = this.hotbarCache;

        int width = hotBarCache.length;
        // The inner cache dimension is the hotbar count, five.
        int height = hotBarCache[0].length;

        String key = ability1.key;

        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if (hotBarCache[x][y] != null)
                {
                    if (key.equals(hotBarCache[x][y].key))
                    {
                        hotBarCache[x][y].key = ability2.key;
                    }
                }
            }
        }

        for (var hotbarSlot : hotbar.hotbarSlots)
        {
            var content = hotbarSlot.content;

            if (content == null) { continue; }

            if (!(content instanceof AbilityHotbarIconContent abilityContent)) { continue; }

            if (abilityContent.wrapper.ability != ability1) { continue; }

            hotbarSlot.content = new AbilityHotbarIconContent(service, ability2Wrapper);

            // Re-saves the slot so the cache entry matches the new icon content on the active
            // hotbar.
            this.saveCachedPosition(hotbarSlot);
        }

    }

    /**
     * Entry point for every activation. Order matters: an active target ability is cancelled
     * first, so pressing the same ability again acts as a cancel. After that come the cooldown and
     * abilities-disabled checks, and only then the type handler. bypassChecks skips the cooldown
     * and disabled checks here and is passed on so the handlers skip their own requirement, ammo
     * and energy checks.
     */
    public void useAbility(AbilityWrapper abilityWrapper, boolean bypassChecks)
    {
        var notificationService = service.notificationService;
        var player = service.player;
        var playerStateService = service.playerStateService;
        var soundService = service.soundService;
        
        AbilityData ability = abilityWrapper.ability;
        
        if (ability == null)
        {
            return;
        }

        // A pending target ability is always cleared before another ability is used. If it is the
        // same ability, clearing it is the whole effect.
        if (activeAbility != null)
        {
            if (abilityWrapper.ability == activeAbility.ability)
            {
                clearActiveAbility();
                return;
            }
            else
            {
                clearActiveAbility();
            }
        }

        if (abilityWrapper.turnsCoolDown > 0 && !bypassChecks)
        {
            soundService.playSound("invalid_input");
            notificationService.addMessage(GameContextService.L("Ability is still on cooldown"), NotificationType.InvalidAction);
            return;
        }

        // Check for disabling effect
        StatsComponent statsComponent = player.statsComponent;

        // Any positive AbilitiesDisabled total blocks use unless the ability overrides it or
        // checks are bypassed. The message names the source of the modifier, falling back to a
        // generic word when none is reported.
        if (statsComponent.getTotal(DefinedStatModifiers.AbilitiesDisabled) > 0) {
            if (!ability.overridesAbilitiesDisabled) {
                if (!bypassChecks) {
                    LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.AbilitiesDisabled);

                    if (source == null) {
                        source = LocalizableText.T("silenced");
                    }

                    notificationService.notifyInvalidAction(GameContextService.L("Cannot use ability while %1$s", source));
                    return;
                }
            }
        }
        
        // Passive abilities are rejected with a warning. A type that matches none of the branches
        // below does nothing.
        if (ability.type.isPassive)
        {
            Logger.warning("Trying to use passive ability '" + ability.key + "', passive abilities can't be used.");
            return;
        }
        
        if (ability.type == AbilityTypes.Toggle)
        {
            this.useToggleAbility(abilityWrapper, bypassChecks);
            return;
        }
        
        if (ability.type == AbilityTypes.Target)
        {
            this.useTargetAbility(abilityWrapper, bypassChecks);
            return;
        }
        
        if (ability.type == AbilityTypes.Stance)
        {
            this.useStanceAbility(abilityWrapper, bypassChecks);
            return;

        }
        
        if (ability.type == AbilityTypes.Immediate)
        {
            this.useImmediateAbility(abilityWrapper, bypassChecks);
            return;
        }
    }
    
    /**
     * Normal player activation with every check in force.
     */
    public void useAbility(AbilityWrapper abilityWrapper)
    {
        useAbility(abilityWrapper, false);
    }
    
    /**
     * Runs an ability that resolves at once on the player. The requirement and energy checks come
     * before any effect, so a failed check costs nothing. Conditional effects run before any cost
     * is paid, and if one of them exits the chain the ability stops with no sound, energy cost,
     * cooldown or turn end. Otherwise XP, the animation, sound, energy cost and cooldown are
     * applied, status effects are added, and the turn ends with the Ability reason.
     */
    private void useImmediateAbility(AbilityWrapper abilityWrapper, boolean bypassChecks)
    {
        var ability = abilityWrapper.ability;
        var player = service.player;
        var abilityStatService = service.abilityStatService;
        var playerStateService = service.playerStateService;
        var modifyHealthService = service.modifyHealthService;
        var abilityRequirementsService = service.requirementsService;
        var soundService = service.soundService;
        var playerExperienceService = service.playerExperienceService;
        var entityPlacerService = service.entityPlacerService;
        var entityCreationService = service.entityCreationService;
        var immediateEffectService = service.immediateEffectService;
        
        // The true argument is passed on to the requirements service as given by this call site;
        // its meaning lives in that service.
        boolean requirementTest = abilityRequirementsService.requirementTest(ability, player, true);
        
        if (!requirementTest)
        {
            if (!bypassChecks)
            {
                soundService.playSound("invalid_input");
                return;
            }
        }
        
        boolean hasEnergy = service.abilityService.hasEnergy(ability, true);
        
        if (!hasEnergy)
        {
            if (!bypassChecks)
            {
                soundService.playSound("invalid_input");
                return;
            }
        }
        
        if (ability.immediate != null)
        {
            var conditionalEffects = ability.immediate.conditionalEffects;
            var results = immediateEffectService.executeConditionals(conditionalEffects, service.player);

            boolean didExitChain = results.stream().anyMatch(x -> x.didExitChain);

            if (didExitChain)
            {
                clearActiveAbility();
                return;
            }

            AbilityXpGain xpGain = ability.immediate.xpGain;

            if (xpGain != null)
            {
                playerExperienceService.applyAbilityXp(xpGain, ability);
            }

            AnimationContext animation = ability.immediate.animation;

            if (animation != null)
            {
                // The animation is chosen and aimed using the player's own tile as both source and
                // target, because an immediate ability has no separate target.
                Animation animationSelected = animation.selectAttackAnimation(player, player.getMapPosition());

                AnimationHandler.AnimationType animationDirection = animation.getAnimationDirection(player, player.getMapPosition());

                if (animationSelected != null)
                {
                    var animationEntity = entityCreationService.animation(animationSelected, animationDirection, null, player.getPosition());

                    entityPlacerService.placeSimpleEntity(animationEntity, true);
                }
            }
        }
       
        if (ability.soundPack != null)
        {
            soundService.playSound(ability.soundPack.activate);
        }

        // The cost is computed after the effects, through the stat service, so modifiers apply. A
        // zero or negative result is never added as energy.
        double energyCost = abilityStatService.finalAbilityEnergy(ability);
        
        if (energyCost > 0)
        {
            modifyHealthService.addEnergy(player, -energyCost);
        }
        
        // Cooldown is set straight from the ability data, including zero.
        abilityWrapper.turnsCoolDown = ability.cooldown;

        applyStatusEffects(abilityWrapper);

        EventBus.fire(new PlayerActivatedAbility(abilityWrapper));
        
        playerStateService.endTurn(EndTurnReason.Ability, ability);
    }
    
    /**
     * Turns a stance on. Using a stance that is already enabled only calls putStanceOnCooldown and
     * stops. The one-stance-at-a-time check is not skipped by bypassChecks, so a second stance is
     * refused even on a bypassed call. Unlike immediate abilities, a stance does not set
     * turnsCoolDown when activated.
     */
    private void useStanceAbility(AbilityWrapper abilityWrapper, boolean bypassChecks)
    {
        var ability = abilityWrapper.ability;
        var player = service.player;
        var abilityStatService = service.abilityStatService;
        var abilityService = service.abilityService;
        var soundService = service.soundService;
        var modifyHealthService = service.modifyHealthService;
        var immediateEffectService = service.immediateEffectService;
        var playerExperienceService = service.playerExperienceService;
        var abilityRequirementsService = service.requirementsService;
        var notificationService = service.notificationService;
        var playerStateService = service.playerStateService;
        
        if (abilityWrapper.isStanceEnabled())
        {
            abilityService.putStanceOnCooldown(abilityWrapper);
            return;
        }
        
        boolean requirementTest = abilityRequirementsService.requirementTest(ability, player, true);
        
        if (!requirementTest)
        {
            if (!bypassChecks)
            {
                soundService.playSound("invalid_input");
                return;
            }
        }
        
        boolean hasEnergy = abilityService.hasEnergy(ability, true);
        
        if (!hasEnergy)
        {
            if (!bypassChecks)
            {
                soundService.playSound("invalid_input");
                return;
            }
        }
        
        // This check comes after the requirement and energy checks, so a blocked stance still
        // passes those tests first but pays nothing.
        StanceStatusEffect stanceStatusEffect = player.statusEffectComponent.getStance();
        
        if (stanceStatusEffect != null)
        {
            notificationService.addMessage(GameContextService.L("Only one stance may be active at a time"), NotificationType.InvalidAction);
            return;
        }
        
        if (ability.soundPack != null)
        {
            soundService.playSound(ability.soundPack.activate);
        }
        
        AbilityXpGain xpGain = ability.stance.xpGain;
        
        if (xpGain != null)
        {
            playerExperienceService.applyAbilityXp(xpGain, ability);
        }

        // Plain immediate effects run before conditional effects, and the results of the
        // conditionals are not inspected, so an exit-chain result does not stop the stance.
        var immediate = ability.stance.immediateEffects;
        
        if (immediate != null)
        {
            immediateEffectService.execute(immediate, player);
        }

        var conditionalEffects = ability.stance.conditionalEffects;

        if (conditionalEffects != null)
        {
            immediateEffectService.executeConditionals(conditionalEffects, player);
        }

        double energyCost = abilityStatService.finalAbilityEnergy(ability);
        
        if (energyCost > 0)
        {
            modifyHealthService.addEnergy(player, -energyCost);
        }
        
        // Marks the wrapper enabled and highlighted before the stance status effect is applied,
        // because applyStatusEffects hands the wrapper to applyStance.
        abilityWrapper.setStanceEnabled(true);
        abilityWrapper.setHighlight(AbilityHighlightType.Toggled);
        applyStatusEffects(abilityWrapper);
        
        EventBus.fire(new StanceActivatedEvent(ability));
        EventBus.fire(new PlayerActivatedAbility(abilityWrapper));
        
        playerStateService.endTurn(EndTurnReason.Ability, ability);
    }
    
    /**
     * Starts a targeted ability. Requirement, ammo and energy are checked up front; a failed
     * energy check returns without the invalid-input sound. AutoSelf abilities build their target
     * set at once from a shape centred on the player, with no prompt. Every other target type
     * registers activeAbility and asks the tile selection service for a tile, continuing in the
     * selection callback.
     */
    private void useTargetAbility(AbilityWrapper abilityWrapper, boolean bypassChecks)
    {
        AbilityData ability = abilityWrapper.ability;
        Entity player = service.player;
        SoundService soundService = service.soundService;
        RequirementsService abilityRequirementsService = service.requirementsService;
        TileInputRequestService tileSelection = service.tileInputRequestService;
        AbilityService abilityService = service.abilityService;
        
        boolean requirementTest = abilityRequirementsService.requirementTest(ability, player, true);
        
        if (!requirementTest)
        {
            if (!bypassChecks)
            {
                soundService.playSound("invalid_input");
                return;
            }
        }
        
        // Reached only if activeAbility still equals this wrapper when the handler runs.
        if (abilityWrapper == activeAbility)
        {
            abilityWrapper.setHighlight(AbilityHighlightType.NoHighlight);
            clearActiveAbility();
            return;
        }
        
        boolean ammoTest = this.ammoTest(ability);
        
        if (!ammoTest)
        {
            if (!bypassChecks) {
                soundService.playSound("invalid_input");
                return;
            }
        }
        
        boolean hasEnergy = abilityService.hasEnergy(ability, true);
        
        if (!hasEnergy)
        {
            if (!bypassChecks)
            {
                return;
            }
        }
        
        MapPosition position = player.getMapPosition();

        // AutoSelf uses the player's tile as both origin and target of the shape, and excludes the
        // player and empty tiles, so only occupied tiles other than the player's become targets.
        if (ability.target.type == AbilityTargetType.AutoSelf) {

            var autoSelfTargeting = ability.target.autoSelfTargeting;

            if (autoSelfTargeting == null) {
                Logger.warning("AutoSelf target type ability, with no shape defined");
                return;
            }

            TargetShape shape = autoSelfTargeting.targetAreaShape;

            AllowedTargets allow = new AllowedTargets();
            allow.allowPlayer = false;
            allow.allowEmpty = false;

            SelectionTargets targets = shape.getTargetTiles(service.activeMap, service.playerFov, position, position, allow);

            TargetSelectionResult result = new TargetSelectionResult();
            result.targets = targets;
            // The origin is copied so later changes to the player's position object do not shift
            // the stored origin.
            result.targets.originPosition = position.copy();
            result.validSelection = true;

            triggerTargetAbility(ability, abilityWrapper, position, result);

            return;
        } else {
            abilityWrapper.setHighlight(AbilityHighlightType.SelectingTarget);

            // Captures this service for the callback so it can call triggerTargetAbility once a
            // tile is chosen.
            HotbarService parent = this;
            ITileSelectAction selectAction = (targetTile, result1) -> {

                    // The selecting highlight is removed as soon as a tile is chosen, even if the
                    // energy recheck below then stops the ability.
                    abilityWrapper.setHighlight(AbilityHighlightType.NoHighlight);

                    boolean hasAbilityEnergy = service.abilityService.hasEnergy(ability, true);

                    // Energy is checked again once the target has been chosen
                    if (!hasAbilityEnergy) {
                        if (!bypassChecks) {
                            return;
                        }
                    }

                    EventBus.fire(new AbilityTargetSelectedEvent(position, result1.targets));

                    parent.triggerTargetAbility(ability, abilityWrapper, targetTile, result1);

            };

            // Recorded before selection starts so useAbility can cancel or toggle this ability
            // while the player is still picking a tile.
            activeAbility = abilityWrapper;
            EventBus.fire(new AbilityWaitingForTargetEvent(ability));
            // On cancel the callback uses _clearActiveAbility, which does not ask the selection
            // service to finish a selection it is already closing.
            tileSelection.selectTile(selectAction, null, () -> _clearActiveAbility() , ability.target, null);
        }
    }

    /**
     * Resolves a target ability on a chosen tile. Conditional effects run first; if any exits the
     * chain, the ability is cleared and nothing is paid. Otherwise the player is set to attacking,
     * cooldown and energy are charged, the attack is animated against the distinct non-null
     * entities in the target tiles, a tile effect may be placed, and XP is applied. The turn is
     * not ended here.
     */
    private void triggerTargetAbility(AbilityData ability, AbilityWrapper abilityWrapper, MapPosition targetTile, TargetSelectionResult result)
    {

        var player = service.player;
        var abilityStatService = service.abilityStatService;
        var modifyHealthService = service.modifyHealthService;
        var combatAnimationService = service.combatAnimationService;
        var immediateEffectService = service.immediateEffectService;
        var playerExperienceService = service.playerExperienceService;
        var playerStateService = service.playerStateService;

        var conditionalEffects = ability.target.conditionalEffects;
        var results = immediateEffectService.executeConditionals(conditionalEffects, service.player);

        boolean didExitChain = results.stream().anyMatch(x -> x.didExitChain);

        if (didExitChain)
        {
            clearActiveAbility();
            return;
        }

        playerStateService.setState(PlayerState.PlayerAttacking);
                
        // Cooldown is written only when positive, so an ability with no cooldown leaves any
        // existing turnsCoolDown untouched.
        if (ability.cooldown > 0)
        {
            abilityWrapper.turnsCoolDown = ability.cooldown;
        }
        
        double energyCost = abilityStatService.finalAbilityEnergy(ability);
        
        if (energyCost > 0)
        {
            modifyHealthService.addEnergy(player, -energyCost);
        }

        SelectionTargets targets = result.targets;

        // Several target tiles can report the same entity, so duplicates are dropped; the
        // animation gets each entity once. For example, tiles holding A, null, A and B give the
        // list A, B.
        ArrayList<Entity> entities = targets.targets.stream()
                .map(x -> x.entity)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Utils.toArrayList());

        combatAnimationService.animateAbility(player, targetTile, entities,  targets.targets, ability, result.jumpTile);
        
        // Place tile effect on target tiles
        TileEffectReference effect = ability.target.targetTileEffect;
        
        if (effect != null)
        {
            // The tile effect command receives the whole target set along with the chosen tile, so
            // it can cover more than one tile.
            effect.type.command.execute(service, targetTile, targets, effect.params);
        }
        
        AbilityXpGain xpGain = ability.target.xpGain;
        
        if (xpGain != null)
        {
            playerExperienceService.applyAbilityXp(xpGain, ability);
        }
        
        EventBus.fire(new PlayerActivatedAbility(abilityWrapper));
    }
    
    /**
     * Flips a toggle ability. Turning off skips the requirement check and removes the status
     * effect that the ability applied. Turning on checks requirements, plays the sound and applies
     * the effect. It does not take energy, set a cooldown or end the turn.
     */
    private void useToggleAbility(AbilityWrapper abilityWrapper, boolean bypassChecks)
    {
        AbilityData ability = abilityWrapper.ability;
        RequirementsService abilityRequirementsService = service.requirementsService;
        
        if (abilityWrapper.isToggled())
        {
            abilityWrapper.setHighlight(AbilityHighlightType.NoHighlight);
            abilityWrapper.setToggle(false);
            this.removeStatusEffect(ability);
            
            // No cooldown if the ability is toggled off during its first turn
            if (!abilityWrapper.isToggleFirstTurn())
            {
                // Cooldown is applied only when the toggle is switched off after its first turn,
                // so switching it on and off in the same turn costs no cooldown.
                abilityWrapper.turnsCoolDown = ability.cooldown;
            }
            
            return;
        }
        else
        {
            Entity player = service.player;
            boolean requirementTest = abilityRequirementsService.requirementTest(ability, player, true);
            
            if (!requirementTest)
            {
                if (!bypassChecks)
                {
                    service.soundService.playSound("invalid_input");
                    return;
                }
            }
            
            if (ability.soundPack != null)
            {
                service.soundService.playSound(ability.soundPack.activate);
            }
            
            abilityWrapper.setToggle(true);
            abilityWrapper.setHighlight(AbilityHighlightType.Toggled);
            applyStatusEffects(abilityWrapper);
            
            EventBus.fire(new PlayerActivatedAbility(abilityWrapper));
        }
    }
    
    private void removeStatusEffect(AbilityData ability)
    {
        var statusEffectsService = service.statusEffectsService;
        
        Entity player = service.player;
        statusEffectsService.remove(player, ability);
    }
    
    /**
     * Adds the lasting status effect for toggle and stance abilities; other types get nothing
     * here. A toggle with no toggle data logs a warning to standard output and applies nothing.
     */
    private void applyStatusEffects(AbilityWrapper wrapper)
    {
        var statusEffectsService = service.statusEffectsService;
        
        var player = service.player;
        var ability = wrapper.ability;
        
        if (ability.type == AbilityTypes.Toggle)
        {
            if (ability.toggle == null)
            {
                System.out.println("Warning, empty toggle ability");
                return;
            }
            
            statusEffectsService.applyToggle(player, ability, ability.name, ability.nameText, ability.icon, ability.color);
        }
        else if (ability.type == AbilityTypes.Stance)
        {
            statusEffectsService.applyStance(player, wrapper);
        }
    }
    
    private boolean ammoTest(AbilityData ability)
    {
        Entity player = service.player;
        var abilityStatService = service.abilityStatService;
        var ammoService = service.ammoService;
        
        return ammoService.playerHasRequiredAmmo(ability);
    }
    


    /**
     * Ignored until a hotbar has been attached with setAbilityBar.
     */
    public void addToHotbar(InventoryItem item) {

        if (hotbar != null) {
            tryEquip(item);
        }
    }

    public void removeFromHotbar(AbilityData ability) {
        if (hotbar != null) {
            hotbar.tryRemove(ability);
        }
    }

    public void addToHotbar(AbilityData ability) {
        if (hotbar != null) {
            hotbar.tryEquip(ability);
        }
    }
    
    /**
     * Drops any active toggle or stance whose requirements the player no longer meets, passing
     * false to the requirement test where activation passes true. The list is cloned so that
     * removals made through the status effect service cannot disturb the loop. A dropped stance is
     * put on cooldown before its effect is removed; a dropped toggle gets no cooldown, and its
     * hotbar icon is re-enabled.
     */
    public void checkRequirements()
    {
        var player = service.player;
        var statusEffectsService = service.statusEffectsService;
        var abilityService = service.abilityService;
        var abilityRequirementsService = service.requirementsService;
        
        // Removes active toggles and stances whose requirements are no longer met
        @SuppressWarnings("unchecked")
        var statusEffects = (ArrayList<ActiveStatusEffect>) player.statusEffectComponent.activeStatusEffects.statusEffects.clone();
        
        for (var statusEffect : statusEffects)
        {
            if (statusEffect instanceof ToggleStatusEffect toggleStatusEffect)
            {
                boolean requirementTest = abilityRequirementsService.requirementTest(toggleStatusEffect.ability, player, false);
                
                if (!requirementTest)
                {
                    statusEffectsService.remove(player, toggleStatusEffect.ability);
                    
                    // Re-enable the toggle icon
                    if (hotbar != null)
                    {
                        hotbar.enableToggle(toggleStatusEffect.ability);
                    }
                }
            }
            else if (statusEffect instanceof StanceStatusEffect)
            {
                StanceStatusEffect stanceStatusEffect = (StanceStatusEffect) statusEffect;
                boolean requirementTest = abilityRequirementsService.requirementTest(stanceStatusEffect.ability, player, false);

                if (!requirementTest)
                {
                    abilityService.putStanceOnCooldown(stanceStatusEffect.wrapper);
                    statusEffectsService.remove(player, stanceStatusEffect.ability);
                }
            }
        }
    }

    /**
     * Applies the drop and then resets the drag state of the icon, even when the move was
     * rejected.
     */
    public void hotbarIconMoved(HotbarIcon icon, int mouseX, int mouseY)
    {
        tryMove(icon, mouseX, mouseY);

        icon.resetDrag();
    }
    
    /**
     * position is passed straight to the hotbar; keyboardControl passes the 0-based raw slot index
     * plus one.
     */
    public void triggerEquippedAbility(int position)
    {
        if (!enabled) { return; }
        if (hotbar == null) { return; }

        hotbar.triggerAbility(position);
    }

    public boolean hasActiveAbility()
    {
        return activeAbility != null;
    }

    public void enableAbilityInteraction()
    {
        this.enabled = true;
    }

    public void disableAbilityInteraction()
    {
        this.enabled = false;
    }

    public boolean isAbilityEnabled()
    {
        return this.enabled;
    }

    public boolean isPickingAbilities()
    {
        return this.abilityPicker != null;
    }

    public void startPickingAbilities(AbilityPicker abilityPicker)
    {
        this.abilityPicker = abilityPicker;
    }

    /**
     * abilityPicker is cleared before the picked slot is looked up, so getPickedSlot resolves only
     * a hotbar slot here.
     */
    public void stopPickingAbilities()
    {
        this.abilityPicker = null;

        if (isKeyboardControl)
        {
            HotbarIcon pickedSlot = getPickedSlot();

            if (pickedSlot != null)
            {
                pickedSlot.highlightPicked = false;
            }
        }
    }

    public Hotbar getAbilityBar()
    {
        return hotbar;
    }

    /**
     * Rebuilds the visible hotbar from the cache. Every slot is emptied first, so nothing shown
     * can be left over from the hotbar shown before. Cache entries whose key no longer resolves to
     * an ability or item are logged and left empty, while the cache keeps them.
     */
    public void refreshIcons()
    {
        if (hotbar == null) {return ; }

        // Remove all icons
        for (HotbarIcon slot : hotbar.hotbarSlots)
        {
            slot.content = null;
        }

        // 90 matches the first dimension of hotbarCache; indices the hotbar has no slot for are
        // skipped below.
        for (int x = 0; x < 90; x++)
        {
            HotBarContent cachedContent = hotbarCache[x][activeHotbar];

            if (cachedContent == null) { continue; }

            HotbarIcon slot = hotbar.getSlotByIndex(x);

            // Slot index is invalid
            if (slot == null) { continue; }

            // Add ability type hotbar icon
            if (cachedContent.type == HotBarContentType.Ability)
            {
                AbilityWrapper abilityWrapper = service.abilityService.getWrapper(cachedContent.key);

                // Failed to find ability
                if (abilityWrapper == null)
                {
                    Logger.warning("Failed to find ability " + cachedContent.key);
                    continue;
                }

                slot.content = new AbilityHotbarIconContent(service, abilityWrapper);

            }

            // Add item type hotbar icon
            else if (cachedContent.type == HotBarContentType.Item)
            {
                ItemData itemKey = ItemBank.instance.getSafe(cachedContent.key);

                if (itemKey == null)
                {
                    Logger.warning("Failed to find item " + cachedContent.key);
                    continue;
                }

                slot.content = new ItemHotbarIconContent(service, itemKey);
            }
        }

        if (isKeyboardControl) { refreshKeyboardControl(); }
    }

    /**
     * Clamps both cursors to the current hotbar and picker sizes, and then re-applies the selected
     * and picked highlights. Assumes a selected slot exists, since select is called without a null
     * check.
     */
    public void refreshKeyboardControl()
    {
        refreshKeyboard();
        refreshPicker();
        
        HotbarIcon selectedSlot = getSelectedSlot();
        selectedSlot.select();

        HotbarIcon pickedSlot = getPickedSlot();

        if (pickedSlot != null)
        {
            pickedSlot.highlightPicked = true;
        }
    }

    /**
     * Pulls an out-of-range selection back to the last valid column or row. For example, with 10
     * columns and a selected column of 12, the delta is 10 - 1 - 12 = -3, giving column 9. A
     * selection already in range gives a delta of 0, which still normalizes and snaps to an
     * occupied slot. A picked cursor beyond the bounds is dropped rather than moved.
     */
    private void refreshKeyboard()
    {
        if (hotbar == null) { return; }

        int hotbarColumns = hotbar.getHotbarColumns();
        int hotbarRows = GameSettings.hotbarRows;

        // Make sure selection is within bounds
        int deltaSelectedColumn = Math.min(hotbarColumns - 1 - keyboardSelectedColumn, 0);
        // deltaRow here is never positive, so updateKeyboardSelected never moves the cursor into
        // the picker from this path.
        int deltaSelectedRow = Math.min(hotbarRows - 1 - keyboardSelectedRow, 0);

        updateKeyboardSelected(deltaSelectedColumn, deltaSelectedRow);

        if (keyboardPickedColumn > hotbarColumns - 1 || keyboardPickedRow > hotbarRows - 1)
        {
            keyboardPickedColumn = -1;
            keyboardPickedRow = -1;
        }
    }

    /**
     * Clamps picker indices after the ability count changes and recomputes their column and row.
     * For example, with 7 abilities and 3 columns, index 8 becomes 6, which is column 0, row 2. A
     * picked index of -1 stays -1 through the min, so no pick is kept.
     */
    private void refreshPicker()
    {
        if (abilityPicker == null) { return; }

        int pickerIndexMax = abilityPicker.getAbilityCount() - 1;

        pickerSelectedIndex = Math.min(pickerSelectedIndex, pickerIndexMax);
        pickerPickedIndex = Math.min(pickerPickedIndex, pickerIndexMax);

        int pickerColumns = abilityPicker.getPickerColumns();

        pickerSelectedColumn = pickerSelectedIndex % pickerColumns;
        pickerSelectedRow = pickerSelectedIndex / pickerColumns;

        if (pickerPickedIndex >= 0)
        {
            pickerPickedColumn = pickerPickedIndex % pickerColumns;
            pickerPickedRow = pickerPickedIndex / pickerColumns;
        }
        else
        {
            pickerPickedColumn = -1;
            pickerPickedRow = -1;
        }
    }

    /**
     * Steps to the previous hotbar, wrapping from 0 to 4, then reloads the icons and announces the
     * switch.
     */
    public void abilityBarDown()
    {
        activeHotbar--;

        service.soundService.playSound("hotbar_click");

        if (activeHotbar < 0)
        {
            activeHotbar = 4;
        }

        this.refreshIcons();
        EventBus.fire(HotbarSwitchedEvent.theEvent);
    }

    /**
     * Steps to the next hotbar, wrapping from 4 to 0.
     */
    public void abilityBarUp()
    {
        activeHotbar++;

        service.soundService.playSound("hotbar_click");

        if (activeHotbar > 4)
        {
            activeHotbar = 0;
        }

        this.refreshIcons();
        EventBus.fire(HotbarSwitchedEvent.theEvent);
    }

    /**
     * No wrapping is done, so value must already be 0 to 4 to index hotbarCache.
     */
    public void setActiveAbilityBar(int value)
    {
        this.activeHotbar = value;
        this.refreshIcons();
        EventBus.fire(HotbarSwitchedEvent.theEvent);
    }

    public void saveCachedPosition(HotbarIcon hotbarIcon)
    {
        saveCachedPosition(hotbarIcon.content, hotbarIcon.position.id);
    }

    public void clearCachedPosition(HotbarIcon hotbarIcon)
    {
        if (hotbarIcon == null) { return; }
        clearCachedPosition(hotbarIcon.position.id);
    }

    /**
     * Stores content under positionId on the active hotbar only. Null content clears the entry.
     * Content that is neither an ability nor an item logs a warning and leaves the existing entry
     * unchanged.
     */
    public void saveCachedPosition(HotbarIconContent content, int positionId)
    {
        if (content == null)
        {
            clearCachedPosition(positionId);
            return;
        }

        HotBarContent cachedContent = null;

        if (content instanceof AbilityHotbarIconContent) {
            var abilityContent = (AbilityHotbarIconContent) content;
            String key =  abilityContent.wrapper.ability.key;
            cachedContent = new HotBarContent(HotBarContentType.Ability, key);
        }
        else if (content instanceof ItemHotbarIconContent) {
            var itemContent = (ItemHotbarIconContent) content;
            String key =  itemContent.item.key;
            cachedContent = new HotBarContent(HotBarContentType.Item, key);
        }

        if (cachedContent == null)
        {
            Logger.warning("Failed to retrieve hotbar icon content key.");
            return;
        }

        hotbarCache[positionId][activeHotbar] = cachedContent;
    }

    /**
     * Clears existing hotbar slots matching this item first, then places it in the first empty
     * slot in slot order and caches it. If no slot is empty, nothing is placed.
     */
    public void tryEquip(InventoryItem item)
    {
        ItemHotbarIconContent content = new ItemHotbarIconContent(service, item.itemStack.itemData);

        hotbar.clearMatching(content);

        for (HotbarIcon abilitySlot : hotbar.hotbarSlots)
        {
            HotbarIconContent contentCompare = abilitySlot.content;

            if (contentCompare == null)
            {
                abilitySlot.content = content;
                saveCachedPosition(abilitySlot);
                return;
            }
        }
    }

    /**
     * Tries to move an ability from an old slot to a new slot
     * @param movedIcon non-null an actual ability icon to use, this should be the root icon (not e.g. cloned for dragging)
     * @param mouseX the current mouse X position
     * @param mouseY the current mouse Y position
     */
    public void tryMove(@NotNull HotbarIcon movedIcon, int mouseX, int mouseY)
    {
        // Without an attached hotbar there is nothing to drop onto, and an empty icon has nothing
        // to move.
        if (hotbar == null) { return; }
        ArrayList<HotbarIcon> hotbarSlots = hotbar.hotbarSlots;

        if (movedIcon.content == null) { return; }

        HotbarIcon targetAbilitySlot = hotbar.getSlot(movedIcon, mouseX, mouseY);

        // This means source -> nothing, aka. we're probably trying to remove the ability from the hotbar;
        if (targetAbilitySlot == null)
        {
            // Check if the moved ability slot is on the toolbar, aka = we can safely remove it
            boolean isFromAbilityBar = hotbarSlots.contains(movedIcon);
            if (isFromAbilityBar)
            {
                // Only remove if the ability is dragged outside the hotbar area
                if (hotbar.shape.contains(mouseX, mouseY))
                {
                    return;
                }

                removeIcon(movedIcon);
            }

            return;
        }

        // Hasn't moved to a new slot
        if (targetAbilitySlot.content == movedIcon.content)
        {
            return;
        }
        
        // A hotbar-to-hotbar drop swaps the two contents and saves both slots. A drop from outside
        // the hotbar, such as the picker, first clears hotbar slots matching the dragged icon, so
        // the same content is not left in two places, and then fills the target.
        boolean isFromAbilityBar = hotbarSlots.contains(movedIcon);

        // Drop from one hotbar slot to another - we can perform an actual swap
        if (isFromAbilityBar)
        {
            HotbarIconContent first = targetAbilitySlot.content;
            HotbarIconContent second = movedIcon.content;

            movedIcon.content = first;
            targetAbilitySlot.content = second;

            saveCachedPosition(movedIcon);
            saveCachedPosition(targetAbilitySlot);
        }
        else
        {
            hotbar.clearMatching(movedIcon);
            targetAbilitySlot.content = movedIcon.content;
            saveCachedPosition(targetAbilitySlot);
        }

        // Rebuilds from the cache so the visible slots match what was just saved.
        refreshIcons();
    }

    /**
     * Empties the slot and its cache entry on the active hotbar only; other hotbars keep their
     * copies.
     */
    public void removeIcon(HotbarIcon movedIcon)
    {
        movedIcon.content = null;
        clearCachedPosition(movedIcon.position.id);
    }

    public void clearCachedPosition(int positionId)
    {
        hotbarCache[positionId][activeHotbar] = null;
    }

    /**
     * If the picker closed while the cursor was inside it, the cursor returns to the first hotbar
     * slot and pickerSelectedIndex is set to -1, so the next entry into the picker starts at index
     * 0.
     */
    public void enableKeyboardControl()
    {
        if (this.isKeyboardControl) { return; }

        if (!isPickingAbilities() && isSelectedInPicker)
        {
            keyboardSelectedColumn = 0;
            keyboardSelectedRow = 0;
            isSelectedInPicker = false;
            pickerSelectedIndex = -1;
        }

        this.isKeyboardControl = true;

        refreshKeyboardControl();

        EventBus.fire(HotbarKeyboardEvent.theEvent);
    }

    /**
     * Removes the selection and pick highlights but keeps the cursor positions, so re-enabling
     * resumes at the same slot.
     */
    public void cancelKeyboardControl()
    {
        if (!isKeyboardControl) { return; }

        isKeyboardControl = false;

        HotbarIcon selectedSlot = getSelectedSlot();
        selectedSlot.deselect();
        HotbarIcon pickedSlot = getPickedSlot();

        if (pickedSlot != null)
        {
            pickedSlot.highlightPicked = false;
        }

        EventBus.fire(HotbarKeyboardEvent.theEvent);
    }

    public boolean isKeyboardControlEnabled()
    {
        return isKeyboardControl;
    }

    /**
     * Handles one key press in hotbar keyboard mode. When the mode is off, only the activate key
     * matters, and it turns the mode on. When it is on, remove and compare act on the current slot
     * without moving it. Confirm either picks or drops while the picker is open, or leaves the
     * mode and triggers the selected slot. Direction keys move the cursor, where north increases
     * the row and south decreases it.
     */
    public void keyboardControl(int keyCode)
    {
        KeyBindings keyBindings = service.keyBindings;

        // Enable keyboard control with the hotbar activate key
        if (!isKeyboardControl)
        {
            if (keyBindings.isMatch("hotBarActivate", keyCode)) 
            {
                enableKeyboardControl();
            }

            return;
        }

        HotbarIcon selectedSlot = getSelectedSlot();

        if (keyBindings.isMatch("hotBarRemoveAbility", keyCode))
        {
            // Removal works only while picking abilities and only on a hotbar slot that has
            // content.
            if (isPickingAbilities() && !isSelectedInPicker && selectedSlot.content != null)
            {
                removeIcon(selectedSlot);
            }
            return;
        } else if (keyBindings.isMatch("compareItems", keyCode)) {
            // The tooltip check also runs on release of the same key, in
            // keyboardControlKeyReleased.
            selectedSlot.checkKeyboardTooltip();
            return;
        }

        // deselect current icon
        selectedSlot.deselect();

        // Use an ability from the toolbar or confirm its position on the picker
        if (keyBindings.isMatch("uiPrimary", "uiConfirm", "uiConfirmAlt", keyCode))
        {
            if (isPickingAbilities())
            {
                HotbarIcon pickedSlot = getPickedSlot();

                if (pickedSlot != null)
                {
                    pickAnotherSlot(selectedSlot, pickedSlot);
                }
                else
                {
                    pickNewSlot(selectedSlot);
                }

                selectedSlot.select();
                return;
            }

            // Keyboard mode ends before the ability fires, so the hotbar leaves selection mode
            // whether or not the ability succeeds.
            cancelKeyboardControl();

            // The raw slot index uses a stride of 30 per row. For example, column 4 in row 1 gives
            // 34, which triggers position 35.
            int index = keyboardSelectedColumn + keyboardSelectedRow * 30;
            triggerEquippedAbility(index + 1);

            return;
        }

        int deltaColumn = 0;
        int deltaRow = 0;

        // Once keyboard mode is on, the activate key also moves the cursor east.
        if (keyBindings.isMatch("hotBarActivate", "cycleTargetNext", "moveEast", "moveEastAlt", keyCode))
        {
            deltaColumn++;
        }
        else if (keyBindings.isMatch("moveSouthEast", "moveSouthEastAlt", keyCode))
        {
            deltaColumn++;
            deltaRow--;
        }
        else if (keyBindings.isMatch("moveSouth", "moveSouthAlt", keyCode))
        {
            deltaRow--;
        }
        else if (keyBindings.isMatch("moveSouthWest", "moveSouthWestAlt", keyCode))
        {
            deltaColumn--;
            deltaRow--;
        }
        else if (keyBindings.isMatch("cycleTargetPrevious", "moveWest", "moveWestAlt", keyCode))
        {
            deltaColumn--;
        }
        else if (keyBindings.isMatch("moveNorthWest", "moveNorthWestAlt", keyCode))
        {
            deltaColumn--;
            deltaRow++;
        }
        else if (keyBindings.isMatch("moveNorth", "moveNorthAlt", keyCode))
        {
            deltaRow++;
        }
        else if (keyBindings.isMatch("moveNorthEast", "moveNorthEastAlt", keyCode))
        {
            deltaColumn++;
            deltaRow++;
        }

        // With no picker open the cursor cannot be in the picker, and negative hotbar coordinates
        // are reset to the first slot.
        if (abilityPicker == null)
        {
            isSelectedInPicker = false;

            if (keyboardSelectedColumn < 0 || keyboardSelectedRow < 0)
            {
                keyboardSelectedColumn = 0;
                keyboardSelectedRow = 0;
            }
        }

        if (isSelectedInPicker)
        {
            // Picker uses inverted row positioning
            updatePickerSelected(deltaColumn, -deltaRow);
        }
        else
        {
            updateKeyboardSelected(deltaColumn, deltaRow);
        }

        HotbarIcon currentSlot = getSelectedSlot();
        currentSlot.select();

        EventBus.fire(HotbarKeyboardEvent.theEvent);
    }

    public void keyboardControlKeyReleased(int keyCode) {
        KeyBindings keyBindings = service.keyBindings;

        if (keyBindings.isMatch("compareItems", keyCode)) {
            HotbarIcon selectedSlot = getSelectedSlot();
            selectedSlot.checkKeyboardTooltip();
        }
    }

    /**
     * A column outside the row carries into the row, and the row then wraps. For example, with 10
     * columns and 3 rows, column -1 in row 0 gives row floorDiv(-1, 10) = -1 and column 9, and the
     * row wraps to floorMod(-1, 3) = 2, which is the last slot of the last row.
     */
    private void normalizeKeyboardSelected(int hotbarColumns, int hotbarRows)
    {
        if (keyboardSelectedColumn < 0 || keyboardSelectedColumn >= hotbarColumns)
        {
            keyboardSelectedRow += Math.floorDiv(keyboardSelectedColumn, hotbarColumns);
            keyboardSelectedColumn = Math.floorMod(keyboardSelectedColumn, hotbarColumns);
        }

        keyboardSelectedRow = Math.floorMod(keyboardSelectedRow, hotbarRows);
    }

    /**
     * Moving north from the last hotbar row while the picker is open moves the cursor into the
     * picker instead of wrapping. Otherwise the cursor moves and wraps. When not picking, it then
     * skips empty slots in the direction of travel, so only occupied slots can be selected for
     * use. While picking it stays on empty slots, so they can be used as drop targets.
     */
    private void updateKeyboardSelected(int deltaColumn, int deltaRow)
    {
        var hotbarColumns = hotbar.getHotbarColumns();
        var hotbarRows = GameSettings.hotbarRows;

        if (keyboardSelectedRow >= hotbarRows - 1 && deltaRow > 0 && isPickingAbilities())
        {
            isSelectedInPicker = true;

            // Entered picker from hotbar
            if (pickerSelectedIndex == -1)
            {
                pickerSelectedColumn = 0;
                pickerSelectedRow = 0;
                pickerSelectedIndex = 0;
            }

            return;
        }

        keyboardSelectedColumn += deltaColumn;
        keyboardSelectedRow += deltaRow;

        // recalculate row and/or column values to always use a valid column value, this can have a negative result, zero result with a too low column value or a too high result to a too high column value
        normalizeKeyboardSelected(hotbarColumns, hotbarRows);

        if (isPickingAbilities())
        {
            return;
        }

        int snapToOccupiedDelta = 1;

        // The snap goes backwards when moving west, or when moving only south; all other moves,
        // including no move, snap forwards.
        if (deltaColumn < 0 || deltaColumn == 0 && deltaRow < 0)
        {
            snapToOccupiedDelta = -1;
        }

        int initialColumn = keyboardSelectedColumn;
        int initialRow = keyboardSelectedRow;

        // Filter for the first slot that isnt empty (could be at full wrap of the slot array)
        while (getSelectedContent() == null)
        {
            keyboardSelectedColumn += snapToOccupiedDelta;
            normalizeKeyboardSelected(hotbarColumns, hotbarRows);

            // Stops after a full wrap back to the starting slot, so an empty hotbar ends on its
            // original slot instead of looping forever.
            if (keyboardSelectedColumn == initialColumn && keyboardSelectedRow == initialRow)
            {
                break;
            }
        }
    }

    private void normalizePickerSelected(int pickerColumns, int pickerRows)
    {
        if (pickerSelectedColumn < 0 || pickerSelectedColumn >= pickerColumns)
        {
            pickerSelectedRow += Math.floorDiv(pickerSelectedColumn, pickerColumns);
            pickerSelectedColumn = Math.floorMod(pickerSelectedColumn, pickerColumns);
        }

        pickerSelectedRow = Math.floorMod(pickerSelectedRow, pickerRows);
    }

    /**
     * deltaRow arrives already inverted for the picker. Moving past the last picker row, or to an
     * index beyond the ability count, returns the cursor to the hotbar. Otherwise the cursor
     * moves, wraps and skips positions past the last ability. For example, with 4 columns, 3 rows
     * and 10 abilities, moving east from index 9 gives 10, then 11, then column 4, which wraps to
     * row 0, column 0, and the index settles on 0.
     */
    private void updatePickerSelected(int deltaColumn, int deltaRow)
    {
        var pickerColumns = abilityPicker.getPickerColumns();
        var pickerRows = abilityPicker.getPickerRows();
        int abilityCount = abilityPicker.getAbilityCount();
        int updatedIndex = pickerSelectedColumn + deltaColumn + (pickerSelectedRow + deltaRow) * pickerColumns;

        if (deltaRow > 0 && (pickerSelectedRow >= pickerRows - 1 || updatedIndex >= abilityCount))
        {
            isSelectedInPicker = false;

            if (keyboardSelectedColumn < 0 || keyboardSelectedRow < 0)
            {
                keyboardSelectedColumn = 0;
                keyboardSelectedRow = 0;
            }

            return;
        }

        pickerSelectedColumn += deltaColumn;
        pickerSelectedRow += deltaRow;

        normalizePickerSelected(pickerColumns, pickerRows);

        int snapToOccupiedDelta;

        if (deltaColumn > 0 || (deltaColumn == 0 && deltaRow > 0))
        {
            snapToOccupiedDelta = 1;
        }
        else
        {
            snapToOccupiedDelta = -1;
        }

        int initialColumn = pickerSelectedColumn;
        int initialRow = pickerSelectedRow;

        int selectedIndex = pickerSelectedColumn + pickerSelectedRow * pickerColumns;

        while (selectedIndex >= abilityCount)
        {
            pickerSelectedColumn += snapToOccupiedDelta;
            normalizePickerSelected(pickerColumns, pickerRows);
            selectedIndex = pickerSelectedColumn + pickerSelectedRow * pickerColumns;

            // If every position was tried without finding one below abilityCount, which happens
            // when the picker is empty, the selection falls back to index 0.
            if (pickerSelectedColumn == initialColumn && pickerSelectedRow == initialRow)
            {
                pickerSelectedColumn = 0;
                pickerSelectedRow = 0;
                selectedIndex = 0;
                break;
            }
        }

        pickerSelectedIndex = selectedIndex;
    }

    /**
     * Returns the picker entry when the cursor is in an open picker, otherwise the hotbar slot at
     * column plus row times 30.
     */
    private HotbarIcon getSelectedSlot()
    {
        if (isPickingAbilities() && isSelectedInPicker)
        {
            return abilityPicker.getAbilityByIndex(pickerSelectedIndex);
        }

        int index = keyboardSelectedColumn + keyboardSelectedRow * 30;
        return hotbar.getSlotByRawIndex(index);
    }

    private HotbarIconContent getSelectedContent()
    {
        HotbarIcon selectedSlot = getSelectedSlot();

        if (selectedSlot == null)
        {
            return null;
        }

        return selectedSlot.content;
    }

    /**
     * The picker pick is used only while the picker is open. Otherwise a hotbar pick exists only
     * when both coordinates are non-negative, and null means nothing is picked.
     */
    private HotbarIcon getPickedSlot()
    {
        if (isPickingAbilities() && isPickedInPicker)
        {
            return abilityPicker.getAbilityByIndex(pickerPickedIndex);
        }

        if (keyboardPickedColumn >= 0 && keyboardPickedRow >= 0)
        {
            int index = keyboardPickedColumn + keyboardPickedRow * 30;
            return hotbar.getSlotByRawIndex(index);
        }

        return null;
    }

    /**
     * Clears the highlight and both the hotbar and picker pick coordinates. isPickedInPicker is
     * left as it was, because pickNewSlot sets it again.
     */
    private void forgetPick(HotbarIcon pickedSlot)
    {
        if (pickedSlot != null)
        {
            pickedSlot.highlightPicked = false;
        }

        keyboardPickedColumn = -1;
        keyboardPickedRow = -1;
        pickerPickedColumn = -1;
        pickerPickedRow = -1;
        pickerPickedIndex = -1;
    }

    private void forgetPick()
    {
        forgetPick(getPickedSlot());
    }

    /**
     * The earlier pick is dropped first, so at most one slot carries the picked highlight. The
     * pick is then recorded in whichever space, hotbar or picker, the cursor is in.
     */
    private void pickNewSlot(@NotNull HotbarIcon selectedSlot)
    {
        forgetPick();

        isPickedInPicker = isSelectedInPicker;

        if (isPickedInPicker)
        {
            pickerPickedColumn = pickerSelectedColumn;
            pickerPickedRow = pickerSelectedRow;
            pickerPickedIndex = pickerSelectedIndex;
        }
        else
        {
            keyboardPickedColumn = keyboardSelectedColumn;
            keyboardPickedRow = keyboardSelectedRow;
        }

        selectedSlot.highlightPicked = true;
    }

    /**
     * The second confirm of a pick-and-drop. Confirming the picked slot again cancels the pick.
     * Confirming a picker slot moves the pick there. Confirming a hotbar slot either swaps it with
     * a picked hotbar slot or fills it from a picked picker slot, after clearing hotbar slots that
     * already match. Either way the pick is consumed and the icons are rebuilt from the cache.
     */
    private void pickAnotherSlot(@NotNull HotbarIcon selectedSlot, @NotNull HotbarIcon pickedSlot)
    {
        forgetPick(pickedSlot);

        if (pickedSlot == selectedSlot)
        {
            return;
        }

        // Selected slot is in the picker, pick it instead
        if (!selectedSlot.isOnToolbar)
        {
            pickNewSlot(selectedSlot);
            return;
        }

        if (pickedSlot.isOnToolbar)
        {
            HotbarIconContent selectedContent = selectedSlot.content;
            HotbarIconContent pickedContent = pickedSlot.content;

            selectedSlot.content = pickedContent;
            pickedSlot.content = selectedContent;

            saveCachedPosition(selectedSlot);
            saveCachedPosition(pickedSlot);
        }
        else
        {
            hotbar.clearMatching(pickedSlot);
            selectedSlot.content = pickedSlot.content;
            saveCachedPosition(selectedSlot);
        }

        refreshIcons();
    }
}
