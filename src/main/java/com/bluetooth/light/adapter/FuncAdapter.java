/*
 * Supplies one row per FuncItem to a list view, each showing the item's name and drawable. Rows
 * are recycled: getView inflates only when given no view to reuse and keeps the looked-up widgets
 * in a ViewHolder on the row's tag.
 */
package com.bluetooth.light.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.light.R;

import java.util.List;

public class FuncAdapter extends BaseAdapter {
    private Context mContext;
    private List<FuncItem> mFuncItems;

    public FuncAdapter(Context context, List<FuncItem> funcItems) {
        mContext = context;
        this.mFuncItems = funcItems;
    }

    @Override
    public int getCount() {
        return mFuncItems.size();
    }

    @Override
    public FuncItem getItem(int position) {
        return mFuncItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever the list changes.
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied; the lint warning for that is suppressed above.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.func_list_item,null);
            holder.funcImage = convertView.findViewById(R.id.funcImage);

            holder.funcText = convertView.findViewById(R.id.funcText);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        FuncItem funcItem = getItem(position);

        // A null item leaves the recycled row showing whatever it showed before.
        if(null!=funcItem){
            holder.funcText.setText(funcItem.getName());
            holder.funcImage.setBackground(funcItem.getDrawable());
        }
        return convertView;
    }

    class Item{
        String name;
        int drawable;
    }
    
    static class ViewHolder {
    	TextView funcText;
    	ImageView funcImage;
    }
}
