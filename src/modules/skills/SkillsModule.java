/*
 * Registers the Skills module with the loader. load builds a new ModuleData and fills it with
 * three crafting categories, the image, skill and recipe file loaders, and the dungeon interaction
 * objects, each interaction built with the game context it was handed. The class holds no fields,
 * so every call to load returns a fresh result that shares nothing with earlier calls. The cache
 * setting and name are fixed values. preloadFiles supplies no loaders, so every file this module
 * contributes is listed in load.
 */
package modules.skills;

import dot.GameContextService;
import dot.data.recipes.CraftingCategoryType;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.RecipeFileLoader;
import dot.loading.fileloader.SkillFileLoader;
import dot.loading.fileloader.SkillsFileLoader;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.skills.interaction.MagicCostReduction;
import modules.skills.interaction.alchemy.PlayerBrewsPotentPotion;
import modules.skills.interaction.alchemy.PlayerConsumesPotion;
import modules.skills.interaction.alchemy.PlayerDuplicatesPotion;
import modules.skills.interaction.alchemy.PlayerIdentifiesPotion;
import modules.skills.interaction.alchemy.PlayerIdentifiesPotionInInventory;
import modules.skills.interaction.alchemy.PotionContextOption;
import modules.skills.interaction.alchemy.PotionExtraEffect;
import modules.skills.interaction.alchemy.ResetPotionConsumedOnPlayerTurnComplete;
import modules.skills.interaction.bludgeons.BludgeonsAbilitySpeedBonus;
import modules.skills.interaction.chivalry.MeleeCostReduction;
import modules.skills.interaction.chivalry.NatureMagicCostReduction;
import modules.skills.interaction.cooking.CookingRegenBonus;
import modules.skills.interaction.cooking.FoodContextOption;
import modules.skills.interaction.cooking.FoodUseMessage;
import modules.skills.interaction.cooking.FuriousConsumptionFoodUseSpeed;
import modules.skills.interaction.cooking.PlayerCooksSuperbMeal;
import modules.skills.interaction.cooking.PlayerDuplicatesMeal;
import modules.skills.interaction.cooking.ResetFoodConsumedOnPlayerTurnComplete;
import modules.skills.interaction.fulmination.FulminationCastingSpeedBonus;
import modules.skills.interaction.fulmination.FulminationMagicCostReduction;
import modules.skills.interaction.knowledge.KnowledgeSpellCastHealing;
import modules.skills.interaction.medicine.MedicineContextOption;
import modules.skills.interaction.medicine.MedicineExperiencedGained;
import modules.skills.interaction.medicine.MedicineRemoveWoundChance;
import modules.skills.interaction.medicine.MedicineUseMessage;
import modules.skills.interaction.medicine.MedicineUseSpeedBonus;
import modules.skills.interaction.pyromancy.PyromancyCastingSpeedBonus;
import modules.skills.interaction.pyromancy.PyromancyMagicCostReduction;
import modules.skills.interaction.quartermastery.QuartermasteryBreadPacking;
import modules.skills.interaction.quartermastery.QuartermasteryBreadPackingTooltipExtender;
import modules.skills.interaction.quartermastery.QuartermasteryExperiencedGained;
import modules.skills.interaction.quartermastery.QuartermasteryPotionStacking;
import modules.skills.interaction.quartermastery.QuartermasteryPotionStackingTooltipExtender;
import modules.skills.interaction.quartermastery.QuartermasterySatchelTooltipExtender;
import modules.skills.interaction.quartermastery.QuartermasterySatchelWeightReduction;
import modules.skills.interaction.reading.PlayerIdentifiesBookInInventory;
import modules.skills.interaction.reading.PlayerReadsBook;
import modules.skills.interaction.reading.ReadingBookHauling;
import modules.skills.interaction.reading.ReadingBookPriceReduction;
import modules.skills.interaction.reading.ReadingContextOption;
import modules.skills.interaction.reading.ReadingExperiencedGained;
import modules.skills.interaction.survival.PlayerDiscoversSurvival;
import modules.skills.interaction.survival.SurvivalFoodBonus;
import modules.skills.interaction.survival.SurvivalFoodBonusToolTipExtender;
import modules.skills.interaction.travel.PlayerDiscoversTravel;

/**
 * Keeps no state; whatever a method returns depends only on its arguments and on literals written
 * in the method.
 */
public class SkillsModule implements IModuleLoader
{
	@Override
	public ModuleCacheSetting getCacheSetting ()
	{
		// Fixed value, the same on every call and independent of the game state.
		return ModuleCacheSetting.Standard;
	}
	
	@Override
	public String getName ()
	{
		// The literal "Skills" is passed through JavaScanner.M on every call; nothing is cached
		// here.
		return JavaScanner.M ("Skills");
	}
		
