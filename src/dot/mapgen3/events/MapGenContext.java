/*
 * Holds the mutable working state of one map while it is generated: per-tile grids indexed [x][y],
 * plus lists of placed doors, rooms, features, monsters and other entries. Placement methods write
 * reservation codes into tileReservation and set isBlocked, isOccupied, isIndoors and the style
 * grids. Query methods read those same grids to accept or pick tiles for spawns, features and room
 * contents. resize must run before any tile call, and the constructor runs it first. Many checks
 * compare reservation codes by size, so a lower code means a freer tile.
 */
package dot.mapgen3.events;

import dot.data.monsters.Monster;
import dot.data.sounds.MusicPackage;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapprocess.CustomTimeBasedProcess;
import dot.render.floors.FloorTexture;
import dot.render.walls.WallTexture;
import dot.services.npcslot.NpcSlot;
import dot.tilemap.FloorStyle;
import dot.tilemap.SpawnableMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The public fields are read and written directly by the generator, so every method here sees the
 * same arrays and lists.
 */
public class MapGenContext implements SpawnableMap, Serializable {

    private static final long serialVersionUID = -8491295239625789413L;
    
    /*
     * Wall References
     * 0 = nothing
     * 1 = gap
     * 2 = pit
     * 3 = wall
     */
    
    public transient ArrayList<RoomDecorator> requestedQuestRooms;
    /**
     * Transient fields are skipped by Java serialization and come back null after deserialization,
     * because the constructor does not run then. Only the constructor allocates these lists.
     */
    public transient ArrayList<MapRoom> unplacedRooms;
    public transient ArrayList<CustomTimeBasedProcess> timeBasedProcesses;
    public transient ArrayList<NpcSlot> requestedNpcs;
    public int width;
    public int height;
    public boolean requiresUpstairs;
    public boolean requiresDownStairs;
    public int lightLevel = 20;
    public boolean
            
        isOutSide;
    
    /**
     * resize reads this when it allocates the grids. The constructor calls resize before this can
     * be set, so a new context keeps style 0 everywhere until defaultFloor or defaultWall is set
     * and resize is called again.
     */
    public transient FloorTexture defaultFloor;
    
    public transient WallTexture defaultWall;
    
    public String eventReference;
    public String mapKey;
    
    // x by y
    public boolean[][] isDeadForest;
    /**
     * Holds one code per tile. None means free. Writers here also use Buffer, Reserved and Wall,
     * plus raw codes 2 and 3. Several checks compare codes by size: isValidPlacement rejects codes
     * above 0 or 1, and reserveAdjacentBuffer only overwrites codes below 1.
     */
    public byte[][] tileReservation;
    public boolean[][] blocksVision;
    /**
     * Separate from tileReservation. Walls and pits set both grids, and clearWalls clears this one
     * across its whole range.
     */
    public boolean[][] isBlocked;
    public boolean[][] isIndoors;
    public boolean[][] isExplored;
    /**
     * Set only by markOccupied, over a monster's full footprint. No method here clears it.
     */
    public boolean[][] isOccupied;
    
    public transient ArrayList<PlacedItem> placedFeatures;
    public transient ArrayList<PlacedMonster> placedMonsters;
    public transient ArrayList<PlacedShop> placedShops;
    public transient ArrayList<PlacedEntity> placedEntities;
    public transient ArrayList<PlacedDoor> doors;
    /**
     * Filled by addEmptyDoors, separate from doors. No method here reads it.
     */
    public transient ArrayList<PlacedDoor> emptyDoors;
    public transient ArrayList<MapRoom> rooms;
    public transient ArrayList<MapRoom> hallways;
    
    public MapArea startArea;
    public MapPosition oneTimeStartPosition;
    public String owningAlignment;
    /**
     * Like isDeadForest, this grid is not allocated by resize.
     */
    public boolean[][] flag;
    public MapArea reserveBuildingSpace;
    public transient int maxQuests;
    public transient MusicPackage musicPackage;
    /**
     * Not allocated by resize.
     */
    public transient byte[][] heightMap;
    public transient String dungeonFloorKey;
    public transient DungeonContext dungeonContext;
    public transient ArrayList<ConditionalImmediateEffect> entryEffects;
    
    /**
     * Holds style ids per tile. setFloorStyle and addRoomFloors also reset floorSubStyle to 0
     * wherever they write this grid.
     */
    public byte[][] floorStyle;
    public byte[][] floorSubStyle;
    public byte[][] wallStyle;
    
    public boolean blockQuestRooms;
    public transient ArrayList<String> executedMapEvents;
    
    /**
     * Wraps each position in a new PlacedDoor. Tiles are not reserved or unblocked, so carving the
     * doorway is up to the caller.
     */
    public void addDoors(ArrayList<MapPosition> newDoors ){
        for ( MapPosition newDoor : newDoors ){
            this.doors.add( new PlacedDoor( newDoor ) );
        }
    }

    /**
     * Same as addDoors, but the doors go to the emptyDoors list.
     */
    public void addEmptyDoors(ArrayList<MapPosition> newDoors ){
        for ( MapPosition newDoor : newDoors ){
            this.emptyDoors.add( new PlacedDoor( newDoor ) );
        }
    }

