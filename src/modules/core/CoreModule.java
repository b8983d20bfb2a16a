/*
 * Registers the Core module's content with the game's module loading system. CoreModule implements
 * IModuleLoader, and its load method is where the work happens. It creates one new ModuleData,
 * fills each of its collections with newly built objects and data file loaders, and returns it.
 * The GameContextService passed to load is the only outside input. The dungeon interaction
 * constructors receive it, and the image and animation file loaders receive its zoomSettings. The
 * class has no fields, so each call to load builds a fresh, independent set of objects, while
 * getName, getCacheSetting and preloadFiles return fixed values.
 */
package modules.core;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.WeaponCategory;
import dot.interaction.playerworld.PlayerGetsNearbyItems;
import dot.interaction.playerworld.PlayerMovement;
import dot.interaction.playerworld.PlayerOpenClosesAdjacentDoors;
import dot.interaction.playerworld.PlayerOpensQuickMenu;
import dot.interaction.playerworld.PlayerPicksUpFeature;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.AlignmentsFileLoader;
import dot.loading.fileloader.AnimationsFileLoader;
import dot.loading.fileloader.DamageTypesFileLoader;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.GameTextFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.ItemTypeFileLoader;
import dot.loading.fileloader.MonsterTraitLoader;
import dot.loading.fileloader.OverworldEventsFileLoader;
import dot.loading.fileloader.ReputationEffectsFileLoader;
import dot.loading.fileloader.ReputationZonesFileLoader;
import dot.loading.fileloader.StatCategoriesFileLoader;
import dot.loading.fileloader.StatsFileLoader;
import dot.loading.fileloader.StatusEffectsFileLoader;
import dot.loading.fileloader.WeaponBonusesFileLoader;

import java.util.ArrayList;

