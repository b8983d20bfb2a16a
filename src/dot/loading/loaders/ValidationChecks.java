/*
 * Runs as a loading step that checks the loaded game data and stops the load by throwing. It first
 * confirms that every stat listed in DefinedStatModifiers was fully loaded into StatModifierTypes.
 * Only when GameSettings.checkRequirements is set does it then ask each bank, and each dungeon and
 * overworld interaction that implements IHasRequirements, to check its requirements.
 */
package dot.loading.loaders;

import dot.data.Bank;
import dot.data.DefinedStatModifiers;
import dot.data.DungeonInteractions;
import dot.data.OverworldInteractions;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.services.IHasRequirements;
import dot.services.RequirementMissingException;

import dalrovel.ISubscribes;

import java.util.ArrayList;
import java.util.Collection;

public class ValidationChecks implements Loadable {

	@Override
	public String getDescription() {
		return JavaScanner.M("Finalizing");
	}

	@Override
	public void start(LoadingContext context) {

		ensureDefinedStatsExist();

		if (GameSettings.checkRequirements) {
			try {
				checkRequirements();
			} catch (RequirementMissingException e) {
				System.out.println("Missing requirement");
				// Rethrows after printing, so a missing requirement still aborts the load rather
				// than being swallowed.
				throw e;
			}
		}
	}

	private void checkRequirements() {

		ArrayList<Bank<?, ?>> bankList = Bank.bankList;
		for (Bank<?, ?> bank : bankList) {
			bank.checkRequirements();
		}

		Collection<ISubscribes> dungeonInteractions = DungeonInteractions.instance.map.values();
		for (ISubscribes item : dungeonInteractions) {
			if (item instanceof IHasRequirements hasRequirements) {
				hasRequirements.checkRequirements();
			}
		}

		Collection<ISubscribes> overworldInteractions = OverworldInteractions.instance.map.values();
		for (ISubscribes item : overworldInteractions) {
			if (item instanceof IHasRequirements hasRequirements) {
				hasRequirements.checkRequirements();
			}
		}
	}

	private void ensureDefinedStatsExist() {
		ArrayList<StatModifierType> definedStats = DefinedStatModifiers.getList();
		for (StatModifierType definedStat : definedStats) {
			// A null from getSafe means the stat was never loaded, and a description containing
			// "(fix)" counts as only partly loaded; either case throws at the first bad stat.
			StatModifierType stat = StatModifierTypes.instance.getSafe(definedStat.key);
			if (stat == null) {
				throw new RuntimeException("Stat check failed. Stat " + definedStat.key + " has not been loaded.");
			} else if (stat.description.contains("(fix)")) {
				throw new RuntimeException("Stat check failed. Stat " + definedStat.key + " has only been partial loaded.");
			}
		}
	}
}