    public void addDoor( MapPosition door ){
        this.doors.add( new PlacedDoor( door ) );
    }

    /**
     * resize runs before the lists exist; it only touches the arrays, so this order is fine. Each
     * context gets a fresh random mapKey from Utils.randomId.
     */
    public MapGenContext( int width , int height ){
        this.resize( width, height);
        this.placedFeatures = new ArrayList<>();
        this.requestedNpcs = new ArrayList<>();
        this.requestedQuestRooms = new ArrayList<>();
        this.placedMonsters = new ArrayList<>();
        this.placedShops = new ArrayList<>();
        this.placedEntities = new ArrayList<>();
        this.rooms = new ArrayList<>();
        this.hallways = new ArrayList<>();
        this.doors = new ArrayList<>();
        this.unplacedRooms = new ArrayList<>();
        this.emptyDoors = new ArrayList<>();
        this.timeBasedProcesses = new ArrayList<>();
        this.executedMapEvents = new ArrayList<>();
        this.mapKey = Utils.randomId();
    }

    /**
     * Allocates every core grid anew at the given size, which drops all reservations, blocking,
     * occupancy and styles. Placed lists are kept, so entries placed before a resize can point at
     * coordinates that no longer fit.
     */
    public void resize( int width , int height ){
        this.width = width;
        this.height = height;
        this.tileReservation = new byte[ width ][ height ];
        this.isBlocked = new boolean[ width ][ height ];
        blocksVision = new boolean[ width ][ height ];
        this.floorStyle = new byte[ width ][ height ];
        this.floorSubStyle = new byte[ width ][ height ];
        this.wallStyle = new byte[ width ][ height ]; 
        this.isIndoors = new boolean[ width ][ height ];
        this.isOccupied = new boolean[ width ][ height ];
        this.isExplored = new boolean[ width ][ height ];
        
        // Fills the floor with the default texture id so unstyled tiles still render something.
        // When defaultFloor is null, the grid keeps Java's zero default.
        if ( this.defaultFloor != null ){
            for ( int _x = 0 ; _x < this.width ; _x++ ){
                for ( int _y = 0 ; _y < this.height ; _y++ ){
                    floorStyle[ _x ][ _y ] = this.defaultFloor.id;
                }
            }
        }
        
        if ( this.defaultWall != null ){
            for ( int _x = 0 ; _x < this.width ; _x++ ){
                for ( int _y = 0 ; _y < this.height ; _y++ ){
                    wallStyle[ _x ][ _y ] = this.defaultWall.id;
                }
            }
        }
        
    }

    /**
     * Adds the monster without checking the tile. The effect is the same as addMonster.
     */
    public void tryAdd( PlacedMonster placedMonster ){
        this.placedMonsters.add( placedMonster );
        this.markOccupied( placedMonster.monster , placedMonster.position.x , placedMonster.position.y );
    }

    /**
     * Builds a PlacedMonster at (x,y), passing null and true for its other arguments, then records
     * its footprint. No validity check is made, so callers should test the spot first.
     */
    public PlacedMonster tryAdd( Monster monster , int x , int y ){
        PlacedMonster placed = new PlacedMonster( monster , null , new MapPosition( x , y ) , true );
        this.placedMonsters.add( placed );
        this.markOccupied( monster , x , y );
        return placed;
    }

    /**
     * Only the origin tile is tested. If (x,y) is free, the whole footprint is marked Reserved,
     * overwriting any code the other footprint tiles already had.
     */
    public void tryAdd(PlaceableFeature placeableFeature , int x , int y ){
        if (this.tileReservation[ x ][ y ] != ReserveTileType.None ){
            return;
        }
        this.placedFeatures.add( new PlacedItem(placeableFeature , x , y) );
        this.reserveArea( placeableFeature.feature, x , y );
    }

    /**
     * Same as the PlaceableFeature overload, but wraps the bare Feature first.
     */
    public void tryAdd( Feature feature , int x , int y ){
        if (this.tileReservation[ x ][ y ] != ReserveTileType.None ){
            return;
        }
        this.placedFeatures.add( new PlacedItem(new PlaceableFeature( feature ) , x , y) );
        this.reserveArea( feature, x , y );
    }

    public void markOccupied( Monster monster, MapPosition position ){
        this.markOccupied( monster, position.x, position.y );
    }

    /**
     * Marks a size.width by size.height block from (x,y) as occupied and as Buffer. There is no
     * bounds check, so a footprint that crosses the map edge throws
     * ArrayIndexOutOfBoundsException.
     */
    public void markOccupied( Monster monster, int x, int y ){
        for ( int xC = 0 ; xC < monster.size.width ; xC++ ){
            for ( int yC = 0 ; yC < monster.size.height ; yC++ ){
                this.isOccupied[ x+xC ][y+yC] = true;
                this.tileReservation[ x+xC ][y+yC] = ReserveTileType.Buffer;
            }
        }
    }

