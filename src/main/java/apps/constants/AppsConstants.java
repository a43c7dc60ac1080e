/*
 * Collects shared values as static fields: four integer codes for the kind of logged-in user, the
 * string a request returns on success, a long table of parameter key strings, two flag keys and
 * two home-tab kind codes. Each key is the literal text used as a name, so changing a value
 * changes the name that every user of that constant reads or writes. Several keys share one text,
 * so two differently named constants can address the same entry.
 */
package apps.constants;

/**
 * Every member is static, so the class is used through its name and holds no instance state.
 */
public class AppsConstants {

	
	/**
	 * The four user-type codes are distinct ints from 1 to 4, not in declaration order: project is
	 * 1, investor 2, the dream type 3 and the project specialist 4, so compare a stored type
	 * against these names rather than against bare numbers.
	 */
	public final static int INVESTOR_TYPE = 2; //当前登录用户类型
	public final static int PROJECT_TYPE = 1; //当前登录用户类型
	public final static int DREAM_TYPE = 3; //当前登录用户类型
	public final static int PRO_TYPE = 4; //当前登录用户类型项目专员
	
	//请求正确返回值
	public final static String REQUEST_SUCCESS = "0";

	/**
	 * Unlike its neighbours this key is not final, so any code can reassign it and every later
	 * reader then sees the new text.
	 */
	public static String PARAMS_LOCATION="location";

