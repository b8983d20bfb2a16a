/*
 * Lets a type expose a shop key and have it replaced.
 */
package dot.mapgen3.rooms.dungeon;

public interface HasFactionShop {
    public String getShopKey();

    public void setShopKey(final String shopKey);

}
