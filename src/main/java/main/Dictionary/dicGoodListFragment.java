/*
 * Hosts the goods list. It builds a RecyclerView over DataCentre.mGoodData with
 * dicGoodListAdapter, fills a category spinner whose choice filters the adapter, and tells the
 * host which toolbar actions apply. The hosting activity must implement OnGoodEditIL and
 * OnGoodSelectIL: onAttach throws otherwise, and onCreateView passes both listeners to the
 * adapter. Selection survives a sort change: changeViewOrder records the ids of selected items and
 * reloads mGoodData, and the next onCreateView marks matching items again.
 */
package main.Dictionary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;

public class dicGoodListFragment extends FragmentExt {

    /**
     * The data shown, taken from DataCentre.mGoodData in onCreateView; isSelected scans it.
     */
    public DataContent mGC;
    public RecyclerView recyclerView = null;
    /**
     * Spinner position of the last chosen category; set only by the spinner listener.
     */
    public Integer curIdCategoty;

    private dicGoodListFragment.OnGoodEditIL mListenerClick;
    private dicGoodListFragment.OnGoodSelectIL mListenerSelectClick;
    /**
     * Ids of selected items, each written as "~id~ ": ids 7 and 12 give "~7~ ~12~ ". Matching the
     * whole token keeps id 1 from matching "~12~".
     */
    private String selItemSList = "";

    /**
     * Implemented by the activity; receives the item of a tapped row for editing.
     */
    public interface OnGoodEditIL {
        void onGoodEdit(DataContent.DataItem item);
    }

    @Override
    public Integer getTableID(){ return AppConstants.tidGOOD; }

    /**
     * Hamburger, search and sort are always enabled; delete is enabled only while some item is
     * selected; back, ok and anything else are disabled.
     */
    @Override
    public Boolean getAct(Integer idMenu) {
        if (idMenu.equals(AppConstants.actBACK)) {
            return false;
        }
        if (idMenu.equals(AppConstants.actHAMBURGER)) {
            return true;
        }
        if (idMenu.equals(R.id.action_ok)) {
            return false;
        }
        if (idMenu.equals(R.id.action_delete)) {
            return isSelected();
        }
        if (idMenu.equals(R.id.action_search) || idMenu.equals( R.id.action_sort) ) {
            return true;
        }
        return false;
    }

    /**
     * True once any item is selected; false when there are no items or the scan throws, for
     * example when mGC is still null.
     */
    public Boolean isSelected() {
        Boolean res = false;
        try {
            if (mGC.ITEMS != null) {
                for (DataContent.DataItem dt : mGC.ITEMS) {
                    if (dt.isSelected) {
                        res = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    public String getTitleActionBar(){
        return getString(R.string.Goods);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        // Loads the stored sort order for the goods table into the inherited OrderString.
        OrderString = DataCentre.getOrderString( this.getTableID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.good_list, container, false);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        try {
            recyclerView.setHasFixedSize(true);
            // Reads the shared list here on every view creation, so a reload done by
            // changeViewOrder is picked up.
            mGC = DataCentre.mGoodData;
            if (selItemSList != "") { //восстанавливаем выделенные объекты
                for (DataContent.DataItem dc : mGC.ITEMS) {
                    // Wraps field 0 the same way changeViewOrder wrote it, so only whole ids
                    // match.
                    if (selItemSList.indexOf("~" + dc.fldData.get(0) + "~ ") >= 0) {
                        dc.isSelected = true;
                    }
                }
            }

            // The adapter copies list membership, but the selection marks set above carry over
            // because the items are shared.
            recyclerView.setAdapter(new dicGoodListAdapter(mGC.ITEMS, mListenerClick, mListenerSelectClick));

            // Each record's second value is the label shown in the spinner; the list is built with
            // the AllCategory label, which setFilterCategory treats as a match for every item.
            List<List<Object>> categoryRecords = DataCentre.getCategoryListWith( getString(R.string.AllCategory));
            List<String> catList = new ArrayList<String>();
            for (List<Object> record: categoryRecords) {
                catList.add(record.get(1).toString());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, catList);
            Spinner spinner =  view.findViewById(R.id.dic_goods_list_catrgorys);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Filters by the chosen row's text; when the view is null the filter is
                    // skipped, though the position is still stored.
                    if ( null != view && null!=recyclerView.getAdapter()) {
                        ((dicGoodListAdapter) recyclerView.getAdapter()).setFilterCategory(((AppCompatTextView) view).getText().toString());
                    }
                    curIdCategoty = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (Exception ec) {
        }

        return view;
    }

    @Override
    public String getFragmentTag() {
        return "GoodList";
    }

    @Override
    public void UpdateFragment() {
        // Redraws every row, for example after items changed elsewhere.
        if (recyclerView != null && null!=recyclerView.getAdapter() ){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listener interfaces are required; a host that lacks either fails at attach time.
        if (context instanceof dicGoodListFragment.OnGoodEditIL) {
            mListenerClick = (dicGoodListFragment.OnGoodEditIL) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGoodEditIL");
        }

        if (context instanceof dicGoodListFragment.OnGoodSelectIL) {
            mListenerSelectClick = (dicGoodListFragment.OnGoodSelectIL) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGoodSelectIL");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListenerClick = null;
        mListenerSelectClick = null;
    }

    @Override
    public void setFilter(String filter){
        if ( filter==this.FilterString)
            return;
        // Stores the filter in the base class, then applies it to the adapter's name filter.
        super.setFilter( filter);
        if (null != recyclerView && null!=recyclerView.getAdapter()) {
            ((main.Dictionary.dicGoodListAdapter) recyclerView.getAdapter()).setFilter(filter);
        }

    }

    /**
     * After the base class handles the change, records the selected ids and reloads mGoodData with
     * OrderString. The view shows the reloaded data, with the recorded selection, on its next
     * onCreateView.
     */
    @Override
    public void changeViewOrder(){
        super.changeViewOrder();
        selItemSList = "";
        if (mGC != null && mGC.ITEMS != null) {
            for( DataContent.DataItem dt: mGC.ITEMS){
                if (dt.isSelected) {
                    selItemSList += "~" + dt.fldData.get(0) + "~ ";
                }
            }
            //перечитываем данные с учетом сортировки
            DataCentre.mGoodData = DataCentre.getTableContent(getTableID(), DataCentre.getObjectAddSelect( getTableID()), OrderString) ;
        }
    }

    /**
     * Implemented by the activity; called after every checkbox toggle in the list.
     */
    public interface OnGoodSelectIL {
        void onGoodSelectClick();
    }

}
