/*
 * Loads one module's content into the game's static registries. start derives a cache path from
 * the module name and gets a file cache for it through LoadPreloadFiles.prepareCache. It then runs
 * _load, writes the cache to disk if the global setting asks for it, and drops the cache. _load
 * asks the module loader for its data once and copies each kind of definition into its singleton
 * bank. File loaders run in groups by type: images, then skills, then item types, then recipes,
 * then every remaining file. Every step writes into shared static banks, so reordering steps
 * changes what each later step can find in them.
 */
package dot.loading.loaders;

import dot.combat.attackmodifier.AttackModifierBank;
import dot.data.CraftingCategories;
import dot.data.DungeonInteractions;
import dot.data.ItemIdentifyCheck;
import dot.data.ItemIdentifyChecks;
import dot.data.ItemToolTipExtender;
import dot.data.ItemToolTipExtenders;
import dot.data.ItemUseExtender;
import dot.data.ItemUseExtenders;
import dot.data.OverworldInteractions;
import dot.data.RecipeInterceptor;
import dot.data.RecipeInterceptors;
import dot.data.RoomDecoratorBank;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepters;
import dot.data.behavior.BehaviorFactoryBank;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogBank;
import dot.data.dialogextender.DialogExtenderBank;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcEndTurnBank;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcStartTurnBank;
import dot.data.items.WeaponCategoryBank;
import dot.data.mapalgorithms.MapAlgorithmFactoryBank;
import dot.data.mapgen.CreateOverworldStepBank;
import dot.data.mapgen.MapEntryEventBank;
import dot.data.mapgen.MapgenEventBank;
import dot.data.mapgen.MapgenInstruction;
import dot.data.mapgen.MapgenInstructionBank;
import dot.data.monsterbehavior.BehaviorPackageFactoryBank;
import dot.data.overworld.LocationPlacementBank;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptors;
import dot.data.walls.WallFrontTranslationBank;
import dot.deployment.localization.JavaScanner;
import dot.dev.commands.ConsoleCommand;
import dot.dev.commands.ConsoleCommandBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.tileeffect.TileEffectBank;
import dot.interaction.triggers.conditions.ConditionBank;
import dot.interaction.triggers.input.TriggerInputFactoryBank;
import dot.interaction.triggers.quantifiers.QuantifierBank;
import dot.loading.IModuleLoader;
import dot.loading.Loadable;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.ItemTypeFileLoader;
import dot.loading.fileloader.RecipeFileLoader;
import dot.loading.fileloader.SkillFileLoader;
import dot.quests.data.QuestDefinitionBank;

import dalrovel.ISubscribes;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Each instance wraps one module loader, and start is its only entry point. All work runs on the
 * calling thread before start returns.
 */
public class LoadModule implements Loadable {
    /**
     * Source of the module's name, cache setting and data, read by both start and _load.
     */
    private final IModuleLoader moduleLoader;

    public LoadModule(IModuleLoader moduleLoader) {
        this.moduleLoader = moduleLoader;
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading Module");
    }

    @Override
    public void start(LoadingContext context) {
        // Derives the cache key from the display name: "Core Module" becomes "core_module" and the
        // path "/modules/core_module.dat". Two names that differ only in case, or in a space
        // versus an underscore, share one cache file.
        var name = moduleLoader.getName().toLowerCase().replace(" ", "_");
        var cacheFileName = "/modules/" + name+ ".dat";
        System.out.println("\n\nLOADING MODULE " + name);

        // If the preload pass already built a cache for this path, it is reused and made active.
        // Otherwise a new one is prepared and registered. The returned cache is kept so it can be
        // saved after loading.
        var fileCache = LoadPreloadFiles.prepareCache(moduleLoader, cacheFileName);

        _load(context);

        // The cache is written only when the global cache setting is Create. The write comes after
        // _load, so it sees the cache as the loads left it.
        if (GameSettings.cacheSetting == CacheSetting.Create) {
            CacheLoadUtil.saveFile(fileCache, cacheFileName);
        }

        // The active cache is cleared and its map entry removed, so the next module starts without
        // this one's cache. A later start for the same name prepares a new one.
        CacheLoadUtil.clearCache();
        LoadPreloadFiles.moduleCaches.remove(cacheFileName);
    }