import modules.core.behaviorpackages.AggressionTimeoutBehaviorPackageFactory;
import modules.core.behaviorpackages.AttackBehaviorPackageFactory;
import modules.core.behaviorpackages.ChaseBehaviorPackageFactory;
import modules.core.behaviorpackages.ChaseSurroundBehaviorPackageFactory;
import modules.core.behaviorpackages.DefensiveRechargeBehaviorPackageFactory;
import modules.core.behaviorpackages.DeliverMailBehaviorPackageFactory;
import modules.core.behaviorpackages.EmptyBehaviorPackageFactory;
import modules.core.behaviorpackages.EnergyRechargeBehaviorPackageFactory;
import modules.core.behaviorpackages.EnrageBehaviorPackageFactory;
import modules.core.behaviorpackages.FleeBehaviorPackageFactory;
import modules.core.behaviorpackages.HedgehogGiftBehaviorPackageFactory;
import modules.core.behaviorpackages.HuntBehaviorPackageFactory;
import modules.core.behaviorpackages.LootBehaviorPackageFactory;
import modules.core.behaviorpackages.PassiveOverrideBehaviorPackageFactory;
import modules.core.behaviorpackages.PassiveTimeoutBehaviorPackageFactory;
import modules.core.behaviorpackages.RegroupBehaviorPackageFactory;
import modules.core.behaviorpackages.ReturnToMasterBehaviorPackageFactory;
import modules.core.behaviorpackages.SlowWanderBehaviorPackageFactory;
import modules.core.behaviorpackages.StartPassiveBehaviorPackageFactory;
import modules.core.behaviorpackages.SummonLifecycleBehaviorPackageFactory;
import modules.core.behaviorpackages.WanderBehaviorPackageFactory;
import modules.core.behaviorpackages.WyrmLowerBehaviorPackageFactory;
import modules.core.behaviorpackages.WyrmRisingBehaviorPackageFactory;
import modules.core.behaviorpackages.WyrmTunnelBehaviorPackageFactory;
import modules.core.behaviorpackages.factionarmy.FactionArmyBehaviorPackageFactory;
import modules.core.behaviorpackages.factionbattle.FactionBattleBehaviorPackageFactory;
import modules.core.behaviorpackages.nyris.NyrisSeedGrowthPackageFactory;
import modules.core.behaviors.activepassive.ActivePassiveBehaviorFactory;
import modules.core.behaviors.bloodleech.BloodLeechCreatureBehaviorFactory;
import modules.core.behaviors.bloodnest.BloodNestCreatureBehaviorFactory;
import modules.core.behaviors.bloodnesttest.BloodNestTestCreatureBehaviorFactory;
import modules.core.behaviors.cavewyrm.CaveWyrmCreatureBehaviorFactory;
import modules.core.behaviors.civilian.CivilianBehaviorFactory;
import modules.core.behaviors.curious.CuriousCreatureBehaviorFactory;
import modules.core.behaviors.diggerhole.DiggerHoleBehaviorFactory;
import modules.core.behaviors.essencetrap.EssenceTrapBehaviorFactory;
import modules.core.behaviors.farmer.FarmerBehaviorFactory;
import modules.core.behaviors.fire.FireBehaviorFactory;
import modules.core.behaviors.firestorm.FireStormBehaviorFactory;
import modules.core.behaviors.flicker.FlickerBehaviorFactory;
import modules.core.behaviors.floorrune.FloorRuneBehaviorFactory;
import modules.core.behaviors.ghost.GhostBehaviorFactory;
import modules.core.behaviors.guard.GuardBehaviorFactory;
import modules.core.behaviors.moribundscale.MoribundScaleBehaviorFactory;
import modules.core.behaviors.nulldefender.NullDefenderBehaviorFactory;
import modules.core.behaviors.overworld.OverworldBehaviorFactory;
import modules.core.behaviors.plantsummon.PlantSummonBehaviorFactory;
import modules.core.behaviors.ravager.RavagerBehaviorFactory;
import modules.core.behaviors.responsiveplant.ResponsivePlantBehaviorFactory;
import modules.core.behaviors.shopkeeper.ShopKeeperBehaviorFactory;
import modules.core.behaviors.simple.SimpleCreatureBehaviorFactory;
import modules.core.behaviors.sleep.SleepCreatureBehaviorFactory;
import modules.core.behaviors.slowmove.SlowMoveBehaviorFactory;
import modules.core.behaviors.spawner.CreatureSpawnerBehaviorFactory;
import modules.core.behaviors.steamvent.SteamVentBehaviorFactory;
import modules.core.behaviors.summon.SummonBehaviorFactory;
import modules.core.behaviors.thunderstorm.ThunderStormBehaviorFactory;
import modules.core.behaviors.trap.TrapBehaviorFactory;
import modules.core.behaviors.turndelete.TurnDeleteBehaviorFactory;
import modules.core.conditions.AdjacentTilesEmpty;
import modules.core.conditions.DirectionIsTowards;
import modules.core.conditions.DungeonIs;
import modules.core.conditions.EnemiesNearby;
import modules.core.conditions.EntityDidAttackLastTurn;
import modules.core.conditions.EntityWasAttackedLastTurn;
import modules.core.conditions.FeatureWithinDistance;
import modules.core.conditions.GlobalFlagCompare;
import modules.core.conditions.HasBehaviorData;
import modules.core.conditions.HasDoorKey;
import modules.core.conditions.HasGlobalData;
import modules.core.conditions.HasInnRoomAccess;
import modules.core.conditions.HasStat;
import modules.core.conditions.HasStatusEffect;
import modules.core.conditions.HasTag;
import modules.core.conditions.InOverworld;
import modules.core.conditions.IsAlignedToPlayer;
import modules.core.conditions.IsAlignment;
import modules.core.conditions.IsDead;
import modules.core.conditions.IsGiant;
import modules.core.conditions.IsPlayer;
import modules.core.conditions.IsStandingOnFire;
import modules.core.conditions.IsVisibleToPlayer;
import modules.core.conditions.IsWeak;
import modules.core.conditions.LastAttackIs;
import modules.core.conditions.LastAttackedByPlayer;
import modules.core.conditions.MapZoneIsLocked;
import modules.core.conditions.MapgenMonsterIsPlaced;
import modules.core.conditions.MonsterKeyVisible;
import modules.core.conditions.NumberCompare;
import modules.core.conditions.PlayerAttackedThisTurn;
import modules.core.conditions.PlayerCurrentAbilityHasJumpDistance;
import modules.core.conditions.PlayerCurrentAbilityIs;
import modules.core.conditions.PlayerHasAbility;
import modules.core.conditions.PlayerHasEnergy;
import modules.core.conditions.PlayerHasHealth;
import modules.core.conditions.PlayerHasItem;
import modules.core.conditions.PlayerHasRequirement;
import modules.core.conditions.PlayerHitTargetWithLastAttack;
import modules.core.conditions.PlayerInDungeon;
import modules.core.conditions.PlayerIsAttacking;
import modules.core.conditions.PlayerIsNearby;
import modules.core.conditions.PlayerIsUnarmed;
import modules.core.conditions.PlayerLastAttackHit;
import modules.core.conditions.PlayerLastAttackIs;
import modules.core.conditions.PlayerLastAttacked;
import modules.core.conditions.PlayerWaitedLastTurn;
import modules.core.conditions.QuestActive;
import modules.core.conditions.Roll;
import modules.core.conditions.RoomIs;
import modules.core.conditions.StatusEffectFirstTurn;
import modules.core.conditions.SummonedCreatureExists;
import modules.core.conditions.TargetWithinDistance;
import modules.core.conditions.ValidPathToTarget;
import modules.core.immediateEffects.ApplyBrambleBushEffect;
import modules.core.immediateEffects.ApplyFoodRot;
import modules.core.immediateEffects.ApplyItemCurse;
import modules.core.immediateEffects.ApplyPoison;
import modules.core.immediateEffects.ApplyPoisonToWeapon;
import modules.core.immediateEffects.ApplySleep;
import modules.core.immediateEffects.ApplySleepPosionToWeapon;
import modules.core.immediateEffects.ApplyStatusEffect;
import modules.core.immediateEffects.ApplyStatusToArea;
import modules.core.immediateEffects.BattleTranceMissingHealth;
import modules.core.immediateEffects.BearTrap;
import modules.core.immediateEffects.BladeSurge;
import modules.core.immediateEffects.Blight;
import modules.core.immediateEffects.BuildCampfire;
import modules.core.immediateEffects.ChainLightning;
import modules.core.immediateEffects.ChangeSprite;
import modules.core.immediateEffects.CleanseStatusEffects;
import modules.core.immediateEffects.ConsumeItem;
import modules.core.immediateEffects.CureNyrisMutation;
import modules.core.immediateEffects.DealDamage;
import modules.core.immediateEffects.DealFireDamage;
import modules.core.immediateEffects.DealHexDamage;
import modules.core.immediateEffects.DealSpiritFireDamage;
import modules.core.immediateEffects.DealSteamDamage;
import modules.core.immediateEffects.DealTrueDamageAdjacent;
import modules.core.immediateEffects.DeepGashesHemorrhage;
import modules.core.immediateEffects.DeepGashesHemorrhageCleanup;
import modules.core.immediateEffects.DefendedBySummoner;
import modules.core.immediateEffects.DefendedBySummons;
import modules.core.immediateEffects.DisarmEquipment;
import modules.core.immediateEffects.DreamCaveEnterCheck;
import modules.core.immediateEffects.DungeonConversionSagohaiCellar_0_5_19;
import modules.core.immediateEffects.DuudahlHeal;
import modules.core.immediateEffects.EmptyEffect;
import modules.core.immediateEffects.EscapeDungeon;
import modules.core.immediateEffects.ExtendStatusEffect;
import modules.core.immediateEffects.FireExplode;
import modules.core.immediateEffects.FloorRune;
import modules.core.immediateEffects.GiveEnergy;
import modules.core.immediateEffects.GiveHealth;
import modules.core.immediateEffects.GivePlayerBlessing;
import modules.core.immediateEffects.GiveReputation;
import modules.core.immediateEffects.GiveShield;
import modules.core.immediateEffects.GrantMovementAdvantage;
import modules.core.immediateEffects.HawkHunt;
import modules.core.immediateEffects.HerdMentality;
import modules.core.immediateEffects.InitiateDialog;
import modules.core.immediateEffects.KillBanditElite;
import modules.core.immediateEffects.KillSelf;
import modules.core.immediateEffects.Knockback;
import modules.core.immediateEffects.LearnEnchantment;
import modules.core.immediateEffects.LeaveDungeon;
import modules.core.immediateEffects.MagneticPull;
import modules.core.immediateEffects.MagneticPullMonster;
import modules.core.immediateEffects.MapZoneUnlock;
import modules.core.immediateEffects.MapgenPlaceMonsters;
import modules.core.immediateEffects.MarkMapLocationDefeated;
import modules.core.immediateEffects.MonsterChainLightning;
import modules.core.immediateEffects.MonsterDivide;
import modules.core.immediateEffects.MonsterTeleport;
import modules.core.immediateEffects.MonsterTeleportAway;
import modules.core.immediateEffects.MonsterTeleportTarget;
import modules.core.immediateEffects.MushroomExplosion;
import modules.core.immediateEffects.MushroomPoison;
import modules.core.immediateEffects.MushroomSleep;
import modules.core.immediateEffects.MushroomSummon;
import modules.core.immediateEffects.NetTrap;
import modules.core.immediateEffects.NullmancerTrap;
import modules.core.immediateEffects.NyrisNetworkBonus;
import modules.core.immediateEffects.NyrisNetworkDefeated;
import modules.core.immediateEffects.NyrisVineCheckRemoval;
import modules.core.immediateEffects.NyrisVineMutate;
import modules.core.immediateEffects.NyrisVineSpawnMaw;
import modules.core.immediateEffects.OverheadText;
import modules.core.immediateEffects.PlaceCamp;
import modules.core.immediateEffects.PlaceFeature;
import modules.core.immediateEffects.PlaceFire;
import modules.core.immediateEffects.PlaceFurniture;
import modules.core.immediateEffects.PlaceMonsters;
import modules.core.immediateEffects.PlaceNearbyMonster;
import modules.core.immediateEffects.PlaceRockPrison;
import modules.core.immediateEffects.PlaceSquare;
import modules.core.immediateEffects.PlaceTrap;
import modules.core.immediateEffects.PlayMusic;
import modules.core.immediateEffects.PlayerAccessEnchantingPool;
import modules.core.immediateEffects.PlayerAccessEnchantingTable;
import modules.core.immediateEffects.PlayerAccessGlobalStorage;
import modules.core.immediateEffects.PlayerAccessStorage;
import modules.core.immediateEffects.PlayerAccessStudyBench;
import modules.core.immediateEffects.PlayerActivatesMoribundScale;
import modules.core.immediateEffects.PlayerChopsTree;
import modules.core.immediateEffects.PlayerDrinksFountain;
import modules.core.immediateEffects.PlayerDrinksWellWater;
import modules.core.immediateEffects.PlayerFindsDecayRoot;
import modules.core.immediateEffects.PlayerHarvestsFeature;
import modules.core.immediateEffects.PlayerLootsMapFeature;
import modules.core.immediateEffects.PlayerMinesRock;
import modules.core.immediateEffects.PlayerOpensDoorWithKey;
import modules.core.immediateEffects.PlayerPlaceTrap;
import modules.core.immediateEffects.PlayerSleeps;
import modules.core.immediateEffects.PlayerSummonMonster;
import modules.core.immediateEffects.PlayerUsesAhnaisAltar;
import modules.core.immediateEffects.PlayerUsesBrewingStation;
import modules.core.immediateEffects.PlayerUsesCampStove;
import modules.core.immediateEffects.PlayerUsesCookingStation;
import modules.core.immediateEffects.PlayerUsesFire;
import modules.core.immediateEffects.PlayerUsesJobBoard;
import modules.core.immediateEffects.PlayerUsesWorkbench;
import modules.core.immediateEffects.PlayerUsesZoneChange;
import modules.core.immediateEffects.PlayerWindsUp;
import modules.core.immediateEffects.PrickFinger;
import modules.core.immediateEffects.QuickSnap;
import modules.core.immediateEffects.RandomTeleport;
import modules.core.immediateEffects.RavagerHunterSpawn;
import modules.core.immediateEffects.ReadAbilityRecipe;
import modules.core.immediateEffects.ReadEnchantingScroll;
import modules.core.immediateEffects.ReadLoreBook;
import modules.core.immediateEffects.ReadRecipe;
import modules.core.immediateEffects.ReadSkillBook;
import modules.core.immediateEffects.ReadSkillScroll;
import modules.core.immediateEffects.ReadSkillUnlockScroll;
import modules.core.immediateEffects.RecalculatePlayerWeight;
import modules.core.immediateEffects.ReduceAbilityCooldown;
import modules.core.immediateEffects.RefreshPlayerStats;
import modules.core.immediateEffects.ReloadWeapon;
import modules.core.immediateEffects.RemoveAllBleed;
import modules.core.immediateEffects.RemoveAllBlight;
import modules.core.immediateEffects.RemoveAllBurn;
import modules.core.immediateEffects.RemoveAllCripple;
import modules.core.immediateEffects.RemoveAllFrostbite;
import modules.core.immediateEffects.RemoveAllPoison;
import modules.core.immediateEffects.RemoveAllStuns;
import modules.core.immediateEffects.RemoveAllWound;
import modules.core.immediateEffects.RemoveBleed;
import modules.core.immediateEffects.RemoveBlight;
import modules.core.immediateEffects.RemoveBurn;
import modules.core.immediateEffects.RemoveClutched;
import modules.core.immediateEffects.RemoveClutchedZombie;
import modules.core.immediateEffects.RemoveCreature;
import modules.core.immediateEffects.RemoveCripple;
import modules.core.immediateEffects.RemoveFeaturesInArea;
import modules.core.immediateEffects.RemoveFrostbite;
import modules.core.immediateEffects.RemoveInfluenceFromMap;
import modules.core.immediateEffects.RemoveLocationFromMap;
import modules.core.immediateEffects.RemoveNearbyFeature;
import modules.core.immediateEffects.RemoveNearbyMonster;
import modules.core.immediateEffects.RemoveOverworldEntity;
import modules.core.immediateEffects.RemovePoison;
import modules.core.immediateEffects.RemoveRandomDebuff;
import modules.core.immediateEffects.RemoveRandomWounds;
import modules.core.immediateEffects.RemoveSelf;
import modules.core.immediateEffects.RemoveWeariness;
import modules.core.immediateEffects.RemoveWound;
import modules.core.immediateEffects.Rest;
import modules.core.immediateEffects.RewardAbilityUnlock;
import modules.core.immediateEffects.RewardExperience;
import modules.core.immediateEffects.RewardExperienceTier;
import modules.core.immediateEffects.RewardInsight;
import modules.core.immediateEffects.RewardKnowledge;
import modules.core.immediateEffects.RewardRecipeUnlock;
import modules.core.immediateEffects.RockTrap;
import modules.core.immediateEffects.RotLeach;
import modules.core.immediateEffects.SandWyrmSandErosion;
import modules.core.immediateEffects.SetRenderEffect;
import modules.core.immediateEffects.SetStealthy;
import modules.core.immediateEffects.SetUntargetable;
import modules.core.immediateEffects.ShowAnimation;
import modules.core.immediateEffects.ShowDirectionalAnimation;
import modules.core.immediateEffects.ShowMap;
import modules.core.immediateEffects.ShowSelfDialog;
import modules.core.immediateEffects.SmashersDelightKill;
import modules.core.immediateEffects.SmashersDelightProcess;
import modules.core.immediateEffects.StarterDungeonComplete;
import modules.core.immediateEffects.StunPlayer;
import modules.core.immediateEffects.Summon;
import modules.core.immediateEffects.SummonNearby;
import modules.core.immediateEffects.SummonNearbyEnemy;
import modules.core.immediateEffects.SummonPlayerShadow;
import modules.core.immediateEffects.TalkToNearbyNpc;
import modules.core.immediateEffects.Teleport;
import modules.core.immediateEffects.TeleportToSource;
import modules.core.immediateEffects.ThunderExplode;
import modules.core.immediateEffects.ToggleAbilityOff;
import modules.core.immediateEffects.TradeWithShop;
import modules.core.immediateEffects.TriggerDialog;
import modules.core.immediateEffects.VibratingCatch;
import modules.core.immediateEffects.WriteLog;
import modules.core.immediateEffects.WriteLog2;
import modules.core.immediateEffects.calc.CalcEnemiesNearby;
import modules.core.immediateEffects.calc.CalcParam;
import modules.core.immediateEffects.calc.SetFlag;
import modules.core.immediateEffects.calc.SetGlobalFlag;
import modules.core.immediateEffects.mountain.PlayerActivatesHotSpring;
import modules.core.immediateEffects.mountain.PlayerActivatesSnakeRock;
import modules.core.immediateEffects.quest.TheDreamingDeepQuestWorldRootClean;
import modules.core.immediateEffects.shared.ClearCloseEffects;
import modules.core.immediateEffects.shared.GivePlayerItem;
import modules.core.immediateEffects.shared.PlaySound;
import modules.core.immediateEffects.shared.SwapFeature;
import modules.core.immediateEffects.shared.SwapMapFeature;
import modules.core.immediateEffects.shared.UnlockFeature;
import modules.core.immediateEffects.special.ApplyDamageAdjacentToPlayer;
import modules.core.immediateEffects.special.ApplyStatusEffectAoe;
import modules.core.immediateEffects.special.ApplyStatusEffectToEntityAttackedByPlayer;
import modules.core.immediateEffects.special.ApplyStatusEffectToEntityWhoAttackedPlayer;
import modules.core.immediateEffects.special.CountAdjacentBrambles;
import modules.core.immediateEffects.special.DealTrueDamage;
import modules.core.immediateEffects.special.Evaluator;
import modules.core.immediateEffects.special.ModifyBehaviorData;
import modules.core.immediateEffects.special.ModifyGlobalFlag;
import modules.core.immediateEffects.special.ReduceCooldown;
import modules.core.immediateEffects.special.ReduceStatusEffect;
import modules.core.immediateEffects.special.RemoveStatusEffect;
import modules.core.immediateEffects.special.SetNeutral;
import modules.core.interaction.AttacksAgainstPlayerTracker;
import modules.core.interaction.CreatureEndTurnCleanup;
import modules.core.interaction.DamagePlayerArmor;
import modules.core.interaction.DamagePlayerWeapon;
import modules.core.interaction.MonsterDropsItems;
import modules.core.interaction.PlaceContextOption;
import modules.core.interaction.PlayerAddsItemToHotbar;
import modules.core.interaction.PlayerAttacksMonster;
import modules.core.interaction.PlayerBecomesSunscorched;
import modules.core.interaction.PlayerConsumesItem;
import modules.core.interaction.PlayerDropsItem;
import modules.core.interaction.PlayerEquipsItem;
import modules.core.interaction.PlayerGainsCombatMomentum;
import modules.core.interaction.PlayerGainsExperienceFromCombat;
import modules.core.interaction.PlayerGainsWisdomFromKilling;
import modules.core.interaction.PlayerLearnsPlantIdentification;
import modules.core.interaction.PlayerLevelUpEffect;
import modules.core.interaction.PlayerReadsRecipeItem;
import modules.core.interaction.PlayerRemovesAlternateItem;
import modules.core.interaction.PlayerUnequipsItem;
import modules.core.interaction.PlayerUsesDoor;
import modules.core.interaction.PlayerUsesFeature;
import modules.core.interaction.PlayerUsesItem;
import modules.core.interaction.PlayerWeaponClumsiness;
import modules.core.interaction.RangedCostReduction;
import modules.core.interaction.RecipeItemContextOption;
import modules.core.interaction.RefreshCurses;
import modules.core.interaction.RefreshInventoryStatusEffectsIcons;
import modules.core.interaction.RotDreamFruit;
import modules.core.mapalgorithms.cross.Cross;
import modules.core.mapalgorithms.exact.Exact;
import modules.core.mapalgorithms.fencelines.FenceLines;
import modules.core.mapalgorithms.grandhallways.GrandHallways;
import modules.core.mapalgorithms.innerclumpouterhallway.InnerClumpOuterHallway;
import modules.core.mapalgorithms.maze.Maze;
import modules.core.quantifiers.BehaviorData;
import modules.core.quantifiers.ConcussiveForceBonus;
import modules.core.quantifiers.CountAdjacentFeature;
import modules.core.quantifiers.CurseGreedMoveSpeedBonus;
import modules.core.quantifiers.DistanceToClosestVisibleEnemy;
import modules.core.quantifiers.DistanceToPlayer;
import modules.core.quantifiers.LastTurnJumpDistance;
import modules.core.quantifiers.MonsterCount;
import modules.core.quantifiers.PlayerTargets;
import modules.core.quantifiers.SkillLevel;
import modules.core.quantifiers.Stat;
import modules.core.quantifiers.WoundCount;
import modules.core.statinterceptors.PlayerWeaponBonusScaling;
import modules.core.tileeffects.SummonBrambles;
import modules.core.triggers.input.TriggerInputAbilityStageEnteredPostTargetEffects;
import modules.core.triggers.input.TriggerInputDungeonEntered;
import modules.core.triggers.input.TriggerInputEnemiesNearby;
import modules.core.triggers.input.TriggerInputMissileDeflected;
import modules.core.triggers.input.TriggerInputNearbyCreatureTurnStart;
import modules.core.triggers.input.TriggerInputNyrisVineMutatedCreature;
import modules.core.triggers.input.TriggerInputOverworldEntered;
import modules.core.triggers.input.TriggerInputPlayerAttackAnimationComplete;
import modules.core.triggers.input.TriggerInputPlayerAttacks;
import modules.core.triggers.input.TriggerInputPlayerConsumesItem;
import modules.core.triggers.input.TriggerInputPlayerCrits;
import modules.core.triggers.input.TriggerInputPlayerEquipsItem;
import modules.core.triggers.input.TriggerInputPlayerEscapes;
import modules.core.triggers.input.TriggerInputPlayerExecutesAbilityAttack;
import modules.core.triggers.input.TriggerInputPlayerHealsWound;
import modules.core.triggers.input.TriggerInputPlayerHits;
import modules.core.triggers.input.TriggerInputPlayerIsAttacked;
import modules.core.triggers.input.TriggerInputPlayerIsToMove;
import modules.core.triggers.input.TriggerInputPlayerJumped;
import modules.core.triggers.input.TriggerInputPlayerKillsEnemy;
import modules.core.triggers.input.TriggerInputPlayerMisses;
import modules.core.triggers.input.TriggerInputPlayerMoved;
import modules.core.triggers.input.TriggerInputPlayerRests;
import modules.core.triggers.input.TriggerInputPlayerSeesEnemyDie;
import modules.core.triggers.input.TriggerInputPlayerStanceEntered;
import modules.core.triggers.input.TriggerInputPlayerStanceExited;
import modules.core.triggers.input.TriggerInputPlayerStatsRecalculated;
import modules.core.triggers.input.TriggerInputPlayerTrades;
import modules.core.triggers.input.TriggerInputPlayerUnequipsItem;
import modules.core.triggers.input.TriggerInputPlayerUsesAbility;
import modules.core.triggers.input.TriggerInputPlayerWeaponSwaps;
import modules.core.triggers.input.TriggerInputStatusEffectTurns;
import modules.core.triggers.input.TriggerInputTurnComplete;
import modules.core.triggers.input.TriggerInputTurnStart;
import modules.core.turnProcs.BleedDamage;
import modules.core.turnProcs.CheckTriggers;
import modules.core.turnProcs.FrightenStatusEffectApply;
import modules.core.turnProcs.FrightenStatusEffectCatch;
import modules.core.turnProcs.FrightenStatusEffectRemove;
import modules.core.turnProcs.HealthRecovery;
import modules.core.turnProcs.InsanityEffects;
import modules.core.turnProcs.MesmerizedMovement;
import modules.core.turnProcs.MonsterEnergyRecovery;
import modules.core.turnProcs.PlayerEnergyRecovery;
import modules.core.turnProcs.PoisonDamage;
import modules.core.turnProcs.RefreshAttackedLastTurnFlag;
import modules.core.turnProcs.RefreshMonsterAbilities;
import modules.core.turnProcs.RefreshPlayerAbilities;
import modules.core.turnProcs.RefreshPlayerPassiveAbilities;
import modules.core.turnProcs.RefreshPlayerVisisibleEntities;
import modules.core.turnProcs.RefreshStats;
import modules.core.turnProcs.RefreshStatusEffects;
import modules.core.turnProcs.RefreshStatusEffectsStartTurn;
import modules.factions.durankirefugees.immediateEffects.ConditionallyDeSpawnHealedFenwick;
import modules.factions.durankirefugees.immediateEffects.ConditionallyDeSpawnInjuredFenwick;
import modules.skills.interaction.PlayerUsesStove_V055BackwardsCompatibility;
import modules.skills.interaction.medicine.CauterizeBleed;
import modules.skills.interaction.reading.PlayerGainStudyProgress;

