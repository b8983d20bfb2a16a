/*
 * Picks sanctum placements from the generation context, names them from a fixed list of seven
 * large sanctum names, and turns each one into a dungeon entity that is also registered as a
 * faction influence structure. The rest of the class holds the sanctum name pool: a full list
 * whose first eight entries are the capital and the seven large names, accessors that return
 * copies of parts of it, and a map from each name to a note on its meaning.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.Logger;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Places the large sanctum dungeons and their influence structures.
 * 
 */
public class CreateSanctumEntities extends CreateOverworldStep {

	private static final long serialVersionUID = -3051127190875352408L;

	/**
	 * Dungeon key passed to WorldMapUtil.addDungeon for every sanctum placed here.
	 */
	public static final String DUNGEON_KEY = "sanctum_dungeon_large";

	/**
	 * Feature key passed with DUNGEON_KEY on each addDungeon call.
	 */
	public static final String FEATURE_KEY = "overworld_sanctum_large";

	@Override
	public String getDescription() {
		return JavaScanner.M("creating sanctums");
	}

	@Override
	public String getKey() {
		return "create_sanctum_entities";
	}

	@Override
	public void execute(CreateOverworldContext context) {

		GameContextService service = context.service;
		// Fetched once before the loop, and each sanctum placed in the loop is added to it.
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		
		// Place large influence structures: the sanctums.
		ArrayList<CreateOverworldPlacement> sanctums = new ArrayList<>(context.sanctums);
		// A new list of seven names is built on every call, so the removals below do not touch
		// shared state.
		ArrayList<String> sanctumNameList = getSanctumLargeNameList();
		// Asks Utils.randomItems for as many placements as there are large names, seven, so each
		// placement picked can get a name of its own. The candidates were first copied out of
		// context.sanctums, so the list held by the context is not changed here.
		sanctums = Utils.randomItems(sanctums, sanctumNameList.size());
		for (CreateOverworldPlacement sanctum : sanctums) {
			// Skip placements that are already dungeons.
			if (sanctum instanceof CreateOverworldPlacedDungeon) continue;
			// A placement skipped as an existing dungeon uses no name; this guard only logs a
			// warning and moves on when the names have run out.
			if (sanctumNameList.isEmpty()) {
				Logger.warning("Attempt to place a sanctum, but no more named sanctums remaining.");
				continue;	
			}
			// Names are handed out in list order, not at random: the first sanctum placed becomes
			// Prist, the second Glostum, and so on up to Jurisdant.
			String sanctumName = sanctumNameList.getFirst();
			// Removing the used name keeps each large name on at most one sanctum.
			sanctumNameList.removeFirst();
			// Builds the localizable title from the template and the name; for example, Fractica
			// gives "Fractica Sanctum". The description string explains the %1$s placeholder.
			LocalizableText dungeonDescription = LocalizableText.T("%1$s Sanctum", GameContextService.LocalizationDescription.__description__(
					"%1$s is a name of a Tempest Order sanctum, e.g. \"Fractica\"."), LocalizableText.T(sanctumName));
			// Creates the dungeon entity at the placement's position with this class's dungeon and
			// feature keys, and the returned entity is then registered with the influence service.
			Entity dungeon = WorldMapUtil.addDungeon(context, sanctum.position, DUNGEON_KEY, dungeonDescription, false, FEATURE_KEY);
			// Registers the new dungeon as an influence structure of the "stormbringers" faction
			// with the values 7f and 5f. The service reached here is the one whose active grid is
			// set when the overworld zone is created.
			factionInfluenceService.addInfluenceStructure(dungeon, "stormbringers", 7f, 5f);
		}
			
	}

	/** IDEAS TO NAME SANCTUMS */
	
	private static final ArrayList<String> sanctumNames = Utils.arrayListOf(
			"Caeluthen", "Prist", "Glostum", "Prectica", "Fractica", "Statica", "Metricant", "Jurisdant",
			"Tractica", "Vectica", "Veridica", "Vexilica", "Gnostica", "Imperica", "Obsantica", "Distortica",
			"Codicant", "Ordinant", "Axiomant", "Doctrinant", "Syllogant", "Aequitant", "Lexant", "Glossant",
			"Mandant", "Censorant", "Speculant", "Vesticant", "Magnellum", "Obstellum", "Constortum",
			"Lexisum", "Empiract", "Claraxis", "Numinaxis", "Rectis", "Arcanis", "Auguris", "Canonis", "Momentis",
			"Procellum", "Fulgant", "Nimbant", "Ventis", "Altisum", "Tonant"
		);
	
