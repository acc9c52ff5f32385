/*
 * Single-choice list of exchange rules: each row is a TextView showing diamonds over candies, and
 * the row at mCheckedPosition is marked selected. Every selection change goes through check, which
 * rebinds all rows; getCheckedBean gives the chosen rule or null.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ExchangeCoinBean;

import java.util.ArrayList;
import java.util.List;

public class CoinExchangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<ExchangeCoinBean> mList = new ArrayList<>();
    /**
     * -1 when nothing is selected.
     */
    private int mCheckedPosition = -1;
    private OnItemClickListener<ExchangeCoinBean> mOnItemClickListener;

    public CoinExchangeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener<ExchangeCoinBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself and selects the first rule, or none when the list is empty.
     */
    public void setList(List<ExchangeCoinBean> list) {
        mList = list;
        check(list.isEmpty() ? -1 : 0);
    }

    public void clearSelect() {
        check(-1);
    }

    /**
     * Only fills an empty choice, so an earlier pick is kept.
     */
    public void initSelect() {
        if (mCheckedPosition < 0 && !mList.isEmpty()) {
            check(0);
        }
    }

    private void check(int position) {
        mCheckedPosition = position;
        notifyDataSetChanged();
    }

    public ExchangeCoinBean getCheckedBean() {
        return mCheckedPosition < 0 ? null : mList.get(mCheckedPosition);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_coin_exchange, parent, false)) {
        };
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since a holder is reused for other positions.
                int position = vh.getAdapterPosition();
                check(position);
                // The listener must be set before any tap.
                mOnItemClickListener.onItemClick(mList.get(position), position);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // e.g. coin "300" and votes "1000" show 300钻石 over 1000糖果.
        ExchangeCoinBean bean = mList.get(position);
        ((TextView) vh.itemView).setText(bean.coin + "钻石\n" + bean.votes + "糖果");
        vh.itemView.setSelected(position == mCheckedPosition);
    }
}
