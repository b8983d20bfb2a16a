/*
 * Holds an item's definition as public fields and derives answers from them: sort order, stat
 * totals, type and tag checks, tier, price, consumability and which sprite option to draw. Type
 * checks, the skill getters and sorting read itemType, so it must be set before any of them is
 * used. Stat lookups match modifiers by type key, and getStatWithWeaponBonuses builds on getStat.
 * getSpriteOption reads spriteOptions first and falls back to the deprecated single-sprite fields
 * through defaultSpriteOption. copy assigns each field by hand, so a new field needs its own line
 * there.
 */
package dot.data.items;

import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.skills.SkillData;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.stances.StanceData;
import dot.data.stancesprites.StanceSpriteData;
import dot.data.weaponbonuses.WeaponBonus;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.render.AnimationContext;

import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.graphics.SpriteImage;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Static definition of an item type, shared by every stack of it.
 */
public class ItemData implements Comparable<ItemData> {
    /**
     * Read by getStat, where the first entry with a matching type key wins, and by isConsumable,
     * where a non-empty list counts only for certain item types.
     */
    public ArrayList<StatModifier> modifiers = new ArrayList<>();
    public ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();

    /**
     * Though deprecated, a non-empty list still makes isConsumable true, and copy still carries it
     * over.
     */
    @Deprecated
    public ArrayList<ImmediateEffectReference> immediateEffects = new ArrayList<>();
    
    public ArrayList<ImmediateEffectReference> pickupEffects = new ArrayList<>();
    
    public ArrayList<ItemAction> itemActions = new ArrayList<>();
    /**
     * Dereferenced without a null check by isType, the skill getters and baseComparator, so a null
     * itemType throws there.
     */
    public ItemType itemType;

    public boolean canStack;

    public String name;
    public LocalizableText nameText;

    /**
     * Compared by is() and used as the last tiebreak in baseComparator; toString shows it in
     * brackets.
     */
    public String key;

    public String icon;
    
    public double weight;

    public String description = "Item description";
    /**
     * Built once from the default text. Assigning description later does not change
     * descriptionText.
     */
    public LocalizableText descriptionText = LocalizableText.T(description);
    
    public int useSpeed;

    public boolean hidesHead;

    public boolean twoHand;

    /**
     * This and the other deprecated sprite fields reach rendering only through
     * defaultSpriteOption, when spriteOptions is null or empty.
     */
    @Deprecated
    public SpriteImage leftEquipSprite = null;
    
    @Deprecated
    public SpriteImage rightEquipSprite = null;
    
    @Deprecated
    public SpriteBodypartData armsBodyOverride	= null;
    
    @Deprecated
    public StanceData stanceSprite = null;
    
    @Deprecated
    public StanceSpriteData stanceEquipSprite = null;
    
    @Deprecated
    public AnimationContext animation = null;
    
    /**
     * Searched by getSpriteOption for a matching physique; when it is null or empty, the
     * deprecated sprite fields are used instead.
     */
    public ArrayList<ItemDataSpriteOption> spriteOptions = new ArrayList<ItemDataSpriteOption>();
    
    public ArrayList<WeaponBonus> weaponBonuses = new ArrayList<>();

    public ItemSalvageInfo salvageInfo;

    public ItemRepairInfo repairInfo;

    public AnimationContext onHitAnimation = null;

    public ItemAttackAnimation attackAnimation = null;

    public boolean ammoReload;

    public ItemType ammo;
    
    @Deprecated
    public String iconLarge;

    /**
     * When null, getPrice gives 0.0 instead of throwing.
     */
    public ItemPriceDetails priceDetails;
    
    public int levelRequirement;

    public ItemBookInfo bookInfo;
    
    public ItemIdentifyInfo identifyInfo;

    public ItemWeaponInfo weaponInfo;
    
    public Integer itemUseCooldown;

    public ItemSoundInfo soundInfo;
    
    /**
     * Holds tier tags such as "t2" that getTier looks for; hasTag treats a null list as having no
     * tags.
     */
    public ArrayList<String> tags = new ArrayList<>();
    
