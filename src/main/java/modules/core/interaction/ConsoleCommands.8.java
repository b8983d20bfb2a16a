package modules.core.interaction;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.RectangleTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.debug.GameSettings;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.dev.commands.ConsoleCommand;
import dot.engine.component.Entity;
import dot.events.PlayerAbilityLearnedEvent;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapregion.MapRegionService;
import dot.services.door.DoorService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;
import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Console commands are static anonymous instances, and each one carries its name, argument hint,
 * category and description. Commands that need a tile hand off to tile selection and finish in
 * callbacks.
 */
public class ConsoleCommands {
    public static ConsoleCommand SetInfluence = new ConsoleCommand("setinfluence", "[amount]") {
        @Override
        public String getCategory() {
            return "Factions and Towns";
        }

        @Override
        public String getDescription() {
            return "Set the gremlin influence of the current tile";
        }

        @Override
        public void execute(GameContextService service, Params params) {
            // Influence is stored per overworld tile, so inside a local map the player's own
            // position is on the wrong map and the recorded overworld position is used instead.
            MapPosition playerLocation = null;
            if (service.isOverworld) {
                playerLocation = service.player.getMapPosition();
            } else {
                playerLocation = service.overworldData.playerPosition;
            }
            FactionTile influence = service.factionInfluenceService.getFactionInfluence(playerLocation);
            // The leading index is only written when it is above 0, so a tile whose leading index
            // is 0 or below is left unchanged. A missing amount argument sets the value to 0.
            int best = influence.getLeading();
            int amount = params.getInt("1", 0);
            if (best > 0) {
                influence.factionInfluence[best] = amount;
            }
        }
    };
    /**
     * Each run flips the static flag, so two runs return it to where it started. No argument is
     * read.
     */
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
     * Lists faction keys first, then faction names with each whitespace run turned into an
     * underscore, for example "Iron Guard" becomes "Iron_Guard". A name that equals a key,
     * ignoring case, is dropped so it is not offered twice.
     */
    public static ArrayList<String> getFactionKeysNames() {
        ArrayList<String> keys = FactionBank.instance.items.values().stream()
                .map(faction -> faction.key)
                .filter(Objects::nonNull)
                .collect(Utils.toArrayList());
        Set<String> keysLowerCase = keys.stream().map(String::toLowerCase).collect(Collectors.toSet());
        ArrayList<String> names = FactionBank.instance.items.values().stream()
                .map(faction -> StringUtils.replaceAll(faction.name, "\\s+", "_"))
                .filter(Objects::nonNull)
                .filter(name -> !keysLowerCase.contains(name.toLowerCase()))
                .collect(Utils.toArrayList());
        keys.addAll(names);
        return keys;
    }

