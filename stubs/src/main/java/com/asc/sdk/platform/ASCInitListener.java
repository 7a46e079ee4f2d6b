// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk.platform;

import com.asc.sdk.ASCOrder;
import com.asc.sdk.ProductQueryResult;
import com.asc.sdk.verify.UToken;

import java.util.List;

public interface ASCInitListener {
	void onLogout();

	void onLoginResult(int code, UToken token);

	void onInitResult(int code, String msg);

	void onObbInfoResult(String json);

	void onPayResult(int code, String msg);

	void onRankInfoResult(String json);

	void onProductQueryResult(List<ProductQueryResult> queryResults);

	void onGiftResult(String json);

	void onSinglePayResult(int code, ASCOrder orderInfo);

	void onSwitchAccount(UToken token);
}
