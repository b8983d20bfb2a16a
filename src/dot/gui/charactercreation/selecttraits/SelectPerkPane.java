package dot.gui.charactercreation.selecttraits;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityPerkData;
import dot.data.loadouts.LoadoutData;
import dot.data.loadouts.LoadoutPerkOption;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.Shared;
import dot.gui.charactercreation.selecttraits.events.PerkListItemDeselected;
import dot.gui.charactercreation.selecttraits.events.PerkListItemSelected;
import dot.items.IConsumes;

import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This wizard step picks starting traits. The left list holds the perks still available, the right
 * side holds one slot container per loadout perk option, and choices are written to
 * context.selectedTraits.
 */
public class SelectPerkPane extends Pane implements ScreenSizeDependent {
    private final ArrayList<AbilityData> perks;

    private final CharacterCreationContext context;

    //Top Level Components
    private GameContextService service;
    
    //Displayed Components
    private PerkScrollArea scrollArea;
    
    //positions
    private Rectangle listingBounds;
    private Rectangle contentBounds;
    
    private BufferedImage image;
    private ArrayList<SelectedPerkItemContainer> perkItemContainers;

    //messages and errors
    private String errorMessage;

    public SelectPerkPane(GameContextService service, 
                       CharacterCreationContext context,
                       ArrayList<AbilityData> perks) {
        // The base size is 612x560 and is scaled below; calculateElementBounds depends on the
        // scaled size.
        super(new Rectangle(0, 0, 612, 560));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        
        this.service = service;
        this.perks = perks;
        this.context = context;
        this.perkItemContainers = new ArrayList<>();

        // Order matters: createElements needs the bounds, and refreshAvailable and the confirm
        // check need the scroll area and containers that createElements builds.
        calculateElementBounds();
        createElements();
        addEventHandlers();

        // set up the wizard buttons; confirming requires every trait slot to be filled
        ICondition confirm = s->{
            // With no containers, anyMatch is false, so confirm passes and nothing is required.
            boolean missingOptions = perkItemContainers.stream()
                    .anyMatch(x -> x.selectedPerkItems.stream().anyMatch(y -> y.ability == null));
            
            if (missingOptions) {
                errorMessage = GameContextService.L("One or more traits have not been selected");
                return false;
            }

            // A successful confirm writes the filled slots to the context before moving on.
            saveSelectedPerksToContext();
            return true;
        };

        Shared.addWizardButtons(service, this, confirm, true);
        
        // This disables list items whose type has no empty slot left, including slots filled from
        // the context.
        refreshAvailable();
        refresh();
        resize();
    }
    

    //========================================================================
    // startup helper functions
    //========================================================================

    private void addEventHandlers() {
        // Inside the anonymous consumers, this refers to the consumer, so the pane is captured
        // here.
        SelectPerkPane parent = this;
        
        IConsumes perkDeselected = new IConsumes<PerkListItemDeselected>()
        {
            @Override
            public void consumeEvent(PerkListItemDeselected event) {
                // Deselecting an empty slot does nothing.
                if (event.selectedPerkItem.ability == null) {
                    return;
                }
                
                // The ability is added back to the list before clear() runs on the slot, and
                // availability is refreshed after the list rebuild, which re-enables every item.
                service.gameStateManager.onNext(() -> {
                    parent.scrollArea.add(event.selectedPerkItem.ability);
                    event.selectedPerkItem.clear();
                    parent.refreshAvailable();
                    parent.saveSelectedPerksToContext();
                });
            }
        };
        
        IConsumes perkSelected = new IConsumes<PerkListItemSelected>()
        {
            @Override
            public void consumeEvent(PerkListItemSelected event) {
                AbilityData ability = event.perkListItem.ability;
                AbilityPerkData perkInfo = ability.perkInfo;

                // Only the first container with a matching type is used.
                SelectedPerkItemContainer matching =
                        parent.perkItemContainers.stream()
                        .filter(x -> x.item.type.equals(perkInfo.type))
                        .findFirst().orElse(null);
                
                // Perks whose type has no container are ignored.
                if (matching == null) {
                    return;
                }

                SelectedPerkItem perkSpot =
                        matching.selectedPerkItems.stream()
                        .filter(x -> x.ability == null)
                        .findFirst()
                        .orElse(null);
                
                // When every slot of the type is full, the selection is ignored.
                if (perkSpot == null) {
                    return;
                }

                // The empty slot is looked up again in onNext and filled there, unless the perk already
                // holds a slot, along with removing the perk from the list and refreshing availability.
                service.gameStateManager.onNext(() -> {
                    SelectedPerkItem freeSpot =
                            matching.selectedPerkItems.stream()
                            .filter(x -> x.ability == null)
                            .findFirst()
                            .orElse(null);
                    if (freeSpot == null || matching.selectedPerkItems.stream().anyMatch(x -> x.ability == ability)) {
                        return;
                    }
                    freeSpot.select(ability);
                    parent.scrollArea.remove(event.perkListItem);                    
                    parent.refreshAvailable();
                    parent.saveSelectedPerksToContext();
                    GuiManager.Instance.clearTooltip();
                });
            }
        };
        
        
        // Both subscriptions are removed when the pane closes, so a closed pane stops reacting to
        // list and slot events.
        EventBus.subscribe(PerkListItemSelected.class, perkSelected);
        EventBus.subscribe(PerkListItemDeselected.class, perkDeselected);
        
        //make sure we remove the events when we leave this pane
        onCloseExtend(() -> {
            EventBus.unsubscribe(PerkListItemSelected.class, perkSelected);
            EventBus.unsubscribe(PerkListItemDeselected.class, perkDeselected);
        });
    }
    
