/*
 * Hosts the game on an AWT canvas placed inside a JFrame and drives a triple-buffered render loop.
 * Construction sizes the canvas, sets text hints and calls initialize. Initialize derives the
 * frame budget from the display refresh rate and builds the frame for the chosen window mode. Each
 * mode method recreates the frame, attaches the GameManagerUtil listeners and then the buffer
 * strategy. Loop then repeats on the calling thread: run queued commands, render through the
 * subclass's update, show the buffer and sleep off any time left in the frame.
 */
package dalrovel;

import dot.GameContextService;
import dot.WindowMode;
import dot.data.debug.GameSettings;

import dalrovel.graphics.GraphicsUtility;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferStrategy;
import java.util.ArrayList;

import javax.swing.JFrame;

public abstract class GameManager extends Canvas {
  public static final int DEFAULT_SCREEN_WIDTH = 1280;
  public static final int DEFAULT_SCREEN_HEIGHT = 768;
  private static final long serialVersionUID = 1L;

  /**
   * Static, so it applies to every instance; when false, loop still measures spare time but never
   * sleeps.
   */
  public static boolean CAP_FPS = true;

  private RenderingHints aliasRenderingHints;

  public boolean antiAliasingEnabled;
  public double FRAME_MS;
  public double FRAME_NS;
  boolean gameRunning = true;
  public long MAX_FPS = 80;
  public static final long MS_IN_SECOND = 1000;
  public static final long NANO_IN_MS = 1000000;
  public static final long NANO_IN_SECOND = NANO_IN_MS * MS_IN_SECOND;
  //TODO: Would a simple double be faster?
  private int goodFpsTicks = 0;

  protected int screenHeight;
  protected int screenWidth;
  private BufferStrategy strategy;
  private final String title;
  private Toolkit toolkit = null;
  public boolean isGoodFps;
  private long total_update_time_nano;
  protected JFrame container;
  public long update_time_nano;
  public double sleep_time_nano;
  /**
   * Commands queued by onNext and drained at the start of each loop pass; guarded by synchronizing
   * on the list itself.
   */
  private final ArrayList<ICommand> onNext;

  /** The icons for each size of the program */
  private ArrayList<java.awt.Image> icons;

  public GameManager(String title, int width, int height, WindowMode windowMode) {
    this.title = title;
    this.onNext = new ArrayList<>();
    // A windowed UI scale above 1 enlarges the request, e.g. 1280x768 at 1.5 becomes 1920x1152;
    // setSize later replaces both with the frame's real client area.
    if (windowMode == WindowMode.Windowed && GameSettings.uiScale > 1.0) {
      this.screenHeight = (int) (height * GameSettings.uiScale);
      this.screenWidth = (int) (width * GameSettings.uiScale);
    } else {
      this.screenHeight = height;
      this.screenWidth = width;
    }
    this.antiAliasingEnabled = true;
    this.setBackground(new Color(0x111111));

    this.aliasHints();
    this.initialize(windowMode);
  }

