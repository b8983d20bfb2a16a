/*
 * Generates a static HTML wiki from the game's loaded data and copies it into the website folder.
 * main first boots a headless game context (loadModules), exports wound images and points a
 * FreeMarker Configuration at the template folder. That Configuration is then handed to the home
 * page, the items index and a fixed sequence of CreateWiki* generators. Every page reads the
 * shared singletons (ItemBank, ImageBank, MonsterBank, Skills), so loadModules must run before any
 * page is built. finalSteps runs last: it copies CSS and JS next to the output, then copies the
 * finished wiki into website/wiki.
 */
package wiki;

import dot.GameContextService;
import dot.Main;
import dot.camera.ZoomSettings;
import dot.controls.KeyBindings;
import dot.data.ImageBank;
import dot.data.PlayerKnowledge;
import dot.data.abilities.PlayerAbilities;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.dreams.PlayerDreams;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.recipes.PlayerRecipes;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.gui.CursorService;
import dot.gui.GuiCreationService;
import dot.gui.ToolTipPositionService;
import dot.interaction.TimerService;
import dot.interaction.notification.NotificationService;
import dot.items.PlayerInventory;
import dot.items.PlayerItemCooldowns;
import dot.loading.Loadable;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileCache;
import dot.loading.loaders.LoadLocalizationBundleModule;
import dot.loading.loaders.LoadLocalizationModule;
import dot.loading.loaders.LoadPreloadFiles;
import dot.loading.loaders.LoadServices;
import dot.loading.loaders.LoadingContext;
import dot.options.OptionsService;
import dot.saving.SaveGameService;
import dot.sound.MusicService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import dalrovel.FileUtils;
import dalrovel.Tuple;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.localization.LocalizationService;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds only static methods and no fields of its own. All data it reads comes from the game
 * singletons and from the GameContextService that loadModules builds.
 */
public class WikiCreate {

    /**
     * Runs one of three paths chosen by two local flags: guide only, status effects only, or the
     * full wiki. Each path ends with finalSteps so the copied assets and website folder stay in
     * step with what was generated.
     */
    public static void main(String[] args) {
        // Both flags are constants set to false, so the full run is what executes. Editing one to
        // true selects a shorter run that still loads all modules first.
        boolean statusEffectsOnly = false;
        boolean isGuideOnly = false;

        // The guide-only path neither sets wiki mode nor clears src/wiki/output/wiki. Pages from
        // an earlier run therefore stay beside the new guide pages and are copied to the website
        // with them.
        if (isGuideOnly) {
            loadModules();
            exportWoundImages();

            Configuration cfg = new Configuration();
            setTemplateFolder(cfg);

            CreateWikiGuide.generateGuidePages(cfg);
            finalSteps();
            return;
        }

        // Set before loadModules so the flag is already in place while every loader and data bank
        // initialises.
        GameSettings.isWikiMode = true;

        // Clearing the output before anything is written means pages for removed items or monsters
        // from a previous run cannot linger.
        deleteWikiOut();

        loadModules();

        // Wound images depend only on ImageBank, so they can be written as soon as modules are
        // loaded and before any template runs.
        exportWoundImages();

        // Initialize template engine
        Configuration cfg = new Configuration();
        // Must come before any generator asks cfg for a template. Without it, getTemplate has no
        // folder to resolve names like "index.ftl" against.
        setTemplateFolder(cfg);

        // Status-effects-only run: one generator, then the usual asset copy.
        if (statusEffectsOnly) {

            CreateWikiStatusEffects.generateStatusEffectsPages(cfg);
            finalSteps();
            return;
        }

        // Generate main home page
        generateHomePage(cfg);

        // Generate items index page
        generateItemsIndexPage(cfg);

        // Generate weapons pages
        CreateWikiWeapons.generateWeaponsIndexPage(cfg);
        // The first argument is the weapon type key the page filters on and the second is its
        // heading. For example, "unarmed" items are listed under "Fist Weapons".
        CreateWikiWeapons.generateWeaponPage(cfg, "dagger", "Daggers");
        CreateWikiWeapons.generateWeaponPage(cfg, "sword", "Swords");
        CreateWikiWeapons.generateWeaponPage(cfg, "axe", "Axes");
        CreateWikiWeapons.generateWeaponPage(cfg, "mace", "Maces");
        CreateWikiWeapons.generateWeaponPage(cfg, "staff", "Staffs");
        CreateWikiWeapons.generateWeaponPage(cfg, "flail", "Flails");
        CreateWikiWeapons.generateWeaponPage(cfg, "bow", "Bows");
        CreateWikiWeapons.generateWeaponPage(cfg, "crossbow", "Crossbows");
        CreateWikiWeapons.generateWeaponPage(cfg, "unarmed", "Fist Weapons");

        // Generate other item type pages
        CreateWikiArmor.generateArmorPage(cfg);
        CreateWikiOffhand.generateOffhandPage(cfg);
        CreateWikiPotions.generatePotionsPage(cfg);
        CreateWikiFood.generateFoodPage(cfg);
        CreateWikiEnchantments.generateEnchantmentPages(cfg);
        CreateWikiPoisons.generatePoisonsPage(cfg);
        CreateWikiPlants.generatePlantsPage(cfg);
        CreateWikiMaterials.generateMaterialsPage(cfg);
        CreateWikiMedicine.generateMedicinePage(cfg);
        CreateWikiLoot.generateLootPage(cfg);
        CreateWikiJewelry.generateJewelryPage(cfg);
        // Generators run in a fixed order and each writes its own pages. A failure that escapes
        // one of them stops main, so later pages and finalSteps are not reached.
        CreateWikiStatusEffects.generateStatusEffectsPages(cfg);
        CreateWikiMonsters.generateMonstersPage(cfg);
        CreateWikiBooks.generateBooksPage(cfg);
        CreateWikiSkills.generateSkillsIndexPage(cfg);
        CreateWikiGuide.generateGuidePages(cfg);
        // Individual item pages are generated after every category page.
        CreateWikiItems.generateItemPages(cfg);

        finalSteps();
    }


