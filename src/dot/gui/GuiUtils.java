/*
 * Static drawing and layout helpers for the game's AWT-based panes. They draw centred, shadowed
 * titles, lay out collapsible category lists in a scroll pane and centre elements on screen. They
 * also paint an ability's unlock costs and requirements, stack state icons on item buttons, draw
 * and advance a screen fade, and build and style standard buttons. The drawing helpers set the
 * Graphics2D font and colour themselves, so callers cannot rely on those surviving a call. Layout
 * and button helpers change element shapes in place, and some append new buttons to an element's
 * childItems.
 */
package dot.gui;

import dot.GameContextService;
import dot.GameContextService.LocalizationDescription;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.abilities.ItemUnlockData;
import dot.data.debug.GameSettings;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemStack;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.gui.inventory.ItemButton;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;

import dalrovel.ICommand;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.stream.Collectors;

import static dot.GameContextService.L;
import static dalrovel.graphics.GraphicsUtility.getHalfWidth;

/**
 * Holds only static helpers and the OkCancelButtons holder type; it keeps no mutable state of its
 * own.
 */
public class GuiUtils {

    ///Left margin (before UI scaling) used when drawing ability costs
    public static final int drawAbilityCostsXMargin= 11;

    ///Standard button height, before UI scaling.
    public static final int STANDARD_BUTTON_HEIGHT = 34;


    public static void drawTitleScaled(Graphics2D g, String text, Rectangle shape) {
        // Puts the title baseline a scaled 30 px below the top of shape and spans the full shape
        // width, so the separator bar lands just under the text.
        drawTitleScaled(g, text, shape.x, shape.y+Utils.uiScale(30), shape.width);
    }



    ///Lays out categories and their items vertically, hiding empty categories and the items of collapsed categories.
    ///
    /// \returns the total content height
    public static int recalculateListHeight(ScrollPane pane, HashMap<LocalizableText, ArrayList<ItemListCategoryItem>> categoryItemBuckets, ArrayList<ItemListCategory> categories) {
        // Layout starts at the top of the pane and moves down; positions are absolute screen y
        // values, not offsets.
        int yPosition = pane.shape.y;
        for (var category : categories) {
            // Buckets are looked up by the category's text, so every category needs a bucket
            // entry, even an empty list, because recalculateCategory calls isEmpty on what this
            // returns.
            var items = categoryItemBuckets.get(category.text);
            // Each call returns the y just below whatever it placed, which chains categories top
            // to bottom.
            yPosition = recalculateCategory(pane, category, items, yPosition);
        }
        // Runs only after every category and item has its final y, so the scroll state is computed
        // from the finished layout.
        pane.recalculateScroll();
        // Content height is measured from the pane top, plus a scaled 30 px of bottom slack; e.g.
        // pane at y 100, last item ending at 460, scale 1 gives 460 - 100 + 30 = 390.
        return yPosition - pane.shape.y + Utils.uiScale(30);
    }




    /**
     * Places one category header at yPosition and, when expanded, its items directly beneath it,
     * returning the next free y.
     */
    private static int recalculateCategory(ScrollPane pane, ItemListCategory category, ArrayList<ItemListCategoryItem> items, int yPosition) {
        // An empty category is hidden and takes no vertical space, so the incoming y passes
        // straight through.
        if (items.isEmpty()) {
            category.setVisible(false);
            return yPosition;
        }

        category.setVisible(true);
        category.shape.y=  yPosition;
        yPosition += category.shape.height;
        // Collapsed items are hidden but keep their old y values; only the header height is
        // consumed.
        if (category.isCollapsed) {
            for (var item : items) {
                item.setVisible(false);
            }
        }
        else {
            for (var item : items) {
                item.setVisible(true);
                // Example: header at y 100 with height 30 and two items of height 40 puts the
                // items at 130 and 170 and returns 210.
                item.shape.y = yPosition;
                yPosition += item.shape.height;
            }
        }
        return yPosition;
    }




