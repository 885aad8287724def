/*
 * Tests the message tab of the home screen: unread and read lists with counts, paging, pull to
 * refresh, search, edit mode that marks messages read, and failure display. The mock backend
 * counts calls to the totals endpoint and records each list request URL. It returns lower unread
 * counts once a mark-read call has arrived, and serves pages built by page(HttpUrl) unless failing
 * is set. setUp opens Home, selects the second home tab and idles so both lists load before any
 * test runs. The tests then drive views and menus and compare row counts, tab titles and recorded
 * requests.
 */
package com.dalteto.xccs.platform.live.module.message;

import android.app.Application;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.widget.SmoothCheckBox;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Each list request URL in arrival order; tests read the last entry to check the page, list
     * type and keyword that were sent.
     */
    private final List<HttpUrl> listRequests = new ArrayList<>();
    /**
     * Null until the mark-read endpoint is called; it then holds the comma-separated ids, and it
     * also switches the totals reply to the after-marking counts.
     */
    private String markedRead;
    private int totalRequests;
    /**
     * When true, every list request gets a 500 with a message, so the error dialog can be checked.
     */
    private boolean failing;
    private HomeActivity home;
    private MessageTypeFragment messages;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                switch (url.encodedPath()) {
                    case "/csmsmobilelive/message.svc/total":
                        totalRequests++;
                        // The counts move one message from unread to read once any mark-read call
                        // has arrived, matching the single-item mark in the edit test.
                        return TestBackend.ok(markedRead == null ? "{\"UnRead\":12,\"Read\":1}" : "{\"UnRead\":11,\"Read\":2}");
                    case "/csmsmobilelive/message.svc/UpdateMessageStatus":
                        markedRead = url.queryParameter("MsgIDArray");
                        return TestBackend.ok("true");
                    case "/csmsmobilelive/message.svc/mymessage":
                        listRequests.add(url);
                        // The 500 reply's second argument is the text the app must show in its
                        // dialog.
                        return failing ? TestBackend.answer(500, "服务器繁忙", "") : TestBackend.ok(page(url));
                    default:
                        return null;
                }
            }
        });
        SPUtils.putCommit(app, "ifca_token", "T1");
        home = TestBackend.openHome();
        ((TabLayout) home.findViewById(R.id.tab_home)).getTabAt(1).select();
        TestBackend.idleFor(1100);
        // The message fragment is taken by position 1 in the fragment manager, so it depends on
        // the order in which Home adds its fragments.
        messages = (MessageTypeFragment) home.getSupportFragmentManager().getFragments().get(1);
    }

    /** 12 unread messages (ids 1..12) and 1 read one (id 20); keyword matches titles. */
    private static String page(HttpUrl url) {
        boolean read = "1".equals(url.queryParameter("listType"));
        // Pages are counted from 1, so page 2 with per_page 10 covers indexes 10 to 11 of the 12
        // unread items, which are ids 11 and 12.
        int page = Integer.parseInt(url.queryParameter("page"));
        int perPage = Integer.parseInt(url.queryParameter("per_page"));
        String keyword = url.queryParameter("keyword");
        StringBuilder sb = new StringBuilder("[");
        // The read list always holds one item, id 20; the loop still checks the bounds, so any
        // page past the first comes back empty.
        int total = read ? 1 : 12;
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
            int id = read ? 20 : i + 1;
            String title = "消息" + id;
            if (keyword == null || keyword.isEmpty() || title.contains(keyword)) {
                // A comma is added only when the builder already holds more than the opening
                // bracket, which keeps the JSON array valid when the keyword skips items.
                sb.append(sb.length() > 1 ? "," : "").append("{\"ID\":").append(id).append(",\"Title\":\"").append(title)
                        .append("\",\"Description\":\"内容\",\"SendDateTime\":\"2020-01-02 03:04:05\"}");
            }
        }
        return sb.append("]").toString();
    }

    private View page(int index) {
        // Each element of fragmentList backs one page of the inner tab set: 0 for unread and 1 for
        // read.
        return messages.fragmentList.get(index).getView();
    }

    private int rows(int index) {
        // Subtracts two from the adapter's item count, the difference between that count and the
        // message rows the assertions expect.
        return ((RecyclerView) page(index).findViewById(R.id.xRecyclerView)).getAdapter().getItemCount() - 2;
    }

    @Test
    public void bothListsAndTheirCountsShow() {
        TabLayout tabs = messages.getView().findViewById(R.id.tab_message);
        assertEquals("未读(12)", tabs.getTabAt(0).getText().toString());
        assertEquals("已读(1)", tabs.getTabAt(1).getText().toString());
        // The first page loads 10 of 12 unread messages, so the footer must not yet say there is
        // no more.
        assertEquals(10, rows(0));
        assertEquals(1, rows(1));
        // A row's texts are joined with " | " by the helper; the date shows without its time part.
        assertTrue(TestBackend.texts(page(1)).contains("消息20 | 内容 | 2020-01-02 | 没有更多了"));
        assertFalse(TestBackend.texts(page(0)).contains("没有更多了"));
    }

    @Test
    public void scrollingToTheEndLoadsMoreAndPullingDownRefreshes() {
        XRecyclerView list = page(0).findViewById(R.id.xRecyclerView);
        // Scrolling to the last loaded row and reporting an idle scroll state triggers loading the
        // next page.
        list.scrollToPosition(11);
        TestBackend.idleFor(100);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestBackend.idleFor(1100);
        assertEquals("2", listRequests.get(listRequests.size() - 1).queryParameter("page"));
        assertEquals(12, rows(0));
        list.scrollToPosition(13);
        TestBackend.idleFor(100);
        // With all 12 unread messages loaded, the footer shows its no-more text.
        assertTrue(TestBackend.texts(list).contains("没有更多了"));
        list.scrollToPosition(0);
        TestBackend.idleFor(100);
        int before = listRequests.size();
        long now = SystemClock.uptimeMillis();
        int[] path = {10, 30, 60, 150, 300, 450};
        for (int i = 0; i < path.length; i++) {
            // A slow downward drag from y 10 to y 450 at the top of the list is the
            // pull-to-refresh gesture; the 20 ms steps keep it a drag, not a fling.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, path[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 5, 450, 0));
        TestBackend.idleFor(1100);
        assertEquals(before + 1, listRequests.size());
        assertEquals("1", listRequests.get(listRequests.size() - 1).queryParameter("page"));
        // A refresh requests page 1 again and replaces the 12 rows with its 10.
        assertEquals(10, rows(0));
    }

    @Test
    public void searchReloadsPageOneWithTheKeywordAndShowsNoData() {
        EditText bar = page(0).findViewById(R.id.todo_filter_text);
        long now = SystemClock.uptimeMillis();
        // A down and up touch on the filter bar opens the search popup instead of typing into the
        // bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.filter_text)).setText("消息1");
        popup.getContentView().findViewById(R.id.filter_search).performClick();
        TestBackend.idleFor(1100);
        HttpUrl last = listRequests.get(listRequests.size() - 1);
        assertEquals("消息1", last.queryParameter("keyword"));
        assertEquals("1", last.queryParameter("page"));
        assertEquals(2, rows(0)); // 消息1 and 消息10 of page 1 (ids 1..10)
        assertFalse(popup.isShowing());
        ((MessageFragment) messages.fragmentList.get(0)).onSearch("无此消息");
        TestBackend.idleFor(1100);
        assertTrue(page(0).findViewById(R.id.rl_tip).isShown());
        assertEquals(0, rows(0));
    }

    @Test
    public void backLeavesTheTabAndReturningShowsTheListsAgain() {
        // Back leaves the message tab, removing its fragment; selecting the tab again must reload
        // and show the lists.
        home.onBackPressed();
        TestBackend.idleFor(100);
        assertFalse(messages.isAdded());
        ((TabLayout) home.findViewById(R.id.tab_home)).getTabAt(1).select();
        TestBackend.idleFor(1100);
        assertTrue(TestBackend.texts(messages.getView()).contains("消息1 | 内容"));
        ((Toolbar) messages.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.edit_message, 0);
        TestBackend.idleFor(100);
        // Edit mode must also work after the fragment is shown again; child 0 is skipped because
        // rows are checked from child 1.
        assertTrue(((RecyclerView) page(0).findViewById(R.id.xRecyclerView)).getChildAt(1).findViewById(R.id.cb_message).isShown());
    }

    @Test
    public void aFailedPageShowsItsMessage() {
        failing = true;
        ((MessageFragment) messages.fragmentList.get(0)).onRefresh();
        TestBackend.idleFor(100);
        // The dialog shows the text the 500 reply carried.
        assertEquals("服务器繁忙", TestBackend.dialogMessage());
    }

    @Test
    public void editSelectsAllAndMarksThemRead() {
        Toolbar toolbar = messages.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.edit_message, 0);
        TestBackend.idleFor(100);
        assertEquals("取消编辑", toolbar.getMenu().findItem(R.id.edit_message).getTitle().toString());
        RecyclerView list = page(0).findViewById(R.id.xRecyclerView);
        assertTrue(list.getChildAt(1).findViewById(R.id.cb_message).isShown());
        // Clicking child 2 in edit mode selects message id 2 (child 1 holds id 1), so the commit
        // sends MsgIDArray=2.
        list.getChildAt(2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int before = listRequests.size();
        popup.getContentView().findViewById(R.id.msg_edit_commit).performClick();
        TestBackend.idleFor(100);
        assertEquals("2", markedRead);
        assertEquals("编辑", toolbar.getMenu().findItem(R.id.edit_message).getTitle().toString());
        // One totals request came from setUp and one more from the commit, so committing refreshes
        // the counts once.
        assertEquals(2, totalRequests);
        TabLayout tabs = messages.getView().findViewById(R.id.tab_message);
        assertEquals("未读(11)", tabs.getTabAt(0).getText().toString());
        assertEquals("已读(2)", tabs.getTabAt(1).getText().toString());
        HttpUrl last = listRequests.get(listRequests.size() - 1);
        assertEquals("0", last.queryParameter("listType"));
        assertEquals("1", last.queryParameter("page"));
        // Committing reloads exactly one list, the unread list's page 1.
        assertEquals(before + 1, listRequests.size());
        toolbar.getMenu().performIdentifierAction(R.id.edit_message, 0);
        TestBackend.idleFor(100);
        ((SmoothCheckBox) popup.getContentView().findViewById(R.id.cb_message_edit)).setChecked(true);
        popup.getContentView().findViewById(R.id.msg_edit_commit).performClick();
        TestBackend.idleFor(100);
        List<String> ids = java.util.Arrays.asList(markedRead.split(","));
        assertEquals(10, ids.size());
        assertTrue(ids.contains("1") && ids.contains("10"));
        messages.onPageSelected(1);
        // The edit action is hidden while the read list is selected.
        assertFalse(toolbar.getMenu().findItem(R.id.edit_message).isVisible());
    }
}
