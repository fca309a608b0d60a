/*
 * Serves as the app's Application class and a home for global static data: server endpoints, coin
 * rewards and prop costs, message codes, and mutable game state that screens read and write
 * directly. A Global is created eagerly when the class loads. onCreate swaps it for the instance
 * the platform builds, and onTerminate clears it, after which getInstance makes a fresh one.
 * Device strings start empty until their setters are called.
 */
package com.cyterex.crazychina.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.cyterex.crazychina.entity.ImgQuestion;
import com.cyterex.crazychina.entity.RegionInfo;

import java.util.ArrayList;

public class Global extends Application {
    private static final String TAG = "Global";

    /**
     * Every endpoint points at the same host and port; only the path differs.
     */
    public static final String ACTIVE_DEVICE_URL = "http://203.0.113.10:8080/SPSTravel/services/user/activeDevice.jsp";// 设备激活接口
    public static final String LOGIN_URL = "http://203.0.113.10:8080/SPSTravel/services/user/login.jsp";// 登陆接口
    public static final String USE_PROP_URL = "http://203.0.113.10:8080/SPSTravel/services/game/useProp.jsp";// 道具使用接口
    public static final String SHARE_TOPIC_URL = "http://203.0.113.10:8080/SPSTravel/services/game/shareTopic.jsp";// 分享接口
    public static final String ANSWER_TOPIC_URL = "http://203.0.113.10:8080/SPSTravel/services/game/answerTopic.jsp";// 答题接口
    public static final String PASS_CHECK_POINT_URL = "http://203.0.113.10:8080/SPSTravel/services/game/passCheckPoint.jsp";// 通关接口

    public static final String GET_USER_DEFEAT_PERCENT_URL = "http://203.0.113.10:8080/SPSTravel/services/user/getUserDefeatPercent.jsp";
    public static final String GET_CHECK_POINT_INFO_URL = "http://203.0.113.10:8080/SPSTravel/services/game/getCheckPointInfo.jsp";// 获取关卡数目

    public static final String GET_TOPIC_INFO_URL = "http://203.0.113.10:8080/SPSTravel/services/game/getTopicInfo.jsp";// 获取话题

    public static final String MESSAGE_PAY_URL = "http://203.0.113.10:8080/SPSTravel/services/pay/messagePay.jsp"; // 信息接口
    public static final String ALIPAY_URL = "http://203.0.113.10:8080/SPSTravel/services/pay/alipay.jsp"; // 支付宝接口

    public static final String YOUMI_AD_URL = "http://203.0.113.10:8080/SPSTravel/services/pay/youmiAd.jsp";// 有米接口

    /**
     * Same address as GET_TOPIC_INFO_URL.
     */
    public static final String GET_TOPIC_URL = "http://203.0.113.10:8080/SPSTravel/services/game/getTopicInfo.jsp";// 获取话题接口

    // 有米广告ID
    public static final String YOUMI_ID = "YOUR_YOUMI_ID";

    // 有米广告Key
    public static final String YOUMI_KEY = "YOUR_YOUMI_KEY";

    // 整个应用用户的金币数
    public static int USER_COINS = 0;

    // 道具类型
    public static final int USE_BOMB_ID = 1;
    /**
     * Prop type ids run 1 to 3, with 3 marking a lack of coins.
     */
    public static final int USE_TIP_ID = 2;
    public static final int NOCOINS_ID = 3;
    
    // 分享和答题获得的金币
    public static final int COINS_SHARE_TOPIC = 3;
    /**
     * Sharing and answering each earn the same 3 coins.
     */
    public static final int COINS_ANSWER_TOPIC = 3;
    
    // 每日签到所得金币数
    public static final int COINS_FOR_DAYSIGN = 30;
    
    // 道具扣除的金币数
    public static final int COINS_PROP_TIPS = 90;
    /**
     * Costs: tips 90, level down 50, bomb 30.
     */
    public static final int COINS_PROP_LEVEL_DOWN = 50;
    public static final int COINS_PROP_BOMB = 30;
    
    // 通关所得金币数
    public static final int COINS_PASS_CHECKPOINT = 10;
    
    // 奖励活动
    public static final int COINS_FOR_REWARD_NEWUSER = 200; 
    /**
     * New and returning users get the same 200-coin reward.
     */
    public static final int COINS_FOR_REWARD_OLDUSER = 200;

