/*
 * Offers a full-width popup with take-photo, select-photo and cancel buttons. The constructor
 * wires all three to onClick, which dismisses on cancel and otherwise calls whichever listener was
 * set; the two photo choices leave the popup open, so callers close it themselves. The offLigth
 * and onLigth helpers set the alpha of the given activity's window.
 */
package com.dalteto.xccs.platform.live.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;

public class WebUploadPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Public, so they can be assigned directly as well as through the setters; either may be null,
     * which onClick tolerates.
     */
    public OnSelectedPhotoListenter onSelectedPhotoListenter;
    public OnTakePhotoListenter onTakePhotoListenter;


    public WebUploadPopupWindow(Context context) {
        View menuView = LayoutInflater.from(context).inflate(R.layout.webview_popup_select, null);
        //设置弹出框显示的布局
        setContentView(menuView);
        TextView popup_cancle = (TextView) menuView.findViewById(R.id.popup_cancle);
        TextView popup_take_photo = (TextView) menuView.findViewById(R.id.popup_take_photo);
        TextView popup_select_photo = (TextView) menuView.findViewById(R.id.popup_select_photo);
        popup_cancle.setOnClickListener(this);
        popup_take_photo.setOnClickListener(this);
        popup_select_photo.setOnClickListener(this);
        // A PopupWindow needs a non-null background for outside touches and the back key to
        // dismiss it; together with setOutsideTouchable and setFocusable, this lets a tap outside
        // close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        //设置弹出窗体的宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.album_popupwindow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_cancle:
                dismiss();
                break;
            case R.id.popup_take_photo:
                // Nothing happens if no listener was set, and the popup stays up either way.
                if (onTakePhotoListenter != null)
                    onTakePhotoListenter.toTake();
                break;
            case R.id.popup_select_photo:
                if (onSelectedPhotoListenter != null)
                    onSelectedPhotoListenter.toSelect();
                break;
        }
    }

    public void setOnSelectedPhotoListenter(OnSelectedPhotoListenter onSelectedPhotoListenter) {
        this.onSelectedPhotoListenter = onSelectedPhotoListenter;
    }

    public void setOnTakePhotoListenter(OnTakePhotoListenter onTakePhotoListenter) {
        this.onTakePhotoListenter = onTakePhotoListenter;
    }

    public void offLigth(Activity context) {
        // The fetched params are edited and then written back with setAttributes, which is what
        // applies the change to the window.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
    }

    public void onLigth(Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
    }

    public interface OnSelectedPhotoListenter {
        void toSelect();
    }

    public interface OnTakePhotoListenter {
        void toTake();
    }
}
