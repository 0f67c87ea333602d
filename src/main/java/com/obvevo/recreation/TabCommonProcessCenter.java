package com.obvevo.recreation;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.obvevo.recreation.cminterface.ICustomRequestVo;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.cminterface.IRequestFinish;
import com.obvevo.recreation.entity.RequestVo;

/*****************************************************************
 * 该类是通用处理中心父类<br>
 * 1) 并减少不必要的重写方法<br>
 * 2) 通用请求处理<br>
 ******************************************************************/
public class TabCommonProcessCenter extends TabActivity implements IRequestFinish {
	// 任务处理中心
	private ProcessCenter processer = null;

	private final String TAG = "CommonProcessCenter";

	/**
	 * The ProcessCenter is created in the constructor, before onCreate, with this activity as its
	 * finish callback. Subclasses therefore only override the request* hooks.
	 */
	public TabCommonProcessCenter() {
		processer = new ProcessCenter(this);
		setFinishProcess(this);
	}

	/**
	 * 发送网络请求
	 * 
	 * @param funcBlockMark
	 *            功能块标记
	 * @param requestVo
	 *            请求数据对象
	 */
	public void sendRequest(int funcBlockMark, RequestVo requestVo) {
		// This overload always passes false as the third argument.
		processer.sendRequest(funcBlockMark, requestVo, false);
	}

	/**
	 * 发送网络请求
	 * 
	 * @param funcBlockMark
	 *            功能块标记
	 * @param requestVo
	 *            请求数据对象
	 */
	public void sendHttpRequest(int funcBlockMark, ICustomRequestVo requestVo, int mock) {
		// The value passed on is always 0, whatever mock holds.
		processer.sendRequest(funcBlockMark, requestVo, 0);
	}

	/**
	 * 设置请求完成后回调接口
	 * 
	 * @param finish
	 *            回调接口
	 */
	private void setFinishProcess(IRequestFinish finish) {
		processer.setFinishProcess(finish);
	}

	/**
	 * 设置处理本地数据接口
	 * 
	 * @param local
	 *            处理本地数据接口
	 */
	public void setLocal(ILoadLocal local) {
		processer.setLocal(local);
	}

	/**
	 * 开始加载本地数据
	 * 
	 * @param funcBlockMark
	 *            功能块标记
	 */
	public void startLoadLocal(final int funcBlockMark) {
		processer.startLoadLocal(funcBlockMark);
	}

	/**
	 * 弹出消息对话框
	 * 
	 * @param msg
	 *            显示内容
	 */
	public void alert(String msg) {
		processer.alert(msg);
	}

	/**
	 * 弹出提示消息短窗
	 * 
	 * @param msg
	 *            信息
	 */
	public void toast(String msg) {
		processer.toast(msg);
	}

	/**
	 * The four request* hooks are empty, so subclasses override only those they need.
	 */
	@Override
	public void requestFinishOK(Message msg) {

	}

	@Override
	public void requestFail(Message msg) {

	}

	@Override
	public void requestFinishError(Message msg) {

	}

	/**
	 * 获取所有参数加密后的签名
	 * 
	 * @param apiParam
	 *            接口参数
	 * @param signKey
	 *            签名KEY
	 * @return 签名
	 */
	public String getAllParamSign(String apiParam, int signKey) {
		return processer.getAllParamSign(apiParam, signKey);
	}

	@Override
	public void requestException(Message msg) {

	}

	/**
	 * 过滤错误
	 * 
	 * @param result
	 * @return
	 */
	public String filterError(String result) {
		return processer.filterError(result);
	}

	/**
	 * Any "ExitApp" broadcast closes this activity.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onResume. An activity destroyed before its first
		// resume never registered it.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on every resume, with a new filter for the "ExitApp" action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}
}
