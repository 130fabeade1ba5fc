/*
 * Collects a name, an ID-document type and a document number, and submits them for real-name
 * verification. The spinner shows numbered labels, and its listener keeps the chosen label in
 * selectedIdType. On confirm, both text fields are trimmed and checked, and the leading number of
 * that label becomes the integer type sent to the server. A successful reply posts a "刷新用户信息"
 * message and closes the screen.
 */
package com.tortanix.bike.ui.personal.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortanix.bike.R;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

public class CertificationActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.cer_type)
    Spinner cerType;
    @BindView(R.id.edt_cernum)
    EditText edtCernum;
    /**
     * Spinner labels. The selected label is copied into selectedIdType.
     */
    String[] spinnerItems = {"1.身份证", "2.护照", "3.军官证"};

    /**
     * Starts as the first label so that a type is set even if the listener never reports a
     * selection.
     */
    private String selectedIdType = "1.身份证";
    @Override
    protected void init() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        ButterKnife.bind(this);
        initTopBar();
        initSpinner();
    }
    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.setTitle("实名认证");
        topbar.addLeftBackImageButton().setOnClickListener(view -> finish());
    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked() {
        // Input is trimmed first, so a name or number made only of spaces counts as empty.
        String name = edtName.getText().toString().trim();
        String number = edtCernum.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShortToastCenter("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showShortToastCenter("请输入证件号码");
            return;
        }
        // The type is the number before the dot of the selected label, e.g. 1 for "1.身份证".
        int type = Integer.parseInt(selectedIdType.split("\\.")[0]);
        // The type parsed above requires every label to start with digits and a dot, or parseInt
        // throws NumberFormatException; the body passed to onSuccess is not inspected.
        HttpMethods.getInstance().certification(name, type, number, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody model) {
                ToastUtil.showShortToastCenter("认证成功");
                EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
                finish();
            }
        });
    }

    /**
     * The adapter is built over spinnerItems itself, so any position the spinner reports indexes
     * that same array.
     */
    private void initSpinner() {
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, spinnerItems);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.
                simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        cerType.setAdapter(adapter);
        // 添加事件Spinner事件监听
        cerType.setOnItemSelectedListener(new Spinner.
                OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long rowId) {
                // The number sent comes from the label's text prefix, not from its position, so
                // labels can be reordered without changing what each one sends.
                selectedIdType = spinnerItems[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
}
