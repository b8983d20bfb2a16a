package modules.core.interaction;
import dot.GameContextService;
import dot.Logger;
import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.localization.LocalizationBundleBank;
import dot.data.monsters.BodyData;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.dev.commands.ConsoleCommand;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.SpriteBodyComponent;
import dot.gamestate.GameStateService;
import dot.gui.CursorService;
import dot.gui.GuiCreationService;
import dot.interaction.MapEditorService;
import dot.interaction.SpriteRefreshService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.mapregion.MapRegionService;
import dot.saving.DotGameSaver;
import dot.saving.SaveGameFileUtil;
import dot.saving.SaveGameService;
import dot.saving.SavedGameFileMetaData;
import dot.saving.files.SavedGameFile;
import dot.services.monstersummoning.MonsterSummoningService;

import dalrovel.FileUtils;
import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationService;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Console commands for items, appearance, effects, saving, porting, map export and localization.
 * Each command is a static ConsoleCommand instance.
 */
public class ConsoleCommands {

  /**
   * Maps a body part to its counterpart for another physique. The result may be null, which leaves
   * that slot empty.
   */
  @FunctionalInterface
  private interface BodypartTransform {
    SpriteBodypartData transform(
        BodyData bodyData, SpriteBodypartType type, SpriteBodypartData bodypart);
  }

  public static ConsoleCommand StoreAt =
      new ConsoleCommand(
          "store_at", "[x] [y] [item key] [amount]?") {

        @Override
        public String getCategory() {
          return "Item Commands";
        }

        @Override
        public String getDescription() {
          return "Put items into the storage container at the given map coordinates, e.g. a chest the player owns. Use it with feature_at to set up a scene where materials sit in storage rather than in the pack.";
        }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
          return ItemBank.instance.items.keySet();
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapRegionService mapRegionService = service.mapRegionService;
          NotificationService notificationService = service.notificationService;
          // MIN_VALUE marks a missing or unparsable coordinate. A literal -2147483648 is therefore
          // treated as missing too.
          int x = params.getInt("1", Integer.MIN_VALUE);
          int y = params.getInt("2", Integer.MIN_VALUE);
          String keyStr = params.getStr("3");
          if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || keyStr == null) {
            String message = "usage: store_at <x> <y> <item key> [amount]";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }
          ItemData item = ItemBank.instance.getSafe(keyStr);
          if (item == null) {
            String message = "'" + keyStr + "' is not a valid item key.";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }
          String amountStr = params.getStr("4");
          // A missing amount defaults to 1. Text that is present but not a number becomes
          // MIN_VALUE, which the check below rejects.
          int amount = amountStr == null ? 1 : params.getInt("4", Integer.MIN_VALUE);
          if (amount <= 0) {
            String message = "The amount has to be a whole number above zero.";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }

          // Picks the first entity at the tile that is not removed and either already holds loot
          // or counts as local storage.
          Entity container =
              mapRegionService.getEntitiesAtPosition(x, y).stream()
                  .filter(e -> !e.isRemoved)
                  .filter(
                      e ->
                          e.containsLootComponent != null
                              || service.nearbyStorageService.isLocalStorage(e))
                  .findFirst()
                  .orElse(null);
          if (container == null) {
            String message = "No storage container at (" + x + ", " + y + ").";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }

          ContainsLootComponent lootComponent = container.containsLootComponent;
          // Local storage may not have a loot component yet. One is created and named after its
          // feature, or "Storage" if it has no feature.
          if (lootComponent == null) {
            LocalizableText name =
                container.featureComponent == null
                    ? LocalizableText.T("Storage")
                    : container.featureComponent.feature.nameText;
            lootComponent = new ContainsLootComponent(name);
            container.containsLootComponent = lootComponent;
          }
          ArrayList<ItemStack> itemStacks = Utils.arrayListOf(new ItemStack(item, amount));

          // Identification and read state are refreshed before the stack enters the container, so
          // it shows up already updated.
          service.itemInteractionService.refreshItemIdentification(itemStacks);
          service.itemInteractionService.refreshItemRead(itemStacks);

          lootComponent.items.addAll(itemStacks);
          // Makes nearby-storage lookups see the newly added items.
          service.nearbyStorageService.invalidate();

