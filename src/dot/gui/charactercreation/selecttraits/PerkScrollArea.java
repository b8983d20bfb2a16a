/*
 * Holds the perks that can still be chosen and lays them out as a vertical column of PerkListItem
 * rows inside a scroll pane. Every change to the perk list goes through refreshPerks, which
 * discards all existing rows, re-sorts and rebuilds them, then recalculates scrolling. Rebuilt
 * rows start enabled because a boolean field defaults to false, so refreshAvailable must be called
 * again after add or remove to restore the disabled state, as SelectPerkPane's handlers do.
 */
package dot.gui.charactercreation.selecttraits;

import dot.GameContextService;
import dot.data.abilities.AbilityData;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class PerkScrollArea extends ScrollPane {
    /**
     * The list passed to the constructor; add and remove change it directly.
     */
    private final ArrayList<AbilityData> perks;
    /**
     * Mirrors the PerkListItem children in display order and is rebuilt together with them.
     */
    public final ArrayList<PerkListItem> perkItems = new ArrayList<PerkListItem>();
    private final GameContextService service;

    public PerkScrollArea(GameContextService service, int x, int y, int width, int height, ArrayList<AbilityData> perks, Color backgroundColor) {
        super(x, y, width, height, backgroundColor, Utils.uiScale(14));
        
        this.perks = perks;
        this.service = service;
        drawBorder = false;
        showScrollBarAlways = false;
        
        refreshPerks();
    }

    private void refreshPerks() {
        // Only list rows are dropped, so other children of the pane survive a rebuild.
        childItems.removeIf(x -> x instanceof PerkListItem);
        perkItems.clear();
        
        int xAt = shape.x + Utils.uiScale(10);
        int yAt = shape.y + Utils.uiScale(10);
        // Name order is set first and the type pass below keeps it inside each group; for example
        // combat "B", untyped "A" and mental "C" end up as C, B, A.
        List<AbilityData> partialSorted = perks.stream().sorted(Comparator.comparing(x -> x.name)).collect(Collectors.toList());
        ArrayList<AbilityData> sortedList = new ArrayList<AbilityData>();

        //---------------------------------------------------------------------
        // first, let's sort by the type of starting trait
        //---------------------------------------------------------------------
        List<String> definedTypes = Arrays.asList("mental", "speed", "combat");
        for(String type: definedTypes) {
            List<AbilityData> perksOfType = partialSorted
                    .stream()
                    .filter(x-> type.equals(x.perkInfo.type))
                    .collect(Collectors.toList());

            sortedList.addAll(perksOfType);
        }

        //now let's add the rest of the types
        List<AbilityData> otherPerks = partialSorted
                .stream()
                .filter(x-> !definedTypes.contains(x.perkInfo.type))
                .collect(Collectors.toList());

        sortedList.addAll(otherPerks);

        for(AbilityData perk: sortedList) {
            // Each row gets the pane's own shape as its scroll area, so presses are only accepted
            // while the row overlaps the pane.
            PerkListItem listItem = new PerkListItem(service, perk, shape, xAt, yAt, true);
            
            // At scale 1 a row is 33 high, so rows start at offsets 10, 47, 84 and so on.
            yAt += listItem.shape.height + 4;
            childItems.add(listItem);
            perkItems.add(listItem);
        }
        
        recalculateScroll();
    }

    //========================================================================
    // User Interface Events
    //========================================================================

    @Override
    protected int getContentsHeight() {
        // Field initializers run after the superclass constructor, so perkItems would still be
        // null if ScrollPane called this during construction.
        if (perkItems == null) {
            return 1;
        }
        
        // Uses a fixed 38 scaled pixels per row plus 8; five rows at scale 1 give 198.
        return (perkItems.size() * Utils.uiScale(38)) + Utils.uiScale(8);
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        GraphicsUtility.setRenderingTips(g);
        // Iterates over a copy so that a change to childItems during drawing does not break the
        // loop.
        ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
        
        for(UxElement item: clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }
    
    @Override
    protected void _scrolled(int scrollAmount) {
    }
    
    //========================================================================
    // Perk list management operations
    //========================================================================
    
    public void remove(PerkListItem perkListItem) {
        perks.remove(perkListItem.ability);
        refreshPerks();
    }

    public void add(AbilityData ability) {
        perks.add(ability);
        refreshPerks();
    }

    public void refreshAvailable(List<String> types) {
        //disable the traits whose type is not available
        for(PerkListItem perk: perkItems) {
            String perkType = perk.ability.perkInfo.type;
            
            // A row stays enabled only if its type is in the list; an empty list disables every
            // row.
            if(!types.contains(perkType)) {
                perk.isDisabled = true;
            }
            
            else {
                perk.isDisabled = false;
            }
        }
    }
}
