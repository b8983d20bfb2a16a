/*
 * Stacks timed notification texts vertically in the HUD, with the newest on top, and reports the
 * height they take so the GUI manager can place other HUD elements. addText creates a NotifyText,
 * starts a timer entity that removes it after the given seconds, trims the stack to the configured
 * maximum, and then requests a HUD height update. During that update relocate is called with the
 * height already used above, and it sets each text's y coordinate and records the resulting height
 * for getHeight.
 */
package dot.gui.notifytext;

import dot.GameContextService;
import dot.Main;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;

import dalrovel.CountdownTimer;
import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.HudHeightOrder;
import dalrovel.gui.OccupiesHudHeight;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;
import dalrovel.gui.UxScalingElement;

import java.awt.Rectangle;
import java.util.ArrayList;

public class NotifyTextContainer extends UxConcreteElement
        implements OccupiesHudHeight<NotifyTextContainer>, ScreenSizeDependent, UxScalingElement {
  private final GameContextService service;

  /**
   * Height that relocate last computed, covering the padding plus all the stacked texts; it stays
   * at 0 until the first relocate.
   */
  private int hudHeight = 0;

  public static final int TOP_PADDING_STANDALONE = 65;
  public static final int TOP_PADDING_AFTER = 45;
  public static final int DEFAULT_MAX_TEXTS = 4;

  public NotifyTextContainer(GameContextService service) {
    super(0, 0, 0, 0);
    this.service = service;
    resize();
  }

  @Override
  public void resize() {
    Main gameStateManager = service.gameStateManager;
    int screenWidth = gameStateManager.getScreenWidth();
    int xNew = Utils.half(screenWidth);

    // Only the container's x is set to the screen center, since each NotifyText centers itself
    // from the screen width.
    move(xNew, 0);
    GuiManager.Instance.queueHudHeightUpdate();
  }

  @Override
  public void resetScale() {
    // With no texts, nothing is rescaled and no height update is queued.
    if (childItems.isEmpty()) {
      return;
    }

    // Loops over a snapshot so that any change to the child list during the loop does not disturb
    // the iteration.
    ArrayList<UxElement> childItems = new ArrayList<>(this.childItems);
    for (UxElement childItem : childItems) {
      if (childItem instanceof NotifyText notifyText) {
        notifyText.resetScale();
      }
    }

    GuiManager.Instance.queueHudHeightUpdate();
  }

  @Override
  public HudHeightOrder getOrder() {
    return HudHeightOrder.NotifyTextContainer;
  }

  @Override
  public int getHeight() {
    return hudHeight;
  }

  @Override
  public void relocate(int heightBefore) {
    int yAt;
    // A positive height means other HUD elements sit above, so the smaller padding is used; with
    // nothing above, the larger standalone padding is used.
    if (heightBefore > 0) {
      yAt = heightBefore + Utils.uiScale(TOP_PADDING_AFTER);
    } else {
      yAt = Utils.uiScale(TOP_PADDING_STANDALONE);
    }

    int shift = Utils.uiScaleHalfDown(NotifyText.SHADOW_SHIFT);
    ArrayList<UxElement> childItems = new ArrayList<>(this.childItems);
    for (UxElement childItem : childItems) {
      if (childItem instanceof NotifyText notifyText) {
        Rectangle shape = notifyText.shape;
        shape.y = yAt;
        // If scaling leaves values unchanged, a heightBefore of 100 gives texts at y 145 and 180 +
        // s, where s is the shadow shift, and a hudHeight of 115 + 2s.
        yAt += shape.height + shift;
      }
    }

    hudHeight = yAt - heightBefore;
  }

  public void addText(String text, double seconds) {
    NotifyText notifyText = new NotifyText(service, text);
    // Inserting at the front puts the newest text at the top of the stack in relocate.
    childItems.addFirst(notifyText);

    Entity entity = new Entity();
    CountdownTimer countdown = new CountdownTimer(seconds);
    ICommand onComplete = () -> {
      // Runs when the countdown ends; by then the text may already have been dropped as overflow.
      childItems.remove(notifyText);
      GuiManager.Instance.queueRemove(notifyText);
    };
    entity.timerComponent = new TimerComponent(countdown, onComplete, true);
    // The notification lifetime stays in real time even when the game runs faster.
    entity.timerComponent.preventSpeedUp = true;
    EntityManager.instance.addEntity(entity);

    int maxTexts = GameSettings.maxNotificationTexts;
    // The oldest texts sit at the end of the list; they are removed from the stack and hidden,
    // while their timers still run.
    while (childItems.size() > maxTexts) {
      UxElement item = childItems.removeLast();
      item.setVisible(false);
    }

    GuiManager.Instance.queueHudHeightUpdate();
  }
}
