/*
 * Builds the body of a feature info panel as one cached image: the feature's wrapped description,
 * followed by a Pick up button held as a child item when the feature component allows pickup.
 * Construction first lets the prosperity service update guards for a location the entity is
 * battling. It then renders and shrinks shape.height to fit the content, which the owning panel
 * reads right after construction. The button fires a pickup event, closes the owning pane and ends
 * the player's turn.
 */
package dot.gui.featureinfobox;

import dot.GameContextService;
import dot.Main;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.events.PlayerInputPickupFeatureEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.mapgen3.Feature;
import dot.services.prosperity.ProsperityService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FeatureInfoDetails extends UxConcreteElement {
    private final GameContextService service;
    private final Feature feature;
    private final Entity featureEntity;
    /**
     * The pane that the Pick up button closes.
     */
    private final Pane parent;

    private BufferedImage image;

    public boolean showTooltip;

    public FeatureInfoDetails(GameContextService service, Entity featureEntity, Pane parent, Feature feature, int x, int y, int width, boolean showTooltip) {
        // 200 is only a starting height; createImage replaces it with the measured content height.
        super(new Rectangle(x, y, width, 200));
        shape.height = Utils.uiScale(shape.height);

        this.service = service;
        this.feature = feature;
        this.featureEntity = featureEntity;
        this.showTooltip = showTooltip;
        this.parent = parent;

        locationProsperityRefresh();
        refresh();
    }

    private void locationProsperityRefresh() {
        ProsperityService prosperityService = service.prosperityService;

        // Each link from the battle component to the location's NPC references is optional, and a
        // missing one ends the method without touching the guards.
        OverworldBattleComponent overworldBattleComponent = featureEntity.overworldBattleComponent;

        if (overworldBattleComponent == null) {
            return;
        }

        Entity locationEntity = overworldBattleComponent.battlingLocation;

        if (locationEntity == null) {
            return;
        }

        OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;

        if (locationComponent == null) {
            return;
        }

        OverworldLocation overworldLocation = locationComponent.overworldLocation;

        if (overworldLocation == null) {
            return;
        }

        if (overworldLocation.npcReferences == null) {
            return;
        }

        // Check to see if any guards were spawned or despawned by the player's current prosperity state
        prosperityService.spawnAndDespawnGuards(overworldLocation);
    }

    private void refresh() {
        // Called twice because the bitmap is allocated from the height in effect at the start,
        // which is only fitted to the content at the end. The second pass allocates with the
        // fitted height and rebuilds the children.
        createImage();
        createImage();
    }

    private void createImage() {
        // Cleared so each pass holds at most one button.
        childItems.clear();

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height + Utils.uiScale(16), 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int xAt = Utils.uiScale(10);
        int yAt = 0;

        yAt = drawDescription(g, xAt, yAt);

        yAt = addFurnitureButton(g, xAt, yAt);
        g.dispose();

        // The final height is the last drawn row plus a 6 pixel margin, so it is 6 with no
        // description and no button.
        shape.height = yAt + Utils.uiScale(6);

        image = newImage;
    }

    private int addFurnitureButton(Graphics2D g, int xAt, int yAt) {
        Main gameStateManager = service.gameStateManager;
        PlayerStateService playerStateService = service.playerStateService;

        FeatureComponent featureComponent = featureEntity.featureComponent;

        // featureComponent is read without a null check, so the entity must carry one.
        boolean canPickUp = featureComponent.canPickUp();

        if (!canPickUp) {
            return yAt;
        }

        yAt += Utils.uiScale(10);

        // The button is placed at shape.x and shape.y plus the offsets, in the coordinates of this
        // element's shape, while the text goes into the image at plain offsets.
        ComplexButton button = new ComplexButton(service, shape.x + xAt, shape.y + yAt, " " + GameContextService.L("Pick up") + " ", () ->
        {
            // In order: fire the pickup event, close the owning pane, then end the turn with the
            // standard reason.
            EventBus.fire(new PlayerInputPickupFeatureEvent(featureEntity));

            parent.close();

            playerStateService.endTurn(EndTurnReason.Standard);
        });
        button.shape.width = Utils.uiScale(100);
        button.shape.height = Utils.uiScale(22);
        button.textFont = Utils.uiScale(DefinedFonts.Text15);
        button.backgroundColor = new Color(6250335);
        button.borderColor = new Color(9803157);

        childItems.add(button);

        // Returns the y just below the button: 10 pixels of spacing plus its 22 pixel height,
        // scaled.
        yAt += button.shape.height;
        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (image != null)
            g.drawImage(image, shape.x, shape.y, null);
    }

    private int drawDescription(Graphics2D g, int xAt, int yAt) {
        LocalizableText descriptionText = feature.descriptionText;

        if (descriptionText == null) {
            return yAt;
        }

        String description = descriptionText.localText();

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);

        // drawTextArea returns the y after the wrapped text; with xAt at 10, the width leaves a 10
        // pixel margin on each side.
        yAt = GraphicsUtility.drawTextArea(g, description, xAt, shape.width - Utils.uiScale(20), yAt, Utils.uiScale(21), Utils.uiScale(18));
        return yAt;
    }
}