  private void aliasHints() {
    // Setup text-anti-aliasing
    this.aliasRenderingHints = new RenderingHints(
        RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    this.aliasRenderingHints.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED));
    this.aliasRenderingHints.add(new RenderingHints(
        RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON));
  }

  public GameManager(String title, int width, int height) {
    this(title, width, height, WindowMode.Windowed);
  }

  public GameManager(String title) {
    this(title, WindowMode.Windowed);
  }

  public GameManager(String title, WindowMode windowMode) {
    this(title, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT, windowMode);
  }

  public int getScreenHeight() {
    return this.screenHeight;
  }

  public int getScreenWidth() {
    return this.screenWidth;
  }

  public static String defaultTitle() {
    return GameContextService.L("The Doors of Trithius") + " v0.6.2d";
  }

  public void setTitle(String title) {
    // TODO: Our safeties should do this to prevent duplication?
    this.container.setTitle(title);
  }

  public void setTitle() {
    String title = GameManager.defaultTitle();
    this.setTitle(title);
  }

  public void initialize(WindowMode windowMode) {
    this.MAX_FPS = GraphicsUtility.getRefreshRate(80);
    // Frame budget: at 80 Hz FRAME_MS is 1000/80 = 12.5 and FRAME_NS is 12,500,000.
    this.FRAME_MS = (double) MS_IN_SECOND / (double) this.MAX_FPS;
    this.FRAME_NS = this.FRAME_MS * NANO_IN_MS;

    this.toolkit = Toolkit.getDefaultToolkit();

    if (windowMode == WindowMode.Fullscreen) {
      this.fullScreenMode();
    } else if (windowMode == WindowMode.Borderless) {
      this.borderlessMode();
    } else {
      this.windowedMode();
    }

    // Replaces the requested size with the client area the frame actually got, which can differ
    // after capping to the screen or maximizing.
    this.setSize();

    this.setIgnoreRepaint(true);
    this.requestFocus();

    System.out.println("Page flipping: " + this.strategy.getCapabilities().isPageFlipping());
    System.out.println("Multiple Buffers: " + this.strategy.getCapabilities().isMultiBufferAvailable());
    System.out.println("FSEM Required: " + this.strategy.getCapabilities().isFullScreenRequired());
    System.out.println("Backbuffer accelerated: " + this.strategy.getCapabilities().getBackBufferCapabilities().isAccelerated());
    System.out.println("Frontbuffer accelerated: " + this.strategy.getCapabilities().getFrontBufferCapabilities().isAccelerated());
    Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(this.getGraphicsConfiguration());
    int taskBarSize = scnMax.bottom - 1;
    System.out.println("Title bar Height " + taskBarSize);
  }

  protected void setSize() {
    Insets inSets = this.container.getInsets();
    // Client area is the frame size minus its border and title insets; with the null layout the
    // canvas is placed at the frame's origin with exactly that size.
    this.screenWidth = this.container.getWidth() - inSets.right - inSets.left;
    this.screenHeight = this.container.getHeight() - inSets.top - inSets.bottom;
    this.setBounds(0, 0, this.screenWidth, this.screenHeight);
  }

  public void setIcon(ArrayList<Image> icons) {
    this.icons = icons;
    loadIcons();
  }

  private void loadIcons() {
    if (this.icons != null) this.container.setIconImages(this.icons);
  }

  private void loadContainer() {
    // Each mode switch discards the old frame and builds a new one, so applyEvents attaches
    // listeners to a fresh frame.
    if (this.container != null) this.container.dispose();
    this.container = new JFrame(this.title);
  }

  public void borderlessMode() {
    this.loadContainer();
    this.loadIcons();
    GameManagerUtil.applyFullScreenBorderlessMode(this.container, this);
    GameManagerUtil.applyEvents(this.container, this);
    // createBufferStrategy needs a displayable component, so it runs only after the util call has
    // added the canvas and shown the frame.
    this.resetBufferStrategy();
  }

  public void fullScreenMode() {
    this.loadContainer();
    this.loadIcons();
    GameManagerUtil.applyFullScreenMode(this.container, this);
    GameManagerUtil.applyEvents(this.container, this);
    this.resetBufferStrategy();
  }

  public void windowedMode() {
    this.loadContainer();
    this.loadIcons();
    GameManagerUtil.applyWindowedResolution(this.container, this);
    GameManagerUtil.applyEvents(this.container, this);
    this.resetBufferStrategy();
  }

  public void resizeWindow(int width, int height) {
    this.screenWidth = width;
    this.screenHeight = height;
    // The new size becomes the preferred size in applyWindowedResolution, capped to the screen;
    // setSize then reads back what the frame really got.
    this.windowedMode();
    this.setSize();
  }

  private final Object strategyChange = new Object();

  private void resetBufferStrategy() {
    synchronized (this.strategyChange) {
      this.createBufferStrategy(3);
      this.strategy = this.getBufferStrategy();
    }
  }

  public void loop() {
    long currentUpdateTime = System.nanoTime();
    while (this.gameRunning) {
      // Queued commands run before the timestamp is taken, so their time is left out of
      // loopTime_NS and the sleep but is included in the delta passed to update.
      this.handleNextActions();

      long lastUpdateTime = currentUpdateTime;
      currentUpdateTime = System.nanoTime();

      int maxAttempts = 3;
      int attempts = 0;
      // If the buffer contents were lost while showing, the frame is drawn again, at most three
      // times in total, and then the loop moves on.
      do {
        this.render(lastUpdateTime, currentUpdateTime);
        this.strategy.show();
        attempts++;
      } while (this.strategy.contentsLost() && attempts < maxAttempts);

      // Only render and show are timed; at an 80 Hz budget a 5 ms frame leaves 7.5 ms, and the
      // sleep below truncates that to 7 ms.
      long loopTime_NS = System.nanoTime() - currentUpdateTime;
      if (loopTime_NS < this.FRAME_NS) {
        if (this.goodFpsTicks < 20) this.goodFpsTicks++;
        double extraTime_NS = this.FRAME_NS - loopTime_NS;
        double extraTime_MS = (extraTime_NS) / NANO_IN_MS;
        this.update_time_nano -= extraTime_NS;
        this.sleep_time_nano = extraTime_NS;
        if (CAP_FPS) {
          try {
            // Truncated to whole milliseconds; an interrupt is caught and just ends the sleep
            // early.
            Thread.sleep((int) extraTime_MS);
          } catch (Exception e) {
            // Do nothing
          }
        }
      } else {
        if (this.goodFpsTicks > -20) this.goodFpsTicks--;
        this.sleep_time_nano = 0;
      }
      if (this.goodFpsTicks >= 10) {
        this.isGoodFps = true;
      } else if (this.goodFpsTicks <= -10) {
        this.isGoodFps = false;
      }
    }
  }

  private void handleNextActions() {
    if (this.onNext.isEmpty()) return;

    // Copy just in case recursion
    ArrayList<ICommand> copy;
    // The queue is copied and cleared under the lock and run outside it, so a command that queues
    // another does not change the list being iterated; the new one runs on the next pass.
    synchronized (this.onNext) {
      copy = new ArrayList<>(this.onNext);
      this.onNext.clear();
    }
    for (ICommand item : copy) {
      try {
        // An exception from one command goes to Logger.exception and the remaining commands still
        // run.
        item.execute();
      } catch (Exception ex) {
        Logger.exception(ex);
      }
    }
  }

  private void render(long lastUpdateTime, long currentUpdateTime) {
    Graphics2D g = null;
    try {
      // Clear the window to blank
      g = (Graphics2D) strategy.getDrawGraphics();
      if (this.antiAliasingEnabled) g.setRenderingHints(this.aliasRenderingHints);
      g.setColor(Color.black);
      // Clears the whole client area to black before update draws, so nothing left in this buffer
      // shows through.
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

      // Update the interactive objects
      this.total_update_time_nano = currentUpdateTime - lastUpdateTime;
      this.update_time_nano = this.total_update_time_nano;
      // Delta in seconds, e.g. 12,500,000 ns between frames gives 0.0125.
      double updateDelta = ((double) this.total_update_time_nano / NANO_IN_SECOND);
      update(g, updateDelta);
    } finally {
      // Disposed in finally so the graphics context is released even when update throws; the
      // exception still leaves loop.
      if (g != null) g.dispose();
    }
  }

  public void onNext(ICommand command) {
    synchronized (this.onNext) {
      this.onNext.add(command);
    }
  }

  /**
   * Called once per frame with a freshly cleared buffer graphics and the seconds since the
   * previous frame; the graphics is disposed after it returns.
   */
  public abstract void update(Graphics2D g, double updateDelta);

  public abstract void windowResized();

  public abstract void containerLostFocus();

  public abstract void containerGainedFocus();
}
