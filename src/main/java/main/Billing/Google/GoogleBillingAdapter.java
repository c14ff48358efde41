package main.Billing.Google;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.Billing.BillingInterface;
import main.R;

/**
 * One row per subscription (title, price, period); a tap passes the product id to the listener.
 */
public class GoogleBillingAdapter
        extends RecyclerView.Adapter<GoogleBillingAdapter.ViewHolder> {
    private final List<SkuDetails> mValues = new ArrayList<SkuDetails>();
    private final BillingInterface.onSetSubscriptionIL mListener;

    /**
     * items holds SkuDetails and may be null when the listing could not be loaded.
     */
    public GoogleBillingAdapter(List items, BillingInterface.onSetSubscriptionIL listener) {
        if (items != null) {
            for (Object item : items) {
                if (item instanceof SkuDetails) this.mValues.add((SkuDetails) item);
            }
        }
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.billing_google_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mTitle.setText(holder.mItem.title);
        holder.mPrice.setText(holder.mItem.priceText);
        holder.mPeriod.setText(periodText(holder.mView.getContext(), holder.mItem.subscriptionPeriod));

        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onSetSubscription(holder.mItem.productId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    // ISO 8601 period of the store ("P1M", "P1Y", "P1W", "P3D") as text; anything else is shown as is
    private static String periodText(Context context, String period) {
        if (period == null) return "";
        Matcher m = Pattern.compile("P(\\d+)([YMWD])").matcher(period);
        if (!m.matches()) return period;
        int count = Integer.parseInt(m.group(1));
        int resId;
        switch (m.group(2)) {
            case "Y": resId = R.string.billing_period_year; break;
            case "M": resId = R.string.billing_period_month; break;
            case "W": resId = R.string.billing_period_week; break;
            default: resId = R.string.billing_period_day; break;
        }
        return context.getString(resId, count);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView = null;
        TextView mTitle = null;
        TextView mPrice = null;
        TextView mPeriod = null;
        SkuDetails mItem = null;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.billing_title);
            mPrice = (TextView) view.findViewById(R.id.billing_price);
            mPeriod = (TextView) view.findViewById(R.id.billing_period);
        }
    }
}
