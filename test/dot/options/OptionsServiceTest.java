/*
 * Checks that choices made in the options service are saved to the settings file and read back by
 * a new service, and how a first start looks when no file exists. Each test first keeps the static
 * game settings it may change, and moves any existing settings file aside. Afterwards it deletes
 * the file the test wrote, moves the kept one back, and restores the statics. Both tests build the
 * service the same way through startOptions, which loads settings as part of starting.
 */
package dot.options;

import dot.GameContextService;
import dot.WindowMode;
import dot.controls.KeyBindings;
import dot.data.debug.GameSettings;
import dot.sound.MusicService;
import dot.sound.SoundService;

import dalrovel.FileUtils;
import dalrovel.localization.LocalizationService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import static org.junit.jupiter.api.Assertions.*;

class OptionsServiceTest {

    /** settings.json sits in the working folder; any real one is put aside while the tests run. */
    private final Path settings = Path.of(FileUtils.getAdjustedFilePathWithOSFix(OptionsService.SettingsFile));
    /**
     * Stays null when no settings file existed before the test. JUnit makes a new instance for
     * each test, so it does not carry over between tests.
     */
    private Path keptSettings;
    private double gameSpeed;
    private int launchWidth, launchHeight;

    @BeforeEach
    void putSettingsAside() throws Exception {
        // These statics are written by applying or loading options, so their values are kept here
        // and restored after the test.
        gameSpeed = GameSettings.gameSpeed;
        launchWidth = GameSettings.windowedLaunchWidth;
        launchHeight = GameSettings.windowedLaunchHeight;
        if (Files.exists(settings)) {
            // The real file is moved into a temp file rather than deleted, so it can be put back
            // unchanged.
            keptSettings = Files.createTempFile("settings", ".json");
            Files.move(settings, keptSettings, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @AfterEach
    void restoreSettings() throws Exception {
        // Deleting comes before the move, so the restore does not collide with a file the test
        // created.
        Files.deleteIfExists(settings);
        if (keptSettings != null) Files.move(keptSettings, settings);
        GameSettings.gameSpeed = gameSpeed;
        GameSettings.windowedLaunchWidth = launchWidth;
        GameSettings.windowedLaunchHeight = launchHeight;
    }

    /** The services Main sets up before it creates the OptionsService. */
    private static OptionsService startOptions() {
        // Sound, music, key bindings and localization are set on the context before the options
        // service is created from it.
        var context = new GameContextService();
        context.soundService = new SoundService(context);
        context.musicService = new MusicService(context);
        context.keyBindings = new KeyBindings();
        context.localizationService = new LocalizationService(context);
        var options = new OptionsService(context);
        // partialLoad is where saved settings are read, so each call here acts as a fresh start.
        options.partialLoad();
        return options;
    }

    @Test
    void choicesAppliedOnTheOptionsScreenAreSavedAndReadBackAtTheNextStart() {
        var options = startOptions();
        // What the options screen does with its cached changes.
        options.setOption(DefinedOption.WindowMode, WindowMode.Borderless.value);
        // One combined size value. The reload below expects it split into separate width and
        // height keys.
        options.setOption(DefinedOption.WindowedLaunchSize, "1600x900");
        options.setOption(DefinedOption.GameSpeed, "2.0");
        options.setOption(DefinedOption.Music, "3");
        // applyChanges both writes the file and applies values, which the two assertions below
        // check.
        options.applyChanges();
        assertTrue(Files.exists(settings));
        assertEquals(2.0, GameSettings.gameSpeed);

        // Resetting the speed first means the final assertion can only pass if loading applied 2.0
        // again.
        GameSettings.gameSpeed = 1.0;
        var next = startOptions();

        assertEquals(WindowMode.Borderless, WindowMode.getByValue(next.getOptionSelectedKey(DefinedOption.WindowMode)));
        assertEquals("1600", next.getOptionSelectedKey(DefinedOption.WindowedLaunchWidth));
        assertEquals("900", next.getOptionSelectedKey(DefinedOption.WindowedLaunchHeight));
        assertEquals("3", next.getOptionSelectedKey(DefinedOption.Music));
        assertEquals("2.0", next.getOptionSelectedKey(DefinedOption.GameSpeed));
        // Loading applies what it read.
        assertEquals(2.0, GameSettings.gameSpeed);
    }

    @Test
    void aFirstStartWithoutSettingsIsWindowedWithNoSavedSize() {
        var options = startOptions();

        // With no file, the window mode defaults to windowed and the launch size keys stay null.
        assertEquals(WindowMode.Windowed, WindowMode.getByValue(options.getOptionSelectedKey(DefinedOption.WindowMode)));
        // Main then opens the window at 1280 x 768.
        assertNull(options.getOptionSelectedKey(DefinedOption.WindowedLaunchWidth));
        assertNull(options.getOptionSelectedKey(DefinedOption.WindowedLaunchHeight));
        // Starting without settings does not create the file.
        assertFalse(Files.exists(settings));
    }
}