    public String findInstruction;
    
    public LocalizableText findInstructionText;
    
    public boolean cannotDrop;
    
    public String tagline;
    public LocalizableText taglineText;
    
    public ItemBolsterInfo bolsterInfo;
    
    /**
     * Second sort key in baseComparator, after the item type's sortKey.
     */
    public String sortKey;
    
    public StatModifierType useRecoveryStat;
    
    public ItemEquipInfo equipInfo;
    
    public boolean specialItem;
    
    /**
     * Has no default, so it may be null; copy keeps a null as null.
     */
    public ArrayList<ItemIconSwap> itemIconSwaps;
    
    public String actionText;
    public LocalizableText actionTextText;
    
    public String inventoryStatusEffect = null;
    
    public String statusEffectCooldown;

    @Override
    public String toString() {
        // Example: name "Iron Sword" and key "iron_sword" give "Iron Sword [iron_sword]".
        return name + " [" + key + "]";
    }

    /**
     * Orders by item type sortKey, then own sortKey, then key. All three must be non-null, or the
     * natural-order comparison throws.
     */
    public static final Comparator<ItemData> baseComparator =
            Comparator
            .comparing((ItemData item) -> item.itemType.sortKey)
            .thenComparing(item -> item.sortKey)
            .thenComparing(item -> item.key);

    /**
     * A null ItemData sorts first. Null keys inside it still throw.
     */
    public static final Comparator<ItemData> comparator =
            Comparator.nullsFirst(baseComparator);

    @Override
    public int compareTo(ItemData obj) {
        // Delegates to the nulls-first comparator, so comparing against a null argument gives a
        // positive result.
        return comparator.compare(this, obj);
    }
    
    /**
     * Returns the first modifier whose type key matches; later duplicates are ignored. Gives 0.0
     * when none matches.
     */
    public double getStat(StatModifierType type) {
    	for (StatModifier mod : modifiers) {
    		// Matches by key string, so two distinct StatModifierType objects with the same key
    		// count as the same stat.
    		if (mod.type.key.equals(type.key)) {
    			return mod.amount;
    		}
    	}
    	
    	return 0.0;
    }
    
    /**
     * Adds every matching modifier from every weapon bonus to the base. Example: base 5 with
     * bonuses 2 and 3 gives 10.
     */
    public double getStatWithWeaponBonuses(StatModifierType type) {
        // Starts from getStat, so only the first base modifier of the type counts, while every
        // matching bonus modifier adds. Example: base modifiers 5 and 7 plus a bonus of 2 give 7.
        double result = getStat(type);

        for (WeaponBonus bonus : weaponBonuses) {
            for (StatModifier mod : bonus.modifiers) {
                if (mod.type.key.equals(type.key)) {
                    result += mod.amount;
                }
            }
        }

        return result;
    }

    /**
     * Reads the weapon category's skill, the same value InventoryItem.getWeaponSkill returns; null
     * when the type has no category.
     */
    public SkillData getWeaponCategorySkill() {
    	WeaponCategory wc = this.itemType.weaponCategory;

    	if (wc == null) {
    		return null;
    	}

    	return wc.skill;
    }

    /**
     * Reads itemType.associatedSkill, the same value InventoryItem.getWeaponMasterySkillSafe
     * returns, and gives null when it is unset.
     */
    public SkillData getWeaponSkill() {
    	if (this.itemType.associatedSkill == null) {
    	    return null;
        }

    	return this.itemType.associatedSkill;
    }
    
    public boolean isType(String _type) {
    	// Checks the item type's key, not this item's own key; isFood and isConsumable rely on it.
    	return StringUtils.isEqualIgnoreCase(this.itemType.key, _type);
    }
    
    public boolean is(String _key) {
    	// Checks this item's own key, unlike isType, which checks the type key.
    	return StringUtils.isEqual(this.key, _key);
    }
    
