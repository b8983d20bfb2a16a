/*
 * Renders a location's overworld info panel into a cached off-screen image, stacking optional rows
 * from biome down to active quests. Each draw helper takes the running text baseline `yAt`, either
 * draws its row or leaves it unchanged, and returns the next baseline, so the call order in
 * `createImage` is the on-screen order. Rows that need hover text add child controls placed at
 * `shape.x`/`shape.y` plus their image offsets, so they sit over the image where `_draw` blits it.
 * After a pass, `shape.height` is set from the final baseline, and `drawStat` may widen
 * `shape.width`. `_draw` then paints the cached image and, when enabled, the location's flag
 * entity on top.
 */
package dot.gui.overworld.overworldlocationinfobox;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonDisplayInfo;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.DangerInfo;
import dot.data.overworldevent.OverworldEventService;
import dot.data.reputation.ReputationTier;
import dot.data.reputation.ReputationZone;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionTile;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.SimpleToolTip;
import dot.gui.controls.textcontrol.TextControl;
import dot.gui.controls.textcontrol.TooltipAreaControl;
import dot.quests.data.Quest;
import dot.render.systems.ImageRender;
import dot.services.prosperity.ProsperityService;
import dot.services.prosperity.ProsperityTier;
import dot.services.reputation.ReputationService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.stream.Collectors;

public class LocationInfoDetails extends UxConcreteElement {
    private final GameContextService service;
    private final OverworldLocation location;
    private final Entity locationEntity;
    /**
     * Per-tile influence table; the faction rows call `getLeading(5f)` on it to pick the faction
     * to show.
     */
    private final FactionTile factionInfluence;
    /**
     * Keeps the constructor width because `drawStat` can widen `shape.width` to 270 scaled; the
     * divider is sized from this unchanged value.
     */
    private final int width;
    private final boolean drawFlagOnTop;
    /**
     * Set to true at the start of `drawFactionInfluence`, which `createImage` calls on every pass,
     * so it is true once construction finishes.
     */
    public boolean hasFactionInfluence;

    /**
     * Rebuilt from scratch by each `createImage` call; `_draw` skips it while null.
     */
    private BufferedImage image;
    /**
     * Chooses between the tooltip and plain label controls for the danger and faction rows. It is
     * read only while the image is being built.
     */
    public boolean showTooltip;
    private boolean transparentBackground;

    public LocationInfoDetails(GameContextService service,
                               Entity locationEntity,
                               boolean transparentBackground,
                               OverworldLocation location,
                               FactionTile factionInfluence,
                               int x,
                               int y,
                               int width,
                               boolean showTooltip,
                               boolean drawFlagOnTop) {
        // Height starts at 200 before scaling, which only sizes the first measuring pass; `width`
        // is used exactly as the caller gives it.
        super(new Rectangle(x, y, width, 200));
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
        this.location = location;
        this.locationEntity = locationEntity;
        this.factionInfluence = factionInfluence;
        this.width = width;
        this.showTooltip = showTooltip;
        this.transparentBackground = transparentBackground;
        this.drawFlagOnTop = drawFlagOnTop;
        refresh();
    }

    // Drawn twice: the first pass measures the content height, the second uses it.
    private void refresh() {
        createImage();
        // The second call allocates using the `shape.height` measured by the first and any width
        // widened by `drawStat`. The first image and its child controls are discarded.
        createImage();
    }

