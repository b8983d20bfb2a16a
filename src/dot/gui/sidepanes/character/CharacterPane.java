/*
 * Builds the character side pane: a cached background with titles, the player's name and class,
 * the world time redrawn every frame, a wisdom bar, a travel weariness bar and a scroll area of
 * passive ability icons. The constructor and resetScale run refreshSize, refreshPosition,
 * refreshControls and refreshBackgroundImage in that order. resize skips refreshControls, so the
 * existing child elements are kept. abilitiesOffset is set in refreshSize and then read by
 * refreshControls as the scroll area's y and by the background as the base for the passive
 * heading. Learning an ability or a recipe calls refreshAbilities through event subscriptions,
 * which are dropped when the pane closes.
 */
package dot.gui.sidepanes.character;

import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.UxSidePane;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxScalingElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class CharacterPane extends UxSidePane implements ScreenSizeDependent, UxScalingElement {
    private CharacterPaneAbilities abilityScrollArea;
    protected ScreenInfo screenInfo;
    protected GameContextService service;

    private BufferedImage image;
    private int abilitiesOffset;

    public CharacterPane(ScreenInfo screenInfo, GameContextService service) {
        // The 352×400 base is in unscaled units and is scaled on the next two lines; refreshSize
        // then replaces the height with getSidePaneHeight.
        super(new Rectangle(0, 0, 352, 400));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.screenInfo = screenInfo;
        this.service = service;
        // The order matters. refreshSize sets abilitiesOffset before refreshControls uses it.
        // refreshBackgroundImage calls refreshAbilities, which needs the abilityScrollArea that
        // refreshControls creates.
        refreshSize();
        refreshPosition();
        refreshControls();
        refreshBackgroundImage();
        addEventHandlers();
    }

    private void refreshPosition() {
        move(0, 0);
    }

    @Override
    public void resetScale() {
        refreshSize();
        refreshPosition();
        refreshControls();
        refreshBackgroundImage();
    }

    @Override
    public void resize() {
        // The children built by refreshControls survive a resize; only their scroll area height is
        // adjusted inside refreshSize.
        refreshSize();
        refreshPosition();
        refreshBackgroundImage();
    }

    private void refreshSize() {
        shape.height = getSidePaneHeight(screenInfo);
        setAbilityScrollAreaHeight();
    }

    /**
     * The scroll area fills the pane below the offset, less a 20-unit bottom margin; for example,
     * at scale 1 with a 700 px pane it gets 700 - 312 - 20 = 368. The null check covers the first
     * call from the constructor, before the area exists.
     */
    private void setAbilityScrollAreaHeight() {
        abilitiesOffset = Utils.uiScale(312);
        if(abilityScrollArea != null) {
            abilityScrollArea.shape.height = shape.height - abilitiesOffset - Utils.uiScale(20);
        }
    }

    private void refreshControls() {

        // Clearing first keeps a rescale from stacking a second set of children on top of the old
        // ones.
        childItems.clear();

        // The height of 100 is replaced at once by setAbilityScrollAreaHeight, which reads the
        // current pane height.
        abilityScrollArea = new CharacterPaneAbilities(service, Utils.uiScale(6), abilitiesOffset, shape.width - Utils.uiScale(25), Utils.uiScale(100));
        setAbilityScrollAreaHeight();
        childItems.add(abilityScrollArea);

        CharacterPaneWisdom wisdom = new CharacterPaneWisdom(service, shape.x + Utils.uiScale(20), shape.y + Utils.uiScale(126));
        childItems.add(wisdom);

        CharacterPaneTravelWeariness travelWeariness = new CharacterPaneTravelWeariness(service, shape.x + Utils.uiScale(20), shape.y + Utils.uiScale(188));
        childItems.add(travelWeariness);
    }

    private void refreshBackgroundImage() {
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width + 1, shape.height +1, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // The passive heading sits above the ability area; at scale 1 this is 312 - 52 = 260, and
        // the title baseline lands at 296.
        int passiveY = abilitiesOffset - Utils.uiScale(52);

        redrawBackground = true;

        drawPaneBackgroundWithSubtitle(g, passiveY);

        drawTitle(g, GameContextService.L("Character"), 0, Utils.uiScale(48));
        drawTitle(g, GameContextService.L("Passive Effects"), 0, passiveY + Utils.uiScale(36));

        // Rebuilding the background also rebuilds the icon list, so any rescale or resize
        // refreshes the abilities too.
        refreshAbilities();

        int xAt = 0;
        int yAt = 0;

        xAt += Utils.uiScale(22);
        yAt += Utils.uiScale(88);

        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        // Name and class are baked into the cached image, so a change to either shows only after
        // the next background rebuild.
        String textName = StringUtils.capitalizeString(service.playerName);
        String textClass = GameContextService.L(service.playerClassText);
        g.drawString(textName +" - "+ textClass, xAt, yAt);
        g.dispose();

        image = newImage;
    }

    private void addEventHandlers() {
        // The same list is captured by the close callback, so exactly the subscribed references
        // are unsubscribed.
        ArrayList<EventReference> eventListeners = new ArrayList<>();
        eventListeners.add(new EventReference(PlayerAbilityLearnedEvent.class, CharacterPaneInteraction.abilityLearned(this)));
        eventListeners.add(new EventReference(PlayerRecipeLearnedEvent.class, CharacterPaneInteraction.recipeLearned(this)));
        for (EventReference eventListener : eventListeners) {
            eventListener.subscribe();
        }

        onCloseExtend(() -> {
            for (EventReference listener : eventListeners) {
                listener.unsubscribe();
            }
        });
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Only the time is drawn per frame, because it changes while the rest of the image stays
        // cached. Its baseline at 106 sits 18 units under the name line at 88, which is drawn in
        // image coordinates that match the pane's position.
        WorldTime worldTime = service.worldTime;

        if(image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }

        int xAt = shape.x;
        int yAt = shape.y;

        xAt += Utils.uiScale(22);
        yAt += Utils.uiScale(106);

        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        String timeString = worldTime.toStringDisplay();
        g.drawString(timeString, xAt, yAt);
    }

    public void refreshAbilities() {
        // Called from the event handlers and from each background rebuild; it needs
        // refreshControls to have run first.
        abilityScrollArea.refresh();
    }
}
