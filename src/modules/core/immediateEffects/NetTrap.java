/*
 * Springs a net trap on the entity that stepped on it. An attack is made from a throwaway trap
 * entity on the target's tile, carrying an 8-turn "net_trap" status that disables movement and
 * mobility. CombatService._performAttack runs the attack and returns an AttackResult, which
 * decides whether a hit splash is placed. A notification is logged for players and nearby targets
 * either way, and a creature target that is dead after the attack is removed. execute returns
 * false only when the target is already dead.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class NetTrap implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("NetTrap", this);
    }

    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        CombatService combatService = gameContext.combatService;
        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;
        NotificationService notificationService = gameContext.notificationService;

        if (target.isDead()) {
            return false;
        }

        AbilityModifiersFlat abilityModifiers = new AbilityModifiersFlat();

        ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.AlwaysHit, 0));
        specialModifiers.add(new AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType.EffectsOnly, 0));

        ArrayList<StatusEffectDefinition> statusEffectDefinitions = new ArrayList<>();

        // The status definition is built fresh on every trigger and is the only entry in the list
        // passed to the attack. The target resists it through PhysicalWarding. While it lasts, for
        // 8 turns, MovementDisabled and MobilityDisabled are both set to 1.
        StatusEffectDefinition statusEffectDefinition = new StatusEffectDefinition();
        String name = JavaScanner.M("Net Trap");
        statusEffectDefinition.name = name;
        statusEffectDefinition.nameText = LocalizableText.T(name);
        statusEffectDefinition.key = "net_trap";
        statusEffectDefinition.turns = 8;
        statusEffectDefinition.icon = "status_beartrap";
        statusEffectDefinition.color = new Color(0x88650F);
        statusEffectDefinition.resistedBy = DefinedStatModifiers.PhysicalWarding;
        statusEffectDefinition.modifiers.add(DefinedStatModifiers.MovementDisabled.of(1));
        statusEffectDefinition.modifiers.add(DefinedStatModifiers.MobilityDisabled.of(1));

        statusEffectDefinitions.add(statusEffectDefinition);

        // The trap entity has stats, position, status effect and feature components, and sits on
        // the target's own tile. It exists only to act as the attacker in this call.
        Entity tempEntity = new Entity();
        tempEntity.statsComponent = new StatsComponent();
        tempEntity.mapSpatialComponent = new MapSpatialComponent();
        tempEntity.mapSpatialComponent.position = target.getMapPosition().toVector();
        tempEntity.statusEffectComponent = new StatusEffectComponent();
        tempEntity.featureComponent = new FeatureComponent();
        tempEntity.featureComponent.feature = new Feature(JavaScanner.M("Net Trap"), 0, 0);
        
        // abilityModifiers is empty, so no flat stat changes are added to this attack; the special
        // modifiers and the status definition list are what it carries.
        AttackResult results = combatService._performAttack(tempEntity, target, null, null, abilityModifiers, statusEffectDefinitions, specialModifiers);

        // The message is logged before damage is checked, so it appears even when the attack deals
        // no damage.
        logTrapHit(notificationService, target);

        if (results.realDamage > 0) {
            // The splash is flagged as a crit only when critResult is
            // AttemptedDebuffResult.Applied.
            Entity hitAnimation = gameContext.entityCreationService.hitSplash(target, results.realDamage, results.getHitSplashType(), results.critResult == AttemptedDebuffResult.Applied);
            entityPlacerService.placeSimpleEntity(hitAnimation, true);
        }
        
        // Only creatures go through killEntity, with "net trap" as the cause.
        if (target.isDead() && target.isCreature()) {
            entityPlacerService.killEntity(target, null, LocalizableText.T("net trap"));
        }
        return true;
    }

    /**
     * Players always get the second-person message. Other targets are named only when isNearby is
     * true, and distant non-player targets produce no message at all.
     */
    private void logTrapHit(NotificationService notificationService, Entity target) {
        boolean isNearby = target.isNearby();
        boolean isPlayer = target.isPlayer();
        if (isNearby || isPlayer) {
            String formatString;
            if (isPlayer) {
                formatString = GameContextService.L("Net Trap ensnares you.");
            } else {
                formatString = GameContextService.L("Net Trap ensnares %1$s.", target.getNameText());
            }
            notificationService.addMessage(formatString, NotificationType.Combat);
        }
    }

    public String getDescription(GameContextService gameContext, Params params) {
        return JavaScanner.M("Net Trap");
    }
}
