/*
 * Builds the JFrame around a GameManager canvas for windowed, borderless or exclusive full-screen
 * display and wires the frame's close, resize and focus events back to the canvas. Every builder
 * adds the canvas under a null layout, so the canvas sets its own bounds in GameManager.setSize.
 */
package dalrovel;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

public class GameManagerUtil {

  public static void applyWindowedResolution(JFrame container, GameManager canvas) {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // The request is capped to the screen, e.g. 1920x1152 on a 1920x1080 screen gives 1920x1080;
    // this preferred size includes the frame decorations, so the client area ends up smaller.
    int width = Math.min(canvas.screenWidth, dim.width);
    int height = Math.min(canvas.screenHeight, dim.height);
    container.setPreferredSize(new Dimension(width, height));
    container.setLayout(null);
    container.add(canvas);
    container.pack();
    container.setResizable(true);
    container.setVisible(true);
    // Centers the frame on screen; it comes after pack so the final size is known.
    container.setLocationRelativeTo(null);
  }

  public static void applyFullScreenBorderlessMode(JFrame container, GameManager canvas) {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    container.setSize(dim.width, dim.height);
    container.setPreferredSize(new Dimension(dim.width, dim.height));
    container.setLocationRelativeTo(null);
    container.setExtendedState(JFrame.MAXIMIZED_BOTH);
    // setUndecorated is only allowed before the frame is displayable, which holds because the
    // frame is new and not yet packed or shown.
    container.setUndecorated(true);
    container.setLayout(null);
    container.add(canvas);
    container.pack();
    container.setVisible(true);
  }

  public static void applyEvents(JFrame container, GameManager canvas) {
    applyCloseEvent(container);
    applyResizeEvent(container, canvas);
    applyFocusEvent(container, canvas);
  }

  private static void applyCloseEvent(JFrame container) {
    container.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole process at once, without returning to loop.
        System.exit(0);
      }
    });
    container.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  private static void applyResizeEvent(JFrame container, GameManager canvas) {
    GameManager parent = canvas;
    container.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent evt) {
        // setSize runs first so windowResized sees the new client-area size.
        parent.setSize();
        parent.windowResized();
      }
    });
  }

  private static void applyFocusEvent(JFrame container, GameManager canvas) {
    GameManager parent = canvas;
    container.addWindowFocusListener(new WindowFocusListener() {
      @Override
      public void windowGainedFocus(WindowEvent e) {
        // Game was not focused, but it now is. May want to unpause
        parent.containerGainedFocus();
      }

      @Override
      public void windowLostFocus(WindowEvent e) {
        // Lost focus to another window or app. Cannot receive input now
        parent.containerLostFocus();
      }
    });
  }

  public static void applyFullScreenMode(JFrame container, GameManager canvas) {
    OperatingSystemType osType = Utils.getOperatingSystem();
    // Any system not reported as Mac takes the Windows path.
    if (osType == OperatingSystemType.Mac) applyFullScreenModeMac(container, canvas);
    else applyFullScreenModeWindows(container, canvas);
  }

  private static void applyFullScreenModeWindows(JFrame container, GameManager canvas) {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    container.setSize(dim.width, dim.height);
    container.setPreferredSize(new Dimension(dim.width, dim.height));
    container.setLocationRelativeTo(null);
    container.setExtendedState(JFrame.MAXIMIZED_BOTH);
    container.setUndecorated(true);
    container.setLayout(null);
    container.add(canvas);
    container.pack();
    container.setVisible(true);

    // Set the graphics mode if necessary
    GraphicsEnvironment graphics = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice device = graphics.getDefaultScreenDevice();
    // After the same setup as borderless mode, the default screen device is switched to exclusive
    // full-screen with this frame.
    device.setFullScreenWindow(container);
  }

  private static void applyFullScreenModeMac(JFrame container, GameManager canvas) {
    container.setUndecorated(true);
    container.setLayout(null);
    container.add(canvas);
    container.pack();
    // Set the graphics mode if necessary
    GraphicsEnvironment graphics = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice device = graphics.getDefaultScreenDevice();
    // The frame is hidden while the device switches to full-screen, then shown again and sized to
    // the screen.
    container.setVisible(false);
    device.setFullScreenWindow(container);
    container.setVisible(true);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    container.setSize(dim.width, dim.height);
  }

}
