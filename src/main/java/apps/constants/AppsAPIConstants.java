/*
 * Holds the request action names the app sends to its server as public string constants, together
 * with the server host address. Most values take the form Section/action, and the Chinese banner
 * comments group them by feature: debt transfer, the 脆客 listings and the personal centre. A few
 * values are bare words with no slash, and SERVER_HOST is the only full https address.
 */
package apps.constants;

/**
 * Every field is a public static final String set from a literal, so each is a compile-time
 * constant that Java copies into the classes that read it; after a value changes, those classes
 * must be rebuilt or they keep the old text.
 */
public class AppsAPIConstants {
	
	
	/**
	 * 任意设备激活版本号
	 */
	public static final String API_ACTIVE_ACTION 						= "Api/version";
	
	/**
	 * 默认数据接口
	 */
	public static final String API_DEFAULT_DATA_ACTION 					= "Api/defaultData";
	
	
	/**
	 * 首页接口
	 */
	public static final String API_HOME_MAIN_ACTION 					= "Index/index";
	
	/**
	 * Like API_NOTREADNUM and API_PUSH_MESSAGE_CONFIRM_ACTION, this value has no Section/ prefix,
	 * so its form differs from the other action paths.
	 */
	public static final String API_NOTIFICTION 					= "msgsent";
	
	public static final String API_NOTREADNUM 					= "notreadnum";
	
	/**
	 * 债权提问接口
	 */
	public static final String API_BOND_ADD_ACTION 					= "Debt/debtAddQuest";
	
	/**
	 * 债权提交接口
	 */
	public static final String API_BOND_CREATE_ACTION 					= "Debt/debtAdd";
	
	/**
	 * Shares the Debt/ prefix with the bond create, list and detail actions, so it sits in the
	 * same server section as they do.
	 */
	public static final String API_BOND_DEBT_WISH_STATUS_ACIONT 		= "Debt/wishStatus";
	
	/**
	 * 债权转让主列表
	 */
	public static final String API_BOND_MAIN_LIST_ACTION 				= "Debt/debtList";
	
	
	/**
	 * 债权转让已发布列表
	 */
	public static final String API_BOND_ME_LIST_ACTION 					= "Cuicui/myZq";
	
	/**
	 * 债权转让-详情
	 */
	public static final String API_DEBT_ACTION 					= "Debt/debtDetails";
	
	/**
	 * 转让债权人主页--切换联系人
	 */
	public static final String API_CHANGE_CALL_ACTION 					= "Debt/shiftContact";
	
	/**
	 * 评论提交
	 */
	public static final String API_COMMENT_CREATE_ACTION 					= "Debt/commentCk";
	
	/**
	 * 评论列表
	 */
	public static final String API_COMMENT_LIST_ACTION 					= "Ck/commentList";
	
	/**
	 * 创建评论初始化数据
	 */
	public static final String API_COMMENT_INIT_DATA 					= "Debt/commentCkPage";
	
	
	////////////////////////////////////////////////////////脆客/////////////////////////////////////////////////////////////////////
	/**
	 * 脆客-详情
	 */
	public static final String API_CUIKE_DETAIL_ACTION 					= "Ck/ckDetails";
	
	/**
	 * 脆客列表主页
	 */
	public static final String API_CUIKE_LIST_ACTION 					= "Ck/ckList";
	
	
	/////////////////////////////////////////////////////个人中心////////////////////////////////////////////////////////////////
	/**
	 * 会员-个人信息
	 */
	public static final String API_MEMBER_MY_DATA_ACTION 					= "Cuicui/userDetails";
	
	/**
	 * 上传图片
	 */
	public static final String API_UPLOAD_ACTION 					= "Cuicui/upImg";
	
	/**
	 * 用户实名认证
	 */
	public static final String API_TRUE_NAME_ACTION 					= "Cuicui/trueName";
	
	/**
	 * 添加银行卡
	 */
	public static final String API_BANK_BINK_ACTION 					= "Cuicui/bindBank";
	
	/**
	 * 银行信息
	 */
	public static final String API_BANK_INFO_ACTION 					= "Cuicui/bankSearch";
	
	
	/**
	 * 银行支行信息
	 */
	public static final String API_BANK_BRANC_INFO_ACTION 					= "Cuicui/branchSearch";
	
	/**
	 * 修改密码
	 */
	public static final String API_EDIT_PASSWORD_ACTION 					= "Cuicui/editPassword";
	
