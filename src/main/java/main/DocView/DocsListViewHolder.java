/*
 * Holds the views of one document row, looked up once per inflated row so DocsListAdapter can fill
 * them on each bind without searching again.
 */
package main.DocView;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import main.Library.DataContent;
import main.R;

public class DocsListViewHolder extends RecyclerView.ViewHolder {

    public View mView;
    TextView mDocName;
    TextView mDocInfo;
    TextView mSumm;
    CheckBox mivSelect = null;
    ImageView mImg = null;
    LinearLayout beginLayout = null;

    TextView mHeaderDate;
    TextView mHeaderCount;

    /**
     * Item currently bound to this row, set on each bind and read by the row's click handlers.
     */
    public DataContent.DataItem mItem = null;

    public LinearLayout mlaChechBox = null;

    DocsListViewHolder(View view) {
        super(view);
        mView = view;
        mImg = view.findViewById(R.id.Img);
        mDocName = view.findViewById(R.id.DocName);
        mDocInfo = view.findViewById(R.id.DocInfo);
        mSumm = view.findViewById(R.id.PaySumm);
        mivSelect = view.findViewById(R.id.ivSelect);
        beginLayout = view.findViewById(R.id.Header);
        mHeaderDate = view.findViewById(R.id.Date);
        mHeaderCount = view.findViewById(R.id.OstOut);
        mlaChechBox = view.findViewById(R.id.laChechBox);

    }
}
