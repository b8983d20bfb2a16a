/*
 * Deals a fixed amount of true damage to every living player or creature in the eight tiles around
 * a target. The target's own tile is left out, and entities aligned with the player are spared.
 * The target comes from TriggerUtil, and the amount param is rounded with weightedRound; a result
 * at or below zero ends the effect with no damage. An optional animation param names an animation
 * to draw on each entity that actually took damage. The player is used as the damage source and
 * alignment reference regardless of which entity triggered the effect.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.CombatService;
import dot.combat.HitSplashType;
import dot.data.ImageBank;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.render.AnimationContext;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class DealTrueDamageAdjacent implements ImmediateEffectFactory
{
    public ImmediateEffect create()
    {
        return new ImmediateEffect("DealTrueDamageAdjacent", this);
    }

    public DealTrueDamageAdjacent()
    {
    }

    @Override
    public boolean execute(
        GameContextService gameContextService,
        Entity entity,
        Params params)
    {
        TileMap activeMap = gameContextService.activeMap;

        Entity targetEntity = TriggerUtil.getTarget(gameContextService, entity, params);
        if (targetEntity == null)
        {
            return false;
        }

        MapPosition position = targetEntity.getMapPosition();

        // The area starts one tile up-left of the target and spans 3 by 3; for a target at (5,5)
        // it covers x and y from 4 to 6.
        MapArea area = new MapArea(position.shift(-1, -1), new MapSize(3, 3));
        double amount = params.getDouble("amount", 0.0);

        // Fractional amounts go through weightedRound first; if that yields 0 or less the effect
        // ends and still reports success.
        int intAmount = Utils.weightedRound(amount);

        // Do nothing
        if (intAmount <= 0)
        {
            return true;
        }

        Entity alignmentCharacter = gameContextService.player;
        AnimationContext animation = null;

        String animationName = params.getStr("animation", null);
        if (animationName != null)
        {
            animation = ImageBank.instance.getAnimationSafe(animationName);
            // A missing animation is only logged; damage is still dealt, just without a visual.
            if (animation == null)
            {
                Logger.information("Animation " + animationName + " could not be found");
            }
        }

        Entity[][] occupied = activeMap.occupied;

        // Clamping to 0 and to the map size keeps targets on an edge from indexing outside the
        // occupied grid; the loops stop before x2 and y2.
        int minX = Math.max(0, area.x1());
        int minY = Math.max(0, area.y1());
        int maxX = Math.min(activeMap.width, area.x2());
        int maxY = Math.min(activeMap.height, area.y2());

        for (int x = minX; x < maxX; x++)
        {
            for (int y = minY; y < maxY; y++)
            {

                // The target's own tile is skipped so it never damages itself. Nothing dedupes
                // across cells, so an entity found in more than one cell is damaged once for each.
                if (activeMap.isInBounds(x, y)
                    && !position.isEqualTo(x, y))
                {
                    Entity occupiedEntity = occupied[x][y];

                    if (occupiedEntity != null
                        && !occupiedEntity.isDead())
                    {
                        boolean didDamage = damageEntity(gameContextService, alignmentCharacter, occupiedEntity, intAmount);

                        if (didDamage)
                        {
                            showAnimation(gameContextService, occupiedEntity, animation);
                        }
                    }
                }
            }
        }

        return true;
    }

    private void showAnimation(
        GameContextService gameContextService,
        Entity occupiedEntity,
        AnimationContext animation)
    {
        var entityCreationService = gameContextService.entityCreationService;
        var entityPlacerService = gameContextService.entityPlacerService;
        var player = gameContextService.player;

        // A null animation means none was requested or found, so nothing is drawn.
        if (animation == null)
        {
            return;
        }

        var occupiedSize = occupiedEntity.getMapSize();
        var occupiedPosition = occupiedEntity.getMapPosition();

        var hitAnimation = entityCreationService.createAnimation(animation, player, occupiedPosition, occupiedSize);
        entityPlacerService.placeSimpleEntity(hitAnimation, true);
    }

    private boolean damageEntity(
        GameContextService gameContextService,
        Entity entity,
        Entity occupiedEntity,
        int amount)
    {
        CombatService combatService = gameContextService.combatService;

        // Only players and creatures can be hurt, and anything aligned with the source is skipped.
        // True means damage was dealt and the caller should play the animation.
        if (occupiedEntity.isPlayer() || occupiedEntity.isCreature())
        {
            if (entity.isAligned(occupiedEntity))
            {
                return false;
            }

            // The hit is dealt with a True splash and an unspecified status-effect death cause.
            combatService.dealDamage(occupiedEntity, entity, amount, HitSplashType.True, false, DeathByStatusEffectDamageType.NotSpecified);
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getDescription(GameContextService gameContextService, Params params)
    {
        return null;
    }
}
