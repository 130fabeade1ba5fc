/*
 * Shows a paged list of customer service contacts and dials the number of the contact that is
 * tapped. onCreate binds the views, sets up the top bar and the list, then fetches page 1. Pull to
 * refresh resets pageNo to 1, and load more increments it; getCustomerService then requests that
 * page with a page size of 10. On success, page 1 replaces the contents of serviceBeans and later
 * pages are appended. currentPageNo remembers the last page that loaded, so a failure can roll
 * pageNo back.
 */
package com.tortanix.bike.ui.main;

import android.content.Intent;
import android.net.Uri;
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
import com.tortanix.bike.model.ServiceBean;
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

public class CustomerServiceActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.rv_service)
    RecyclerView rvService;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    MultipleAdapter adapter;
    /**
     * pageNo is the page to request next, and currentPageNo is the last page whose request
     * succeeded.
     */
    int pageNo = 1;
    int currentPageNo = 1;
    /**
     * This is the adapter's backing list; it is only changed in place, so the adapter always shows
     * its current contents.
     */
    ArrayList<ServiceBean> serviceBeans = new ArrayList<>();

    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        ButterKnife.bind(this);
        initTopBar();
        initRv();
        getCustomerService(false);
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("客服列表");
    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvService.setLayoutManager(layoutManager);
        rvService.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // getAdapter also stores the adapter field, which onSuccess later uses to refresh the
        // list.
        rvService.setAdapter(getAdapter(serviceBeans));
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageNo = 1;
                getCustomerService(false);
            }

            @Override
            public void loadMore() {
                // The page is advanced before the request is made; an empty result or a failure
                // moves it back.
                pageNo++;
                getCustomerService(true);
            }
        });
    }

    private RecyclerView.Adapter getAdapter(List<ServiceBean> list) {
        adapter = new MultipleAdapter<ServiceBean>(list, new MultipleAdapter.OnBindViewListener<ServiceBean>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<ServiceBean> list, int position) {
                ServiceBean serviceBean = list.get(position);
                holder.setText(R.id.tv_service_name, serviceBean.getName());
                holder.setText(R.id.tv_service_num, serviceBean.getServiceID() + "");
                holder.setText(R.id.tv_service_tel, serviceBean.getMobile());
            }

            @Override
            public int getItemViewLayout(int viewType) {
                return R.layout.item_customer_service;
            }
        });
        // The position indexes serviceBeans, the same list the adapter displays, so the dialed
        // number belongs to the tapped row.
        adapter.setOnItemClickListener((position) -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // 拨号：激活系统的拨号组件
            intent.setData(Uri.parse("tel:" + serviceBeans.get(position).getMobile())); // 设置拨号的号码
            startActivity(intent); // 激活Activity组件
        });
        return adapter;

    }

    private void getCustomerService(boolean isLoadMore) {
        // With nothing loaded yet, any request is forced to page 1, so a load more on an empty
        // list fetches the first page.
        if (serviceBeans.size() == 0) {
            pageNo = 1;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        params.put("pageNo", pageNo);
        HttpMethods.getInstance().getCustomerService(params, new CustomObserver<BasePageBean<ServiceBean>>(context) {
            @Override
            protected void onSuccess(BasePageBean<ServiceBean> data) {
                if (data != null) {
                    // This local variable shadows the field, which is why the field is reached
                    // through CustomerServiceActivity.this.
                    List<ServiceBean> serviceBeans = data.getData();
                    if (pageNo == 1) {
                        CustomerServiceActivity.this.serviceBeans.clear();
                    }
                    // An empty later page steps pageNo back. For example, if load more asks for
                    // page 3 and gets nothing, pageNo returns to 2, so the next load more asks for
                    // 3 again.
                    if (serviceBeans.size() == 0 && pageNo != 1) {
                        pageNo--;
                    }
                    CustomerServiceActivity.this.serviceBeans.addAll(serviceBeans);
                    adapter.notifyDataSetChanged();
                    currentPageNo = pageNo;
                    // The request stops whichever indicator started it, as chosen by isLoadMore.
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
                // 恢复到最后一次成功加载的页码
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
