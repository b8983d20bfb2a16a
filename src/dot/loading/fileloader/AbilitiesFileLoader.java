/*
 * Builds ability definitions from parsed XML and registers each one in AbilityBank under its XML
 * key. load reads a file, either from a "modules/" path or through the XML cache, and then
 * loadAbility processes each entry in order. An entry may start as a copy of an ability loaded
 * earlier, so the optional XML fields only overwrite values they supply. The ability's type
 * decides which typed section is built: passive, toggle, target, stance or immediate. After that,
 * status effects and attacks are read for every ability. Side tables such as TriggerDefinitionBank
 * and StatusEffectBank are filled while the abilities are read, and default XP rewards come from
 * energy cost, cooldown and skill flags.
 */
package dot.loading.fileloader;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityImmediate;
import dot.data.abilities.AbilityPassive;
import dot.data.abilities.AbilityPerkData;
import dot.data.abilities.AbilityStance;
import dot.data.abilities.AbilityStanceExtender;
import dot.data.abilities.AbilityStanceExtenderType;
import dot.data.abilities.AbilityTargetShape;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.AbilityToggle;
import dot.data.abilities.AbilityTypes;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.AutoSelfTargeting;
import dot.data.abilities.targetting.LungeTargeting;
import dot.data.abilities.targetting.RotationTargeting;
import dot.data.abilities.targetting.shapes.Rotated1LineTargetShape;
import dot.data.abilities.targetting.shapes.Rotated3LineTargetShape;
import dot.data.abilities.targetting.shapes.RotatedSquareTargetShape;
import dot.data.calculator.CalculatorBank;
import dot.data.dynamicvalues.DynamicValue;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.data.sounds.AbilitySoundPackBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.triggers.ActiveTrigger;
import dot.interaction.triggers.TriggerDefinition;
import dot.interaction.triggers.TriggerDefinitionBank;
import dot.interaction.triggers.TriggerUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.ModifierXml;
import dot.loading.xml.abilities.AbilitiesXml;
import dot.loading.xml.abilities.AbilityXml;
import dot.loading.xml.abilities.AoeTargetingXml;
import dot.loading.xml.abilities.AttackSpecialModifierXml;
import dot.loading.xml.abilities.AttackXml;
import dot.loading.xml.abilities.AutoSelfTargetingXml;
import dot.loading.xml.abilities.ExtenderXml;
import dot.loading.xml.abilities.ImmediateInfoXml;
import dot.loading.xml.abilities.LungeTargetingXml;
import dot.loading.xml.abilities.PassiveXml;
import dot.loading.xml.abilities.PerkInfoXml;
import dot.loading.xml.abilities.RotationInfoXml;
import dot.loading.xml.abilities.StanceAbilityXml;
import dot.loading.xml.abilities.TargetInfoXml;
import dot.loading.xml.abilities.TargetSelectionAreaXml;
import dot.loading.xml.abilities.TargetTargetAreaXml;
import dot.loading.xml.abilities.ToggleAbilityXml;
import dot.loading.xml.items.StatusEffectXml;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import static dot.data.debug.GameSettings.outsideLoad;
import static dot.deployment.localization.JavaScanner.M;
import static dot.loading.filecache.CacheLoadUtil.loadXmlFile;
import static dot.loading.loaders.LoadUtil.convertToConditional;
import static dot.loading.loaders.LoadUtil.loadColor;
import static dot.loading.loaders.LoadUtil.parseTileEffectLine;
import static dot.loading.loaders.LoadUtil.readAllowedTargets;
import static dot.loading.loaders.LoadUtil.readAttackModifiers;
import static dot.loading.loaders.LoadUtil.readConditionalEffects;
import static dot.loading.loaders.LoadUtil.readDebuffs;
import static dot.loading.loaders.LoadUtil.readImmediateEffects;
import static dot.loading.loaders.LoadUtil.readPerTargetModifiers;
import static dot.loading.loaders.LoadUtil.readRequirements;
import static dot.loading.loaders.LoadUtil.readStrings;
import static dot.loading.loaders.LoadUtil.readTriggers;
import static dot.loading.loaders.LoadUtil.readUnlockInfo;
import static dot.loading.loaders.LoadUtil.readUseTime;
import static dot.loading.loaders.LoadUtil.readXpGain;
import static dalrovel.StringUtils.isEqual;
import static dalrovel.StringUtils.loadXmlLocalizableText;
import static dalrovel.StringUtils.loadXmlText;
import static dalrovel.StringUtils.readXmlOutside;

/**
 * Loads one abilities file per instance, or takes an already parsed AbilitiesXml when built with
 * the no-argument constructor.
 */
public class AbilitiesFileLoader implements IFileLoader {

    /**
     * Path of the abilities file, relative to the loader's root; when outsideLoad is set it is
     * resolved under "modules/".
     */
    private String file;

    public AbilitiesFileLoader(String file) {
        this.file = file;
    }

    /**
     * Leaves file null, so this instance should be driven through load(AbilitiesXml) rather than
     * load().
     */
    public AbilitiesFileLoader(){}

    @Override
    public String getFile() {
        return file;
    }

