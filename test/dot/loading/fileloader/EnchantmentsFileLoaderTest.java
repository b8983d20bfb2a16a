/*
 * Checks that when a bonus lists more amounts than the enchantment has potency tiers, loading
 * keeps one modifier per tier and drops the rest. The enchantment file is not read from disk. Its
 * parsed XML objects are built in memory and put into a cache map under the same path the loader
 * is given, and the cache setting is switched to Load before the loader runs.
 */
package dot.loading.fileloader;

import dot.data.DefinedStatModifiers;
import dot.data.StatModifierTypes;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.EnchantmentItem;
import dot.data.enchantments.EnchantmentItemType;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.enchantments.EnchantmentPotencyXml;
import dot.loading.xml.enchantments.EnchantmentXml;
import dot.loading.xml.enchantments.EnchantmentsXml;
import org.junit.jupiter.api.Test;

import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

class EnchantmentsFileLoaderTest {

    @Test
    void aBonusListingMoreAmountsThanPotencyTiersIgnoresTheExtraAmounts() {
        // Damage goes into the stat modifier registry first, because the bonus string below names
        // it.
        StatModifierTypes.instance.put(DefinedStatModifiers.Damage);
        EnchantmentPotencyXml potency = new EnchantmentPotencyXml();
        potency.tier = 1;
        potency.requiredLevel = 1;
        potency.ingredients = "";
        EnchantmentXml enchantment = new EnchantmentXml();
        enchantment.key = "keen_edge";
        enchantment.name = "Keen Edge";
        enchantment.type = "standard";
        enchantment.potencies = new EnchantmentPotencyXml[] {potency};
        // Two amounts (1 and 2) for the Weapon item type, against a single potency tier defined
        // above.
        enchantment.bonuses = "Damage>Weapon>1,2";
        EnchantmentsXml file = new EnchantmentsXml();
        file.enchantments = new EnchantmentXml[] {enchantment};
        HashMap<String, Object> cache = new HashMap<>();
        cache.put("/enchantments.xml", file);
        GameSettings.cacheSetting = CacheSetting.Load;
        CacheLoadUtil.setFileCache(cache);

        // The path passed here has to match the cache key put in above.
        new EnchantmentsFileLoader("/enchantments.xml").load();

        // The enchantment is looked up by its key, then by the Weapon item type named in the bonus
        // string.
        EnchantmentItem weapon = EnchantmentBank.instance.get("keen_edge").supportedItems.get(EnchantmentItemType.Weapon);
        // The one tier gets exactly one modifier, so the second amount was not added to any tier.
        assertEquals(1, weapon.potencies[0].modifiers.size());
    }
}
