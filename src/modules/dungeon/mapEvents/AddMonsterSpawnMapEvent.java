/*
 * Turns parameters into a time-based monster spawner and queues it on the map being generated.
 * create reads each setting from Params into a fresh instance. _execute, run later against a
 * MapGenContext, rolls the spawn cap and builds a MonsterSpawn. It then applies only the optional
 * settings that were actually given and adds the spawner to the map's time-based processes.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapprocess.custom.MonsterSpawn;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;

public class AddMonsterSpawnMapEvent extends MapgenEvent {
    private static final long serialVersionUID = 8491980856556339711L;

    private int maximumSpawnedMonsters_Minimum;
    private int maximumSpawnedMonsters_Maximum;
    private ArrayList<String> monsterList;
    private int hoursToSpawn;
    private boolean spawnNearRooms;
    private int spawnTile;
    private String dialog;
    private String npcType;

    public AddMonsterSpawnMapEvent() {
        super("add_monster_spawn");
    }

    @Override
    public MapgenEvent create(Params params) {
        var mapgenEvent = new AddMonsterSpawnMapEvent();
        String monsterParam = params.getStr("monsterList");
        mapgenEvent.monsterList = StringUtils.commaSplit(monsterParam);
        String maximumSpawnedMonsters = params.getStr("maximumSpawnedMonsters");
        mapgenEvent.maximumSpawnedMonsters_Minimum = StringUtils.getMinimum(maximumSpawnedMonsters);
        mapgenEvent.maximumSpawnedMonsters_Maximum = StringUtils.getMaximum(maximumSpawnedMonsters);
        // Spawning defaults to every 24 hours when neither hoursToSpawn nor daysToSpawn is given.
        int hoursToSpawn = params.getInt("hoursToSpawn", 24);
        mapgenEvent.hoursToSpawn = hoursToSpawn;
        mapgenEvent.spawnNearRooms = params.getBoolean("spawnNearRooms", false);
        mapgenEvent.spawnTile = params.getInt("spawnTile", -1);
        mapgenEvent.dialog = params.getStr("dialog", null);
        mapgenEvent.npcType = params.getStr("npcType", null);

        // A positive daysToSpawn overrides hoursToSpawn after that has been read: 1.5 days becomes
        // Math.round(36.0) = 36 hours, while 0 or a negative value keeps the hours setting.
        double daysToSpawn = params.getDouble("daysToSpawn", 0.0);
        if (daysToSpawn > 0) {
            mapgenEvent.hoursToSpawn = (int)Math.round(daysToSpawn * 24);
        }

        return mapgenEvent;
    }


    @Override
    public void _execute(GameContextService service, MapGenContext map) {
        // The cap is rolled again on each execution, between the two bounds parsed from the single
        // maximumSpawnedMonsters string.
        int maximumSpawnedMonsters = Utils.randInt(maximumSpawnedMonsters_Minimum, maximumSpawnedMonsters_Maximum);
        map.getArea().shrink(2);

        MonsterSpawn monsterSpawn = new MonsterSpawn(monsterList, maximumSpawnedMonsters, hoursToSpawn);

        if (spawnNearRooms) {
            MapArea area = MapUtil.getBoundingBox(map.rooms);
            // A bounding box one tile wide or narrower is ignored, so the spawner keeps its own
            // default spawn area.
            if (area.size.width > 1) {
                monsterSpawn.spawnArea = area;
            }
        }

        if (dialog != null) {
            monsterSpawn.dialogKey = dialog;
        }
        if (npcType != null) {
            monsterSpawn.npcType = npcType;
        }

        // spawnTile defaults to -1, so only a positive value restricts spawning to that floor
        // style; 0 is treated as unset too.
        if (spawnTile > 0) {
            monsterSpawn.requiredFloorStyle = (byte)spawnTile;
        }

        map.timeBasedProcesses.add(monsterSpawn);
    }

}
