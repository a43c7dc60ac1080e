/*
 * Gathers app-wide settings as static fields: build switches, share texts, storage keys, broadcast
 * action names, size limits and timing values. AppsSessionCenter passes FILE_NAME to each
 * AppsLocalConfig call that takes a file argument, so the login session keys live in that named
 * store. Most fields are final compile-time constants; BADGE_MSG and the share fields are not
 * final and can be reassigned while the app runs.
 */
package apps.constants;

public class AppsConfig {
	/**
	 * Each TEST_ flag below copies this value, so setting it true turns all six on together; as a
	 * final constant, the change takes effect only after a rebuild.
	 */
	public static final boolean TEST_MODE = false;
	public static final boolean TEST_LOGIN = TEST_MODE;
	public static final boolean TEST_REGISTER = TEST_MODE;
	public static final boolean TEST_PUSH = TEST_MODE;
	public static final boolean TEST_COMMENT = TEST_MODE;
	public static final boolean TEST_ALIPAY_MONEY = TEST_MODE;
	
	/**
	 * Both development switches are false, so any branch guarded by them is off in this build.
	 */
	public static final boolean DEV_IP_MODE = false;
	public static final boolean DEV_MODE = false;
	
	public static final boolean GOOGLE_ADV_PUSH_OPEN = true;
	//内地统计开关
	public static final boolean INLAND_ADV_COUNT_OPEN = true;
				
	public static String BADGE_MSG = "BADGE_MSG";
	
	
	/**
	 * Share texts start empty and the two template fields hold placeholder text; none is final, so
	 * each can be replaced at runtime before use.
	 */
	public static String SHARE_FRIEND_SINGLE_CONTENT = "";
	public static String SHARE_CONTENT = "";
	public static String SHARE_SINGLE_CONTENT = "";
	public static String SHARE_TARGET_URL = "http://www.share-site.example";
	public static String SHARE_IMAGE_URL = "http://203.0.113.10//appupdate/share_logo.png";
	public static String SHARE_TEMPLATE_PROJECT_TITLE = "XXXXX";
	public static String SHARE_TEMPLATE_PROJECT_CONTENT = "XXXXX";
	
	
	public static final int CMENU_AREA = 1;
	public static final int CMENU_TYPE = 2;
	
	/**
	 * These member codes are Strings while the CTYPE_ codes below are ints, so they must be
	 * compared with equals, not with ==.
	 */
	public static final String CC_CREDITOR = "1";//债权人
	public static final String CC_CUIKE = "2";	//脆客
	
	
	/**
	 * Name of the AppsLocalConfig store that holds the session keys, such as currentUser and the
	 * per-user name:login flags.
	 */
	public static final String FILE_NAME = "cuicui.data";
	
	public static final String TEST_IP_KEY = "ip";
	
	public static final String USER_AGREEMENT = "";
	public static final String USER_GUIDELINES = "";
	public static final String SERVICE_TEL = "";
	public static final String SERVICE_ITEMS = "服务条款";
	public static final String GUAN_WANG = "";
	public static final String WEIBO = "";
	
	public static final String HX_USE = "hx_use";


	public final static int APP_VOICE_MAX_LENGTH = 60;
	public final static int APP_CONTENT_MAX_LENGTH = 200;
	
	
	/**
	 * Each broadcast action string equals its own field name, so the values stay unique as long as
	 * the names do; a new action should follow the same pattern.
	 */
	public static final String RECEIVE_BOND_CHANGE_STATUS = "RECEIVE_BOND_CHANGE_STATUS";
	
	public static final String RECEIVE_REFRESH_CHAT_LIST_NOTIFICATION = "RECEIVE_REFRESH_CHAT_LIST_NOTIFICATION";
	
	public static final String RECEIVE_ENTER_WEILIAO_NOTIFICATION = "RECEIVE_ENTER_WEILIAO_NOTIFICATION";
	
	public static final String RECEIVE_REFRESH_MESSAGE_NOTIFICATION = "RECEIVE_REFRESH_MESSAGE_NOTIFICATION";
	
