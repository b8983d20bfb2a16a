/*
 * Defines the Inept status effect for using a weapon below its mastery requirement. The
 * constructor formats the requirement, the player's level and the required skill's localized name
 * into the description. It then derives accuracy and damage penalties from the gap between
 * requirement and level, each growing linearly up to a cap.
 */
package modules.core.statusEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.skills.SkillData;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class WeaponClumsinessActiveStatusEffect extends ActiveStatusEffect {

    private static final long serialVersionUID = -2215591767051276713L;

    public WeaponClumsinessActiveStatusEffect(double weaponMasteryRequirement,
                                              double weaponMasteryLevel, SkillData requiredSkill) {
        icon = "status_weapon_clumsy";
        key = "weapon_clumsiness";
        color = new Color(12871702);
        name = JavaScanner.M("Inept");
        nameText = LocalizableText.T(name);
        statusType = JavaScanner.M("Status Effect");

        String requirementText = Utils.displayRound(weaponMasteryRequirement);
        String playerLevelText = Utils.displayRound(weaponMasteryLevel);
        // requiredSkill must be non-null, because its nameText is read here.
        String requiredSkillNameText = GameContextService.L(requiredSkill.nameText);

        String descriptionPattern = JavaScanner.M("You lack the required mastery to use your weapon effectively.\n[p]\nWeapon requires %1$s mastery to be used effectively, your mastery is %2$s.\n[p]\n" +
                "Mastery is your level in [b]%3$s[/b], which rises as you fight with that weapon type. It has no cap,\n" +
                "and is separate from your character level. Below the requirement, Accuracy and Damage suffer, and\n" +
                "fall further the bigger the gap.\n");

        // description is formatted right away, while descriptionText gets the pattern and the same
        // three arguments; the pattern uses positional %1$s to %3$s, so the order must stay
        // requirement, level, skill name.
        description = StringUtils.format(descriptionPattern, requirementText, playerLevelText, requiredSkillNameText);
        descriptionText = LocalizableText.T(descriptionPattern, requirementText, playerLevelText, requiredSkillNameText);

        modifiers = new ArrayList<>();

        double missingLevels = weaponMasteryRequirement - weaponMasteryLevel;
        // With requirement 10 and level 7 the gap is 3, which gives an accuracy penalty of min(50,
        // 4 + 6) = 10 and a damage penalty of min(0.5, 0.08 + 0.12) = 0.20. Accuracy reaches its
        // cap at a gap of 23, damage at a gap of 10.5.
        double accuracyPenaltyPercent = Math.min(50, 4 + missingLevels * 2);
        double damagePenaltyPercent = Math.min(0.5, 0.08 + missingLevels * 0.04);

        // Both penalties are negated so that the stored modifiers lower Accuracy and Damage.
        modifiers.add(DefinedStatModifiers.Accuracy.of(-accuracyPenaltyPercent));
        modifiers.add(DefinedStatModifiers.Damage.of(-damagePenaltyPercent));
    }
}