    /**
     * Accepts the same forms that getFactionKeysNames offers: a key, or a name with whitespace
     * runs as underscores, both compared ignoring case. The first faction in bank order that
     * matches wins. Returns null when nothing matches, including for a null argument.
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

        @Override
        public void execute(GameContextService service, Params params) {
            TileMap activeMap = service.activeMap;
            EntityCreationService entityCreationService = service.entityCreationService;
            EntityPlacerService entityPlacerService = service.entityPlacerService;
            NotificationService notificationService = service.notificationService;
            Entity player = service.player;
            TileInputRequestService tileInputRequestService = service.tileInputRequestService;
            TileSelectionService tileSelectionService = service.tileSelectionService;

            // Outside the overworld the command does nothing and shows no message.
            if (!service.isOverworld) {
                return;
            }
            String factionStr = params.getStr("1");
            Faction faction = getFactionByKeyName(factionStr);
            if (faction == null) {
                notificationService.addMessage("Failed to spawn army, faction '" + factionStr + "' could not be found.", NotificationType.Warning);
                return;
            }
            Monster armyMonster = MonsterBank.instance.getSafeWithWarning(faction.armyMonsterKey);
            if (armyMonster == null) {
                notificationService.addMessage("Failed to spawn army, faction has no associated army.", NotificationType.Warning);
                return;
            }
            String argument2 = params.getStr("2");
            if (StringUtils.startsWith("target", argument2)) {
                // Only empty, unblocked tiles with no creature or player on them may be picked.
                // The same rules apply to both the selection area and the target area.
                AllowedTargets allowedTargets = new AllowedTargets();
                allowedTargets.allowCreature = false;
                allowedTargets.allowEmpty = true;
                allowedTargets.allowPlayer = false;
                allowedTargets.allowBlocked = false;
                AoeTargeting aoeTargeting = new AoeTargeting();
                MapSize monsterSize = armyMonster.size;
                // The target area is the army monster's own size, so every tile of its footprint
                // has to meet the allowed-target rules.
                RectangleTargetShape targetShape = new RectangleTargetShape(monsterSize.width, monsterSize.height, true);
                SquareTargetShape selectionShape = new SquareTargetShape(11, 11, null);
                aoeTargeting.selectionAreaShape = selectionShape;
                aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
                aoeTargeting.targetAreaShape = targetShape;
                aoeTargeting.targetAreaAllowedTargets = allowedTargets;
                TileSelectionTarget target = new TileSelectionTarget();
                target.type = AbilityTargetType.TileSelection;
                target.aoeTargeting = aoeTargeting;
                // Runs once a tile is chosen, after execute has already returned. It uses the
                // faction and monster captured above.
                ITileSelectAction selectAction = (position, result) -> {
                    Entity monsterEntity = entityCreationService.overworldAgent(faction, armyMonster, position);
                    entityPlacerService.placeSimpleEntity(monsterEntity);
                    notificationService.addMessage("Spawned a " + faction.name + " army at location " + monsterEntity.getMapPosition(), NotificationType.Special);
                };
                ICommand noSelectionAction = () -> {
                    notificationService.addMessage("No position selected; please selected a position where to spawn the army.", NotificationType.Standard);
                };
                tileInputRequestService.selectTile(selectAction, noSelectionAction, target, null);
            } else {
                MapPosition playerPosition = player.getMapPosition();
                // Spawn candidates are limited to a 5 by 5 area built from the player's position.
                // A null result means no tile in it was usable.
                MapArea area = playerPosition.createArea(5, 5);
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
     * Joins positional parameters from index "from" upward, separated by single spaces. It stops
     * at the first missing key but skips null or blank values. For example, "1"=a, "2"=" ", "3"=b
     * gives "a b", while a missing "2" gives just "a".
     */
    public static String getAllParamsAsString(Params params, int from) {
        ArrayList<String> paramStrs = new ArrayList();
        int i = from;
        String key = "" + i;
        while (params.containsKey(key)) {
            String paramStr = params.getStr(key);
            if (paramStr != null && !paramStr.isBlank()) {
                paramStrs.add(paramStr);
            }
            key = "" + ++i;
        }
        String result = String.join(" ", paramStrs);
        return result;
    }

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

