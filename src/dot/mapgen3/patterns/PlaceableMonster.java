/*
 * Wraps a Monster for placement, sizing the footprint from monster.size and taking the key from
 * monster.key. The second constructor also stores a wander area, and neither constructor sets
 * dialogKey.
 */
package dot.mapgen3.patterns;

import dot.data.monsters.Monster;
import dot.mapgen3.Placeable;

import dalrovel.map.MapArea;

public class PlaceableMonster extends Placeable {

    public Monster monster;
    public MapArea wanderArea;
    public String dialogKey;

    public PlaceableMonster(Monster monster) {
        super(monster.size.width, monster.size.height, monster.key);
        this.monster = monster;
    }

    public PlaceableMonster(Monster monster, MapArea wanderArea) {
        super(monster.size.width, monster.size.height, monster.key);
        this.monster = monster;
        this.wanderArea = wanderArea;
    }
}
