/*
 * Implements the in-game developer console as a large set of public static ConsoleCommand objects.
 * Each object is an anonymous subclass that supplies a category, a description, optional
 * autocomplete entries, and an execute method. execute reads positional Params keyed "1", "2" and
 * so on, and changes game state through the fields of the GameContextService it receives, or
 * through static banks such as ItemBank.instance. Shared static helpers resolve entity ids,
 * rebuild dungeons, reveal maps, look up factions, join parameters, save, and swap body parts.
 * Some commands run other commands directly, and many of the simplest ones only flip a static
 * GameSettings flag. Results are reported through notificationService or Logger, and several
 * coordinate-based commands throw an exception after reporting a bad argument.
 */
package modules.core.interaction;

import dalrovel.FileUtils;
import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.AnimationHandler;
import dalrovel.graphics.SpriteImage;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationService;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.FloorBloodService;
import dot.combat.ModifyHealthService;
import dot.combat.RefreshStatsService;
import dot.combat.StatSet;
import dot.data.CraftingStationType;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.PlayerAbilityService;
import dot.data.PlayerKnowledge;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.PlayerAbilities;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.RectangleTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemCollection;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.data.localization.LocalizationBundleBank;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.map.ZoneCache;
import dot.data.monsters.BodyData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.data.overworld.habitats.PlacedFactionHabitat;
import dot.data.overworldevent.battle.BattleService;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.Skills;
import dot.data.skills.XpChart;
import dot.data.sounds.SoundBank;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.DecayActiveStatusEffect;
import dot.data.statuseffects.wounds.SunscorchActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.dev.DevGuiRefresh;
import dot.dev.commands.ConsoleCommand;
import dot.engine.EntityManager;
import dot.engine.GameSystemManager;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.NpcComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.engine.component.SpriteBodyComponent;
import dot.engine.component.StatsComponent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerDiedEvent;
import dot.events.PlayerEnergyChangedEvent;
import dot.events.PlayerHealthChangedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;
import dot.gamestate.GameStateService;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gui.CursorService;
import dot.gui.GuiCreationService;
import dot.gui.abilities.AbilityService;
import dot.gui.loot.PlayerLootItemEvent;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.MapEditorService;
import dot.interaction.SpriteRefreshService;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;
import dot.loading.loaders.LoadModule;
import dot.loading.loaders.LoadingContext;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapregion.MapRegionService;
import dot.player.PlayerExperienceService;
import dot.render.AnimationContext;
import dot.saving.DotGameSaver;
import dot.saving.SaveGameFileUtil;
import dot.saving.SaveGameService;
import dot.saving.SavedGameFileMetaData;
import dot.saving.files.SavedGameFile;
import dot.services.door.DoorService;
import dot.services.monstersummoning.MonsterSummoningService;
import dot.services.placement.EntityPlacerService;
import dot.services.prosperity.ProsperityService;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import dot.services.tileSelection.TileSelectionService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;
import dot.visibility.PlayerVisionService;
import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import modules.core.immediateEffects.LeaveDungeon;
import modules.core.statusEffects.EncumberedActiveStatusEffect;
import modules.core.statusEffects.HungryStatusEffect;
import modules.core.statusEffects.OverEncumberedActiveStatusEffect;
import modules.core.statusEffects.StarvingStatusEffect;
import modules.core.statusEffects.WeaponClumsinessActiveStatusEffect;
import modules.dungeon.DungeonModule;
import modules.factions.machinists.MachinistsModule;
import modules.mapfeatures.MapFeaturesModule;
import modules.monsters.MonstersModule;
import modules.sounds.SoundsModule;
import static dalrovel.StringUtils.startsWith;
import static dalrovel.Utils.randInt;
import static dalrovel.localization.LocalizableText.T;
import static dot.GameContextService.L;
import static dot.interaction.notification.NotificationType.Standard;

/**
 * Static field initialisers run top to bottom when the class loads, so every command object below
 * exists before any static method here runs.
 */
public class ConsoleCommands {
    /**
     * Returns true when at least one conditional effect has an output whose is("LeaveDungeon")
     * holds. An empty collection gives false. Up uses this to accept exits that lead out of the
     * dungeon even though they have no zone reference.
     */
    public static boolean hasLeaveDungeon(Collection<ConditionalImmediateEffect> effects) {
        return effects.stream().anyMatch(x -> x.outputs.stream().anyMatch(y -> y.is("LeaveDungeon")));
    }
    /**
     * Removes the visible, non-wound status effects from the player or from the entity named by
     * param 1. Wounds, hidden effects and the five listed special effect classes are left in
     * place.
     */
    public static ConsoleCommand ClearEffects = new ConsoleCommand("clear effects") {
        public String getCategory() {
            return "Character Management";
        }
        public String getDescription() {
            return "Clear status effects";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var statusEffectsService = service.statusEffectsService;
            // With needCreature set, an id that names a non-creature is refused. An absent param
            // or "player" yields the player. A null result means a message was already shown, so
            // the command just returns.
            var target = parseEntityId(service, params, "1", true);
            if (target == null)
                return;
            // Each filter removes one kind of effect from the removal list. The statusType null
            // check must come before statusType.equals, or an effect without a type would throw.
            // toList builds a separate list, so the remove call below never changes the list this
            // stream reads.
            var statusEffects = target.statusEffectComponent.activeStatusEffects.statusEffects.stream()
                    .filter(x -> x.statusType != null)
                    .filter(x -> !x.statusType.equals("wound"))
                    .filter(x -> !x.shouldHide)
                    .filter(x -> !(x instanceof OverEncumberedActiveStatusEffect))
                    .filter(x -> !(x instanceof EncumberedActiveStatusEffect))
                    .filter(x -> !(x instanceof HungryStatusEffect))
                    .filter(x -> !(x instanceof StarvingStatusEffect))
                    .filter(x -> !(x instanceof WeaponClumsinessActiveStatusEffect))

                    .toList();
            // Removes exactly the collected effects. If no effect survived the filters, an empty
            // list is passed in.
            statusEffectsService.remove(target, statusEffects);
        }
    };
    /**
     * Behaves like ClearEffects except that the shouldHide filter is missing, so hidden effects
     * are removed too. Wounds and the five encumbrance, hunger and clumsiness classes still
     * remain.
     */
    public static ConsoleCommand ClearEffectsAll = new ConsoleCommand("clear effectsall") {
        public String getCategory() {
            return "Character Management";
        }
        public String getDescription() {
            return "Clear all status effects, even hidden and special";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var statusEffectsService = service.statusEffectsService;
            var target = parseEntityId(service, params, "1", true);
            if (target == null)
                return;
            // Same pipeline as ClearEffects minus the hidden check. An effect is removed only if
            // it has a type, that type is not "wound", and it is none of the five excluded
            // classes.
            var statusEffects = target.statusEffectComponent.activeStatusEffects.statusEffects.stream()
                    .filter(x -> x.statusType != null)
                    .filter(x -> !x.statusType.equals("wound"))

                    .filter(x -> !(x instanceof OverEncumberedActiveStatusEffect))
                    .filter(x -> !(x instanceof EncumberedActiveStatusEffect))
                    .filter(x -> !(x instanceof HungryStatusEffect))
                    .filter(x -> !(x instanceof StarvingStatusEffect))
                    .filter(x -> !(x instanceof WeaponClumsinessActiveStatusEffect))

                    .toList();
            statusEffectsService.remove(target, statusEffects);
        }
    };

