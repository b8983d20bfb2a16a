/*
 * Reads combined XML data files and feeds each section's entries, one at a time, to a separate
 * loader for that type. load() takes the stored path, either expanding a "*" pattern into a list
 * of files or using a single file. For each path it reads the XML from the cache, or from under
 * "modules/" when GameSettings.outsideLoad is set, and passes it to loadDataFile. Recipes are the
 * only section whose timing depends on a shared DataFileAfterLoad collector. With a collector they
 * are queued across all files and loaded at the end by afterLoad; without one they load in place.
 */
package dot.loading.fileloader;

import dot.GameContextService;
import dot.camera.ZoomSettings;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileData;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.abilities.AbilityXml;
import dot.loading.xml.abilities.MonsterAbilityXml;
import dot.loading.xml.animations.AnimationXml;
import dot.loading.xml.bookText.BookTextXml;
import dot.loading.xml.calculators.CalculatorXml;
import dot.loading.xml.datafile.DataFileXml;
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

import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads a combined data file and hands each section to its own per-type loader. A path containing
 * "*" loads every file LoadUtil lists for that pattern.
 */
public class DataFileLoader implements IFileLoader {
  /**
   * Path or "*" pattern, kept exactly as given to the constructor and never changed afterwards;
   * null when the no-argument constructor is used.
   */
  private String file;

  public DataFileLoader(String file) {
    this.file = file;
  }

  /**
   * Leaves file null, so load() would fail on file.contains. This form is only for calling
   * load(DataFileXml, DataFileAfterLoad) with data that is already parsed.
   */
  public DataFileLoader() {}

  /**
   * Returns the stored path or pattern unexpanded, even when load() would turn it into several
   * files.
   */
  @Override
  public String getFile() {
    return file;
  }

  @Override
  public void load() {
    // Both branches hand this collector to afterLoad at the end. Only the "*" branch passes it
    // down to loadDataFile; the single-file branch passes null, so its recipes load in place and
    // this collector receives none.
    DataFileAfterLoad afterLoad = new DataFileAfterLoad();
    // A "*" path is expanded and each listed file is loaded in list order. Any other path names a
    // single file.
    if (file.contains("*")) {
      ArrayList<FileData> fileList = LoadUtil.getFileList(file);
      // Each file is loaded through all its sections before the next file starts. For example,
      // with files A and B, A's dungeons load before B's sound tables. Only recipes are held back
      // until every listed file has been read.
      for (FileData fileInFolder : fileList) {
        loadDataFileForPath(fileInFolder.path, afterLoad);
      }
    }
    else {
      loadDataFileForPath(file, null);
    }
    // Runs after the loop, so the queued recipes from all listed files load after every other
    // section of every file.
    afterLoad(afterLoad);
  }

  /**
   * Loads the recipes that loadDataFile queued while a collector was set. Null means nothing was
   * queued, because recipes were then loaded in place.
   */
  private void afterLoad(DataFileAfterLoad afterLoad) {
    // Guards calls that pass no collector; load() itself always passes a non-null one.
    if (afterLoad == null) {
      return;
    }
    // A single loader instance handles every queued recipe, in the order the files appended them.
    RecipeFileLoader loader = new RecipeFileLoader();
    for (RecipeXml itemXml : afterLoad.recipes) {
      loader.load(itemXml);
    }
  }

  private void loadDataFileForPath(String filePath, DataFileAfterLoad afterLoad) {
    // Logs each path before it is read, so a failure in a later file shows which path was being
    // processed.
    System.out.println("Loading " + filePath);
    DataFileXml data = null;
    // The outside read adds a "modules/" prefix to the path, while the cache lookup takes the path
    // as given.
    if (GameSettings.outsideLoad) {
      // For example, "data/items.xml" is read from "modules/data/items.xml" here, but looked up as
      // "data/items.xml" in the cache.
      data = StringUtils.readXmlOutside("modules/" + filePath, DataFileXml.class);
    }
    else {
      data = CacheLoadUtil.loadXmlFile(filePath, DataFileXml.class);
    }
    // The same afterLoad value goes on to loadDataFile: the shared collector for "*" patterns, or
    // null for a single file.
    loadDataFile(data, afterLoad);
  }

