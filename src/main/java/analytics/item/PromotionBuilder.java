/*
 * Gathers promotion fields as string pairs in a HashMap through chained setters that write
 * straight to the map under literal keys. A setter can store a null value. withPrefix returns a
 * new map with each key prefixed, and toString passes the map to p_2.zzb.
 */
package analytics.item;

import h2.p_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PromotionBuilder {
    final Map params = new HashMap();

    public PromotionBuilder setCreative(String promotionCreative) {
        this.params.put("cr", promotionCreative);
        return this;
    }

    public PromotionBuilder setId(String promotionId) {
        this.params.put("id", promotionId);
        return this;
    }

    public PromotionBuilder setName(String promotionName) {
        this.params.put("nm", promotionName);
        return this;
    }

    /**
     * Position is kept as the given string, whereas ItemBuilder converts an int.
     */
    public PromotionBuilder setPosition(String promotionPosition) {
        this.params.put("ps", promotionPosition);
        return this;
    }

    public String toString() {
        return p_2.zzb(this.params);
    }

    /**
     * For example, prefix "x1" turns "cr" into "x1cr". The builder's own map is not changed.
     */
    public final Map withPrefix(String prefix) {
        Map map = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.params.entrySet()) {
            String key = String.valueOf((String) entry.getKey());
            String value = (String) entry.getValue();
            map.put(prefix.concat(key), value);
        }
        return map;
    }
}
