package com.fennolor.sdk.http;

import java.util.HashMap;

/**
 * Product prices by product id; empty when none could be read.
 */
public interface ZLPayGetPriceCallbackListener {
	void onGetPriceCallBack(HashMap<String, String> prices);
}
