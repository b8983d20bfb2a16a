/*
 * Builds a fixed column of five buttons (escape, wait, feed, quaff, medicine) anchored near the
 * bottom-right of the screen. Each button runs a command that either executes an immediate effect
 * or fires a player input event on the event bus, and then closes the menu. The same commands can
 * be reached by key: keyPressed matches the pressed key against the binding names in actionMap and
 * runs the first match. Button labels and tooltip titles show the bound key through the key
 * bindings service.
 */
package dot.gui.actionsMenu;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.uiScale;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.events.KeyPressedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.SimpleToolTip;
import dot.interaction.playermovement.PlayerInputFeedEvent;
import dot.interaction.playermovement.PlayerInputMedicineMenuEvent;
import dot.interaction.playermovement.PlayerInputQuaffEvent;
import dot.interaction.playermovement.PlayerInputRestEvent;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

public class ActionsMenu extends Pane implements ScreenSizeDependent {
    /**
     * This is the unscaled size of one button. Consecutive buttons overlap by one pixel so their
     * borders share a row.
     */
    private static final int actionButtonHeight = 34;
    private static final int actionButtonWidth = 166;
    protected final GameContextService service;
    protected final ScreenInfo screenInfo;
    /**
     * Maps binding names to the same commands the buttons run. Map.of makes it immutable, and its
     * iteration order is unspecified.
     */
    private final Map<String,ICommand> actionMap;

    public ActionsMenu(GameContextService service) {
        super(new Rectangle(0, 0, 0, 0));
        shape.width = Utils.uiScale(ActionsMenu.actionButtonWidth);
        // Five stacked buttons. At scale 1 this is 1 + 33 × 5 = 166 pixels.
        shape.height = 1 + (Utils.uiScale(ActionsMenu.actionButtonHeight) - 1)* 5;

        this.service = service;
        this.screenInfo = service.gameStateManager;
        this.actionMap = Map.<String, ICommand>of(
                "escapeDungeon", this::actionEscape,
                "passTurn", this::actionWait,
                "feed", this::actionFeed,
                "quaff", this::actionQuaff,
                "medicine", this::actionMedicine
        );

        // Buttons start at the pane's origin, and each addButton call returns the y for the next
        // button.
        int xAt = 0;
        int yAt = 0;

        LocalizableText buttonTooltip;

        buttonTooltip = T("""
				Attempt to escape this dungeon or area and return to the main map. May fail if enemies are
				nearby.
				""");
        yAt = addButton(xAt, yAt, M("Escape"), "escapeDungeon", buttonTooltip, this::actionEscape);
        buttonTooltip = T("""
				Wait a turn to gather extra energy. This option remains available even during a stun.
				""");
        yAt = addButton(xAt, yAt, M("Wait a turn"), "passTurn", buttonTooltip, this::actionWait);
        buttonTooltip = T("""
				Press to access the Quick-Food menu, allowing you to swiftly choose and consume food items
				without navigating the full inventory.
				""");
        yAt = addButton(xAt, yAt, M("Feed"), "feed", buttonTooltip, this::actionFeed);
        buttonTooltip = T("""
				Open the Quick-Potion menu, enabling immediate selection and use of potions.
				""");
        yAt = addButton(xAt, yAt, M("Quaff"), "quaff", buttonTooltip, this::actionQuaff);
        buttonTooltip = T("""
				Press to access the Quick-Medicine menu to quickly apply medical items without sifting
				through your inventory.
				""");
        yAt = addButton(xAt, yAt, M("Medicine"), "medicine", buttonTooltip, this::actionMedicine);

        // Places the pane for the current screen size once every button exists.
        resize();
    }

    @Override
    protected List<EventReference<?>> getEventHandlers() {
        // Subscribes keyPressed to KeyPressedEvent so bound keys trigger the actions.
        return EventReference.listOf(KeyPressedEvent.class, this::keyPressed);
        
    }

    /**
     * The menu closes right after the effect is executed, without checking the result of the
     * escape attempt.
     */
    public void actionEscape(){
        this.service.immediateEffectService.execute("EscapeDungeon", this.service.player);
        close();
    }

    public void actionWait(){
        // Wait a turn
        EventBus.fire(new PlayerInputRestEvent());
        close();
    }


    public void actionFeed(){
        EventBus.fire(new PlayerInputFeedEvent());
        close();
    }

    public void actionQuaff(){
        EventBus.fire(new PlayerInputQuaffEvent());
        close();
    }

    public void actionMedicine(){
        EventBus.fire(new PlayerInputMedicineMenuEvent(this.service.player));
        close();
    }
    

    /**
     * Each binding name in actionMap is checked against the pressed key code, and only the first
     * match runs. A key that matches no binding does nothing.
     */
    void keyPressed(KeyPressedEvent e) {
        KeyBindings kb = this.service.keyBindings;
        int pressed = e.keyEvent.getKeyCode();
        for(var entry : actionMap.entrySet()) {
            if(kb.isMatch(pressed, new String[]{entry.getKey()})) {
                entry.getValue().execute();
                return;
            }
        }
    }

    /**
     * Builds one styled button at (xAt, yAt), adds it as a child, and returns the y for the next
     * button. That y is one pixel less than a full button height lower so neighbours share a
     * border row: at scale 1, 0 becomes 33 and then 66. The label is the translated text combined
     * with the key bound to keyCode.
     */
    private int addButton(int xAt, int yAt, String translationKey, String keyCode, LocalizableText buttonTooltip, ICommand command) {
        String buttonText = this.service.keyBindings.printKey(L(translationKey), keyCode);
        ComplexButton button = new ComplexButton(this.service, xAt, yAt, buttonText, command);
        // The tooltip is built anew each time tooltipCreator is called, so its title reflects the
        // key binding at that moment. It is placed at the left middle of the button.
        button.tooltipCreator = (parent, x, y) -> {
                    LocalizableText title = this.service.keyBindings.printKeyText(translationKey, keyCode);
                    SimpleToolTip toolTip = new SimpleToolTip(title, buttonTooltip, x, y);
                    this.service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
                    return toolTip;
                };
                styleButton(button);
        this.childItems.add(button);
        yAt += uiScale(actionButtonHeight) - 1;
        return yAt;
    }

    /**
     * Size is set here, overriding whatever size the ComplexButton constructor gave. This keeps
     * every button exactly the width and height the pane's size formula assumes.
     */
    private void styleButton(ComplexButton button) {
        button.borderColor = new Color(0x8C8C8C);
        button.backgroundColor = new Color(0x111111);
        button.textColor = new Color(0xE4E4E4);
        button.textOffsetX = uiScale(13);
        button.textOffsetY = uiScale(23);
        button.shape.height = uiScale(actionButtonHeight);
        button.shape.width = uiScale(actionButtonWidth);
        button.textFont = uiScale(DefinedFonts.Text17);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The red fill lies under the buttons, which cover the whole pane because its height and
        // width match the stacked buttons.
        g.setColor(Color.red);
        g.fill(shape);
    }

    @Override
    public void resize() {
    	
        // Anchors the pane 250 scaled pixels from the right edge and leaves one scaled button
        // height free below it.
        int menuHeight = uiScale(ActionsMenu.actionButtonHeight);
        int x = screenInfo.getScreenWidth() - uiScale(250);
        int y = screenInfo.getScreenHeight() - menuHeight - shape.height;
        move(x, y);
    }
}