    public static void drawTitleScaled(Graphics2D g, String text, int x, int y, int width) {
        // Every ampersand becomes the word "and" before the text is measured, so the centring uses
        // the width of the replaced text.
        text = text.replaceAll("&", "and");
        g.setFont(Utils.uiScale(DefinedFonts.PaneTitle));
        // offset is half the rendered text width in the font just set, so it must be taken after
        // setFont.
        int offset = getHalfWidth(g, text);

        // Example: width 200 and text 80 px wide give halfWidth 100 and offset 40, so the text
        // starts at x + 60.
        int halfWidth = (int)Math.round(width/2.0);

        // Black is drawn at the true position and white one pixel up and left on top of it, which
        // gives a shadow down and to the right.
        g.setColor(Color.BLACK);
        g.drawString(text, x + halfWidth - offset, y);
        g.setColor(Color.WHITE);
        g.drawString(text, x + halfWidth - offset-1, y -1);

        g.setColor(DefinedColors.PanelSeparator);
        // The separator bar sits a scaled 8 px below the baseline, is inset 8 px on both sides and
        // is 3 px tall.
        g.fillRect(x + Utils.uiScale(8), y + Utils.uiScale(8), width - Utils.uiScale(16), Utils.uiScale(3));
    }


    public static void drawTitleNoLine(Graphics2D g, String text, int xAt, int yAt, int width, Font font) {
        // The baseline is a fixed scaled 36 px below yAt whatever font is used; no separator bar
        // is drawn.
        final int y = Utils.uiScale(36);
        text = text.replaceAll("&", "and");
        // A null font falls back to the pane title font, and the chosen font is scaled before use.
        if (font==null) font= DefinedFonts.PaneTitle;
        g.setFont(Utils.uiScale(font));
        int offset = getHalfWidth(g, text);

        int halfWidth = (int) Math.round(width / 2.0);

        g.setColor(Color.BLACK);
        g.drawString(text, xAt + halfWidth - offset, yAt+y);
        g.setColor(Color.WHITE);
        g.drawString(text, xAt + halfWidth - offset - 1, yAt+y - 1);
    }


    public static void drawTitleNoLine(Graphics2D g, String text, int xAt, int yAt, int width) {
        // Passing null selects the default pane title font.
        drawTitleNoLine(g, text, xAt, yAt, width, null);
    }


    public static void drawTitleNoLine(Graphics2D g, String text, Rectangle shape, Font font) {
        // Uses the shape's top-left corner and width; the height of shape is not read.
        drawTitleNoLine(g, text, shape.x, shape.y, shape.width, font);
    }

    public static void drawTitleNoLine(Graphics2D g, String text, Rectangle shape) {
        drawTitleNoLine(g, text, shape.x, shape.y, shape.width, null);
    }



    /**
     * Same centring, shadow and bar as drawTitleScaled, but the font, the 8 px insets and the 3 px
     * bar are used unscaled.
     */
    public static void drawTitle(Graphics2D g, String text, int x, int y, int width) {
        text = text.replaceAll("&", "and");
        g.setFont(DefinedFonts.PaneTitle);
        int offset = getHalfWidth(g, text);

        int halfWidth = (int)Math.round(width/2.0);

        g.setColor(Color.BLACK);
        g.drawString(text, x + halfWidth - offset, y);
        g.setColor(Color.WHITE);
        g.drawString(text, x + halfWidth - offset-1, y -1);

        g.setColor(DefinedColors.PanelSeparator);
        g.fillRect(x + 8, y + 8, width - 16, 3);
    }


    /**
     * Centres within 0..width from the graphics origin, with the bar starting at x 8; this
     * overload does not run the & replacement.
     */
    public static void drawTitle(Graphics2D g, String text, int width, int y) {
        g.setFont(DefinedFonts.PaneTitle);
        int offset = getHalfWidth(g, text);

        int halfWidth = (int)Math.round(width/2.0);

        g.setColor(Color.BLACK);
        g.drawString(text, halfWidth - offset, y);
        g.setColor(Color.WHITE);
        g.drawString(text, halfWidth - offset-1, y -1);

        g.setColor(DefinedColors.PanelSeparator);
        g.fillRect(8, y + 8, width - 16, 3);
    }


