/*
 * Builds a fixed five-entry side menu for a ListView and turns a tap on an entry into navigation.
 * The constructor fills the entry maps and a selection flag array, with only the flag at the given
 * index set, and getView draws each row from those maps, showing the flagged row with the selected
 * background, icon and text colour. A row's click handler calls gotoActivity, which reads the
 * entry list and hosting activity from static fields, so it acts for whichever adapter was
 * constructed most recently.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.CMSActivity;
import com.obvevo.recreation.GameActionActivityNew;
import com.obvevo.recreation.LoginActivity;
import com.obvevo.recreation.MessageActivity;
import com.obvevo.recreation.MyCmsCollectActivity;
import com.obvevo.recreation.R;
import com.obvevo.recreation.WaterfallActivity;
import com.obvevo.recreation.manager.CMLoginInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it and each constructor call replaces the activity that
     * gotoActivity starts screens from.
     */
    private static Activity context;
    /**
     * Each map holds "menuText", "menuIcon" and "menuIcon_select"; static for the same reason as
     * the hosting activity, and rebuilt by each init call.
     */
    private static List<Map<String, Object>> listItems;
    private LayoutInflater listInflater;
    private int itemCount;
    private final int COUNT = 5;
    private int pressedId;
    /**
     * One flag per entry; init leaves exactly one set, at pressedId.
     */
    private boolean isPressed[];

    /**
     * id is the index of the entry to show as selected and must lie in 0..4, or init throws
     * ArrayIndexOutOfBoundsException when it sets the flag.
     */
    public MenuListAdapter(Activity context, int id) {
        this.context = context;
        this.pressedId = id;
        init();
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public final class ListItemsView {
        public ImageView menuIcon;
        public TextView menuText;
        public View item_lin;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the entry map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemsView itemsView = null;
        // Colour used only for the selected row's text; every other row gets the fixed opaque
        // near-white ARGB value set below.
        ColorStateList csl = context.getBaseContext().getResources()
                .getColorStateList(R.color.red_new);
        if (convertView == null) {
            itemsView = new ListItemsView();
            convertView = listInflater.inflate(R.layout.menu_list_item, null);
            itemsView.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
            itemsView.menuText = (TextView) convertView.findViewById(R.id.menuText);
            itemsView.item_lin = convertView.findViewById(R.id.item_lin);
            convertView.setTag(itemsView);
        } else {
            itemsView = (ListItemsView) convertView.getTag();
        }

        // The normal icon is set for every row first so a recycled row last drawn as selected
        // loses its selected icon; the selected branch then overrides it.
        itemsView.menuIcon.setBackgroundResource((Integer) listItems.get(position).get("menuIcon"));

        itemsView.menuText.setText((String) listItems.get(position).get("menuText"));
        itemsView.menuText.setTextColor(0xfffdfdfd);
        if (isPressed[position]) {
            itemsView.item_lin.setBackgroundResource(R.drawable.menu_select);
            itemsView.menuIcon.setBackgroundResource((Integer) listItems.get(position).get(
                    "menuIcon_select"));

            itemsView.menuText.setTextColor(csl);

        } else {
            // Clears the background to transparent, undoing a selected background left on a
            // recycled row.
            itemsView.item_lin.setBackgroundColor(0);
        }
        // Final copy so the anonymous click listener can capture it.
        final ListItemsView holder = itemsView;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoActivity(holder.menuIcon, position);
                // Makes the list redraw all of its rows.
                notifyDataSetInvalidated();
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                    }

                });
            }
        });
        return convertView;
    }

    /**
     * Shows the tapped row's selected icon, then acts on the index: 0 to 2 start their screen and
     * finish the current activity; 3 and 4 do the same only when CMLoginInfoManager reports a
     * login, and otherwise open LoginActivity with the upward animation. Any other index changes
     * only the icon.
     */
    public static void gotoActivity(ImageView menuIcon, int position) {

        Intent i = new Intent();
        menuIcon.setBackgroundResource((Integer) listItems.get(position).get("menuIcon_select"));
        switch (position) {
            case 0:
                i.setClass(context, CMSActivity.class);
                context.startActivity(i);
                context.finish();
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 1:
                i.setClass(context, WaterfallActivity.class);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                context.finish();
                break;
            case 2:
                i.setClass(context, GameActionActivityNew.class);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                context.finish();
                break;
            case 3:// 我的收藏选项
                // Without a login the current activity is not finished, so the menu is still there
                // when the login screen closes.
                if (CMLoginInfoManager.getIntance().isLogin()) {
                    i.setClass(context, MyCmsCollectActivity.class);
                    context.startActivity(i);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    context.finish();
                } else {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                    context.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }

                break;
            case 4:// 我的消息选项
                if (CMLoginInfoManager.getIntance().isLogin()) {
                    i.setClass(context, MessageActivity.class);
                    context.startActivity(i);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    context.finish();
                } else {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                    context.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills listItems and isPressed with itemCount entries; the final else branch takes every
     * index from 4 up, so entry 4 is the message entry.
     */
    private void init() {
        itemCount = COUNT;
        // 构建菜单项及其选中状态
        listItems = new ArrayList<Map<String, Object>>();
        isPressed = new boolean[itemCount];
        for (int i = 0; i < itemCount; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            if (i == 0) {
                listItem.put("menuText", "广  场");
                listItem.put("menuIcon", R.drawable.cms_normal);
                listItem.put("menuIcon_select", R.drawable.cms_select);
            } else if (i == 1) {
                listItem.put("menuText", "姐  妹");
                listItem.put("menuIcon", R.drawable.sister_normal);
                listItem.put("menuIcon_select", R.drawable.sister_select);
            } else if (i == 2) {
                listItem.put("menuText", "活  动");
                listItem.put("menuIcon", R.drawable.activity_normal);
                listItem.put("menuIcon_select", R.drawable.activity_select);
            } else if (i == 3) {
                listItem.put("menuText", "我的收藏");
                listItem.put("menuIcon", R.drawable.collect_normal);
                listItem.put("menuIcon_select", R.drawable.collect_select);
            } else {
                listItem.put("menuText", "我的消息");
                listItem.put("menuIcon", R.drawable.message_normal);
                listItem.put("menuIcon_select", R.drawable.message_select);
            }

            listItems.add(listItem);
            isPressed[i] = false;
        }
        // Runs after the loop has cleared all flags, leaving only pressedId set.
        isPressed[pressedId] = true;
        // Created from the static context, which the constructor has just assigned before calling
        // init.
        listInflater = LayoutInflater.from(context);

    }

}
