package modules.core.interaction;
import dot.GameContextService;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.RectangleTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.dungeons.DungeonBank;
import dot.data.monsters.BodyData;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.data.overworldevent.battle.BattleService;
import dot.data.sounds.SoundBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.dev.commands.ConsoleCommand;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.gamestate.GameStateService;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gui.tileselection.ITileSelectAction;
import dot.interaction.notification.NotificationType;
import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapSize;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class ConsoleCommands {


    public static ConsoleCommand Move = new ConsoleCommand("move", "[id]") {
        @Override
        public String getCategory() {
            return "Development/Debugging";
        }

        @Override
        public String getDescription() {
            return "Move an entity specified by id to a new selected place.";
        }
        
        @Override
        public void execute(GameContextService service, Params params) {
			var notificationService = service.notificationService;
			var playerVisionService = service.playerVisionService;
			var tileInputRequestService = service.tileInputRequestService;
            final var entityToMove = ConsoleCommands.parseEntityId(service, params, "1");
			// A null id result ends the command before any tile request is made.
			if (entityToMove == null) {return;}
			
			// One AllowedTargets instance is shared by the selection area and the target area.
			// Blocked tiles are allowed, so this move can place an entity where normal movement
			// could not.
			AllowedTargets allowedTargets = new AllowedTargets();
			allowedTargets.allowCreature = true;
			allowedTargets.allowEmpty = true;
			allowedTargets.allowPlayer = true;
			allowedTargets.allowBlocked = true;
			
			// The selectable area is a 23x23 square, while the placed shape matches the entity's
			// own width and height, so a multi-tile entity is placed with its whole footprint.
			AoeTargeting aoeTargeting = new AoeTargeting();
			{
				MapSize entitySize = entityToMove.getMapSize();
				var targetShape = new RectangleTargetShape(entitySize.width, entitySize.height, false);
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
				movementService.moveEntity(map, entityToMove, position.x, position.y, true);

				// Vision is refreshed because the moved entity may now be in or out of the
				// player's view.
				playerVisionService.refreshFieldOfView();
				playerVisionService.refreshVisibleEntities();
			};
			
			// Runs when the tile request ends without a chosen tile; the entity is left where it
			// was.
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
        
        @Override
        public void execute(GameContextService service, Params params) {
			var notificationService = service.notificationService;
			var playerVisionService = service.playerVisionService;
			var movementService = service.movementService;
			var map = service.activeMap;
			var player = service.player;
            // Integer.MIN_VALUE marks a missing coordinate, so an explicit argument of that value
            // is treated as missing too.
            final int x = params.getInt("1", Integer.MIN_VALUE);
            final int y = params.getInt("2", Integer.MIN_VALUE);
			if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
				notificationService.addMessage("usage: teleport <x> <y>", NotificationType.Standard);
				return;
			}
			// The walkability check covers both blocked tiles and tiles outside the map, using the
			// player as the mover. The error is reported to the notification log and also thrown,
			// so a command set running this stops here.
			if (!map.isWalkable(x, y, player)) {
                String message = "Cannot teleport to (" + x + ", " + y + "): blocked or out of bounds.";
				notificationService.addMessage(message, NotificationType.Standard);
                throw new IllegalArgumentException(message);
            }

			// After the move, any queued path and its highlight are cleared, a running camera
			// slide is stopped, and the camera is centered on the new tile. Vision is refreshed
			// last, from the new position.
			movementService.moveEntity(map, player, x, y, true);
            service.playerMovementService.clearPath();
            service.highlightPathService.clearHighlightPath();
            service.cameraSlideService.cancel();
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

        // Builds a lookup from every name, key and description string of the current zone's
        // entities to the entity. The map is rebuilt on each call and not cached.
        public Map<String, Entity> getEntityMap(GameContextService service) {
			var mapZone = service.currentZone;

			var entityMap = new HashMap<String, Entity>();
			for (var entity : mapZone.entities) {
				
				// Defining reasonable lookup keys for entities
				var possibleKeys = new HashSet<String>();
				var npcComponent = entity.npcComponent;
				if (npcComponent != null) {
					possibleKeys.add(npcComponent.name);
					possibleKeys.add(npcComponent.titleOverride);
					possibleKeys.add(npcComponent.shopKey);
					possibleKeys.add(npcComponent.dialogKey);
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
					// Null and non-existent keys are dropped here, since any of the fields
					// gathered above may be unset.
					if (!StringUtils.stringExists(key)) {continue;}
					// putIfAbsent keeps the first entity seen for a key, so when two entities
					// share a name, Locate reaches the one earlier in the zone's entity list.
					entityMap.putIfAbsent(key, entity);
				}
			}
			
			return entityMap;
        }
        
        @Override
		public Collection<String> autoCompleteCollectionToSort() {
            // Autocomplete has no service argument, so the static service locator supplies the
            // current zone. The keys come from a fresh scan of the zone's entities.
            var service = GameContextService.serviceLocator;
			var entityMap = getEntityMap(service);
			return entityMap.keySet();
		}
        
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
			// An exact, case-sensitive key match is tried first and skips the substring search
			// entirely.
			Entity ent = entityMap.get(str);
            
            checkFixedEntity:
            {
                if (ent != null) {break checkFixedEntity;}

                var entries = entityMap.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey()).toList();
                {
                    var strLow = str.toLowerCase();
                    for (var entry : entries) {
                        // Fallback match is a case-insensitive substring test over keys sorted
                        // alphabetically, so when several keys contain the text, the
                        // alphabetically first one wins regardless of HashMap order. With keys
                        // "Guard Captain" and "guard_post", "guard" picks "Guard Captain".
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
            // Delegates entirely to the battle service's door cleanup; no arguments are read.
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
            if (soundKey == null) {
                notificationService.addMessage("Sound " + soundKey + " unrecognized", NotificationType.Standard);
                return;
            }
            // getSafe returns null for an unknown key, which is reported instead of playing
            // anything.
            var sound = SoundBank.instance.getSafe(soundKey);
            if (sound == null) {
                notificationService.addMessage("Sound " + soundKey + " not found", NotificationType.Standard);
                return;
            }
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
            ArrayList<String> list = DungeonBank.instance.items.values().stream().map(x -> x.key).collect(Utils.toArrayList());
            return list;
        }
        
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
            // A fresh entity and location are built for each call and linked only to each other.
            // They are not added to the overworld's location list.
            var overworldEntity = new Entity();
            var overworldLocation = new OverworldLocation(overworldEntity, OverworldLocationType.Dungeon);
            overworldLocation.dungeon = DungeonBank.instance.get(enterKey);
            overworldLocation.name = "Temp Dungeon";
            overworldLocation.factionId = overworldLocation.dungeon.factionId;

            // A numeric argument becomes the location's map seed.
            var seedStr = params.getStr("2");
            // The seed is set only when given; without it the location keeps whatever map seed it
            // was created with, so each call yields a new layout.
            if (seedStr != null) {
                long seed;
                try {
                    seed = Long.parseLong(seedStr);
                } catch (NumberFormatException e) {
                    String msg = "'" + seedStr + "' is not a valid numeric seed.";
                    notificationService.addMessage(msg, NotificationType.Standard);
                    // A bad seed is reported and thrown before the location is entered, so nothing
                    // is generated.
                    throw new IllegalArgumentException(msg);
                }
                overworldLocation.setMapSeed(seed);
            }
            overworldEntity.overworldLocationComponent = new OverworldLocationComponent();
            overworldEntity.overworldLocationComponent.overworldLocation = overworldLocation;

            var dungeonEntryDetails = new DungeonEntryDetails();
            dungeonEntryDetails.enterLocation = overworldLocation;
            // Entering through this command neither auto-saves nor passes game time.
            dungeonEntryDetails.autoSave = false;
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
            if (questService == null) {return new ArrayList<>();}
            // Keys are de-duplicated and sorted because several offers may share a quest key.
            return questService.questOffers.stream()
                .map(x -> x.questKey)
                .distinct()
                .sorted()
                .collect(Utils.toArrayList());
        }

        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            // Reports silently do nothing when there is no notification service, so the command
            // can still run before one exists.
            java.util.function.Consumer<String> report = (String msg) -> {
                if (notificationService != null) {
                    notificationService.addMessage(msg, NotificationType.Standard);
                }
            };

            var questService = service.questService;
            // A null quest service means no game is loaded. The message is shown and the exception
            // is thrown, so a caller running commands in sequence sees the failure.
            if (questService == null) {
                var msg = "No game is loaded, so there are no quest offers yet.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }
            var offers = questService.questOffers;

            var questKey = params.getStr("1");
            // With no key, every open offer is listed, including repeated keys, and nothing is
            // entered.
            if (questKey == null) {
                if (offers.isEmpty()) {
                    report.accept("No quest offers are open.");
                    return;
                }
                for (var offer : offers) {
                    report.accept(offer.questKey + " -> " + offer.startingLocationName);
                }
                return;
            }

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
            var location = overworldData.overworldLocations.stream()
                .filter(x -> x.owner != null && x.owner.Id == offer.startLocationEntityId)
                .findFirst()
                .orElse(null);
            if (location == null) {
                var msg = "'" + offer.questKey + "' has no matching overworld location.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }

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
            if (overworldData == null) {return new ArrayList<>();}
            // Only locations that have a dungeon contribute keys, and each key is listed once.
            return overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .map(x -> x.dungeon.key)
                .distinct()
                .sorted()
                .collect(Utils.toArrayList());
        }

        @Override
        public void execute(GameContextService service, Params params) {
            var notificationService = service.notificationService;
            java.util.function.Consumer<String> report = (String msg) -> {
                if (notificationService != null) {
                    notificationService.addMessage(msg, NotificationType.Standard);
                }
            };

            var overworldData = service.overworldData;
            // Without overworld data there is no loaded game to search, so the command fails
            // before reading its argument.
            if (overworldData == null) {
                var msg = "No game is loaded, so there is no overworld to search.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }

            var dungeonKey = params.getStr("1");
            if (dungeonKey == null) {
                var msg = "No dungeon key specified; specify a key to enter_settlement.";
                report.accept(msg);
                throw new IllegalArgumentException(msg);
            }

            var location = overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null && dungeonKey.equals(x.dungeon.key))
                .findFirst()
                .orElse(null);
            if (location == null) {
                var msg = "No settlement with dungeon key '" + dungeonKey + "' exists in this world.";
                report.accept(msg);
                throw new IllegalStateException(msg);
            }

            var dungeonEntryDetails = new DungeonEntryDetails();
            dungeonEntryDetails.enterLocation = location;
            // Like EnterDungeon, neither auto-saves nor passes time.
            dungeonEntryDetails.autoSave = false;
            dungeonEntryDetails.passTime = false;
            service.gameStateService.enterDungeon(dungeonEntryDetails);
        }
    };

    @FunctionalInterface
    private interface BodypartTransform {
        SpriteBodypartData transform(BodyData bodyData, SpriteBodypartType bodypartType, SpriteBodypartData bodypartData);
    }

}