    public static void drawTitle(Graphics2D g, String text, Rectangle shape) {
        // Only this baseline offset is scaled; the font and the bar's insets and thickness are
        // not.
        int y = Utils.uiScale(30);
        g.setFont(DefinedFonts.PaneTitle);
        int offset = getHalfWidth(g, text);

        int halfWidth = (int) Math.round(shape.width / 2.0);

        g.setColor(Color.BLACK);
        g.drawString(text, shape.x + halfWidth - offset, shape.y + y);
        g.setColor(Color.WHITE);
        g.drawString(text, shape.x + halfWidth - offset - 1, shape.y + y - 1);

        g.setColor(DefinedColors.PanelSeparator);
        g.fillRect(shape.x + 8, shape.y + y + 8, shape.width - 16, 3);
    }


    ///Draws a title bar at fixed, unscaled pixel positions
    public static void drawTitle2(Graphics2D g, String text, Rectangle shape) {
        // Null text draws nothing, not even the background band.
        if (text==null) return;
        g.setFont(DefinedFonts.RiseOfKingdom26);
        int offset = getHalfWidth(g, text);

        int halfWidth = (int) Math.round(shape.width / 2.0);

        // The 65 px band is filled from the graphics origin, not from shape.x or shape.y, so it
        // lines up with the pane only if g is already translated to it; only shape.width is read.
        g.setColor(new Color(0x404B50));
        g.fillRect(0, 0, shape.width, 65);
        g.setColor(Color.WHITE);
        // Only the white pass is drawn, shifted one pixel left, with no black shadow underneath.
        g.drawString(text, halfWidth - offset - 1, 42);
    }




    public static void centerHorizontal(GameContextService service, UxConcreteElement element) {
        // Sets x so equal space is left on both sides; e.g. screen 1920 and element 500 give x
        // 710, and an element wider than the screen gets a negative x.
        int pageWidth = service.gameStateManager.getScreenWidth();
        int elementWidth = element.shape.width;
        int centerWidth = pageWidth - elementWidth;
        int x = (int) Math.round(centerWidth / 2.0);
        element.shape.x = x;
    }

    public static void centerVertical(GameContextService service, UxConcreteElement element) {
        // Same rule vertically; e.g. screen 1080 and element 300 give y 390.
        int pageHeight = service.gameStateManager.getScreenHeight();
        int elementHeight = element.shape.height;

        int centerHeight = pageHeight - elementHeight;
        int y = (int) Math.round(centerHeight / 2.0);
        element.shape.y = y;
    }


