// Stand-in for the app's backend (api.php/<Controller>/<action>): the records it keeps in memory.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Everything the server remembers. Ids are numeric strings: members from 10001, bonds from
 * 1000001, so an id names either a member or a bond (Cuicui/adCollection sends only the id).
 * All access runs under the lock of this object.
 */
class CCBackendData {

	/** 会员：债权人 userType "1"，催客 userType "2". */
	static class User {
		String id;
		String phone;
		String password;
		String userType;
		/** "1" 未认证/认证失败, "4" 审核中, "3" 已认证. */
		String userStatus = "1";
		String verifyErrmsg = "";
		/** "1" 个人, "2" 公司, "3" 持牌机构; "" before verification. */
		String type = "";
		/** Person name (type 1) or company name (type 2/3). */
		String trueName = "";
		String companyUsername = "";
		String cardId = "";
		String province = "";
		String city = "";
		String des = "";
		String companyNumber = "";
		String companyPhone = "";
		String companyImg = "";
		String hxPassword;
		/** Push registration id of the device last logged in from. */
		String mobileId = "";
		Set<String> tokens = new LinkedHashSet<String>();
		String lastToken = "";
		long regTime;
		long loginTime;
		long jiedanLastTime;
		/** Times this collector was entrusted with a bond. */
		int xieyiTimes;
		String bankNo = "";
		String bankName = "";
		String bankPhone = "";
		String bankProvince = "";
		String bankCity = "";
		String branchName = "";
		Set<String> collBonds = new LinkedHashSet<String>();
		Set<String> collCks = new LinkedHashSet<String>();
		/** Page marks (debtDetails, debtAdd) whose warning banner was closed. */
		Set<String> closedMsgs = new LinkedHashSet<String>();
		/** Pages (debtDetails, ckDetails) this member has opened, whose first-time prompt was shown. */
		Set<String> openedPages = new LinkedHashSet<String>();
		/** Last message id acknowledged through setread. */
		long lastNotifiedMsg;
	}

	/** 债权. */
	static class Bond {
		String id;
		String sn;
		String uid;
		String zqMoney;
		/** Percent as digits, e.g. "20". */
		String commision;
		String yuqiTime;
		String qzProvince;
		String qzCity;
		String qzName;
		String reason;
		List<String> files = new ArrayList<String>();
		/** "2" 允许直接联系, "1" 不允许. */
		String contact = "1";
		/** 1 待接单, 2 有催客接单/受邀, 3 催收中, 4 催客提交成功, 5 已完成, 6 已撤回, 7 催收失败. */
		int status = 1;
		/** The entrusted collector, "" when none. */
		String ckUid = "";
		String changeCk = "0";
		String guoqiChange = "0";
		String guoqiTime = "";
		/** Comment the creditor owes: "1" success, "2" failure, "3" collector replaced; "" none. */
		String pendingComment = "";
		String pendingCommentCk = "";
		long created;
		long updated;
		/** Collectors related to the bond, by ckUid. */
		Map<String, Relation> relations = new LinkedHashMap<String, Relation>();
	}

	/** A collector's relation to a bond; kind is the fromType the client knows. */
	static class Relation {
		static final String INVITED = "1";
		static final String APPLIED = "2";
		static final String ACCEPTED = "3";

		String ckUid;
		String kind;
		String frontMoney = "";
		long time;
	}

	static class Comment {
		String ckUid;
		String zqId;
		String authorId;
		/** 0-10 half stars. */
		int grade;
		String content;
		long time;
	}

	static class Report {
		String reporterId;
		/** Set for a report on a collector. */
		String ckUid = "";
		/** Set for a report on a creditor (through one of his bonds). */
		String zqId = "";
		String creditorId = "";
		String reason = "";
		String content;
		String imgStr = "";
		long time;
	}

	static class Message {
		long id;
		String userId;
		/** Bond id, "0" for system news. */
		String zqId;
		String name;
		String text;
		long time;
		boolean read;
	}

	/** 保证金订单. */
	static class Order {
		String indentId;
		String indentSn;
		String zqId;
		String ckUid;
		String payerId;
		String pledgeMoney;
		long addtime;
		long updated;
		boolean paid;
		long cashTime;
	}

