/*
 * Lists the category records from DataCentre.mCategoryData in a RecyclerView through
 * dicCategoryListAdapter. Row taps and checkbox toggles are passed to the host activity, which
 * must implement both listener interfaces or onAttach throws. getAct tells the host which toolbar
 * actions to offer, and delete is offered only while an item is selected. When the order changes,
 * changeViewOrder records the selected ids in selItemSList and reloads mCategoryData in the new
 * OrderString. onCreateView marks the items whose ids appear in that string as selected.
 */
package main.Dictionary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;

//========================================================================================================================//
//------------------------------------------------------------------------------------------------------------------------//
public class dicCategoryListFragment extends FragmentExt {
    //========================================================================================================================//
    private View viewList = null;
    private OnCategorysListClickFragmentInteractionListener mListenerClick;
    /**
     * The select-toggle listener that the adapter calls when a checkbox is tapped.
     */
    private OnCategorysListSelectClickFragmentInteractionListener mListenerSelectClick;
    /**
     * Set to DataCentre.mCategoryData in onCreateView. isSelected and changeViewOrder read the
     * selection flags on its items.
     */
    private DataContent mGC;
    /**
     * Ids of the selected items, each written as ~id~ followed by a space; ids 3 and 12 give "~3~
     * ~12~ ".
     */
    private String selItemSList = "";

    public Integer getTableID() {
        return AppConstants.tidCATEGORY;
    }

    @Override
    public Boolean getAct(Integer id) {
        // Returns whether the host should offer each toolbar action. Unknown ids are not offered.
        if (id.equals(AppConstants.actBACK)) return false;
        if (id.equals(AppConstants.actHAMBURGER)) return true;
        if (id.equals(R.id.action_ok)) return false;
        if (id.equals(R.id.action_delete)) return isSelected();
        if (id.equals(R.id.action_search)) return true;
        if (id.equals(R.id.action_sort)) return true;

        return false;
    }

    public String getTitleActionBar() {
        return getString(R.string.Categorys);
    }

    public Boolean isSelected() {
        // Stops at the first selected item. Any exception, such as mGC not being set yet, gives
        // false.
        Boolean result = false;
        try {
            if (mGC.ITEMS != null) {
                for (DataContent.DataItem item : mGC.ITEMS) {
                    if (item.isSelected) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the saved sort order for the category table before the list is built.
        OrderString = DataCentre.getOrderString(getTableID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Инфлейтим шаблон
        viewList = inflater.inflate(R.layout.dic_list, container, false);

        // Only a RecyclerView root gets a layout manager and an adapter. Any other root is
        // returned as it is.
        if (viewList instanceof RecyclerView) {
            Context context = viewList.getContext();
            RecyclerView recyclerView = (RecyclerView) viewList;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Row changes do not resize the list view, so RecyclerView can skip the relayout for
            // them.
            recyclerView.setHasFixedSize(true);

            //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            mGC = DataCentre.mCategoryData;         //контент строк таблицы
            if (selItemSList != "") {
                for (DataContent.DataItem item : mGC.ITEMS) {
                    // The delimiters keep ids apart: a search for "~1~ " does not match "~12~ ".
                    if (selItemSList.indexOf("~" + item.fldData.get(0) + "~ ") >= 0)
                        item.isSelected = true;
                }
            }
            //---------------------------------------
            if (mGC != null)
                recyclerView.setAdapter(new dicCategoryListAdapter(mGC.ITEMS, mListenerClick, mListenerSelectClick));
            //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
        }
        return viewList;
    }

    @Override
    public void UpdateFragment() {
        try {
            // Redraws all rows. If there is no adapter yet, the exception is ignored.
            if (viewList != null) ((RecyclerView) viewList).getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCategorysListClickFragmentInteractionListener) {
            mListenerClick = (OnCategorysListClickFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCategorysListClickFragmentInteractionListener");
        }

        if (context instanceof OnCategorysListSelectClickFragmentInteractionListener) {
            mListenerSelectClick = (OnCategorysListSelectClickFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCategorysListSelectClickFragmentInteractionListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        mListenerClick = null;
    }

    //---------------------------------------------------------------------------------------------------------------------//
    @Override
    public void setFilter(String filter) {
        // This compares references, so only the very same string object skips the refresh.
        if (filter == FilterString) return;
        super.setFilter(filter);
        if (viewList != null)
            ((dicCategoryListAdapter) ((RecyclerView) viewList).getAdapter()).setFilter(filter);
    }

    public void changeViewOrder() {
        super.changeViewOrder();
        // The selection is carried over by id because the reload below replaces
        // DataCentre.mCategoryData with new items.
        selItemSList = "";
        if (mGC != null) if (mGC.ITEMS != null) {
            for (DataContent.DataItem item : mGC.ITEMS) {
                if (item.isSelected)
                    selItemSList += "~" + item.fldData.get(0) + "~ ";
            }
            // Reloads the table in the current OrderString. mGC still refers to the old data until
            // onCreateView takes the new one.
            DataCentre.mCategoryData = DataCentre.getTableContent(getTableID(), DataCentre.getObjectAddSelect(getTableID()), OrderString);
        }
    }

    public String getFragmentTag() {
        return "CategoryListFragment";
    }

    //---------------------------------------------------------------------------------------------------------------------//
    public interface OnCategorysListClickFragmentInteractionListener {
        void onCategorysListFragmentInteraction(DataContent.DataItem item);
    }

    public interface OnCategorysListSelectClickFragmentInteractionListener {
        void onCategorysListFragmentSelectClickInteraction();
    }
}
//========================================================================================================================//