    /// \return what y should be after this paint
    public static int drawAbilityCosts(Graphics2D g, Rectangle shape, ItemUnlockData unlockInfo, SkillData skill, int xAt, int yAt) {
        // Each cost or requirement that applies gets one line, and yAt is advanced by a scaled 20
        // px before that line is drawn, so the first baseline falls 20 px below the incoming yAt.
        var unlockRequirements = unlockInfo.unlockRequirements;
        // Without unlock requirements nothing is drawn and y comes back unchanged.
        if (unlockRequirements==null) return yAt;

        Color textColor = new Color(0xFFE9D1);
        int uiScale20 = Utils.uiScale(20);

        Font font16 = Utils.uiScale(DefinedFonts.Text16);
        // font can drop to Text14 further down, so it is kept separately from font16.
        var font = font16;

        final int xMargin = Utils.uiScale(drawAbilityCostsXMargin);

        if (unlockRequirements.requiredPoints > 0) {
            ArrayList<ColoredString> texts = new ArrayList<>();
            // A non-null replaces switches the lead-in from "Unlock for" to "Upgrade for".
            if (unlockInfo.replaces != null) {
                texts.add(new ColoredString(L("Upgrade for") + " ", textColor, font));
            } else {
                texts.add(new ColoredString(L("Unlock for") + " ", textColor, font));
            }

            // Only the number uses the ability colour; the words around it use textColor, so the
            // segments are drawn as one multi-coloured line.
            texts.add(new ColoredString("" + unlockRequirements.requiredPoints, DefinedColors.AbilityColor, font));
            var focusText = " " + L("Focus Points");

            texts.add(new ColoredString(focusText, textColor, font));
            // The += inside the argument moves y down before this line is drawn, and the new value
            // carries over to later lines.
            GraphicsUtility.drawString(g, texts, xAt + xMargin, yAt+=uiScale20);
        }

        if (unlockRequirements.worldlorePoints > 0 || unlockRequirements.mysticismPoints > 0 || unlockRequirements.philosophyPoints > 0) {

            // The smaller font is used only when all three point types are present, which is the
            // longest form of this line.
            if (unlockRequirements.worldlorePoints > 0 && unlockRequirements.mysticismPoints > 0 && unlockRequirements.philosophyPoints > 0) {
                font = Utils.uiScale(DefinedFonts.Text14);
            }

            ArrayList<ColoredString> texts = new ArrayList<>();

            if (unlockInfo.replaces != null) {
                texts.add(new ColoredString(L("Upgrade for") + " ", textColor, font));
            } else {
                texts.add(new ColoredString(L("Unlock for") + " ", textColor, font));
            }

            // count tracks how many point types are already on the line, so a comma goes before
            // every entry but the first; e.g. mysticism 2 and philosophy 1 give "2 Mysticism, 1
            // Philosophy".
            int count = 0;

            if (unlockRequirements.worldlorePoints > 0) {
                count++;
                texts.add(new ColoredString("" + unlockRequirements.worldlorePoints, DefinedColors.AbilityColor, font));
                texts.add(new ColoredString(" " + L("Worldlore"), textColor, font));

            }

            if (unlockRequirements.mysticismPoints> 0) {
                if (count > 0) {
                    texts.add(new ColoredString(", ", textColor, font));
                }
                count++;
                texts.add(new ColoredString("" + unlockRequirements.mysticismPoints, DefinedColors.AbilityColor, font));
                texts.add(new ColoredString(" " + L("Mysticism"), textColor, font));
            }

            if (unlockRequirements.philosophyPoints > 0) {
                if (count > 0) {
                    texts.add(new ColoredString(", ", textColor, font));
                }
                count++;
                texts.add(new ColoredString("" + unlockRequirements.philosophyPoints, DefinedColors.AbilityColor, font));
                texts.add(new ColoredString(" " + L("Philosophy"), textColor, font));
            }


            GraphicsUtility.drawString(g, texts, xAt + xMargin, yAt+=uiScale20);
        }

        ///Dimmed color for the requirement lines
        final Color textFadeColor = new Color(0xC3C3C3);

        // From here on, requirement lines are single-colour strings drawn with g.drawString in the
        // dimmed colour, not coloured segments.
        if (unlockRequirements.requiredLevel> 0) {

            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.setColor(textFadeColor);
            String text = L("Requires %1$s %2$s",
                    LocalizationDescription.__description__("%1$s is a level, e.g. \"6\".\n\n" +
                            "%2$s is a skill name, e.g. \"Botany\".\n\n" +
                            "E.g. \"Requires 6 Botany\".\n"),
                    unlockRequirements.requiredLevel,
                    skill.nameText
            );
            g.drawString(text, xAt + xMargin, yAt += uiScale20);
        }

        if (unlockRequirements.requiresAbility != null) {
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.setColor(textFadeColor);
            // getSafe can return null here, and an unresolved ability id then draws no line and
            // leaves y unchanged.
            AbilityData ability = AbilityBank.instance.getSafe(unlockRequirements.requiresAbility);
            if (ability != null) {
                String text = L("Requires %1$s",
                        LocalizationDescription.__description__("%1$s is an ability name, e.g. \"Duelist Advance\".\n" +
                                "E.g. \"Requires Duelist Advance\".\n"),
                        ability.nameText
                );
                g.drawString(text, xAt + xMargin, yAt += uiScale20);
            }
        }

        if (unlockRequirements.requirements != null) {
            // Each generic requirement gets its own line, drawn with whatever font and colour g
            // holds at this point.
            for (Requirement requirement : unlockRequirements.requirements) {
                String text = L("Requires %1$s", requirement.getTooltipTextText());

                g.drawString(text, xAt + xMargin, yAt+=Utils.uiScale(20));
            }
        }

        // The remaining ability prerequisite lines appear only when the game settings turn
        // requirement display on and do not ignore requirements.
        if (GameSettings.showAbilityRequirements && !GameSettings.ignoreAbilityRequirements) {
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.setColor(textFadeColor);
            if (unlockRequirements.requiresAbilityAll != null) {
                // requiresAbilityAll is a comma-separated id string, split and resolved through
                // the ability bank; the names are joined with ", " into one line.
                ArrayList<AbilityData> abilityList = StringUtils.commaSplit(unlockRequirements.requiresAbilityAll, (t)->AbilityBank.instance.getSafe(t));
                String abilityListNames = abilityList.stream().map( (y)-> L(y.nameText)).collect(Collectors.joining(", "));

                String text = L("Requires %1$s", abilityListNames);
                g.drawString(text, xAt+xMargin, yAt += uiScale20);
            }
            if (unlockRequirements.requiresAbilityAny!= null) {
                ArrayList<AbilityData> abilityList = StringUtils.commaSplit(unlockRequirements.requiresAbilityAny, (t)->AbilityBank.instance.getSafe(t));
                String abilityListNames = abilityList.stream().map( (y)-> L(y.nameText)).collect(Collectors.joining(", "));

                // A single alternative reads as a plain requirement; two or more are shown as
                // "Requires one of [A, B]".
                if (abilityList.size()==1) {
                    String text = L("Requires %1$s", abilityListNames);
                    g.drawString(text, xAt+xMargin, yAt += uiScale20);
                } else {
                    String text = L("Requires one of [%1$s]", abilityListNames);
                    g.drawString(text, xAt+xMargin, yAt += uiScale20);
                }
            }

            if (unlockRequirements.requires != null) {
                var lr = unlockRequirements.requires.tooltipPrintText();
                String text = L("Requires %1$s", lr);


                // This text can wrap, so drawTextArea draws it in the shape width minus the margin
                // on both sides, and the y it returns replaces yAt.
                yAt = GraphicsUtility.drawTextArea(g, (text), xAt+xMargin, shape.width - xMargin * 2, yAt, uiScale20, Utils.uiScale(13), Utils.uiScale(5.5));
            }
        }
        return yAt;
    }



