/*
 * Gates an ability on an entity's stat total reaching a possibly fractional amount, and shows the
 * requirement through the stat type's own formatted text. For attunement stats it also draws a row
 * with a count and one icon per required point. check reads the given entity, while
 * drawRequirement reads the global player. The text methods return null, and drawing returns the
 * unchanged y, when the stat key is not registered.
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

public class HasStatRequirement extends Requirement {
	private static final long serialVersionUID = 1L;
	public final double amount;
	public final String statKey;

	public HasStatRequirement(String statKey, double amount) {
		super("HasStat");
		this.statKey = statKey;
		this.amount = amount;
	}

	@Override
	public String getTooltipText() {
		StatModifierType stat = StatModifierTypes.instance.getSafe(statKey);
		if (stat == null) {
			// An unknown stat key yields no tooltip text rather than an error.
			return null;
		}
		return stat.getFormattedText(amount,true,false);
	}

	@Override
	public LocalizableText getTooltipTextText() {
		StatModifierType stat = StatModifierTypes.instance.getSafe(statKey);
		if (stat == null) {
			return null;
		}
		return stat.getFormattedTextText(amount,true,false);
	}

	@Override
	public boolean check(GameContextService services, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = services.notificationService;
		if (statKey == null) {
			return false;
		}
		double hasAmount = entity.statsComponent.getTotal(statKey);
		boolean hasStat;
		// -1 is a sentinel meaning any positive total passes; any other amount is a minimum, e.g.
		// amount 1.5 passes at 1.5 and fails at 1.4.
		if (amount == -1) {
			hasStat = hasAmount > 0;
		} else {
			hasStat = hasAmount >= amount;
		}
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
		// The colour compares against the fractional amount, while the shown count and the icon
		// loop use amount truncated to int. For example, amount 2.5 with a total of 2 shows a red
		// "2/2" and two full icons.
		if (playerHas < amount) {
			numberColor = DefinedColors.FailRed;
		}
		// @formatter:off
		ColoredStringLine text = GameContextService.C(
				"[color:TooltipText,font:Text16;A]Requires Attunement\n" +
				"([color:number,font:Text15]%1$s/%2$s[format:A])\n",
				Map.of("number", numberColor),
				(int) playerHas,
				(int) amount);
		// @formatter:on
		GraphicsUtility.drawStringScaled(g, text, xAt, yAt);
		yAt += Utils.uiScale(21);
		int iconPadding = Utils.uiScale(5);
		int iconYAdjust = -Utils.uiScale(16);
		Composite oldComposite = g.getComposite();
		// Icons past the player's total are drawn with the faded composite, which stays set until
		// it is restored after the loop.
		for (int i = 1, icons = (int) amount; i <= icons; i++) {
			if (i > playerHas) {
				g.setComposite(ImageRender.alphaComposite);
			}
			g.drawImage(icon, xAt, yAt + iconYAdjust, null);
			xAt += icon.getWidth() + iconPadding;
		}
		// When the row is drawn, the returned y ends 56 scaled units lower than on entry.
		yAt += Utils.uiScale(11);
		g.setComposite(oldComposite);
		return yAt;
	}

}