    /**
     * Picks the source by the static outsideLoad setting, then hands the parsed root to
     * loadAbilities; the path differs only by the "modules/" prefix.
     */
    @Override
    public void load() {
        AbilitiesXml data = null;
        if (outsideLoad) {
            data = readXmlOutside("modules/" + file, AbilitiesXml.class);
        } else {
            data = loadXmlFile(file, AbilitiesXml.class);
        }
        loadAbilities(data);
    }

    /**
     * Entry point for callers that already hold a parsed AbilitiesXml, skipping file reading
     * entirely.
     */
    public void load(AbilitiesXml abilitiesXml) {
        loadAbilities(abilitiesXml);
    }

    /**
     * Abilities are processed strictly in file order, so an entry naming a clone must come after
     * the ability it copies, or be loaded by an earlier file, for the AbilityBank lookup to find
     * it.
     */
    private void loadAbilities(AbilitiesXml abilitiesXml) {
        for(AbilityXml abilityXml : abilitiesXml.abilities)
            loadAbility(abilityXml);
    }

    /**
     * Builds one AbilityData, fills it from the XML fields that are present, builds the section
     * matching its type, then registers it. Fields absent from the XML keep either the defaults of
     * a fresh AbilityData or the values copied from the clone source.
     */
    public void loadAbility(AbilityXml abilityXml) {
        AbilityData newAbility = new AbilityData();
        // With a clone key the fresh object is discarded and replaced by a copy of the banked
        // ability, so every later null check means "inherit from the clone".
        if (abilityXml.clone != null) {
            AbilityData cloneAbility = AbilityBank.instance.get(abilityXml.clone);
            newAbility = cloneAbility.copy();
        }

        // The raw name and its localizable form are set together, so they stay consistent when
        // either is overridden.
        if (abilityXml.name != null) {
            newAbility.name = abilityXml.name;
            newAbility.nameText = LocalizableText.T(abilityXml.name);
        }

        if (abilityXml.key != null)
            newAbility.key = abilityXml.key;

        // A supplied tag list replaces the inherited tags as a whole; it is not merged with them.
        if (abilityXml.tags != null)
            newAbility.tags = readStrings(abilityXml.tags);

        if (abilityXml.icon != null)
            newAbility.icon = abilityXml.icon;

        if (abilityXml.tagline != null) {
            newAbility.tagLine = loadXmlText(abilityXml.tagline);
            newAbility.tagLineText = loadXmlLocalizableText(abilityXml.tagline);
        }

        // A perk block always builds a new AbilityPerkData, replacing any perk info copied from a
        // clone. The localization key is the perk type followed by the "_::_trait" suffix.
        PerkInfoXml perkInfoXml = abilityXml.perkInfo;
        if (perkInfoXml != null) {
            AbilityPerkData perkInfo = new AbilityPerkData();
            perkInfo.type = perkInfoXml.type;
            perkInfo.typeText = LocalizableText.T(perkInfoXml.type + "_::_trait",
                    GameContextService.LocalizationValue.__value__(perkInfoXml.type));
            newAbility.perkInfo = perkInfo;
        }

        if (abilityXml.unlockInfo != null)
            newAbility.unlockInfo = readUnlockInfo(abilityXml.unlockInfo);

        if (abilityXml.isSkillBonus != null)
            newAbility.isSkillBonus = abilityXml.isSkillBonus;

        if (abilityXml.description != null) {
            newAbility.description = loadXmlText(abilityXml.description);
            newAbility.descriptionText = loadXmlLocalizableText(abilityXml.description);
        }

        // Both lists are rebuilt together and null entries are skipped in both, so index i of
        // extraTexts and of extraTextTexts refers to the same source string. For example, the
        // input {"a", null, "b"} gives two entries in each list.
        if (abilityXml.extraTexts != null) {
            newAbility.extraTexts = new ArrayList<String>();
            newAbility.extraTextTexts = new ArrayList<LocalizableText>();

            for (String extraTextXml : abilityXml.extraTexts) {
                if (extraTextXml == null)
                    continue;
                String textXml = loadXmlText(extraTextXml);
                newAbility.extraTexts.add(textXml);

                LocalizableText textTextXml = loadXmlLocalizableText(extraTextXml);
                newAbility.extraTextTexts.add(textTextXml);
            }
        }

        // The bank lookup's result is discarded; only the name is stored, so the calculator is
        // resolved again wherever it is used.
        if (abilityXml.costCalculator != null) {
            String costCalculator = abilityXml.costCalculator;
            // validates that the calculator exists
            CalculatorBank.instance.getSafeWithWarning(costCalculator);
            newAbility.costCalculator = costCalculator;
        }

        if(abilityXml.overridesAbilitiesDisabled != null)
            newAbility.overridesAbilitiesDisabled = abilityXml.overridesAbilitiesDisabled;

        // The value "none" is treated like an absent skill, so it leaves the skill as it was
        // (null, or the clone's skill) and does not clear it.
        if (abilityXml.skill != null && !abilityXml.skill.equals("none"))
            newAbility.skill = Skills.get(abilityXml.skill);

        if (abilityXml.cooldown != null)
            newAbility.cooldown = abilityXml.cooldown;

        if (abilityXml.hideHitSplash != null)
            newAbility.hideHitSplash = abilityXml.hideHitSplash;

        if (abilityXml.isFriendly != null)
            newAbility.isFriendly = abilityXml.isFriendly;

        // The type may come from the XML or from the clone; if neither supplies one, loading stops
        // with an exception, because every branch below reads newAbility.type.
        if (abilityXml.type != null)
            newAbility.type = AbilityTypes.Get(abilityXml.type);

        if (newAbility.type == null)
            throw new RuntimeException("Ability " + abilityXml.key + " has no type!");

        if (abilityXml.abilitySoundPack != null)
            newAbility.soundPack = AbilitySoundPackBank.instance.get(abilityXml.abilitySoundPack);

        // An explicit subType always wins; otherwise an inherited subType is kept, and only when
        // none exists is it derived from the type as "Passives" or "Abilities".
        if(abilityXml.subType != null)
            newAbility.subType = abilityXml.subType;
        else
        {
            if(newAbility.subType == null)
            {
                if(newAbility.type.isPassive)
                    newAbility.subType = M("Passives");
                else
                    newAbility.subType = M("Abilities");
            }
        }

        // cost sets a fixed energy cost and dynamicCost a DynamicValue; both may be set, since
        // neither clears the other.
        if (abilityXml.cost != null)
            newAbility.energyCost = abilityXml.cost;

        if (abilityXml.dynamicCost != null)
            newAbility.dynamicEnergyCost = DynamicValue.Get(abilityXml.dynamicCost);

        if (abilityXml.color != null)
            newAbility.color = loadColor(abilityXml.color);

        if (abilityXml.requirements != null)
            newAbility.requirements = readRequirements(abilityXml.requirements);

        // Passive dispatch uses the type's isPassive flag, while the other four compare the type
        // directly, so which typed section gets built depends only on the final type, even when it
        // is inherited.
        if (newAbility.type.isPassive)
            readPassive(abilityXml, newAbility);

        if (newAbility.type == AbilityTypes.Toggle)
            readToggle(abilityXml, newAbility);

        if (newAbility.type == AbilityTypes.Target)
            readTarget(abilityXml, newAbility);

        if (newAbility.type == AbilityTypes.Stance)
            readStance(abilityXml, newAbility);

        if (newAbility.type == AbilityTypes.Immediate)
            readImmediate(abilityXml, newAbility);

        // These run last so that name, icon, color and the typed sections are already final;
        // readStatusEffects copies the name, icon and color into effects that lack them.
        readStatusEffects(abilityXml, newAbility);
        readAttacks(abilityXml, newAbility);

        // The bank key is the XML key, which is the key later clone references and AbilityBank
        // lookups use.
        AbilityBank.instance.put(abilityXml.key, newAbility);
    }

