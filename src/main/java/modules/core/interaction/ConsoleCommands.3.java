package modules.core.interaction;
import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.combat.StatSet;
import dot.data.CraftingStationType;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.Skills;
import dot.dev.DevGuiRefresh;
import dot.dev.commands.ConsoleCommand;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.events.PlayerEnergyChangedEvent;
import dot.events.PlayerHealthChangedEvent;
import dot.gui.abilities.AbilityService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.player.PlayerExperienceService;
import dot.services.placement.EntityPlacerService;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Each public static field is one console command, built as an anonymous ConsoleCommand subclass.
 * The first constructor argument is the typed command name and the optional second one is the
 * usage hint. Every command also supplies a category and a description, which the help listing can
 * show. The "toggle ..." commands take no arguments; each run flips one static GameSettings flag,
 * so running one twice restores the previous state.
 */
public class ConsoleCommands {

	public static ConsoleCommand GameSpeed = new ConsoleCommand(
			"gamespeed", "[0.75]") {
		@Override public String getCategory() { return "Game Speed"; }
		@Override public String getDescription() { return "Change how fast the world is updated"; }

		// A null value, meaning no argument was parsed, leaves the game speed unchanged. No range
		// is enforced, so any parsed value, including 0 or a negative number, is stored.
		@Override public void execute(GameContextService service, Params params) {
			Double gameSpeed = params.getDouble("1");
			if( gameSpeed != null )
				GameSettings.gameSpeed = gameSpeed;
		}
	};

	public static ConsoleCommand AnimationSpeed = new ConsoleCommand(
		"animationspeed", "[0.75]") {
		@Override public String getCategory() { return "Game Speed"; }
		@Override public String getDescription() { return "Change how fast the animations play"; }

		// A null value leaves the animation speed unchanged. As with game speed, no range is
		// enforced on the parsed value.
		@Override public void execute(GameContextService service, Params params) {
			Double animationSpeed = params.getDouble("1");
			if( animationSpeed != null )
				GameSettings.animationSpeed = animationSpeed;
		}
	};