    public static void drawFade(Graphics2D g, GameContextService service, float fade) {
        // Without showAlways the fade respects the enableGuiFade setting.
        drawFade(g, service, fade, false);
    }


    public static void drawFade(Graphics2D g, GameContextService service, float fade, boolean showAlways) {
        // showAlways bypasses the setting, and with it the fade is drawn even when GUI fading is
        // disabled.
        if (!showAlways && !GameSettings.enableGuiFade) {
            return;
        }
        // Clamped to 0..1 because the float Color constructor rejects an alpha outside that range.
        if (fade < 0){
            fade = 0;
        }
        if (fade > 1){
            fade = 1;
        }
        g.setColor(new Color(0, 0, 0, fade));
        // Covers the whole screen in black with alpha equal to fade.
        g.fillRect(0,0, service.gameStateManager.getScreenWidth(), service.gameStateManager.getScreenHeight());
    }


    /**
     * Adds delta on each call while fade is below 0.3 and pins it to 0.3 once it reaches that;
     * e.g. 0.25 plus 0.1 returns 0.35 on this call, and the next call returns 0.3.
     */
    public static float updateFade(float fade, double delta) {
        if (fade >= 0.3f) {
            fade = 0.3f;
        } else {
            fade += delta;
        }
        return fade;
    }




