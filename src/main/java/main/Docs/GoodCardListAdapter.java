/*
 * Shows good cards in a RecyclerView and filters them by category and by name. The constructor
 * copies the given items into two lists: mValuesFull keeps all of them, and mValues holds the ones
 * shown, which setFilterCategory and setFilter rebuild before notifying the view. onBindViewHolder
 * fills the name, price, picture and information icon from fixed positions in each item's field
 * list. It also forwards card clicks to the two listeners from GoodCardListFragment.
 */
package main.Docs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.AppConstants;
import main.R;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DataContent.DataItem}.
 */
public class GoodCardListAdapter extends RecyclerView.Adapter<GoodCardListAdapter.ViewHolder> {

  private final static String TAG = "GoodCardListAdapter";
  /**
   * mValues drives getItemCount and binding; mValuesFull is never changed after construction and
   * is the source for every filter.
   */
  private final List<DataContent.DataItem> mValues = new ArrayList<>();
  private final List<DataContent.DataItem> mValuesFull = new ArrayList<>();
  private final GoodCardListFragment.onAddGoodToBasketClickIL mAddGoodToBasketClick;
  private final GoodCardListFragment.onCardInfoClickIL mCardInfoClick;
  private ViewGroup Parent = null;
  /**
   * -1 means all categories.
   */
  private Integer mID_Category = -1;


  public GoodCardListAdapter(List<DataContent.DataItem> items, GoodCardListFragment.onCardInfoClickIL CardInfoClick
      , GoodCardListFragment.onAddGoodToBasketClickIL AddGoodToBasketClick) {
    mValues.addAll(items);
    mValuesFull.addAll(items);
    mCardInfoClick = CardInfoClick;
    mAddGoodToBasketClick = AddGoodToBasketClick;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.good_card, parent, false);
    // The parent is kept so that binding can reach a Context for the files directory.
    Parent = parent;
    return new ViewHolder(view);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    holder.mItem = mValues.get(position);
    holder.mNameView.setText(mValues.get(position).fldData.get(2).toString());

    // For sale documents, index 10 is used when it is above zero and index 3 otherwise, e.g. 0.0
    // and 15.0 show 15.0, while 12.0 and 15.0 show 12.0. Other document types always show index 3.
    Double NewPrice = (Double) mValues.get(position).fldData.get(3);
    Double Price = (Double) mValues.get(position).fldData.get(10);
    NewPrice = !(Price > 0) ? NewPrice : Price;
    NewPrice = DataCentre.mDocType.intValue() == AppConstants.mcSale ? NewPrice : (Double) mValues.get(position).fldData.get(3);
    holder.mPriceView.setText(
        AppConstants.frmDecimal.format(NewPrice) + " " + DataCentre.mCurrencySymbol);
    // A non-empty file name at index 5 is loaded from the app's files directory; an empty or null
    // name shows the cancel icon.
    if (mValues.get(position).fldData.get(5) != null && !mValues.get(position).fldData.get(5).toString().equals("")) {
      try {
        DataCentre.picasso.load(new File(Parent.getContext().getFilesDir().getPath() + "/" + mValues.get(position).fldData.get(5).toString()))
            .into(holder.mlImage);
      } catch (Exception ignored) {
      }
    } else {
      DataCentre.picasso.load(R.mipmap.ic_cancel).into(holder.mlImage);
    }
    // Index 0 must hold an Integer; its value is used directly as the alpha of the information
    // icon.
    Integer Alpha = (Integer) mValues.get(position).fldData.get(0);
    holder.mlInformation.setAlpha((float) Alpha.intValue());

    // Tapping the card adds its item to the basket; tapping the information icon passes only the
    // clicked view.
    holder.mView.setOnClickListener(view -> mAddGoodToBasketClick.onAddGoodToBasket(holder.mItem));
    holder.mGoodCardInformation.setOnClickListener(view -> {
      mCardInfoClick.onCardInfo(view);
    });

  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  /**
   * Rebuilds mValues from the full list, keeping the items whose index 6 equals the category; any
   * earlier name filter is dropped.
   */
  public void setFilterCategory(Integer idCategory) {
    mID_Category = idCategory;
    mValues.clear();
    if (mID_Category == -1) {
      mValues.addAll(mValuesFull);
    } else {
      for (DataContent.DataItem dataItem : mValuesFull) {
        if (Objects.equals(dataItem.fldData.get(6), mID_Category)) {
          mValues.add(dataItem);
        }
      }
    }
    notifyDataSetChanged();
  }

  public void setFilter(String Filter) {
    mValues.clear();

    // An empty filter shows every item only on the all-categories page; on a category page it goes
    // through the loop, where every name contains "" and so the category filter still applies.
    if (Filter.isEmpty() && mID_Category == -1) {
      mValues.addAll(mValuesFull);
    } else {
      for (DataContent.DataItem dataItem : mValuesFull) {
        // An item passes when it is in the current category, or in any category on the -1 page,
        // and its index 1 text contains the filter regardless of case, e.g. filter "tea" matches
        // "Green TEA".
        if (Objects.equals(dataItem.fldData.get(6), mID_Category) || mID_Category == -1) {
          if (dataItem.fldData.get(1).toString().toUpperCase().contains(Filter.toUpperCase()))
            mValues.add(dataItem);
        }
      }
    }
    notifyDataSetChanged();
  }


  public class ViewHolder extends RecyclerView.ViewHolder {
    View mView = null;
    TextView mNameView = null, mPriceView = null;
    public DataContent.DataItem mItem = null;
    ImageView mlImage = null;
    ImageView mlInformation = null;
    ImageView mGoodCardInformation = null;

    ViewHolder(View view) {
      super(view);
      mView = view;
      mNameView = view.findViewById(R.id.NameShort);
      mPriceView = view.findViewById(R.id.Price);
      mlImage = view.findViewById(R.id.lImage);
      mlInformation = view.findViewById(R.id.ivGoodCardInformation);
      mGoodCardInformation = view.findViewById(R.id.ivGoodCardInformation);
    }

    @Override
    public String toString() {
      return super.toString() + " '" + mNameView.getText() + "'";
    }
  }
}
