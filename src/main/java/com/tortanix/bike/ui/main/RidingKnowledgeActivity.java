/*
 * Shows a riding guide fetched from the server. onCreate binds the views, sets up the top bar,
 * attaches the adapter to the guides list and only then requests the data. The reply fills the
 * title, refills the list in place, puts the two fines on separate lines and may relabel the start
 * button. Pressing start closes the screen and posts an event on EventBus.
 */
package com.tortanix.bike.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortanix.bike.R;
import com.tortanix.bike.adapter.CommonViewHolder;
import com.tortanix.bike.adapter.MultipleAdapter;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.GuidesBean;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.ToolUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Riding instructions from users/guides: a title, the numbered guide items, the two fines and a
 * button that closes this screen and asks the main screen to start a ride.
 */
public class RidingKnowledgeActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tv_guide_title)
    TextView tvGuideTitle;
    @BindView(R.id.rv_guides)
    RecyclerView rvGuides;
    @BindView(R.id.tv_fines)
    TextView tvFines;
    @BindView(R.id.btn_start_riding)
    Button btnStartRiding;

    /**
     * Created in initRv(). The getGuides() callback notifies it after guides is refilled.
     */
    MultipleAdapter adapter;
    /**
     * Held by the adapter, so it is only cleared and refilled.
     */
    ArrayList<GuidesBean.GuidesBeanList> guides = new ArrayList<>();

    /**
     * Does nothing here; all setup runs from onCreate.
     */
    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_knowledge);
        // Must follow setContentView so the ids can be found, and must come before initTopBar and
        // initRv, which use the bound views.
        ButterKnife.bind(this);
        initTopBar();
        // The adapter has to exist before getGuides(), whose callback calls
        // adapter.notifyDataSetChanged().
        initRv();
        getGuides();
    }

    private void initTopBar() {
        // Makes the status bar translucent and sets it to light mode, so its icons suit a light
        // top bar.
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("骑行须知");
    }

    private void initRv() {
        rvGuides.setLayoutManager(new LinearLayoutManager(context));
        // The adapter reads the guides list directly, so changes to guides show only after a
        // notify call.
        adapter = new MultipleAdapter<>(guides, new MultipleAdapter.OnBindViewListener<GuidesBean.GuidesBeanList>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<GuidesBean.GuidesBeanList> list, int position) {
                // Numbered from 1 in the order the server sends them.
                holder.setText(R.id.tv_guide_text, (position + 1) + ". " + list.get(position).getText());
            }

            @Override
            public int getItemViewLayout(int viewType) {
                // Every guide row uses the same layout, whatever the view type.
                return R.layout.item_guide;
            }
        });
        rvGuides.setAdapter(adapter);
    }

    private void getGuides() {
        HttpMethods.getInstance().getGuides(new CustomObserver<GuidesBean>(context) {
            @Override
            protected void onSuccess(GuidesBean guidesBean) {
                // A null reply leaves the screen exactly as the layout drew it.
                if (guidesBean != null) {
                    tvGuideTitle.setText(guidesBean.getGuideTitle());
                    // The list is cleared even when the reply has no guides, so a reply without
                    // guides empties the list.
                    guides.clear();
                    if (guidesBean.getGuides() != null) {
                        guides.addAll(guidesBean.getGuides());
                    }
                    adapter.notifyDataSetChanged();
                    // The \n puts each fine on its own line, and each amount goes through
                    // ToolUtils.format before 元 is added.
                    tvFines.setText("违规停车罚款：" + ToolUtils.format(guidesBean.getParkFine()) + "元\n"
                            + "超区骑行罚款：" + ToolUtils.format(guidesBean.getRideFine()) + "元");
                    // The layout's own text stays when the server sends none.
                    if (!TextUtils.isEmpty(guidesBean.getCyclingBtnText())) {
                        btnStartRiding.setText(guidesBean.getCyclingBtnText());
                    }
                }
            }
        });
    }

    @OnClick(R.id.btn_start_riding)
    public void onViewClicked(View view) {
        // MainActivity starts the scan on this text and PagerDrawerPopup closes itself.
        finish();
        // finish() only schedules the close, so this post still runs afterwards.
        EventBus.getDefault().post(MessageWrap.getInstance("开始骑行"));
    }
}
