/*
 * Hosts the loadout detail panel: a fixed-size pane with a prebuilt background image and a
 * BackgroundContent child inset inside it. Construction computes the content bounds, creates the
 * child and the background image, centers the pane on screen and subscribes to list selection
 * events. Each selected loadout is passed to the content area and recorded in the character
 * creation context, where the earlier skill, trait and item picks are reset.
 */
package dot.gui.charactercreation.selectbackground;

import dot.GameContextService;
import dot.data.loadouts.LoadoutData;
import dot.data.skills.SkillData;
import dot.engine.component.SpriteBodyComponent;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.selectbackground.events.BackgroundListItemSelected;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import static dalrovel.Utils.uiScale;

public class BackgroundPane extends Pane implements ScreenSizeDependent {
    private final ArrayList<LoadoutData> loadouts;
    private final CharacterCreationContext context;
    private GameContextService service;
    private BackgroundContent contentArea;
    private Rectangle contentBounds;
    private BufferedImage image;

    public BackgroundPane(
        GameContextService service,
        CharacterCreationContext context,
        ArrayList<LoadoutData> loadouts
    ) {
        // The base size of 480 by 525 is converted to the UI scale before anything is derived from
        // it.
        super(new Rectangle(0, 0, 480, 525));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);

        this.service = service;
        this.loadouts = loadouts;
        this.context = context;

        // refresh needs the scaled size; the content bounds it computes use only the pane's width
        // and height and are set before resize moves the pane.
        this.refresh();
        this.resize();
        this.addEventHandlers();
    }

    public void selectItem(LoadoutData item) {
        contentArea.selectItem(item);
        this.context.selectedLoadout = item;

        // Loadouts without a default body type leave the player's current physique unchanged.
        if (item.defaultBodyType != null) {
            SpriteBodyComponent spriteBodyComponent = service.player.spriteBodyComponent;
            spriteBodyComponent.physique = item.defaultBodyType;
        }

        // reset selections
        this.context.selectedMajorSkills = new SkillData[item.selectMajorSkills];
        this.context.selectedMinorSkills = new SkillData[item.selectMinorSkills];

        this.context.selectedTraits = new ArrayList<>();
        this.context.selectedItems = new ArrayList<>();
    }

    private void createElements() {
        int borderSize = 2;
        this.contentArea = new BackgroundContent(this.service,
            this.contentBounds.x + borderSize,
            this.contentBounds.y + borderSize,
            this.contentBounds.width - borderSize * 2,
            this.contentBounds.height - borderSize * 2);
        this.childItems.add(this.contentArea);
    }

    protected void refresh() {
        this.calculateElementBounds();
        this.createElements();
        this.createImage();
    }

    /**
     * Content is inset 12 scaled pixels from the top and left and leaves 32 free at the bottom. At
     * scale 1 a 480 by 525 pane gives bounds at (12, 12) sized 444 by 469, and createElements
     * insets a further 2 pixels on each side.
     */
    private void calculateElementBounds() {

        final int panelPadding = uiScale(12);
        final int bottomHeight = uiScale(32);
        final int scrollAreaHeight = this.shape.height - panelPadding * 2 - bottomHeight;
        final int contentWidth = this.shape.width - panelPadding * 3;
        final int contentAreaX = panelPadding * 2;
        final int panelWidth = this.shape.width;
        final int panelHeight = this.shape.height;

        this.contentBounds = new Rectangle(panelPadding, panelPadding, contentWidth,
                panelHeight - panelPadding * 2 - bottomHeight);
    }

    private void addEventHandlers() {
        var parent = this;
        IConsumes onClick = new IConsumes<BackgroundListItemSelected>() {
            @Override
            public void consumeEvent(BackgroundListItemSelected event) {
                parent.selectItem(event.item);
            }
        };

        // The handler is unsubscribed when the pane closes, so a closed pane no longer reacts to
        // list selections.
        EventBus.subscribe(BackgroundListItemSelected.class, onClick);
        this.onCloseExtend(() -> EventBus.unsubscribe(BackgroundListItemSelected.class, onClick));
    }

    private void createImage() {
        BufferedImage newImage =
        GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        // The background is rendered once into a cached image; _draw only copies that image each
        // frame.
        BufferedImage background = PanelBuilder.getPanelContentArea(this.shape.width, this.shape.height);
        g.drawImage(background, 0, 0, null);
        g.dispose();
        this.image = newImage;
    }

    @Override
    public void resize() {
        // Centers the pane, then moves it 50 unscaled pixels down; on a 1920 by 1080 screen at
        // scale 1 it lands at (720, 328).
        int x = (int) Math.round((this.service.gameStateManager.getScreenWidth() - this.shape.width) / 2.0);
        int y = (int) Math.round((this.service.gameStateManager.getScreenHeight() - this.shape.height) / 2.0) + 50;
        this.move(x, y);
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (this.image != null) {
            g.drawImage(image, this.shape.x, this.shape.y, null);
        }
    }
}