	// 请求参数
	public final static String PARAM_ACCOUNT = "account";
	/**
	 * The strings keep their own spelling, independent of the constant name, so snake_case and
	 * camelCase forms sit side by side, for example borrow_id next to articleCount; copy the exact
	 * string when matching a key.
	 */
	public final static String PARAM_ADDRESS = "address";
	public final static String PARAM_ADV_INFO = "adv_info";
	public final static String PARAM_AGE = "age";
	public final static String PARAM_AREA = "area";
	public final static String PARAM_AREAS_LIST = "areaslist";
	public final static String PARAM_ARTICLE = "article";
	public final static String PARAM_ARTICLE_COUNT = "articleCount";
	public final static String PARAM_ARTICLE_ID = "article_id";
	public final static String PARAM_ARTICLE_MAP = "articleMap";
	public final static String PARAM_ARTICLE_TYPE = "articleType";
	public final static String PARAM_AWARD_SCALE = "award_scale";
	public final static String PARAM_BANK_ACCOUNT = "bank_account";
	public final static String PARAM_BANK_CARD = "bank_card";
	public final static String PARAM_BANK_ID = "bank_id";
	public final static String PARAM_BANK_LIST = "banklist";
	public final static String PARAM_BIRTHDAY = "birthday";
	public final static String PARAM_BORROW_ACCOUNT = "borrow_account";
	public final static String PARAM_BORROW_ACCOUNT_SCALE = "borrow_account_scale";
	public final static String PARAM_BORROW_APR = "borrow_apr";
	public final static String PARAM_BORROW_CONTENTS = "borrow_contents";
	public final static String PARAM_BORROW_ID = "borrow_id";
	public final static String PARAM_BORROW_INFO = "borrow_info";
	public final static String PARAM_BORROW_NAME = "borrow_name";
	public final static String PARAM_BORROW_NID = "borrow_nid";
	public final static String PARAM_BORROW_PERIOD = "borrow_period";
	public final static String PARAM_BORROW_STATUS = "borrow_status";
	public final static String PARAM_BORROW_TYPE = "borrow_type";
	public final static String PARAM_BRANCH = "branch";
	public final static String PARAM_CITY = "city";
	public final static String PARAM_CITY_LIST = "cityList";
	public final static String PARAM_CODE = "code";
	public final static String PARAM_COLLATERAL = "collateral";
	public final static String PARAM_COLLECT = "collect";
	public final static String PARAM_COLUMN_ICON = "columnIcon";
	public final static String PARAM_COLUMN_ID = "columnId";
	public final static String PARAM_COLUMN_NAME = "columnName";
	public final static String PARAM_COMMENT_LIST = "commentList";
	public final static String PARAM_COMPANY_TYPE = "company_type";
	public final static String PARAM_CONTENT = "content";
	public final static String PARAM_CONTENTS = "contents";
	public final static String PARAM_CONTENT_ID = "contentId";
	public final static String PARAM_CONTENT_TYPE = "contentType";
	public final static String PARAM_COUPON_ID = "coupon_id";
	public final static String PARAM_COVER_BIG_IMG = "coverBigImg";
	public final static String PARAM_COVER_IMG = "coverImg";
	public final static String PARAM_DATA = "data";
	public final static String PARAM_DESIGNER_COUNT = "designerCount";
	public final static String PARAM_DOWNLOAD = "download";
	public final static String PARAM_EDU = "edu";
	public final static String PARAM_EMAIL = "email";
	/**
	 * PARAM_ENTID and PARAM_ENT_ID both hold "entId", so a value stored under one is found under
	 * the other.
	 */
	public final static String PARAM_ENTID = "entId";
	public final static String PARAM_ENT_COUNT = "entCount";
	public final static String PARAM_ENT_ID = "entId";
	public final static String PARAM_EPAGE = "epage";
	public final static String PARAM_FORCED = "forced";
	public final static String PARAM_FVERSION = "fVersion";
	/**
	 * The gender key's text is "sex", the same as PARAM_SEX below, so both constants name one
	 * entry.
	 */
	public final static String PARAM_GENDER = "sex";
	public final static String PARAM_GUARANTEE = "guarantee";
	public final static String PARAM_HEIGHT = "height";
	public final static String PARAM_HOUSE = "house";
	public final static String PARAM_ICON = "icon";
	public final static String PARAM_ID = "id";
	public final static String PARAM_ID_CARD = "idcard";
	public final static String PARAM_IMAGE = "image";
	public final static String PARAM_INCOME = "income";
	public final static String PARAM_IS_CAR = "is_car";
	public final static String PARAM_IS_HOT = "isHot";
	public final static String PARAM_IS_IN = "isIn";
	public final static String PARAM_IS_READ = "isRead";
	/**
	 * PARAM_JOB holds "keyword", identical to PARAM_KEYWORD, while the text "job" belongs to
	 * PARAM_POSITION; look a value up by its string, not by the constant's name.
	 */
	public final static String PARAM_JOB = "keyword";
	public final static String PARAM_KEYWORD = "keyword";
	/**
	 * These two map to "locationX" and "locationY", separate from PARAM_USER_LATITUDE and
	 * PARAM_USER_LONGITUDE, whose texts are "latitude" and "longitude"; the two pairs name
	 * different entries.
	 */
	public final static String PARAM_LATITUDE = "locationX";
	public final static String PARAM_LIST = "list";
	public final static String PARAM_LONGITUDE = "locationY";
	public final static String PARAM_MARRY = "marry";
	public final static String PARAM_MEASURES = "measures";
	public final static String PARAM_MEMBER_ICON = "memberIcon";
	public final static String PARAM_MEMBER_NAME = "memberName";
	/**
	 * The collected member's id goes under "collectMemberId", an entry separate from plain
	 * "memberId".
	 */
	public final static String PARAM_MEMEMBER_COLLECT_ID = "collectMemberId";
	public final static String PARAM_MEMEMBER_ID = "memberId";
	public final static String PARAM_MESSAGE = "message";
	public final static String PARAM_MINI_CONTENT = "miniContent";
	public final static String PARAM_MODEL = "model";
	public final static String PARAM_MONEY = "money";
	public final static String PARAM_MSG_COUNT = "msgCount";
	public final static String PARAM_NAME = "name";
	public final static String PARAM_NEW_PASSWORD = "newpassword";
	public final static String PARAM_NEW_PAY_PASSWORD = "new_paypassword";
	public final static String PARAM_OLD_PASSWORD = "oldpassword";
	public final static String PARAM_OLD_PAY_PASSWORD = "old_paypassword";
	/**
	 * Paging uses several distinct keys, page, epage, page_info, pageList, pageNum, pageSize,
	 * total_page and totalRecord, each a separate entry rather than an alias of another.
	 */
	public final static String PARAM_PAGE = "page";
	public final static String PARAM_PAGE_INFO = "page_info";
	public final static String PARAM_PAGE_LIST = "pageList";
	public final static String PARAM_PAGE_NUM = "pageNum";
	public final static String PARAM_PAGE_SIZE = "pageSize";
	public final static String PARAM_PARENT_ID = "parentId";
	public final static String PARAM_PASSWORD = "password";
	public final static String PARAM_PAY_PASSWORD = "paypassword";
	public final static String PARAM_PHONE = "phone";
	public final static String PARAM_PICTURE = "picture";
	public final static String PARAM_PLATFORM = "platform";
	public final static String PARAM_POSITION = "job";
	public final static String PARAM_PROVINCE = "province";
	public final static String PARAM_PROVINCE_LIST = "provincelist";
	public final static String PARAM_PUBLISH_DATE = "publishDate";
	public final static String PARAM_PURPOSE = "purpose";
	public final static String PARAM_REAL_NAME = "realname";
	public final static String PARAM_REPAY_MONTH_ACCOUNT = "repay_month_account";
	public final static String PARAM_RET_LIST = "retList";
	public final static String PARAM_SEARCH_TYPE = "searchType";
	public final static String PARAM_SERIAL_NUMBER = "serialNumber";
	public final static String PARAM_SEX = "sex";
	public final static String PARAM_SIGN = "sign";
	public final static String PARAM_SOCIETY = "society";
	public final static String PARAM_SOCIETY_COUNT = "societyCount";
	public final static String PARAM_SOLVE = "solve";
	public final static String PARAM_STATUS = "status";
	public final static String PARAM_STYLE_TITLE = "style_title";
	public final static String PARAM_SYSTEM = "system";
	public final static String PARAM_SYSTEM_NAME = "systemName";
	public final static String PARAM_TARGET = "target";
	public final static String PARAM_TITLE = "title";
	public final static String PARAM_TOKEN = "token";
	public final static String PARAM_TOTAL = "total";
	public final static String PARAM_TOTAL_PAGE = "total_page";
	public final static String PARAM_TOTAL_RECORD = "totalRecord";
	public final static String PARAM_TYPE = "type";
	public final static String PARAM_TYPES = "types";
	public final static String PARAM_UPDATEURL = "updateUrl";
	public final static String PARAM_UPDATE_TIME = "updateTime";
	public final static String PARAM_UPLOAD_PATH = "uploadPath";
	public final static String PARAM_URL = "url";
	public final static String PARAM_USERINFO = "userinfo";
	public final static String PARAM_USER_ID = "userId";
	/**
	 * "user_id_key" is a different entry from "userId" above it, so the two are not
	 * interchangeable.
	 */
	public final static String PARAM_USER_ID_KEY = "user_id_key";
	public final static String PARAM_USER_LATITUDE = "latitude";
	public final static String PARAM_USER_LONGITUDE = "longitude";
	public final static String PARAM_VALICODE = "valicode";
	public final static String PARAM_VERSION = "version";
	public final static String PARAM_WEB_LINK = "webLink";
	public final static String PARAM_WEIBO = "weibo";
	public final static String PARAM_WIDTH = "width";
	public final static String PARAM_WIND_CONTROL = "wind_control";
	public final static String PARAM_WORK_CITY = "work_city";
	public final static String PARAM_WORK_STYLE = "work_style";
	/**
	 * The second image-url key differs from the first only by its trailing 2.
	 */
	public final static String PARAM_initImgUrl = "initImgUrl";
	public final static String PARAM_initImgUrl2 = "initImgUrl2";
	
	/**
	 * This key and FLAG_TO_USER_CENTER below use their own constant name as their text, unlike
	 * most keys in the table.
	 */
	public final static String PARAM_MagzineFirstInstalled="MagzineFirstInstalled";

	public static final String FLAG_TO_USER_CENTER="FLAG_TO_USER_CENTER";
	
		/**
	 * 首页选项卡种类
	 */
	public static final int MAIN_IS_ADV = 1;
	/**
	 * The home tab kinds are 1 and 2, so any other value matches neither constant.
	 */
	public static final int MAIN_IS_HEADER = 2;

	
	
}
