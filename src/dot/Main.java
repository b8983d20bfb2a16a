/*
 * Boots the game and then acts as its game-state manager. main reads the command-line flags, may
 * start Steam, picks the settings, wires the services into one shared context, and loads
 * localization and options early to get the window mode, size and zoom. It then builds Main, which
 * hooks up input and fills the LoadableBank, and may start the external console. Last, it picks
 * one start path (latest save, new game, load every save's zones, or the main menu) and enters
 * loop. After that, frames, input, focus and errors are passed to whichever state is in
 * currentGameState.
 */
package dot;

import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;

import dot.camera.ZoomSettings;
import dot.controls.KeyBindings;
import dot.data.debug.DebugGameSettings;
import dot.data.debug.GameSettings;
import dot.data.debug.GameSettingsConfig;
import dot.dev.DevReload;
import dot.dev.externalconsole.ConsoleEditorServer;
import dot.dev.externalconsole.ExternalConsoleServer;
import dot.gamestate.GameStateService;
import dot.gamestate.state.error.ErrorGameState;
import dot.gamestate.state.loadmenu.GameStateWrapper;
import dot.gamestate.transition.entermainmenu.MoveMacOsSaveFiles_v059;
import dot.gamestate.transition.entermainmenu.MoveMacOsSettings_v059;
import dot.gui.CursorService;
import dot.gui.GuiCreationService;
import dot.gui.ToolTipPositionService;
import dot.interaction.TimerService;
import dot.interaction.notification.NotificationService;
import dot.loading.Loadable;
import dot.loading.loaders.LoadFactions;
import dot.loading.loaders.LoadFonts;
import dot.loading.loaders.LoadIcon;
import dot.loading.loaders.LoadImageCache;
import dot.loading.loaders.LoadLocalizationBundleModule;
import dot.loading.loaders.LoadLocalizationModule;
import dot.loading.loaders.LoadMainMenuModule;
import dot.loading.loaders.LoadModule;
import dot.loading.loaders.LoadModules;
import dot.loading.loaders.LoadMusicModule;
import dot.loading.loaders.LoadPlayer;
import dot.loading.loaders.LoadPreloadFiles;
import dot.loading.loaders.LoadServices;
import dot.loading.loaders.LoadSkillsPreLoad;
import dot.loading.loaders.LoadSoundModule;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.ReferenceCleanup;
import dot.loading.loaders.TempCleanup;
import dot.loading.loaders.ValidationChecks;
import dot.loading.loaders.worldmap.GenerateOverworld;
import dot.loading.tracking.LoadableBank;
import dot.options.OptionsService;
import dot.saving.LoadGameException;
import dot.saving.NestedException;
import dot.saving.SaveGameFileUtil;
import dot.saving.SaveGameService;
import dot.saving.SavedGameFileMetaData;
import dot.sound.MusicService;
import dot.sound.SoundService;
import dot.update.UpdateService;

import dalrovel.DevBuildInfo;
import dalrovel.FileUtils;
import dalrovel.GameManager;
import dalrovel.ICommand;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gamestate.GameState;
import dalrovel.gamestate.GameStateManager;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.input.KeyHandler;
import dalrovel.input.MouseHandler;
import dalrovel.localization.LocalizationService;

import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import modules.core.ConsoleModule;

public class Main extends GameManager implements ScreenInfo, MouseWheelListener, GameStateManager {

    /**
     * Set by the constructor, so it refers to the most recently constructed Main.
     */
    public static Main Instance;

    private final KeyHandler keyHandler;
    private final MouseHandler mouseHandler;

    /**
     * Null until the first loadGameState or exception call; each method here that forwards to it
     * checks for null first.
     */
    public GameState currentGameState;

