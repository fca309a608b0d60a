/*
 * Sends game events to the server as JSON through one shared instance. Each method follows the
 * same steps: build a Message with its own fields, add the common fields from
 * putCommonMsgInfo(context), post the JSON string to a fixed Global URL with CommonFunc.postUrl,
 * and wrap the reply in a new Message. Most methods return the reply's "rtn" int; login and
 * activeDevice return "isOnline" instead. A failure while reading those fields is only printed, so
 * the method returns 0, the same as a reply that holds 0.
 */
package com.cyterex.crazychina.network;

import android.content.Context;
import android.util.Log;

import com.cyterex.crazychina.util.CommonFunc;
import com.cyterex.crazychina.util.Global;
import com.cyterex.crazychina.util.TransObject;

public class NetworkManager {
	static String TAG = "NetworkManager";
	
	private static NetworkManager instance = new NetworkManager();

	public static void main(String[] args) {

	}

	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * appsource is the single field added before the common fields; activeDevice builds the same
	 * request for a different URL.
	 */
	public int login(Context context,String appsource) {
		Message msg = new Message();
		msg.putJSONObject("appsource", appsource);
		msg.putCommonMsgInfo(context);

		// Posting and building the reply Message sit outside the try, so anything they throw
		// reaches the caller instead of becoming a 0.
		String data = CommonFunc.postUrl(Global.LOGIN_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int isOnline = 0;
		try {
			TransObject.getInt(recvmsg.getJSONObject("rtn"));
			isOnline = TransObject.getInt(recvmsg.getJSONObject("isOnline"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnline;

	}

	public int activeDevice(Context context,String appsource) {
		Message msg = new Message();
		msg.putJSONObject("appsource", appsource);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.ACTIVE_DEVICE_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		int isOnline = 0;
		try {
			// rtn is read first, so if it can't be read, isOnline stays 0 and the log line is
			// skipped.
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
			isOnline = TransObject.getInt(recvmsg.getJSONObject("isOnline"));
			Log.v(TAG, "active Device rtn " + rtn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnline;

	}

	/**
	 * cpid travels as an int here, while shareTopic, useProp and passCheckPoint take it as a
	 * String.
	 */
	public int answerTopic(Context context, int cpid, String topicid) {
		Message msg = new Message();
		msg.putJSONObject("cpid", cpid);
		msg.putJSONObject("topicid", topicid);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.ANSWER_TOPIC_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	public int shareTopic(Context context, String cpid, String topicid,
			String sharetype) {
		Message msg = new Message();
		msg.putJSONObject("cpid", cpid);
		msg.putJSONObject("topicid", topicid);
		msg.putJSONObject("sharetype", sharetype);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.SHARE_TOPIC_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	/**
	 * propid is the only int field in this request; cpid and topicid are Strings.
	 */
	public int useProp(Context context, String cpid, String topicid, int propid) {
		Message msg = new Message();
		msg.putJSONObject("cpid", cpid);
		msg.putJSONObject("topicid", topicid);
		msg.putJSONObject("propid", propid);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.USE_PROP_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	public int passCheckPoint(Context context, String cpid) {
		Message msg = new Message();
		msg.putJSONObject("cpid", cpid);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.PASS_CHECK_POINT_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	/**
	 * youmiAdDown, messagePay and aliPay send the same single coins field and differ only in the
	 * Global URL they post to.
	 */
	public int youmiAdDown(Context context, int coins) {
		Message msg = new Message();
		msg.putJSONObject("coins", coins);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.YOUMI_AD_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	public int messagePay(Context context, int coins) {
		Message msg = new Message();
		msg.putJSONObject("coins", coins);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.MESSAGE_PAY_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	public int aliPay(Context context, int coins) {
		Message msg = new Message();
		msg.putJSONObject("coins", coins);
		msg.putCommonMsgInfo(context);

		String data = CommonFunc.postUrl(Global.ALIPAY_URL, msg.getJSONString());
		Message recvmsg = new Message(data);
		int rtn = 0;
		try {
			rtn = TransObject.getInt(recvmsg.getJSONObject("rtn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

}
