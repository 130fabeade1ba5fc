/*
 * Lists the user's ride records with pull-to-refresh and pull-up paging. onCreate sets up the list
 * and loads page 1. refresh() and loadMore() change pageNo and call getMyCyclings, and its
 * callback then replaces or extends the shared cyclings list. pageNo and currentPageNo hold the
 * paging state between requests; a failure returns pageNo to the last page that loaded.
 */
package com.tortanix.bike.ui.personal;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortanix.bike.R;
import com.tortanix.bike.adapter.CommonViewHolder;
import com.tortanix.bike.adapter.MultipleAdapter;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.Cycling;
import com.tortanix.bike.model.CyclingStatus;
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

/**
 * The user's ride records, ten per page. Pull-to-refresh reloads page 1 and pull-up appends the
 * next page.
 */
public class CyclingActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.rv_cycling)
    RecyclerView rvCycling;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * Set by getAdapter(). The request callback notifies it after changing cyclings.
     */
    MultipleAdapter adapter;
    /**
     * pageNo is the page being requested. currentPageNo is the last page that loaded successfully
     * and is restored on failure.
     */
    int pageNo = 1;
    int currentPageNo = 1;
    /**
     * Held by the adapter, so it is only cleared and refilled, never reassigned.
     */
    ArrayList<Cycling> cyclings = new ArrayList<>();

    /**
     * Empty; setup happens in onCreate.
     */
    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycling);
        ButterKnife.bind(this);
        initTopBar();
        initRv();
        // The first load takes the refresh path, so its reply closes the refresh indicator, not
        // the load-more one.
        getMyCyclings(false);
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("骑行记录");
    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvCycling.setLayoutManager(layoutManager);
        rvCycling.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // getAdapter also stores the adapter in the field that the request callback notifies.
        rvCycling.setAdapter(getAdapter(cyclings));
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Reset to 1, so the reply replaces the list instead of adding to it.
                pageNo = 1;
                getMyCyclings(false);
            }

            @Override
            public void loadMore() {
                // Advanced before the request; an empty page or a failure moves it back.
                pageNo++;
                getMyCyclings(true);
            }
        });
    }

    /**
     * Binds each record to item_cycling, showing ---- for any missing field.
     */
    private RecyclerView.Adapter getAdapter(List<Cycling> list) {
        adapter = new MultipleAdapter<>(list, new MultipleAdapter.OnBindViewListener<Cycling>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<Cycling> list, int position) {
                Cycling cycling = list.get(position);
                // Each field is null-checked on its own, so one missing value does not blank the
                // whole row.
                holder.setText(R.id.tv_record_no, cycling.getRecordNo() != null ? cycling.getRecordNo() : "----");
                holder.setText(R.id.tv_start_time, cycling.getStartTime() != null
                        ? TimestampUtils.format(cycling.getStartTime(), true) : "----");
                holder.setText(R.id.tv_end_time, cycling.getEndTime() != null
                        ? TimestampUtils.format(cycling.getEndTime(), true) : "----");
                holder.setText(R.id.tv_amount, cycling.getAmount() != null
                        ? cycling.getAmount().toPlainString() + "元" : "----");
                // status holds a CyclingStatus value; a missing or unknown one reads 未知.
                String statusText = cycling.getStatus() != null
                        ? CyclingStatus.getTextByValue(cycling.getStatus()) : null;
                // This covers both a null status and a value that getTextByValue does not map.
                holder.setText(R.id.tv_status, statusText != null ? statusText : "未知");
            }

            @Override
            public int getItemViewLayout(int viewType) {
                return R.layout.item_cycling;
            }
        });
        return adapter;
    }

    private void getMyCyclings(boolean isLoadMore) {
        // With nothing loaded, any request restarts at page 1.
        if (cyclings.size() == 0) {
            pageNo = 1;
        }
        Map<String, Object> params = new HashMap<>();
        // Every request asks for ten records of page pageNo.
        params.put("pageSize", 10);
        params.put("pageNo", pageNo);
        // isLoadMore is captured by the callback, which uses it to decide which indicator to
        // close.
        HttpMethods.getInstance().getMyCyclings(params, new CustomObserver<BasePageBean<Cycling>>(context) {
            @Override
            protected void onSuccess(BasePageBean<Cycling> data) {
                if (data != null) {
                    // This local list hides the cyclings field, so the field is reached through
                    // CyclingActivity.this.
                    List<Cycling> cyclings = data.getData();
                    // Page 1 replaces the list, and later pages are appended.
                    if (pageNo == 1) {
                        CyclingActivity.this.cyclings.clear();
                    }
                    // An empty later page steps back one, so the next pull asks for it again.
                    if (cyclings.size() == 0 && pageNo != 1) {
                        pageNo--;
                    }
                    // An empty page adds nothing but still notifies and closes the indicator.
                    CyclingActivity.this.cyclings.addAll(cyclings);
                    adapter.notifyDataSetChanged();
                    // Recorded after any step back. If page 3 comes back empty, pageNo and
                    // currentPageNo both end at 2.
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
                // CustomObserver's own failure handling runs first.
                super.onFailure(e);
                // 恢复到最后一次成功加载的页码
                pageNo = currentPageNo;
                // The indicator that matches the request type is closed here as well, so a failed
                // request does not leave it showing.
                if (isLoadMore) {
                    pullToRefreshLayout.finishLoadMore();
                } else {
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
