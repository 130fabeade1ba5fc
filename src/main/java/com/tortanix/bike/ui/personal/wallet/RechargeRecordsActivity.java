/*
 * Shows the user's recharge history as a paged list that supports pull-to-refresh and load-more.
 * onCreate binds the views, sets up the top bar, attaches an adapter over rechargeBeans and
 * requests the first page. refresh resets pageNo to 1 and loadMore increments it. Both then call
 * getRecharges, which asks for ten items of pageNo. On page 1 it replaces the shared list, and on
 * later pages it appends. currentPageNo remembers the last page that loaded, so a failed request
 * can roll pageNo back to it.
 */
package com.tortanix.bike.ui.personal.wallet;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortanix.bike.R;
import com.tortanix.bike.adapter.CommonViewHolder;
import com.tortanix.bike.adapter.MultipleAdapter;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.RechargeBean;
import com.tortanix.bike.rxretrofit.BasePageBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeRecordsActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.rv_recharge_records)
    RecyclerView rvRechargeRecords;
    @BindView(R.id.tv_bottombar)
    TextView tvBottombar;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * Kept as a field so the network callback can call notifyDataSetChanged after rechargeBeans
     * changes.
     */
    MultipleAdapter adapter;
    /**
     * Page to request next; loadMore bumps it before the request is sent, so while a request is
     * running it already holds the new page number.
     */
    int pageNo = 1;
    /**
     * Last page that loaded successfully; for example, at page 3 a load-more sets pageNo to 4, and
     * if that request fails onFailure puts pageNo back to 3.
     */
    int currentPageNo = 1;

    /**
     * The single list the adapter reads; it is only changed in place with clear and addAll, so the
     * adapter never needs to be replaced.
     */
    ArrayList<RechargeBean> rechargeBeans = new ArrayList<>();
    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_records);
        ButterKnife.bind(this);
        initTopBar();
        initRv();
        // Must run after initRv, because onSuccess calls adapter.notifyDataSetChanged; false makes
        // the first load finish through finishRefresh.
        getRecharges(false);
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("充值记录");

        // Typeface.createFromAsset throws if this asset path is absent, so the font file must be
        // shipped under assets/fonts.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/ZhuoJianGanLanJianTi-Regular.ttf");
        tvBottombar.setTypeface(mTypeface);
    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        rvRechargeRecords.setLayoutManager(layoutManager);
        rvRechargeRecords.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // 设置为垂直布局
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvRechargeRecords.setAdapter(getAdapter(rechargeBeans));
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageNo = 1;
                getRecharges(false);
            }

            @Override
            public void loadMore() {
                pageNo++;
                getRecharges(true);
            }
        });
    }

    private RecyclerView.Adapter getAdapter(List<RechargeBean> list) {
        adapter = new MultipleAdapter<>(list, new MultipleAdapter.OnBindViewListener<RechargeBean>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<RechargeBean> list, int position) {
                RechargeBean recharge = list.get(position);
                // The headline shows the discount amount; the second line shows amount with a
                // label and unit picked by type: type 0 is balance in 元, and every other type is
                // 骑行币 in 币.
                holder.setText(R.id.tv_recharge_num, recharge.getDiscountAmount() + "元");
                holder.setText(R.id.tv_recharge_time, recharge.getPayTime());
                if (recharge.getType() == 0) {
                    holder.setText(R.id.tv_tip, "余额：");
                    holder.setText(R.id.tv_recharge_true_num, recharge.getAmount() + "元");
                } else {
                    holder.setText(R.id.tv_tip, "骑行币：");
                    holder.setText(R.id.tv_recharge_true_num, recharge.getAmount() + "币");
                }
            }

            @Override
            public int getItemViewLayout(int viewType) {
                return R.layout.item_recharge_records;
            }
        });
        return adapter;
    }

    private void getRecharges(boolean isLoadMore) {
        // With nothing loaded yet, any request is forced to page 1, so a load-more on an empty
        // list clears and loads instead of appending.
        if (rechargeBeans.size() == 0) {
            pageNo = 1;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        params.put("pageNo", pageNo);
        HttpMethods.getInstance().getRecharges(params, new CustomObserver<BasePageBean<RechargeBean>>(context) {
            @Override
            protected void onSuccess(BasePageBean<RechargeBean> data) {
                if (data != null) {
                    // This local list shadows the field, which is reached through
                    // RechargeRecordsActivity.this.
                    List<RechargeBean> rechargeBeans = data.getData();
                    if (pageNo == 1) {
                        RechargeRecordsActivity.this.rechargeBeans.clear();
                    }
                    // An empty page after the first steps pageNo back; for example, if page 3 is
                    // empty pageNo becomes 2, and the next load-more asks for page 3 again.
                    if (rechargeBeans.size() == 0 && pageNo != 1) {
                        pageNo--;
                    }
                    RechargeRecordsActivity.this.rechargeBeans.addAll(rechargeBeans);
                    adapter.notifyDataSetChanged();
                    currentPageNo = pageNo;
                    // Stops the indicator that matches the gesture which started this request.
                    if (isLoadMore) {
                        pullToRefreshLayout.finishLoadMore();
                    } else {
                        pullToRefreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                super.onFailure(e);
                // Restores the page counter so that a failed load-more does not skip a page on the
                // next attempt.
                pageNo = currentPageNo;
                if (isLoadMore) {
                    pullToRefreshLayout.finishLoadMore();
                } else {
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
