/*
 * Each test begins with user 1 logged in and bike 1 reserved on the server, then opens
 * MyReservationsActivity and waits for its single row. One test checks that starting to ride
 * finishes the list and that the main screen, started first, then launches the capture screen. The
 * other cancels through the confirmation dialog and checks both the row's status text and the
 * server's reservation history.
 */
package com.tortanix.bike.ui.personal;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.tortanix.bike.R;
import com.tortanix.bike.ui.main.CustomCaptureActivity;
import com.tortanix.bike.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the reservation list, start riding from it, cancel. */
public class ReservationsTest extends PersonalAppTest {

    /**
     * Runs before each test, so each list loads one reservation, for TB000001.
     */
    @Before
    public void reserveBike() throws IOException {
        loginAs(TOKEN1, 1);
        call("POST", "bicycles/reserve/1", TOKEN1);
    }

    /** An open reservation offers 开始骑行, which closes the list and takes the main screen to its scanner. */
    @Test
    public void startRidingOpensTheScanner() {
        // The main screen starts before the list so it is there to act on 开始骑行; in the wait below,
        // intents with no component or for other classes are dequeued until the capture screen's
        // appears.
        MainActivity main = start(MainActivity.class);
        MyReservationsActivity list = start(MyReservationsActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_reservations);
        runUntil(() -> count(rv) == 1);
        View reservation = row(rv, 0);
        assertEquals("TB000001", text(reservation, R.id.tv_bicycle_no));
        assertEquals(View.GONE, reservation.findViewById(R.id.tv_status).getVisibility());
        click(reservation.findViewById(R.id.btn_start_riding));
        assertTrue(list.isFinishing());
        runUntil(() -> {
            Intent opened = shadowOf(main).getNextStartedActivity();
            return opened != null && opened.getComponent() != null && opened.getComponent().getClassName().equals(CustomCaptureActivity.class.getName());
        });
    }

    /** 取消 asks for confirmation, cancels on the server and reloads the row as 已取消. */
    @Test
    public void cancel() throws IOException {
        MyReservationsActivity list = start(MyReservationsActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_reservations);
        runUntil(() -> count(rv) == 1);
        click(row(rv, 0).findViewById(R.id.btn_cancel_riding));
        click(dialogText("确定"));
        runUntil(() -> "取消预约成功".equals(toast()));
        runUntil(() -> text(row(rv, 0), R.id.tv_status).equals("已取消"));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_status).getVisibility());
        // Status -2 on the first history entry is how the server records the cancel.
        assertEquals(-2, JsonParser.parseString(call("GET", "reservations/history", TOKEN1)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsInt());
    }
}