    /// Draw icons on top of item buttons indicating item states (Loaded, Poisoned, Cursed etc)
    public static int drawItemIcons(Graphics2D g, InventoryItem inventoryItem, ItemStack itemStack, int width, EnumSet<ItemButton.ItemState> iconItemStates) {
        // Icons go right to left starting at x = width, each moving the next one a scaled 20 px
        // left, and the returned x is where a further icon would go; e.g. width 100 at scale 1
        // with a damaged, favourite stack draws at 100 and 80 and returns 60.
        int xAt = width;


        // A state is drawn only if the caller asked for it in iconItemStates and the stack is
        // actually in that state.
        if (iconItemStates.contains(ItemButton.ItemState.Damaged)) {
            ItemCondition itemCondition = itemStack.getItemCondition();
            // Good condition shows no icon, and any condition outside the three cases below leaves
            // icon_str null and draws nothing as well.
            if (itemCondition != ItemCondition.Good){
                String icon_str = null;
                switch (itemCondition) {
                    case Worn:
                        icon_str = "inventory_worn";
                        break;
                    case Damaged:
                        icon_str = "inventory_damaged";
                        break;
                    case Broken:
                        icon_str = "inventory_broken";
                        break;
                }

                if (icon_str != null){
                    BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(icon_str);
                    g.drawImage(icon, xAt, Utils.uiScale(4), null);
                    xAt -= Utils.uiScale(20);
                }
            }
        }

        if (iconItemStates.contains(ItemButton.ItemState.Favorite)) {
            boolean isFavorite = false;
            // With an inventory item its own flag decides and equipped items never show the
            // favourite icon; without one, the stack's flag is used.
            if (inventoryItem != null) {
                if (inventoryItem.isFavorite && !inventoryItem.isEquipped) {
                    isFavorite = true;
                }
            }
            else if (itemStack.isFavorite) {
                isFavorite = true;
            }

            if  (isFavorite){
                BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_favorite");
                g.drawImage(icon, xAt, Utils.uiScale(4), null);
                xAt -= Utils.uiScale(20);
            }

        }

        if  (iconItemStates.contains(ItemButton.ItemState.Bolstered) && itemStack.isBolstered()) {
            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_bolster");
            g.drawImage(icon, xAt, Utils.uiScale(4), null);
            xAt -= Utils.uiScale(20);
        }

        if  (iconItemStates.contains(ItemButton.ItemState.Loaded) && itemStack.isLoaded()) {
            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_loaded");
            g.drawImage(icon, xAt, Utils.uiScale(4), null);
            xAt -= Utils.uiScale(20);
        }

        if  (iconItemStates.contains(ItemButton.ItemState.Cursed) &&itemStack.isCursed()) {
            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_cursed");
            g.drawImage(icon, xAt, Utils.uiScale(4), null);
            xAt -= Utils.uiScale(20);
        }

        if  (iconItemStates.contains(ItemButton.ItemState.Poisoned) && itemStack.hasPoison()) {
            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_poisoned");
            g.drawImage(icon, xAt, Utils.uiScale(4), null);
            xAt -= Utils.uiScale(20);
        }

        if  (iconItemStates.contains(ItemButton.ItemState.Read) && itemStack.isStudied()) {
            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_read");
            g.drawImage(icon, xAt, Utils.uiScale(4), null);
            xAt -= Utils.uiScale(20);
        }
        // Studied tests studyAmount above zero, which is separate from the isStudied check used
        // for Read.
        if  (iconItemStates.contains(ItemButton.ItemState.Studied) && itemStack.studyAmount>0) {
            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias("inventory_study");
            g.drawImage(icon, xAt, Utils.uiScale(4), null);
            xAt -= Utils.uiScale(20);
        }

        return xAt;
    }





