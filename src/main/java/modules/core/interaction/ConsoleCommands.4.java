package modules.core.interaction;
import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.data.StatusEffectDefinition;
import dot.data.items.ItemCollection;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.data.skills.XpChart;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.DecayActiveStatusEffect;
import dot.data.statuseffects.wounds.SunscorchActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.dev.commands.ConsoleCommand;
import dot.engine.EntityManager;
import dot.engine.GameSystemManager;
import dot.engine.component.Entity;
import dot.events.SkillPointsUpdatedEvent;
import dot.gui.GuiCreationService;
import dot.interaction.notification.NotificationService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.stream.Collectors;

import static dot.GameContextService.L;
import static dot.interaction.notification.NotificationType.Standard;
import static dalrovel.Utils.randInt;
import static dalrovel.localization.LocalizableText.T;

// Debug console commands that change the player's skills, experience and investments, give items
// and loot, apply wounds and status effects, and show overhead text, along with a helper that
// resolves an entity id.
public class ConsoleCommands
{
	public static ConsoleCommand FocusPoints = new ConsoleCommand("focuspoints", "[skill] [0]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Set the unspent focus points of the specified skill, e.g. 0 to clear its marker";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			// Suggestions are lower-cased. Matching in execute ignores case, so each suggestion
			// resolves to its skill.
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}
		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage(L("No skill specified"), Standard);
				return;
			}
			// The default of -1 makes a missing second argument fail the check below, and so does
			// a negative one. Zero is accepted, which is how the marker is cleared.
			int points = Utils.parseInt(params.getStr("2"), -1);
			if (points < 0)
			{
				notificationService.addMessage("Give the points to set, e.g. 'focuspoints botany 0'", Standard);
				return;
			}
			// The first skill whose key matches while ignoring case is updated. When none match,
			// the loop falls through to the message below.
			for (SkillData d : Skills.map.values())
			{
				if (!skillKey.equalsIgnoreCase(d.key))
				{
					continue;
				}
				// The event is fired only after the new value is stored, so listeners read the
				// updated points.
				ec.playerSkills.getSkillSet(d).skillPoints = points;
				EventBus.fire(new SkillPointsUpdatedEvent());
				return;
			}
			notificationService.addMessage("Skill " + skillKey + " unrecognized", Standard);
		}
	};

	public static ConsoleCommand Skillpoint = new ConsoleCommand("skillpoint")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Gain 1 skillpoint";
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			ec.playerSkills.addSkillPoint();
		}
	};

	public static ConsoleCommand Levelup = new ConsoleCommand("levelup")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Immediately level up";
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			GuiCreationService guiService = ec.guiCreationService;
			PlayerSkills playerSkills = ec.playerSkills;
			// Pending events and runnables are run before the skill point is added and the dream
			// is shown.
			GameSystemManager.fire_all_events_do_all_runnables();
			playerSkills.addSkillPoint();
			guiService.showDream();
		}
	};

	public static ConsoleCommand LootPrice = new ConsoleCommand("lootprice", "[lootTable]")
	{
		@Override
		public String getCategory()
		{
			return "Item Commands";
		}

		@Override
		public String getDescription()
		{
			return "The average value of the specified loottable";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return new ArrayList<>(LootTableBank.instance.items.keySet());
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			String lootTableStr = params.getStr("1");
			// An unknown table name comes back as null and is reported instead of priced.
			LootTable lootTable = LootTableBank.instance.getSafe(lootTableStr);
			if (lootTable == null)
			{
				ec.notificationService.addMessage("LootTable " + lootTableStr + " unrecognized", Standard);
				return;
			}
			double price = lootTable.getValue();
			ec.notificationService.addMessage("LootTable " + lootTableStr + " value: " + price, Standard);
		}
	};

	public static ConsoleCommand ItemList = new ConsoleCommand("give_itemlist", "[itemlist]")
	{
		@Override
		public String getCategory()
		{
			return "Item Commands";
		}

		@Override
		public String getDescription()
		{
			return "Clear inventory, then give the specified itemlist to the player.";
		}

		@Override
		public Collection<String> autoCompleteCollectionToSort()
		{
			return ItemListBank.instance.items.keySet();
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			ItemInteractionService itemService = ec.itemInteractionService;
			NotificationService notificationService = ec.notificationService;
			PlayerInventory playerInventory = ec.playerInventory;
			String itemlistString = params.getStr("1");
			ItemList itemlist = ItemListBank.instance.getSafe(itemlistString);
			if (itemlist == null)
			{
				notificationService.addMessage("Item list '" + itemlistString + "' unrecognized.", Standard);
				return;
			}
			// Only unequipped items are removed, so equipped gear stays. An unknown list name
			// returns before this point, leaving the inventory untouched.
			playerInventory.removeUnequipped();
			// Each list entry becomes a new ItemStack. Identification and read state are refreshed
			// on the whole batch before any stack enters the inventory.
			ArrayList<ItemStack> gear = itemlist.items.stream()
					.map(ItemStack::new)
					.collect(Collectors.toCollection(ArrayList::new));
			itemService.refreshItemIdentification(gear);
			itemService.refreshItemRead(gear);
			for (ItemStack item : gear)
			{
				playerInventory.addItem(item, false);
			}
			notificationService.addMessage("Gave player item list '" + itemlistString + "'.", Standard);
		}
	};

	public static ConsoleCommand Open = new ConsoleCommand("give_from_loottable", "[lootTable]")
	{
		@Override
		public String getCategory()
		{
			return "Item Commands";
		}

		@Override
		public String getDescription()
		{
			return "Clear inventory, then give the loot rolled from the specified loot table.";
		}

		@Override
		public Collection<String> autoCompleteCollectionToSort()
		{
			return LootTableBank.instance.items.keySet();
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			ItemInteractionService itemService = ec.itemInteractionService;
			NotificationService notificationService = ec.notificationService;
			PlayerInventory playerInventory = ec.playerInventory;
			String lootTableStr = params.getStr("1");
			LootTable lootTable = LootTableBank.instance.getSafe(lootTableStr);
			if (lootTable == null)
			{
				notificationService.addMessage("Loot table '" + lootTableStr + "' unrecognized.", Standard);
				return;
			}
			// One roll is the default. Zero or a negative count is rejected before anything is
			// cleared.
			int rollCount = params.getInt("2", 1);
			if (rollCount < 1)
			{
				notificationService.addMessage("Can't roll loot table " + rollCount + " times.", Standard);
				return;
			}
			// Clearing happens only after the table name and roll count are validated. A bad
			// argument leaves the inventory as it was.
			playerInventory.removeUnequipped();
			ItemCollection allLoot = new ItemCollection();
			// All rolls are gathered into one collection so they can be refreshed and added as a
			// single batch.
			for (int i = 0; i < rollCount; i++)
			{
				allLoot.addAll(lootTable.generateLoot());
			}
			ArrayList<ItemStack> gear = allLoot.items;
			itemService.refreshItemIdentification(gear);
			itemService.refreshItemRead(gear);
			for (ItemStack item : gear)
			{
				playerInventory.addItem(item, false);
			}
			if (rollCount == 1)
			{
				notificationService.addMessage("Gave player a roll from loot table '" + lootTableStr + "'.", Standard);
			}
			else
			{
				notificationService.addMessage("Gave player " + rollCount + " rolls from loot table '" + lootTableStr + "'.", Standard);
			}
		}
	};

	public static ConsoleCommand DiscoverSkill = new ConsoleCommand("discover", "[skill]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Discover the specified skill";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage(L("No skill specified"), Standard);
				return;
			}
			for (SkillData sk : Skills.map.values())
			{
				if (skillKey.toLowerCase().equals(sk.key.toLowerCase()))
				{
					ec.playerExperienceService.discoverSkill(sk);
					return;
				}
			}
			notificationService.addMessage("Skill " + skillKey + " unrecognized", Standard);
		}
	};

	public static ConsoleCommand MaxSkill = new ConsoleCommand("maxskill", "[skill]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Unlock the specified skill and set to lvl 50";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			PlayerExperienceService playerExperienceService = ec.playerExperienceService;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage(L("No skill specified"), Standard);
				return;
			}
			for (SkillData sk : Skills.map.values())
			{
				if (skillKey.toLowerCase().equals(sk.key.toLowerCase()))
				{
					// The target is the XP that ends level 49, i.e. the threshold of level 50,
					// minus current XP. If the chart gave 10000 and the skill had 2500, the skill
					// would gain 7500. Zero or less means the skill is already there, and it is
					// left unchanged.
					float xpToGain = XpChart.GetNextLevelXp(49) - ec.playerSkills.getSkillXp(sk);
					if (xpToGain <= 0.0f)
					{
						notificationService.addMessage("Skill " + skillKey + " is already at or higher than level 50", Standard);
						return;
					}
					// The skill is unlocked before the forced gain, as in the other XP commands.
					playerExperienceService.unlockSkill(sk);
					playerExperienceService.gainExperienceForced(sk, xpToGain);
					return;
				}
			}
			notificationService.addMessage("Skill " + skillKey + " unrecognized", Standard);
		}
	};

	public static ConsoleCommand SetInvestment = new ConsoleCommand("investment", "[skill] [amount]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Set the investment amount for the specified skill";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage(L("No skill specified"), Standard);
				return;
			}
			// A missing amount sets the investment to 0.
			int qty = params.getInt("2", 0);
			for (SkillData sk : Skills.map.values())
			{
				if (skillKey.toLowerCase().equals(sk.key.toLowerCase()))
				{
					// skillSets is looked up by the lower-cased key. The map must hold that form,
					// or get returns null and the assignment throws.
					ec.playerSkills.skillSets.get(sk.key.toLowerCase()).investment = qty;
					return;
				}
			}
			notificationService.addMessage("Skill " + skillKey + " unrecognized", Standard);
		}
	};

	public static ConsoleCommand UnlockSkill = new ConsoleCommand("unlock", "[skill]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Unlock the specified skill";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			PlayerExperienceService playerExperienceService = ec.playerExperienceService;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage(L("No skill specified"), Standard);
				return;
			}
			for (SkillData d : Skills.map.values())
			{
				if (!skillKey.equalsIgnoreCase(d.key))
				{
					continue;
				}
				playerExperienceService.unlockSkill(d);
				return;
			}
			notificationService.addMessage("Skill '" + skillKey + "' unrecognized", Standard);
		}
	};

	public static ConsoleCommand OverheadText = new ConsoleCommand("overheadtext", "[text]")
	{
		@Override
		public String getCategory()
		{
			return "Camera/Display";
		}

		@Override
		public String getDescription()
		{
			return "Show the specified text overhead";
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			String text = params.getStr("1");
			// The bound is re-rolled by randInt(1, 3) at every loop check rather than drawn once,
			// so the number of texts is not a single pick from that range. Each text gets its
			// index and a random number from randInt(1000, 9999) appended, so repeated runs give
			// differing strings.
			for (int x = 0; x < randInt(1, 3); x++)
			{
				ec.overheadTextService.createOverheadText(text + "_" + x + "_" + randInt(1000, 9999), Color.WHITE);
			}
		}
	};

	/**
	 * Resolves the argument named by str to an entity. A missing argument or "player" (any case)
	 * returns ec.player without the creature check. A non-integer, an unknown id, or a
	 * non-creature when needCreature is set posts a message and returns null, so callers only need
	 * to return on null. The lookup scans every entity and takes the first with a matching Id.
	 */
	private static Entity parseEntityId(GameContextService ec, Params params, String str, boolean needCreature)
	{
		NotificationService notificationService = ec.notificationService;
		String targetSerialStr = params.getStr(str);
		if (targetSerialStr == null || targetSerialStr.equalsIgnoreCase("player"))
		{
			return ec.player;
		}
		Integer targetSerial = params.getInt(str);
		if (targetSerial == null)
		{
			notificationService.addMessage("\"" + targetSerialStr + "\" is not a valid entity id.", Standard);
			return null;
		}
		Entity e = null;
		for (Entity possibleMatch : EntityManager.instance.getEntities())
		{
			if (possibleMatch.Id == targetSerial)
			{
				e = possibleMatch;
				break;
			}
		}
		if (e == null)
		{
			notificationService.addMessage("Entity " + targetSerial + " does not exist.", Standard);
			return null;
		}
		if (needCreature && !e.isCreature())
		{
			notificationService.addMessage("Entity " + targetSerial + " is not a creature.", Standard);
			return null;
		}
		return e;
	}

	private static Entity parseEntityId(GameContextService ec, Params params, String str)
	{
		return parseEntityId(ec, params, str, false);
	}

	public static ConsoleCommand Apply = new ConsoleCommand("apply", "[wound] [<entity Id>] [wound params]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Apply the specified wound or status effect to the monster with the specified id (or to\n" +
					"the player if no id is specified or it is \"player\"). Some wounds may accept additional\n" +
					"arguments, e.g. a bonus damage for a bleed. Status effects accept an additional argument\n" +
					"of number of turns the status will be active for.\n";
		}

		// These are the names handled by the switch in execute. For autocomplete they are merged
		// with the StatusEffectBank keys in a HashSet, so a name present in both lists appears
		// once.
		public static final String[] woundTypes = {
				"bleed", "bleed_not_severe",
				"blight",
				"burn",
				"cripple",
				"duudahl",
				"frostbite",
				"insanity",
				"poison",
				"sleep",
				"stun",
				"sunscorch"
		};

		@Override
		public Collection<String> autoCompleteCollectionToSort()
		{
			HashSet<String> woundEffectSet = new HashSet<>(Arrays.asList(woundTypes));
			woundEffectSet.addAll(StatusEffectBank.instance.items.keySet());
			return woundEffectSet;
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			RefreshStatsService refreshStatsService = ec.refreshStatsService;
			StatusEffectsService statusEffectsService = ec.statusEffectsService;
			String woundType = params.getStr("1");
			if (woundType == null)
			{
				notificationService.addMessage(L("Wound type or status effect type not specified."), Standard);
				return;
			}
			Entity e;
			// Wounds and effects need a creature target. The player comes back directly for a
			// missing or "player" argument.
			if ((e = parseEntityId(ec, params, "2", true)) == null)
			{
				return;
			}
			// This stays true only when a case above handled the name. The default case clears it,
			// which sends the name on to StatusEffectBank.
			boolean refreshed = true;
			// Java's String switch is case-sensitive. A name in another case, such as "Bleed",
			// skips these cases and goes to the status effect bank lookup. A bank entry with the
			// same name as a case here can only be reached through this switch.
			switch (woundType)
			{
				case "burn":
					statusEffectsService.applyBurn(e);
					break;
				case "cripple":
					statusEffectsService.applyCripple(e);
					break;
				case "frostbite":
					statusEffectsService.applyFrostbite(e);
					break;
				case "insanity":
					statusEffectsService.applyInsanity(e);
					break;
				case "poison":
					statusEffectsService.applyPoison(e);
					break;
				case "bleed":
					// A missing third argument gives the bleed 0 bonus damage.
					double damage = params.getDouble("3", 0d);
					statusEffectsService.applyBleed(e, damage);
					break;
				case "bleed_not_severe":
					statusEffectsService.add(e, new BleedActiveStatusEffect());
					break;
				case "stun":
					statusEffectsService.applyStun(e, 2);
					break;
				case "sleep":
					statusEffectsService.applySleep(e, new SleepActiveStatusEffect(JavaScanner.M("Sleeping"), 0));
					break;
				case "blight":
					statusEffectsService.applyBlight(e);
					break;
				case "sunscorch":
					statusEffectsService.add(e, new SunscorchActiveStatusEffect());
					break;
				case "duudahl":
					statusEffectsService.add(e, new DecayActiveStatusEffect());
					break;
				default:
					refreshed = false;
			}
			if (refreshed)
			{
				refreshStatsService.refreshStats(e);
				return;
			}
			StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(woundType);
			if (statusEffect == null)
			{
				notificationService.addMessage("'" + woundType + "' is not a recognized wound or status effect type.", Standard);
				return;
			}
			// A definition with 0 or negative turns still gets 1 turn by default. For example,
			// turns = 0 gives 1, and turns = 5 gives 5. A third argument, when given, is used as
			// is without this clamp, so an explicit 0 passes 0.
			int defaultTurns = Math.max(statusEffect.turns, 1);
			int specifiedTurns = params.getInt("3", defaultTurns);
			TurnActiveStatusEffect newStatusEffect = new TurnActiveStatusEffect(statusEffect, specifiedTurns);
			statusEffectsService.add(e, newStatusEffect);
			// Stats are refreshed after the effect is added, the same as for the named wounds
			// above.
			refreshStatsService.refreshStats(e);
		}
	};
	public static ConsoleCommand SkillXp = new ConsoleCommand("skillxp", "[skill] [xp]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Add XP to the specified skill";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			PlayerExperienceService playerExperienceService = ec.playerExperienceService;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage("No skill specified", Standard);
				return;
			}
			// A missing amount gains 0 XP, but it still unlocks the skill.
			int qty = params.getInt("2", 0);
			for (SkillData sk : Skills.map.values())
			{
				if (!StringUtils.isEqualIgnoreCase(skillKey, sk.key))
				{
					continue;
				}
				playerExperienceService.unlockSkill(sk);
				// The gain is forced and tagged with the "cheating" text.
				playerExperienceService.gainExperienceForced(sk, qty, T("cheating"));
				return;
			}
			notificationService.addMessage("Skill " + skillKey + " unrecognized", Standard);
		}
	};

	public static ConsoleCommand SkillLevel = new ConsoleCommand("skill", "[skill] [level]")
	{
		@Override
		public String getCategory()
		{
			return "Character Management";
		}

		@Override
		public String getDescription()
		{
			return "Add skill XP to reach the specified level";
		}

		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			NotificationService notificationService = ec.notificationService;
			PlayerExperienceService playerExperienceService = ec.playerExperienceService;
			PlayerSkills playerSkills = ec.playerSkills;
			String skillKey = params.getStr("1");
			if (skillKey == null)
			{
				notificationService.addMessage(L("No skill specified"), Standard);
				return;
			}
			// A missing level means level 10.
			int level = params.getInt("2", 10);
			for (SkillData d : Skills.map.values())
			{
				if (!skillKey.equalsIgnoreCase(d.key))
				{
					continue;
				}
				// The target is the XP that ends the level before the requested one, minus current
				// XP. With the default level 10, this is GetNextLevelXp(9) minus the skill's XP.
				// If the chart gave 4000 and the skill had 1500, the skill would gain 2500.
				float xpToGain = XpChart.GetNextLevelXp(level - 1) - playerSkills.getSkillXp(d);
				// A locked skill is never turned away here, even when its XP already reaches the
				// level. It is unlocked and handed a zero or negative xpToGain.
				if (xpToGain <= 0.0f && playerSkills.isUnlocked(d))
				{
					notificationService.addMessage("Skill '" + skillKey + "' is already at or higher than level " + level, Standard);
					return;
				}
				playerExperienceService.unlockSkill(d);
				playerExperienceService.gainExperienceForced(d, xpToGain);
				return;
			}
			notificationService.addMessage("Skill '" + skillKey + "' unrecognized", Standard);
		}
	};

}
