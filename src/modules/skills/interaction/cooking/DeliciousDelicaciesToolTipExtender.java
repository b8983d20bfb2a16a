/*
 * Appends two green lines to a food item's tooltip when four things hold: the player has a
 * positive FoodRegenBonus, has unlocked delicious_delicacies, and the item is tagged "multi", the
 * same tag CookingRegenBonus checks. draw returns the y position for whatever is drawn next,
 * unchanged when nothing is drawn.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.data.ItemToolTipExtender;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;

import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;

public class DeliciousDelicaciesToolTipExtender extends ItemToolTipExtender {
	private final GameContextService service;

	public DeliciousDelicaciesToolTipExtender(GameContextService service) {
		super("DeliciousDelicaciesToolTipExtender");
		this.service = service;
	}

	@Override
	public int draw(Graphics2D g, ItemStack item, int yAt) {
		if(!item.isFood())
			return yAt;
		var foodRegenBonus = service.player.statsComponent.getTotal("FoodRegenBonus");
		if(foodRegenBonus <= 0)
			return yAt;
		if(!service.playerAbilities.isAbilityUnlocked("delicious_delicacies"))
			return yAt;
		if(!item.itemData.tags.contains("multi"))
			return yAt;

		// Each line moves yAt down 18 scaled units before drawing, so at scale 1 a yAt of 100
		// returns 136. The amount shown is fixed text rather than the stat value.
		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(Color.green);
		//i18n: Item description
		g.drawString(GameContextService.L("Delicious Delicacies"), Utils.uiScale(12), yAt += Utils.uiScale(18));
		//i18n: Item description
		g.drawString(GameContextService.L("+0.25 health per turn"), Utils.uiScale(24), yAt += Utils.uiScale(18));
		return yAt;
	}
}
