/*
 * Adds pull-to-refresh and load-more to a RecyclerView by wrapping the given adapter in
 * WrapAdapter, which puts a header view at position 0 and a footer view at the last position.
 * Dragging down grows the header; releasing past refreshHeight calls onRefresh, and
 * refreshComplete ends it. Scrolling that stops near the end calls onLoadMore, which
 * loadMoreComplete or setNoMore ends. The three flags stop a callback from firing again while its
 * work runs, and block load-more during a refresh or after setNoMore(true). The layout manager
 * must be a LinearLayoutManager.
 */
package com.dalteto.xccs.platform.live.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A RecyclerView with pull-down refresh (a header above the rows) and load-more at the end (a
 * footer below them). The inner adapter keeps its own positions.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * If the inner adapter returns either of these view types, its rows are built as the header or
     * footer.
     */
    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;
    /**
     * Finger travel is halved for the header: a 112-pixel drag adds 56 pixels of height.
     */
    private static final float DRAG_RATE = 2f;

    private LoadingListener mLoadingListener;
    private boolean isRefreshing, isLoadingData, isNoMore;
    /**
     * -1 means no gesture is tracked, so the first MOVE after it counts as zero travel.
     */
    private float lastY = -1;
    private final int refreshHeight;
    private final LinearLayout headerView;
    private final ImageView arrowView;
    private final TextView headerText;
    private final TextView footerView;
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 56 dp in pixels. At density 3.0 the header must pass 168 pixels to trigger a refresh,
        // and the footer gets 42 pixels of padding above and below.
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        // Zero height, so the header takes no space until it is dragged or a refresh holds it
        // open.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        arrowView = new ImageView(context);
        headerView.addView(arrowView);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerView.addView(headerText);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(GONE);
    }

    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The wrapper shifts inner positions by one and adds two rows. The observer below reaches
        // it through the field, so it always notifies the current wrapper.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Every inner change, ranged ones included, becomes a full refresh of the wrapper,
                // because wrapper positions are one more than inner ones.
                wrapAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
    }

    /**
     * true shows the refresh header and starts a refresh, unless one is running already.
     */
    public void setRefreshing(boolean refreshing) {
        // Without a listener nothing happens: the flag stays false and the header stays closed.
        if (refreshing && !isRefreshing && mLoadingListener != null) {
            isRefreshing = true;
            headerText.setText("正在刷新...");
            arrowView.setRotation(0);
            // The header is held at exactly refreshHeight during the refresh, and onTouchEvent
            // leaves it alone because atTop is false while isRefreshing is set.
            setHeaderHeight(refreshHeight);
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        isRefreshing = false;
        headerText.setText("下拉刷新");
        // Collapses the header even when no refresh was running.
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        // The loading flag is cleared too, so setNoMore also ends a running load-more.
        isLoadingData = false;
        isNoMore = noMore;
        updateFooter();
    }

    private void updateFooter() {
        footerView.setText(isNoMore ? "没有更多了" : "正在加载...");
        footerView.setVisibility(isLoadingData || isNoMore ? VISIBLE : GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checked only once scrolling stops. With an empty inner list it never fires, so an empty
        // screen does not keep asking for more.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || isNoMore || isRefreshing
                || wrapAdapter == null || wrapAdapter.inner.getItemCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // The wrapper count includes header and footer, so this fires once the last inner row is
        // visible. With 10 inner rows the count is 12, and last must be at least 10, the tenth
        // inner row.
        if (last >= wrapAdapter.getItemCount() - 2) {
            isLoadingData = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Dragging the header needs three things: the header view has a parent, no refresh is
        // running, and a listener is set.
        boolean atTop = headerView.getParent() != null && !isRefreshing && mLoadingListener != null;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a finger that moves 40 pixels down since the last event grows the
                // header by 20 pixels.
                float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                // Upward moves still resize an open header, so the user can push it shut before
                // the list scrolls.
                if (atTop && (deltaY > 0 || height > 0)) {
                    height += (int) (deltaY / DRAG_RATE);
                    setHeaderHeight(height);
                    arrowView.setRotation(height > refreshHeight ? 180 : 0);
                    headerText.setText(height > refreshHeight ? "释放立即刷新" : "下拉刷新");
                    if (height > 0) {
                        // While the header is open, the move skips RecyclerView's own handling, so
                        // the rows do not scroll under it.
                        return false;
                    }
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture. A release past refreshHeight
                // starts a refresh and snaps the header to refreshHeight; otherwise the header
                // collapses unless a refresh holds it open.
                lastY = -1;
                if (atTop && headerView.getLayoutParams().height > refreshHeight) {
                    setRefreshing(true);
                } else if (!isRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        @Override
        public int getItemCount() {
            // Two more than the inner count, so an empty inner adapter still yields the header and
            // footer rows.
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // Inner positions are wrapper positions minus one: wrapper position 1 is inner
            // position 0.
            return position == getItemCount() - 1 ? TYPE_FOOTER : inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // Header and footer are single view instances, each wrapped in a fresh holder. The
                // empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(viewType == TYPE_HEADER ? headerView : footerView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer need no binding: headerText and footerView are set directly
            // elsewhere in this class.
            if (position > 0 && position < getItemCount() - 1) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