	static class Upload {
		String key;
		String contentType;
		byte[] bytes;
	}

	static class SmsCode {
		String code;
		String purpose;
		long expires;
	}

	static final String[][] FILE_LIST = { { "1", "借条" }, { "2", "欠条" }, { "3", "借款合同" }, { "4", "转账记录" },
			{ "5", "法院判决书" }, { "6", "聊天记录" } };
	static final String[][] REASON_LIST = { { "1", "个人借款" }, { "2", "企业借款" }, { "3", "货款" }, { "4", "工程款" },
			{ "5", "其他" } };
	static final String[][] CK_TYPE_LIST = { { "1", "个人" }, { "2", "公司" }, { "3", "持牌机构" } };
	static final String[][] REPORT_LIST = { { "1", "虚假债权" }, { "2", "恶意拖欠佣金" }, { "3", "态度恶劣" }, { "4", "其他" } };
	static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行",
			"中信银行", "中国光大银行", "华夏银行", "中国民生银行", "广发银行", "平安银行", "兴业银行", "浦发银行" };
	static final String[] BRANCH_CITIES = { "北京", "上海", "广州", "深圳", "杭州", "南京", "武汉", "成都", "西安", "重庆" };
	/** Tips on the home screen: name and page text. */
	static final String[][] GUIDES = {
			{ "如何发布债权", "完成实名认证后，在“我的”页面点击发布债权，填写欠款金额、佣金比例、逾期时间和债务人信息即可。" },
			{ "如何选择催客", "在债权详情中查看接单的催客，参考其成功率与评价，委托一位催客并约定截止时间。" },
			{ "什么是保证金", "催客接单时可设置保证金，债权人委托后缴纳，催收结束后按协议结算。" } };

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Bond> bonds = new LinkedHashMap<String, Bond>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Report> reports = new ArrayList<Report>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	final List<String[]> feedback = new ArrayList<String[]>();
	/** Devices seen by Api/version: IMEI to last model/version line. */
	final Map<String, String> devices = new LinkedHashMap<String, String>();
	/** Province and city names by id, from the app's city.json when it can be found. */
	final Map<String, String> regions = new HashMap<String, String>();

	String appVersion = "1.0";
	boolean forced = false;

	private int nextUserId = 10001;
	private int nextBondId = 1000001;
	private int nextOrderId = 1;
	private long nextMessageId = 1;
	private int nextUploadId = 1;
	private final SecureRandom random = new SecureRandom();

	String newUserId() {
		return String.valueOf(nextUserId++);
	}

	String newBondId() {
		return String.valueOf(nextBondId++);
	}

	String newOrderId() {
		return String.valueOf(nextOrderId++);
	}

	long newMessageId() {
		return nextMessageId++;
	}

	String newUploadId() {
		return String.valueOf(nextUploadId++);
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	static String nameOf(String[][] table, String id) {
		for (String[] row : table) {
			if (row[0].equals(id)) {
				return row[1];
			}
		}
		return "";
	}

	/** Province and city names joined, "" when the ids are unknown. */
	String region(String province, String city) {
		String p = regions.get(province == null ? "" : province);
		String c = regions.get(city == null ? "" : city);
		return (p == null ? "" : p) + (c == null || c.equals(p) ? "" : c);
	}

	/**
	 * Reads the province and city names from the app's city.json (provinceList and cityList of
	 * {id,name}), so that the ids the app sends can be shown as text. Missing file: ids stay
	 * nameless.
	 */
	void loadRegions(File file) {
		try {
			if (!file.isFile()) {
				return;
			}
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			for (String key : new String[] { "provinceList", "cityList" }) {
				JsonElement list = root.get(key);
				if (list != null && list.isJsonArray()) {
					for (JsonElement e : (JsonArray) list) {
						JsonObject o = e.getAsJsonObject();
						if (o.has("id") && o.has("name")) {
							regions.put(o.get("id").getAsString(), o.get("name").getAsString());
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("[backend] city.json not read: " + e);
		}
	}
}
