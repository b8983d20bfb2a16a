/*
 * Gates an ability on a stat total reaching a required count, and reports that count in tooltips
 * and in a drawn attunement row. The text methods read the global player's stat total, while check
 * reads the entity it is given, so the two can differ when the entity is not the player. check,
 * hasCustomToolTipRendering and drawRequirement all key off statKey. The drawn row appears only
 * when the stat type is registered, is flagged as attunement and has a loadable icon.
 */
package dot.data.requirements;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityData;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.render.systems.ImageRender;

import dalrovel.Utils;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

public class HasRealmInsightRequirement extends Requirement {
	private static final long serialVersionUID = 1L;
	public final int amount;
	public final String statKey;
	private final String source;
	/**
	 * Built once from source in the constructor so the localized tooltip can pass it as an already
	 * localizable argument.
	 */
	private final LocalizableText sourceText;

	public HasRealmInsightRequirement(String statKey, int amount, String source) {
		super("HasRealmInsight");
		this.statKey = statKey;
		this.amount = amount;
		this.source = source;
		this.sourceText = LocalizableText.T(source);
	}

	@Override
	public String getTooltipText() {
		var services = GameContextService.serviceLocator;
		Entity player = services.player;
		// Truncates the stat total to a whole number for display, e.g. a total of 2.7 shows as 2.
		int hasAmount = (int) player.statsComponent.getTotal(statKey);
		String sourcesCount = hasAmount + "/" + amount;
		return source + " insight" + " (" + sourcesCount
				+ " unique sources)";
	}


	@Override
	public LocalizableText getTooltipTextText() {
		var services = GameContextService.serviceLocator;
		Entity player = services.player;
		int hasAmount = (int) player.statsComponent.getTotal(statKey);
		//		@formatter:off
		LocalizableText text = LocalizableText.T(
				"%1$s insight (%2$s/%3$s unique sources)",
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the source of the insight, e.g. "Tyros".

						%2$s is the number of insights player already has, e.g. "2".

						%3$s is the required number of insights, e.g. "3".

						E.g. "Tyros insight (2/3 unique sources)".
						"""),
				sourceText,
				hasAmount,
				amount);
		//	@formatter:on
		return text;
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = services.notificationService;
		if (statKey == null) {
			return false;
		}
		double hasAmount = entity.statsComponent.getTotal(statKey);
		boolean hasStat;
		// An amount of -1 means any positive total passes; otherwise the total must reach amount,
		// e.g. a total of 3 with amount 3 passes and a total of 2 fails.
		if (amount == -1) {
			hasStat = hasAmount > 0;
		} else {
			hasStat = hasAmount >= amount;
		}
		// A failing check posts the localized tooltip as an invalid-action notice only when the
		// caller asks for messages.
		if (!hasStat && showMessage) {
			notificationService.addMessage(GameContextService.L("Requires %1$s", getTooltipTextText()),
					NotificationType.InvalidAction);
		}
		return hasStat;
	}

	@Override
	public boolean hasCustomToolTipRendering() {
		StatModifierType stat = StatModifierTypes.instance.getSafe(statKey);
		if (stat == null) {
			return false;
		}
		return stat.isAttunement;
	}

	@Override
	public int drawRequirement(Graphics2D g, int yAt) {
		var services = GameContextService.serviceLocator;
		Entity player = services.player;
		StatModifierType stat = StatModifierTypes.instance.getSafe(statKey);
		// Each early return hands back yAt unchanged, so the caller's layout does not move when
		// nothing is drawn.
		if (stat == null) {
			return yAt;
		}
		if (!stat.isAttunement) {
			return yAt;
		}
		String iconKey = stat.icon;
		if (iconKey == null) {
			return yAt;
		}
		BufferedImage icon = ImageBank.instance.getImageUIScaledAliasSafe(iconKey);
		if (icon == null) {
			return yAt;
		}
		int xAt = Utils.uiScale(12);
		yAt += Utils.uiScale(24);
		double playerHas = player.statsComponent.getTotal(statKey);
		Color numberColor = DefinedColors.SuccessGreen;
		// Red marks a count below the requirement; an equal or higher count stays green.
		if (playerHas < amount) {
			numberColor = DefinedColors.FailRed;
		}
		// @formatter:off
		ColoredStringLine text = GameContextService.C(
				"[color:TooltipText,font:Text16;A]Requires Attunement\n" +
				"([color:number,font:Text15]%1$s/%2$s[format:A])\n",
				Map.of("number", numberColor),
				(int) playerHas,
				amount);
		// @formatter:on
		GraphicsUtility.drawStringScaled(g, text, xAt, yAt);
		yAt += Utils.uiScale(21);
		int iconPadding = Utils.uiScale(5);
		int iconYAdjust = -Utils.uiScale(16);
		Composite oldComposite = g.getComposite();
		// Draws one icon per required point from left to right. Once i passes the player's total,
		// the faded composite is set and stays for every later icon, e.g. amount 3 with a total of
		// 2 draws two normal icons and one faded one.
		for (int i = 1, icons = amount; i <= icons; i++) {
			if (i > playerHas) {
				g.setComposite(ImageRender.alphaComposite);
			}
			g.drawImage(icon, xAt, yAt + iconYAdjust, null);
			xAt += icon.getWidth() + iconPadding;
		}
		yAt += Utils.uiScale(11);
		// Restores the composite saved before the loop so that later tooltip drawing is not faded.
		g.setComposite(oldComposite);
		// When the row is drawn, the returned y sits 24 + 21 + 11 scaled units below the input.
		return yAt;
	}

}