	public static final String RECEIVE_LOGIN_NOTIFICATION = "RECEIVE_LOGIN_NOTIFICATION";
	public static final String RECEIVE_LOGOUT_NOTIFICATION = "RECEIVE_LOGOUT_NOTIFICATION";
	public static final String RECEIVE_REGISTER_DONE_NOTIFICATION = "RECEIVE_REGISTER_DONE_NOTIFICATION";
	public static final String RECEIVE_MESSAGE_NOTIFICATION = "RECEIVE_MESSAGE_NOTIFICATION";
	public static final String RECEIVE_REFRESH_USER_STATUS_NOTIFICATION = "RECEIVE_REFRESH_USER_STATUS_NOTIFICATION";
	public static final String RECEIVE_REFRESH_USER_INFO_NOTIFICATION = "RECEIVE_REFRESH_USER_INFO_NOTIFICATION";
	public static final String RECEIVE_RELOAD_CHAT_BADGE_NOTIFICATION = "RECEIVE_RELOAD_CHAT_BADGE_NOTIFICATION";
	public static final String RECEIVE_RELOAD_INTERACT = "RECEIVE_RELOAD_INTERACT";
	public static final String RECEIVE_LOGINPAST_NOTIFICATION = "RECEIVE_LOGINPAST_NOTIFICATION";
	public static final String RECEIVE_UPDATE_MENU_BADGE = "RECEIVE_UPDATE_MENU_BADGE";
	public static final String RECEIVE_REFRESH_INTERACT = "RECEIVE_REFRESH_INTERACT";
	public static final String RECEIVE_RELOAD_IMAGE_NOTIFICATION = "RECEIVE_RELOAD_IMAGE_NOTIFICATION";
	public static final String RECEIVE_WILL_ENTER_CHAT = "RECEIVE_WILL_ENTER_CHAT";
	public static final String RECEIVE_SELECT_TAB_NOTIFICATION = "RECEIVE_SELECT_TAB_NOTIFICATION";
	public static final String RECEIVE_SELECT_TAB_NOTIFICATION_AND_DIRECT = "RECEIVE_SELECT_TAB_NOTIFICATION_AND_DIRECT";
	public static final String RECEIVE_PHOTO_RESULT = "RECEIVE_PHOTO_RESULT";
	public static final String RECEIVE_GET_LBS_REFRESH = "RECEIVE_GET_LBS_REFRESH";
	public static final String RECEIVE_START_REFRESH_MSG = "RECEIVE_START_REFRESH_MSG";
	public static final String RECEIVE_STOP_REFRESH_MSG = "RECEIVE_STOP_REFRESH_MSG";
	public static final String RECEIVE_START_CHAT_LIST = "RECEIVE_START_CHAT_LIST";
	public static final String RECEIVE_STOP_CHAT_LIST = "RECEIVE_STOP_CHAT_LIST";
	public static final String RECEIVE_REMOTE_LOGIN = "RECEIVE_REMOTE_LOGIN";
	
	/******************************************************************************
	环信消息通知
	******************************************************************************/
	
	/** 新消息通知 */
	public static final String REVEIVE_CHAT_NEW_MSG = "REVEIVE_CHAT_NEW_MSG";
	/** 没有新的新消息 */
	public static final String REVEIVE_CHAT_NO_MSG = "REVEIVE_CHAT_NO_MSG";
	
	

	/**  Cache  start*/
	public static final String CACHED_FOLDER = "cachedImages";
	
	// 性别类型
	public static final String MALE = "1";
	
	// 成员类型
	public static final int CTYPE_PERSON = 1;	//个人投资者
	/**
	 * CTYPE_ values run from 1 to 3 with no gap, as ints, unlike the String codes CC_CREDITOR and
	 * CC_CUIKE above.
	 */
	public static final int CTYPE_CUISHOU = 2;	//脆收
	public static final int CTYPE_LVSHI = 3;		//律师
	
	
	/**
	 * Written as seconds times 1000: 60 × 1000 = 60000 for history and 15 × 1000 = 15000 for chat,
	 * on the same millisecond scale as REFRESH_MESSAGE_PERIOD.
	 */
	public static final int historyDelayTime = 60*1000;
	public static final int chatDelayTime = 15*1000;
	
	/*开启轮播的时间**/
	public static final int AUTO_PLAY_TIMERINTERVAL = 5 * 1000;
	
	/**
	 * Its comment gives five minutes, which matches milliseconds: 5 × 60 × 1000 = 300000;
	 * REFRESH_MESSAGE_DELAY at 5000 is then five seconds.
	 */
	public static final int REFRESH_MESSAGE_PERIOD = 300000;	//每五分钟刷新一下数据
	public static final int REFRESH_MESSAGE_DELAY = 5000;//首次刷新消息,进入时刷新
	
	/**
	 * Four distinct codes; ITEM_NO_BELONG is the only negative one, so a test such as value > 0
	 * separates it from the other three.
	 */
	public static final int ITEM_FRIST = 1;
	public static final int ITEM_END = 2;
	public static final int ITEM_BETWEEN = 3;
	public static final int ITEM_NO_BELONG = -1;
	
	public static final String BZJ_PAY = "bzj_pay";
	public static final String BZJ_USE = "bzj_use";
	public static final String ZDLX_NUMBER = "zdlx_number";
	public static final String ZDLX_CLOSE = "zdlx_close ";
	
	//Common
	public static final String UPDATE_TIME = "UPDATE_TIME";
	public static final String UN_READ_MESSAGE = "UN_READ_MESSAGE";
	
	
	/**
	 * True only for the exact text -1. Because the null check comes first, null gives false
	 * without a NullPointerException, and "-1 " or "-01" also give false, since equals compares
	 * the whole string.
	 */
	public static boolean IS_NOT_RESOURCE_USER(String ckId) {
		return ckId != null && ckId.equals("-1");
	}
}