    ///Adds Apply, Ok and Cancel buttons, right to left, in the bottom-right corner of the element
    public static OkCancelButtons addOkCancelButtons(GameContextService service, UxConcreteElement element, ICommand applyCommand, ICommand confirmCommand, ICommand cancelCommand) {
        // Buttons share one y and are placed inside the panel padding from the bottom-right
        // corner. Each one steps left by a button width plus the margin, so Apply is rightmost,
        // then Ok, then Cancel.
        final int buttonMargin = DefinedUIConstants.getScaledButtonMargin();
        final int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
        int yAt = element.shape.y + element.shape.height - panelPadding;
        int xAt = element.shape.x + element.shape.width - panelPadding;
        final int buttonWidth = Utils.uiScale(90);
        final int buttonHeight = Utils.uiScale(STANDARD_BUTTON_HEIGHT);

        // Subtracting the button size first turns the corner point into the top-left of the
        // rightmost button; e.g. at scale 1 with element x 0, width 600, padding 10 and margin 8,
        // Apply sits at 500, Ok at 402 and Cancel at 304.
        xAt -= buttonWidth;
        yAt -= buttonHeight;

        //Apply
        ComplexButton applyButton = new ComplexButton(service, L("Apply"), applyCommand);
        applyButton.shape.y = yAt;
        applyButton.shape.x = xAt;
        styleStandardButton(applyButton, buttonWidth, buttonHeight);
        element.childItems.add(applyButton);

        //Ok button
        xAt -= buttonWidth + buttonMargin;
        ComplexButton okButton = new ComplexButton(service, L("Ok"), confirmCommand);
        okButton.shape.y = yAt;
        okButton.shape.x = xAt;
        styleStandardButton(okButton, buttonWidth, buttonHeight);
        element.childItems.add(okButton);


        //Cancel button
        xAt -= buttonWidth + buttonMargin;
        ComplexButton cancelButton = new ComplexButton(service, L("Cancel"), cancelCommand);
        cancelButton.shape.y = yAt;
        cancelButton.shape.x = xAt;
        styleStandardButton(cancelButton, buttonWidth, buttonHeight);
        element.childItems.add(cancelButton);
        
        // All three buttons are already children of element; the returned holder only gives direct
        // access to them.
        return new OkCancelButtons(applyButton, okButton, cancelButton);
    }

    public static void styleStandardButton(ComplexButton applyButton) {
        // Defaults to a scaled 90 px by STANDARD_BUTTON_HEIGHT, the same size addOkCancelButtons
        // uses.
        styleStandardButton(applyButton, Utils.uiScale(90), Utils.uiScale(STANDARD_BUTTON_HEIGHT));
    }
    public static void styleStandardButton(ComplexButton applyButton, int width) {
        styleStandardButton(applyButton, width, Utils.uiScale(STANDARD_BUTTON_HEIGHT));
    }


    /**
     * Toggle style: a darker flat fill with an unscaled corner radius of 12 and no background
     * image, unlike the standard style.
     */
    public static void styleToggleButton(ComplexButton applyButton, int buttonWidth, int buttonHeight) {
        applyButton.shape.width = buttonWidth;
        applyButton.shape.height = buttonHeight;
        applyButton.backgroundColor = new Color(0x3E464E);
        applyButton.borderSize = 0;
        applyButton.borderRadius = 12;
        applyButton.textColor = DefinedColors.PanelText;
        applyButton.textFont = Utils.uiScale(DefinedFonts.Text16);
        applyButton.textShadow = true;
        applyButton.iconOffsetY = Utils.uiScale(1);
        // The ARGB int gives an alpha of 0x17, so hovering lays a faint white tint over the
        // button.
        applyButton.hoverBackgroundColor = new Color(0x17FFFFFF, true);
    }

