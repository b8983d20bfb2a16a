/*
 * Shows a battle described by a BattleSummary as a HUD panel at the top center of the screen.
 * While the enemy army has members it shows a title, both army names and a bar of relative army
 * sizes. Once the enemy size reaches zero it shows victory text and the key to leave. The panel
 * re-renders into a cached image at construction, on each EntityDiedEvent and on resetScale. The
 * same event also attempts a one-time reputation reward, guarded by battleRewarded. Vertical
 * placement comes from the HUD height ordering through getHeight and relocate.
 */
package dot.gui.factionbattlehud;

import dot.GameContextService;
import dot.Main;
import dot.controls.KeyBindings;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.battle.BattleService;
import dot.data.overworldevent.battle.BattleSummary;
import dot.data.overworldevent.battle.BattleSummaryArmy;
import dot.events.EntityDiedEvent;
import dot.factions.Faction;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.interaction.notification.NotificationService;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.HudHeightOrder;
import dalrovel.gui.OccupiesHudHeight;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class FactionBattleHud extends Pane implements OccupiesHudHeight<FactionBattleHud>, ScreenSizeDependent, UxScalingElement {
	
	private final GameContextService service;
	/**
	 * Army sizes are re-queried from this summary on every redraw and reward check rather than
	 * cached.
	 */
	private final BattleSummary battleSummary;
	private BufferedImage image;
	/**
	 * Becomes true once the reward is granted, so deaths after victory grant nothing further.
	 */
	private boolean battleRewarded;
	
	/**
	 * Unscaled base sizes, which the constructor and resetScale pass through Utils.uiScale.
	 */
	public static final int WIDTH = 230, HEIGHT = 67, TOP_PADDING = 10;
	
	public FactionBattleHud(BattleSummary battleSummary, GameContextService service) {
		super(new Rectangle(0, 0, WIDTH, HEIGHT));
		
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		
		this.battleSummary = battleSummary;
		alwaysConsumeMouseEvent = true;
		battleRewarded = false;
		this.service = service;
		
		// Order matters: refresh draws at the scaled size, resize then centers the panel and
		// queues a HUD height update, and only then are listeners attached.
		refresh();
		
		resize();
		
		addEventHandlers();
	}

	private void refresh() {
		childItems.clear();
		redraw();
	}
	
	private void addEventHandlers() {
		ArrayList<EventReference> eventListeners = new ArrayList<>();
		// Each entity death redraws first to show the new sizes, then attempts the reward, which
		// does its own enemy-size check.
		eventListeners.add(new EventReference(EntityDiedEvent.class, event -> {
			refresh();
			giveBattleVictoryReward();
		}));
		for (EventReference eventListener : eventListeners) {
			eventListener.subscribe();
		}
		
		// Unsubscribing on close stops deaths from redrawing or rewarding through a pane that is
		// gone.
		onCloseExtend(() -> {
			for (EventReference eventListener : eventListeners) {
				eventListener.unsubscribe();
			}
		});
	}
	
	private void redraw() {
		BattleService battleService = service.battleService;
		KeyBindings keyBindings = service.keyBindings;
		
		int width = shape.width,
			height = shape.height;
		
		// The image has uiScale(TOP_PADDING + 6) extra rows beyond the panel height, and the
		// background below covers only the top width by height.
		BufferedImage image = GraphicsUtility.getCompatibleImage(
				width, height + Utils.uiScale(TOP_PADDING + 6), 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		BufferedImage backgroundImage = PanelBuilder.getPanelContentArea(width, height);
		
		g.drawImage(backgroundImage, 0, 0, null);
		
		int yAt;
		int alliedArmySize, enemyArmySize;
		
		BattleSummaryArmy
			alliedArmy = battleSummary.alliedArmy,
			enemyArmy = battleSummary.enemyArmy;
		
		alliedArmySize = battleService.getArmySize(alliedArmy);
		enemyArmySize = battleService.getArmySize(enemyArmy);
		
		yAt = 0;
		
		// With no enemies left, this branch draws the victory text and returns before
		// drawProgressBar, so the bar's denominator always includes a positive enemy size.
		if(enemyArmySize == 0) {
			yAt += Utils.uiScale(TOP_PADDING + 16);
			g.setColor(DefinedColors.PanelTitle);
			g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
			String textVictory = GameContextService.L("Victory - Battle Complete!");
			GraphicsUtility.drawCenteredString(g, textVictory, 0, yAt, width);
			
			yAt += Utils.uiScale(22);
			g.setColor(DefinedColors.PanelTitle);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			// The key bound to "escapeDungeon" is printed and inserted into the localized leave
			// hint.
			String key = keyBindings.printKeyNoSpace("escapeDungeon");
			String textLeave = GameContextService.L("Press %1$s to leave", GameContextService.LocalizationDescription.__description__("%1$s is the key text, e.g. \"[B]\"."), new Object[]{key});
			GraphicsUtility.drawCenteredString(g, textLeave, 0, yAt, width);
			
			this.image = image;
			return;
		}
		
		yAt += Utils.uiScale(TOP_PADDING + 16);
		g.setColor(DefinedColors.PanelTitle);
		g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
		GraphicsUtility.drawCenteredString(g, GameContextService.L("Battle in progress"), 0, yAt, width);
		
		yAt += Utils.uiScale(19);
		g.setColor(DefinedColors.PanelTitle);
		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		
		String text = 
				GameContextService.L("%1$s vs %2$s",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the allied army, e.g. \"Verdant Guard\".\n" + 
								"\n" + 
								"%2$s is the name of the enemy army, e.g. \"Gremlin Horde\".\n" + 
								"\n" + 
								"E.g. \"Verdant Guard vs Gremlin Horde\".\n"),
						new Object[]{alliedArmy.nameText,
						enemyArmy.nameText});
		GraphicsUtility.drawCenteredString(g, text, 0, yAt, width);
		
		drawProgressBar(g, alliedArmySize, enemyArmySize);
		
		this.image = image;
	}
	
	private void giveBattleVictoryReward() {
		BattleService battleService = service.battleService;
		MapZone currentZone = service.currentZone;
		NotificationService notificationService = service.notificationService;
		OverworldData overworldData = service.overworldData;
		ReputationService reputationService = service.reputationService;
		
		int enemyArmySize = battleService.getArmySize(battleSummary.enemyArmy);
		
		// The reward needs an empty enemy army and must not have been given before.
		if(0 < enemyArmySize) return;
		
		if(battleRewarded) return;
		
		int reputationGain = Utils.randInt(3, 8);
		
		// If the allied army has no faction in the loaded zone (id <= -1), this falls back to the
		// controlling faction of the current zone's overworld location. If neither exists, the id
		// stays negative.
		int factionId = battleService.getArmyFactionInLoadedZone(battleSummary.alliedArmy);
		
		if(factionId <= -1) {
			OverworldLocation location = overworldData.getOverworldLocation(currentZone);
			if(location != null) {
				Faction faction = location.getControllingFaction();
				if(faction != null) factionId = faction.id;
			}
		}
		
		// The victory notification is sent whether or not a faction was found.
		notificationService.addMessage(GameContextService.L("Victory - Battle Complete!"));
		
		if(factionId != -1) {
			reputationService.addReputation(ReputationActionType.Combat, factionId, LocalizableText.T("Assisting battle"), reputationGain);
		}
		
		// This is set last, so any later EntityDiedEvent stops at the guard above.
		battleRewarded = true;
	}
	
	private void drawProgressBar(Graphics2D g, int side1Size, int side2Size) {

		// For example, allied 6 and enemy 2 give 0.75. With uiScale leaving values unchanged,
		// barWidth is 230 - 8 = 222, so greenWidth rounds 166.5 up to 167.
		double percentGreen = (double)side1Size / ((double)side1Size + side2Size);
		
		int borderSize = Utils.uiScale(4);
		int barHeight = Utils.uiScale(10);
		int barWidth = shape.width - (borderSize * 2);
		int greenWidth = (int)Math.round(barWidth * percentGreen);
		
		// The bar sits at the bottom of the panel, one border size above its lower edge.
		int yAt = shape.height - borderSize - barHeight;
		
		Color enemyColor = new Color(0xb2132a); // TODO move to DefinedColors
		g.setColor(enemyColor);
		
		// Red fills the full width, green then overwrites the left share, and the black outline is
		// drawn last on top of both.
		g.fillRect(borderSize, yAt, barWidth, barHeight);
		
		Color friendlyColor = new Color(0x12a631);
		g.setColor(friendlyColor);
		
		g.fillRect(borderSize, yAt, greenWidth, barHeight);
		
		g.setColor(Color.BLACK);
		g.drawRect(borderSize, yAt, barWidth, barHeight);
		
		
	}
	
	@Override
	public void resize() {
		Main gameStateManager = service.gameStateManager;
		
		int screenWidth = gameStateManager.getScreenWidth();
		
		// Halving the spare screen width centers the panel horizontally, and y stays 0 until
		// relocate moves it.
		int xNew = Utils.half(screenWidth - shape.width);
		
		move(xNew, 0);
		
		// Queuing the update lets the HUD stack recompute heights after this panel moves or
		// changes size.
		GuiManager.Instance.queueHudHeightUpdate();
	}

	@Override
	protected void _draw(Graphics2D g) {
		if(image != null) g.drawImage(image, shape.x, shape.y, null);
	}

	@Override
	public void resetScale() {
		Rectangle shape = this.shape;
		
		shape.width = Utils.uiScale(WIDTH);
		shape.height = Utils.uiScale(HEIGHT);
		
		// After rescaling, the panel redraws at the new size and recenters, since its width
		// changed.
		refresh();
		resize();
	}

	@Override
	public HudHeightOrder getOrder() {
		return HudHeightOrder.FactionBattleHud;
	}

	@Override
	public int getHeight() {
		// The reported height includes the scaled top padding, so the elements below leave that
		// gap.
		int height = Utils.uiScale(TOP_PADDING) + shape.height;
		
		return height;
	}

	@Override
	public void relocate(int heightBefore) {
		// The panel sits one scaled TOP_PADDING below the combined height of the HUD elements
		// ordered before it.
		int yNew = heightBefore + Utils.uiScale(TOP_PADDING);
		
		move(shape.x, yNew);
	}
	
}