    private void createImage() {
        // `shape.height` ends 14 scaled below the final baseline, so the extra 16 leaves 2 scaled
        // pixels under it. For example, a final yAt of 200 gives a height of 186 and an image 202
        // tall.
        image = GraphicsUtility.getCompatibleImage(shape.width, shape.height + Utils.uiScale(16), 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        int xAt = Utils.uiScale(0);
        // `drawString` positions by baseline, so the first row starts 21 scaled down and each row
        // advances a further 21.
        int yAt = Utils.uiScale(21);

        if (!transparentBackground) {
            Color colorBackground = new Color(0x384245);
            g.setColor(colorBackground);
            // Fills only `shape.height`, which on the second pass is the measured content height.
            g.fillRect(0, 0, shape.width, shape.height);
        }

        // Every helper re-adds its controls, so without clearing, the second pass would leave
        // duplicate tooltip areas and labels.
        childItems.clear();
        yAt = drawBiome(g, xAt, yAt);
        yAt = drawDifficulty(g, xAt, yAt);
        yAt = drawDanger(g, xAt, yAt);
        yAt = drawSize(g, xAt, yAt);
        yAt = drawFactionInfluence(g, xAt, yAt);
        yAt = drawReputation(g, xAt, yAt);
        yAt = drawProsperity(g, xAt, yAt);
        yAt = drawDefeated(g, xAt, yAt);
        yAt = drawLastVisited(g, xAt, yAt);
        yAt = drawLocations(g, xAt, yAt);
        yAt = drawQuests(g, xAt, yAt);

        // The last row already advanced 21 past its baseline, so subtracting 14 keeps about 7
        // below it. With a single row (21→42 unscaled), the height becomes 28.
        shape.height = yAt - Utils.uiScale(14);
        g.dispose();
    }

    private Entity cache_flagEntity;
    /**
     * Starts at 0, but the null check on `cache_flagEntity` still forces the first lookup for flag
     * id 0.
     */
    private int cache_lastDrawnFlagEntityId;
    private void drawFlag(Graphics2D g) {
        if (!drawFlagOnTop) {
            return;
        }

        // A negative id means the location has no flag.
        if (location.flagEntityId < 0) {
            return;
        }

        boolean flagChanged = cache_lastDrawnFlagEntityId != location.flagEntityId;
        // The entity is looked up again only when the id changes or the previous lookup returned
        // null, so a missing entity is retried every frame.
        if (cache_flagEntity == null || flagChanged) {
            cache_lastDrawnFlagEntityId = location.flagEntityId;
            cache_flagEntity = EntityManager.instance.getEntity(location.flagEntityId);
        }

        if (cache_flagEntity == null) {
            return;
        }

        // Drawn straight into the frame through the camera rather than into the cached image, so
        // it follows the entity's current position.
        ImageRender.Render(
                g, this.service.cameraManager,
                cache_flagEntity.getPosition(),
                cache_flagEntity.imageRenderComponent);
    }

    private int drawDefeated(Graphics2D g, int xAt, int yAt) {
        if (!location.isDefeated) {
            return yAt;
        }

        LocalizableText tooltipTitle = LocalizableText.T("Defeated");
        LocalizableText tooltipText = LocalizableText.T("You have defeated this location by killing its leader.\n" +
                "[p]\n" +
                "Defeated locations exert no faction influence.\n");

        // The label is a separate control so it can carry hover text. It is raised 18 scaled above
        // the baseline to line up with the text that follows.
        TextControl textControl = new TextControl(
                shape.x + xAt,
                shape.y + yAt - Utils.uiScale(18),
                LocalizableText.T("Defeated"),
                tooltipTitle,
                tooltipText);
        textControl.textFont = Utils.uiScale(DefinedFonts.Text16Bold);
        textControl.textColor = DefinedColors.PanelText;
        textControl.shape.width = Utils.uiScale(80);
        textControl.widthRecalculated = true;
        BufferedImage tooltipImage = ImageBank.instance.getImageUIScaledAlias("ui_tooltip");
        // The tooltip marker is painted into the cached image just right of the 80-wide label.
        g.drawImage(tooltipImage, xAt + Utils.uiScale(62), yAt - Utils.uiScale(14), null);
        this.childItems.add(textControl);

        // The title is empty because the control above already shows the label; only "Yes" goes
        // into the value column.
        yAt = drawStat(g, "", GameContextService.L("Yes"), xAt, yAt);
        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }

        // Called after the image so the flag is painted above the panel.
        drawFlag(g);
    }

