/*
 * Registers the console commands as dungeon interactions when the module loads. It adds no file
 * loaders, uses standard caching and preloads nothing. The returned `ModuleData` carries only the
 * list of `ConsoleCommands` constants added in `load`.
 */
package modules.core;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

import modules.core.interaction.ConsoleCommands;

public class ConsoleModule implements IModuleLoader {

	@Override
	public String getName() {
		return JavaScanner.M("Console");
	}

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public ModuleData load(GameContextService gameContext) {
		// Each call returns a new `ModuleData`, so repeated loads give separate lists with the
		// same entries.
		var result = new ModuleData();

		// A local reference to the list inside `result`, so every `add` below goes into the object
		// that is returned.
		var dungeonInteractions = result.dungeonInteractions;

		// Each line registers one static `ConsoleCommands` constant; a constant left off this list
		// is not contributed by this module, and a new command needs its own line here.
		dungeonInteractions.add(ConsoleCommands.Text);
		dungeonInteractions.add(ConsoleCommands.GameSpeed);
		dungeonInteractions.add(ConsoleCommands.AnimationSpeed);
		dungeonInteractions.add(ConsoleCommands.WorkBench);
		dungeonInteractions.add(ConsoleCommands.StudyBench);
		dungeonInteractions.add(ConsoleCommands.ShowGrid);
		dungeonInteractions.add(ConsoleCommands.RedrawGui);
		dungeonInteractions.add(ConsoleCommands.ShowRooms);
		dungeonInteractions.add(ConsoleCommands.ShowReservedTiles);
		dungeonInteractions.add(ConsoleCommands.Reset);
		dungeonInteractions.add(ConsoleCommands.EntityCount);
		dungeonInteractions.add(ConsoleCommands.ImageBounds);
		dungeonInteractions.add(ConsoleCommands.Bounds);
		dungeonInteractions.add(ConsoleCommands.Lighting);
		dungeonInteractions.add(ConsoleCommands.CreatureLineOfSight);
		dungeonInteractions.add(ConsoleCommands.Occupied);
		dungeonInteractions.add(ConsoleCommands.MonsterTicks);
		dungeonInteractions.add(ConsoleCommands.MonsterPath);
		dungeonInteractions.add(ConsoleCommands.MonsterWanderPath);
		dungeonInteractions.add(ConsoleCommands.MonsterState);
		dungeonInteractions.add(ConsoleCommands.KillAll);
		dungeonInteractions.add(ConsoleCommands.Kill);
		dungeonInteractions.add(ConsoleCommands.Visibility);
		dungeonInteractions.add(ConsoleCommands.CharacterSelection);
		dungeonInteractions.add(ConsoleCommands.Zone);
		dungeonInteractions.add(ConsoleCommands.Skillpoint);
		dungeonInteractions.add(ConsoleCommands.FocusPoints);
		dungeonInteractions.add(ConsoleCommands.Levelup);
		dungeonInteractions.add(ConsoleCommands.DiscoverSkill);
		dungeonInteractions.add(ConsoleCommands.UnlockSkill);
		dungeonInteractions.add(ConsoleCommands.Apply);
		dungeonInteractions.add(ConsoleCommands.OverheadText);
		dungeonInteractions.add(ConsoleCommands.AddWisdom);
		dungeonInteractions.add(ConsoleCommands.AbilityAll);
		dungeonInteractions.add(ConsoleCommands.Ability);
		dungeonInteractions.add(ConsoleCommands.EnchantmentAll);
		dungeonInteractions.add(ConsoleCommands.Enchantment);
		dungeonInteractions.add(ConsoleCommands.Give);
		dungeonInteractions.add(ConsoleCommands.GiveHouseKey);
		dungeonInteractions.add(ConsoleCommands.GiveEnchanted);
		dungeonInteractions.add(ConsoleCommands.GiveDamaged);
		dungeonInteractions.add(ConsoleCommands.IgnoreWalls);
		dungeonInteractions.add(ConsoleCommands.RevealMap);
		dungeonInteractions.add(ConsoleCommands.ExploreMap);
		dungeonInteractions.add(ConsoleCommands.RevealTraps);
		dungeonInteractions.add(ConsoleCommands.Health);
		dungeonInteractions.add(ConsoleCommands.Shield);
		dungeonInteractions.add(ConsoleCommands.Energy);
		dungeonInteractions.add(ConsoleCommands.Stat);
		dungeonInteractions.add(ConsoleCommands.SpawnDialog);
		dungeonInteractions.add(ConsoleCommands.Spawn);
		dungeonInteractions.add(ConsoleCommands.Recipe);
		dungeonInteractions.add(ConsoleCommands.RecipeAll);
		dungeonInteractions.add(ConsoleCommands.Help);
		dungeonInteractions.add(ConsoleCommands.Soldier);
		dungeonInteractions.add(ConsoleCommands.Vanguard);
		dungeonInteractions.add(ConsoleCommands.Crimson);
		dungeonInteractions.add(ConsoleCommands.Chef);
		dungeonInteractions.add(ConsoleCommands.Impervious);
		dungeonInteractions.add(ConsoleCommands.TestFlag);
		dungeonInteractions.add(ConsoleCommands.SkillsAll);
		dungeonInteractions.add(ConsoleCommands.ShowDurability);
		dungeonInteractions.add(ConsoleCommands.ResetShops);
		dungeonInteractions.add(ConsoleCommands.AddHours);
		dungeonInteractions.add(ConsoleCommands.ResetFov);
		dungeonInteractions.add(ConsoleCommands.Down);
		dungeonInteractions.add(ConsoleCommands.Up);
		dungeonInteractions.add(ConsoleCommands.Floor);
		dungeonInteractions.add(ConsoleCommands.GiveAll);
		dungeonInteractions.add(ConsoleCommands.Give100);
		dungeonInteractions.add(ConsoleCommands.Give50);
		dungeonInteractions.add(ConsoleCommands.DropBlood);
		dungeonInteractions.add(ConsoleCommands.DropBones);
		dungeonInteractions.add(ConsoleCommands.RevealUnderground);
		dungeonInteractions.add(ConsoleCommands.ClearText);
		dungeonInteractions.add(ConsoleCommands.WallStyle);
		dungeonInteractions.add(ConsoleCommands.FloorStyle);
		dungeonInteractions.add(ConsoleCommands.PrintResolution);
		dungeonInteractions.add(ConsoleCommands.ResetDungeons);
		dungeonInteractions.add(ConsoleCommands.ShowInfluence);
		dungeonInteractions.add(ConsoleCommands.SetInfluence);
		dungeonInteractions.add(ConsoleCommands.ShowDialogKey);
		dungeonInteractions.add(ConsoleCommands.LootPrice);
		dungeonInteractions.add(ConsoleCommands.Open);
		dungeonInteractions.add(ConsoleCommands.ItemList);
		dungeonInteractions.add(ConsoleCommands.MaxSkill);
		dungeonInteractions.add(ConsoleCommands.ShowRegions);
		dungeonInteractions.add(ConsoleCommands.ReloadDungeons);
		// `FastReset`, `FastResetIteration` and `FastResetIterationAll` are separate constants,
		// and each is registered on its own.
		dungeonInteractions.add(ConsoleCommands.FastReset);
		dungeonInteractions.add(ConsoleCommands.FastResetIteration);
		dungeonInteractions.add(ConsoleCommands.FastResetIterationAll);
		dungeonInteractions.add(ConsoleCommands.GameReset);
		dungeonInteractions.add(ConsoleCommands.ShowIslands);
		dungeonInteractions.add(ConsoleCommands.ShowWallGrid);
		dungeonInteractions.add(ConsoleCommands.GiveCursed);
		dungeonInteractions.add(ConsoleCommands.ShowItemIdentity);
		dungeonInteractions.add(ConsoleCommands.Enchanting);
		dungeonInteractions.add(ConsoleCommands.CookingStation);
		dungeonInteractions.add(ConsoleCommands.BrewingStation);
		dungeonInteractions.add(ConsoleCommands.ClearEffects);
		dungeonInteractions.add(ConsoleCommands.ClearEffectsAll);
		dungeonInteractions.add(ConsoleCommands.ClearWounds);
		dungeonInteractions.add(ConsoleCommands.ClearEffect);
		dungeonInteractions.add(ConsoleCommands.GiveKnowledge);
		dungeonInteractions.add(ConsoleCommands.SkillLevel);
		dungeonInteractions.add(ConsoleCommands.Weariness);
		dungeonInteractions.add(ConsoleCommands.SetInvestment);
		dungeonInteractions.add(ConsoleCommands.SkillXp);
		dungeonInteractions.add(ConsoleCommands.Reputation);
		dungeonInteractions.add(ConsoleCommands.ReputationFor);
		dungeonInteractions.add(ConsoleCommands.InventoryValue);
		// `InventoryValue` and `InventoryValue2` are distinct constants, and both are added.
		dungeonInteractions.add(ConsoleCommands.InventoryValue2);
		dungeonInteractions.add(ConsoleCommands.LootAll);
		dungeonInteractions.add(ConsoleCommands.ClearFlag);
		dungeonInteractions.add(ConsoleCommands.SetFlag);
		dungeonInteractions.add(ConsoleCommands.SpawnFactionArmy);
		dungeonInteractions.add(ConsoleCommands.ShowProsperityGoal);
		dungeonInteractions.add(ConsoleCommands.ShowArmyStrength);
		dungeonInteractions.add(ConsoleCommands.Prosperity);
		dungeonInteractions.add(ConsoleCommands.ShowAttackableLocations);
		dungeonInteractions.add(ConsoleCommands.CheckOverworldLocations);
		dungeonInteractions.add(ConsoleCommands.KitRandom);
		dungeonInteractions.add(ConsoleCommands.SetupBloodCocoon);
		dungeonInteractions.add(ConsoleCommands.CameraAutoCenter);
		dungeonInteractions.add(ConsoleCommands.AttackableLocationsAll);
		dungeonInteractions.add(ConsoleCommands.AbilityRequirements);
		dungeonInteractions.add(ConsoleCommands.IgnoreAbilityRequirements);
		dungeonInteractions.add(ConsoleCommands.SetAttackableLocation);
		dungeonInteractions.add(ConsoleCommands.SpawnFactionArmyNearby);
		// `Archer8` and `Archer9` are separate entries, and both are registered.
		dungeonInteractions.add(ConsoleCommands.Archer8);
		dungeonInteractions.add(ConsoleCommands.Archer9);
		dungeonInteractions.add(ConsoleCommands.InventoryClear);
		dungeonInteractions.add(ConsoleCommands.BigEat);
		dungeonInteractions.add(ConsoleCommands.ResetSkill);
		dungeonInteractions.add(ConsoleCommands.ResetSkillAll);
		dungeonInteractions.add(ConsoleCommands.Setting);
		dungeonInteractions.add(ConsoleCommands.Feature);
		dungeonInteractions.add(ConsoleCommands.FeatureAt);
		dungeonInteractions.add(ConsoleCommands.StoreAt);
		dungeonInteractions.add(ConsoleCommands.DoorAt);
		dungeonInteractions.add(ConsoleCommands.Appearance);
		dungeonInteractions.add(ConsoleCommands.Effect);
		dungeonInteractions.add(ConsoleCommands.Rename);
		dungeonInteractions.add(ConsoleCommands.MapEditorExportFeatures);
		dungeonInteractions.add(ConsoleCommands.MapEditorExportWalls);
		dungeonInteractions.add(ConsoleCommands.MapEditorExportFloors);
		dungeonInteractions.add(ConsoleCommands.MapEditorShowFloorCache);
		dungeonInteractions.add(ConsoleCommands.Port);
		dungeonInteractions.add(ConsoleCommands.Localization);
		dungeonInteractions.add(ConsoleCommands.Move);
		dungeonInteractions.add(ConsoleCommands.Teleport);
		dungeonInteractions.add(ConsoleCommands.Locate);
		dungeonInteractions.add(ConsoleCommands.QuestTown);
		dungeonInteractions.add(ConsoleCommands.BattleUnlock);
		dungeonInteractions.add(ConsoleCommands.PlaySound);
		dungeonInteractions.add(ConsoleCommands.EnterDungeon);
		dungeonInteractions.add(ConsoleCommands.EnterSettlement);
		dungeonInteractions.add(ConsoleCommands.UnlearnAbility);
		dungeonInteractions.add(ConsoleCommands.TogglePassive);
		// This is the last registration before the list is returned.
		dungeonInteractions.add(ConsoleCommands.ShowAnimation);

		return result;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService gameContext) {
		// Null signals that there is nothing to preload, so callers must handle null.
		return null;
	}
}
