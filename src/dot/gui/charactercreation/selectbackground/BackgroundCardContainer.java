package dot.gui.charactercreation.selectbackground;

import dot.GameContextService;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.gui.Pane;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.selectbackground.events.BackgroundListItemSelected;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

/**
 * Pane for display cards from the loadout creation panel.
 */
public class BackgroundCardContainer extends Pane {

    private final GameContextService service;
    private final CharacterCreationContext context;
    private int sideWidth = 320;
    private int cardWidth = 191;
    private int middleCardOverlap = 100;
    private ArrayList<BackgroundCardSpot> cardSpots;
    ArrayList<BackgroundCard> cards;
    /**
     * Replaced straight away by the value from the context in the constructor.
     */
    public int selectedCardIndex = 4;

    public BackgroundCardContainer(GameContextService service, CharacterCreationContext context) {
        super(new Rectangle(0, 0, 100, 386));
        this.service = service;
        this.selectedCardIndex = context.selectedCardIndex;
        this.context = context;
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        sideWidth = Utils.uiScale(sideWidth);
        cardWidth = Utils.uiScale(cardWidth);
        middleCardOverlap = Utils.uiScale(middleCardOverlap);

        // Two side areas plus one card, minus both overlaps. Unscaled this is 320-100+191-100+320
        // = 631.
        shape.width = sideWidth - middleCardOverlap + cardWidth - middleCardOverlap + sideWidth;
        // Load the card image objects first
        cards = new ArrayList<>();

        // create the card spots first.
        cardSpots = new ArrayList<>();
        // This builds one spot and one card per loadout. The loop below relies on both lists
        // having the same size.
        createSpots();

        // figure out where these things should go.
        refreshSpotPositions();

        // now set the cards to match their spots
        for (int i = 0; i < cardSpots.size(); i++) {
            BackgroundCardSpot spot = cardSpots.get(i);
            BackgroundCard card = cards.get(i);
            card.shape.x = spot.shape.x;
            card.shape.y = spot.shape.y;
        }
    }

    @Override
    protected boolean _mouseWheelMoved(int x, int y, int amount, boolean isConsumed) {
        // Every wheel event moves the selection by one card, whatever the amount's size, and is
        // always consumed.
        scrollChange(amount);
        return true;
    }

    /**
     * Change the location of the cards to match some yChange position.
     *
     * @param yChange the change in y position.
     */
    protected void scrollChange(int yChange) {

        if (yChange < 0) {
            if (selectedCardIndex > 0) {
                selectedCardIndex--;
                BackgroundCard selected = cards.get(selectedCardIndex);
                select(selected);
            }
        } else if (yChange > 0) {
            if (selectedCardIndex < cards.size() - 1) {
                selectedCardIndex++;
                BackgroundCard selected = cards.get(selectedCardIndex);
                select(selected);
            }
        }
    }

