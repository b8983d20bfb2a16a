/*
 * Supplies random names for NPCs: first names drawn from fixed female, male and unisex tables, and
 * location names built from letter fragments. When the class loads, the unisex table is appended
 * to both the female and male tables, so the gendered generators can also return unisex names. The
 * getters hand out copies of these tables. getGenderForRole turns an NpcType into a male/female
 * boolean through Utils.roll, getPhysiqueForRole maps that boolean to a human physique, and
 * generateFirstName turns a physique into a matching name.
 */
package dot.data.names;

import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.quests.data.NpcType;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

public class NpcUtil {
    /**
     * Female-only names; the uniqueness check requires that none of them also appear in namesMale
     * or namesUnisex.
     */
    public static final String[] namesFemale = {"Aeris", "Arynelle", "Celyra", "Elvara", "Fyrelle", "Lysara", "Myra", "Selvyn",
            "Sylvaris", "Thyra", "Vylara", "Ysera", "Liraelle", "Vynthara", "Isolde", "Elythia", "Thalyss", "Syndra",
            "Lyvanna", "Amaris", "Elowyn", "Kyranna", "Zylphia", "Valindra", "Ilythra", "Saelira", "Thyrwyn", "Vesryn",
            "Yllandra", "Feyris", "Lorveth", "Nymeria", "Aelthra", "Brynwyn", "Caelis", "Dyvara", "Elyndra", "Firaelle",
            "Helyssa", "Kyrra", "Lunara", "Mythriel", "Nysara", "Olyth", "Phaedra", "Quelys", "Ravella", "Sylnara",
            "Tyshara", "Veyra", "Wyntha", "Xyris", "Yvethra", "Zalira", "Aralyn", "Belandra", "Celyndra", "Delyra",
            "Elessa", "Fielyn", "Gwenna", "Helira", "Irina", "Jelanda", "Kythalia", "Lunelle", "Melisande", "Nyxa",
            "Olyssa", "Pyraelle", "Quenara", "Rosalyn", "Selara", "Tiraelle", "Umara", "Valithra", "Wyndara", "Xinra",
            "Yselin", "Zylara", "Alyssara", "Brianna", "Cirlara", "Danerys", "Elysara", "Fiorena", "Gracis",
            "Helynn", "Ilithya", "Jolian", "Kyria", "Leia", "Melandra", "Nerissa", "Orelia", "Paraelle", "Quira",
            "Reylen", "Samara", "Talyn", "Ulysia", "Valora", "Whispera", "Yrissa", "Zynara", "Adrienna", "Brynnara",
            "Cymaria", "Davara", "Elinara", "Faelora", "Gerane", "Helarna", "Inara", "Jeleth", "Kavena", "Liora",
            "Meliora", "Norala", "Orona", "Parisa", "Quintara", "Rayana", "Saraelle", "Telara", "Ulena", "Valaera",
            "Wylla", "Zekira", "Anthea", "Brylia", "Caerira", "Davinia", "Emmaris", "Felara", "Glarra", "Helindra",
            "Ilyra", "Jesana", "Kylia", "Lenara", "Maralyn", "Nyrina", "Olavia", "Fora", "Quialla", "Rhylora",
            "Shilara", "Tyrelle", "Vesta", "Zenara", "Gonthia",};
    /**
     * Male-only names; under the same check, none may also appear in namesFemale or namesUnisex.
     */
    public static final String[] namesMale = {"Adaro", "Addel", "Admar", "Ador", "Adren", "Adret", "Adrian", "Aelrin", "Aelvin",
            "Aeron", "Ahren", "Alden", "Aldimin", "Aldin", "Aldinon", "Aldor", "Almen", "Alvin", "Alycon", "Anarr",
            "Anden", "Andlog", "Ansver", "Antron", "Anum", "Anvar", "Aras", "Arlven", "Arynin", "Ashurn", "Ashwin",
            "Atalm", "Atler", "Atoll", "Avidan", "Avor", "Balion", "Basin", "Basver", "Beldon", "Benther",
            "Berethon", "Birnos", "Bistol", "Bolran", "Borse", "Bralon", "Brenor", "Brioan", "Brolon", "Brovin",
            "Bryder", "Brylon", "Brylver", "Brynal", "Brynor", "Calron", "Cean", "Celon", "Celvin", "Ceron", "Cerven",
            "Chedd", "Chorren", "Chyran", "Cilen", "Coren", "Cotaz", "Craw", "Crayson", "Curthan", "Curver", "Cyldor",
            "Cylvan", "Cylver", "Cyrin", "Dalten", "Darid", "Deldon", "Delver", "Delvon", "Demar", "Demit", "Denler",
            "Docran", "Drenen", "Drenon", "Dustin", "Dyldar", "Dyldon", "Dylvan", "Dylver", "Dyral", "Eadel", "Ebdin",
            "Eldard", "Elton", "Elvar", "Elvon", "Engar", "Engull", "Erban", "Erenin", "Erron", "Ervand", "Ervar",
            "Ervil", "Essler", "Faiden", "Fandar", "Farbis", "Farlon", "Faryn", "Fauden", "Fenral", "Feroth",
            "Firlon", "Forlon", "Fyldar", "Fyleyn", "Fylver", "Fylvin", "Fyral", "Fyrin", "Galen", "Garon", "Garran",
            "Gastin", "Gaven", "Gelahon", "Gelran", "Gelron", "Gelver", "Gelvin", "Gelvon", "Gemadar", "Glain",
            "Gloras", "Godran", "Golryon", "Golven", "Grath", "Grismar", "Gron", "Gyldar", "Gylvan", "Gylven", "Gyral",
            "Halris", "Halron", "Harron", "Harryn", "Harvil", "Harvon", "Hatler", "Hazer", "Hedlan", "Heilos", "Helnar",
            "Henver", "Herdin", "Heryon", "Hester", "Hildan", "Hodin", "Hoke", "Hokorn", "Homar", "Hosarn", "Hozan",
            "Hozin", "Hudon", "Huthan", "Hylvan", "Hylven", "Hylver", "Ilbryn", "Ilron", "Ilvar", "Ilvon", "Inver",
            "Iregos", "Isorm", "Ivran", "Jadal", "Jalhan", "Jamran", "Jareth", "Jelvan", "Jelver", "Jelvin", "Jelvon",
            "Jenon", "Jeyan", "Jihan", "Jon", "Jorm", "Jozin", "Jylven", "Jyron", "Kaldan", "Kalren", "Karan",
            "Karrig", "Karwin", "Kasen", "Kassen", "Keller", "Kelvan", "Kelvin", "Kemend", "Keran", "Kerder",
            "Keron", "Kervin", "Kevirn", "Kien", "Kiyer", "Kogin", "Kolran", "Kolver", "Kozan", "Krilen", "Kyldar",
            "Kyldon", "Kylvan", "Kyron", "Kythar", "Lanver", "Larder", "Larram", "Lel", "Lelver", "Lelvin", "Lelvon",
            "Lenir", "Lenlon", "Leron", "Lestor", "Leyon", "Lirban", "Lodon", "Lokren", "Lorvil", "Lozan", "Luff",
            "Lusin", "Lustin", "Lyden", "Lysan", "Lysander", "Malren", "Malvar", "Malven", "Mardan", "Marder",
            "Marin", "Meldon", "Melrand", "Merdon", "Meron", "Milron", "Mirren", "Mocepe", "Modris", "Molren",
            "Molron", "Molvil", "Mordon", "Morlon", "Morny", "Morran", "Morvan", "Muisar", "Murak", "Myden",
            "Myldar", "Mylos", "Myren", "Myron", "Myvril", "Nalenth", "Nalir", "Nalver", "Nalvin", "Nalvon", "Naril",
            "Narvan", "Neainer", "Neddon", "Nelvan", "Nelver", "Nelvon", "Neron", "Nethel", "Nilsen", "Nilver",
            "Niphar", "Niver", "Noden", "Norral", "Norris", "Novren", "Nozin", "Nulub", "Nylven", "Nyran", "Nyther",
            "Omessim", "Oran", "Orbel", "Orden", "Ordril", "Ormen", "Ormm", "Orren", "Otver", "Ozlin", "Ozlon",
            "Ozren", "Ozvan", "Ozver", "Ozvin", "Palver", "Pazin", "Pelran", "Pered", "Perren", "Pervon", "Phorlan",
            "Piran", "Poran", "Postan", "Prell", "Qelver", "Qelvon", "Qoler", "Queiran", "Qwilon", "Qwilos",
            "Qylron", "Qylvan", "Qylver", "Qyran", "Qyron", "Ralren", "Ralvin", "Rasson", "Ravon", "Riddan",
            "Ridgell", "Rilder", "Rildor", "Rilnor", "Rilver", "Rilyn", "Rince", "Rirrah", "Rissul", "Robuck",
            "Rodat", "Roddan", "Rodod", "Rolton", "Rolvar", "Ronver", "Rorron", "Rosban", "Rothar", "Rothon",
            "Rothos", "Rovon", "Rowen", "Ruril", "Ryerin", "Ryldar", "Rylder", "Ryldin", "Ryldon", "Ryldor",
            "Rylvan", "Rylver", "Rynler", "Ryvor", "Sadon", "Sadrin", "Sarren", "Saxon", "Sedon", "Sergor", "Serkin",
            "Serron", "Sharvon", "Sillan", "Sinver", "Smean", "Solman", "Somer", "Sormon", "Sorvel", "Stess", "Stoo",
            "Stralon", "Stran", "Sylvar", "Synin", "Taerin", "Taleon", "Tallan", "Tanden", "Tanris", "Tarvil",
            "Teilem", "Telsarn", "Telvin", "Tevon", "Thalen", "Thedric", "Theren", "Theron", "Therris", "Tholos",
            "Tholvet", "Thosin", "Thurvan", "Thyrin", "Thyron", "Tiernos", "Tishan", "Tolvon", "Tondek", "Toral",
            "Torrin", "Trennel", "Trill", "Turite", "Tydon", "Tyldor", "Tylvan", "Tylven", "Tylver", "Tylvin",
            "Tyran", "Tyrdan", "Tyrgan", "Tyrven", "Udeny", "Urnon", "Valran", "Valten", "Valver", "Valvon", "Vancel",
            "Vandar", "Vander", "Vanmar", "Vannen", "Vardin", "Vashon", "Vazan", "Vazer", "Vazin", "Velhan", "Velten",
            "Velvar", "Verin", "Verkel", "Vildar", "Vilrin", "Vladan", "Voriss", "Vornon", "Vyldar", "Vylder",
            "Vyldor", "Vylver", "Vyran", "Vyron", "Vytan", "Vythal", "Waltan", "Welven", "Welver", "Welvon", "Weran",
            "Werden", "Werlinn", "Weron", "Werven", "Wesin", "Woton", "Xalvin", "Xarden", "Xarin", "Xaron", "Xarvon",
            "Xaylan", "Xellas", "Xelver", "Xelvin", "Xerdar", "Xeron", "Xildar", "Xolvin", "Xyldar", "Xyldom",
            "Xyldor", "Xylmon", "Xylvan", "Xylven", "Xylver", "Xylvin", "Xyron", "Yalvan", "Yalven", "Yalver",
            "Yander", "Yaric", "Yeddon", "Yelvin", "Yelvon", "Yeran", "Yerlin", "Yernon", "Yeron", "Yesman",
            "Yezzin", "Yfron", "Yodra", "Yonir", "Yoran", "Yorrin", "Yovan", "Yudon", "Yyldar", "Yylven", "Yylver",
            "Zant", "Zefrid", "Zeggin", "Zeldin", "Zelon", "Zelver", "Zelvin", "Zelvon", "Zemyan", "Zenam", "Zendin",
            "Zeron", "Zerven", "Zevran", "Zeyon", "Zezrin", "Zilver", "Zolran", "Zolven", "Zorren", "Zorvan",
            "Zozin", "Zyldon", "Zylvar", "Zylven", "Zylver", "Zyron",};
    /**
     * Names used for either gender; they are appended after the gendered names in femaleNames and
     * maleNames, and generateUnisexFirstName draws from this array alone.
     */
    public static final String[] namesUnisex = {"Aevar", "Aerin", "Aldyn", "Arin", "Arlin", "Belan", "Brenyn", "Brynn", "Calen", "Caylon",
            "Ceiron", "Cyran", "Darin", "Denyr", "Dreyn", "Elan", "Essyn", "Erynd", "Falan", "Faran", "Falyn", "Forn",
            "Galyn", "Gavin", "Glynn", "Halyn", "Harynn", "Holan", "Icyan", "Ilan", "Irynn", "Jarin", "Jasin",
            "Jesin", "Jolyn", "Kael", "Kelren", "Kylar", "Kyrin", "Liron", "Lorin", "Lynor", "Lysar", "Miryn", "Morlan",
            "Muir", "Narwen", "Nemon", "Noron", "Nylar", "Omyn", "Onar", "Orynn", "Peren", "Pennor", "Peran", "Quin",
            "Qorin", "Qoros", "Raven", "Rinorr", "Rynlan", "Rynor", "Sarrin", "Selven", "Solvyn", "Soenar", "Taryn",
            "Tiril", "Tyvyn", "Ulno", "Unar", "Ursin", "Valyn", "Venar", "Veyrr", "Vorin", "Walyn", "Weynn", "Winor",
            "Xalar", "Xavyn", "Xelvon", "Xeren", "Yerin", "Ylver", "Yorin", "Yric", "Yulan", "Zedyn", "Zelvan", "Zilryn",
            "Zylon",};
    /**
     * Arrays.asList gives fixed-size lists backed by the arrays above, so add or remove on them
     * throws UnsupportedOperationException. Static fields and blocks run in textual order, so
     * these lists exist before the static block calls nameUniquenessCheck, which reads them.
     */
    public static final List<String> nameListFemale = Arrays.asList(namesFemale);
    public static final List<String> nameListMale = Arrays.asList(namesMale);
    public static final List<String> nameListUnisex = Arrays.asList(namesUnisex);
    /**
     * Combined tables filled in the static block: the gendered names come first, then every unisex
     * name, so an index below namesFemale.length picks a female-only name and any index past it
     * picks a unisex one.
     */
    public static final String[] femaleNames;
    public static final String[] maleNames;
    public static final List<String> femaleNameList;
    public static final List<String> maleNameList;

