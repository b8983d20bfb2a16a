/*
 * A modal pane that lists the player's enchantable items, with Accept and Cancel buttons. The
 * constructor lays out a content rectangle between the title and prompt strip and the bottom
 * button row, then places the item list inside it. It then centres the pane, renders the static
 * background once, and adds the buttons and event handlers. Accept starts disabled and becomes
 * enabled when an item is clicked. specificEnchantment narrows the list and fixes which
 * enchantment is applied, and postEnchantAction runs afterwards. Keyboard navigation is delegated
 * to the item list.
 */
package dot.gui.enchantselect;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationGroup;
import dot.data.enchantments.Enchantment;
import dot.data.items.ItemData;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.enchantselect.events.EnchantSelectClickItemEvent;
import dot.gui.enchantselect.events.PlayerAcceptEnchantEvent;
import dot.items.IConsumes;

import dalrovel.ICommandValue;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class EnchantSelectPane extends Pane implements ScreenSizeDependent, IUpdater, KeyboardNavigationGroup {
    private final GameContextService service;
    public final ICommandValue<ItemData> postEnchantAction;
    public final Enchantment specificEnchantment;
    protected ScreenInfo screenInfo;

    protected EnchantSelectPaneItems enchantItems;
    private Rectangle enchantSelectContents;

    private BufferedImage image;

    public ComplexButton acceptButton;

    // =========================================================================
    // constructors
    // =========================================================================
    public EnchantSelectPane(GameContextService service, Enchantment specificEnchantment, ICommandValue<ItemData> postEnchantAction) {
        // The base size of 396 by 500 is unscaled and is scaled straight after.
        super(new Rectangle(0, 0, 396, 500));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        screenInfo = service.gameStateManager;
        alwaysConsumeMouseEvent = true;
        this.service = service;
        this.postEnchantAction = postEnchantAction;
        this.specificEnchantment = specificEnchantment;

        GuiUtils.addExitButton(this);

        // calculate content pane area
        final int padding = DefinedUIConstants.getScaledPanelBorderPadding();
        final int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        final int bottomButtonHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
        final int contentAreaPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
        final int topTextHeight = Utils.uiScale(20);
        final int bottomTextHeight = Utils.uiScale(25);
        // This rectangle is local to the pane. Its height removes both paddings, the title, the
        // bottom button row, the 20-pixel prompt strip and a 25-pixel strip below. At scale 1 with
        // padding p, title t and button row b, that is 500 - 2p - t - b - 45.
        enchantSelectContents = new Rectangle(padding, padding + titleHeight + topTextHeight, shape.width - padding * 2, shape.height - padding * 2 - titleHeight - bottomButtonHeight - topTextHeight - bottomTextHeight);

        // The item list takes screen coordinates, so the pane origin is added, and the list is
        // inset by the content padding on every side.
        enchantItems = new EnchantSelectPaneItems(this.service, shape.x + enchantSelectContents.x + contentAreaPadding, shape.y + enchantSelectContents.y + contentAreaPadding,
                enchantSelectContents.width - contentAreaPadding * 2, enchantSelectContents.height - contentAreaPadding * 2, specificEnchantment);
        childItems.add(enchantItems);

        // The buttons added after this call take their positions from the shape as center leaves
        // it.
        resize();
        refresh();
        addEnterCancelButtons();
        addEventHandlers();
    }

    // =========================================================================
    // protected instance methods
    // =========================================================================
    protected void refresh() {
        createImage();
    }

    private void createImage() {
        // The background is drawn in pane-local coordinates and blitted at shape.x and shape.y in
        // _draw, so moving the pane does not require rebuilding it.
        BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        final int padding = DefinedUIConstants.getScaledPanelBorderPadding();
        final int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Enchant Item"), shape.width, shape.height);
        g.drawImage(details.backgroundImage, 0, 0, null);

        // draw content area
        BufferedImage contentArea = PanelBuilder.getPanelContentArea(enchantSelectContents.width, enchantSelectContents.height);
        g.drawImage(contentArea, enchantSelectContents.x, enchantSelectContents.y, null);

        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        // The prompt baseline sits 10 scaled pixels below the title, inside the 20-pixel strip
        // reserved above the content area.
        g.drawString(GameContextService.L("Select an item to enchant"), padding, padding + titleHeight + Utils.uiScale(10));

        this.image = image;
    }

    private void addEnterCancelButtons() {
        KeyBindings keyBindings = service.keyBindings;

        final int buttonWidth = Utils.uiScale(100);
        final int buttonHeight = Utils.uiScale(34);
        final int buttonMargin = DefinedUIConstants.getScaledButtonMargin();
        final int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
        // Buttons are placed leftward from the bottom-right corner, inside the padding. At scale 1
        // Cancel starts at right - padding - 100, and Accept starts a button margin plus 100
        // further left.
        int yAt = shape.y + shape.height - panelPadding;
        int xAt = shape.x + shape.width - panelPadding;

        xAt -= buttonWidth;
        yAt -= buttonHeight;
        ComplexButton cancel = new ComplexButton(service, xAt, yAt, buttonWidth,
                keyBindings.printKey(GameContextService.L("Cancel"), "uiEscape"),
                this::close);
        childItems.add(cancel);
        GuiUtils.styleStandardButton(cancel, buttonWidth, buttonHeight);

        xAt -= buttonMargin + buttonWidth;
        ComplexButton ok = new ComplexButton(service, xAt, yAt, buttonWidth,
                keyBindings.printKey(GameContextService.L("Accept"), "uiPrimary"),
                () -> EventBus.fire(PlayerAcceptEnchantEvent.theEvent));
        childItems.add(ok);
        acceptButton = ok;
        // The button stays disabled until the first item click enables it, so accepting with
        // nothing ever clicked is blocked.
        acceptButton.isEnabled = false;
        GuiUtils.styleStandardButton(ok, buttonWidth, buttonHeight);
    }

    @SuppressWarnings("unchecked")
    private void addEventHandlers() {
        KeyBindings keyBinding = service.keyBindings;

        // Confirm keys fire the accept event only while Accept is enabled. Every other key press,
        // and a confirm key while Accept is disabled, goes to keyboardKeyPressed.
        IConsumes<KeyPressedEvent> keyPressed = IConsumes.ifThenElse(
                event -> acceptButton != null && acceptButton.isEnabled && keyBinding.isMatch(event, new String[] {"uiPrimary", "uiConfirm", "uiConfirmAlt"}),
                event -> EventBus.fire(PlayerAcceptEnchantEvent.theEvent),
                this::keyboardKeyPressed
        );

        // The array alternates between an event class and its handler, so each handler must follow
        // its class directly.
        setUpEventHandlers(new Object[] {
                EnchantSelectClickItemEvent.class,
                EnchantSelectInteraction.itemSelected(this),

                PlayerAcceptEnchantEvent.class,
                EnchantSelectInteraction.playerAccepts(this),

                KeyPressedEvent.class, keyPressed,
                KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>) this::keyboardKeyReleased
        });
    }

    // =========================================================================
    // interface methods
    // =========================================================================
    @Override
    public void resize() {
        center(service);
    }

    @Override
    public void update(double delta) {
        // The fade value advances with frame time and is drawn beneath the pane in _draw.
        fade = GuiUtils.updateFade(fade, delta);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The fade is drawn first so it darkens what lies behind the pane, not the pane itself.
        GuiUtils.drawFade(g, service, fade);

        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }
    }

    @Override
    public EnchantSelectPaneItems keyboardDelegate() {
        return enchantItems;
    }
}
