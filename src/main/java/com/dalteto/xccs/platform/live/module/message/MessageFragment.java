/*
 * Shows one paged list of messages, of the type passed in through the "MessageType" argument.
 * BasePageFragemnt does the paging and calls getObservable to fetch a page and
 * HttpResponseParseList to decode it. In edit mode the rows show check boxes, and a bottom popup
 * offers select-all plus a finish action that sends the selected ids to be marked read. On success
 * it calls clickEdit(true) on the parent MessageTypeFragment, which turns edit mode off and
 * reloads the counts and the list. The code casts its parent fragment to MessageTypeFragment and
 * its context to HomeActivity, so it must be hosted that way.
 */
package com.dalteto.xccs.platform.live.module.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.adapter.MessageAdapter;
import com.dalteto.xccs.platform.live.api.MessageAPI;
import com.dalteto.xccs.platform.live.base.BasePageFragemnt;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.Message;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.widget.MessageEditPopup;
import com.dalteto.xccs.platform.live.widget.SmoothCheckBox;
import com.dalteto.xccs.platform.live.widget.ToastHelper;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends BasePageFragemnt<Message> {

    /**
     * The type is kept in the fragment's arguments, so it is still there after the system
     * recreates the fragment; the parent creates type 0 and type 1.
     */
    public static Fragment newInstance(int type) {
        MessageFragment messageFragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MessageType", type);
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without the argument, messageType stays 0.
            messageType = getArguments().getInt("MessageType", 0);
        }
    }

    @Override
    protected BaseRecyclerAdapter<Message> getAdapter() {
        return new MessageAdapter(getContext(), null);
    }

    int messageType = 0;


    @Override
    protected Observable getObservable(int page, int size, String keyWord) {
        // The page, size and keyword come from the base class's paging and are sent together with
        // this fragment's message type.
        return RetrofitClient.createService(MessageAPI.class).getMessageList(messageType, page, size, keyWord);

    }

    @Override
    protected List<Message> HttpResponseParseList(String json) throws JSONException {
        return new Gson().fromJson(json, new TypeToken<List<Message>>() {
        }.getType());
    }

    /**
     * Passing true shows the check boxes and the edit popup. Passing false hides the check boxes
     * and dismisses the popup, but only if it was ever created.
     */
    public void showCheckBox(boolean isVisible) {
        ((MessageAdapter) mAdapter).showCheckBox(isVisible);
        if (isVisible) {
            showEditPopup();
        } else {
            if (popupwindow != null) {
                popupwindow.dismiss();
            }
        }
    }

    MessageEditPopup popupwindow;

    private void showEditPopup() {
        // The popup is created the first time it is needed and reused afterwards. Its check box
        // selects or clears all rows, and its finish action calls setReaded.
        if (popupwindow == null) {
            popupwindow = new MessageEditPopup(getContext(), new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    ((MessageAdapter) mAdapter).checkAll(isChecked);
                }
            });
            popupwindow.setOnFinishListener(new MessageEditPopup.OnFinishListener() {
                @Override
                public void onselect(boolean isSelect) {
                    setReaded(isSelect);
                }
            });
        }
        // The popup is shown at the bottom centre of HomeActivity's window.
        popupwindow.showAtLocation(((HomeActivity)getContext()).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置消息为已读
     */
    private void setReaded(final boolean isRequestRefresh) {

        // Sends the ids collected by the adapter's getArrayID. HomeActivity's loading dialog is
        // shown on start and closed on both completion and error.
        RetrofitClient.createService(MessageAPI.class)
                .setMessageReaded(((MessageAdapter) mAdapter).getArrayID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ((HomeActivity) getContext()).showLoading(getResources().getString(R.string.tip_msg_setReaded));
                    }

                    @Override
                    public void onCompleted() {
                        unsubscribe();
                        ((HomeActivity) getContext()).closeDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        ((HomeActivity) getContext()).closeDialog();
                        ToastHelper.checkHttpException(getContext(), e, mRootView);
                    }

                    @Override
                    public void onNext(HttpResponse data) {
                        ((MessageTypeFragment) getParentFragment()).clickEdit(true);
                    }
                });
    }
}
