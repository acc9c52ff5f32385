/*
 * Exchanges candy (votes) for diamonds, either by a preset rule picked from a two-column grid, by
 * a typed diamond amount, or by converting the whole balance. loadData fetches the balance, the
 * exchange rate and the rule list, and fills the grid only on the first load. Typing an amount
 * clears the grid selection and computes the candy cost into votes, and emptying the field
 * restores the selection and blanks votes. The exchange button reads votes to choose between the
 * typed and preset paths. Each successful exchange reloads balance and rate.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.custom.ItemDecoration;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.CoinExchangeAdapter;
import com.pelbelia.main.bean.ExchangeCoinBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 糖果兑换钻石
 */
public class CoinExchangeActivity extends AbsActivity {

    private EditText et_diamond;
    private TextView tv_balance;
    private RecyclerView rv;
    private TextView tv_rate;
    private CoinExchangeAdapter mAdapter ;
    /**
     * Preset rules parsed from the server's "rules" JSON array.
     */
    private List<ExchangeCoinBean> exchangeCoinBeans ;
    private TextView tv_cost;
    private String type;
    /**
     * Diamonds per candy, kept as the server's string and used through BigDecimal. It stays null
     * until the first load succeeds.
     */
    private String exchange_rate;
    /**
     * Candy cost of the typed amount. Null or empty means no typed amount, which makes the
     * exchange button use the selected preset rule.
     */
    private String  votes;
    public static void forwardCoinExchange(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.tyyl.phonelive", "com.pelbelia.main.activity.CoinExchangeActivity");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_exchange;
    }

    @Override
    protected void main() {
        exchangeCoinBeans = new ArrayList<>();
        setTitle("糖果兑换钻石");
        et_diamond = findViewById(R.id.et_diamond);
        tv_balance = findViewById(R.id.tv_balance);

        rv = findViewById(R.id.rv);
        tv_rate = findViewById(R.id.tv6);
        tv_cost = findViewById(R.id.tv7);
        et_diamond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s, so the same logic runs after the truncation below.
                String money = et_diamond.getText().toString();
                if(!TextUtils.isEmpty(money)){
                    // Input longer than 10 characters is cut to 10 and the cursor moved to the
                    // end. That setText fires this watcher again with 10 characters, which then
                    // takes the cost branch.
                    if(money.length()>10){
                        et_diamond.setText(money.substring(0, 10));
                        et_diamond.setSelection(10);
                    }else {
                        // A typed amount overrides any preset, so the grid selection is cleared.
                        mAdapter.clearSelect();
                        if(exchange_rate!=null){
                            // Candy cost = diamonds / rate, keeping the input's scale and rounding
                            // down. For input "5" at rate "0.3", 16.67 gives "16". Until
                            // the rate has loaded, votes is not set.
                            votes = new BigDecimal(money).divide(new BigDecimal(exchange_rate), BigDecimal.ROUND_DOWN).toString();
                            tv_cost.setVisibility(View.VISIBLE);
                            tv_cost.setText("需要消耗"+votes+"糖果");
                        }


                    }
                }else {
                    // With the field empty the preset selection is restored, and votes is blanked
                    // so the exchange button falls back to the rule path.
                    mAdapter.initSelect();
                    tv_cost.setVisibility(View.GONE);
                    votes = "";
                    tv_cost.setText(votes);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initRv();
        loadData(true);
    }

    private void initRv() {
        // Two-column vertical grid with 5dp item offsets and no drawn dividers.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2,GridLayoutManager.VERTICAL,false);
        rv.setLayoutManager(gridLayoutManager);
        ItemDecoration mItemDecoration = new ItemDecoration(mContext, 0, DensityUtil.dp2px(5), DensityUtil.dp2px(5));
        mItemDecoration.setOnlySetItemOffsetsButNoDraw(true);
        rv.addItemDecoration(mItemDecoration);
        mAdapter = new CoinExchangeAdapter(this);
        // Clearing the field fires the watcher's empty branch, which blanks votes so a preset tap
        // always means the rule path.
        mAdapter.setOnItemClickListener(new OnItemClickListener<ExchangeCoinBean>() {
            @Override
            public void onItemClick(ExchangeCoinBean bean, int position) {
                et_diamond.setText("");
            }
        });
        rv.setAdapter(mAdapter);
    }

    public void coinExchangeClick(View view) {

        if (!canClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_change) {
            // votes is also null before any typing, so a fresh screen uses the checked rule's id
            // with type "3". Typed input sends type "2" with the cost, and the all button sends
            // type "1" with neither.
            if(TextUtils.isEmpty(votes)){//表明是选择的内容
                exchangeCoin("3",null,mAdapter.getCheckedBean().getId());
            }else {//手输
                exchangeCoin("2",votes,null);
            }
        } else if (id == R.id.tv_all_change) {
            exchangeCoin("1",null,null);
        }

    }
    /**
     * Passing false after an exchange keeps the adapter's list and selection and only refreshes
     * balance and rate.
     */
    private void loadData(final boolean loadList){
        CommonHttpUtil.getExchangeCoinList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if(code==0&&info.length>0){
                    JSONObject obj = JSON.parseObject(info[0]);
                   String balance = obj.getString("votes");
                    exchange_rate = obj.getString("exchange_rate");
                    exchangeCoinBeans = JSON.parseArray(obj.getString("rules"), ExchangeCoinBean.class);
                    if(loadList){
                        mAdapter.setList(exchangeCoinBeans);
                    }
                    tv_balance.setText(balance==null?"":balance);
                    // Shows the diamonds for 1000 candy. For rate "0.3" the product is 300.0, so
                    // the text reads 1000 candy for 300.0 diamonds.
                    tv_rate.setText("每1000糖果可兑换"+new BigDecimal("1000").multiply(new BigDecimal(exchange_rate))+"钻石");
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
    /**
     * On success the screen toasts and reloads without replacing the grid. On failure the server
     * message is toasted.
     */
    private void exchangeCoin(String type , String votes , String rule_id){
        CommonHttpUtil.exchangeCoin(type,votes,rule_id, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if(code==0){
                    ToastUtil.show("兑换成功");
                    loadData(false);
                }else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the request tagged "getExchangeCoinList" is cancelled.
        CommonHttpUtil.cancel("getExchangeCoinList");
        super.onDestroy();
    }
}