        @Override
        public void execute(GameContextService service, Params params) {
            NotificationService notificationService = service.notificationService;
            FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
            // Outside the overworld the command does nothing and shows no message.
            if (!service.isOverworld) {
                return;
            }
            String factionStr = params.getStr("1");
            Faction faction = getFactionByKeyName(factionStr);
            if (faction == null) {
                notificationService.addMessage("Failed to spawn army, faction '" + factionStr + "' could not be found.", NotificationType.Warning);
                return;
            }
            // The faction is credited with one army's cost before spawnNewAgents runs. The credit
            // is kept even when no army is spawned.
            faction.wealth += faction.armyWealthCost;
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
            // Fired with a null ability because nothing was learned. The event only prompts
            // listeners to re-check with the flag now flipped.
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

        @Override
        public void execute(GameContextService service, Params params) {
            NotificationService notificationService = service.notificationService;
            String settingNameStr = params.getStr("1");
            if (settingNameStr == null) {
                notificationService.addMessage("No setting specified; please specify a setting by name.", NotificationType.Standard);
                return;
            }
            // Field names are compared ignoring case, so "ShowUnidentified" and "showunidentified"
            // find the same setting. The reported name below uses the field's real spelling.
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
            if (valueString == null) {
                // Toggling needs a primitive boolean field. A boxed Boolean or any other type must
                // be given an explicit value.
                if (type != Boolean.TYPE) {
                    notificationService.addMessage("'" + settingName + "' is not a boolean game setting, please specify a value.", NotificationType.Standard);
                    return;
                }
                try {
                    // The receiver is null because game settings are static fields. Reflection on
                    // an instance field would throw here and be reported as a failed toggle.
                    boolean value = settingField.getBoolean(null);
                    settingField.setBoolean(null, !value);
                    notificationService.addMessage("Toggled boolean game setting '" + settingName + "' to " + !value + ".", NotificationType.Standard);
                } catch (Exception ignored) {
                    notificationService.addMessage("Failed to toggle boolean game setting '" + settingName + "'.", NotificationType.Standard);
                }
                return;
            }
            try {
                // A false result means the field's type is not handled, and nothing is set. Parse
                // or access errors throw instead and are reported as a failed set. A successful
                // set shows no message.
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
            String maybeEffectKey = params.getStr("2");
            // A missing effect argument is allowed and leaves the effect null. A key that is given
            // but does not resolve stops the command before any selection starts.
            ImmediateEffect maybeEffect = ImmediateEffectBank.instance.getSafe(maybeEffectKey);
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
            // The target area matches the feature's width and height, so its whole footprint must
            // be empty and unblocked.
            RectangleTargetShape targetShape = new RectangleTargetShape(feature.width, feature.height, true);
            SquareTargetShape selectionShape = new SquareTargetShape(11, 11, null);
            aoeTargeting.selectionAreaShape = selectionShape;
            aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
            aoeTargeting.targetAreaShape = targetShape;
            aoeTargeting.targetAreaAllowedTargets = allowedTargets;
            TileSelectionTarget target = new TileSelectionTarget();
            target.type = AbilityTargetType.TileSelection;
            target.aoeTargeting = aoeTargeting;
            ITileSelectAction selectAction = (position, result) -> {
                // The feature is anchored at the first position of the selection result. The army
                // command instead uses the position passed to the callback.
                MapPosition firstPosition = result.getFirstPosition();
                Entity entity = entityCreationService.feature(feature, firstPosition, maybeEffect);
                entityPlacerService.placeSimpleEntity(entity);
            };
            ICommand noSelectionAction = () -> {
                notificationService.addMessage(GameContextService.L("No position selected; please selected a position for the feature."), NotificationType.Standard);
            };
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
            // Integer.MIN_VALUE marks a missing coordinate, so a literal -2147483648 is also
            // rejected as missing. Both x and y must be present before anything is looked up.
            int x = params.getInt("2", Integer.MIN_VALUE);
            int y = params.getInt("3", Integer.MIN_VALUE);
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
                notificationService.addMessage("usage: feature_at <feature key> <x> <y>", NotificationType.Standard);
                return;
            }
            String maybeEffectKey = params.getStr("4");
            // As with the feature command, a missing effect is fine, but an unknown effect key
            // ends the command before the map is checked.
            ImmediateEffect maybeEffect = ImmediateEffectBank.instance.getSafe(maybeEffectKey);
            if (maybeEffectKey != null && maybeEffect == null) {
                notificationService.addMessage("Unknown effect '" + maybeEffectKey + "'.", NotificationType.Standard);
                return;
            }
            TileMap map = service.activeMap;
            // The whole width by height footprint starting at (x, y) is checked, not just the
            // anchor tile. The failure is shown as a notification and then thrown, so a scripted
            // caller stops here instead of carrying on.
            if (!map.isWalkable(x, y, feature.width, feature.height)) {
                String message = "Cannot place " + featureKey + " at (" + x + ", " + y + "): its "
                        + feature.width + "x" + feature.height + " footprint is blocked or out of bounds.";
                notificationService.addMessage(message, NotificationType.Standard);
                throw new IllegalArgumentException(message);
            }
            MapPosition position = new MapPosition(x, y);
            Entity entity = entityCreationService.feature(feature, position, maybeEffect);
            entityPlacerService.placeSimpleEntity(entity);
            // The feature is placed without going through tile selection, so vision and the nearby
            // storage cache are refreshed here for the new entity to be seen and counted.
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
        @Override
        public void execute(GameContextService service, Params params) {
            MapRegionService mapRegionService = service.mapRegionService;
            NotificationService notificationService = service.notificationService;
            DoorService doorService = service.doorService;
            // Missing coordinates show a usage message and then throw, unlike the interactive
            // commands, which only notify.
            int x = params.getInt("1", Integer.MIN_VALUE);
            int y = params.getInt("2", Integer.MIN_VALUE);
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
                String message = "usage: door_at <x> <y> [open|close]";
                notificationService.addMessage(message, NotificationType.Standard);
                throw new IllegalArgumentException(message);
            }
            String action = params.getStr("3");
            // Only "close", in any case, closes the door. An omitted state, "open" or any other
            // word opens it.
            boolean shouldClose = action != null && action.equalsIgnoreCase("close");
            // Removed entities can still be listed at a position, so they are skipped. If several
            // doors share the tile, only the first match is acted on.
            Entity door = mapRegionService.getEntitiesAtPosition(x, y).stream()
                    .filter(entity -> !entity.isRemoved)
                    .filter(entity -> entity.doorComponent != null)
                    .findFirst().orElse(null);
            // With no door at the position, the notification is shown and the same text is thrown.
            if (door == null) {
                String message = "No door at (" + x + ", " + y + ").";
                notificationService.addMessage(message, NotificationType.Standard);
                throw new IllegalArgumentException(message);
            }
            if (shouldClose) {
                doorService.closeDoor(door, false);
                notificationService.addMessage("Closed the door at (" + x + ", " + y + ").", NotificationType.Standard);
            } else {
                // The lock is cleared before openDoor is called. Closing leaves the lock state as
                // it is, so a closed door is not relocked.
                door.doorComponent.isLocked = false;
                doorService.openDoor(door);
                notificationService.addMessage("Opened the door at (" + x + ", " + y + ").", NotificationType.Standard);
            }
        }
    };
}
