// Stands in for the gift store of the maker's app-wall library (com.prisario.appwall), which cannot
// be had. The real store is filled from the maker's server; this one is filled by nobody, so its
// list stays empty.
package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the promoted apps in display order.
 */
public class GiftStore {
    private final List<GiftEntity> giftList = new ArrayList<>();

    /**
     * The live list; callers mark entries in place.
     */
    public List<GiftEntity> getGiftList() {
        return giftList;
    }
}