	/**
	 * Builds the whole module in one pass into a local ModuleData and hands it back. A loader or
	 * interaction left out of this method is not part of the module. Entries go into each list in
	 * the order written, which is the order a caller iterating those lists will see.
	 */
	@Override
	public ModuleData load (GameContextService game)
	{
		// A new instance on each call, so two calls never share the categories, files or
		// interaction lists.
		var result = new ModuleData ();
		
		// Add crafting categories used here
		result.craftingCategories.add (new CraftingCategoryType ("medicine", LocalizableText.T ("Medicine")));
		// Each category pairs a lowercase string id with display text from LocalizableText.T. All
		// three categories are added before any file loader.
		result.craftingCategories.add (new CraftingCategoryType ("alchemy", LocalizableText.T ("Alchemy")));
		result.craftingCategories.add (new CraftingCategoryType ("cooking", LocalizableText.T ("Cooking")));				
								
		// Core Skill Data
		result.files.add (new ImagesFileLoader ("/modules/skills/data/images.xml", game.zoomSettings));
		// Every core skill file is read with SkillsFileLoader, one loader per XML file. The images
		// loader added just above takes game.zoomSettings, which is the only game value any file
		// loader here receives.
		result.files.add (new SkillsFileLoader ("/modules/skills/data/skills.xml"));
		result.files.add (new SkillsFileLoader ("/modules/skills/data/chivalry.xml"));
		result.files.add (new SkillsFileLoader ("/modules/skills/data/survival.xml"));
		result.files.add (new SkillsFileLoader ("/modules/skills/data/medicine.xml"));		
		result.files.add (new SkillsFileLoader ("/modules/skills/data/botany.xml"));	
		result.files.add (new SkillsFileLoader ("/modules/skills/data/dreadheart.xml"));	
		result.files.add (new SkillsFileLoader ("/modules/skills/data/enchanting.xml"));	
		result.files.add (new SkillsFileLoader ("/modules/skills/data/quartermastery.xml"));
		result.files.add (new SkillsFileLoader ("/modules/skills/data/warrapt.xml"));
		result.files.add (new SkillsFileLoader ("/modules/skills/data/cooking.xml"));
		result.files.add (new SkillsFileLoader ("/modules/skills/data/athletics.xml"));
		
		// Weapon Skill Data
		result.files.add (new ImagesFileLoader ("/modules/skills/data/weapons/images.xml", game.zoomSettings));
		// Weapon skill files, and the magic files after them, use SkillFileLoader rather than the
		// SkillsFileLoader of the core group. The weapon group adds its own images loader, for
		// weapons/images.xml, ahead of these files, also with game.zoomSettings.
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/blades.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/daggers.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/swords.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/axes.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/bludgeons.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/maces.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/staffs.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/flails.xml"));		
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/ranged.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/archery.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/weapons/arbalism.xml"));
		
		// Magic Skill Data
		result.files.add (new SkillFileLoader ("/modules/skills/data/magic/natureMagic.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/magic/pyromancy.xml"));
		result.files.add (new SkillFileLoader ("/modules/skills/data/magic/fulmination.xml"));
		
		// Data recipes
		result.files.add (new RecipeFileLoader ("/modules/skills/data/recipes/cooking.xml"));
		// Recipe loaders come after all skill and image loaders in the files list. Every path here
		// starts at /modules/skills/data, the same root the other groups use.
		result.files.add (new RecipeFileLoader ("/modules/skills/data/recipes/medicine.xml"));
		result.files.add (new DataFileLoader ("/modules/skills/data/recipes/alchemy.xml"));
		result.files.add (new RecipeFileLoader ("/modules/skills/data/recipes/misc.xml"));
		result.files.add (new RecipeFileLoader ("/modules/skills/data/recipes/knowledge.xml"));
		result.files.add (new RecipeFileLoader ("/modules/skills/data/recipes/survival.xml"));
		result.files.add (new RecipeFileLoader ("/modules/skills/data/recipes/quartermastery.xml"));
		
		// Dungeon interactions
		result.dungeonInteractions.add (new PlayerBrewsPotentPotion (game));
		// Each interaction is constructed here with the same game context. Every class is added
		// once, except QuartermasterySatchelWeightReduction and
		// QuartermasterySatchelTooltipExtender, which are each added five times with different
		// string arguments.
		result.dungeonInteractions.add (new PlayerDuplicatesPotion (game));
		result.dungeonInteractions.add (new PlayerIdentifiesPotion (game));
		result.dungeonInteractions.add (new PlayerIdentifiesPotionInInventory (game));
		result.dungeonInteractions.add (new PotionContextOption (game));
		result.dungeonInteractions.add (new PotionExtraEffect (game));
		result.dungeonInteractions.add (new PlayerConsumesPotion (game));
		result.dungeonInteractions.add (new ResetPotionConsumedOnPlayerTurnComplete (game));		
		result.dungeonInteractions.add (new MeleeCostReduction (game));
		result.dungeonInteractions.add (new NatureMagicCostReduction (game));
		result.dungeonInteractions.add (new PyromancyMagicCostReduction (game));
		result.dungeonInteractions.add (new FulminationMagicCostReduction (game));
		// MagicCostReduction comes from the top-level interaction package. The cost reductions
		// above it come from the chivalry, pyromancy and fulmination packages, and
		// NatureMagicCostReduction lives in chivalry.
		result.dungeonInteractions.add (new MagicCostReduction (game));
		result.dungeonInteractions.add (new FoodContextOption (game));
		result.dungeonInteractions.add (new PlayerDuplicatesMeal (game));
		result.dungeonInteractions.add (new PlayerCooksSuperbMeal (game));
		result.dungeonInteractions.add (new CookingRegenBonus (game));
		result.dungeonInteractions.add (new FoodUseMessage (game));
		result.dungeonInteractions.add (new ResetFoodConsumedOnPlayerTurnComplete (game));
		result.dungeonInteractions.add (new FuriousConsumptionFoodUseSpeed (game));
		// The bread-packing and potion-stacking interactions each come with a tooltip extender,
		// added directly after the interaction it accompanies.
		result.dungeonInteractions.add (new QuartermasteryBreadPacking (game));
		result.dungeonInteractions.add (new QuartermasteryBreadPackingTooltipExtender (game));
		result.dungeonInteractions.add (new QuartermasteryPotionStacking (game));
		result.dungeonInteractions.add (new QuartermasteryPotionStackingTooltipExtender (game));
		// Each satchel category is registered as a matched pair: a weight reduction and a tooltip
		// extender given the same two strings, here the key "QuartermasteryMaterialsWeight" and
		// the category "materials". Adding a category means adding both objects with identical
		// strings. The five pairs cover materials, flower, mushroom, medicine and raw_food.
		result.dungeonInteractions.add (new QuartermasterySatchelWeightReduction (game, "QuartermasteryMaterialsWeight", "materials"));
		result.dungeonInteractions.add (new QuartermasterySatchelTooltipExtender (game, "QuartermasteryMaterialsWeight", "materials"));
		result.dungeonInteractions.add (new QuartermasterySatchelWeightReduction (game, "QuartermasteryFlowerWeight", "flower"));
		result.dungeonInteractions.add (new QuartermasterySatchelTooltipExtender (game, "QuartermasteryFlowerWeight", "flower"));
		result.dungeonInteractions.add (new QuartermasterySatchelWeightReduction (game, "QuartermasteryMushroomWeight", "mushroom"));
		result.dungeonInteractions.add (new QuartermasterySatchelTooltipExtender (game, "QuartermasteryMushroomWeight", "mushroom"));
		result.dungeonInteractions.add (new QuartermasterySatchelWeightReduction (game, "QuartermasteryMedicineWeight", "medicine"));
		result.dungeonInteractions.add (new QuartermasterySatchelTooltipExtender (game, "QuartermasteryMedicineWeight", "medicine"));
		// The category strings are lowercase ids with underscores, as in "raw_food", while the
		// weight keys are written in camel case with a Quartermastery prefix.
		result.dungeonInteractions.add (new QuartermasterySatchelWeightReduction (game, "QuartermasteryRawFoodWeight", "raw_food"));
		result.dungeonInteractions.add (new QuartermasterySatchelTooltipExtender (game, "QuartermasteryRawFoodWeight", "raw_food"));
		// The medicine group follows the satchel pairs. Its experience interaction sits next to
		// the quartermastery and reading experience interactions added after it.
		result.dungeonInteractions.add (new MedicineUseMessage (game));
		result.dungeonInteractions.add (new MedicineUseSpeedBonus (game));
		result.dungeonInteractions.add (new MedicineContextOption (game));
		result.dungeonInteractions.add (new MedicineRemoveWoundChance (game));
		result.dungeonInteractions.add (new MedicineExperiencedGained (game));
		result.dungeonInteractions.add (new QuartermasteryExperiencedGained (game));
		result.dungeonInteractions.add (new ReadingExperiencedGained (game));
		result.dungeonInteractions.add (new ReadingContextOption (game));
		result.dungeonInteractions.add (new PlayerReadsBook (game));
		result.dungeonInteractions.add (new PlayerIdentifiesBookInInventory (game));
		result.dungeonInteractions.add (new ReadingBookHauling (game));
		result.dungeonInteractions.add (new ReadingBookPriceReduction (game));
		// Survival registers a food bonus and its tooltip extender as a pair, in the same pattern
		// as the quartermastery interactions above.
		result.dungeonInteractions.add (new SurvivalFoodBonus (game));
		result.dungeonInteractions.add (new SurvivalFoodBonusToolTipExtender (game));
		result.dungeonInteractions.add (new PlayerDiscoversSurvival (game));
		result.dungeonInteractions.add (new PlayerDiscoversTravel (game));
		result.dungeonInteractions.add (new KnowledgeSpellCastHealing (game));
		result.dungeonInteractions.add (new PyromancyCastingSpeedBonus (game));
		result.dungeonInteractions.add (new FulminationCastingSpeedBonus (game));
		// Last interaction added; nothing is appended to result after this line.
		result.dungeonInteractions.add (new BludgeonsAbilitySpeedBonus (game));				

		// The caller receives the filled ModuleData, and load keeps no reference to it.
		return result;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles (GameContextService game)
	{
		// Returns null, with no list of preload loaders built; every file loader of this module is
		// in the files list that load fills.
		return null;
	}
}