    static {
        // The check runs only when assertions are enabled with -ea. In that case an overlap
        // between tables prints the shared names and makes class initialization fail with an
        // AssertionError; without -ea nothing is checked.
        assert nameUniquenessCheck();
        femaleNames = Stream.concat(Arrays.stream(namesFemale), Arrays.stream(namesUnisex))
                .toArray(String[]::new);
        maleNames = Stream.concat(Arrays.stream(namesMale), Arrays.stream(namesUnisex))
                .toArray(String[]::new);
        femaleNameList = Arrays.asList(femaleNames);
        maleNameList = Arrays.asList(maleNames);
    }

    /**
     * Compares the three tables pairwise and stops at the first non-empty intersection, printing
     * it before returning false. Because each table is turned into a HashSet, a name repeated
     * inside one table is not reported. Example: if "Arin" were also in namesMale, the male/unisex
     * step would print [Arin] and return false.
     */
    private static boolean nameUniquenessCheck() {
        HashSet<String> nameSetFemale = new HashSet<>(nameListFemale);
        HashSet<String> nameSetMale = new HashSet<>(nameListMale);
        HashSet<String> nameSetUnisex = new HashSet<>(nameListUnisex);
        List<String> femaleMaleIntersection = nameSetFemale.stream().filter(nameSetMale::contains).toList();
        if (!femaleMaleIntersection.isEmpty()) {
            System.out.println(femaleMaleIntersection);
            return false;
        }
        List<String> femaleUnisexIntersection = nameSetFemale.stream().filter(nameSetUnisex::contains).toList();
        if (!femaleUnisexIntersection.isEmpty()) {
            System.out.println(femaleUnisexIntersection);
            return false;
        }
        List<String> maleUnisexIntersection = nameSetMale.stream().filter(nameSetUnisex::contains).toList();
        if (!maleUnisexIntersection.isEmpty()) {
            System.out.println(maleUnisexIntersection);
            return false;
        }
        return true;
    }


