/*
 * Builds event consumers that recompute the player's stats when items are damaged, equipped,
 * unequipped or enchanted, and when encumbrance, abilities or status effects change. Handlers that
 * touch passives refresh them before the full stat refresh. The turn-complete handler refreshes
 * only when the player has active status effects and a stats component. The enchantment handler
 * refreshes status-effect modifiers and stats, but only for an equipped item.
 */
package dot.interaction;

import dot.GameContextService;
import dot.combat.CombatService;
import dot.combat.RefreshStatsService;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerAbilityUnlearnedEvent;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.interaction.enchantments.events.PlayerItemEnchantedEvent;
import dot.interaction.events.ItemDamagedEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;
import dot.items.events.PlayerEncumberanceStatusChangedEvent;

/**
 * Regulates combat stats responding to changes...
 */
public class CombatStats_Interaction {

    private final GameContextService service;
    private final CombatService combatService;
    private final RefreshStatsService refreshStatsService;


    public CombatStats_Interaction(GameContextService service, RefreshStatsService refreshStatsService, CombatService combatService) {
        this.service = service;
        this.combatService = combatService;
        this.refreshStatsService = refreshStatsService;
    }


    /**
     * Damage, equip and unequip events refresh stats only, without refreshing passives.
     */
    public IConsumes<ItemDamagedEvent> itemDamagedEvent() {

        return new IConsumes<ItemDamagedEvent>() {
            public void consumeEvent(ItemDamagedEvent itemDamagedEvent) {
                refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
            }
        };
    }


    public IConsumes<PlayerEncumberanceStatusChangedEvent> playerEncumberanceStatusChanged() {

        return new IConsumes<PlayerEncumberanceStatusChangedEvent>() {
            public void consumeEvent(PlayerEncumberanceStatusChangedEvent event) {
                // Passives are refreshed first, then the full stats. The same order appears in
                // every handler below that refreshes passives.
                refreshStatsService.refreshPlayerPassives();
                refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
            }
        };

    }

    public IConsumes<PlayerAbilityUnlearnedEvent> playerAbilityUnlearned() {

        return new IConsumes<PlayerAbilityUnlearnedEvent>() {
            public void consumeEvent(PlayerAbilityUnlearnedEvent event) {
                // Unlearning an ability that is not passive triggers no refresh.
                if (event.ability.type.isPassive) {
                    refreshStatsService.refreshPlayerPassives();
                    refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
                }
            }
        };

    }


    public IConsumes<PlayerTurnCompleteEvent> playerTurnComplete() {

        return new IConsumes<PlayerTurnCompleteEvent>() {
            public void consumeEvent(PlayerTurnCompleteEvent event) {
                // This handler runs after every player turn. refreshForStatusEffects filters out
                // the cases that need no refresh.
                refreshForStatusEffects(service.player);
            }
        };

    }

    private void refreshForStatusEffects(Entity entity) {
        StatusEffectComponent statusEffects = entity.statusEffectComponent;
        if (entity.statusEffectComponent == null) {
            return;
        }
        // An empty active-effect list skips the refresh. So does an entity with no status or stats
        // component.
        if (statusEffects.activeStatusEffects.getList().size() <= 0) {
            return;
        }
        StatsComponent stats = entity.statsComponent;
        if (stats == null) {
            return;
        }
        this.refreshStatsService.refreshStats(entity);
    }


    public IConsumes<PlayerAbilityLearnedEvent> playerAbilityLearned() {

        return new IConsumes<PlayerAbilityLearnedEvent>() {
            public void consumeEvent(PlayerAbilityLearnedEvent event) {
                // A null ability also triggers the refresh, the same as a passive one.
                if ((event.ability == null) || event.ability.type.isPassive) {
                    refreshStatsService.refreshPlayerPassives();
                    refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
                }
            }
        };

    }


    public IConsumes<PlayerStatusEffectsUpdateEvent> playerStatusEffectsUpdate() {

        return new IConsumes<PlayerStatusEffectsUpdateEvent>() {
            public void consumeEvent(PlayerStatusEffectsUpdateEvent event) {
                refreshStatsService.refreshPlayerPassives();
                refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
            }
        };

    }

    public IConsumes<ItemUnequipEvent> itemUnequip() {

        return new IConsumes<ItemUnequipEvent>() {
            public void consumeEvent(ItemUnequipEvent event) {
                refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
            }
        };

    }


    public IConsumes<ItemEquipEvent> itemEquip() {

        return new IConsumes<ItemEquipEvent>() {
            public void consumeEvent(ItemEquipEvent event) {
                refreshStatsService.refreshStats(CombatStats_Interaction.this.service.player);
            }
        };

    }

    public IConsumes<PlayerItemEnchantedEvent> playerItemEnchanted() {
        return (event) -> {
            Entity player = this.service.player;
            RefreshStatsService refreshStatsService = this.service.refreshStatsService;

            // The refresh runs only when the event reports the enchanted item as equipped.
            // Status-effect modifiers are refreshed first, then stats.
            if (event.isItemEquipped(this.service, true)) {
                refreshStatsService.refreshStatusEffectModifiers(player);
                refreshStatsService.refreshStats(player);
            }
        };
    }



}
