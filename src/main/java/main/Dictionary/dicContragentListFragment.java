/*
 * Shows the rows of the contragent table as a RecyclerView list and lets the hosting activity
 * handle edit and select clicks. Each time the view is built, the rows are reloaded from
 * DataCentre using the table's order string. Selection flags recorded by changeViewOrder are then
 * put back onto the new rows. getAct tells the host which toolbar actions are enabled, with delete
 * enabled only while some row is selected.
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

public class dicContragentListFragment extends FragmentExt {

    private OnContragentListClickEditListener mListenerClick;
    private OnContragentListClickSelectListener mListenerSelectClick;
    private View viewList = null;
    /**
     * Holds the ids of the selected rows, each written as "~id~ " so that indexOf matches a whole
     * id. For example, ids 3 and 12 give "~3~ ~12~ ", and searching it for "~1~ " finds nothing.
     */
    private String selItemSList = "";

    public DataContent mGC;


    public interface OnContragentListClickEditListener {
        void onContragentListClickEdit(DataContent.DataItem item);
    }

    public interface OnContragentListClickSelectListener {
        void onContragentListClickSelect();
    }

    private static String objectName = "CONTRAGENT";

    @Override
    public Integer getTableID() {
        return AppConstants.tidCONTRAGENT;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.Contragent);
    }

    public static dicContragentListFragment newInstance() {
        dicContragentListFragment fragment = new dicContragentListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OrderString is inherited from FragmentExt and must be set here, before onCreateView
        // passes it to getTableContent.
        OrderString = DataCentre.getOrderString(getTableID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewList = inflater.inflate(R.layout.dic_list, container, false);

        // Rows are fetched fresh on every view creation, so a new sort order takes effect when the
        // view is rebuilt after changeViewOrder.
        mGC = DataCentre.getTableContent(getTableID(), DataCentre.getObjectAddSelect(getTableID()), OrderString);
        if (selItemSList != "" && mGC != null) {
            for (DataContent.DataItem item : mGC.ITEMS) {
                // Column 0 is treated as the row id, in the same "~id~ " form that changeViewOrder
                // writes.
                if (selItemSList.indexOf("~" + item.fldData.get(0) + "~ ") >= 0) {
                    item.isSelected = true;
                }
            }
        }

        if (mGC != null) {
            dicContragentListAdapter adapter = new dicContragentListAdapter(mGC.ITEMS, mListenerClick, mListenerSelectClick);
            // The adapter is attached only when the root of dic_list is a RecyclerView; otherwise
            // the inflated view is returned without rows.
            if (viewList instanceof RecyclerView) {
                Context context = viewList.getContext();
                RecyclerView recycler = (RecyclerView) viewList;
                recycler.setLayoutManager(new LinearLayoutManager(context));
                recycler.setHasFixedSize(true);
                recycler.setAdapter(adapter);
            }
        }

        return viewList;
    }

    @Override
    public void UpdateFragment() {
        // Redraws the current rows, for example after selection flags change, without loading them
        // again from DataCentre.
        if (viewList != null && ((RecyclerView) viewList).getAdapter() != null) {
            ((RecyclerView) viewList).getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both listener interfaces; attaching to any other
        // context throws before the fragment is shown.
        if (context instanceof OnContragentListClickEditListener) {
            mListenerClick = (OnContragentListClickEditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnContragentListClickEditListener");
        }
        if (context instanceof OnContragentListClickSelectListener) {
            mListenerSelectClick = (OnContragentListClickSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnContragentListClickSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListenerClick = null;
        mListenerSelectClick = null;
    }

    @Override
    public Boolean getAct(Integer actID) {
        // Back, OK and unknown actions are disabled; hamburger, search and sort are always
        // enabled.
        if (actID.equals(AppConstants.actBACK)) {
            return false;
        } else if (actID.equals(AppConstants.actHAMBURGER)) {
            return true;
        } else if (actID.equals(R.id.action_ok)) {
            return false;
        } else if (actID.equals(R.id.action_delete)) {
            return isSelected();
        } else if (actID.equals(R.id.action_search)) {
            return true;
        } else if (actID.equals(R.id.action_sort)) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isSelected() {
        // Any exception, such as mGC still being null before the view exists, leaves the result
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

    @Override
    public void setFilter(String searchString) {
        // Passing the same String object that is already the filter returns at once, so the
        // adapter is not filtered again.
        if (searchString == FilterString) {
            return;
        }
        super.setFilter(searchString);
        if (viewList != null) {
            ((dicContragentListAdapter) ((RecyclerView) viewList).getAdapter()).setFilter(searchString);
        }
    }

    @Override
    public void changeViewOrder() {
        super.changeViewOrder();
        // remember the ids of selected items so the selection survives reloading the list
        selItemSList = "";
        // Each selected row's column-0 value is appended, so onCreateView can mark those rows
        // again once the reordered list loads.
        for (DataContent.DataItem item : mGC.ITEMS) {
            if (item.isSelected) {
                selItemSList += "~" + item.fldData.get(0) + "~ ";
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "ContragentListFragment";
    }

}
