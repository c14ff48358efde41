/*
 * Lists documents from one data table and lets the user open, select and filter them. onCreateView
 * loads the rows through getListData, restores earlier selections and hands the items to a
 * DocsListAdapter. A spinner over the document type names drives the adapter's type filter, and
 * setFilter drives its text filter. The hosting context must implement the three listener
 * interfaces, which onAttach captures; taps and selection changes go out through them, and the
 * search hint is switched while the list is showing.
 */
package main.DocView;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.DataContent.DataItem;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;

public class DocsListFragment extends FragmentExt {

  @Override
  public Integer getTableID() {
    return AppConstants.tidDOC;
  }

  @Override
  public Boolean getAct(Integer aActionId) {
    // Delete is offered only while isSelected finds a selected item; sort and search are always
    // on.
    return aActionId.equals(R.id.action_sort) ||
            aActionId.equals(R.id.action_search) || (aActionId.equals(R.id.action_delete) && isSelected());
  }

  /**
   * True once any loaded item is selected; false when no data is loaded or the scan throws.
   */
  public Boolean isSelected() {

    Boolean aResult = false;

    try {
      if (mGC.ITEMS != null) {
        for (DataItem item : this.mGC.ITEMS) {
          if (item.isSelected) {
            aResult = true;
            break;
          }
        }
      }
    } catch (Exception e) {
    }

    return aResult;
  }

  @Override
  public String getTitleActionBar() {
    return getString(R.string.Documents);
  }

  public static DocsListFragment newInstance() {
    DocsListFragment fragment = new DocsListFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Boolean getFabVisible() {
    return false;
  }

  protected View view = null;
  protected RecyclerView recyclerView = null;

  protected DocsListFragment.onDocsListViewClickIL mDocsListView;
  protected DocsListFragment.onDocsListSelectItemClickIL mDocsListSelectItem;
  protected DocsListAdapter adapter;
  public DataContent mGC;
  protected Spinner spS = null;
  protected Context context = null;
  protected DocsListFragment.onSearchHintChangeIL mSearchHintChange;

  public interface onDocsListViewClickIL {
    void onDocsListView(DataItem aItem);
  }

  public interface onDocsListSelectItemClickIL {
    void onDocsListSelectItem();
  }

  public interface onSearchHintChangeIL {
    void onSearchHintChangeIL(String aHint);
  }

  public DocsListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The sort order for this table is loaded before the view is built, so getListData queries
    // with it.
    OrderString = DataCentre.getOrderString(getTableID());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.docs_list, container, false);

    context = view.getContext();
    recyclerView = view.findViewById(R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));

    try {
      recyclerView.setHasFixedSize(true);
      mGC = getListData();
      // Selections recorded by changeViewOrder are restored by key; with "~5~ ~17~ " an item
      // numbered 7 is not picked, since "~7~ " does not occur.
      if (!selItemSList.equals(""))
        for (DataItem item: mGC.ITEMS) {
          if (selItemSList.indexOf("~" + item.fldData.get(0) + "~ ") >= 0) item.isSelected = true;
        }
      if (mGC != null) {
        adapter = new DocsListAdapter(mGC.ITEMS, mDocsListView, mDocsListSelectItem);
        recyclerView.setAdapter(adapter);
      }
    } catch (Exception e) {}

    spS = view.findViewById(R.id.docs_view_list_type_doc);
    ArrayAdapter<CharSequence> spAdapter = ArrayAdapter.createFromResource(context, R.array.DocTypeName,
            android.R.layout.simple_spinner_item);
    spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spS.setAdapter(spAdapter);

    // The spinner position goes straight to the adapter as a category, so position 0 shows every
    // type and position n matches stored type n - 1.
    spS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
        if ((itemSelected != null) && (adapter != null)) {
            adapter.setFilterCategory(selectedItemPosition);
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // While the list is shown, the search hint names the column that the text filter matches;
    // onStop restores the general hint.
    if (mSearchHintChange != null) mSearchHintChange.onSearchHintChangeIL(getResources().getStringArray(R.array.PurchaseListColTitle)[4]);

    return view;
  }

  @Override
  public void UpdateFragment(){
    if ((recyclerView != null) && (recyclerView.getAdapter() != null)) {
      recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  private String selItemSList = "";
  @Override
  public void changeViewOrder() {
    super.changeViewOrder();
    selItemSList = "";
    if ((mGC != null) && (mGC.ITEMS != null)) {
      for (DataItem item : mGC.ITEMS) {
        if (item.isSelected) selItemSList = selItemSList + "~" + item.fldData.get(0) + "~ ";
      }
      mGC = getListData();
    }
  }

  /**
   * Queries the table named by getTableID with its extra select and the current OrderString;
   * subclasses can override it to list other data.
   */
  protected /*virtual*/ DataContent getListData() {
    return DataCentre.getTableContent(getTableID(), DataCentre.getObjectAddSelect(getTableID()), this.OrderString);
  }

  @Override
  public void setFilter(String aSetFilter) {
    // Returns early when given the same String object already held in FilterString; otherwise the
    // base class stores the text and the adapter refilters.
    if (aSetFilter == FilterString) {
      return;
    }

    super.setFilter(aSetFilter);

    if (adapter != null) {
      adapter.setFilter(aSetFilter);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof DocsListFragment.onDocsListViewClickIL) {
      mDocsListView = (DocsListFragment.onDocsListViewClickIL) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement onDocsListViewClickIL");
    }

    if (context instanceof DocsListFragment.onDocsListSelectItemClickIL) {
      mDocsListSelectItem = (DocsListFragment.onDocsListSelectItemClickIL) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement onDocsListViewClickIL");
    }

    if (context instanceof DocsListFragment.onSearchHintChangeIL) {
      mSearchHintChange = (DocsListFragment.onSearchHintChangeIL) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement onSearchHintChangeIL");
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (mSearchHintChange != null) mSearchHintChange.onSearchHintChangeIL(getResources().getString(R.string.SearchName));
  }

  @Override
  public void onDetach() {
    // Only the two click callbacks are dropped here; the search hint callback stays set.
    super.onDetach();
    mDocsListView = null;
    mDocsListSelectItem = null;
  }

  @Override
  public String getFragmentTag() {
    return "DocsList";
  }
}
