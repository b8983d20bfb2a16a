/*
 * Shows a debug snapshot of the current zone, drawn once into an off-screen image and then copied
 * to the screen each frame. The constructor calls refresh, which runs createImage twice; each run
 * draws a title, the entity count and four columns of counts and lists taken from the entity
 * manager, the active map and the current zone. Each column helper draws its lines from a given
 * baseline and returns the baseline of the last line it drew, and every column can raise
 * shape.height. Nothing outside the constructor rebuilds the image, so the pane keeps showing the
 * state from when it was opened.
 */
package dot.gui.debug;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.mapgen3.PlacedRoom;
import dot.services.npcslot.NpcSlotRequestedAction;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ZoneOverviewPane extends Pane implements ScreenSizeDependent {

    /**
     * Source of the zone, active map, world time, quest service, overworld data and screen size
     * that every draw helper reads.
     */
    private GameContextService service;

    /**
     * The finished rendering; _draw only blits it, and createImage replaces it whole once drawing
     * is done.
     */
    private BufferedImage image;

    public ZoneOverviewPane(GameContextService service) {
        // Width stays fixed and the columns sit at x 15, 170, 325 and 535 inside it; height starts
        // at 500 and can only grow in createImage.
        super(new Rectangle(0, 0, 850, 500));
        this.service = service;
        this.alwaysConsumeMouseEvent = true;

        GuiUtils.addExitButtonOld(this);

        // refresh runs before resize because refresh can change shape.height.
        refresh();
        resize();
    }

    /**
     * Only recenters on a screen size change; the image is not redrawn.
     */
    public void resize() {
        center(service);
    }

    private void refresh() {
        // the first pass grows shape.height to fit the content, the second draws at that size
        createImage();
        createImage();
    }

    private void createImage() {
        // The image takes the current shape size, so a pass that grows the height still draws into
        // the shorter image, which is why refresh makes a second pass.
        var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        var g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // Filling the whole rectangle with the border color and then an area inset by 2 px leaves
        // a 2 px border.
        g.setColor(DefinedColors.PanelBorder);
        g.fillRect(0, 0, shape.width, shape.height);
        g.setColor(DefinedColors.PanelBackground);
        g.fillRect(2, 2, shape.width - 4, shape.height - 4);
        GuiUtils.drawTitle(g, "Zone Information", shape);

        // Each text line moves the baseline down before drawing, so the count line lands at 39.
        var yAt = 20;
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15);
        var entities = EntityManager.instance.getEntities();
        var s = "Entities: " + entities.size();
        yAt += 19;
        g.drawString(s, 15, yAt);

        // All four columns start from this shared baseline, directly under the entity count.
        var yStart = yAt;
        //left column
        {
            yAt = Math.max(yAt, drawCreatureGroup(g, 15, yAt));
            yAt = Math.max(yAt, drawRooms(g, 15, yAt));
            // Keeps 20 px below the deepest column; for example, a column ending at baseline 610
            // makes the height at least 630, and a shorter column never reduces it.
            shape.height = Math.max(shape.height, yAt + 20);
        }
        //middle column
        {
            yAt = yStart;
            yAt = Math.max(yAt, drawFeatureGroup(g, 170, yAt));
            yAt = Math.max(yAt, drawBehaviorData(g, 170, yAt));
            shape.height = Math.max(shape.height, yAt + 20);
        }
        //right column
        {
            yAt = yStart;
            yAt = Math.max(yAt, drawShopGroup(g, 325, yAt));
            yAt = Math.max(yAt, drawQuestData(g, 325, yAt));
            shape.height = Math.max(shape.height, yAt + 20);
        }

        //right column 2
        {
            yAt = yStart;
            yAt = Math.max(yAt, drawNpcSlots(g, 535, yAt));
            yAt = Math.max(yAt, drawMapEvents(g, 535, yAt));
            shape.height = Math.max(shape.height, yAt + 20);
        }

        // The graphics context is released before the new image replaces the old one.
        g.dispose();
        image = newImage;
    }

    /**
     * The heading is always drawn; the early returns leave it with no rows when the zone is
     * overworld or any link from the zone to its slot list is missing.
     */
    private int drawNpcSlots(Graphics2D g, int xAt, int yAt) {
        var zone = service.currentZone;

        // Two 19 px steps leave a blank line above the heading, as in the other column helpers.
        yAt += 19;
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        yAt += 19;
        g.drawString("NPC Slots", xAt, yAt);

        if (service.currentZone.isOverworld)
            return yAt;

        // The overworld location for this zone is found through the overworld data, and its owner
        // entity holds the slot list.
        var matching = service.overworldData.getOverworldLocation(service.currentZone);
        if (matching == null)
            return yAt;

        var entity = matching.owner;

        var location = entity.overworldLocationComponent;
        if (location == null)
            return yAt;
        if (location.overworldLocation == null)
            return yAt;

        var list = location.overworldLocation.npcReferences;
        if (list == null)
            return yAt;

        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text14);

        var now = service.worldTime.getTimeInTicks();
        for (var slot : list) {
            var s = "";
            s += slot.npcType + ", ";
            s += slot.name;
            if (slot.isDead)
                s += " (dead)";

            // A null action is shown as "(null)", while None adds nothing, so only real requested
            // actions show up.
            if (slot.requestedAction == null) {
                s += " (null)";
            } else if (slot.requestedAction != NpcSlotRequestedAction.None) {
                s += " (" + slot.requestedAction + ")";
            }

            // The remaining ticks are divided by 72000 and rounded to one decimal; for example, a
            // respawnDate 108000 ticks after now shows 1.5 days, and a date already past shows a
            // negative value.
            if (slot.respawnInfo != null && slot.respawnDate > 0) {
                var diff = slot.respawnDate - now;
                var days = Utils.round(diff / (double) 72000, 1);
                s += " (respawn: " + (days) + " days)";
            }

            yAt += 16;
            g.drawString(s, xAt, yAt);
        }

        return yAt;
    }

    /**
     * With no sockets the column gets no heading and y comes back unchanged.
     */
    private int drawQuestData(Graphics2D g, int x, int y) {
        var zone = service.currentZone;

        var list = zone.questOfferSockets;
        if (list == null)
            return y;

        y += 19;
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        y += 19;
        g.drawString("Quests", x, y);

        g.setFont(DefinedFonts.Text14);
        for (var entry : list) {
            var hoursAgo = -service.worldTime.getPassedHours(entry.refreshTime);

            var showTime = true;
            var s = "";
            // An id of -1 marks an empty socket; otherwise the offer is found by a linear search
            // of the quest service's offers by Id.
            if (entry.currentOfferId == -1) {
                s = "Offer empty";
            } else {
                var offer = service.questService.questOffers.stream()
                        .filter(xt -> xt.Id == entry.currentOfferId)
                        .findFirst().orElse(null);
                if (offer == null) {
                    s = "error";
                } else {
                    s = offer.title;
                    // Only dynamic offers show their age; empty and "error" rows keep showing the
                    // time.
                    showTime = offer.isDynamic;
                }
            }

            if (showTime)
                s += ", " + Utils.round(hoursAgo, 2) + " hrs";

            y += 18;
            g.drawString(s, x, y);
        }

        return y;
    }

    /**
     * The whole section, heading included, is skipped when there is no shared data or the list is
     * empty.
     */
    private int drawBehaviorData(Graphics2D g, int x, int y) {
        var behaviorData = service.activeMap.sharedBehaviorData;
        if (behaviorData == null)
            return y;
        var list = behaviorData.getList();
        if (list.isEmpty())
            return y;

        y += 19;
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        // Unlike the other helpers, the heading is drawn after a single 19 px step.
        g.drawString("Shared Brain", x, y);

        y += 19;
        g.setFont(DefinedFonts.Text15);
        for (var entry : list) {
            // The key goes in the column and the value 110 px to the right; an Entity value is
            // shown by its Id instead of toString.
            g.drawString(entry.getKey(), x, y);

            var item = entry.getValue();
            if (item instanceof Entity entity) {
                g.drawString("Entity " + entity.Id, x + 110, y);
            } else {
                g.drawString(entry.getValue().toString(), x + 110, y);
            }
            y += 19;
        }

        // The loop steps past the last row, so 19 is taken back; for example, y 100 puts the
        // heading at 119 and two entries at 138 and 157, the loop ends at 176 and 157 is returned.
        return y - 19;
    }

    private int drawRooms(Graphics2D g, int xAt, int yAt) {
        var rooms = service.activeMap.rooms;

        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);

        yAt += 19;
        // The total counts every room, while the groups below leave out rooms with a null
        // decoratorKey, so the group sizes can add up to less.
        var s = "Rooms: " + rooms.stream().count();
        yAt += 19;
        g.drawString(s, xAt, yAt);

        g.setFont(DefinedFonts.Text15);
        // groupingBy makes no promise about the order of its map, so the group rows can come out
        // in any order.
        Map<String, List<PlacedRoom>> groups = rooms.stream()
                .filter(x -> x.decoratorKey != null)
                .collect(Collectors.groupingBy(w -> w.decoratorKey));
        for (var room : groups.entrySet()) {
            s = room.getKey() + " (" + room.getValue().size() + ")";
            yAt += 19;
            g.drawString(s, xAt, yAt);
        }

        return yAt;
    }

    private int drawShopGroup(Graphics2D g, int xAt, int yAt) {
        var entities = EntityManager.instance.getEntities();

        yAt += 19;
        // Every entity with a shop component counts toward the total; the shop key read below
        // comes from inventory.shop.
        var shops = entities.stream().filter(x -> x.shopComponent != null).count();
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        var s = "Shops: " + shops;
        yAt += 19;
        g.drawString(s, xAt, yAt);

        // The distinct keys keep the order of their first appearance, and each key then costs one
        // more full pass over the entities to count.
        var shopGroups = entities
                .stream()
                .filter(x -> x.shopComponent != null)
                .map(x -> x.shopComponent.inventory.shop.key)
                .distinct()
                .collect(Collectors.toList());

        g.setFont(DefinedFonts.Text15);
        for (var shopGroup : shopGroups) {
            shops = entities
                    .stream()
                    .filter(x -> x.shopComponent != null)
                    .filter(x -> x.shopComponent.inventory.shop.key.equals(shopGroup))
                    .count();
            s = shopGroup + ": " + shops;
            yAt += 19;
            g.drawString(s, xAt, yAt);
        }

        return yAt;
    }

    private int drawFeatureGroup(Graphics2D g, int xAt, int yAt) {
        var entities = EntityManager.instance.getEntities();

        yAt += 19;
        // The total counts components whose feature is null, which the per-name rows below leave
        // out.
        var features = entities
                .stream()
                .filter(x -> x.featureComponent != null)
                .count();
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        var s = "Features: " + features;
        yAt += 19;
        g.drawString(s, xAt, yAt);

        var groups = entities
                .stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature != null)
                .map(x -> x.featureComponent.feature.name)
                .distinct()
                .collect(Collectors.toList());

        g.setFont(DefinedFonts.Text15);
        for (var feature : groups) {
            features = entities
                    .stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.featureComponent.feature != null)
                    .filter(x -> x.featureComponent.feature.name != null)
                    .filter(x -> x.featureComponent.feature.name.equals(feature))
                    .count();
            s = feature + ": " + features;
            yAt += 19;
            g.drawString(s, xAt, yAt);
        }

        return yAt;
    }

    private int drawCreatureGroup(Graphics2D g, int xAt, int yAt) {
        var entities = EntityManager.instance.getEntities();
        yAt += 19;
        // Creatures are entities with a monster component, grouped by that component's name in
        // order of first appearance.
        var monsters = entities.stream().filter(x -> x.monsterComponent != null).count();
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        var s = "Creatures: " + monsters;
        yAt += 19;
        g.drawString(s, xAt, yAt);

        var creatureGroups = entities
                .stream()
                .filter(x -> x.monsterComponent != null)
                .map(x -> x.monsterComponent.name)
                .distinct()
                .collect(Collectors.toList());

        g.setFont(DefinedFonts.Text15);
        for (var creature : creatureGroups) {
            monsters = entities
                    .stream()
                    .filter(x -> x.monsterComponent != null)
                    .filter(x -> x.monsterComponent.name.equals(creature))
                    .count();
            s = creature + ": " + monsters;
            yAt += 19;
            g.drawString(s, xAt, yAt);
        }

        return yAt;
    }

    private int drawMapEvents(Graphics2D g, int xAt, int yAt) {
        var zone = service.currentZone;

        yAt += 19;
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text15Bold);
        yAt += 19;
        g.drawString("Map Events", xAt, yAt);

        var list = zone.executedMapEvents;

        // A missing or empty list shows "None", so the column always has at least one row under
        // its heading.
        if (list == null || list.isEmpty()) {
            g.setFont(DefinedFonts.Text14);
            yAt += 16;
            g.drawString("None", xAt, yAt);
            return yAt;
        }

        g.setFont(DefinedFonts.Text14);
        // Event rows use 16 px spacing, tighter than the 19 px used for section lines.
        for (var entry : list) {
            yAt += 16;
            g.drawString(entry, xAt, yAt);
        }

        return yAt;
    }

    protected void _draw(Graphics2D g) {
        // When enabled, a half-transparent black fill dims the whole screen behind the pane before
        // the cached image is drawn at the pane's position.
        if (GameSettings.enableGuiFade) {
            g.setColor(new Color(0, 0, 0, .5f));
            g.fillRect(0, 0, service.gameStateManager.getScreenWidth(), service.gameStateManager.getScreenHeight());
        }

        g.drawImage(image, shape.x, shape.y, null);
    }
}
