/*
 * Carries a single suggestion string and is compared and hashed by that string alone.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;

import util.EqualityUtils;

@SuppressWarnings("unused")
public class SearchSuggestion extends BaseModel {

    private String suggestion;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || SearchSuggestion.class != obj.getClass()) {
            return false;
        }

        SearchSuggestion that = (SearchSuggestion) obj;

        return EqualityUtils.equal(this.suggestion, that.suggestion);
    }

    public String getSuggestion() {
        return suggestion;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over one element yields 31 plus the element's hash, so a null suggestion
        // gives 31 and "a" gives 31 + 97 = 128.
        return Arrays.hashCode(new Object[] { suggestion });
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

}
