/*
 * Shows a fixed array of rank names with at most one highlighted row. setSelectPosition stores the
 * index, and getView then draws that row with both side icons, red-state text and a more opaque
 * background. Other rows get white text and no icons. Because setSelectPosition does not refresh
 * the list, callers must do so for the change to show.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevo.recreation.R;

/**
 * 排行适配器
 * */
public class CmsRankAdapter extends ArrayAdapter<String> {

	String[] array = null;
	Activity mContext = null;
	/**
	 * Since -1 matches no position, no row is selected at first.
	 */
	int selectPosition  = -1;
	public CmsRankAdapter(Activity context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		array = objects;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Resolved on every bind for the selected row's text colour.
		ColorStateList csl = mContext.getBaseContext().getResources().getColorStateList(R.color.red_new);  
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.jm_cms_rank_item_layout, null);
			vh.ivLeft = (ImageView)convertView.findViewById(R.id.ivLeft);
			vh.ivRight = (ImageView)convertView.findViewById(R.id.ivRight);
			vh.tvRankName = (TextView)convertView.findViewById(R.id.tvRankName);
			vh.layoutRankNameParent = (LinearLayout)convertView.findViewById(R.id.layoutRankNameParent);//第一个选项需要调整布局
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		// Only the first row gets a 20 px top margin; both margins are set on every bind so
		// recycled rows do not keep it.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.layoutRankNameParent.getLayoutParams();
		if(position == 0){
			layoutParams.topMargin = 20;
			layoutParams.bottomMargin = 0;
		}else{
			layoutParams.topMargin = 0;
			layoutParams.bottomMargin = 0;
		}
		// The default background alpha is 190, raised to 230 for the selected row. mutate() gives each
		// row its own drawable state, since rows inflated from one resource share it.
		convertView.getBackground().mutate().setAlpha(190);
		vh.tvRankName.setText(array[position]);//数据
		// The unselected defaults are applied before the check so recycled rows lose any earlier
		// highlight.
		vh.ivLeft.setVisibility(View.GONE);
		vh.ivRight.setVisibility(View.GONE);
		vh.tvRankName.setTextColor(0xfffdfdfd);
		if(selectPosition == position){
			vh.ivLeft.setVisibility(View.VISIBLE);
			vh.ivRight.setVisibility(View.VISIBLE);
			vh.tvRankName.setTextColor(csl);
			convertView.getBackground().setAlpha(230);
		}
		return convertView;
	}
	
	
	class ViewHolder{
		ImageView ivLeft = null;//左边图标
		ImageView ivRight = null;//右边图标
		TextView tvRankName = null;
		LinearLayout layoutRankNameParent = null;
	}
	public void setSelectPosition(int selectPosition){
		this.selectPosition = selectPosition;
	}
}
