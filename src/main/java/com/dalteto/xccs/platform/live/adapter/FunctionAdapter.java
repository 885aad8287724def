/*
 * Binds each menu entry to the item_function layout, showing its title and an icon that comes
 * either from the network or from the app's own resources.
 */
package com.dalteto.xccs.platform.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class FunctionAdapter extends FunctionRecyclerAdapter<Menu> {

    public FunctionAdapter(Context context, List<Menu> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_function;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, Menu menu) {
        // A missing or empty title is replaced by an empty string, so the text is cleared rather
        // than set to null.
        holder.setText(R.id.function_text, !TextUtils.isEmpty(menu.getTitle()) ? menu.getTitle() : "");
        if (!TextUtils.isEmpty(menu.getIconPath())) {
            // A path containing "http" is loaded with Glide; any other path is lowercased and
            // looked up as a mipmap name in this package, so "Home" looks for mipmap/home, and an
            // empty path leaves the icon as it was.
            if(menu.getIconPath().contains("http"))
              Glide.with(mContext).load(menu.getIconPath()).into((ImageView) holder.getView(R.id.function_icon));
            else
                holder.setImageResource(R.id.function_icon,mContext.getResources().getIdentifier(menu.getIconPath().toLowerCase(),"mipmap",mContext.getPackageName()));
        }
    }
}
