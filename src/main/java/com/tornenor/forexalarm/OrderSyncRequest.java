package com.tornenor.forexalarm;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class OrderSyncRequest extends f1.h_2{

	public OrderSyncRequest(String url, JSONObject object, e1.p_2.b_2 listener, e1.p_2.a_2 errorListener){
		super(1, url, object, listener, errorListener);
	}

	/**
	 * Asks for gzip only while Setting.useZip is on; otherwise sends no extra headers.
	 */
	@Override
	public Map<String, String> p(){
		if(Setting.useZip){
			return util.StringUtil.mapOf("Accept-Encoding", "gzip");
		}else{
			return Collections.emptyMap();
		}
	}
}
