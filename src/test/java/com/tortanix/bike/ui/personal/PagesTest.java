package com.tortanix.bike.ui.personal;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortanix.bike.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26–28: ride records, about us, the web page screen. */
public class PagesTest extends PersonalAppTest {

    /** Job 26: the user's finished rides from the server, newest first, with times, amount and status text. */
    @Test
    public void rideRecords() {
        loginAs(TOKEN1, 1);
        CyclingActivity records = start(CyclingActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv_cycling);
        runUntil(() -> count(rv) == 2);
        View newest = row(rv, 0);
        assertEquals("R202405031830001002", text(newest, R.id.tv_record_no));
        assertEquals("2024-05-03 18:30:00", text(newest, R.id.tv_start_time));
        assertEquals("2024-05-03 18:34:10", text(newest, R.id.tv_end_time));
        assertEquals("1.00元", text(newest, R.id.tv_amount));
        assertEquals("已结束", text(newest, R.id.tv_status));
        assertEquals("R202405011000001001", text(row(rv, 1), R.id.tv_record_no));
    }

    /** Job 27: the app's version from its manifest. */
    @Test
    public void aboutUs() {
        assertEquals("当前版本：1.0", text(start(AboutUsActivity.class), R.id.tv_version));
    }

    /** Job 28: the page named by the url extra is loaded. */
    @Test
    public void webPage() {
        String url = server.url() + "mall";
        WebViewActivity page = start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "积分商城").putExtra("url", url));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