    // 是否在线
    public static int isOnline = 1;

    // 如果问完所有问题，则为true
    public static boolean ifLastQuestion = false;

    // 所有地区
    public static ArrayList<RegionInfo> allRegionQuestions = null;

    // 是否跳转到最后一关
    public static int GOTO_LAST_GAME = 0;

    // 记录关卡数
    public static int cpNum = 1;

    // 当前关卡ID
    public static int currentCpid;

    // 关卡结果
    public static String currentGameResult = "";

    // 记录正在参与答题的用户类型
    public static int userType = 2;

    public static final String APP_SOURCE = "0";

    /**
     * Message codes 0 to 10 are all distinct, so a receiver can tell each kind apart by value.
     */
    public static final int MSG_LOAD_QUESTION = 0;
    public static final int MSG_NEXT_QUESTION_START = 1;
    public static final int MSG_FINISH = 2;
    public static final int MSG_USEBOMBTOOL = 3;
    public static final int MSG_USETIPTOOL = 4;
    public static final int MSG_UPDATE_QUESTION = 5;
    public static final int MSG_LOAD_AD_RESOURCE = 6;
    public static final int MSG_UPDATE_USER_COINS = 7;
    public static final int MSG_SHOT_AND_SETONCLICK = 8;
    public static final int MSG_SEND_ANSWER = 9;
    public static final int MSG_PLAY_WRONG_ANIM = 10;

    public static ArrayList<ImgQuestion> imgQuestions;

    /**
     * Until onCreate runs, this object is built with plain new and has no base context attached.
     */
    private static Global instance = new Global();

    private final String interfaceApi = "1.0";

    private String DEV = "";

    private String RESOLUTION = "";

    private String MAC = "";

    private String VERSION = "";

    private String UDID = "";

    /**
     * Read once, when the object is built, as the SDK level in string form.
     */
    private String ANDROID_API_VERSION = Build.VERSION.SDK;

    /**
     * Starts at -1 until something assigns a type.
     */
    public static int WEIXIN_TYPE = -1;

    public static String ACTION_RESPONSE_SHARE_TO_WEIXIN = "action_response_share_weixin";

    /**
     * Key of the int extra carried with ACTION_RESPONSE_SHARE_TO_WEIXIN broadcasts.
     */
    public static final String EXTRA_DATA_RESPONSE_SHARE_TO_WEIXIN = "int_code";

    // Signature permission that a sender to the app's own receivers must hold (AndroidManifest.xml).
    public static final String PERMISSION_BROADCAST = "com.cyterex.crazychina.permission.BROADCAST";

    public static String APPID = "YOUR_WEIXIN_APP_ID";

    public static boolean isTestingStage = false;

    /**
     * These static images stay referenced across screens until reassigned; the bitmaps start null.
     */
    public static BitmapDrawable currentCpBg;
    
    public static ArrayList<Integer> tipPositionList = new ArrayList<Integer>();

    public static Bitmap screenshotBitmap = null;
    public static Bitmap screenwinBitmap = null;

    public static Global getInstance() {
        // instance is null only after onTerminate, and the replacement has no base context.
        if (instance == null)
            instance = new Global();
        return instance;
    }

    private static boolean AdOpen = false;
    
    public Global() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, getInstance returns the platform-created Application, not the eager one.
        instance = this;
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        // Clearing this makes the next getInstance call build a new Global.
        instance = null;
    }

    /**
     * Ads are off until setAdOpen(true) is called.
     */
    public static boolean isAdOpen(){
        return AdOpen;
    }
    
    public static void setAdOpen(boolean adSwitch){
        AdOpen=adSwitch;
    }

    public String getInterfaceApi() {
        return interfaceApi;
    }

    public String getANDROID_API_VERSION() {
        return ANDROID_API_VERSION;
    }

    public String getDEV() {
        return DEV;
    }

    public void setDEV(String dEV) {
        DEV = dEV;
    }

    public String getRESOLUTION() {
        return RESOLUTION;
    }

    public void setRESOLUTION(String rESOLUTION) {
        RESOLUTION = rESOLUTION;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String mAC) {
        MAC = mAC;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String vERSION) {
        VERSION = vERSION;
    }

    public String getUDID() {
        return UDID;
    }

    public void setUDID(String uDID) {
        UDID = uDID;
    }

}
