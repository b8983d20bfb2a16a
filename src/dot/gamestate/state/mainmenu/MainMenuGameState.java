/*
 * Runs the main menu state. load wires up the menu buttons, update notice, music toggle, event
 * subscriptions, timer system and the background animation thread, and exit stops that animation.
 * Each frame, update clears the screen, lets the animation draw behind the GUI, draws and updates
 * the GUI, and syncs the update notice. It then runs game systems and flushes queued events. Mouse
 * input goes to the GUI first and becomes world events only when the GUI does not consume it.
 * Update handling is driven by clicks on the notice and by polling UpdateService each frame, with
 * downloadWhenActivated bridging an activation to the download that should follow it.
 */
package dot.gamestate.state.mainmenu;

import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.Main;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.engine.EntityManager;
import dot.engine.GameSystemManager;
import dot.engine.systems.TimerSystem;
import dot.events.KeyPressedEvent;
import dot.events.MouseNotInWindowEvent;
import dot.events.WindowResizedEvent;
import dot.events.WorldMouseLeftClickEvent;
import dot.events.WorldMouseMovedEvent;
import dot.events.WorldMouseRightClickEvent;
import dot.gui.ComplexButton;
import dot.gui.update.ActivationPane;
import dot.interaction.refactored.GuiEscapeKeyPressed;
import dot.interaction.refactored.ResizeGuiWindowsOnWindowResized;
import dot.interaction.refactored.SaveLastWindowSize;
import dot.update.UpdateService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gamestate.GameState;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyObserver;
import dalrovel.input.MouseStatus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class MainMenuGameState implements GameState, KeyObserver {

    private final Main parent;
    private final Color backgroundColor = new Color(0x111111);
    private final GameContextService service;
    private final GameSystemManager gameSystemManager;
    private ComplexButton musicButton;
    private UpdateService updateService;
    private UpdateNoticeButton updateNotice;
    private MainMenuContainer mainMenuContainer;
    /**
     * The notice's visibility as of the last frame. Comparing it against the current state
     * triggers a version-info rebuild only when visibility changes.
     */
    private boolean updateNoticeWasShowing;
    /**
     * Set when activation is requested from the pane. It is cleared once the download starts or
     * the service reports Failed.
     */
    private boolean downloadWhenActivated;

    /**
     * Created in load only when the menu animation is not disabled, so it may remain null.
     */
    private MenuAnimationRunnable menuAnimation;
    private Thread menuAnimationThread;
    private ExecutorService executor;

    public MainMenuGameState(Main parent, GameContextService service) {
        this.parent = parent;
        this.service = service;
        gameSystemManager = new GameSystemManager();
    }

    @Override
    public void exit() {
        // The animation logic is stopped first, then its thread is interrupted, since the thread
        // may still be in its startup delay or generating. Both references are cleared so that a
        // later load starts fresh.
        if (menuAnimation != null) {
            menuAnimation.stop();
            menuAnimation = null;
        }
        if (menuAnimationThread != null) {
            menuAnimationThread.interrupt();
            menuAnimationThread = null;
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {

    }

    @Override
    public void update(Graphics2D g, double delta) {
        handleMouseInput();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, parent.getScreenWidth(), parent.getScreenHeight());
        // The field is read once into a local so the null check and the call use the same
        // reference.
        final MenuAnimationRunnable menuAnimationLocal = menuAnimation;
        if (menuAnimationLocal != null) {
            menuAnimationLocal.update(g, delta);
        }
        // The GUI is drawn after the animation so that it sits on top of it.
        GuiManager.Instance.draw(g);
        GuiManager.Instance.update(delta);
        updateUpdateNotice();

        // Systems such as the timer added in load run after drawing. Queued events and runnables
        // are then flushed.
        gameSystemManager.update(delta);
        GameSystemManager.fire_all_events_do_all_runnables();
    }

    private void handleMouseInput() {
        // The GUI gets first claim on the mouse. Only unconsumed movement and first presses become
        // world events, and left takes precedence over right within the same frame.
        MouseStatus mouseStatus = service.mouseHandler.getInitialStatus();
        boolean isConsumed = GuiManager.Instance.mouseUpdate(mouseStatus);
        if (!isConsumed) {
            if (mouseStatus.isMoved) {
                EventBus.fire(new WorldMouseMovedEvent(mouseStatus.mouse_x, mouseStatus.mouse_y));
            }
            if (mouseStatus.left_isFirstDown) {
                EventBus.fire(new WorldMouseLeftClickEvent(mouseStatus.mouse_x, mouseStatus.mouse_y, mouseStatus.isModified));
            } else if (mouseStatus.right_isFirstDown) {
                EventBus.fire(new WorldMouseRightClickEvent(mouseStatus.mouse_x, mouseStatus.mouse_y));
            }
        }
    }

    public void doNewGame() {
        service.gameStateService.newGame();
    }

    public void doPatchNotes() {
        // Opening the browser can fail, for example when desktop browsing is unavailable. Any
        // failure is only printed.
        try {
            URI uri = new URI("https://studio.example/updates/0-6-2");
            Desktop.getDesktop().browse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doLoadGame() {
        service.guiCreationService.showLoadGame();
    }

    public void doOptions() {
        service.guiCreationService.showOptionsMenu(null);
    }

    public void doCredits() {
        service.guiCreationService.showCredits();
    }

    public void doExit() {
        // This ends the JVM immediately with status 0, without running this state's exit.
        System.exit(0);
    }

    private void startUpdateCheck() {
        // The update check runs only when the service is enabled and the setting allows it. The
        // check is asynchronous, and its outcome is read later through getState.
        if (!updateService.isEnabled()) {
            return;
        }

        if (GameSettings.checkForUpdates == false) {
            return;
        }

        updateService.checkAsync();
    }

    public void doUpdateNoticeClicked() {
        final var guiCreationService = service.guiCreationService;
        // The click's effect depends on the update state. Available downloads directly when a
        // token is held and otherwise opens the activation pane. Ready restarts to apply the
        // update, and Failed retries the check. Any other state ignores the click.
        switch (updateService.getState()) {
        case Available: {
            if (updateService.hasToken()) {
                updateService.downloadAsync();
            } else {
                guiCreationService.showPane(new ActivationPane(service, this::doActivateAndDownload));
            }
            break;
        }
        case Ready: {
            updateService.restartToApply();
            break;
        }
        case Failed: {
            updateService.checkAsync();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Activation is asynchronous, so the download cannot start here. The flag lets
     * updateUpdateNotice start it once a token is available.
     */
    private void doActivateAndDownload(String orderNumber) {
        downloadWhenActivated = true;
        updateService.activateAsync(orderNumber);
    }

    private void updateUpdateNotice() {
        if (updateNotice == null) {
            return;
        }

        // The version text is offset to make room for the notice, so it is rebuilt only when the
        // notice's visibility flips.
        final boolean showing = updateNotice.isShowing();
        if (showing != updateNoticeWasShowing) {
            updateNoticeWasShowing = showing;
            mainMenuContainer.refreshVersionInfo();
        }

        if (downloadWhenActivated == false) {
            return;
        }

        final UpdateService.State state = updateService.getState();
        // Once activation has produced a token while the state is still Available, the download
        // starts once and the flag is cleared. Failed drops the pending request, and any other
        // state keeps waiting on later frames.
        if (state == UpdateService.State.Available && updateService.hasToken()) {
            downloadWhenActivated = false;
            updateService.downloadAsync();
        } else if (state == UpdateService.State.Failed) {
            downloadWhenActivated = false;
        }
    }

    public void doToggleMusic() {
        final var musicService = service.musicService;
        final var optionsService = service.optionsService;
        final var soundService = service.soundService;

        GameSettings.muteMenuMusic = !GameSettings.muteMenuMusic;
        // save change for next time
        optionsService.setOption("menuMusic", GameSettings.muteMenuMusic ? "true" : "false");
        optionsService.applyChanges();
        soundService.playSound("card_1");
        // The icon and playback follow the new flag value. Muting swaps the icon and stops the
        // music; unmuting swaps it back and plays the menu package again.
        if (GameSettings.muteMenuMusic) {
            musicButton.icon = ImageBank.instance.getImageUIScaledAlias("music_button_off");
            musicService.stopMusic();
        } else {
            musicButton.icon = ImageBank.instance.getImageUIScaledAlias("music_button_on");
            final MusicPackage musicPackage = MusicPackagesBank.instance.getSafe("menu");
            musicService.play(musicPackage);
        }
    }

    @Override
    public void load() {
        final var cursorService = service.cursorService;
        final var keyHandler = service.keyHandler;
        final var musicService = service.musicService;
        // Counts how many times the menu has been loaded, stored on the shared service.
        service.mainMenuLoadCount++;

        // Registers for key presses, which keyPressed forwards to the event bus.
        keyHandler.addObserver(this);

        final var patchNotesText = LocalizableText.Tc(LocalizableText.T("Patch Notes"), " - v0.6.2d");

        // The order of these entries is the top-to-bottom button order in the container.
        ArrayList<Map.Entry<LocalizableText, ICommand>> menu =
                Utils.arrayListOf(Map.entry(LocalizableText.T("New Game"), this::doNewGame),
                                  Map.entry(patchNotesText, this::doPatchNotes),
                                  Map.entry(LocalizableText.T("Load Game"), this::doLoadGame),
                                  Map.entry(LocalizableText.T("Options"), this::doOptions),
                                  Map.entry(LocalizableText.T("Credits"), this::doCredits),
                                  Map.entry(LocalizableText.T("Exit"), this::doExit));

        // A fresh UpdateService is created on each load. The notice and the container both need it
        // first, and the container gets the notice's isShowing so it can offset its version text.
        updateService = new UpdateService();
        updateNotice = new UpdateNoticeButton(service, updateService, this::doUpdateNoticeClicked);
        mainMenuContainer = new MainMenuContainer(service, parent, menu, updateNotice::isShowing);
        GuiManager.Instance.addItem(mainMenuContainer);
        GuiManager.Instance.addItem(updateNotice);

        addMusicMuteButton();

        startUpdateCheck();

        // The resize, window-size saving and escape-key handlers are subscribed again on each
        // load.
        new ResizeGuiWindowsOnWindowResized(service).subscribe();
        new SaveLastWindowSize(service).subscribe();
        new GuiEscapeKeyPressed(service, false).subscribe();
        parent.setTitle();
        // Entities left over from earlier play are cleared before the timer system is added.
        EntityManager.instance.clearAll();
        TimerSystem timerSystem = new TimerSystem(service);
        gameSystemManager.addSystem(timerSystem);

        musicService.playMenu();
        cursorService.setAsNormal();

        // The animation generates on its own thread but is still drawn from this state's frame
        // update.
        if (!GameSettings.disableMenuAnimation) {
            menuAnimation = new MenuAnimationRunnable(service);
            menuAnimationThread = new Thread(menuAnimation);
            menuAnimationThread.start();
        }
    }

    private void addMusicMuteButton() {
        BufferedImage icon = null;
        if (GameSettings.muteMenuMusic) {
            icon = ImageBank.instance.getImageUIScaledAlias("music_button_off");
        } else {
            icon = ImageBank.instance.getImageUIScaledAlias("music_button_on");
        }
        // The button is anchored 12 scaled pixels from the bottom-right corner. The icon-only
        // styling below removes its text, border and background.
        musicButton = new ComplexButton(service,
                                        service.gameStateManager.getScreenWidth() - uiScale(44) - uiScale(12),
                                        service.gameStateManager.getScreenHeight() - uiScale(40) - uiScale(12),
                                        icon, this::doToggleMusic);
        musicButton.shape.width = uiScale(44);
        musicButton.shape.height = uiScale(40);
        musicButton.borderSize = 0;
        musicButton.text = "";
        musicButton.backgroundColor = null;
        GuiManager.Instance.addItem(musicButton);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // After broadcasting the key, this returns false, leaving the key unconsumed.
        EventBus.fire(new KeyPressedEvent(e));
        return false;
    }

    @Override
    public void windowResized() {
        int width = parent.getScreenWidth();
        int height = parent.getScreenHeight();
        EventBus.fire(new WindowResizedEvent(width, height));

        // The music button is moved directly, using the same bottom-right offset as in
        // addMusicMuteButton.
        if (musicButton != null) {
            musicButton.shape.x =
                    service.gameStateManager.getScreenWidth() - musicButton.shape.width - uiScale(12);
            musicButton.shape.y =
                    service.gameStateManager.getScreenHeight() - musicButton.shape.height - uiScale(12);
        }
    }

    @Override
    public void focusLost() {
        // Each service is checked before use. Music still receives the focus change even when
        // there is no key handler.
        if (service == null) {
            return;
        }
        final var keyHandler = service.keyHandler;
        final var musicService = service.musicService;

        if (musicService != null) {
            musicService.focusLost();
        }

        if (keyHandler == null) {
            return;
        }
        // Recorded key presses are cleared on losing focus, and the mouse is reported as outside
        // the window.
        keyHandler.clearPresses();
        EventBus.fire(new MouseNotInWindowEvent());
    }

    @Override
    public void focusGained() {
        if (service == null) {
            return;
        }
        final var keyHandler = service.keyHandler;
        final var musicService = service.musicService;

        if (musicService != null) {
            musicService.focusGained();
        }

        if (keyHandler == null) {
            return;
        }
        // Recorded key presses are also cleared when focus returns.
        keyHandler.clearPresses();
    }

}
