/*
 * Shows one selected skill as a side pane. setSkill stores the skill's description and icon, and
 * refresh paints a cached image with a colored frame, the title, the icon and the wrapped
 * description, then adds a level bar for unlocked skills, a divider, and a scrollable ability tree
 * below. _draw only copies that cached image to the screen, while the level bar and tree are child
 * items rebuilt on every refresh. The event subscriptions made in the constructor queue redraws,
 * which run refresh again, and they are removed when the pane closes. resize picks a dream-mode
 * position or a full-height column.
 */
package dot.gui.sidepanes.skilldetails;

import static dot.GameContextService.L;
import static dot.gui.DefinedFonts.PaneTitle;
import static dot.gui.DefinedFonts.Text16;
import static dalrovel.Utils.half;
import static dalrovel.Utils.uiScale;
import static dalrovel.Utils.uiScaleAlias;
import static dalrovel.graphics.GraphicsUtility.drawPaneBackgroundNoBorder;
import static dalrovel.graphics.GraphicsUtility.drawShadowText;
import static dalrovel.graphics.GraphicsUtility.drawTextArea;
import static dalrovel.graphics.GraphicsUtility.getCompatibleImage;
import static dalrovel.graphics.GraphicsUtility.setRenderingTips;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.skills.SkillData;
import dot.data.skills.SkillTypeData;
import dot.events.PlayerAbilityDiscoveredEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerLevelUpEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.gui.UxClosableElement;
import dot.render.Redrawable;