    /**
     * Calls load(context.service) once and then registers its contents bank by bank. Most banks
     * are keyed by each definition's key, so what a repeated key does is decided by that bank's
     * put.
     */
    private void _load(LoadingContext context) {
        var moduleData = this.moduleLoader.load(context.service);
        for (var questDefinition : moduleData.questDefinitions) {
            QuestDefinitionBank.instance.put(questDefinition.key, questDefinition);
        }
        for (var dialog : moduleData.dialogs) {
            DialogBank.instance.put(dialog.key, dialog);
        }
        for (var dialog : moduleData.dialogExtenders) {
            DialogExtenderBank.instance.put(dialog.key, dialog);
        }
        for (var locationPlacement : moduleData.locationPlacements) {
            LocationPlacementBank.instance.put(locationPlacement.key, locationPlacement);
        }
        for (var wallFrontTranslation : moduleData.wallFrontTranslations) {
            WallFrontTranslationBank.instance.put(wallFrontTranslation.key, wallFrontTranslation);
        }
        for (var craftingCategory : moduleData.craftingCategories) {
            CraftingCategories.instance.put(craftingCategory.key, craftingCategory);
        }
        for (var weaponCategory : moduleData.weaponCategories) {
            WeaponCategoryBank.instance.put(weaponCategory);
        }
        for (var statType : moduleData.statTypes) {
            StatModifierTypes.instance.put(statType);
        }
        
        // Image loaders are picked out by type and run before any other files. The filtered list
        // is kept so it can be subtracted from the full file list at the end.
        var images = moduleData.files.stream().filter(x -> x instanceof ImagesFileLoader).collect(Collectors.toCollection(ArrayList::new));
        for (var file : images) {
            var timer = new dalrovel.Timer();
            timer.start();
            file.load();
            timer.end();

            // Only loads that take 10 ms or more are logged, with the elapsed time and file. A 12
            // ms load prints a line; a 9 ms load prints nothing.
            if (timer.getLastMs() >= 10)
                System.out.println(timer.getLastFormatted() + " \t" + file.getFile());
        }

        // Skill files load after images and before behaviour packages, map algorithms and
        // behaviours are registered.
        var skills = moduleData.files.stream().filter(x -> x instanceof SkillFileLoader).collect(Collectors.toCollection(ArrayList::new));
        for (var file : skills) {
            var timer = new dalrovel.Timer();
            timer.start();
            file.load();
            timer.end();
            if (timer.getLastMs() >= 10)
                System.out.println(timer.getLastFormatted() + " \t" + file.getFile());
        }
        for (var behaviorPackage : moduleData.behaviorPackages) {
            BehaviorPackageFactoryBank.instance.put(behaviorPackage.getKey(), behaviorPackage);
        }
        for (var mapAlgorithm : moduleData.mapAlgorithms) {
            MapAlgorithmFactoryBank.instance.put(mapAlgorithm.getKey(), mapAlgorithm);
        }
        for (var behavior : moduleData.behaviors) {
            BehaviorFactoryBank.instance.put(behavior.key, behavior);
        }
        // Item type files load after the behaviour banks are filled and before room decorators,
        // mapgen and trigger banks.
        var itemTypes = moduleData.files.stream().filter(x -> x instanceof ItemTypeFileLoader).collect(Collectors.toCollection(ArrayList::new));
        for (var itemType : itemTypes) {
            var timer = new dalrovel.Timer();
            timer.start();
            itemType.load();
            timer.end();
            if (timer.getLastMs() >= 10)
                System.out.println(timer.getLastFormatted() + " \t" + itemType.getFile());
        }
        for (var roomDecorator : moduleData.roomDecorators) {
            RoomDecoratorBank.instance.put(roomDecorator.key, roomDecorator);
        }
        for (var mapgenEvent : moduleData.mapgenEvents) {
            MapgenEventBank.instance.put(mapgenEvent.key, mapgenEvent);
        }
        for (var mapEntryEvent : moduleData.mapEntryEvents) {
            MapEntryEventBank.instance.put(mapEntryEvent.getKey(), mapEntryEvent);
        }
        for (var createOverworldStep : moduleData.createOverworldSteps) {
            CreateOverworldStepBank.instance.put(createOverworldStep.getKey(), createOverworldStep);
        }
        for (var triggerInput : moduleData.triggerInputs) {
            TriggerInputFactoryBank.instance.put(triggerInput.getKey(), triggerInput);
        }
        for (var condition : moduleData.conditions) {
            ConditionBank.instance.put(condition.getKey(), condition);
        }
        for (var quantifier : moduleData.quantifiers) {
            QuantifierBank.instance.put(quantifier.getKey(), quantifier);
        }
        // Overworld interactions must implement ISubscribes. They are stored under their class's
        // simple name, so two instances of one class share a key. Any other type aborts the whole
        // module load with a RuntimeException.
        for (var interaction : moduleData.overworldInteractions) {
            if (interaction instanceof ISubscribes subscriber) {
                var name = interaction.getClass().getSimpleName();
                OverworldInteractions.instance.put(name, subscriber);
            } else {
                throw new RuntimeException("Unrecognized type for overworld interaction");
            }
        }


        // Immediate effects and tile effects are built from factories here. Their keys are
        // lowercased before storing, so the stored key is lowercase whatever case the effect
        // declared.
        for (var immediateEffect : moduleData.immediateEffects) {
            var item = immediateEffect.create();
            ImmediateEffectBank.instance.put(item.key.toLowerCase(), item);
        }
        for (var tileEffect : moduleData.tileEffects) {
            var item = tileEffect.create();
            TileEffectBank.instance.put(item.key.toLowerCase(), item);
        }
        // Each dungeon interaction is routed by the first type it matches in this chain. An object
        // that implements both ISubscribes and ItemStatInterceptor is registered only as a
        // subscriber. An object that matches none of the types is skipped without error, unlike
        // the overworld case above.
        for (var interaction : moduleData.dungeonInteractions) {
            if (interaction instanceof ISubscribes subscriber) {
                var name = interaction.getClass().getSimpleName();
                DungeonInteractions.instance.put(name, subscriber);
            } else if (interaction instanceof ItemStatInterceptor) {
                ItemStatInterceptors.instance.put((ItemStatInterceptor) interaction);
            } else if (interaction instanceof ItemUseExtender) {
                ItemUseExtenders.instance.put((ItemUseExtender) interaction);
            } else if (interaction instanceof ItemToolTipExtender) {
                ItemToolTipExtenders.instance.put((ItemToolTipExtender) interaction);
            } else if (interaction instanceof RecipeInterceptor) {
                RecipeInterceptors.instance.put((RecipeInterceptor) interaction);
            } else if (interaction instanceof AbilityStatIntercepter) {
                AbilityStatIntercepters.instance.put((AbilityStatIntercepter) interaction);
            } else if (interaction instanceof ConsoleCommand) {
                ConsoleCommandBank.instance.put((ConsoleCommand) interaction);
            } else if (interaction instanceof EntityProcEndTurn) {
                EntityProcEndTurnBank.instance.put((EntityProcEndTurn) interaction);
            }
            else if (interaction instanceof EntityProcStartTurn) {
                EntityProcStartTurnBank.instance.put((EntityProcStartTurn) interaction);
            }
            else if (interaction instanceof ItemIdentifyCheck itemIdentifyCheck) {
                ItemIdentifyChecks.instance.put(itemIdentifyCheck.key, itemIdentifyCheck);
            }
            else if (interaction instanceof MapgenInstruction mapgenInstruction) {
                MapgenInstructionBank.instance.put(mapgenInstruction.key, mapgenInstruction);
            }
        }
        for (var attackModifier : moduleData.attackModifiers) {
            AttackModifierBank.instance.put(attackModifier.key, attackModifier);
        }
        // Abilities are created with the shared service and stored by key directly in the bank's
        // abilities map.
        for (var abilityFactory : moduleData.abilities) {
            var ability = abilityFactory.create(context.service);
            AbilityBank.instance.abilities.put(ability.key, ability);
        }

        // Recipe files are the last typed group, loaded after item types, interactions and
        // abilities are registered.
        var recipes = moduleData.files.stream().filter(x -> x instanceof RecipeFileLoader).collect(Collectors.toCollection(ArrayList::new));
        for (var file : recipes) {
            var timer = new dalrovel.Timer();
            timer.start();
            file.load();
            timer.end();
            if (timer.getLastMs() >= 10)
                System.out.println(timer.getLastFormatted() + " \t" + file.getFile());
        }

        // load the left-overs.
        var otherFiles = new ArrayList<>(moduleData.files);
        // removeAll drops every element equal to one in the given list. This stops the four
        // already-loaded groups from loading twice. The remaining files keep their original order.
        otherFiles.removeAll(images);
        otherFiles.removeAll(skills);
        otherFiles.removeAll(itemTypes);
        otherFiles.removeAll(recipes);
        for (var file : otherFiles) {
            var timer = new dalrovel.Timer();
            timer.start();
            file.load();
            timer.end();

            if (timer.getLastMs() >= 10)
                System.out.println(timer.getLastFormatted() + " \t" + file.getFile());
        }
    }
}