	/** Returns the full sanctum names list. */
	public static ArrayList<String> getSanctumNameList() {
		// Returns a copy of the static pool, so callers can change the result without changing
		// sanctumNames for later callers.
		return new ArrayList<String>(sanctumNames);
	}

	/** Returns the seven large sanctum names (dungeon entrances). */
	public static ArrayList<String> getSanctumLargeNameList() {
		// These seven names must match entries 1 to 7 of sanctumNames, because
		// getSanctumGenericNameList skips those positions by index, not by name.
		ArrayList<String> names = Utils.arrayListOf(
				"Prist", "Glostum", "Prectica", "Fractica", "Statica", "Metricant", "Jurisdant"
			);
		return names;
	}

	/** Returns the long list, without the capital and the seven sanctums given in getSanctumLargeNameList. */
	public static ArrayList<String> getSanctumGenericNameList() {
		// Index 8 skips Caeluthen at 0 and the seven large names at 1 to 7, so the list starts at
		// Tractica; with 46 names it returns 38. Reordering the front of sanctumNames or inserting
		// a name there would change what is skipped.
		List<String> genericNames = sanctumNames.subList(8, sanctumNames.size());
		// subList is a view backed by the static list, so it is copied before it is returned.
		return new ArrayList<String>(genericNames);
	}
	