import static dot.deployment.localization.JavaScanner.M;

/**
 * Declares no fields and no constructor, so it uses Java's implicit no-argument constructor and
 * keeps no state between calls. All of its contribution comes from load, whose result depends only
 * on the context argument. The other three overrides return values fixed in the code and do not
 * touch any shared state.
 */
public class CoreModule implements IModuleLoader {

    /**
     * The name is the literal "Core" wrapped in M, the static import from the localization
     * JavaScanner. The same wrapping is applied to the weapon category labels in load.
     * Identifier-style strings, such as file paths, stat keys and the first and third weapon
     * category arguments, are passed raw.
     */
    @Override
    public String getName() {
        return M("Core");
    }

    /**
     * Returns the Standard constant on every call. Nothing in this class can change it, so every
     * load of this module reports the same cache setting.
     */
    @Override
    public ModuleCacheSetting getCacheSetting() {

        return ModuleCacheSetting.Standard;    }

    /**
     * Builds the module's whole contribution in one pass. A new ModuleData is created, its public
     * collections are appended to section by section, and that same object is returned. Only the
     * dungeon interactions (all but RotDreamFruit) and the image and animation file loaders are
     * given anything from the context; every other entry is built with a no-argument constructor.
     * Because the ModuleData and every instance are created inside this call, objects from one
     * call are never reused by another.
     */
    @Override
    public ModuleData load(GameContextService context) {

        // This gives us a handle to the object we will return - we add our module files to this object
        ModuleData data = new ModuleData();

        // Weapon Categories
        data.weaponCategories.add(new WeaponCategory("ranged", M("ranged"), "ranged"));
        // Each WeaponCategory takes three strings, and only the middle one is passed through M.
        // The first and third are equal for ranged, unarmed and throwing but not for bludgeon and
        // bludgeons or blade and blades. The third therefore cannot be derived from the first and
        // must be given explicitly when a category is added. Five categories are registered in
        // all.
        data.weaponCategories.add(new WeaponCategory("bludgeon", M("bludgeon"), "bludgeons"));
        data.weaponCategories.add(new WeaponCategory("unarmed", M("unarmed"), "unarmed"));
        data.weaponCategories.add(new WeaponCategory("blade", M("blade"), "blades"));
        data.weaponCategories.add(new WeaponCategory("throwing", M("throwing"), "throwing"));



        // *************************************************  Ability Effects  *************************************************/

        // Adds energy to a creature
        data.immediateEffects.add(new GiveEnergy());

        // Heals creature
        data.immediateEffects.add(new GiveHealth());

        // Shields creature
        data.immediateEffects.add(new GiveShield());

        // Every immediate effect in this section is built with a no-argument constructor, so,
        // unlike the dungeon interactions, none is handed the context. Each add appends one fresh
        // instance to data.immediateEffects. A class that is imported above but not added here
        // does not become part of this module's data.
        data.immediateEffects.add(new ReloadWeapon());

        data.immediateEffects.add(new LeaveDungeon());
        data.immediateEffects.add(new EscapeDungeon());
        data.immediateEffects.add(new ExtendStatusEffect());
        data.immediateEffects.add(new ApplyFoodRot());
        data.immediateEffects.add(new ApplyItemCurse());
        data.immediateEffects.add(new ApplyPoison());
        data.immediateEffects.add(new ApplySleep());
        data.immediateEffects.add(new EmptyEffect());
        data.immediateEffects.add(new PlayerSleeps());

        data.immediateEffects.add(new ApplyPoisonToWeapon());

        data.immediateEffects.add(new ApplySleepPosionToWeapon());

        data.immediateEffects.add(new RandomTeleport());
        data.immediateEffects.add(new Teleport());
        data.immediateEffects.add(new ReduceAbilityCooldown());
        data.immediateEffects.add(new PlayerHarvestsFeature());
        // Each RemoveAll class here is a separate class from the single-status Remove class of the
        // same status listed just after it. Registering one does not bring in the other, and each
        // is added as its own instance.
        data.immediateEffects.add(new RemoveAllBleed());
        data.immediateEffects.add(new RemoveAllBurn());
        data.immediateEffects.add(new RemoveAllCripple());
        data.immediateEffects.add(new RemoveAllFrostbite());
        data.immediateEffects.add(new RemoveAllPoison());
        data.immediateEffects.add(new RemoveAllWound());
        data.immediateEffects.add(new RemoveAllBlight());

        data.immediateEffects.add(new RemoveBleed());
        data.immediateEffects.add(new RemoveBurn());
        data.immediateEffects.add(new RemoveCripple());
        data.immediateEffects.add(new RemoveFrostbite());
        data.immediateEffects.add(new RemovePoison());
        data.immediateEffects.add(new SetStealthy());
        data.immediateEffects.add(new RemoveBlight());

        data.immediateEffects.add(new RemoveWound());

        data.immediateEffects.add(new ReadLoreBook());
        data.immediateEffects.add(new ReadSkillBook());
        data.immediateEffects.add(new ReadAbilityRecipe());

        data.immediateEffects.add(new TradeWithShop());
        data.immediateEffects.add(new GivePlayerBlessing());
        data.immediateEffects.add(new ReadRecipe());
        data.immediateEffects.add(new Rest());
        data.immediateEffects.add(new PlayerWindsUp());
        data.immediateEffects.add(new RemoveAllStuns());

        data.immediateEffects.add(new DealFireDamage());
        data.immediateEffects.add(new DealSpiritFireDamage());
        data.immediateEffects.add(new PlaceFire());
        data.immediateEffects.add(new BearTrap());

        data.immediateEffects.add(new NetTrap());
        data.immediateEffects.add(new NullmancerTrap());

        data.immediateEffects.add(new FloorRune());

        data.immediateEffects.add(new PlayerAccessStorage());
        data.immediateEffects.add(new PlayerAccessGlobalStorage());
        data.immediateEffects.add(new PlayerLootsMapFeature());
        data.immediateEffects.add(new RemoveLocationFromMap());
        data.immediateEffects.add(new RemoveInfluenceFromMap());
        data.immediateEffects.add(new MarkMapLocationDefeated());
        data.immediateEffects.add(new PlayerUsesZoneChange());
        data.immediateEffects.add(new ReadSkillScroll());
        data.immediateEffects.add(new ReadSkillUnlockScroll());
        data.immediateEffects.add(new PlayerUsesJobBoard());
        data.immediateEffects.add(new CleanseStatusEffects());
        data.immediateEffects.add(new RemoveRandomWounds());
        data.immediateEffects.add(new ApplyBrambleBushEffect());
        data.immediateEffects.add(new ConsumeItem());
        data.immediateEffects.add(new DealSteamDamage());
        data.immediateEffects.add(new KillBanditElite());
        data.immediateEffects.add(new RockTrap());
        data.immediateEffects.add(new MushroomPoison());
        data.immediateEffects.add(new MushroomSleep());
        data.immediateEffects.add(new Blight());
        data.immediateEffects.add(new MushroomExplosion());
        data.immediateEffects.add(new MushroomSummon());
        data.immediateEffects.add(new PrickFinger());

        data.immediateEffects.add(new StarterDungeonComplete());

        data.immediateEffects.add(new PlaceNearbyMonster());
        data.immediateEffects.add(new HawkHunt());
        data.immediateEffects.add(new RemoveSelf());
        data.immediateEffects.add(new ShowMap());
        data.immediateEffects.add(new TriggerDialog());
        data.immediateEffects.add(new PlayerAccessEnchantingTable());
        data.immediateEffects.add(new ReadEnchantingScroll());
        // CauterizeBleed is imported from modules.skills.interaction.medicine, not from this
        // module's immediateEffects package. It is still appended to Core's effect collection, so
        // it arrives with Core's data rather than through a loader of its own in this file.
        data.immediateEffects.add(new CauterizeBleed());
        data.immediateEffects.add(new BuildCampfire());
        // PlayerActivatesSnakeRock and PlayerActivatesHotSpring are imported from the mountain
        // subpackage of immediateEffects. They go into the same collection as the surrounding
        // effects and are built the same way, with no arguments.
        data.immediateEffects.add(new PlayerActivatesSnakeRock());
        data.immediateEffects.add(new PlayerActivatesHotSpring());
        // PlaySound is one of six classes imported from the shared subpackage; the others are
        // ClearCloseEffects, GivePlayerItem, SwapFeature, SwapMapFeature and UnlockFeature. All
        // six are registered, but at scattered points in this list rather than together, so a
        // search by package will not find them in one block.
        data.immediateEffects.add(new PlaySound());

        data.immediateEffects.add(new HerdMentality());
        data.immediateEffects.add(new DefendedBySummoner());
        data.immediateEffects.add(new DefendedBySummons());
        data.immediateEffects.add(new ClearCloseEffects());
        // The six Reward classes added here are distinct classes, each registered once. Removing
        // one line drops only that class from the module's effects and leaves the other five in
        // place.
        data.immediateEffects.add(new RewardExperience());
        data.immediateEffects.add(new RewardExperienceTier());
        data.immediateEffects.add(new RewardKnowledge());
        data.immediateEffects.add(new RewardRecipeUnlock());
        data.immediateEffects.add(new RewardAbilityUnlock());
        data.immediateEffects.add(new RewardInsight());
        data.immediateEffects.add(new PlayerAccessStudyBench());
        data.immediateEffects.add(new MonsterTeleport());
        data.immediateEffects.add(new MonsterTeleportAway());
        data.immediateEffects.add(new RemoveClutched());
        data.immediateEffects.add(new RemoveClutchedZombie());
        data.immediateEffects.add(new GivePlayerItem());
        data.immediateEffects.add(new PlayerAccessEnchantingPool());
        data.immediateEffects.add(new SummonNearby());
        data.immediateEffects.add(new SummonNearbyEnemy());
        data.immediateEffects.add(new InitiateDialog());
        // SetFlag and SetGlobalFlag come from the calc subpackage, as do CalcParam and
        // CalcEnemiesNearby, which are added further down. These four are the only calc classes
        // imported, and each is registered once.
        data.immediateEffects.add(new SetFlag());
        data.immediateEffects.add(new SetGlobalFlag());
        data.immediateEffects.add(new ChangeSprite());
        // This ApplyStatusEffect is the class imported from modules.core.immediateEffects. A
        // second class with the same simple name, from the special subpackage, is registered a few
        // lines below under its full package name. Both end up in the collection as separate
        // entries.
        data.immediateEffects.add(new ApplyStatusEffect());
        // WriteLog and WriteLog2 are two separate classes, and both are registered. Neither
        // replaces the other in the collection.
        data.immediateEffects.add(new WriteLog());
        data.immediateEffects.add(new WriteLog2());
        data.immediateEffects.add(new OverheadText());
        data.immediateEffects.add(new PlayMusic());
        data.immediateEffects.add(new ShowAnimation());
        data.immediateEffects.add(new ShowDirectionalAnimation());
        data.immediateEffects.add(new RemoveOverworldEntity());
        data.immediateEffects.add(new RemoveWeariness());
        data.immediateEffects.add(new PlaceCamp());
        data.immediateEffects.add(new BattleTranceMissingHealth());
        data.immediateEffects.add(new SwapFeature());
        data.immediateEffects.add(new MonsterTeleportTarget());
        data.immediateEffects.add(new Knockback());
        data.immediateEffects.add(new SetUntargetable());
        // ApplyDamageAdjacentToPlayer, the two ApplyStatusEffectToEntity classes,
        // ApplyStatusEffectAoe, ReduceStatusEffect, RemoveStatusEffect and DealTrueDamage nearby
        // are imported from the special subpackage. StunPlayer, between them, is from the main
        // immediateEffects package, so the run is not a single-package block.
        data.immediateEffects.add(new ApplyDamageAdjacentToPlayer());
        data.immediateEffects.add(new StunPlayer());
        data.immediateEffects.add(new ApplyStatusEffectToEntityAttackedByPlayer());
        data.immediateEffects.add(new ApplyStatusEffectToEntityWhoAttackedPlayer());
        // The full package name is required here because Java cannot single-type-import two
        // classes that share the simple name ApplyStatusEffect. Throughout this file the plain
        // name means the immediateEffects class. Dropping the qualifier would register that class
        // a second time instead of this special one.
        data.immediateEffects.add(new modules.core.immediateEffects.special.ApplyStatusEffect());
        data.immediateEffects.add(new ApplyStatusEffectAoe());
        data.immediateEffects.add(new ReduceStatusEffect());
        data.immediateEffects.add(new RemoveStatusEffect());
        // This DealTrueDamage is the special subpackage class. DealTrueDamageAdjacent, added
        // later, is a separate class in the main immediateEffects package, so renaming or moving
        // one does not affect the other.
        data.immediateEffects.add(new DealTrueDamage());
        data.immediateEffects.add(new PlayerDrinksWellWater());
        data.immediateEffects.add(new PlayerDrinksFountain());
        data.immediateEffects.add(new PlayerChopsTree());
        data.immediateEffects.add(new PlayerMinesRock());
        data.immediateEffects.add(new PlayerUsesCampStove());
        data.immediateEffects.add(new PlayerUsesCookingStation());
        data.immediateEffects.add(new PlayerUsesFire());
        data.immediateEffects.add(new DisarmEquipment());
        data.immediateEffects.add(new PlayerSummonMonster());
        data.immediateEffects.add(new Summon());
        // ModifyGlobalFlag and CountAdjacentBrambles are also from the special subpackage.
        // ModifyGlobalFlag is a different class from SetGlobalFlag in calc, and both are
        // registered.
        data.immediateEffects.add(new ModifyGlobalFlag());
        data.immediateEffects.add(new CountAdjacentBrambles());
        data.immediateEffects.add(new PlayerUsesBrewingStation());
        data.immediateEffects.add(new PlayerUsesWorkbench());
        data.immediateEffects.add(new PlaceTrap());
        data.immediateEffects.add(new PlayerPlaceTrap());
        data.immediateEffects.add(new PlaceSquare());
        data.immediateEffects.add(new DealHexDamage());
        data.immediateEffects.add(new PlayerOpensDoorWithKey());
        data.immediateEffects.add(new PlaceFeature());
        data.immediateEffects.add(new PlaceRockPrison());
        data.immediateEffects.add(new RemoveFeaturesInArea());

        data.immediateEffects.add(new DealDamage());
        data.immediateEffects.add(new SandWyrmSandErosion());
        data.immediateEffects.add(new FireExplode());
        data.immediateEffects.add(new RemoveRandomDebuff());
        data.immediateEffects.add(new ApplyStatusToArea());
        data.immediateEffects.add(new RemoveNearbyMonster());
        // CalcParam is from the calc subpackage, like SetFlag, SetGlobalFlag and
        // CalcEnemiesNearby. It is built without arguments, like every other effect here.
        data.immediateEffects.add(new CalcParam());

        data.immediateEffects.add(new PlayerUsesAhnaisAltar());
        data.immediateEffects.add(new CalcEnemiesNearby());
        // Both Fenwick classes are imported from
        // modules.factions.durankirefugees.immediateEffects. A faction package's effects are thus
        // appended through Core's loader, and they are present in the data whenever this load
        // runs.
        data.immediateEffects.add(new ConditionallyDeSpawnHealedFenwick());
        data.immediateEffects.add(new ConditionallyDeSpawnInjuredFenwick());
        data.immediateEffects.add(new RemoveCreature());
        data.immediateEffects.add(new LearnEnchantment());

        // ReduceCooldown is from the special subpackage and is a different class from
        // ReduceAbilityCooldown, registered earlier from the main package. Both stay in the
        // collection.
        data.immediateEffects.add(new ReduceCooldown());
        data.immediateEffects.add(new PlaceMonsters());
        data.immediateEffects.add(new UnlockFeature());
        data.immediateEffects.add(new TeleportToSource());
        data.immediateEffects.add(new SummonPlayerShadow());
        data.immediateEffects.add(new NyrisVineCheckRemoval());
        data.immediateEffects.add(new NyrisVineSpawnMaw());
        data.immediateEffects.add(new NyrisNetworkDefeated());
        data.immediateEffects.add(new NyrisNetworkBonus());
        data.immediateEffects.add(new NyrisVineMutate());
        data.immediateEffects.add(new SetNeutral());
        data.immediateEffects.add(new CureNyrisMutation());
        data.immediateEffects.add(new BladeSurge());
        // Evaluator, like SetNeutral just above it and ModifyBehaviorData further down, is
        // imported from the special subpackage. It is registered among effects from the main
        // package.
        data.immediateEffects.add(new Evaluator());
        data.immediateEffects.add(new DealTrueDamageAdjacent());
        data.immediateEffects.add(new DeepGashesHemorrhage());
        data.immediateEffects.add(new DeepGashesHemorrhageCleanup());
        data.immediateEffects.add(new PlaceFurniture());
        data.immediateEffects.add(new GiveReputation());
        data.immediateEffects.add(new MapgenPlaceMonsters());
        data.immediateEffects.add(new RavagerHunterSpawn());
        data.immediateEffects.add(new ToggleAbilityOff());
        data.immediateEffects.add(new RemoveNearbyFeature());
        data.immediateEffects.add(new MapZoneUnlock());

        // MagneticPull and ChainLightning each have a separately registered Monster counterpart.
        // MonsterChainLightning is added directly below, and MagneticPullMonster is added near the
        // end of this section.
        data.immediateEffects.add(new MagneticPull());
        data.immediateEffects.add(new ChainLightning());
        data.immediateEffects.add(new MonsterChainLightning());


        // TheDreamingDeepQuestWorldRootClean is the only class imported from the quest subpackage
        // of immediateEffects. It is registered like the rest, with no arguments.
        data.immediateEffects.add(new TheDreamingDeepQuestWorldRootClean());
        data.immediateEffects.add(new TalkToNearbyNpc());
        data.immediateEffects.add(new DuudahlHeal());
        data.immediateEffects.add(new PlayerFindsDecayRoot());
        data.immediateEffects.add(new SwapMapFeature());

        // Written with its full package name even though the same class is imported above. Both
        // forms name one class, so this line adds one instance of it, not two different classes.
        data.immediateEffects.add(new modules.core.immediateEffects.DungeonConversionSagohaiCellar_0_5_19());
        data.immediateEffects.add(new ShowSelfDialog());
        data.immediateEffects.add(new RotLeach());
        data.immediateEffects.add(new DreamCaveEnterCheck());
        data.immediateEffects.add(new RefreshPlayerStats());
        data.immediateEffects.add(new RecalculatePlayerWeight());
        data.immediateEffects.add(new ModifyBehaviorData());
        data.immediateEffects.add(new SmashersDelightKill());
        data.immediateEffects.add(new SmashersDelightProcess());

        data.immediateEffects.add(new VibratingCatch());
        data.immediateEffects.add(new SetRenderEffect());
        data.immediateEffects.add(new PlayerActivatesMoribundScale());
        data.immediateEffects.add(new GrantMovementAdvantage());

        data.immediateEffects.add(new MonsterDivide());
        data.immediateEffects.add(new QuickSnap());
        data.immediateEffects.add(new MagneticPullMonster());
        data.immediateEffects.add(new ThunderExplode());
        data.immediateEffects.add(new KillSelf());

        // *************************************************  Tile Effects  *************************************************/
        data.tileEffects.add(new SummonBrambles());
        // The full package name distinguishes this tile effect from the ShowAnimation imported
        // from immediateEffects, which is already registered as an immediate effect. The two are
        // separate classes in separate collections, and only two tile effects are registered.
        data.tileEffects.add(new modules.core.tileeffects.ShowAnimation());

        // *************************************************  Dungeon Interactions  *************************************************/
        data.dungeonInteractions.add(new DamagePlayerWeapon(context));
        // Every dungeon interaction except RotDreamFruit is constructed with the same context
        // reference passed into load. They all receive one shared GameContextService rather than
        // each being given a separate one.
        data.dungeonInteractions.add(new DamagePlayerArmor(context));
        data.dungeonInteractions.add(new PlayerAttacksMonster(context));
        data.dungeonInteractions.add(new PlayerDropsItem(context));
        data.dungeonInteractions.add(new PlayerEquipsItem(context));
        data.dungeonInteractions.add(new PlayerUnequipsItem(context));
        data.dungeonInteractions.add(new PlayerRemovesAlternateItem(context));
        data.dungeonInteractions.add(new PlayerConsumesItem(context));
        // PlayerMovement, PlayerOpenClosesAdjacentDoors and PlayerOpensQuickMenu are imported from
        // dot.interaction.playerworld, outside modules.core. So are PlayerGetsNearbyItems and
        // PlayerPicksUpFeature further on. They are appended here with context exactly like Core's
        // own interaction classes.
        data.dungeonInteractions.add(new PlayerMovement(context));
        data.dungeonInteractions.add(new PlayerUsesDoor(context));
        data.dungeonInteractions.add(new PlayerOpenClosesAdjacentDoors(context));
        data.dungeonInteractions.add(new PlayerOpensQuickMenu(context));
        data.dungeonInteractions.add(new PlayerUsesFeature(context));
        data.dungeonInteractions.add(new MonsterDropsItems(context));
        data.dungeonInteractions.add(new PlayerWeaponClumsiness(context));
        data.dungeonInteractions.add(new RecipeItemContextOption(context));
        data.dungeonInteractions.add(new PlayerReadsRecipeItem(context));
        data.dungeonInteractions.add(new PlayerGainsExperienceFromCombat(context));
        data.dungeonInteractions.add(new PlayerGainsWisdomFromKilling(context));
        data.dungeonInteractions.add(new PlayerLearnsPlantIdentification(context));
        data.dungeonInteractions.add(new RefreshCurses(context));
        data.dungeonInteractions.add(new PlayerAddsItemToHotbar(context));
        // PlayerGainStudyProgress is imported from modules.skills.interaction.reading. It is a
        // skill package class that is registered through this module's interaction collection.
        data.dungeonInteractions.add(new PlayerGainStudyProgress(context));
        data.dungeonInteractions.add(new PlayerGetsNearbyItems(context));
        data.dungeonInteractions.add(new PlayerGainsCombatMomentum(context));
        data.dungeonInteractions.add(new AttacksAgainstPlayerTracker(context));
        data.dungeonInteractions.add(new PlayerBecomesSunscorched(context));
        data.dungeonInteractions.add(new PlayerLevelUpEffect(context));
        data.dungeonInteractions.add(new RefreshInventoryStatusEffectsIcons(context));
        data.dungeonInteractions.add(new PlayerPicksUpFeature(context));
        data.dungeonInteractions.add(new PlayerUsesItem(context));
        // Imported from modules.skills.interaction and registered like the interactions around it.
        // Its name is kept exactly as declared in that package.
        data.dungeonInteractions.add(new PlayerUsesStove_V055BackwardsCompatibility(context));
        data.dungeonInteractions.add(new RangedCostReduction(context));
        // From here through RefreshAttackedLastTurnFlag, most classes come from the turnProcs
        // package. CreatureEndTurnCleanup, in the middle of this run, is from the interaction
        // package instead. All of them go into the same dungeonInteractions collection and take
        // the context just as the interaction classes above do.
        data.dungeonInteractions.add(new RefreshStatusEffectsStartTurn(context));
        data.dungeonInteractions.add(new RefreshPlayerAbilities(context));
        data.dungeonInteractions.add(new RefreshMonsterAbilities(context));
        data.dungeonInteractions.add(new RefreshPlayerPassiveAbilities(context));
        data.dungeonInteractions.add(new RefreshStats(context));
        data.dungeonInteractions.add(new RefreshPlayerVisisibleEntities(context));
        data.dungeonInteractions.add(new PlayerEnergyRecovery(context));
        data.dungeonInteractions.add(new MonsterEnergyRecovery(context));
        data.dungeonInteractions.add(new HealthRecovery(context));
        data.dungeonInteractions.add(new PoisonDamage(context));
        data.dungeonInteractions.add(new BleedDamage(context));
        // The three Frighten classes are separate turnProcs classes, each added as its own
        // instance. Here they are added in the order Apply, Remove, Catch.
        data.dungeonInteractions.add(new FrightenStatusEffectApply(context));
        data.dungeonInteractions.add(new FrightenStatusEffectRemove(context));
        data.dungeonInteractions.add(new FrightenStatusEffectCatch(context));
        data.dungeonInteractions.add(new CreatureEndTurnCleanup(context));
        data.dungeonInteractions.add(new MesmerizedMovement(context));
        data.dungeonInteractions.add(new InsanityEffects(context));
        data.dungeonInteractions.add(new RefreshStatusEffects(context));
        // CheckTriggers is registered as a dungeon interaction with context, like the other
        // turnProcs classes. It is a separate collection entry from the trigger inputs added
        // later, which are built without context.
        data.dungeonInteractions.add(new CheckTriggers(context));
        data.dungeonInteractions.add(new RefreshAttackedLastTurnFlag(context));
        data.dungeonInteractions.add(new PlaceContextOption(context));

        // RotDreamFruit is the only dungeon interaction constructed without the context argument.
        // It comes from the interaction package but takes a no-argument constructor, unlike its
        // neighbours.
        data.dungeonInteractions.add(new RotDreamFruit());

        // *************************************************  Behavior Module  *************************************************/

        data.behaviors.add(new SimpleCreatureBehaviorFactory());

        // Each behavior entry is a factory class from its own subpackage of
        // modules.core.behaviors, built with no arguments. These factories go into data.behaviors,
        // which is separate from the behavior package factories registered later in
        // data.behaviorPackages.
        data.behaviors.add(new CreatureSpawnerBehaviorFactory());

        // Trap
        data.behaviors.add(new TrapBehaviorFactory());

        data.behaviors.add(new ShopKeeperBehaviorFactory());

        data.behaviors.add(new BloodLeechCreatureBehaviorFactory());

        data.behaviors.add(new BloodNestCreatureBehaviorFactory());
        // BloodNestTestCreatureBehaviorFactory is a separate class from
        // BloodNestCreatureBehaviorFactory, registered alongside it. Both end up in the loaded
        // behavior list.
        data.behaviors.add(new BloodNestTestCreatureBehaviorFactory());

        // DiggerHole
        data.behaviors.add(new DiggerHoleBehaviorFactory());

        // Ravager
        data.behaviors.add(new RavagerBehaviorFactory());

        // Fire
        data.behaviors.add(new FireBehaviorFactory());

        data.behaviors.add(new SlowMoveBehaviorFactory());

        data.behaviors.add(new TurnDeleteBehaviorFactory());

        data.behaviors.add(new PlantSummonBehaviorFactory());
        data.behaviors.add(new SummonBehaviorFactory());
        data.behaviors.add(new SleepCreatureBehaviorFactory());
        data.behaviors.add(new SteamVentBehaviorFactory());

        // Cave wyrms
        data.behaviors.add(new CaveWyrmCreatureBehaviorFactory());

        data.behaviors.add(new CuriousCreatureBehaviorFactory());

        data.behaviors.add(new CivilianBehaviorFactory());
        data.behaviors.add(new GhostBehaviorFactory());

        data.behaviors.add(new NullDefenderBehaviorFactory());

        data.behaviors.add(new ActivePassiveBehaviorFactory());
        data.behaviors.add(new OverworldBehaviorFactory());

        // Farmer behavior
        data.behaviors.add(new FarmerBehaviorFactory());

        // Guard behavior
        data.behaviors.add(new GuardBehaviorFactory());

        data.behaviors.add(new FloorRuneBehaviorFactory());
        data.behaviors.add(new FireStormBehaviorFactory());
        data.behaviors.add(new ThunderStormBehaviorFactory());
        data.behaviors.add(new FlickerBehaviorFactory());
        data.behaviors.add(new ResponsivePlantBehaviorFactory());
        data.behaviors.add(new MoribundScaleBehaviorFactory());
        data.behaviors.add(new EssenceTrapBehaviorFactory());


        // *************************************************  Map Gen Algorithms  *************************************************/
        data.mapAlgorithms.add(new InnerClumpOuterHallway());
        // Six map generation algorithms are registered, each from its own subpackage of
        // mapalgorithms and built without arguments. Maze is the second of the six.
        data.mapAlgorithms.add(new Maze());
        data.mapAlgorithms.add(new Exact());
        data.mapAlgorithms.add(new GrandHallways());
        data.mapAlgorithms.add(new Cross());
        data.mapAlgorithms.add(new FenceLines());


        // *************************************************  Trigger Inputs  *************************************************/
        data.triggerInputs.add(new TriggerInputEnemiesNearby());
        // All trigger inputs come from modules.core.triggers.input and take no constructor
        // arguments. Each imported trigger input class is added exactly once across this section,
        // and the blank lines between groups only separate the source.
        data.triggerInputs.add(new TriggerInputMissileDeflected());
        data.triggerInputs.add(new TriggerInputPlayerAttackAnimationComplete());
        data.triggerInputs.add(new TriggerInputPlayerAttacks());
        data.triggerInputs.add(new TriggerInputPlayerCrits());
        data.triggerInputs.add(new TriggerInputPlayerEquipsItem());
        data.triggerInputs.add(new TriggerInputPlayerHits());
        data.triggerInputs.add(new TriggerInputPlayerIsAttacked());
        data.triggerInputs.add(new TriggerInputPlayerKillsEnemy());
        data.triggerInputs.add(new TriggerInputPlayerMisses());
        data.triggerInputs.add(new TriggerInputPlayerTrades());
        data.triggerInputs.add(new TriggerInputPlayerUnequipsItem());
        data.triggerInputs.add(new TriggerInputPlayerUsesAbility());
        data.triggerInputs.add(new TriggerInputStatusEffectTurns());
        data.triggerInputs.add(new TriggerInputTurnComplete());
        data.triggerInputs.add(new TriggerInputTurnStart());

        data.triggerInputs.add(new TriggerInputDungeonEntered());
        data.triggerInputs.add(new TriggerInputOverworldEntered());

        data.triggerInputs.add(new TriggerInputPlayerRests());
        data.triggerInputs.add(new TriggerInputPlayerWeaponSwaps());
        data.triggerInputs.add(new TriggerInputPlayerSeesEnemyDie());
        data.triggerInputs.add(new TriggerInputPlayerMoved());
        data.triggerInputs.add(new TriggerInputPlayerEscapes());
        data.triggerInputs.add(new TriggerInputPlayerHealsWound());
        data.triggerInputs.add(new TriggerInputPlayerStanceEntered());
        data.triggerInputs.add(new TriggerInputPlayerStanceExited());

        // TriggerInputAbilityStageEnteredPostTargetEffects and
        // TriggerInputNyrisVineMutatedCreature are registered in the same collection as the player
        // trigger inputs above. Nothing here treats them differently from the rest.
        data.triggerInputs.add(new TriggerInputAbilityStageEnteredPostTargetEffects());
        data.triggerInputs.add(new TriggerInputNyrisVineMutatedCreature());
        data.triggerInputs.add(new TriggerInputPlayerJumped());
        data.triggerInputs.add(new TriggerInputPlayerConsumesItem());
        data.triggerInputs.add(new TriggerInputPlayerIsToMove());
        data.triggerInputs.add(new TriggerInputNearbyCreatureTurnStart());
        data.triggerInputs.add(new TriggerInputPlayerExecutesAbilityAttack());
        data.triggerInputs.add(new TriggerInputPlayerStatsRecalculated());


        // *************************************************  Conditions  *************************************************/
        data.conditions.add(new HasStatusEffect());
        // Conditions come from modules.core.conditions and are all built without arguments. Each
        // add appends one instance to data.conditions.
        data.conditions.add(new EnemiesNearby());
        data.conditions.add(new PlayerHasAbility());
        data.conditions.add(new HasInnRoomAccess());
        data.conditions.add(new GlobalFlagCompare());
        data.conditions.add(new RoomIs());
        data.conditions.add(new HasStat());
        data.conditions.add(new PlayerHasHealth());
        data.conditions.add(new PlayerHasEnergy());
        data.conditions.add(new PlayerIsNearby());
        data.conditions.add(new TargetWithinDistance());
        data.conditions.add(new ValidPathToTarget());
        data.conditions.add(new MonsterKeyVisible());
        data.conditions.add(new FeatureWithinDistance());
        data.conditions.add(new PlayerHasItem());
        data.conditions.add(new SummonedCreatureExists());
        data.conditions.add(new NumberCompare());
        data.conditions.add(new QuestActive());
        data.conditions.add(new DungeonIs());
        data.conditions.add(new AdjacentTilesEmpty());
        data.conditions.add(new Roll());
        data.conditions.add(new HasGlobalData());
        data.conditions.add(new IsDead());
        data.conditions.add(new PlayerIsAttacking());
        data.conditions.add(new PlayerAttackedThisTurn());
        data.conditions.add(new PlayerCurrentAbilityIs());
        data.conditions.add(new PlayerLastAttackHit());
        data.conditions.add(new IsWeak());
        data.conditions.add(new PlayerHitTargetWithLastAttack());
        data.conditions.add(new IsAlignedToPlayer());
        data.conditions.add(new StatusEffectFirstTurn());
        data.conditions.add(new LastAttackedByPlayer());
        data.conditions.add(new MapgenMonsterIsPlaced());
        data.conditions.add(new PlayerCurrentAbilityHasJumpDistance());
        data.conditions.add(new IsStandingOnFire());
        data.conditions.add(new HasDoorKey());
        data.conditions.add(new MapZoneIsLocked());
        data.conditions.add(new InOverworld());
        data.conditions.add(new PlayerIsUnarmed());
        data.conditions.add(new IsGiant());
        data.conditions.add(new PlayerInDungeon());
        data.conditions.add(new IsVisibleToPlayer());
        // EntityAttackedLastTurn is a nested class reached through EntityDidAttackLastTurn.
        // Because it is created with a plain new and no enclosing instance, it must be a static
        // nested class. It is registered as its own condition, separate from the outer class added
        // directly below.
        data.conditions.add(new EntityDidAttackLastTurn.EntityAttackedLastTurn());
        data.conditions.add(new EntityDidAttackLastTurn());
        data.conditions.add(new EntityWasAttackedLastTurn());
        data.conditions.add(new PlayerHasRequirement());
        data.conditions.add(new DirectionIsTowards());
        data.conditions.add(new PlayerLastAttacked());
        data.conditions.add(new PlayerWaitedLastTurn());
        data.conditions.add(new PlayerLastAttackIs());
        data.conditions.add(new LastAttackIs());
        data.conditions.add(new IsPlayer());
        data.conditions.add(new IsAlignment());
        data.conditions.add(new HasTag());
        data.conditions.add(new HasBehaviorData());

        // *************************************************  Quantifiers  *************************************************/
        data.quantifiers.add(new MonsterCount());
        // Twelve quantifiers are registered, all from modules.core.quantifiers and all built
        // without arguments. The list begins with MonsterCount.
        data.quantifiers.add(new LastTurnJumpDistance());
        data.quantifiers.add(new DistanceToPlayer());
        data.quantifiers.add(new DistanceToClosestVisibleEnemy());
        data.quantifiers.add(new BehaviorData());
        data.quantifiers.add(new PlayerTargets());
        data.quantifiers.add(new WoundCount());
        // Stat here is the quantifiers class and is unrelated to the StatModifierType entries
        // below. Those entries go into data.statTypes, a separate collection.
        data.quantifiers.add(new Stat());
        data.quantifiers.add(new CurseGreedMoveSpeedBonus());
        data.quantifiers.add(new CountAdjacentFeature());
        data.quantifiers.add(new ConcussiveForceBonus());
        data.quantifiers.add(new SkillLevel());


        // *********************************************************************************************************************/
        // *************************************************  Data Files  *************************************************/
        // *********************************************************************************************************************/

        data.statTypes.add( new StatModifierType("AlchemyPotencyChance", "AlchemyPotencyChance", "Alchemy"));
        // In every StatModifierType entry the first two strings are identical and the third is a
        // group label. The labels are passed with the capitalization shown: Alchemy and Reading
        // are capitalized, while cooking is not. Ten stat types are registered in all.
        data.statTypes.add( new StatModifierType("PotionDuplicationChance", "PotionDuplicationChance", "Alchemy"));
        data.statTypes.add( new StatModifierType("PotionExtraEffectChance", "PotionExtraEffectChance", "Alchemy"));
        data.statTypes.add( new StatModifierType("PotionsDrunkThisTurn", "PotionsDrunkThisTurn", "Alchemy"));

        data.statTypes.add( new StatModifierType("CookingSuperbChance", "CookingSuperbChance", "cooking"));
        data.statTypes.add( new StatModifierType("CookingPotDuplicationChance", "CookingPotDuplicationChance", "cooking"));
        data.statTypes.add( new StatModifierType("FoodRegenBonus", "FoodRegenBonus", "cooking"));
        data.statTypes.add( new StatModifierType("MealDuplicationChance", "MealDuplicationChance", "cooking"));

        data.statTypes.add( new StatModifierType("CurseResist", "CurseResist", "Reading"));

        // FoodsConsumedThisTurn is listed after CurseResist, apart from the other cooking entries.
        // Its group is set by the "cooking" third argument, not by its position in the list.
        data.statTypes.add( new StatModifierType("FoodsConsumedThisTurn", "FoodsConsumedThisTurn", "cooking"));


        // Every data file path here is an absolute string beginning with /modules/core/. Only the
        // loader objects are created and appended to data.files in this method.
        data.files.add(new AlignmentsFileLoader("/modules/core/data/alignments.xml"));
        data.files.add(new MonsterTraitLoader("/modules/core/data/monsterTraits.xml"));
        // ImagesFileLoader and AnimationsFileLoader are the only loaders given
        // context.zoomSettings. That field is the only part of the context that load reads
        // directly rather than passing on whole.
        data.files.add(new ImagesFileLoader("/modules/core/data/images.xml", context.zoomSettings));

        data.files.add(new AnimationsFileLoader("/modules/core/data/animations.xml", context.zoomSettings));
        data.files.add(new StatCategoriesFileLoader("/modules/core/data/statCategories.xml"));
        data.files.add(new StatsFileLoader("/modules/core/data/stats.xml"));
        // StatsFileLoader is used twice, so two separate loader instances are created, one per
        // file path. Both are appended to data.files.
        data.files.add(new StatsFileLoader("/modules/core/data/statsMagic.xml"));
        data.files.add(new DamageTypesFileLoader("/modules/core/data/damageTypes.xml"));
        data.files.add(new ItemTypeFileLoader("/modules/core/data/itemTypes.xml"));
        data.files.add(new StatusEffectsFileLoader("/modules/core/data/statusEffects.xml"));
        data.files.add(new WeaponBonusesFileLoader("/modules/core/data/weaponBonuses.xml"));
        data.files.add(new OverworldEventsFileLoader("/modules/core/data/overworldEvents.xml"));
        // monsterBehaviors.xml is handled by DataFileLoader. Every other file here uses a loader
        // class named for the kind of data it holds.
        data.files.add(new DataFileLoader("/modules/core/data/monsterBehaviors.xml"));
        data.files.add(new GameTextFileLoader("/modules/core/data/gameTexts.xml"));

        // The two reputation files are read from /modules/core/reputation/ rather than the data
        // directory used by every other file path in this method.
        data.files.add(new ReputationEffectsFileLoader("/modules/core/reputation/reputationEffects.xml"));
        data.files.add(new ReputationZonesFileLoader("/modules/core/reputation/reputationZones.xml"));



        // *************************************************  Behavior Packages  *************************************************/
        data.behaviorPackages.add(new WanderBehaviorPackageFactory());
        // Behavior package factories are built without arguments.
        // FactionArmyBehaviorPackageFactory, FactionBattleBehaviorPackageFactory and
        // NyrisSeedGrowthPackageFactory come from their own subpackages; the rest come directly
        // from modules.core.behaviorpackages. NyrisSeedGrowthPackageFactory goes into the same
        // collection despite lacking Behavior in its name.
        data.behaviorPackages.add(new ChaseBehaviorPackageFactory());
        data.behaviorPackages.add(new ChaseSurroundBehaviorPackageFactory());
        data.behaviorPackages.add(new HuntBehaviorPackageFactory());
        data.behaviorPackages.add(new FleeBehaviorPackageFactory());
        data.behaviorPackages.add(new PassiveOverrideBehaviorPackageFactory());
        data.behaviorPackages.add(new PassiveTimeoutBehaviorPackageFactory());
        data.behaviorPackages.add(new AggressionTimeoutBehaviorPackageFactory());
        data.behaviorPackages.add(new LootBehaviorPackageFactory());
        data.behaviorPackages.add(new DeliverMailBehaviorPackageFactory());
        data.behaviorPackages.add(new AttackBehaviorPackageFactory());
        data.behaviorPackages.add(new WyrmTunnelBehaviorPackageFactory());
        data.behaviorPackages.add(new WyrmRisingBehaviorPackageFactory());
        data.behaviorPackages.add(new WyrmLowerBehaviorPackageFactory());
        data.behaviorPackages.add(new StartPassiveBehaviorPackageFactory());
        data.behaviorPackages.add(new SlowWanderBehaviorPackageFactory());
        data.behaviorPackages.add(new FactionArmyBehaviorPackageFactory());
        data.behaviorPackages.add(new FactionBattleBehaviorPackageFactory());
        data.behaviorPackages.add(new HedgehogGiftBehaviorPackageFactory());
        data.behaviorPackages.add(new DefensiveRechargeBehaviorPackageFactory());
        data.behaviorPackages.add(new EnergyRechargeBehaviorPackageFactory());
        data.behaviorPackages.add(new RegroupBehaviorPackageFactory());
        data.behaviorPackages.add(new NyrisSeedGrowthPackageFactory());
        data.behaviorPackages.add(new EmptyBehaviorPackageFactory());
        data.behaviorPackages.add(new EnrageBehaviorPackageFactory());
        data.behaviorPackages.add(new SummonLifecycleBehaviorPackageFactory());
        data.behaviorPackages.add(new ReturnToMasterBehaviorPackageFactory());

        // PlayerWeaponBonusScaling is imported from the statinterceptors package but is added to
        // dungeonInteractions with context. Because it is appended after every other section, it
        // is the last dungeon interaction in the collection and the last add before the return.
        data.dungeonInteractions.add(new PlayerWeaponBonusScaling(context));

        // Returns the same ModuleData object created at the start of this method. It now holds
        // every registration made above.
        return data;
    }

    /**
     * Ignores the context argument and returns null rather than an empty list. Any caller that
     * iterates the result must check for null first.
     */
    @Override
    public ArrayList<IFileLoader> preloadFiles(GameContextService context) {

        // This module has nothing to preload
        ArrayList<IFileLoader> result = null;

        return result;
    }
}
