/*
 * Lists the kinds of NPC, each with a lookup key, a job title pattern and a broad category.
 * getNameWithJob fills a given name into the title pattern, for both plain strings and localizable
 * text. getShopNameForList gives the lowercase trade name used to list shops, and only
 * Shop-category constants get one.
 */
package dot.quests.data;

import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.StringUtils.stringExists;
import static dalrovel.localization.LocalizableText.T;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public enum NpcType {
	/**
	 * Each job description is a format pattern whose %1$s receives the NPC's name, so Farmer with
	 * "Ada" gives "Ada the Farmer".
	 */
	Adventurer(M("Adventurer"), M("%1$s the Adventurer"), NpcCategory.Character),
	Civilian(M("Civilian"), M("%1$s the Civilian"), NpcCategory.Character),
	Governor(M("Governor"), M("%1$s the Governor"), NpcCategory.Character),
	Farmer(M("Farmer"), M("%1$s the Farmer"), NpcCategory.Character),
	/**
	 * A pattern of just %1$s adds no job title, so the bare name comes back from getNameWithJob.
	 */
	Sagohai(M("Sagohai"), "%1$s", NpcCategory.Character),
	
	/**
	 * Keys for multiword types are plain literals rather than M calls.
	 */
	GuardCaptain("GuardCaptain", M("%1$s the Guard Captain"), NpcCategory.Defense),
	Guard(M("Guard"), M("%1$s the Guard"), NpcCategory.Defense),
	
	Apothecary(M("Apothecary"), M("%1$s the Apothecary"), NpcCategory.Shop),
	Archery(M("Archery"), M("%1$s the Bowyer"), NpcCategory.Shop),
	Bakery(M("Bakery"), M("%1$s the Baker"), NpcCategory.Shop),
	BlacksmithArmourer("BlacksmithArmourer", M("%1$s the Armourer"), NpcCategory.Shop),
	BlacksmithBlades("BlacksmithBlades", M("%1$s the Bladesmith"), NpcCategory.Shop),
	BlacksmithBludgeons("BlacksmithBludgeons", M("%1$s the Hammersmith"), NpcCategory.Shop),
	Fightmaster(M("Fightmaster"), M("%1$s the Fightmaster"), NpcCategory.Shop),
	Blacksmith(M("Blacksmith"), M("%1$s the Blacksmith"), NpcCategory.Shop),
	
	Book(M("Book"), M("%1$s the Bookseller"), NpcCategory.Shop),
	Botany(M("Botany"), M("%1$s the Botanist"), NpcCategory.Shop),
	Butcher(M("Butcher"), M("%1$s the Butcher"), NpcCategory.Shop),
	Clothing(M("Clothing"), M("%1$s the Clothier"), NpcCategory.Shop),
	General(M("General"), M("%1$s the General Merchant"), NpcCategory.Shop),
	Grocer(M("Grocer"), M("%1$s the Grocer"), NpcCategory.Shop),
	Marketplace(M("Marketplace"), M("%1$s the Marketplace Trader"), NpcCategory.Shop),
	Medicine(M("Medicine"), M("%1$s the Doctor"), NpcCategory.Shop),
	Potion(M("Potion"), M("%1$s the Potionseller"), NpcCategory.Shop),
	Variety(M("Variety"), M("%1$s the Variety Trader"), NpcCategory.Shop),
	
	Innkeeper(M("Innkeeper"), M("%1$s the Innkeeper"), NpcCategory.Special),
	DruidCleric("DruidCleric", M("%1$s the Cleric"), NpcCategory.Druid),
	DruidHealer("DruidHealer", M("%1$s the Healer"), NpcCategory.Druid),
	DruidBaker("DruidBaker", M("%1$s the Food Merchant"), NpcCategory.Druid),
	DruidStaffsmith("DruidStaffsmith", M("%1$s the Staffsmith"), NpcCategory.Druid),
	DruidClothier("DruidClothier", M("%1$s the Robemaker"), NpcCategory.Druid),
	DruidTrader("DruidTrader", M("%1$s the Trader"), NpcCategory.Druid),
	DruidMember("DruidMember", "%1$s", NpcCategory.Druid),
	DruidEnchanter("DruidEnchanter", M("%1$s the Enchanter"), NpcCategory.Druid),
	
	WeaponMaker("WeaponMaker", M("%1$s the Weapon Maker"), NpcCategory.Special),
	Collector(M("Collector"), M("%1$s the Collector"), NpcCategory.Special),
	/**
	 * The key reads Carpenter even though the constant is Woodcutter, so lookups through key use
	 * Carpenter.
	 */
	Woodcutter(M("Carpenter"), M("%1$s the Carpenter"), NpcCategory.Special),
	TravellingMerchant("TravellingMerchant", M("%1$s the Merchant"), NpcCategory.Special),
	Gremlin(M("Gremlin"), M("%1$s the Gremlin"), NpcCategory.Special),
	
	TempestOrderInitiate("TempestOrderInitiate", M("%1$s the Initiate"), NpcCategory.Special),
	TempestOrderAdept("TempestOrderAdept", M("%1$s the Adept"), NpcCategory.Special),
	TempestOrderAspirant("TempestOrderAspirant", M("%1$s the Aspirant"), NpcCategory.Special),
	TempestOrderWarden("TempestOrderWarden", M("%1$s the Warden"), NpcCategory.Special),
	TempestOrderInstructor("TempestOrderInstructor", M("%1$s the Instructor"), NpcCategory.Special),
	TempestOrderArchivist("TempestOrderArchivist", M("%1$s the Archivist"), NpcCategory.Special),
	TempestOrderBotanist("TempestOrderBotanist", M("%1$s the Botanist"), NpcCategory.Special),
	TempestOrderResearcher("TempestOrderResearcher", M("%1$s the Researcher"), NpcCategory.Special),
	TempestOrderUnbound("TempestOrderUnbound", M("%1$s the Unbound"), NpcCategory.Special),
	TempestOrderArchMage("TempestOrderArchMage", M("%1$s the Arch Mage"), NpcCategory.Special),
	/**
	 * Empty job description, so getNameWithJob returns the name untouched whenever stringExists
	 * rejects it.
	 */
	None(M("None"), "", NpcCategory.Special),
	HeroOfOld("HeroOfOld", "", NpcCategory.Special);
	

	/**
	 * Key passed to T in the default branch of getShopNameForList.
	 */
	public final String key;

	/**
	 * Format pattern with one %1$s slot for the name.
	 */
	public final String jobDescription;
	
	/**
	 * Only Shop makes getShopNameForList return non-null.
	 */
	public final NpcCategory type;
	
	private NpcType(String key, String jobDescription, NpcCategory type) {
		this.key = key;
		this.jobDescription = jobDescription;
		this.type = type;
	}
	
	public enum NpcCategory {
		Shop,
		Character,
		Druid,
		Defense,
		Special
	}
	
	/**
	 * Null type or a description that fails stringExists returns name unchanged; otherwise
	 * StringUtils.format fills the name into the pattern.
	 */
	public static String getNameWithJob(NpcType npcType, String name) {
		if(npcType == null || !stringExists(npcType.jobDescription)) {
			return name;
		}
		
		return StringUtils.format(npcType.jobDescription, name);
	}
	
	/**
	 * Same rule as the string version, but builds LocalizableText through T so the pattern and the
	 * name stay localizable together.
	 */
	public static LocalizableText getNameWithJob(NpcType npcType, LocalizableText name) {
		if(npcType == null || !stringExists(npcType.jobDescription)) {
			return name;
		}
		
		return LocalizableText.T(npcType.jobDescription, name);
	}
	
	/**
	 * Non-shop types return null, so callers must check for it.
	 */
	public LocalizableText getShopNameForList() {
		if(this.type != NpcType.NpcCategory.Shop) { return null; }
		
		LocalizableText name;
		switch (this) {
			// Every Shop constant has its own case here, so the default is reached only by a Shop
			// constant added without a case.
			case Apothecary: name = T("apothecary"); break;
			case Archery: name = T("bowyer"); break;
			case Bakery: name = T("baker"); break;
			case BlacksmithArmourer: name = T("armourer"); break;
			case BlacksmithBlades: name = T("bladesmith"); break;
			case BlacksmithBludgeons: name = T("hammersmith"); break;
			case Fightmaster: name = T("fightmaster"); break;
			case Blacksmith: name = T("blacksmith"); break;
				
			case Book: name = T("bookseller"); break;
			case Botany: name = T("botanist"); break;
			case Butcher: name = T("butcher"); break;
			case Clothing: name = T("clothier"); break;
			case General: name = T("general merchant"); break;
			case Grocer: name = T("grocer"); break;
			// The list name says market trader, while the job description says Marketplace Trader.
			case Marketplace: name = T("market trader"); break;
			case Medicine: name = T("doctor"); break;
			case Potion: name = T("potionseller"); break;
			case Variety: name = T("variety trader"); break;
				
			default: name = T(this.key);
		}
		
		return name;
	}


}
