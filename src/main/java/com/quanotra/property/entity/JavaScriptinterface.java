/*
 * Exposes methods that page scripts in a WebView can call. Each call is turned into a message code
 * for the hosting activity's mHandler, or returns the cached token.
 */
package com.quanotra.property.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quanotra.property.activity.web.WorkWebActivity;
import com.quanotra.property.util.APPCache;

//js交互接口 提供给web里调用js 
public class JavaScriptinterface {
	
	private WorkWebActivity context;
	
	/**
	 * The passed Context must be a WorkWebActivity; any other type throws ClassCastException here.
	 */
	public JavaScriptinterface(Context applicationContext) {
		context = (WorkWebActivity) applicationContext;
	}

	/**
	 * 处理JS需要回调客户端方法的定义，回调方法返回给js调取该js写入tag
	 */
	@JavascriptInterface
	public String config(String tag){
		
		// Only the exact tag "noback" sends code 0; null or any other tag sends code 1.
		if("noback".equals(tag)){
			//发消息给客户端handler处理逻辑
			context.mHandler.sendEmptyMessage(0);
		}else{
			
			context.mHandler.sendEmptyMessage(1);
		}
		
		return "JS call Andorid";
	}

	//返回列表时互相回调的activity
	@JavascriptInterface
	public void closeActivity(){
		context.mHandler.sendEmptyMessage(2);
	}
	
	//获取当前保存ticket，为了android客户端调取java接口的统一认证参数
	@JavascriptInterface
	public String getToken(){
		return APPCache.user != null ? APPCache.user.getTokenId() : "" ;
	}
}