    public static String generateFemaleFirstName() {
        // The bound is the length of the combined female-plus-unisex array, so this can return a
        // unisex name as well as a female-only one.
        int index = Utils.rand.nextInt(femaleNames.length);
        return femaleNames[index];
    }

    public static String generateMaleFirstName() {
        // Draws from the combined male-plus-unisex array, so unisex names can come back here too.
        int index = Utils.rand.nextInt(maleNames.length);
        return maleNames[index];

    }

    public static String generateUnisexFirstName() {
        // Picks only from namesUnisex; generateFirstName falls back to this for any physique other
        // than HumanMale or HumanFemale.
        int index = Utils.rand.nextInt(namesUnisex.length);
        return namesUnisex[index];

    }

    public static String[] getFemaleFirstNames() {
        // clone returns a new array, so callers can change their copy without touching the shared
        // table that the generators read.
        return femaleNames.clone();
    }

    public static String[] getMaleFirstNames() {
        return maleNames.clone();
    }

    public static String[] getUnisexFirstNames() {
        return namesUnisex.clone();
    }

    public static ArrayList<String> getFemaleFirstNameList() {
        // Copies into a new ArrayList, which, unlike the fixed-size backing list, accepts add and
        // remove; edits to it do not reach femaleNameList or femaleNames.
        return new ArrayList<>(femaleNameList);
    }