    /**
     * A missing immediateInfo leaves the immediate section untouched, which for a clone means the
     * copied one is kept; otherwise a new AbilityImmediate replaces it.
     */
    private void readImmediate(AbilityXml abilityXml, AbilityData newAbility) {
        ImmediateInfoXml immediateInfoXml = abilityXml.immediateInfo;
        if (immediateInfoXml == null)
            return;
        newAbility.immediate = new AbilityImmediate();

        if (immediateInfoXml.effects != null) {
            ArrayList<ConditionalImmediateEffect> conditionalEffects = readConditionalEffects(immediateInfoXml.effects);
            newAbility.immediate.conditionalEffects.addAll(conditionalEffects);
        }

        // An explicit XP gain wins; only when readXpGain yields null is the default computed, and
        // that default is skipped for abilities without a skill.
        newAbility.immediate.xpGain = readXpGain(immediateInfoXml.xpGain);
        if (newAbility.immediate.xpGain == null)
            setDefaultImmediateAbilityXp(newAbility);

        if (immediateInfoXml.animation != null)
            newAbility.immediate.animation = ImageBank.instance.getAnimation(immediateInfoXml.animation);

        // Use time is read unconditionally, so readUseTime also receives null when the XML gives
        // no abilityUseTime.
        newAbility.immediate.useTime = readUseTime(immediateInfoXml.abilityUseTime);
    }