    /**
     * Copies static assets and publishes the wiki. It is called only after all pages for the
     * chosen path exist.
     */
    private static void finalSteps() {
        // Copy CSS files
        copyCssFile("custom.css");
        copyCssFile("wiki.css");

        // Copy JavaScript file
        copyJsFile("wiki.js");

        // Only src/wiki/output/wiki is copied to website/wiki. The CSS and JS copied just above
        // land in src/wiki/output/css and src/wiki/output/js, which sit outside that folder, so
        // they are not part of this copy.
        copyWikiToWebsite();

        System.out.println("Wiki generation complete!");
    }

    /**
     * Writes every ImageBank image whose key starts with "wounds_" to "../images", using the image
     * key as the file name.
     */
    private static void exportWoundImages() {
        // The null-key filter has to come before startsWith, which would throw on a null key. The
        // matches are collected into a list first and written afterwards.
        ArrayList<Map.Entry<String, BufferedImage>> woundIcons = ImageBank.instance.images.entrySet()
                .stream()
                .filter(x -> x.getKey() != null)
                .filter(x -> x.getKey().startsWith("wounds_"))
                .collect(Collectors.toCollection(ArrayList::new));
        for (Map.Entry<String, BufferedImage> woundIcon : woundIcons) {
            BufferedImage image = woundIcon.getValue();
            // An entry with a key but no image is skipped instead of being handed to writeImage.
            if (image == null) {
                continue;
            }
            CreateWikiUtil.writeImage("../images", image, woundIcon.getKey());
        }
    }

    private static void deleteWikiOut() {
        // Relative to the working directory, so the program must be started from the project root
        // for this and every other path in this class.
        File wikiOutDir = new File("src/wiki/output/wiki");
        FileUtils.deleteDirectory(wikiOutDir);
    }

