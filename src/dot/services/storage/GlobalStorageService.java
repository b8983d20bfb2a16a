/*
 * Keeps a list of item stacks that saveState writes to, and loadState reads back from, the global
 * data service under one fixed key. An empty list is stored by clearing that key rather than by
 * writing an empty list.
 */
package dot.services.storage;

import dot.GameContextService;
import dot.Saveable;
import dot.data.items.ItemStack;

import java.util.ArrayList;

// Item storage persisted through the global data service
public class GlobalStorageService implements Saveable {
    private final GameContextService service;
    public ArrayList<ItemStack> items;


    public GlobalStorageService(GameContextService service) {
        this.service = service;
        this.items = new ArrayList<>();
    }

    @Override
    public void saveState() {
        var dataService = this.service.globalDataService;
        // An empty list removes the key instead of storing an empty collection.
        if(this.items.isEmpty())
            dataService.clearData("global_storage_items");
        else
            dataService.setData("global_storage_items", this.items);
    }

    @Override
    public void loadState() {
        // The cast is unchecked, so the element type is not verified here. A null result is
        // replaced by a fresh empty list, so items is never left null by loading.
        var loadedItems = (ArrayList<ItemStack>)this.service.globalDataService.getData("global_storage_items", ArrayList.class);
        this.items = loadedItems != null ? loadedItems : new ArrayList<>();
    }

    /**
     * This only replaces the in-memory list; stored data is unchanged until saveState runs.
     */
    public void clear() {
        this.items = new ArrayList<>();
    }
}