    private int drawLastVisited(Graphics2D g, int xAt, int yAt) {
        long lastVisitedTime = this.location.lastVisitedTime;
        // Values of -1 or below mean the location has never been visited, and the row is omitted.
        if (lastVisitedTime <= -1) {
            return yAt;
        }
        long currentTime = this.service.worldTime.getTimeInTicks();
        long timeDifference = currentTime - lastVisitedTime;
        // The elapsed ticks are split into year, day and hour parts; only years and days are
        // listed, joined by a comma when both are present.
        WorldTime displayTime = WorldTime.create(timeDifference);
        String whenString = "";
        boolean didAdd = false;
        if (displayTime.year > 0) {
            whenString += StringUtils.pluralizeLocal(displayTime.year, JavaScanner.M("year"));
            didAdd = true;
        }

        if (displayTime.day > 0) {
            if (displayTime.year > 0) {
                whenString += ",";
            }
            whenString += " ";
            whenString += StringUtils.pluralizeLocal(displayTime.day, JavaScanner.M("day"));
            didAdd = true;
        }

        // Hours are shown only when there is no whole year or day. Rounding can reach 24 (for
        // example 23.6 hours), which is shown as one day instead.
        if (!didAdd) {
            int hours = (int)Math.round(displayTime.getHour());
            if (hours == 24) {
                whenString += StringUtils.pluralizeLocal(1.0, JavaScanner.M("day"));
            } else {
                whenString += StringUtils.pluralizeLocal(hours, JavaScanner.M("hour"));
            }
        }

        String displayString = GameContextService.L("Last visited %1$s ago",
                GameContextService.LocalizationDescription.__description__(
                        "%1$s is how long ago the location was visited, e.g. \"1 hour\".\n" +
                                "E.g. \"Last visited 1 hour ago\".\n"),
                whenString);

        // The extra 4 scaled separates the italic line from the stat rows above it.
        yAt += Utils.uiScale(4);
        g.setFont(Utils.uiScale(DefinedFonts.Text14Italics));
        g.setColor(DefinedColors.PanelText);
        g.drawString(displayString, xAt, yAt);
        yAt += Utils.uiScale(21);
        return yAt;
    }

    private int drawQuests(Graphics2D g, int xAt, int yAt) {
        // Quests without a current stage are removed first so the second filter can dereference
        // it. A stage matches if its single target id equals this entity's id or its target check
        // accepts it.
        List<Quest> quests = this.service.questService.questsActive.stream()
                .filter(x -> x.currentStage != null)
                .filter(x -> x.currentStage.getTargetLocationEntityId() == this.locationEntity.Id || x.currentStage.isTargetLocationEntityId(this.locationEntity.Id))
                .collect(Collectors.toList());
        if (quests.isEmpty()) {
            return yAt;
        }

        // `drawDivider` moves the baseline down itself, so the heading lands below the bar.
        yAt = drawDivider(g, xAt, yAt);

        Color colorQuestText = new Color(0x58C9EB);
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(colorQuestText);
        g.drawString(GameContextService.L("Quests"), xAt, yAt);
        yAt += Utils.uiScale(21);
        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(colorQuestText);
        for (Quest quest : quests) {
            String title = quest.titleText.localText();
            String nameString = "\u2022 " + title;
            g.drawString(nameString, xAt + Utils.uiScale(4), yAt);
            yAt += Utils.uiScale(19);
        }
        return yAt;
    }

    private int drawLocations(Graphics2D g, int xAt, int yAt) {
        if (location.removeablePlacements == null) {
            return yAt;
        }

        // Placements queued for removal and habitat placements are excluded; if none remain, the
        // section and its divider are skipped.
        List<LocationPlacementReference> eventPlacements = location.removeablePlacements.stream()
                .filter(x -> !x.queueRemove)
                .filter(x -> !x.isHabitat)
                .collect(Collectors.toList());
        if (eventPlacements.isEmpty()) {
            return yAt;
        }

        yAt = drawDivider(g, xAt, yAt);

        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Structures"), xAt, yAt);
        yAt += Utils.uiScale(21);
        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(DefinedColors.PanelText);

        for (LocationPlacementReference eventPlacement : eventPlacements) {
            String nameString = "\u2022 " + eventPlacement.placementLocationName;
            g.drawString(nameString, xAt + 4, yAt);
            yAt += Utils.uiScale(19);
        }
        return yAt;
    }

