/*
 * Shows a full-screen sleep screen that clears the player's travel weariness and fatigue when it
 * closes. The constructor builds a centred Continue button, starts a DreamPaneAnimation whose
 * colours drive the two text lines, and registers the close callback that undoes the setup. Input
 * works in two stages: while the animation runs, any key or click skips it; after it finishes, a
 * confirm key or the button closes the pane. Dungeon rendering is switched off in the constructor
 * and switched back on only in the close callback, so the two must stay paired.
 */
package dot.gui.dream;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.events.KeyPressedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A flavor pane that gives the player the illusion that they slept
 * whilst removing their weariness. 
 */
public class WearinessOnlyDreamPane extends Pane implements ScreenSizeDependent {
    
    private final ScreenInfo screenInfo;
    private final GameContextService service;
    final ComplexButton continueButton;
    
    private final DreamPaneAnimation dreamPaneAnimation;
    
    public WearinessOnlyDreamPane(GameContextService service, ScreenInfo screenInfo) {
        super(new Rectangle(0, 0, 700, 450));
        // Only the width is scaled here; the height of 450 is replaced by the full screen height
        // in resize.
        this.shape.width = Utils.uiScale(this.shape.width);
        this.service = service;
        this.screenInfo = screenInfo;
        this.escapeButtonQuits = false;
        
        // The pane paints the whole screen anyway, so the dungeon is not rendered behind it until
        // the close callback turns rendering back on.
        service.disableDungeonRender = true;
        
        this.continueButton = new ComplexButton(
            service,
            L("Continue"),
            this::continueCommand);
        this.continueButton.textFont = Utils.uiScale(DefinedFonts.Text18);
        this.continueButton.shape.height = Utils.uiScale(40);
        this.continueButton.shape.width = Utils.uiScale(140);
        this.continueButton.backgroundColor = DefinedColors.UnexploredColor;
        this.continueButton.borderColor = DefinedColors.PanelText;
        this.continueButton.borderSize = Utils.uiScale(2);
        // Centres the button within the pane width, relative to shape.x at construction time. At
        // scale 1 this gives (700 - 140) / 2 = 280.
        this.continueButton.shape.x = this.shape.x + (int) ((this.shape.width - this.continueButton.shape.width) / 2.0);
        this.childItems.add(this.continueButton);
        
        this.dreamPaneAnimation = new DreamPaneAnimation(service);
        this.dreamPaneAnimation.startAnimation(this);
        
        // The weariness is cleared here, not when the pane opens, so it is applied however the
        // pane is closed (the button, a confirm key or anything else that closes it).
        this.onCloseExtend(() -> {
            service.statusEffectsService.removeByKey(service.player, "fatigued");
            service.playerWeariness = 0;
            service.notificationService.addMessage(
                L("You feel rested. Your travel weariness gone."),
                NotificationType.Special);
            service.disableDungeonRender = false;
        });
        this.setUpEventHandlers(KeyPressedEvent.class, (IConsumes<KeyPressedEvent>) this::keyPressed);
        this.resize();
    }
    
    private void continueCommand() { 
        this.close();                
    }
    
    private void keyPressed(KeyPressedEvent event) {      
        KeyBindings keyBindings = this.service.keyBindings;
        
        // If animation is active, allow skipping it with any key. Only continue by user input after.
        if (this.dreamPaneAnimation != null && !this.dreamPaneAnimation.animationFinished()) {
            this.dreamPaneAnimation.skip();
            return;
        }
        
        // Only reached after the animation has finished, so the first key press cannot skip the
        // animation and close the pane at the same moment.
        boolean isConfirm = keyBindings.isMatch(event, "uiPrimary", "uiConfirm", "uiConfirmAlt");
        if (isConfirm) {
            this.continueCommand();
        }
    }
    
    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // Any click skips the animation
        if (this.dreamPaneAnimation != null) {
            // skip is called even when the animation has already finished; returning true consumes
            // every click on the pane.
            this.dreamPaneAnimation.skip();
        }
        
        return true;
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        g.setColor(DefinedColors.UnexploredColor);
        // Paints the entire screen, not just the pane, to hide everything underneath.
        g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());
        
        int xAt = this.shape.x;
        int yAt = this.shape.y;
        
        // The text colours are read from the animation on every frame, which is how the lines fade
        // in.
        g.setColor(this.dreamPaneAnimation.mainTitleColor);
        g.setFont(Utils.uiScale(DefinedFonts.Text26));
        String textAsleep = L("You fall asleep...");
        GraphicsUtility.drawCenteredString(g, textAsleep, xAt, yAt, this.shape.width);
        yAt += Utils.uiScale(45);
        
        g.setColor(this.dreamPaneAnimation.wisdomTitleColor);
        g.setFont(Utils.uiScale(DefinedFonts.Text22));
        String textWeariness = L("The weariness from your travels leaves your body");
        GraphicsUtility.drawCenteredString(g, textWeariness, xAt, yAt, this.shape.width);
        yAt += Utils.uiScale(54);
        
        // The button's y is recalculated on each draw so that it sits 45 + 54 scaled units below
        // the pane top.
        this.continueButton.shape.y = yAt;
        // If the button top plus a 50-unit margin would fall below the screen, the pane is pulled
        // up by the overflow. For example, yAt 380 on a 400-high screen gives 380 - 400 + 50 = 30,
        // so shape.y drops by 30 and the button follows on the next draw.
        int difference = yAt - screenInfo.getScreenHeight() + Utils.uiScale(50);
        if (difference > 0) {
            this.shape.y -= difference;
        }
    }
    
    @Override
    public void resize() {
        int x = (int)Math.round((screenInfo.getScreenWidth() - this.shape.width) / 2.0);
        // Centres a 500-unit-tall block rather than the pane, whose height is the full screen. At
        // scale 1 on a 1920x1080 screen this gives x = 610 and y = 290.
        int y = (int)Math.round((screenInfo.getScreenHeight() - Utils.uiScale(500)) / 2.0);
        this.shape.height = screenInfo.getScreenHeight();
        this.shape.width = Utils.uiScale(700);
        this.move(x, y);
    }
}
