/*
 * Runs request, mock-request and local-cache work on a shared thread pool and hands each result
 * back through mHandler to an IRequestFinish. The constructor registers the instance itself as
 * that receiver, so subclasses override requestFinishOK, requestFail, requestFinishError and
 * requestException. setFinishProcess can redirect results elsewhere. Worker messages carry the
 * load state in what, the caller's type code in arg1 and OK or ERROR in arg2. The class also
 * offers toasts, sidebar messages, request signing and extraction of error text from JSON.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obvevo.recreation.cminterface.ICustomRequestVo;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.cminterface.IRequestFinish;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.ThreadPoolManager;
import com.obvevo.recreation.threads.MockRequestDataThread;
import com.obvevo.recreation.threads.RequestDataThread;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.ErrorUtil;
import com.obvevo.recreation.util.MessageSidebar;
import com.obvevo.recreation.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理中心，对外接口(分发任务/消息，接收任务/消息)
 * 
 */
public class ProcessCenter implements IRequestFinish {

	/**
	 * Of these, CENTER_FINISH_LAOD, CENTER_FAILED_LAOD and CENTER_EXCEPTION go in msg.what, while
	 * CENTER_OK and CENTER_ERROR go in msg.arg2 of a finished load.
	 */
	public static final int CENTER_FINISH_LAOD = 11;
	public static final int CENTER_FAILED_LAOD = 12;
	public static final int CENTER_OK		   = 13;
	public static final int CENTER_ERROR	   = 14;
	public static final int CENTER_EXCEPTION   = 15;
	private static final String TAG = "ProcessCenter";
	/**
	 * 回调主线程接口 ,通过本地缓存回调主线程
	 */
	protected ILoadLocal local;

	/**
	 * 用户请求结束，回调到主线程的接口
	 */
	protected IRequestFinish finish = null;

	/**
	 * 回调主线程处理handler
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CENTER_FINISH_LAOD:
				// A finished load whose arg2 is neither CENTER_OK nor CENTER_ERROR reaches no
				// callback.
				if (msg.arg2 == CENTER_OK) {
					finish.requestFinishOK(msg);
				} else if(msg.arg2 == CENTER_ERROR){
					finish.requestFinishError(msg);
				}
				break;
			case CENTER_FAILED_LAOD:
				finish.requestFail(msg);
				break;
			case CENTER_EXCEPTION:
				finish.requestException(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();

	private Activity mContext;

	// ///////////////////////////////////操作///////////////////////////////////

	public ProcessCenter(Activity context) {
		mContext = context;
		// Making itself the default receiver means finish is non-null unless
		// setFinishProcess(null) is called.
		setFinishProcess(this);
	}

	public void setContext(Activity context) {
		mContext = context;
	}

	public void setLocal(ILoadLocal local) {
		this.local = local;
	}

	public void setFinishProcess(IRequestFinish finish) {
		this.finish = finish;
	}

	public IRequestFinish getFinishProcess() {
		return finish;
	}

	/**
	 * 统一处理网络请求回调接口
	 */
	public void sendRequest(final int funcBlockMark,
			final RequestVo requestVo,boolean isNew) {
		// funcBlockMark is passed along so the response can be matched by type in the callbacks.
		addThreadTool(new RequestDataThread(mHandler, requestVo, funcBlockMark,isNew));
	}

	/**
	 * 自定义请求回调接口(Mock数据)
	 * 
	 * @param requestVo
	 */
	public void sendRequest(final int funcBlockMark,
			final ICustomRequestVo requestVo, final int mock) {
		// The int argument only selects this overload. The RequestVo is taken from
		// requestVo.getCustomRequestVo().
		addThreadTool(new MockRequestDataThread(mHandler, requestVo
				.getCustomRequestVo(), funcBlockMark));
	}

	/**
	 * 本地缓存回调接口(Local)
	 * 
	 * @param funcBlockMark
	 */
	public void startLoadLocal(final int funcBlockMark) {
		addThreadTool(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = funcBlockMark;
				msg.arg2 = CENTER_OK;
				// loadLocal runs on a pool thread, so setLocal must be called before
				// startLoadLocal. The result is always reported as CENTER_OK.
				msg.obj = local.loadLocal();
				msg.what = CENTER_FINISH_LAOD;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 对外添加工具处理接口
	 * 
	 * @param run
	 */
	public void addThreadTool(Runnable run) {
		// A null task is dropped without error.
		if (run != null) {
			threadPoolManager.addTask(run);
		}
	}

	public void alert(String msg) {
		showSidebarMessage(msg);
	}
	
	public void toast(String msg) {
		ToastUtil.showToast(mContext, msg, 6000);
	}
	
	
	/**
	 * 网络从断开状态变连接后,弹出提示
	 */
	public void  toastNetDisconnected() {
		ToastUtil.showToast(mContext, mContext.getString(R.string.jm_error_net_disconnected_str), 4000);
	}
	
	/**
	 * 网络链接超时,弹出提示
	 */
	public void  toastNetTimeOut() {
		ToastUtil.showToast(mContext, mContext.getString(R.string.jm_error_account_net_not_available_str), 4000);
	}
	
	@Override
	public void requestFinishOK(Message msg) {

	}

	@Override
	public void requestFail(Message msg) {
		
	}

	@Override
	public void requestFinishError(Message msg) {

	}

	public String getAllParamSign(String apiParams, int key) {
		// The signing is delegated with the stored activity as its context.
		return CommonUtil.getAllParamSign(apiParams, key, mContext);
	}

	@Override
	public void requestException(Message msg) {

	}
	
	/**
	 * 只处理返回非200错误Json数据
	 *
	 * @param result
	 * @return 返回提示信息(可以是空)
	 */
	public String filterError(String result) {
		// The empty string is returned when result is null or when the JSON lacks error, code or
		// text. The exception is only printed.
		String errorAlertText = "";
		if (result == null) {
			return errorAlertText;// 直接返回,不可能有错误信息
		}
		try {
			JSONObject json = new JSONObject(result);
			// The error field is read as a string and then parsed again as an object.
			JSONObject json_error = new JSONObject(json.getString("error"));
			String code = json_error.getString("code");
			String text = json_error.getString("text");
			errorAlertText = ErrorUtil.getErrorTextByCode(code, text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorAlertText;
	}
	
	
	/**
	 * 弹出通知消息
	 * 
	 * @param msg
	 */
	public void showSidebarMessage(String msg) {
		// A new sidebar is created for each message.
		MessageSidebar messageSidebar = MessageSidebar.createMessageSidebar(mContext);
		messageSidebar.show(msg);
	}
	
	/**
	 * 显示常用网络通知提示:-->失败(网络不给力)
	 */
	public void showFailSidebarMessage() {
		showSidebarMessage("网络不给力");
	}
	
	/**
	 * 显示常用网络通知提示:-->错误、没请求 到数据
	 */
	public void showErrorSidebarMessage() {
		showSidebarMessage("没有请求到数据");
	}
}