          notificationService.addMessage(
              "Put "
                  + amount
                  + " "
                  + keyStr
                  + " into "
                  + lootComponent.name
                  + " at ("
                  + x
                  + ", "
                  + y
                  + ").",
              NotificationType.Standard);
        }
      };

  /**
   * Finds the male counterpart of a female body part. It tries two key rewrites first, then falls
   * back to a random male part.
   */
  private static SpriteBodypartData femaleToMaleBodypart(
      BodyData bodyData, SpriteBodypartType type, SpriteBodypartData bodypart) {
    // An empty slot stays empty.
    if (bodypart == null) return null;
    String key = bodypart.key;
    String typeStr = type.key + "_";
    // Only matches when the type key starts the part key or follows a non-word character, e.g.
    // "hair_f_long" becomes "hair_long". Because "_" is a word character, "x_hair_f_long" does not
    // match here.
    String maleKey = key.replaceFirst("\\b" + typeStr + "f_", typeStr);
    SpriteBodypartData maleBodypart = SpriteBodypartBank.instance.getSafe(maleKey);
    if (maleBodypart == null) {
      // Fallback for keys with a leading "f_": "f_hair_long" becomes "hair_long". An "f_" right
      // after an underscore has no word boundary before it and is not removed.
      maleKey = key.replaceFirst("\\bf_", "");
      maleBodypart = SpriteBodypartBank.instance.getSafe(maleKey);
    }
    if (maleBodypart != null) return maleBodypart;

    // If neither rewritten key exists, a random part for the target physique is used. If that is
    // also null, the slot is cleared and a warning is logged.
    maleBodypart = bodyData.randomBodypart(type, SpriteBodypartPhysique.HumanMale);
    if (maleBodypart == null)
      Logger.warning(
          "Failed to find " + type.key + " for physique '" + SpriteBodypartPhysique.HumanMale.key + "'.");
    return maleBodypart;
  }

  /**
   * Finds the female counterpart of a male body part, using the same strategy as
   * femaleToMaleBodypart.
   */
  private static SpriteBodypartData maleToFemaleBodypart(
      BodyData bodyData, SpriteBodypartType type, SpriteBodypartData bodypart) {
    if (bodypart == null) return null;
    // Beards are always removed when switching to female.
    if (type == SpriteBodypartType.Beard) return null;
    String key = bodypart.key;
    String typeStr = type.key + "_";
    // Example: "hair_long" becomes "hair_f_long". As with the reverse transform, the type key must
    // start the part key or follow a non-word character.
    String femaleKey = key.replaceFirst("\\b" + typeStr, typeStr + "f_");
    SpriteBodypartData femaleBodypart = SpriteBodypartBank.instance.getSafe(femaleKey);
    if (femaleBodypart == null) {
      // Fallback: insert "f_" after the first underscore, e.g. "x_long" becomes "x_f_long".
      femaleKey = key.replaceFirst("_", "_f_");
      femaleBodypart = SpriteBodypartBank.instance.getSafe(femaleKey);
    }
    if (femaleBodypart != null) return femaleBodypart;

    femaleBodypart = bodyData.randomBodypart(type, SpriteBodypartPhysique.HumanFemale);
    if (femaleBodypart == null)
      Logger.warning(
        "Failed to find " + type.key + " for physique '" + SpriteBodypartPhysique.HumanFemale.key + "'.");
    return femaleBodypart;
  }

  /**
   * Switches an entity's physique and remaps every body part slot. Entities without a sprite body
   * are left unchanged.
   */
  private static void toPhysique(
      @NotNull GameContextService service, @NotNull Entity entity, @NotNull SpriteBodypartPhysique physique) {
    SpriteRefreshService spriteRefreshService = service.spriteRefreshService;
    SpriteBodyComponent spriteBodyComponent = entity.spriteBodyComponent;
    if (spriteBodyComponent == null) return;
    SpriteBodypartPhysique entityPhysique = spriteBodyComponent.physique;
    // This early return is required. Running maleToFemaleBodypart on a part that is already female
    // would turn "hair_f_long" into "hair_f_f_long".
    if (entityPhysique == physique) return;
    // The physique is set before the slots are remapped. The sprite is only refreshed once all six
    // slots have been replaced.
    spriteBodyComponent.physique = physique;
    BodypartTransform bodypartTransform;
    // Any target other than HumanMale uses the male-to-female transform.
    if (physique == SpriteBodypartPhysique.HumanMale) {
      bodypartTransform = ConsoleCommands::femaleToMaleBodypart;
    } else {
      bodypartTransform = ConsoleCommands::maleToFemaleBodypart;
    }
    // Random fallback parts come from the target physique's body data.
    BodyData bodyData = BodyData.getAllBodypartData(physique);
    spriteBodyComponent.arms = bodypartTransform.transform(bodyData, SpriteBodypartType.Arms, spriteBodyComponent.arms);
    spriteBodyComponent.beard = bodypartTransform.transform(bodyData, SpriteBodypartType.Beard, spriteBodyComponent.beard);
    spriteBodyComponent.chest = bodypartTransform.transform(bodyData, SpriteBodypartType.Chest, spriteBodyComponent.chest);
    spriteBodyComponent.hair = bodypartTransform.transform(bodyData, SpriteBodypartType.Hair, spriteBodyComponent.hair);
    spriteBodyComponent.head = bodypartTransform.transform(bodyData, SpriteBodypartType.Head, spriteBodyComponent.head);
    spriteBodyComponent.legs = bodypartTransform.transform(bodyData, SpriteBodypartType.Legs, spriteBodyComponent.legs);
    spriteRefreshService.refreshHumanSprite(entity);
  }

  public static ConsoleCommand Appearance =
      new ConsoleCommand("appearance", "[action] [entity_id]?") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return (
            "Control character appearance, make it male or female or choose an appearance item, like hair\n" +
              "or undergarments.\n");
        }

        @Override
        public Collection<String> autoCompleteCollectionToSort() {
          return List.of(
              "male",
              "female",
              "arms",
              "beard",
              "chest",
              "hair",
              "head",
              "legs");
        }

        @Override
        public void execute(GameContextService service, Params params) {
          NotificationService notificationService = service.notificationService;
          GuiCreationService guiCreationService = service.guiCreationService;
          Entity player = service.player;
          String action = params.getStr("1");
          if (action == null) {
            notificationService.addMessage(GameContextService.L("No action specified; please specify an appearance action."), NotificationType.Standard);
            return;
          }
          // An action not listed here does nothing and gives no message.
          switch (action) {
            case "male" -> toPhysique(service, player, SpriteBodypartPhysique.HumanMale);
            case "female" -> toPhysique(service, player, SpriteBodypartPhysique.HumanFemale);
            case "arms" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Arms);
            case "beard" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Beard);
            case "chest" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Chest);
            case "hair" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Hair);
            case "head" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Head);
            case "legs" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Legs);
          }
        }
      };

  public static ConsoleCommand Effect =
      new ConsoleCommand("effect", "[effect] [target]? [param]*") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return (
              "Execute specified immediate effect on a target entity with the specified id (or the player\n" +
              "if no id is specified or it is \"player\"), optionally with additional params specified in a\n" +
              "standard way as paramKey:paramValue.\n");
        }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
          return ImmediateEffectBank.instance.items.keySet();
        }

        @Override
        public void execute(GameContextService service, Params params) {
          ImmediateEffectService immediateEffectService = service.immediateEffectService;
          NotificationService notificationService = service.notificationService;
          String effectKey = params.getStr("1");
          if (effectKey == null) {
            notificationService.addMessage(GameContextService.L("No effect specified; please specify an effect by key."), NotificationType.Standard);
            return;
          }
          ImmediateEffect effect = ImmediateEffectBank.instance.getSafe(effectKey);
          if (effect == null) {
            notificationService.addMessage("Unknown effect '" + effectKey + "'.", NotificationType.Standard);
            return;
          }
          Entity target = parseEntityId(service, params, "2");
          // Without a resolvable target no effect is executed.
          if (target == null) return;
          Params effectParams = new Params();
          // Params from the third on are passed to the effect, as key:value or positionally
          for(int i = 3; ; i++) {
            String key = "" + i;
            if (!params.containsKey(key)) break;
            String effectParamString = params.getStr(key);
            String effectParamKey;
            String effectParamValue;
            // "key:value" uses the text before the first colon as the key and the text after it as
            // the value, e.g. "dmg:5" gives key "dmg", value "5".
            if (effectParamString.contains(":")) {
              String[] effectParamKeyValue = effectParamString.split(":");
              effectParamKey = effectParamKeyValue[0];
              effectParamValue = effectParamKeyValue[1];
            } else {
              // A positional param keeps its index as its key, e.g. "3".
              effectParamKey = key;
              effectParamValue = effectParamString;
            }
            effectParams.add(effectParamKey, effectParamValue);
          }
          immediateEffectService.execute(effect, target, effectParams);
        }
      };

  /**
   * Saves under the given player name while showing a wait cursor.
   */
  public static void saveWithDirectoryReset(GameContextService service, String newPlayerName) {
    CursorService cursorService = service.cursorService;
    NotificationService notificationService = service.notificationService;
    cursorService.setAsWait();
    try {
      DotGameSaver dotGameSaver = new DotGameSaver(service);
      dotGameSaver.saveGameStandard(newPlayerName);
      notificationService.notify(GameContextService.L("Game Saved"));
    }
    catch (Exception ex) {
      // Failures are reported and logged but not rethrown, so callers such as Rename and Port
      // carry on after a failed save.
      notificationService.addMessage("Error occurred saving game - check error log for details.", NotificationType.Exception);
      Logger.logSpecial("Exception " + ex.getMessage(), "saves", GameSettings.logSaves);
      Logger.exception(ex);
    }
    // Runs after both success and a caught Exception, so the cursor is restored in either case.
    cursorService.setAsNormal();
  }

  /**
   * Saves under the current player name.
   */
  public static void saveWithDirectoryReset(GameContextService service) {
    saveWithDirectoryReset(service, service.playerName);
  }

  public static ConsoleCommand Rename =
      new ConsoleCommand("rename", "[new_name]") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return "Renames the character, immediately saves to a new standard save.\n";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          NotificationService notificationService = service.notificationService;
          PlayerStateService playerStateService = service.playerStateService;
          // Renaming is only allowed in the Waiting state, i.e. on the player's turn.
          if (!playerStateService.inState(PlayerState.Waiting)) {
            notificationService.notify("Can only change character's name on your turn");
            return;
          }
          String newName = getAllParamsAsString(params);
          // Whitespace-only names are rejected along with empty ones.
          if (newName.isBlank()) {
            notificationService.addMessage(GameContextService.L("No new name specified. Please specify a new character name."), NotificationType.Standard);
            return;
          }
          // The new name is passed in explicitly because service.playerName is only updated after
          // the save.
          saveWithDirectoryReset(service, newName);
          service.playerName = newName;
          notificationService.addMessage(
              "Player character is renamed to '" + newName + "', saved to a new save.",
              NotificationType.Standard);
        }
      };

  public static ConsoleCommand MapEditorExportFeatures =
      new ConsoleCommand("map_editor_export_features") {

        @Override
        public String getCategory() {
          return "Map Editor";
        }

        @Override
        public String getDescription() {
          return "Export all placed map features in the current room to file.";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapEditorService mapEditorService = service.mapEditorService;
          mapEditorService.exportAllFeatures(null);
        }
      };

  public static ConsoleCommand MapEditorExportWalls =
      new ConsoleCommand("map_editor_export_walls") {

        @Override
        public String getCategory() {
          return "Map Editor";
        }

        @Override
        public String getDescription() {
          return "Export all walls in the current room to a file.";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapEditorService mapEditorService = service.mapEditorService;
          mapEditorService.exportWalls();
        }
      };

  public static ConsoleCommand MapEditorExportFloors =
      new ConsoleCommand("map_editor_export_floors") {

        @Override
        public String getCategory() {
          return "Map Editor";
        }

        @Override
        public String getDescription() {
          return "Export all floors in the current room to a file.";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapEditorService mapEditorService = service.mapEditorService;
          mapEditorService.exportFloors();
        }
      };

  public static ConsoleCommand MapEditorShowFloorCache =
      new ConsoleCommand("map_editor_show_floor_cache") {

        @Override
        public String getCategory() {
          return "Development/Debugging";
        }

        @Override
        public String getDescription() {
          return "Show all floor types and cache IDs";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          service.guiCreationService.showFloorCache();
        }
      };

  public static ConsoleCommand Port =
      new ConsoleCommand("port", "[save_file_name]") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return (
            "Ports player character data (name, background, wisdom, skills, abilities, inventory) from\n" +
            "another save to the current game, immediately saves to a new standard save.\n"
          );
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
          ArrayList<SavedGameFileMetaData> saveFiles = SaveGameFileUtil.getSaveFiles();
          // Created per call and used only within this sequential stream.
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
          // Label format: the save directory, then the player class, "L" plus wisdom level, and
          // creation time, each added only if present. Execute matches only against the directory
          // part.
          Function<SavedGameFileMetaData, String> itemStrF = (saveFile) -> {
            SavedGameFile saveGameFile = saveFile.file;
            String itemStr = saveGameFile.saveDirectory;
            if (saveGameFile.playerClass != null) itemStr += " " + saveGameFile.playerClass;
            if (saveGameFile.wisdomLevel != null) itemStr += " L" + saveGameFile.wisdomLevel;
            if (saveFile.fileCreationDate != null) itemStr += " " + dateFormat.format(saveFile.fileCreationDate);
            return itemStr;
          };
          return saveFiles.stream().map(itemStrF).collect(Utils.toArrayList());
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MonsterSummoningService monsterSummoningService = service.monsterSummoningService;
          NotificationService notificationService = service.notificationService;
          GameStateService gameStateService = service.gameStateService;
          SaveGameService saveGameService = service.saveGameService;
          String saveDirectory = params.getStr("1");
          if (saveDirectory == null) {
            notificationService.addMessage("Please specify save directory.", NotificationType.Standard);
            return;
          }

          ArrayList<SavedGameFileMetaData> saveFiles = SaveGameFileUtil.getSaveFiles();
          // Exact, case-sensitive match on the directory name. The first match wins.
          SavedGameFileMetaData saveFile = saveFiles.stream().filter(s -> s.file.saveDirectory.equals(saveDirectory)).findFirst().orElse(null);
          if (saveFile == null) {
            notificationService.addMessage("Save directory '" + saveDirectory + "' either does not exist or is incompatible.", NotificationType.Standard);
            return;
          }
          // Summoned monsters are saved and cleared before the other save's player is loaded, so
          // they do not carry over into the ported game.
          monsterSummoningService.unloadAndSaveSummonedMonsters();
          monsterSummoningService.clearAll();
          saveGameService.loadSavedGamePlayerOnly(saveFile);
          // Must save before the directory is computed. The new directory is derived from the
          // ported player's name and must exist before it can be reloaded.
          saveWithDirectoryReset(service);
          String directory = SaveGameFileUtil.getSaveDirectory(service.saveData, service.playerName);
          directory = FileUtils.getAdjustedFilePathWithOSFix(directory);
          SavedGameFileMetaData newSaveFile = SaveGameFileUtil.getSaveFileMetaData(new File(directory));
          // Reloads from the freshly written save so the game continues from it.
          gameStateService.loadSavedGame(newSaveFile);
        }
      };

  public static ConsoleCommand Localization =
      new ConsoleCommand("localization", "[key]") {

        @Override
        public String getCategory() {
          return "Development/Debugging";
        }

        @Override
        public String getDescription() {
          return "Set the game's localization language.";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
          // "root" is listed first if it exists, followed by the other keys in sorted order.
          ArrayList<String> localeKeys = new ArrayList<>();
          if (LocalizationBundleBank.instance.getSafe("root") != null)
            localeKeys.add("root");
          List<String> otherKeys = LocalizationBundleBank.instance.items.keySet().stream()
            .filter(key -> !key.equals("root"))
            .sorted()
            .toList();
          localeKeys.addAll(otherKeys);
          return localeKeys;
        }

        @Override
        public void execute(GameContextService service, Params params) {
          LocalizationService localizationService = service.localizationService;
          NotificationService notificationService = service.notificationService;
          String languageKey = params.getStr("1");
          if (languageKey == null) {
            notificationService.addMessage(GameContextService.L("No language specified; please specify a language by key."),
              NotificationType.Standard);
            return;
          }
          // Unknown keys are rejected here, so setLanguage only ever receives a key that exists in
          // the bank.
          if (!LocalizationBundleBank.instance.containsKey(languageKey)) {
            notificationService.addMessage("Unknown language '" + languageKey + "'.",
              NotificationType.Standard);
            return;
          }
          localizationService.setLanguage(languageKey);
        }
      };

}