	/**
	 * Holds one entry for each of the 46 names in sanctumNames, with a note on the name's roots
	 * and meaning. Map.ofEntries builds an unmodifiable map and throws during class initialization
	 * on a duplicate or null key. Its iteration order is unspecified, so any ordering of names has
	 * to come from sanctumNames, not from this map.
	 */
	public static final Map<String,String> sanctumNameMap = Map.ofEntries(
			
			// ---- Capital & chief sanctum ----
			Map.entry("Caeluthen", "From Latin caelum, \"sky, the heavens\", with an older melodic ending — the Order's capital\nand chief sanctum, deliberately longer and statelier than the rest to mark its primacy.\n"),
			
			// ---- Large sanctums ----
			Map.entry("Prist", "From Latin pristinus, \"former, original, pristine\" — short and austere, evoking something\nancient and unaltered.\n"),
			
			Map.entry("Glostum", "From glossa, \"gloss, annotation\", with a Latinate -tum ending — a scholarly sanctum of\ncommentary and marginalia.\n"),
			
			Map.entry("Prectica", "A twist on practica (Greek praktikos), \"practice, method\" — a sanctum of applied technique.\n"),
			
			Map.entry("Fractica", "From Latin fractus, \"broken\" — fracture and fragmentation; thematically tied to the rifts to\nTyros.\n"),
			
			Map.entry("Statica", "From statics (Greek statikos, \"bringing to a stand\") — equilibrium and stasis; thematically\ntied to the attempt to bring control/rest to Tyros energy.\n"),
			
			Map.entry("Metricant", "From metric (Greek metron, \"measure\") — measurement and quantification, in the -ant form\nshared with Jurisdant.\n"),
			
			Map.entry("Jurisdant", "From Latin iuris, \"of law\" (jurisdiction) — the legal and bureaucratic seat of the Order.\n"),
			
			// ---- -ica family (scholarly / technical) ----
			Map.entry("Tractica", "From Latin tractatus, a \"tract\" or treatise — a sanctum of method and written study.\n"),
			
			Map.entry("Vectica", "From Latin vector, \"carrier\", and the sense of a directed force — the aim and direction of\nmagical force.\n"),
			
			Map.entry("Veridica", "From Latin veridicus (verus, \"true\") — a place of verification and established truth.\n"),
			
			Map.entry("Vexilica", "From the seed prefix \"Vex-\" and Latin vexillum, a military standard — sharp and static, with\na martial, regal edge.\n"),
			
			Map.entry("Gnostica", "From Greek gnosis, \"knowledge\" — a sanctum of esoteric, hidden knowing.\n"),
			
			Map.entry("Imperica", "From Latin imperium, \"command, authority\" — an authoritative sanctum that once governed the\nlesser outposts.\n"),
			
			Map.entry("Obsantica", "Built from three seed parts (Obs- + -ant- + -ica), suggesting observatio, \"watching\" — an\nancient observatory.\n"),
			
			Map.entry("Distortica", "From Latin distortus / distorquere, \"to twist, distort\" — the study of warped space and\nforce; a cousin to Fractica.\n"),
			
			// ---- -ant family (philosophical / doctrinal) ----
			Map.entry("Codicant", "From Latin codex, a book of laws or records — a heavily bureaucratic sanctum of codes and\narchives.\n"),
			
			Map.entry("Ordinant", "From Latin ordo / ordinare, \"order, to set in order\" — names the Order's own ideal, rigid\nand unyielding.\n"),
			
			Map.entry("Axiomant", "From Greek axioma, a self-evident law — where the fundamental laws of magic were debated and\nwritten into doctrine.\n"),
			
			Map.entry("Doctrinant", "From Latin doctrina, \"teaching, doctrine\" — an imposing sanctum, once home to the Order's\nstrictest Archmages.\n"),
			
			Map.entry("Syllogant", "From Greek syllogismos, deductive reasoning — a sanctum devoted to theoretical magic and\nlogic.\n"),
			
			Map.entry("Aequitant", "From Latin aequitas, \"equity, balance, fairness\" — a formal, haughty sanctum (pronounced\nroughly \"ay-kwi-tant\").\n"),
			
			// ---- More names in the Latinate -ant / sacred-Latin style ----
			Map.entry("Lexant", "From Latin lex, \"law\" — a clipped, austere sanctum of law.\n"),
			
			Map.entry("Glossant", "From Latin/Greek glossa, an annotation or gloss on a text — a sanctum of commentary; a\ndeliberate cousin to Glostum.\n"),
			
			Map.entry("Mandant", "From Latin mandatum, \"mandate, commission\" — a sanctum that issued decrees and commissions.\n"),
			
			Map.entry("Censorant", "From Latin census / censor, the keeping and judging of records — a sanctum of record-keeping\nand oversight.\n"),
			
			Map.entry("Speculant", "From Latin speculum / speculari, \"to watch, observe\" — a sanctum of watching and\nspeculation.\n"),
			
			Map.entry("Vesticant", "Suggests Latin vestigare, \"to track, investigate\" — a sanctum of scrutiny and inquiry.\n"),
			
			// ---- Grand / ancient places ----
			Map.entry("Magnellum", "From Latin magnus, \"great\", with the archaic suffix -ellum — a grand, fortified repository.\n"),
			
			Map.entry("Obstellum", "From Latin observare and stella, \"star\" — an old star-watching observatory.\n"),
			
			Map.entry("Constortum", "Built from the seed cores Const- (constant) and -ort-, suggesting something fixed — a heavy,\nimmovable bastion.\n"),
			
			Map.entry("Lexisum", "From Latin lex, \"law\", shaped to chime with Glostum — a sanctum of law; a sister in sound to\nLexant.\n"),
			
			Map.entry("Empiract", "From Greek empeiria, \"experience\" (empirical), plus the suffix -act — a testing ground and\nlaboratory for Tempest magic.\n"),
			
			Map.entry("Claraxis", "From Latin clarus, \"clear, bright\", joined to \"axis\" — a focal point or great lens for\nscrying into the realm of Tyros.\n"),
			
			Map.entry("Numinaxis", "From Latin numen, \"divine presence\" (numinous), joined to \"axis\" — a deeply esoteric sanctum\nstudying the fundamental forces.\n"),
			
			Map.entry("Rectis", "From the seed prefix \"Rect-\" (Latin rectus, \"straight, correct\") — short and sharp; pairs\nwith Prist.\n"),
			
			Map.entry("Arcanis", "From Latin arcanum, \"secret, mystery\" — a sanctum guarding hidden mechanisms and lore.\n"),
			
			Map.entry("Auguris", "From Latin augur / augurium, \"divination\" — a sanctum for reading signs and omens.\n"),
			
			Map.entry("Canonis", "From Greek/Latin canon, \"rule, measuring rod\" — a sanctum of the established rule.\n"),
			
			Map.entry("Momentis", "From Latin momentum, \"movement, force\" — a sanctum concerned with motion and force held in\nbalance.\n"),
			
			// ---- More Tempest Order elemental names ----
			Map.entry("Procellum", "From Latin procella, \"storm\", with the suffix -ellum — a regal name for a storm-fortress.\n"),
			
			Map.entry("Fulgant", "From Latin fulgur, \"lightning\" — a subtle nod to Tempest magic.\n"),
			
			Map.entry("Nimbant", "From Latin nimbus, \"storm cloud\".\n"),
			
			Map.entry("Ventis", "From Latin ventus, \"wind\" — soft and pleasant to say.\n"),
			
			Map.entry("Altisum", "From Latin altus, \"high\", suggesting altitude — a sanctum on a stormy peak, built to study\nthe winds.\n"),
			
			Map.entry("Tonant", "From Latin tonans, \"thundering\" — the epithet Iuppiter Tonans, \"Jupiter the Thunderer\";\nproud and ancient.\n")
			
		);

}