    /**
     * Builds a fresh AbilityStance from stanceInfo; with no stanceInfo the existing stance, for
     * example a cloned one, is kept.
     */
    private void readStance(AbilityXml ability, AbilityData newAbility) {
        StanceAbilityXml stanceInfoXml = ability.stanceInfo;
        if (stanceInfoXml == null)
            return;

        newAbility.stance = new AbilityStance();

        // turns is copied directly from the XML, with no inheritance check.
        newAbility.stance.turns = stanceInfoXml.turns;

        newAbility.stance.extenders = readExtenders(stanceInfoXml.extenders);

        newAbility.stance.modifiers = readModifiers(stanceInfoXml.modifiers, newAbility);

        // Both the conditional effects list and the plain immediate-effects list end up in the
        // same conditionalEffects list: the plain references are wrapped as conditionals first,
        // and the effects are appended after the conditional ones.
        if (stanceInfoXml.effects != null) {
            ArrayList<ConditionalImmediateEffect> conditionals = readConditionalEffects(stanceInfoXml.effects);
            newAbility.stance.conditionalEffects.addAll(conditionals);
        }

        if (stanceInfoXml.immediateEffects != null) {
            ArrayList<ImmediateEffectReference> immediateEffects = readImmediateEffects(stanceInfoXml.immediateEffects);
            ArrayList<ConditionalImmediateEffect> conditionals = convertToConditional(immediateEffects);
            newAbility.stance.conditionalEffects.addAll(conditionals);
        }

        // exitActions and xpGain are read even when their XML arrays are null; the null XP result
        // is what later triggers the default.
        newAbility.stance.exitActions = readConditionalEffects(stanceInfoXml.exitActions);
        newAbility.stance.xpGain = readXpGain(stanceInfoXml.xpGain);

        // The stance keeps trigger definitions rather than active triggers, and each definition is
        // also registered by key in TriggerDefinitionBank; a later definition with the same key
        // replaces the earlier one there.
        ArrayList<TriggerDefinition> triggerDefinitions = readTriggers(stanceInfoXml.triggers);
        newAbility.stance.triggers = triggerDefinitions;
        for (TriggerDefinition trigger : triggerDefinitions)
            TriggerDefinitionBank.instance.put(trigger.key, trigger);

        // The default uses the ability's own skill, cost and cooldown (through its replaces
        // chain), so these must all be loaded before the typed sections run, as loadAbility does.
        if (newAbility.stance.xpGain == null)
            setDefaultStanceAbilityXp(newAbility);

        StatusEffectXml postStanceStatusEffect = stanceInfoXml.postStanceStatusEffect;
        if (postStanceStatusEffect != null)
            newAbility.stance.postStanceStatusEffect = LoadUtil.readStatusEffect(postStanceStatusEffect);

    }

    /**
     * A target block always builds a new TileSelectionTarget. The target type picks either the
     * shape-object loader or the older shape/size/distance loader, and the effect lists and flags
     * below apply in both cases.
     */
    private void readTarget(AbilityXml abilityXml, AbilityData newAbility) {
        TargetInfoXml targetInfo = abilityXml.targetInfo;
        if (targetInfo == null)
            return;
        newAbility.target = new TileSelectionTarget();

        newAbility.target.type = AbilityTargetType.Get(targetInfo.type);

        // Only these four types use newTargetLoad; any other target type falls back to
        // oldTargetLoad and its shape/size/distance fields.
        if (newAbility.target.type == AbilityTargetType.TileSelection
                || newAbility.target.type == AbilityTargetType.RotationSelection
                || newAbility.target.type == AbilityTargetType.Lunge
                || newAbility.target.type == AbilityTargetType.AutoSelf)
            newTargetLoad(newAbility, targetInfo);
        else
            oldTargetLoad(newAbility, targetInfo);

        // Effects are appended to the lists already held by the new TileSelectionTarget; target,
        // post-target and jump effects stay in separate lists.
        if (targetInfo.effects != null) {
            ArrayList<ConditionalImmediateEffect> conditionalEffects = readConditionalEffects(targetInfo.effects);
            newAbility.target.conditionalEffects.addAll(conditionalEffects);
        }

        if (targetInfo.postTargetEffects != null) {
            ArrayList<ConditionalImmediateEffect> postTargetEffects = readConditionalEffects(targetInfo.postTargetEffects);
            newAbility.target.postTargetEffects.addAll(postTargetEffects);
        }

        if (targetInfo.jumpEffects != null) {
            ArrayList<ConditionalImmediateEffect> conditionalEffects = readConditionalEffects(targetInfo.jumpEffects);
            newAbility.target.conditionalJumpEffects.addAll(conditionalEffects);
        }

        newAbility.target.xpGain = readXpGain(targetInfo.xpGain);
        if (newAbility.target.xpGain == null)
            setDefaultTargetAbilityXp(newAbility);

        // A missing usesAmmo is written as false explicitly, unlike isJump and isSwap, which keep
        // the TileSelectionTarget defaults when absent.
        if (targetInfo.usesAmmo == null)
            newAbility.target.usesAmmo = false;
        else
            newAbility.target.usesAmmo = targetInfo.usesAmmo;

        newAbility.target.useTime = readUseTime(targetInfo.abilityUseTime);

        if (targetInfo.isJump != null)
            newAbility.target.isJump = targetInfo.isJump;

        if (targetInfo.isSwap != null)
            newAbility.target.isSwap = targetInfo.isSwap;
    }

    /**
     * Gives a stance with no explicit XP the standard XP for the ability's skill; without a skill
     * the stance's xpGain stays null.
     */
    private void setDefaultStanceAbilityXp(AbilityData newAbility) {
        if (newAbility.skill == null)
            return;
        AbilityXpGain xpGain = new AbilityXpGain();
        xpGain.amount = calcAbilityXpStandard(newAbility);
        xpGain.skill = newAbility.skill;
        newAbility.stance.xpGain = xpGain;
    }

    /**
     * Same rule as for stances, written into the immediate section.
     */
    private void setDefaultImmediateAbilityXp(AbilityData newAbility) {
        if (newAbility.skill == null)
            return;
        AbilityXpGain xpGain = new AbilityXpGain();
        xpGain.amount = calcAbilityXpStandard(newAbility);
        xpGain.skill = newAbility.skill;
        newAbility.immediate.xpGain = xpGain;
    }

