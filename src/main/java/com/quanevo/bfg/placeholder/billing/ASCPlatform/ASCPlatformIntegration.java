/*
 * Billing implementation backed by the ASC SDK. onCreate initializes the platform with a listener
 * whose callbacks drive the rest. A successful init marks the platform ready, records whether an
 * exit channel is supported, starts login, initializes ASCAdsManager and submits role data. Pay
 * and gift callbacks push messages to the game's native message processor. Activity lifecycle
 * calls are forwarded to ASCSDK, and purchase, rating, ad and redeem requests are handed to
 * ASCPlatform or ASCAdsManager.
 */
package com.quanevo.bfg.placeholder.billing.ASCPlatform;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.asc.sdk.ASCOrder;
import com.asc.sdk.ASCSDK;
import com.asc.sdk.PayParams;
import com.asc.sdk.ProductQueryResult;
import com.asc.sdk.UserExtraData;
import com.asc.sdk.platform.ASCExitListener;
import com.asc.sdk.platform.ASCInitListener;
import com.asc.sdk.platform.ASCPlatform;
import com.asc.sdk.plugin.ASCUser;
import com.asc.sdk.verify.UToken;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;
import com.quanevo.bfg.placeholder.Utils;
import com.quanevo.bfg.placeholder.billing.Billing;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ASCPlatformIntegration extends Billing {
	private boolean inited = false;

	/**
	 * Set only in the successful init callback, so doExternalExitChannel does nothing and returns
	 * false until init has succeeded.
	 */
	private boolean m_bSupportExitChannel = false;

	@Override
	public boolean doExternalExitChannel() {
		if (m_bSupportExitChannel) {

			// The SDK exit call and the data submission are queued on the UI thread, so this
			// method returns true at once without waiting for either.
			GameActivity.getGameActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The activity finishes and the process exits only when the SDK calls
					// onGameExit.
					final ASCExitListener exitListener = new ASCExitListener() {
						@Override
						public void onGameExit() {
							GameActivity.getGameActivity().finish();
							System.exit(0);
						}
					};
					ASCPlatform.getInstance().exitSDK(exitListener);

					// The do/while(false) body runs exactly once and only scopes the local data
					// object; it submits fixed role data with data type 5 right after the exit
					// request.
					do {
						UserExtraData data = new UserExtraData();
						data.setDataType(5);
						data.setRoleID("role_01");
						data.setRoleName("role_01");
						data.setRoleLevel("10");
						data.setServerID(10);
						data.setServerName("server_01");
						data.setMoneyNum(1);
						data.setRoleCreateTime(System.currentTimeMillis() / 1000);
						data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
						ASCPlatform.getInstance().submitExtraData(data);
					} while (false);

				}
			});
		}
		return m_bSupportExitChannel;
	}

	@Override
	public String getCurrency() {
		return "Yuan";
	}

	@Override
	public String getName() {
		return "ASCPlatformIntegration";
	}

	@Override
	public void getPurchases() {

	}

	/**
	 * Called after a successful init, on logout and on account switch; the outcome arrives through
	 * onLoginResult.
	 */
	public void login() {
		Log.d("ASCSDK", "login ==============");
		ASCPlatform.getInstance().login(GameActivity.getGameActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ASCSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate() {

		ASCPlatform.getInstance().init(GameActivity.getGameActivity(), new ASCInitListener() {

			@Override
			public void onLogout() {
				login();
			}

			@Override
			public void onLoginResult(int code, UToken token) {
				// Only code 5 is handled, with a debug toast; every other login code, including
				// success, falls through with no action.
				switch (code) {
				case 5:
					// 失败
					Utils.debugToast("Login failed");
					break;

				default:
					break;
				}
			}

			@Override
			public void onInitResult(int code, String msg) {

				Log.d("ASCSDK", "init result.code:" + code + ";msg:" + msg);
				Log.d("ASCSDK", "init result.code =================:" + code + ";msg:" + msg);
				switch (code) {
				case 1:
					inited = true;
					// Read later by doExternalExitChannel, so the exit channel is available only
					// after this branch has run.
					m_bSupportExitChannel = ASCUser.getInstance().isSupport("exit");
					// 初始化后请求登录
					login();

					ASCAdsManager.getInstance().init(GameActivity.getGameActivity());
					
					// Runs once per successful init and submits fixed role data with data type 3
					// after login has been requested.
					do {
						UserExtraData data = new UserExtraData();
						data.setDataType(3);
						data.setRoleID("role_01");
						data.setRoleName("role_01");
						data.setRoleLevel("10");
						data.setServerID(10);
						data.setServerName("server_01");
						data.setMoneyNum(1);
						data.setRoleCreateTime(System.currentTimeMillis() / 1000);
						data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
						ASCPlatform.getInstance().submitExtraData(data);
					} while (false);

					break;

				case 2:
					Utils.debugToast("initialization failed");
					break;

				default:
					break;
				}

			}

			@Override
			public void onObbInfoResult(String json) {
				Log.d("ASCSDK", "obb info callback. msg:" + json);
				// Empty input and the two marker strings are ignored. Other messages longer than
				// 100 characters are parsed as JSON and the four obb fields are read; malformed
				// JSON or a missing field only prints a stack trace. Shorter messages take neither
				// branch.
				if (json.isEmpty() || (json.equals("downloadSuccess") || json.equals("partId"))) {// 这里会有个标志判断是否是需要的消息

				} else if (!json.isEmpty() && json.length() > 100) {
					try {
						JSONObject jb = new JSONObject(json);
						jb.getString("obb_url");
						jb.getString("obb_size");
						jb.getString("obb_md5");
						jb.getString("obb_part");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onPayResult(int code, String msg) {

				Log.d("ASCSDK", "pay result. code:" + code + ";msg:" + msg);
			}

			@Override
			public void onRankInfoResult(String json) {

			}

			@Override
			public void onProductQueryResult(List<ProductQueryResult> queryResults) {

			}

			@Override
			public void onGiftResult(String json) {
				// If any of the three fields is missing, the exception skips both the push and the
				// toast. propNumber is read as an int and turned into text, so 5 is sent as "5".
				try {
					JSONObject jb = new JSONObject(json);
					String propType=jb.getString("propType");
					String num=jb.getInt("propNumber")+"";
					String msg=jb.getString("msg");
					GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnRedeemCodeResult,propType,num);
					Utils.debugToast(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSinglePayResult(int code, ASCOrder orderInfo) {
				Log.d("ASCSDK", "single pay callback. code:" + code);
				// orderInfo is dereferenced before the code is checked, so a null order throws
				// here.
				Log.d("ASCSDK", "onSinglePayResult result:" + orderInfo.getProductID());
				String propType=orderInfo.getProductID();
				String orderID=orderInfo.getOrderID();
				String codeString=code+"";
				// Code 10 confirms delivery of the order to the SDK before the toast, and code 11
				// only shows a toast.
				switch (code) {
				case 11:
					
					Utils.debugToast("购买失败");
					break;

				case 10:
					setPropDeliveredComplete(orderID);
					Utils.debugToast("购买成功!");
					break;

				default:
					break;
				}
				// The push runs for every code, not just 10 and 11, passing the code as text and
				// the product ID, so the game also receives failures.
				GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(6000,codeString,propType);	
			}

			@Override
			public void onSwitchAccount(UToken token) {
				// A non-null token triggers a fresh login; a null token only shows a toast.
				if (token != null) {
					login();
				} else {
					Utils.debugToast("Failed to switch accounts, please try again");
				}
			}
		});

		ASCPlatform.getInstance().getSDKVersionInit();

	}

	@Override
	public void onDestroy() {
		ASCSDK.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		ASCSDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onPause() {
		ASCSDK.getInstance().onPause();
	}

	@Override
	public void onRestart() {
		ASCSDK.getInstance().onRestart();
	}

	@Override
	public void onResume() {
		ASCSDK.getInstance().onResume();
	}

	@Override
	public void onStart() {
		ASCSDK.getInstance().onStart();
	}

	@Override
	public void onStop() {
		ASCSDK.getInstance().onStop();
	}

	@Override
	public void purchase(String item, String extra) {

	}

	@Override
	public void rateGame() {
		try {
			String localPkg = ASCSDK.getInstance().getApplication().getPackageName();
			String url = "market://details?id=" + localPkg;
			Log.d("ASCSDK", "OnRate url:" + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			ASCSDK.getInstance().getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ASCSDK.getInstance().getContext().getApplicationContext(), "打开应用商店失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void redeemCode(String code) {
		ASCPlatform.getInstance().exchangeGift(code);
	}

	@Override
	public void requestDetails(String[] items) {

	}

	public void setPropDeliveredComplete(String orderId) {
		ASCPlatform.getInstance().setPropDeliveredComplete(orderId);
	}

	@Override
	public boolean shouldRateGame() {
		// The SDK alone decides whether the game should prompt for a rating; the value is logged
		// and returned unchanged.
		boolean rateFlag = ASCPlatform.getInstance().getRateFlag();
		Log.w("[RateGame]", "shouldRateGame? ASCPlatform rate flag:" + rateFlag);
		return rateFlag;
	}

	@Override
	public void showVideoAds() {
		ASCAdsManager.getInstance().showVideoAds();
	}

	@Override
	public void startPurchaseItem(String item, String productName, String productDesc, String price) {
		PayParams payParams = new PayParams();
		// 填充商品信息
		payParams.setProductId(item);
		payParams.setProductName(productName);
		payParams.setProductDesc(productDesc);
		// price must be an integer string: "600" becomes 600, while "6.00" or an empty string
		// throws NumberFormatException to the caller before pay is reached.
		payParams.setPrice(Integer.parseInt(price));
		payParams.setBuyNum(1);
		// Everything from the coin count down is a fixed literal, and only product ID, name,
		// description and price come from the caller.
		payParams.setCoinNum(300);
		payParams.setServerId("10");
		payParams.setServerName("1111");
		payParams.setRoleId("asc_24532452");
		payParams.setRoleName("test");
		payParams.setRoleLevel(15);
		payParams.setVip("v15");
		payParams.setPayNotifyUrl("1111");
		payParams.setExtension("1111");

		ASCPlatform.getInstance().pay(GameActivity.getGameActivity(), payParams);
	}

	/**
	 * Submits whatever parseGameData returns, even when parsing stopped partway.
	 */
	public void submitExtraData(JSONObject jb) {
		Log.d("ASCSDK", "submitExtraData ============== 1");
		UserExtraData data = parseGameData(jb);
		ASCPlatform.getInstance().submitExtraData(data);
		Log.d("ASCSDK", "submitExtraData ============== 2");
	}

	/**
	 * Fields are set in order until the first missing or mistyped key. The JSONException is
	 * printed and the partly filled object is still returned, so later fields keep their defaults.
	 */
	private UserExtraData parseGameData(JSONObject jb) {
		UserExtraData data = new UserExtraData();
		try {
			data.setDataType(jb.getInt("dataType"));
			data.setRoleID(jb.getString("roleID"));
			data.setRoleName(jb.getString("roleName"));
			data.setRoleLevel(jb.getString("roleLevel"));
			data.setServerID(jb.getInt("serverID"));
			data.setServerName(jb.getString("serverName"));
			data.setMoneyNum(jb.getInt("moneyNum"));

			String roleCreateTime = jb.getString("roleCreateTime");
			String roleLevelUpTime = jb.getString("roleLevelUpTime");

			// Blank time strings leave the time unset. Non-numeric text throws
			// NumberFormatException, which the JSONException catch does not handle, so it reaches
			// the caller.
			if (!TextUtils.isEmpty(roleCreateTime.trim())) {
				data.setRoleCreateTime(Long.valueOf(roleCreateTime.trim()));
			}

			if (!TextUtils.isEmpty(roleLevelUpTime.trim())) {
				data.setRoleLevelUpTime(Long.valueOf(roleLevelUpTime.trim()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void consume(String item) {

	}
}
