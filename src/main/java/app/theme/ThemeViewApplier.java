/*
 * Applies the theme to a view according to its string tag, such as "toolbar" or "itemTextColor".
 * applyAttribute compares the tag with each known name in turn and stops at the first match, the
 * last ones through helpers that return true on a name match; a tag that matches no name leaves
 * the view unchanged. Many branches cast the view to a widget class or the theme to ColorTheme, so
 * such tags must sit on views of that kind while a ColorTheme is active. ThemeManager uses an
 * instance as its default callback.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;

import helper.ToolbarHelper;

import theme.Theme;
import skin.ViewThemeCallback;

import music.mp3.audioplayer.R;

import util.DensityUtil;
import util.DrawableUtil;
import util.TintUtil;
import util.ViewUtil;

public class ThemeViewApplier implements ViewThemeCallback {

    /**
     * attr is compared with equals against string literals, so an attr that is not a String
     * matches nothing.
     */
    public static void applyAttribute(View view, Theme theme, Object attr) {
        // Background attributes
        if ("activityBackgroundColor".equals(attr)) {
            ViewUtil.setBackground(view, theme.getBackgroundDrawable());
            return;
        }
        if ("activityBlurBackground".equals(attr)) {
            // Needs a ColorTheme; for a flat theme this is its plain background.
            ViewUtil.setBackground(view, ((ColorTheme) theme).getBlurBackgroundDrawable());
            return;
        }

        if ("titleBackgroundColor".equals(attr)) {
            view.setBackgroundColor(theme.getShadowColor());
            return;
        }
        if ("toolbar".equals(attr)) {
            // Throws ClassCastException if the tagged view is not an appcompat Toolbar.
            Toolbar toolbar = (Toolbar) view;
            ToolbarHelper.applyTheme(toolbar, theme);
            return;
        }
        if ("shadowMark".equals(attr)) {
            view.setBackgroundResource(R.drawable.title_shadow_mark);
            return;
        }
        if ("tabLayout".equals(attr)) {
            applyTabLayout((TabLayout) view, theme);
            return;
        }
        if ("themeColor".equals(attr)) {
            int themeColor = theme.getDefaultColor();
            // The first matching class wins, and views of none of these types are left as they
            // are.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setColorNormal(themeColor);
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(themeColor);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColor);
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(themeColor));
            }
            return;
        }
        if ("AppWallView".equals(attr)) {
            ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(Color.TRANSPARENT, theme.getAppWallColor()));
            return;
        }
        // A name match ends the search even if the view is left unchanged.
        if (applyColorIfMatch(view, "titleColor", attr, theme.getTitleColor())) {
            return;
        }
        if ("itemTextColor".equals(attr)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getItemTextColor()));
                // Clickable images also get a highlight-coloured background.
                if (view.hasOnClickListeners()) {
                    ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(Color.TRANSPARENT, theme.getHighlightColor()));
                }
            } else {
                // Any other view takes the colour as its solid background.
                view.setBackgroundColor(theme.getItemTextColor());
            }
            return;
        }
        if ("itemTextExtraColor".equals(attr)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getItemTextExtraColor()));
            } else {
                view.setBackgroundColor(theme.getItemTextExtraColor());
            }
            return;
        }
        if ("musicQuality".equals(attr)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDefaultColor());
                // The text and a 1dp outline share the default colour; views that are not
                // TextViews are left untouched.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(DensityUtil.dpToPx(view.getContext(), 1.0f), theme.getDefaultColor());
                ViewUtil.setBackground(view, drawable);
            }
            return;
        }
        if (applyColorIfMatch(view, "itemTextDisableColor", attr, theme.getItemTextDisableColor())) {
            return;
        }
        if ("recyclerDividerColor".equals(attr)) {
            view.setBackgroundColor(theme.getRecyclerDividerColor());
            return;
        }
        if ("itemImageBackgroundColor".equals(attr)) {
            view.setBackgroundColor(theme.getOverlayColor());
            return;
        }
        if ("itemBackground".equals(attr)) {
            ViewUtil.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getHighlightColor()));
            return;
        }
        if ("recyclerIndexBar".equals(attr)) {
            if (view instanceof RecyclerIndexBar) {
                RecyclerIndexBar indexBar = (RecyclerIndexBar) view;
                // The letters use the title colour with its alpha set to 138 out of 255; the
                // default colour goes in as the first argument.
                indexBar.setColors(theme.getDefaultColor(), ColorUtils.setAlphaComponent(theme.getTitleColor(), 138));
                Drawable background = view.getBackground();
                if (background != null) {
                    // Multiplies the existing background by the item text colour with alpha 13 and
                    // adds 1; a view without a background keeps none.
                    background.setColorFilter(new LightingColorFilter(ColorUtils.setAlphaComponent(theme.getItemTextColor(), 13), 1));
                    ViewUtil.setBackground(view, background);
                }
            }
            return;
        }
        if ("leftMenuTextColor".equals(attr)) {
            ColorTheme colorTheme = (ColorTheme) theme;
            int menuTextColor = colorTheme.getLeftMenuTextColor();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(menuTextColor);
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(menuTextColor));
            } else if (view instanceof AppWallAnimLayout) {
                // Walks the layout's children and skips subtrees tagged "ignore".
                applyTextColorRecursive(view, menuTextColor);
            }
            return;
        }
        if ("settingBackgroundColor".equals(attr)) {
            ColorTheme colorTheme = (ColorTheme) theme;
            // Needs a ColorTheme, as do the other setting, left-menu and select-box tags.
            ViewUtil.setBackground(view, new ColorDrawable(colorTheme.getSettingBackgroundColor()));
            return;
        }
        if ("settingLumpBackgroundColor".equals(attr)) {
            ColorTheme colorTheme = (ColorTheme) theme;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(colorTheme.getBackgroundColor());
            // A card with 8dp corners, filled with the theme's background colour.
            drawable.setCornerRadius(DensityUtil.dpToPx(view.getContext(), 8.0f));
            ViewUtil.setBackground(view, drawable);
            return;
        }
        if ("emptyButton2".equals(attr)) {
            // Casts to TextView; the text and its compound drawables share the item text colour.
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getItemTextColor());
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(theme.getItemTextColor()));
            // The colour passed before the highlight colour depends on isDark, not on the theme's
            // colours.
            Drawable drawable = DrawableUtil.createStrokeDrawable(DensityUtil.dpToPx(view.getContext(), 100.0f), DensityUtil.dpToPx(view.getContext(), 1.0f),
                    theme.isDark() ? 436207616 : 872415231, theme.getHighlightColor());
            ViewUtil.setBackground(view, drawable);
            return;
        }
        if ("scanButton".equals(attr)) {
            // Unlike emptyButton2, the outline uses the theme's default colour; the view must be a
            // TextView for the text colour cast.
            Drawable drawable = DrawableUtil.createStrokeDrawable(DensityUtil.dpToPx(view.getContext(), 4.0f), DensityUtil.dpToPx(view.getContext(), 1.5f),
                    theme.getDefaultColor(), theme.getHighlightColor());
            ViewUtil.setBackground(view, drawable);
            ((TextView) view).setTextColor(theme.getItemTextColor());
            return;
        }
        if ("selectAll".equals(attr)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, TintUtil.createColorStateList(
                        theme.getItemTextExtraColor(),
                        theme.getDefaultColor(),
                        theme.getItemTextDisableColor()));
            }
            return;
        }
        // The select box colour comes from the ColorTheme; the helper returns true only for the
        // "selectBox" name.
        if (applySelectBox(view, "selectBox", attr, theme, ((ColorTheme) theme).getSelectBoxColor())) {
            return;
        }
        // Also installs the focus listener that tints the underline.
        if (applyEditText(view, "editText", attr, theme, theme.getItemTextColor(), true)) {
            return;
        }
        // This is the last check, so a tag that matches none of the names changes nothing.
        applyColorIfMatch(view, "dialogTextColor", attr, theme.getDialogTextColor());
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object attr, View view) {
        // Always reports the view as handled, so ThemeManager does not run applyAttribute a second
        // time for it.
        applyAttribute(view, theme, attr);
        return true;
    }

    public static boolean applyEditText(View view, String name, Object attr, final Theme theme, int textColor, boolean addFocusListener) {
        // Returns true whenever name matches, even if the view is not an EditText, so callers stop
        // searching.
        if (name.equals(attr)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(textColor);
                // Hint text is the text colour at alpha 127, and the selection highlight is the
                // theme colour at alpha 76.
                editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 127));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getDefaultColor(), 76));
                // The listener replaces any focus listener already set and keeps the theme passed
                // here, so after a theme change it uses the old colour until the tag is applied
                // again.
                if (addFocusListener) {
                    // Tint the underline with the theme color while focused
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            try {
                                Drawable bg = v.getBackground();
                                if (hasFocus) {
                                    // A view with no background returns null here; the resulting
                                    // exception is caught and printed.
                                    bg.setColorFilter(theme.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    bg.clearColorFilter();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    public static boolean applySelectBox(View view, String name, Object attr, Theme theme, int selectBoxColor) {
        if (name.equals(attr)) {
            int boxColor = ((ColorTheme) theme).getSelectBoxColor();
            // Disabled boxes use half the box colour's alpha, truncated: alpha 255 becomes 127.
            int disableColor = ColorUtils.setAlphaComponent(boxColor, (int) (Color.alpha(boxColor) * 0.5f));
            // The view must be an ImageView, or this throws.
            ImageView imageView = (ImageView) view;
            ImageViewCompat.setImageTintList(imageView,
                    TintUtil.createColorStateList(boxColor, theme.getDefaultColor(), disableColor));
            return true;
        }
        return false;
    }

    public static void applyToolbar(Toolbar toolbar, Theme theme) {
        ToolbarHelper.applyTheme(toolbar, theme);
    }

    public static void applyTabLayout(TabLayout tabLayout, Theme theme) {
        int color = theme.getDefaultColor();
        // Unselected tab text uses the title colour, while selected tab text and the indicator use
        // the default colour.
        tabLayout.setTabTextColors(theme.getTitleColor(), color);
        tabLayout.setSelectedTabIndicatorColor(color);
        View child = tabLayout.getChildAt(0);
        // The first child, when it is a ViewGroup, is taken as holding one view per tab, and each
        // gets a drawable built from transparent and the highlight colour.
        if (child != null && child instanceof ViewGroup) {
            ViewGroup tabContainer = (ViewGroup) child;
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                ViewUtil.setBackground(tabContainer.getChildAt(i),
                        TintUtil.createTintDrawable(Color.TRANSPARENT, theme.getHighlightColor()));
            }
        }
    }

    public static boolean applyColorIfMatch(View view, String name, Object attr, int color) {
        // Returns true on a name match even when the view is neither a TextView nor an ImageView,
        // which leaves it unchanged.
        if (name.equals(attr)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
            }
            return true;
        }
        return false;
    }

    public static void applyTextColorRecursive(View view, int color) {
        if ("ignore".equals(view.getTag())) {
            return;
        }
        // Only one branch runs per view, so children are visited only for views that match none of
        // the earlier types.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof Button) {
            ((Button) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // The parent is cast to ViewGroup, so the image must be attached to one.
            ViewGroup parent = (ViewGroup) view.getParent();
            // The first child image keeps its own colors
            if (!view.equals(parent.getChildAt(0))) {
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
            }
        } else if (view instanceof EditText) {
            ((EditText) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            for (int i = 0; i < container.getChildCount(); i++) {
                // A child tagged "ignore" stops the walk for its own subtree only.
                applyTextColorRecursive(container.getChildAt(i), color);
            }
        }
    }
}
