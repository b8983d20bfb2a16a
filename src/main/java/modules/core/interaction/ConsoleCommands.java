package modules.core.interaction;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.dev.commands.ConsoleCommand;
import dot.engine.EntityManager;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.notification.NotificationType;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import modules.core.immediateEffects.LeaveDungeon;
import modules.core.statusEffects.EncumberedActiveStatusEffect;
import modules.core.statusEffects.HungryStatusEffect;
import modules.core.statusEffects.OverEncumberedActiveStatusEffect;
import modules.core.statusEffects.StarvingStatusEffect;
import modules.core.statusEffects.WeaponClumsinessActiveStatusEffect;

public class ConsoleCommands {
    /**
     * This is true when any conditional effect has an output that is LeaveDungeon. An empty
     * collection gives false. It reads the effects' outputs directly, so callers must pass a
     * non-null collection. Up does this by checking playerInteractionComponent first.
     */
    public static boolean hasLeaveDungeon(Collection<ConditionalImmediateEffect> effects) {
        var result = effects.stream().anyMatch(x -> x.outputs.stream().anyMatch(y -> y.is("LeaveDungeon")));
        return result;
    }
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
            var target = parseEntityId(service, params, "1", true);
            if (target == null)
                return;
            // Effects with a null statusType are never removed, and the null check must come
            // before the equals calls. Wounds are left to "clear wounds". Hidden effects,
            // encumbrance, hunger, starvation and weapon clumsiness all stay on the target.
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
            statusEffectsService.remove(target, statusEffects);
        }
    };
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
            // Only the shouldHide filter is dropped compared with "clear effects". Wounds, effects
            // with a null statusType and the listed special types are still kept.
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
            // This removes only wounds that are not hidden. Hidden wounds survive all three clear
            // commands.
            var statusEffects = target.statusEffectComponent.activeStatusEffects.statusEffects.stream()
                    .filter(x -> x.statusType != null)
                    .filter(x -> x.statusType.equals("wound"))
                    .filter(x -> !x.shouldHide)
                    .toList();
            statusEffectsService.remove(target, statusEffects);
        }
    };
    public static ConsoleCommand ClearEffect = new ConsoleCommand("clear_effect", "[effect] [<entity Id>]?") {
        public String getCategory() {
            return "Character Management";
        }
        public String getDescription() {
            return "Clear a status effect specified by key, optionally from an entity specified by id.";
        }


        @Override
        public ArrayList<String> autoCompleteItems() {
            var service = GameContextService.serviceLocator;
            var statusEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;
            var items = statusEffects.stream()
                    .map(x -> StringUtils.toLowerCase(x.key))
                    .filter(x -> x != null)
                    .distinct()
                    .collect(Utils.toArrayList());
            // The set holds the keys that were already collected. For effects without a key, add
            // returns false when the lowercased name is already offered, so each entry appears
            // only once. Only the player's effects are listed, even though the command can target
            // another entity.
            var itemSet = new HashSet<>(items);
            // Effects without a key are offered by their name instead
            for (var effect : statusEffects) {
                if (effect.key != null) continue;
                var name = StringUtils.toLowerCase(effect.name);
                if (!itemSet.add(name)) continue;
                items.add(name);
            }
            return items;
        }

        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            var refreshStatsService = service.refreshStatsService;
            var statusEffectsService = service.statusEffectsService;
            // The argument can be a key or a name. Without it nothing is looked up.
            var statusEffectStr = params.getStr("1");
            if (statusEffectStr == null) {
                notificationService.addMessage("Please specify status effect by key or by name.", NotificationType.Standard);
                return;
            }
            // The entity id is the optional second argument, and parseEntityId is given "2" here,
            // while the other clear commands read "1".
            var target = parseEntityId(service, params, "2", true);
            if (target == null)
                return;
            var resultByKey = statusEffectsService.removeByKey(target, statusEffectStr);
            if (resultByKey) {
                notificationService.addMessage("Removed status effect by key '" + statusEffectStr + "'.", NotificationType.Standard);
                refreshStatsService.refreshStats(target);
                return;
            }
            // This runs only when the key lookup removed nothing. It decides whether the message
            // reports a removal by key or by name. Stats are refreshed only after something was
            // actually removed.
            var resultByName = statusEffectsService.removeByKeyOrName(target, statusEffectStr);
            if (resultByName) {
                notificationService.addMessage("Removed status effect by name '" + statusEffectStr + "'.", NotificationType.Standard);
                refreshStatsService.refreshStats(target);
                return;
            }
            notificationService.addMessage("Status effect '" + statusEffectStr + "' not found.", NotificationType.Standard);
        }
    };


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

            // A zone reference is required because its zoneId and spawnPosition are used below to
            // load and enter the floor below.
            var stairs = currentZone.entities.stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.playerInteractionComponent != null)
                    .filter(x -> x.featureComponent.feature.key.equals("main_stairs_down"))
                    .filter(x -> x.mapZoneReferenceComponent != null)
                    .findFirst()
                    .orElse(null);
            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find main stairs down, trying to find any stairs down"), NotificationType.Standard);

                // This fallback matches key substrings or the child_connect tag and takes the
                // first match in entity order. The featureComponent null check has to come before
                // the key is read. Stairs without a zone reference are skipped, so this command
                // never leaves the dungeon.
                stairs = currentZone.entities.stream()
                        .filter(x -> x.featureComponent != null)
                        .filter(x -> x.playerInteractionComponent != null)
                        .filter(x -> x.featureComponent.feature.key.contains("stairs_down") || x.featureComponent.feature.key.contains("ladder_down") || x.featureComponent.feature.key.contains("grimjaw_stairs") || x.featureComponent.feature.hasTag("child_connect"))
                        .filter(x -> x.mapZoneReferenceComponent != null)
                        .findFirst()
                        .orElse(null);
            }
            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find any stairs down"), NotificationType.Standard);
                return;
            }
            var mapZoneComponent = stairs.mapZoneReferenceComponent;
            // The destination floor is loaded through saveGameService by the zone id stored on the
            // stairs.
            var zone = saveGameService.loadZone(mapZoneComponent.zoneId);

            // The player enters at the stairs' own spawn position, with autosave on. isFromSave is
            // false because this entry is not a save load.
            var details = new DungeonEntryDetails();
            details.enterZone = zone;
            details.autoSave = true;
            details.isFromSave = false;
            details.spawnPosition = mapZoneComponent.spawnPosition;
            gameStateService.enterDungeon(details);
        }
    };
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

            // The features are filtered once and reused by all four passes. The non-null
            // playerInteractionComponent is what lets hasLeaveDungeon read conditionalEffects
            // without a null check.
            var interactiveFeatures = currentZone.entities.stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.playerInteractionComponent != null)
                    .toList();

            var stairs = interactiveFeatures.stream()
                    .filter(x -> x.featureComponent.feature.key.equals("main_stairs_up"))
                    .filter(x -> x.mapZoneReferenceComponent != null)
                    .findFirst()
                    .orElse(null);
            // This pass accepts main stairs that have no zone reference but do leave the dungeon.
            // Any main stairs up with a zone reference were already taken by the first pass, so a
            // match here always has a null reference and takes the leave-dungeon branch below.
            if (stairs == null) {
                stairs = interactiveFeatures.stream()
                        .filter(x -> x.featureComponent.feature.key.equals("main_stairs_up"))
                        .filter(x -> hasLeaveDungeon(x.playerInteractionComponent.conditionalEffects))
                        .findFirst()
                        .orElse(null);
            }

            if (stairs == null) {
                notificationService.addMessage(GameContextService.L("Failed to find main stairs up, trying to find any stairs up"), NotificationType.Standard);
                stairs = interactiveFeatures.stream()
                        .filter(x -> x.featureComponent.feature.key.contains("stairs_up") || x.featureComponent.feature.key.contains("ladder_up") || x.featureComponent.feature.hasTag("parent_connect"))
                        .filter(x -> x.mapZoneReferenceComponent != null)
                        .findFirst()
                        .orElse(null);
            }
            // This is the same as the pass above, but for stairs that leave the dungeon. Stairs
            // that lead to another floor are always preferred over stairs that exit, both for main
            // stairs and for any stairs.
            if (stairs == null) {
                stairs = interactiveFeatures.stream()
                        .filter(x -> x.featureComponent.feature.key.contains("stairs_up") || x.featureComponent.feature.key.contains("ladder_up") || x.featureComponent.feature.hasTag("parent_connect"))
                        .filter(x -> hasLeaveDungeon(x.playerInteractionComponent.conditionalEffects))
                        .findFirst()
                        .orElse(null);
            }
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
            var zone = saveGameService.loadZone(mapZoneComponent.zoneId);

            var details = new DungeonEntryDetails();
            details.enterZone = zone;
            details.autoSave = true;
            details.isFromSave = false;
            details.spawnPosition = mapZoneComponent.spawnPosition;
            gameStateService.enterDungeon(details);
        }
    };
    public static ConsoleCommand Floor = new ConsoleCommand("floor", "[id]") {
        public String getCategory() {
            return "Dungeon Management";
        }
        public String getDescription() {
            return "Go to the floor of the current dungeon specified by its zone id.";
        }

        @Override
        public ArrayList<String> autoCompleteItems() {
            var service = GameContextService.serviceLocator;
            var overworldData = service.overworldData;
            var currentDungeon = overworldData.overworldLocations.stream()
                    .filter(x -> x.dungeon != null)
                    .filter(x -> x.floorZoneIds != null)
                    .filter(x -> x.floorZoneIds.contains(service.currentZone.Id))
                    .findFirst()
                    .orElse(null);
            // Outside a dungeon no completion list is offered, and null is returned instead of an
            // empty list.
            if (currentDungeon == null) return null;
            var zoneIdStrList = currentDungeon.floorZoneIds.stream().map(x -> x + "").collect(Utils.toArrayList());
            return zoneIdStrList;
        }

        @Override
        public void execute(GameContextService service, Params params) {
            var gameStateService = service.gameStateService;
            var notificationService = service.notificationService;
            var overworldData = service.overworldData;
            var saveGameService = service.saveGameService;
            // The current dungeon is the first overworld location whose floor list contains the
            // current zone id. Outside a dungeon this is null and the command stops.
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
            var zoneIdStr = params.getStr("1");
            // The raw string is checked first so that a missing argument and a non-numeric
            // argument get different messages. Both getStr and getInt read parameter "1".
            if (zoneIdStr == null) {
                notificationService.addMessage("Please a floor zone id.", NotificationType.Standard);
                return;
            }
            Integer zoneId = params.getInt("1");
            if (zoneId == null) {
                notificationService.addMessage("\"" + zoneIdStr + "\" is not a valid floor zone id.", NotificationType.Standard);
                return;
            }
            // The id must belong to this dungeon's floors, so the command cannot jump into another
            // dungeon's zones.
            if (!currentDungeon.floorZoneIds.contains(zoneId)) {
                notificationService.addMessage("\"" + zoneId + "\" is not a valid floor zone id for the current dungeon.", NotificationType.Standard);
                return;
            }

            var zone = saveGameService.loadZone(zoneId);

            // Unlike up and down, autosave is off here and no spawn position is set.
            var details = new DungeonEntryDetails();
            details.enterZone = zone;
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
                // The price list is emptied before initializeShop, so the shop is initialized from
                // no prices. Every entity known to EntityManager is visited, not just those in the
                // current zone.
                entity.shopComponent.inventory.priceList.clear();
                shopService.initializeShop(entity.shopComponent.inventory);
            }
        }
    };

    public static ConsoleCommand AddHours = new ConsoleCommand("addhours", "[hours]") {
        public String getCategory() {
            return "Dungeon Management";
        }
        public String getDescription() {
            return "Add specified number of hours to world time";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            var hours = params.getDouble("1");
            // 3000 ticks per hour
            service.worldTime.addTicks((int) Math.round(60 * 50 * hours));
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

    public static ConsoleCommand ShowAnimation = new ConsoleCommand("show animation", "[key]") {
        public String getCategory() {
            return "Camera/Display";
        }
        public String getDescription() {
            return "Spawn an animation adjacent to the player";
        }
        // Animation keys from ImageBank are used as the completion source for the key argument.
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
            // A null result means the key is unknown. The user gets a message instead of an
            // exception.
            var animation = ImageBank.instance.getAnimationSafe(animationStr);
            if (animation == null) {
                notificationService.addMessage("Animation '" + animationStr + "' not found.", NotificationType.Standard);
                return;
            }
            var player = service.player;
            var playerPosition = player.getMapPosition();
            // The animation is placed one tile east of the player as a single 1x1 entity.
            var adjacentPosition = new MapPosition(playerPosition.x + 1, playerPosition.y);
            var animationSize = new MapSize(1, 1);
            var animationEntity = entityCreationService.createAnimation(animation, null, adjacentPosition, animationSize);
            entityPlacerService.placeSimpleEntity(animationEntity, true);
        }
    };

    public static ConsoleCommand AttackableLocationsAll = new ConsoleCommand("attackablelocationsall") {
        public String getCategory() {
            return "Factions and Towns";
        }
        public String getDescription() {
            return "Make all locations attackable. Cannot be reversed.";
        }
        @Override
        public void execute(GameContextService service, Params params) {
            // The overlay flag is toggled, not set, so a second run hides the overlay again while
            // every location stays attackable. isValidAttackTarget is not changed here.
            GameSettings.showOverworldAttackableLocations = !GameSettings.showOverworldAttackableLocations;
            service.overworldData.overworldLocations.stream().forEach(x -> x.isAttackable = true);
        }
    };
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

            if (!currentZone.isOverworld) {
                notificationService.addMessage(GameContextService.L("Command 'set attackablelocation' requires you to be in the overworld."), NotificationType.Warning);
                return;
            }
            // This matches the first location whose position is exactly the player's tile.
            var location = service.overworldData.overworldLocations.stream().filter(x -> x.getPosition().isEqualTo(service.player.getMapPosition())).findFirst().orElse(null);
            if (location == null) {
                notificationService.addMessage(GameContextService.L("Command 'set attackablelocation' requires you to on the tile of a settlement."), NotificationType.Warning);
                return;
            }

            // This is a toggle. isValidAttackTarget is kept equal to isAttackable in both
            // directions.
            location.isAttackable = !location.isAttackable;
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

}