    public static void main(String[] args) {
        // Deletes any performance.csv left from a previous run before anything else runs.
        String localPerformance = FileUtils.getAdjustedFilePathWithOSFix("performance.csv");
        var localPerformanceFile = new File(localPerformance);
        if (localPerformanceFile.exists()) {
            localPerformanceFile.delete();
        }

        var os = Utils.getOperatingSystem();

        System.out.println("Detected Operating System: " + os.toString());
        System.out.println("runtime: " + Runtime.version().toString() + " " + System.getProperty("os.arch"));

        var argList = Arrays.asList(args);

        UpdateService.configure(args);

        if (argList.contains("-devbuild")) {
            GameVersion.buildCommit = DevBuildInfo.compute();
            System.out.println("devbuild: " + GameVersion.buildCommit);
        }

        Locale.setDefault(Locale.forLanguageTag("en-US"));
        // NORM_PRIORITY is 5, so the startup thread runs at priority 8.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 3);

        var debugGameSettings = useDebugGameSettings(args);
        var loadSteam = shouldLoadSteam(args);

        // loadSteam returns true only when Steam asked for a relaunch; main then returns without
        // starting the game, while a failed Steam init still lets startup continue.
        if (loadSteam) {
            var failedToInit = loadSteam();
            if (failedToInit) {
                return;
            }
        }

        if (debugGameSettings) {
            GameSettings.set(new DebugGameSettings());
        } else {
            GameSettings.set(new GameSettingsConfig());
        }

        // Applied after GameSettings.set so it acts on the settings object chosen just above.
        if (argList.contains("-skip_class_selection")) {
            GameSettings.skipClassSelection = true;
        }

        var context = new GameContextService();

        context.guiCreationService = new GuiCreationService(context);
        context.cursorService = new CursorService(context);
        context.saveGameService = new SaveGameService(context);
        context.soundService = new SoundService(context);
        context.musicService = new MusicService(context);
        context.keyBindings = new KeyBindings();
        context.timerService = new TimerService(context);
        context.toolTipPositionService = new ToolTipPositionService(context);
        context.localizationService = new LocalizationService(context);

        // These two localization loaders run at once, outside the LoadableBank, before the
        // notification and options services are created; getCachedLoadables registers fresh
        // instances of both again.
        var loadingContext = new LoadingContext(context);
        new LoadLocalizationModule().start(loadingContext);
        new LoadLocalizationBundleModule().start(loadingContext);

        context.notificationService = new NotificationService(context, null, null);

        var optionsService = new OptionsService(context);
        optionsService.partialLoad();
        context.optionsService = optionsService;

        var savedWindowMode = optionsService.getOptionSelectedKey("windowMode");
        if (savedWindowMode != null) {
            //"windowMode" should not be applied overriding, as we are loading windowMode on startup here

            optionsService.markApplied("windowMode");
        }
        // When no window mode was saved, the value is null and getByValue falls back to Windowed.
        var windowMode = WindowMode.getByValue(savedWindowMode);

        var osScaling = optionsService.getOptionSelectedKey("osScaling");
        // Only the exact string "false" turns off OS scaling; null or any other value keeps the
        // default. The property is set before the window is built in Main's constructor.
        if (StringUtils.isEqual("false", osScaling)) {
            System.setProperty("sun.java2d.uiScale", "1.0");
        }

        // Takes the world scale as it stands at launch; the zoom tile sizes below are derived from
        // this copy.
        GameSettings.worldScaleLoaded = GameSettings.worldScale;

        // Each tile size is scaled and rounded, e.g. if ZOOMED_OUT_TILE_SIZE were 24 and the scale
        // 1.5, the result would be 36.
        var size24_zoom_adjusted = Math.round(ZoomSettings.ZOOMED_OUT_TILE_SIZE * GameSettings.worldScaleLoaded);
        var size48_zoom_adjusted = Math.round(ZoomSettings.ZOOMED_IN_TILE_SIZE * GameSettings.worldScaleLoaded);

        var zoomSettings = new ZoomSettings(new int[] {size24_zoom_adjusted, size48_zoom_adjusted}, GameSettings.worldScaleLoaded);
        context.zoomSettings = zoomSettings;

        if (GameSettings.showDevHud || GameSettings.printDevHud) {
            GameSettings.initializeTimers();
        }

        // Saved launch sizes apply only in Windowed mode; a missing or unparseable value parses to
        // 0 and keeps the default, as does any value of 0 or less.
        var width = GameManager.DEFAULT_SCREEN_WIDTH;
        var height = GameManager.DEFAULT_SCREEN_HEIGHT;
        if (windowMode == WindowMode.Windowed) {
            var savedWidth = optionsService.getOptionSelectedKey("windowedLaunchWidth");
            var parsedWidth = Utils.parseInt(savedWidth, 0);
            if (parsedWidth > 0) {
                width = parsedWidth;
            }

            var savedHeight = optionsService.getOptionSelectedKey("windowedLaunchHeight");
            var parsedHeight = Utils.parseInt(savedHeight, 0);
            if (parsedHeight > 0) {
                height = parsedHeight;
            }
        }

        // Constructing Main installs context.gameStateService, which every start path below
        // depends on.
        var main = new Main(context, windowMode, width, height);

        // start the external console server before the game loop starts
        var externalConsoleArgPrefix = "-external-console";
        // Only the first argument with this prefix is handled; without debug settings it is only
        // warned about, and no console server starts.
        for (String arg : args) {
            if (!arg.startsWith(externalConsoleArgPrefix)) {
                continue;
            }
            if (!debugGameSettings) {
                Logger.warning("Ignoring \"" + arg + "\": the external console needs a debug build, or \"-debug_settings\".");
                break;
            }
            // forces const not-debug builds into a debug behaviour
            GameSettings.debugMode = true;
            // "-external-console" alone keeps 8848 and "-external-console=9000" gives 9000; any
            // other suffix also keeps 8848, and a non-numeric value after "=" makes parseInt throw
            // and ends main.
            var port = 8848;
            var portString = arg.substring(externalConsoleArgPrefix.length());
            if (portString.startsWith("=")) {
                port = Integer.parseInt(portString.substring(1));
            }
            var consoleServer = new ExternalConsoleServer(context, port);
            consoleServer.start();
            // the editor is only started when the external console is enabled
            startConsoleEditor(context, consoleServer, args, argList);
            break;
        }

        DevReload.start(main);

        // If the flag is given but no save files exist, none of the else-if branches run and
        // startup falls through to the main menu.
        if (argList.contains("-load_latest_save")) {
            var saveFiles = SaveGameFileUtil.getSaveFiles();
            if (!saveFiles.isEmpty()) {
                // Takes the first entry from getSaveFiles. An incompatible save only prints a
                // message and is still loaded.
                var saveFile = saveFiles.get(0);
                var isCompatible = saveFile.isCompatible();
                if (!isCompatible.didPass) {
                    System.out.println("-load_latest_save: not compatible");
                }
                ICommand onLoad = null;
                var exitAfterArg = "-exit_after=";
                // Only the first "-exit_after=" argument counts; its number is handed to
                // executeAfter, so the process exits that long after the save has loaded.
                for (String arg : args) {
                    if (arg.startsWith(exitAfterArg)) {
                        var number = arg.substring(exitAfterArg.length());
                        var seconds = Integer.parseInt(number);
                        onLoad = () -> {
                            context.timerService.executeAfter(seconds, () -> {
                                System.exit(0);
                            });
                        };
                        break;
                    }
                }

                context.gameStateService.loadSavedGame(saveFile, onLoad);

                // loop is entered here and main returns, so the main-menu start at the end is not
                // reached as well.
                main.loop();
                return;
            }
        }
        else if (argList.contains("-new_game")) {
            context.gameStateService.newGame();

            main.loop();
            return;
        }

        else if (argList.contains("-test_load_all_saves_all_zones")) {
            // Drops incompatible saves and reverses the list, then loads the saves one at a time
            // in that order.
            var saveFiles = SaveGameFileUtil.getSaveFiles();

            saveFiles.removeIf(sfmd -> !sfmd.isCompatible().didPass);
            Collections.reverse(saveFiles);
            var saveFileIterator = saveFiles.iterator();

            // Each save is loaded with a callback that reads all of its zones and then calls run
            // again for the next save. The chain stops quietly once the iterator is empty.
            var loadNextSaveFile = new Runnable() {
                public void run() {
                    var gameStateService = context.gameStateService;

                    if (!saveFileIterator.hasNext()) {
                        return;
                    }
                    var saveFile = saveFileIterator.next();

                    gameStateService.loadSavedGame(saveFile, () -> {
                        deserializeAllZonesAndContinue(saveFile);
                    });
                };

                public void deserializeAllZonesAndContinue(SavedGameFileMetaData saveFile) {
                    var saveGameService = context.saveGameService;
                    // The save is read again through SaveGameService to get zoneIdCounter; with a
                    // counter of 3, zones 0, 1 and 2 are tried.
                    var saveGameData = saveGameService.loadSavedGame(saveFile);

                    for (int i = 0; i < saveGameData.zoneIdCounter; i++) {
                        Logger.logSpecial("ZONE " + i + ".dat", "saves", GameSettings.logSaves);

                        try {
                            saveGameService.loadZone(i); //ignore result
                        }
                        catch (LoadGameException ex) {
                            // A missing zone file is tolerated only when the message matches
                            // exactly; any other LoadGameException is rethrown.
                            var notFound = StringUtils.isEqual(ex.getMessage(), "Zone file could not be found.");
                            if (!notFound) {
                                throw ex;
                            }
                        }
                    }

                    // Moves on to the next save only after every zone of this one has been read.
                    run();
                }
            };

            loadNextSaveFile.run();
            main.loop();
            return;
        }

        context.gameStateService.enterMainMenu();
        main.loop();
    }

