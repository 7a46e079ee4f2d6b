// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.asc.sdk.ASCOrder;
import com.asc.sdk.ASCSDK;
import com.asc.sdk.PayParams;
import com.asc.sdk.UserExtraData;
import com.asc.sdk.verify.UToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Channel platform entry point. Every listener answer is posted on the main thread, never made
 * from inside the call.
 */
public class ASCPlatform {
	private static final String TAG = "ASCPlatform";

	public static final int INIT_SUCCESS = 1;
	public static final int LOGIN_SUCCESS = 4;
	public static final int PAY_SUCCESS = 10;
	public static final int PAY_FAILED = 11;

	private static ASCPlatform instance;

	private ASCInitListener initListener;
	private UserExtraData lastExtraData;
	private final List<String> deliveredOrders = new ArrayList<String>();
	private final Map<String, String> gifts = new HashMap<String, String>();
	private boolean nextPayPaid = false;
	private boolean rateFlag = false;
	private int tokenCounter = 0;
	private int orderCounter = 0;

	private ASCPlatform() {
	}

	public static ASCPlatform getInstance() {
		if (instance == null) {
			instance = new ASCPlatform();
		}
		return instance;
	}

	private void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void init(Activity activity, ASCInitListener listener) {
		this.initListener = listener;
		ASCSDK.getInstance().setContext(activity);
		final ASCInitListener l = listener;
		post(new Runnable() {
			@Override
			public void run() {
				l.onInitResult(INIT_SUCCESS, "init success");
			}
		});
	}

	public ASCInitListener getInitListener() {
		return initListener;
	}

	public String getSDKVersionInit() {
		String version = "1.0";
		Log.d(TAG, "getSDKVersionInit " + version);
		return version;
	}

	public void login(Activity activity) {
		final ASCInitListener l = initListener;
		final UToken token = new UToken("token_" + (++tokenCounter));
		post(new Runnable() {
			@Override
			public void run() {
				l.onLoginResult(LOGIN_SUCCESS, token);
			}
		});
	}

	/** Shows the channel's exit question on the activity that init was given. Must be called on the main thread. */
	public void exitSDK(final ASCExitListener exitListener) {
		new AlertDialog.Builder(ASCSDK.getInstance().getContext())
				.setTitle("Exit")
				.setMessage("Do you want to exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitListener.onGameExit();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	public void submitExtraData(UserExtraData data) {
		lastExtraData = data;
		Log.d(TAG, "submitExtraData dataType=" + data.getDataType() + " roleID=" + data.getRoleID());
	}

	public UserExtraData getLastExtraData() {
		return lastExtraData;
	}

	/**
	 * Answers PAY_FAILED, or PAY_SUCCESS once after setNextPayPaid().
	 */
	public void pay(Activity activity, PayParams params) {
		final ASCInitListener l = initListener;
		final int code = nextPayPaid ? PAY_SUCCESS : PAY_FAILED;
		nextPayPaid = false;
		final ASCOrder order = new ASCOrder(params.getProductId(), "order_" + (++orderCounter));
		post(new Runnable() {
			@Override
			public void run() {
				l.onSinglePayResult(code, order);
			}
		});
	}

	/** Only tests call this: the next pay() answers PAY_SUCCESS. */
	public void setNextPayPaid() {
		nextPayPaid = true;
	}

	public void setPropDeliveredComplete(String orderId) {
		deliveredOrders.add(orderId);
	}

	public List<String> getDeliveredOrders() {
		return deliveredOrders;
	}

	public void exchangeGift(String code) {
		final ASCInitListener l = initListener;
		String json = gifts.get(code);
		if (json == null) {
			Map<String, Object> invalid = new HashMap<String, Object>();
			invalid.put("msg", "Invalid code");
			json = new JSONObject(invalid).toString();
		}
		final String result = json;
		post(new Runnable() {
			@Override
			public void run() {
				l.onGiftResult(result);
			}
		});
	}

	/** Only tests call this: makes code a valid gift code for exchangeGift(). */
	public void registerGift(String code, String propType, int propNumber, String msg) {
		Map<String, Object> gift = new HashMap<String, Object>();
		gift.put("propType", propType);
		gift.put("propNumber", propNumber);
		gift.put("msg", msg);
		gifts.put(code, new JSONObject(gift).toString());
	}

	public boolean getRateFlag() {
		return rateFlag;
	}

	public void setRateFlag(boolean rateFlag) {
		this.rateFlag = rateFlag;
	}
}
