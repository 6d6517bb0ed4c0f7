/*
 * Collects item fields as string pairs in one HashMap through chained setters, each of which
 * returns the same builder. Every setter goes through put, which rejects a null key, and numeric
 * values are stored in their toString form. withPrefix copies the map under prefixed keys, and
 * toString hands the same map to p_2.zzb.
 */
package analytics.item;

import h2.j_2;

import h2.p_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.android.gms.common.internal.Preconditions;

public class ItemBuilder {
    /**
     * Keys are short codes such as "br" or "ps" and values are strings. A setter called twice for
     * one key keeps only the last value.
     */
    final Map params = new HashMap();

    public ItemBuilder setBrand(String brand) {
        String name = "br";
        put(name, brand);
        return this;
    }

    public ItemBuilder setCategory(String category) {
        String name = "ca";
        put(name, category);
        return this;
    }

    public ItemBuilder setCoupon(String coupon) {
        String name = "cc";
        put(name, coupon);
        return this;
    }

    public ItemBuilder setIndexedString(int index, String value) {
        // The key comes from j_2.b applied to index, so different indexes give separate entries
        // only as far as those keys differ.
        String name = j_2.b(index);
        put(name, value);
        return this;
    }

    public ItemBuilder setIndexedInt(int index, int value) {
        String name = j_2.d(index);
        // For example, setIndexedInt(i, 7) stores the string "7" under the key j_2.d(i).
        put(name, Integer.toString(value));
        return this;
    }

    public ItemBuilder setId(String id) {
        String name = "id";
        put(name, id);
        return this;
    }

    public ItemBuilder setName(String name) {
        String key = "nm";
        put(key, name);
        return this;
    }

    public ItemBuilder setPosition(int position) {
        String name = "ps";
        put(name, Integer.toString(position));
        return this;
    }

    public ItemBuilder setPrice(double price) {
        String name = "pr";
        // Double.toString writes 9.5 as "9.5" and 10 as "10.0".
        put(name, Double.toString(price));
        return this;
    }

    public ItemBuilder setQuantity(int quantity) {
        String name = "qt";
        put(name, Integer.toString(quantity));
        return this;
    }

    public ItemBuilder setVariant(String variant) {
        String name = "va";
        put(name, variant);
        return this;
    }

    @Override
    public String toString() {
        return p_2.zzb(this.params);
    }

    /**
     * Builds a fresh map on each call and leaves the builder's own map untouched. With prefix
     * "x1", the key "id" becomes "x1id". A null prefix makes concat throw NullPointerException.
     */
    public final Map withPrefix(String prefix) {
        Map newMap = new HashMap<>();
        Iterator iter = this.params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = String.valueOf((String) entry.getKey());
            String value = (String) entry.getValue();

            newMap.put(prefix.concat(key), value);
        }
        return newMap;
    }

    /**
     * Only the name is checked, so a null value is stored as given.
     */
    final void put(String name, String value) {
        Preconditions.checkNotNull(name, "Name should be non-null");
        this.params.put(name, value);
    }
}
