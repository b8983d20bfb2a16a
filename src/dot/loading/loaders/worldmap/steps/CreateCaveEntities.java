/*
 * Creates a dungeon for each cave placement in the context, splitting them randomly into roughly
 * half forest caves and the rest heat caves, and locks faction influence at each cave position
 * instead of adding an influence structure. Each name is a base name taken out of a per-call copy
 * of a fixed list, so no base name repeats within one run while the list lasts. The base name is
 * wrapped in a suffix pattern chosen by weight in caveNameText. The weights are turned into
 * cumulative sums once, in the static initializer, before caveNameText can use them.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class CreateCaveEntities extends CreateOverworldStep {
	private static final long serialVersionUID = 7553809013834136870L;

	@Override
	public String getDescription() {
		return JavaScanner.M("creating caves");
	}

	@Override
	public String getKey() {
		return "create_cave_entities";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		GameContextService service = context.service;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

		ArrayList<String> caveNameList = getCaveNameList();
		ArrayList<CreateOverworldPlacement> caveList = new ArrayList<>(context.caves);
		int caveCount = caveList.size();

		int forestCaveCount = Utils.weightedRound(caveCount * .5);
		// Whatever stays in caveList becomes the heat caves below, so the split relies on this
		// call leaving only the caves it did not choose.
		ArrayList<CreateOverworldPlacement> forestCaves = Utils.randomItemsAndRemove(caveList, forestCaveCount);
		for (CreateOverworldPlacement cave : forestCaves) {
			// Names are taken out of the working copy, so two caves in one run never share a base
			// name; what happens once the list is used up rests with Utils.
			String name = Utils.randomItemAndTakeOut(caveNameList);
			LocalizableText nameText = caveNameText(name);

			WorldMapUtil.addDungeon(context, cave.position, "cave_forest", nameText, false, "overworld_cave");
			factionInfluenceService.lockInfluence(cave.position);
		}

		ArrayList<CreateOverworldPlacement> heatCaves = caveList;
		for (CreateOverworldPlacement cave : heatCaves) {
			String name = Utils.randomItemAndTakeOut(caveNameList);
			LocalizableText nameText = caveNameText(name);

			WorldMapUtil.addDungeon(context, cave.position, "cave_heat", nameText, false, "overworld_cave");
			factionInfluenceService.lockInfluence(cave.position);
		}
	}

	// Caves
	private static final ArrayList<String> caveNames = Utils.arrayListOf("Alamis", "Alastead", "Alrich", "Ammouth",
			"Amville", "Amvons", "Ashfield", "Asrane", "Avonman", "Barrholm", "Barrwater", "Battlepar", "Beauwood",
			"Beaverland", "Bellree", "Bexlam", "Bighold", "Birmer", "Blackrock", "Blainnet", "Brimheller", "Brismouth",
			"Caleree", "Carigher", "Chatlams", "Chatscoln", "Claremont", "Clerval", "Clifflis", "Clintara", "Conmeda",
			"Crossshire", "Danholm", "Dartmoth", "Dartthon", "Daymis", "Deadrock", "Dendel", "Dissomin", "Dordosa",
			"Dorroy", "Durfolk", "Emsheller", "Esnora", "Galnola", "Gretnet", "Hanbury", "Hanhill", "Hardrock",
			"Harheller", "Hasham", "Hatdare", "Hereby", "Hinggate", "Hingwich", "Hudcester", "Kanator", "Kerromeda",
			"Lamtara", "Leewell", "Linmar", "Linrath", "Lonstone", "Macafield", "Magcester", "Magshall", "Mantry",
			"Marrich", "Mayvern", "Menscaster", "Midaster", "Minthatch", "Molton", "Monkher", "Nanford", "Neecaster",
			"Outswell", "Readdare", "Repenthon", "Ridgesard", "Riverrood", "Rugmouth", "Runefeld", "Savage",
			"Shaubriand", "Shepids", "Sherset", "Shipcaster", "Softrock", "Soundless", "Stanton", "Stonepar", "Sudree",
			"Sufcook", "Sundergue", "Surbrook", "Sursor", "Tammeda", "Teal", "The Wasted", "Tiverdare", "Tolberg",
			"Torsack", "Trowin", "Turnan", "Vegreson", "Virterre", "Waywater", "Weslis", "Westwood", "Willingcana",
			"Worraine");

	/**
	 * Returns a fresh copy, so callers that take names out never deplete the shared static list.
	 */
	public static ArrayList<String> getCaveNameList() {
		return new ArrayList<>(caveNames);
	}

	// Cave modifiers
	private static final String[] caveModifiers = {
			JavaScanner.M("%1$s Abyss", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave, e.g. \"Worraine\".")),
			JavaScanner.M("%1$s Cave", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave, e.g. \"Alamis\".")),
			JavaScanner.M("%1$s Caves", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave system, e.g. \"Teal\".")),
			JavaScanner.M("%1$s Cavern", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave, e.g. \"The Wasted\".")),
			JavaScanner.M("%1$s Caverns", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave system, e.g. \"Weslis\".")),
			JavaScanner.M("%1$s Chasm", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave, e.g. \"Soundless\".")),
			JavaScanner.M("%1$s Chasms", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave system, e.g. \"Savage\".")),
			JavaScanner.M("%1$s Hollow", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave, e.g. \"Mantry\".")),
			JavaScanner.M("%1$s Hollows", GameContextService.LocalizationDescription
					.__description__("%1$s is a name of a cave system, e.g. \"Hardrock\".")) };

	/**
	 * Relative weights per modifier index, totalling 175; index 0 is chosen about 20 times in 175.
	 */
	public static final int[] modifierDistribution = { 20, 15, 15, 25, 25, 25, 25, 25 };
	public static final int[] modifierCumulativeDistribution = new int[modifierDistribution.length];

	static {
		// Fills running sums, giving 20, 35, 50, 75, 100, 125, 150 and 175, so the last entry is
		// the total weight.
		final int length = modifierDistribution.length;

		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += modifierDistribution[i];
			modifierCumulativeDistribution[i] = sum;
		}
	}

	/**
	 * Draws a sample below the total weight and takes the first index whose running sum exceeds
	 * it. For example, sample 40 fails 20 and 35 but is below 50, so it takes index 2, "%1$s
	 * Caves"; samples 0 to 19 take index 0.
	 */
	public static LocalizableText caveNameText(@NotNull String baseName) {
		final int length = modifierDistribution.length;
		final int total = modifierCumulativeDistribution[length - 1];
		int sample = Utils.randIndex(total);

		// A fallback kept only when the loop finds no bucket for the sample.
		String modifier = caveModifiers[1];
		for (int i = 0; i < length; i++) {
			if (sample < modifierCumulativeDistribution[i]) {
				modifier = caveModifiers[i];
				break;
			}
		}

		// The base name is wrapped as its own text and passed as the %1$s argument of the modifier
		// pattern.
		LocalizableText baseNameText = LocalizableText.T(baseName);
		return LocalizableText.T(modifier, baseNameText);
	}
}
