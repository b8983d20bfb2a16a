/*
 * Charges a reputation penalty when the player damages a friendly target outside a battle. Once
 * subscribe registers it on the event bus, each PlayerAttackedEnemyEvent reaches consumeEvent.
 * That method walks a chain of lookups: the attack result, the battle state, the defender's
 * alignment, the controlling faction of the current zone and that faction's reputation zone. It
 * returns at the first missing link. If the defender's alignment is among the zone's friendly
 * alignments, the faction's reputation drops by the damage dealt, capped at 5.
 */
package dot.services.reputation.interaction;

import dot.GameContextService;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.data.OverworldData;
import dot.data.overworldevent.battle.BattleService;
import dot.data.overworldevent.battle.BattleState;
import dot.items.IConsumes;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class PlayerLosesReputationFromCombat implements IConsumes<PlayerAttackedEnemyEvent>, ISubscribes {

    private static final long serialVersionUID = 2013091465075282440L;
    private final GameContextService service;

    public PlayerLosesReputationFromCombat(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerAttackedEnemyEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerAttackedEnemyEvent event) {
        ReputationService reputationService = service.reputationService;
        BattleService battleService = service.battleService;
        OverworldData overworldData = service.overworldData;
        // Setup

        var result = event.attackResult;
        if(result == null)
            return;

        // Only outside of battles
        var state = battleService.getBattleState();
        if(state != BattleState.None)
            return;

        var defender = result.defender;
        if(defender == null)
            return;

        var alignmentComponent = defender.alignmentComponent;
        if(alignmentComponent == null)
            return;

        // Get the data for the current zone
        var overworldLocation = overworldData.getOverworldLocation(service.currentZone);
        if(overworldLocation == null)
            return;

        // Which faction controls this zone
        var faction = overworldLocation.getControllingFaction();
        if(faction == null)
            return;

        // Get the zone for this faction.
        var zone = faction.getReputationZone();
        if(zone == null)
            return;

        // Friendly or hostile area?
        var isFriendly = zone.friendlyAlignments.stream().anyMatch(x -> x.id == alignmentComponent.alignment);
        if(!isFriendly)
            return;

        // The loss is the real damage capped at 5. For example, 12 damage costs 5 points and 3
        // damage costs 3. Zero or negative damage returns early, so no reputation is changed.
        int amount = Math.min(5, result.realDamage);
        if(amount <= 0)
            return;

        // The amount is negated here, so addReputation receives a value between -5 and -1.
        reputationService.addReputation(ReputationActionType.Combat, faction.id, LocalizableText.T("attacking citizens"), -amount);
    }
}
