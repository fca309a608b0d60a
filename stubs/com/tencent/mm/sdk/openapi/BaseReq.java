/* Stand-in for WeChat's SDK: WeChat is not here. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
