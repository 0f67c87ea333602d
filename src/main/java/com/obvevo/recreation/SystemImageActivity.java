/*
 * Shows six built-in drawables in a grid and lets the user pick one. A tap reveals the cell's
 * image_lin overlay, hides it on the other shown cells, and asks for confirmation. Confirming
 * stores the tapped image's tag in the static sys_image_tag and closes the screen; cancelling
 * hides the overlay again.
 */
package com.obvevo.recreation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvevo.recreation.adapter.SystemImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemImageActivity extends CommonProcessCenter {
	
	private GridView gridview;
	
	private SystemImageAdapter systemImageAdapter;
	
	private ImageView sys_image;
	
	private ImageView back;
	/**
	 * Shared across instances and not reset in onCreate, so it stays -1 until a choice is
	 * confirmed and then holds the last confirmed tag.
	 */
	public static int sys_image_tag=-1;
	private List<Integer> drable_list;
	private View image_lin;
	private int window_width;
	private int window_height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_image_layout);
		WindowManager manager=this.getWindowManager();
		// The screen size in pixels is handed to SystemImageAdapter along with the drawable list.
		window_width=manager.getDefaultDisplay().getWidth();
		window_height=manager.getDefaultDisplay().getHeight();
		drable_list=new ArrayList<Integer>();
		drable_list.add(R.drawable.system_image_1);
		drable_list.add(R.drawable.system_image_2);
		drable_list.add(R.drawable.system_image_3);
		drable_list.add(R.drawable.system_image_4);
		drable_list.add(R.drawable.system_image_5);
		drable_list.add(R.drawable.system_image_6);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemImageActivity.this.finish();
			}
		});
		gridview= (GridView)findViewById(R.id.gridview);
		// A fully transparent selector (color 0) hides the grid's default press highlight, so the
		// image_lin overlay alone marks the choice.
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Only the views currently attached to the grid are visited, and each child's
				// index is compared with the adapter position.
				int size=gridview.getChildCount();
				for(int i=0;i<size;i++){
					final View view_1=gridview.getChildAt(i);
					final View image_lay=view_1.findViewById(R.id.image_lin);
					if(image_lay.getVisibility()==View.VISIBLE&&i!=position){
						image_lay.setVisibility(View.GONE);
					}
				}
				image_lin=view.findViewById(R.id.image_lin);
				image_lin.setVisibility(View.VISIBLE);
				sys_image=(ImageView) view.findViewById(R.id.sys_image);
						new AlertDialog.Builder(SystemImageActivity.this).setTitle("默认图选择").setMessage("是否选择此图片").setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The tag is cast to Integer, so it must have been set as an
								// Integer on the tapped cell's sys_image view.
								sys_image_tag=(Integer) sys_image.getTag();
								dialog.dismiss();
								SystemImageActivity.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								image_lin.setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).show();
			}
		});
		systemImageAdapter=new SystemImageAdapter(this, drable_list, window_width, window_height);
		gridview.setAdapter(systemImageAdapter);
	}
	
}
