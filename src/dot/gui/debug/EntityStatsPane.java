/*
 * Shows a centred debug panel describing one entity, read fresh from the entity's components on
 * every draw rather than cached. _draw paints the background and title, then runs the left-column
 * sections in a fixed order. Each section takes the current y and returns the y to continue from,
 * and _draw adds one 18-unit step between sections. The stats list is drawn in a separate right
 * column that restarts at the top. A section draws nothing and returns y unchanged when its
 * component is null or its list is empty. update only advances the fade, and resize re-centres the
 * panel from screenInfo.
 */
package dot.gui.debug;

import static dot.gui.DefinedColors.PanelBackground;
import static dot.gui.DefinedFonts.Text14;
import static dot.gui.GuiUtils.addExitButtonOld;
import static dot.gui.GuiUtils.drawFade;
import static dot.gui.GuiUtils.drawTitle;
import static dot.gui.GuiUtils.updateFade;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.combat.StatSet;
import dot.data.abilities.MonsterAbilityTracker;
import dot.data.alignment.AlignmentBank;
import dot.data.items.ItemStack;
import dot.data.monsters.Monster;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.gui.Pane;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.mapregion.MapRegion;

import dalrovel.IUpdater;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class EntityStatsPane extends Pane implements ScreenSizeDependent, IUpdater {

	private final Entity entity;
	protected ScreenInfo screenInfo;
	
	public EntityStatsPane(ScreenInfo info, Entity entity) {
		super(new Rectangle(0, 0, uiScale(500), uiScale(500)));
		screenInfo = info;
		alwaysConsumeMouseEvent = true;
		this.entity = entity;
		
		addExitButtonOld(this);
		// Positions the panel once here so it is centred before the first draw, since the
		// rectangle above starts at the origin.
		resize();
	}

	@Override
	public void resize() {
		final int screenWidth = screenInfo.getScreenWidth();
		final int screenHeight = screenInfo.getScreenHeight();

		// Centres horizontally and places the panel 75 scaled units above vertical centre. For
		// example, with a 1920x1080 screen and a 500x500 shape, x = 710 and y = 290 minus
		// uiScale(75).
		final int x = (int) Math.round((screenWidth - shape.width) / 2.0);
		final int y = (int) Math.round((screenHeight - shape.height) / 2.0) - uiScale(75);
		move(x, y);
	}
	
	@Override
	public void update(double delta) {
		fade = updateFade(fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The fade is painted before the panel so the panel appears on top of it.
		drawFade(g, GameContextService.serviceLocator, fade);
		
		g.setColor(PanelBackground);
		g.fill(shape);
		g.setColor(Color.BLACK);
		g.draw(shape);

		String name = entity.getName();
		drawTitle(g, name, shape);
		
		g.setColor(Color.white);
		g.setFont(uiScale(Text14));

		int x = shape.x + uiScale(12);
		int y = shape.y + uiScale(60);
		final int yStep = uiScale(18);
		
		// Each call returns where the next section may begin, so sections stack without knowing
		// each other's heights.
		y = drawBasicStats(g, x, y);
		y += yStep;
		y = drawBehavior(g, x, y);
		y += yStep;
		y = drawItems(g, x, y);
		y += yStep;
		y = drawAbilities(g, x, y);
		y += yStep;
		y = drawStatusEffects(g, x, y);
		y += yStep;
		y = drawInteraction(g, x, y);
		y += yStep;

		// The right column starts 285 scaled units to the right and resets y to the same top line
		// as the left column.
		x = shape.x + uiScale(12) + uiScale(285);
		y = shape.y + uiScale(60);

		y = drawStats(g, x, y);
	}

	/**
	 * Lists active effects by name, adding the remaining turns for turn-based effects, e.g. "Name
	 * (3)". Returns y one step below the last row, so with the caller's extra step a blank row
	 * separates it from the next section.
	 */
	private int drawStatusEffects(Graphics2D g, int x, int y) {
		final StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
		if (statusEffectComponent == null) return y;
		
		ArrayList<ActiveStatusEffect> activeStatusEffects = statusEffectComponent.activeStatusEffects.getList();
		if (activeStatusEffects.isEmpty()) return y;
		
		final int yStep = uiScale(18);
		
		g.drawString("[Status Effects]", x, y);
		y += yStep;
		
		for (ActiveStatusEffect statusEffect : activeStatusEffects) {
			if (statusEffect instanceof TurnActiveStatusEffect turnActiveStatusEffect) {
				g.drawString(statusEffect.name + " (" + turnActiveStatusEffect.turns + ")", x, y);
			}
			else {
				g.drawString(statusEffect.name, x, y);
			}
			y += yStep;
		}
		
		return y;
	}

	private int drawInteraction(Graphics2D g, int x, int y) {
		final PlayerInteractionComponent playerInteractionComponent = entity.playerInteractionComponent;
		if (playerInteractionComponent == null) return y;
		
		ArrayList<ConditionalImmediateEffect> conditionalEffects = playerInteractionComponent.conditionalEffects;
		if (conditionalEffects.isEmpty()) return y;
		
		final int yStep = uiScale(18);

		g.drawString("[Interaction]", x, y);
		y += yStep;
		
		for (ConditionalImmediateEffect conditionalEffect : conditionalEffects) {
			// Graphics2D.drawString does not break on newlines, so each effect's multi-line text
			// is split and each line gets its own row.
			List<String> lines = conditionalEffect.toString().lines().toList();
			for (String line : lines) {
				g.drawString(line, x, y);
				y += yStep;
			}
		}
		
		return y;
	}

	/**
	 * Prints each stat name with its total, in the right column. Returns y one step below the last
	 * row. If every total is zero, only the header is drawn.
	 */
	private int drawStats(Graphics2D g, int x, int y) {
		final StatsComponent statsComponent = entity.statsComponent;
		if (statsComponent == null) return y;

		Set<Entry<String, StatSet>> stats = entity.statsComponent.statSets.entrySet();
		if (stats.isEmpty()) return y;

		final int yStep = uiScale(18);
		final int xValueShift = uiScale(140);
		
		g.drawString("[Stats]", x, y);
		y += yStep;
		
		// DecimalFormat with default grouping and at most two fraction digits, e.g. 1234.567
		// becomes "1,234.57" in an English locale.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		
		// Sorting by key gives an alphabetical, stable order whatever the map's own iteration
		// order is.
		final List<Entry<String, StatSet>> items = stats.stream().sorted(Entry.comparingByKey()).toList();
		for (var item : items) {
			double total = statsComponent.getTotal(item.getKey());
			if (total == 0) continue;
			
			String value = "";
			// Totals strictly between -1 and 1 are shown as rounded percentages, e.g. 0.256
			// becomes round(25.6) = "26%" and -0.5 becomes "-50%". A value of 1.5 is shown as
			// "1.5".
			if (Math.abs(total) < 1) {
				value = (int) Math.round((total * 100)) + "%";
			}
			else {
				value = "" + df.format(total);
			}
						
			String key = item.getKey();
			g.drawString(key, x, y);
			g.drawString(value, x + xValueShift, y);
			y += yStep;
		}
		
		return y;
	}

	/**
	 * Lists each ability key with its cooldown, skipping trackers that have no ability. Returns
	 * the y of the last drawn row, which is the header's own row if every tracker was skipped. The
	 * caller's step then places the next section directly below.
	 */
	private int drawAbilities(Graphics2D g, int x, int y) {
		final CreatureComponent creatureComponent = entity.monsterComponent;
		if (creatureComponent == null) return y;

		ArrayList<MonsterAbilityTracker> abilities = creatureComponent.abilities;
		if (abilities.isEmpty()) return y;
		
		final int yStep = uiScale(18);
		
		g.drawString("[Abilities]", x, y);
		y += yStep;
		
		for (MonsterAbilityTracker ability : abilities) {
			if (ability.ability == null) continue;
						
			g.drawString(ability.ability.key + " (" + ability.cooldown + ")", x, y);
			y += yStep;
		}
		
		return y - yStep;
	}

	/**
	 * Lists the items held by the death component as "amount name", e.g. "3 Arrow". Subtracting
	 * the final step makes the caller's added step place the next section directly under the last
	 * item.
	 */
	private int drawItems(Graphics2D g, int x, int y) {
		final DeathComponent dropItemsOnDeathComponent = entity.deathComponent;
		if (dropItemsOnDeathComponent == null) return y;

		ArrayList<ItemStack> items = dropItemsOnDeathComponent.items.items;
		if (items.isEmpty()) return y;
		
		final int yStep = uiScale(18);
		
		g.drawString("[Items]", x, y);
		y += yStep;
		
		for (ItemStack item : items) {
			g.drawString(item.amount + " " + item.itemData.name, x, y);
			y += yStep;
		}
		
		return y - yStep; // remove last 
	}
	
	/**
	 * Labels are drawn at x and most values at x + 110. Brain values that are neither entities nor
	 * null are drawn at x + 140 instead. "Default Speed" is always drawn once the component
	 * exists.
	 */
	private int drawBehavior(Graphics2D g, int x, int y) {
		final MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null) return y;
		
		final int yStep = uiScale(18);
		final int xValueShift = uiScale(110);
		final int xBrainShift = uiScale(140);
		
		g.drawString("[Behavior]", x, y);
		y += yStep;

		if (mapBehaviorComponent.behavior != null) {
			g.drawString("State", x, y);
			g.drawString("" + mapBehaviorComponent.behavior.getCurrentState(), x + xValueShift, y);
			y += yStep;
		}

		AlignmentComponent alignmentComponent = entity.alignmentComponent;
		if (alignmentComponent != null) {
			g.drawString("Neutral", x, y);
			g.drawString("" + alignmentComponent.isNeutral, x + xValueShift, y);
			y += yStep;
		}
		

		if (mapBehaviorComponent.wanderArea != null) {
			g.drawString("Wander Area", x, y);
			g.drawString("" + mapBehaviorComponent.wanderArea.toString(), x + xValueShift, y);
			y += yStep;
		}
		
		g.drawString("Default Speed", x, y);
		g.drawString("" + mapBehaviorComponent.speed, x + xValueShift, y);
		y += yStep;
	
		BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
		// With no behaviour data, or an empty set of it, the method returns here. The [Render]
		// block is then not drawn, and the returned y is one step below the last row instead of on
		// it.
		if (behaviorData == null) return y;
		
		Set<Entry<String, Object>> items = behaviorData.getList();
		if (items.isEmpty()) return y;
		
		// The extra step leaves one blank row between the behaviour rows and the [Brain] header.
		y += yStep;
		g.drawString("[Brain]", x, y);
		y += yStep;
		
		for (Entry<String, Object> item : items) {
			g.drawString(item.getKey(),  x, y);
			
			final Object val = item.getValue();
	
			// Entity values are shown by Id, and null is written out explicitly, so the toString
			// call below only ever sees a non-null value.
			if (val instanceof Entity ent) {
				g.drawString("Entity " + ent.Id,  x + xValueShift, y);
			}
			else if (val == null) {
				g.drawString("null",  x + xValueShift, y);
			} else {
				g.drawString(item.getValue().toString(),  x + xBrainShift, y);
			}
			
			y += yStep;
		}
		
		if (entity.imageRenderComponent != null) {
			y += yStep;
			g.drawString("[Render]", x, y);
			y += yStep;
			
			g.drawString("offsetX", x, y);
			g.drawString("" + entity.imageRenderComponent.imageOffset.x, x + xValueShift, y);	
			y += yStep;

			g.drawString("offsetY", x, y);
			g.drawString("" + entity.imageRenderComponent.imageOffset.y, x + xValueShift, y);
			y += yStep;
		}
		
		// Returns the y of the last drawn row, matching drawItems and drawAbilities.
		return y - yStep;
	}

	/**
	 * Draws the [General] block of identity, location, life, energy, sight and alignment rows,
	 * each shown only when its component is present. Returns y one step below the last row.
	 */
	private int drawBasicStats(Graphics2D g, int xAt, int yAt) {
		final int yStep = uiScale(18);
		final int xValueShift = uiScale(110);
		
		g.drawString("[General]", xAt, yAt);
		yAt += yStep;
		
		g.drawString("Id", xAt, yAt);
		g.drawString("" + entity.Id, xAt + xValueShift, yAt);
		yAt += yStep;
		
		if (entity.monsterComponent != null) {
			g.drawString("Type", xAt, yAt);
			g.drawString(entity.monsterComponent.monster.key, xAt + xValueShift, yAt);
			yAt += yStep;
		}
		if (entity.featureComponent != null) {
			g.drawString("Feature", xAt, yAt);
			g.drawString(entity.featureComponent.feature.key, xAt + xValueShift, yAt);
			yAt += yStep;
		}
		if (entity.npcComponent != null) {
			if (entity.npcComponent.source != null) {
				g.drawString("Role", xAt, yAt);
				g.drawString(entity.npcComponent.source.key, xAt + xValueShift, yAt);
				yAt += yStep;
			}
		}
		
		yAt = drawPhysique(g, xAt, yAt);
		
		// Only the first region in the list is shown, as its x and y.
		ArrayList<MapRegion> regions = entity.mapSpatialComponent.regions;
		if (regions.size() > 0) {
			MapRegion region = regions.get(0);
			g.drawString("Region 1", xAt, yAt);
			g.drawString(region.x + ", " + region.y, xAt + xValueShift, yAt);
			yAt += yStep;
		}
		
		Vector2D position = entity.mapSpatialComponent.position;
		if (position != null) {
			g.drawString("Position", xAt, yAt);
			g.drawString(position.x + ", " + position.y, xAt + xValueShift, yAt);
			yAt += yStep;
		}

		if (entity.lifeComponent != null) {
			g.drawString("Life", xAt, yAt);
			g.drawString(entity.lifeComponent.getLife() + "/" + entity.lifeComponent.getTotalLife(), xAt + xValueShift, yAt);
			yAt += yStep;
		}
		if (entity.energyComponent != null) {
			g.drawString("Energy", xAt, yAt);
			g.drawString(entity.energyComponent.getEnergy() + "/" + entity.energyComponent.getTotalEnergy(), xAt + xValueShift, yAt);
			yAt += yStep;
		}
		if (entity.lineOfSightComponent != null) {
			g.drawString("View Distance", xAt, yAt);
			g.drawString("" + entity.lineOfSightComponent.viewDistance_tiles, xAt + xValueShift, yAt);
			yAt += yStep;
		}
		if (entity.alignmentComponent != null) {
			// Resolves the alignment id to a name by scanning every alignment in the bank for a
			// matching id. It shows "Unknown" when none matches.
			String alignment = 
				AlignmentBank.instance.items.values()
				.stream()
				.filter(x -> entity.alignmentComponent.alignment == x.id)
				.map(x -> x.name)
				.findFirst()
				.orElse("Unknown");
			
			g.drawString("Alignment", xAt, yAt);
			g.drawString("" + alignment, xAt + xValueShift, yAt);
			yAt += yStep;
						
			String hateName = "None";
			byte hateAlign = entity.alignmentComponent.hatefulTowardsAlignment;
			// A negative hateful alignment (e.g. -1) means none, so "None" is shown without a
			// lookup.
			if (hateAlign > -1) {
				hateName = 
					AlignmentBank.instance.items.values()
					.stream()
					.filter(x -> hateAlign == x.id)
					.map(x -> x.name)
					.findFirst()
					.orElse("Unknown");
			}
			
			g.drawString("Hateful Towards", xAt, yAt);
			g.drawString("" + hateName, xAt + xValueShift, yAt);
			yAt += yStep;			
		}
		
		final CreatureComponent monsterComponent = entity.monsterComponent;
		if (monsterComponent != null) {
			final Monster monster = monsterComponent.monster;
			if (monster != null) {
				g.drawString("Alignment Type", xAt, yAt);
				g.drawString("" + monster.alignment, xAt + xValueShift, yAt);
				yAt += yStep;
				
				g.drawString("Tags", xAt, yAt);
				g.drawString("" + monster.tags.toString(), xAt + xValueShift, yAt);
				yAt += yStep;
			}
		}
		
		return yAt;
	}
	
	/**
	 * Chooses the physique key from the NPC component first, then from the sprite body. An NPC
	 * with neither shows "Not Set", while a non-NPC with neither gets no row at all. Returns y
	 * advanced by one step only if a row was drawn.
	 */
	private int drawPhysique(Graphics2D g, int x, int y) {
		final int yStep = uiScale(18);
		final int xValueShift = uiScale(110);
		String physique = null;
		
		if (entity.npcComponent != null) {
			if (entity.npcComponent.physique != null) {
				physique = entity.npcComponent.physique.key;
			}
		}
		
		if (physique == null) {
			if (entity.spriteBodyComponent != null) {
				if (entity.spriteBodyComponent.physique != null) {
					physique = entity.spriteBodyComponent.physique.key;
				}
			}
		}

		if (physique == null && entity.npcComponent != null) {
			physique = "Not Set";
		}
		
		if (physique != null) {
			g.drawString("Physique", x, y);
			g.drawString(physique, x + xValueShift, y);
			y += yStep;
		}
		
		return y;
	}
}
