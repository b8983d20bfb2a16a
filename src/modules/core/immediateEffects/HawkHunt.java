/*
 * While the player carries a "hunted" status effect, each call may spawn a non-hunting hawk near
 * the player, and the chance rises as the hunt runs down. Each precondition returns true without
 * acting: a player entity, a non-overworld outdoor zone, an active hunt, no more than 750 turns
 * left on it, a free spot, and a successful roll. On success the hawk is placed, a quest
 * notification and sound play, and the hunt effect picked here is removed on the game state's next
 * step rather than at once.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class HawkHunt implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("HawkHunt", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        if (!entity.isPlayer())
        {
            Logger.information("Attempt to hawk hunt a non-player entity");
            return true;
        }
        if (service.isOverworld)
            return true;

        if (!service.currentZone.isOutside)
            return true;

        ArrayList<ActiveStatusEffect> statusEffects = service.statusEffectsService.getByKey(service.player,
                "hunted");
        if (statusEffects.isEmpty())
        {
            Logger.information("Attempt to hawk hunt player when no hunt status effect is active");
            return true;
        }

        // the hunt effect with the most turns remaining
        TurnActiveStatusEffect first = statusEffects.stream()
                .map((x) -> (TurnActiveStatusEffect) x)
                .sorted((x, y) -> -(Integer.compare(x.turns, y.turns)))
                .findFirst()
                .orElse(null);
        // The list was checked as non-empty, so findFirst yields a value here; the cast requires
        // every "hunted" effect to be turn-based.
        if (first.turns > 750)
            return true;

        MapZone zone = service.currentZone;
        MapPosition playerPosition = service.player.getMapPosition();
        MapPosition position = service.tileMapService.getValidSpot2(zone.map, playerPosition, 3, 5);
        if (position == null)
        {
            Logger.information("Failed to find a spot to place hawk");
            return true;
        }

        // Each threshold crossed multiplies the base chance by 1.3: 250 turns left gives 0.078,
        // 150 gives 0.1014, and 50 gives about 0.1318, while anything from 300 to 750 stays at
        // 0.06.
        double odds = .06;
        if (first.turns < 300)
            odds *= 1.3;
        if (first.turns < 200)
            odds *= 1.3;
        if (first.turns < 100)
            odds *= 1.3;
        if (!Utils.roll(odds))
            return true;

        Monster hawkNoHunt = MonsterBank.instance.get("hawk_nohunt");
        Entity newEntity = service.entityCreationService.monster(hawkNoHunt, position, null);
        service.entityPlacerService.placeSimpleEntity(newEntity);
        service.notificationService.addMessage(L("The Hawk Returns!"),
                NotificationType.Quest);

        // Removal is queued with onNext, so the status list is untouched during this call; the
        // lambda holds the exact effect chosen above.
        service.gameStateManager.onNext(() -> service.statusEffectsService.remove(entity, first));
        service.soundService.playSound("hawk");

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }
}
