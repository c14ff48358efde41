/*
 * Shows basket positions as rows in a RecyclerView and lets them be filtered by group. The
 * constructor copies the given items into a full list and a displayed list, setFilter rebuilds the
 * displayed list from the full one, and onBindViewHolder fills each row from the item's fldData
 * fields. Clicking a row or its delete icon passes the bound item to a callback supplied by
 * BasketListFragment, then redraws every row.
 */
package main.Docs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import main.Library.DataContent;
import main.Library.AppConstants;
import main.R;

public class BasketListAdapter extends RecyclerView.Adapter<BasketListAdapter.ViewHolder> {

    private final List<DataContent.DataItem> mValues; //Список товаров Фильры
    private final List<DataContent.DataItem> mValuesFull; //Список всех товаров
    private BasketListFragment.onChangeCountGoodInBasketClickIL mChangeCountGoodInBasket = null;
    private BasketListFragment.onDelGoodFromBasketClickIL mDelGoodFromBasket = null;

    public BasketListAdapter(List<DataContent.DataItem> items,
                             BasketListFragment.onChangeCountGoodInBasketClickIL changeCountGoodInBasket,
                             BasketListFragment.onDelGoodFromBasketClickIL delGoodFromBasket) {
        // Both lists are new ArrayLists that hold the same item references. Later additions to or
        // removals from the caller's list do not appear here, but edits to the items' fields do.
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mValuesFull = new ArrayList<>();
        mValuesFull.addAll(items);
        mChangeCountGoodInBasket = changeCountGoodInBasket;
        mDelGoodFromBasket = delGoodFromBasket;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.basket, parent, false);
        return new BasketListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mItem = mValues.get(position);
        holder.mPosition = position;

        // The row sum is field 6 minus the discount, rounded to 2 places. For example, field 6 =
        // 20.00 with a discount of 1.50 shows 18.50. If a field is missing or has another type,
        // the rest of this block is skipped and a recycled row keeps the texts it showed before.
        try {
            Double mPrice = (Double) holder.mItem.fldData.get(4);
            Double mPricePos = (Double) holder.mItem.fldData.get(6);
            Double mQuantity = (Double) holder.mItem.fldData.get(5);
            Integer discountType = (Integer) holder.mItem.fldData.get(14);
            Double mDiscont = AppConstants.getDiscountByPosition(mPrice, (Double) holder.mItem.fldData.get(13),
                    discountType, mQuantity);
            Double mSumm = AppConstants.Round(mPricePos - mDiscont, 2);
            holder.mBasket_Name.setText(holder.mItem.fldData.get(10).toString());
            holder.mBasket_Price.setText(AppConstants.frmDecimal.format(mPrice));
            holder.mBasket_Count.setText(mQuantity + " " + holder.mItem.fldData.get(9).toString());
            holder.mBasket_Summ.setText(AppConstants.frmDecimal.format(mSumm));
            // Field 2 is read as an Integer and used as the icon's alpha, so 0 makes it invisible
            // and 1 fully opaque.
            holder.mBasket_Delete.setAlpha((float) ((Integer) holder.mItem.fldData.get(2)));
        } catch (Exception ex) {
        }

        // The listener reads holder.mItem at click time, so a recycled holder acts on the item it
        // was last bound to. notifyDataSetChanged then redraws all rows so changes the callback
        // made to the items become visible.
        holder.mBasket_Delete.setOnClickListener((v) -> {
            mDelGoodFromBasket.onDelGoodFromBasket(holder.mItem); // вызываем метод через интерфейс
            notifyDataSetChanged();
        });

        holder.mBasketCard.setOnClickListener((v) -> {
            mChangeCountGoodInBasket.onChangeCountGoodInBasket(holder.mItem); // вызываем метод через интерфейс
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public void setFilter(Integer mGroup) {
        mValues.clear();
        // A value of -1 restores the whole list. mGroup must be non-null, because this comparison
        // unboxes it.
        if (mGroup == -1) {
            mValues.addAll(mValuesFull);
        }
        else {
            for (DataContent.DataItem items : mValuesFull) {
                // Integer.equals only matches another Integer of the same value, so field 1 must
                // hold an Integer for a row to pass the filter.
                if (mGroup.equals(items.fldData.get(1)))
                    mValues.add(items);
            }
        }
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView = null;
        DataContent.DataItem mItem = null;
        Integer mPosition = -1;

        TextView mBasket_Name;
        TextView mBasket_Price;
        TextView mBasket_Count;
        TextView mBasket_Summ;
        ImageView mBasket_Delete;
        LinearLayout mBasketCard;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mBasket_Name = view.findViewById(R.id.Basket_Name);
            mBasket_Price = view.findViewById(R.id.Basket_Price);
            mBasket_Count = view.findViewById(R.id.Basket_Count);
            mBasket_Summ = view.findViewById(R.id.Basket_Summ);
            mBasket_Delete = view.findViewById(R.id.Basket_Delete);
            mBasketCard = view.findViewById(R.id.gBasketCard);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mBasket_Name.getText() + "'";
        }
    }
}