    /**
     * Writes the given code over the whole rectangle, whatever was there before. Bounds are not
     * clipped.
     */
    public void reserveArea( int x , int y , int width , int height , byte type ){
        for ( int xC = 0 ; xC < width ; xC++ ){
            for ( int yC = 0 ; yC < height ; yC++ ){
                this.tileReservation[ x+xC ][y+yC] = type;
            }
        }
    }

    /**
     * Unlike the tryAdd overloads, this reserves the footprint without checking anything first.
     */
    public void reserveArea( Feature feature , int x , int y ){
        for ( int xC = 0 ; xC < feature.width ; xC++ ){
            for ( int yC = 0 ; yC < feature.height ; yC++ ){
                this.tileReservation[ x + xC ][ y+yC ] = ReserveTileType.Reserved;
            }
        }
    }

    public void reserveAdjacentBuffer( Collection<PlacedMonster> monsters ){
        monsters.forEach( this::reserveAdjacentBuffer );
    }

    /**
     * Marks the four one-tile strips that touch the monster's sides as Buffer, leaving out the
     * corners. Example: a 2x2 monster at (5,5) marks (4,5),(4,6), (5,4),(6,4), (7,5),(7,6) and
     * (5,7),(6,7), but never (4,4). Each strip is skipped if it lies outside the map.
     */
    public void reserveAdjacentBuffer( PlacedMonster placedMonster ){
        MapPosition position = placedMonster.position;
        MapSize size = placedMonster.monster.size;
        int xStart = position.x - 1;
        int yStart = position.y - 1;
        int xEnd = position.x + size.width;
        int yEnd = position.y + size.height;
        byte reservation;
        if ( xStart >= 0 ){
            for ( int yC = 0 ; yC < size.height ; yC++ ){
                reservation = this.tileReservation[ xStart ][ position.y + yC ]; 
                // Only tiles with a code below 1 are turned into Buffer, so reserved, wall or pit
                // tiles keep their code.
                if ( reservation < 1 ){
                    this.tileReservation[ xStart ][ position.y + yC ] = ReserveTileType.Buffer;
                }
            }
        }
        if ( yStart >= 0 ){
            for ( int xC = 0 ; xC < size.width ; xC++ ){
                reservation = this.tileReservation[ position.x + xC ][ yStart ]; 
                if ( reservation < 1 ){
                    this.tileReservation[ position.x + xC ][ yStart ] = ReserveTileType.Buffer;
                }
            }
        }
        if ( xEnd < width ){
            for ( int yC = 0 ; yC < size.height ; yC++ ){
                reservation = this.tileReservation[ xEnd ][ position.y + yC ]; 
                if ( reservation < 1 ){
                    this.tileReservation[ xEnd ][ position.y + yC ] = ReserveTileType.Buffer;
                }
            }
        }
        if ( yEnd < height ){
            for ( int xC = 0 ; xC < size.width ; xC++ ){
                reservation = this.tileReservation[ position.x + xC ][ yEnd ]; 
                if ( reservation < 1 ){
                    this.tileReservation[ position.x + xC ][ yEnd ] = ReserveTileType.Buffer;
                }
            }
        }
    }

    @Deprecated
    public MapPosition randomValidSpawnLocation(){
        return this.randomValidSpawnLocation( new MapArea( 0 , 0 , width , height ) );
    }

    /**
     * Samples up to 200 random map tiles, but the value returned comes from the prime-stride scan
     * of the area.
     */
    @Deprecated
    public MapPosition randomValidSpawnLocation( MapArea area ){
        int maxAttempts = 200;
        int attempts = 0;
        MapPosition position;
        do{
            position = new MapPosition( Math.floor( Utils.randDouble() * (double)this.width ) , Math.floor( Utils.randDouble() * (double)this.height ) );
            attempts++;
        }while( attempts <= maxAttempts && this.isBlocked[ position.x ][ position.y] );
        return this.randomValidSpawnLocationPrimes( area );
    }

    @Deprecated
    private MapPosition randomValidSpawnLocationRandom( MapArea area ){
        MapPosition newPosition = area.randomPositionCorrect();
        int attempts = 0;
        int maxAttempts = 100;
        while ( !this.isValidSpawn( newPosition.x , newPosition.y ) ){
            attempts++;
            newPosition = area.randomPositionCorrect();
            if ( attempts > maxAttempts ){
                return null;
            }
        }
        return newPosition;
    }

