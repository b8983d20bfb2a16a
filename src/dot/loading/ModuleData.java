/*
 * Holds everything one module contributes to the game, with one list per kind of content, such as
 * effects, map generation steps, abilities, dialogs, quests and trigger parts. IModuleLoader.load
 * returns an instance of this class. The lists are final and start empty, so they are filled in
 * place and can't be replaced.
 */
package dot.loading;

import dot.combat.attackmodifier.AttackModifier;
import dot.data.StatModifierType;
import dot.data.abilities.AbilityFactory;
import dot.data.behavior.BehaviorFactory;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialogextender.DialogExtenderFactory;
import dot.data.items.WeaponCategory;
import dot.data.mapalgorithms.MapAlgorithmFactory;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.mapgen.MapEntryEvent;
import dot.data.monsterbehavior.BehaviorPackageFactory;
import dot.data.overworld.LocationPlacement;
import dot.data.recipes.CraftingCategoryType;
import dot.data.walls.WallFrontTranslation;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.tileeffect.TileEffectFactory;
import dot.interaction.triggers.conditions.Condition;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.interaction.triggers.quantifiers.Quantifier;
import dot.loading.fileloader.IFileLoader;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.QuestDefinition;

import java.util.ArrayList;

/**
 * Has only the default constructor, so each new instance is a separate set of empty lists with no
 * sharing between modules.
 */
public class ModuleData {
	public final ArrayList<ImmediateEffectFactory> immediateEffects = new ArrayList<>();
	public final ArrayList<TileEffectFactory> tileEffects = new ArrayList<>();
	/**
	 * Uses the same IFileLoader element type that IModuleLoader.preloadFiles returns.
	 */
	public final ArrayList<IFileLoader> files = new ArrayList<>();
	public final ArrayList<CraftingCategoryType> craftingCategories = new ArrayList<>();
	public final ArrayList<StatModifierType> statTypes = new ArrayList<>();
	public final ArrayList<WeaponCategory> weaponCategories = new ArrayList<>();
	public final ArrayList<MapgenEvent> mapgenEvents = new ArrayList<>();
    public final ArrayList<MapEntryEvent> mapEntryEvents = new ArrayList<>();
	public final ArrayList<CreateOverworldStep> createOverworldSteps = new ArrayList<>();
	public final ArrayList<RoomDecorator> roomDecorators = new ArrayList<>();
	public final ArrayList<WallFrontTranslation> wallFrontTranslations = new ArrayList<>();
	public final ArrayList<LocationPlacement> locationPlacements = new ArrayList<>();
    public final ArrayList<AbilityFactory> abilities = new ArrayList<>();
    /**
     * These two lists take Object elements, so the compiler checks nothing about what is added to
     * them. Any type check is left to whatever reads them.
     */
    public final ArrayList<Object> dungeonInteractions = new ArrayList<>();
    public final ArrayList<Object> overworldInteractions = new ArrayList<>();
    /**
     * BehaviorFactory entries only; BehaviorPackageFactory entries go in behaviorPackages instead.
     */
    public final ArrayList<BehaviorFactory> behaviors = new ArrayList<>();
    public final ArrayList<DialogConversationFactory> dialogs = new ArrayList<>();
    public final ArrayList<DialogExtenderFactory> dialogExtenders = new ArrayList<>();
	public final ArrayList<QuestDefinition> questDefinitions = new ArrayList<>();
	/**
	 * Trigger inputs are stored as factories, while conditions and quantifiers are stored as
	 * instances.
	 */
	public final ArrayList<TriggerInputFactory> triggerInputs = new ArrayList<>();
	public final ArrayList<Condition> conditions = new ArrayList<>();
	public final ArrayList<Quantifier> quantifiers = new ArrayList<>();
	public final ArrayList<BehaviorPackageFactory> behaviorPackages = new ArrayList<>();
	public final ArrayList<MapAlgorithmFactory> mapAlgorithms = new ArrayList<>();
	public final ArrayList<AttackModifier> attackModifiers = new ArrayList<>();
}