	/**
	 * 我的脆比-用户脆币列表
	 */
	public static final String API_MY_CASH_LIST_ACTION 					= "Cuicui/myMoney";
	
	/**
	 * 脆币详情
	 */
	public static final String API_MY_CASH_DETAIL_ACTION 					= "Cuicui/moneyDetails";
	
	/**
	 * Report actions exist for two targets under the Cuicui/ prefix: this one ends in reportCk and
	 * API_REPORT_ZQ_ACTION ends in reportZqr.
	 */
	public static final String API_REPORT_CK_ACTION 					= "Cuicui/reportCk";
	
	/**
	 * 保证金协议
	 */
	public static final String API_CASH_PROTOCOL_ACTION 					= "Article/pledgeProtocol";
	
	/**
	 * 快捷支付
	 */
	public static final String API_LIAN_PAY_ACTION 					= "Llpay/tongbuPay";
	
	
	/**
	 * 我的收藏
	 */
	public static final String API_MY_COLLECTION 					= "Cuicui/myCollection";
	
	/**
	 * 我的债权消息
	 */
	public static final String API_MY_MSG 					= "Cuicui/zqMsg";
	
	/**
	 * 我的历史消息
	 */
	public static final String API_MY_MSG_HISTORY 					= "Cuicui/myMsgNew";
	
	/**
	 * 我的历史消息删除
	 */
	public static final String API_MY_MSG_HISTORY_DELETE 					= "Cuicui/delMsg";
	
	
	
	
	/**
	 * 收藏
	 */
	public static final String API_COLLECT 					= "Cuicui/adCollection";
	
	/**
	 * Pairs with API_REPORT_CK_ACTION; the two values differ only in the part after Cuicui/.
	 */
	public static final String API_REPORT_ZQ_ACTION 					= "Cuicui/reportZqr";
	
	/**
	 * 我的进行债权列表
	 */
	public static final String API_MY_ING_BOND_LIST_ACTION 					= "Debt/userDebt";
	
	/**
	 * 我的投资列表
	 */
	public static final String API_INVEST_MYINVEST_ACTION 					= "invest/myinvest";
	
	/**
	 * 用户登录接口
	 */
	public static final String API_LOGIN_ACTION 					= "User/userLogin";
	
	/**
	 * 会员-用户注册提交
	 */
	public static final String API_REGISTER_ACTION 					= "User/userReg";
	
	/**
	 * 会员-退出登录
	 */
	public static final String API_LOGOUT_ACTION 					= "Cuicui/userLogout";
	
	/**
	 * 会员-注册短信验证码
	 */
	public static final String API_USER_REGISTER_SMS_CODE_ACTION 					= "User/userGetCode";
	
	/**
	 * 会员-找回密码
	 */
	public static final String API_USER_FORGET_ACTION 					= "User/userGetPass";
	
	
	/**
	 * 会员-找回密码验证码
	 */
	public static final String API_USER_FORGET_SMS_CODE_ACTION 					= "User/userGetPassCode";
	
	/**
	 * 取得环信注册昵称
	 */
	public static final String API_GET_HUANXIN_NICK_ATION 					= "Cuicui/getNickname";
	
	/** 取得验证码 */
	public static final String API_GET_CHECK_CODE_ACTION 					= "User/userGetCode";

	/**
	 * 意见反馈
	 */
	public static final String API_FREEBACK_ACTION 					= "Help/index";
	
	/**
	 * 保证金说明
	 */
	public static final String API_BAIL_EXPLAN_ACTION 					= "Article/whatPledge";
	
	
	
	
	/**
	 * 用户确认推送的信息
	 */
	public static final String API_PUSH_MESSAGE_CONFIRM_ACTION 					= "setread";
	
	/**
	 * Uses the same Cuicui/ prefix as the member data, collection and message actions.
	 */
	public static final String API_USER_DEFAULT_ACTION 					= "Cuicui/myCuicui";
	
	/**
	 * Uses the Debt/ prefix, while most member-centre actions above use Cuicui/.
	 */
	public static final String API_WARING_CLOSE_ACTION 					= "Debt/closeMsg";
	
	/**
	 * Unlike every other field here, this holds a complete https address rather than a
	 * Section/action fragment.
	 */
	public static final String SERVER_HOST 					= "https://www.api-host.example/api.php";
	
}
