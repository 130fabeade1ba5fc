/*
 * Lists recharge options for either a balance top-up or a coin top-up, lets the user pick one
 * option and a payment channel, and pays through Alipay or WeChat. The intent's "title" extra
 * selects the mode: "余额充值" means balance (type 0, blue button), and any other title means type 1
 * (yellow button). onCreate binds the views, registers on EventBus, builds the top bar and a
 * three-column grid, then loads the options from the server and selects the first one. Pressing
 * pay asks the server for an order for the selected option. The order goes to the Alipay SDK on a
 * worker thread, or to the WeChat app. Alipay results return through mHandler and WeChat results
 * through a WeiXin EventBus event; on success the activity posts wallet and user refresh messages
 * and closes.
 */
package com.tortanix.bike.ui.personal.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tortanix.bike.R;
import com.tortanix.bike.adapter.CommonViewHolder;
import com.tortanix.bike.adapter.MultipleAdapter;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.PayResult;
import com.tortanix.bike.model.RechargeDiscount;
import com.tortanix.bike.model.WeiXin;
import com.tortanix.bike.model.WeiXinPay;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.ui.personal.WebViewActivity;
import com.tortanix.bike.utils.ToastUtil;
import com.tortanix.bike.utils.ToolUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeMoneyActivity extends BaseActivity {


    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.icon_wx)
    ImageView iconWx;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.tv_text_tip)
    TextView tvTextTip;
    @BindView(R.id.rv_recharge)
    RecyclerView rvRecharge;
    @BindView(R.id.btn_ali_pay)
    Button btnAliPay;
    @BindView(R.id.btn_wx_pay)
    Button btnWxPay;

    /**
     * Codes stored in payMethod; with NONE the pay button only shows a prompt.
     */
    private static final int NONE = 0;
    private static final int ALIPAY = 1;
    private static final int WXPAY = 2;

    /**
     * Set to 0 after loading and to the tapped position on click; both recharge methods read the
     * amount at this index.
     */
    private int index;//rv选中的item索引

    MultipleAdapter adapter;
    /**
     * Filled in place when the options load; the adapter is built from it in initRv, and the click
     * handlers index into it.
     */
    ArrayList<RechargeDiscount> rechargeDiscounts = new ArrayList<>();

    private int payMethod = NONE;
    /**
     * The title from the intent also acts as the mode switch, compared against "余额充值" in several
     * methods.
     */
    private String title = "";

    /**
     * 微信支付工具类
     */
    private IWXAPI wxAPI;

    /**
     * Tags the Alipay result messages that the pay thread sends to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    if (msg.what == SDK_PAY_FLAG) {
                        // msg.obj is the Map returned by PayTask.payV2 in payV2.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果,请商户依赖服务端的异步通知和主动查询接口以最终返回结果为准.这里返回的结果可以作为一种参考。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为"9000"则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // On success it toasts, asks the wallet and user screens to refresh
                            // through EventBus, and closes this page.
                            ToastUtil.showShortToastCenter("充值成功");
                            EventBus.getDefault().post(MessageWrap.getInstance("刷新钱包数据"));
                            EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
                            finish();
                        } else {
                            //判断resultStatus 为非“9000”则代表可能支付失败
                            ToastUtil.showShortToastCenter("充值失败" + resultInfo);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_money);
        ButterKnife.bind(this);
        // Needed so that onEventMainThread receives WeChat results; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Order matters: initTopBar sets title, which getRechargediscounts reads to choose the
        // type, and initRv must create the adapter before the load callback calls
        // adapter.notifyDataSetChanged.
        initTopBar();
        initRv();
        getRechargediscounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopBar() {
        ButterKnife.bind(this);
        //状态栏透明
        QMUIStatusBarHelper.translucent(context);
        //设置状态栏文字为深色
        QMUIStatusBarHelper.setStatusBarLightMode(context);

        // Read before any title.equals check in this class.
        title = getIntent().getStringExtra("title");

        topbar.setTitle(title);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPay.setText(title);
        if (title.equals("余额充值")) {
            btnPay.setBackground(getDrawable(R.drawable.bg_personal_btn_blue));
        } else {
            btnPay.setBackground(getDrawable(R.drawable.bg_personal_btn_yellow));
        }
        //默认选中支付宝
        btnAliPay.setSelected(true);
        // Keeps payMethod in step with the Alipay button, which is shown as selected.
        payMethod = ALIPAY;
        tvTextTip.setText(Html.fromHtml("点击充值按钮代表您同意我们的<font color='#0000ff'>《充值协议》</font>"));

        //获取微信操作对象
        wxAPI = WXAPIFactory.createWXAPI(this, AppConst.WECHAT_APPID, true);
        wxAPI.registerApp(AppConst.WECHAT_APPID);
    }

    private void initRv() {
        // Three options per row, laid out top to bottom.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rvRecharge.setLayoutManager(layoutManager);
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecharge.setAdapter(getAdapter(rechargeDiscounts));
    }

    /**
     * Stores the adapter in the field so the item-click and load callbacks can redraw it.
     */
    private RecyclerView.Adapter getAdapter(List<RechargeDiscount> rechargeDiscounts) {
        adapter = new MultipleAdapter<RechargeDiscount>(rechargeDiscounts, new MultipleAdapter.OnBindViewListener<RechargeDiscount>() {
            @Override
            public void onBindView(CommonViewHolder holder, List<RechargeDiscount> list, int position) {
                RechargeDiscount rechargeDiscount = list.get(position);
                // Both branches set the text colours and the background, because RecyclerView
                // reuses item views and a recycled view would otherwise keep the previous item's
                // look.
                if (rechargeDiscount.isSelect()) {
                    TextView tv_recharge_title = holder.itemView.findViewById(R.id.tv_recharge_title);
                    tv_recharge_title.setTextColor(getResources().getColor(R.color.white));
                    TextView tv_recharge_sub = holder.itemView.findViewById(R.id.tv_recharge_sub);
                    tv_recharge_sub.setTextColor(getResources().getColor(R.color.white));
                    RelativeLayout ll_bg = holder.itemView.findViewById(R.id.ll_bg);
                    ll_bg.setBackground(getDrawable(R.drawable.bg_item_selected));
                } else {
                    TextView tv_recharge_title = holder.itemView.findViewById(R.id.tv_recharge_title);
                    tv_recharge_title.setTextColor(getResources().getColor(R.color.gallery_text_gray));
                    TextView tv_recharge_sub = holder.itemView.findViewById(R.id.tv_recharge_sub);
                    tv_recharge_sub.setTextColor(getResources().getColor(R.color.gallery_text_gray));
                    RelativeLayout ll_bg = holder.itemView.findViewById(R.id.ll_bg);
                    ll_bg.setBackground(getDrawable(R.drawable.bg_item_unselected));
                }

                // Type 0 shows the face amount in 元 and any other type shows it in 币; the subtitle
                // always shows the discounted price in 元.
                if (rechargeDiscount.getType() == 0) {
                    holder.setText(R.id.tv_recharge_title, ToolUtils.format(rechargeDiscount.getAmount()) + "元");
                } else {
                    holder.setText(R.id.tv_recharge_title, ToolUtils.format(rechargeDiscount.getAmount()) + "币");
                }
                holder.setText(R.id.tv_recharge_sub, "售价" + ToolUtils.format(rechargeDiscount.getDiscountAmount()) + "元");
            }

            @Override
            public int getItemViewLayout(int viewType) {
                return R.layout.item_recharge_discount;
            }
        });
        adapter.setOnItemClickListener(new MultipleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Single selection: clear every flag, mark the tapped item, redraw, and show its
                // discounted price in tvAmount.
                for (RechargeDiscount rechargeDiscount : rechargeDiscounts) {
                    rechargeDiscount.setSelect(false);
                }
                index = position;
                rechargeDiscounts.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                tvAmount.setText(ToolUtils.format(rechargeDiscounts.get(position).getDiscountAmount()));
            }
        });
        return adapter;
    }


    /**
     * Type 0 for balance and 1 otherwise, the same rule initTopBar uses for the button colour.
     */
    private void getRechargediscounts() {
        Integer type;
        if (title.equals("余额充值")) {
            type = 0;
        } else {
            type = 1;
        }
        HttpMethods.getInstance().getRechargediscounts(type, new CustomObserver<List<RechargeDiscount>>(context) {
            @Override
            protected void onSuccess(List<RechargeDiscount> discounts) {
                // A null result leaves the list unchanged; a non-empty result selects the first
                // item and shows its price; an empty one leaves tvAmount as it was.
                if (discounts != null) {
                    rechargeDiscounts.addAll(discounts);
                    if (rechargeDiscounts.size() > 0) {
                        index = 0;
                        rechargeDiscounts.get(index).setSelect(true);
                        tvAmount.setText(ToolUtils.format(rechargeDiscounts.get(index).getDiscountAmount()));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void getAliRecharge() {
        // With no options loaded there is nothing at index to pay for.
        if (rechargeDiscounts.size() == 0) {
            ToastUtil.showShortToastCenter("尚无充值选项,不能充值");
            return;
        }
        // Sends the option's face amount (getAmount), not the discounted price shown in tvAmount;
        // the mode picks the balance or the point endpoint.
        String amount = ToolUtils.format(rechargeDiscounts.get(index).getAmount());
        if (title.equals("余额充值")) {
            HttpMethods.getInstance().aliRecharge(amount, new CustomObserver<ResponseBody>(context) {
                @Override
                protected void onSuccess(ResponseBody responseBody) {
                    try {
                        // The server's reply body is read as the Alipay order string; an empty
                        // body means no payment starts.
                        String orderInfo = responseBody.string();
                        if (orderInfo != null && orderInfo.length() > 0) {
                            payV2(orderInfo);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            HttpMethods.getInstance().aliPointRecharge(amount, new CustomObserver<ResponseBody>(context) {
                @Override
                protected void onSuccess(ResponseBody responseBody) {
                    try {
                        String orderInfo = responseBody.string();
                        if (orderInfo != null && orderInfo.length() > 0) {
                            payV2(orderInfo);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * 支付宝支付业务
     */
    public void payV2(String orderInfo) {
        // payV2 returns only once the Alipay flow has produced a result, so it runs on a new
        // thread, and the result Map is passed back through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeMoneyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Mirrors getAliRecharge, except that the server returns WeChat pay parameters, which pay()
     * sends on.
     */
    private void getWxRecharge() {
        if (rechargeDiscounts.size() == 0) {
            ToastUtil.showShortToastCenter("尚无充值选项,不能充值");
            return;
        }
        String amount = ToolUtils.format(rechargeDiscounts.get(index).getAmount());
        if (title.equals("余额充值")) {
            HttpMethods.getInstance().wxRecharge(AppConst.WECHAT_APPID, amount, new CustomObserver<WeiXinPay>(context) {
                @Override
                protected void onSuccess(WeiXinPay weiXinPay) {
                    if (weiXinPay != null) {
                        pay(weiXinPay);
                    }
                }
            });
        } else {
            HttpMethods.getInstance().wxPointRecharge(AppConst.WECHAT_APPID, amount, new CustomObserver<WeiXinPay>(context) {
                @Override
                protected void onSuccess(WeiXinPay weiXinPay) {
                    if (weiXinPay != null) {
                        pay(weiXinPay);
                    }
                }
            });
        }
    }

    /**
     * 微信支付业务
     */
    public void pay(WeiXinPay weiXinPay) {
        // If WeChat is missing, only a toast is shown and no request is sent.
        if (wxAPI.isWXAppInstalled())//判断手机是否安装了微信
        {
            PayReq req = new PayReq();
            req.appId = weiXinPay.getAppId();//微信开放平台审核通过的应用APPID
            req.nonceStr = weiXinPay.getNonceStr();//随机字符串
            req.packageValue = weiXinPay.getPackageValue();
            req.sign = weiXinPay.getSign();//签名
            req.partnerId = weiXinPay.getPartnerId();//微信支付分配的商户号
            req.prepayId = weiXinPay.getPrepayId();//微信返回的支付交易会话ID
            req.timeStamp = weiXinPay.getTimeStamp();//时间戳
            // The app id is registered again just before each request.
            wxAPI.registerApp(AppConst.WECHAT_APPID);
            // This only hands the request to WeChat; the outcome arrives later as a WeiXin event
            // handled by onEventMainThread.
            wxAPI.sendReq(req);
        } else {
            ToastUtil.showShortToastCenter("您的设备未安装微信客户端");
        }
    }

    @Subscribe
    public void onEventMainThread(WeiXin event) {
        Log.i("ansen", "收到eventbus请求 type:" + event.getType());

        if (event.getType() == 3) {
            if (event.getErrCode() == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showShortToastCenter("充值成功");
                EventBus.getDefault().post(MessageWrap.getInstance("刷新钱包数据"));
                EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
                finish();
            } else {
                ToastUtil.showShortToastCenter("充值失败");
            }
        }
    }

    /**
     * One handler serves four views, told apart by their id.
     */
    @OnClick({R.id.btn_pay, R.id.tv_text_tip, R.id.btn_ali_pay, R.id.btn_wx_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // payMethod starts as ALIPAY in initTopBar and is changed only by the two channel
                // buttons.
                if (payMethod == ALIPAY) {//支付宝支付
                    getAliRecharge();
                } else if (payMethod == WXPAY) {//微信支付
                    getWxRecharge();
                } else {
                    ToastUtil.showShortToastCenter("请选择支付方式");
                }
                break;
            case R.id.tv_text_tip:
                // Opens the recharge agreement in WebViewActivity, titled with "协议" appended, and
                // picks one of two agreement pages by mode.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", title + "协议");
                if (title.equals("余额充值")) {
                    intent.putExtra("url", "https://api.bikeshare.example/users/protocol/0");
                } else {
                    intent.putExtra("url", "https://api.bikeshare.example/users/protocol/1");
                }
                startActivity(intent);
                break;
            case R.id.btn_ali_pay:
                // The two channel buttons behave as a radio pair: selecting one clears the other
                // and sets payMethod.
                btnAliPay.setSelected(true);
                btnWxPay.setSelected(false);
                payMethod = ALIPAY;
                break;
            case R.id.btn_wx_pay:
                btnAliPay.setSelected(false);
                btnWxPay.setSelected(true);
                payMethod = WXPAY;
                break;
        }
    }
}
