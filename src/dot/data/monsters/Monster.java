/*
 * Mutable definition of a creature type, held in public fields covering stats, sprites, body,
 * loot, effects, abilities, behavior and tags. The constructor sets defaults and non-null lists.
 * copy builds a new definition with fresh lists but shared inner objects. The getters handle a
 * missing level and resolve alignment and faction through their shared banks, returning null when
 * either is absent.
 */
package dot.data.monsters;

import dot.data.MonsterRenderMode;
import dot.data.StatModifier;
import dot.data.abilities.MonsterAbilityData;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.items.ItemData;
import dot.data.loottable.LootTable;
import dot.data.monsterbehavior.MonsterBehavior;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.Feature;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.HashMap;

public class Monster {

	// ============================================================
	// Fields
	// ============================================================

	/** Key for this creature **/
	public String key;

	/** Name of the monster in database **/
	public String name;

	/** Name of the monster in database **/
	public LocalizableText nameText;

	/** Description of the monster in database **/
	public String description;

	/** Description of the monster in database **/
	public LocalizableText descriptionText;

	/** Level of the monster in database **/
	public Integer level;

	/** Variation of the monster in database **/
	public Float variation;

	/** Life of the monster in database **/
	public int life;

	/** Contains energy stat of creature, optional **/
	public int energy;

	/** Speed of the monster in database **/
	public int speed;

	public int lineofsight;

	public String rightSpriteImageKey;
	public String leftSpriteImageKey;

	public String rightSpriteImageAttackKey;
	public String leftSpriteImageAttackKey;

	public String animationKey;

	public BodyData bodyData;

	public ArrayList<String> traits;

	public int range;

	public boolean untargetable;

	public LootTable lootTable;

	public Feature bones;

	/**
	 * Left null unless set; copy passes the same object to the new monster.
	 */
	public MapSize size;

	public boolean cannotBleed;

	/**
	 * Optional.
	 */
	public String alignment;

	/** Max distance from home before ending the hunt **/
	public Integer maxHuntRange;

	/**
	 * The constructor makes these effect lists empty and copy gives each copy its own lists, so
	 * adding an effect to one monster does not touch another.
	 */
	public ArrayList<ConditionalImmediateEffect> spawnEffects;
	public ArrayList<ConditionalImmediateEffect> deathEffects;
	public ArrayList<ConditionalImmediateEffect> onTurnEffects;

	/**
	 * Neither is created by the constructor, so both stay null until set; copy shares the loot
	 * table but makes a new outer loadouts list holding the same inner lists.
	 */
	public LootTable loadoutLootTable;
	public ArrayList<ArrayList<ItemData>> loadouts;

	public ArrayList<MonsterAbilityData> abilities;

	public boolean haltPathing;
	public boolean startUnderground;
	public boolean trapAware;
	public boolean canSteal;

	/**
	 * Created empty, but copy hands the same map to the new monster, so render modes added to one
	 * appear on both.
	 */
	public HashMap<String, MonsterRenderMode> renderModes;

	public String defaultAttackName;
	public LocalizableText defaultAttackNameText;

	public String monsterSoundPack;

	public ArrayList<String> tags;

	/** @deprecated Use behaviorPackage instead */
	@Deprecated
	public BehaviorDefinition behavior;

	/**
	 * copy passes the same MonsterBehavior object along rather than a copy.
	 */
	public MonsterBehavior behaviorPackage;

	/**
	 * Created at declaration, so it is non-null unless overwritten; copy still checks for null
	 * before copying.
	 */
	public ArrayList<StatModifier> modifiers = new ArrayList<>();

	public ArrayList<ImmediateEffectReference> onHitEffects;

	// ============================================================
	// Create
	// ============================================================

	public Monster() {
		// Lists are created here so later code can add to them without null checks; tags must stay
		// non-null because copy calls isEmpty on it.
		tags = new ArrayList<>();

		traits = new ArrayList<>();
		onHitEffects = new ArrayList<>();
		onTurnEffects = new ArrayList<>();

		// never null
		abilities = new ArrayList<>();
		renderModes = new HashMap<>();

		spawnEffects = new ArrayList<>();
		deathEffects = new ArrayList<>();

		// Default stats: 50 life, energy -1, line of sight 8, speed 100 and a variation of 0.05.
		life = 50;
		energy = -1;
		lineofsight = 8;
		speed = 100;
		variation = 0.05f;

		// null objects
		bodyData = null;
		lootTable = null;

		haltPathing = true;

		startUnderground = false;
		trapAware = false;
		canSteal = true;
	}