    /**
     * Shallow copy. Lists are new ArrayLists, but their elements and all other references are
     * shared with the source. Any field to carry over must be assigned here; fields not listed
     * keep the defaults of a new instance.
     */
    public ItemData copy() {
    	ItemData copiedItem = new ItemData();
    	
    	copiedItem.modifiers = new ArrayList<>(modifiers);
    	copiedItem.statusEffects = new ArrayList<>(statusEffects);
    	copiedItem.immediateEffects = new ArrayList<>(immediateEffects);
    	copiedItem.pickupEffects = new ArrayList<>(pickupEffects);
    	copiedItem.itemActions = new ArrayList<>(itemActions);
    	copiedItem.spriteOptions = new ArrayList<>(spriteOptions);
    	copiedItem.weaponBonuses = new ArrayList<>(weaponBonuses);
    	
    	copiedItem.itemType = itemType;
    	copiedItem.canStack = canStack;
    	copiedItem.name = name;
    	copiedItem.nameText = nameText;
    	copiedItem.key = key;
    	copiedItem.icon = icon;
    	copiedItem.weight = weight;
    	copiedItem.description = description;
    	// Assigned explicitly because the field initializer built descriptionText from the default
    	// description; without this line the copy would carry the default text.
    	copiedItem.descriptionText = descriptionText;
    	copiedItem.useSpeed = useSpeed;
    	copiedItem.hidesHead = hidesHead;
    	copiedItem.twoHand = twoHand;
    	copiedItem.leftEquipSprite = leftEquipSprite;
    	copiedItem.rightEquipSprite = rightEquipSprite;
    	copiedItem.armsBodyOverride = armsBodyOverride;
    	copiedItem.stanceSprite = stanceSprite;
    	copiedItem.stanceEquipSprite = stanceEquipSprite;
    	copiedItem.salvageInfo = salvageInfo;
    	copiedItem.repairInfo = repairInfo;
    	copiedItem.onHitAnimation = onHitAnimation;
    	copiedItem.attackAnimation = attackAnimation;
    	copiedItem.ammoReload = ammoReload;
    	copiedItem.ammo = ammo;
    	copiedItem.priceDetails = priceDetails;
    	copiedItem.levelRequirement = levelRequirement;
    	copiedItem.bookInfo = bookInfo;
    	copiedItem.identifyInfo = identifyInfo;
    	copiedItem.weaponInfo = weaponInfo;
    	copiedItem.itemUseCooldown = itemUseCooldown;
    	copiedItem.soundInfo = soundInfo;
    	// tags must be non-null here, since the ArrayList constructor throws on null.
    	copiedItem.tags = new ArrayList<>(tags);
    	copiedItem.findInstruction = findInstruction;
    	copiedItem.findInstructionText = findInstructionText;
    	copiedItem.cannotDrop = cannotDrop;
    	copiedItem.tagline = tagline;
    	copiedItem.taglineText = taglineText;
    	copiedItem.bolsterInfo = bolsterInfo;
    	copiedItem.sortKey = sortKey;
    	copiedItem.useRecoveryStat = useRecoveryStat;
    	copiedItem.specialItem = specialItem;
    	copiedItem.equipInfo = equipInfo;
    	// A null list stays null; a non-null list becomes a new list holding the same elements.
    	copiedItem.itemIconSwaps = itemIconSwaps == null ? null : new ArrayList<>(itemIconSwaps);
    	copiedItem.statusEffectCooldown = statusEffectCooldown;

    	// Assigned apart from the other deprecated sprite fields but still read by
    	// defaultSpriteOption, so dropping it would leave fallback options on copies without an
    	// animation.
    	copiedItem.animation = animation;
    	
    	copiedItem.actionText = actionText;
    	copiedItem.actionTextText = actionTextText;
    	
    	
    	copiedItem.inventoryStatusEffect = inventoryStatusEffect;
    	
    	return copiedItem;
    }
    
    public boolean hasTag(String tag) {
    	if (tags == null) {
    		return false;
    	}

    	// ArrayList.contains compares with equals, so only an exact, case-sensitive tag matches.
    	return tags.contains(tag);
    }
    
