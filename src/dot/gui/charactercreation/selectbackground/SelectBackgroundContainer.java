/*
 * Lays out the background selection step: a card container on the left, the loadout detail pane on
 * the right, and the wizard buttons. The detail pane gets every loadout from the bank, sorted by
 * sortOrder, and starts out showing the card container's current selection. Closing the container
 * also closes both children, and resize positions the container and then each child.
 */
package dot.gui.charactercreation.selectbackground;

import dot.GameContextService;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.gui.Pane;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.Shared;

import dalrovel.Utils;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

import static dalrovel.Utils.uiScale;

public class SelectBackgroundContainer extends Pane implements ScreenSizeDependent {
    private final BackgroundCardContainer cards;
    private final GameContextService service;
    private final BackgroundPane details;

    public SelectBackgroundContainer(
            GameContextService service,
            CharacterCreationContext context) {
        super(new Rectangle(0, 0, 1160, 100));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);

        this.service = service;

        // ---- cards
        this.cards = new BackgroundCardContainer(service, context);
        this.childItems.add(cards);

        // ---- details
        ArrayList<LoadoutData> loadouts
                = new ArrayList<>(LoadoutBank.instance.items.values())
                    .stream()
                    .sorted(Comparator.comparingInt(x -> x.sortOrder))
                    .collect(Collectors.toCollection(ArrayList::new));
        // The stream sort is stable, so loadouts with equal sortOrder keep the order in which the
        // bank's values arrive.
        this.details = new BackgroundPane(service, context, loadouts);

        // fill the loadout
        details.selectItem(cards.getSelected());
        this.childItems.add(details);

        this.onCloseExtend(() -> {
            this.details.close();
            this.cards.close();
        });

        // ---- buttons
        this.resize();
        // resize has already run, so the container has its final height and position when the
        // wizard buttons are added.
        Shared.addWizardButtons(
                service,
                this,
                null,
                true,
                GameContextService.L("Next >"),
                GameContextService.L("Cancel"));
    }

    @Override
    protected void _draw(Graphics2D g) {
    }

    @Override
    public void resize() {
        // The container's height follows the detail pane, 80 scaled pixels taller.
        int subHeight = this.details.shape.height;
        int width = this.shape.width;

        // setup transform and dimensions
        this.shape.height = subHeight + uiScale(80);

        // setup position
        int screenWidth = this.service.gameStateManager.getScreenWidth();
        int screenHeight = this.service.gameStateManager.getScreenHeight();
        int x = Utils.half(screenWidth - width);
        int y = (int) Math.round((screenHeight - subHeight) / 2.0) + uiScale(20);
        // The 20 pixel shift down is undone whenever the result is above 50 scaled pixels. At
        // scale 1, a 1080 pixel high screen with a 525 pixel high pane gives 298, then 278.
        if (y > uiScale(50)) {
            y -= uiScale(20);
        }

        // transform main element and children
        this.move(x, y);

        // --- move children ---
        // center the cards
        int x1 = this.shape.x;
        // The cards sit at the left edge, centered vertically against the detail pane's height.
        int y1 = this.shape.y + Utils.half(subHeight - this.cards.shape.height);
        this.cards.move(x1, y1);

        // align details to top
        int y2 = this.shape.y;
        // The detail pane is right-aligned: at scale 1, with widths of 1160 and 480, it starts 680
        // pixels right of the container's left edge.
        int x2 = x + this.shape.width - this.details.shape.width;
        this.details.move(x2, y2);
    }
}
