package com.dalteto.xccs.platform.live.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BaseFragmentAdapter;
import com.dalteto.xccs.platform.live.model.Message;
import com.dalteto.xccs.platform.live.model.Todo;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * An AppCompatActivity, so that the pager test can reach a support FragmentManager.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Each call inflates a fresh holder with view type 0 inside a throwaway parent, so clicks must
     * go to the holder this returns.
     */
    private <T> BaseRecyclerViewHolder bind(BaseRecyclerAdapter<T> adapter, int position) {
        BaseRecyclerViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static Todo todo(String module) {
        Todo todo = new Todo();
        todo.setSenderModule(module);
        todo.setTitle("审批 " + module);
        todo.setDescription("说明");
        // Only the date part of this timestamp is expected on screen.
        todo.setSendDatetime("2020-01-02 03:04:05");
        return todo;
    }

    @Test
    public void todoRowsShowTheirModulesIcon() {
        TodoAdapter adapter = new TodoAdapter(activity, Arrays.asList(todo("Workflow"), todo("Notice"), todo("Forward"), todo("Other")));
        // Parallel to the module list: Workflow, Notice and Forward each get their own icon, and
        // the unlisted Other module is expected to get the last one.
        int[] icons = {R.drawable.icon_todo_shenpi, R.drawable.icon_todo_notice, R.drawable.icon_todo_forward, R.drawable.icon_todo_tianbao};
        for (int i = 0; i < icons.length; i++) {
            BaseRecyclerViewHolder holder = bind(adapter, i);
            assertEquals(icons[i], shadowOf(((ImageView) holder.getView(R.id.iv_item_todo)).getDrawable()).getCreatedFromResId());
            assertEquals("2020-01-02", ((TextView) holder.getView(R.id.tv_todo_time)).getText().toString());
        }
        assertEquals("审批 Other", ((TextView) bind(adapter, 3).getView(R.id.tv_todo_title)).getText().toString());
    }

    @Test
    public void messageRowsTapOrSelectAndReportTheSelectedIds() {
        List<Message> messages = new ArrayList<>();
        // 301 seconds earlier is 5.02 minutes, so the row should read five minutes ago even if the
        // test runs a little slow, while staying well under six.
        String recent = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 301_000));
        for (int id : new int[]{31, 32, 33}) {
            // Only id 32, at position 1, carries the recent time; the other rows keep a fixed old
            // timestamp.
            messages.add(new Message(id, "s", "标题" + id, "内容", id == 32 ? recent : "2020-01-02 03:04:05", "系统", null, null));
        }
        MessageAdapter adapter = new MessageAdapter(activity, messages);
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals.
        final Message[] tapped = new Message[1];
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Message>() {
            @Override
            public void onItemClick(android.view.View view, int position, Message model) {
                tapped[0] = model;
            }

            @Override
            public void onItemLongClick(android.view.View view, int position, Message model) {
            }
        });
        assertEquals("5分钟前", ((TextView) bind(adapter, 1).getView(R.id.tv_message_time)).getText().toString());
        // Outside checkbox mode, a click reports the row's model to the listener.
        bind(adapter, 1).itemView.performClick();
        assertSame(messages.get(1), tapped[0]);
        adapter.showCheckBox(true);
        // In checkbox mode, clicks select rows instead: positions 0 and 2 select ids 31 and 33.
        bind(adapter, 0).itemView.performClick();
        bind(adapter, 2).itemView.performClick();
        // getArrayID joins ids with commas in no promised order, hence the sorting.
        assertEquals(Arrays.asList("31", "33"), sorted(adapter.getArrayID()));
        adapter.checkAll(true);
        assertEquals(Arrays.asList("31", "32", "33"), sorted(adapter.getArrayID()));
        adapter.showCheckBox(false);
        // Leaving checkbox mode clears the selection, which leaves an empty string.
        assertEquals("", adapter.getArrayID());
    }

    private static List<String> sorted(String ids) {
        // An empty input yields a single empty element, not an empty list.
        List<String> list = new ArrayList<>(Arrays.asList(ids.split(",")));
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void fragmentAdapterReplacesItsPages() {
        Fragment c = new Fragment();
        List<Fragment> pages = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment()));
        BaseFragmentAdapter adapter = new BaseFragmentAdapter(((AppCompatActivity) activity).getSupportFragmentManager(), pages, Arrays.asList("一", "二"));
        ViewPager pager = new ViewPager(activity);
        // The pager gets an id and a place in the activity's view, so fragment transactions have a
        // container to attach to.
        pager.setId(R.id.fm_message_viewpager);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // Runs the queued fragment transactions, once before the swap and once after it.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.updateFragments(Arrays.asList(c), Arrays.asList("三"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the new page is shown", c.isAdded());
        // The adapter edits the list it was given, so the caller's list now holds only c.
        assertEquals(Arrays.asList(c), pages);
        assertEquals(1, adapter.getCount());
        assertEquals("三", adapter.getPageTitle(0));
    }
}