    /**
     * Big primes can be used to traverse a range of objects.
     * Pick a random start position. pick a random prime.
     * Traverse the pick from the herd, if it is bigger than the herd, cyclically loop around.
     */
    @Deprecated
    private MapPosition randomValidSpawnLocationPrimes( MapArea area ){
        int width = area.size.width;
        int height = area.size.height;
        int largestSide = Math.max( width , height );
        int xSize = largestSide;
        int ySize = largestSide + 1 ;
        int xCo = Utils.randInt( 0 , xSize );
        int yCo = Utils.randInt( 0 , ySize );
        int maxAttempts = xSize * ySize;
        int shiftAmount = Utils.getBelowPrime( xSize );
        // Steps the stride down until its gcd with xSize*ySize is 1, or until it reaches 1.
        // Without this, the walk could cycle through only part of the grid.
        while ( shiftAmount > 1 && BigInteger.valueOf( shiftAmount ).gcd( BigInteger.valueOf( (long) xSize * ySize ) ).intValue() != 1 ){
            shiftAmount--;
        }

        int attempts = 0;
        // Runs maxAttempts+1 checks, so one full cycle is covered, and returns null when no cell
        // is both a valid spawn and inside the area.
        while( attempts <= maxAttempts ){
            int x = area.position.x + xCo;
            int y = area.position.y + yCo;
            if ( this.isValidSpawn( x , y ) && area.contains( x , y ) ){
                return new MapPosition( x, y );
            }
            xCo += shiftAmount;
            xCo = xCo % xSize;
            yCo += shiftAmount;
            yCo = yCo % ySize;
            attempts++;
        }
        return null;
    }

    /**
     * Checks coverage of the stride walk for sizes 28 to 499. Any '.' printed marks a cell the
     * walk never visited, so a silent run means full coverage.
     */
    public static void main( String[] args ){
        // temp stuff for testing prime location randomness
        int xTrack = 1;
        int yTrack = 1;
        for ( int st = 28 ; st < 500 ; st++ ){
            int size = st;
            int size2 = size + 1;
            boolean[][] grid = new boolean[ size ][ size2 ];
            int xShift = Utils.getBelowPrime( size );

            for (int x = 0 ; x < ( size ) * ( size2 ) ; x++){
                grid[xTrack][yTrack] = true;
                xTrack += xShift;
                xTrack %= size;
                yTrack += xShift;
                yTrack %= size2;
            }

            for ( int y = 0 ; y < size2 ; y++ ){
                for ( int x = 0 ; x < size ; x++ ){
                    if ( grid[x][y] == false ){
                        System.out.print(".");
                    }
                }
            }

        }
    }

    @Deprecated
    public MapPosition randomValidRoomSpot(){
        if ( this.hallways.isEmpty() && this.rooms.isEmpty() ){
            return this.randomValidSpot();
        }
        ArrayList<MapRoom> allRooms = new ArrayList<>(this.rooms);
        allRooms.addAll( this.hallways );
        MapRoom selected = Utils.randomItem( allRooms );
        if ( selected == null ){
            return this.randomValidSpot();
        }
        return this.randomValidSpot( selected.mapArea() );
    }

    public MapPosition randomValidSpot() {
        return this.randomValidSpot(getArea());
    }

    public MapArea getArea(){
        return new MapArea(0,0,this.width,this.height);
    }

    @Deprecated
    public MapPosition randomValidSpot( MapArea area ){
        int attempts = 0;
        int xCo;
        int yCo;
        do{
            xCo = area.position.x + (int) Math.floor(Utils.randDouble() * area.size.width );
            yCo = area.position.y + (int) Math.floor(Utils.randDouble() * area.size.height );
            attempts++;
            if ( attempts > 100 ){
                return null;
            }
        }while( this.invalidCreatureSpawn( xCo , yCo ) );
        return new MapPosition( xCo , yCo );
    }

    public boolean isInBounds( int x , int y ) {
        if (x < 0) {

            return false;
        }

        if (y < 0) {

            return false;
        }

        if (x >= this.width) {

            return false;
        }

        if (y >= this.height) {

            return false;
        }

        return true;
    }

    @Override
    public int getWidth(){
        return this.width;
    }

    @Override
    public int getHeight(){
        return this.height;
    }

    @Override
    public boolean isValidSpawn( int x, int y ){
        if ( !this.isInBounds( x , y  ) ){
            return false;
        }
        if ( this.isBlocked[ x ][ y  ] ){
            return false;
        }
        if ( this.isOccupied[ x ][ y  ] ){
            return false;
        }
        if ( this.tileReservation[ x ][ y ] != ReserveTileType.None ){
            return false;
        }
        return true;
    }

    @Override
    public boolean isValidSpawn( int x , int y , byte reservationLevel ){
        if ( !this.isInBounds( x , y  ) ){
            return false;
        }
        if ( this.isBlocked[ x ][ y  ] ){
            return false;
        }
        if ( this.isOccupied[ x ][ y  ] ){
            return false;
        }
        if ( this.tileReservation[ x ][ y ] > reservationLevel ){
            return false;
        }
        return true;
    }

    /**
     * Looser than isValidSpawn. Buffer and other codes pass, and only Reserved and Wall codes
     * reject the tile, besides bounds, blocking and occupancy.
     */
    public boolean invalidCreatureSpawn( int x , int y ){
        if ( !this.isInBounds( x , y  ) ){
            return true;
        }
        if ( this.isBlocked[ x ][ y  ] ){
            return true;
        }
        if ( this.isOccupied[ x ][ y  ] ){
            return true;
        }
        if ( this.tileReservation[ x ][ y ] == ReserveTileType.Reserved ){
            return true;
        }
        if ( this.tileReservation[ x ][ y ] == ReserveTileType.Wall ){
            return true;
        }
        return false;
    }