    /**
     * Uses port 8849 unless the first "-console-editor=N" argument gives another. If start throws
     * IOException, a warning is logged and the method returns early, so "-launch-console-editor"
     * has no effect.
     */
    private static void startConsoleEditor(GameContextService context, ExternalConsoleServer consoleServer, String[] args, List<String> argList) {
        var port = 8849;
        var argPrefix = "-console-editor=";
        for (String arg : args) {
            if (arg.startsWith(argPrefix)) {
                port = Integer.parseInt(arg.substring(argPrefix.length()));
                break;
            }
        }
        var editorServer = new ConsoleEditorServer(context, consoleServer, port);
        try {
            editorServer.start();
        } catch (IOException e) {
            Logger.warning("Could not start the console editor on port " + port + ": " + e);
            return;
        }
        if (argList.contains("-launch-console-editor")) {
            editorServer.openAtLaunch();
        }
    }

    /**
     * Matches "-debug_settings" exactly; main checks this before choosing DebugGameSettings or
     * GameSettingsConfig and before allowing the external console.
     */
    public static boolean useDebugGameSettings(String[] args) {
        for (String arg : args) {
            if (arg.equals("-debug_settings")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steam is loaded unless "-nosteam" appears exactly among the arguments.
     */
    private static boolean shouldLoadSteam(String[] args) {
        for (String arg : args) {
            if (arg.equals("-nosteam")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when restartAppIfNecessary reports that a restart is needed. A
     * SteamException is swallowed and a failed init is only printed; in both of those cases a
     * shutdown hook that calls SteamAPI.shutdown is added and false is returned.
     */
    private static boolean loadSteam() {
        try {
            SteamAPI.loadLibraries();
            if (SteamAPI.restartAppIfNecessary(1519490)) {
                return true;
            }
            if (!SteamAPI.init()) {
                System.out.println("Steam failed to init");
            }

        } catch (SteamException e) {
        }

        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                SteamAPI.shutdown();
            }
        });
        return false;
    }

    /**
     * Registers itself as Instance and as the context's game-state manager, creates the input
     * handlers and the GameStateService, then puts the loadables into the shared LoadableBank:
     * first the cached ones, then the window-bound Icon and the later steps.
     */
    public Main(String title, GameContextService context, WindowMode windowMode, int width, int height) {
        super(title, width, height, windowMode);
        Instance = this;

        context.gameStateManager = this;

        this.keyHandler = new KeyHandler(context);
        this.mouseHandler = new MouseHandler();

        context.keyHandler = this.keyHandler;
        context.mouseHandler = this.mouseHandler;
        context.gameStateService = new GameStateService(context);

        // Covers callers that did not set zoomSettings before constructing Main; main always sets
        // it.
        if (context.zoomSettings == null) {
            context.zoomSettings = new ZoomSettings();
        }

        addKeyListener(this.keyHandler);
        addMouseListener(this.mouseHandler);
        addMouseMotionListener(this.mouseHandler);
        addMouseWheelListener(this.mouseHandler);
        // Both the MouseHandler and Main itself receive wheel events; Main forwards them to the
        // current state.
        addMouseWheelListener(this);

        // Clearing the forward traversal keys stops AWT focus traversal from consuming Tab, so Tab
        // reaches the key handler.
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());

        LoadableBank loadables = LoadableBank.instance;
        var mainLoadables = getCachedLoadables();
        for (var loadable : mainLoadables) {
            loadables.put(loadable.x, loadable.y);
        }

        loadables.put("Icon", new LoadIcon(this));

        loadables.put("Overworld", new GenerateOverworld());
        loadables.put("ReferenceCleanup", new ReferenceCleanup());
        loadables.put("ValidationChecks", new ValidationChecks());

        loadables.put("Services", new LoadServices());
        loadables.put("Player", new LoadPlayer());
    }

    public Main(GameContextService context, WindowMode windowMode, int width, int height) {
        this(GameManager.defaultTitle(), context, windowMode, width, height);
    }

    /**
     * Returns name/loadable pairs. Languages come from languageKeySet minus "root", sorted, each
     * named "Localization_" plus its key; keys {root, fr, de} would add Localization_de and then
     * Localization_fr.
     */
    public static ArrayList<Tuple<String,Loadable>> getCachedLoadables() {
        ArrayList<Tuple<String,Loadable>> mainLoadables = new ArrayList<>(); // pairs of [name, loadable]
        mainLoadables.add(new Tuple<>("TempCleanup", new TempCleanup()));

        mainLoadables.add(new Tuple<>("Localization", new LoadLocalizationModule()));
        mainLoadables.add(new Tuple<>("Localization_en", new LoadLocalizationBundleModule()));

        var languages = LocalizationService.languageKeySet.stream()
                .filter(k -> !StringUtils.isEqual(k, "root"))
                .sorted()
                .toList();

        for (var lang : languages) {
            var name = "Localization_" + lang;
            var loadable = new LoadLocalizationBundleModule(lang);
            mainLoadables.add(new Tuple<>(name, loadable));
        }

        mainLoadables.add(new Tuple<>("Fonts", new LoadFonts()));
        mainLoadables.add(new Tuple<>("Console", new LoadModule(new ConsoleModule())));

        mainLoadables.add(new Tuple<>("Factions", new LoadFactions()));

        mainLoadables.add(new Tuple<>("MainMenu", new LoadMainMenuModule()));

        mainLoadables.add(new Tuple<>("PreloadFiles", new LoadPreloadFiles()));

        mainLoadables.add(new Tuple<>("Sounds", new LoadSoundModule()));
        mainLoadables.add(new Tuple<>("Music", new LoadMusicModule()));

        mainLoadables.add(new Tuple<>("SkillsPreLoad", new LoadSkillsPreLoad()));

        mainLoadables.add(new Tuple<>("Modules", new LoadModules()));

        mainLoadables.add(new Tuple<>("ImageCache", new LoadImageCache()));

        mainLoadables.add(new Tuple<>("MoveMacOsSettings_v059", new MoveMacOsSettings_v059()));
        mainLoadables.add(new Tuple<>("MoveMacOsSaveFiles_v059", new MoveMacOsSaveFiles_v059()));
        return mainLoadables;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (currentGameState == null) {
            return;
        }
        currentGameState.mouseWheelMoved(e);
    }

    /**
     * The dev-HUD timers bracket each frame: outerLoopAvg ends at the start of update and restarts
     * at the end, so it measures time spent outside update, while steamTimerAvg measures the Steam
     * callbacks.
     */
    @Override
    public void update(Graphics2D g, double delta) {
        var showDevHudOrPrintHud = GameSettings.showDevHud || GameSettings.printDevHud;
        if (showDevHudOrPrintHud) {
            GameSettings.outerLoopAvg.end(); // ends when the previous update cycle leaves the gameState
            GameSettings.steamTimerAvg.start();
        }

        // An exception from the Steam callbacks is routed to exception, which swaps in the error
        // state, instead of escaping update.
        try {
            if (SteamAPI.isSteamRunning()) {
                SteamAPI.runCallbacks();
            }
        }
        catch (Exception ex) {
            exception(ex);
        }

        if (showDevHudOrPrintHud) {
            GameSettings.steamTimerAvg.end();
        }

        // The null check comes after the Steam callbacks so they still run before any state is
        // loaded.
        if (currentGameState == null) {
            return;
        }

        // With logErrors on, a state's exception switches to the error screen; with it off, the
        // exception propagates out of update.
        if (GameSettings.logErrors) {
            try {
                this.currentGameState.update(g, delta);
            } catch (Exception ex) {
                this.exception(ex);
            }
        }
        else {
            this.currentGameState.update(g, delta);
        }

        if (showDevHudOrPrintHud) {
            GameSettings.outerLoopAvg.start(); // starts when the update cycle leaves the gameState
        }
    }

    /**
     * Does nothing once the error state is showing, so repeated failures keep the first error on
     * screen.
     */
    public void exception(Throwable throwable) {
        if (currentGameState instanceof ErrorGameState) {
            return;
        }

        String customMessage = null;
        // A NestedException is unwrapped, so the inner exception is logged and shown along with
        // its custom message.
        if (throwable instanceof NestedException) {
            var nestedException = (NestedException)throwable;
            throwable = nestedException.exception;
            customMessage = nestedException.customMessage;
        }
        Logger.exception(throwable);

        // GUI and event-bus contents are cleared, and the error state is assigned directly,
        // without the exit and load calls that loadGameState makes.
        GuiManager.Instance.clearAll();
        EventBus.clearAll();

        currentGameState = new ErrorGameState(this, throwable, customMessage);
    }

    @Override
    public void windowResized() {
        if (currentGameState != null) {
            currentGameState.windowResized();
        }
    }

    @Override
    public void loadGameState(GameState gameState) {

        // The old state exits before the new one loads, and currentGameState still refers to the
        // exited state until load returns.
        if (currentGameState != null) {
            currentGameState.exit();
        }
        gameState.load();

        this.currentGameState = gameState;


        var showDevHudOrPrintHud = GameSettings.showDevHud || GameSettings.printDevHud;
        if (showDevHudOrPrintHud) {
            GameSettings.gameStatePerformance.clear();
        }
    }

    @Override
    public void loadGameState(GameStateWrapper gameStateWrapper) {
        // A null exitState does nothing, and its initialCommand is ignored as well.
        if (gameStateWrapper.exitState == null) {
            return;
        }

        loadGameState(gameStateWrapper.exitState);

        // The initial command is handed to onNext only after the new state has loaded.
        if (gameStateWrapper.initialCommand != null) {
            onNext(gameStateWrapper.initialCommand);
        }
    }

    @Override
    public void containerLostFocus() {
        if (currentGameState != null) {
            currentGameState.focusLost();
        }
    }

    @Override
    public void containerGainedFocus() {
        if (currentGameState != null) {
            currentGameState.focusGained();
        }
    }
}
