// Stands in for the resource holder of the maker's ad library (com.prisario.adv), which cannot be
// had: the library names its resources through this class instead of R. Here each constant is the
// app's own R.id value.
package com.prisario.adv;

import music.mp3.audioplayer.R;

/**
 * The R.id values the gift screen uses.
 */
public class ResId {
    public static final int gift_pass = R.id.gift_pass;
    public static final int gift_action = R.id.gift_action;
    public static final int gift_icon = R.id.gift_icon;
    public static final int gift_name = R.id.gift_name;
    public static final int gift_details = R.id.gift_details;
    public static final int gift_content = R.id.gift_content;
    public static final int gift_suggest_layout = R.id.gift_suggest_layout;
    public static final int suggest_item_icon = R.id.suggest_item_icon;
    public static final int suggest_item_name = R.id.suggest_item_name;
}
