/*
 * Shows the user's withdrawal history as a paged list that supports pull-to-refresh and load-more.
 * onCreate binds the views, sets up the top bar, attaches an adapter over withdrawBeans and
 * requests the first page. refresh resets pageNo to 1 and loadMore increments it. Both then call
 * getWithdraws, which asks for ten items of pageNo. It replaces the shared list on page 1 and
 * appends on later pages. currentPageNo records the last page that loaded, so a failure rolls
 * pageNo back. Each row's status code chooses both its label and which timestamp it shows.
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
import com.tortanix.bike.model.WithdrawBean;
import com.tortanix.bike.rxretrofit.BasePageBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.TimestampUtils;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawRecordsActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.rv_withdraw_records)
    RecyclerView rvWithdrawRecords;
    @BindView(R.id.tv_bottombar)
    TextView tvBottombar;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * Kept as a field so the network callback can call notifyDataSetChanged after withdrawBeans
     * changes.
     */
    MultipleAdapter adapter;
    /**
     * Page to request next; loadMore increments it before sending, so during a request it already
     * holds the new page number.
     */
    int pageNo = 1;
    /**
     * Last successfully loaded page; for example, if a load-more from page 2 to page 3 fails,
     * onFailure sets pageNo back to 2.
     */
    int currentPageNo = 1;

    /**
     * The single list the adapter reads; it is changed only in place with clear and addAll, so the
     * adapter keeps seeing it.
     */
    ArrayList<WithdrawBean> withdrawBeans = new ArrayList<>();

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_records);
        ButterKnife.bind(this);
        initTopBar();
        initRv();
        // Must follow initRv, because onSuccess calls adapter.notifyDataSetChanged; false ends the
        // first load through finishRefresh.
        getWithdraws(false);
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("提现记录");

        // createFromAsset throws if this font file is not present under assets.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/ZhuoJianGanLanJianTi-Regular.ttf");
        tvBottombar.setTypeface(mTypeface);
    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        rvWithdrawRecords.setLayoutManager(layoutManager);
        rvWithdrawRecords.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // 设置为垂直布局
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvWithdrawRecords.setAdapter(getAdapter(withdrawBeans));
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageNo = 1;
                getWithdraws(false);
            }

            @Override
            public void loadMore() {
                pageNo++;
                getWithdraws(true);
            }
        });
    }

    private RecyclerView.Adapter getAdapter(List<WithdrawBean> list) {
        adapter = new MultipleAdapter<>(list, new MultipleAdapter.OnBindViewListener<WithdrawBean>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<WithdrawBean> list, int position) {
                WithdrawBean withdraw = list.get(position);
                holder.setText(R.id.tv_withdraw_num, withdraw.getAmount() + "元");
                // The status picks the timestamp to show: -1 (已废弃) and 0 (已申请) show createTime, 1
                // (已通过) shows transferTime, and 2 (已完成) shows paymentTime. Values outside -1..2
                // set neither view.
                switch (withdraw.getStatus()) {
                    case -1:
                        holder.setText(R.id.tv_withdraw_status, "已废弃");
                        holder.setText(R.id.tv_withdraw_time, TimestampUtils.format(withdraw.getCreateTime()));
                        break;
                    case 0:
                        holder.setText(R.id.tv_withdraw_status, "已申请");
                        holder.setText(R.id.tv_withdraw_time, TimestampUtils.format(withdraw.getCreateTime()));
                        break;
                    case 1:
                        holder.setText(R.id.tv_withdraw_status, "已通过");
                        holder.setText(R.id.tv_withdraw_time, TimestampUtils.format(withdraw.getTransferTime()));
                        break;
                    case 2:
                        holder.setText(R.id.tv_withdraw_status, "已完成");
                        holder.setText(R.id.tv_withdraw_time, TimestampUtils.format(withdraw.getPaymentTime()));
                        break;
                }
            }

            @Override
            public int getItemViewLayout(int viewType) {
                return R.layout.item_withdraw_records;
            }
        });
        return adapter;
    }

    private void getWithdraws(boolean isLoadMore) {
        // With an empty list, every request is forced to page 1, so a load-more then clears and
        // loads instead of appending.
        if (withdrawBeans.size() == 0) {
            pageNo = 1;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        params.put("pageNo", pageNo);
        HttpMethods.getInstance().getWithdraws(params, new CustomObserver<BasePageBean<WithdrawBean>>(context) {
            @Override
            protected void onSuccess(BasePageBean<WithdrawBean> data) {
                if (data != null) {
                    // This local list shadows the field, which is reached through
                    // WithdrawRecordsActivity.this.
                    List<WithdrawBean> withdrawBeans = data.getData();
                    if (pageNo == 1) {
                        WithdrawRecordsActivity.this.withdrawBeans.clear();
                    }
                    // An empty page after the first moves pageNo back; for example, if page 4 is
                    // empty pageNo becomes 3, and the next load-more retries 4.
                    if (withdrawBeans.size() == 0 && pageNo != 1) {
                        pageNo--;
                    }
                    WithdrawRecordsActivity.this.withdrawBeans.addAll(withdrawBeans);
                    adapter.notifyDataSetChanged();
                    // Marks this page as the rollback point for a later failure.
                    currentPageNo = pageNo;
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
                // Restores the counter so that a failed load-more does not skip a page next time.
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
