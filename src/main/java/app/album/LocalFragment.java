/*
 * Hosts the library screen: a toolbar with search and a more menu, and a ViewPager2 of six pages
 * built by the inner LocalPagerAdapter and linked to a TabLayout. initViews restores the last page
 * index from SettingsManager, and onPause saves it back. Selecting a tab refreshes the activity's
 * floating button and shows the more item on every tab except the first. setupFloatingButton then
 * hands the button to whichever child page is current. The more menu builds a popup that matches
 * the current page position, so its branches and createFragment's order must stay aligned.
 */
package app.album;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.adapter.BaseFragmentStateAdapter;

import base.BaseFragment;

import popup.MusicSetPopupMenu;
import popup.SpecialListPopupMenu;

import menu.BasePopupMenu;

import helper.MusicSetFactory;
import helper.SettingsManager;
import helper.ToolbarHelper;

import theme.Theme;
import app.theme.ThemeManager;

import music.mp3.audioplayer.R;

import util.StatusBarUtil;

public class LocalFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
        Toolbar.OnMenuItemClickListener {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Also supplies the fragment tags that getCurrentChildFragment uses to find the live page.
     */
    private LocalPagerAdapter pagerAdapter;


    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void initViews(View container, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(container.findViewById(R.id.status_bar_space));

        toolbar = container.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.library);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        // The cast requires the host activity to be MainActivity; any other host would throw
        // ClassCastException on a tap.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).openDrawer();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_local);
        toolbar.setOnMenuItemClickListener(this);

        appBarLayout = container.findViewById(R.id.appbar_layout);
        tabLayout = container.findViewById(R.id.tab_layout);
        viewPager = container.findViewById(R.id.pager);
        pagerAdapter = new LocalPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachToTabLayout(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // Restores the page saved in onPause. On a first launch it uses whatever default
        // SettingsManager returns.
        viewPager.setCurrentItem(SettingsManager.getInstance().getLocalPageIndex());

        // Runs onTabSelected once for the restored page after pending pager work, so the floating
        // button and the more item match the shown page even if no selection event fires.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
    }

    @Override
    public void setupFloatingButton(final CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        // Before initViews there is no pager, so the base handling is used.
        if (viewPager != null) {
            // Posted to the pager's queue so the child lookup happens after pending pager work,
            // such as a page switch just made.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any failure, such as a current child that is not a BaseFragment, is
                        // caught and printed, and the button is left as it was.
                        BaseFragment fragment = (BaseFragment) getCurrentChildFragment();
                        if (fragment != null) {
                            fragment.setupFloatingButton(fab, locationView);
                            if (fragment instanceof MusicListFragment) {
                                ((MusicListFragment) fragment).updateLocationView();
                            }
                        } else {
                            // Falls back to the base handling when no child page is found under
                            // the expected tag.
                            LocalFragment.super.setupFloatingButton(fab, locationView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            super.setupFloatingButton(fab, locationView);
        }
    }

    /**
     * Looks the page up by the tag the adapter builds from the pager id and the current position.
     * It returns null when no fragment has that tag or when the lookup throws.
     */
    public Fragment getCurrentChildFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ToolbarHelper.applyTheme(toolbar, theme);
        // The icon is mutated before tinting so the color filter stays on this toolbar's drawable
        // instead of reaching other users of the same resource.
        Drawable drawable = toolbar.getMenu().findItem(R.id.menu_more).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getIconColor(), 1));
        }

    }


    /**
     * Expands without animation. It does nothing before initViews has found the app bar.
     */
    public void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            ActivitySearch.start(activity);
        } else if (id == R.id.menu_more) {
            // The item's view serves as the popup anchor; if the toolbar has no view for it, no
            // popup is shown.
            View view = toolbar.findViewById(item.getItemId());
            if (view != null) {
                int currentPosition = viewPager.getCurrentItem();
                BasePopupMenu<BaseActivity> basePopupMenu;
                // Positions match createFragment. Page 1 (tracks) uses the set of all songs, page
                // 0 uses the recommended set, and pages 2 to 5 pass the same list codes their
                // FragmentAlbum pages were created with.
                if (currentPosition == 1) {
                    basePopupMenu = new MusicSetPopupMenu(activity, MusicSetFactory.getAllMusicSet(activity));
                } else if (currentPosition == 0) {
                    basePopupMenu = new MusicSetPopupMenu(activity, MusicSetFactory.getRecommendedMusicSet(activity));
                } else if (currentPosition == 2) {
                    basePopupMenu = new SpecialListPopupMenu(activity, -5);
                } else if (currentPosition == 3) {
                    basePopupMenu = new SpecialListPopupMenu(activity, -4);
                } else if (currentPosition == 4) {
                    basePopupMenu = new SpecialListPopupMenu(activity, -8);
                } else if (currentPosition == 5) {
                    basePopupMenu = new SpecialListPopupMenu(activity, -6);
                } else {
                    // Positions outside 0 to 5 show nothing, but the click is still reported as
                    // handled.
                    return true;
                }
                basePopupMenu.show(view);
            }
        }
        // Returns true on every path, including unknown item ids.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewPager != null) {
            // Read back by initViews on the next creation.
            SettingsManager.getInstance().setLocalPageIndex(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.refreshFloatingButton();
        // The first tab hides the more item and every other tab shows it, so the page 0 popup
        // branch in onMenuItemClick is reached only while that item is visible.
        if (tab.getPosition() != 0) {
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
        } else {
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * A fixed six-page adapter: the suggested page, all tracks, then four FragmentAlbum lists.
     * createFragment and getPageTitle use the same order, and any position above 4 falls through
     * to the last page.
     */
    private final class LocalPagerAdapter extends BaseFragmentStateAdapter {

        public LocalPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return SuggestedFragment.newInstance();
            } else if (position == 1) {
                return MusicListFragment.newInstance(new MusicSet(-1));
            } else if (position == 2) {
                return FragmentAlbum.newInstance(-5);
            } else if (position == 3) {
                return FragmentAlbum.newInstance(-4);
            } else if (position == 4) {
                return FragmentAlbum.newInstance(-8);
            } else {
                return FragmentAlbum.newInstance(-6);
            }

        }


        /**
         * Must stay equal to the number of pages in createFragment and getPageTitle and to the
         * popup cases in onMenuItemClick.
         */
        @Override
        public int getItemCount() {
            return 6;
        }

        @Override
        public String getPageTitle(int position) {
            if (position == 0) {
                return activity.getString(R.string.for_you);
            } else if (position == 1) {
                return activity.getString(R.string.tracks);
            } else if (position == 2) {
                return activity.getString(R.string.albums);
            } else if (position == 3) {
                return activity.getString(R.string.artists);
            } else if (position == 4) {
                return activity.getString(R.string.genres);
            } else {
                return activity.getString(R.string.folders);
            }
        }


    }
}
