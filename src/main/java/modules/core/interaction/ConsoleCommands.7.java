package modules.core.interaction;

import static dot.GameContextService.L;
import static dalrovel.StringUtils.startsWith;
import static dalrovel.localization.LocalizableText.T;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.FloorBloodService;
import dot.combat.ModifyHealthService;
import dot.combat.RefreshStatsService;
import dot.combat.StatSet;
import dot.data.MapZone;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.RectangleTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.map.ZoneCache;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.dev.commands.ConsoleCommand;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.engine.component.StatsComponent;
import dot.events.PlayerDiedEvent;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;
import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Console commands are shared static instances, each an anonymous subclass supplying its category,
 * description and behaviour. Arguments are read by position as "1", "2" and "3", in the order
 * shown in each usage string.
 */
public class ConsoleCommands {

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

            String s = params.getStr("1");
            // With no argument this toggles. An argument starting with "1" or "0" sets the value
            // explicitly, and anything else is reported and leaves the setting unchanged.
            if (s == null)
                GameSettings.revealTraps = !GameSettings.revealTraps;
            else {
                if (StringUtils.startsWith(s, "1"))
                    GameSettings.revealTraps = true;
                else if (StringUtils.startsWith(s, "0"))
                    GameSettings.revealTraps = false;
                else {
                    nService.addMessage("Unrecognized argument " + s, NotificationType.Standard);
                    return;
                }
            }
            // Vision is refreshed only when traps become revealed; turning the setting off just
            // reports the change.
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

