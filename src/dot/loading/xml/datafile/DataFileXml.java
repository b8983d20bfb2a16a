/*
 * Maps one XML document whose root element is dataFile onto an object that Jackson fills section
 * by section. Each public array field pairs a wrapper element, named by @JacksonXmlElementWrapper,
 * with the repeated child element named by @JacksonXmlProperty, so a soundTables element holding
 * several soundTable elements becomes the soundTables array in document order. The sections are
 * independent: none refers to another here, and a file may carry any mix of them. The class only
 * holds parsed data; whatever builds game objects reads these arrays afterwards.
 */
package dot.loading.xml.datafile;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dot.loading.xml.abilities.AbilityXml;
import dot.loading.xml.abilities.MonsterAbilityXml;
import dot.loading.xml.animations.AnimationXml;
import dot.loading.xml.bookText.BookTextXml;
import dot.loading.xml.calculators.CalculatorXml;
import dot.loading.xml.dungeonRoomPlacements.RoomPackageXml;
import dot.loading.xml.dungeonRoomPlacements.RoomWeightListXml;
import dot.loading.xml.dungeons.DungeonXml;
import dot.loading.xml.dungeons.RoomSelectionXml;
import dot.loading.xml.encounterPackages.EncounterPackageXml;
import dot.loading.xml.encounters.EncounterXml;
import dot.loading.xml.features.FeatureXml;
import dot.loading.xml.images.ImageXml;
import dot.loading.xml.items.ItemListXml;
import dot.loading.xml.items.ItemXml;
import dot.loading.xml.items.StatusEffectXml;
import dot.loading.xml.loottables.LootTableXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionXml;
import dot.loading.xml.monsterbehavior.MonsterBehaviorXml;
import dot.loading.xml.monsters.MonsterXml;
import dot.loading.xml.recipes.RecipeXml;
import dot.loading.xml.shops.ShopXml;
import dot.loading.xml.sounds.AbilitySoundPackXml;
import dot.loading.xml.sounds.MonsterSoundPackXml;
import dot.loading.xml.sounds.SoundTableXml;
import dot.loading.xml.sprites.SpriteXml;
import dot.loading.xml.stancesprites.StanceSpriteXml;
import dot.loading.xml.weaponbonuses.WeaponBonusXml;

import java.io.Serializable;

/**
 * A combined data file: one optional section per kind of data, each a wrapper element around its
 * entries. A section missing from the XML stays null.
 */
@JacksonXmlRootElement(localName = "dataFile")
public class DataFileXml implements Serializable {
	/**
	 * Java serialization compares this number when reading a saved instance back; changing it
	 * makes data written under the old number fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 2898546206040368681L;

	/**
	 * For example, <soundTables><soundTable/><soundTable/></soundTables> yields an array of two
	 * entries; renaming either localName changes which XML fills this field, so existing data
	 * files would stop loading into it.
	 */
	@JacksonXmlElementWrapper(localName = "soundTables")
	@JacksonXmlProperty(localName = "soundTable")
	public SoundTableXml[] soundTables;

	@JacksonXmlElementWrapper(localName = "monsterSoundPacks")
	@JacksonXmlProperty(localName = "monsterSoundPack")
	public MonsterSoundPackXml[] monsterSoundPacks;

	@JacksonXmlElementWrapper(localName = "abilitySoundPacks")
	@JacksonXmlProperty(localName = "abilitySoundPack")
	public AbilitySoundPackXml[] abilitySoundPacks;

	@JacksonXmlElementWrapper(localName = "bookTexts")
	@JacksonXmlProperty(localName = "bookText")
	public BookTextXml[] bookTexts;

	@JacksonXmlElementWrapper(localName = "images")
	@JacksonXmlProperty(localName = "image")
	public ImageXml[] images;

	@JacksonXmlElementWrapper(localName = "sprites")
	@JacksonXmlProperty(localName = "sprite")
	public SpriteXml[] sprites;

	@JacksonXmlElementWrapper(localName = "animations")
	@JacksonXmlProperty(localName = "animation")
	public AnimationXml[] animations;

