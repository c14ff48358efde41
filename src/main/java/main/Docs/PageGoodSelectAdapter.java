/*
 * Supplies the tab pages of a ViewPager. Each page is a GoodCardListFragment built from the shared
 * DataContent and one category ID. Tabs must be registered with TabAdd before the pager reads the
 * count. setPrimaryItem keeps a reference to the page now shown, so the host can reach that page's
 * list.
 */
package main.Docs;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import main.Library.DataContent;

public class PageGoodSelectAdapter extends FragmentStatePagerAdapter {
    /**
     * ListTitle and ListID are parallel lists: index i holds the title and the ID of tab i, and
     * the page count follows ListTitle.
     */
    private final List<String> ListTitle = new ArrayList<>();
    private final List<Integer> ListID = new ArrayList<>();
    private DataContent mGoodContent;
    public GoodCardListFragment currentFragment=null;

    public PageGoodSelectAdapter(FragmentManager fm, DataContent goodContent) {
        super(fm);
        mGoodContent=goodContent;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return GoodCardListFragment.newInstance(mGoodContent, ListID.get(position));
    }


    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (GoodCardListFragment) object;
    }

    @Override
    public int getCount() {
        return ListTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ListTitle.get(position);
    }

    public void TabAdd(Integer Id, String Title) {
        ListID.add(Id);
        ListTitle.add(Title);
    }
}