    private void saveSelectedPerksToContext()
    {
        // The context receives only filled slots, in container order and then slot order.
        List<AbilityData> selectedTraits = 
                perkItemContainers
                        .stream()
                        .flatMap(x -> 
                                x.selectedPerkItems
                                        .stream()
                                        .filter(y -> y.ability != null)
                                        .map(y -> y.ability))
                        .collect(Collectors.toList());

        // The context list is cleared and refilled in place, not replaced.
        context.selectedTraits.clear();
        context.selectedTraits.addAll(selectedTraits);
    }
    
    private void refreshAvailable() {
        //determine the trait types that can still be taken: only types
        //with an empty slot left stay available.
        List<String> types =
                perkItemContainers
                        .stream()
                        .filter(x -> 
                                x.selectedPerkItems
                                        .stream()
                                        .anyMatch(y -> y.ability == null))
                        .map(x -> x.item.type)
                        .collect(Collectors.toList());
        
        // With no containers the type list is empty, so every list item is disabled.
        scrollArea.refreshAvailable(types);
    }
    
    private void createElements() {
        int borderSize = 2;
        int scrollAreaTitleHeight = 0;

        // Traits already in the context are left out of the list, matched with equals, because
        // they are placed in slots below.
        ArrayList<AbilityData> updatedList = new ArrayList<AbilityData>(perks);
        updatedList.removeAll(context.selectedTraits);

        scrollArea = new PerkScrollArea(
                service,
                listingBounds.x + borderSize,
                listingBounds.y + borderSize + scrollAreaTitleHeight,
                listingBounds.width - (borderSize * 2),
                listingBounds.height - (borderSize * 2) - scrollAreaTitleHeight,
                updatedList,
                null);

        // The scroll area is added even when there is no loadout.
        childItems.add(scrollArea);

        //lets start placing the perk items in the content bounds
        LoadoutData loadout = context.selectedLoadout;

        //without a loadout there are no trait slots to create
        if (loadout == null) {
            return;
        }

        int xAt = contentBounds.x + Utils.uiScale(25);
        int yAt = contentBounds.y + Utils.uiScale(12);

        //create empty spaces for where elements will need to go
        //based on the loadout's perk options
        perkItemContainers.clear();
        for(LoadoutPerkOption selectPerks :loadout.selectPerks) {
            // Options with an amount of zero or less get no container, so their type is never
            // available.
            if (selectPerks.amount <= 0) {
                continue;
            }

            SelectedPerkItemContainer itemContainer =
                    new SelectedPerkItemContainer(
                            service,
                            xAt,
                            yAt,
                            selectPerks);

            childItems.add(itemContainer);

            perkItemContainers.add(itemContainer);
            
            // Containers are stacked with a 20 scaled pixel gap.
            yAt += itemContainer.shape.height + Utils.uiScale(20);
        }

        //if there are existing selected traits in the context, then load them
        //into the perk item containers.
        for(AbilityData trait: context.selectedTraits) {
            //find a container that matches the trait type
            SelectedPerkItemContainer matching = perkItemContainers
                    .stream()
                    .filter(x -> x.item.type.equals(trait.perkInfo.type))
                    .findFirst().orElse(null);
            
            // A trait with no container of its type, or no free slot, is not placed, though it was
            // already left out of the list.
            if (matching == null) {
                continue;
            }
            
            //find a matching perk item that is empty
            SelectedPerkItem matchingItem = 
                    matching.selectedPerkItems
                            .stream()
                            .filter(y -> y.ability == null)
                            .findFirst()
                            .orElse(null);
            
            if (matchingItem != null) {
                matchingItem.select(trait);
            }
        }
    }