    /**
     * Keeps only effects whose statusType is exactly "wound" and which are not hidden, so only
     * visible wounds are removed.
     */
    public static ConsoleCommand ClearWounds = new ConsoleCommand("clear wounds") {
        public String getCategory() {
            return "Character Management";
        }
        public String getDescription() {
            return "Clear wounds";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var statusEffectsService = service.statusEffectsService;
            var target = parseEntityId(service, params, "1", true);
            if (target == null)
                return;
            // The null check on statusType again protects the equals call that follows it.
            var statusEffects = target.statusEffectComponent.activeStatusEffects.statusEffects.stream()
                    .filter(x -> x.statusType != null)
                    .filter(x -> x.statusType.equals("wound"))
                    .filter(x -> !x.shouldHide)
                    .toList();
            statusEffectsService.remove(target, statusEffects);
        }
    };
    /**
     * Removes one effect, matched first by key and then by key or name, from the player or from
     * the entity in param 2.
     */
    public static ConsoleCommand ClearEffect = new ConsoleCommand("clear_effect", "[effect] [<entity Id>]?") {
        public String getCategory() {
            return "Character Management";
        }
        public String getDescription() {
            return "Clear a status effect specified by key, optionally from an entity specified by id.";
        }


        // Suggestions always come from the player's own active effects, even though execute can
        // target another entity through param 2.
        @Override
        public ArrayList<String> autoCompleteItems() {
            var service = GameContextService.serviceLocator;
            var statusEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;
            // Keys are lower-cased, nulls are dropped and repeats are removed, so each effect key
            // is offered once.
            var items = statusEffects.stream()
                    .map(x -> StringUtils.toLowerCase(x.key))
                    .filter(x -> x != null)
                    .distinct()
                    .collect(Utils.toArrayList());
            // The set mirrors the list so that names in the next loop can be checked against keys
            // and earlier names in constant time.
            var itemSet = new HashSet<>(items);
            // Effects without a key are offered by their name instead
            for (var effect : statusEffects) {
                if (effect.key != null) continue;
                var name = StringUtils.toLowerCase(effect.name);
                // add returns false when the lower-cased name is already present. A name that
                // duplicates a key or another name is therefore skipped.
                if (!itemSet.add(name)) continue;
                items.add(name);
            }
            // Returns keys first, then the names of effects that have no key, in the order the
            // effects are stored.
            return items;
        }

        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            var refreshStatsService = service.refreshStatsService;
            var statusEffectsService = service.statusEffectsService;
            // A missing effect argument stops the command before any entity lookup happens.
            var statusEffectStr = params.getStr("1");
            if (statusEffectStr == null) {
                notificationService.addMessage("Please specify status effect by key or by name.", NotificationType.Standard);
                return;
            }
            // The target comes from param 2 because param 1 holds the effect.
            var target = parseEntityId(service, params, "2", true);
            if (target == null)
                return;
            // An exact key match is tried first. Stats are refreshed after a successful removal so
            // derived values no longer include the removed effect's modifiers.
            var resultByKey = statusEffectsService.removeByKey(target, statusEffectStr);
            if (resultByKey) {
                notificationService.addMessage("Removed status effect by key '" + statusEffectStr + "'.", NotificationType.Standard);
                refreshStatsService.refreshStats(target);
                return;
            }
            // Fallback that also accepts a name. A key that failed above can only succeed here if
            // it matches a name.
            var resultByName = statusEffectsService.removeByKeyOrName(target, statusEffectStr);
            if (resultByName) {
                notificationService.addMessage("Removed status effect by name '" + statusEffectStr + "'.", NotificationType.Standard);
                refreshStatsService.refreshStats(target);
                return;
            }
            // Reached only when neither lookup removed anything.
            notificationService.addMessage("Status effect '" + statusEffectStr + "' not found.", NotificationType.Standard);
        }
    };


    /**
     * Enters the zone behind the current zone's down stairs, preferring the feature keyed
     * main_stairs_down.
     */
    public static ConsoleCommand Down = new ConsoleCommand("down") {
        public String getCategory() {
            return "Dungeon Management";
        }
        public String getDescription() {
            return "Go down a floor";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var currentZone = service.currentZone;
            var gameStateService = service.gameStateService;
            var notificationService = service.notificationService;
            var saveGameService = service.saveGameService;

            // A candidate needs a feature, a player interaction, and a mapZoneReferenceComponent
            // that names the target zone. The featureComponent null check must run before the key
            // is read.
            var stairs = currentZone.entities.stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.playerInteractionComponent != null)
                    .filter(x -> x.featureComponent.feature.key.equals("main_stairs_down"))
                    .filter(x -> x.mapZoneReferenceComponent != null)
                    .findFirst()
                    .orElse(null);
            // The warning appears only when no main stairs were found, and the broader search then
            // runs.
            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find main stairs down, trying to find any stairs down"), NotificationType.Standard);

                // Accepts any key containing stairs_down, ladder_down or grimjaw_stairs, or any
                // feature tagged child_connect. A zone reference is still required, so exits
                // without a target zone are never picked.
                stairs = currentZone.entities.stream()
                        .filter(x -> x.featureComponent != null)
                        .filter(x -> x.playerInteractionComponent != null)
                        .filter(x -> x.featureComponent.feature.key.contains("stairs_down") || x.featureComponent.feature.key.contains("ladder_down") || x.featureComponent.feature.key.contains("grimjaw_stairs") || x.featureComponent.feature.hasTag("child_connect"))
                        .filter(x -> x.mapZoneReferenceComponent != null)
                        .findFirst()
                        .orElse(null);
            }
            // Both searches failed, so nothing is entered.
            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find any stairs down"), NotificationType.Standard);
                return;
            }
            // The reference holds both the destination zone id and the spawn position used below.
            var mapZoneComponent = stairs.mapZoneReferenceComponent;
            // Loads the destination zone through the save service before building the entry
            // details.
            var zone = saveGameService.loadZone(mapZoneComponent.zoneId);

            var details = new DungeonEntryDetails();
            details.enterZone = zone;
            // Going down with this command autosaves, unlike Floor and the reset commands, which
            // set autoSave to false.
            details.autoSave = true;
            details.isFromSave = false;
            // Without this position the player would not arrive at the matching arrival point in
            // the new zone.
            details.spawnPosition = mapZoneComponent.spawnPosition;
            gameStateService.enterDungeon(details);
        }
    };
    /**
     * Leaves the current floor upward through up-stairs, either into the zone they reference or
     * out of the dungeon when they carry a leave effect.
     */
    public static ConsoleCommand Up = new ConsoleCommand("up") {
        public String getCategory() {
            return "Dungeon Management";
        }
        public String getDescription() {
            return "Go up a floor";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var currentZone = service.currentZone;
            var gameStateService = service.gameStateService;
            var notificationService = service.notificationService;
            var saveGameService = service.saveGameService;

            // The interactive features are filtered once, so the four searches below can read
            // featureComponent and playerInteractionComponent without null checks.
            var interactiveFeatures = currentZone.entities.stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.playerInteractionComponent != null)
                    .toList();

            // The searches run in this order: main stairs with a zone reference, main stairs with
            // a leave effect, any up-stairs with a zone reference, any up-stairs with a leave
            // effect. The first match wins.
            var stairs = interactiveFeatures.stream()
                    .filter(x -> x.featureComponent.feature.key.equals("main_stairs_up"))
                    .filter(x -> x.mapZoneReferenceComponent != null)
                    .findFirst()
                    .orElse(null);
            // Main stairs on the top floor may have no zone reference and lead straight out, so
            // they are matched by their LeaveDungeon effect instead.
            if (stairs == null) {
                stairs = interactiveFeatures.stream()
                        .filter(x -> x.featureComponent.feature.key.equals("main_stairs_up"))
                        .filter(x -> hasLeaveDungeon(x.playerInteractionComponent.conditionalEffects))
                        .findFirst()
                        .orElse(null);
            }

            // The warning is shown only after both main-stairs searches have failed.
            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find main stairs up, trying to find any stairs up"), NotificationType.Standard);
                stairs = interactiveFeatures.stream()
                        .filter(x -> x.featureComponent.feature.key.contains("stairs_up") || x.featureComponent.feature.key.contains("ladder_up") || x.featureComponent.feature.hasTag("parent_connect"))
                        .filter(x -> x.mapZoneReferenceComponent != null)
                        .findFirst()
                        .orElse(null);
            }
            // The last fallback mirrors the second search, applied to the broader key and tag
            // match.
            if (stairs == null) {
                stairs = interactiveFeatures.stream()
                        .filter(x -> x.featureComponent.feature.key.contains("stairs_up") || x.featureComponent.feature.key.contains("ladder_up") || x.featureComponent.feature.hasTag("parent_connect"))
                        .filter(x -> hasLeaveDungeon(x.playerInteractionComponent.conditionalEffects))
                        .findFirst()
                        .orElse(null);
            }
            // No search found stairs, so the command stops here.
            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find any stairs up"), NotificationType.Standard);
                return;
            }
            var mapZoneComponent = stairs.mapZoneReferenceComponent;
            // Stairs without a zone reference lead out of the dungeon
            if (mapZoneComponent == null) {
                LeaveDungeon.leaveDungeon(service);
                return;
            }
            // Only stairs with a zone reference reach this point. They are handled the same way as
            // in Down, with autosave on.
            var zone = saveGameService.loadZone(mapZoneComponent.zoneId);

            var details = new DungeonEntryDetails();
            details.enterZone = zone;
            details.autoSave = true;
            details.isFromSave = false;
            details.spawnPosition = mapZoneComponent.spawnPosition;
            gameStateService.enterDungeon(details);
        }
    };
    /**
     * Jumps to any floor of the current dungeon, given its zone id.
     */
    public static ConsoleCommand Floor = new ConsoleCommand("floor", "[id]") {
        public String getCategory() {
            return "Dungeon Management";
        }
        public String getDescription() {
            return "Go to the floor of the current dungeon specified by its zone id.";
        }

        // Suggests the zone ids of the dungeon whose floor list contains the current zone. It
        // returns null, meaning no suggestions, when the player is not on one of its floors.
        @Override
        public ArrayList<String> autoCompleteItems() {
            var service = GameContextService.serviceLocator;
            var overworldData = service.overworldData;
            // A dungeon location is one with a dungeon set and a non-null floorZoneIds list. The
            // first such location listing the current zone id is taken.
            var currentDungeon = overworldData.overworldLocations.stream()
                    .filter(x -> x.dungeon != null)
                    .filter(x -> x.floorZoneIds != null)
                    .filter(x -> x.floorZoneIds.contains(service.currentZone.Id))
                    .findFirst()
                    .orElse(null);
            if (currentDungeon == null) return null;
            // Concatenating with "" turns each Integer zone id into its decimal text.
            return currentDungeon.floorZoneIds.stream().map(x -> x + "").collect(Utils.toArrayList());
        }

        @Override
        public void execute(GameContextService service, Params params) {
            var gameStateService = service.gameStateService;
            var notificationService = service.notificationService;
            var overworldData = service.overworldData;
            var saveGameService = service.saveGameService;
            // Same lookup as the autocomplete, repeated here because execute receives its own
            // service.
            var currentDungeon = overworldData.overworldLocations.stream()
                    .filter(x -> x.dungeon != null)
                    .filter(x -> x.floorZoneIds != null)
                    .filter(x -> x.floorZoneIds.contains(service.currentZone.Id))
                    .findFirst()
                    .orElse(null);
            if (currentDungeon == null) {
                notificationService.addMessage("Not in a valid dungeon.", NotificationType.Standard);
                return;
            }
            // Reading the raw string first lets a missing argument and a non-numeric one produce
            // different messages.
            var zoneIdStr = params.getStr("1");
            if (zoneIdStr == null) {
                notificationService.addMessage("Please a floor zone id.", NotificationType.Standard);
                return;
            }
            // A null here means text that does not parse as an integer, for example "two".
            Integer zoneId = params.getInt("1");
            if (zoneId == null) {
                notificationService.addMessage("\"" + zoneIdStr + "\" is not a valid floor zone id.", NotificationType.Standard);
                return;
            }
            // Restricts the jump to the current dungeon's floors. For floors [12, 15, 19], 15 is
            // accepted and 16 is refused.
            if (!currentDungeon.floorZoneIds.contains(zoneId)) {
                notificationService.addMessage("\"" + zoneId + "\" is not a valid floor zone id for the current dungeon.", NotificationType.Standard);
                return;
            }

            // Loads the requested floor zone through the save service.
            var zone = saveGameService.loadZone(zoneId);

            var details = new DungeonEntryDetails();
            details.enterZone = zone;
            // No autosave and no spawn position are set, so enterDungeon picks where the player
            // arrives.
            details.autoSave = false;
            details.isFromSave = false;
            gameStateService.enterDungeon(details);
        }
    };


    public static ConsoleCommand ResetFov = new ConsoleCommand("reset fov") {
        public String getCategory() {
            return "Camera/Display";
        }
        public String getDescription() {
            return "Reset field of view";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var playerVisionService = service.playerVisionService;
            playerVisionService.refreshFieldOfView();
        }
    };

    /**
     * Rebuilds the prices of every shop held by any entity in the EntityManager, not only shops in
     * the current zone.
     */
    public static ConsoleCommand ResetShops = new ConsoleCommand("reset shops") {
        public String getCategory() {
            return "Item Commands";
        }
        public String getDescription() {
            return "Reset shop prices";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var entities = EntityManager.instance.getEntities();
            var shopService = service.shopService;
            for (var entity : entities) {
                if (entity.shopComponent == null) continue;
                // Clearing the price list first means initializeShop starts from an empty list
                // rather than from the old prices.
                entity.shopComponent.inventory.priceList.clear();
                shopService.initializeShop(entity.shopComponent.inventory);
            }
        }
    };

    /**
     * Advances world time by a whole or fractional number of hours.
     */
    public static ConsoleCommand AddHours = new ConsoleCommand("addhours", "[hours]") {
        public String getCategory() {
            return "Dungeon Management";
        }
        public String getDescription() {
            return "Add specified number of hours to world time";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            // getDouble allows fractions. For example 0.5 adds half of ticksPerHour, rounded to
            // the nearest tick, and a negative number gives a negative tick count.
            var hours = params.getDouble("1");
            if (hours == null) {
                service.notificationService.addMessage("Please specify a number of hours.", NotificationType.Standard);
                return;
            }
            // 3000 ticks per hour
            service.worldTime.addTicks((int) Math.round(WorldTime.ticksPerHour * hours));
        }
    };


    public static ConsoleCommand ShowDialogKey = new ConsoleCommand("toggle dialogkey") {
        public String getCategory() {
            return "Camera/Display";
        }
        public String getDescription() {
            return "Show or hide the name of the dialogue response node";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.showDialogKey = !GameSettings.showDialogKey;
        }
    };

    /**
     * Creates a one-tile animation entity just to the right of the player from an animation key in
     * ImageBank.
     */
    public static ConsoleCommand ShowAnimation = new ConsoleCommand("show animation", "[key]") {
        public String getCategory() {
            return "Camera/Display";
        }
        public String getDescription() {
            return "Spawn an animation adjacent to the player";
        }
        // Every animation key known to ImageBank is offered. The name suggests the caller sorts
        // them.
        public Set<String> autoCompleteCollectionToSort() {
            return ImageBank.instance.getAnimationKeys();
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var entityCreationService = service.entityCreationService;
            var entityPlacerService = service.entityPlacerService;
            var notificationService = service.notificationService;


            var animationStr = params.getStr("1");
            if (animationStr == null) {
                notificationService.addMessage("Please specify an animation key.", NotificationType.Standard);
                return;
            }
            // getAnimationSafe returns null for an unknown key, which is reported instead of
            // thrown.
            var animation = ImageBank.instance.getAnimationSafe(animationStr);
            if (animation == null) {
                notificationService.addMessage("Animation '" + animationStr + "' not found.", NotificationType.Standard);
                return;
            }
            var player = service.player;
            var playerPosition = player.getMapPosition();
            // x + 1 at the same y is the tile directly east of the player, whether or not that
            // tile is free.
            var adjacentPosition = new MapPosition(playerPosition.x + 1, playerPosition.y);
            var animationSize = new MapSize(1, 1);
            // The animation is given a 1x1 size, and the second argument is passed as null.
            var animationEntity = entityCreationService.createAnimation(animation, null, adjacentPosition, animationSize);
            // The true flag is passed straight to placeSimpleEntity.
            entityPlacerService.placeSimpleEntity(animationEntity, true);
        }
    };

    /**
     * Marks every overworld location attackable and flips the same display flag that toggle
     * attackablelocations flips.
     */
    public static ConsoleCommand AttackableLocationsAll = new ConsoleCommand("attackablelocationsall") {
        public String getCategory() {
            return "Factions and Towns";
        }
        public String getDescription() {
            return "Make all locations attackable. Cannot be reversed.";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            // This flips the flag rather than setting it, so a second run turns the display back
            // off, while locations stay attackable.
            GameSettings.showOverworldAttackableLocations = !GameSettings.showOverworldAttackableLocations;
            // Only isAttackable is set here. Unlike SetAttackableLocation, isValidAttackTarget is
            // left as it was.
            service.overworldData.overworldLocations.stream().forEach(x -> x.isAttackable = true);
        }
    };
    /**
     * Toggles attackability of the overworld location on the player's current tile.
     */
    public static ConsoleCommand SetAttackableLocation = new ConsoleCommand("set attackablelocation") {
        public String getCategory() {
            return "Factions and Towns";
        }
        public String getDescription() {
            return "While in the overworld and standing on a settlement, mark it as attackable.";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            var currentZone = service.currentZone;

            // In a dungeon or town zone the player's position is not an overworld tile, so the
            // command refuses to run.
            if (!currentZone.isOverworld) {
                notificationService.addMessage(GameContextService.L("Command 'set attackablelocation' requires you to be in the overworld."), NotificationType.Warning);
                return;
            }
            // Takes the first location whose position equals the player's map position. An empty
            // tile gives null.
            var location = service.overworldData.overworldLocations.stream().filter(x -> x.getPosition().isEqualTo(service.player.getMapPosition())).findFirst().orElse(null);
            if (location == null) {
                notificationService.addMessage(GameContextService.L("Command 'set attackablelocation' requires you to on the tile of a settlement."), NotificationType.Warning);
                return;
            }

            // This is a toggle, so a second run on the same settlement makes it unattackable
            // again.
            location.isAttackable = !location.isAttackable;
            // Keeps isValidAttackTarget equal to isAttackable in both directions.
            location.isValidAttackTarget = location.isAttackable;
            if (location.isAttackable)
                notificationService.addMessage("Set location " + location.name + " to attackable.");
            else
                notificationService.addMessage("Set location " + location.name + " to NOT attackable.");
        }
    };
    public static ConsoleCommand ShowAttackableLocations = new ConsoleCommand("toggle attackablelocations") {
        public String getCategory() {
            return "Factions and Towns";
        }
        public String getDescription() {
            return "Show or hide which locations in the overworld can be attacked";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.showOverworldAttackableLocations = !GameSettings.showOverworldAttackableLocations;
        }
    };
    public static ConsoleCommand ShowProsperityGoal = new ConsoleCommand("toggle prosperitygoal") {
        public String getCategory() {
            return "Factions and Towns";
        }
        public String getDescription() {
            return "Show or hide the prosperity value locations are trending towards";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.showLocationProsperityGoal = !GameSettings.showLocationProsperityGoal;
        }
    };



    /**
     * Developer console commands.
     */
    public static ConsoleCommand    CheckOverworldLocations = new ConsoleCommand("check overworldlocations")
    {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription()
        {
            return "Compare overworld locations to cache to check for consistency";
        }

        // Cross-checks the overworld zone's location entities against
        // overworldData.overworldLocations by entity Id and writes the counts to the log only.
        // Nothing is changed.
        @Override
        public void execute(GameContextService gameContextService, Params params)
        {
            //
            // Get zone
            int                     overworldZoneId = gameContextService.overworldData.overworldZoneId;
            // The overworld zone is loaded by its id from overworldData, not taken from the
            // current zone, so the check also works from inside a dungeon.
            MapZone                 overworldZone = gameContextService.saveGameService.loadZone(overworldZoneId);
            // Only entities carrying an overworldLocationComponent take part in the comparison.
            List<Entity>            overworldEntities = overworldZone.entities.stream()
                    .filter(x -> x.overworldLocationComponent != null)
                    .collect(Collectors.toList());

            //
            // Get locations
            ArrayList<OverworldLocation>    overworldLocations = gameContextService.overworldData.overworldLocations;

            //
            // Run
            Logger.warning(overworldEntities.size() + " entities, " + overworldLocations.size() + " locations");
            // distinct relies on equals. A gap between the total and distinct counts shows the
            // same entity or location listed more than once.
            Logger.warning(overworldEntities.stream().distinct().collect(Collectors.toList()).size() + " distinct entities, " + overworldLocations.stream().distinct().collect(Collectors.toList()).size() + " distinct locations");
            // Counts locations whose owner Id matches no location entity.
            int                     missing = 0;
            for (OverworldLocation location : overworldLocations)
            {
                // Each location scans the whole entity list, so the cost grows with locations
                // times entities.
                Entity          matching = overworldEntities.stream()
                        .filter(x -> x.Id == location.owner.Id)
                        .findFirst()
                        .orElse(null);
                if (matching == null)
                    missing++;
            }
            Logger.warning(missing + " overworld locations have no matching entity");

            // The counter is reused for the reverse check, so the two logged numbers are
            // independent.
            missing = 0;
            for (Entity entity : overworldEntities)
            {
                // The owner null check skips locations without an owner, which then count as
                // unmatched for this entity.
                OverworldLocation           matching = overworldLocations.stream()
                        .filter(x -> x.owner != null && x.owner.Id == entity.Id)
                        .findFirst()
                        .orElse(null);
                if (matching == null)
                    missing++;
            }
            // Logs entities whose Id is owned by no location.
            Logger.warning(missing + " entities with a location component have no matching overworld locations");
        }
    };
    /**
     * Attaches an animated torch to the player as a tracked entity.
     */
    public static ConsoleCommand        TestFlag = new ConsoleCommand("testflag")
    {
        @Override
        public String getCategory()
        {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Used during testing for random things";
        }

        @Override
        public void execute(GameContextService gameContextService, Params params)
        {
            TrackedEntitiesService          trackedEntitiesService = gameContextService.trackedEntitiesService;
            // The player is both the tracker and the source of the position and facing.
            Entity                          tracker = gameContextService.player;
            // Looks up the "animated_torch" animation context. Its right and left variants are
            // chosen below.
            AnimationContext                animationContext = ImageBank.instance.getAnimationSafe("animated_torch");
            // lastDirectionRight selects both the frames and the matching AnimationType, so the
            // torch faces the way the player last moved.
            Entity                          entity = gameContextService.entityCreationService.animation(
                    gameContextService.player.spriteDirectionComponent.lastDirectionRight ? animationContext.right : animationContext.left,
                    gameContextService.player.spriteDirectionComponent.lastDirectionRight ? AnimationHandler.AnimationType.Right : AnimationHandler.AnimationType.Left,
                    null,
                    gameContextService.player.getPosition()
            );
            // Registers the torch with the player as tracker. The true flag is passed straight
            // through.
            trackedEntitiesService.placeTrackedEntity(
                    tracker,
                    entity,
                    true
            );
        }
    };

    /**
     * Rebuilds the dungeon that contains the current zone and re-enters it. rngSeed 0 keeps the
     * location's existing map seed, and floor -1 means "the floor the player is on now".
     */
    public static void regenerate_dungeon(
            GameContextService gameContext,
            long rngSeed,
            int floor
    ) {
        MapZone currentZone = gameContext.currentZone;
        GameStateService gameStateService = gameContext.gameStateService;
        OverworldData overworldData = gameContext.overworldData;

        // In the overworld there is no dungeon floor to rebuild, so the method returns without a
        // message.
        if (gameContext.isOverworld) {
            return;
        }

        // Reloads the map feature, dungeon and machinist modules, in that order, so the rebuilt
        // dungeon uses freshly loaded definitions. The loading context shows progress through
        // gameStateManager.
        LoadingContext loadingContext = new LoadingContext(gameContext);
        loadingContext.screenInfo =  gameContext.gameStateManager;
        LoadModule mapFeatureLoader = new LoadModule(new MapFeaturesModule());
        mapFeatureLoader.start(loadingContext);
        LoadModule dungeonLoader = new LoadModule(new DungeonModule());
        dungeonLoader.start(loadingContext);
        LoadModule machinistLoader = new LoadModule(new MachinistsModule());
        machinistLoader.start(loadingContext);

        //
        // Get current dungeon
        int currentZoneId = currentZone.Id;
        // The dungeon is the first location whose floor list contains the current zone id. It is
        // the same lookup used by Floor.
        OverworldLocation currentDungeon = overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.floorZoneIds != null)
                .filter(x -> x.floorZoneIds.contains(currentZoneId))
                .findFirst()
                .orElse(null);
        // No owning dungeon was found, so this is only logged and nothing is rebuilt.
        if (currentDungeon == null) {
            Logger.warning("Failed to find current dungeon.");
            return;
        }

        //
        // Get floor
        if (floor == -1) {
            // Converts the zone's position in the list to a 1-based floor. For [12, 15, 19] and
            // current zone 15, floor becomes 2. If the zone is absent, floor stays -1.
            ArrayList<Integer> floorZoneIds = currentDungeon.floorZoneIds;
            for (int i = 0; i < floorZoneIds.size(); i++) {
                // The Integer from the list is unboxed for this comparison, so it compares values,
                // not references.
                if (floorZoneIds.get(i) == currentZoneId) {
                    floor = i + 1;
                    break;
                }
            }
        }

        //
        // Close previous
        currentDungeon.reset();

        //
        // Set properties
        Dungeon newDungeon = DungeonBank.instance
                .get(currentDungeon.dungeon.key);
        // Replaces the location's Dungeon with the freshly loaded definition that has the same
        // key.
        currentDungeon.dungeon = newDungeon;
        // factionId is copied again from the reloaded definition so both come from the same data.
        currentDungeon.factionId = currentDungeon.dungeon.factionId;
        // 0 is the "same" marker from FastReset. Any other value, random or given, becomes the new
        // map seed.
        if (rngSeed != 0) {
            currentDungeon.setMapSeed(rngSeed);
        }

        //
        // Reset
        DungeonEntryDetails details = new DungeonEntryDetails();
        // Passing the location rather than a zone makes enterDungeon generate the floors again
        // from the location.
        details.enterLocation = currentDungeon;
        details.autoSave = false;
        details.isFromSave = false;
        details.floor = floor;

        //
        // Remove placed entities
        ArrayList<PlacedFactionHabitat> factionHabitats = currentDungeon.factionHabitats;
        // Habitats and removable placements from the old layout are cleared so they do not carry
        // into the rebuilt one. Both lists are null-checked first.
        if (factionHabitats != null)
            factionHabitats.clear();
        ArrayList<LocationPlacementReference> removeablePlacements = currentDungeon.removeablePlacements;
        if (removeablePlacements != null)
            removeablePlacements.clear();

        // Runs after every field above is set, because enterDungeon reads the location.
        gameStateService.enterDungeon(details);
    }
    /**
     * Fast reset of the current dungeon at the current floor, using a given, kept, or random seed.
     */
    public static ConsoleCommand    FastReset = new ConsoleCommand("re", "[seed or \"same\"]?")
    {
        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription()
        {
            return "Fast [re]set. Regenerates the current dungeon and places player in it. " +
                    "Use while in a dungeon.";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            // "same" in any letter case keeps the seed. Other text goes to Long.parseLong, which
            // throws NumberFormatException on non-digits. No argument draws a random seed.
            String rngStateString = params.getStr("1");
            long rngSeed;
            if (StringUtils.isEqualIgnoreCase(rngStateString, "same"))
                rngSeed = 0;
            else if (rngStateString != null)
                rngSeed = Long.parseLong(rngStateString);
            else
                rngSeed = Utils.randSeed();

            // -1 asks regenerate_dungeon to work out the floor from the current zone.
            regenerate_dungeon(gameContext, rngSeed, -1);
        }
    };
    /**
     * Regenerates the current dungeon over and over with consecutive seeds, starting the next pass
     * each time a dungeon entry completes.
     */
    public static ConsoleCommand    FastResetIteration = new ConsoleCommand("re_iterate", "[seed] [number]")
    {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Continuous fast [re]set iteration with consecutive seeds to test for problems.\n" +
                    "\n" +
                    "Regenerates the current dungeon with the current seed and places player in it, then\n" +
                    "increments the seed and repeats, ad infinitum. Starting seed can be specified, is 1 by\n" +
                    "default otherwise. Optionally can specify how many seeds to try in addition to the starting\n" +
                    "seed.\n" +
                    "\n" +
                    "Use while in a dungeon.\n";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            // Silently does nothing in the overworld, the same as regenerate_dungeon.
            if (gameContext.isOverworld)
                return;

            // Modules are reloaded once, before the first pass, not on every seed.
            LoadingContext loadingContext = new LoadingContext(gameContext);
            loadingContext.screenInfo =  gameContext.gameStateManager;
            LoadModule mapFeatureLoader = new LoadModule(new MapFeaturesModule());
            mapFeatureLoader.start(loadingContext);
            LoadModule dungeonLoader = new LoadModule(new DungeonModule());
            dungeonLoader.start(loadingContext);
            LoadModule machinistLoader = new LoadModule(new MachinistsModule());
            machinistLoader.start(loadingContext);

            // The dungeon is resolved once. Every pass rebuilds this same location object.
            OverworldLocation       currentDungeon = gameContext.overworldData.overworldLocations.stream()
                    .filter(x -> x.dungeon != null)
                    .filter(x -> x.floorZoneIds != null)
                    .filter(x -> x.floorZoneIds.contains(gameContext.currentZone.Id))
                    .findFirst()
                    .orElse(null);
            if (currentDungeon == null)
                return;

            // Defaults to seed 1 and an unbounded run. The values are widened to long so
            // startingSeed + howMany cannot overflow: 1 + 2147483647 gives 2147483648.
            long                    startingSeed = params.getInt("1", 1);
            long                    howMany = params.getInt("2", Integer.MAX_VALUE);
            // The anonymous Runnable keeps the next seed in its own field, so the count survives
            // across the callbacks that chain the passes.
            Runnable                reIteration = new Runnable()
            {
                long                seed = startingSeed;

                @Override
                public void run()
                {
                    // Post-increment returns the current seed and advances the field. The local
                    // name hides the field for the rest of the pass.
                    long                seed = this.seed++;
                    // With seed 5 and number 3, seeds 5, 6 and 7 run. At 8 the check 8 >= 5 + 3
                    // ends the chain.
                    if (seed >= startingSeed + howMany)
                        return;
                    // Prints each seed, so the last line printed names the seed being built.
                    Utils.fmlPrintln("re_iterate: seed " + seed);

                    //
                    // Close previous
                    currentDungeon.reset();

                    //
                    // Set properties
                    Dungeon             newDungeon = DungeonBank.instance
                            .get(currentDungeon.dungeon.key);
                    currentDungeon.dungeon = newDungeon;
                    currentDungeon.factionId = currentDungeon.dungeon.factionId;
                    // Unlike regenerate_dungeon, the seed is always applied here, including 0.
                    currentDungeon.setMapSeed(seed);

                    // No floor is set on these details, unlike regenerate_dungeon.
                    DungeonEntryDetails details = new DungeonEntryDetails();
                    details.enterLocation = currentDungeon;
                    details.autoSave = false;
                    details.isFromSave = false;

                    // Runs the next iteration once the dungeon has been entered
                    gameContext.gameStateService.enterDungeon(details, this::run);
                }
            };

            // Starts the first pass directly. Later passes are started from the callback given to
            // enterDungeon.
            reIteration.run();
        }
    };
    /**
     * Like re_iterate, but each pass rebuilds a location from a different dungeon key, cycling
     * through all overworld dungeon locations.
     */
    public static ConsoleCommand    FastResetIterationAll = new ConsoleCommand("re_iterate_all", "[seed] [number]")
    {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Continuous fast [re]set iteration with consecutive seeds to test for problems, for all\n" +
                    "existing overworld locations, bucketed by type.\n" +
                    "\n" +
                    "Cycles through location types, choosing the next one location of the type each time,\n" +
                    "regenerates it with the current seed and places player in it, then increments the seed and\n" +
                    "repeats, ad infinitum. Starting seed can be specified, is 1 by default otherwise. Optionally\n" +
                    "can specify how many seeds to try in addition to the starting seed.\n";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            //
            // Collect dungeons
            OverworldData overworldData = gameContext.overworldData;
            // Groups every overworld location by its dungeon key.
            Map<String, List<OverworldLocation>> dungeonGroupMap = overworldData.overworldLocations.stream()
                    .collect(Collectors.groupingBy(overworldLocation -> {
                        if (overworldLocation.dungeon == null)
                            return (String) Utils.NOT_IMPLEMENTED_YET();
                        return overworldLocation.dungeon.key;
                    }));
            // Sorting by key makes the group cycle follow the same alphabetical order on every
            // run.
            List<Map.Entry<String, List<OverworldLocation>>> dungeonGroupList = dungeonGroupMap.entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByKey())
                    .toList();

            //
            // Seed and dungeon number
            long                    startingSeed = params.getInt("1", 1);
            // Defaults and widening to long work the same way as in re_iterate.
            long                    howMany = params.getInt("2", Integer.MAX_VALUE);
            Runnable                reIterationAll = new Runnable()
            {
                // The next seed to use. It advances once per pass, whatever group is chosen.
                long                seed = startingSeed;
                // Round-robin cursor over the sorted groups.
                int                 groupIndex = 0;
                // Remembers, per dungeon key, which location of that group was used last.
                HashMap<String, Integer> dungeonIndices = new HashMap<>();

                @Override
                public void run()
                {
                    //
                    // Check for early exit
                    long                seed = this.seed++;
                    if (seed >= startingSeed + howMany)
                        return;
                    Utils.fmlPrintln("re_iterate_all: seed " + seed);

                    //
                    // Choose next dungeon to use
                    int                 dungeonGroupIndex = groupIndex;
                    Map.Entry<String, List<OverworldLocation>>          dungeonGroup = dungeonGroupList.get(dungeonGroupIndex);
                    // Advances the cursor with wrap-around. For 3 groups it visits 0, 1, 2, 0 and
                    // so on.
                    groupIndex = (groupIndex + 1) % dungeonGroupList.size();

                    String              dungeonKey = dungeonGroup.getKey();
                    List<OverworldLocation> dungeonList = dungeonGroup.getValue();
                    // The first visit to a key stores 0. Later visits store (previous + 1) modulo
                    // the group size, so a group of two yields 0, 1, 0, 1.
                    Integer dungeonIndex = dungeonIndices.merge(dungeonKey, 0, (index, __) -> (index + 1) % dungeonList.size());
                    // Logs the key and the index of the location about to be rebuilt.
                    Utils.fmlPrintln(dungeonKey + " / " + dungeonIndex);
                    OverworldLocation overworldLocation = dungeonList.get(dungeonIndex);

                    //
                    // Close previous
                    overworldLocation.reset();

                    //
                    // Set properties
                    Dungeon             newDungeon = DungeonBank.instance
                            .get(overworldLocation.dungeon.key);
                    overworldLocation.dungeon = newDungeon;
                    overworldLocation.factionId = overworldLocation.dungeon.factionId;
                    // Each pass gives the chosen location the current seed. Each location sees a
                    // seed only on its group's turns.
                    overworldLocation.setMapSeed(seed);

                    DungeonEntryDetails details = new DungeonEntryDetails();
                    details.enterLocation = overworldLocation;
                    details.autoSave = false;
                    details.isFromSave = false;

                    // Runs the next iteration once the dungeon has been entered
                    gameContext.gameStateService.enterDungeon(details, this::run);
                }
            };

            // Starts the chain. Later passes are started from the enterDungeon callback, exactly
            // as in re_iterate.
            reIterationAll.run();
        }
    };
    /**
     * Starts a whole new game from the current world seed, a given seed, or a random one.
     */
    public static ConsoleCommand    GameReset = new ConsoleCommand("re_game", "[seed or \"same\"]?")
    {
        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription()
        {
            return "Game re[set]. Starts a new game, possibly from the current's game seed or another specific\n" +
                    "seed.\n";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            GameStateService gameStateService = gameContext.gameStateService;
            OverworldData overworldData = gameContext.overworldData;

            // "same" in any letter case reuses overworldData.worldSeed. Other text must parse as a
            // long or the command throws NumberFormatException.
            String rngStateString = params.getStr("1");
            long rngSeed;
            if (StringUtils.isEqualIgnoreCase(rngStateString, "same")) {
                rngSeed = overworldData.worldSeed;
            } else if (rngStateString != null) {
                rngSeed = Long.parseLong(rngStateString);
            } else {
                rngSeed = Utils.randSeed();
            }

            // Services are cleared before the new game is built from the seed.
            gameStateService.clearServices();
            gameStateService.newGameFromSeed(rngSeed);
        }
    };
    /**
     * Reloads the sound, monster, map feature and dungeon modules, then discards every generated
     * dungeon floor so they are built again on next entry.
     */
    public static ConsoleCommand    ReloadDungeons = new ConsoleCommand("rlm dungeons")
    {
        @Override
        public String getCategory()
        {
            return "Dungeon Management";
        }

        @Override
        public String getDescription()
        {
            return "Reload all files from the dungeon module.";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            // The modules load in this order: sounds, monsters, map features, dungeons.
            LoadingContext loadingContext = new LoadingContext(gameContext);
            loadingContext.screenInfo =  gameContext.gameStateManager;
            LoadModule soundLoader = new LoadModule(new SoundsModule());
            soundLoader.start(loadingContext);
            LoadModule monsterLoader = new LoadModule(new MonstersModule());
            monsterLoader.start(loadingContext);
            LoadModule mapFeatureLoader = new LoadModule(new MapFeaturesModule());
            mapFeatureLoader.start(loadingContext);
            LoadModule dungeonLoader = new LoadModule(new DungeonModule());
            dungeonLoader.start(loadingContext);

            gameContext.notificationService.addMessage(GameContextService.L("Reloaded dungeons module"), NotificationType.Standard);

            //
            // Reset all overworld location dungeons
            MapZone         zone = ZoneCache.instance.get(gameContext.overworldData.overworldZoneId);
            // Walks the cached overworld zone's entities. Each one with a location component
            // represents one overworld location.
            for (Entity entity : zone.entities) {
                OverworldLocationComponent locationComponent = entity.overworldLocationComponent;
                if (locationComponent == null)
                    continue;

                OverworldLocation   location = locationComponent.overworldLocation;
                // Zone ids of 0 or less are treated as unset and skipped. -1 is the unset value
                // written back below.
                if (location.starterFloorZoneId > 0)
                    ZoneCache.instance.items.remove(location.starterFloorZoneId);
                // Evicts each generated floor from the zone cache so the old floor cannot be
                // loaded again.
                for (Integer floorZoneId : location.floorZoneIds)
                    if (floorZoneId > 0)
                        ZoneCache.instance.items.remove(floorZoneId);
                // With the ids reset and the list emptied, the location has no floors, so they are
                // generated again on next entry.
                location.starterFloorZoneId = -1;
                location.floorZoneIds.clear();
                // Locations without a dungeon keep their null. Others get the reloaded definition
                // and its factionId.
                if (location.dungeon != null) {
                    location.dungeon = DungeonBank.instance.get(location.dungeon.key);
                    location.factionId = location.dungeon.factionId;
                }
            }

            // A second message confirms that the dungeon reset finished, after the module reload
            // message above.
            gameContext.notificationService.addMessage(GameContextService.L("Reset dungeons"), NotificationType.Standard);
        }
    };
    /**
     * Sets the current prosperity and its tier for the settlement the player is at or inside.
     */
    public static ConsoleCommand    Prosperity = new ConsoleCommand("prosperity", "[25]")
    {
        @Override
        public String getCategory()
        {
            return "Factions and Towns";
        }

        @Override
        public String getDescription()
        {
            return "Change prosperity while in a zone or at a location in the overworld [0 to 100]";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            //
            // Services
            OverworldData overworldData = gameContext.overworldData;
            ProsperityService prosperityService = gameContext.prosperityService;

            //
            // Ensure location found
            OverworldLocation           location;
            // In the overworld the location is found from the player's tile. Elsewhere it is the
            // location that owns the current zone.
            if (gameContext.isOverworld) {
                location = overworldData.getOverworldLocation(gameContext.player.getMapPosition());
            } else {
                location = overworldData.getOverworldLocation(gameContext.currentZone);
            }
            // Failures here go only to the log, not to the on-screen notifications.
            if (location == null) {
                Logger.warning("Failed to get location data");
                return;
            }

            //
            // Check for valid prosperity value
            int                         rawValue = params.getInt("1", -1);
            // Accepts 0 to 100 inclusive. A missing argument defaults to -1 and is refused along
            // with out-of-range values.
            if (rawValue < 0 || rawValue > 100)
            {
                Logger.warning("Invalid prosperity value " + rawValue);
                return;
            }
            // The range check above keeps the value within a byte's 127 maximum, so the cast keeps
            // the number unchanged.
            byte                        value = (byte)rawValue;

            //
            // Run
            location.currentProsperity = value;
            // The tier is computed from the same value, so prosperity and tier always match after
            // this command.
            location.currentProsperityTier = prosperityService.getProsperityTier(value);
        }
    };
    public static ConsoleCommand    Weariness = new ConsoleCommand("weariness", "[0.75]")
    {
        @Override
        public String getCategory()
        {
            return "Character Management";
        }

        @Override
        public String getDescription()
        {
            return "Change player weariness";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            // A missing or non-numeric argument leaves weariness unchanged, with no message.
            Double          value = params.getDouble("1");
            // Any parsed double is stored as given, with no range check.
            if (value != null)
                gameContext.playerWeariness = value;
        }
    };
    public static ConsoleCommand    ClearFlag = new ConsoleCommand("clearflag", "[flag]")
    {
        @Override
        public String getCategory()
        {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Clear the specified global flag";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            // A missing flag name is only logged.
            String flag = params.getStr("1");
            if (flag == null) {
                Logger.warning("Failed to parse flag");
                return;
            }

            // Clearing is handed to the game context, which owns the global flags.
            gameContext.clearFlag(flag);
        }
    };
    public static ConsoleCommand    SetFlag = new ConsoleCommand("setflag", "[flag] [value]")
    {
        @Override
        public String getCategory()
        {
            return "Development/Debugging";
        }

        @Override
        public String getDescription()
        {
            return "Set the global flag to the specified value";
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            String flag = params.getStr("1");
            if (flag == null) {
                Logger.warning("Failed to parse flag");
                return;
            }
            // The value is required, and a missing one is reported with the same log text as a
            // missing flag.
            String value = params.getStr("2");
            if (value == null) {
                Logger.warning("Failed to parse flag");
                return;
            }

            // The literal "null", in any letter case, clears the flag instead of storing the word.
            if (value.equalsIgnoreCase("null")) {
                gameContext.clearFlag(flag);
                return;
            }

            // Any other text is stored as the flag value.
            gameContext.setFlag(flag, value);
        }
    };
    /**
     * Sets the player's reputation with a named faction to an exact value by adding the
     * difference, logged as a Cheating action.
     */
    public static ConsoleCommand    ReputationFor = new ConsoleCommand("reputationfor", "[faction] [10]")
    {
        @Override
        public String getCategory()
        {
            return "Factions and Towns";
        }

        @Override
        public String getDescription()
        {
            return "Set the reputation for the specified faction";
        }

        // Offers faction keys plus underscored faction names. A name is left out when it equals a
        // key.
        @Override
        public ArrayList<String> autoCompleteItemsToSort()
        {
            return getFactionKeysNames();
        }

        @Override
        public void execute(GameContextService gameContext, Params params)
        {
            //
            // Services
            NotificationService         notificationService = gameContext.notificationService;
            ReputationService           reputationService = gameContext.reputationService;

            //
            // Set reputation, if it can be translated to an integer
            Integer reputationSet = params.getInt("2");
            // The number is checked before the faction, so a bad number is reported even when the
            // faction name is also wrong.
            if (reputationSet == null) {
                notificationService.addMessage("Failed to parse reputation value \'" + params.getStr("2") + "\'.", NotificationType.Warning);
                return;
            }

            //
            // Set reputation
            String                  factionStr = params.getStr("1");
            // Accepts a faction key or its name with spaces turned into underscores, in any letter
            // case.
            Faction                 faction = getFactionByKeyName(factionStr);
            if (faction == null)
            {
                notificationService.addMessage("Failed to set reputation, faction '" + factionStr + "' could not be found.", NotificationType.Warning);
                return;
            }
            int reputation = reputationService.getReputation(faction);
            // Converts the target into a change. With current 25 and target 10, the change is -15
            // and is handed to addReputation.
            int reputationChange = reputationSet - reputation;
            // The action type and the "cheating" text identify the change to ReputationService.
            reputationService.addReputation(ReputationActionType.Cheating, faction.id, LocalizableText.T("cheating"), reputationChange);
        }
    };
    /**
     * Like reputationfor, but the faction is the controlling faction of the location that owns the
     * current zone.
     */
    public static ConsoleCommand    Reputation = new ConsoleCommand("reputation", "[10]")
    {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Set the reputation for the current location";
        }

        @Override
        public void execute(GameContextService gameContext, Params params) {
            //
            // Services
            MapZone                     currentZone = gameContext.currentZone;
            NotificationService         notificationService = gameContext.notificationService;
            OverworldData               overworldData = gameContext.overworldData;
            ReputationService           reputationService = gameContext.reputationService;
            // Read once here and checked only after the value has been validated.
            boolean isOverworld = gameContext.isOverworld;

            //
            // Check parameter
            Integer value = params.getInt("1");
            // The value is validated first, so a bad number is reported even in the overworld.
            if (value == null) {
                notificationService.addMessage("Please specify a valid reputation value.");
                return;
            }
            // The overworld zone has no owning location, so it is refused.
            if (isOverworld) {
                notificationService.addMessage("Overworld does not have reputation.");
                return;
            }

            //
            // Get location
            OverworldLocation           location = overworldData.getOverworldLocation(currentZone);
            // Reached in zones that no overworld location owns.
            if (location == null) {
                notificationService.addMessage("Cannot find parent location for map zone.");
                return;
            }

            //
            // Get reputation for the located faction
            Faction                 faction = location.getControllingFaction();
            // A location with no controlling faction ends the command without a message.
            if (faction == null)
                return;
            int reputation = reputationService.getReputation(faction);
            // Same difference calculation as reputationfor: a target of 40 from a current 50 adds
            // -10.
            int reputationChange = value - reputation;
            reputationService.addReputation(ReputationActionType.Cheating, faction.id, LocalizableText.T("cheating"), reputationChange);
        }
    };



	public static ConsoleCommand GameSpeed = new ConsoleCommand(
			"gamespeed", "[0.75]") {
		@Override public String getCategory() { return "Game Speed"; }
		@Override public String getDescription() { return "Change how fast the world is updated"; }

		@Override public void execute(GameContextService service, Params params) {
			// Any parsed double replaces the speed, including zero or negative values. Unparsable
			// input leaves it as it was.
			Double gameSpeed = params.getDouble("1");
			if( gameSpeed != null )
				GameSettings.gameSpeed = gameSpeed;
		}
	};

	public static ConsoleCommand AnimationSpeed = new ConsoleCommand(
		"animationspeed", "[0.75]") {
		@Override public String getCategory() { return "Game Speed"; }
		@Override public String getDescription() { return "Change how fast the animations play"; }

		@Override public void execute(GameContextService service, Params params) {
			// Same handling as gamespeed, applied to the animation speed setting.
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
			// Shows the fixed localised text "Map Event" in a fixed colour. The -4 is passed
			// through to createOverheadText.
			service.overheadTextService.createOverheadText(GameContextService.L("Map Event"), new Color(0xEAA374), -4);
		}
	};

	public static ConsoleCommand Reset = new ConsoleCommand(
			"reset") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Reset cooldowns"; }

		@Override public void execute(GameContextService service, Params params) {
			// Resets cooldowns, then restores health and energy.
			AbilityService abilityService = service.abilityService;
			abilityService.resetCooldowns();

			// fullHeal and fillEnergy change the components directly. The two events below are
			// what tell listeners that the values changed.
			service.player.lifeComponent.fullHeal();
			service.player.energyComponent.fillEnergy();
			// Both events are fired after both changes, so listeners read the final values.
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
			// Refreshes every GUI element through DevGuiRefresh.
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

	public static ConsoleCommand EntityCount = new ConsoleCommand(
			"toggle hud") {
		@Override public String getCategory() { return "Development/Debugging"; }
		@Override public String getDescription() { return "Show or hide developer hud"; }

		@Override public void execute(GameContextService service, Params params) {
			// Flips the developer HUD flag.
			GameSettings.showDevHud = !GameSettings.showDevHud;
			// Timers are initialised only when the HUD is switched on, so hiding it leaves the
			// timers as they were.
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
	 * Kills every entity that has stats, except features, traps and the player, with no killer
	 * credited.
	 */
	public static ConsoleCommand KillAll = new ConsoleCommand(
			"kill all") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Kill all monsters on the currently loaded zone"; }

		@Override public void execute(GameContextService service, Params params) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			// Iterates all entities the EntityManager holds, which the description calls the
			// loaded zone.
			for(Entity entity : EntityManager.instance.getEntities())
			{
				// An entity is skipped if any of the four conditions holds. Missing stats marks it
				// as not killable.
				if( entity.featureComponent != null ||
					entity.trapComponent != null ||
					entity.isPlayer() ||
					entity.statsComponent == null )
					continue;
				// Passing null as the killer means no entity is credited with the kill.
				entityPlacerService.killEntity(entity, null, LocalizableText.T("cheating"));
			}
		}
	};

	/**
	 * Kills or removes one entity by id, or every live monster when given "all".
	 */
	public static ConsoleCommand Kill = new ConsoleCommand(
			"kill", "[entity Id | all]") {
		@Override public String getCategory() { return "Monster Commands"; }
		@Override public String getDescription() { return "Kill the monster with the specified Id, or every monster in the zone with \"all\""; }
		// Only the word "all" is suggested, because ids change from zone to zone.
		@Override public ArrayList<String> autoCompleteItems() {
			ArrayList<String> items = new ArrayList<>();
			items.add("all");
			return items;
		}

		@Override public void execute(GameContextService service, Params params) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			// "all" in any letter case goes to the killAll helper and returns.
			if( StringUtils.isEqualIgnoreCase(params.getStr("1", null), "all") )
			{
				killAll(service);
				return;
			}

			// A missing or non-numeric id becomes -1, which matches no entity unless one really
			// has id -1, so it ends in "not found".
			int entityId = params.getInt("1", -1);

			// Linear scan. The first entity with the id is the only one affected.
			for(var entity : EntityManager.instance.getEntities())
			{
				if( entity.Id == entityId )
				{
					// The message is shown before the kill or removal happens.
					service.notificationService.addMessage("Entity " + entityId + " removed from the game", NotificationType.Standard);

					// Creatures die with the player credited as killer. Any other entity, such as
					// a feature, is removed outright.
					if( entity.isCreature() )
						entityPlacerService.killEntity(entity, service.player, LocalizableText.T("cheating"));
					else
						entityPlacerService.removeEntity(entity);
					return;
				}
			}
			// Reached only when the loop found no entity with that id.
			service.notificationService.addMessage("Entity " + entityId + " not found", NotificationType.Standard);
		}

		// Kills only entities that have a monster component, are not the player, and are alive.
		// The filter differs from the kill all command.
		private void killAll(GameContextService service) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			// Collecting into a list first means killEntity never changes the collection being
			// iterated. The list size also gives the reported count.
			var monsters = EntityManager.instance.getEntities().stream()
					.filter(x->x.monsterComponent != null)
					.filter(x->x.playerComponent == null)
					.filter(Entity::isAlive)
					.collect(Utils.toArrayList());
			for(var monster : monsters) {
				entityPlacerService.killEntity(monster, service.player, LocalizableText.T("cheating"));
			}
			// The count is the number of monsters collected before any kill.
			service.notificationService.addMessage(monsters.size() + " monsters removed from the game", NotificationType.Standard);
		}
	};

	/**
	 * Toggles the player's stealth stat between 0 and 1.
	 */
	public static ConsoleCommand Visibility = new ConsoleCommand(
			"player visibility") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Make the player visible or invisible"; }

		@Override public void execute(GameContextService service, Params params) {
			Entity player = service.player;
			RefreshStatsService refreshStatsService = service.refreshStatsService;

			// Changes only the base value of the IsStealth stat set.
			StatSet isStealth = player.statsComponent.get(DefinedStatModifiers.IsStealth);
			// 0 becomes 1, and any non-zero base, such as 2, becomes 0.
			if( isStealth.base == 0 )
				isStealth.base = 1;
			else
				isStealth.base = 0;
			// A refresh is needed because only the base changed. Derived totals are recomputed
			// from it.
			refreshStatsService.refreshStats(service.player);
		}
	};

	public static ConsoleCommand ResetSkill = new ConsoleCommand(
			"skillreset", "[skill]") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Reset skill, returning all focus points."; }
		// Suggests all skill keys in lower case and sorted, the same list used by the other skill
		// commands below.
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

			String skillKey = params.getStr("1");
			if( skillKey == null )
			{
				notificationService.addMessage(GameContextService.L("No skill specified"), NotificationType.Standard);
				return;
			}

			// safeGet returns null for an unknown key. Whether the match ignores case depends on
			// Skills, unlike the loops in later skill commands.
			SkillData skill = Skills.safeGet(skillKey);
			if( skill == null )
			{
				notificationService.addMessage("Skill " + skillKey + " unrecognized", NotificationType.Standard);
				return;
			}
			// The true flag is passed straight through, and the description says focus points are
			// returned.
			playerExperienceService.resetSkill(skill, true);
		}
	};

	public static ConsoleCommand ResetSkillAll = new ConsoleCommand("skillreset all") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Reset all unlocked skills, returning all focus points."; }

		@Override public void execute(GameContextService service, Params params) {
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			// Only unlocked skill sets are reset. Locked ones are skipped.
			service.playerSkills.skillSets.values().stream()
				.filter(SkillSet::isUnlocked)
				.forEach(skillSet -> playerExperienceService.resetSkill(skillSet.skill, true));
		}
	};

	public static ConsoleCommand SkillsAll = new ConsoleCommand("skills all") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Unlock all skills"; }

		// Discovers and then unlocks every defined skill, in that order, for each skill.
		@Override public void execute(GameContextService service, Params params) {
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			Collection<SkillData> skills = Skills.map.values();
			for(SkillData skill : skills) {
				playerExperienceService.discoverSkill(skill);
				playerExperienceService.unlockSkill(skill);
			}
		}
	};

	public static ConsoleCommand Recipe = new ConsoleCommand(
			"recipe", "[recipe key]") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Learn the specified recipe"; }
		// Suggests every recipe key exactly as stored in RecipeBank.
		@Override public ArrayList<String> autoCompleteItems() {
			return new ArrayList<>(RecipeBank.instance.items.keySet());
		}

		@Override public void execute(GameContextService service, Params params) {
			String recipeKey = params.getStr("1");
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			PlayerSkills playerSkills = service.playerSkills;
			// getSafe returns null for an unknown key. That includes a missing argument when
			// getSafe accepts null.
			Recipe recipe = RecipeBank.instance.getSafe(recipeKey);
			if( recipe == null )
			{
				service.notificationService.addMessage("Recipe " + recipeKey + " unrecognized", NotificationType.Standard);
				return;
			}
			var learnedRecipes = service.playerRecipes.unlockedRecipes;
			// Adds the recipe without checking whether it is already in the list.
			learnedRecipes.add(recipe);
		}
	};

	public static ConsoleCommand RecipeAll = new ConsoleCommand(
			"recipe all") {
		@Override public String getCategory() { return "Character Management"; }
		@Override public String getDescription() { return "Learn all recipes"; }

		@Override public void execute(GameContextService service, Params params) {
			// Adds each recipe in the bank to the player's unlocked list.
			for(Recipe recipe : RecipeBank.instance.items.values())
			{
				var learnedRecipes = service.playerRecipes.unlockedRecipes;
				// The contains check keeps each recipe in the list once, even when the command is
				// run twice.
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


    // Debug console commands that change the player's skills, experience and investments, give items
    // and loot, apply wounds and status effects, and show overhead text, along with a helper that
    // resolves an entity id.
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
			return Skills.map.keySet()
					.stream()
					.map(String::toLowerCase)
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}
		// Sets the unspent focus points of one skill on the player's skill set.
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
			// parseInt with default -1 turns a missing or non-numeric amount into -1, which is
			// refused. 0 is accepted.
			int points = Utils.parseInt(params.getStr("2"), -1);
			if (points < 0)
			{
				notificationService.addMessage("Give the points to set, e.g. 'focuspoints botany 0'", Standard);
				return;
			}
			// Case-insensitive match against each skill key. The first match is updated and the
			// command returns.
			for (SkillData d : Skills.map.values())
			{
				if (!skillKey.equalsIgnoreCase(d.key))
				{
					continue;
				}
				ec.playerSkills.getSkillSet(d).skillPoints = points;
				// Listeners are told about the change, because skillPoints is written directly.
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
			// Adds one skill point through PlayerSkills.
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
			// Pending events and runnables are processed before the skill point is added.
			GameSystemManager.fire_all_events_do_all_runnables();
			playerSkills.addSkillPoint();
			// The dream screen is shown after the point has been added.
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

		// Suggests every loot table key as stored.
		@Override
		public ArrayList<String> autoCompleteItems()
		{
			return new ArrayList<>(LootTableBank.instance.items.keySet());
		}

		@Override
		public void execute(GameContextService ec, Params params)
		{
			String lootTableStr = params.getStr("1");
			// An unknown or missing key yields null and a message.
			LootTable lootTable = LootTableBank.instance.getSafe(lootTableStr);
			if (lootTable == null)
			{
				ec.notificationService.addMessage("LootTable " + lootTableStr + " unrecognized", Standard);
				return;
			}
			// The value comes from LootTable.getValue, whose description calls it an average.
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

		// Suggests item list keys. The name suggests the caller sorts them.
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
			// The key is validated before anything is removed, so a typo leaves the inventory
			// untouched.
			ItemList itemlist = ItemListBank.instance.getSafe(itemlistString);
			if (itemlist == null)
			{
				notificationService.addMessage("Item list '" + itemlistString + "' unrecognized.", Standard);
				return;
			}
			// Only unequipped items are removed, so worn gear stays.
			playerInventory.removeUnequipped();
			// One stack is built per ItemData in the list, using the single-argument ItemStack
			// constructor.
			ArrayList<ItemStack> gear = itemlist.items.stream()
					.map(ItemStack::new)
					.collect(Collectors.toCollection(ArrayList::new));
			// Identification and read state are refreshed for the whole batch before any item
			// enters the inventory.
			itemService.refreshItemIdentification(gear);
			itemService.refreshItemRead(gear);
			for (ItemStack item : gear)
			{
				// The false flag is passed to addItem for every stack.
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

		// Rolls a loot table one or more times into the player's inventory after removing
		// unequipped items.
		@Override
		public void execute(GameContextService ec, Params params)
		{
			ItemInteractionService itemService = ec.itemInteractionService;
			NotificationService notificationService = ec.notificationService;
			PlayerInventory playerInventory = ec.playerInventory;
			String lootTableStr = params.getStr("1");
			// A missing or unknown table is reported before anything changes.
			LootTable lootTable = LootTableBank.instance.getSafe(lootTableStr);
			if (lootTable == null)
			{
				notificationService.addMessage("Loot table '" + lootTableStr + "' unrecognized.", Standard);
				return;
			}
			// Param 2 is the number of rolls, default 1. It is not listed in the usage text.
			int rollCount = params.getInt("2", 1);
			// Zero or negative counts are refused before the inventory is touched.
			if (rollCount < 1)
			{
				notificationService.addMessage("Can't roll loot table " + rollCount + " times.", Standard);
				return;
			}
			// Unequipped items are removed only after both arguments are valid.
			playerInventory.removeUnequipped();
			// Every roll is merged into one collection, so identification runs once over all the
			// loot.
			ItemCollection allLoot = new ItemCollection();
			for (int i = 0; i < rollCount; i++)
			{
				allLoot.addAll(lootTable.generateLoot());
			}
			// The merged stacks are read directly from the collection's items list.
			ArrayList<ItemStack> gear = allLoot.items;
			itemService.refreshItemIdentification(gear);
			itemService.refreshItemRead(gear);
			for (ItemStack item : gear)
			{
				playerInventory.addItem(item, false);
			}
			// The wording changes only between one roll and several.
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
			// Lower-cased comparison, so "Botany" matches a skill keyed "botany".
			for (SkillData sk : Skills.map.values())
			{
				if (skillKey.toLowerCase().equals(sk.key.toLowerCase()))
				{
					// The first match is discovered and the command returns.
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

		// Unlocks one skill and tops its XP up to level 50.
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
					// GetNextLevelXp(49) is the XP at which level 50 starts, the same convention
					// SkillLevel uses with level - 1. The current XP is subtracted to get the
					// amount missing.
					float xpToGain = XpChart.GetNextLevelXp(49) - ec.playerSkills.getSkillXp(sk);
					// Zero or less means the skill already has enough XP. Nothing is unlocked in
					// that case.
					if (xpToGain <= 0.0f)
					{
						notificationService.addMessage("Skill " + skillKey + " is already at or higher than level 50", Standard);
						return;
					}
					// The skill is unlocked before XP is granted, so the XP goes to an unlocked
					// skill.
					playerExperienceService.unlockSkill(sk);
					// The forced gain adds exactly the missing XP.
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
			// A missing or non-numeric amount sets the investment to 0.
			int qty = params.getInt("2", 0);
			for (SkillData sk : Skills.map.values())
			{
				if (skillKey.toLowerCase().equals(sk.key.toLowerCase()))
				{
					// Skill sets are keyed by lower-cased skill key, so the key is lower-cased
					// again for the lookup.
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
				// Unlocks only. XP and level are left as they were.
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
			// A missing argument yields null, and the concatenation below then shows the text
			// "null".
			String text = params.getStr("1");
			// randInt(1, 3) is evaluated again on every pass, so the number of texts is not fixed
			// before the loop starts.
			for (int x = 0; x < randInt(1, 3); x++)
			{
				// Each text gets its index and a random four-digit number, so lines created at the
				// same moment differ.
				ec.overheadTextService.createOverheadText(text + "_" + x + "_" + randInt(1000, 9999), Color.WHITE);
			}
		}
	};

	/**
	 * Resolves the entity named by Params key str. An absent value or "player" in any letter case
	 * gives the player. Otherwise the value must be an integer id of an existing entity, and a
	 * creature when needCreature is set. Every failure shows a message and returns null.
	 */
	private static Entity parseEntityId(GameContextService ec, Params params, String str, boolean needCreature)
	{
		NotificationService notificationService = ec.notificationService;
		String targetSerialStr = params.getStr(str);
		if (targetSerialStr == null || targetSerialStr.equalsIgnoreCase("player"))
		{
			// The player is returned without the creature check.
			return ec.player;
		}
		// A null here means the text does not parse as an integer.
		Integer targetSerial = params.getInt(str);
		if (targetSerial == null)
		{
			notificationService.addMessage("\"" + targetSerialStr + "\" is not a valid entity id.", Standard);
			return null;
		}
		Entity e = null;
		// Linear scan over every entity in the EntityManager. The first entity with that Id is
		// used.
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
		// Checked only after the entity is found, so a wrong id and a non-creature give different
		// messages.
		if (needCreature && !e.isCreature())
		{
			notificationService.addMessage("Entity " + targetSerial + " is not a creature.", Standard);
			return null;
		}
		return e;
	}

	/**
	 * The same lookup without the creature requirement, so features and other non-creatures are
	 * accepted.
	 */
	private static Entity parseEntityId(GameContextService ec, Params params, String str)
	{
		return parseEntityId(ec, params, str, false);
	}

	/**
	 * Applies a named wound through its dedicated service call, or any StatusEffectBank effect for
	 * a number of turns, to the player or to a creature given by id.
	 */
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

		// Used only for autocomplete. The switch in execute lists the same strings as case labels,
		// and String switches are case-sensitive.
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
			// Merges wound names and status effect keys into one set, so a name present in both is
			// offered once.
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
			// The first parameter chooses both the switch branch and, if unmatched, the status
			// effect lookup.
			String woundType = params.getStr("1");
			if (woundType == null)
			{
				notificationService.addMessage(L("Wound type or status effect type not specified."), Standard);
				return;
			}
			Entity e;
			// The target must be a creature. A null result has already been reported.
			if ((e = parseEntityId(ec, params, "2", true)) == null)
			{
				return;
			}
			// Starts true and is cleared only by the default branch, which routes unmatched names
			// to the status effect bank.
			boolean refreshed = true;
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
					// Param 3 is the bonus damage for a bleed and defaults to 0.
					double damage = params.getDouble("3", 0d);
					statusEffectsService.applyBleed(e, damage);
					break;
				case "bleed_not_severe":
					// Adds a plain BleedActiveStatusEffect directly instead of going through
					// applyBleed.
					statusEffectsService.add(e, new BleedActiveStatusEffect());
					break;
				case "stun":
					// Stun is applied for a fixed 2.
					statusEffectsService.applyStun(e, 2);
					break;
				case "sleep":
					// Sleep uses an effect labelled "Sleeping" with a second argument of 0.
					statusEffectsService.applySleep(e, new SleepActiveStatusEffect(JavaScanner.M("Sleeping"), 0));
					break;
				case "blight":
					statusEffectsService.applyBlight(e);
					break;
				case "sunscorch":
					// Sunscorch and duudahl add new effect objects directly instead of calling an
					// apply method.
					statusEffectsService.add(e, new SunscorchActiveStatusEffect());
					break;
				case "duudahl":
					statusEffectsService.add(e, new DecayActiveStatusEffect());
					break;
				default:
					// Names not handled above fall through to the StatusEffectBank lookup below.
					refreshed = false;
			}
			// Every handled wound ends with a stat refresh so derived values reflect it.
			if (refreshed)
			{
				refreshStatsService.refreshStats(e);
				return;
			}
			// An unknown name is reported here, only after the wound names have been tried.
			StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(woundType);
			if (statusEffect == null)
			{
				notificationService.addMessage("'" + woundType + "' is not a recognized wound or status effect type.", Standard);
				return;
			}
			// Definitions with 0 turns still last at least 1. A definition with 4 turns defaults
			// to 4.
			int defaultTurns = Math.max(statusEffect.turns, 1);
			// Param 3 overrides the number of turns.
			int specifiedTurns = params.getInt("3", defaultTurns);
			// The effect is wrapped with its turn count and added like the wounds, followed by a
			// stat refresh.
			TurnActiveStatusEffect newStatusEffect = new TurnActiveStatusEffect(statusEffect, specifiedTurns);
			statusEffectsService.add(e, newStatusEffect);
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
			// A missing or non-numeric amount means 0 XP.
			int qty = params.getInt("2", 0);
			for (SkillData sk : Skills.map.values())
			{
				// Case-insensitive key match. The first match wins.
				if (!StringUtils.isEqualIgnoreCase(skillKey, sk.key))
				{
					continue;
				}
				// The skill is unlocked before the XP is added.
				playerExperienceService.unlockSkill(sk);
				// The added XP is labelled with the "cheating" text.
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

		// Raises a skill to a target level by adding the XP that is missing.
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
			// The level defaults to 10 when absent or not a number.
			int level = params.getInt("2", 10);
			for (SkillData d : Skills.map.values())
			{
				if (!skillKey.equalsIgnoreCase(d.key))
				{
					continue;
				}
				// GetNextLevelXp(level - 1) is the XP at which the target level starts. For level
				// 10 it asks for the threshold after level 9.
				float xpToGain = XpChart.GetNextLevelXp(level - 1) - playerSkills.getSkillXp(d);
				// Returns early only when the XP is already enough and the skill is unlocked. A
				// locked skill goes on to be unlocked even when xpToGain is zero or less.
				if (xpToGain <= 0.0f && playerSkills.isUnlocked(d))
				{
					notificationService.addMessage("Skill '" + skillKey + "' is already at or higher than level " + level, Standard);
					return;
				}
				playerExperienceService.unlockSkill(d);
				// The kit commands call this execute directly with Params they build themselves.
				playerExperienceService.gainExperienceForced(d, xpToGain);
				return;
			}
			notificationService.addMessage("Skill '" + skillKey + "' unrecognized", Standard);
		}
	};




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
			// A missing or non-numeric amount grants 0 wisdom.
			int amount = p.getInt("1",0);
			// The two texts are passed as the reason strings for the wisdom gain.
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
			// Adds 1 to each of the three knowledge counters, with no upper limit.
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
			// Learns every ability in the bank, each through PlayerAbilityService.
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

		// Learns every enchantment in EnchantmentBank through EnchantingService.
		@Override
		public void execute(GameContextService c, Params p) {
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

		// Suggests every ability key in bank order.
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
			// An unknown or missing key is reported before the learned check.
			AbilityData ability = AbilityBank.instance.getSafe(key);
			if(ability==null) {
				notificationService.addMessage("Ability "+key+" unrecognized",NotificationType.Standard);
				return;
			}

			// Only a learned ability can be unlearned. The message prints the ability object, not
			// the key.
			if(!playerAbilities.isAbilityUnlocked(key)) {
				notificationService.addMessage("Ability "+ability+" not learned",NotificationType.Standard);
				return;
			}

			// Unlearning goes through PlayerAbilityService.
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

		// Only passive abilities are offered.
		@Override
		public ArrayList<String> autoCompleteItems() {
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

			// Active abilities are refused even when learned.
			if(!ability.type.isPassive) {
				notificationService.addMessage("Ability "+key+" is not a passive",NotificationType.Standard);
				return;
			}

			// Passives the player has not learned cannot be toggled.
			if(!playerAbilities.isAbilityUnlocked(key)) {
				notificationService.addMessage("Ability "+key+" not learned",NotificationType.Standard);
				return;
			}

			// Inverts the current disabled state: a passive that is on gets switched off, and one
			// that is off gets switched on.
			boolean disabled = !abilityService.isPassiveDisabled(ability);
			// The new state is stored through AbilityService.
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
			// Learns the ability without checking whether it is already known.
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
			// Learns the enchantment through EnchantingService, without checking whether it is
			// already known.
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

		// Suggests every item key.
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

			// Param 2 defaults to 1 when missing or not a number.
			int amount = p.getInt("2",1);

			// Builds one separate stack per item so each gets its own curse. An amount of 3 gives
			// three single cursed items.
			for(int i = 0;i<amount;i++) {
				ItemStack itemStack = new ItemStack(item);
				// The stack is cursed before it reaches the inventory.
				itemInteractionService.curseItem(itemStack);
				// The true flag is passed straight to addItem.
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

		// Offers only items with repairInfo, since only those are meant to be handed out damaged.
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
			// ItemBank.get may throw for an unknown key. The catch turns that into the same
			// message as a null result.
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

			// A present amount goes through Integer.parseInt, which throws NumberFormatException
			// on non-digits. An absent amount stays 1.
			int amount = 1;
			if(argument2!=null) {
				amount = Integer.parseInt(argument2);
			}

			// All copies share one stack, so they share the same condition roll.
			ItemStack itemStack = new ItemStack(item, amount);

			// Half the time condition is 0, otherwise half of a random double from
			// Utils.randDouble.
			if(Utils.randBoolean()) {
				itemStack.condition = 0.0;
			}
			else {
				itemStack.condition = Utils.randDouble() * 0.5;
			}

			// The single stack is wrapped in a list because the refresh and condense calls take
			// lists.
			ArrayList<ItemStack> list = Utils.arrayListOf(itemStack);
			itemInteractionService.refreshItemIdentification(list);
			itemInteractionService.refreshItemRead(list);
			// condenseStack runs after identification and read state are refreshed.
			itemInteractionService.condenseStack(list);

			// Each stack is wrapped in an InventoryItem before being added.
			for(ItemStack itemClone : list) {
				InventoryItem inventoryItem = new InventoryItem(itemClone);
				playerInventory.addItem(inventoryItem);
			}

			// The loot event receives the same list that was added to the inventory.
			EventBus.fire(new PlayerLootItemEvent(list,null));

			String message;
			// The message includes the count only when more than one was given.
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

	        
	        // Replaces the equipped gear with one random weapon, a random shield for one-handed
	        // weapons, and one random armor piece per slot: chest, gloves, head, legs and boots.
	        @Override
	        public void execute(GameContextService c, Params p) {
	            ArrayList<ItemData> items = new ArrayList<ItemData>();
	            // Builds three pools from ItemBank: items whose type is a weapon, armor, or of
	            // type key "shield".
	            List<ItemData> weapons = ItemBank.instance.items.values().stream().filter(x -> x.itemType.isWeapon()).collect(Collectors.toList());
	            List<ItemData> armor = ItemBank.instance.items.values().stream().filter(x -> x.itemType.isArmor()).collect(Collectors.toList());
	            List<ItemData> shields = ItemBank.instance.items.values().stream().filter(x -> x.itemType.key.equals("shield")).collect(Collectors.toList());
	            
	            // The weapon is drawn first because it decides whether a shield is added.
	            ItemData selectedWeapon = Utils.randomItem(weapons);
	            // Only one-handed weapons get a shield, so two-handed weapons leave the off hand
	            // empty.
	            if(!selectedWeapon.twoHand) {
	            	ItemData shield = Utils.randomItem(shields);
	            	items.add(shield);
	            }
	            
	            // Each armor slot draws from armor whose type's equipType matches that slot.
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
	            // Events are disabled before the equipped gear is removed, and re-enabled only
	            // after the shield and armor have been equipped.
	            c.playerInventory.disableEvents();
	            
	            // delete currently equipped gear
	            c.playerInventory.removeEquipped();

	            // give player new items
	            for(ItemData item : items) {
	                // Each chosen item becomes its own one-count stack, which is added and then
	                // equipped.
	                ItemStack itemStack = new ItemStack(item, 1);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                c.playerInventory.equipItem(inventoryItem);
	            }
	            // Events are enabled again before the weapon, so the weapon is added and equipped
	            // with events active.
	            c.playerInventory.enableEvents();
	            // The weapon is equipped last, after every other piece.
	            ItemStack itemStack = new ItemStack(selectedWeapon, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                c.playerInventory.addItem(inventoryItem);
                c.playerInventory.equipItem(inventoryItem);
	        }
	    };

	    /**
	     * Gives and equips a fixed archer loadout, then raises seven skills to preset levels
	     * through SkillLevel.
	     */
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

	            // Entries may carry " amount" after the key. "arrow 300" means 300 of the item
	            // keyed arrow.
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

	            for(String itemKey : items) {
	                int amount = 1;
	                // Splits at the first space. The text after it is parsed as the amount and the
	                // text before it is kept as the key.
	                if(itemKey.contains(" ")) {
	                    int numIndex = itemKey.indexOf(" ");
	                    String amountStr = itemKey.substring(numIndex + 1);
	                    // Integer.parseInt would throw on a non-numeric suffix. Every suffix in
	                    // this list is numeric.
	                    amount = Integer.parseInt(amountStr);
	                    itemKey = itemKey.substring(0,numIndex);
	                }

	                // ItemBank.get is used with these fixed keys instead of getSafe.
	                ItemData item = ItemBank.instance.get(itemKey);
	                ItemStack itemStack = new ItemStack(item, amount);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                // Equipping is requested through PlayerInputEquipItemEvent for every entry,
	                // consumables included.
	                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
	            }

	            // A new Params object is built for each skill so no values from an earlier call
	            // carry over.
	            Params theseParams = new Params();
	            theseParams.add("1", "blades");
	            theseParams.add("2", 4);
	            // Reuses SkillLevel's key matching and XP math. Levels the skill already has are
	            // left unchanged.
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

	            // Confirms with a single message after all items and skills are applied.
	            c.notificationService.addMessage(GameContextService.L("Applied archer8 kit"),NotificationType.Standard);
	        }
	    };

	    /**
	     * Same routine as kit archer8 with archers_leggings instead of chain leggings and higher
	     * skill targets.
	     */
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
	            // Archery goes to level 9 in this kit, against 7 in kit archer8.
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

	        // Gives the five impervious armor pieces and requests equipping each through the equip
	        // input event.
	        @Override
	        public void execute(GameContextService c, Params p) {
	            ArrayList<String> items = new ArrayList<String>();
	            items.add("impervious_boots");
	            items.add("impervious_plate");
	            items.add("impervious_gauntlets");
	            items.add("impervious_helm");
	            items.add("impervious_platelegs");

	            for(String itemKey : items) {

	                ItemData item = ItemBank.instance.get(itemKey);
	                ItemStack itemStack = new ItemStack(item, 1);
	                InventoryItem inventoryItem = new InventoryItem(itemStack);
	                c.playerInventory.addItem(inventoryItem);
	                // Equipping goes through the same event the player's input uses, so the normal
	                // equip handling applies.
	                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
	            }

	            c.notificationService.addMessage(GameContextService.L("Gave impervious kit"),NotificationType.Standard);
	        }
	    };





    public static ConsoleCommand Vanguard = new ConsoleCommand("kit vanguard") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give a full set of vanguard armor"; }

        // Same pattern as kit impervious, with the vanguard armor keys.
        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("vanguard_boots");
            items.add("vanguard_plate");
            items.add("vanguard_gauntlets");
            items.add("vanguard_helm");
            items.add("vanguard_platelegs");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
            }

            g.notificationService.addMessage(GameContextService.L("Gave vanguard kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand LootAll = new ConsoleCommand("loot all") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Loot every bag and object on the floor"; }

        // Empties every loot container among all entities into the player's inventory, marks each
        // container opened, and removes containers flagged killWhenEmpty.
        public void execute(GameContextService g, Params params) {
            EntityPlacerService entityPlacer = g.entityPlacerService;

            for (Entity entity : EntityManager.instance.getEntities()) {
                // Only entities with a loot component are touched.
                if (entity.containsLootComponent == null) continue;

                // The container's own stack objects are added to the inventory.
                for (ItemStack item : entity.containsLootComponent.items) {
                    g.playerInventory.addItem(item, false);
                }

                // Clearing after the copy leaves the container empty, so the same items cannot be
                // looted a second time.
                entity.containsLootComponent.items.clear();
                entity.containsLootComponent.isOpened = true;

                // Opened containers that are features switch to their open image, if the feature
                // has one.
                FeatureComponent featureComponent = entity.featureComponent;

                if (featureComponent != null) {
                    SpriteImage openStateImage = featureComponent.feature.openStateImage;

                    if (openStateImage != null) {
                        // The static open image replaces the animation, which is set to null.
                        entity.imageRenderComponent.setImage(openStateImage);
                        entity.animationRenderComponent = null;
                    }
                }

                // Removal is only queued here. The queued entities are removed once after the loop
                // finishes over the entity list.
                if (entity.containsLootComponent.killWhenEmpty) {
                    g.entityPlacerService.queueRemoveEntity(entity);
                }
            }

            // Removes every queued container in one call.
            g.entityPlacerService.removeQueued();
        }
    };

    public static ConsoleCommand Crimson = new ConsoleCommand("kit crimson") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give a full set of crimson armor"; }

        // Same pattern as kit impervious, with crimson armor keys.
        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("crimson_boots");
            items.add("crimson_plate");
            items.add("crimson_gauntlets");
            items.add("crimson_helm");
            items.add("crimson_platelegs");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
            }

            g.notificationService.addMessage(GameContextService.L("Gave crimson kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand Soldier = new ConsoleCommand("kit soldier") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give a full set of soldier armor"; }

        // Gives the five soldier armor pieces plus a broadsword and heater shield, each equipped
        // through the input event.
        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("soldiers_boots");
            items.add("soldiers_plate");
            items.add("soldiers_gauntlets");
            items.add("soldiers_helm");
            items.add("soldiers_platelegs");
            items.add("sturdy_broadsword");
            items.add("heater_shield");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
            }

            g.notificationService.addMessage(GameContextService.L("Gave soldier kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand Chef = new ConsoleCommand("kit cooking") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give one of each type of food"; }

        // Adds one of each listed food without equipping anything.
        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("baked_potato");
            items.add("boiled_egg");
            items.add("roasted_haunch");
            items.add("bread");
            items.add("fried_wedges");
            items.add("mutton_morsels");
            items.add("peasant_pot");
            items.add("flowery_bread");
            items.add("fruit_tart");
            items.add("cabbage_rolls");
            items.add("apple_pie");
            items.add("umski");
            items.add("vegetable_stew");
            items.add("mushroom_omelette");
            items.add("cabble_casserole");
            items.add("mushroom_tart");
            items.add("fresh_salad");
            items.add("meat_pie");
            items.add("herbal_salad");
            items.add("hearty_stew");
            items.add("carrot_cake");
            items.add("funky_fruitcake");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
            }

            g.notificationService.addMessage(GameContextService.L("Gave cooking kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand GiveEnchanted = new ConsoleCommand("giveenchanted", "[item key] [enchantment]") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Adds the specified item to your inventory with a random or specified enchantment"; }

        public ArrayList<String> autoCompleteItems() {
            return new ArrayList<>(ItemBank.instance.items.keySet());
        }

        // Gives one item with a random enchantment, or with the named one when param 2 is
        // supplied.
        public void execute(GameContextService g, Params params) {
            NotificationService ns = g.notificationService;
            EnchantingService enchantingService = g.enchantingService;
            PlayerInventory playerInventory = g.playerInventory;

            String argument1 = params.getStr("1");
            String argument2 = params.getStr("2");

            ItemData item = null;

            // ItemBank.get may throw on an unknown key. The catch reports it like a null result.
            try {
                item = ItemBank.instance.get(argument1);
            } catch (Exception e) {
                ns.addMessage("Item " + argument1 + " unrecognized", NotificationType.Standard);
                return;
            }

            if (item == null) {
                ns.addMessage("Item " + argument1 + " unrecognized", NotificationType.Standard);
                return;
            }

            ItemStack itemStack = new ItemStack(item, 1);

            // Without a second argument a random enchantment is applied.
            if (argument2 == null) {
                enchantingService.applyRandomEnchantment(itemStack, true);
            } else {
                Enchantment enchantment = EnchantmentBank.instance.getSafe(argument2);

                // An unknown enchantment is reported, but the item is still given without an
                // enchantment.
                if (enchantment == null) {
                    ns.addMessage("Failed to find " + argument2 + " enchantment", NotificationType.Standard);
                } else {
                    enchantingService.applyEnchantment(itemStack, enchantment, true);
                }
            }

            // The stack is wrapped and added, whether or not an enchantment was applied.
            InventoryItem inventoryItem = new InventoryItem(itemStack);
            playerInventory.addItem(inventoryItem);
            ns.addMessage("Gave " + argument1, NotificationType.Standard);
        }
    };

    public static ConsoleCommand Give = new ConsoleCommand("give", "[item key] [amount] [target]") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Adds the specified item to your inventory, with normal identification"; }

        // Suggests both item keys and item list keys in one set, so a key used by both appears
        // once.
        @Override
        public Set<String> autoCompleteCollectionToSort() {
            HashSet<String> keys = new HashSet<>();
            keys.addAll(ItemBank.instance.items.keySet());
            keys.addAll(ItemListBank.instance.items.keySet());
            return keys;
        }

        // Gives an item or a whole item list to the player, or gives a single item kind to another
        // creature named in param 3.
        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            NotificationService ns = g.notificationService;
            PlayerInventory playerInventory = g.playerInventory;

            String keyStr = params.getStr("1");
            String amountStr = params.getStr("2");

            // Both banks are looked up. When a key names both an item and a list, the item is
            // used.
            ItemData item = ItemBank.instance.getSafe(keyStr);
            ItemList itemList = ItemListBank.instance.getSafe(keyStr);

            if (item == null && itemList == null) {
                ns.addMessage("'" + keyStr + "' is neither a valid item key nor a valid item list key.", NotificationType.Standard);
                return;
            }

            int amount;

            // A missing amount means 1. Text that is not a number makes Integer.parseInt throw
            // NumberFormatException.
            if (amountStr == null) {
                amount = 1;
            } else {
                amount = Integer.parseInt(amountStr);
            }

            Entity target;

            {
                // The target must be a creature. It defaults to the player when param 3 is absent
                // or "player".
                target = parseEntityId(g, params, "3", true);

                if (target == null) return;
            }

            // Non-player creatures receive the item through Entity.giveItem, with no
            // identification or loot event.
            if (!target.isPlayer()) {
                // Only single items can go to a creature, so a list key is refused here.
                if (item == null) {
                    ns.addMessage("Can't give an item list to a creature.", NotificationType.Standard);
                    return;
                }

                // amount is passed straight to giveItem.
                target.giveItem(item, amount);

                String message;

                if (amount > 1) {
                    message = "Gave " + amount + " " + keyStr + " to " + target + ".";
                } else {
                    message = "Gave " + keyStr + " to " + target + ".";
                }

                ns.addMessage(message, NotificationType.Standard);

                return;
            }

            ArrayList<ItemStack> list;

            // For a single item the amount sets the stack size. For a list, every entry gets that
            // amount, so "give kit 2" yields 2 of each entry.
            if (item != null) {
                list = Utils.arrayListOf(new ItemStack(item, amount));
            } else {
                list = itemList.items.stream().map(itemData -> new ItemStack(itemData, amount)).collect(Utils.toArrayList());
            }

            // Identification and read state are refreshed before stacks are merged, then
            // condenseStack runs on the list.
            itemInteractionService.refreshItemIdentification(list);
            itemInteractionService.refreshItemRead(list);
            itemInteractionService.condenseStack(list);

            for (ItemStack itemClone : list) {
                InventoryItem inventoryItem = new InventoryItem(itemClone);
                playerInventory.addItem(inventoryItem);
            }

            // The loot event receives the final list after condensing.
            EventBus.fire(new PlayerLootItemEvent(list, null));

            String message;

            if (amount > 1) {
                message = "Gave " + amount + " " + keyStr + ".";
            } else {
                message = "Gave " + keyStr + ".";
            }

            ns.addMessage(message, NotificationType.Standard);
        }
    };

    public static ConsoleCommand BigEat = new ConsoleCommand("inv big_eat") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Kill everything, loot everything, output sell price of inventory"; }

        // Runs kill all, loot all and inv sellvalue in that order, so the reported value includes
        // the freshly looted items.
        public void execute(GameContextService g, Params params) {
            ConsoleCommands.KillAll.execute(g, params);
            ConsoleCommands.LootAll.execute(g, params);
            ConsoleCommands.InventoryValue2.execute(g, params);
        }
    };

    public static ConsoleCommand InventoryClear = new ConsoleCommand("inv clear") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Clear inventory, removing all unequipped items."; }

        public void execute(GameContextService g, Params params) {
            PlayerInventory playerInventory = g.playerInventory;
            // Only unequipped items are removed.
            playerInventory.removeUnequipped();
        }
    };

    public static ConsoleCommand InventoryValue = new ConsoleCommand("inv value") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Total value of items in inventory"; }

        public void execute(GameContextService g, Params params) {
            // Sums unit price times stack amount over items that have priceDetails. Items without
            // price data add nothing. Two stacks of 3 at 12 and 1 at 40 total 76.
            Integer total = g.playerInventory.items.stream()
                    .filter(x -> x.itemStack.itemData.priceDetails != null)
                    .map(x -> x.itemStack.getUnitPrice() * x.itemStack.amount)
                    .reduce(0, (a, b) -> a + b);
            // The pattern groups thousands, so a total of 12345 prints as "12,345".
            DecimalFormat formatter = new DecimalFormat("#,###.##");
            String formattedNumber = formatter.format(total);
            g.notificationService.addMessage("Inventory Value: " + formattedNumber + "g");
        }
    };

    public static ConsoleCommand InventoryValue2 = new ConsoleCommand("inv sellvalue") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Total value of items in inventory, were it sold to a typicaly store"; }

        public void execute(GameContextService g, Params params) {
            // Uses priceDetails.sellPrice instead of getUnitPrice, so the total is the sell-side
            // value.
            Integer total = g.playerInventory.items.stream()
                    .filter(x -> x.itemStack.itemData.priceDetails != null)
                    .map(x -> x.itemStack.itemData.priceDetails.sellPrice * x.itemStack.amount)
                    .reduce(0, (a, b) -> a + b);
            DecimalFormat formatter = new DecimalFormat("#,###.##");
            String formattedNumber = formatter.format(total);
            g.notificationService.addMessage("Inventory Value: " + formattedNumber + "g");
        }
    };

    public static ConsoleCommand IgnoreWalls = new ConsoleCommand("ignorewalls", "[1 or 0]?") {

        public String getCategory() {
            return "Map and Visibility";
        }

        public String getDescription() { return "Ignore walls"; }

        public void execute(GameContextService g, Params params) {
            NotificationService ns = g.notificationService;

            // Only the first character is checked, so "1", "10" and "1yes" all count as on.
            String argument1 = params.getStr("1");

            if (StringUtils.startsWith(argument1, "1")) {
                GameSettings.player_ignoreWalls = true;
                ns.addMessage(GameContextService.L("Ignoring walls"), NotificationType.Standard);
            } else if (StringUtils.startsWith(argument1, "0")) {
                GameSettings.player_ignoreWalls = false;
                ns.addMessage(GameContextService.L("Walls no longer ignored"), NotificationType.Standard);
            } else {
                // Any other argument leaves the setting unchanged.
                ns.addMessage("Unrecognized argument " + argument1, NotificationType.Standard);
            }
        }
    };

    /**
     * Marks every tile of the active map as explored and updates its visible junction, then
     * recalculates field of view and visible entities. The explored flags stay set afterwards.
     */
    static public void exploreMap(GameContextService g) {
        TileMap map = g.activeMap;
        PlayerVisionService playerVision = g.playerVisionService;
        TileMapService tileMap = g.tileMapService;

        // Visits every x,y cell. The cost grows with width times height.
        for (int x = 0; x < map.width; x ++) {
            for (int y = 0; y < map.height; y ++) {
                // The junction update runs before the tile is flagged explored, for each cell.
                tileMap.updateVisibleJunction(map, x, y);
                map.isExplored[x][y] = true;
            }
        }

        // Vision is refreshed once after the whole map is updated, not per tile.
        playerVision.refreshFieldOfView();
        playerVision.refreshVisibleEntities();
    }

    public static ConsoleCommand ExploreMap = new ConsoleCommand("explore map") {

        public String getCategory() {
            return "Map and Visibility";
        }

        public String getDescription() { return "Set entire map as explored (permanent)."; }

        public void execute(GameContextService g, Params params) {
            exploreMap(g);
        }
    };

    public static ConsoleCommand RevealMap = new ConsoleCommand("reveal map") {

        public String getCategory() {
            return "Map and Visibility";
        }

        public String getDescription() { return "Reveal the map"; }

        public void execute(GameContextService g, Params params) {
            // A toggle. Turning it on also explores the whole map the same way exploreMap does.
            if (!GameSettings.map_reveal) {
                GameSettings.map_reveal = true;
                g.notificationService.addMessage(GameContextService.L("Map is revealed"), NotificationType.Standard);

                // Uses the active map, the same map exploreMap works on.
                TileMap map = g.activeMap;
                TileMapService tileMap = g.tileMapService;

                for (int x = 0; x < map.width; x ++) {
                    for (int y = 0; y < map.height; y ++) {
                        tileMap.updateVisibleJunction(map, x, y);
                        map.isExplored[x][y] = true;
                    }
                }

                g.playerVisionService.refreshFieldOfView();
                g.playerVisionService.refreshVisibleEntities();
            } else {
                // Turning the setting off does not clear isExplored, so tiles explored while it
                // was on stay explored.
                GameSettings.map_reveal = false;
                g.notificationService.addMessage(GameContextService.L("Map no longer revealed"), NotificationType.Standard);

                g.playerVisionService.refreshFieldOfView();
                g.playerVisionService.refreshVisibleEntities();
            }
        }
    };

    public static ConsoleCommand GiveHouseKey = new ConsoleCommand("give_house_key") {

        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return """
                    Give the player the key to the current zone's player house, as if bought from the
                    governor. The key matches the door lock set by lock_player_house (mapKey + "_house_key").
                    """;
        }

        // Adds a quest-flagged house key bound to the current zone to the player's inventory.
        @Override
        public void execute(GameContextService g, Params params) {
            NotificationService ns = g.notificationService;
            PlayerInventory inv = g.playerInventory;

            MapZone zone = g.currentZone;

            // The key reference is built from the zone's mapKey, so a zone without one cannot have
            // a key.
            if (zone == null || zone.mapKey == null) {
                ns.addMessage("No current zone with a map key; enter a town first.", NotificationType.Standard);
                return;
            }

            // The item must exist in the bank under the exact key "house_key".
            ItemData item = ItemBank.instance.getSafe("house_key");

            if (item == null) {
                ns.addMessage("Item house_key does not exist.", NotificationType.Standard);
                return;
            }

            ItemStack itemStack = new ItemStack(item, 1);
            // The three flags mark the key as a quest item that cannot be traded or salvaged.
            itemStack.isQuestItem = true;
            itemStack.isTradePrevented = true;
            itemStack.isSalvagePrevented = true;
            // A zone with mapKey "riverbend" yields the reference "riverbend_house_key".
            itemStack.keyReference = zone.mapKey + "_house_key";

            // The true flag is passed straight to addItem.
            inv.addItem(itemStack, true);
        }
    };

    public static ConsoleCommand GiveAll = new ConsoleCommand("give_all") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Adds one of every item to your inventory."; }

        @Override
        public ArrayList<String> autoCompleteItems() {
            return new ArrayList<>(ItemBank.instance.items.keySet());
        }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            PlayerInventory playerInventory = g.playerInventory;

            // One default stack per item in the bank, built with the single-argument ItemStack
            // constructor.
            ArrayList<ItemStack> items = ItemBank.instance.items.values().stream()
                    .map(ItemStack::new)
                    .collect(Collectors.toCollection(ArrayList::new));

            // Identification and read state are refreshed before any item is added.
            itemInteractionService.refreshItemIdentification(items);
            itemInteractionService.refreshItemRead(items);

            for (ItemStack item : items) {
                playerInventory.addItem(item, false);
            }
        }
    };

    public static ConsoleCommand Give100 = new ConsoleCommand("give_100") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Clear inventory and give 100 random items."; }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            PlayerInventory playerInventory = g.playerInventory;

            // Unequipped items are removed before the 100 new ones are added, so worn gear is
            // kept.
            playerInventory.removeUnequipped();

            Collection<ItemData> items = ItemBank.instance.items.values();

            // Utils.randomItems picks 100 entries from the whole bank. Each becomes one default
            // stack.
            ArrayList<ItemStack> itemStacks = Utils.randomItems(items, 100)
                    .stream()
                    .map(ItemStack::new)
                    .collect(Collectors.toCollection(ArrayList::new));

            itemInteractionService.refreshItemIdentification(itemStacks);
            itemInteractionService.refreshItemRead(itemStacks);

            for (ItemStack item : itemStacks) {
                playerInventory.addItem(item, false);
            }
        }
    };

    public static ConsoleCommand Give50 = new ConsoleCommand("give_50") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Clear inventory and give 50 random items."; }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            PlayerInventory playerInventory = g.playerInventory;

            playerInventory.removeUnequipped();

            Collection<ItemData> items = ItemBank.instance.items.values();

            ArrayList<ItemStack> itemStacks = Utils.randomItems(items, 50)
                    .stream()
                    .map(ItemStack::new)
                    .collect(Collectors.toCollection(ArrayList::new));

            itemInteractionService.refreshItemIdentification(itemStacks);
            itemInteractionService.refreshItemRead(itemStacks);

            for (ItemStack item : itemStacks) {
                playerInventory.addItem(item, false);
            }
        }
    };



    public static ConsoleCommand RevealTraps = new ConsoleCommand("reveal traps", "[1 or 0]?") {

        @Override
        public String getCategory() {
            return "Map and Visibility";
        }

        @Override
        public String getDescription() {
            return "See all traps around the player";
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            NotificationService nService = ctx.notificationService;
            PlayerVisionService pVision = ctx.playerVisionService;

            // No argument toggles the setting. An argument starting with 1 or 0 sets it to on or
            // off.
            String s = params.getStr("1");
            if (s == null)
                GameSettings.revealTraps = !GameSettings.revealTraps;
            else {
                if (StringUtils.startsWith(s, "1"))
                    GameSettings.revealTraps = true;
                else if (StringUtils.startsWith(s, "0"))
                    GameSettings.revealTraps = false;
                else {
                    // An unrecognised argument returns without changing the setting.
                    nService.addMessage("Unrecognized argument " + s, NotificationType.Standard);
                    return;
                }
            }
            // Vision is refreshed only when traps become revealed, so hidden traps show at once.
            if (GameSettings.revealTraps) {
                nService.addMessage(L("Traps are revealed"), NotificationType.Standard);
                pVision.refreshFieldOfView();
                pVision.refreshVisibleEntities();
            } else {
                nService.addMessage(L("Traps no longer revealed"), NotificationType.Standard);
            }
        }
    };

    public static ConsoleCommand Health = new ConsoleCommand("health", "[amount] [<entity Id>]") {

        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return "Set player health to the specified amount";
        }

        // Sets the health of the player or of a creature given by id, and fires a death event when
        // the player is set to zero or below.
        @Override
        public void execute(GameContextService ctx, Params params) {
            ModifyHealthService mHealth = ctx.modifyHealthService;
            NotificationService nService = ctx.notificationService;

            // The target is resolved before the amount is parsed, so a bad id stops the command
            // before any number is checked.
            Entity mut_adjustedEntity = parseEntityId(ctx, params, "2", true);
            if (mut_adjustedEntity == null)
                return;

            String s = params.getStr("1");
            try {
                // Text that is not a number throws NumberFormatException, which is caught and
                // reported below.
                double amount = Double.parseDouble(s);
                mHealth.setLife(mut_adjustedEntity, amount);

                // isDead is read after setLife, so the event fires only if the player is not
                // already marked dead. Zero counts as dying here.
                if (mut_adjustedEntity.isPlayer() && amount <= 0 && !mut_adjustedEntity.playerComponent.isDead)
                    EventBus.fire(new PlayerDiedEvent(T("suicide")));
            } catch (NumberFormatException e) {
                nService.addMessage("Not a number " + s, NotificationType.Standard);
            }
        }
    };

    public static ConsoleCommand Shield = new ConsoleCommand("shield", "[amount]") {

        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return "Set player shield to the specified amount";
        }

        // Sets the player's shield. Unlike health, no other target can be given.
        @Override
        public void execute(GameContextService ctx, Params params) {
            String s = params.getStr("1");
            try {
                double amount = Double.parseDouble(s);
                ctx.modifyHealthService.setShield(ctx.player, amount);
            } catch (NumberFormatException e) {
                ctx.notificationService.addMessage("Not a number " + s, NotificationType.Standard);
            }
        }
    };

    public static ConsoleCommand Energy = new ConsoleCommand("energy", "[amount]") {

        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return "Set player energy to the specified amount";
        }

        // Sets the player's energy through modifyHealthService. Unparsable text is reported.
        @Override
        public void execute(GameContextService ctx, Params params) {
            String s = params.getStr("1");
            try {
                double amount = Double.parseDouble(s);
                ctx.modifyHealthService.setEnergy(ctx.player, amount);
            } catch (NumberFormatException e) {
                ctx.notificationService.addMessage("Not a number " + s, NotificationType.Standard);
            }
        }
    };

    public static ConsoleCommand Stat = new ConsoleCommand("stat", "[stat] [value]") {

        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return "Set player stat to the specified value";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
            // Suggests every stat modifier key.
            return new ArrayList<>(StatModifierTypes.instance.map.keySet());
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            RefreshStatsService rStats = ctx.refreshStatsService;

            String s = params.getStr("1");
            String sAmount = params.getStr("2");
            // Both arguments are required. Otherwise only the generic message at the end is shown.
            if (s != null && sAmount != null) {
                StatsComponent pStats = ctx.player.statsComponent;

                StatSet statSet = null;
                // Case-insensitive search over all stat modifier types. The first match gives the
                // player's StatSet.
                for (Map.Entry<String, StatModifierType> entry : StatModifierTypes.instance.map.entrySet()) {
                    if (s.toLowerCase().equals(entry.getKey().toLowerCase())) {
                        statSet = pStats.get(entry.getValue());
                        break;
                    }
                }
                if (statSet == null) {
                    ctx.notificationService.addMessage("Unrecognized stat " + s, NotificationType.Standard);
                    return;
                }

                try {
                    double amount = Double.parseDouble(sAmount);
                    // Only the base changes. The refresh below recomputes the values derived from
                    // it.
                    statSet.base = amount;
                    ctx.notificationService.addMessage("Set " + s + " to " + amount, NotificationType.Standard);

                    rStats.refreshStats(ctx.player);
                } catch (NumberFormatException e) {
                    ctx.notificationService.addMessage("Not a number " + sAmount, NotificationType.Standard);
                }
            } else {
                ctx.notificationService.addMessage(L("Stat requires two arguments"), NotificationType.Standard);
            }
        }
    };

    /**
     * Spawns a monster either at a tile the player picks, or a number of times at random free
     * spots near the player.
     */
    public static ConsoleCommand Spawn = new ConsoleCommand("spawn", "[monster type] [amount] [range]") {
        @Override
        public String getCategory() {
            return "Monster Commands";
        }

        @Override
        public String getDescription() {
            return "Spawn the specified monster amount times";
        }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
            return MonsterBank.instance.items.keySet();
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            EntityCreationService eCreate = ctx.entityCreationService;
            EntityPlacerService ePlace = ctx.entityPlacerService;
            TileMap map = ctx.activeMap;
            NotificationService nService = ctx.notificationService;
            Entity pEntity = ctx.player;
            TileInputRequestService tInput = ctx.tileInputRequestService;

            // verify monster
            String monsterType = params.getStr("1");
            // The monster key is checked first. An unknown key ends the command.
            Monster mut_monster = MonsterBank.instance.getSafe(monsterType);
            if (mut_monster == null) {
                nService.addMessage("Unrecognized monster " + monsterType, NotificationType.Standard);
                return;
            }
            // The monster is copied into a local variable that is never reassigned, so the lambda
            // below can capture it.
            Monster monster = mut_monster;

            String s = params.getStr("2");
            // Tile mode is chosen when "target" starts with param 2, so any leading part of the
            // word, such as "t" or "tar", selects it.
            if (startsWith("target", s)) {
                // Only empty, unblocked tiles are valid, with no creatures and no player on them.
                AllowedTargets allowedTargets = new AllowedTargets();
                allowedTargets.allowCreature = false;
                allowedTargets.allowEmpty = true;
                allowedTargets.allowPlayer = false;
                allowedTargets.allowBlocked = false;

                AoeTargeting aoeTargeting = new AoeTargeting();
                MapSize size = monster.size;
                // The target area has the monster's footprint, so a 2x2 monster needs a free 2x2
                // block.
                RectangleTargetShape centerSquare = new RectangleTargetShape(size.width, size.height, true);
                // The player may pick inside an 11x11 square.
                SquareTargetShape selectionArea = new SquareTargetShape(11, 11, null);

                aoeTargeting.selectionAreaShape = selectionArea;
                aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
                aoeTargeting.targetAreaShape = centerSquare;
                aoeTargeting.targetAreaAllowedTargets = allowedTargets;

                TileSelectionTarget target = new TileSelectionTarget();
                target.type = AbilityTargetType.TileSelection;
                target.aoeTargeting = aoeTargeting;

                // Runs after a tile is picked and places a single monster there. The second lambda
                // argument is ignored.
                ITileSelectAction tileAction = (pos, unused) -> {
                    Entity spawnedMonster = eCreate.monster(monster, pos, null);
                    ePlace.placeSimpleEntity(spawnedMonster);
                };

                // Runs when no tile is picked. It only shows a message.
                ICommand cancelAction = () -> nService.addMessage("No position selected; please selected a position where to spawn the creature.", NotificationType.Standard);

                // Tile selection is asynchronous, so the command returns straight after the
                // request.
                tInput.selectTile(tileAction, cancelAction, target, null);
                return;
            }

            // The count defaults to 1 and the range to 5 when missing or not numeric.
            int amount = params.getInt("2", 1);
            int range = params.getInt("3", 5);

            MapPosition targetPos = pEntity.getMapPosition();

            // Each monster gets its own random spot near the player's tile.
            for (int i = 0; i < amount; i++) {
                //spawn the monster
                Entity mut_spawnedEntity = null;

                // The first time no spot is found, the loop stops, so monsters placed before that
                // stay.
                MapPosition spawnPos = map.selectRandomNearbySpot(targetPos, range);
                if (spawnPos == null) {
                    nService.addMessage(L("Failed to find valid spot"), NotificationType.Standard);
                    return;
                }
                // Creation exceptions are printed and turned into a null entity, which is reported
                // below.
                try {
                    mut_spawnedEntity = eCreate.monster(monster, spawnPos, null);
                } catch (RuntimeException ex) {
                    System.out.println(ex);
                }

                // A failed creation is reported as an unrecognised argument and the loop
                // continues.
                if (mut_spawnedEntity == null) {
                    nService.addMessage("Unrecognized argument " + monsterType, NotificationType.Standard);
                } else {
                    nService.addMessage("Spawned a " + monsterType + " at " + spawnPos, NotificationType.Standard);
                    ePlace.placeSimpleEntity(mut_spawnedEntity);
                }
            }
        }
    };

    public static ConsoleCommand SpawnDialog = new ConsoleCommand("spawn_dialog", "[monster type] [dialog] [shop]?") {
        @Override
        public String getCategory() {
            return "Monster Commands";
        }

        @Override
        public String getDescription() {
            return "Spawn the specified monster with specified dialog, with an optional shop.";
        }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
            return MonsterBank.instance.items.keySet();
        }

        // Spawns a monster near the player with a dialog key, plus an optional shop that the NPC
        // is linked to.
        @Override
        public void execute(GameContextService ctx, Params params) {
            EntityCreationService creationService = ctx.entityCreationService;
            EntityPlacerService placerService = ctx.entityPlacerService;
            NotificationService nService = ctx.notificationService;

            // Params are read in order: monster, dialog, optional shop.
            String monsterNameStr = params.getStr("1");
            String dialogNameStr = params.getStr("2");
            String shopNameStr = params.getStr("3");

            if (monsterNameStr == null) {
                String msg = L("No monster specified; please specify a monster by key.");
                nService.addMessage(msg, NotificationType.Standard);
                return;
            }

            if (dialogNameStr == null) {
                String msg = L("No dialog specified; please specify a dialog by key.");
                nService.addMessage(msg, NotificationType.Standard);
                return;
            }

            Monster mut_monster = MonsterBank.instance.getSafe(monsterNameStr);
            DialogConversationFactory mut_dialogFac = DialogBank.instance.getSafe(dialogNameStr);
            // The shop lookup also runs when no shop key was given.
            Shop mut_shop = ShopBank.instance.getSafe(shopNameStr);
            if (mut_monster == null) {
                String msg = "Unknown monster '" + monsterNameStr + "'.";
                nService.addMessage(msg, NotificationType.Standard);
                return;
            } else if (mut_dialogFac == null) {
                String msg = "Unknown dialog '" + dialogNameStr + "'.";
                nService.addMessage(msg, NotificationType.Standard);
                return;
            } else if (shopNameStr != null && mut_shop == null) {
                String msg = "Unknown shop '" + shopNameStr + "'.";
                nService.addMessage(msg, NotificationType.Standard);
                return;
            }

            Monster monsterFac = mut_monster;
            Shop shop = mut_shop;


            Entity mut_spawnedMonster = null;

            MapPosition targetPos = ctx.player.getMapPosition();
            TileMap map = ctx.activeMap;
            // Looks for a spot within 5 tiles of the player.
            MapPosition spawnPos = map.selectRandomNearbySpot(targetPos, 5);
            if (spawnPos == null) {
                String msg = L("Failed to find valid spot.");
                nService.addMessage(msg, NotificationType.Standard);
                return;
            }

            // Unlike spawn, creation is not wrapped in a try block.
            mut_spawnedMonster = creationService.monster(monsterFac, spawnPos, null);
            placerService.placeSimpleEntity(mut_spawnedMonster);

            // Monsters that are not already NPCs get a new NpcComponent so they can hold a dialog
            // key.
            if (mut_spawnedMonster.npcComponent == null) {
                mut_spawnedMonster.npcComponent = new NpcComponent();
            }

            NpcComponent spawnedMonsterNpc = mut_spawnedMonster.npcComponent;
            // The dialog key is stored as given. The lookup above only checked that it exists.
            spawnedMonsterNpc.dialogKey = dialogNameStr;

            {
                String msg = "Spawned a '" + monsterNameStr + "' with dialog '" + dialogNameStr + "' at " + spawnPos + ".";
                nService.addMessage(msg, NotificationType.Standard);
            }

            // Without a shop key the command ends after the dialog is set.
            if (shop == null) return;

            // The inventory starts from the shop definition's currency type and amount.
            ShopInventory inventory = new ShopInventory(shop, shop.currencyAmount, shop.currency);


            // The shop is a separate entity created on the active map and named by the shop key.
            Entity shopEntity = creationService.shop(inventory, map, shopNameStr);
            placerService.placeSimpleEntity(shopEntity);

            // The NPC is linked to the shop by key, not by entity.
            spawnedMonsterNpc.shopKey = shopNameStr;
        }
    };

    public static ConsoleCommand SetupBloodCocoon = new ConsoleCommand("setup blood_cocoon") {
        @Override
        public String getCategory() {
            return "Monster Commands";
        }

        @Override
        public String getDescription() {
            return "Spawn blood cocoon directly north; it will hatch an always visible ravager";
        }

        // Spawns the "blood_cocoon_test" monster two tiles from the player.
        @Override
        public void execute(GameContextService ctx, Params params) {
            String argumentReference = params.getStr("1");

            Entity mut_spawnedEntity = null;
            MapPosition pPos = ctx.player.getMapPosition();

            // A fixed key is used, so param 1 appears only in the error message.
            Monster monster = MonsterBank.instance.getSafe("blood_cocoon_test");
            if (monster == null) {
                // error out here
                ctx.notificationService.addMessage("Unrecognized monster " + argumentReference, NotificationType.Standard);
                return;
            } else {
                // shift(0, -2) moves two tiles toward lower y, which the description calls north.
                MapPosition spawnPos = pPos.shift(0, -2);
                try {
                    mut_spawnedEntity = ctx.entityCreationService.monster(monster, spawnPos, null);
                    ctx.entityPlacerService.placeSimpleEntity(mut_spawnedEntity);
                } catch (RuntimeException ex) {
                    System.out.println(ex);
                }
            }
        }
    };

    public static ConsoleCommand DropBones = new ConsoleCommand("drop bones") {

        @Override
        public String getCategory() {
            return "Map and Visibility";
        }

        @Override
        public String getDescription() {
            return "Add bones to the floor in player position";
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            EntityCreationService mEntityCreation = ctx.entityCreationService;
            EntityPlacerService ePlace = ctx.entityPlacerService;
            Entity pEntity = ctx.player;

            MapPosition pos = pEntity.getMapPosition();

            // Places the fixed feature "bones_medium" on the player's tile.
            Feature bones = FeatureBank.instance.getSafe("bones_medium");

            // The created feature entity is placed at the player's position.
            Entity blood = mEntityCreation.feature(bones, pos);
            ePlace.placeSimpleEntity(blood);
        }
    };

    public static ConsoleCommand DropBlood = new ConsoleCommand("drop blood") {

        @Override
        public String getCategory() {
            return "Map and Visibility";
        }

        @Override
        public String getDescription() {
            return "Add blood to the floor in player position";
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            FloorBloodService floorBlood = ctx.floorBloodService;
            Entity pEntity = ctx.player;

            floorBlood.addBlood(pEntity);
        }
    };

    public static ConsoleCommand RevealUnderground = new ConsoleCommand("reveal underground") {

        @Override
        public String getCategory() {
            return "Map and Visibility";
        }

        @Override
        public String getDescription() {
            return "Reveal underground entities";
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            // Flips the underground setting, then refreshes visible entities so the change shows
            // at once.
            GameSettings.revealUnderground = !GameSettings.revealUnderground;
            ctx.playerVisionService.refreshVisibleEntities();
        }
    };

    public static ConsoleCommand ClearText = new ConsoleCommand("clear text") {

        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Clear the text log";
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            // Clears the notification service's text panel.
            ctx.notificationService.textPanelArea.clear();
        }

    };

    public static ConsoleCommand PrintResolution = new ConsoleCommand("print resolution") {

        @Override
        public String getCategory() {
            return "Camera/Display";
        }

        @Override
        public String getDescription() {
            return "Print the screen resolution to the text log";
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            // Screen size is read from gameStateManager and printed as widthxheight, for example
            // 1920x1080.
            int width = ctx.gameStateManager.getScreenWidth();
            int height = ctx.gameStateManager.getScreenHeight();

            String msg = width + "x" + height;
            ctx.notificationService.addMessage(msg, NotificationType.Standard);
        }

    };

    public static ConsoleCommand WallStyle = new ConsoleCommand("wallstyle", "[1]") {

        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription() {
            return "Set the wall style for the current dungeon";
        }

        // Sets the wall style byte of every tile of the current zone's map.
        @Override
        public void execute(GameContextService ctx, Params params) {
            String style = params.getStr("1");
            byte styleB = 0;
            boolean errorOccurred = false;
            // Byte.parseByte accepts -128 to 127. Anything else, such as 200 or "a", throws, and
            // that is caught as an error.
            try {
                styleB = Byte.parseByte(style);
            } catch (NumberFormatException e) {
                errorOccurred = true;
            }

            if (!errorOccurred) {
                // Negative values are refused, so 0 to 127 are the values that get applied.
                errorOccurred = styleB < 0;
            }

            if (!errorOccurred) {
                // Uses the current zone's map, which may differ from activeMap.
                TileMap map = ctx.currentZone.map;

                for (int x = 0; x < map.width; x++) {
                    for (int y = 0; y < map.height; y++) {
                        // Every cell gets the same style. Nothing is redrawn or refreshed here.
                        map.wallStyle[x][y] = styleB;
                    }
                }
            } else {
                ctx.notificationService.addMessage(L("Argument must be an integer >= 0 "), NotificationType.Standard);
            }
        }

    };

    public static ConsoleCommand FloorStyle = new ConsoleCommand("floorstyle", "[1]") {

        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription() {
            return "Set the floor style for the current dungeon";
        }

        // Same parsing and range rules as wallstyle, applied to the floorStyle grid.
        @Override
        public void execute(GameContextService ctx, Params params) {
            String style = params.getStr("1");
            byte styleB = 0;

            boolean errorOccurred = false;
            try {
                styleB = Byte.parseByte(style);
            } catch (NumberFormatException e) {
                errorOccurred = true;
            }

            if (!errorOccurred) {
                errorOccurred = styleB < 0;
            }

            if (!errorOccurred) {
                TileMap map = ctx.currentZone.map;

                for (int x = 0; x < map.width; x++) {
                    for (int y = 0; y < map.height; y++) {
                        map.floorStyle[x][y] = styleB;
                    }
                }
            } else {
                ctx.notificationService.addMessage(L("Argument must be an integer >= 0 "), NotificationType.Standard);
            }
        }
    };

    public static ConsoleCommand ResetDungeons = new ConsoleCommand("reset dungeons") {

        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription() {
            return "Reset all dungeons. Use while in the overworld. All dungeons will be reset on next entry. Breaks quests.";
        }

        // Discards the generated floors of every overworld location so they are built again on
        // next entry. Dungeon definitions are not reloaded.
        @Override
        public void execute(GameContextService ctx, Params params) {
            int overworldZoneId = ctx.overworldData.overworldZoneId;
            // Reads the overworld zone from ZoneCache, the same way rlm dungeons does.
            MapZone zone = ZoneCache.instance.get(overworldZoneId);
            for (Entity entity : zone.entities) {
                OverworldLocationComponent locationComponent = entity.overworldLocationComponent;
                if (locationComponent == null) continue;

                OverworldLocation location = locationComponent.overworldLocation;
                // Ids of 0 or less are treated as unset and are not evicted.
                if (location.starterFloorZoneId > 0)
                    ZoneCache.instance.items.remove(location.starterFloorZoneId);
                for (Integer zoneId : location.floorZoneIds) {
                    if (zoneId > 0) {
                        ZoneCache.instance.items.remove(zoneId);
                    }
                }
                // -1 and an empty list mark the location as having no generated floors.
                location.starterFloorZoneId = -1;
                location.floorZoneIds.clear();
            }
            // Field of view is refreshed once after all locations are reset.
            PlayerVisionService pVision = ctx.playerVisionService;
            pVision.refreshFieldOfView();
        }

    };

    public static ConsoleCommand ShowInfluence = new ConsoleCommand("toggle influence") {

        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Show or hide faction influence";
        }

        // Toggles the faction influence setting and reports the new state.
        @Override
        public void execute(GameContextService ctx, Params params) {

            if (!GameSettings.showFactionInfluence) {
                GameSettings.showFactionInfluence = true;
                ctx.notificationService.addMessage(L("Faction influence overlay enabled"), NotificationType.Standard);
            } else {
                GameSettings.showFactionInfluence = false;
                ctx.notificationService.addMessage(L("Faction influence overlay disabled"), NotificationType.Standard);
            }
        }
    };



    public static ConsoleCommand SetInfluence = new ConsoleCommand("setinfluence", "[amount]") {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Set the gremlin influence of the current tile";
        }

        // Sets the leading faction's influence value on the faction tile at the player's overworld
        // position.
        @Override
        public void execute(GameContextService service, Params params) {
            MapPosition playerLocation = null;
            // Inside a dungeon the player's saved overworld position is used instead of the local
            // map position.
            if (service.isOverworld) {
                playerLocation = service.player.getMapPosition();
            } else {
                playerLocation = service.overworldData.playerPosition;
            }
            FactionTile influence = service.factionInfluenceService.getFactionInfluence(playerLocation);
            // getLeading gives an index into factionInfluence.
            int best = influence.getLeading();
            int amount = params.getInt("1", 0);
            // An index of 0 is never written. Only a positive leading index has its value
            // replaced.
            if (best > 0) {
                // The amount defaults to 0, so running the command without a number zeroes the
                // leader's influence.
                influence.factionInfluence[best] = amount;
            }
        }
    };
    public static ConsoleCommand ShowItemIdentity = new ConsoleCommand("toggle itemidentity") {
        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() {
            return "Show or hide unidentified items identity in tooltip";
        }

        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.showUnidentified = !GameSettings.showUnidentified;
        }
    };
    public static ConsoleCommand CameraAutoCenter = new ConsoleCommand("toggle camera autocenter") {
        @Override
        public String getCategory() {
            return "Camera/Display";
        }

        @Override
        public String getDescription() {
            return "Enable or disable the camera centering on the player when you pass your turn";
        }

        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.skipCameraCenterOnRest = !GameSettings.skipCameraCenterOnRest;
        }
    };

    /**
     * Returns every non-null faction key, followed by faction names with runs of whitespace turned
     * into underscores. A name that equals a key, ignoring case, is left out. "Red Hand" becomes
     * "Red_Hand".
     */
    public static ArrayList<String> getFactionKeysNames() {
        ArrayList<String> keys = FactionBank.instance.items.values().stream()
                .map(faction -> faction.key)
                .filter(Objects::nonNull)
                .collect(Utils.toArrayList());
        // Keys are lower-cased here so the name filter below ignores letter case.
        Set<String> keysLowerCase = keys.stream().map(String::toLowerCase).collect(Collectors.toSet());
        ArrayList<String> names = FactionBank.instance.items.values().stream()
                .map(faction -> StringUtils.replaceAll(faction.name, "\\s+", "_"))
                .filter(Objects::nonNull)
                .filter(name -> !keysLowerCase.contains(name.toLowerCase()))
                .collect(Utils.toArrayList());
        // Keys come first and names follow, each in bank order.
        keys.addAll(names);
        return keys;
    }

    /**
     * Finds the first faction whose key, or whose name with whitespace turned into underscores,
     * equals the argument ignoring case. Returns null when none matches. It accepts exactly the
     * strings getFactionKeysNames offers.
     */
    public static Faction getFactionByKeyName(String keyOrAdjustedName) {
        Faction result = FactionBank.instance.items.values().stream()
                .filter(x -> StringUtils.isEqualIgnoreCase(x.key, keyOrAdjustedName)
                        || StringUtils.isEqualIgnoreCase(StringUtils.replaceAll(x.name, "\\s+", "_"), keyOrAdjustedName))
                .findFirst()
                .orElse(null);
        return result;
    }

    public static ConsoleCommand SpawnFactionArmyNearby = new ConsoleCommand("spawnarmynearby", "[faction]") {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Spawn a faction army nearby (overworld only)";
        }

        @Override
        public ArrayList<String> autoCompleteItemsToSort() {
            return getFactionKeysNames();
        }

        // Spawns a faction's army agent in the overworld, either at a picked tile or at a tile
        // chosen near the player.
        @Override
        public void execute(GameContextService service, Params params) {
            TileMap activeMap = service.activeMap;
            EntityCreationService entityCreationService = service.entityCreationService;
            EntityPlacerService entityPlacerService = service.entityPlacerService;
            NotificationService notificationService = service.notificationService;
            Entity player = service.player;
            TileInputRequestService tileInputRequestService = service.tileInputRequestService;
            TileSelectionService tileSelectionService = service.tileSelectionService;

            // Outside the overworld the command returns without a message.
            if (!service.isOverworld) {
                return;
            }
            String factionStr = params.getStr("1");
            Faction faction = getFactionByKeyName(factionStr);
            if (faction == null) {
                notificationService.addMessage("Failed to spawn army, faction '" + factionStr + "' could not be found.", NotificationType.Warning);
                return;
            }
            // The faction's armyMonsterKey must name a monster. The lookup warns when it does not.
            Monster armyMonster = MonsterBank.instance.getSafeWithWarning(faction.armyMonsterKey);
            if (armyMonster == null) {
                notificationService.addMessage("Failed to spawn army, faction has no associated army.", NotificationType.Warning);
                return;
            }
            String argument2 = params.getStr("2");
            // Tile mode is chosen when "target" starts with param 2, the same as in spawn.
            if (StringUtils.startsWith("target", argument2)) {
                AllowedTargets allowedTargets = new AllowedTargets();
                allowedTargets.allowCreature = false;
                allowedTargets.allowEmpty = true;
                allowedTargets.allowPlayer = false;
                allowedTargets.allowBlocked = false;
                AoeTargeting aoeTargeting = new AoeTargeting();
                MapSize monsterSize = armyMonster.size;
                // The target area matches the army monster's footprint. The selection area is an
                // 11x11 square.
                RectangleTargetShape targetShape = new RectangleTargetShape(monsterSize.width, monsterSize.height, true);
                SquareTargetShape selectionShape = new SquareTargetShape(11, 11, null);
                aoeTargeting.selectionAreaShape = selectionShape;
                aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
                aoeTargeting.targetAreaShape = targetShape;
                aoeTargeting.targetAreaAllowedTargets = allowedTargets;
                TileSelectionTarget target = new TileSelectionTarget();
                target.type = AbilityTargetType.TileSelection;
                target.aoeTargeting = aoeTargeting;
                // Creates the agent for the faction at the picked tile, places it, and reports
                // where it ended up.
                ITileSelectAction selectAction = (position, result) -> {
                    Entity monsterEntity = entityCreationService.overworldAgent(faction, armyMonster, position);
                    entityPlacerService.placeSimpleEntity(monsterEntity);
                    notificationService.addMessage("Spawned a " + faction.name + " army at location " + monsterEntity.getMapPosition(), NotificationType.Special);
                };
                ICommand noSelectionAction = () -> {
                    notificationService.addMessage("No position selected; please selected a position where to spawn the army.", NotificationType.Standard);
                };
                // Returns at once. The placement happens later, inside the select callback.
                tileInputRequestService.selectTile(selectAction, noSelectionAction, target, null);
            } else {
                MapPosition playerPosition = player.getMapPosition();
                // createArea builds a 5 by 5 area from the player's position for the spawn tile
                // search.
                MapArea area = playerPosition.createArea(5, 5);
                // selectSpawnTile picks a tile in that area on the active map, or null when none
                // fits.
                MapPosition spawnTile = tileSelectionService.selectSpawnTile(activeMap, area);
                if (spawnTile == null) {
                    notificationService.addMessage(GameContextService.L("Failed to spawn army, could not find a valid nearby tile."), NotificationType.Warning);
                    return;
                }
                Entity monsterEntity = entityCreationService.overworldAgent(faction, armyMonster, spawnTile);
                entityPlacerService.placeSimpleEntity(monsterEntity);
                notificationService.addMessage("Spawned a " + faction.name + " army at location " + monsterEntity.getMapPosition(), NotificationType.Special);
            }
        }
    };

    /**
     * Joins the values of params from index from upward with single spaces. It stops at the first
     * missing index and skips null or blank values without stopping. With "1"="Red", "2"="",
     * "3"="Fox" the result is "Red Fox".
     */
    public static String getAllParamsAsString(Params params, int from) {
        ArrayList<String> paramStrs = new ArrayList();
        int i = from;
        // Keys are decimal strings, matching how commands read "1", "2" and so on.
        String key = "" + i;
        // containsKey, not the value, decides when the walk ends, so a blank value in the middle
        // does not cut the text short.
        while (params.containsKey(key)) {
            String paramStr = params.getStr(key);
            if (paramStr != null && !paramStr.isBlank()) {
                paramStrs.add(paramStr);
            }
            // Pre-increment moves to the next index before building its key.
            key = "" + ++i;
        }
        // With no params the result is the empty string, which callers can test with isBlank.
        return String.join(" ", paramStrs);
    }

    /**
     * Joins every positional param from index 1, as rename does for the new name.
     */
    public static String getAllParamsAsString(Params params) {
        return getAllParamsAsString(params, 1);
    }

    public static ConsoleCommand SpawnFactionArmy = new ConsoleCommand("spawnarmy", "[faction]") {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Spawn a faction army at one of their settlements";
        }

        @Override
        public ArrayList<String> autoCompleteItemsToSort() {
            return getFactionKeysNames();
        }

        // Spawns an army for a faction at one of its own settlements, as chosen by
        // factionInfluenceService.
        @Override
        public void execute(GameContextService service, Params params) {
            NotificationService notificationService = service.notificationService;
            FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
            // Outside the overworld the command returns without a message.
            if (!service.isOverworld) {
                return;
            }
            String factionStr = params.getStr("1");
            Faction faction = getFactionByKeyName(factionStr);
            if (faction == null) {
                notificationService.addMessage("Failed to spawn army, faction '" + factionStr + "' could not be found.", NotificationType.Warning);
                return;
            }
            // The army's wealth cost is added to the faction's wealth before spawning. The added
            // wealth stays even when no agent is spawned.
            faction.wealth += faction.armyWealthCost;
            // A null result means no agent could be spawned, and this is reported as a warning.
            Entity entity = factionInfluenceService.spawnNewAgents(faction);
            if (entity == null) {
                notificationService.addMessage("Failed to spawn a " + faction.name + " army (no valid locations?).", NotificationType.Warning);
                return;
            } else {
                notificationService.addMessage("Spawned a " + faction.name + " army at location " + entity.getMapPosition(), NotificationType.Special);
            }
        }
    };

    public static ConsoleCommand AbilityRequirements = new ConsoleCommand("toggle abilityrequirements") {
        @Override
        public String getCategory() {
            return "User Interface";
        }

        @Override
        public String getDescription() {
            return "Show or hide ability unlock requirements in the tooltip";
        }

        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.showAbilityRequirements = !GameSettings.showAbilityRequirements;
        }
    };
    public static ConsoleCommand IgnoreAbilityRequirements = new ConsoleCommand("ignore abilityrequirements") {
        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return "Ignore ability unlock requirements";
        }

        @Override
        public void execute(GameContextService service, Params params) {
            GameSettings.ignoreAbilityRequirements = !GameSettings.ignoreAbilityRequirements;
            // Notify ability listeners of the change
            EventBus.fire(new PlayerAbilityLearnedEvent(null));
        }
    };

    public static ConsoleCommand Setting = new ConsoleCommand("setting", "[name] [value]") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Set a game setting specified by name to a given value, or toggle a boolean game setting\n" +
                    "specified by name.\n";
        }

        @Override
        public Collection<String> autoCompleteCollectionToSort() {
            return GameSettings._Reflection_.fieldMap.keySet();
        }

        // Sets or toggles a static GameSettings field by name through reflection.
        @Override
        public void execute(GameContextService service, Params params) {
            NotificationService notificationService = service.notificationService;
            String settingNameStr = params.getStr("1");
            if (settingNameStr == null) {
                notificationService.addMessage("No setting specified; please specify a setting by name.", NotificationType.Standard);
                return;
            }
            // Field names match case-insensitively, and the first match in fieldMap is used.
            Field settingField = GameSettings._Reflection_.fieldMap.values().stream()
                    .filter(field -> StringUtils.isEqualIgnoreCase(field.getName(), settingNameStr))
                    .findFirst()
                    .orElse(null);
            if (settingField == null) {
                notificationService.addMessage("'" + settingNameStr + "' is not a primitive game setting.", NotificationType.Standard);
                return;
            }
            String settingName = settingField.getName();
            String valueString = params.getStr("2");
            Class<?> type = settingField.getType();
            // Without a value only booleans can change, by toggling. Any other type asks for a
            // value.
            if (valueString == null) {
                if (type != Boolean.TYPE) {
                    notificationService.addMessage("'" + settingName + "' is not a boolean game setting, please specify a value.", NotificationType.Standard);
                    return;
                }
                try {
                    // The null receiver reads the static field.
                    boolean value = settingField.getBoolean(null);
                    // Writes back the inverse, so true becomes false.
                    settingField.setBoolean(null, !value);
                    notificationService.addMessage("Toggled boolean game setting '" + settingName + "' to " + !value + ".", NotificationType.Standard);
                } catch (Exception ignored) {
                    notificationService.addMessage("Failed to toggle boolean game setting '" + settingName + "'.", NotificationType.Standard);
                }
                return;
            }
            try {
                // Utils.setPrimitiveField parses the text into the field's type. It returns false
                // for types it does not handle, and parse or access exceptions are caught below.
                boolean supportedType = Utils.setPrimitiveField(settingField, valueString);
                if (!supportedType) {
                    notificationService.addMessage("Game setting '" + settingName + "' has unsupported type " + type + ".", NotificationType.Standard);
                }
            } catch (Exception ignored) {
                notificationService.addMessage("Failed to set game setting '" + settingName + "' to '" + valueString + "'.", NotificationType.Standard);
            }
        }
    };

    public static ConsoleCommand Feature = new ConsoleCommand("feature", "[feature type] [effect]?") {
        @Override
        public String getCategory() {
            return "Map and Visibility";
        }

        @Override
        public String getDescription() {
            return "Place the specified feature at selected location, with an optional interaction effect.";
        }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
            return FeatureBank.instance.items.keySet();
        }

        // Places a feature at a tile the player picks, optionally with an immediate effect
        // attached.
        @Override
        public void execute(GameContextService service, Params params) {
            EntityCreationService entityCreationService = service.entityCreationService;
            EntityPlacerService entityPlacerService = service.entityPlacerService;
            NotificationService notificationService = service.notificationService;
            TileInputRequestService tileInputRequestService = service.tileInputRequestService;
            String featureKey = params.getStr("1");
            if (featureKey == null) {
                notificationService.addMessage(GameContextService.L("No feature specified; please specify a feature by key."), NotificationType.Standard);
                return;
            }
            Feature feature = FeatureBank.instance.getSafe(featureKey);
            if (feature == null) {
                notificationService.addMessage("Unknown feature '" + featureKey + "'.", NotificationType.Standard);
                return;
            }
            // The effect is optional. The lookup result is null both for no key and for an unknown
            // key.
            String maybeEffectKey = params.getStr("2");
            ImmediateEffect maybeEffect = ImmediateEffectBank.instance.getSafe(maybeEffectKey);
            // Only a key that was given but not found is an error.
            if (maybeEffectKey != null && maybeEffect == null) {
                notificationService.addMessage("Unknown effect '" + maybeEffectKey + "'.", NotificationType.Standard);
                return;
            }
            AllowedTargets allowedTargets = new AllowedTargets();
            allowedTargets.allowCreature = false;
            allowedTargets.allowEmpty = true;
            allowedTargets.allowPlayer = false;
            allowedTargets.allowBlocked = false;
            AoeTargeting aoeTargeting = new AoeTargeting();
            // The target area is the feature's width by height, so the whole footprint must be
            // empty and unblocked.
            RectangleTargetShape targetShape = new RectangleTargetShape(feature.width, feature.height, true);
            // The pick is limited to an 11x11 square.
            SquareTargetShape selectionShape = new SquareTargetShape(11, 11, null);
            aoeTargeting.selectionAreaShape = selectionShape;
            aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
            aoeTargeting.targetAreaShape = targetShape;
            aoeTargeting.targetAreaAllowedTargets = allowedTargets;
            TileSelectionTarget target = new TileSelectionTarget();
            target.type = AbilityTargetType.TileSelection;
            target.aoeTargeting = aoeTargeting;
            ITileSelectAction selectAction = (position, result) -> {
                // Places the feature at the first position of the selection result rather than at
                // the clicked position.
                MapPosition firstPosition = result.getFirstPosition();
                Entity entity = entityCreationService.feature(feature, firstPosition, maybeEffect);
                entityPlacerService.placeSimpleEntity(entity);
            };
            ICommand noSelectionAction = () -> {
                notificationService.addMessage(GameContextService.L("No position selected; please selected a position for the feature."), NotificationType.Standard);
            };
            // Returns at once. Creation happens in the select callback.
            tileInputRequestService.selectTile(selectAction, noSelectionAction, target, null);
        }
    };

    // Places a feature directly at the given map coordinates, with an optional effect, without tile selection.
    public static ConsoleCommand FeatureAt = new ConsoleCommand("feature_at", "[feature type] [x] [y] [effect]?") {
        @Override public String getCategory() { return "Map and Visibility"; }
        @Override public String getDescription() {
            return "Place the specified feature at the given map coordinates, no tile selection needed.";
        }
        @Override public Set<String> autoCompleteCollectionToSort() { return FeatureBank.instance.items.keySet(); }
        // Reports and then throws on any bad argument or blocked footprint, so a failure also
        // reaches whatever called execute.
        @Override
        public void execute(GameContextService service, Params params) {
            EntityCreationService entityCreationService = service.entityCreationService;
            EntityPlacerService entityPlacerService = service.entityPlacerService;
            NotificationService notificationService = service.notificationService;
            String featureKey = params.getStr("1");
            if (featureKey == null) {
                notificationService.addMessage(GameContextService.L("No feature specified; please specify a feature by key."), NotificationType.Standard);
                return;
            }
            Feature feature = FeatureBank.instance.getSafe(featureKey);
            if (feature == null) {
                notificationService.addMessage("Unknown feature '" + featureKey + "'.", NotificationType.Standard);
                return;
            }
            // Integer.MIN_VALUE stands for a missing or non-numeric coordinate.
            int x = params.getInt("2", Integer.MIN_VALUE);
            int y = params.getInt("3", Integer.MIN_VALUE);
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
                notificationService.addMessage("usage: feature_at <feature key> <x> <y>", NotificationType.Standard);
                return;
            }
            String maybeEffectKey = params.getStr("4");
            ImmediateEffect maybeEffect = ImmediateEffectBank.instance.getSafe(maybeEffectKey);
            if (maybeEffectKey != null && maybeEffect == null) {
                notificationService.addMessage("Unknown effect '" + maybeEffectKey + "'.", NotificationType.Standard);
                return;
            }
            // Placement is checked and done on the active map.
            TileMap map = service.activeMap;
            // The whole width by height footprint starting at x,y must be walkable and inside the
            // map.
            if (!map.isWalkable(x, y, feature.width, feature.height)) {
                String message = "Cannot place " + featureKey + " at (" + x + ", " + y + "): its "
                        + feature.width + "x" + feature.height + " footprint is blocked or out of bounds.";
                notificationService.addMessage(message, NotificationType.Standard);
                // Thrown after the message, so both the player and the caller see the failure.
                throw new IllegalArgumentException(message);
            }
            MapPosition position = new MapPosition(x, y);
            Entity entity = entityCreationService.feature(feature, position, maybeEffect);
            entityPlacerService.placeSimpleEntity(entity);
            // Visible entities and the nearby storage cache are refreshed so a new feature, such
            // as a chest, is noticed right away.
            service.playerVisionService.refreshVisibleEntities();
            service.nearbyStorageService.invalidate();
            notificationService.addMessage("Placed " + featureKey + " at " + position, NotificationType.Standard);
        }
    };

    // Opens (and unlocks) or closes the door at the given map coordinates. An omitted state opens it;
    // "close" shuts it.
    public static ConsoleCommand DoorAt = new ConsoleCommand("door_at", "[x] [y] [open|close]?") {
        @Override public String getCategory() { return "Map and Visibility"; }
        @Override public String getDescription() {
            return "Open or close the door at the given map coordinates. Opening also unlocks it, since a"
                    + " locked door cannot be walked through and a set that wants one open wants it usable.";
        }
        // Finds the first door at a tile and closes it, or unlocks and opens it.
        @Override
        public void execute(GameContextService service, Params params) {
            MapRegionService mapRegionService = service.mapRegionService;
            NotificationService notificationService = service.notificationService;
            DoorService doorService = service.doorService;
            // Integer.MIN_VALUE stands for a missing or non-numeric coordinate, as in feature_at.
            int x = params.getInt("1", Integer.MIN_VALUE);
            int y = params.getInt("2", Integer.MIN_VALUE);
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
                String message = "usage: door_at <x> <y> [open|close]";
                notificationService.addMessage(message, NotificationType.Standard);
                throw new IllegalArgumentException(message);
            }
            String action = params.getStr("3");
            // Only "close" in any letter case closes the door. Any other text, or none, opens it.
            boolean shouldClose = action != null && action.equalsIgnoreCase("close");
            // Entities already marked removed are skipped, and the first entity with a door
            // component is used.
            Entity door = mapRegionService.getEntitiesAtPosition(x, y).stream()
                    .filter(entity -> !entity.isRemoved)
                    .filter(entity -> entity.doorComponent != null)
                    .findFirst().orElse(null);
            if (door == null) {
                String message = "No door at (" + x + ", " + y + ").";
                notificationService.addMessage(message, NotificationType.Standard);
                throw new IllegalArgumentException(message);
            }
            if (shouldClose) {
                // The false flag is passed straight to closeDoor.
                doorService.closeDoor(door, false);
                notificationService.addMessage("Closed the door at (" + x + ", " + y + ").", NotificationType.Standard);
            } else {
                // The lock flag is cleared before openDoor is called.
                door.doorComponent.isLocked = false;
                doorService.openDoor(door);
                notificationService.addMessage("Opened the door at (" + x + ", " + y + ").", NotificationType.Standard);
            }
        }
    };



  /**
   * Matches the signature of femaleToMaleBodypart and maleToFemaleBodypart, so toPhysique can hold
   * either as a method reference.
   */
  @FunctionalInterface
  private interface BodypartTransform {
    SpriteBodypartData transform(
        BodyData bodyData, SpriteBodypartType type, SpriteBodypartData bodypart);
  }

  public static ConsoleCommand StoreAt =
      new ConsoleCommand(
          "store_at", "[x] [y] [item key] [amount]?") {

        @Override
        public String getCategory() {
          return "Item Commands";
        }

        @Override
        public String getDescription() {
          return "Put items into the storage container at the given map coordinates, e.g. a chest the player owns. Use it with feature_at to set up a scene where materials sit in storage rather than in the pack.";
        }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
          return ItemBank.instance.items.keySet();
        }

        // Adds a stack of an item to the storage entity at a tile. If the entity has no loot
        // component yet, one is created for it.
        @Override
        public void execute(GameContextService service, Params params) {
          MapRegionService mapRegionService = service.mapRegionService;
          NotificationService notificationService = service.notificationService;
          // Integer.MIN_VALUE stands for a missing or non-numeric coordinate.
          int x = params.getInt("1", Integer.MIN_VALUE);
          int y = params.getInt("2", Integer.MIN_VALUE);
          String keyStr = params.getStr("3");
          if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || keyStr == null) {
            String message = "usage: store_at <x> <y> <item key> [amount]";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }
          ItemData item = ItemBank.instance.getSafe(keyStr);
          if (item == null) {
            String message = "'" + keyStr + "' is not a valid item key.";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }
          String amountStr = params.getStr("4");
          // An absent amount means 1. A given amount that is not a number becomes MIN_VALUE and is
          // refused below.
          int amount = amountStr == null ? 1 : params.getInt("4", Integer.MIN_VALUE);
          // Zero and negative amounts are refused.
          if (amount <= 0) {
            String message = "The amount has to be a whole number above zero.";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }

          // The first non-removed entity at the tile that has loot or counts as local storage for
          // nearbyStorageService is used.
          Entity container =
              mapRegionService.getEntitiesAtPosition(x, y).stream()
                  .filter(e -> !e.isRemoved)
                  .filter(
                      e ->
                          e.containsLootComponent != null
                              || service.nearbyStorageService.isLocalStorage(e))
                  .findFirst()
                  .orElse(null);
          if (container == null) {
            String message = "No storage container at (" + x + ", " + y + ").";
            notificationService.addMessage(message, NotificationType.Standard);
            throw new IllegalArgumentException(message);
          }

          ContainsLootComponent lootComponent = container.containsLootComponent;
          // Storage without a loot component gets a new one, named after its feature, or "Storage"
          // when it has no feature.
          if (lootComponent == null) {
            LocalizableText name =
                container.featureComponent == null
                    ? LocalizableText.T("Storage")
                    : container.featureComponent.feature.nameText;
            lootComponent = new ContainsLootComponent(name);
            container.containsLootComponent = lootComponent;
          }
          // The whole amount goes into one stack.
          ArrayList<ItemStack> itemStacks = Utils.arrayListOf(new ItemStack(item, amount));

          // Identification and read state are refreshed as for items given to the player.
          service.itemInteractionService.refreshItemIdentification(itemStacks);
          service.itemInteractionService.refreshItemRead(itemStacks);

          lootComponent.items.addAll(itemStacks);
          // The storage cache is invalidated so the new contents are seen.
          service.nearbyStorageService.invalidate();

          notificationService.addMessage(
              "Put "
                  + amount
                  + " "
                  + keyStr
                  + " into "
                  + lootComponent.name
                  + " at ("
                  + x
                  + ", "
                  + y
                  + ").",
              NotificationType.Standard);
        }
      };

  /**
   * Maps a female body part to its male counterpart by key. It first tries removing "f_" after the
   * type prefix, then removing a leading "f_", and finally falls back to a random male part of
   * that type, logging when even that is missing.
   */
  private static SpriteBodypartData femaleToMaleBodypart(
      BodyData bodyData, SpriteBodypartType type, SpriteBodypartData bodypart) {
    if (bodypart == null) return null;
    String key = bodypart.key;
    // For type key "hair" the prefix is "hair_".
    String typeStr = type.key + "_";
    // \b needs a non-word character or the start of the text before "hair", and "_" counts as a
    // word character, so in practice the match is at the start. "hair_f_long" becomes "hair_long".
    String maleKey = key.replaceFirst("\\b" + typeStr + "f_", typeStr);
    SpriteBodypartData maleBodypart = SpriteBodypartBank.instance.getSafe(maleKey);
    if (maleBodypart == null) {
      // Removes "f_" only at the start or after a non-word character. "f_hair_long" becomes
      // "hair_long".
      maleKey = key.replaceFirst("\\bf_", "");
      maleBodypart = SpriteBodypartBank.instance.getSafe(maleKey);
    }
    // A part found by key is returned before any random pick is made.
    if (maleBodypart != null) return maleBodypart;

    // Random fallback drawn from the body data of the male physique.
    maleBodypart = bodyData.randomBodypart(type, SpriteBodypartPhysique.HumanMale);
    if (maleBodypart == null)
      Logger.warning(
          "Failed to find " + type.key + " for physique '" + SpriteBodypartPhysique.HumanMale.key + "'.");
    return maleBodypart;
  }

  /**
   * Maps a male body part to its female counterpart by key, with the same fallback steps as
   * femaleToMaleBodypart.
   */
  private static SpriteBodypartData maleToFemaleBodypart(
      BodyData bodyData, SpriteBodypartType type, SpriteBodypartData bodypart) {
    // A null part, meaning an empty slot, stays empty.
    if (bodypart == null) return null;
    // Beards are always removed when switching to female.
    if (type == SpriteBodypartType.Beard) return null;
    String key = bodypart.key;
    String typeStr = type.key + "_";
    // Inserts "f_" after the type prefix at the start of the key: "hair_long" becomes
    // "hair_f_long".
    String femaleKey = key.replaceFirst("\\b" + typeStr, typeStr + "f_");
    SpriteBodypartData femaleBodypart = SpriteBodypartBank.instance.getSafe(femaleKey);
    if (femaleBodypart == null) {
      // Otherwise inserts "f_" after the first underscore: "long_hair" becomes "long_f_hair".
      femaleKey = key.replaceFirst("_", "_f_");
      femaleBodypart = SpriteBodypartBank.instance.getSafe(femaleKey);
    }
    if (femaleBodypart != null) return femaleBodypart;

    // Random fallback drawn from the body data of the female physique.
    femaleBodypart = bodyData.randomBodypart(type, SpriteBodypartPhysique.HumanFemale);
    if (femaleBodypart == null)
      Logger.warning(
        "Failed to find " + type.key + " for physique '" + SpriteBodypartPhysique.HumanFemale.key + "'.");
    return femaleBodypart;
  }

  /**
   * Switches an entity's sprite body to another physique. It maps each of the six body part slots
   * through the matching transform, then refreshes the sprite.
   */
  private static void toPhysique(
      @NotNull GameContextService service, @NotNull Entity entity, @NotNull SpriteBodypartPhysique physique) {
    SpriteRefreshService spriteRefreshService = service.spriteRefreshService;
    SpriteBodyComponent spriteBodyComponent = entity.spriteBodyComponent;
    // Entities without a sprite body are left as they are.
    if (spriteBodyComponent == null) return;
    SpriteBodypartPhysique entityPhysique = spriteBodyComponent.physique;
    // Already having the physique means no work and no sprite refresh.
    if (entityPhysique == physique) return;
    // The physique is set before the slots are mapped.
    spriteBodyComponent.physique = physique;
    BodypartTransform bodypartTransform;
    // Any physique other than HumanMale uses the male-to-female mapping.
    if (physique == SpriteBodypartPhysique.HumanMale) {
      bodypartTransform = ConsoleCommands::femaleToMaleBodypart;
    } else {
      bodypartTransform = ConsoleCommands::maleToFemaleBodypart;
    }
    // Body data for the target physique supplies the random fallbacks.
    BodyData bodyData = BodyData.getAllBodypartData(physique);
    // Each slot is replaced by its mapped part, which may be null.
    spriteBodyComponent.arms = bodypartTransform.transform(bodyData, SpriteBodypartType.Arms, spriteBodyComponent.arms);
    spriteBodyComponent.beard = bodypartTransform.transform(bodyData, SpriteBodypartType.Beard, spriteBodyComponent.beard);
    spriteBodyComponent.chest = bodypartTransform.transform(bodyData, SpriteBodypartType.Chest, spriteBodyComponent.chest);
    spriteBodyComponent.hair = bodypartTransform.transform(bodyData, SpriteBodypartType.Hair, spriteBodyComponent.hair);
    spriteBodyComponent.head = bodypartTransform.transform(bodyData, SpriteBodypartType.Head, spriteBodyComponent.head);
    spriteBodyComponent.legs = bodypartTransform.transform(bodyData, SpriteBodypartType.Legs, spriteBodyComponent.legs);
    // The refresh is needed to rebuild the drawn sprite from the new parts.
    spriteRefreshService.refreshHumanSprite(entity);
  }

  public static ConsoleCommand Appearance =
      new ConsoleCommand("appearance", "[action] [entity_id]?") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return (
            "Control character appearance, make it male or female or choose an appearance item, like hair\n" +
              "or undergarments.\n");
        }

        // Suggests the two physique actions and the six body part names that open a selector.
        @Override
        public Collection<String> autoCompleteCollectionToSort() {
          return List.of(
              "male",
              "female",
              "arms",
              "beard",
              "chest",
              "hair",
              "head",
              "legs");
        }

        @Override
        public void execute(GameContextService service, Params params) {
          NotificationService notificationService = service.notificationService;
          GuiCreationService guiCreationService = service.guiCreationService;
          // Every action applies to the player. Param 2 is not read.
          Entity player = service.player;
          String action = params.getStr("1");
          if (action == null) {
            notificationService.addMessage(GameContextService.L("No action specified; please specify an appearance action."), NotificationType.Standard);
            return;
          }
          // The String switch is case-sensitive and has no default, so an unknown action does
          // nothing and shows no message.
          switch (action) {
            case "male" -> toPhysique(service, player, SpriteBodypartPhysique.HumanMale);
            case "female" -> toPhysique(service, player, SpriteBodypartPhysique.HumanFemale);
            case "arms" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Arms);
            case "beard" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Beard);
            case "chest" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Chest);
            case "hair" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Hair);
            case "head" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Head);
            case "legs" -> guiCreationService.showBodyPartSelector(service, player, SpriteBodypartType.Legs);
          }
        }
      };

  /**
   * Runs an immediate effect on an entity, passing any further params to the effect.
   */
  public static ConsoleCommand Effect =
      new ConsoleCommand("effect", "[effect] [target]? [param]*") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return (
              "Execute specified immediate effect on a target entity with the specified id (or the player\n" +
              "if no id is specified or it is \"player\"), optionally with additional params specified in a\n" +
              "standard way as paramKey:paramValue.\n");
        }

        // Suggests every immediate effect key.
        @Override
        public Set<String> autoCompleteCollectionToSort() {
          return ImmediateEffectBank.instance.items.keySet();
        }

        @Override
        public void execute(GameContextService service, Params params) {
          ImmediateEffectService immediateEffectService = service.immediateEffectService;
          NotificationService notificationService = service.notificationService;
          String effectKey = params.getStr("1");
          if (effectKey == null) {
            notificationService.addMessage(GameContextService.L("No effect specified; please specify an effect by key."), NotificationType.Standard);
            return;
          }
          ImmediateEffect effect = ImmediateEffectBank.instance.getSafe(effectKey);
          if (effect == null) {
            notificationService.addMessage("Unknown effect '" + effectKey + "'.", NotificationType.Standard);
            return;
          }
          // Without the creature requirement, any entity id is accepted, not only creatures.
          Entity target = parseEntityId(service, params, "2");
          if (target == null) return;
          Params effectParams = new Params();
          // Params from the third on are passed to the effect, as key:value or positionally
          for(int i = 3; ; i++) {
            // The key walk stops at the first missing index, so params after a gap are not passed.
            String key = "" + i;
            if (!params.containsKey(key)) break;
            String effectParamString = params.getStr(key);
            String effectParamKey;
            String effectParamValue;
            // Splits at the first colon only: "text:a:b" gives key "text" and value "a:b".
            if (effectParamString.contains(":")) {
              String[] effectParamKeyValue = effectParamString.split(":", 2);
              effectParamKey = effectParamKeyValue[0];
              effectParamValue = effectParamKeyValue[1];
            } else {
              // A value without a colon is stored under its position, so "5" given as param 4 is
              // stored under key "4".
              effectParamKey = key;
              effectParamValue = effectParamString;
            }
            effectParams.add(effectParamKey, effectParamValue);
          }
          // The effect runs once with all collected params.
          immediateEffectService.execute(effect, target, effectParams);
        }
      };

  /**
   * Saves the game as a standard save under the given player name. A wait cursor is shown during
   * the save, and any Exception is reported on screen and logged.
   */
  public static void saveWithDirectoryReset(GameContextService service, String newPlayerName) {
    CursorService cursorService = service.cursorService;
    NotificationService notificationService = service.notificationService;
    // The wait cursor is set before the save starts.
    cursorService.setAsWait();
    try {
      DotGameSaver dotGameSaver = new DotGameSaver(service);
      // The given name, not service.playerName, names the save. Rename relies on this.
      dotGameSaver.saveGameStandard(newPlayerName);
      notificationService.notify(GameContextService.L("Game Saved"));
    }
    catch (Exception ex) {
      // The on-screen message is generic. Details go to the logs below.
      notificationService.addMessage("Error occurred saving game - check error log for details.", NotificationType.Exception);
      // The message goes to the special "saves" log, subject to GameSettings.logSaves.
      Logger.logSpecial("Exception " + ex.getMessage(), "saves", GameSettings.logSaves);
      Logger.exception(ex);
    }
    // Runs after both the success path and the catch block, so the cursor returns to normal either
    // way.
    cursorService.setAsNormal();
  }

  /**
   * Saves under the current player name.
   */
  public static void saveWithDirectoryReset(GameContextService service) {
    saveWithDirectoryReset(service, service.playerName);
  }

  public static ConsoleCommand Rename =
      new ConsoleCommand("rename", "[new_name]") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return "Renames the character, immediately saves to a new standard save.\n";
        }

        // Renames the character and saves it as a new standard save under the new name.
        @Override
        public void execute(GameContextService service, Params params) {
          NotificationService notificationService = service.notificationService;
          PlayerStateService playerStateService = service.playerStateService;
          // Refused unless the player is in the Waiting state.
          if (!playerStateService.inState(PlayerState.Waiting)) {
            notificationService.notify("Can only change character's name on your turn");
            return;
          }
          // All params are joined with spaces, so names may contain spaces.
          String newName = getAllParamsAsString(params);
          // An empty or all-blank name is refused.
          if (newName.isBlank()) {
            notificationService.addMessage(GameContextService.L("No new name specified. Please specify a new character name."), NotificationType.Standard);
            return;
          }
          // The save runs before playerName is assigned, and it uses the new name passed in.
          saveWithDirectoryReset(service, newName);
          // playerName is assigned even when the save above reported an error.
          service.playerName = newName;
          notificationService.addMessage(
              "Player character is renamed to '" + newName + "', saved to a new save.",
              NotificationType.Standard);
        }
      };

  public static ConsoleCommand MapEditorExportFeatures =
      new ConsoleCommand("map_editor_export_features") {

        @Override
        public String getCategory() {
          return "Map Editor";
        }

        @Override
        public String getDescription() {
          return "Export all placed map features in the current room to file.";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapEditorService mapEditorService = service.mapEditorService;
          // null is passed to exportAllFeatures.
          mapEditorService.exportAllFeatures(null);
        }
      };

  public static ConsoleCommand MapEditorExportWalls =
      new ConsoleCommand("map_editor_export_walls") {

        @Override
        public String getCategory() {
          return "Map Editor";
        }

        @Override
        public String getDescription() {
          return "Export all walls in the current room to a file.";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapEditorService mapEditorService = service.mapEditorService;
          mapEditorService.exportWalls();
        }
      };

  public static ConsoleCommand MapEditorExportFloors =
      new ConsoleCommand("map_editor_export_floors") {

        @Override
        public String getCategory() {
          return "Map Editor";
        }

        @Override
        public String getDescription() {
          return "Export all floors in the current room to a file.";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          MapEditorService mapEditorService = service.mapEditorService;
          mapEditorService.exportFloors();
        }
      };

  public static ConsoleCommand MapEditorShowFloorCache =
      new ConsoleCommand("map_editor_show_floor_cache") {

        @Override
        public String getCategory() {
          return "Development/Debugging";
        }

        @Override
        public String getDescription() {
          return "Show all floor types and cache IDs";
        }

        @Override
        public void execute(GameContextService service, Params params) {
          service.guiCreationService.showFloorCache();
        }
      };

  public static ConsoleCommand Port =
      new ConsoleCommand("port", "[save_file_name]") {

        @Override
        public String getCategory() {
          return "Character Management";
        }

        @Override
        public String getDescription() {
          return (
            "Ports player character data (name, background, wisdom, skills, abilities, inventory) from\n" +
            "another save to the current game, immediately saves to a new standard save.\n"
          );
        }

        // Suggests each save as its directory, followed by class, "L" plus wisdom level and
        // creation date when present, for example "mysave Ranger L7 2024-01-02 10:30".
        @Override
        public ArrayList<String> autoCompleteItems() {
          ArrayList<SavedGameFileMetaData> saveFiles = SaveGameFileUtil.getSaveFiles();
          // Dates are shown in year-month-day and 24-hour time format.
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
          Function<SavedGameFileMetaData, String> itemStrF = (saveFile) -> {
            SavedGameFile saveGameFile = saveFile.file;
            String itemStr = saveGameFile.saveDirectory;
            if (saveGameFile.playerClass != null) itemStr += " " + saveGameFile.playerClass;
            if (saveGameFile.wisdomLevel != null) itemStr += " L" + saveGameFile.wisdomLevel;
            if (saveFile.fileCreationDate != null) itemStr += " " + dateFormat.format(saveFile.fileCreationDate);
            return itemStr;
          };
          return saveFiles.stream().map(itemStrF).collect(Utils.toArrayList());
        }

        // Loads only the player data from another save, saves it as a new standard save, then
        // loads that save.
        @Override
        public void execute(GameContextService service, Params params) {
          MonsterSummoningService monsterSummoningService = service.monsterSummoningService;
          NotificationService notificationService = service.notificationService;
          GameStateService gameStateService = service.gameStateService;
          SaveGameService saveGameService = service.saveGameService;
          String saveDirectory = params.getStr("1");
          if (saveDirectory == null) {
            notificationService.addMessage("Please specify save directory.", NotificationType.Standard);
            return;
          }

          ArrayList<SavedGameFileMetaData> saveFiles = SaveGameFileUtil.getSaveFiles();
          // The directory must equal a save's saveDirectory exactly, including letter case.
          SavedGameFileMetaData saveFile = saveFiles.stream().filter(s -> s.file.saveDirectory.equals(saveDirectory)).findFirst().orElse(null);
          if (saveFile == null) {
            notificationService.addMessage("Save directory '" + saveDirectory + "' either does not exist or is incompatible.", NotificationType.Standard);
            return;
          }
          // Summoned monsters are unloaded and saved, and the summoning service is cleared, before
          // the player data is replaced.
          monsterSummoningService.unloadAndSaveSummonedMonsters();
          monsterSummoningService.clearAll();
          // Only player data is taken from the chosen save.
          saveGameService.loadSavedGamePlayerOnly(saveFile);
          // The save goes under the player name just loaded.
          saveWithDirectoryReset(service);
          // The directory path is rebuilt from saveData and the new playerName, so it points at
          // the save just written.
          String directory = SaveGameFileUtil.getSaveDirectory(service.saveData, service.playerName);
          // The path is adjusted for the current operating system before it is opened.
          directory = FileUtils.getAdjustedFilePathWithOSFix(directory);
          SavedGameFileMetaData newSaveFile = SaveGameFileUtil.getSaveFileMetaData(new File(directory));
          // The freshly written save is loaded in full.
          gameStateService.loadSavedGame(newSaveFile);
        }
      };

  public static ConsoleCommand Localization =
      new ConsoleCommand("localization", "[key]") {

        @Override
        public String getCategory() {
          return "Development/Debugging";
        }

        @Override
        public String getDescription() {
          return "Set the game's localization language.";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
          ArrayList<String> localeKeys = new ArrayList<>();
          // "root" is listed first, and only when it exists.
          if (LocalizationBundleBank.instance.getSafe("root") != null)
            localeKeys.add("root");
          // The remaining bundle keys follow in sorted order.
          List<String> otherKeys = LocalizationBundleBank.instance.items.keySet().stream()
            .filter(key -> !key.equals("root"))
            .sorted()
            .toList();
          localeKeys.addAll(otherKeys);
          return localeKeys;
        }

        @Override
        public void execute(GameContextService service, Params params) {
          LocalizationService localizationService = service.localizationService;
          NotificationService notificationService = service.notificationService;
          String languageKey = params.getStr("1");
          if (languageKey == null) {
            notificationService.addMessage(GameContextService.L("No language specified; please specify a language by key."),
              NotificationType.Standard);
            return;
          }
          // Only keys present in LocalizationBundleBank are accepted.
          if (!LocalizationBundleBank.instance.containsKey(languageKey)) {
            notificationService.addMessage("Unknown language '" + languageKey + "'.",
              NotificationType.Standard);
            return;
          }
          localizationService.setLanguage(languageKey);
        }
      };





    public static ConsoleCommand Move = new ConsoleCommand("move", "[id]") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Move an entity specified by id to a new selected place.";
        }
        
        // Moves an entity given by id, the player included, to a tile the player picks.
        @Override
        public void execute(GameContextService service, Params params) {
			var notificationService = service.notificationService;
			var playerVisionService = service.playerVisionService;
			var tileInputRequestService = service.tileInputRequestService;
            // Any entity is accepted, not only creatures.
            final var entityToMove = ConsoleCommands.parseEntityId(service, params, "1");
			if (entityToMove == null) {return;}
			
			// Every kind of tile is allowed, including blocked or occupied ones.
			AllowedTargets allowedTargets = new AllowedTargets();
			allowedTargets.allowCreature = true;
			allowedTargets.allowEmpty = true;
			allowedTargets.allowPlayer = true;
			allowedTargets.allowBlocked = true;
			
			AoeTargeting aoeTargeting = new AoeTargeting();
			{
				MapSize entitySize = entityToMove.getMapSize();
				// The target shape is the entity's size, passed with a false flag where the
				// placement commands pass true.
				var targetShape = new RectangleTargetShape(entitySize.width, entitySize.height, false);
				// The pick is limited to a 23x23 square, twice the range of the placement
				// commands.
				var selectionShape = new SquareTargetShape(23, 23, null);
				aoeTargeting.selectionAreaShape = selectionShape;
				aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
				
				aoeTargeting.targetAreaShape = targetShape;
				aoeTargeting.targetAreaAllowedTargets = allowedTargets;
			}

			TileSelectionTarget target = new TileSelectionTarget();
			{
				target.type = AbilityTargetType.TileSelection;
				target.aoeTargeting = aoeTargeting;
			}

			ITileSelectAction selectAction = (position, result) -> {
				var map = service.activeMap;
				var movementService = service.movementService;
				// The true flag is passed straight to moveEntity.
				movementService.moveEntity(map, entityToMove, position.x, position.y, true);

				// Vision is recalculated after the move in case the moved entity was the player.
				playerVisionService.refreshFieldOfView();
				playerVisionService.refreshVisibleEntities();
			};
			
			ICommand noSelectionAction = () -> 
				notificationService.addMessage("No position selected; please selected a position where to move the entity.", NotificationType.Standard);
			
			tileInputRequestService.selectTile(
					selectAction, 
					noSelectionAction,
					target, 
					null);
		}

	};

    public static ConsoleCommand Teleport = new ConsoleCommand("teleport", "[x] [y]") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Teleport the player to the given map coordinates, no tile selection needed.";
        }
        
        // Moves the player straight to given coordinates and resets path, camera and vision state.
        @Override
        public void execute(GameContextService service, Params params) {
			var notificationService = service.notificationService;
			var playerVisionService = service.playerVisionService;
			var movementService = service.movementService;
			var map = service.activeMap;
			var player = service.player;
            // Integer.MIN_VALUE stands for a missing or non-numeric coordinate.
            final int x = params.getInt("1", Integer.MIN_VALUE);
            final int y = params.getInt("2", Integer.MIN_VALUE);
			if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
				notificationService.addMessage("usage: teleport <x> <y>", NotificationType.Standard);
				return;
			}
			// The target must be walkable for the player's size and inside the map.
			if (!map.isWalkable(x, y, player)) {
                String message = "Cannot teleport to (" + x + ", " + y + "): blocked or out of bounds.";
				notificationService.addMessage(message, NotificationType.Standard);
                // Thrown after the message so the failure also reaches the caller of execute.
                throw new IllegalArgumentException(message);
            }

			movementService.moveEntity(map, player, x, y, true);
            // The old path, path highlight and camera slide are cleared so none refers to the old
            // position.
            service.playerMovementService.clearPath();
            service.highlightPathService.clearHighlightPath();
            service.cameraSlideService.cancel();
            // The camera is centred on the new tile before vision is refreshed.
            service.cameraManager.centerCamera(x, y);
            playerVisionService.refreshFieldOfView();
            playerVisionService.refreshVisibleEntities();

			notificationService.addMessage("Teleported to (" + x + ", " + y + ")", NotificationType.Standard);
        }
    };

    public static ConsoleCommand Locate = new ConsoleCommand("locate", "[string]") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Locate an entity by a part of its key or name.";
        }

        // Maps lookup strings to entities of the current zone. The strings are NPC names, titles,
        // shop and dialog keys, quest source fields, monster keys, names and descriptions, feature
        // keys, names and descriptions, and overworld location names.
        public Map<String, Entity> getEntityMap(GameContextService service) {
			var mapZone = service.currentZone;

			var entityMap = new HashMap<String, Entity>();
			// Only the current zone's entities are indexed.
			for (var entity : mapZone.entities) {
				
				// Defining reasonable lookup keys for entities
				var possibleKeys = new HashSet<String>();
				// The HashSet merges repeated strings for one entity.
				var npcComponent = entity.npcComponent;
				if (npcComponent != null) {
					possibleKeys.add(npcComponent.name);
					possibleKeys.add(npcComponent.titleOverride);
					possibleKeys.add(npcComponent.shopKey);
					possibleKeys.add(npcComponent.dialogKey);
					// Quest NPC fields are added only when the NPC has a source.
					var questNpcType = npcComponent.source;
					if (questNpcType != null) {
						possibleKeys.add(questNpcType.key);
						possibleKeys.add(questNpcType.jobDescription);
						possibleKeys.add(Objects.toString(questNpcType.type));
					}
				}
				var monsterComponent = entity.monsterComponent;
				if (monsterComponent != null) {
					possibleKeys.add(monsterComponent.monster.key);
					possibleKeys.add(monsterComponent.monster.name);
					possibleKeys.add(monsterComponent.monster.description);
					possibleKeys.add(monsterComponent.name);
				}
				// getFeature provides the feature, which may be null.
				var feature = entity.getFeature();
				if (feature != null) {
					possibleKeys.add(feature.key);
					possibleKeys.add(feature.name);
					possibleKeys.add(feature.description);
				}
				var overworldLocationComponent = entity.overworldLocationComponent;
				if (overworldLocationComponent != null) {
					var overworldLocation = overworldLocationComponent.overworldLocation;
					if (overworldLocation != null) {
						possibleKeys.add(overworldLocation.name);
					}
				}
				
				for (var key : possibleKeys) {
					// Strings for which StringUtils.stringExists is false are not indexed.
					if (!StringUtils.stringExists(key)) {continue;}
					// putIfAbsent keeps the first entity in zone order for each string.
					entityMap.putIfAbsent(key, entity);
				}
			}
			
			return entityMap;
        }
        
        // Suggestions are rebuilt from the current zone each time they are requested.
        @Override
		public Collection<String> autoCompleteCollectionToSort() {
            var service = GameContextService.serviceLocator;
			var entityMap = getEntityMap(service);
			return entityMap.keySet();
		}
        
        // Centres the camera on an entity found by exact lookup string, or else by a
        // case-insensitive partial match.
        @Override
        public void execute(GameContextService service, Params params) {
			var cameraManager = service.cameraManager;
			var notificationService = service.notificationService;
			var visionService = service.playerVisionService;
			
			var str = params.getStr("1");
			if (str == null) { 
				notificationService.addMessage("Please specify a string to locate entity by.", NotificationType.Standard);
				return; 
			}
			
			var entityMap = getEntityMap(service);
			// Exact, case-sensitive lookup is tried first.
			Entity ent = entityMap.get(str);
            
            // The labelled block lets both the exact hit and the first partial hit skip straight
            // to the null check.
            checkFixedEntity:
            {
                if (ent != null) {break checkFixedEntity;}

                // Keys are sorted so that the first partial match is the alphabetically first key.
                var entries = entityMap.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey()).toList();
                {
                    var strLow = str.toLowerCase();
                    for (var entry : entries) {
                        // Substring match ignoring case. "gob" would match "Goblin Chief".
                        if (!entry.getKey().toLowerCase().contains(strLow)) {continue;}
                        ent = entry.getValue();
                        break checkFixedEntity;
                    }
                }
            }

			if (ent == null) {
				notificationService.addMessage("Failed to find an entity by a string '" + str + "'.", NotificationType.Standard);
				return;
			}


			// The centre position is used, so large entities end up centred as a whole.
			var pos = ent.getCenterPosition();
			cameraManager.centerCamera(pos.x, pos.y);
			visionService.refreshFieldOfView();
			visionService.refreshVisibleEntities();
        }
    };

    public static ConsoleCommand BattleUnlock = new ConsoleCommand("battle_unlock") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Unlock doors locked for the battle if for whatever reason they were not unlocked.";
        }
        
        @Override
        public void execute(GameContextService service, Params params) {
            BattleService battleService = service.battleService;
            // Unlocks the battle doors through BattleService.
            battleService.cleanupUnlockDoors();
        }
    };

    public static ConsoleCommand PlaySound = new ConsoleCommand("playsound", "[key]") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Play the specified sound effect";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
            return new ArrayList<>(SoundBank.instance.items.keySet());
        }
        
        @Override
        public void execute(GameContextService service, Params params) {
            var soundService = service.soundService;
            var notificationService = service.notificationService;
            var soundKey = params.getStr("1");
            // A missing key is reported here. The message shows "null" as the sound name.
            if (soundKey == null) {
                notificationService.addMessage("Sound " + soundKey + " unrecognized", NotificationType.Standard);
                return;
            }
            var sound = SoundBank.instance.getSafe(soundKey);
            if (sound == null) {
                notificationService.addMessage("Sound " + soundKey + " not found", NotificationType.Standard);
                return;
            }
            // Plays the sound found in SoundBank.
            soundService.playSound(sound);
        }
    };

    public static ConsoleCommand EnterDungeon = new ConsoleCommand("enter_dungeon", "[key] [seed]?") {
        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription() {
            return "Create and enter a dungeon of the specified key. Give a " +
                "numeric seed to get the same layout every time, which is " +
                "what makes hardcoded coordinates safe in a command set. " +
                "Without one the layout is different on every call.";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
            return DungeonBank.instance.items.values().stream().map(x -> x.key).collect(Utils.toArrayList());
        }
        
        // Builds a temporary dungeon location that is not part of the overworld and enters it,
        // optionally with a fixed seed.
        @Override
        public void execute(GameContextService service, Params params) {
            GameStateService gameStateService = service.gameStateService;
            var notificationService = service.notificationService;
            var enterKey = params.getStr("1");
            if (enterKey == null) {
                String msg = GameContextService.L("No dungeon key specified; specify a key to EnterDungeon.");
                notificationService.addMessage(msg, NotificationType.Standard);
                return;
            }
            // The new entity and location are never added to overworldData.
            var overworldEntity = new Entity();
            var overworldLocation = new OverworldLocation(overworldEntity, OverworldLocationType.Dungeon);
            // The key is checked after the location object is built, but before anything is
            // entered.
            Dungeon dungeon = DungeonBank.instance.getSafe(enterKey);
            if (dungeon == null) {
                notificationService.addMessage("Unknown dungeon '" + enterKey + "'.", NotificationType.Standard);
                return;
            }
            overworldLocation.dungeon = dungeon;
            // Every location made by this command gets the same fixed name.
            overworldLocation.name = "Temp Dungeon";
            overworldLocation.factionId = overworldLocation.dungeon.factionId;

            // A numeric argument becomes the location's map seed.
            var seedStr = params.getStr("2");
            if (seedStr != null) {
                long seed;
                try {
                    // Long.parseLong accepts any signed 64-bit number.
                    seed = Long.parseLong(seedStr);
                } catch (NumberFormatException e) {
                    String msg = "'" + seedStr + "' is not a valid numeric seed.";
                    notificationService.addMessage(msg, NotificationType.Standard);
                    // A non-numeric seed is reported and then thrown.
                    throw new IllegalArgumentException(msg);
                }
                overworldLocation.setMapSeed(seed);
            }
            // The component links the new entity back to its location.
            overworldEntity.overworldLocationComponent = new OverworldLocationComponent();
            overworldEntity.overworldLocationComponent.overworldLocation = overworldLocation;

            var dungeonEntryDetails = new DungeonEntryDetails();
            dungeonEntryDetails.enterLocation = overworldLocation;
            dungeonEntryDetails.autoSave = false;
            // No time passes on entry, and autoSave is also off.
            dungeonEntryDetails.passTime = false;
            gameStateService.enterDungeon(dungeonEntryDetails);
        }
    };

    public static ConsoleCommand QuestTown = new ConsoleCommand("quest_town", "[quest key]?") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Report which settlement a quest offer starts in, and " +
                "travel there when on the overworld. With no key, lists " +
                "every open offer and its settlement.";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
            var service = GameContextService.serviceLocator;
            var questService = service.questService;
            // Without a quest service, for example before a game is loaded, an empty list is
            // returned.
            if (questService == null) {return new ArrayList<>();}
            // Each quest key is offered once, sorted.
            return questService.questOffers.stream()
                .map(x -> x.questKey)
                .distinct()
                .sorted()
                .collect(Utils.toArrayList());
        }

        // Reports which settlement a quest offer starts in and enters that settlement. With no
        // key, it lists every offer.
        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            // Messages are dropped when no notification service exists, so the thrown exceptions
            // below still describe the failure.
            java.util.function.Consumer<String> report = (String msg) -> {
                if (notificationService != null) {
                    notificationService.addMessage(msg, NotificationType.Standard);
                }
            };

            var questService = service.questService;
            if (questService == null) {
                var msg = "No game is loaded, so there are no quest offers yet.";
                report.accept(msg);
                // Throws after reporting, since no game is loaded.
                throw new IllegalStateException(msg);
            }
            var offers = questService.questOffers;

            var questKey = params.getStr("1");
            if (questKey == null) {
                if (offers.isEmpty()) {
                    report.accept("No quest offers are open.");
                    return;
                }
                // Lists each offer as "questKey -> startingLocationName".
                for (var offer : offers) {
                    report.accept(offer.questKey + " -> " + offer.startingLocationName);
                }
                return;
            }

            // The first offer whose key matches ignoring case is used.
            var offer = offers.stream()
                .filter(x -> questKey.equalsIgnoreCase(x.questKey))
                .findFirst()
                .orElse(null);
            if (offer == null) {
                var msg = "No open quest offer with key '" + questKey + "'.";
                report.accept(msg);
                throw new IllegalArgumentException(msg);
            }

            // Reported before the location lookup, so the town is shown even
            // when no matching location is found.
            report.accept(offer.questKey + " starts in " + offer.startingLocationName);

            var overworldData = service.overworldData;
            // Matches the offer's start entity id against each location's owner Id. Locations
            // without an owner are skipped.
            var location = overworldData.overworldLocations.stream()
                .filter(x -> x.owner != null && x.owner.Id == offer.startLocationEntityId)
                .findFirst()
                .orElse(null);
            if (location == null) {
                var msg = "'" + offer.questKey + "' has no matching overworld location.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }

            // The matched location is entered as if it were a dungeon.
            var dungeonEntryDetails = new DungeonEntryDetails();
            dungeonEntryDetails.enterLocation = location;
            // Like EnterDungeon, neither auto-saves nor passes time.
            dungeonEntryDetails.autoSave = false;
            dungeonEntryDetails.passTime = false;
            service.gameStateService.enterDungeon(dungeonEntryDetails);
        }
    };

    public static ConsoleCommand EnterSettlement = new ConsoleCommand("enter_settlement", "[dungeon key]") {
        @Override
        public String getCategory() {
            return "Dungeon Management";
        }

        @Override
        public String getDescription() {
            return "Enter a real, already-generated overworld settlement by " +
                "its dungeon key (see enter_dungeon's autocomplete for keys), " +
                "the same as walking onto it on the overworld would. Unlike " +
                "enter_dungeon, which builds an orphan copy of the dungeon " +
                "with no npc roster, this finds the actual settlement on the " +
                "current overworld and enters it with whatever shops and npcs " +
                "town generation assigned it for this seed. Fails if no " +
                "settlement with that dungeon key exists in the current world " +
                "(a given seed does not place every settlement type).";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
            var service = GameContextService.serviceLocator;
            var overworldData = service.overworldData;
            // Before a game is loaded, no suggestions are given.
            if (overworldData == null) {return new ArrayList<>();}
            // Suggests each dungeon key used by the current overworld's locations once, sorted.
            return overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .map(x -> x.dungeon.key)
                .distinct()
                .sorted()
                .collect(Utils.toArrayList());
        }

        // Enters an existing overworld settlement chosen by its dungeon key.
        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            java.util.function.Consumer<String> report = (String msg) -> {
                if (notificationService != null) {
                    notificationService.addMessage(msg, NotificationType.Standard);
                }
            };

            // Throws after reporting, since no world is loaded.
            var overworldData = service.overworldData;
            if (overworldData == null) {
                var msg = "No game is loaded, so there is no overworld to search.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }

            // A missing key is reported and thrown, not just reported.
            var dungeonKey = params.getStr("1");
            if (dungeonKey == null) {
                var msg = "No dungeon key specified; specify a key to enter_settlement.";
                report.accept(msg);
                throw new IllegalArgumentException(msg);
            }

            // The key comparison is case-sensitive. When several settlements share a key, the
            // first one listed is used.
            var location = overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null && dungeonKey.equals(x.dungeon.key))
                .findFirst()
                .orElse(null);
            // Reported and thrown when this world has no settlement with that key.
            if (location == null) {
                var msg = "No settlement with dungeon key '" + dungeonKey + "' exists in this world.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }

            // The real location is entered, so its existing generated state is used.
            var dungeonEntryDetails = new DungeonEntryDetails();
            dungeonEntryDetails.enterLocation = location;
            // Like EnterDungeon, neither auto-saves nor passes time.
            dungeonEntryDetails.autoSave = false;
            dungeonEntryDetails.passTime = false;
            service.gameStateService.enterDungeon(dungeonEntryDetails);
        }
    };

}
