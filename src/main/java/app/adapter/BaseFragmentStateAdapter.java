package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Pages of a ViewPager2 with titles for a TabLayout.
 */
public abstract class BaseFragmentStateAdapter extends FragmentStateAdapter {

    public BaseFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public abstract String getPageTitle(int position);

    /**
     * Keeps the tabs in step with the pager, each tab titled by getPageTitle.
     */
    public void attachToTabLayout(TabLayout tabLayout, ViewPager2 viewPager) {
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(getPageTitle(position));
            }
        }).attach();
    }

    /**
     * The tag under which FragmentStateAdapter adds the page's fragment: "f" and the item id.
     */
    public String getFragmentTag(int viewPagerId, int position) {
        return "f" + getItemId(position);
    }
}
