/*
 * Holds one process-wide login listener and relays WeChat profile data from WXEntryActivity to it.
 * The instance is created on the first getInstance call.
 */
package com.calberia.juxian.wxapi;

import com.calberia.juxian.listener.IThirdLoginListener;

public class WXEntryImpl {

	private IThirdLoginListener thridLoginListener;
	
	public void setThridLoginListener(IThirdLoginListener thridLoginListener){
		this.thridLoginListener = thridLoginListener;
	}
	
	private WXEntryImpl() {
	}

	private static WXEntryImpl instance = null;

	public static WXEntryImpl getInstance() {
		if (instance == null) {
			instance = new WXEntryImpl();
		}
		return instance;
	}
	
	public void sendWxInfo(String thirdId,String openid,String thirdName,String loginName,String url) {
		// When no listener has been set, the call does nothing and the data is dropped.
		if(null!=thridLoginListener){
			thridLoginListener.onCompleteWX(thirdId,openid,thirdName,loginName,url);
		}
	}
	
}