    /**
     * Generate the main items index page
     */
    private static void generateItemsIndexPage(Configuration cfg) {
        // Create data model for the items index page
        HashMap<String, Object> dataModel = new HashMap<>();
        // The items index sits one level deeper than the home page, so it needs "../../" to reach
        // the wiki root, where the home page uses "../".
        dataModel.put("wikiRoot", "../../");
        dataModel.put("currentPage", "items");
        dataModel.put("currentPageParent", "items");
        dataModel.put("currentPageTitle", "Items");
        dataModel.put("pageTitle", "Items - The Doors of Trithius");

        // Add breadcrumbs
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        // Breadcrumbs are ordered from the root. "../" leads from the items folder back to the
        // home page.
        homeMap.put("url", "../");
        breadcrumbs.add(homeMap);

        HashMap<String, Object> itemsMap = new HashMap<>();
        itemsMap.put("title", "Items");
        // An empty url marks the current page, the last crumb.
        itemsMap.put("url", "");
        breadcrumbs.add(itemsMap);
        dataModel.put("breadcrumbs", breadcrumbs);

        // Each list becomes one section on the items index. Each entry is a map with name, url,
        // hasIcon and, when an icon was found, iconKey.
        ArrayList<Map<String, Object>> equipmentCategories = new ArrayList<>();

        // No specific key is given, so the icon comes from the first item of type "sword" in
        // ItemBank's iteration order. The icon key is built as "weapons_weapons_icon".
        addCategoryWithIcon(equipmentCategories, "weapons", "Weapons", "sword");
        addCategoryWithIcon(equipmentCategories, "armor", "Armor", "chest", "soldiers_plate");
        // Shields, off-hand weapons and torches all link into the single offhand page, each at its
        // own anchor. Their icons come from a fixed item key, for example "kite_shield".
        addOffhandCategoryWithAnchor(equipmentCategories, "offhand", "shields", "Shields", "shield", "kite_shield");
        addCategoryWithIcon(equipmentCategories, "jewelry", "Jewelry", "ring", "gold_ring");
        addOffhandCategoryWithAnchor(equipmentCategories, "offhand", "parrying_daggers", "Off-hand Weapons", "dagger", "parrying_dagger");
        addOffhandCategoryWithAnchor(equipmentCategories, "offhand", "torches", "Torches", "torch", "torch");

        ArrayList<Map<String, Object>> combatCategories = new ArrayList<>();

        addCategoryWithIcon(combatCategories, "potions", "Potions", "potion");
        addCategoryWithIcon(combatCategories, "poisons", "Poisons", "poison");
        addCategoryWithIcon(combatCategories, "medicine", "Medicine", "medicine");

        ArrayList<Map<String, Object>> cookingCategories = new ArrayList<>();

        // The food helper uses the url exactly as given, anchor included. Its icon key is the item
        // type plus "_icon", for example "raw_food_icon".
        addFoodCategoryWithIcon(cookingCategories, "food/#cooked_food", "Cooked Food", "food");
        addFoodCategoryWithIcon(cookingCategories, "food/#raw_food", "Raw Food", "raw_food");
        addFoodCategoryWithIcon(cookingCategories, "food/#ingredients", "Ingredients", "ingredients");

        ArrayList<Map<String, Object>> materialsCategories = new ArrayList<>();
        addCategoryWithIcon(materialsCategories, "plants", "Plants", "flower", "lily");
        // The arguments are (type, anchor, display name, item key). This call links to
        // "materials/#base_materials", shows "Base Materials" and writes the icon under the key
        // "wood".
        addMaterialCategoryWithIcon(materialsCategories, "materials", "base_materials", "Base Materials", "wood");
        addMaterialCategoryWithIcon(materialsCategories, "materials", "animal_materials", "Animal Materials", "spider_fangs");
        addMaterialCategoryWithIcon(materialsCategories, "materials", "minerals", "Minerals", "crystal");

        ArrayList<Map<String, Object>> miscCategories = new ArrayList<>();

        addCategoryWithIcon(miscCategories, "loot", "Loot", "loot", "emerald_gem");
        addCategoryWithIcon(miscCategories, "books", "Books", "lorebook", "snake_dice_book");

        dataModel.put("equipmentCategories", equipmentCategories);
        dataModel.put("combatCategories", combatCategories);
        dataModel.put("cookingCategories", cookingCategories);
        dataModel.put("materialsCategories", materialsCategories);
        dataModel.put("miscCategories", miscCategories);

        // Generate the page
        String outputPath = CreateWikiUtil.getOutputPath("items", "index.html");
        // Rendered by CreateWikiUtil with items_index.ftl. The category maps above are the
        // template's only source for these sections.
        CreateWikiUtil.processTemplate(cfg, dataModel, outputPath, "items_index.ftl");
    }

    /**
     * Overload with no specific item key, so the icon falls back to the first item of itemType.
     */
    private static void addCategoryWithIcon(List<Map<String, Object>> list, String type, String name, String itemType) {
        addCategoryWithIcon(list, type, name, itemType, null);
    }