    /**
     * The first matching tag in ascending order wins. An item tagged both t2 and t4 gives 2.0.
     */
    public double getTier() {
        // Rebuilt on every call; the loop returns on the first hit, so the order of this table
        // decides the result.
        ArrayList<Tuple<String, Double>> tierWeights = new ArrayList<>();
        tierWeights.add(new Tuple<>("t0.5", 0.5));
        tierWeights.add(new Tuple<>("t1", 1.0));
        tierWeights.add(new Tuple<>("t1.5", 1.5));
        tierWeights.add(new Tuple<>("t2", 2.0));
        tierWeights.add(new Tuple<>("t2.5", 2.5));
        tierWeights.add(new Tuple<>("t3", 3.0));
        tierWeights.add(new Tuple<>("t3.5", 3.5));
        tierWeights.add(new Tuple<>("t4", 4.0));
        tierWeights.add(new Tuple<>("t4.5", 4.5));
        tierWeights.add(new Tuple<>("t5", 5.0));
        tierWeights.add(new Tuple<>("t5.5", 5.5));
        tierWeights.add(new Tuple<>("t6", 6.0));
        tierWeights.add(new Tuple<>("t6.5", 6.5));
        
        // The search follows the table, not the order of the item's tags, so tags listed as t4
        // then t2 still give 2.0.
        for (Tuple<String, Double> tierTag : tierWeights) {
            if (hasTag(tierTag.x)) {
                return tierTag.y;
            }
        }

        // No tier tag
        return 0.0;
    }
    
    public double getPrice() {
        if (priceDetails == null) {
            return 0.0;
        }
        
        return priceDetails.standardPrice;
    }
    
    public ItemDataSpriteOption getSpriteOption(SpriteBodypartPhysique physique) {
        // With no options, one is built from the deprecated single-sprite fields and labelled with
        // the requested physique.
        if (spriteOptions == null || spriteOptions.isEmpty()) {
            return defaultSpriteOption(physique);
        }
        
        ItemDataSpriteOption matching = spriteOptions.stream().filter(o -> o.physique == physique).findFirst().orElse(null);
        if (matching != null) {
            return matching;
        }
        
        // Falls back to HumanMale, then to the first option.
        matching = spriteOptions.stream().filter(o -> o.physique == SpriteBodypartPhysique.HumanMale).findFirst().orElse(null);
        if (matching != null) {
            return matching;
        }
        
        // The list is non-empty here, because the null or empty case returned earlier.
        matching = spriteOptions.get(0);
        return matching;
    }

    private ItemDataSpriteOption defaultSpriteOption(SpriteBodypartPhysique physique) {
        // Each call builds a fresh option, so changing the returned object does not change this
        // item's fields.
        ItemDataSpriteOption spriteOption = new ItemDataSpriteOption();
        spriteOption.leftEquipSprite = this.leftEquipSprite;
        spriteOption.rightEquipSprite = this.rightEquipSprite;
        spriteOption.armsBodyOverride = this.armsBodyOverride;
        spriteOption.stanceSprite = this.stanceSprite;
        spriteOption.stanceEquipSprite = this.stanceEquipSprite;
        spriteOption.animation = this.animation;
        spriteOption.physique = physique;
        return spriteOption;
    }

    /**
     * Modifiers count only for the listed item types. Any status effect, immediate effect or item
     * action makes the item consumable by itself.
     */
    public boolean isConsumable() {
        // Modifiers alone are not enough: a weapon with modifiers and no effects or actions is not
        // consumable, while a potion with modifiers is.
        if (modifiers != null && !modifiers.isEmpty()) {
            if (isType("potion") || isType("food") || isType("medicine") || isType("poison") || isType("potion_unidentified")) {
                return true;
            }
        }

        if (statusEffects != null && !statusEffects.isEmpty()) {
            return true;
        }

        // The deprecated immediateEffects list still counts.
        if (immediateEffects != null && !immediateEffects.isEmpty()) {
            return true;
        }

        // Reached only when no earlier check returned true, so a non-empty itemActions list
        // decides the result alone.
        return itemActions != null && !itemActions.isEmpty();
    }

    /**
     * Both cooked and raw food types count.
     */
    public boolean isFood() {
        return isType("food") || isType("raw_food");
    }
}
