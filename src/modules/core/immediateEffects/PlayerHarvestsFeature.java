/*
 * Harvests a plant-like map feature for the player. execute checks the item parameters, turns the
 * player toward the feature and, on botany features, may spend the whole interaction on
 * discovering the botany skill or the plant's ability. Otherwise swapSprite replaces the feature
 * with its picked version and schedules regrowth. harvestPlant then rolls for success, adds the
 * items to the inventory and, on failure, calls handleFailure, which may trigger a critical
 * failure effect. Experience is awarded last, based on that result. getBonusHarvestRate feeds both
 * the success roll and the critical-failure chance, so harvest bonuses also make failures milder.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.botany.PlantSpriteRefresher;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.data.dates.WorldTime;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.RefreshHarvestComponent;
import dot.engine.component.StatsComponent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.player.PlayerExperienceService;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.SpriteImage;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

import modules.core.events.PlayerHarvestsFeatureEvent;

/**
 * Holds no fields, so its behavior depends only on the context, entity and params of each call.
 */
public class PlayerHarvestsFeature implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerHarvestsFeature", this);
    }

    @Override
    public boolean execute(GameContextService g, Entity entityToAccept, Params params) {
        PlayerExperienceService playerExperienceService = g.playerExperienceService;

        // harvestItem is required; a missing key logs a warning and returns false before anything
        // happens to the player or the map.
        String harvestItemParam = params.getStr("harvestItem");
        if (harvestItemParam == null) {
            Logger.warning("No harvest item specified");
            return false;
        }

        // Base regrow time in hours, 24 by default; swapSprite shortens it by regrow-speed bonuses
        // and jitters it.
        int refreshHours = params.getInt("refreshHours", 24);

        // An unknown item key also fails early with false, so a misconfigured plant stays
        // untouched.
        ItemData harvestItem = ItemBank.instance.items.get(harvestItemParam);
        if (harvestItem == null) {
            Logger.warning("Harvest item " + harvestItemParam + " does not exist.");
            return false;
        }

        // Optional explicit key of the picked feature; when null, getPickedFeature derives it as
        // the ripe key plus "_picked".
        String harvestFeature = params.getStr("harvestFeature", null);

        // Optional sprite shown after about 70% of the regrow time; null schedules no intermediate
        // stage.
        String almostDoneSprite = params.getStr("almostDoneSprite", null);

        // If not botany features harvested, there will be no botany discovery, no botany XP, etc.
        // For e.g. gremlins
        boolean isBotany = params.getBoolean("isBotany", true);

        EntityMovementService entityMovementService = g.movementService;
        // Facing happens before the botany checks, so the player turns toward the plant even when
        // the interaction ends in a discovery.
        entityMovementService.faceEntity(g.player, entityToAccept.getMapPosition());

        if (isBotany) {
            // Botany experience, discovery, lessons?
            boolean didDiscover = discoverBotany(g);
            // The first harvest of any botany plant only discovers the skill and returns, with no
            // sprite swap, items or experience that time.
            if (didDiscover) return true;

            boolean isBotanyUnlocked = isBotanyUnlocked(g);
            if (isBotanyUnlocked) {
                // Special ability
                boolean didDiscoverAbility = discoverAssociatedAbility(g, harvestItem);
                if (didDiscoverAbility) return true;
            }
        }

        // Now we're harvesting this plant for XP and loot.
        swapSprite(g, harvestItem, entityToAccept, harvestFeature, refreshHours, almostDoneSprite);

        // The plant was already swapped above, so it becomes picked and starts regrowing whether
        // or not this roll succeeds. didHarvest is false both on a failed roll and when the entity
        // has no feature component.
        boolean didHarvest = harvestPlant(g, entityToAccept, harvestItem, params);
        float botanyExperience = (float) params.getDouble("botanyExperience", 0.0);
        // A failed harvest still earns half the botany experience, e.g. 10 becomes 5.
        if (!didHarvest) botanyExperience /= 2f;
        if (isBotany) {
            if (botanyExperience > 0f) {
                LocalizableText experienceReason = playerExperienceService.getHarvestReason(harvestItem, didHarvest);
                // Wisdom is 30% of the final experience, e.g. 5 experience gives 1.5 wisdom.
                float wisdomAmount = botanyExperience * 0.3f;
                playerExperienceService.gainExperienceAndWisdom("botany", botanyExperience,
                        experienceReason, wisdomAmount, LocalizableText.T("harvesting plants"));
            }
        }

        double experienceSurvival = params.getDouble("survivalExperience", 0.0);
        // Survival experience requires a successful harvest and is given even when isBotany is
        // false.
        if (didHarvest && (experienceSurvival > 0.0)) {
            LocalizableText experienceReason = playerExperienceService.getHarvestReason(harvestItem, didHarvest);
            playerExperienceService.gainExperience("survival", experienceSurvival, experienceReason);
        }

        // Returns true once the harvest stage is reached, whatever the roll; only the parameter
        // checks above return false.
        return true;
    }

    /**
     * Runs only after harvestPlant's success roll fails, and ends in one of three outcomes: a
     * silent return, a plain failure, or a critical failure that runs the configured effect.
     */
    private void handleFailure(GameContextService g, Entity entityToAccept, ItemData harvestItem, Params params, double harvestRate) {
        ImmediateEffectService immediateEffectService = g.immediateEffectService;
        OverheadTextService overheadTextService = g.overheadTextService;
        NotificationService notificationService = g.notificationService;
        Entity player = g.player;
        PlayerSkills playerSkills = g.playerSkills;
        SoundService soundService = g.soundService;

        String failEffectParam = params.getStr("critFailureEffect");
        String failText = params.getStr("critFailureText");

        // From this botany level on, a failed harvest has no consequences
        Integer critFailureImmuneLevel = params.getInt("critFailureImmune");
        // A null critFailureImmune means there is no immunity level; when it is set, a botany
        // level at or above it returns without sound or text.
        if (critFailureImmuneLevel != null) {
            int botanyLevel = playerSkills.getSkillLevel(Skills.get("botany"));
            if (botanyLevel >= critFailureImmuneLevel) return;
        }

        // Without a critFailureEffect, every failure is a plain one with just the fail sound.
        if (failEffectParam == null) {
            soundService.playSound("plant_harvest_fail");
            return;
        }

        ImmediateEffect critFailureEffect = ImmediateEffectBank.instance.getSafe(failEffectParam);
        if (critFailureEffect == null) {
            Logger.warning("Immediate effect " + failEffectParam + " does not exist.");
            soundService.playSound("plant_harvest_fail");
            return;
        }

        // The critical chance starts at critFailureChance (default 0.6), drops by the same bonus
        // that raised the success chance, and is scaled by the player's PlantHarvestSafety, e.g.
        // 0.6 - 0.25 = 0.35, times (1 - 0.2) gives 0.28.
        double failChance = params.getDouble("critFailureChance", 0.6);
        double bonusHarvestChance = getBonusHarvestRate(g, entityToAccept, harvestItem);
        failChance -= bonusHarvestChance;

        StatsComponent playerStats = player.statsComponent;
        double plantHarvestSafety = playerStats.getTotal("PlantHarvestSafety");
        failChance *= (1.0 - plantHarvestSafety);

        // A roll that misses the critical chance is an ordinary failure, with overhead text and
        // the normal fail sound.
        if (!Utils.roll(failChance)) {
            // Failed but no crit failure
            overheadTextService.createOverheadText(L("Failed to harvest"));
            soundService.playSound("plant_harvest_fail");
            return;
        }

        // The effect runs on the player entity but is passed the plant's coordinates as xPosition
        // and yPosition.
        MapPosition position = entityToAccept.getMapPosition();
        Params failureParams = new Params();
        failureParams.add("xPosition", position.x);
        failureParams.add("yPosition", position.y);
        immediateEffectService.execute(critFailureEffect, player, failureParams);

        soundService.playSound("plant_harvest_fail_critical");

        // critFailureText is optional; it is parsed as XML localizable text and shown as a warning
        // notification.
        if (failText != null) {
            LocalizableText textText = StringUtils.loadXmlLocalizableText(failText);
            String text = L(textText);
            notificationService.addMessage(text, NotificationType.Warning);
        }
    }

    /**
     * A plant counts as identified when its stat key names a known stat modifier type and the
     * player's total for it is above zero; an unknown stat means not identified.
     */
    private boolean isIdentified(GameContextService g, ItemData harvestItem) {
        String statKey = PlantSpriteRefresher.itemToStatKey(harvestItem);
        StatModifierType stat = StatModifierTypes.instance.getSafe(statKey);
        if (stat == null) return false;

        double canIdentify = g.player.statsComponent.getTotal(statKey);
        if (canIdentify <= 0) return false;
        return true;
    }

    /**
     * Replaces the ripe feature entity with a picked one at the same position and gives it a
     * RefreshHarvestComponent holding the ripe feature and the tick at which it regrows.
     */
    private void swapSprite(GameContextService g, ItemData harvestItem, Entity entityToAccept, String swapFeature, int refreshHours, String almostDoneSprite) {
        EntityPlacerService entityPlacerService = g.entityPlacerService;
        EntityCreationService entityCreationService = g.entityCreationService;

        // Swap sprite.
        Feature pickedFeature = getPickedFeature(entityToAccept, swapFeature);
        // With no feature component or no picked feature, the original entity stays in place and
        // no regrowth is scheduled.
        if (pickedFeature == null) return;

        Entity newFeature = entityCreationService.feature(pickedFeature, entityToAccept.getMapPosition());

        boolean isIdentified = isIdentified(g, harvestItem);
        // Unidentified plants get the item's alternative sprite if the ImageBank has it; otherwise
        // the picked feature's own sprite is kept.
        if (!isIdentified) {
            // Set special sprite for plants that the player hasn't sufficiently botanized.
            String pickedSprite = PlantSpriteRefresher.itemToSpriteKey(harvestItem, true, false);

            SpriteImage sprite = ImageBank.instance.getSpriteImageSafe(pickedSprite);
            if (sprite != null) newFeature.imageRenderComponent.setImage(sprite);
        }
        // else the default will be shown, which is the picked feature's sprite

        double regrowSpeedBonus = g.player.statsComponent.getTotal(DefinedStatModifiers.PlantPickRegrowSpeed);
        // The regrow bonus divides the base time, e.g. 24 hours with a 0.5 bonus gives 16.
        refreshHours = calculateNewRegrowTime(refreshHours, regrowSpeedBonus);

        Feature ripeFeature = entityToAccept.featureComponent.feature;
        // Built from the current tick count, so the hours are added to a separate WorldTime and
        // not to g.worldTime.
        WorldTime currentTime = WorldTime.create(g.worldTime.getTimeInTicks());

        // Random jitter between 90% and 105% of the hours, e.g. 16 becomes 14.4 to 16.8 before
        // weighted rounding to whole hours.
        double refreshHoursShifted = Utils.randDouble(refreshHours * 0.9, refreshHours * 1.05);
        refreshHours = Utils.weightedRound(refreshHoursShifted);

        currentTime.addHours(refreshHours);
        long refreshTimeStamp = currentTime.getTimeInTicks();
        newFeature.refreshLootComponent = new RefreshHarvestComponent(ripeFeature, refreshTimeStamp);

        if (almostDoneSprite != null) {
            // The almost-done stage uses 70% of the unrounded jittered hours, e.g. 16.0 gives 11.2
            // before rounding.
            int almostDoneHours = Utils.weightedRound(refreshHoursShifted * 0.7);
            WorldTime almostDoneTime = WorldTime.create(g.worldTime.getTimeInTicks());
            almostDoneTime.addHours(almostDoneHours);
            long almostDoneTimeStamp = almostDoneTime.getTimeInTicks();
            newFeature.refreshLootComponent.almostDoneDate = almostDoneTimeStamp;
            newFeature.refreshLootComponent.almostDoneSprite = almostDoneSprite;
        }

        // The old entity is removed before the new one is placed on the same position, and its
        // event reference is carried over to the picked feature.
        entityPlacerService.removeEntity(entityToAccept);
        if (entityToAccept.eventReferenceComponent != null) {
            newFeature.eventReferenceComponent = entityToAccept.eventReferenceComponent;
        }

        entityPlacerService.placeSimpleEntity(newFeature);
    }

    /**
     * Divides the base by 1 + bonus and clamps the result to at least one hour before weighted
     * rounding, e.g. base 2 with bonus 3 gives 0.5, clamped to 1.
     */
    private int calculateNewRegrowTime(double baseTime, double regrowSpeedBonus) {
        double value = baseTime / (1.0 + regrowSpeedBonus);
        value = Math.max(1.0, value);
        return Utils.weightedRound(value);
    }

    /**
     * An explicit swapFeature wins; otherwise the key is the ripe feature's key in lower case plus
     * "_picked", e.g. "Elderberry" gives "elderberry_picked". Returns null when there is no
     * feature component.
     */
    private Feature getPickedFeature(Entity entityToAccept, String swapFeature) {
        FeatureComponent featureComponent = entityToAccept.featureComponent;
        if (featureComponent == null) return null;
        if (swapFeature != null) return Feature.getSafe(swapFeature);

        String pickedFeatureKey = featureComponent.feature.key.toLowerCase() + "_picked";
        return Feature.getSafe(pickedFeatureKey);
    }

    /**
     * Extra success chance, added to baseRate in harvestPlant and subtracted from the
     * critical-failure chance in handleFailure. It sums HarvestChance, one tag bonus and 0.25 for
     * the plant's unlocked ability, e.g. 0.1 + 0.05 + 0.25 = 0.4.
     */
    private double getBonusHarvestRate(GameContextService g, Entity entityToAccept, ItemData harvestItem) {
        PlayerAbilities playerAbilities = g.playerAbilities;
        StatsComponent playerStats = g.player.statsComponent;

        double harvestRate = 0.0;

        FeatureComponent featureComponent = entityToAccept.featureComponent;
        if (featureComponent == null) return 0.0;

        harvestRate += playerStats.getTotal("HarvestChance");

        // Mushrooms and flowers
        Feature feature = featureComponent.feature;
        ArrayList<String> tags = feature.tags;

        // Because of the else-if, a feature tagged both mushroom and flower gets only the mushroom
        // bonus.
        if (tags.contains("mushroom")) {
            harvestRate += playerStats.getTotal("MushroomHarvestChance");
        } else if (tags.contains("flower")) {
            harvestRate += playerStats.getTotal("FlowerHarvestChance");
        }

        // Associated ability
        String isIdentified = PlantSpriteRefresher.itemToAbilityKey(harvestItem);
        // The ability key is derived from the item; an unlocked plant ability adds a flat 0.25.
        if (playerAbilities.isAbilityUnlocked(isIdentified)) {
            harvestRate += 0.25;
        }

        return harvestRate;
    }

    /**
     * Chance of one extra item. Unlike the harvest bonus, the mushroom and flower chances are
     * added independently, so a feature with both tags gets both.
     */
    private double getDoublingChance(GameContextService g, Entity entityToAccept, ItemData harvestItem) {
        PlayerAbilities playerAbilities = g.playerAbilities;
        StatsComponent playerStats = g.player.statsComponent;

        FeatureComponent featureComponent = entityToAccept.featureComponent;
        if (featureComponent == null) return 0.0;

        double doublingChance = 0.0;
        Feature feature = featureComponent.feature;
        ArrayList<String> tags = feature.tags;
        if (tags.contains("mushroom")) {
            doublingChance += playerStats.getTotal("MushroomDuplicateChance");
        }
        if (tags.contains("flower")) {
            doublingChance += playerStats.getTotal("FlowerDuplicateChance");
        }

        return doublingChance;
    }

    /**
     * Rolls baseRate (default 1.0) plus the bonus harvest rate. On success it builds the amount
     * from baseAmount plus random bonuses and adds one item stack to the inventory. Returns false
     * without any message when the entity has no feature component, and false after notifying when
     * the roll fails.
     */
    private boolean harvestPlant(GameContextService g, Entity entityToAccept, ItemData harvestItem, Params params) {
        Entity player = g.player;
        StatsComponent playerStats = g.player.statsComponent;
        NotificationService notificationService = g.notificationService;
        OverheadTextService overheadTextService = g.overheadTextService;
        PlayerAbilities playerAbilities = g.playerAbilities;
        PlayerInventory playerInventory = g.playerInventory;
        SoundService soundService = g.soundService;

        FeatureComponent featureComponent = entityToAccept.featureComponent;
        if (featureComponent == null) return false;

        int amount = params.getInt("baseAmount", 1);

        // Chance for one extra item
        double doublingChance = getDoublingChance(g, entityToAccept, harvestItem);

        double bonusHarvestRate = getBonusHarvestRate(g, entityToAccept, harvestItem);

        // Check for fails
        final double baseHarvestRate = params.getDouble("baseRate", 1.0);
        double harvestRate = baseHarvestRate + bonusHarvestRate;
        if (!Utils.roll(harvestRate)) {
            // Failed to harvest
            int percent = (int) (harvestRate * 100.0);
            String message = L("Failed to harvest (%1$s%%).",
                    GameContextService.LocalizationDescription.__description__("""
                            %1$s the probability of successful harvest in percents, e.g. "65".
                            E.g. "Failed to harvest (65%).".
                            """), percent);
            notificationService.addMessage(message, NotificationType.Standard);
            // The failure message is sent first; handleFailure may then add a critical effect on
            // top.
            handleFailure(g, entityToAccept, harvestItem, params, harvestRate);
            return false;
        }

        // Doubling adds at most one extra item.
        if (Utils.roll(doublingChance)) amount += 1;

        // Ability
        boolean giveBonus = playerAbilities.isAbilityUnlocked("efficient_forager");

        // Berries
        boolean isBerry = harvestItem.key.equals("berry");
        // Only the item keyed exactly "berry" gets this random extra and, later, the elderberry
        // bonus roll; efficient_forager adds a second random extra for it.
        if (isBerry) {
            amount += Utils.randInt(0, 1);
            if (giveBonus) {
                amount += Utils.randInt(0, 2);
            }
        }

        // The remaining extras need efficient_forager: cactus fruit, strawberry and mulberry are
        // matched by item, gremlin_mossyrock by feature key.
        if (giveBonus) {
            boolean isCactus = harvestItem.is("cactus_fruit");
            if (isCactus) {
                amount += Utils.randInt(1, 2);
            }

            boolean isOtherBerry = harvestItem.is("strawberry") || harvestItem.is("mulberry");
            if (isOtherBerry) {
                amount += Utils.randInt(0, 2);
            }

            // Other foragers
            Feature feature = featureComponent.feature;
            String featureKey;
            // A null feature yields a null key, which the constant-first equals below treats as no
            // match.
            if (feature != null) {
                featureKey = feature.key;
            } else {
                featureKey = null;
            }
            boolean isOtherForager = "gremlin_mossyrock".equals(featureKey);
            if (isOtherForager) {
                amount += Utils.randInt(0, 1);
            }
        }

        // All units go in as one stack, and a single PlayerHarvestsFeatureEvent is fired with it.
        InventoryItem item = new InventoryItem(new ItemStack(harvestItem, amount));
        playerInventory.addItem(item);
        EventBus.fire(new PlayerHarvestsFeatureEvent(item));

        String message = L("Harvested %1$s %2$s.",
                GameContextService.LocalizationDescription.__description__("""
                        %1$s is the number of items harvested, e.g. "1".
                        
                        %2$s is the name of the plant, e.g. "Elderberry".
                        
                        E.g. "Harvested 1 Elderberry.".
                        """), amount, harvestItem.nameText);
        notificationService.addMessage(message, NotificationType.Standard);

        String overhead = "+" + amount + " " + L(harvestItem.nameText);
        overheadTextService.createOverheadText(overhead);

        // Bonus berries
        if (isBerry) {
            // The bonus elderberry comes after the main stack's messages, so it is reported
            // separately.
            handleBerryBonus(g);
        }

        soundService.playSound("plant_harvest_01");

        return true;
    }

    /**
     * Grants one elderberry with chance 0.1 + 0.026 per botany level, plus 0.25 with
     * efficient_forager, e.g. level 5 gives 0.23, or 0.48 with the ability.
     */
    private void handleBerryBonus(GameContextService g) {
        NotificationService notificationService = g.notificationService;
        OverheadTextService overheadTextService = g.overheadTextService;
        PlayerAbilities playerAbilities = g.playerAbilities;
        PlayerInventory playerInventory = g.playerInventory;
        PlayerSkills playerSkills = g.playerSkills;

        int botanyLevel = playerSkills.getSkillLevel(Skills.get("botany"));
        double bonus = 0.1 + botanyLevel * 0.026;

        boolean giveBonus = playerAbilities.isAbilityUnlocked("efficient_forager");
        if (giveBonus) bonus += 0.25;

        if (Utils.roll(bonus)) {
            ItemData bonusItem = ItemBank.instance.getSafe("elderberry");
            InventoryItem item = new InventoryItem(bonusItem);
            playerInventory.addItem(item);
            EventBus.fire(new PlayerHarvestsFeatureEvent(item));

            String message = L("Harvested %1$s %2$s.",
                    GameContextService.LocalizationDescription.__description__("""
                            %1$s is the number of items harvested, e.g. "1".
                            
                            %2$s is the name of the plant, e.g. "Elderberry".
                            
                            E.g. "Harvested 1 Elderberry.".
                            """), 1, bonusItem.nameText);
            notificationService.addMessage(message, NotificationType.Standard);

            String overhead = "+1 " + L(bonusItem.nameText);
            overheadTextService.createOverheadText(overhead);
        }
    }

    /**
     * Checks unlocked, which is a separate state from discovered; discoverBotany only marks
     * discovery.
     */
    private boolean isBotanyUnlocked(GameContextService g) {
        PlayerSkills playerSkills = g.playerSkills;
        SkillData skill = Skills.get("botany");
        return playerSkills.isUnlocked(skill);
    }

    /**
     * Returns true only the first time, after discovering the skill; execute treats that as the
     * whole interaction.
     */
    private boolean discoverBotany(GameContextService g) {
        PlayerExperienceService playerExperienceService = g.playerExperienceService;
        PlayerSkills playerSkills = g.playerSkills;

        SkillData skill = Skills.get("botany");
        boolean isDiscovered = playerSkills.isDiscovered(skill);
        if (isDiscovered) return false;

        playerExperienceService.discoverSkill(skill);
        return true;
    }

    /**
     * Returns true only when the plant's ability exists, is neither discovered nor unlocked, and
     * has just been added to the discovered set. A missing or already known ability returns false
     * and lets the harvest go ahead.
     */
    private boolean discoverAssociatedAbility(GameContextService g, ItemData harvestItem) {
        NotificationService notificationService = g.notificationService;
        OverheadTextService overheadTextService = g.overheadTextService;
        PlayerAbilities playerAbilities = g.playerAbilities;

        // Special ability
        String abilityKey = PlantSpriteRefresher.itemToAbilityKey(harvestItem);
        AbilityData ability = AbilityBank.instance.getSafe(abilityKey);
        if (ability == null) return false;

        boolean isDiscovered = playerAbilities.isAbilityDiscovered(ability.key);
        if (isDiscovered) return false;

        boolean isUnlocked = playerAbilities.isAbilityUnlocked(ability.key);
        if (isUnlocked) return false;

        playerAbilities.discoveredAbilities.add(ability);

        // The learned event is fired even though the ability is only added to the discovered set
        // here, not unlocked.
        EventBus.fire(new PlayerAbilityLearnedEvent(ability));

        // Tell the player precisely what ability was discovered.
        String message = L("You discover the %1$s plant.",
                GameContextService.LocalizationDescription.__description__("""
                        %1$s is the name of the plant, e.g. "Nerine".
                        E.g. "You discover the Nerine plant.".
                        """), harvestItem.nameText);
        notificationService.addMessage(message, NotificationType.Standard);

        String overhead = L("%1$s discovered",
                GameContextService.LocalizationDescription.__description__("""
                        %1$s is the name of the plant, e.g. "Nerine".
                        E.g. "Nerine discovered".
                        """), harvestItem.nameText);
        overheadTextService.createOverheadText(overhead);

        return true;
    }

    @Override
    public String getDescription(GameContextService g, Params params) {
        // Fixed label for this effect; params are not read.
        return JavaScanner.M("Harvest plant");
    }
}
