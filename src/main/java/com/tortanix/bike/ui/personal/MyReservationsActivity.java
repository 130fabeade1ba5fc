/*
 * Shows the signed-in user's bike reservations as a paged list with pull-to-refresh and load-more.
 * onCreate binds the views, builds the list and adapter, and requests page 1. The refresh and
 * load-more listeners move pageNo and then call getReservationRecord, whose callback fills the one
 * shared reservationBeans list and tells the adapter. pageNo is the page being requested and
 * currentPageNo is the last page that loaded, which a failed request falls back to. Rows whose
 * status is 0 get start and cancel buttons, and a confirmed cancel reloads the list from page 1.
 */
package com.tortanix.bike.ui.personal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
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
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.ReservationBean;
import com.tortanix.bike.rxretrofit.BasePageBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.TimestampUtils;
import com.tortanix.bike.utils.ToastUtil;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class MyReservationsActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.rv_reservations)
    RecyclerView rvReservations;
    @BindView(R.id.tv_bottombar)
    TextView tvBottombar;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;
    MultipleAdapter adapter;
    /**
     * Page number sent with the next request, counting from 1; refresh sets it to 1 and load-more
     * raises it before the request is made.
     */
    int pageNo = 1;
    /**
     * Last page that loaded successfully; onFailure copies it back into pageNo, so a failed
     * load-more from page 2 (pageNo 3) returns to 2 and the next load-more asks for 3 again.
     */
    int currentPageNo = 1;
    /**
     * Backing list handed to the adapter by reference; it is only cleared and appended in place,
     * never reassigned, so the adapter keeps seeing the current rows.
     */
    ArrayList<ReservationBean> reservationBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reservations);
        // Binding must come before initTopBar and initRv, because both use the bound view fields.
        ButterKnife.bind(this);

        initTopBar();
        initRv();

        // The first load counts as a refresh, so its callback calls finishRefresh rather than
        // finishLoadMore.
        getReservationRecord(false);//默认false
    }

    private void initTopBar() {
        //沉浸式状态栏
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);

        topbar.addLeftBackImageButton().setOnClickListener(v -> {
            finish();
        });

        topbar.setTitle("预约记录");

        //字体效果
        Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/ZhuoJianGanLanJianTi-Regular.ttf");
        tvBottombar.setTypeface(typeFace);
    }

    private void initRv() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        rvReservations.setLayoutManager(linearLayoutManager);
        rvReservations.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // getAdapter also stores the adapter in the field that getReservationRecord notifies, so
        // this must run before the first fetch.
        rvReservations.setAdapter(getAdapter(reservationBeans));

        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageNo = 1;
                // With pageNo at 1 the callback clears the list before adding, so a refresh
                // replaces the rows instead of appending them.
                getReservationRecord(false);
            }

            @Override
            public void loadMore() {
                pageNo++;
                getReservationRecord(true);
            }
        });
    }

    @Override
    protected void init() {

    }

    /**
     * Binds each row from the list it is given and uses one row layout for all view types.
     */
    private RecyclerView.Adapter getAdapter(List<ReservationBean> reservationBeans) {
        adapter = new MultipleAdapter<>(reservationBeans, new MultipleAdapter.OnBindViewListener<ReservationBean>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<ReservationBean> list, int position) {
                ReservationBean reservationBean = list.get(position);
                // Concatenating with an empty string turns the serial number into text, whatever
                // its type.
                holder.setText(R.id.tv_bicycle_no, ""+ reservationBean.getSerialNo());
                holder.setText(R.id.tv_reserve_time, TimestampUtils.format(reservationBean.getStartTime()));
                // A reservation that has not ended shows a dash placeholder instead of a formatted
                // time.
                if (reservationBean.getEndTime() != null){
                    holder.setText(R.id.tv_end_time, TimestampUtils.format(reservationBean.getEndTime()));
                }else {
                    holder.setText(R.id.tv_end_time, "----");
                }

                // Status codes -3 to 1 each get their own label; any other value falls to the
                // unknown label.
                switch (reservationBean.getStatus()){
                    case -3:
                        holder.setText(R.id.tv_status, "已关闭");
                        break;
                    case -2:
                        holder.setText(R.id.tv_status, "已取消");
                        break;
                    case -1:
                        holder.setText(R.id.tv_status, "已过期");
                        break;
                    case 0:
                        holder.setText(R.id.tv_status, "开始骑行");
                        break;
                    case 1:
                        holder.setText(R.id.tv_status, "已骑行");
                        break;
                    default:
                        holder.setText(R.id.tv_status, "未知");
                        break;
                }

                // Both branches set both views' visibility because row views are recycled: a row
                // that once showed buttons must hide them again when it is rebound to a different
                // status.
                if (reservationBean.getStatus() == 0){
                    holder.itemView.findViewById(R.id.tv_status).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.rl_button).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.btn_start_riding).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity closes first, and the posted message goes to whatever
                            // subscriber on the default bus handles the start-riding request.
                            finish();
                            EventBus.getDefault().post(MessageWrap.getInstance("开始骑行"));
                        }
                    });
                    holder.itemView.findViewById(R.id.btn_cancel_riding).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the confirm action cancels; it uses the id of the reservation
                            // bound to this row.
                            new QMUIDialog.MessageDialogBuilder(context)
                                    .setTitle("是否确认取消预约")
                                    .setMessage("10分钟内未扫码骑行，预约将自动取消")
                                    .addAction("取消", (dialog, index) -> {
                                        dialog.dismiss();
                                    })
                                    .addAction("确定", (dialog, index) -> {
                                        cancelReserve(reservationBean.getId());
                                        dialog.dismiss();
                                    })
                                    .create(R.style.QMUI_Dialog).show();
                        }
                    });
                }else {
                    holder.itemView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.rl_button).setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemViewLayout(int viewType) {
                return R.layout.item_reservation;
            }
        });
        return adapter;
    }

    /**
     * 取消预约
     * @param reserveId
     */
    final void cancelReserve(int reserveId){
        HttpMethods.getInstance().cancelReserve(reserveId, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody responseBody) {
                if (responseBody != null){
                    ToastUtil.showShortToastCenter("取消预约成功");
                    pageNo = 1;
                    getReservationRecord(false);
                }
            }
        });
    }

    private void getReservationRecord(boolean loadNext) {
        // An empty list forces page 1: for example, a load-more on an empty list would have set
        // pageNo to 2, but page 1 is what gets requested.
        if (reservationBeans.size() == 0){
            pageNo = 1;
        }
        Map<String, Object> map = new HashMap<>();
        // The page size is fixed at 10.
        map.put("pageSize",10);
        map.put("pageNo",pageNo);
        HttpMethods.getInstance().getReservationRecord(map, new CustomObserver<BasePageBean<ReservationBean>>(context) {
            @Override
            protected void onSuccess(BasePageBean<ReservationBean> data) {
                if (data != null){
                    List<ReservationBean> list = data.getData();
                    // Page 1 replaces the contents; any later page is appended.
                    if (pageNo == 1){
                        reservationBeans.clear();
                    }
                    // An empty page past the first means there is no more data, so pageNo steps
                    // back to the last page that had rows; for example, an empty page 3 leaves
                    // pageNo at 2.
                    if (list.size() == 0 && pageNo != 1){
                        pageNo--;
                    }
                    reservationBeans.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Remembered as the fallback that onFailure restores.
                    currentPageNo = pageNo;
                    // Stops whichever indicator started the request: load-more for loadNext,
                    // refresh otherwise.
                    if (loadNext){
                        pullToRefreshLayout.finishLoadMore();
                    }else {
                        pullToRefreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                super.onFailure(e);
                // Undoes the increment made by loadMore, so the same page is asked for on the next
                // try.
                pageNo = currentPageNo;
                if (loadNext){
                    pullToRefreshLayout.finishLoadMore();
                }else {
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