    private int drawDivider(Graphics2D g, int xAt, int yAt) {
        Color dividerColor = new Color(0x2F3639);
        int marginEastWest = Utils.uiScale(20);
        int marginNorthSouth = Utils.uiScale(4);
        final int height = Utils.uiScale(2);

        // Net baseline movement is -10 + 4 + 4 + 21 = 19 scaled, and the 2-high bar lies 6 scaled
        // above the old baseline.
        yAt -= Utils.uiScale(10);
        yAt += marginNorthSouth;

        g.setColor(dividerColor);
        // The bar starts 3 scaled right of `xAt` (20 − 17) and spans the constructor width minus
        // 40 scaled.
        g.fillRect(xAt + marginEastWest - Utils.uiScale(17), yAt, width - marginEastWest*2, height);
        yAt += marginNorthSouth;

        yAt += Utils.uiScale(21);
        return yAt;
    }

    private int drawSize(Graphics2D g, int xAt, int yAt) {
        DungeonDisplayInfo displayInfo = location.dungeon.displayInfo;
        if (displayInfo == null) {
            return yAt;
        }

        // Both the display info and its size text must be present; the text is a localization key.
        if (displayInfo.sizeText == null) {
            return yAt;
        }

        yAt = drawStat(g, GameContextService.L("Size"), GameContextService.L(displayInfo.sizeText), xAt, yAt);
        return yAt;
    }

    private int drawProsperity(Graphics2D g, int xAt, int yAt) {
        ProsperityService prosperityService = this.service.prosperityService;
        byte currentProsperity = location.currentProsperity;
        // Negative prosperity means no value is set, and defeated locations hide the row too.
        if (currentProsperity <= -1) {
            return yAt;
        }

        if (location.isDefeated) {
            return yAt;
        }

        byte goalProsperity = location.goalProsperity;
        boolean showArrow = false;
        // An arrow is shown when current and goal prosperity are 3 or more apart. For example,
        // current 4 and goal 8 gives a difference of 4, so an arrow appears.
        int goalDiff = Math.abs(currentProsperity - goalProsperity);
        if (goalDiff >= 3) {
            showArrow = true;
        }

        ProsperityTier tier = prosperityService.getProsperityTier(currentProsperity);
        String tierString = tier.toString();
        String tierLabel = GameContextService.L(tierString);

        String value = tierLabel;

        // Leave room for the trend arrow drawn after the tier label.
        if (showArrow) {
            // The five spaces open a gap after the label where the arrow image is drawn below.
            value += "     ";
        }

        value += " (" + currentProsperity + ")";

        // With the setting on, the goal is appended as well, giving the shape `Label      (4)
        // [8]`.
        if (GameSettings.showLocationProsperityGoal) {
            value += " [" + goalProsperity + "]";
        }

        int yatNew = yAt;
        // Red text depends on the location's stored tier, not on the tier just derived from
        // `currentProsperity`.
        if (location.currentProsperityTier == ProsperityTier.Destitute) {
            yatNew = drawStat(g, GameContextService.L("Prosperity"), value, DefinedColors.ErrorText, xAt, yAt);
        } else {
            yatNew = drawStat(g, GameContextService.L("Prosperity"), value, xAt, yAt);
        }

        if (showArrow) {
            int leftColumnPadding = Utils.uiScale(86);
            // Measured in the same font `drawStat` uses for values, so the arrow sits just past
            // the label text.
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            int tierDescriptionLength = GraphicsUtility.stringLength(g, tierLabel);

            String arrowKey = "arrow_small_down_red";
            // A goal above current points up in green; otherwise, including equal values, the
            // arrow points down in red. With current 4 and goal 8 it points up.
            if (goalProsperity > currentProsperity) {
                arrowKey = "arrow_small_green_up";
            }
            BufferedImage arrowImage = ImageBank.instance.getImageUIScaledAliasSafe(arrowKey);
            if (arrowImage != null) {
                // 86 scaled matches `drawStat`'s value column, and 3 more leaves a gap after the
                // label. The original `yAt` is used because `yatNew` already points at the next
                // row.
                int xIcon = xAt + tierDescriptionLength + Utils.uiScale(3) + leftColumnPadding;
                int yIcon = yAt - Utils.uiScale(12);
                g.drawImage(arrowImage, xIcon, yIcon, null);
            }
        }
        return yatNew;
    }

