/*
 * Stores one point-drop rule per user in drop_rule and converts between the server's JSON rule
 * text and DropScoreInfo. addInfo parses the JSON, fills fixed and derived fields, deletes the
 * user's old row and inserts the new one, while findInfo reads that row back. updateCurrentCount
 * changes the remaining count in place. updateDropScoreInfo refreshes a rule from new JSON and
 * keeps today's remaining count by putting cur_count into the JSON before handing it to addInfo.
 * The stored drop_date is the day the rule was written, and it decides whether a count carries
 * over.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvevo.recreation.entity.DropScoreInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DropRuleDao {
    private GameboxSqliteHelper helper;
    private final String TAG = "DropRuleDao";
    public DropRuleDao(Context context) {
        this.helper = GameboxSqliteHelper.getInstanceHelper(context);
    }

    public DropScoreInfo findInfo(int uid){
        DropScoreInfo dropScoreInfo=null;

        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Columns are listed explicitly so the getters below can use fixed indexes 0 to 11 in
            // this order.
            Cursor curosr = db.rawQuery("select " +
                    "_id,point,image_shine,image_gold,drop_date,drop_start_hour,drop_end_hour,max_count,cur_count,min_gap,max_gap," +
                    "uid from drop_rule " +
                    "where uid=?", new String[]{uid+""});
            // Null is returned when the user has no row; with several rows only the first is read.
            if (curosr.moveToFirst()) {
                dropScoreInfo = new DropScoreInfo();
                dropScoreInfo.setId(curosr.getInt(0));
                dropScoreInfo.setPoint(curosr.getInt(1));
                dropScoreInfo.setImage_shine(curosr.getString(2));
                dropScoreInfo.setImage_gold(curosr.getString(3));
                dropScoreInfo.setDrop_date(curosr.getString(4));
                dropScoreInfo.setDrop_start_hour(curosr.getInt(5));
                dropScoreInfo.setDrop_end_hour(curosr.getInt(6));
                dropScoreInfo.setMax_count(curosr.getInt(7));
                dropScoreInfo.setCur_count(curosr.getInt(8));
                dropScoreInfo.setMin_gap(curosr.getInt(9));
                dropScoreInfo.setMax_gap(curosr.getInt(10));
                dropScoreInfo.setUid(curosr.getInt(11));
            }
            curosr.close();
        }
        return dropScoreInfo;
    }
    public synchronized DropScoreInfo addInfo(String rule, int uid) {
        // The old rule is deleted only after the new one has parsed. A rule that fails to parse
        // therefore leaves the old row in place.
        DropScoreInfo dropScoreInfo=null;
        // 插入数据的时候，如果有相同的uid的数据，先删除，再插入一个新的
        Log.d(TAG,"rule is: "+rule);
        try {
            JSONObject jsonObject = new JSONObject(rule);
            // Overrides any max_count sent in the rule, so every rule written here has a maximum
            // of 10.
            int max_count=10;
            jsonObject.put("max_count",max_count);
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db.isOpen()) {
                // The object exists from here on, so a key missing below throws JSONException
                // after creation, and the method then returns a partly filled object that was
                // never stored.
                dropScoreInfo = new DropScoreInfo();
                dropScoreInfo.setPoint( jsonObject.getInt("point") );
                String image= jsonObject.getString("image");
                String[] imgs=image.split(",");
                // Both image fields are stored empty whatever the image key holds.
                dropScoreInfo.setImage_shine("");
                dropScoreInfo.setImage_gold("");
                dropScoreInfo.setMin_gap(jsonObject.getInt("min_gap"));
                dropScoreInfo.setMax_gap(jsonObject.getInt("max_gap"));
                dropScoreInfo.setMax_count(jsonObject.getInt("max_count"));
                dropScoreInfo.setUid(uid);
                String time_rule=  jsonObject.getString("time_rule");
                // time_rule must hold at least two comma-separated integers, e.g. "8,22" gives
                // start hour 8 and end hour 22; a shorter or non-numeric value throws an unchecked
                // exception that the catch blocks below do not handle.
                String[] times_str=time_rule.split(",");
                dropScoreInfo.setDrop_start_hour(
                        Integer.parseInt(times_str[0]));
                dropScoreInfo.setDrop_end_hour(
                        Integer.parseInt(times_str[1]));

                // updateDropScoreInfo supplies cur_count only for a rule written the same day;
                // otherwise the count starts full at max_count, i.e. 10.
                if (jsonObject.has("cur_count")){
                    dropScoreInfo.setCur_count(jsonObject.getInt("cur_count"));
                }else
                    dropScoreInfo.setCur_count(dropScoreInfo.getMax_count());

                Calendar calendar= Calendar.getInstance();
                // Calendar.MONTH counts from 0 and the three parts are joined without separators;
                // updateDropScoreInfo builds the same string, and only exact equality between the
                // two matters.
                dropScoreInfo.setDrop_date(calendar.get(calendar.YEAR)
                        +""+calendar.get(calendar.MONTH)
                        +""+calendar.get(calendar.DAY_OF_MONTH));

                // Delete and insert run under this method's lock, and delete's lock is reentrant,
                // so one row per uid remains.
                delete(uid);
                db.execSQL(
                        "insert into drop_rule(" +
                                "point," +
                                "image_shine," +
                                "image_gold," +
                                "drop_date," +
                                "drop_start_hour," +
                                "drop_end_hour," +
                                "max_count," +
                                "cur_count," +
                                "min_gap," +
                                "max_gap," +
                                "uid" +
                                ")  values (" +
                                "?,?,?,?," +
                                "?,?,?,?,?," +
                                "?,?)",
                        new Object[] {dropScoreInfo.getPoint(),
                                dropScoreInfo.getImage_shine(),
                                dropScoreInfo.getImage_gold(),
                                dropScoreInfo.getDrop_date(),
                                dropScoreInfo.getDrop_start_hour(),
                                dropScoreInfo.getDrop_end_hour(),
                                dropScoreInfo.getMax_count(),
                                dropScoreInfo.getCur_count(),
                                dropScoreInfo.getMin_gap(),
                                dropScoreInfo.getMax_gap(),
                                dropScoreInfo.getUid()});

            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when the rule text is not valid JSON or the database is not open.
        return   dropScoreInfo;
    }

    /**
     * 根据uid删除掉落规则
     *
     * @param uid
     */
    public synchronized void delete(int uid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete from drop_rule where uid=?",
                    new Object[] { uid });
        }
    }

    public synchronized void updateCurrentCount(int uid,int cur_count) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // Only changes an existing row; a user without a stored rule is unaffected.
            db.execSQL("update  drop_rule " +
                            "set cur_count=?  " +
                            "where uid=?",
                    new Object[] { cur_count , uid});
        }
    }

    /**
     * 是否跨天，如果跨天，当前次数直接最大（10），否则保持原当前次数
     */
    public synchronized void updateDropScoreInfo(String rule, int uid,DropScoreInfo updateDropScoreInfo) {

        // Same date format as addInfo, so the day check is a plain string comparison of year,
        // zero-based month and day.
        Calendar calendar= Calendar.getInstance();
        String nowDate =calendar.get(calendar.YEAR)
                        +""+calendar.get(calendar.MONTH)
                        +""+calendar.get(calendar.DAY_OF_MONTH);
        try {
            JSONObject jsonObject = new JSONObject(rule);
            // updateDropScoreInfo must be non-null, typically the row returned by findInfo.
            if (nowDate.equals(updateDropScoreInfo.getDrop_date())) {
                jsonObject.put("cur_count",updateDropScoreInfo.getCur_count());
            }
            addInfo(jsonObject.toString(),uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
