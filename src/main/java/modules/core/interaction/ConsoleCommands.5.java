package modules.core.interaction;
import dot.GameContextService;
import dot.data.PlayerAbilityService;
import dot.data.PlayerKnowledge;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.dev.commands.ConsoleCommand;
import dot.gui.abilities.AbilityService;
import dot.gui.loot.PlayerLootItemEvent;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;
import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each command is a static ConsoleCommand instance that overrides category, description and
 * execute. Arguments are read positionally under the keys "1" and "2".
 */
public class ConsoleCommands {

	public static ConsoleCommand AddWisdom = new ConsoleCommand("addwisdom", "[amount]") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Gain the specified amount of wisdom";
		}

		@Override
		public void execute(GameContextService c, Params p) {
			PlayerExperienceService playerExperienceService = c.playerExperienceService;
			// With no argument the amount is 0. The two localized texts are passed along with the
			// gain.
			int amount = p.getInt("1",0);
			playerExperienceService.gainWisdom(amount, LocalizableText.T("cheating"), LocalizableText.T("cheated"));
		}
	};

	public static ConsoleCommand GiveKnowledge = new ConsoleCommand("give knowledge") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Gain 1 of each knowledge type";
		}

		@Override
		public void execute(GameContextService c, Params p) {
			PlayerKnowledge playerKnowledge = c.playerKnowledge;
			// Each knowledge type goes up by exactly one per use.
			playerKnowledge.mysticism++;
			playerKnowledge.worldlore++;
			playerKnowledge.philosophy++;
			c.notificationService.addMessage(GameContextService.L("Gained knowledge"),NotificationType.Standard);
		}
	};

	public static ConsoleCommand AbilityAll = new ConsoleCommand("ability all") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Learn all abilities";
		}

		@Override
		public void execute(GameContextService c, Params p) {
			// Every ability in the bank is passed to learnAbility, including ones the player
			// already has.
			Collection<AbilityData> abilities = AbilityBank.instance.abilities.values();
			PlayerAbilityService playerAbilityService = c.playerAbilityService;
			for(AbilityData item : abilities) {
				playerAbilityService.learnAbility(item);
			}
		}
	};

	public static ConsoleCommand EnchantmentAll = new ConsoleCommand("enchantment all") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Learn all enchantments";
		}

		@Override
		public void execute(GameContextService c, Params p) {
			// Every enchantment in the bank is passed to learnEnchantment, including ones already
			// known.
			Collection<Enchantment> abilities = EnchantmentBank.instance.items.values();
			EnchantingService playerEnchantmentService = c.enchantingService;
			for(Enchantment item : abilities) {
				playerEnchantmentService.learnEnchantment(item);
			}
		}
	};

	public static ConsoleCommand UnlearnAbility = new ConsoleCommand("unlearn_ability", "[ability key]") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Unlearn the specified ability.";
		}

		@Override
		public ArrayList<String> autoCompleteItems() {
			return AbilityBank.instance.abilities.values().stream().map(x->x.key).collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService c, Params p) {
			NotificationService notificationService = c.notificationService;
			PlayerAbilityService playerAbilityService = c.playerAbilityService;
			PlayerAbilities playerAbilities = c.playerAbilities;
			String key = p.getStr("1");
			AbilityData ability = AbilityBank.instance.getSafe(key);
			if(ability==null) {
				notificationService.addMessage("Ability "+key+" unrecognized",NotificationType.Standard);
				return;
			}

			// The ability is unlearned only if it is currently unlocked. Otherwise only a message
			// is shown.
			if(!playerAbilities.isAbilityUnlocked(key)) {
				notificationService.addMessage("Ability "+ability+" not learned",NotificationType.Standard);
				return;
			}

			playerAbilityService.unlearnAbility(ability);

			notificationService.addMessage("Unlearned "+key,NotificationType.Standard);
		}
	};

	public static ConsoleCommand TogglePassive = new ConsoleCommand("toggle passive", "[ability key]") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Enable or disable an unlocked passive ability";
		}

		@Override
		public ArrayList<String> autoCompleteItems() {
			// Suggests every passive ability, learned or not. The learned check happens at execute
			// time.
			return AbilityBank.instance.abilities.values().stream().filter(x -> x.type.isPassive).map(x->x.key).collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService c, Params p) {
			NotificationService notificationService = c.notificationService;
			AbilityService abilityService = c.abilityService;
			PlayerAbilities playerAbilities = c.playerAbilities;
			String key = p.getStr("1");
			AbilityData ability = AbilityBank.instance.getSafe(key);
			if(ability==null) {
				notificationService.addMessage("Ability "+key+" unrecognized",NotificationType.Standard);
				return;
			}

			// Checks run in order: known key, passive type, then learned. Only a learned passive
			// reaches the toggle.
			if(!ability.type.isPassive) {
				notificationService.addMessage("Ability "+key+" is not a passive",NotificationType.Standard);
				return;
			}

			if(!playerAbilities.isAbilityUnlocked(key)) {
				notificationService.addMessage("Ability "+key+" not learned",NotificationType.Standard);
				return;
			}

			// The new state is the inverse of the current one. The message reports the state after
			// the toggle.
			boolean disabled = !abilityService.isPassiveDisabled(ability);
			abilityService.setPassiveDisabled(ability,disabled);

			String state = disabled?"disabled":"enabled";

			notificationService.addMessage("Passive "+key+" "+state,NotificationType.Standard);
		}
	};

	public static ConsoleCommand Ability = new ConsoleCommand("ability", "[ability key]") {
		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Learn the specified ability";
		}

		@Override
		public ArrayList<String> autoCompleteItems() {
			return AbilityBank.instance.abilities.values().stream().map(x->x.key).collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService c, Params p) {
			String key = p.getStr("1");
			AbilityData ability = AbilityBank.instance.getSafe(key);
			if(ability==null) {
				c.notificationService.addMessage("Ability "+key+" unrecognized",NotificationType.Standard);
				return;
			}
			c.playerAbilityService.learnAbility(ability);

			c.notificationService.addMessage("Learned "+key,NotificationType.Standard);
		}
	};

	public static ConsoleCommand Enchantment = new ConsoleCommand("enchantment", "[enchantment key]") {

		@Override
		public String getCategory() {
			return "Character Management";
		}

		@Override
		public String getDescription() {
			return "Learn the specified enchantment";
		}

		@Override
		public ArrayList<String> autoCompleteItems() {
			return EnchantmentBank.instance.items.values().stream().map(x->x.key).collect(Collectors.toCollection(ArrayList::new));
		}

		@Override
		public void execute(GameContextService c, Params p) {
			String key = p.getStr("1");
			Enchantment enchantment = EnchantmentBank.instance.getSafe(key);
			if(enchantment==null) {
				c.notificationService.addMessage("Enchantment "+key+" unrecognized",NotificationType.Standard);
				return;
			}
			c.enchantingService.learnEnchantment(enchantment);

			c.notificationService.addMessage("Learned "+key,NotificationType.Standard);
		}
	};

	public static ConsoleCommand GiveCursed = new ConsoleCommand("give_cursed","[item key] [amount]") {
		@Override
		public String getCategory() {
			return "Item Commands";
		}

		@Override
		public String getDescription() {
			return "Adds the specified item (optionally a number of specified items) to your inventory with a random curse applied.\n";
		}

		@Override
		public ArrayList<String> autoCompleteItems() {
			return new ArrayList<>(ItemBank.instance.items.keySet());
		}

		@Override
		public void execute(GameContextService c, Params p) {
			ItemInteractionService itemInteractionService = c.itemInteractionService;
			NotificationService notificationService = c.notificationService;
			PlayerInventory playerInventory = c.playerInventory;
			String itemKey = p.getStr("1");
			ItemData item = ItemBank.instance.getSafe(itemKey);
			if(item==null) {
				notificationService.addMessage("Item '" + itemKey + "' unrecognized.",NotificationType.Standard);
				return;
			}

			int amount = p.getInt("2",1);

			// Each copy gets its own stack and its own curse call, so copies are never merged into
			// one stack here. A zero or negative amount gives nothing. With no second argument,
			// one item is given.
			for(int i = 0;i<amount;i++) {
				ItemStack itemStack = new ItemStack(item);
				itemInteractionService.curseItem(itemStack);
				playerInventory.addItem(itemStack,true);
			}
		}
	};

	public static ConsoleCommand GiveDamaged = new ConsoleCommand("give_damaged","[item key] [amount]") {

		@Override
		public String getCategory() {
			return "Item Commands";
		}

		@Override
		public String getDescription() {
			return "Adds the specified damaged item to your inventory";
		}

		@Override
		public Stream<String> autoCompleteStreamToSort() {
			return ItemBank.instance.items.entrySet().stream()
					.filter(x -> x.getValue().repairInfo!=null)
					.map(x->x.getKey());
		}

		@Override
		public void execute(GameContextService c, Params p) {
			ItemInteractionService itemInteractionService = c.itemInteractionService;
			NotificationService notificationService = c.notificationService;
			PlayerInventory playerInventory = c.playerInventory;
			String argument1 = p.getStr("1");
			String argument2 = p.getStr("2");

			ItemData item = null;
			// The lookup may either throw or return null for an unknown key. Both cases end with
			// the same unrecognized message and no item given.
			try {
				item = ItemBank.instance.get(argument1);
			}
			catch(Exception ex){
				notificationService.addMessage("Item "+argument1+" unrecognized",NotificationType.Standard);
				return;
			}

			if(item==null) {
				notificationService.addMessage("Item "+argument1+" unrecognized",NotificationType.Standard);
				return;
			}

			// The amount defaults to 1. When a second argument is present it must parse as an int.
			int amount = 1;
			if(argument2!=null) {
				amount = Integer.parseInt(argument2);
			}

			ItemStack itemStack = new ItemStack(item, amount);

			// Half the time the item is fully broken (condition 0.0). Otherwise its condition is
			// the random double times 0.5. For example, a roll of 0.6 gives 0.3.
			if(Utils.randBoolean()) {
				itemStack.condition = 0.0;
			}
			else {
				itemStack.condition = Utils.randDouble() * 0.5;
			}

			// Identification, read state and stack condensing all run on the list before anything
			// reaches the inventory. After condensing, the list may not be the single stack built
			// above. Each resulting entry is wrapped and added on its own.
			ArrayList<ItemStack> list = Utils.arrayListOf(itemStack);
			itemInteractionService.refreshItemIdentification(list);
			itemInteractionService.refreshItemRead(list);
			itemInteractionService.condenseStack(list);

			for(ItemStack itemClone : list) {
				InventoryItem inventoryItem = new InventoryItem(itemClone);
				playerInventory.addItem(inventoryItem);
			}

			// The loot event carries the final list after condensing and null as its second
			// argument. It fires only after every entry is in the inventory.
			EventBus.fire(new PlayerLootItemEvent(list,null));

			String message;
			// The count appears in the message only when more than one was requested.
			if(amount>1) {
				message = "Gave "+amount+" "+argument1+".";
			}
			else {
				message = "Gave "+argument1+".";
			}

			notificationService.addMessage(message,NotificationType.Standard);
		}
	};

	 public static ConsoleCommand KitRandom = new ConsoleCommand("kit random") {
	        @Override
	        public String getCategory() {
	            return "Item Commands";
	        }
	        @Override
	        public String getDescription() {
	            return "Deletes your equipped gear, then equips a random set of gear";
	        }

	        
	        @Override
	        public void execute(GameContextService c, Params p) {
	            ArrayList<ItemData> items = new ArrayList<ItemData>();
	            List<ItemData> weapons = ItemBank.instance.items.values().stream().filter(x -> x.itemType.isWeapon()).collect(Collectors.toList());
	            List<ItemData> armor = ItemBank.instance.items.values().stream().filter(x -> x.itemType.isArmor()).collect(Collectors.toList());
	            List<ItemData> shields = ItemBank.instance.items.values().stream().filter(x -> x.itemType.key.equals("shield")).collect(Collectors.toList());
	            
	            ItemData selectedWeapon = Utils.randomItem(weapons);
	            // A shield is chosen only for a one-handed weapon. With a two-handed weapon the
	            // kit has five armor pieces and no shield.
	            if(!selectedWeapon.twoHand) {
	            	ItemData shield = Utils.randomItem(shields);
	            	items.add(shield);
	            }
	            
	            // One random piece is taken per slot: chest, gloves, head, legs and boots. Each
	            // list holds only armor whose equip type matches that slot.
	            List<ItemData> typeArmor = armor.stream().filter(x -> x.itemType.equipType == EquipType.Chest).collect(Collectors.toList());
	            ItemData selected = Utils.randomItem(typeArmor);
	            items.add(selected);
	            List<ItemData> typeArmor1 = armor.stream().filter(x -> x.itemType.equipType == EquipType.Gloves).collect(Collectors.toList());
	            ItemData selected1 = Utils.randomItem(typeArmor1);
	            items.add(selected1);
	            List<ItemData> typeArmor2 = armor.stream().filter(x -> x.itemType.equipType == EquipType.Head).collect(Collectors.toList());
	            ItemData selected2 = Utils.randomItem(typeArmor2);
	            items.add(selected2);
	            List<ItemData> typeArmor3 = armor.stream().filter(x -> x.itemType.equipType == EquipType.Legs).collect(Collectors.toList());
	            ItemData selected3 = Utils.randomItem(typeArmor3);
	            items.add(selected3);
	            List<ItemData> typeArmor4 = armor.stream().filter(x -> x.itemType.equipType == EquipType.Boots).collect(Collectors.toList());
	            ItemData selected4 = Utils.randomItem(typeArmor4);
	            items.add(selected4);
	            // Inventory events stay off while the old gear is removed and the shield and armor
	            // are added and equipped. Every slot change in that stretch is silent. The
	            // matching enableEvents call comes before the weapon is handled.
	            c.playerInventory.disableEvents();
	            
	            // delete currently equipped gear
	            c.playerInventory.removeEquipped();

	            // give player new items
	            for(ItemData item : items) {
	                ItemStack itemStack = new ItemStack(item, 1);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                c.playerInventory.equipItem(inventoryItem);
	            }
	            c.playerInventory.enableEvents();
	            // The weapon is added and equipped only after events are back on, so this is the
	            // one equip in the kit that raises inventory events. Moving it inside the loop
	            // above would make it silent too.
	            ItemStack itemStack = new ItemStack(selectedWeapon, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                c.playerInventory.addItem(inventoryItem);
                c.playerInventory.equipItem(inventoryItem);
	        }
	    };

	    public static ConsoleCommand Archer8 = new ConsoleCommand("kit archer8") {
	        @Override
	        public String getCategory() {
	            return "Item Commands";
	        }

	        @Override
	        public String getDescription() {
	            return "A standard level 8 player archer";
	        }

	        @Override
	        public void execute(GameContextService c, Params p) {

	            ArrayList<String> items = new ArrayList<String>();
	            items.add("archers_hood");
	            items.add("chain_hauberk");
	            items.add("chain_leggings");
	            items.add("padded_gloves");
	            items.add("padded_boots");
	            items.add("ceremonial_sabre");
	            items.add("buckler");
	            items.add("soldiers_longbow");
	            items.add("arrow 300");
	            items.add("bandage 5");
	            items.add("antidote 3");
	            items.add("splint 3");
	            items.add("herbal_tea 3");
	            items.add("roasted_haunch 5");

	            // An entry is either a bare item key or "key amount", split at the first space.
	            // "arrow 300" gives 300 arrows. The text after the space must parse as an int.
	            for(String itemKey : items) {
	                int amount = 1;
	                if(itemKey.contains(" ")) {
	                    int numIndex = itemKey.indexOf(" ");
	                    String amountStr = itemKey.substring(numIndex + 1);
	                    amount = Integer.parseInt(amountStr);
	                    itemKey = itemKey.substring(0,numIndex);
	                }

	                ItemData item = ItemBank.instance.get(itemKey);
	                ItemStack itemStack = new ItemStack(item, amount);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                // Equipping is requested by firing the input equip event for each item, not by
	                // calling equipItem directly as the random kit does. Consumables and
	                // ammunition go through the same event.
	                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
	            }

	            // Skill levels are set through the SkillLevel command. Each call builds fresh
	            // params with the skill key under "1" and the level under "2", the same positional
	            // keys a typed command uses.
	            Params theseParams = new Params();
	            theseParams.add("1", "blades");
	            theseParams.add("2", 4);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1","swords");
	            theseParams.add("2", 5);
	            SkillLevel.execute(c,theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "ranged");
	            theseParams.add("2", 5);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "archery");
	            theseParams.add("2", 7);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "athletics");
	            theseParams.add("2", 4);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "medicine");
	            theseParams.add("2", 3);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "survival");
	            theseParams.add("2", 5);
	            SkillLevel.execute(c, theseParams);

	            c.notificationService.addMessage(GameContextService.L("Applied archer8 kit"),NotificationType.Standard);
	        }
	    };

	    public static ConsoleCommand Archer9 = new ConsoleCommand("kit archer9") {
	        @Override
	        public String getCategory() {
	            return "Item Commands";
	        }

	        @Override
	        public String getDescription() {
	            return "A standard level 9 player archer";
	        }

	        @Override
	        public void execute(GameContextService c, Params p) {

	            ArrayList<String> items = new ArrayList<String>();
	            items.add("archers_hood");
	            items.add("chain_hauberk");
	            items.add("archers_leggings");
	            items.add("padded_gloves");
	            items.add("padded_boots");
	            items.add("ceremonial_sabre");
	            items.add("buckler");
	            items.add("soldiers_longbow");
	            items.add("arrow 300");
	            items.add("bandage 5");
	            items.add("antidote 3");
	            items.add("splint 3");
	            items.add("herbal_tea 3");
	            items.add("roasted_haunch 5");

	            for(String itemKey : items) {
	                int amount = 1;
	                if(itemKey.contains(" ")) {
	                    int numIndex = itemKey.indexOf(" ");
	                    String amountStr = itemKey.substring(numIndex + 1);
	                    amount = Integer.parseInt(amountStr);
	                    itemKey = itemKey.substring(0,numIndex);
	                }

	                ItemData item = ItemBank.instance.get(itemKey);
	                ItemStack itemStack = new ItemStack(item, amount);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
	            }

	            // Same layout as the archer8 kit, with archers_leggings and one level higher in
	            // most skills. Archery goes to 9 and survival stays at 5.
	            Params theseParams = new Params();
	            theseParams.add("1", "blades");
	            theseParams.add("2", 5);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1","swords");
	            theseParams.add("2", 6);
	            SkillLevel.execute(c,theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "ranged");
	            theseParams.add("2", 6);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "archery");
	            theseParams.add("2", 9);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "athletics");
	            theseParams.add("2", 5);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "medicine");
	            theseParams.add("2", 4);
	            SkillLevel.execute(c, theseParams);

	            theseParams = new Params();
	            theseParams.add("1", "survival");
	            theseParams.add("2", 5);
	            SkillLevel.execute(c, theseParams);

	            c.notificationService.addMessage(GameContextService.L("Applied archer9 kit"),NotificationType.Standard);
	        }
	    };
	    public static ConsoleCommand Impervious = new ConsoleCommand("kit impervious") {
	        @Override
	        public String getCategory() {
	            return "Item Commands";
	        }

	        @Override
	        public String getDescription() {
	            return "Give a full set of impervious armor";
	        }

	        @Override
	        public void execute(GameContextService c, Params p) {
	            ArrayList<String> items = new ArrayList<String>();
	            items.add("impervious_boots");
	            items.add("impervious_plate");
	            items.add("impervious_gauntlets");
	            items.add("impervious_helm");
	            items.add("impervious_platelegs");

	            // Every entry is a plain key with amount 1. Unlike the archer kits, no "key
	            // amount" splitting is done.
	            for(String itemKey : items) {

	                ItemData item = ItemBank.instance.get(itemKey);
	                ItemStack itemStack = new ItemStack(item, 1);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
	            }

	            c.notificationService.addMessage(GameContextService.L("Gave impervious kit"),NotificationType.Standard);
	        }
	    };


}