        @Override
        public void execute(GameContextService ctx, Params params) {
            ModifyHealthService mHealth = ctx.modifyHealthService;
            NotificationService nService = ctx.notificationService;

            // The optional second argument picks the entity; with the flag passed as true this may
            // fall back to the player. A null result means the lookup already failed, so nothing
            // is changed.
            Entity mut_adjustedEntity = parseEntityId(ctx, params, "2", true);
            if (mut_adjustedEntity == null)
                return;

            String s = params.getStr("1");
            try {
                double amount = Double.parseDouble(s);
                mHealth.setLife(mut_adjustedEntity, amount);

                // Checked after setLife, so the death event fires only when setting life did not
                // already mark the player dead; this keeps one death from being announced twice.
                // Non-player entities never trigger it.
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

        @Override
        public void execute(GameContextService ctx, Params params) {
            String s = params.getStr("1");
            try {
                double amount = Double.parseDouble(s);
                // Unlike health, shield always targets the player; there is no entity argument.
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

        @Override
        public void execute(GameContextService ctx, Params params) {
            String s = params.getStr("1");
            try {
                double amount = Double.parseDouble(s);
                // Energy always targets the player; there is no entity argument.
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
            return new ArrayList<>(StatModifierTypes.instance.map.keySet());
        }

        @Override
        public void execute(GameContextService ctx, Params params) {
            RefreshStatsService rStats = ctx.refreshStatsService;

            String s = params.getStr("1");
            String sAmount = params.getStr("2");
            // Both the stat name and the value are required; with either one missing, nothing is
            // changed.
            if (s != null && sAmount != null) {
                StatsComponent pStats = ctx.player.statsComponent;

                StatSet statSet = null;
                for (Map.Entry<String, StatModifierType> entry : StatModifierTypes.instance.map.entrySet()) {
                    // Stat names match case-insensitively and the first matching key wins; the
                    // confirmation message echoes the name as typed, not the canonical key.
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
                    // Only the base value changes; refreshStats must follow, so totals derived
                    // from the base are recomputed.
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
            Monster mut_monster = MonsterBank.instance.getSafe(monsterType);
            if (mut_monster == null) {
                nService.addMessage("Unrecognized monster " + monsterType, NotificationType.Standard);
                return;
            }
            Monster monster = mut_monster;

            String s = params.getStr("2");
            // A second argument of "target" switches to interactive tile selection and returns
            // before amount and range are read, so "target" is never parsed as a count.
            if (startsWith("target", s)) {
                // Only empty, unblocked tiles with no creature and no player are accepted; the
                // same rules apply to both the 11 by 11 selection area and the footprint.
                AllowedTargets allowedTargets = new AllowedTargets();
                allowedTargets.allowCreature = false;
                allowedTargets.allowEmpty = true;
                allowedTargets.allowPlayer = false;
                allowedTargets.allowBlocked = false;

                AoeTargeting aoeTargeting = new AoeTargeting();
                MapSize size = monster.size;
                // The target footprint matches the monster's width and height, so every tile the
                // monster would cover must pass the same allowed-target rules as the clicked tile,
                // not just one corner.
                RectangleTargetShape centerSquare = new RectangleTargetShape(size.width, size.height, true);
                SquareTargetShape selectionArea = new SquareTargetShape(11, 11, null);

                aoeTargeting.selectionAreaShape = selectionArea;
                aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
                aoeTargeting.targetAreaShape = centerSquare;
                aoeTargeting.targetAreaAllowedTargets = allowedTargets;

                TileSelectionTarget target = new TileSelectionTarget();
                target.type = AbilityTargetType.TileSelection;
                target.aoeTargeting = aoeTargeting;

                ITileSelectAction tileAction = (pos, unused) -> {
                    Entity spawnedMonster = eCreate.monster(monster, pos, null);
                    ePlace.placeSimpleEntity(spawnedMonster);
                };

                // Cancelling the tile selection spawns nothing and only posts a reminder.
                ICommand cancelAction = () -> nService.addMessage("No position selected; please selected a position where to spawn the creature.", NotificationType.Standard);

                tInput.selectTile(tileAction, cancelAction, target, null);
                return;
            }

            // Amount defaults to 1 and range to 5. An amount of zero or less skips the loop, so
            // nothing is spawned and nothing is reported.
            int amount = params.getInt("2", 1);
            int range = params.getInt("3", 5);

            MapPosition targetPos = pEntity.getMapPosition();

            for (int i = 0; i < amount; i++) {
                //spawn the monster
                Entity mut_spawnedEntity = null;

                // Each iteration picks its own spot. If none is found, the whole loop stops, and
                // monsters already spawned in earlier iterations stay on the map.
                MapPosition spawnPos = map.selectRandomNearbySpot(targetPos, range);
                if (spawnPos == null) {
                    nService.addMessage(L("Failed to find valid spot"), NotificationType.Standard);
                    return;
                }
                // A creation failure is only printed; the iteration still reports the failure and
                // the loop moves on to the next spawn.
                try {
                    mut_spawnedEntity = eCreate.monster(monster, spawnPos, null);
                } catch (RuntimeException ex) {
                    System.out.println(ex);
                }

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

        @Override
        public void execute(GameContextService ctx, Params params) {
            EntityCreationService creationService = ctx.entityCreationService;
            EntityPlacerService placerService = ctx.entityPlacerService;
            NotificationService nService = ctx.notificationService;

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
            // The dialog factory is looked up only to reject unknown keys; the NPC stores the key
            // string, not the factory.
            DialogConversationFactory mut_dialogFac = DialogBank.instance.getSafe(dialogNameStr);
            // The shop lookup runs even when no shop name was given. A null result only counts as
            // an error when a name was actually supplied, so the shop stays optional.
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
            // The spawn radius is fixed at 5 tiles around the player, matching the default range
            // of the plain spawn command.
            MapPosition spawnPos = map.selectRandomNearbySpot(targetPos, 5);
            if (spawnPos == null) {
                String msg = L("Failed to find valid spot.");
                nService.addMessage(msg, NotificationType.Standard);
                return;
            }

            mut_spawnedMonster = creationService.monster(monsterFac, spawnPos, null);
            placerService.placeSimpleEntity(mut_spawnedMonster);

            // Spawned monsters may lack an NPC component, so one is added before the dialog key is
            // assigned; otherwise the dialog would have nowhere to live.
            if (mut_spawnedMonster.npcComponent == null) {
                mut_spawnedMonster.npcComponent = new NpcComponent();
            }

            NpcComponent spawnedMonsterNpc = mut_spawnedMonster.npcComponent;
            spawnedMonsterNpc.dialogKey = dialogNameStr;

            {
                String msg = "Spawned a '" + monsterNameStr + "' with dialog '" + dialogNameStr + "' at " + spawnPos + ".";
                nService.addMessage(msg, NotificationType.Standard);
            }

            if (shop == null) return;

            // The inventory starts from the shop's own currency amount and currency type.
            ShopInventory inventory = new ShopInventory(shop, shop.currencyAmount, shop.currency);


            // The shop is a separate entity placed on its own. The only link back to the monster
            // is the shopKey set on its NPC component afterwards.
            Entity shopEntity = creationService.shop(inventory, map, shopNameStr);
            placerService.placeSimpleEntity(shopEntity);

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

        @Override
        public void execute(GameContextService ctx, Params params) {
            String argumentReference = params.getStr("1");

            Entity mut_spawnedEntity = null;
            MapPosition pPos = ctx.player.getMapPosition();

            // A fixed test monster key is used; any argument given to the command plays no part in
            // the lookup.
            Monster monster = MonsterBank.instance.getSafe("blood_cocoon_test");
            if (monster == null) {
                // error out here
                ctx.notificationService.addMessage("Unrecognized monster " + argumentReference, NotificationType.Standard);
                return;
            } else {
                // Spawns two tiles north of the player, with negative y taken as north. The
                // position is not checked for being free before creation.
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

            Feature bones = FeatureBank.instance.getSafe("bones_medium");

            // The bones feature is placed on the player's own tile.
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

            // Blood is added at the player's own position.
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
            // Toggles on every call. Only visible entities are refreshed, since terrain visibility
            // does not depend on this setting.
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
                // Byte.parseByte already rejects anything above 127 or below -128. Together with
                // this check, the accepted range is 0 to 127, and every rejected value gets the
                // same message.
                errorOccurred = styleB < 0;
            }

            if (!errorOccurred) {
                // Every tile of the current zone's map is overwritten; there is no partial or
                // per-region setting.
                TileMap map = ctx.currentZone.map;

                for (int x = 0; x < map.width; x++) {
                    for (int y = 0; y < map.height; y++) {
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
                // Same 0 to 127 rule as the wall style: parse failures and negative values both
                // fall through to the error message.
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

        @Override
        public void execute(GameContextService ctx, Params params) {
            int overworldZoneId = ctx.overworldData.overworldZoneId;
            MapZone zone = ZoneCache.instance.get(overworldZoneId);
            // Only entities carrying an overworld location component describe dungeons; all other
            // overworld entities are skipped.
            for (Entity entity : zone.entities) {
                OverworldLocationComponent locationComponent = entity.overworldLocationComponent;
                if (locationComponent == null) continue;

                OverworldLocation location = locationComponent.overworldLocation;
                // Only positive zone ids are dropped from the cache; ids of zero or less are
                // skipped.
                if (location.starterFloorZoneId > 0)
                    ZoneCache.instance.items.remove(location.starterFloorZoneId);
                for (Integer zoneId : location.floorZoneIds) {
                    if (zoneId > 0) {
                        ZoneCache.instance.items.remove(zoneId);
                    }
                }
                // Resetting the ids and clearing the list leaves the location with no recorded
                // floors, so its dungeons are built again on next entry instead of reusing stale
                // ids.
                location.starterFloorZoneId = -1;
                location.floorZoneIds.clear();
            }
            PlayerVisionService pVision = ctx.playerVisionService;
            // Field of view is refreshed after the cache changes so the overworld view reflects
            // the reset.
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

        @Override
        public void execute(GameContextService ctx, Params params) {

            // Plain toggle: each call flips the overlay and reports the new state.
            if (!GameSettings.showFactionInfluence) {
                GameSettings.showFactionInfluence = true;
                ctx.notificationService.addMessage(L("Faction influence overlay enabled"), NotificationType.Standard);
            } else {
                GameSettings.showFactionInfluence = false;
                ctx.notificationService.addMessage(L("Faction influence overlay disabled"), NotificationType.Standard);
            }
        }
    };

}
