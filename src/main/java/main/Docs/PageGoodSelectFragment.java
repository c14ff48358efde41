/*
 * Builds the goods selection screen: a ViewPager whose first tab shows all categories (ID -1),
 * followed by one tab per category in DataCentre.mCategoryData, with a TabLayout bound to the
 * pager. The selected page index is kept in DataCentre.currPageGoodSelect, so the same tab is
 * reopened when the view is rebuilt. Text filters from the host go only to the card list of the
 * page now shown.
 */
package main.Docs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import main.DataCentre;
import main.Library.AppConstants;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.R;

public   class PageGoodSelectFragment extends FragmentExt {
    private Integer GoodCount = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PageGoodSelectAdapter gsAdapter = null;
    private DataContent mGoodData = null;

    @Override
    public String getTitleActionBar() {
        return getString(R.string.Goods);
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public Boolean getAct(Integer act) {
        // Delete is reported as available only while GoodCount is 0. The hamburger action is
        // enabled, and every other action, including back and OK, is disabled.
        if (act.equals(R.id.action_delete)) return GoodCount == 0;
        else if (act.equals(AppConstants.actBACK)) return false;
        else if (act.equals(AppConstants.actHAMBURGER)) return true;
        else if (act.equals(R.id.action_ok)) return false;
        return false;
    }

    public static PageGoodSelectFragment newInstance(DataContent goodData) {
        PageGoodSelectFragment fragment= new PageGoodSelectFragment();
        fragment.mGoodData =goodData;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.good_select, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        // The pages live in this fragment's child manager and go with it.
        gsAdapter = new PageGoodSelectAdapter(getChildFragmentManager(),mGoodData);
        // Tab 0 uses ID -1 for the all-categories page. All tabs must be added before setAdapter
        // below, because the adapter's count comes from its title list.
        gsAdapter.TabAdd(-1,getString(R.string.AllCategory));

        // If any step in this block throws, the remaining steps are skipped and the inflated view
        // is still returned.
        try {
            if (DataCentre.mCategoryData!=null && DataCentre.mCategoryData.ITEMS!=null){
                for (DataContent.DataItem item : DataCentre.mCategoryData.ITEMS) {
                    // The tab title is field index 1 of each category row.
                    gsAdapter.TabAdd(item.ID, item.fldData.get(1).toString());
                }
            }
            viewPager.setAdapter(gsAdapter);
            // Restores the last selected page before the listener is attached; onPageSelected then
            // records each later change.
            viewPager.setCurrentItem(DataCentre.currPageGoodSelect);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    DataCentre.currPageGoodSelect = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tabLayout=rootView.findViewById(R.id.tabsGoodsSelect);
            tabLayout.setupWithViewPager(viewPager, true);
        } catch (Exception ex) {
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMenuListener=null;
    }

    @Override
    public void setFilter(String filter) {
        // The filter reaches only the primary page's card adapter, which is known only after the
        // pager has called setPrimaryItem.
        if (gsAdapter != null && gsAdapter.currentFragment != null && gsAdapter.currentFragment.gcAdapter != null) {
            if (filter != FilterString) {
                super.setFilter(filter);
                gsAdapter.currentFragment.gcAdapter.setFilter(filter);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "PageGoodSelect";
    }

}
