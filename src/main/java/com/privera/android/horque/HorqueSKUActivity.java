/*
 * Base activity that connects a native game engine to a mobile game SDK for startup, login,
 * payment and exit. onCreate registers an event receiver and starts SDK initialization. The
 * receiver's subscribed methods forward each SDK event to a private handler, and a successful init
 * starts login. Purchase commands arrive as bundles in SKUMessageHandler, which stores the product
 * details in fields before doPay sends the order to the SDK. The pay callbacks later read those
 * same fields to report completion or cancellation through NativeBindings. An exit handled through
 * the SDK sets mRealExit, so onDestroy ends the whole process.
 */
package com.privera.android.horque;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HorqueSKUActivity extends FragmentActivity {
	private String TAG = "ucgamesasdk";
	
	/**
	 * Always reports true; subclasses may override it.
	 */
	public boolean DoSkuLogin() {
		return true;
	}

    protected class SKUMessageHandler extends Handler {
    	public void PostMessage(String cmd, long tag, Object... args) {}
    	
        /**
         * Returns true when the command was handled here and false when it was not. A bundle
         * without a "what" key, the verify and token commands, and any unknown command all return
         * false.
         */
        protected boolean SKUProcessBundle(Bundle bundle) {
    		String what = bundle.getString("what");
    		if (what == null) {
    			return false;
    		}
  
    		if(what.equals("VERIFY_GOOGLE_IABHELPER")) {
    		    return false;
    		} else if(what.equals("COMMERCE_CHECK_AVAILABLE")) {
    			
    		    // Answers the availability check at once with true, without asking the SDK.
    		    NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", true);

    		}else if(what.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
    			
            } else if(what.equals("COMMERCE_PURCHASE")) {
            	// Argument order is product ID, price, then title. All three must be stored before
            	// doPay, because doPay and the later pay callbacks read them from the fields.
            	mProductID = bundle.getString("arg0");
            	// A fresh UUID identifies this purchase. It is posted back to native code right
            	// away, before the SDK is called, and is then echoed in every completion or cancel
            	// message.
            	mPurchaseUUID = NativeBindings.GetUUID();   
            	NativeBindings.PostNativeResult(mPurchaseUUID);
            	mProductPrice = bundle.getString("arg1");
            	mProductTitle = bundle.getString("arg2");
            	
            	doPay();
            	
            } else if(what.equals("GET_CROSS_CLIENT_TOKEN")) {
            	return false;
            } else if(what.equals("SHOWEXITDIALOG")) {
            	showExitDialog();
            } else {
                return false;
            }
                
    		return true;
    	}
    }
    
	/**
	 * All purchase fields start as empty strings, so a callback that arrives before any purchase
	 * sends empty values rather than null.
	 */
	private String mPurchaseUUID = "";
	private String mOrderID = "" ;
	private String mProductID = "";
	private String mProductPrice = "";
	private String mProductTitle = "";
	/**
	 * 请确保程序是真实退出,而不是切到后台后,错误的点了退出,
	 * 或者切到后台后,被系统回收
	 */
	private boolean mRealExit = false;

	/**
	 * Exceptions from the SDK are only printed, so a failed call leaves the activity open and
	 * mRealExit unchanged.
	 */
	protected void showExitDialog() {
		try {
			UCGameSdk.defaultSdk().exit(HorqueSKUActivity.this,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付成功回调
	 * 
	 * @param bundle
	 *            回调数据
	 */
	private void onPaySucc(Bundle bundle) {
		
		// paySuccess runs later on the UI thread, so it reads the purchase fields as they stand at
		// that point.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				HorqueSKUActivity.this.paySuccess();
				Log.d(TAG, "SDK onPaySucc");
			}
		});
		// Writes a result code into the bundle the SDK passed in. This happens on the callback's
		// own thread, separately from the posted Runnable.
		bundle.putString("result", "00");
		Log.d(TAG, "pay succ" + bundle);
		
	}
	
	private void paySuccess() {
		// The analytics event is recorded only when a product ID is present and always counts one
		// item. The completion message below is sent in every case.
		if (!TextUtils.isEmpty(mProductID)) {
			Map<String, Object> paramersMap = new HashMap<String, Object>();
			paramersMap.put("game_item", mProductID);
			paramersMap.put("game_amount", 1);
			paramersMap.put("game_coin", mProductPrice);
			MobclickAgent.onEventObject(getApplicationContext(),
					"um_plus_game_buy", paramersMap);
		}
		NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", mProductID, mPurchaseUUID, mOrderID);
	
	}

	private void payCancel() {
		// The two booleans after the UUID tell the outcomes apart: false,false here for a cancel,
		// true,false in payFaild for an error, and false,true in payBusy for a busy SDK.
		NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, false, false);
		NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", "");
	}
	/**
	 * 支付失败
	 * 
	 * @param errorDescription
	 */
	private void onPayFail(String errorDescription) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HorqueSKUActivity.this.payCancel();
			}
		});
		Log.d(TAG, "pay exit");
	}
	private void payFaild(){
		NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, true, false);
		NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_error");
	}

	private void payBusy(){
		NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, false, true);
		NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_busy");
	}
	/**
	 * 监听游戏退出事件
	 * 
	 * @param data
	 */
	private void onExit(String data) {

		Log.d(TAG, "ON_EXIT_SUCC");
		mRealExit = true;
        
        // mRealExit must be set before finish(), because onDestroy checks it to decide whether to
        // kill the process.
        finish();
	}

	/**
	 * 监听游戏退出事件取消
	 * 
	 * @param data
	 */
	private void onExitCanceled(String data) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Clears the exit flag on the UI thread, so a later onDestroy, such as one caused
				// by the system reclaiming the activity, does not kill the process.
				mRealExit = false;
			}
		});
	}

	/**
	 * 初始化失败
	 * 
	 * @param data
	 */
	private void onInitFailed(String data) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(HorqueSKUActivity.this,
						">> 初始化失败", Toast.LENGTH_LONG)
						.show();
			}
		});

	}

	/**
	 * 登录失败回调
	 */
	private void onLoginFailed(String desc) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(HorqueSKUActivity.this,
						">> 登录失败" + desc, Toast.LENGTH_LONG)
						.show();
			}
		});
	}
	/**
	 * 切换账号回调
	 * 
	 * @param sid
	 */
	private void onAccountSwitchRequest(final String sid) {
		// Replies to the SDK with success, the given sid and the current team ID taken from native
		// code. Any failure is only logged.
		Log.e(TAG, "onAccountSwitchRequest=" + sid);
		try {
			SDKParams params = new SDKParams();
			params.put("success", true);
			params.put("sid", sid);
			params.put("account_id", NativeBindings.GetCurrentTeamID());
			UCGameSdk.defaultSdk().switchAccountCallback(this, params);
		} catch (Exception e) {
			Log.e(TAG, "onAccountSwitchRequesterr=" + sid+e.toString());
		}
	}
	/**
	 * 登录成功
	 * 
	 * @param sid
	 */
	private void onLoginSucc(final String sid) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty or null sid is shown as an offline login; any other value is shown as a
				// normal user login.
				if (TextUtils.isEmpty(sid))
					Toast.makeText(HorqueSKUActivity.this,
							">> 离线登录成功",Toast.LENGTH_LONG).show();
				else{
					
					Toast.makeText(HorqueSKUActivity.this,
							">> 用户登录成功", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * 初始化成功
	 */
	private void onInitSucc() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "SDK init succeed");
				/**
				 * 初始化完成后，开始登陆.
				 */
				doLogin();
			}
		});
	}
	
	/**
	 * Each subscribed method only forwards its data to the activity handler of the same name.
	 * Threading is left to those handlers, most of which post their work to the UI thread.
	 */
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc() {
			HorqueSKUActivity.this.onInitSucc();
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			HorqueSKUActivity.this.onInitFailed(data);
		}

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			HorqueSKUActivity.this.onLoginSucc(sid);
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String data) {
			HorqueSKUActivity.this.onLoginFailed(data);
		}
	
		@Subscribe(event = 7)
		private void onPaySucc(Bundle data) {
			HorqueSKUActivity.this.onPaySucc(data);
		}

		@Subscribe(event = 8)
		private void onPayFail(String data) {
			HorqueSKUActivity.this.onPayFail(data);
		}

	
		@Subscribe(event = 15)
		private void onExit(String data) {
			HorqueSKUActivity.this.onExit(data);
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
			HorqueSKUActivity.this.onExitCanceled(data);
		}
		@Subscribe(event = 23)
		private void onAccountSwitchRequest(String data) {
			HorqueSKUActivity.this.onAccountSwitchRequest(data);
		}
	};
	private void ucSdkInit() {

		// 创建初始化参数实体类 设置横屏
		ParamInfo gameParamInfo = new ParamInfo();
		gameParamInfo.setGameId(726615);
		gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		
		// 创建SDKParams对象
		SDKParams sdkParams = new SDKParams();
		// 传入参数
		sdkParams.put("gameParams", gameParamInfo);
		// Tells the SDK that the game itself has already requested the permissions it needs.
		sdkParams.put("game_had_request_permission", true);//指示是否已经让sdk处理了应用所需的相关权限的申请
		try {
			Log.d(TAG, "准备执行初始化");
			// Only AliLackActivityException is caught here. Any other exception thrown by initSdk
			// propagates into onCreate.
			UCGameSdk.defaultSdk().initSdk(HorqueSKUActivity.this, sdkParams);
			Log.d(TAG, "执行初始化");
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	private void doLogin() {
		
		try {
			// Passes no extra parameters. Each exception is logged under the "qq" tag, and the
			// login is not retried.
			UCGameSdk.defaultSdk().login(HorqueSKUActivity.this, null);
		} catch (AliLackActivityException e) {
			Log.e("qq",e.toString());
			e.printStackTrace();
		} catch (AliNotInitException e) {
			Log.e("qq",e.toString());
			e.printStackTrace();
		} catch (Exception e){
			Log.e("qq",e.toString());
		}
	}
	/**
	 * Reads mProductTitle, mProductPrice and mProductID, which SKUProcessBundle must set first.
	 * The order ID is stored in mOrderID so that paySuccess can report it later.
	 */
	private void doPay() {
				
				// 游戏订单号
				mOrderID = NativeBindings.CreateOrderID();
				SDKParams sdkParams = new SDKParams();
				
					sdkParams.put("app_name", getText(R.string.app_name));
					// 设置订单标题
					sdkParams.put("product_name", mProductTitle);
					// 设置订单总价格
					sdkParams.put("order_amount", mProductPrice);
					// 设置游戏在服务端的订单通知 url
					sdkParams.put("notify_url", NativeBindings.GetCurrentHostAddress()+"/api/raw/ks2/iapConfirm/uc");
					// 设置透传参数
					sdkParams.put("attach_info", mProductID);
					// 设置订单id(唯一)
					sdkParams.put("cp_order_id", mOrderID);
			
				try {
					// 调用pay同时传入activity和sdkParams
					UCGameSdk.defaultSdk().pay(HorqueSKUActivity.this, sdkParams);
				
				} catch (Exception e) {
					e.printStackTrace();
					// A pay call that throws is reported to native code as an error, with the
					// flags true,false.
					payFaild();
				}
	}
	
	
    protected void initPermissions() {
       	// Clearing the list first keeps repeated calls from adding duplicate entries.
       	mSKUPermissions.clear();
        mSKUPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        mSKUPermissions.add("android.permission.READ_PHONE_STATE");
        mSKUPermissions.add("android.permission.GET_ACCOUNTS");
        // Uses PERMISSION_RESPONSE_STARTUP as the request code so that onRequestPermissionsResult
        // can recognise the reply.
        RequestPermissions( mSKUPermissions.toArray(new String[mSKUPermissions.size()]), PERMISSION_RESPONSE_STARTUP);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
   
    	super.onCreate(savedInstanceState);
    		
    	mRealExit = false;
    	// The receiver is registered before init starts so that the init result event can be
    	// delivered. onDestroy unregisters it.
    	UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        ucSdkInit();
    	
    }

    protected void onResume() {   	
        super.onResume();
     
    }

    protected void onStart()    {
    	super.onStart();
    	
    }

    protected void onRestart() {
        super.onRestart();
      
    }    

    protected void onPause()   	{
       	super.onPause();
    }
    protected void onStop()    	{
      	super.onStop();
    }

    protected void onDestroy() {
		super.onDestroy();
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
		// The process is killed only after an exit confirmed through onExit. If the activity is
		// destroyed in any other way, the process is left running.
		if (mRealExit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	protected void addViewToSelf(ViewGroup view) {	}
	
	protected void StaticInit() {}
	private void vendorInit() {}
	protected void vendorInitOver() {}

    protected void PostMessage(String msg, long tag, Object... args) {}
    
	/**
	 * Implemented by subclasses. initPermissions passes its list and request code to
	 * RequestPermissions.
	 */
	public abstract void RequestPermissions(String[] whatPermissions, final int requestCode);
    public abstract boolean HasPermission(String permission);
	
    private final int PERMISSION_RESPONSE_STARTUP = 200;
    
    private List<String> mSKUPermissions = new ArrayList<String>();
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	int count = permissions.length;
    	// A reply with an empty permissions array is ignored.
    	if (count == 0) {
    		return;
    	}
    	if (requestCode == PERMISSION_RESPONSE_STARTUP) {
	    	for (int i = 0; i < count; ++i) {
	    		String permission = permissions[i];
	    		int result = grantResults[i];
	    	}
    	}
    }
}
