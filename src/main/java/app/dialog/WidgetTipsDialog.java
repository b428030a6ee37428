/*
 * Shows four illustrated steps for adding a home-screen widget in a ViewPager inside a
 * square-scaled frame, with previous/next arrows, a dot indicator and a caption. The tip list
 * feeds both the pager adapter, which copies it, and the indicator loop, which makes one dot per
 * tip. onPageSelected keeps the dots, the caption and the arrows' enabled states in step with the
 * current page. Arrow clicks only move the pager, and the page listener does the rest. The frame's
 * scale is recomputed on configuration changes.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseDialog;
import dialog.ActivityRefresher;
import theme.Theme;
import app.theme.ThemeManager;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareUtil;
import com.prisario.music.view.square.SquareUtil.SquareSize;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import util.ScreenUtil;
import util.DensityUtil;
import util.TintUtil;

public class WidgetTipsDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Root view of the dialog; its SquareSize is set from the orientation.
     */
    private SquareFrameLayout square;
    private TextView tips;
    private ViewPager pager;
    private ImageView prevButton;
    private ImageView nextButton;
    private LinearLayout indicator;
    /**
     * The same tips the adapter holds, kept here for captions and bounds in onPageSelected and
     * onClick.
     */
    private List<TipItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        square = (SquareFrameLayout) inflater.inflate(R.layout.dialog_widget, container, false);
        // Runs right after inflation, before any child lookup, so the first layout already uses
        // the orientation's scale.
        updateSquareSize(activity.getResources().getConfiguration());
        tips = square.findViewById(R.id.tips);
        prevButton = square.findViewById(R.id.dialog_widget_left);
        prevButton.setOnClickListener(this);
        nextButton = square.findViewById(R.id.dialog_widget_right);
        nextButton.setOnClickListener(this);
        pager = square.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        // The adapter is set while empty; setItems later copies the list and calls
        // notifyDataSetChanged.
        TipPagerAdapter adapter = new TipPagerAdapter();
        pager.setAdapter(adapter);
        items = new ArrayList<>();
        items.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        items.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        items.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        items.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setItems(items);
        indicator = square.findViewById(R.id.dialog_widget_indicator);
        int indicatorSize = DensityUtil.dpToPx(activity, 6);
        int left = DensityUtil.dpToPx(activity, 10);
        // One dot per tip; every dot after the first gets a 10 dp left margin, so four tips give
        // three gaps between four 6 dp dots.
        for (int i = 0; i < items.size(); i++) {
            AppCompatImageView image = new AppCompatImageView(activity);
            image.setImageResource(R.drawable.shape_indicator_circle);
            // The tint is built from the current theme's text and secondary colours;
            // onPageSelected changes only each dot's selected flag.
            ImageViewCompat.setImageTintList(
                    image,
                    TintUtil.createColorStateList(ThemeManager.getInstance().getCurrentTheme().getTextColor(), ThemeManager.getInstance().getCurrentTheme().getSecondaryColor()));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                params.leftMargin = left;
            }
            indicator.addView(image, params);
        }
        // Called directly so the dots, caption and arrows show page 0 before any swipe; it needs
        // indicator, tips and items, which are all set above.
        onPageSelected(0);
        return square;
    }

    @Override
    public void onDestroyView() {
        ActivityRefresher.unregister(activity);
        super.onDestroyView();
    }

    private void updateSquareSize(Configuration configuration) {
        // Covers a configuration change that arrives before onCreateView has inflated the frame.
        if (square != null) {
            // The factor depends only on orientation: 0.5625 in landscape and 1.56 otherwise,
            // passed to SquareUtil in width mode.
            float scale = ScreenUtil.isLandscape(configuration) ? 0.5625f : 1.56f;
            SquareSize squareSize = SquareUtil.create(SquareUtil.MODE_WIDTH, scale);
            square.setSquare(squareSize);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareSize(newConfig);
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogArrow".equals(tag)) {
            int primaryColor = theme.getPrimaryColor();
            // Despite its name, textColor holds the theme's secondary colour.
            int textColor = theme.getSecondaryColor();
            ImageViewCompat.setImageTintList(
                    (ImageView) view,
                    TintUtil.createEnabledColorList(primaryColor, textColor));
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onPageSelected(int position) {
        // Exactly one dot is selected: the one whose index equals position.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View child = indicator.getChildAt(i);
            child.setSelected(i == position);
        }
        tips.setText(items.get(position).titleRes);
        // The arrows disable at the ends: with four tips, page 0 disables previous and page 3
        // disables next.
        prevButton.setEnabled(position > 0);
        nextButton.setEnabled(position < items.size() - 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        int value;
        if (v.getId() == R.id.dialog_widget_left) {
            // The bounds checks keep a click from ever targeting a page outside 0 to items.size()
            // - 1, even if an arrow is somehow clicked at an end.
            value = pager.getCurrentItem() - 1;
            if (value >= 0) {
                pager.setCurrentItem(value);
            }
        } else if (v.getId() == R.id.dialog_widget_right) {
            value = pager.getCurrentItem() + 1;
            if (value < items.size()) {
                pager.setCurrentItem(value);
            }
        }
    }

    /**
     * Pairs a caption string resource with a drawable; the outer class reads titleRes and the
     * adapter reads imageRes.
     */
    private class TipItem {
        private int titleRes;
        private int imageRes;

        public TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }

    private class TipPagerAdapter extends PagerAdapter {
        /**
         * The adapter's own copy of the tips; setItems replaces its contents, so later edits to
         * the caller's list do not reach the pager.
         */
        private final List<TipItem> items;

        public TipPagerAdapter() {
            items = new ArrayList<>();
        }

        public void setItems(List<TipItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, since the page object is that view
            // itself.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a single ImageView inflated from the item layout and added to the
            // container; the view also serves as the key that isViewFromObject compares.
            TipItem item = items.get(position);
            ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            view.setImageResource(item.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