import dalrovel.StringUtils;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SkillDetailsPane extends UxClosableElement implements ScreenSizeDependent, Redrawable {
	/**
	 * Scaled inset from the left edge for the icon, title and description; subtracted twice when
	 * computing the text wrap width.
	 */
	private final int padding;
	public ScreenInfo info;
	/**
	 * Read by resize and passed to the skill tree, where it disables interaction and shows
	 * undiscovered skills; the layout only changes once resize runs again.
	 */
	public boolean insideDreamMode;

	private GameContextService service;
	private LocalizableText description;
	private BufferedImage icon;
	private SkillTypeData type;
	public SkillData skill;
	/**
	 * Cached render of the pane's static parts; it is null until refresh runs with a skill set,
	 * and _draw skips drawing while it is null.
	 */
	private BufferedImage image;
	private SkillDetailsSkillTree skillDetailsSkillTree;

	public SkillDetailsPane(ScreenInfo info, GameContextService service) {
		// Only x, width and height are scaled; y stays 0, and resize then overwrites the width and
		// height anyway.
		super(new Rectangle(339, 0, 445, 400));
		shape.x = uiScale(shape.x);
		shape.width = uiScale(shape.width);
		shape.height = uiScale(shape.height);

		this.service = service;
		this.info = info;
		this.description = T("");

		this.padding = uiScale(22);

		resize();
		addEventHandlers();
	}

	private void addEventHandlers() {
		// Kept in a list so the close hook unsubscribes exactly the listeners subscribed here.
		var eventListeners = new ArrayList<EventReference>();
		eventListeners.add(new EventReference(PlayerAbilityLearnedEvent.class,
				SkillDetailsPanelInteraction.playerAbilityLearnedEvent(this)));
		eventListeners.add(new EventReference(PlayerAbilityDiscoveredEvent.class,
				SkillDetailsPanelInteraction.playerAbilityDiscoveredEvent(this)));
		eventListeners.add(
				new EventReference(PlayerLevelUpEvent.class, SkillDetailsPanelInteraction.playerLeveledUp(this)));
		eventListeners.add(
				new EventReference(PlayerRecipeLearnedEvent.class, SkillDetailsPanelInteraction.playerRecipeLearned(this)));
		eventListeners.add(new EventReference(SkillExperienceGainedEvent.class,
				SkillDetailsPanelInteraction.experienceGainedEvent(this)));

		for (EventReference eventListener : eventListeners) {
			eventListener.subscribe();
		}

		// Unsubscribing on close stops a closed pane from still queueing redraws.
		onCloseExtend(() -> {
			for (var eventListener : eventListeners) {
				eventListener.unsubscribe();
			}
		});
	}

	@Override
	public void resize() {
		// Dream layout example at scale 1 on a 1920x1080 screen: height = min(1068, 768) = 768, x
		// = 960 - 637 = 323, y = half(1080 - 768) = 156.
		if (insideDreamMode) {
			shape.width = uiScale(320);
			shape.height = Math.min(info.getScreenHeight() - uiScale(12), uiScale(768));

			int xAt = half(info.getScreenWidth()) - uiScale(637);
			int yAt = half(info.getScreenHeight() - shape.height);
			// Clamps the pane to stay on screen when the screen is too narrow for the offset.
			if (xAt < 5) {
				xAt = 5;
			}

			move(xAt, yAt);
			refresh();
			return;
		}

		shape.width = uiScale(320);
		// The normal layout keeps the x set at construction, is pinned to the top, and spans the
		// screen height minus a scaled 24-pixel margin.
		shape.height = info.getScreenHeight() - uiScale(24);

		move(shape.x, 0);

		refresh();
	}

	public void setSkill(SkillData skill) {
		this.skill = skill;
		this.description = skill.descriptionText;
		this.icon = uiScaleAlias(skill.largeIcon);
		this.type = skill.type;

		AbilityBank.instance.getForSkill(skill.key);

		refresh();
	}

	public void refresh() {
		// Before setSkill there is nothing to draw, so the image stays null.
		if (skill == null) {
			return;
		}

		// Children are rebuilt on each refresh so a level bar or tree from the previous skill
		// cannot remain.
		childItems.clear();

		BufferedImage image = getCompatibleImage(shape.width, shape.height, 2);
		Graphics2D g = image.createGraphics();
		setRenderingTips(g);

		drawPaneBackgroundNoBorder(g, shape);

		g.setColor(Color.BLACK);
		// Draws black one-pixel lines on the right and bottom edges, then frames all four edges
		// with a scaled 5-pixel band in the skill's selected color.
		g.drawLine(shape.width - 1, 0, shape.width - 1, shape.height);
		g.drawLine(0, shape.height - 1, shape.width, shape.height - 1);

		var color = skill.getSelectedColor();
		g.setColor(color);

		int width = shape.width;
		int height = shape.height;
		int innerBorder = uiScale(5);

		g.fillRect(0, 0, width, innerBorder);
		g.fillRect(0, height - innerBorder, width, innerBorder);

		g.fillRect(0, 0, innerBorder, height);
		g.fillRect(width - innerBorder, 0, innerBorder, height);

		int yAt = uiScale(12);

		String name = L(skill.nameText);
		// The icon sits at padding + 2 and the title at padding + 47, to its right.
		int xTitle = uiScale(47) + padding;
		int yTitle = uiScale(44) + yAt;
		drawShadowText(g, name, xTitle, yTitle, Color.WHITE, uiScale(PaneTitle));

		if (icon != null) {
			int xIcon = uiScale(2) + padding;
			int yIcon = uiScale(16) + yAt;

			g.drawImage(icon, xIcon, yIcon, null);
		}

		yAt += uiScale(54);

		int textMaxWidth = shape.width - (padding * 2) + 2;

		var description = L(this.description);
		if (StringUtils.stringExists(description)) {
			g.setFont(uiScale(Text16));

			// The first pass draws black text offset by one pixel as a shadow; the light grey pass
			// returns the y below the wrapped text.
			g.setColor(Color.BLACK);
			drawTextArea(g, description, padding + 1, textMaxWidth, yAt + 1, uiScale(18), uiScale(19));

			g.setColor(new Color(0xd3d3d3));
			yAt = drawTextArea(g, description, padding, textMaxWidth, yAt, uiScale(18), uiScale(19));
			yAt += uiScale(4);
		}
		yAt += uiScale(14);

		var isUnlocked = service.playerSkills.isUnlocked(skill);
		if (isUnlocked) {
			// The level bar gets screen coordinates (shape.x and shape.y added), unlike the
			// drawing into the local image. Unlocked skills reserve 80 scaled pixels for it and
			// locked ones 25, and both cases then move back up 10.
			var levelBar = new SkillDetailsLevelBar(service, skill, shape.x + uiScale(19), yAt + shape.y);
			childItems.add(levelBar);
			yAt += uiScale(40);
			yAt += uiScale(40);
		} else {
			yAt += uiScale(25);
		}
		yAt -= uiScale(10);

		BufferedImage lineBreak = ImageBank.instance.getImageUIScaled("ui_linebreak");

		// Centers the divider horizontally.
		int xAt = half(width - lineBreak.getWidth());
		g.drawImage(lineBreak, xAt, yAt, null);

		yAt += uiScale(22);

		g.dispose();
		this.image = image;

		// The tree fills the remaining height below the divider and stops above the bottom border
		// band.
		skillDetailsSkillTree = new SkillDetailsSkillTree(shape.x, shape.y + yAt, shape.width,
				shape.height - yAt - innerBorder, skill, insideDreamMode);
		skillDetailsSkillTree.refresh();
		childItems.add(skillDetailsSkillTree);
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image == null) {
			return;
		}

		g.drawImage(image, shape.x, shape.y, null);
	}

	@Override
	public void redraw() {
		refresh();
	}
}
