/*
 * Adds a shield to an entity that has a life component. The size comes from the first positive
 * parameter, checked in order: enemies_nearby, then amount, then missing_health. Only that one
 * mode applies.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class GiveShield implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("GiveShield", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        LifeComponent lifeComponent = entity.lifeComponent;
        if (lifeComponent == null)
            return false;
        
        // The count of nearby enemies is multiplied by this parameter; for example, enemies_nearby
        // 5 with 3 enemies nearby gives 15 shield, and amount is then ignored.
        int enemies_nearby = params.getInt("enemies_nearby", 0);
        if (enemies_nearby > 0)
        {
            int nearby = service.playerVisionService.nearbyEnemies(1.0);
            service.modifyHealthService.addShield(entity, enemies_nearby * nearby);
            return true;
        }
        
        double amount = params.getDouble("amount", 0);
        if (amount > 0)
        {
            service.modifyHealthService.addShield(entity, amount);
            return true;
        }
        
        // The shield is a fraction of the missing life: total 100, life 60 and missing_health 0.5
        // give 20. When none of the three parameters is positive, no shield is added but true is
        // still returned.
        double missingHealth = params.getDouble("missing_health", 0);
        if (missingHealth > 0)
        {
            double lifeMissing = lifeComponent.getTotalLife() - lifeComponent.getLife();
            amount = lifeMissing * missingHealth;
            service.modifyHealthService.addShield(entity, amount);
        }
        
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        // The text reflects only the "amount" parameter, read as an integer.
        int amount = params.getInt("amount", 0);
        return "Gain " + amount + " shield";
    }

    @Override
    public LocalizableText getDescriptionText(GameContextService service, Params params)
    {
        int amount = params.getInt("amount", 0);
        return LocalizableText.T("Gain %1$s shield", amount);
    }
}
