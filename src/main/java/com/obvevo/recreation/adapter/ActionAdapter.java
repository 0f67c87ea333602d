/*
 * Binds reward task entries to recycled rows showing title, reward, progress and a join button,
 * caching child views in a holder kept as the row's tag. One caller-supplied click listener serves
 * every button, and each button carries its row position as a tag so the listener can find the
 * entry. playAnimSpecialIndex marks a position so that the next bind of that row fades it in once.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.ActionInfo;
import com.obvevo.recreation.imageloader.ListImageDownloader;

import java.util.List;

/**
 * 活动任务列表的Adapter
 * 
 */
public class ActionAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ActionInfo> actions;
	private ListImageDownloader imageLoader;
	private View.OnClickListener mClickListener;
	/**
	 * Position whose row fades in on its next bind; -1 means none.
	 */
	private int mAnimIndex = -1;

	public ActionAdapter(Activity context, List<ActionInfo> actions, View.OnClickListener l) {
		this.mContext = context;
		this.actions = actions;
		imageLoader = ListImageDownloader.getInstance(context);
		this.mClickListener = l;
	}

	@Override
	public int getCount() {
		return actions.size();
	}
	
	/**
	 * Rebinding all rows is what lets getView see the new index and start the fade.
	 */
	public void playAnimSpecialIndex(int position) {
		mAnimIndex = position;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.gb_action_score_item_layout, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvActionTitle);
			holder.tvGetScore = (TextView) convertView.findViewById(R.id.tvReward);
			holder.tvMyNum = (TextView) convertView.findViewById(R.id.tvFinishNum);
			holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tvTotalNum);
			holder.btnJoin = (Button) convertView.findViewById(R.id.btnJoin);
			holder.tvTaskDescr = (TextView) convertView.findViewById(R.id.tvTaskDescr);
			holder.actionTitle_lin = convertView.findViewById(R.id.actionTitle_lin);
			// Drawable alpha runs 0 to 255, so 216 leaves the title background about 85% opaque.
			holder.actionTitle_lin.getBackground().setAlpha(216);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActionInfo actionInfo = actions.get(position);
		
		// 任务完成进度
		holder.tvTitle.setText(actionInfo.getAct_title() + "");
		holder.tvGetScore.setText(actionInfo.getAct_reward() + "");
		holder.tvMyNum.setText(actionInfo.getAct_schedule() + "");
		// Progress reads as two parts, e.g. "3" in one view and "/5" beside it.
		holder.tvTotalNum.setText("/" + actionInfo.getAct_schedule_total());
	
		// Without a description, the title doubles as the task text.
		if (actionInfo.getAct_description() != null) {
			holder.tvTaskDescr.setText(actionInfo.getAct_description());
		} else {
			holder.tvTaskDescr.setText(actionInfo.getAct_title());
		}

		// Recycled rows may still be disabled from a daily-login entry, so the state is reset
		// first.
		holder.btnJoin.setEnabled(true);
		// Progress at or above the total, e.g. 5 of 5, shows the claim label and fades the row in.
		if ((actionInfo.getAct_schedule()) >= actionInfo.getAct_schedule_total()) {
			//完成任务
			holder.btnJoin.setText(getString(R.string.score_get));
			playAnimAppointView(convertView);
		} else {
			holder.btnJoin.setText(getString(R.string.score_go));
		}

		// The shared listener reads this tag to tell which entry's button was pressed.
		holder.btnJoin.setTag(position);
		holder.btnJoin.setOnClickListener(mClickListener);

		String url = actionInfo.getAct_icon();
		if(url != null) {
			url.startsWith("http");
		}
		if(mAnimIndex == position){
			playAnimAppointView(convertView);
			// Clearing the index makes the fade play for only one bind.
			mAnimIndex = -1;
		}
		holder.btnJoin.setEnabled(true);
		// Daily-login tasks override the label set above and disable the button, even when
		// complete.
		if (actionInfo.getAct_type().equals("EVERY_DAY_LOGIN")) {
			holder.btnJoin.setText(mContext.getString(R.string.score_ing));
			holder.btnJoin.setEnabled(false);
		}
		return convertView;
	}

	private String getString(int resId) {
		return mContext.getString(resId);
	}

	private void playAnimAppointView(View view) {
		// Fades from 10% to full opacity over 700 ms.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(700);
		view.startAnimation(anim);
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvGetScore, tvMyNum, tvTotalNum, tvTaskDescr;
		Button btnJoin;
		View actionTitle_lin;
	}

	/**
	 * Scans every entry and returns the last one whose package name matches, or null when none
	 * does.
	 */
	private ActionInfo getInstallApp(String packageName) {
		ActionInfo result = null;

		for (ActionInfo app : actions) {
			String pName = app.getApp_package(); // 包名
			if (pName.equals(packageName)) {
				result = app;
			}
		}
		return result;
	}
}
