/*
 * Loads every module in one fixed list, one after another, each wrapped in a LoadModule. While it
 * runs it records the current module's name, so getDescription and getDescriptionText can report
 * which module is in progress. LoadPreloadFiles also calls GetModules, so the preload pass and
 * this pass see the modules in the same order.
 */
package dot.loading.loaders;

import dot.loading.IModuleLoader;
import dot.loading.Loadable;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.abilities.AbilitiesModule;
import modules.anatomy.AnatomyModule;
import modules.books.BooksModule;
import modules.core.CoreModule;
import modules.dialog.DialogModule;
import modules.dreams.DreamsModule;
import modules.dungeon.DungeonModule;
import modules.equipment.EquipmentModule;
import modules.factions.aridax.ScorchedModule;
import modules.factions.barrenoutcasts.BarrenoutcastsModule;
import modules.factions.blackwoodmarauders.BlackwoodMaraudersModule;
import modules.factions.cragwolfoutlaws.CragwolfoutlawsModule;
import modules.factions.eagleclan.EagleclanModule;
import modules.factions.eclipsed.EclipsedModule;
import modules.factions.greenhaven.GreenhavenModule;
import modules.factions.gremlins.GremlinsModule;
import modules.factions.machinists.MachinistsModule;
import modules.factions.mirebroodclan.MirebroodModule;
import modules.factions.stonewardens.StonewardensModule;
import modules.floors.FloorsModule;
import modules.items.ItemsModule;
import modules.loadouts.LoadoutsModule;
import modules.mapfeatures.MapFeaturesModule;
import modules.monsters.MonstersModule;
import modules.monsters.StormbringersModule;
import modules.quests.QuestModule;
import modules.skills.SkillsModule;
import modules.travellingmerchants.TravellingMerchantsModule;
import modules.tutorial.TutorialModule;
import modules.walls.WallsModule;

public class LoadModules implements Loadable {

    /**
     * Name of the module being loaded. It is null until start reaches the first module, and it is
     * read by both description methods.
     */
    private String currentModuleDescription;
    private LocalizableText currentModuleDescriptionText;

    @Override
    public String getDescription() {
        if (currentModuleDescription == null)
            return "Loading Modules";
        return "Loading Module... " + currentModuleDescription;
    }

    @Override
    public LocalizableText getDescriptionText()
    {
        // Tests the plain-string field rather than the text field. The two are set together in
        // start.
        if (currentModuleDescription == null)
            return LocalizableText.T("Loading Modules");
        // The module's name text is passed as the format argument for %1$s.
        return LocalizableText.T("Loading Module... %1$s", currentModuleDescriptionText);
    }

    @Override
    public void start(LoadingContext context) {
        var modules = LoadModules.GetModules();
        // Reset so that a repeated start reports the generic text until its first module begins.
        // After the loop, both fields still name the last module.
        this.currentModuleDescription = null;
        this.currentModuleDescriptionText = null;
        for (var module : modules) {
            var moduleLoader = new LoadModule(module);
            // Set before the module's start runs, so a description read during that load names
            // this module.
            this.currentModuleDescription = module.getName();
            this.currentModuleDescriptionText = module.getNameText();
            moduleLoader.start(context);
        }
    }

    /**
     * Builds new module instances on every call, so each caller gets its own objects. List order
     * is load order: CoreModule goes first, and each later module's definitions go into banks that
     * already hold the earlier ones.
     */
    public static ArrayList<IModuleLoader> GetModules() {
        var modules = new ArrayList<IModuleLoader>();
        modules.add(new CoreModule());
        modules.add(new FloorsModule());
        modules.add(new WallsModule());
        modules.add(new MapFeaturesModule());
        modules.add(new AnatomyModule());
        modules.add(new BooksModule());
        modules.add(new DreamsModule());
        modules.add(new EquipmentModule());
        modules.add(new ItemsModule());
        modules.add(new AbilitiesModule());
        modules.add(new SkillsModule());
        modules.add(new MonstersModule());
        modules.add(new MachinistsModule());        
        modules.add(new StormbringersModule());
        modules.add(new DungeonModule());
        modules.add(new LoadoutsModule());
        modules.add(new TutorialModule());
        modules.add(new DialogModule());
        modules.add(new QuestModule());
        modules.add(new TravellingMerchantsModule());
        modules.add(new BlackwoodMaraudersModule());
        modules.add(new GremlinsModule());
        modules.add(new GreenhavenModule());
        modules.add(new EclipsedModule());
        modules.add(new MirebroodModule());
        modules.add(new ScorchedModule());
        modules.add(new StonewardensModule());        
        modules.add(new EagleclanModule());
        modules.add(new CragwolfoutlawsModule());
        modules.add(new BarrenoutcastsModule());
        return modules;
    }

}