    /**
     * Toggles get a smaller default than the other types: the cooldown is ignored, the result is
     * divided by 15, and weapon-mastery skills get no default at all.
     */
    private void setDefaultToggleAbilityXp(AbilityData newAbility) {
        if (newAbility.skill == null)
            return;

        if (newAbility.skill.isWeaponMastery)
            return;

        // If the ability replaces another one, the default is never lower than the replaced
        // ability's XP. For example, if calcAbilityXpCustom gives 1.5, the default is 0.1, and a
        // replaced ability worth 0.4 raises the result to 0.4.
        double replacesAmount = 0.0;
        AbilityData replaces = newAbility.getReplaces();
        if (replaces != null) {
            AbilityXpGain xpGain = replaces.getXpGain();
            if (xpGain != null)
                replacesAmount = xpGain.amount;
        }
        double defaultAmount = calcAbilityXpCustom(newAbility.energyCost, 0, newAbility.skill) / 15.0;
        double amount = Math.max(defaultAmount, replacesAmount);
        AbilityXpGain xpGain = new AbilityXpGain();
        xpGain.amount = amount;
        xpGain.skill = newAbility.skill;
        newAbility.toggle.xpGain = xpGain;
    }

    /**
     * Same rule as for stances, written into the target section.
     */
    private void setDefaultTargetAbilityXp(AbilityData newAbility) {
        if (newAbility.skill == null)
            return;
        AbilityXpGain xpGain = new AbilityXpGain();
        xpGain.amount = calcAbilityXpStandard(newAbility);
        xpGain.skill = newAbility.skill;
        newAbility.target.xpGain = xpGain;
    }

    /**
     * Computes XP from the root of the replaces chain, so an upgraded ability is rated by its base
     * ability's cost, cooldown and skill. The result is then raised to the directly replaced
     * ability's XP if that is higher.
     */
    private double calcAbilityXpStandard(AbilityData newAbility) {
        AbilityData rootAbility = newAbility.getReplacesRoot();
        double energyCost = rootAbility.energyCost;
        int cooldown = rootAbility.cooldown;
        SkillData skill = rootAbility.skill;
        double standardAmount = calcAbilityXpCustom(energyCost, cooldown, skill);
        // replacesAmount stays 0.0 when nothing is replaced or the replaced ability has no XP
        // gain, so Math.max then just returns the standard amount.
        double replacesAmount = 0.0;
        AbilityData replaces = newAbility.getReplaces();
        if (replaces != null) {
            AbilityXpGain xpGain = replaces.getXpGain();
            if (xpGain != null)
                replacesAmount = xpGain.amount;
        }
        return Math.max(standardAmount, replacesAmount);
    }

    /**
     * XP is a base of 0.5 plus an energy-cost term and a cooldown term, scaled down for
     * weapon-mastery and magic skills. skill must not be null here.
     */
    private double calcAbilityXpCustom(double energyCost, int cooldown, SkillData skill) {
        double baseXp = 0.5;
        // The energy-cost share is delegated to Utils.approachMax with 15 and 0.02 as its
        // arguments.
        double energyCostXp = Utils.approachMax(15, 0.02, energyCost);
        double cooldownXp = 0;
        // Cooldowns of 0 or 1 add nothing; above that each extra turn adds 0.05, capped at 5. For
        // example, cooldown 11 gives 0.05 * 10 = 0.5, and the cap is reached at cooldown 101.
        if (cooldown > 1)
            cooldownXp = Math.min(5, 0.05 * (cooldown - 1));
        double amount = baseXp + energyCostXp + cooldownXp;
        // The two multipliers stack, so a skill flagged both ways keeps about 0.33 * 0.33 ≈ 0.109
        // of the amount. The float literal widens to a double slightly above 0.33.
        if (skill.isWeaponMastery)
            amount *= 0.33f;
        if (skill.isMagicSkill)
            amount *= 0.33f;
        return amount;
    }

    /**
     * Handles target types outside the four shape-object types, using a named shape, a shape size
     * and a distance.
     */
    private void oldTargetLoad(AbilityData newAbility, TargetInfoXml targetInfo) {
        if (targetInfo.shape != null) {
            newAbility.target.shape = AbilityTargetShape.Get(targetInfo.shape.type);
            newAbility.target.shapeSize = targetInfo.shape.size;
        }
        if (targetInfo.distance != null)
            newAbility.target.distance = targetInfo.distance;

        // A size of 0, whether from the XML or from no shape block at all, is raised to 1, so the
        // stored shape size is never 0.
        if (newAbility.target.shapeSize == 0)
            newAbility.target.shapeSize = 1;
    }

