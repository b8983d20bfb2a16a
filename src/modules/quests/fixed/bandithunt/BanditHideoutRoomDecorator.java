/*
 * Furnishes the bandit hideout room and fills it with the quest's boss and a few random minions.
 * Furniture and five lootable crates are placed first, each request reserving its tiles in the
 * shared tileReservation grid. The boss takes its monster type, entity id and names from the
 * fields copied from the quest offer. It also gets an on-death effect that carries the offer's Id.
 * Minions are drawn from a weighted pool, and a buffer is reserved around all of the room's
 * monsters at the end.
 */
package modules.quests.fixed.bandithunt;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen4.PlacementRequest2;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.core.immediateEffects.KillBanditElite;

public class BanditHideoutRoomDecorator extends RoomDecorator {

    private static final long serialVersionUID = -1737509429030981285L;

    /**
     * Used here only for its Id, which the boss's death effect carries; the rest of the bandit
     * data is read from the copied fields below.
     */
    private final BanditHuntQuestOffer questOffer;

    //@formatter:off
    public String banditName;
    public int banditEntityId;
    public String banditType;
    public LocalizableText banditNameText;
    
    public BanditHideoutRoomDecorator(BanditHuntQuestOffer questOffer) 
    {
        super("bandit_hideout_entry");
        
        this.questOffer = questOffer;
        this.banditName = questOffer.banditName;
        this.banditNameText = questOffer.banditNameText;
        this.banditEntityId = questOffer.banditEntityId;
        this.banditType = questOffer.banditType;
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) 
    {
        GameContextService service = GameContextService.serviceLocator;
        
        // Furniture comes first: two tables, a campfire and a training dummy, each with one tile
        // of padding inside the room. These are followed by five crates through the older
        // PlacementRequest API, two along the east edge and three along the south edge, each
        // preferring adjacency 1. None of the returned results are read, so nothing below depends
        // on whether a piece was placed.
        TileSelectionService tileSelectionService = service.tileSelectionService;
        
        // Table
        PlacementRequest2.placeFeature("table4x2_1")
            .withPadding(1)
            .withAreaRestriction(room.mapArea())
            .applyTo(map).reserveSpace(map.tileReservation);
        
        // Table
        PlacementRequest2.placeFeature("table3x2_1")
            .withPadding(1)
            .withAreaRestriction(room.mapArea())
            .applyTo(map).reserveSpace(map.tileReservation);
        
        // Campfire
        PlacementRequest2.placeFeature("campfire")
            .withPadding(1)
            .withAreaRestriction(room.mapArea())
            .applyTo(map).reserveSpace(map.tileReservation);
        
        // Training dummy
        PlacementRequest2.placeFeature("trainingdummy_1")
            .withPadding(1)
            .withAreaRestriction(room.mapArea())
            .applyTo(map).reserveSpace(map.tileReservation);
        
        // Crate
        PlacementRequest.placeLootableFeature("crate", "crate")
            .atLocation(PlacementLocation.EastEdge)
            .withPreferredAdjacency(1)
            .applyTo(map.tileReservation, room);
        
        // Crate
        PlacementRequest.placeLootableFeature("crate", "crate")
            .atLocation(PlacementLocation.EastEdge)
            .withPreferredAdjacency(1)
            .applyTo(map.tileReservation, room);
        
        // Crate
        PlacementRequest.placeLootableFeature("crate", "crate")
            .atLocation(PlacementLocation.SouthEdge)
            .withPreferredAdjacency(1)
            .applyTo(map.tileReservation, room);
        
        // Crate
        PlacementRequest.placeLootableFeature("crate", "crate")
            .atLocation(PlacementLocation.SouthEdge)
            .withPreferredAdjacency(1)
            .applyTo(map.tileReservation, room);
        
        // Crate
        PlacementRequest.placeLootableFeature("crate", "crate")
            .atLocation(PlacementLocation.SouthEdge)
            .withPreferredAdjacency(1)
            .applyTo(map.tileReservation, room);

        // Bandit boss
        MapArea roomArea = room.mapArea();
        // The boss's spawn tile is picked only after all furniture has reserved its space; each
        // minion uses the same call with the argument 4.
        MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, 4);
        Monster monster = MonsterBank.instance.get(this.banditType);
        // The boss gets banditEntityId, the id the quest definition allocated and also stored on
        // the offer, so the spawned entity and the offer share one id.
        PlacedMonster bandit = new PlacedMonster(monster, room, roomArea, position, true);
        bandit.npcType = NpcType.None;
        bandit.entityId = this.banditEntityId;
        bandit.entityName = this.banditName;
        bandit.entityNameText = this.banditNameText;
        
        // A fresh list replaces any existing death effects; the single KillBanditElite effect
        // carries the offer's Id under the key questOfferId.
        bandit.onDeathEffects = new ArrayList<>();
        KillBanditElite killBanditElite = new KillBanditElite();
        ImmediateEffect immediateEffect = killBanditElite.create();
        ImmediateEffectReference immediateEffectReference = new ImmediateEffectReference(immediateEffect);
        immediateEffectReference.params = new Params();
        immediateEffectReference.params.add("questOfferId", this.questOffer.Id);
        bandit.onDeathEffects.add(immediateEffectReference);
        
        room.monsters.add(bandit);
        // Each monster's tile is marked occupied right after it joins the room, before the next
        // spawn tile is picked.
        map.markOccupied(monster, position);
        
        // Bandit minions
        ArrayList<String> banditTypes = new ArrayList<String>();
        // Weighted pool of twelve entries: five lowlife, three poacher, two thug and two wild_dog,
        // so a lowlife is the likeliest first pick at 5 in 12.
        banditTypes.add("bandit_lowlife");
        banditTypes.add("bandit_lowlife");
        banditTypes.add("bandit_lowlife");
        banditTypes.add("bandit_lowlife");
        banditTypes.add("bandit_lowlife");
        banditTypes.add("bandit_poacher");
        banditTypes.add("bandit_poacher");
        banditTypes.add("bandit_poacher");
        banditTypes.add("bandit_thug");
        banditTypes.add("bandit_thug");
        banditTypes.add("wild_dog");
        banditTypes.add("wild_dog");
        
        // Each draw removes its entry, so the odds shift after every pick; for example, after one
        // lowlife is drawn the next is 4 in 11. A count between 2 and 4 never empties the
        // twelve-entry pool.
        int sidekicks = Utils.randInt(2, 4);
        for (int x = 0; x < sidekicks; x++) 
        {
            String type = Utils.randomItemAndRemove(banditTypes);
            // position, monster and bandit are reused from the boss step; minions get no entity
            // id, name or death effect.
            position = tileSelectionService.selectSpawnTile(map, roomArea, 4);
            monster = MonsterBank.instance.get(type);
            
            bandit = new PlacedMonster(monster, room, roomArea, position, true);
            room.monsters.add(bandit);
            map.markOccupied(monster, position);
        }
        
        // Runs once after all monsters are added, so the buffer covers the boss and every minion
        // in room.monsters.
        map.reserveAdjacentBuffer(room.monsters);
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(14, 20);
    }
    
    // NOTE: Backwards compatability
    @SuppressWarnings("deprecation")
    private void readObject(ObjectInputStream in) throws ClassNotFoundException , IOException
    {
        in.defaultReadObject();
        
        // Fills banditNameText from the plain banditName when the serialized form carried none.
        if (this.banditNameText == null)
        {
            this.banditNameText = LocalizableText.getCompatible(this.banditName);
        }
    }
  //@formatter:on
}
