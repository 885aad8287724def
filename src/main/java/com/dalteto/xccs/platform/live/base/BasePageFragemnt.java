/*
 * Paged list screen: subclasses supply the adapter, an observable for one page and a parser, and
 * this class loads pages into an XRecyclerView. onRefresh asks for page 1 and onLoadMore for the
 * next page. Each result is parsed on the main thread, marked as the last page when shorter than
 * pageSize, and merged into the adapter one second later. pageNo and no_more are shared by the
 * listeners and the Rx actions, and the error action steps pageNo back. An optional SearchBar sets
 * keyWord and refreshes.
 */
package com.dalteto.xccs.platform.live.base;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.widget.SearchBar;
import com.dalteto.xccs.platform.live.widget.ToastHelper;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BasePageFragemnt<T> extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener<T>, XRecyclerView.LoadingListener, SearchBar.OnLisenter {

    /**
     * A page shorter than this marks the end of the list.
     */
    protected int pageSize = 10;
    /**
     * Counts from 1; page 1 replaces the items and later pages append.
     */
    protected int pageNo = 1;
    public String keyWord = "";
    protected boolean useSearchBar = true;
    protected XRecyclerView recycleView;
    RelativeLayout view_no_data;
    FrameLayout includeHead;

    protected abstract BaseRecyclerAdapter<T> getAdapter();

    protected BaseRecyclerAdapter<T> mAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_page;
    }

    @Override
    protected void initView(View view) {
        recycleView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
        view_no_data = (RelativeLayout) view.findViewById(R.id.rl_tip);
        includeHead = (FrameLayout) view.findViewById(R.id.include_head);
    }

    @Override
    protected void initData() {
        // useSearchBar must be set before initData runs, and the context must be a BaseActivity
        // for the cast.
        if (useSearchBar) {
            SearchBar searchBar = new SearchBar((BaseActivity) getContext());
            searchBar.setLisenter(this);
            FrameLayout.LayoutParams searchParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            includeHead.addView(searchBar, searchParams);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setArrowImageView(R.drawable.icon_arrow);
        recycleView.setLoadingListener(this);
        // getAdapter is called once here, and its result is kept in mAdapter.
        mAdapter = getAdapter();
        mAdapter.setOnItemClickListener(BasePageFragemnt.this);
        recycleView.setAdapter(mAdapter);

        //第一次加载数据：一定要调用这个方法。
        //此处在视图创建的时候，请求网络数据，显示 progress。
        refresh();
    }

    public void refresh() {
        // Only puts the view in its refreshing state; the request itself is made in onRefresh.
        recycleView.setRefreshing(true);
    }


    @Override
    public void onRefresh() {
        // Resets paging and the end flag before asking for page 1 with the current keyword.
        pageNo = 1;
        no_more = false;
        recycleView.setNoMore(false);
        view_no_data.setVisibility(View.GONE);
        addSubscrebe(getReqestSubscription(pageNo, pageSize, keyWord));
    }

    @Override
    public void onItemClick(View view, int position, T model) {

    }

    @Override
    public void onItemLongClick(View view, int position, T model) {

    }

    /**
     * Set by the filter when a page is short and by an empty later page; reset only by onRefresh.
     */
    protected boolean no_more;

    @Override
    public void onLoadMore() {
        // Advanced before the request. The error action steps it back, so a failed page is asked
        // for again next time.
        pageNo++;
        addSubscrebe(getReqestSubscription(pageNo, pageSize, keyWord));
    }

    protected abstract List<T> HttpResponseParseList(String data) throws JSONException;

    /**
     * Must emit HttpResponse objects, which the map step expects.
     */
    protected abstract Observable getObservable(int currentPage, int pageSize, String keyWord);

    protected Subscription getReqestSubscription(final int currentPage, int pageSize, String keyWord) {
        // The request runs on the io scheduler, while mapping, filtering and the actions run on
        // the main thread.
        return getObservable(currentPage, pageSize, keyWord)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getMapFunc1())
                .filter(getFilterFunc1())
                .subscribe(getNextAction(), getErrorAction(), getCompleteAction());
    }

    protected Func1<HttpResponse, List<T>> getMapFunc1() {
        return new Func1<HttpResponse, List<T>>() {
            @Override
            public List<T> call(HttpResponse response) {
                try {
                    // Empty data yields an empty list, which the next action treats as no data on
                    // page 1 or as the end of the list later.
                    if (!TextUtils.isEmpty(response.getData())) {
                        return HttpResponseParseList(response.getData());
                    } else {
                        return new ArrayList<>();
                    }
                } catch (JSONException e) {
                    // Rethrown as an unchecked exception so that it ends the stream through the
                    // error action.
                    throw new JsonSyntaxException("data error");
                }
            }
        };
    }

    protected Func1<List<T>, Boolean> getFilterFunc1() {
        return new Func1<List<T>, Boolean>() {
            @Override
            public Boolean call(List<T> list) {
                // Example: with pageSize 10, a page of 7 items sets no_more. Every list still
                // passes the filter.
                if (list.size() < pageSize) {
                    no_more = true;
                }
                return true;
            }
        };
    }

    public Action1<List<T>> getNextAction() {
        return new Action1<List<T>>() {
            @Override
            public void call(final List<T> list) {
                // The list update runs 1000 ms later, while the completion action runs right after
                // this. So the refresh or load indicator stops before the data appears. The page
                // is the one this result answers, not the one asked for within that second.
                final int page = pageNo;
                recycleView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (no_more) {
                            recycleView.setNoMore(true);
                        }
                        // Page 1 replaces the items. An empty page 1 empties the list and shows the
                        // no-data view.
                        if (page == 1) {
                            if (list.size() > 0) {
                                mAdapter.getDatas().clear();
                                mAdapter.getDatas().addAll(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.getDatas().clear();
                                mAdapter.notifyDataSetChanged();
                                // The no-data view appears only for an empty first page; onRefresh
                                // and the error action hide it.
                                view_no_data.setVisibility(View.VISIBLE);
                                return;
                            }
                        } else {
                            if (list.size() > 0) {
                                mAdapter.getDatas().addAll(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty later page ends paging even when the page before it was
                                // full.
                                no_more = true;
                                recycleView.setNoMore(true);
                                return;
                            }
                        }
                    }
                }, 1000L);
            }
        };
    }

    public Action1<Throwable> getErrorAction() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view_no_data.setVisibility(View.GONE);
                // A pageNo above 1 means a load-more failed, so the increment from onLoadMore is
                // undone.
                if (pageNo > 1) {
                    pageNo--;
                    recycleView.loadMoreComplete();
                } else {
                    recycleView.refreshComplete();
                }
                Logger.d(throwable.toString());
                ToastHelper.checkHttpException(getContext(), throwable, mRootView);
            }
        };
    }

    public Action0 getCompleteAction() {
        return new Action0() {
            @Override
            public void call() {
                Logger.d();
                // pageNo selects which indicator to stop.
                if (pageNo == 1) {
                    recycleView.refreshComplete();
                } else {
                    recycleView.loadMoreComplete();
                }
            }
        };
    }

    @Override
    public void onSearch(String keyWord) {
        // The new keyword applies to every later page until the next search.
        this.keyWord = keyWord;
        refresh();
    }
}
