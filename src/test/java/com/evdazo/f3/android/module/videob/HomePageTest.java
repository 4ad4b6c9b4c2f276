/*
 * Tests the video module's home page against a stub video backend. The list is fetched per module
 * type, shown newest first, paged ten rows at a time through a footer, refreshed by a pull
 * gesture, and saved locally so a later open shows it before any request. Helpers open the page as
 * the shell would and reach the adapter through the pull-to-refresh wrapper and the header
 * adapter. Because fetches complete asynchronously, the tests poll row counts and read the stub's
 * recorded list requests to see what was asked for.
 */
package com.evdazo.f3.android.module.videob;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.VideoArea;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomePageTest extends AppTestBase {

    /**
     * Stub area holding the videos the page fetches; its listRequests records every list request
     * body in order.
     */
    private final VideoArea area = backend.area(VideoArea.class);

    /** Opens module 7's entry the way the shell does: its class from the module list, with title, module_type and url. */
    static HomePage open(int moduleType) throws Exception {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(),
                ModuleController.getModule(RuntimeEnvironment.getApplication()).get(7).getModuleEnter());
        intent.putExtra("title", "视频");
        intent.putExtra("module_type", moduleType);
        intent.putExtra("url", "");
        // setup() takes the activity through create, start and resume before returning it.
        return (HomePage) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static ListView list(HomePage page) {
        return ((PullToRefreshListView) page.findViewById(R.id.pullable_scroll)).getRefreshableView();
    }

    static VideoListAdapter adapter(HomePage page) {
        // The list wraps its adapter in a HeaderViewListAdapter because of its header and footer
        // views, so the wrapped adapter is unwrapped here.
        return (VideoListAdapter) ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
    }

    static List<String> titles(HomePage page) {
        List<String> titles = new ArrayList<String>();
        for (VideoListItem item : adapter(page).getVideoList()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static boolean rows(HomePage page, int n) {
        // Polls for up to 20000 ms for exactly n rows; the null check covers the time before the
        // first list arrives.
        return Host.waitFor(() -> adapter(page).getVideoList() != null && adapter(page).getCount() == n, 20000);
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.framework_message_tv)).getText().toString();
    }

    private static View more(HomePage page) {
        return page.findViewById(R.id.list_footer_content);
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(HomePage page) {
        View view = page.findViewById(R.id.pullable_scroll);
        long t = SystemClock.uptimeMillis();
        // After touching down at y 10, the finger moves to 20, 60 and 300 in steps 20 ms apart, a
        // drag long enough to trigger a refresh.
        float[] ys = {20, 60, 300};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (float y : ys) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void showsTheModulesVideosNewestFirstAndKeepsThemForTheNextOpen() throws Exception {
        area.addVideo(701, "旧视频", 65, "2024-01-01 08:00:00");
        // A duration of 3725 s is 1 h 2 min 5 s, which the row must show as 01:02:05.
        area.addVideo(701, "新视频", 3725, "2024-03-01 09:30:00");
        // A video of another module type, which must not appear in module 701's list.
        area.addVideo(799, "别的模块", 10, "2024-02-01 08:00:00");

        HomePage page = open(701);
        assertTrue(rows(page, 2));
        assertEquals(List.of("新视频", "旧视频"), titles(page));
        JSONObject asked = area.listRequests.get(area.listRequests.size() - 1);
        assertEquals("701", asked.getString("ModuleType"));
        assertEquals(1, asked.getInt("pageindex"));
        // Two rows are less than a page of 10, so the more footer stays hidden.
        assertEquals(View.GONE, more(page).getVisibility());

        // the row shows the video's add time, duration and play count
        View row = adapter(page).getView(0, null, list(page));
        // The add time is shown to the minute, with the seconds dropped.
        assertEquals("2024-03-01 09:30", ((TextView) row.findViewById(R.id.video_addTime)).getText().toString());
        assertEquals("01:02:05", ((TextView) row.findViewById(R.id.video_duration)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.video_playcount)).getText().toString());

        // pulling the list down fetches it again
        area.addVideo(701, "最新视频", 5, "2024-04-01 09:30:00");
        pull(page);
        assertTrue(rows(page, 3));
        assertEquals("最新视频", titles(page).get(0));

        // the next open shows the saved rows at once, its refresh held behind a task of the test's
        CountDownLatch refresh = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                refresh.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            int requests = area.listRequests.size();
            HomePage again = open(701);
            // No new list request may have been sent before the rows are read.
            assertEquals(requests, area.listRequests.size());
            assertEquals(List.of("最新视频", "新视频", "旧视频"), titles(again));
        } finally {
            refresh.countDown();
        }
    }

    @Test
    public void moreFetchesTheNextPagesUntilTheServerHasNoMore() throws Exception {
        // 23 videos give pages of 10, 10 and 3; the footer must hide only after the short last
        // page.
        for (int i = 1; i <= 23; i++) {
            area.addVideo(702, "第" + i + "集", 60, String.format("2024-01-%02d 10:00:00", i));
        }
        HomePage page = open(702);
        assertTrue(rows(page, 10));
        assertEquals(View.VISIBLE, more(page).getVisibility());

        // a failed "more" stops its spinner and says so; the next tap asks for the same page
        String list = Constants.INTERFACE_VIDEOB_GET_LIVE_LIST;
        // Points the static list URL at a closed local port so the next fetch fails; it is
        // restored in finally because the field is shared by everything that reads it.
        Constants.INTERFACE_VIDEOB_GET_LIVE_LIST = "http://127.0.0.1:1/VideoB/GetVideoList";
        try {
            more(page).performClick();
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000));
        } finally {
            Constants.INTERFACE_VIDEOB_GET_LIVE_LIST = list;
        }
        assertEquals("获取更多视频失败", message());
        assertEquals(View.GONE, page.findViewById(R.id.list_loading).getVisibility());
        // The failed page added no rows, and the next tap asks again for page 2, as checked after
        // it.
        assertEquals(10, adapter(page).getCount());

        more(page).performClick();
        assertTrue(rows(page, 20));
        JSONObject asked = area.listRequests.get(area.listRequests.size() - 1);
        assertEquals(2, asked.getInt("pageindex"));
        assertEquals(View.VISIBLE, more(page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.list_loading).getVisibility());

        more(page).performClick();
        assertTrue(rows(page, 23));
        List<String> expected = new ArrayList<String>();
        for (int i = 23; i >= 1; i--) {
            expected.add("第" + i + "集");
        }
        assertEquals(expected, titles(page));
        // The last page brought 3 rows, fewer than 10, so the footer is hidden.
        assertEquals(View.GONE, more(page).getVisibility());
    }

    @Test
    public void anEmptyServerListKeepsTheCachedVideos() throws Exception {
        VideoArea.Video v = area.addVideo(703, "留下的视频", 30);
        HomePage page = open(703);
        assertTrue(rows(page, 1));

        // Removing the only video makes the server's list empty on the next open.
        area.videos.remove(v);
        int requests = area.listRequests.size();
        HomePage again = open(703);
        assertEquals(List.of("留下的视频"), titles(again));
        // Waits for both the new request and the dialog, so the following checks run after the
        // empty answer was handled.
        assertTrue(Host.waitFor(() -> area.listRequests.size() > requests && ShadowDialog.getLatestDialog() != null, 20000));
        assertEquals("没有视频", message());
        assertEquals(List.of("留下的视频"), titles(again));
        // Reading the local store for module 703 shows the empty answer did not delete the saved
        // row.
        List<VideoListItem> cached = VideoListManager.getVideoListFromDB(again, 10, 0, 0, false, 703);
        assertEquals(1, cached.size());
        assertEquals(v.id, cached.get(0).getvId());
    }
}