    /**
     * Reads an optional tile effect, then builds exactly one targeting object. The blocks are
     * checked in a fixed order (rotation, lunge, auto-self, area), and the first one present wins;
     * the later ones are ignored.
     */
    private void newTargetLoad(AbilityData newAbility, TargetInfoXml targetInfoXml) {
        if (targetInfoXml.tileEffect != null)
            newAbility.target.targetTileEffect = parseTileEffectLine(targetInfoXml.tileEffect);

        RotationInfoXml rotationInfoXml = targetInfoXml.rotationTargeting;
        // Rotation targeting takes its shape from a string name plus a Params bag. An unrecognised
        // name leaves targetShape unset, but the RotationTargeting is still stored.
        if (rotationInfoXml != null) {
            RotationTargeting rotationTileTargeting = new RotationTargeting();

            rotationTileTargeting.allowedTargets = readAllowedTargets(rotationInfoXml.allowTargets);

            if (rotationInfoXml.fourDirectionOnly != null)
                rotationTileTargeting.fourDirectionOnly = rotationInfoXml.fourDirectionOnly;

            String shapeStr = rotationInfoXml.shape;
            Params params = LoadUtil.readParams(rotationInfoXml.params);
            // The 3-line shape takes a fixed length (default 1), an optional calculator name for
            // the length and a stop-at-first-target flag (default false).
            if (isEqual(shapeStr, "3line")) {
                int length = params.getInt("length", 1);
                String calculatedLength = params.getStr("calculatedLength", null);
                boolean shouldStopAtFirstTarget = params.getBoolean("stopAtFirstTarget", false);
                // The calculator is looked up only to check the name; the shape stores the name
                // and resolves it itself.
                if (calculatedLength != null)
                    CalculatorBank.instance.getSafeWithWarning(calculatedLength);

                rotationTileTargeting.targetShape = new Rotated3LineTargetShape(length, calculatedLength, shouldStopAtFirstTarget);
            } else if (isEqual(shapeStr, "1line")) {
                int length = params.getInt("length", 1);
                boolean shouldStopAtFirstTarget = params.getBoolean("stopAtFirstTarget", false);
                rotationTileTargeting.targetShape = new Rotated1LineTargetShape(length, shouldStopAtFirstTarget);
            } else if (isEqual(shapeStr, "rotated_square")) {
                int width = params.getInt("width", 1);
                int height = params.getInt("height", 1);
                int distance = params.getInt("distance", 1);
                rotationTileTargeting.targetShape = new RotatedSquareTargetShape(width,height, distance);
            }
            newAbility.target.rotationTargeting = rotationTileTargeting;
            // The early return is what makes rotation take priority over any lunge, auto-self or
            // area block in the same XML.
            return;
        }

        LungeTargetingXml lungeInfoXml = targetInfoXml.lungeTargeting;
        // Lunge targeting needs a selectionArea; its shape and allowed targets come from that
        // block, and isRear and targetAdjacent keep their defaults unless given.
        if (lungeInfoXml != null) {
            LungeTargeting lungeTargeting = new LungeTargeting();
            TargetSelectionAreaXml targetAreaXml = lungeInfoXml.selectionArea;

            lungeTargeting.selectionAreaShape = LoadUtil.readTargetShape(targetAreaXml.type, targetAreaXml.params);
            lungeTargeting.selectionAreaAllowedTargets = readAllowedTargets(targetAreaXml.allowTargets);

            if (lungeInfoXml.isRear != null)
                lungeTargeting.isRear = lungeInfoXml.isRear;

            if (lungeInfoXml.targetAdjacent != null)
                lungeTargeting.targetAdjacent = lungeInfoXml.targetAdjacent;

            newAbility.target.lungeTargeting = lungeTargeting;
            return;
        }

        AutoSelfTargetingXml autoSelfInfoXml = targetInfoXml.autoSelfTargeting;
        // Auto-self targeting reads only a target area: a shape plus allowed targets, with no
        // selection area.
        if (autoSelfInfoXml != null) {
            AutoSelfTargeting autoSelfTargeting = new AutoSelfTargeting();
            TargetTargetAreaXml targetAreaXml = autoSelfInfoXml.targetArea;

            autoSelfTargeting.targetAreaShape = LoadUtil.readTargetShape(targetAreaXml.type, targetAreaXml.params);
            autoSelfTargeting.targetAreaAllowedTargets = readAllowedTargets(targetAreaXml.allowTargets);

            newAbility.target.autoSelfTargeting = autoSelfTargeting;
            return;
        }

        AoeTargetingXml aoeTargetingXml = targetInfoXml.aoeTargeting;
        // Area targeting has two shapes: a selection area where the target is chosen, and a target
        // area that is affected around it.
        if (aoeTargetingXml != null) {

            AoeTargeting tileTargeting = new AoeTargeting();

            TargetSelectionAreaXml selectionAreaXml = aoeTargetingXml.selectionArea;
            tileTargeting.selectionAreaShape = LoadUtil.readTargetShape(selectionAreaXml.type, selectionAreaXml.params);
            tileTargeting.selectionAreaAllowedTargets = LoadUtil.readAllowedTargets(selectionAreaXml.allowTargets);

            TargetTargetAreaXml targetAreaXml = aoeTargetingXml.targetArea;
            tileTargeting.targetAreaShape = LoadUtil.readTargetShape(targetAreaXml.type, targetAreaXml.params);
            // When the target area gives no allowed targets, it reuses the selection area's list
            // object, so both fields refer to the same list.
            if (targetAreaXml.allowTargets != null)
                tileTargeting.targetAreaAllowedTargets = LoadUtil.readAllowedTargets(targetAreaXml.allowTargets);
            else
                tileTargeting.targetAreaAllowedTargets = tileTargeting.selectionAreaAllowedTargets;

            if (aoeTargetingXml.fromCenter != null)
                tileTargeting.fromCenter = aoeTargetingXml.fromCenter;

            if (aoeTargetingXml.cycleEmpty != null)
                tileTargeting.cycleEmpty = aoeTargetingXml.cycleEmpty;

            newAbility.target.aoeTargeting = tileTargeting;
        }
    }

