/*
 * Reads a loot-table XML document and registers each entry as a LootTable in LootTableBank under
 * its key. The XML comes from the "modules/" folder when GameSettings.outsideLoad is set, and from
 * CacheLoadUtil otherwise. load picks the source, loadLootTables walks the tables, and
 * loadLootTable builds one table whose layers come from loadLootTableLayers. Each drop option gets
 * amount, attempt and item-selection ranges, resolved items, a weight and an optional reference to
 * another table. A reference is looked up while its table is built, so the lookup sees only tables
 * already put into the bank.
 */
package dot.loading.fileloader;

import dot.data.StatModifierTypes;
import dot.data.debug.GameSettings;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.loottable.LootTableDropOption;
import dot.data.loottable.LootTableLayer;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.loottables.LootTableDropOptionXml;
import dot.loading.xml.loottables.LootTableLayerXml;
import dot.loading.xml.loottables.LootTableXml;
import dot.loading.xml.loottables.LootTablesXml;

import dalrovel.StringUtils;

import java.util.ArrayList;

public class LootTablesFileLoader implements IFileLoader
{

    /**
     * Path of the XML relative to the module root; the no-argument constructor leaves it null.
     */
    private String file;

    public LootTablesFileLoader(String file)
    {
        this.file = file;
    }

    /**
     * Leaves file unset, which suits callers that hand already-parsed XML to loadLootTables or
     * loadLootTable instead of calling load.
     */
    public LootTablesFileLoader()
    {

    }

    @Override
    public String getFile()
    {
        return file;
    }

    @Override
    public void load()
    {

        LootTablesXml data = null;

        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + file, LootTablesXml.class);
        } else
        {
            data = CacheLoadUtil.loadXmlFile(file, LootTablesXml.class);
        }
        // The parsed document is passed on without a null check; loadLootTables reads its
        // loottables array directly.
        loadLootTables(data);
    }

    public void loadLootTables(LootTablesXml lootTablesXml)
    {
        for (LootTableXml lootTableXml : lootTablesXml.loottables)
        {
            loadLootTable(lootTableXml);
        }
    }

    public void loadLootTable(LootTableXml lootTable)
    {
        LootTable newLootTable = new LootTable();
        newLootTable.key = lootTable.key;
        loadLootTableLayers(lootTable, newLootTable);
        // The table is put into the bank only after all its layers are built, so a reference to
        // its own key inside its options is looked up before it exists.
        LootTableBank.instance.put(newLootTable.key, newLootTable);
    }

    private void loadLootTableLayers(LootTableXml lootTable, LootTable newLootTable)
    {
        // Without a layers element the table is still registered, with an empty layer list.
        if (lootTable.layers == null)
        {
            return;
        }
        for (LootTableLayerXml layer : lootTable.layers.layers)
        {
            // A layer with no drop options is skipped entirely, so the built table can have fewer
            // layers than the XML.
            if (layer.dropOptions != null)
            {
                LootTableLayer newLayer = new LootTableLayer();
                for (LootTableDropOptionXml dropOption : layer.dropOptions)
                {
                    LootTableDropOption newDropOption = new LootTableDropOption();
                    // The amount string is split into a minimum and maximum by StringUtils;
                    // dropAttempts is handled the same way just below.
                    newDropOption.minimum = StringUtils.getMinimum(dropOption.amount);
                    newDropOption.maximum = StringUtils.getMaximum(dropOption.amount);
                    newDropOption.dropAttemptsMinimum = StringUtils.getMinimum(dropOption.dropAttempts);
                    newDropOption.dropAttemptsMaximum = StringUtils.getMaximum(dropOption.dropAttempts);
                    newDropOption.items = readItems(dropOption.item,
                                                   dropOption.itemList,
                                                   dropOption.items
                    );
                    // A missing weight defaults to 1.0, and getWeight also turns an explicit 0
                    // into 1.
                    if (dropOption.weight != null)
                    {
                        newDropOption.weight = getWeight(dropOption.weight);
                    } else
                    {
                        newDropOption.weight = 1.0;
                    }
                    // A remainder option has its weight replaced by the sentinel -1, whatever
                    // weight was given, so the sum below can pick it out.
                    if (Boolean.TRUE.equals(dropOption.isRemainder))
                    {
                        newDropOption.weight = -1.0;
                    }
                    if (dropOption.statWeight != null)
                    {
                        newDropOption.statWeight = StatModifierTypes.instance.get(dropOption.statWeight);
                    }
                    newDropOption.reference = getReference(dropOption.reference);
                    if (dropOption.autoIdentify != null)
                    {
                        newDropOption.autoIdentify = dropOption.autoIdentify;
                    }
                    if (dropOption.enchant != null)
                    {
                        newDropOption.enchant = dropOption.enchant;
                    }
                    if (dropOption.enchantChance != null)
                    {
                        newDropOption.enchantChance = dropOption.enchantChance;
                    }
                    // Without itemSelection exactly one item is selected (range 1 to 1).
                    if (dropOption.itemSelection == null)
                    {
                        newDropOption.minimumItemSelection = 1;
                        newDropOption.maximumItemSelection = 1;
                    } else
                    {
                        newDropOption.minimumItemSelection = StringUtils.getMinimum(dropOption.itemSelection);
                        newDropOption.maximumItemSelection = StringUtils.getMaximum(dropOption.itemSelection);
                    }
                    newLayer.dropOptions.add(newDropOption);
                }
                // Only non-negative weights are summed, which leaves out the -1 sentinel. Example:
                // options weighted 0.3 and 0.5 plus a remainder give total 0.8, and the remainder
                // becomes 0.2. findFirst fills in only the first remainder option in document
                // order.
                double total = newLayer.dropOptions.stream().filter(x -> x.weight >= 0).mapToDouble(i -> i.weight).sum();
                LootTableDropOption remainder = newLayer.dropOptions
                                                        .stream()
                                                        .filter(x -> x.weight == -1)
                                                        .findFirst()
                                                        .orElse(null);
                if (remainder != null)
                {
                    remainder.weight = 1.0 - total;
                }
                newLootTable.layers.add(newLayer);
            }
        }
    }

    /**
     * Source precedence is a single item key, then comma-separated item-list keys, then the items
     * string. With none of them the result is an empty list. For "a,b" the items of list a come
     * first, then those of list b.
     */
    private ArrayList<ItemData> readItems(String itemKey, String itemListsParam, String items)
    {
        if (itemKey != null)
        {
            return LoadUtil.readItems(itemKey);
        } else if (itemListsParam != null)
        {
            ArrayList<String> itemListKeys = StringUtils.split(itemListsParam, ",");
            ArrayList<ItemData> list = new ArrayList<>();
            for (String itemListKey : itemListKeys)
            {
                ItemList itemList = ItemListBank.instance.get(itemListKey);
                list.addAll(itemList.items);
            }
            return list;

        } else if (items != null)
        {
            return LoadUtil.readItems(items);
        }

        return new ArrayList<>();
    }

    /**
     * A null or empty reference yields null without touching the bank.
     */
    private LootTable getReference(String reference)
    {
        if (reference == null || reference.isEmpty())
        {
            return null;
        }
        return LootTableBank.instance.get(reference);
    }

    /**
     * Maps an explicit weight of 0 to 1, so zero behaves like an absent weight; any other value,
     * negative included, passes through unchanged.
     */
    private double getWeight(double weight)
    {
        if (weight == 0)
        {
            return 1;
        }
        return weight;
    }


}
