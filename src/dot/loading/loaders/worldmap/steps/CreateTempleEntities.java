/*
 * Places temple dungeons on the overworld. The optional starter temple is placed first, with a
 * fixed name and its own dungeon and feature keys. Every other temple placement follows, each
 * named from a copy of the temple name pool. Each temple placed has its faction influence locked
 * at its position. Placements that are already CreateOverworldPlacedDungeon instances are passed
 * over. The static templeNameMap holds, for each name in templeNames, a short text on where that
 * name comes from.
 */
package dot.loading.loaders.worldmap.steps;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;
import static java.util.Map.entry;

import dot.GameContextService;
import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Map;

public class CreateTempleEntities extends CreateOverworldStep
{
	private static final long serialVersionUID = 6326049100815830826L;
	
	@Override
	public String getKey()
	{
		return "create_temple_entities";
	}
	
	@Override
	public String getDescription()
	{
		return M("creating temples");
	}
	
	@Override
	public void execute(CreateOverworldContext context)
	{
		GameContextService service = context.service;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		
		// Fresh copy, so name picks during this run leave the static templeNames unchanged.
		ArrayList<String> templeNameList = getTempleNameList();
		
		// Copied so that removing the starter temple does not change context.temples.
		ArrayList<CreateOverworldPlacement> temples = new ArrayList<>(context.temples);
		
		// With no starter temple, every placement goes through the generic loop below.
		if (context.starterTemple != null)
		{
			// Taken out of the copy so the loop below does not place a second dungeon on the
			// starter temple's position.
			temples.remove(context.starterTemple);
			// The starter temple uses its own dungeon key, a fixed name and the small temple
			// feature, unlike the generic temples.
			Entity dungeon = WorldMapUtil.addDungeon(context,
					context.starterTemple.position,
					"temple_dungeon_ineo",
					T("Ineo Temple"),
					false,
					"overworld_temple_small_01");
			
			// Kept in the context so the starter temple's entity can be found later.
			context.starterTempleEntity = dungeon;
			// Influence at the temple's position is locked right after its dungeon is added.
			factionInfluenceService.lockInfluence(context.starterTemple.position);
		}
		
		for (CreateOverworldPlacement temple : temples)
		{
			// Placements of this subtype are skipped here, so this step neither names them nor
			// locks their influence.
			if (temple instanceof CreateOverworldPlacedDungeon)
				continue;
			
			// Each generic temple gets a random name from the copied pool with the temple postfix;
			// the trailing true is passed the same way as for farm names.
			LocalizableText nameText = NameGenerator.randomNameText(templeNameList, M("%1$s Temple", __description__("%1$s is a name of a Machinist temple, e.g. \"Abzunai\".")), true);
			// All generic temples share one dungeon key and one feature key; only the name
			// differs.
			WorldMapUtil.addDungeon(context,
					temple.position,
					"temple_dungeon_standard",
					nameText,
					false,
					"overworld_temple");
			
			// Same lock as for the starter temple, so every temple this step places ends with
			// locked influence.
			factionInfluenceService.lockInfluence(temple.position);
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// TEMPLE NAMES
	// --------------------------------------------------------------------------------------------
	
	private final static ArrayList<String> templeNames = Utils.arrayListOf(
		"Abzunai", "Agadeum", "Anutu", "Anzu", "Apkallani", "Arbelu", "Ashuraya",
		"Dilmunu", "Ebabba", "Ekurra", "Ellilu", "Ershkallu", "Esagil", "Esemi",
		"Geshtinnu", "Gilmanu", "Giparru", "Girtab", "Gulati", "Harra", "Imdugu",
		"Isinu", "Kaldo", "Kallani", "Karnab", "Kaskala", "Kisharra", "Kittum",
		"Larsa", "Manzat", "Mashkan", "Melemmu", "Mullisu", "Namtarki", "Naram",
		"Ninazu", "Ninurta", "Nippuru", "Nisaba", "Nisirti", "Parsutu", "Ridanu",
		"Shamsu", "Shulmanu", "Sippari", "Temenu", "Temnanki", "Uldumu", "Urkanna",
		"Zakarru", "Zakiru"
	);
	
	/**
	 * Returns a new list on each call, so callers can take or reorder names without changing the
	 * shared pool; each entry in it has a matching key in templeNameMap.
	 */
	public static ArrayList<String> getTempleNameList()
	{
		return new ArrayList<>(templeNames);
	}
	
	// Origin of each temple name
	public static final Map<String, String> templeNameMap = Map.ofEntries(
	    entry("Abzunai", "\"Of the Abzu\", the subterranean freshwater ocean, domain of Enki/Ea, considered a source of\nwisdom and creation.\n"),
	    entry("Agadeum", "Derived from Agade (Akkad), the capital city of the Akkadian Empire founded by Sargon.\n"),
	    entry("Anutu", "\"Of Anu\", Anu being the supreme sky god, head of the pantheon.\n"),
	    entry("Anzu", "Named after Anzû (or Imdugud), the divine storm bird who famously stole the Tablet of Destinies.\n"),
	    entry("Apkallani", "\"Place of the Apkallu\", the seven primordial sages (Apkallu) who brought civilization and wisdom\nfrom the gods to humanity.\n"),
	    entry("Arbelu", "Derived from variants of the name of Erbil, ancient city-state.\n"),
	    entry("Ashuraya", "\"Of Ashur\", Ashur being the head god of the Assyrian pantheon.\n"),
	    entry("Dilmunu", "Derived from Dilmun, the mythical paradise land in Mesopotamian belief, often associated with\npurity, eternal life, and the god Enki.\n"),
	    entry("Ebabba", "Directly from Ebabbar (\"Shining House\"), the renowned temple of the sun god Shamash in Larsa or\nSippar, signifying a place of light, truth, and divine judgment.\n"),
	    entry("Ekurra", "Inspired by Ekur, Enlil's \"Mountain House\" temple in Nippur, signifying a lofty or foundational\nsacred place.\n"),
	    entry("Ellilu", "\"Of the Pure/Holy God\" (ellu = pure/holy, ilu = god).\n"),
	    entry("Ershkallu", "From Ereshkigal, the formidable queen of the Great Below (underworld), whose name means \"Great\nLady Earth\".\n"),
	    entry("Esagil", "Name of a high temple of Marduk.\n"),
	    entry("Esemi", "A twist on Esharra (Inanna’s “House of the Universe”).\n"),
	    entry("Geshtinnu", "\"Of Geshtinanna\", the goddess of wine, fertility, dream interpretation, and sister of Dumuzid.\n"),
	    entry("Gilmanu", "Derived from Gilgamesh, the legendary hero-king of Uruk, who journeyed in search of immortality\nand wisdom.\n"),
	    entry("Giparru", "Derived from gipar or giparru, the residence of the chief priestess (especially of Inanna or\nNingal), implying a sacred dwelling or cloister dedicated to a goddess.\n"),
	    entry("Girtab", "Derived from Girtablilu, the half-scorpion guardian of Inanna’s temples.\n"),
	    entry("Gulati", "\"Of Gula\" (also known as Ninkarrak or Ninisina), the great goddess of healing and medicine,\npatroness of physicians.\n"),
	    entry("Harra", "From \"harranu\", \"road\".\n"),
	    entry("Imdugu", "From Imdugud, the divine storm bird who famously stole the Tablet of Destinies.\n"),
	    entry("Isinu", "\"Of Sin\", Sin being the moon god.\n"),
	    entry("Kaldo", "From \"kaldu\", \"priest\".\n"),
	    entry("Kallani", "From kallu, meaning \"perfected, completed, pure,\" or related to kallātu, \"bride\".\n"),
	    entry("Karnab", "From \"Kar Nabu\", \"port of Nabu\", Nabu being the patron god of scribes and wisdom.\n"),
	    entry("Kaskala", "From \"kaskal\", Sumerian/Akkadian for \"road, journey, expedition\".\n"),
	    entry("Kisharra", "\"Of Kishar\", the primordial goddess representing Earth, one of the first pair of gods (with\nAnshar, sky).\n"),
	    entry("Kittum", "Akkadian for \"truth, justice\" (a variant of kittu).\n"),
	    entry("Larsa", "City-state of ancient Sumer.\n"),
	    entry("Manzat", "Akkadian goddess of the rainbow.\n"),
	    entry("Mashkan", "\"Dwelling\".\n"),
	    entry("Melemmu", "The Akkadian term for the awe-inspiring divine radiance or splendor emanating from gods, kings,\nand sacred objects.\n"),
	    entry("Mullisu", "From akkadian name for Ninlil, the consort of the great god Enlil, often called \"The\nLady/Queen\".\n"),
	    entry("Namtarki", "\"Fate of Namtar\".\n"),
	    entry("Naram", "Name element meaning \"beloved\".\n"),
	    entry("Ninazu", "Mesopotamian god of the underworld.\n"),
	    entry("Ninurta", "The powerful god of war, agriculture, hunting, and the south wind.\n"),
	    entry("Nippuru", "Derived from Nippur, the holy city of Enlil, a major religious center of ancient Mesopotamia.\n"),
	    entry("Nisaba", "The goddess of grain, reeds, writing, accounting, and wisdom.\n"),
	    entry("Nisirti", "\"House of Secret/Treasure\" (bitu = house, nisirtu = secret, treasure, hidden knowledge).\n"),
	    entry("Parsutu", "From par\u0219u, the divine ordinances, cosmic powers, or fundamental decrees of the gods that govern\nthe universe.\n"),
	    entry("Ridanu", "Derived from Eridu, the ancient Sumerian city sacred to Enki/Ea, god of wisdom, fresh water, and\ncreation.\n"),
	    entry("Shamsu", "\"Of Shamash\", Shamash being god of sun and justice.\n"),
	    entry("Shulmanu", "From \"šulmu\", Akkadian for \"peace, well-being, health\".\n"),
	    entry("Sippari", "Derived from Sippar, an ancient Mesopotamian city particularly renowned for its worship of\nShamash, the sun god and god of justice.\n"),
	    entry("Temenu", "From temennu(m), meaning \"foundation platform, foundation deposit/peg\".\n"),
	    entry("Temnanki", "Shortened from Etemenanki (\"temple of the foundation of heaven and earth\"), Marduk's ziggurat in\nBabylon.\n"),
	    entry("Uldumu", "Akkadian-sounding name meaning roughly \"wandering son\".\n"),
	    entry("Urkanna", "\"Of Uruk\", the great ancient city strongly associated with Anu (sky god) and Inanna (goddess of\nlove and war), and the legendary king Gilgamesh.\n"),
	    entry("Zakarru", "From \"zakutu\", \"purity\".\n"),
	    entry("Zakiru", "From \"zakāru\", \"to name, to invoke, to declare\".\n")
	);
}
