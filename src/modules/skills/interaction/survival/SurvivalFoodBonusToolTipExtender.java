/*
 * Adds a green tooltip line for raw food once the living_off_the_land ability is unlocked, and
 * returns the y position below what it drew.
 */
package modules.skills.interaction.survival;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.ItemToolTipExtender;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;

import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;

public class SurvivalFoodBonusToolTipExtender extends ItemToolTipExtender {

	private final GameContextService service;

	public SurvivalFoodBonusToolTipExtender(GameContextService service) {
		super("SurvivalFoodBonusToolTipExtender");
		this.service = service;
	}

	@Override
	public int draw(Graphics2D g, ItemStack item, int yAt) {
		// only care about raw food
		if (!item.isType("raw_food")) {
			// Returning yAt unchanged tells the caller that nothing was drawn.
			return yAt;
		}

		if (!service.playerAbilities.isAbilityUnlocked("living_off_the_land")) {
			return yAt;
		}

		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(Color.green);
		// yAt is advanced by one scaled 18-pixel line before the text is drawn, so the text sits
		// below earlier content and the returned value marks where the next line should start.
		g.drawString(L("+3 turns (Living off the Land)"), Utils.uiScale(24),
				yAt += Utils.uiScale(18));

		return yAt;
	}

}
