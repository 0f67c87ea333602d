/*
 * Shows a list of MessageInfo entries, filling a date, title and content text view for each row
 * through a view holder kept in the row's tag. Rows always inflate person_msg_new_item, whatever
 * layout id is passed to the constructor; that id only reaches ArrayAdapter. Title visibility
 * follows hiddenTitlePositions only when a row view is reused, so a freshly inflated row keeps the
 * visibility set in the layout.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageInfo> {

    private ArrayList<Integer> hiddenTitlePositions = new ArrayList<Integer>();
    private int mLastPosition = -1;
    private Activity mContext;
    private int resid;
    private List<MessageInfo> list;
    private LayoutInflater inflater;

    public MessageAdapter(Activity context, int textViewResourceId,
            List<MessageInfo> objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
        this.inflater = context.getLayoutInflater();
        resid = R.layout.person_msg_new_item;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder {
        TextView date, title, content;
        ImageView fold;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {

            v = inflater.inflate(resid, null);
            holder = new ViewHolder();
            holder.date = (TextView) v.findViewById(R.id.msg_date);
            holder.title = (TextView) v.findViewById(R.id.msg_title);
            holder.content = (TextView) v.findViewById(R.id.msg_content);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            // The check runs on every reuse so a view recycled from a row whose title was hidden
            // shows its title again when its new position is not listed.
            if (hiddenTitlePositions.contains(position)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
            }
        }
        // Text is set on every call, fresh or reused, so a recycled row never keeps the previous
        // message's values.
        MessageInfo msg = list.get(position);
        holder.date.setText(" " + msg.getCreateTime());
        holder.title.setText(msg.getTitle());
        holder.content.setText(msg.getContent());

        return v;
    }
}