  /**
   * Entry point for data that is already parsed. A non-null afterLoad collects this file's recipes
   * instead of loading them.
   */
  public void load(DataFileXml dataFileXml, DataFileAfterLoad afterLoad) {
    // Goes straight to loadDataFile, so no path is resolved, nothing is logged, and the stored
    // file field is not used.
    loadDataFile(dataFileXml, afterLoad);
  }

  /**
   * Sections load in this fixed order, whatever their order in the XML. A missing section is
   * skipped and an empty one loads nothing. Dungeons come after mapgen instructions because
   * DungeonsFileLoader resolves floor entries from MapgenInstructionBank while loading.
   */
  private void loadDataFile(DataFileXml dataFileXml, DataFileAfterLoad afterLoad) {
    // Only the image, sprite and animation loaders take the zoom settings.
    ZoomSettings zoomSettings = GameContextService.serviceLocator.zoomSettings;

    // Every section below follows the same pattern: a new loader instance for each call, fed
    // entries in array order. Loader state is therefore not shared between sections or between
    // files.
    if (dataFileXml.soundTables != null) {
      SoundTablesFileLoader loader = new SoundTablesFileLoader();
      for (SoundTableXml itemXml : dataFileXml.soundTables) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.monsterSoundPacks != null) {
      MonsterSoundPackFileLoader loader = new MonsterSoundPackFileLoader();
      for (MonsterSoundPackXml itemXml : dataFileXml.monsterSoundPacks) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.abilitySoundPacks != null) {
      AbilitySoundPackFileLoader loader = new AbilitySoundPackFileLoader();
      for (AbilitySoundPackXml itemXml : dataFileXml.abilitySoundPacks) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.bookTexts != null) {
      BookTextFileLoader loader = new BookTextFileLoader();
      for (BookTextXml itemXml : dataFileXml.bookTexts) {
        loader.load(itemXml);
      }
    }

    // Images, sprites and animations load one after another, and these are the only loaders built
    // with the shared zoom settings.
    if (dataFileXml.images != null) {
      ImagesFileLoader loader = new ImagesFileLoader(zoomSettings);
      for (ImageXml itemXml : dataFileXml.images) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.sprites != null) {
      SpritesFileLoader loader = new SpritesFileLoader(zoomSettings);
      for (SpriteXml itemXml : dataFileXml.sprites) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.animations != null) {
      AnimationsFileLoader loader = new AnimationsFileLoader(zoomSettings);
      for (AnimationXml itemXml : dataFileXml.animations) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.monsterBehaviors != null) {
      MonsterBehaviorFileLoader loader = new MonsterBehaviorFileLoader();
      for (MonsterBehaviorXml itemXml : dataFileXml.monsterBehaviors) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.features != null) {
      FeaturesFileLoader loader = new FeaturesFileLoader();
      for (FeatureXml itemXml : dataFileXml.features) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.stanceSprites != null) {
      StanceSpriteLoader loader = new StanceSpriteLoader();
      for (StanceSpriteXml itemXml : dataFileXml.stanceSprites) {
        loader.load(itemXml);
      }
    }

    // Items load after features and stance sprites but before item lists, recipes, loot tables and
    // shops in this order.
    if (dataFileXml.items != null) {
      ItemFileLoader loader = new ItemFileLoader();
      for (ItemXml itemXml : dataFileXml.items) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.itemLists != null) {
      ItemListsFileLoader loader = new ItemListsFileLoader();
      for (ItemListXml itemXml : dataFileXml.itemLists) {
        loader.load(itemXml);
      }
    }

    // With a collector, recipes are appended in file order and wait for
    // afterLoad(DataFileAfterLoad). Without one, they load here, between item lists and loot
    // tables.
    if (dataFileXml.recipes != null) {
      if (afterLoad != null) {
        // The recipe array is copied into a list so it can be appended to the collector's recipes
        // with addAll; recipes from earlier files stay ahead of this file's.
        List<RecipeXml> arrayList = Arrays.stream(dataFileXml.recipes).collect(Collectors.toList());
        afterLoad.recipes.addAll(arrayList);
      }
      else {
        // This in-place path runs whenever afterLoad is null, which includes single-file loads and
        // calls through load(DataFileXml, DataFileAfterLoad) with null.
        RecipeFileLoader loader = new RecipeFileLoader();
        for (RecipeXml itemXml : dataFileXml.recipes) {
          loader.load(itemXml);
        }
      }
    }

    if (dataFileXml.lootTables != null) {
      LootTablesFileLoader loader = new LootTablesFileLoader();
      for (LootTableXml itemXml : dataFileXml.lootTables) {
        // Loot tables, shops, status effects, abilities, monsters, encounters and the room and
        // mapgen sections call named methods such as loadLootTable rather than load, but each is
        // still called once per entry.
        loader.loadLootTable(itemXml);
      }
    }

    if (dataFileXml.shops != null) {
      ShopsFileLoader loader = new ShopsFileLoader();
      for (ShopXml itemXml : dataFileXml.shops) {
        loader.loadShop(itemXml);
      }
    }

    if (dataFileXml.statusEffects != null) {
      StatusEffectsFileLoader loader = new StatusEffectsFileLoader();
      for (StatusEffectXml itemXml : dataFileXml.statusEffects) {
        loader.loadStatusEffect(itemXml);
      }
    }

    // Calculators and weapon bonuses load after status effects and before abilities, with nothing
    // else between them.
    if (dataFileXml.calculators != null) {
      CalculatorFileLoader loader = new CalculatorFileLoader();
      for (CalculatorXml itemXml : dataFileXml.calculators) {
        loader.load(itemXml);
      }
    }


    if (dataFileXml.weaponBonuses != null) {
      WeaponBonusesFileLoader loader = new WeaponBonusesFileLoader();
      for (WeaponBonusXml itemXml : dataFileXml.weaponBonuses) {
        loader.load(itemXml);
      }
    }

    if (dataFileXml.abilities != null) {
      AbilitiesFileLoader loader = new AbilitiesFileLoader();
      for (AbilityXml itemXml : dataFileXml.abilities) {
        loader.loadAbility(itemXml);
      }
    }

    if (dataFileXml.monsterAbilities != null) {
      MonsterAbilitiesFileLoader loader = new MonsterAbilitiesFileLoader();
      for (MonsterAbilityXml itemXml : dataFileXml.monsterAbilities) {
        loader.load(itemXml);
      }
    }

    // Monsters load after abilities and monster abilities, and after behaviors and sound packs
    // from earlier in this same file.
    if (dataFileXml.monsters != null) {
      MonstersFileLoader loader = new MonstersFileLoader();
      for (MonsterXml itemXml : dataFileXml.monsters) {
        loader.loadMonster(itemXml);
      }
    }

    // Encounters load after monsters, and encounter packages after encounters, in this order.
    if (dataFileXml.encounters != null) {
      EncountersFileLoader loader = new EncountersFileLoader();
      for (EncounterXml itemXml : dataFileXml.encounters) {
        loader.loadEncounter(itemXml);
      }
    }

    if (dataFileXml.encounterPackages != null) {
      EncounterPackageFileLoader loader = new EncounterPackageFileLoader();
      for (EncounterPackageXml itemXml : dataFileXml.encounterPackages) {
        loader.loadEncounterPackage(itemXml);
      }
    }

    // Room weight lists, room selections and room packages load in that order, before mapgen
    // instructions.
    if (dataFileXml.roomWeightLists != null) {
      RoomWeightsFileLoader loader = new RoomWeightsFileLoader();
      for (RoomWeightListXml itemXml : dataFileXml.roomWeightLists) {
        loader.loadRoomWeight(itemXml);
      }
    }

    if (dataFileXml.roomSelections != null) {
      RoomSelectionsFileLoader loader = new RoomSelectionsFileLoader();
      for (RoomSelectionXml itemXml : dataFileXml.roomSelections) {
        loader.loadRoomSelection(itemXml);
      }
    }

    if (dataFileXml.roomPackages != null) {
      RoomPackagesFileLoader loader = new RoomPackagesFileLoader();
      for (RoomPackageXml itemXml : dataFileXml.roomPackages) {
        loader.loadRoomPackage(itemXml);
      }
    }

    if (dataFileXml.mapgenInstructions != null) {
      MapgenInstructionsFileLoader loader = new MapgenInstructionsFileLoader();
      for (MapgenInstructionXml itemXml : dataFileXml.mapgenInstructions) {
        loader.loadMapgenInstruction(itemXml);
      }
    }

    // Dungeons are the last section, so every other section of this file has already been handed
    // to its loader when they load.
    if (dataFileXml.dungeons != null) {
      DungeonsFileLoader loader = new DungeonsFileLoader();
      for (DungeonXml itemXml : dataFileXml.dungeons) {
        loader.loadDungeon(itemXml);
      }
    }
  }


}