    /**
     * Unlike the other typed sections, a toggle with no toggleInfo is an error unless a clone
     * already supplied a toggle.
     */
    private void readToggle(AbilityXml abilityXml, AbilityData newAbility) {
        ToggleAbilityXml toggleInfo = abilityXml.toggleInfo;
        if (toggleInfo == null) {
            if (newAbility.toggle == null)
                throw new RuntimeException("Toggle ability " + abilityXml.name + " missing toggle attribute");
            return;
        }

        // The toggle is attached to the ability before its modifiers and XP are read, because
        // setDefaultToggleAbilityXp writes into newAbility.toggle.
        AbilityToggle toggle = new AbilityToggle();
        newAbility.toggle = toggle;
        toggle.modifiers = readModifiers(toggleInfo.modifiers, newAbility);

        newAbility.toggle.xpGain = readXpGain(toggleInfo.xpGain);
        if (newAbility.toggle.xpGain == null)
            setDefaultToggleAbilityXp(newAbility);

        if (toggleInfo.description != null) {
            newAbility.toggle.description = loadXmlText(toggleInfo.description);
            newAbility.toggle.descriptionText = loadXmlLocalizableText(toggleInfo.description);
        }

        if (toggleInfo.actionText != null) {
            newAbility.toggle.actionText = loadXmlText(toggleInfo.actionText);
            newAbility.toggle.actionTextText = loadXmlLocalizableText(toggleInfo.actionText);
        }

        // Toggles store active triggers built from the definitions and also register each
        // definition by key in TriggerDefinitionBank.
        String[] triggersXml = toggleInfo.triggers;
        if (triggersXml != null) {
            ArrayList<TriggerDefinition> triggerDefinitions = readTriggers(triggersXml);
            ArrayList<ActiveTrigger> triggers = TriggerUtil.createActiveTriggers(triggerDefinitions);
            toggle.triggers.addAll(triggers);
            for (TriggerDefinition trigger : triggerDefinitions)
                TriggerDefinitionBank.instance.put(trigger.key, trigger);
        }

        // Off and on effects are appended to the new toggle's own lists and kept apart, so they
        // can run on switching off and on respectively.
        String[] offEffectsXml = toggleInfo.offEffects;
        if (offEffectsXml != null) {
            ArrayList<ConditionalImmediateEffect> effects = readConditionalEffects(offEffectsXml);
            toggle.offEffects.addAll(effects);
        }

        String[] onEffectsXml = toggleInfo.onEffects;
        if (onEffectsXml != null) {
            ArrayList<ConditionalImmediateEffect> effects = readConditionalEffects(onEffectsXml);
            toggle.onEffects.addAll(effects);
        }
    }

    /**
     * Builds the passive section. It is public, so it also covers a call for an ability whose type
     * is not passive, in which case a missing passiveInfo creates nothing.
     */
    public void readPassive(AbilityXml abilityXml, AbilityData ability) {

        PassiveXml passiveInfo = abilityXml.passiveInfo;
        // Without passiveInfo, a passive ability still ends up with a non-null, empty
        // AbilityPassive unless a clone already provided one.
        if (passiveInfo == null) {
            if (ability.passive == null && ability.type.isPassive) {
                AbilityPassive passive = new AbilityPassive();
                ability.passive = passive;
            }
            return;
        }

        // With passiveInfo, a new AbilityPassive replaces any inherited one; each list comes from
        // its own XML array.
        AbilityPassive passive = new AbilityPassive();

        passive.modifiers = readModifiers(passiveInfo.modifiers, ability);
        passive.onHitDebuffs = readDebuffs(passiveInfo.onHitDebuffs);
        passive.perTargetModifiers = readPerTargetModifiers(passiveInfo.perTargetModifiers);
        passive.attackModifiers = readAttackModifiers(passiveInfo.attackModifiers);
        passive.triggers = new ArrayList<ActiveTrigger>();


        // Passive triggers are converted to active triggers here; passive.triggers was initialised
        // just above, so it is an empty list when no triggers are given.
        String[] triggersXml = passiveInfo.triggers;
        if (triggersXml != null) {
            ArrayList<TriggerDefinition> triggerDefinitions = readTriggers(triggersXml);
            ArrayList<ActiveTrigger> triggers = TriggerUtil.createActiveTriggers(triggerDefinitions);
            passive.triggers.addAll(triggers);
        }

        ability.passive = passive;
    }