	/**
	 * Lists of traits, effects, modifiers, loadouts, abilities and tags become new lists holding
	 * the same elements, and body data gets new lists too; loot tables, bones, size, behaviors and
	 * render modes are shared references.
	 */
	public Monster copy() {
		Monster monster = new Monster();
		monster.rightSpriteImageKey = rightSpriteImageKey;
		monster.leftSpriteImageKey = leftSpriteImageKey;
		monster.rightSpriteImageAttackKey = rightSpriteImageAttackKey;
		monster.leftSpriteImageAttackKey = leftSpriteImageAttackKey;
		monster.animationKey = animationKey;
		monster.traits = new ArrayList<>(traits);
		monster.spawnEffects = new ArrayList<>(spawnEffects);
		monster.deathEffects = new ArrayList<>(deathEffects);
		monster.onTurnEffects = new ArrayList<>(onTurnEffects);
		monster.onHitEffects = new ArrayList<>(onHitEffects);
		monster.name = name;
		monster.nameText = nameText;
		monster.defaultAttackName = defaultAttackName;
		monster.defaultAttackNameText = defaultAttackNameText;
		monster.description = description;
		monster.descriptionText = descriptionText;
		monster.untargetable = untargetable;
		monster.level = level;
		monster.variation = variation;
		monster.lineofsight = lineofsight;
		monster.life = life;
		monster.energy = energy;
		monster.speed = speed;
		monster.range = range;
		monster.maxHuntRange = maxHuntRange;
		monster.cannotBleed = cannotBleed;
		monster.trapAware = trapAware;
		monster.canSteal = canSteal;

		// A fresh BodyData gets new lists filled with the same parts, so adding or removing parts
		// on the copy leaves this monster's body unchanged.
		if (this.bodyData != null) {
			monster.bodyData = new BodyData();
			monster.bodyData.arms.addAll(bodyData.arms);
			monster.bodyData.beard.addAll(bodyData.beard);
			monster.bodyData.chest.addAll(bodyData.chest);
			monster.bodyData.hair.addAll(bodyData.hair);
			monster.bodyData.head.addAll(bodyData.head);
			monster.bodyData.legs.addAll(bodyData.legs);
		}

		// Where the source is null, the copy keeps the constructor's value: modifiers and
		// abilities stay empty lists, while loadouts stays null.
		if (this.modifiers != null) {
			monster.modifiers = new ArrayList<>(this.modifiers);
		}

		if (this.loadouts != null) {
			monster.loadouts = new ArrayList<>(this.loadouts);
		}

		if (this.loadoutLootTable != null) {
			monster.loadoutLootTable = this.loadoutLootTable;
		}

		if (this.abilities != null) {
			monster.abilities = new ArrayList<>(this.abilities);
		}

		if (this.lootTable != null) {
			monster.lootTable = this.lootTable;
		}

		if (this.bones != null) {
			monster.bones = this.bones;
		}

		if (this.size != null) {
			monster.size = this.size;
		}

		if (this.alignment != null) {
			monster.alignment = this.alignment;
		}

		if (this.behavior != null) {
			monster.behavior = this.behavior;
		}

		// With a null source map the copy keeps the new empty map from its constructor instead of
		// null.
		if (this.renderModes != null) {
			monster.renderModes = this.renderModes;
		}

		if (this.behaviorPackage != null) {
			monster.behaviorPackage = this.behaviorPackage;
		}

		monster.haltPathing = this.haltPathing;
		monster.startUnderground = this.startUnderground;

		if (this.monsterSoundPack != null) {
			monster.monsterSoundPack = this.monsterSoundPack;
		}

		// Adds into the copy's own fresh tag list rather than sharing this one.
		if (!this.tags.isEmpty()) {
			monster.tags.addAll(this.tags);
		}

		return monster;
	}

	// ============================================================
	// Getters
	// ============================================================

	public boolean is(String creatureKey) {
		// Compares by key, so two separate Monster objects with the same key match.
		return StringUtils.isEqual(key, creatureKey);
	}

	/**
	 * A missing level counts as 0 here but shows as a dash in getLevelString; e.g. null gives 0
	 * and "-", while level 7 gives 7 and "7".
	 */
	public int getLevelNullIsZero() {
		if (level == null) {
			return 0;
		}

		return level;
	}

	public String getLevelString() {
		if (level == null) {
			return "-";
		}

		return "" + level;
	}

	public AlignmentData getAlignment() {
		if (alignment == null) {
			return null;
		}

		// Looked up from the shared alignment bank by the stored key on each call.
		AlignmentData alignmentData = AlignmentBank.instance.getSafeWithWarning(alignment);

		return alignmentData;
	}

	public Faction getFaction() {
		// Resolves in two steps, alignment key to AlignmentData, then its factionId to a Faction.
		// A null alignment, a null lookup or a negative factionId all give null; e.g. factionId -1
		// returns null without consulting FactionBank.
		AlignmentData alignment = getAlignment();

		if (alignment == null) {
			return null;
		}

		int factionId = alignment.factionId;
		if (factionId < 0) {
			return null;
		}

		Faction faction = FactionBank.instance.getSafeWithWarning(factionId);

		return faction;
	}
}
