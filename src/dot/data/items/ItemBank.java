/*
 * Registry of item data by string key that trims keys on put and on lookup, so " sword " and
 * "sword" name the same entry. getSafe returns null for a null key instead of trimming it.
 */
package dot.data.items;

import dot.data.Bank;

import dalrovel.annotations.NotNull;

public class ItemBank extends Bank<String, ItemData> {

    public static ItemBank instance = new ItemBank();

    @Override
    public ItemData put(@NotNull String key, ItemData data) {
        return super.put(key.trim(), data);
    }

    @Override
    public @NotNull ItemData get(@NotNull String key) {
        return super.get(key.trim());
    }

    @Override
    public ItemData getSafe(String key) {
        if (key == null) {
            return null;
        }
        return super.getSafe(key.trim());
    }

}