    protected void refresh() {
        createImage();
    }
    
    //========================================================================
    // user interface events
    //========================================================================
    private void calculateElementBounds() {

        int panelPadding = Utils.uiScale(12);
        
        //make sure the listing bounds will be almost as tall as the page
        //but allow room for the back and next button
        int scrollAreaWidth = Utils.uiScale(270);
        // At scale 1 the height is 560 - 24 - 50 = 486; the 50 leaves room for the back and next
        // buttons.
        int scrollAreaHeight = shape.height - (panelPadding * 2) - Utils.uiScale(50);

        //calculate the content areas size based upon the size of the listing area
        //then derive the root position within our pane
        int contentWidth = shape.width - scrollAreaWidth - (panelPadding * 3);
        // At scale 1 the content area is 612 - 270 - 36 = 306 wide and starts at x = 270 + 24 =
        // 294.
        int contentAreaX = scrollAreaWidth + (panelPadding * 2);

        //calculate the overall width available for our pane
        int panelWidth = shape.width;
        int panelHeight = shape.height - Utils.uiScale(50);

        //create the listing and content bounds
        listingBounds = new Rectangle(panelPadding, panelPadding, scrollAreaWidth, scrollAreaHeight);
        contentBounds = new Rectangle(contentAreaX, panelPadding, contentWidth, panelHeight - (panelPadding * 2));
    }

    /**
     * Creates the image of things we always want to draw. These items don't need
     * to be redrawn each pass of the renderer if nothing has changed. We only need
     * to recreate the image if the data changes.
     */
    private void createImage() {
        // The cached image leaves out the bottom 50 scaled pixels that are kept for the wizard
        // buttons.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height - Utils.uiScale(50), 5);
        Graphics2D g = newImage.createGraphics();

        GraphicsUtility.setRenderingTips(g);

        //draw the custom panel content background
        BufferedImage background = PanelBuilder.getPanelContentArea(shape.width, shape.height - Utils.uiScale(50));
        g.drawImage(background, 0, 0, null);

        // The notice is drawn only when there is no loadout or it has no perk options.
        if (context.selectedLoadout == null || context.selectedLoadout.selectPerks.isEmpty()) {
            int xAt = shape.x + Utils.uiScale(12);
            int yAt = shape.y + Utils.uiScale(48);
            int sectionWidth = shape.width - Utils.uiScale(24);

            //draw some text letting the user know they may continue
            g.setFont(Utils.uiScale(DefinedFonts.Text20));
            g.setColor(DefinedColors.PanelText);
            GraphicsUtility.drawCenteredString(g, GameContextService.L("No starting traits"), xAt, yAt, sectionWidth);
            
            yAt += Utils.uiScale(23);
            
            g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
            g.setColor(DefinedColors.FadedText);
            GraphicsUtility.drawCenteredString(g, GameContextService.L("Press next to continue"), xAt, yAt, sectionWidth);
        }
   
        image = newImage;
    }
    
    @Override
    public void resize() {
        // The pane is centred on screen, then moved 50 unscaled pixels down.
        int x = (int) Math.round((service.gameStateManager.getScreenWidth() - shape.width) / 2d);
        int y = (int) Math.round((service.gameStateManager.getScreenHeight() - shape.height) / 2d) + 50;
        
        move(x, y);
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }
        
        //draw any error messaging text
        if (errorMessage != null) {
            g.setColor(DefinedColors.ErrorText);

            g.setFont(Utils.uiScale(DefinedFonts.Text16));

            int xErrorText = shape.x + contentBounds.x + Utils.uiScale(12);
            // The error text sits 100 scaled pixels above the bottom of the pane.
            int yErrorText = shape.y + shape.height - Utils.uiScale(100);

            g.drawString(errorMessage, xErrorText, yErrorText);
        }
    }
}
