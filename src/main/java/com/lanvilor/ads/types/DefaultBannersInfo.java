/*
 * Names the built-in banner brands and converts them to and from their lowercase string keys, with
 * NONE standing for no brand.
 */
package com.lanvilor.ads.types;

import java.util.Hashtable;

final public class DefaultBannersInfo {

    public enum DefaultBannerName {
        NONE(""),
        RINGTONEWIZ("ringtonewiz"),
        STREAMHUB("streamhub");

        DefaultBannerName(String value) {
            this.value = value;
        }

        private String value;

        @Override
        public final String toString() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive, so "StreamHub" or null gives NONE rather than
         * STREAMHUB.
         */
        public static DefaultBannerName fromString(String text) {
            for (DefaultBannerName b : DefaultBannerName.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return NONE;
        }

        /**
         * A null reference counts the same as NONE.
         */
        public static boolean isEmpty(DefaultBannerName brandName) {
            return brandName == null || brandName == NONE;
        }
    }

    static final class BannerNameTable extends Hashtable<DefaultBannerName, Object> {
    }

    static {
        new BannerNameTable();
        new Hashtable<>();
    }
}
