/*
 * Shows messages from three parallel string lists (sender, time, content), one row per index.
 * getCount uses only the sender list, and getView reads all three at the same position, so the
 * time and content lists must be at least as long.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<String> admin = null;
    ArrayList<String> time = null;
    ArrayList<String> content = null;
    public MessageListAdapter(Context context, ArrayList<String> fromuser_list, ArrayList<String> addtime_list, ArrayList<String> content_list){
        // Fields are set only when fromuser_list is non-null; the inflater uses the context
        // parameter, so it is set either way.
        if (fromuser_list != null) {
            this.context = context;
            this.admin = fromuser_list;
            this.time = addtime_list;
            this.content = content_list;
        }
        this.layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return admin.size();
    }

    @Override
    public Object getItem(int position) {
        return admin.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout and caches its three TextViews in a tag; a recycled row
        // reuses them.
        if (convertView==null){
            convertView=layoutInflater.inflate(R.layout.item_massage_list,null);
            viewHolder = new ViewHolder();
            viewHolder.adm = (TextView) convertView.findViewById(R.id.messageTitle);
            viewHolder.tim = (TextView) convertView.findViewById(R.id.messageTime);
            viewHolder.con = (TextView) convertView.findViewById(R.id.messageContent);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.adm.setText(admin.get(position));
        viewHolder.tim.setText(time.get(position));
        viewHolder.con.setText(content.get(position));
        return convertView;
    }
    public static class ViewHolder {
        public TextView adm;
        public TextView tim;
        public TextView con;
    }
}