    /**
     * Sets size, colours, font and text placement, then the three background images; later changes
     * to shape size come after styling.
     */
    public static void styleStandardButton(ComplexButton applyButton, int buttonWidth, int buttonHeight) {
        applyButton.shape.width = buttonWidth;
        applyButton.shape.height = buttonHeight;
        applyButton.backgroundColor = new Color(0x515658);
        applyButton.borderSize = 0;
        applyButton.textColor = DefinedColors.PanelText;
        applyButton.textFont = Utils.uiScale(DefinedFonts.Text16);
        applyButton.textShadow = true;

        applyButton.hoverBackgroundColor = new Color(0x17FFFFFF, true);
        // The text baseline sits a scaled 22 px into the button.
        applyButton.textOffsetY = Utils.uiScale(22);

        styleStandardButtonBackgroundImage(applyButton);

    }
    


    public static void styleStandardButtonBackgroundImage(ComplexButton button) {
        // Passes the left, middle and right image names for the standard button background.
        button.setBackgroundImage("button_standard_left", "button_standard_middle", "button_standard_right");
    }

    public static void addExitButtonOld(Pane pane) {
        // Placed a scaled 30 px in from the pane's right edge and 6 px down; clicking it closes
        // the pane.
        ExitButtonOld exitButton = new ExitButtonOld(pane.shape.x + pane.shape.width - Utils.uiScale(30), pane.shape.y + Utils.uiScale(6), ()->pane.close());
        pane.childItems.add(exitButton);

    }


    public static void addExitButton(Pane pane) {
        final int buttonWidth = Utils.uiScale(42);
        final int buttonHeight = Utils.uiScale(32);
        final int topMargin = DefinedUIConstants.getScaledPanelTopMargin();
        // Sits flush with the pane's right edge, at right edge minus button width, and at the
        // scaled panel top margin; clicking closes the pane.
        ExitButton exitButton = new ExitButton(pane.shape.x + pane.shape.width - buttonWidth, pane.shape.y + topMargin, ()->pane.close());
        pane.childItems.add(exitButton);
    }


    ///Handles text that is wider than the element (plus padding), either by truncating the text
    ///or by widening the element, depending on the strategy.
    ///
    /// \returns true if the text or the element width was changed
    public static <T extends UxConcreteElement & UxHasText> boolean handleTextOverflow(T element, Font font, OverflowTextStrategy overflowHandling, int padding) {
        // A 1x1 scratch image supplies a Graphics2D used only to measure text in the given font,
        // without painting anything.
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D fakeGraphics = scratch.createGraphics();
        GraphicsUtility.setRenderingTips(fakeGraphics);
        fakeGraphics.setFont(font);
        String textLocalized = element.getText();

        // An element without text is left alone and reports no change.
        if (textLocalized==null) return false; //Nothing to process


        //Calculate size needed
        final int width = GraphicsUtility.getWidth(fakeGraphics, textLocalized);
        // The text fits if its width plus padding is within the element; e.g. text 120, padding 20
        // and width 150 need no change.
        if (width+ padding <= element.shape.width) {
            return false; //No need
        }


        //adjust size
        final int newWidth = element.shape.width - padding;
        if (overflowHandling == OverflowTextStrategy.Truncate) {
            //Remove as much as needed
            textLocalized = GraphicsUtility.getTruncatedString(fakeGraphics, textLocalized, newWidth);

            element.setText(textLocalized);
            return true;
        }
        else if (overflowHandling == OverflowTextStrategy.ExpandContainer) {
            // ExpandContainer grows the element to exactly the text width plus padding and leaves
            // the text intact; e.g. 120 + 20 gives 140.
            element.shape.width = width + padding;
            return true;
        }
        // Any other strategy leaves both text and width unchanged and reports no change.
        return false;
    }



    /**
     * Holder returned by addOkCancelButtons with direct references to the three buttons it
     * created.
     */
    public static class OkCancelButtons {
        public ComplexButton applyButton;
        public ComplexButton okButton;
        public ComplexButton cancelButton;

        public OkCancelButtons(ComplexButton applyButton, ComplexButton okButton, ComplexButton cancelButton) {
            this.applyButton = applyButton;
            this.okButton = okButton;
            this.cancelButton = cancelButton;
        }
    }
}
