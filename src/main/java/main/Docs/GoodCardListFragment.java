/*
 * Hosts one category page of good cards in a grid. newInstance takes the data source and the
 * category id, and onCreate reads the category and picks 3 columns in tablet mode or 2 otherwise.
 * onCreateView builds a GoodCardListAdapter over the source items and filters it to that category.
 * Card clicks go to the host activity, which onAttach requires to implement both listener
 * interfaces; because onAttach runs before onCreateView, the adapter gets non-null listeners.
 */
package main.Docs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import main.DataCentre;
import main.Library.AppConstants;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.R;

/**
 * A fragment showing goods as a list of cards.
 * <p/>
 * Activities containing this fragment MUST implement the {@link onCardInfoClickIL}
 * and {@link onAddGoodToBasketClickIL} interfaces.
 */
public class GoodCardListFragment extends FragmentExt {

  private int mColumnCount = 2;
  private View viewList;
  public GoodCardListAdapter gcAdapter = null;
  /**
   * Set only by newInstance and not put in the bundle, so it is null on a fragment the system
   * recreates, and onCreateView then sets no adapter.
   */
  private DataContent mGC;
  private Integer mID_CATEGORY;
  private onCardInfoClickIL mOnCardInfo;
  private RecyclerView rvAdapter = null;
  private onAddGoodToBasketClickIL mOnAddGoodToBasket;

  public GoodCardListFragment() {
  }


  @Override
  public String getTitleActionBar() {
    return getString(R.string.Document);
  }

  @Override
  public Boolean getFabVisible() {
    return false;
  }

  public static GoodCardListFragment newInstance(DataContent GC, Integer IdGroup) {
    GoodCardListFragment fragment = new GoodCardListFragment();
    fragment.mGC = GC;
    Bundle args = new Bundle();
    args.putInt("ARGUMENT_PAGE_CATEGORY", IdGroup);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("ARGUMENT_PAGE_CATEGORY", mID_CATEGORY);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The category id comes from the arguments set in newInstance; the adapter treats -1 as every
    // category.
    mID_CATEGORY = getArguments().getInt("ARGUMENT_PAGE_CATEGORY");
    mColumnCount = DataCentre.isTabletMode ? 3 : 2;
  }

  @Override
  public String getFragmentTag() {
    return "GoodCardList";
  }

  @Override
  public Integer getTableID() {
    return AppConstants.tidGOOD;
  }

  @Override
  public Boolean getAct(Integer act) {
    // Returns false for every action.
    return false;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    viewList = inflater.inflate(R.layout.good_card_list, container, false);
    // Set the adapter
    if (viewList instanceof RecyclerView) {
      Context context = viewList.getContext();
      RecyclerView recyclerView = (RecyclerView) viewList;
      rvAdapter = recyclerView;
      if (mColumnCount <= 1) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
      } else {
        recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
      }
      if(mGC!=null){
        // An exception while building the adapter is caught, which leaves the list without an
        // adapter.
        try {
          gcAdapter = new GoodCardListAdapter(mGC.ITEMS,mOnCardInfo,mOnAddGoodToBasket);
          gcAdapter.setFilterCategory(mID_CATEGORY);
          rvAdapter.setAdapter(gcAdapter);
        } catch (Exception ignored) {
        }
      }
    }
    return viewList;
  }




  @Override
  public void UpdateFragment() {
    // Only redraws the rows already in the adapter. The adapter copied the source items when it
    // was built, so items added to the source afterwards do not appear.
    if (viewList != null) {
      RecyclerView recyclerView = (RecyclerView) viewList;
      if (recyclerView.getAdapter() != null) {
        recyclerView.getAdapter().notifyDataSetChanged();
      }
    }

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mMenuListener = null;
    // If the host lacks either interface, attaching throws RuntimeException.
    if (context instanceof onCardInfoClickIL) {
      mOnCardInfo = (onCardInfoClickIL) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement onCardInfoClickIL");
    }
    if (context instanceof onAddGoodToBasketClickIL) {
      mOnAddGoodToBasket = (onAddGoodToBasketClickIL) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement onAddGoodToBasketClickIL");
    }
 }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach; an adapter built earlier still holds the references it was given.
    mOnCardInfo = null;
    mOnAddGoodToBasket = null;
  }


  public interface onCardInfoClickIL {
    void onCardInfo(View view);

  }

  public interface onAddGoodToBasketClickIL {
    void onAddGoodToBasket(DataContent.DataItem dataItem);

  }




}