    /**
     * Adds one category link to list. If a matching item with an icon exists, its icon is doubled
     * in size and written under items/images, and the category records the key. Otherwise hasIcon
     * is false and the template is left to render without an image.
     */
    private static void addCategoryWithIcon(List<Map<String, Object>> list, String type, String name, String itemType, String specificItemKey) {
        HashMap<String, Object> category = new HashMap<>();
        category.put("name", name);
        category.put("url", type + "/");

        // A stream can only be consumed once. This is safe here because exactly one of the two
        // filters below runs on it.
        Stream<ItemData> itemStream = ItemBank.instance.items.values().stream();

        // A specific key wins over the type. For example, ("armor", "Armor", "chest",
        // "soldiers_plate") looks up soldiers_plate by key and never checks the "chest" type.
        ItemData targetItem = (specificItemKey != null)
                ? itemStream.filter(x -> x.key.equals(specificItemKey)).findFirst().orElse(null)
                : itemStream.filter(x -> x.isType(itemType)).findFirst().orElse(null);

        if (targetItem != null && targetItem.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(targetItem.icon);
            // Nearest-neighbour scaling to twice the width and height keeps pixel-art edges sharp.
            // A 16x16 icon becomes 32x32.
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            // Only the part of type before the first "#" goes into the key, so an anchored url
            // such as "x/#y" would contribute "x/".
            String baseType = type.contains("#") ? type.substring(0, type.indexOf("#")) : type;
            // Spaces in the display name become underscores and it is lower-cased. ("books",
            // "Books") gives "books_books_icon".
            String iconKey = baseType + "_" + name.toLowerCase().replace(" ", "_") + "_icon";
            CreateWikiUtil.writeImage("items/images", scaled, iconKey);
            category.put("iconKey", iconKey);
            category.put("hasIcon", true);
        } else {
            // No iconKey is put in this branch, so templates should test hasIcon before reading
            // it.
            category.put("hasIcon", false);
        }
        list.add(category);
    }

