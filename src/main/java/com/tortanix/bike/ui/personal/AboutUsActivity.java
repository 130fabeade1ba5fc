/*
 * Shows the app's version on a page with a back-enabled top bar. onCreate binds the views, sets up
 * the bar and writes 当前版本： plus the version name, which may be empty.
 */
package com.tortanix.bike.ui.personal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortanix.bike.R;
import com.tortanix.bike.base.BaseActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * About page: the top bar and the app's version name.
 */
public class AboutUsActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    /**
     * Left empty; the page is set up in onCreate.
     */
    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must come after setContentView so tvVersion can be found before it is written.
        ButterKnife.bind(this);
        initTopBar();
        // getVersionName() never returns null, so at worst the label ends at the prefix.
        tvVersion.setText("当前版本：" + getVersionName());
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        // The back button only finishes this activity.
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("关于我们");
    }

    /**
     * The manifest's versionName, or an empty string when the package can't be read.
     */
    private String getVersionName() {
        try {
            // Flags of 0 ask for the basic PackageInfo, which includes versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A missing versionName shows as an empty string rather than null.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
