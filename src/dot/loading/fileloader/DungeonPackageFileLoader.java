/*
 * Loads a dungeon package: one XML file that can bundle monsters, encounters, encounter packages,
 * room selections, room packages, mapgen instructions and dungeons. Each section that is present
 * goes to its own loader, and each of those loaders is created on the spot with no file name. A
 * null section is skipped, so a package may hold any subset. The sections run in a fixed order
 * with dungeons last. DungeonsFileLoader resolves floor names through MapgenInstructionBank while
 * it parses, so instructions from the same package must already be in that bank.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.dungeonRoomPlacements.RoomPackagesXml;
import dot.loading.xml.dungeons.DungeonPackageXml;
import dot.loading.xml.dungeons.DungeonsXml;
import dot.loading.xml.dungeons.RoomSelectionsXml;
import dot.loading.xml.encounterPackages.EncounterPackagesXml;
import dot.loading.xml.encounters.EncountersXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionsXml;
import dot.loading.xml.monsters.MonstersXml;

import dalrovel.StringUtils;

public class DungeonPackageFileLoader implements IFileLoader {
  private final String file;

  public DungeonPackageFileLoader(String file) {
    this.file = file;
  }

  @Override
  public String getFile() {
    return file;
  }

  @Override
  public void load() {
    DungeonPackageXml data = null;
    if (GameSettings.outsideLoad) {
      // The outside path is prefixed with "modules/", but the cache path uses the file name as it
      // stands.
      data = StringUtils.readXmlOutside("modules/" + file, DungeonPackageXml.class);
    }
    else {
      data = CacheLoadUtil.loadXmlFile(file, DungeonPackageXml.class);
    }
    loadDungeons(data);
  }

  /**
   * This method is public, so a caller that already holds a parsed package can load it without
   * reading a file. Each section loader gets the parsed arrays directly rather than a path.
   */
  public void loadDungeons(DungeonPackageXml dungeonPackage) {
    MonstersXml monsters = dungeonPackage.monsters;
    if (monsters != null) {
      MonstersFileLoader loader = new MonstersFileLoader();
      loader.load(monsters.monsters);
    }

    EncountersXml encounters = dungeonPackage.encounters;
    if (encounters != null) {
      EncountersFileLoader loader = new EncountersFileLoader();
      loader.load(encounters.encounters);
    }

    EncounterPackagesXml encounterPackages = dungeonPackage.encounterPackages;
    if (encounterPackages != null) {
      EncounterPackageFileLoader loader = new EncounterPackageFileLoader();
      loader.load(encounterPackages);
    }

    RoomSelectionsXml roomSelections = dungeonPackage.roomSelections;
    if (roomSelections != null) {
      RoomSelectionsFileLoader loader = new RoomSelectionsFileLoader();
      loader.load(roomSelections.roomSelections);
    }

    RoomPackagesXml roomPackages = dungeonPackage.roomPackages;
    if (roomPackages != null) {
      RoomPackagesFileLoader loader = new RoomPackagesFileLoader();
      loader.load(roomPackages.roomPackages);
    }

    MapgenInstructionsXml mapgenInstructions = dungeonPackage.mapgenInstructions;
    // This section must run before the dungeons section below. Each dungeon floor option looks up
    // its instruction names in MapgenInstructionBank at parse time.
    if (mapgenInstructions != null) {
      MapgenInstructionsFileLoader loader = new MapgenInstructionsFileLoader();
      loader.load(mapgenInstructions.mapgenInstructions);
    }

    DungeonsXml dungeons = dungeonPackage.dungeons;
    if (dungeonPackage.dungeons != null) {
      DungeonsFileLoader loader = new DungeonsFileLoader();
      loader.load(dungeons.dungeons);
    }

  }
}
