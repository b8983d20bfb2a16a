/*
 * Reads monster ability XML and registers each ability as a MonsterAbilityData in AbilityBank
 * under its key. The XML comes from the "modules/" folder or the file cache, depending on
 * GameSettings.outsideLoad. load(MonsterAbilityXml) derives a display name, copies plain values
 * and sets optional flags only when present. It resolves sound packs and the calculator check and
 * reads effects, requirements and special targeting through LoadUtil. readAttacks then appends one
 * AbilityAttack per attack element. The ability is put into the bank only after its attacks are
 * read.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AttackPerTargetModifier;
import dot.data.abilities.MonsterAbilityData;
import dot.data.calculator.CalculatorBank;
import dot.data.debug.GameSettings;
import dot.data.sounds.AbilitySoundPackBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.abilities.AttackPerTargetModifierXml;
import dot.loading.xml.abilities.AttackXml;
import dot.loading.xml.abilities.MonsterAbilitiesXml;
import dot.loading.xml.abilities.MonsterAbilityXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class MonsterAbilitiesFileLoader implements IFileLoader
{
    /**
     * Module-relative path of the XML; null when built with the no-argument constructor.
     */
    private String file;

    public MonsterAbilitiesFileLoader(String file)
    {
        this.file = file;
    }

    /**
     * Leaves file null, which fits callers that pass parsed XML directly to the public
     * load(MonsterAbilityXml) and readAttacks.
     */
    public MonsterAbilitiesFileLoader()
    {
    }

    @Override
    public String getFile()
    {
        return file;
    }

    @Override
    public void load()
    {

        MonsterAbilitiesXml data = null;

        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + file, MonsterAbilitiesXml.class);
        } else
        {
            data = CacheLoadUtil.loadXmlFile(file, MonsterAbilitiesXml.class);
        }
        // The parsed document goes straight on; loadMonsterAbilities iterates monsterAbilities
        // without a null check.
        loadMonsterAbilities(data);
    }

    private void loadMonsterAbilities(MonsterAbilitiesXml monsterAbilitiesXml)
    {
        for (MonsterAbilityXml monsterAbilityXml : monsterAbilitiesXml.monsterAbilities)
        {
            load(monsterAbilityXml);
        }
    }

    /**
     * Static, so it can be used without a loader instance. An explicit name wins; otherwise
     * underscores in the key become spaces before StringUtils capitalizes it, so "fire_bolt"
     * becomes "fire bolt" before capitalizing.
     */
    public static String getMonsterAbilityName(MonsterAbilityXml monsterAbilityXml)
    {
        if (monsterAbilityXml.name != null)
        {
            return monsterAbilityXml.name;
        } else
        {
            return StringUtils.capitalizeString(monsterAbilityXml.key.replaceAll("_", " "));
        }
    }

    public void load(MonsterAbilityXml monsterAbilityXml)
    {
        MonsterAbilityData newMonsterAbility = new MonsterAbilityData();
        newMonsterAbility.key = monsterAbilityXml.key;
        String name = getMonsterAbilityName(monsterAbilityXml);
        newMonsterAbility.name = name;
        // The same derived name also feeds the localizable text, so a key-derived name is what
        // gets localized.
        newMonsterAbility.nameText = LocalizableText.T(name);
        if (monsterAbilityXml.tags != null)
        {
            newMonsterAbility.tags = LoadUtil.readStrings(monsterAbilityXml.tags);
        }
        // Cooldown, chance to use and range are copied without a presence check, unlike the
        // optional settings that follow.
        newMonsterAbility.cooldown = monsterAbilityXml.cooldown;
        newMonsterAbility.chanceToUse = monsterAbilityXml.chanceToUse;
        if (monsterAbilityXml.cost != null)
        {
            newMonsterAbility.energyCost = monsterAbilityXml.cost;
        }
        if (monsterAbilityXml.chanceToUseCalculator != null)
        {
            String chanceToUseCalculator = monsterAbilityXml.chanceToUseCalculator;
            // The calculator lookup is made only for its warning when the key is unknown; its
            // result is discarded and only the key string is stored.
            CalculatorBank.instance.getSafeWithWarning(chanceToUseCalculator);
            newMonsterAbility.chanceToUseCalculator = chanceToUseCalculator;
        }
        newMonsterAbility.range = monsterAbilityXml.range;
        if (monsterAbilityXml.minimumDistance != null)
        {
            newMonsterAbility.minimumDistance = monsterAbilityXml.minimumDistance;
        }

        // Each optional flag below is set only when present, leaving the MonsterAbilityData
        // default otherwise.
        if (monsterAbilityXml.isPlayerOnly != null)
        {
            newMonsterAbility.isPlayerOnly = monsterAbilityXml.isPlayerOnly;
        }
        if (monsterAbilityXml.maximumSelfHealth != null)
        {
            newMonsterAbility.maximumSelfHealth = monsterAbilityXml.maximumSelfHealth;
        }
        if (monsterAbilityXml.changeSprite != null)
        {
            newMonsterAbility.changeSprite = monsterAbilityXml.changeSprite;
        }
        if (monsterAbilityXml.isCreatureOnly != null)
        {
            newMonsterAbility.isCreatureOnly = monsterAbilityXml.isCreatureOnly;
        }
        if (monsterAbilityXml.requiresInPlayerView != null)
        {
            newMonsterAbility.requiresInPlayerView = monsterAbilityXml.requiresInPlayerView;
        }
        if (monsterAbilityXml.requiresTarget != null)
        {
            newMonsterAbility.requiresTarget = monsterAbilityXml.requiresTarget;
        }
        if (monsterAbilityXml.hideHitSplash != null)
        {
            newMonsterAbility.hideHitSplash = monsterAbilityXml.hideHitSplash;
        }
        if (monsterAbilityXml.abilitySoundPack != null)
        {
            // The sound pack is resolved from AbilitySoundPackBank by key while loading.
            newMonsterAbility.soundPack = AbilitySoundPackBank.instance.get(monsterAbilityXml.abilitySoundPack);
        }
        if (monsterAbilityXml.isLunge != null)
        {
            newMonsterAbility.isLunge = monsterAbilityXml.isLunge;
        }
        if (monsterAbilityXml.isSwap != null)
        {
            newMonsterAbility.isSwap = monsterAbilityXml.isSwap;
        }
        if (monsterAbilityXml.endTurn != null)
        {
            newMonsterAbility.endTurn = monsterAbilityXml.endTurn;
        }

        // selfEffects is assigned even when absent in the XML, while nonTargetEffects below keeps
        // its default when missing.
        newMonsterAbility.selfEffects = LoadUtil.readConditionalEffects(monsterAbilityXml.selfEffects);

        if (monsterAbilityXml.requirements != null)
        {
            newMonsterAbility.requirements = LoadUtil.readRequirements(monsterAbilityXml.requirements);
        }

        if (monsterAbilityXml.nonTargetEffects != null)
        {
            newMonsterAbility.nonTargetEffects = LoadUtil.readConditionalEffects(monsterAbilityXml.nonTargetEffects);
        }
        if (monsterAbilityXml.specialTargeting != null)
        {
            // Special targeting is parsed by LoadUtil from its XML element and stored as resolved
            // data.
            newMonsterAbility.specialTargeting = LoadUtil.readMonsterAbilitySpecialTargeting(monsterAbilityXml.specialTargeting);
        }

        // Attacks are appended to the new ability before it is registered under the same key it
        // was given above.
        readAttacks(monsterAbilityXml, newMonsterAbility);
        AbilityBank.instance.put(monsterAbilityXml.key, newMonsterAbility);
    }

    /**
     * Appends to monsterAbility.attacks rather than replacing it, so calling it twice for one
     * ability adds each attack twice. A null or empty attacks array leaves the list as it was.
     */
    public void readAttacks(MonsterAbilityXml monsterAbilityXml, MonsterAbilityData monsterAbility)
    {
        if (monsterAbilityXml.attacks == null)
        {
            return;
        }
        if (monsterAbilityXml.attacks.length == 0)
        {
            return;
        }
        for (AttackXml monsterAbilityAttackXml : monsterAbilityXml.attacks)
        {
            AbilityAttack attack = new AbilityAttack();
            // Count is always copied; every other attack part is read only when its XML element is
            // present, keeping the AbilityAttack default otherwise.
            attack.count = monsterAbilityAttackXml.count;
            if (monsterAbilityAttackXml.animation != null)
            {
                // The animation is resolved from ImageBank by key.
                attack.animation = ImageBank.instance.getAnimation(monsterAbilityAttackXml.animation);
            }
            if (monsterAbilityAttackXml.modifiers != null)
            {
                attack.modifiers = LoadUtil.readModifiers(monsterAbilityAttackXml.modifiers);
            }
            if (monsterAbilityAttackXml.debuffs != null)
            {
                attack.debuffs = LoadUtil.readStatusEffects(monsterAbilityAttackXml.debuffs);
            }
            if (monsterAbilityAttackXml.specialModifiers != null)
            {
                attack.specialModifiers = LoadUtil.readSpecialModifiers(monsterAbilityAttackXml.specialModifiers);
            }
            if (monsterAbilityAttackXml.tileEffects != null)
            {
                attack.tileEffects = LoadUtil.readConditionalEffects(monsterAbilityAttackXml.tileEffects);
            }
            if (monsterAbilityAttackXml.targetEffects != null)
            {
                attack.targetEffects = LoadUtil.readConditionalEffects(monsterAbilityAttackXml.targetEffects);
            }
            if (monsterAbilityAttackXml.originTileEffects != null)
            {
                attack.originTileEffects = LoadUtil.readConditionalEffects(monsterAbilityAttackXml.originTileEffects);
            }
            if (monsterAbilityAttackXml.selfEffects != null)
            {
                attack.selfEffects = LoadUtil.readConditionalEffects(monsterAbilityAttackXml.selfEffects);
            }
            // Once a perTargetModifiers element exists, its special modifiers, modifiers and
            // requirements are each read without their own presence checks.
            if (monsterAbilityAttackXml.perTargetModifiers != null)
            {
                AttackPerTargetModifierXml perTargetModifiersXml = monsterAbilityAttackXml.perTargetModifiers;
                attack.perTargetModifiers = new AttackPerTargetModifier();
                attack.perTargetModifiers.specialModifiers = LoadUtil.readSpecialModifiers(perTargetModifiersXml.specialModifiers);
                attack.perTargetModifiers.modifiers = LoadUtil.readModifiers(perTargetModifiersXml.modifiers);
                attack.perTargetModifiers.requirements = LoadUtil.readRequirements(perTargetModifiersXml.requirements);
            }
            // Attacks are kept in XML order.
            monsterAbility.attacks.add(attack);
        }
    }
}
