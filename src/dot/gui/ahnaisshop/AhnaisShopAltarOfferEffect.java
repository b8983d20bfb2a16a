/*
 * Applies the three altar rewards once an offer has been paid for. Each static method takes the
 * services it needs from the shared game context and grants its reward. It then reports the reward
 * with a notification and a sound, and increments that offer's purchase counter in global data.
 * The pane reads these counters to raise the next price, so each method must bump its own counter
 * once per purchase.
 */
package dot.gui.ahnaisshop;

import static dot.GameContextService.L;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.skills.XpChart;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;
import dot.services.data.GlobalDataService;
import dot.sound.SoundService;

import dalrovel.Utils;

public class AhnaisShopAltarOfferEffect {

	public static void wisdom(GameContextService service) {

		final GlobalDataService globalDataService = service.globalDataService;
		final NotificationService notificationService = service.notificationService;
		final PlayerExperienceService playerExperienceService = service.playerExperienceService;
		final SoundService soundService = service.soundService;

		// The reward is this fixed 50 plus a tenth of the experience span of the player's current
		// wisdom level.
		double baseXp = 50;

		int wisdomLevel = service.playerSkills.wisdom;
		int nextLevelXp = XpChart.GetNextLevelXp(wisdomLevel);
		// The threshold of the previous level is where the current level begins, so the difference
		// is the width of the current level; e.g. thresholds 1000 and 1500 give 500, a level share
		// of 50 and a total of 100.
		int currentLevelXp = XpChart.GetNextLevelXp(wisdomLevel - 1);
		int differenceXp = nextLevelXp - currentLevelXp;

		double levelXp = differenceXp * .1;

		double totalXp = baseXp + levelXp;
		// The rounded text is only for the message; the unrounded total is what gets granted
		// below.
		String textTotalXp = Utils.displayRound(totalXp, 100);

		final String text = L("Received %1$s wisdom.",
				GameContextService.LocalizationDescription.__description__("%1$s is the amount of wisdom, e.g. \"59.1\".\nE.g. \"Received 59.1 wisdom.\".\n"),
				textTotalXp);

		notificationService.addMessage(text, NotificationType.Special);
		soundService.playSound("special_click_12");

		playerExperienceService.gainWisdom(totalXp, T("Altar of Ahnais"), T("Altar of Ahnais"));

		// Counting this purchase raises the wisdom price that the pane computes on its next
		// refresh.
		int wisdomCount = globalDataService.getInt(AhnaisShopPane.WISDOM_COUNT_KEY, 0);
		globalDataService.setData(AhnaisShopPane.WISDOM_COUNT_KEY, wisdomCount + 1);
	}

	public static void gold(GameContextService service) {

		final GlobalDataService globalDataService = service.globalDataService;
		final NotificationService notificationService = service.notificationService;
		final SoundService soundService = service.soundService;
		final PlayerInventory playerInventory = service.playerInventory;

		final int amount = 200;
		playerInventory.addItem("gold", amount);

		// Each counted gold purchase adds 10 oaths to the next gold price.
		int goldCount = globalDataService.getInt(AhnaisShopPane.GOLD_COUNT_KEY, 0);
		globalDataService.setData(AhnaisShopPane.GOLD_COUNT_KEY, goldCount + 1);

		final String text = L("Received %1$s gold",
				GameContextService.LocalizationDescription.__description__("%1$s is the amount of gold, e.g. \"200\".\nE.g. \"Received 200 gold\".\n"), amount);
		notificationService.addMessage(text, NotificationType.Special);
		soundService.playSound("coins_15");

	}

	public static void health(GameContextService service) {

		final GlobalDataService globalDataService = service.globalDataService;
		final NotificationService notificationService = service.notificationService;
		final Entity player = service.player;
		final StatsComponent playerStats = service.player.statsComponent;
		final RefreshStatsService refreshStatsService = service.refreshStatsService;
		final SoundService soundService = service.soundService;

		// The increase goes to the stat's base value rather than being added as a separate
		// modifier.
		StatSet maximumHealthSet = playerStats.get(DefinedStatModifiers.MaximumHealth);
		double baseHealth = maximumHealthSet.base;
		baseHealth += 1;

		playerStats.setBase(DefinedStatModifiers.MaximumHealth, baseHealth);
		// Refreshing recomputes the player's stats from their sets, so the new base is reflected
		// right away.
		refreshStatsService.refreshStats(player);
		notificationService.addMessage(L("Gained +1 maximum health"), NotificationType.Special);
		soundService.playSound("special_click_12");

		// A running total of bought health is kept in global data apart from the stat itself; a
		// missing entry starts at zero.
		Integer baseHealthBonus = globalDataService.getData("base_health_bonus", Integer.class);
		if (baseHealthBonus == null) {
			baseHealthBonus = 0;
		}

		Integer previousHealthBonus = baseHealthBonus;

		baseHealthBonus += 1;
		globalDataService.setData("base_health_bonus", baseHealthBonus);

		// This counter drives the health price and is separate from the bonus total above.
		int healthCount = globalDataService.getInt(AhnaisShopPane.HEALTH_COUNT_KEY, 0);
		globalDataService.setData(AhnaisShopPane.HEALTH_COUNT_KEY, healthCount + 1);
	}
}
