/*
 * Builds the "RewardInsight" effect, which adds a stat bonus to the player's reading insight
 * status effect and may then reveal one Knowledge ability whose passive raises a matching
 * attunement. execute resolves the stat from the "key" param and calls rewardStat to add the
 * amount. It then calls discoverAssociatedReadingPassive, which picks and announces at most one
 * ability. The target argument is ignored, and the reward always goes to the player from the game
 * context.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityData;
import dot.data.skills.Skills;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.ReadingInsightActiveStatusEffect;
import dot.engine.component.Entity;
import dot.gui.blinkers.BlinkerService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.player.PlayerExperienceService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static dalrovel.localization.LocalizableText.T;

public class RewardInsight implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RewardInsight", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        Entity player = gameContext.player;

        int amount = params.getInt("amount", 0);
        String key = params.getStr("key", "");
        StatModifierType stat = StatModifierTypes.instance.getSafe(key);
        // An unknown stat key returns false before anything is changed.
        if (stat == null) {
            return false;
        }

        rewardStat(gameContext, player, stat, amount);

        discoverAssociatedReadingPassive(gameContext, player, stat);


        return true;
    }

    private void discoverAssociatedReadingPassive(GameContextService gameContext, Entity player, StatModifierType stat) {
        PlayerExperienceService playerExperienceService = gameContext.playerExperienceService;
        BlinkerService blinkerService = gameContext.blinkerService;

        List<AbilityData> abilities = playerExperienceService.getUndiscoveredAbilities(Skills.Knowledge);


        StatModifierType targetStat;

        // The key is checked for "enalia" before "tyros", so a key that contains both maps to
        // Enalia attunement. Any other key ends here without a discovery.
        if (stat.key.contains("enalia")) {
            targetStat = DefinedStatModifiers.EnaliaAttunement;
        } else if (stat.key.contains("tyros")) {
            targetStat = DefinedStatModifiers.TyrosAttunement;
        } else {
            // no passive to discover
            return;
        }

        // Candidates are undiscovered Knowledge abilities whose passive has at least one modifier
        // of the target stat. They are ordered by the smallest such modifier amount, cast to int.
        // For example, an ability with modifiers 3 and 1.5 sorts by 1, ahead of an ability whose
        // only such modifier is 2.
        List<AbilityData> toDiscover = abilities.stream()
                .filter(x -> x.passive != null)
                .filter(x -> x.passive.modifiers.stream().anyMatch(y -> y.type == targetStat))
                .sorted(Comparator.comparingInt(
                        x -> x.passive.modifiers.stream()
                                .filter(y -> y.type == targetStat)
                                .mapToInt(y -> (int) y.amount)
                                .min()
                                .orElse(Integer.MAX_VALUE)
                ))
                .collect(Collectors.toList());

        if (toDiscover.isEmpty()) {
            // nothing to discover
            return;
        }

        // Each reward discovers only the first candidate. The others stay undiscovered, so later
        // rewards can pick them.
        AbilityData first = toDiscover.get(0);
        playerExperienceService.discoverAbility(first);

        LocalizableText text = T("""
                Your recent study has led you to discover a new ability: %1$s
                [p]
                Visit a study bench to view or unlock this ability.
                """, first.nameText
        );

        // The discovery is announced through the blinker service using the ability's name and the
        // text above.
        blinkerService.showText(first.nameText, text);
    }

    private void rewardStat(GameContextService gameContext, Entity player, StatModifierType stat, int amount) {
        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;

        // All insight bonuses share one "reading_insight" status effect per player. It is created
        // and added on first use, and its modifiers are then changed in place.
        ActiveStatusEffect statusEffect = statusEffectsService.getFirstByKey(player, "reading_insight");
        if (statusEffect == null) {
            statusEffect = new ReadingInsightActiveStatusEffect();
            statusEffectsService.add(player, statusEffect);
        }

        // If a modifier of the same stat already exists, the amount is added to it rather than
        // appended as a second modifier. For example, rewards of 2 and then 3 leave one modifier
        // of 5.
        StatModifier existingModifier = statusEffect.modifiers.stream().filter(x -> x.type == stat).findFirst().orElse(null);
        if (existingModifier != null) {
            existingModifier.amount += amount;
            return;
        }

        statusEffect.modifiers.add(new StatModifier(stat, amount));
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        String key = params.getStr("key", "");
        StatModifierType stat = StatModifierTypes.instance.getSafe(key);
        if (stat == null) {
            return null;
        }
        int amount = params.getInt("amount", 0);


        // An unknown key yields null. Otherwise the text is "+ ", then the amount, then the stat's
        // description.
        return "+ " + amount + " " + stat.description;
    }
}