    /**
     * Differs from addCategoryWithIcon in three ways: the url is taken verbatim, the icon key is
     * derived from itemType, and a missing item still yields hasIcon true with a fixed fallback
     * key.
     */
    private static void addFoodCategoryWithIcon(List<Map<String, Object>> list, String url, String name, String itemType) {
        HashMap<String, Object> category = new HashMap<>();
        category.put("name", name);
        category.put("url", url);

        // Picks the first item of the type in ItemBank's iteration order. Which icon appears
        // therefore depends on that order.
        ItemData firstItem = ItemBank.instance.items.values().stream()
                .filter(x -> x.isType(itemType)).findFirst().orElse(null);

        if (firstItem != null && firstItem.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(firstItem.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            // The key depends only on itemType, so two food categories with the same type would
            // write over one another's icon.
            String iconKey = itemType + "_icon";
            CreateWikiUtil.writeImage("items/images", scaled, iconKey);
            category.put("iconKey", iconKey);
            category.put("hasIcon", true);
        } else {
            // The fallback writes no image. It only passes a key to the template: "raw_food" and
            // "ingredients" each get their own key and every other type gets "itemfood_11".
            String fallbackIcon = "itemfood_11";
            if (itemType.equals("raw_food")) fallbackIcon = "itemfood_3";
            else if (itemType.equals("ingredients")) fallbackIcon = "itemfood_7";
            category.put("iconKey", fallbackIcon);
            category.put("hasIcon", true);
        }
        list.add(category);
    }


    /**
     * The name parameter becomes the url anchor and category becomes the displayed name. The item
     * key doubles as the icon file name.
     */
    private static void addMaterialCategoryWithIcon(List<Map<String, Object>> list, String type, String name, String category, String specificItemKey) {
        HashMap<String, Object> categoryMap = new HashMap<>();
        categoryMap.put("name", category);
        // For example ("materials", "minerals") gives the url "materials/#minerals".
        categoryMap.put("url", type + "/#" + name);

        ItemData targetItem = ItemBank.instance.items.values().stream()
                .filter(x -> x.key.equals(specificItemKey)).findFirst().orElse(null);

        if (targetItem != null && targetItem.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(targetItem.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            // The image is saved under the raw item key, for example "crystal", unlike the
            // category-based keys used elsewhere.
            String iconKey = specificItemKey;
            CreateWikiUtil.writeImage("items/images", scaled, iconKey);
            categoryMap.put("iconKey", iconKey);
            categoryMap.put("hasIcon", true);
        } else {
            categoryMap.put("hasIcon", false);
            // A missing item is reported on stdout but does not stop the run. The link still
            // appears, just without an icon.
            System.out.println("Warning: Could not find item with key '" + specificItemKey + "' for category '" + category + "'");
        }
        list.add(categoryMap);
    }

    /**
     * Builds an anchored link into a shared page (baseType/#anchor), with the icon taken from one
     * fixed item key. The itemType argument is not used to find the item.
     */
    private static void addOffhandCategoryWithAnchor(List<Map<String, Object>> list, String baseType, String anchor, String name, String itemType, String specificItemKey) {
        HashMap<String, Object> category = new HashMap<>();
        category.put("name", name);
        category.put("url", baseType + "/#" + anchor);

        ItemData targetItem = ItemBank.instance.items.values().stream()
                .filter(x -> x.key.equals(specificItemKey)).findFirst().orElse(null);

        if (targetItem != null && targetItem.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(targetItem.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
            // For example ("offhand", "shields") gives "offhand_shields_icon". The home page also
            // writes that same key under items/images.
            String iconKey = baseType + "_" + anchor + "_icon";
            CreateWikiUtil.writeImage("items/images", scaled, iconKey);
            category.put("iconKey", iconKey);
            category.put("hasIcon", true);
        } else {
            category.put("hasIcon", false);
        }
        list.add(category);
    }

    /**
     * Set up the FreeMarker configuration to look for templates in the correct directory
     */
    private static void setTemplateFolder(Configuration cfg) {
        // Configures cfg in place, so the caller's Configuration is the one every generator later
        // uses.
        try {
            // Set the directory where FreeMarker should look for templates
            cfg.setDirectoryForTemplateLoading(new File("src/wiki/templates"));
            cfg.setDefaultEncoding("UTF-8");
            // With RETHROW_HANDLER, a template error surfaces as an exception instead of being
            // printed into the page.
            cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        } catch (IOException e) {
            // A missing template folder is wrapped unchecked, so main stops before any page is
            // generated.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a headless game context so the data banks fill as they would in the game. Services
     * are assigned onto one GameContextService in a fixed order before the loaders that rely on
     * them run, and the player and its per-player state are created last. Package-private, so
     * other classes in this package can call it.
     */
    static void loadModules() {
        // Load all required dependencies and modules
        GameContextService service = new GameContextService();
        // The screen size is fixed at 1280x768 because no real window exists while generating.
        ScreenInfo screenInfo = new ScreenInfo() {
            @Override
            public int getScreenWidth() {
                return 1280;
            }

            @Override
            public int getScreenHeight() {
                return 768;
            }
        };
        // Two loading contexts are used. This one, with service and screenInfo assigned by hand,
        // is passed to LoadServices and the cached loadables. The one built from service below is
        // passed only to the localization loaders.
        LoadingContext loadingContext = new LoadingContext();
        loadingContext.service = service;
        loadingContext.screenInfo = screenInfo;
        service.zoomSettings = new ZoomSettings();
        service.guiCreationService = new GuiCreationService(service);
        service.cursorService = new CursorService(service);
        service.saveGameService = new SaveGameService(service);
        service.soundService = new SoundService(service);
        service.musicService = new MusicService(service);
        service.keyBindings = new KeyBindings();
        service.timerService = new TimerService(service);
        service.toolTipPositionService = new ToolTipPositionService(service);
        service.localizationService = new LocalizationService(service);
        LoadingContext context = new LoadingContext(service);
        // Localization is started only after localizationService is assigned, and before the
        // notification, options and other services below are created.
        new LoadLocalizationModule().start(context);
        new LoadLocalizationBundleModule().start(context);
        // Created with two null arguments.
        service.notificationService = new NotificationService(service, null, null);
        OptionsService optionsService = new OptionsService(service);
        // partialLoad runs before LoadServices and before optionsService is assigned to service.
        optionsService.partialLoad();
        service.optionsService = optionsService;
        LoadServices loadServices = new LoadServices();
        loadServices.start(loadingContext);
        // A 100x100 TileMap is assigned as the active map before the cached loadables run.
        service.activeMap = new TileMap(100, 100);
        // Set before getCachedLoadables and the loadables run.
        GameSettings.cacheSetting = CacheSetting.Create;
        ArrayList<Tuple<String, Loadable>> mainLoadables = Main.getCachedLoadables();
        System.out.println("Loading modules...");
        // Each loadable is started in list order with the hand-built context, and its description
        // is printed first so a failure can be traced to the loadable that was running.
        for (Tuple<String, Loadable> item : mainLoadables) {
            Loadable loadable = item.y;
            System.out.println("\t" + loadable.getDescription());
            loadable.start(loadingContext);
        }
        System.out.println("done loading modules.");
        // Reload module caches for wiki generation
        loadModule("core.dat");
        loadModule("abilities.dat");
        loadModule("items.dat");
        loadModule("monsters.dat");
        loadModule("quests.dat");
        loadModule("temples.dat");
        loadModule("gremlins.dat");
        loadModule("greenhaven.dat");
        loadModule("eclipsed.dat");
        loadModule("eagle_clan.dat");
        loadModule("cragwolf_outlaws.dat");
        loadModule("blackwood_marauders.dat");
        loadModule("barren_outcasts.dat");
        loadModule("scorched.dat");
        loadModule("mirebrood.dat");
        loadModule("stonewardens.dat");
        loadModule("stormbringers.dat");
        // The player is built through service.entityCreationService, which this method does not
        // assign. It must therefore already be set by the loading steps above, so this line cannot
        // move earlier.
        service.player = service.entityCreationService.player(new MapPosition(0, 0), 100);
        service.playerSkills = new PlayerSkills();
        service.playerRecipes = new PlayerRecipes();
        service.playerBooks = new PlayerBooks();
        service.playerAbilities = new PlayerAbilities();
        service.playerEnchantments = new PlayerEnchantments();
        service.playerKnowledge = new PlayerKnowledge();
        service.playerItemCooldowns = new PlayerItemCooldowns();
        service.playerDreams = new PlayerDreams();
        service.playerHungerCount = 100;
        // Sets the base value of the "ReadingShowStudyReward" stat on the new player to 1.
        service.player.statsComponent.get("ReadingShowStudyReward").base = 1;
        // Must come after the player exists, because the inventory is built from the player's
        // equipmentComponent.
        service.playerInventory = new PlayerInventory(service, service.player.equipmentComponent);
    }

    /**
     * Reloads one module cache by file name. On success it overwrites the entry in
     * LoadPreloadFiles.moduleCaches. On a null result it only warns and leaves any existing entry
     * as it was.
     */
    private static void loadModule(String module) {
        // Loaded as a FileCache whatever the module. For example, "items.dat" is read from and
        // keyed as "/modules/items.dat".
        FileCache abilitiesCache = CacheLoadUtil.loadFile("/modules/" + module, FileCache.class);
        if (abilitiesCache != null) {
            LoadPreloadFiles.moduleCaches.put("/modules/" + module, abilitiesCache);
            System.out.println("Reloaded " + module + " cache for wiki generation");
        } else {
            System.err.println("Warning: Could not reload " + module + " cache");
        }
    }

    /**
     * Copies website/css/<fileName> into src/wiki/output/css, replacing any existing copy.
     */
    private static void copyCssFile(String fileName) {
        // Use proper file separators for cross-platform compatibility in output path
        String cssOutputPath = "src" + File.separator + "wiki" + File.separator + "output" + File.separator + "css" + File.separator + fileName;
        File cssOutputFile = new File(cssOutputPath);

        // Ensure directory exists
        File cssOutputDir = cssOutputFile.getParentFile();
        // Creates the output folder first, because Files.copy does not create parent directories.
        if (!cssOutputDir.exists()) {
            cssOutputDir.mkdirs();
        }

        // Use proper file separators for cross-platform compatibility in input path
        String cssInputPath = "website" + File.separator + "css" + File.separator + fileName;
        File cssInputFile = new File(cssInputPath);

        try {
            // A missing source file throws an IOException here. It is caught, so a lost stylesheet
            // is logged and generation still completes.
            Files.copy(cssInputFile.toPath(), cssOutputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("Failed to copy CSS file: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Copy a JavaScript file from website/js folder to output/js folder
     */
    private static void copyJsFile(String fileName) {
        // Use proper file separators for cross-platform compatibility in output path
        String jsOutputPath = "src" + File.separator + "wiki" + File.separator + "output" + File.separator + "js" + File.separator + fileName;
        // Same layout as copyCssFile, but it checks that the source exists first and logs each
        // step.
        File jsOutputFile = new File(jsOutputPath);

        // Ensure directory exists
        File jsOutputDir = jsOutputFile.getParentFile();
        if (!jsOutputDir.exists()) {
            boolean created = jsOutputDir.mkdirs();
            System.out.println("Created JS directory: " + jsOutputDir.getAbsolutePath() + " - Success: " + created);
        }

        // Use proper file separators for cross-platform compatibility in input path
        String jsInputPath = "website" + File.separator + "js" + File.separator + fileName;
        File jsInputFile = new File(jsInputPath);

        // Check if input file exists
        if (!jsInputFile.exists()) {
            System.err.println("ERROR: Input JS file does not exist: " + jsInputFile.getAbsolutePath());
            // Returns without copying, so any earlier wiki.js left in the output is kept.
            return;
        }

        try {
            // REPLACE_EXISTING lets repeated runs overwrite the previous copy instead of failing.
            Files.copy(jsInputFile.toPath(), jsOutputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Successfully copied JS file: " + fileName + " to " + jsOutputFile.getAbsolutePath());
        } catch (IOException e) {
            System.err.println("Failed to copy JavaScript file: " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Merges src/wiki/output/wiki into website/wiki. Existing files with the same path are
     * overwritten, and target files with no source counterpart are left untouched.
     */
    private static void copyWikiToWebsite() {
        System.out.println("Copying generated wiki files to website folder...");

        try {
            // Define source and target directories
            File sourceDir = new File("src" + File.separator + "wiki" + File.separator + "output" + File.separator + "wiki");
            File targetDir = new File("website" + File.separator + "wiki");

            // Ensure target directory exists
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            // Copy all files from source to target
            copyDirectory(sourceDir, targetDir);

            // Reached only if copyDirectory threw nothing. Any IOException from a single file ends
            // the whole copy at that point.
            System.out.println("Wiki files successfully copied to website folder.");
        } catch (IOException e) {
            System.err.println("Failed to copy wiki files to website folder:");
            e.printStackTrace();
        }
    }

    /**
     * Recursively copy a directory and all its contents
     */
    private static void copyDirectory(File source, File target) throws IOException {
        // A missing source is a silent no-op, for example if no pages were written.
        if (!source.exists()) {
            return;
        }

        // Directories are recreated and walked entry by entry, and plain files are copied with
        // REPLACE_EXISTING. For a tree a/b.html, it makes target/a and then copies b.html into it.
        if (source.isDirectory()) {
            // Create the target directory if it doesn't exist
            if (!target.exists()) {
                target.mkdirs();
            }

            // Recursively copy all subdirectories and files
            String[] files = source.list();
            // list() can return null if the directory cannot be read. In that case the directory
            // is left empty instead of throwing.
            if (files != null) {
                for (String file : files) {
                    File srcFile = new File(source, file);
                    File destFile = new File(target, file);
                    copyDirectory(srcFile, destFile);
                }
            }
        } else {
            // Copy the file, replacing if it exists
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Writes index.html at the wiki root. It also writes the category icons the home page uses,
     * including the skills and monster icons. Unlike the other pages, it renders the template
     * itself and catches every exception, so a failure here is logged and the run goes on.
     */
    private static void generateHomePage(Configuration cfg) {
        // Create data model for the home page
        Map<String, Object> dataModel = new HashMap<>();
        // The home page sits at the wiki root, one level above category pages, so "../" is enough
        // here.
        dataModel.put("wikiRoot", "../");
        dataModel.put("currentPage", "home");

        // Add generation time in Eastern Time
        ZoneId estZone = ZoneId.of("America/New_York");
        ZonedDateTime currentTime = ZonedDateTime.now(estZone);
        // The date is taken in the Eastern time zone and formatted as a full month name, an
        // unpadded day and a four-digit year.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM d, yyyy");
        dataModel.put("generatedTime", currentTime.format(formatter));

        // Get representative items for each category for icons
        ItemData backpack = ItemBank.instance.items.values().stream()
                .filter(x -> x.key.equals("scorpion_claw"))
                .findFirst().orElse(null);

        // Each icon below is looked up by a fixed item key. A missing item or icon just skips that
        // image, and the page still renders.
        if (backpack != null && backpack.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(backpack.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(
                    image, image.getWidth() * 2, image.getHeight() * 2);
            // The scorpion_claw icon is saved as "all_items_icon".
            CreateWikiUtil.writeImage("items/images", scaled, "all_items_icon");
        }

        ItemData sword = ItemBank.instance.items.values().stream()
                .filter(x -> x.key.equals("sturdy_broadsword"))
                .findFirst().orElse(null);

        if (sword != null && sword.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(sword.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(
                    image, image.getWidth() * 2, image.getHeight() * 2);
            CreateWikiUtil.writeImage("items/images", scaled, "weapons_icon");
        }

        ItemData armor = ItemBank.instance.items.values().stream()
                .filter(x -> x.key.equals("soldiers_plate"))
                .findFirst().orElse(null);

        if (armor != null && armor.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(armor.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(
                    image, image.getWidth() * 2, image.getHeight() * 2);
            CreateWikiUtil.writeImage("items/images", scaled, "armor_icon");
        }

        ItemData shield = ItemBank.instance.items.values().stream()
                .filter(x -> x.key.equals("kite_shield"))
                .findFirst().orElse(null);

        // This one uses scaleImageAlias rather than nearest-neighbour. Its key,
        // "offhand_shields_icon", is written again by generateItemsIndexPage, which runs after
        // this method in main.
        if (shield != null && shield.icon != null) {
            BufferedImage image = ImageBank.instance.getImageSafe(shield.icon);
            BufferedImage scaled = GraphicsUtility.scaleImageAlias(
                    image, image.getWidth() * 2, image.getHeight() * 2);
            CreateWikiUtil.writeImage("items/images", scaled, "offhand_shields_icon");
        }

        // Create skills icon
        createSkillsIcon();

        // Create monster icon
        createMonsterIcon();

        // Add breadcrumbs for home page
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        // An empty url marks home as the current page.
        homeMap.put("url", "");
        breadcrumbs.add(homeMap);
        dataModel.put("breadcrumbs", breadcrumbs);

        // Generate the page
        try {
            // Recreated here because deleteWikiOut removed this folder, and the home page is the
            // first page written in the full run.
            File outputDir = new File("src/wiki/output/wiki");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            Template template = cfg.getTemplate("index.ftl");
            // try-with-resources closes the writer even if template.process throws, so the file
            // handle is not leaked.
            try (FileWriter writer = new FileWriter(new File(outputDir, "index.html"))) {
                template.process(dataModel, writer);
            }
            System.out.println("Generated home page");
        } catch (Exception e) {
            System.err.println("Failed to generate home page:");
            e.printStackTrace();
        }
    }

    /**
     * Writes "monsters_icon" under items/images. It prefers webber_spider, then the first monster
     * in the bank, and only if the bank is empty draws a placeholder.
     */
    private static void createMonsterIcon() {
        System.out.println("Creating monster icon for home page...");

        // Ensure the items/images directory exists for monster icons too
        CreateWikiUtil.createDirectory("items/images");

        // Prefer the webber spider as the representative monster
        Monster representativeMonster = MonsterBank.instance.items.values().stream()
                .filter(x -> x.key.equals("webber_spider"))
                .findFirst()
                .orElse(null);

        // If no spider found, use the first monster available
        if (representativeMonster == null && !MonsterBank.instance.items.isEmpty()) {
            // Which monster is first depends on the iteration order of MonsterBank's map.
            representativeMonster = MonsterBank.instance.items.values().iterator().next();
        }

        BufferedImage monsterIcon;
        // The monster icon is used as returned, with no extra scaling here.
        if (representativeMonster != null) {
            // Use the monster's icon from CreateWikiMonsters
            monsterIcon = CreateWikiMonsters.getMonsterIcon(representativeMonster);
        } else {
            // Fallback: create a simple placeholder image
            monsterIcon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = monsterIcon.createGraphics();

            // Draw a simple monster placeholder
            g.setColor(new Color(150, 100, 200));
            // The placeholder is a filled 32x32 square with a white outline inset 2 pixels and the
            // letter "M".
            g.fillRect(0, 0, 32, 32);
            g.setColor(Color.WHITE);
            g.drawRect(2, 2, 28, 28);
            g.drawString("M", 12, 20);

            g.dispose();
        }

        // Write the monster icon to the items/images directory, same as other category icons
        CreateWikiUtil.writeImage("items/images", monsterIcon, "monsters_icon");
    }

    /**
     * Create a generic skills icon for the home page
     */
    private static void createSkillsIcon() {
        // Writes "skills_icon" under skills/images, from the athletics large icon if available or
        // a drawn placeholder otherwise.
        System.out.println("Creating skills icon for home page...");

        // Create the skills/images directory
        CreateWikiUtil.createDirectory("skills/images");

        // Using athletics as the representative skill icon
        SkillData athleticsSkill = Skills.safeGet("athletics");

        BufferedImage skillIcon;
        // Both the skill and its largeIcon are checked, because either being null leads to the
        // placeholder.
        if (athleticsSkill != null && athleticsSkill.largeIcon != null) {
            // Use the athletics large icon, scaled up for home page display
            skillIcon = GraphicsUtility.scaleImageAlias(athleticsSkill.largeIcon,
                    athleticsSkill.largeIcon.getWidth() * 2,
                    athleticsSkill.largeIcon.getHeight() * 2);
        } else {
            // Fallback: create a simple placeholder image
            skillIcon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            // The 64x64 placeholder matches the doubled size of a 32-pixel large icon.
            Graphics2D g = skillIcon.createGraphics();

            // Draw a simple skills placeholder
            g.setColor(new Color(100, 150, 200));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.drawRect(2, 2, 60, 60);
            // An explicit bold font is needed so the "S" fills a noticeable part of the 64-pixel
            // square. The monster placeholder uses the default font.
            g.setFont(new Font("SansSerif", Font.BOLD, 24));
            g.drawString("S", 22, 40);

            g.dispose();
        }

        // Write the icon to the skills/images directory
        CreateWikiUtil.writeImage("skills/images", skillIcon, "skills_icon");
    }

}