    public static ArrayList<String> getMaleFirstNameList() {
        return new ArrayList<>(maleNameList);
    }

    public static ArrayList<String> getUnisexFirstNameList() {
        return new ArrayList<>(nameListUnisex);
    }

    public static String generateLocationName() {
        // Names alternate a hard fragment with a vowel fragment; hard fragments are consonants or
        // clusters, including the suffix-like "TION", and vowel fragments are single or double
        // vowels.
        String[] hardParts = new String[]{"CH", "ST", "B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "P", "QU", "R", "S", "T", "V", "W", "X", "Y", "Z", "TION"};
        String[] vowelParts = new String[]{"A", "E", "I", "O", "U", "EE", "EA", "IE", "OO"};
        // wordParts controls how many hard/vowel pairs the loop below adds; each optional prefix
        // or suffix taken next lowers it by one.
        int wordParts = Utils.randInt(2, 6);
        String name = "";
        String endPart = "";
        // Optional vowel prefix, so a name can start with a vowel instead of a hard fragment.
        if (Utils.randInt(1, 2) == 1) {
            name = vowelParts[Utils.randInt(0, vowelParts.length - 1)];
            --wordParts;
        }
        // Optional hard suffix, held back and appended after the loop so the name can end on a
        // consonant.
        if (Utils.randInt(1, 2) == 1) {
            endPart = hardParts[Utils.randInt(0, hardParts.length - 1)];
            --wordParts;
        }
        boolean hasHadSpace = false;
        // Adds one hard+vowel pair for each even x up to wordParts, i.e. wordParts/2 + 1 pairs
        // whenever wordParts is 0 or more. Example: wordParts 5, minus one for a prefix gives 4,
        // minus one for a suffix gives 3; x then runs 0 and 2, giving vowel + two pairs + suffix,
        // such as "O"+"ST"+"A"+"K"+"EE"+"N".
        for (int x = 0; x <= wordParts; x += 2) {
            name = name + hardParts[Utils.randInt(0, hardParts.length - 1)] + vowelParts[Utils.randInt(0, vowelParts.length - 1)];
        }
        // The suffix goes after all the pairs; the joined uppercase fragments are then passed
        // through StringUtils.capitalizeString before returning.
        String fullName = name + endPart;
        return StringUtils.capitalizeString(fullName);
    }

    /**
     * Uses == comparisons, so a null physique does not throw; like any value other than HumanMale
     * or HumanFemale, it yields a unisex name.
     */
    public static String generateFirstName(SpriteBodypartPhysique physique) {
        if (physique == SpriteBodypartPhysique.HumanMale) {
            return generateMaleFirstName();
        } else if (physique == SpriteBodypartPhysique.HumanFemale) {
            return generateFemaleFirstName();
        } else {
            return generateUnisexFirstName();
        }
    }

    /**
     * Only ever returns HumanMale or HumanFemale, so a name built from its result through
     * generateFirstName never takes the unisex branch. Each call rolls the gender again, so two
     * calls for the same role can disagree.
     */
    public static SpriteBodypartPhysique getPhysiqueForRole(NpcType source) {
        boolean isMale = getGenderForRole(source);
        if (isMale) {
            return SpriteBodypartPhysique.HumanMale;
        }
        return SpriteBodypartPhysique.HumanFemale;
    }

    // Returns true for male, false for female.
    public static boolean getGenderForRole(NpcType source) {
        // source.type is read first, so a null source throws NullPointerException here. The
        // category is consulted only when neither of the first two switches lists the role.
        NpcType.NpcCategory category = source.type;
        // The outer switch covers the listed trade roles, each passing its own fixed value to
        // Utils.roll. Cases that share a value fall through to a single return, as the four
        // blacksmith cases do.
        switch (source) {
            case Clothing:
                return Utils.roll(0.25);
            case Bakery:
                return Utils.roll(0.3);
            case Apothecary:
                return Utils.roll(0.4);
            case Botany:
                return Utils.roll(0.4);
            case Grocer:
                return Utils.roll(0.4);
            case Marketplace:
                return Utils.roll(0.5);
            case Potion:
                return Utils.roll(0.5);
            case Archery:
                return Utils.roll(0.8);
            case BlacksmithArmourer:
            case BlacksmithBlades:
            case BlacksmithBludgeons:
            case Blacksmith:
                return Utils.roll(0.9);
            case Book:
                return Utils.roll(0.7);
            case Butcher:
                return Utils.roll(0.85);
            case General:
                return Utils.roll(0.6);
            case Innkeeper:
                return Utils.roll(0.85);
            case Medicine:
                return Utils.roll(0.6);
            case Variety:
                return Utils.roll(0.55);
            case Fightmaster:
                return Utils.roll(0.85);
            case WeaponMaker:
                return Utils.roll(0.85);
            default:
                // Druid roles with their own value are handled here; any other role whose category
                // is Druid then gets 0.5 just below.
                switch (source) {
                    case DruidHealer:
                        return Utils.roll(0.3);
                    case DruidClothier:
                        return Utils.roll(0.25);
                    case DruidTrader:
                        return Utils.roll(0.5);
                    case DruidBaker:
                        return Utils.roll(0.4);
                    default:
                        if (category == NpcType.NpcCategory.Druid) {
                            return Utils.roll(0.5);
                        }
                        // A Shop-category role that reaches this point is missing from the outer
                        // switch; with assertions enabled this fails, otherwise the role falls
                        // back to 0.6.
                        if (category == NpcType.NpcCategory.Shop) {
                            assert false;
                            return Utils.roll(0.6);
                        }
                        switch (source) {
                            // Sagohai and Collector return true without a roll, so these roles are
                            // always male.
                            case Sagohai:
                            case Collector:
                                return true;
                            case GuardCaptain:
                                return Utils.roll(0.95);
                            case Guard:
                                return Utils.roll(0.85);
                            case Governor:
                                return Utils.roll(0.9);
                            case Adventurer:
                                return Utils.roll(0.85);
                            case Farmer:
                                return Utils.roll(0.75);
                            case Civilian:
                                return Utils.roll(0.5);
                            default:
                                // Any role not named in the three switches, and whose category is
                                // neither Druid nor Shop, ends here; the if/else returns the roll
                                // result unchanged.
                                if (Utils.roll(0.6)) {
                                    return true;
                                } else {
                                    return false;
                                }
                        }
                }
        }
    }
}
