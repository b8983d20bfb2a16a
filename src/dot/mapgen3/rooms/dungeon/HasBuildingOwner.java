/*
 * Lets a type report the entity id of its building's owner.
 */
package dot.mapgen3.rooms.dungeon;

public interface HasBuildingOwner {
	public int getBuildingOwnerEntityId();
}