	@JacksonXmlElementWrapper(localName = "monsterBehaviors")
	@JacksonXmlProperty(localName = "monsterBehavior")
	public MonsterBehaviorXml[] monsterBehaviors;

	/**
	 * Entries use the same FeatureXml type and feature element name as the standalone features
	 * file, so one feature definition can sit in either kind of file.
	 */
	@JacksonXmlElementWrapper(localName = "features")
	@JacksonXmlProperty(localName = "feature")
	public FeatureXml[] features;

	@JacksonXmlElementWrapper(localName = "stanceSprites")
	@JacksonXmlProperty(localName = "stanceSprite")
	public StanceSpriteXml[] stanceSprites;

	/**
	 * Items and item lists are separate sections: this array takes item elements inside an items
	 * wrapper, while itemLists takes itemList elements inside an itemLists wrapper.
	 */
	@JacksonXmlElementWrapper(localName = "items")
	@JacksonXmlProperty(localName = "item")
	public ItemXml[] items;

	@JacksonXmlElementWrapper(localName = "itemLists")
	@JacksonXmlProperty(localName = "itemList")
	public ItemListXml[] itemLists;

	@JacksonXmlElementWrapper(localName = "recipes")
	@JacksonXmlProperty(localName = "recipe")
	public RecipeXml[] recipes;

	@JacksonXmlElementWrapper(localName = "lootTables")
	@JacksonXmlProperty(localName = "lootTable")
	public LootTableXml[] lootTables;

	@JacksonXmlElementWrapper(localName = "shops")
	@JacksonXmlProperty(localName = "shop")
	public ShopXml[] shops;

	@JacksonXmlElementWrapper(localName = "statusEffects")
	@JacksonXmlProperty(localName = "statusEffect")
	public StatusEffectXml[] statusEffects;

	@JacksonXmlElementWrapper(localName = "calculators")
	@JacksonXmlProperty(localName = "calculator")
	public CalculatorXml[] calculators;

	@JacksonXmlElementWrapper(localName = "weaponBonuses")
	@JacksonXmlProperty(localName = "weaponBonus")
	public WeaponBonusXml[] weaponBonuses;

	@JacksonXmlElementWrapper(localName = "abilities")
	@JacksonXmlProperty(localName = "ability")
	public AbilityXml[] abilities;

	/**
	 * Monster abilities load into their own array of MonsterAbilityXml entries, separate from the
	 * abilities section, even though both types come from the same abilities package.
	 */
	@JacksonXmlElementWrapper(localName = "monsterAbilities")
	@JacksonXmlProperty(localName = "monsterAbility")
	public MonsterAbilityXml[] monsterAbilities;

	@JacksonXmlElementWrapper(localName = "monsters")
	@JacksonXmlProperty(localName = "monster")
	public MonsterXml[] monsters;

	@JacksonXmlElementWrapper(localName = "encounters")
	@JacksonXmlProperty(localName = "encounter")
	public EncounterXml[] encounters;

	@JacksonXmlElementWrapper(localName = "encounterPackages")
	@JacksonXmlProperty(localName = "encounterPackage")
	public EncounterPackageXml[] encounterPackages;

	@JacksonXmlElementWrapper(localName = "roomWeightLists")
	@JacksonXmlProperty(localName = "roomWeightList")
	public RoomWeightListXml[] roomWeightLists;

	@JacksonXmlElementWrapper(localName = "roomSelections")
	@JacksonXmlProperty(localName = "roomSelection")
	public RoomSelectionXml[] roomSelections;

	/**
	 * Entries use the same RoomPackageXml type and roomPackage element name as the standalone
	 * roomPackages file, so a package definition can sit in either kind of file.
	 */
	@JacksonXmlElementWrapper(localName = "roomPackages")
	@JacksonXmlProperty(localName = "roomPackage")
	public RoomPackageXml[] roomPackages;

	@JacksonXmlElementWrapper(localName = "mapgenInstructions")
	@JacksonXmlProperty(localName = "mapgenInstruction")
	public MapgenInstructionXml[] mapgenInstructions;

	@JacksonXmlElementWrapper(localName = "dungeons")
	@JacksonXmlProperty(localName = "dungeon")
	public DungeonXml[] dungeons;
}