    /**
     * Reads the status effects declared inside the ability and registers each one by key in
     * StatusEffectBank; a null array adds nothing.
     */
    public void readStatusEffects(AbilityXml abilityXml, AbilityData ability) {
        if (abilityXml.statusEffects == null)
            return;
        ArrayList<StatusEffectDefinition> statusEffects = LoadUtil.readStatusEffects(abilityXml.statusEffects);
        for (StatusEffectDefinition statusEffect : statusEffects) {
            // Effects that omit a name, localized name, icon or color take the ability's values,
            // so short definitions display as the ability itself.
            if (statusEffect.name == null)
                statusEffect.name = ability.name;

            if (statusEffect.nameText == null)
                statusEffect.nameText = ability.nameText;

            if (statusEffect.icon == null)
                statusEffect.icon = ability.icon;

            if (statusEffect.color == null)
                statusEffect.color = ability.color;

            // Each modifier is linked back to the owning ability, matching what readModifiers does
            // for the ability's own modifiers.
            for (StatModifier modifier : statusEffect.modifiers)
                modifier.ability = ability;

            // Registration is by the effect's key, so a later effect with the same key replaces
            // the earlier one in the bank.
            StatusEffectBank.instance.put(statusEffect.key, statusEffect);
        }
    }

    /**
     * A null or empty attacks array leaves ability.attacks as it was, for example the clone's
     * list. Any other array replaces it with a new list holding one AbilityAttack per entry, in
     * file order.
     */
    public void readAttacks(AbilityXml abilityXml, AbilityData ability) {
        if (abilityXml.attacks == null)
            return;

        if(abilityXml.attacks.length == 0)
            return;

        ability.attacks = new ArrayList<AbilityAttack>();
        for (AttackXml abilityAttackXml : abilityXml.attacks) {
            AbilityAttack attack = new AbilityAttack();
            // count is always copied; every other attack field is set only when present and
            // otherwise keeps the AbilityAttack default.
            attack.count = abilityAttackXml.count;

            if(abilityAttackXml.animation != null)
                attack.animation = ImageBank.instance.getAnimation(abilityAttackXml.animation);
            if(abilityAttackXml.hideWeaponAnimation != null)
                attack.hideWeaponAnimation = abilityAttackXml.hideWeaponAnimation;
            if(abilityAttackXml.singleAnimation != null)
                attack.singleAnimation = abilityAttackXml.singleAnimation;

            // Attack modifiers go through the local readModifiers, so they too carry a
            // back-reference to the ability.
            if(abilityAttackXml.modifiers != null)
                attack.modifiers = readModifiers(abilityAttackXml.modifiers, ability);
            if(abilityAttackXml.debuffs != null)
                attack.debuffs = LoadUtil.readStatusEffects(abilityAttackXml.debuffs);
            if(abilityAttackXml.specialModifiers != null)
                attack.specialModifiers = readSpecialModifiers(abilityAttackXml.specialModifiers);

            if(abilityAttackXml.tileEffects != null)
                attack.tileEffects = readConditionalEffects(abilityAttackXml.tileEffects);
            if(abilityAttackXml.originTileEffects != null)
                attack.originTileEffects = readConditionalEffects(abilityAttackXml.originTileEffects);
            if(abilityAttackXml.targetEffects != null)
                attack.targetEffects = readConditionalEffects(abilityAttackXml.targetEffects);
            if(abilityAttackXml.selfEffects != null)
                attack.selfEffects = readConditionalEffects(abilityAttackXml.selfEffects);

            if(abilityAttackXml.perTargetModifiers != null)
                attack.perTargetModifiers = readPerTargetModifiers(abilityAttackXml.perTargetModifiers);
            ability.attacks.add(attack);
        }
    }

    /**
     * Converts each entry to a typed modifier with its amount; a null array gives an empty list
     * rather than null.
     */
    private ArrayList<AbilityAttackSpecialModifier> readSpecialModifiers(AttackSpecialModifierXml[] specialModifiersXml) {
        if (specialModifiersXml == null)
            return new ArrayList<>();
        ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
        for (AttackSpecialModifierXml specialModifierXml : specialModifiersXml) {
            AbilityAttackSpecialModifier specialModifier = new AbilityAttackSpecialModifier();
            specialModifier.type = AbilityAttackSpecialModifierType.Get(specialModifierXml.type);
            specialModifier.amount = specialModifierXml.amount;
            specialModifiers.add(specialModifier);
        }
        return specialModifiers;
    }

    /**
     * Builds the stance's extenders with amount, type and params; a null array gives an empty
     * list, so stance.extenders is never null after readStance.
     */
    private ArrayList<AbilityStanceExtender> readExtenders(ExtenderXml[] extendersXml) {
        if (extendersXml == null)
            return new ArrayList<>();
        ArrayList<AbilityStanceExtender> extenders = new ArrayList<>();
        for (ExtenderXml extenderXml : extendersXml) {
            AbilityStanceExtender extender = new AbilityStanceExtender();
            extender.amount = extenderXml.amount;
            extender.type = AbilityStanceExtenderType.Get(extenderXml.type);
            extender.params = LoadUtil.readParams(extenderXml.params);
            extenders.add(extender);
        }
        return extenders;
    }

    /**
     * Wraps LoadUtil.readModifiers and stamps the owning ability on each result. A null array
     * gives an empty list, so callers can iterate the result without a null check.
     */
    private ArrayList<StatModifier> readModifiers(ModifierXml[] modifiersXml, AbilityData ability) {
        if (modifiersXml == null)
            return new ArrayList<StatModifier>();
        ArrayList<StatModifier> modifiers = LoadUtil.readModifiers(modifiersXml);
        for (StatModifier modifier : modifiers)
            modifier.ability = ability;
        return modifiers;
    }

}