    /**
     * Select the given background card.
     *
     * @param card the card to select.
     */
    public void select(BackgroundCard card) {
        SoundService soundService = service.soundService;
        if (card == null) return;

        int index = cards.indexOf(card);
        if (index < 0) return;

        // Measured before the index is overwritten. scrollChange updates selectedCardIndex before
        // calling here, so wheel moves measure 0.
        int distance = Math.abs(selectedCardIndex - index);
        
        if (distance < 2) soundService.playSound("cards_place_07");
        else soundService.playSound("cards_place_09");
        
        selectedCardIndex = index;
        context.selectedCardIndex = index;
        // Spot positions must be recomputed before the cards slide to them.
        refreshSpotPositions();

        animateCards();

        // fire off the event to let everything else know the new selected card
        // has changed
        EventBus.fire(new BackgroundListItemSelected(card.loadout));

        // clear the hoverd state for each card
        // this will make it so when the cards move it doesn't think we're still
        // hovering over them.
        for (BackgroundCard card2 : cards) {
            card2.isMouseInsideOverride = false;
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
        return;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        // An exit is handled like a move so hover is recomputed. The point is normally outside
        // every spot, which clears hover.
        return _mouseMoved(x, y);
    }

    /**
     * Get the currently selected loadout data.
     *
     * @return returns the selected loadout data.
     */
    public LoadoutData getSelected() {
        // Requires selectedCardIndex to be inside cards. With no loadouts this throws.
        return cards.get(selectedCardIndex).loadout;
    }

    /**
     * Animate the cards to the spots location.
     */
    private void animateCards() {
        for (int i = 0; i < cardSpots.size(); i++) {
            BackgroundCardSpot spot = cardSpots.get(i);
            BackgroundCard card = cards.get(i);
            card.slideTo(spot.shape.x, spot.shape.y);
        }
    }

    /**
     * Re/create the spots.
     */
    private void createSpots() {

        // Loadouts with equal sortOrder keep the bank's iteration order.
        ArrayList<LoadoutData> loadouts = LoadoutBank.instance.items.values().stream()
                .sorted(Comparator.comparingInt(x -> x.sortOrder))
                .collect(Collectors.toCollection(ArrayList::new));

        // one spot and one card per loadout, in sort order
        for (LoadoutData loadout : loadouts) {

            BackgroundCardSpot backgroundCardSpot = new BackgroundCardSpot(shape.x, shape.y);
            cardSpots.add(backgroundCardSpot);

            // refreshSpotPositions overwrites childItems from index 0 for every spot, so
            // childItems must hold exactly the spots. Cards live under their spot.
            childItems.add(backgroundCardSpot);

            BackgroundCard card = new BackgroundCard(loadout, shape.x, shape.y, this);

            cards.add(card);
            backgroundCardSpot.childItems.add(card);
            // set the spot at this point because after this point we're
            // going to be messing with the childItems arraylist
            backgroundCardSpot.card = card;
        }

    }


    @Override
    protected boolean _mouseMoved(int x, int y) {

        // clear the hovering mouse
        for (BackgroundCard card : cards) {
            card.isMouseInsideOverride = false;

            if (card.isMiddle) {
            }
        }

        // find the spot, the middle card never gets the hover state
        for (int i = childItems.size() - 1; i >= 0; i--) {
            UxElement item = childItems.get(i);

            if (item instanceof BackgroundCardSpot) {
                BackgroundCardSpot card = (BackgroundCardSpot) item;

                if (!card.isMiddle && card.shape.contains(x, y)) {
                    card.card.isMouseInsideOverride = true;
                    break;
                }
            }
        }

        return true;

    }

    /**
     * Reorder the spots so they're correctly positioned.
     */
    private void refreshSpotPositions() {

        // The middle card is 221x386, the others 181x316. The half differences (20 and 35
        // unscaled) are used to grow the middle card around the small spot's position.
        int xBigCard = Utils.uiScale(221);
        int yBigCard = Utils.uiScale(386);

        int xSmallCard = Utils.uiScale(181);
        int ySmallCard = Utils.uiScale(316);

        int yPush = Utils.half(yBigCard - ySmallCard);
        int xPush = Utils.half(xBigCard - xSmallCard);

        int yAt = shape.y + yPush;

        ArrayList<BackgroundCardSpot> leftSpots = new ArrayList<>();
        ArrayList<BackgroundCardSpot> rightSpots = new ArrayList<>();

        int leftCardCount = selectedCardIndex;
        int rightCardCount = cardSpots.size() - leftCardCount - 1;

        int xStart = shape.x;

        int flipSpace = this.sideWidth - this.cardWidth;
        Utils.half(cardWidth);

        // Spreads the spare side width over the gaps. Unscaled it is 129 / (4 - 1) = 43 with four
        // left cards. With a single card the division by 0.0 gives a huge value, but it is only
        // multiplied by 0 or added after the last card.
        int left_spacePerCard = (int) Math.floor(flipSpace / (leftCardCount - 1.0d));
        int leftWidth = cardWidth + left_spacePerCard * (leftCardCount - 1);
        // Places the last left card's right edge exactly at sideWidth.
        int xOffSet = sideWidth - leftWidth;

        int xAt = xStart + xOffSet;

        for (int x = 0; x < leftCardCount; x++) {
            BackgroundCardSpot spot = cardSpots.get(x);
            spot.shape.x = xAt;
            spot.shape.y = yAt;
            xAt += left_spacePerCard;

            leftSpots.add(spot);
            spot.isMiddle = false;
        }

        // place the selected card
        BackgroundCardSpot middleCard = cardSpots.get(selectedCardIndex);
        // The middle card starts middleCardOverlap before the end of the left area, covering it.
        middleCard.shape.x = shape.x + sideWidth - middleCardOverlap;
        middleCard.shape.y = yAt;

        middleCard.isMiddle = true;

        // right side cards
        int right_spacePerCard = (int) Math.floor(flipSpace / (rightCardCount - 1.0d));

        // Right cards start middleCardOverlap before the middle card's right edge, measured with
        // cardWidth, not the big width.
        xAt = middleCard.shape.x + cardWidth - middleCardOverlap;

        for (int x = selectedCardIndex + 1; x < cardSpots.size(); x++) {
            BackgroundCardSpot spot = cardSpots.get(x);

            spot.shape.x = xAt;
            spot.shape.y = yAt;
            xAt += right_spacePerCard;

            rightSpots.add(spot);
            spot.isMiddle = false;

        }

        // reorder the childItems for drawing and mouse check.
        int index = 0;
        // from left to middle
        for (BackgroundCardSpot leftSpot : leftSpots) {
            // Drawing order runs from the outer edges inward, so cards nearer the middle draw on
            // top.
            childItems.set(index++, leftSpot);
        }

        // from middle to right
        for (int i = rightSpots.size() - 1; i >= 0; i--) {
            BackgroundCardSpot rightSpot = rightSpots.get(i);
            childItems.set(index++, rightSpot);
        }

        // put the middle in the top spot for better drawing.
        childItems.set(index++, middleCard);


        int i = 0;
        for (BackgroundCard card : cards) {
            BackgroundCardSpot cardSpot = cardSpots.get(i);

            card.isMiddle = cardSpot.isMiddle;
            i++;
            if (card.isMiddle) {
                card.shape.width = xBigCard;
                card.shape.height = yBigCard;
                // Spot positions are rebuilt from scratch each call, so this shift doesn't build
                // up across refreshes.
                cardSpot.shape.x -= xPush;
                cardSpot.shape.y -= yPush;
                card.shape.x -= xPush;
                card.shape.y -= yPush;
            } else {
                card.shape.width = xSmallCard;
                card.shape.height = ySmallCard;
            }
        }

    }

    /**
     * Refresh the hover status.
     */
    public void refreshHover() {
        _mouseMoved(service.mouseStatus.mouse_x, service.mouseStatus.mouse_y);
    }
}