    /**
     * True if any tile of the footprint anchored at (x,y) fails the single-tile test, so the whole
     * creature must fit.
     */
    private boolean invalidCreatureSpawn( int x , int y , MapSize mapSize ){
        for ( int xPos = 0 ; xPos < mapSize.width ; xPos++ ){
            for ( int yPos = 0 ; yPos < mapSize.height ; yPos++ ){
                if ( this.invalidCreatureSpawn( x + xPos , y + yPos ) ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the (2*distance+1) square around (x,y). For example, distance 1 checks 9 tiles. There
     * is no bounds check, so callers must keep the square inside the map.
     */
    public boolean isReservedTileInArea( int x , int y , int distance ){
        for ( int yc = -distance ; yc <= distance  ; yc++ ){
            for ( int xc = -distance ; xc <= distance  ; xc++ ){
                if ( this.tileReservation[ x + xc ][ y + yc ] == ReserveTileType.Reserved ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the footprint to None rather than to what was there before the feature was placed, so
     * overlapping reservations from other placements are also cleared.
     */
    public void removeFeature( PlacedItem placedFeature ){
        int x = placedFeature.position.x;
        int y = placedFeature.position.y;
        Placeable feature = placedFeature.item;
        for ( int xC = 0 ; xC < feature.width ; xC++ ){
            for ( int yC = 0 ; yC < feature.height ; yC++ ){
                this.tileReservation[ x+xC ][y+yC] = ReserveTileType.None;
            }
        }
        this.placedFeatures.remove( placedFeature );
    }

    /**
     * With checkBuffer set, footprint tiles must have code 0; without it, code 1 is also allowed.
     * Footprint tiles must also be unblocked. Tiles in the surrounding buffer ring only fail above
     * code 1. Nothing is clipped, so the ring and footprint must lie inside the map.
     */
    private boolean isValidPlacement( MapSize mapSize , int posX, int posY, PlacementBuffer buffer, boolean checkBuffer ) {
        byte minCheck = 0;
        if (!checkBuffer) {
            minCheck = 1;
        }
        int xPos;
        int yPos;
        for (int x = -buffer.west; x < mapSize.width + buffer.east; x++) {
            xPos = posX + x;
            for (int y = -buffer.north; y < mapSize.height + buffer.south; y++) {
                yPos = posY + y;
                if (x >= 0 && x < mapSize.width && y >= 0 && y < mapSize.height) {
                    if (this.tileReservation[xPos][yPos] > minCheck || isBlocked[xPos][yPos]) {
                        return false;
                    }
                } else {
                    if (this.tileReservation[xPos][yPos] > 1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Counts of possible origins: with a room 10 tall and an object 3 tall, maxY is 8. The scan
     * starts at a random row and column, runs to the end, then wraps from row 0 through startY.
     * The result is shifted from room-relative to map coordinates. It returns null when the object
     * is larger than the room by more than one tile or no spot passes.
     */
    public MapPosition getValidSpot(MapRoom room, MapSize mapSize, boolean checkBuffer) {
        int maxY = room.size.height - mapSize.height + 1;
        int minY = 0;
        if (maxY < minY) {
            return null;
        }
        int maxX = room.size.width - mapSize.width + 1;
        int minX = 0;
        if (maxX < minX) {
            return null;
        }
        int startY = Utils.randInt(minY, maxY);
        int startX = Utils.randInt(minX, maxX);
        int realStartX;
        for (int y = startY; y < maxY; y++) {
            realStartX = 0;
            if (y == startY) {
                realStartX = startX;
            }
            for (int x = realStartX; x < maxX; x++) {
                if (this.isValidPlacement(mapSize, x + (int) room.position.x, y + (int) room.position.y, PlacementBuffer.None, checkBuffer)) {
                    return new MapPosition(x, y).shift(room.position);
                }
            }
        }
        // The wrap pass rescans the whole start row, including the columns before startX that the
        // first pass skipped.
        for (int y = 0; y <= startY; y++) {
            for (int x = 0; x < maxX; x++) {
                if (this.isValidPlacement(mapSize, x + (int) room.position.x, y + (int) room.position.y, PlacementBuffer.None, checkBuffer)) {
                    return new MapPosition(x, y).shift(room.position);
                }
            }
        }
        return null;
    }

    /**
     * Clips the rectangle to the map. Example: start_x -2 with width 5 becomes start_x 0 with
     * width 3. Inside the range, only code 3 is reset to 0, but every tile is unblocked, including
     * pits.
     */
    public void clearWalls( int start_x , int start_y , int width , int height ){
        byte zero = (byte) 0;
        byte three = (byte) 3;
        if ( start_x < 0 ){
            width = width + start_x;
            start_x = 0;
        }
        if ( start_y < 0 ){
            height = height + start_y;
            start_y = 0;
        }
        if ( start_x + width > this.width ){
            width = this.width - start_x;
        }
        if ( start_y + height > this.height ){
            height = this.height - start_y;
        }
        for ( int x = start_x ; x < start_x + width ; x++ ){
            for ( int y = start_y ; y < start_y + height ; y++ ){
                if ( this.tileReservation[ x ][ y ] == three ){
                    this.tileReservation[ x ][ y ] = zero;
                }
                this.isBlocked[ x ][ y ] = false;
            }
        }
    }

    /**
     * Acts only on unreserved tiles. It writes pit code 2, blocks the tile and sets its floor
     * style.
     */
    public void setPit( int _x , int _y , byte floorStyle ){
        if ( this.tileReservation[ _x ][ _y ] != ReserveTileType.None ){
            return;
        }
        this.tileReservation[ _x ][ _y ] = (byte) 2;
        this.isBlocked[ _x ][ _y ] = true;
        this.floorStyle[ _x ][ _y ] = floorStyle;
    }

    /**
     * Overwrites any existing code, unlike setWall.
     */
    public void setWallForced( int _x , int _y ){
        this.tileReservation[ _x ][ _y ] = (byte) 3;
        this.isBlocked[ _x ][ _y ] = true;
    }

    public void setWall( int _x , int _y ){
        if ( this.tileReservation[ _x ][ _y ] != ReserveTileType.None ){
            return;
        }
        
        this.setWallForced( _x , _y );
    }

    /**
     * Walls the rectangle's outline only. Example: (0,0,4,3) walls rows y=0 and y=2 for x=0..3,
     * then (0,1) and (3,1). Tiles that are already reserved are left alone.
     */
    public void setOuterWall( int x , int y , int width , int height ){
        int xEnd = x+width-1;
        int yEnd = y+height-1;
        for ( int _x = x ; _x <= xEnd ; _x++ ){
            this.setWall( _x , y );
            this.setWall( _x , yEnd );
        }
        for ( int _y = y+1 ; _y < yEnd ; _y++ ){
            this.setWall( x , _y );
            this.setWall( xEnd , _y );
        }
    }

    /**
     * Fills the whole area, not just its outline, and skips reserved tiles.
     */
    public void setWall( MapArea mapArea ){
        this.setWall(mapArea.x1(), mapArea.y1(), mapArea.size.width, mapArea.size.height);
    }

    public void setPit(int x, int y, int width, int height, byte floorStyle) {
        for (int _x = x; _x < x + width; _x++) {
            for (int _y = y; _y < y + height; _y++) {
                this.setPit(_x, _y, floorStyle);
            }
        }
    }

    public void setWall( int x , int y , int width , int height ){
        for ( int _x = x ; _x < x + width ; _x++ ){
            for ( int _y = y ; _y < y + height ; _y++ ){
                this.setWall( _x , _y );
            }
        }
    }

    public void setFloorStyle( MapArea area , FloorStyle tile ){
        this.setFloorStyle( area.position.x , area.position.y , area.size.width , area.size.height , tile.value );
    }

    /**
     * Clipping works as in clearWalls, so out-of-range parts of the rectangle are dropped rather
     * than throwing.
     */
    public void setFloorStyle( int start_x , int start_y , int width , int height , byte styleId ){
        if ( start_x < 0 ){
            width = width + start_x;
            start_x = 0;
        }
        if ( start_y < 0 ){
            height = height + start_y;
            start_y = 0;
        }
        if ( start_x + width > this.width ){
            width = this.width - start_x;
        }
        if ( start_y + height > this.height ){
            height = this.height - start_y;
        }
        for ( int x = start_x ; x < start_x + width ; x++ ){
            for ( int y = start_y ; y < start_y + height ; y++ ){
                this.floorStyle[ x ][ y ] = styleId;
                //ToDo: Should substyle reset? does this get set out of bounds?
                this.floorSubStyle[ x ][ y ] = 0;
            }
        }
    }

    /**
     * Clips like setFloorStyle and writes only the wall style grid; reservation and blocking are
     * untouched.
     */
    public void setWallStyle( int start_x , int start_y , int width , int height, byte styleId ){
        if ( start_x < 0 ){
            width = width + start_x;
            start_x = 0;
        }
        if ( start_y < 0 ){
            height = height + start_y;
            start_y = 0;
        }
        if ( start_x + width > this.width ){
            width = this.width - start_x;
        }
        if ( start_y + height > this.height ){
            height = this.height - start_y;
        }
        for ( int x = start_x ; x < start_x + width ; x++ ){
            for ( int y = start_y ; y < start_y + height ; y++ ){
                this.wallStyle[ x ][ y ] = styleId;
            }
        }
    }

    /**
     * Clips like setFloorStyle and sets the indoor flag on every tile in range.
     */
    public void setIndoorState( int start_x , int start_y , int width , int height , boolean indoors ){
        if ( start_x < 0 ){
            width = width + start_x;
            start_x = 0;
        }
        if ( start_y < 0 ){
            height = height + start_y;
            start_y = 0;
        }
        if ( start_x + width > this.width ){
            width = this.width - start_x;
        }
        if ( start_y + height > this.height ){
            height = this.height - start_y;
        }
        for ( int x = start_x ; x < start_x + width ; x++ ){
            for ( int y = start_y ; y < start_y + height ; y++ ){
                this.isIndoors[ x ][ y ] = indoors;
            }
        }
    }

    public void removeOverlappingFeatures( ArrayList<MapRoom> rooms, int padding ) {
        this.removeOverlappingFeatures( rooms, padding , true );
    }

    public void removeOverlappingFeatures( MapRoom room, int padding, boolean insideOnly ) {
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add( room );
        this.removeOverlappingFeatures( rooms, padding, insideOnly );
    }

    /**
     * Matches are first collected and then removed, so placedFeatures is not changed while it is
     * being iterated. A room only counts when insideOnly is false or the room is not outside. The
     * overlap test uses the feature's origin and the room grown by padding. A feature matched by
     * several rooms is listed more than once; removing it again just clears its tiles again.
     */
    public void removeOverlappingFeatures( ArrayList<MapRoom> rooms, int padding , boolean insideOnly ) {
        ArrayList<PlacedItem> placedFeatures = this.placedFeatures;
        MapRoom roomWidthPadding;
        ArrayList<PlacedItem> toRemove = new ArrayList<>();
        for ( MapRoom room : rooms ) {
            if ( !( insideOnly && room.isOutside ) ){
                roomWidthPadding = room.expand( padding );
                for ( PlacedItem feature : placedFeatures ) {
                    if ( roomWidthPadding.intersects( feature.position ) ) {
                        toRemove.add( feature );
                    }
                }
            }
        }
        for ( PlacedItem remove : toRemove ) {
            this.removeFeature( remove );
        }
    }

    /**
     * Walls and blocks each free tile in the area. It does not mark tiles indoors, unlike
     * tryAddWall, and there is no bounds clipping.
     */
    public void tryAddWalls( MapArea area  ){
        int xCo;
        int yCo;
        for ( int x = area.x1() ; x < area.x2() ; x++ ){
            xCo = x;
            for ( int y = area.y1() ; y < area.y2() ; y++ ){
                yCo = y;
                if (this.tileReservation[ xCo ][ yCo ] == ReserveTileType.None ){
                    this.tileReservation[ xCo ][ yCo ] = ReserveTileType.Wall;
                    this.isBlocked[ xCo ][ yCo ] = true;
                }
            }
        }
    }

    /**
     * Forced: overwrites any reservation, and also marks the tile indoors.
     */
    public void addWall( int xCo, int yCo){
        this.tileReservation[ xCo ][ yCo ] = ReserveTileType.Wall;
        this.isIndoors[ xCo ][ yCo ] = true;
        this.isBlocked[ xCo ][ yCo ] = true;
    }

    /**
     * Acts only on free tiles. It sets the wall code, the indoor flag, blocking and the given wall
     * style.
     */
    public void tryAddWall( int xCo, int yCo, byte style){
        if (this.tileReservation[ xCo ][ yCo ] != ReserveTileType.None ){
            return;
        }
        this.tileReservation[ xCo ][ yCo ] = ReserveTileType.Wall;
        this.isIndoors[ xCo ][ yCo ] = true;
        this.isBlocked[ xCo ][ yCo ] = true;
        this.wallStyle[ xCo ][ yCo ] = style;
    }

    public void tryAddWall( int xCo , int yCo ){
        if (this.tileReservation[ xCo ][ yCo ] != ReserveTileType.None ){
            return;
        }
        this.tileReservation[ xCo ][ yCo ] = ReserveTileType.Wall;
        this.isIndoors[ xCo ][ yCo ] = true;
        this.isBlocked[ xCo ][ yCo ] = true;
    }

    /**
     * Wall offsets are relative to the area's top-left. Out-of-map tiles are skipped using the
     * array sizes, and reserved tiles are skipped too.
     */
    public void tryAddWalls( MapArea room, ArrayList<MapPosition> wallTiles ){
        int xRoom = room.x1();
        int yRoom = room.y1();
        int xCo;
        int yCo;
        for ( MapPosition wallTile : wallTiles ){
            xCo = xRoom + wallTile.x;
            yCo = yRoom + wallTile.y;
            if ( xCo < 0 || yCo < 0 || xCo >= this.tileReservation.length || yCo >= this.tileReservation[ 0 ].length ){
                continue;
            }
            if (this.tileReservation[ xCo ][ yCo ] != ReserveTileType.None ){
                continue;
            }
            this.tileReservation[ xCo ][ yCo ] = ReserveTileType.Wall;
            this.isIndoors[ xCo ][ yCo ] = true;
            this.isBlocked[ xCo ][ yCo ] = true;
        }
    }

    /**
     * Same as the MapArea overload, using the room's top-left as origin.
     */
    public void tryAddWalls( MapRoom room, ArrayList<MapPosition> wallTiles ){
        int xRoom = (int) room.x1();
        int yRoom = (int) room.y1();
        int xCo;
        int yCo;
        for ( MapPosition wallTile : wallTiles ){
            xCo = xRoom + wallTile.x;
            yCo = yRoom + wallTile.y;
            if ( xCo < 0 || yCo < 0 || xCo >= this.tileReservation.length || yCo >= this.tileReservation[ 0 ].length ){
                continue;
            }
            if (this.tileReservation[ xCo ][ yCo ] != ReserveTileType.None ){
                continue;
            }
            this.tileReservation[ xCo ][ yCo ] = ReserveTileType.Wall;
            this.isIndoors[ xCo ][ yCo ] = true;
            this.isBlocked[ xCo ][ yCo ] = true;
        }
    }

    public void addMonster( PlacedMonster placedMonster ){
        this.placedMonsters.add( placedMonster );
        this.markOccupied( placedMonster.monster , placedMonster.position.x , placedMonster.position.y );
    }

    public boolean isWall( int x, int y ){
        if ( this.tileReservation[ x ][ y ] == ReserveTileType.Wall ){
            return true;
        }
        return false;
    }

    public void clearWalls( MapArea area ){
        this.clearWalls( area.x1() , area.y1() , area.size.width , area.size.height );
    }

    /**
     * Returns every tile in the area whose code is None. Blocking and occupancy are not checked.
     */
    public ArrayList<MapPosition> getValidSpawnSpots( MapArea mapArea ){
        ArrayList<MapPosition> validSpots = new ArrayList<>();
        for ( int x = mapArea.x1() ; x < mapArea.x2() ; x++ ){
            for ( int y = mapArea.y1() ; y < mapArea.y2() ; y++ ){
                if ( this.tileReservation[ x ][ y ] == ReserveTileType.None ){
                    validSpots.add( new MapPosition( x , y ) );
                }
            }
        }
        return validSpots;
    }

    /**
     * Each row of walls is {dx, dy, style}, relative to the room's top-left. Tiles outside the map
     * or the room, and tiles already reserved, are skipped.
     */
    public void addRoomWallsSafe( MapRoom room , int[][] walls  ){
        int xRoom = (int) room.x1();
        int yRoom = (int) room.y1();
        for ( int z = 0 ; z < walls.length ; z++ ){
            int[] wall = walls[ z ];
            int _x = xRoom + wall[ 0 ];
            int _y = yRoom + wall[ 1 ];
            byte wallStyle = (byte) wall[ 2 ];
            if (this.isInBounds( _x, _y ) && room.contains(_x, _y)) {
                if ( this.tileReservation[ _x ][ _y ]==ReserveTileType.None ){
                    this.tileReservation[ _x ][ _y ] = ReserveTileType.Wall;
                    this.isBlocked[ _x ][ _y ] = true;
                    this.wallStyle[ _x ][ _y ] = wallStyle;
                }
            }
        }
    }

    /**
     * Unlike addRoomWallsSafe, this overwrites any reservation and only skips tiles outside the
     * map.
     */
    public void addRoomWalls( MapRoom room , int[][] walls  ){
        int xRoom = (int) room.x1();
        int yRoom = (int) room.y1();
        for ( int z = 0 ; z < walls.length ; z++ ){
            int[] wall = walls[ z ];
            int _x = xRoom + wall[ 0 ];
            int _y = yRoom + wall[ 1 ];
            byte wallStyle = (byte) wall[ 2 ];
            if (this.isInBounds( _x, _y )) {
                this.tileReservation[ _x ][ _y ] = ReserveTileType.Wall;
                this.isBlocked[ _x ][ _y ] = true;
                this.wallStyle[ _x ][ _y ] = wallStyle;
            }
        }
    }

    /**
     * Rows are {dx, dy, style} from the room's top-left. Each written tile also has its sub-style
     * reset to 0.
     */
    public void addRoomFloors( MapRoom room , int[][] floors  ){
        int xRoom = (int) room.x1();
        int yRoom = (int) room.y1();
        for ( int z = 0 ; z < floors.length ; z++ ){
            int[] floor = floors[ z ];
            int _x = xRoom + floor[ 0 ];
            int _y = yRoom + floor[ 1 ];
            byte style = (byte) floor[ 2 ];
            if (this.isInBounds( _x, _y )) {
                this.floorStyle[ _x ][ _y ] = style;
                this.floorSubStyle[ _x ][ _y ] = 0;
            }
        }
    }

    /**
     * Checks only the four edge neighbours, and guards each neighbour so edge tiles never index
     * outside the map.
     */
    public boolean isWallAdjacent( int x, int y ) {
        if (x > 0) {
            if (this.isWall( x - 1, y )) {
                return true;
            }
        }
        if (x < (this.width - 1)) {
            if (this.isWall( x + 1, y )) {
                return true;
            }
        }
        if (y<(this.height-1)) {
            if (this.isWall( x, y + 1)) {
                return true;
            }
        }
        if (y > 0) {
            if (this.isWall( x, y - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tiles off the map count as blocked, so callers can probe neighbours without their own bounds
     * check.
     */
    public boolean isBlocked( int x , int y ){
        if ( !this.isInBounds( x , y  ) ){
            return true;
        }
        return this.isBlocked[ x ][ y ];
    }

    /**
     * There is no bounds check here, unlike isBlocked.
     */
    public boolean isReserved(int x, int y) {
        if (this.tileReservation[ x ][ y ] != ReserveTileType.None) {
            return true;
        }else{
            return false;
        }
    }
}