	public static ConsoleCommand ShowRegions = new ConsoleCommand(
			"toggle regions") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide regions markers"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showRegions = !GameSettings.showRegions;
		}
	};

	public static ConsoleCommand ShowArmyStrength = new ConsoleCommand(
			"toggle armystrength") {
		@Override public String getCategory() { return "Factions and Towns"; }
		@Override public String getDescription() { return "Show or hide army strength in overworld entity info box"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showArmyStrength = !GameSettings.showArmyStrength;
		}
	};

	public static ConsoleCommand Text = new ConsoleCommand(
			"text") {
		@Override public String getCategory() { return "Development/Debugging"; }
		@Override public String getDescription() { return "Text Overhead Text"; }

		@Override public void execute(GameContextService service, Params params) {
			// Shows a fixed overhead text with a fixed color, so the overhead text display can be
			// checked from the console.
			service.overheadTextService.createOverheadText(GameContextService.L("Map Event"), new Color(0xEAA374), -4);
		}
	};

	public static ConsoleCommand Reset = new ConsoleCommand(
			"reset") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Reset cooldowns"; }

		@Override public void execute(GameContextService service, Params params) {
			AbilityService abilityService = service.abilityService;
			abilityService.resetCooldowns();

			// Health and energy are restored before the change events fire, so listeners read the
			// already-refilled values.
			service.player.lifeComponent.fullHeal();
			service.player.energyComponent.fillEnergy();
			EventBus.fire(PlayerHealthChangedEvent.theEvent);
			EventBus.fire(PlayerEnergyChangedEvent.theEvent);
		}
	};

	public static ConsoleCommand ShowDurability = new ConsoleCommand(
			"toggle condition") {
		@Override public String getCategory() { return "Item Commands"; }
		@Override public String getDescription() { return "Show or hide exact condition item values"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showDurability = !GameSettings.showDurability;
		}
	};

	public static ConsoleCommand ShowReservedTiles = new ConsoleCommand(
			"toggle reservedtiles") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide reserved tiles (used for furniture placement)"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showReservedTiles = !GameSettings.showReservedTiles;
		}
	};

	public static ConsoleCommand ShowRooms = new ConsoleCommand(
			"toggle rooms") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide tile-highlight for rooms"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showRooms = !GameSettings.showRooms;
		}
	};

	public static ConsoleCommand RedrawGui = new ConsoleCommand(
			"redraw gui") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Draw the whole gui again, to show hot swapped drawing code"; }

		@Override public void execute(GameContextService service, Params params) {
			DevGuiRefresh.refreshEverything();
		}
	};

	public static ConsoleCommand ShowGrid = new ConsoleCommand(
			"toggle grid") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide grid overlay"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showGrid = !GameSettings.showGrid;
		}
	};

	public static ConsoleCommand ShowWallGrid = new ConsoleCommand(
			"toggle wall grid") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide wall grid overlay"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showWallGrid = !GameSettings.showWallGrid;
		}
	};

	public static ConsoleCommand ShowIslands = new ConsoleCommand(
			"toggle islands") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide islands used for pathfinding"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showPathfindingIslands = !GameSettings.showPathfindingIslands;
		}
	};

	public static ConsoleCommand Enchanting = new ConsoleCommand(
			"show enchanting_table") {
			@Override public String getCategory() { return "User Interface"; }
		@Override public String getDescription() { return "Access the enchanting table"; }

		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showEnchantingStation( CraftingStationType.Enchanting, false );
		}
	};

	public static ConsoleCommand CookingStation = new ConsoleCommand(
			"show cooking_station") {
		@Override public String getCategory() { return "User Interface"; }
		@Override public String getDescription() { return "Access cooking station"; }

		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showCookingStation( CraftingStationType.Cooking, false );
		}
	};

	public static ConsoleCommand BrewingStation = new ConsoleCommand(
			"show brewing_station") {
		@Override public String getCategory() { return "User Interface"; }
		@Override public String getDescription() { return "Access brewing station"; }

		@Override public void execute(GameContextService service, Params params) {
			// Brewing opens the same cooking-station window as cooking, distinguished only by the
			// station type passed in.
			service.guiCreationService.showCookingStation( CraftingStationType.Brewing, false );
		}
	};


	public static ConsoleCommand StudyBench = new ConsoleCommand(
			"show studybench") {
		@Override public String getCategory() { return "User Interface"; }
		@Override public String getDescription() { return "Access the study bench"; }

		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showStudyBench();
		}
	};

	public static ConsoleCommand WorkBench = new ConsoleCommand(
			"show workbench") {
		@Override public String getCategory() { return "User Interface"; }
		@Override public String getDescription() { return "Access the workbench"; }

		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showWorkBench();
		}
	};

	/**
	 * Despite the field name, this toggles the developer hud. The timers are re-initialized only
	 * when the hud is switched on, not when it is switched off.
	 */
	public static ConsoleCommand EntityCount = new ConsoleCommand(
			"toggle hud") {
		@Override public String getCategory() { return "Development/Debugging"; }
		@Override public String getDescription() { return "Show or hide developer hud"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showDevHud = !GameSettings.showDevHud;
			if( GameSettings.showDevHud )
				GameSettings.initializeTimers();
		}
	};

	public static ConsoleCommand ImageBounds = new ConsoleCommand(
			"toggle imagebounds") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide the bounds of images in the game world"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showImageBounds = !GameSettings.showImageBounds;
		}
	};
	public static ConsoleCommand Bounds = new ConsoleCommand(
			"toggle bounds") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide bounds of sprites in the game world"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showBounds = !GameSettings.showBounds;
		}
	};

	public static ConsoleCommand Lighting = new ConsoleCommand(
			"toggle lighting") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Turn the lighting pass on or off"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.lightingEnabled = !GameSettings.lightingEnabled;
		}
	};

	public static ConsoleCommand CreatureLineOfSight = new ConsoleCommand(
			"toggle los") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Show or hide creature line of sight"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.creature_showLineOfSight = !GameSettings.creature_showLineOfSight;
		}
	};

	public static ConsoleCommand Occupied = new ConsoleCommand(
			"toggle occupied") {
		@Override public String getCategory() { return "Camera/Display"; }
		@Override public String getDescription() { return "Show or hide what squares are occupied"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.showOccupied = !GameSettings.showOccupied;
		}
	};

	public static ConsoleCommand MonsterTicks = new ConsoleCommand(
			"toggle ticks") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Show or hide entity ticks"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.creature_showTicks = !GameSettings.creature_showTicks;
		}
	};

	public static ConsoleCommand MonsterState = new ConsoleCommand(
			"toggle state") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Show or hide the behavior state of monsters"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.creature_showState = !GameSettings.creature_showState;
		}
	};

	public static ConsoleCommand MonsterWanderPath = new ConsoleCommand(
			"toggle wander") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Show or hide the wander goal of monsters"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.creature_showWanderGoal = !GameSettings.creature_showWanderGoal;
		}
	};

	public static ConsoleCommand MonsterPath = new ConsoleCommand(
			"toggle path") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Show or hide the desired path of monsters"; }

		@Override public void execute(GameContextService service, Params params) {
			GameSettings.creature_showPath = !GameSettings.creature_showPath;
		}
	};


	/**
	 * "kill all" uses different rules from "kill all" given as an argument. It skips features,
	 * traps, the player and any entity without a stats component, and it kills with a null killer
	 * rather than the player. It also has no alive check, so an entity already dead but still
	 * listed is passed to killEntity again.
	 */
	public static ConsoleCommand KillAll = new ConsoleCommand(
			"kill all") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Kill all monsters on the currently loaded zone"; }

		@Override public void execute(GameContextService service, Params params) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			for(Entity entity : EntityManager.instance.getEntities())
			{
				if( entity.featureComponent != null ||
					entity.trapComponent != null ||
					entity.isPlayer() ||
					entity.statsComponent == null )
					continue;
				entityPlacerService.killEntity(entity, null, LocalizableText.T("cheating"));
			}
		}
	};

	/**
	 * "kill" accepts either an entity Id or the word "all". The "all" case reuses the Kill
	 * instance's private killAll, which selects entities differently from the separate "kill all"
	 * command above.
	 */
	public static ConsoleCommand Kill = new ConsoleCommand(
			"kill", "[entity Id | all]") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Kill the monster with the specified Id, or every monster in the zone with \"all\""; }
		@Override public ArrayList<String> autoCompleteItems() {
			ArrayList<String> items = new ArrayList<>();
			items.add("all");
			return items;
		}

		@Override public void execute(GameContextService service, Params params) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			// The "all" check comes first because the same argument is otherwise read as an
			// integer. The comparison ignores case, so "ALL" and "All" also reach killAll.
			if( StringUtils.isEqualIgnoreCase(params.getStr("1", null), "all") )
			{
				killAll(service);
				return;
			}

			// When the argument is absent, the Id defaults to -1. The loop then looks for an
			// entity with Id -1 and reports it as not found if none matches.
			int entityId = params.getInt("1", -1);

			for(var entity : EntityManager.instance.getEntities())
			{
				if( entity.Id == entityId )
				{
					// The message is posted before the kill or removal, while the matched entity
					// is still in the game.
					service.notificationService.addMessage("Entity " + entityId + " removed from the game", NotificationType.Standard);

					// Creatures die through killEntity, with the player credited as the killer.
					// Any other matching entity is removed without a kill.
					if( entity.isCreature() )
						entityPlacerService.killEntity(entity, service.player, LocalizableText.T("cheating"));
					else
						entityPlacerService.removeEntity(entity);
					// The loop stops at the first entity whose Id matches, so at most one entity
					// is affected per run.
					return;
				}
			}
			service.notificationService.addMessage("Entity " + entityId + " not found", NotificationType.Standard);
		}

		// The selection keeps living entities that have a monster component and no player
		// component. It is collected into a separate list before any kill happens. The loop
		// therefore walks that list, not the manager's collection, and the size reported
		// afterwards is the number of monsters selected.
		private void killAll(GameContextService service) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			var monsters = EntityManager.instance.getEntities().stream()
					.filter(x->x.monsterComponent != null)
					.filter(x->x.playerComponent == null)
					.filter(Entity::isAlive)
					.collect(Utils.toArrayList());
			for(var monster : monsters) {
				entityPlacerService.killEntity(monster, service.player, LocalizableText.T("cheating"));
			}
			service.notificationService.addMessage(monsters.size() + " monsters removed from the game", NotificationType.Standard);
		}
	};

	public static ConsoleCommand Visibility = new ConsoleCommand(
			"player visibility") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Make the player visible or invisible"; }

		@Override public void execute(GameContextService service, Params params) {
			Entity player = service.player;
			RefreshStatsService refreshStatsService = service.refreshStatsService;

			// IsStealth is toggled through its base value: a base of 0 becomes 1, and any other
			// base, such as 2, becomes 0.
			StatSet isStealth = player.statsComponent.get(DefinedStatModifiers.IsStealth);
			if( isStealth.base == 0 )
				isStealth.base = 1;
			else
				isStealth.base = 0;
			// The stats refresh is what makes the changed base take effect on the player's stats.
			refreshStatsService.refreshStats(service.player);
		}
	};

	public static ConsoleCommand ResetSkill = new ConsoleCommand(
			"skillreset", "[skill]") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Reset skill, returning all focus points."; }
		// The suggestions are the skill map keys, lower-cased and sorted. For example, the keys
		// "Mining" and "Archery" are offered as "archery" and "mining".
		@Override public ArrayList<String> autoCompleteItems() {
			return Skills.map
				.keySet()
				.stream()
				.map(String::toLowerCase)
				.sorted()
				.collect(Collectors.toCollection(ArrayList::new));
		}

		@Override public void execute(GameContextService service, Params params) {
			NotificationService notificationService = service.notificationService;
			PlayerExperienceService playerExperienceService = service.playerExperienceService;

			// A missing argument is reported to the player, and nothing is reset.
			String skillKey = params.getStr("1");
			if( skillKey == null )
			{
				notificationService.addMessage(GameContextService.L("No skill specified"), NotificationType.Standard);
				return;
			}

			// The typed key goes to Skills.safeGet as entered. An unknown key gives null and only
			// produces a message.
			SkillData skill = Skills.safeGet(skillKey);
			if( skill == null )
			{
				notificationService.addMessage("Skill " + skillKey + " unrecognized", NotificationType.Standard);
				return;
			}
			// The true argument is passed for every reset here and in "skillreset all".
			playerExperienceService.resetSkill(skill, true);
		}
	};

	public static ConsoleCommand ResetSkillAll = new ConsoleCommand("skillreset all") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Reset all unlocked skills, returning all focus points."; }

		@Override public void execute(GameContextService service, Params params) {
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			// Only unlocked skill sets are reset; locked ones are left untouched.
			service.playerSkills.skillSets.values().stream()
				.filter(SkillSet::isUnlocked)
				.forEach(skillSet -> playerExperienceService.resetSkill(skillSet.skill, true));
		}
	};

	public static ConsoleCommand SkillsAll = new ConsoleCommand("skills all") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Unlock all skills"; }

		@Override public void execute(GameContextService service, Params params) {
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			// This iterates every skill defined in Skills.map, not just the player's skill sets.
			Collection<SkillData> skills = Skills.map.values();
			for(SkillData skill : skills) {
				// Each skill is discovered before it is unlocked, one skill at a time.
				playerExperienceService.discoverSkill(skill);
				playerExperienceService.unlockSkill(skill);
			}
		}
	};

	public static ConsoleCommand Recipe = new ConsoleCommand(
			"recipe", "[recipe key]") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Learn the specified recipe"; }
		@Override public ArrayList<String> autoCompleteItems() {
			// The suggestions are the recipe bank keys in the map's own iteration order, without
			// sorting or lower-casing.
			return new ArrayList<>(RecipeBank.instance.items.keySet());
		}

		@Override public void execute(GameContextService service, Params params) {
			String recipeKey = params.getStr("1");
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			PlayerSkills playerSkills = service.playerSkills;
			// Unknown keys resolve to null and are reported. The learned collection is changed
			// only for a recipe that exists.
			Recipe recipe = RecipeBank.instance.getSafe(recipeKey);
			if( recipe == null )
			{
				service.notificationService.addMessage("Recipe " + recipeKey + " unrecognized", NotificationType.Standard);
				return;
			}
			var learnedRecipes = service.playerRecipes.unlockedRecipes;
			learnedRecipes.add(recipe);
		}
	};

	public static ConsoleCommand RecipeAll = new ConsoleCommand(
			"recipe all") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Learn all recipes"; }

		@Override public void execute(GameContextService service, Params params) {
			for(Recipe recipe : RecipeBank.instance.items.values())
			{
				var learnedRecipes = service.playerRecipes.unlockedRecipes;
				// The contains check means running "recipe all" again does not add a recipe that
				// is already learned.
				if( !learnedRecipes.contains(recipe) )
					learnedRecipes.add(recipe);
			}
		}
	};

	public static ConsoleCommand Help = new ConsoleCommand("help") {
		@Override public String getCategory() { return "Development/Debugging"; }
		@Override public String getDescription() { return "Show a list of all commands"; }


		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showConsoleCommands();
		}
	};

	public static ConsoleCommand CharacterSelection = new ConsoleCommand("character selection") {
		@Override public String getCategory() { return "Development/Debugging"; }
		@Override public String getDescription() { return "Show the character selection window"; }


		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showLoadoutPane();
		}
	};

	public static ConsoleCommand Zone = new ConsoleCommand("zone") {
		@Override public String getCategory() { return "Development/Debugging"; }
		@Override public String getDescription() { return "Show the zone overview panel"; }


		@Override public void execute(GameContextService service, Params params) {
			service.guiCreationService.showZoneOverview();
		}
	};
}
