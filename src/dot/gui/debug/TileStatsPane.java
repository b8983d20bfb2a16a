/*
 * A debug pane that shows everything known about one map position, fixed at construction. It lists
 * the raw per-tile arrays of the active TileMap, the room covering the tile, a name tally of
 * entities in the tile's MapRegion, the influence of an overworld location there, and overworld
 * event odds. The constructor resolves the region, then refreshEvents caches biome, danger and
 * weighted event lists (overworld only) and refresh looks up the room. _draw reads those cached
 * fields plus live map arrays in three columns. update feeds a fade value through
 * GuiUtils.updateFade, and _draw hands it to GuiUtils.drawFade before painting the panel.
 */
package dot.gui.debug;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.data.overworldevent.DangerInfo;
import dot.data.overworldevent.OverworldEventService;
import dot.engine.component.Entity;
import dot.factions.FactionTile;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.interaction.OverworldMovementService;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.roomgrowth.GrowerMapRoom;
import dot.mapregion.MapRegion;
import dot.tilemap.TileMap;

import dalrovel.IUpdater;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TileStatsPane extends Pane implements ScreenSizeDependent, IUpdater
{
    /**
     * The inspected position; never reassigned, so refresh, refreshEvents and every draw query the
     * same coordinates.
     */
    private final MapPosition tile;
    /**
     * Looked up once in the constructor; when null the region section is skipped entirely.
     */
    private final MapRegion region;
    /**
     * Same object as gameContextService, since both are assigned from the constructor argument;
     * _draw's fade and drawOverworldLocation read through this one.
     */
    private final GameContextService service;
    protected ScreenInfo screenInfo;
    protected GameContextService gameContextService;
    /**
     * Room covering the tile, set by refresh; null when the tile lies in no room, which hides the
     * room section.
     */
    private PlacedRoom selectedRoom;
    /**
     * Cleared by refresh; the room seed section draws only when this is non-null.
     */
    private GrowerMapRoom selectedRoomGrower;
    // event info
    private ArrayList<OverworldEventService.WeightedOverworldEvent> weightedEvents;
    /**
     * Both event lists stay null outside the overworld or when total danger is not positive, and
     * each list's section is drawn only when non-null.
     */
    private ArrayList<OverworldEventService.WeightedOverworldEvent> factionEvents;
    /**
     * Null outside the overworld; the whole event block in the third column is gated on it.
     */
    private DangerInfo dangerInfo;
    private String biome;

    public TileStatsPane(ScreenInfo screenInfo, GameContextService gameContextService, MapPosition tile)
    {
        // Fixed 680x600 bounds at the origin; resize moves them to the screen centre afterwards.
        super(new Rectangle(0, 0, 680, 600));
        this.screenInfo = screenInfo;
        this.alwaysConsumeMouseEvent = true;
        this.gameContextService = gameContextService;

        this.tile = tile;
        this.service = gameContextService;
        // Region lookup by the tile's x and y; may yield null.
        this.region = gameContextService.mapRegionService.getRegion(tile.x, tile.y);

        GuiUtils.addExitButtonOld(this);
        // Data is cached before the first draw, and resize runs after super has set the size so
        // its centering uses 680x600.
        this.refreshEvents();
        this.refresh();
        resize();
    }

    /**
     * Fills biome, dangerInfo and the event lists only in the overworld; otherwise they keep their
     * prior values (null for a new pane). The floor style at the tile selects the biome, which
     * then keys both event lists.
     */
    private void refreshEvents()
    {
        OverworldEventService overworldEventService = gameContextService.overworldEventService;
        OverworldMovementService overworldMovementService = gameContextService.overworldMovementService;

        if (!gameContextService.isOverworld)
        {
            return;
        }

        byte floorStyle = overworldMovementService.getFloorStyle(tile);

        String biome = overworldEventService.getCurrentBiome(floorStyle);
        this.biome = biome;

        this.dangerInfo = overworldEventService.getDangerLevel(tile.x, tile.y, false);
        // A non-positive total leaves dangerInfo set, so odds are still drawn, but no event lists
        // are built.
        if (dangerInfo.totalDanger <= 0)
        {
            return;
        }

        // weighted
        this.weightedEvents = overworldEventService.buildWildernessEventList(biome, dangerInfo.wildernessDanger);
        this.factionEvents = overworldEventService.buildFactionEventList(biome, dangerInfo);
    }

    /**
     * Clears the selection and re-reads the room at the tile from the active map.
     */
    public void refresh()
    {
        ArrayList<PlacedRoom> rooms = gameContextService.activeMap.rooms;
        ArrayList<PlacedRoom> hallways = gameContextService.activeMap.hallways;
        selectedRoom = null;
        selectedRoomGrower = null;
        selectedRoom = gameContextService.activeMap.getRoom(tile.x, tile.y);
    }

    @Override
    public void resize()
    {
        // Centres the pane: on a 1920x1080 screen, x = (1920 - 680) / 2 = 620 and y = (1080 - 600)
        // / 2 = 240.
        int x = (int) Math.round(((double) screenInfo.getScreenWidth() - shape.width) / 2);
        int y = (int) Math.round(((double) screenInfo.getScreenHeight() - shape.height) / 2);
        this.move(x, y);
    }

    /**
     * Starting fade value passed into GuiUtils.updateFade on the first update.
     */
    private float fade = 0.05f;

    @Override
    public void update(double delta)
    {
        fade = GuiUtils.updateFade(fade, delta);
    }

    /**
     * Lays out three columns starting 60 px below the top: tile data at shape.x + 12, room and
     * region data at shape.x + 222, and location and event data at shape.x + 432. Labels sit at
     * the column x and values are offset by tabSize (130), or by 120 and 140 in the event and
     * influence blocks.
     */
    @Override
    protected void _draw(Graphics2D g)
    {
        GuiUtils.drawFade(g, service, fade);
        g.setColor(DefinedColors.PanelBackground);
        g.fill(shape);
        g.setColor(Color.BLACK);
        g.draw(shape);
        GuiUtils.drawTitle(g, "Tile " + tile.toString(), shape);
        g.setColor(Color.white);
        g.setFont(DefinedFonts.Text14);

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        int x = shape.x + 12;
        int y = shape.y + 60;
        int tabSize = 130;

        TileMap map = gameContextService.activeMap;

        // Tile Info
        g.drawString("[TILE INFO]", x, y);
        // Headers are followed by 22 px, rows by 18 px, and a 22 px step marks the end of a group
        // of related arrays.
        y += 22;
        {
            g.drawString("floorStyle", x, y);
            g.drawString("" + map.floorStyle[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("floorSubStyle", x, y);
            g.drawString("" + map.floorSubStyle[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("floorJunction", x, y);
            g.drawString("" + map.floorJunction[tile.x][tile.y], x + tabSize, y);
            y += 22;

            g.drawString("wallStyle", x, y);
            g.drawString("" + map.wallStyle[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("wallDisplayType", x, y);
            g.drawString("" + map.wallDisplayType[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("wallTop", x, y);
            g.drawString("" + map.wallTop[tile.x][tile.y], x + tabSize, y);
            y += 22;

            g.drawString("isExplored", x, y);
            g.drawString("" + map.isExplored[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("isDoor", x, y);
            g.drawString("" + map.isDoor[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("isBlocked", x, y);
            g.drawString("" + map.isBlocked[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("blocksVision", x, y);
            g.drawString("" + map.blocksVision[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("junction", x, y);
            g.drawString("" + map.junction[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("junctionVisible", x, y);
            g.drawString("" + map.junctionVisible[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("tileReservation", x, y);
            g.drawString("" + map.tileReservation[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("isTrap", x, y);
            g.drawString("" + map.isTrap[tile.x][tile.y], x + tabSize, y);
            y += 18;

            g.drawString("occupied", x, y);
            // The entity id is read only when isOccupied reports the tile taken; otherwise the
            // literal "false" is drawn.
            if (map.isOccupied(tile.x, tile.y))
            {
                g.drawString("entity " + map.occupied[tile.x][tile.y].Id, x + tabSize, y);
            }
            else
            {
                g.drawString("false", x + tabSize, y);
            }
        }

        // Room INFO
        y = shape.y + 60;
        // Second column: 12 + 130 + 80 = 222 px right of the pane's left edge, restarting at the
        // top.
        x = shape.x + 12 + tabSize + 80;
        if (selectedRoom != null)
        {
            g.drawString("[ROOM INFO]", x, y);
            y += 22;

            g.drawString("Room Size", x, y);
            g.drawString(selectedRoom.size.width + ", " + selectedRoom.size.height, x + tabSize, y);
            y += 18;

            g.drawString("Room Position", x, y);
            g.drawString(selectedRoom.position.x + ", " + selectedRoom.position.y, x + tabSize, y);
            y += 18;

            g.drawString("Decorator", x, y);
            if (selectedRoom.decoratorKey != null)
            {
                g.drawString("" + selectedRoom.decoratorKey, x + tabSize, y);
            }
            else
            {
                g.drawString("none", x + tabSize, y);
            }
            y += 18;

            g.drawString("Is Outside?", x, y);
            g.drawString("" + selectedRoom.isOutside, x + tabSize, y);
            y += 18;


            // Two extra rows of blank space (36 px) before the next section.
            y += 18;
            y += 18;
        }
        if (selectedRoomGrower != null)
        {
            g.drawString("[ROOM SEED]", x, y);
            y += 22;
            g.drawString("Desired Size", x, y);
            g.drawString(selectedRoomGrower.desiredWidth + ", " + selectedRoomGrower.desiredHeight, x + tabSize, y);
            y += 18;
        }

        if (region != null)
        {
            g.drawString("[REGION INFO]", x, y);
            y += 22;
            g.drawString("Entities", x, y);
            g.drawString("" + region.entities.size(), x + tabSize, y);
            y += 18;

            // group and display
            HashMap<String, Integer> toShow = new HashMap<>();
            for (Entity entity : region.entities)
            {
                // determine type
                String key = null;
                // When an entity has both components, the monster name wins because it is assigned
                // last. Entities with neither are skipped, so the tally can sum to less than the
                // Entities count above.
                if (entity.featureComponent != null)
                {
                    key = entity.featureComponent.feature.name;
                }
                if (entity.monsterComponent != null)
                {
                    key = entity.monsterComponent.monster.name;
                }
                if (key == null)
                {
                    continue;
                }

                // add to show
                if (!toShow.containsKey(key))
                {
                    toShow.put(key, 1);
                }
                else
                {
                    Integer amount = toShow.get(key);
                    toShow.put(key, amount + 1);
                }
            }

            // display
            for (Map.Entry<String, Integer> item : toShow.entrySet())
            {
                if (item.getValue() > 1)
                {
                    g.drawString(String.valueOf(item.getValue()) + "x " + item.getKey(), x, y);
                }
                else
                {
                    g.drawString(item.getKey(), x, y);
                }
                y += 18;
            }
            y += 18;
        }

        // Third column restarts at the top, at x = 222 + 130 + 80 = 432 px from the pane's edge.
        y = shape.y + 60;
        x += tabSize + 80;
        {
            // Returns the y below whatever it drew, or the same y if it drew nothing, so event
            // info stacks directly beneath.
            y = drawOverworldLocation(g, x, y);
        }

        if (dangerInfo != null)
        {
            g.drawString("[Event Info]", x, y);
            y += 22;
            if (biome != null)
            {
                g.drawString("biome", x, y);
                g.drawString("" + biome, x + 120, y);
                y += 18;
            }
            g.drawString("factionInfluence", x, y);
            g.drawString("" + dangerInfo.factionInfluence, x + 120, y);
            y += 18;
            y += 18;
            g.drawString("[Chance of Event]", x, y);
            y += 18;

            g.drawString("  -> total", x, y);
            // The danger fields are printed with a "%" suffix as given, rounded to one decimal.
            g.drawString(Utils.round(dangerInfo.totalDanger, 1) + "%", x + 120, y);
            y += 18;
            g.drawString("  -> faction", x, y);
            g.drawString(Utils.round(dangerInfo.factionDanger, 1) + "%", x + 120, y);
            y += 18;
            g.drawString("  -> wilderness", x, y);
            g.drawString(Utils.round(dangerInfo.wildernessDanger, 1) + "%", x + 120, y);
            y += 18;
            g.drawString("  -> wilderness (raw)", x, y);
            g.drawString(Utils.round(dangerInfo.wildernessDangerUnscaled, 1) + "%", x + 120, y);
            y += 18;

            y += 18;
            g.drawString("[Event Type]", x, y);
            y += 18;
            g.drawString("  -> faction", x, y);
            // factionPercent is scaled by 100 and the wilderness share is its complement; for
            // example 0.25 prints 25% faction and 75% wilderness.
            g.drawString(Utils.round((dangerInfo.factionPercent * 100), 1) + "%", x + 120, y);
            y += 18;

            g.drawString("  -> wilderness", x, y);
            g.drawString(Utils.round(100 - (dangerInfo.factionPercent * 100), 1) + "%", x + 120, y);
            y += 18;

            y += 18;

            if (weightedEvents != null)
            {
                g.drawString("[Wilderness Events]", x, y);
                y += 22;
                // Each row shows its weight as a share of the list total, then the raw weight. For
                // example, weights 3 and 1 sum to 4 and display as 0.75 and 0.25 via
                // StringUtils.displayAsPercent, with the event key 70 px to the right.
                double total = weightedEvents.stream().mapToDouble(t -> t.weighting).sum();
                for (OverworldEventService.WeightedOverworldEvent weightedEvent : weightedEvents)
                {
                    g.drawString(
                        StringUtils.displayAsPercent(weightedEvent.weighting / total) + " (" + weightedEvent.weighting + ")",
                        x,
                        y);
                    g.drawString("" + weightedEvent.overworldEvent.key, x + 70, y);
                    y += 18;
                }

                y += 18;
            }

            if (factionEvents != null)
            {
                g.drawString("[Faction Events]", x, y);
                y += 22;
                // Same share computation as the wilderness list, over the faction list's own
                // total.
                double total = factionEvents.stream().mapToDouble(t -> t.weighting).sum();
                for (OverworldEventService.WeightedOverworldEvent weightedEvent : factionEvents)
                {
                    g.drawString(
                        StringUtils.displayAsPercent(weightedEvent.weighting / total) + " (" + weightedEvent.weighting + ")",
                        x,
                        y);
                    g.drawString("" + weightedEvent.overworldEvent.key, x + 70, y);
                    y += 18;
                }
            }
        }
    }

    /**
     * Draws the influence block for an overworld location at the tile. It checks
     * currentZone.isOverworld, not the isOverworld flag used by refreshEvents. It returns yAt
     * unchanged when not in the overworld or when no location sits at the tile. Otherwise it draws
     * the header and returns with an 18 px gap added, drawing detail rows only when the location's
     * owner carries faction influence data.
     */
    private int drawOverworldLocation(Graphics2D g, int xAt, int yAt)
    {
        MapZone currentZone = service.currentZone;
        OverworldData overworldData = service.overworldData;
        if (!currentZone.isOverworld)
        {
            return yAt;
        }
        OverworldLocation overworldLocation = overworldData.getOverworldLocation(this.tile);
        if (overworldLocation == null)
        {
            return yAt;
        }

        g.drawString("[Location Influence]", xAt, yAt);
        yAt += 22;

        int tabIndent = 140;


        OverworldLocationFactionStructure factionInfluence = overworldLocation.owner.overworldLocationComponent.factionInfluence;
        if (factionInfluence != null)
        {
            // name
            g.drawString("  -> Name", xAt, yAt);
            g.drawString("" + overworldLocation.name, xAt + tabIndent, yAt);
            yAt += 18;


            // owned amount
            int myFaction = factionInfluence.factionId;

            // This local FactionTile shadows the tile field, which is why the coordinates are read
            // through this.tile.
            FactionTile tile = service.factionInfluenceService.getFactionInfluence(this.tile.x, this.tile.y);
            float tileInfluence = tile.getInfluence(myFaction);

            g.drawString("  -> Influence", xAt, yAt);
            g.drawString("" + Utils.round(tileInfluence, 1), xAt + tabIndent, yAt);
            yAt += 18;

            g.drawString("  -> Influence Locked?", xAt, yAt);
            g.drawString("" + tile.isInfluenceLocked, xAt + tabIndent, yAt);
            yAt += 18;

            // influence spreading
            g.drawString("  -> Spread Disabled?", xAt, yAt);
            g.drawString("" + factionInfluence.disableSpread, xAt + tabIndent, yAt);
            yAt += 18;

            g.drawString("  -> Influence Spread", xAt, yAt);
            g.drawString("" + Utils.round(factionInfluence.influenceSpread, 1), xAt + tabIndent, yAt);
            yAt += 18;

            g.drawString("  -> Natural Influence", xAt, yAt);
            g.drawString("" + Utils.round(factionInfluence.naturalInfluence, 1), xAt + tabIndent, yAt);
            yAt += 18;
        }

        // Trailing gap added whenever the header was drawn, even if the influence rows were
        // skipped.
        yAt += 18;

        return yAt;
    }
}
