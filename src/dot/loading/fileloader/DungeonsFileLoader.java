/*
 * Turns dungeon XML into Dungeon objects kept in DungeonBank. The input is either a standalone
 * dungeons file or an array handed over by the package loader. Optional flags are copied only when
 * present, display info is built with both plain and localizable text, and layers become lists of
 * weighted floor options. Each option's mapgen instructions and any referenced dungeon are found
 * by bank lookup at load time. Those entries must therefore be loaded first, and a dungeon can
 * only reference one already put in the bank, including one earlier in the same array.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.dungeons.DungeonDisplayInfo;
import dot.data.dungeons.DungeonFloorLayer;
import dot.data.dungeons.DungeonFloorOption;
import dot.data.mapgen.MapgenInstruction;
import dot.data.mapgen.MapgenInstructionBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.dungeons.DungeonDisplayInfoXml;
import dot.loading.xml.dungeons.DungeonLayerXml;
import dot.loading.xml.dungeons.DungeonOptionXml;
import dot.loading.xml.dungeons.DungeonXml;
import dot.loading.xml.dungeons.DungeonsXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class DungeonsFileLoader implements IFileLoader {
  /**
   * The no-argument constructor leaves this null. DungeonPackageFileLoader uses that constructor
   * and only calls load(DungeonXml[]).
   */
  private String file;

  public DungeonsFileLoader(String file) {
    this.file = file;
  }

  public DungeonsFileLoader() {}

  @Override
  public String getFile() {
    return file;
  }

  @Override
  public void load() {
    DungeonsXml data = null;
    if (GameSettings.outsideLoad) {
      data = StringUtils.readXmlOutside("modules/" + file, DungeonsXml.class);
    }
    else {
      data = CacheLoadUtil.loadXmlFile(file, DungeonsXml.class);
    }
    load(data.dungeons);
  }

  public void load(DungeonXml[] dungeons) {
    for (DungeonXml dungeonXml : dungeons) {
      loadDungeon(dungeonXml);
    }
  }

  public void loadDungeon(DungeonXml dungeonXml) {
    Dungeon newDungeon = new Dungeon();
    newDungeon.key = dungeonXml.key;

    // These null checks let Dungeon keep its own defaults for flipStairs, isWilderness, type and
    // factionId whenever the XML omits them.
    if (dungeonXml.flipStairs != null) {
      newDungeon.flipStairs = dungeonXml.flipStairs;
    }

    if (dungeonXml.isWilderness != null) {
      newDungeon.isWilderness = dungeonXml.isWilderness;
    }
    if (dungeonXml.type != null) {
      newDungeon.type = dungeonXml.type;
    }

    if (dungeonXml.factionId != null) {
      newDungeon.factionId = dungeonXml.factionId;
    }

    DungeonDisplayInfoXml displayInfoXml = dungeonXml.displayInfo;
    if (displayInfoXml != null) {
      DungeonDisplayInfo displayInfo = new DungeonDisplayInfo();
      displayInfo.displayFaction = displayInfoXml.displayFaction;
      displayInfo.displayFactionText = LocalizableText.T(displayInfoXml.displayFaction);
      displayInfo.description = StringUtils.loadXmlText(displayInfoXml.description);
      displayInfo.descriptionText = StringUtils.loadXmlLocalizableText(displayInfoXml.description);
      displayInfo.difficultyRating = displayInfoXml.difficultyRating;
      displayInfo.images = LoadUtil.readStrings(displayInfoXml.images);
      // The single image attribute is appended after the images list, so both forms may be used
      // together and this one ends up last.
      if (displayInfoXml.image != null) {
        displayInfo.images.add(displayInfoXml.image.trim());
      }

      displayInfo.size = displayInfoXml.size;
      displayInfo.sizeText = LocalizableText.T(displayInfoXml.size);

      newDungeon.displayInfo = displayInfo;
    }

    loadLayers(dungeonXml, newDungeon);

    DungeonBank.instance.put(newDungeon.key, newDungeon);
  }

  private void loadLayers(DungeonXml dungeonXml, Dungeon newDungeon) {
    // A dungeon with no layers element is still stored, just with no floor layers.
    if (dungeonXml.layers == null) {
      return;
    }

    for (DungeonLayerXml layer : dungeonXml.layers.layers) {
      // A layer without options is skipped instead of added empty, so the layer list counts only
      // layers that have options.
      if (layer.options != null) {
        DungeonFloorLayer newLayer = new DungeonFloorLayer();
        for (DungeonOptionXml optionXml : layer.options) {
          DungeonFloorOption dungeonFloorOption = new DungeonFloorOption();
          dungeonFloorOption.items = getItems(optionXml.dungeonFloor, optionXml.dungeonFloors);
          dungeonFloorOption.weight = getWeight(optionXml.weight);
          dungeonFloorOption.reference = getReference(optionXml.reference);

          newLayer.floorOptions.add(dungeonFloorOption);
        }
        newDungeon.dungeonFloorLayers.add(newLayer);
      }
    }
  }

  private static Dungeon getReference(String reference) {
    if (reference == null || reference.isEmpty()) {
      return null;
    }
    return DungeonBank.instance.get(reference);
  }

  private static double getWeight(double weight) {
    // A zero weight becomes 1, so an option can't be switched off by writing 0. Negative weights
    // pass through unchanged.
    if (weight == 0) {
      return 1;
    }
    return weight;
  }

  /**
   * A non-empty dungeonFloor wins over dungeonFloors. The chosen string is split on commas, and
   * each piece is trimmed and looked up in MapgenInstructionBank. For example, item null and items
   * "cave, ,crypt" give lookups for "cave" and "crypt".
   */
  private ArrayList<MapgenInstruction> getItems(String item, String items) {
    String strItems = "";
    if (item == null || item.isEmpty()) {
      if (items != null && !items.isEmpty()) {
        strItems = items;
      }
    }
    else {
      strItems = item;
    }
    // When both inputs are empty, "" splits into a single empty piece, which is skipped, so the
    // result is an empty list.
    String[] splitItems = strItems.split(",");
    ArrayList<MapgenInstruction> parsedItems = new ArrayList<>();
    for (String splitItem : splitItems) {
      splitItem = splitItem.trim();
      if (!splitItem.isEmpty()) {
        MapgenInstruction parsedItem = MapgenInstructionBank.instance.get(splitItem);
        // The bank's result is added exactly as returned, without any check.
        parsedItems.add(parsedItem);
      }
    }
    return parsedItems;
  }

}
