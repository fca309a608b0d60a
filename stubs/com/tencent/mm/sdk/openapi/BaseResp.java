/* Stand-in for WeChat's SDK: WeChat is not here. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