    private int drawDifficulty(Graphics2D g, int xAt, int yAt) {
        DungeonDisplayInfo displayInfo = location.dungeon.displayInfo;
        if (displayInfo == null) {
            return yAt;
        }

        if (displayInfo.difficultyRating == null) {
            return yAt;
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Difficulty"), xAt, yAt);

        Integer difficultyRating = displayInfo.difficultyRating;

        int skullsToDraw = -1;
        BufferedImage skullIcon = null;
        String ratingDescription = "";

        // Ratings 1–5 draw that many white icons. A rating of 6 draws 5 black icons labelled "5+",
        // and anything above 6 draws 5 red icons labelled "5++".
        if (difficultyRating >= 1 && difficultyRating <= 5) {
            skullIcon = ImageBank.instance.getImageUIScaled("ui_difficultyicon_white");
            skullsToDraw = difficultyRating;
            ratingDescription = "" + skullsToDraw;
        } else if (difficultyRating == 6) {
            skullIcon = ImageBank.instance.getImageUIScaled("ui_difficultyicon_black");
            skullsToDraw = 5;
            ratingDescription = "5+";
        } else if (difficultyRating > 6) {
            skullIcon = ImageBank.instance.getImageUIScaled("ui_difficultyicon_red");
            skullsToDraw = 5;
            ratingDescription = "5++";
        }

        if (skullIcon != null) {
            // Icons start 82 scaled in and step 20, so rating 3 covers 60 scaled.
            xAt += Utils.uiScale(82);
            int xStart = xAt;
            int yIconShift = Utils.uiScale(16);
            int xIconShift = Utils.uiScale(20);

            for (int x = 0; x < skullsToDraw; x++) {
                g.drawImage(skullIcon, xAt, yAt - yIconShift, null);
                xAt += xIconShift;
            }

            int xTooltip = shape.x + xStart - Utils.uiScale(4);
            int yTooltip = shape.y + yAt - yIconShift - Utils.uiScale(4);
            // The hover area pads the icons by 4 on each side. For rating 3 it is 3×20+8 = 68
            // scaled wide and 24 tall.
            int tooltipWidth = skullsToDraw * xIconShift + Utils.uiScale(8);
            int tooltipHeight = Utils.uiScale(24);
            // The lambda needs an effectively final copy because `ratingDescription` is reassigned
            // above.
            String finalRatingDescription = ratingDescription;
            TooltipAreaControl tooltip = new TooltipAreaControl(
                    service,
                    xTooltip, yTooltip, tooltipWidth, tooltipHeight,
                    (parent, mouseX, mouseY) -> {
                        LocalizableText title = LocalizableText.T("Dungeon Difficulty");
                        LocalizableText text1 = LocalizableText
                                .T("This dungeon has a difficulty rating of: %1$s\n" +
                                        "[p]\n" +
                                        "Difficulty ranges from 1 (easiest) to 5. Higher tiers (5+ and 5++) are planned for\n" +
                                        "future updates but are not available in the current version.\n",
                                        finalRatingDescription);
                        SimpleToolTip toolTip = new SimpleToolTip(
                                title,
                                text1,
                                mouseX,
                                mouseY);
                        this.service.toolTipPositionService.placeBottomTopRightLeft(toolTip, parent);
                        return toolTip;
                    });
            childItems.add(tooltip);
        } else {
            // Ratings of 0 or below have no icon, so the raw number is printed in the value column
            // instead.
            xAt += Utils.uiScale(86);
            String text = "" + difficultyRating;
            g.drawString(text, xAt, yAt);
        }
        yAt += Utils.uiScale(21);
        return yAt;
    }

    private int drawDanger(Graphics2D g, int xAt, int yAt) {
        OverworldEventService overworldEventService = this.service.overworldEventService;

        // Danger applies only to wilderness locations; it is read at the entity's map position,
        // and rows with zero or negative total danger are omitted.
        if (!this.location.dungeon.isWilderness) {
            return yAt;
        }

        MapPosition position = this.locationEntity.getMapPosition();
        DangerInfo danger = overworldEventService.getDangerLevel(position.x, position.y, false);
        if (danger.totalDanger <= 0f) {
            return yAt;
        }

        // Show the tooltip for the overworld.
        if (showTooltip) {
            LocalizableText tooltipTitle = LocalizableText.T("Wilderness Danger");
            LocalizableText tooltipText = LocalizableText.T("Represents the chance moving into this tile will trigger a faction or wilderness event.\n");

            TextControl textControl = new TextControl(
                    shape.x + xAt ,
                    shape.y + yAt - Utils.uiScale(18),
                    LocalizableText.T("Danger"),
                    tooltipTitle,
                    tooltipText);
            textControl.textFont = Utils.uiScale(DefinedFonts.Text16Bold);
            textControl.textColor = DefinedColors.PanelText;
            textControl.shape.width = Utils.uiScale(80);
            textControl.widthRecalculated = true;
            BufferedImage tooltipImage = ImageBank.instance.getImageUIScaledAlias("ui_tooltip");
            // The tooltip label is 80 wide and carries a marker icon at 55; the plain label below
            // is 62 wide with no icon.
            g.drawImage(tooltipImage, xAt + Utils.uiScale(55), yAt - Utils.uiScale(14), null);
            this.childItems.add(textControl);
        } else {
            TextControl textControl = new TextControl(
                    shape.x + xAt ,
                    shape.y + yAt - Utils.uiScale(18),
                    LocalizableText.T("Danger"));
            textControl.textFont = Utils.uiScale(DefinedFonts.Text16Bold);
            textControl.textColor = DefinedColors.PanelText;
            textControl.shape.width = Utils.uiScale(62);
            textControl.widthRecalculated = true;
            this.childItems.add(textControl);
        }

        yAt = drawStat(g, "", GameContextService.L(danger.textText), xAt, yAt);
        return yAt;
    }

    private int drawFactionInfluence(Graphics2D g, int xAt, int yAt) {
        hasFactionInfluence = true;

        // Show the tooltip for the overworld.
        if (showTooltip) {
            LocalizableText tooltipTitle = LocalizableText.T("Faction Influence");
            LocalizableText tooltipText = LocalizableText.T("Higher faction influence makes it more likely to find members of the faction here.\n" +
                    "[p]\n" +
                    "Factions build structures to increase influence on the tile and surrounding tiles.\n" +
                    "Conquering a faction structure reduces faction influence in that area.\n");

            TextControl textControl = new TextControl(
                    shape.x + xAt ,
                    shape.y + yAt - Utils.uiScale(18),
                    LocalizableText.T("Faction"),
                    tooltipTitle,
                    tooltipText);
            textControl.textFont = Utils.uiScale(DefinedFonts.Text16Bold);
            textControl.textColor = DefinedColors.PanelText;
            textControl.shape.width = Utils.uiScale(80);
            textControl.widthRecalculated = true;
            BufferedImage tooltipImage = ImageBank.instance.getImageUIScaledAlias("ui_tooltip");
            g.drawImage(tooltipImage, xAt + Utils.uiScale(55), yAt - Utils.uiScale(14), null);
            this.childItems.add(textControl);
        } else {
            TextControl textControl = new TextControl(
                    shape.x + xAt ,
                    shape.y + yAt - Utils.uiScale(18),
                    LocalizableText.T("Faction"));
            textControl.textFont = Utils.uiScale(DefinedFonts.Text16Bold);
            textControl.textColor = DefinedColors.PanelText;
            textControl.shape.width = Utils.uiScale(62);
            textControl.widthRecalculated = true;
            this.childItems.add(textControl);
        }

        // Show the influence on the Overworld or leading faction for settlements.
        int factionId = factionInfluence.getLeading(5f);

        // A display faction set on the dungeon takes priority over tile influence. The value
        // "[dynamic]" resolves to the leading faction's name, or "None" if that id has no faction.
        DungeonDisplayInfo displayInfo = location.dungeon.displayInfo;
        if (displayInfo != null
                && displayInfo.displayFaction != null) {

            LocalizableText factionNameText = displayInfo.displayFactionText;
            if (StringUtils.isEqual(displayInfo.displayFaction, "[dynamic]")) {
                factionNameText = null;

                Faction faction = FactionBank.instance.getSafe(factionId);
                if (faction != null) {
                    factionNameText = faction.nameText;
                }
            }

            if (factionNameText != null) {
                yAt = drawStat(g, "", GameContextService.L(factionNameText), xAt, yAt);
            } else {
                yAt = drawStat(g, "", GameContextService.L("None"), xAt, yAt);
            }
        } else if (factionId == -1) {
            yAt = drawStat(g, "", GameContextService.L("None"), xAt, yAt);
        } else {
            yAt = drawFactionInfluencePercent(g, xAt, yAt);
        }

        return yAt;
    }

    private int drawFactionInfluencePercent(Graphics2D g, int xAt, int yAt) {
        // The leading faction is looked up again here. If the id is negative or its influence is
        // zero or below, no value row is drawn even though the label control was already added.
        int factionId = factionInfluence.getLeading(5f);
        if (factionId < 0) {
            return yAt;
        }

        float influence = factionInfluence.getInfluence(factionId);
        if (influence <= 0f) {
            return yAt;
        }

        Faction faction = FactionBank.instance.get(factionId);
        // Influence is truncated, not rounded, so 37.8 is shown as "37%".
        String influenceStr = GameContextService.L(faction.name) + " (" + (int)influence + "%)";

        yAt = drawStat(g, "", influenceStr, xAt, yAt);
        return yAt;
    }

    private int drawReputation(Graphics2D g, int xAt, int yAt) {
        ReputationService reputationService = service.reputationService;

        Dungeon dungeon = location.dungeon;
        if (dungeon == null) {
            return yAt;
        }

        Faction faction = location.getControllingFaction();
        if (faction == null) {
            return yAt;
        }

        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null) {
            return yAt;
        }

        // Reputation is prepared for the faction before its tier is read; the row is skipped if
        // the lookup yields no tier.
        reputationService.prepareReputation(faction.id);
        ReputationTier reputationTier = reputationService.getReputationTier(faction.id);
        if (reputationTier == null) {
            return yAt;
        }

        Color color = DefinedColors.PanelText;
        // A tier whose range starts at 0 is drawn in the error color.
        if (reputationTier.reputationStart == 0) {
            color = DefinedColors.ErrorText;
        }

        yAt = drawStat(g, GameContextService.L("Reputation"), GameContextService.L(reputationTier.nameText), color, xAt, yAt);
        return yAt;
    }

    private int drawBiome(Graphics2D g, int xAt, int yAt) {
        if (!location.dungeon.isWilderness) {
            return yAt;
        }

        // For wilderness locations the location's own name text serves as the biome label.
        LocalizableText nameText = location.getNameText();

        String name = nameText.localText();

        yAt = drawStat(g, GameContextService.L("Biome"), name, xAt, yAt);
        return yAt;
    }

    private int drawStat(Graphics2D g, String title, String text, int xAt, int yAt) {
        return drawStat(g, title, text, DefinedColors.PanelText, xAt, yAt);
    }

    private int drawStat(Graphics2D g, String title, String text, Color color, int xAt, int yAt) {
        // The title always uses the panel color; the `color` argument applies only to the value.
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(DefinedColors.PanelText);
        g.drawString(title, xAt, yAt);

        // Widen out a bit for long values.
        if (text.length() > 15) {
            shape.width = Utils.uiScale(270);
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(color);
        // Values start in a fixed column 86 scaled from `xAt`, matching the offsets the prosperity
        // arrow and the plain difficulty text use.
        g.drawString(text, xAt + Utils.uiScale(86), yAt);
        yAt += Utils.uiScale(21);

        return yAt;
    }
}
