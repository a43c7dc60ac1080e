// Stand-in for the app's backend (api.php/<Controller>/<action>): the JSON actions, worked out from
// the app's callers. Every answer is {"error":0|code,"msg":…,"data":{…}} with string scalars.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.CCBackendData.Bond;
import backend.CCBackendData.Comment;
import backend.CCBackendData.Message;
import backend.CCBackendData.Order;
import backend.CCBackendData.Relation;
import backend.CCBackendData.Report;
import backend.CCBackendData.SmsCode;
import backend.CCBackendData.Upload;
import backend.CCBackendData.User;

class CCBackendActions {

	static final int ERROR_FAIL = 1;
	static final int ERROR_LOGIN = 10001;
	static final int ERROR_PHONE_REGISTERED = 10003;
	static final long CODE_LIFETIME = 10 * 60 * 1000L;
	static final int PAGE_SIZE = 10;

	private final CCBackendData data;
	private final CCBackendServer server;

	CCBackendActions(CCBackendData data, CCBackendServer server) {
		this.data = data;
		this.server = server;
	}

	/**
	 * Runs one action. The name is "<Controller>/<action>" (or a bare name such as msgsent),
	 * matched without regard to case. Returns null for an unknown action.
	 */
	JsonObject handle(String action, Map<String, String> p, Upload file) {
		switch (action.toLowerCase(Locale.ROOT)) {
		case "api/version":
			return version(p);
		case "api/defaultdata":
			return defaultData();
		case "index/index":
			return index();
		case "user/usergetcode":
			return sendCode(p, "reg");
		case "user/usergetpasscode":
			return sendCode(p, "pass");
		case "user/userreg":
			return register(p);
		case "user/userlogin":
			return login(p);
		case "user/usergetpass":
			return resetPassword(p);
		case "cuicui/mycuicui":
			return myCuicui(p);
		case "cuicui/userdetails":
			return userDetails(p);
		case "cuicui/truename":
			return trueName(p);
		case "cuicui/upimg":
			return upImg(file);
		case "cuicui/editpassword":
			return editPassword(p);
		case "cuicui/userlogout":
			return logout(p);
		case "cuicui/bindbank":
			return bindBank(p);
		case "cuicui/banksearch":
			return bankSearch(p, false);
		case "cuicui/branchsearch":
			return bankSearch(p, true);
		case "cuicui/myzq":
			return myZq(p);
		case "cuicui/mycollection":
			return myCollection(p);
		case "cuicui/adcollection":
			return adCollection(p);
		case "cuicui/mymoney":
			return myMoney(p);
		case "cuicui/moneydetails":
			return moneyDetails(p);
		case "cuicui/mymsgnew":
			return myMsgNew(p);
		case "cuicui/zqmsg":
			return zqMsg(p);
		case "cuicui/delmsg":
			return delMsg(p);
		case "cuicui/reportck":
			return reportCk(p);
		case "cuicui/reportzqr":
			return reportZqr(p);
		case "debt/debtlist":
			return debtList(p);
		case "debt/debtdetails":
			return debtDetails(p);
		case "debt/debtaddquest":
			return debtAddQuest(p);
		case "debt/debtadd":
			return debtAdd(p);
		case "debt/closemsg":
			return closeMsg(p);
		case "debt/shiftcontact":
			return shiftContact(p);
		case "debt/wishstatus":
			return wishStatus(p);
		case "debt/userdebt":
			return userDebt(p);
		case "debt/commentckpage":
			return commentCkPage(p);
		case "debt/commentck":
			return commentCk(p);
		case "ck/cklist":
			return ckList(p);
		case "ck/ckdetails":
			return ckDetails(p);
		case "ck/commentlist":
			return commentList(p);
		case "llpay/tongbupay":
		case "llpay/yibupay":
			return payResult(p);
		case "msgsent":
			return msgsent(p);
		case "setread":
			return setread(p);
		case "article/banner":
			return banner(p);
		default:
			return null;
		}
	}

	/*****************************************************************************************************************************************/
	// Api, Index

	private JsonObject version(Map<String, String> p) {
		String device = param(p, "token");
		if (!device.isEmpty()) {
			data.devices.put(device, param(p, "model") + " " + param(p, "systemName") + " v" + param(p, "version"));
		}
		boolean older = compareVersions(param(p, "version"), data.appVersion) < 0;
		JsonObject d = obj("version", data.appVersion,
				"download", older ? server.getBaseUrl() + "/api.php/Api/download" : "",
				"forced", data.forced ? "1" : "0",
				"fVersion", data.forced ? data.appVersion : "0");
		return ok("", d);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? toInt(x[i]) : 0;
			int n = i < y.length ? toInt(y[i]) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private JsonObject defaultData() {
		String base = server.getBaseUrl() + "/api.php/";
		JsonObject d = obj("about", base + "Article/about", "xieyi", base + "Article/agreement");
		d.add("share", obj("shareTitle", "催收平台", "shareContent", "债权人发布债权，催客接单催收，安全透明。",
				"shareImg", base + "Api/logo", "shareUrl", base + "Article/about"));
		d.add("fileList", table(CCBackendData.FILE_LIST));
		d.add("reasonList", table(CCBackendData.REASON_LIST));
		// The list's bond-type filter uses the reason ids (debtAdd sends no other type).
		d.add("zqTypeList", table(CCBackendData.REASON_LIST));
		d.add("ckTypeList", table(CCBackendData.CK_TYPE_LIST));
		d.add("reportList", table(CCBackendData.REPORT_LIST));
		return ok("", d);
	}

	private JsonObject index() {
		int success = 0;
		long successMoney = 0;
		long debtMoney = 0;
		for (Bond b : data.bonds.values()) {
			if (b.status == 5) {
				success++;
				successMoney += toLong(b.zqMoney);
			}
			if (b.status != 6) {
				debtMoney += toLong(b.zqMoney);
			}
		}
		int cks = 0;
		for (User u : data.users.values()) {
			if ("2".equals(u.userType) && verified(u)) {
				cks++;
			}
		}
		String base = server.getBaseUrl() + "/api.php/";
		JsonObject d = obj("successTimes", success, "successMoney", successMoney, "debtMoney", debtMoney,
				"cuikeTimes", cks);
		JsonArray guide = new JsonArray();
		JsonArray slide = new JsonArray();
		for (int i = 0; i < CCBackendData.GUIDES.length; i++) {
			String url = base + "Article/guide?id=" + (i + 1);
			guide.add(obj("id", i + 1, "name", CCBackendData.GUIDES[i][0], "url", url));
			slide.add(obj("img", base + "Api/logo", "url", url, "title", CCBackendData.GUIDES[i][0]));
		}
		d.add("guide", guide);
		d.add("slide", slide);
		return ok("", d);
	}

	/*****************************************************************************************************************************************/
	// User

	private JsonObject sendCode(Map<String, String> p, String purpose) {
		String phone = param(p, "phone");
		if (!phone.matches("1[0-9]{10}")) {
			return fail("请输入正确的手机号码");
		}
		User u = data.userByPhone(phone);
		if ("reg".equals(purpose) && u != null) {
			return fail(ERROR_PHONE_REGISTERED, "该手机号已注册，请直接登录");
		}
		if ("pass".equals(purpose) && u == null) {
			return fail("该手机号未注册");
		}
		SmsCode c = new SmsCode();
		c.code = data.randomDigits(6);
		c.purpose = purpose;
		c.expires = now() + CODE_LIFETIME;
		data.smsCodes.put(phone, c);
		data.lastSms.put(phone, c.code);
		System.out.println("[backend] SMS code for " + phone + " (" + purpose + "): " + c.code);
		return ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7) + "，10分钟内有效", new JsonObject());
	}

	/** Checks and uses up the code; returns an error text or null. */
	private String useCode(String phone, String code, String purpose) {
		SmsCode c = data.smsCodes.get(phone);
		if (code.isEmpty()) {
			return "请输入验证码";
		}
		if (c == null || !c.purpose.equals(purpose) || !c.code.equals(code)) {
			return "验证码错误";
		}
		if (c.expires < now()) {
			return "验证码已过期，请重新获取";
		}
		data.smsCodes.remove(phone);
		return null;
	}

	private JsonObject register(Map<String, String> p) {
		String phone = param(p, "phone");
		String password = param(p, "password");
		String userType = param(p, "userType");
		if (!phone.matches("1[0-9]{10}")) {
			return fail("请输入正确的手机号码");
		}
		if (data.userByPhone(phone) != null) {
			return fail(ERROR_PHONE_REGISTERED, "该手机号已注册，请直接登录");
		}
		if (!"1".equals(userType) && !"2".equals(userType)) {
			return fail("请选择注册身份");
		}
		if (password.length() < 6 || password.length() > 12) {
			return fail("密码长度为6-12位");
		}
		String err = useCode(phone, param(p, "code"), "reg");
		if (err != null) {
			return fail(err);
		}
		User u = newUser(phone, password, userType);
		u.loginTime = u.regTime;
		u.mobileId = param(p, "mobileId");
		return ok("注册成功", session(u));
	}

	/** A new member ("1" creditor, "2" collector) with an IM password of its own. */
	User newUser(String phone, String password, String userType) {
		User u = new User();
		u.id = data.newUserId();
		u.phone = phone;
		u.password = password;
		u.userType = userType;
		u.hxPassword = data.randomHex(6);
		u.regTime = now();
		data.users.put(u.id, u);
		return u;
	}

	private JsonObject login(Map<String, String> p) {
		User u = data.userByPhone(param(p, "phone"));
		if (u == null || !u.password.equals(param(p, "password"))) {
			return fail("手机号或密码错误");
		}
		u.loginTime = now();
		u.mobileId = param(p, "mobileId");
		return ok("登录成功", session(u));
	}

	/** Issues a new token; older ones stay valid until logout. */
	private JsonObject session(User u) {
		u.lastToken = data.randomHex(16);
		u.tokens.add(u.lastToken);
		return obj("userId", u.id, "token", u.lastToken, "userType", u.userType, "hxPassword", u.hxPassword);
	}

	private JsonObject resetPassword(Map<String, String> p) {
		String phone = param(p, "phone");
		User u = data.userByPhone(phone);
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (u.cardId.isEmpty()) {
			return fail("该账号未完成实名认证，无法找回密码");
		}
		if (!u.cardId.equalsIgnoreCase(param(p, "cardId"))
				|| !(u.trueName.equals(param(p, "trueName")) || u.companyUsername.equals(param(p, "trueName")))) {
			return fail("姓名或身份证号码与实名信息不符");
		}
		String err = useCode(phone, param(p, "code"), "pass");
		if (err != null) {
			return fail(err);
		}
		u.password = data.randomDigits(6);
		System.out.println("[backend] new password for " + phone + ": " + u.password);
		return ok("密码已重置为" + u.password + "，请登录后及时修改", new JsonObject());
	}

	/*****************************************************************************************************************************************/
	// Cuicui: profile

	private JsonObject myCuicui(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		return ok("", profile(u));
	}

	/** The member's own profile as myCuicui returns it. */
	JsonObject profile(User u) {
		boolean unread = false;
		for (Message m : data.messages) {
			if (m.userId.equals(u.id) && !m.read) {
				unread = true;
			}
		}
		boolean bank = !u.bankNo.isEmpty();
		String tail = u.bankNo.length() > 4 ? u.bankNo.substring(u.bankNo.length() - 4) : u.bankNo;
		return obj("userId", u.id, "userName", u.trueName, "phone", u.phone, "userType", u.userType,
				"type", u.type, "userStatus", u.userStatus, "verifyErrmsg", u.verifyErrmsg, "hxUserImg", "",
				"read", unread ? "1" : "0", "cardId", u.cardId, "province", u.province, "city", u.city,
				"userAddress", data.region(u.province, u.city), "des", u.des, "companyUsername", u.companyUsername,
				"companyNumber", u.companyNumber, "companyPhone", u.companyPhone, "companyImg", u.companyImg,
				"companyImgThumb", u.companyImg, "bankStatus", bank ? "2" : "1", "bankName", u.bankName,
				"starBankno", bank ? "**** **** **** " + tail : "", "bankNo", u.bankNo, "bankPhone", u.bankPhone,
				"bankCardid", bank ? u.cardId : "", "bankUsername", bank ? realName(u) : "",
				"regTime", time(u.regTime), "loginTime", time(u.loginTime));
	}

	private JsonObject userDetails(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		JsonObject d = obj("userId", u.id, "type", u.type, "userType", u.userType, "userName", u.trueName,
				"companyUsername", u.companyUsername, "cardId", maskCard(u.cardId),
				"userAddress", data.region(u.province, u.city), "companyNumber", u.companyNumber,
				"companyPhone", u.companyPhone, "des", u.des, "companyImg", u.companyImg,
				"companyImgThumb", u.companyImg, "grade", grade(u.id));
		d.add("commentList", comments(u.id));
		addReportStamp(d, u.id);
		return ok("", d);
	}

	private JsonObject trueName(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		String type = param(p, "type");
		String name = param(p, "trueName");
		if (!type.matches("[123]")) {
			return fail("请选择认证类型");
		}
		if (name.isEmpty()) {
			return fail("1".equals(type) ? "请输入名字" : "请输入机构名称");
		}
		if (param(p, "cardId").isEmpty()) {
			return fail("请输入身份证号码");
		}
		if ("2".equals(u.userType) && param(p, "des").isEmpty()) {
			return fail("简单介绍一下自己吧");
		}
		if (!"1".equals(type)) {
			if (param(p, "companyUsername").isEmpty()) {
				return fail("请输入名字");
			}
			if (param(p, "companyImg").isEmpty()) {
				return fail("请上传证件照片");
			}
		}
		if ("4".equals(u.userStatus)) {
			return fail("实名认证审核中，请勿重复提交");
		}
		u.type = type;
		u.trueName = name;
		u.cardId = param(p, "cardId");
		if (!param(p, "province").isEmpty()) {
			u.province = param(p, "province");
		}
		if (!param(p, "city").isEmpty()) {
			u.city = param(p, "city");
		}
		u.des = param(p, "des");
		u.companyUsername = "1".equals(type) ? "" : param(p, "companyUsername");
		u.companyNumber = param(p, "companyNumber");
		u.companyPhone = param(p, "companyPhone");
		u.companyImg = "1".equals(type) ? "" : param(p, "companyImg");
		u.verifyErrmsg = "";
		u.userStatus = "3";
		message(u.id, "0", "系统消息", "您的实名认证已通过审核");
		return ok("实名登记成功,等待审核", new JsonObject());
	}

	private JsonObject upImg(Upload file) {
		if (file == null || file.bytes.length == 0) {
			return fail("请选择图片");
		}
		String url = server.getBaseUrl() + "/upload/" + file.key;
		JsonObject r = ok("上传成功", obj("orgImg", url, "thumbImg", url));
		r.addProperty("status", "1");
		r.addProperty("uploadPath", url);
		return r;
	}

	private JsonObject editPassword(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		String np = param(p, "newPassword");
		if (!u.password.equals(param(p, "oldPassword"))) {
			return fail("原密码错误");
		}
		if (np.length() < 6 || np.length() > 12) {
			return fail("密码长度为6-12位");
		}
		if (!np.equals(param(p, "confirmPassword"))) {
			return fail("两次输入的密码不一致");
		}
		u.password = np;
		return ok("修改成功", new JsonObject());
	}

	private JsonObject logout(Map<String, String> p) {
		User u = data.users.get(param(p, "userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		u.tokens.remove(param(p, "token"));
		return ok("退出成功", new JsonObject());
	}

	private JsonObject bindBank(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		if (!verified(u)) {
			return fail("请先完成实名认证");
		}
		String no = param(p, "bankNo").replace(" ", "");
		if (!no.matches("[0-9]{12,19}")) {
			return fail("请输入正确的银行卡号");
		}
		if (param(p, "bankName").isEmpty()) {
			return fail("请选择开户银行");
		}
		if (!param(p, "bankPhone").matches("1[0-9]{10}")) {
			return fail("请输入正确的预留手机号");
		}
		u.bankNo = no;
		u.bankName = param(p, "bankName");
		u.bankPhone = param(p, "bankPhone");
		u.bankProvince = param(p, "bankProvince");
		u.bankCity = param(p, "bankCity");
		u.branchName = param(p, "branchName");
		return ok("绑定成功", new JsonObject());
	}

	private JsonObject bankSearch(Map<String, String> p, boolean branch) {
		List<String> names = new ArrayList<String>();
		String key = param(p, branch ? "branchName" : "bankName");
		if (branch) {
			String bank = param(p, "bankName");
			for (String city : CCBackendData.BRANCH_CITIES) {
				for (String kind : new String[] { "分行", "分行营业部" }) {
					String name = bank + city + kind;
					if (name.contains(key)) {
						names.add(name);
					}
				}
			}
		} else {
			for (String bank : CCBackendData.BANKS) {
				if (bank.contains(key)) {
					names.add(bank);
				}
			}
		}
		int size = pageSize(p, 20);
		int page = page(p);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < names.size() && i < page * size; i++) {
			list.add(names.get(i));
		}
		JsonObject d = pageInfo(page, size, names.size());
		d.add("bankList", list);
		return ok("", d);
	}

	/*****************************************************************************************************************************************/
	// Cuicui: lists of my things

	private JsonObject myZq(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return failList("debtList");
		}
		String tab = param(p, "status");
		List<Bond> mine = new ArrayList<Bond>();
		for (Bond b : data.bonds.values()) {
			boolean related = "1".equals(u.userType) ? b.uid.equals(u.id)
					: u.id.equals(b.ckUid) || b.relations.containsKey(u.id);
			if (!related) {
				continue;
			}
			boolean inTab;
			if ("1".equals(tab)) {
				inTab = b.status <= 2;
			} else if ("2".equals(tab)) {
				inTab = b.status == 3 || b.status == 4;
			} else {
				inTab = b.status >= 5;
			}
			// A collector sees running and closed bonds only when they were his.
			if (inTab && "2".equals(u.userType) && b.status >= 3 && b.status != 6 && !u.id.equals(b.ckUid)) {
				inTab = false;
			}
			if (inTab) {
				mine.add(b);
			}
		}
		sortByUpdate(mine);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Bond b : mine) {
			items.add(bondItem(b));
		}
		return ok("", paged(p, items, "debtList"));
	}

	private JsonObject myCollection(Map<String, String> p) {
		User u = auth(p);
		boolean bondsWanted = "2".equals(param(p, "wishStatus"));
		if (u == null) {
			return failList(bondsWanted ? "debtList" : "ckList");
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (bondsWanted) {
			for (String id : reversed(u.collBonds)) {
				Bond b = data.bonds.get(id);
				if (b != null) {
					items.add(bondItem(b));
				}
			}
			return ok("", paged(p, items, "debtList"));
		}
		for (String id : reversed(u.collCks)) {
			User ck = data.users.get(id);
			if (ck != null) {
				items.add(ckItem(ck));
			}
		}
		return ok("", paged(p, items, "ckList"));
	}

	private JsonObject adCollection(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		String id = param(p, "objId");
		boolean add = "1".equals(param(p, "wishStatus"));
		Set<String> set;
		if (data.bonds.containsKey(id)) {
			set = u.collBonds;
		} else if (data.users.containsKey(id) && "2".equals(data.users.get(id).userType)) {
			set = u.collCks;
		} else {
			return fail("收藏对象不存在");
		}
		if (add) {
			set.add(id);
		} else {
			set.remove(id);
		}
		return ok(add ? "收藏成功" : "取消成功", new JsonObject());
	}

	private JsonObject myMoney(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return failList("indentList");
		}
		List<Order> mine = new ArrayList<Order>();
		for (Order o : data.orders.values()) {
			if (u.id.equals(o.payerId) || u.id.equals(o.ckUid)) {
				mine.add(o);
			}
		}
		Collections.sort(mine, new Comparator<Order>() {
			public int compare(Order a, Order b) {
				return Long.compare(b.updated, a.updated);
			}
		});
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Order o : mine) {
			Bond b = data.bonds.get(o.zqId);
			User other = data.users.get(u.id.equals(o.payerId) ? o.ckUid : o.payerId);
			items.add(obj("indentId", o.indentId, "indentSn", o.indentSn, "zqId", o.zqId, "zqSn", b.sn,
					"commision", b.commision + "%", "userName", displayName(other), "pledgeMoney", o.pledgeMoney,
					"cashName", o.paid ? "已缴纳" : "待缴纳", "updatetime", date(o.updated)));
		}
		return ok("", paged(p, items, "indentList"));
	}

	private JsonObject moneyDetails(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		Order o = data.orders.get(param(p, "indentId"));
		if (o == null || !(u.id.equals(o.payerId) || u.id.equals(o.ckUid))) {
			return fail("订单不存在");
		}
		Bond b = data.bonds.get(o.zqId);
		User other = data.users.get(u.id.equals(o.payerId) ? o.ckUid : o.payerId);
		return ok("", obj("indentId", o.indentId, "indentSn", o.indentSn, "pledgeMoney", o.pledgeMoney,
				"cashTime", o.paid ? time(o.cashTime) : "", "zqMoney", b.zqMoney, "commision", b.commision + "%",
				"userName", displayName(other), "provinceCity", data.region(other.province, other.city),
				"companyNumber", other.companyNumber, "cashName", o.paid ? "已缴纳" : "待缴纳",
				"type", "1".equals(other.type) || other.type.isEmpty() ? "" : other.type, "addtime", time(o.addtime)));
	}

	/*****************************************************************************************************************************************/
	// Cuicui: messages

	void message(String userId, String zqId, String name, String text) {
		Message m = new Message();
		m.id = data.newMessageId();
		m.userId = userId;
		m.zqId = zqId;
		m.name = name;
		m.text = text;
		m.time = now();
		data.messages.add(m);
	}

	private JsonObject myMsgNew(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return failList("msgList");
		}
		// One row per conversation, newest conversation first.
		Map<String, Message> last = new HashMap<String, Message>();
		Map<String, Boolean> unread = new HashMap<String, Boolean>();
		for (Message m : data.messages) {
			if (m.userId.equals(u.id)) {
				last.put(m.zqId, m);
				if (!m.read) {
					unread.put(m.zqId, true);
				}
			}
		}
		List<Message> rows = new ArrayList<Message>(last.values());
		Collections.sort(rows, new Comparator<Message>() {
			public int compare(Message a, Message b) {
				return Long.compare(b.id, a.id);
			}
		});
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Message m : rows) {
			Bond b = data.bonds.get(m.zqId);
			items.add(obj("zqId", m.zqId, "day", date(m.time), "hour", new SimpleDateFormat("HH:mm").format(m.time),
					"name", m.name, "newTitle", b == null ? "系统消息" : "债权" + b.sn, "msg", m.text,
					"status", unread.containsKey(m.zqId) ? "1" : "0"));
		}
		return ok("", paged(p, items, "msgList"));
	}

	private JsonObject zqMsg(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return failList("msgList");
		}
		String zqId = param(p, "zqId");
		List<Message> conv = new ArrayList<Message>();
		for (Message m : data.messages) {
			if (m.userId.equals(u.id) && m.zqId.equals(zqId)) {
				conv.add(m);
				m.read = true;
			}
		}
		// Page 1 is the newest messages; each page keeps oldest-to-newest order.
		int page = page(p);
		int size = pageSize(p, PAGE_SIZE);
		int end = Math.max(0, conv.size() - (page - 1) * size);
		int start = Math.max(0, end - size);
		JsonArray list = new JsonArray();
		for (int i = start; i < end; i++) {
			Message m = conv.get(i);
			list.add(obj("id", m.id, "direction", "1", "name", m.name, "msg", m.text, "time", time(m.time)));
		}
		JsonObject d = pageInfo(page, size, conv.size());
		d.add("msgList", list);
		return ok("", d);
	}

	private JsonObject delMsg(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		String zqId = param(p, "zqId");
		boolean removed = false;
		for (int i = data.messages.size() - 1; i >= 0; i--) {
			Message m = data.messages.get(i);
			if (m.userId.equals(u.id) && m.zqId.equals(zqId)) {
				data.messages.remove(i);
				removed = true;
			}
		}
		return removed ? ok("删除成功", new JsonObject()) : fail("消息不存在");
	}

	/** New-message poll: the messages not yet acknowledged by setread, in a top-level list. */
	private JsonObject msgsent(Map<String, String> p) {
		User u = data.users.get(param(p, "userId"));
		JsonArray list = new JsonArray();
		if (u != null && u.tokens.contains(param(p, "user_id_key"))) {
			for (Message m : data.messages) {
				if (m.userId.equals(u.id) && !m.read && m.id > u.lastNotifiedMsg) {
					list.add(obj("id", m.id, "mestype", "0".equals(m.zqId) ? "2" : "1", "name", m.text,
							"zqId", m.zqId));
				}
			}
		}
		JsonObject r = ok("", new JsonObject());
		r.add("list", list);
		return r;
	}

	private JsonObject setread(Map<String, String> p) {
		User u = data.users.get(param(p, "userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		u.lastNotifiedMsg = Math.max(u.lastNotifiedMsg, toLong(param(p, "read_id")));
		return ok("", new JsonObject());
	}

	private JsonObject banner(Map<String, String> p) {
		int i = toInt(param(p, "article_id")) - 1;
		if (i < 0 || i >= CCBackendData.GUIDES.length) {
			return fail("文章不存在");
		}
		String[] g = CCBackendData.GUIDES[i];
		JsonObject d = obj("name", g[0], "publish", date(server.startTime), "contents", "<p>" + g[1] + "</p>");
		JsonObject r = ok("", d);
		for (String k : new String[] { "name", "publish", "contents" }) {
			r.add(k, d.get(k));
		}
		return r;
	}

	/*****************************************************************************************************************************************/
	// Cuicui: reports

	private JsonObject reportCk(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		User ck = data.users.get(param(p, "ckUid"));
		if (ck == null || !"2".equals(ck.userType)) {
			return fail("催客不存在");
		}
		if (param(p, "content").isEmpty()) {
			return fail("请输入举报内容");
		}
		if (reportedCk(u.id, ck.id)) {
			return fail("您已举报过该催客");
		}
		Report r = new Report();
		r.reporterId = u.id;
		r.ckUid = ck.id;
		r.content = param(p, "content");
		r.imgStr = param(p, "imgStr");
		r.time = now();
		data.reports.add(r);
		return ok("举报成功，我们会尽快核实处理", new JsonObject());
	}

	private JsonObject reportZqr(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		Bond b = data.bonds.get(param(p, "zqId"));
		if (b == null) {
			return fail("债权不存在");
		}
		if (CCBackendData.nameOf(CCBackendData.REPORT_LIST, param(p, "reason")).isEmpty()) {
			return fail("请选择举报原因");
		}
		if (reportedCreditor(u.id, b.uid)) {
			return fail("您已举报过该债权人");
		}
		Report r = new Report();
		r.reporterId = u.id;
		r.zqId = b.id;
		r.creditorId = b.uid;
		r.reason = param(p, "reason");
		r.content = param(p, "content");
		r.time = now();
		data.reports.add(r);
		return ok("举报成功，我们会尽快核实处理", new JsonObject());
	}

	private boolean reportedCk(String reporter, String ckUid) {
		for (Report r : data.reports) {
			if (r.reporterId.equals(reporter) && r.ckUid.equals(ckUid)) {
				return true;
			}
		}
		return false;
	}

	private boolean reportedCreditor(String reporter, String creditorId) {
		for (Report r : data.reports) {
			if (r.reporterId.equals(reporter) && r.creditorId.equals(creditorId)) {
				return true;
			}
		}
		return false;
	}

	/** reportNum (distinct reporters), reportType (most frequent reason) and its name, or "". */
	private void addReportStamp(JsonObject d, String creditorId) {
		Set<String> reporters = new LinkedHashSet<String>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		String top = "";
		for (Report r : data.reports) {
			if (r.creditorId.equals(creditorId)) {
				reporters.add(r.reporterId);
				int n = counts.containsKey(r.reason) ? counts.get(r.reason) + 1 : 1;
				counts.put(r.reason, n);
				if (top.isEmpty() || n > counts.get(top)) {
					top = r.reason;
				}
			}
		}
		d.addProperty("reportNum", reporters.isEmpty() ? "" : String.valueOf(reporters.size()));
		d.addProperty("reportType", top);
		d.addProperty("reportName", CCBackendData.nameOf(CCBackendData.REPORT_LIST, top));
	}

	/*****************************************************************************************************************************************/
	// Debt

	private JsonObject debtList(Map<String, String> p) {
		// A located city is the area filter; a province and city left from an earlier pick don't apply.
		String location = param(p, "location");
		String province = location.isEmpty() ? filterId(param(p, "province")) : "";
		String city = location.isEmpty() ? filterId(param(p, "city")) : "";
		String type = filterId(param(p, "type"));
		List<Bond> found = new ArrayList<Bond>();
		for (Bond b : data.bonds.values()) {
			if (b.status > 3) {
				continue;
			}
			if ((!province.isEmpty() && !province.equals(b.qzProvince)) || (!city.isEmpty() && !city.equals(b.qzCity))
					|| (!type.isEmpty() && !type.equals(b.reason))) {
				continue;
			}
			// The located city comes as a name; it can be matched only when names are known.
			String cityName = data.regions.get(b.qzCity);
			if (!location.isEmpty() && cityName != null && !cityName.contains(location)
					&& !location.contains(cityName)) {
				continue;
			}
			found.add(b);
		}
		Collections.sort(found, new Comparator<Bond>() {
			public int compare(Bond a, Bond b) {
				return Long.compare(b.created, a.created);
			}
		});
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Bond b : found) {
			items.add(bondItem(b));
		}
		return ok("", paged(p, items, "debtList"));
	}

	/** A bond as list rows show it. */
	private JsonObject bondItem(Bond b) {
		User owner = data.users.get(b.uid);
		return obj("zqId", b.id, "zqSn", b.sn, "zqMoney", b.zqMoney, "commision", b.commision + "%",
				"statusName", statusName(b.status), "debtStatus", b.status, "trueName", displayName(owner),
				"reason", CCBackendData.nameOf(CCBackendData.REASON_LIST, b.reason), "yuqiTime", b.yuqiTime,
				"qzAddress", data.region(b.qzProvince, b.qzCity), "updatetime", date(b.updated));
	}

	static String statusName(int status) {
		switch (status) {
		case 1:
			return "等待接单";
		case 2:
			return "等待委托";
		case 3:
			return "催收中";
		case 4:
			return "催收成功待确认";
		case 5:
			return "已完成";
		case 6:
			return "已撤回";
		case 7:
			return "催收失败";
		default:
			return "";
		}
	}

	private JsonObject debtDetails(Map<String, String> p) {
		Bond b = data.bonds.get(param(p, "zqId"));
		if (b == null) {
			return fail("债权不存在");
		}
		User viewer = auth(p);
		JsonObject d = bondDetail(b, viewer);
		d.addProperty("firstPage", firstPage(viewer, "debtDetails"));
		return ok("", d);
	}

	/** "1" the first time a member opens the page, so that it shows its prompt; "0" after that and for a guest. */
	private static String firstPage(User viewer, String page) {
		return viewer != null && viewer.openedPages.add(page) ? "1" : "0";
	}

	/** The detail of a bond as the viewer (null for a guest) sees it. */
	JsonObject bondDetail(Bond b, User viewer) {
		String base = server.getBaseUrl() + "/api.php/";
		User owner = data.users.get(b.uid);
		User ck = data.users.get(b.ckUid);
		boolean isOwner = viewer != null && viewer.id.equals(b.uid);
		boolean isCk = viewer != null && "2".equals(viewer.userType);
		boolean isMyCk = viewer != null && viewer.id.equals(b.ckUid);
		Relation mine = viewer == null ? null : b.relations.get(viewer.id);
		boolean seesOwnerPhone = isOwner || isMyCk || (isCk && "2".equals(b.contact))
				|| (mine != null && !Relation.INVITED.equals(mine.kind));
		JsonObject d = obj("zqId", b.id, "zqSn", b.sn, "zqMoney", b.zqMoney, "commision", b.commision + "%",
				"yuqiTime", b.yuqiTime, "guoqiTime", b.guoqiTime, "surplusTime", surplus(b),
				"reason", CCBackendData.nameOf(CCBackendData.REASON_LIST, b.reason), "orReason", b.reason,
				"qzName", b.qzName, "qzAddress", data.region(b.qzProvince, b.qzCity), "qzProvince", b.qzProvince,
				"qzCity", b.qzCity, "debtStatus", b.status, "statusName", statusName(b.status), "contact", b.contact,
				"zqUid", b.uid, "zqName", displayName(owner), "zqphone", seesOwnerPhone ? owner.phone : "",
				"zqAddress", data.region(owner.province, owner.city), "zqHxUserImg", "",
				"ckUid", b.ckUid, "ckName", ck == null ? "" : displayName(ck),
				"ckAddress", ck == null ? "" : data.region(ck.province, ck.city),
				"ckPhone", ck != null && (isOwner || isMyCk) ? ck.phone : "", "ckHxUserImg", "",
				"successTimes", ck == null ? "0" : String.valueOf(successTimes(ck.id)),
				"xieyiTimes", ck == null ? "0" : String.valueOf(ck.xieyiTimes),
				"coll", viewer != null && viewer.collBonds.contains(b.id) ? "1" : "0",
				"collStatus", isCk ? "1" : "0",
				"weituo", mine != null && Relation.INVITED.equals(mine.kind) ? "1" : "0",
				"isWeituo", mine != null && Relation.INVITED.equals(mine.kind) ? "1" : "0",
				"jiedan", mine != null && !Relation.INVITED.equals(mine.kind) ? "1" : "0",
				"frontMoney", mine == null ? "" : mine.frontMoney,
				"bzjWindow", isCk && !isOwner && b.status <= 2 && (mine == null || Relation.INVITED.equals(mine.kind)) ? "2" : "1",
				"changeCk", b.changeCk, "guoqiChange", b.guoqiChange, "isAnew", "1",
				"menuButton", (isCk && !isOwner) || (isOwner && ck != null) ? "2" : "1",
				"reportMsg", reportMsg(b, viewer, isOwner),
				"alertMsg", viewer != null && viewer.closedMsgs.contains("debtDetails") ? ""
						: "温馨提示：请通过平台沟通委托事宜，切勿私下预付任何费用。",
				"shouyaoStatus", "",
				"isComment", isOwner ? b.pendingComment : "",
				"xieyiRead", base + "Article/xieyi?zqId=" + b.id,
				"xieyiDown", base + "Article/xieyi?down=1&zqId=" + b.id,
				"shareTitle", "债权" + b.zqMoney + "元，佣金" + b.commision + "%",
				"shareContent", "债权编号" + b.sn + "，" + statusName(b.status) + "，欢迎催客接单。",
				"shareImg", base + "Api/logo", "shareUrl", base + "Article/debt?zqId=" + b.id,
				"updatetime", date(b.updated));
		addReportStamp(d, b.uid);
		JsonArray files = new JsonArray();
		for (String id : b.files) {
			files.add(obj("id", id, "fileName", CCBackendData.nameOf(CCBackendData.FILE_LIST, id)));
		}
		d.add("file", files);
		JsonArray jieyx = new JsonArray();
		JsonArray weiyx = new JsonArray();
		for (Relation r : b.relations.values()) {
			User c = data.users.get(r.ckUid);
			String phone = isOwner && !Relation.INVITED.equals(r.kind) ? c.phone : "";
			JsonObject item = obj("ckUid", c.id, "ckName", displayName(c), "provinceCity", data.region(c.province, c.city),
					"fromType", r.kind, "phone", phone, "ckPhone", phone, "frontMoney", r.frontMoney);
			if (Relation.APPLIED.equals(r.kind)) {
				jieyx.add(item);
			} else {
				weiyx.add(item);
			}
		}
		d.add("jieyxList", jieyx);
		d.add("weiyxList", weiyx);
		return d;
	}

	private String reportMsg(Bond b, User viewer, boolean isOwner) {
		if (viewer == null) {
			return "";
		}
		if (isOwner) {
			return !b.ckUid.isEmpty() && reportedCk(viewer.id, b.ckUid) ? "您已举报过该催客，我们会尽快处理" : "";
		}
		return reportedCreditor(viewer.id, b.uid) ? "您已举报过该债权人，我们会尽快处理" : "";
	}

	/** Seconds until the end of the deadline day while the collection runs, else 0. */
	private long surplus(Bond b) {
		if (b.status != 3 || b.guoqiTime.isEmpty()) {
			return 0;
		}
		try {
			long end = new SimpleDateFormat("yyyy/MM/dd").parse(b.guoqiTime).getTime() + 24L * 3600 * 1000;
			return Math.max(0, (end - now()) / 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	private JsonObject debtAddQuest(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		return ok("", obj("alertMsg", u.closedMsgs.contains("debtAdd") ? ""
				: "温馨提示：请如实填写债权信息并上传凭证，虚假债权将被举报并封号。"));
	}

	private JsonObject debtAdd(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		if (!"1".equals(u.userType)) {
			return fail("只有债权人可以发布债权");
		}
		if (!verified(u)) {
			return fail("4".equals(u.userStatus) ? "实名认证审核中，稍后再试" : "请先完成实名认证");
		}
		String money = param(p, "zqMoney");
		String commision = param(p, "commision").replace("%", "");
		if (!money.matches("[0-9]+") || toLong(money) <= 0) {
			return fail("请输入欠款金额");
		}
		if (!commision.matches("[0-9]+") || toInt(commision) <= 0 || toInt(commision) > 100) {
			return fail("请输入佣金比例(1-100)");
		}
		if (param(p, "yuqiTime").isEmpty()) {
			return fail("请选择逾期时间");
		}
		if (param(p, "qzProvince").isEmpty() || param(p, "qzCity").isEmpty()) {
			return fail("请选择债务人所在地区");
		}
		if (CCBackendData.nameOf(CCBackendData.REASON_LIST, param(p, "reason")).isEmpty()) {
			return fail("请选择欠款原因");
		}
		if (param(p, "qzName").isEmpty()) {
			return fail("请输入债务人名称");
		}
		Bond b = new Bond();
		b.id = data.newBondId();
		b.created = now();
		b.updated = b.created;
		b.sn = "ZQ" + new SimpleDateFormat("yyyyMMdd").format(b.created) + b.id.substring(1);
		b.uid = u.id;
		b.zqMoney = String.valueOf(toLong(money));
		b.commision = String.valueOf(toInt(commision));
		b.yuqiTime = param(p, "yuqiTime").replace('_', '/').replace('-', '/');
		b.qzProvince = param(p, "qzProvince");
		b.qzCity = param(p, "qzCity");
		b.qzName = param(p, "qzName");
		b.reason = param(p, "reason");
		b.contact = "2".equals(param(p, "contact")) ? "2" : "1";
		for (String f : param(p, "file").split(",")) {
			if (!CCBackendData.nameOf(CCBackendData.FILE_LIST, f.trim()).isEmpty()) {
				b.files.add(f.trim());
			}
		}
		data.bonds.put(b.id, b);
		return ok("发布成功", obj("zqId", b.id, "zqSn", b.sn, "zqMoney", b.zqMoney, "commision", b.commision + "%"));
	}

	private JsonObject closeMsg(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		u.closedMsgs.add(param(p, "pageMark"));
		return ok("", new JsonObject());
	}

	private JsonObject shiftContact(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		Bond b = data.bonds.get(param(p, "zqId"));
		if (b == null || !b.uid.equals(u.id)) {
			return fail("只能设置自己的债权");
		}
		String status = param(p, "status");
		if (!"1".equals(status) && !"2".equals(status)) {
			return fail("参数错误");
		}
		b.contact = status;
		b.updated = now();
		return ok("2".equals(status) ? "已允许催客直接联系" : "已关闭直接联系", new JsonObject());
	}

	private JsonObject userDebt(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		JsonArray list = new JsonArray();
		for (Bond b : data.bonds.values()) {
			if (b.uid.equals(u.id) && b.status <= 2) {
				list.add(obj("zqId", b.id, "zqSn", b.sn, "zqMoney", b.zqMoney, "commision", b.commision + "%",
						"statusName", statusName(b.status)));
			}
		}
		JsonObject d = new JsonObject();
		d.add("zqData", list);
		return ok("", d);
	}

	/*****************************************************************************************************************************************/
	// Debt/wishStatus: the bond workflow

	private JsonObject wishStatus(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		if (!verified(u)) {
			return fail("4".equals(u.userStatus) ? "实名认证审核中，稍后再试" : "请先完成实名认证");
		}
		Bond b = data.bonds.get(param(p, "zqId"));
		if (b == null) {
			return fail("债权不存在");
		}
		boolean owner = b.uid.equals(u.id);
		String mark = param(p, "markStatus");
		String wish = param(p, "wishStatus");
		String ckUid = param(p, "ckUid");
		if (mark.isEmpty()) {
			mark = inferMark(b, u, owner, wish, ckUid);
		}
		Relation mine = b.relations.get(u.id);
		String me = displayName(u);
		String money = param(p, "frontMoney").replaceAll("[^0-9]", "");
		if (toLong(money) <= 0) {
			money = "";
		}
		String date = param(p, "guoqiTime").replace('_', '/').replace('-', '/');
		String ownerOnly = "|yaoqingCk|chehuiYaoqing|jujueWeituo|tongyiWeituo|chexiaoBendan|genghuanCk|tongyiYanqi|jujueYanqi|okZq|noZq|";
		String ckOnly = "|jiedan|chexiaoJiedan|tongyiYaoqing|jujueYaoqing|tongyiGenghuan|jujueGenghuan|shenqingYanqi|cuishouOk|cuishouFalse|";
		if (ownerOnly.contains("|" + mark + "|") && !owner) {
			return fail("只有债权人可以进行此操作");
		}
		if (ckOnly.contains("|" + mark + "|") && (owner || !"2".equals(u.userType))) {
			return fail("只有催客可以进行此操作");
		}
		String msg;
		JsonObject result = new JsonObject();
		switch (mark) {
		case "jiedan":
			if (b.status > 2) {
				return fail("该债权已不能接单");
			}
			if (mine != null) {
				return fail(Relation.INVITED.equals(mine.kind) ? "债权人已邀请您，请接受邀请" : "您已接单，请等待债权人确认");
			}
			mine = relate(b, u.id, Relation.APPLIED, money);
			u.jiedanLastTime = now();
			message(b.uid, b.id, me, "催客" + me + "申请接单" + (money.isEmpty() ? "" : "，保证金" + money + "元"));
			msg = "接单成功，等待债权人确认";
			break;
		case "chexiaoJiedan":
			if (mine == null || Relation.INVITED.equals(mine.kind) || b.status > 2) {
				return fail("您没有可撤销的接单");
			}
			unrelate(b, u.id);
			message(b.uid, b.id, me, "催客" + me + "撤销了接单");
			msg = "已撤销接单";
			break;
		case "yaoqingCk": {
			User ck = data.users.get(ckUid);
			if (ck == null || !"2".equals(ck.userType)) {
				return fail("催客不存在");
			}
			if (b.status > 2) {
				return fail("该债权已不能邀请催客");
			}
			Relation r = b.relations.get(ckUid);
			if (r != null) {
				return fail(Relation.INVITED.equals(r.kind) ? "您已邀请过该催客" : "该催客已接单，请直接委托");
			}
			relate(b, ckUid, Relation.INVITED, "");
			message(ckUid, b.id, me, "债权人" + me + "邀请您催收债权" + b.sn);
			msg = "邀请成功，等待对方确认";
			break;
		}
		case "chehuiYaoqing":
		case "jujueWeituo": {
			Relation r = b.relations.get(ckUid);
			boolean invite = "chehuiYaoqing".equals(mark);
			if (r == null || invite != Relation.INVITED.equals(r.kind) || b.status > 2) {
				return fail(invite ? "没有可撤回的邀请" : "该催客没有接单");
			}
			unrelate(b, ckUid);
			message(ckUid, b.id, me, invite ? "债权人撤回了对您的邀请" : "债权人没有选择委托您催收债权" + b.sn);
			msg = invite ? "已撤回邀请" : "已拒绝该催客";
			break;
		}
		case "tongyiYaoqing":
		case "jujueYaoqing":
			if (mine == null || !Relation.INVITED.equals(mine.kind) || b.status > 2) {
				return fail("没有待处理的邀请");
			}
			if ("tongyiYaoqing".equals(mark)) {
				mine.kind = Relation.ACCEPTED;
				mine.frontMoney = money;
				mine.time = now();
				u.jiedanLastTime = now();
				message(b.uid, b.id, me, "催客" + me + "接受了您的邀请" + (money.isEmpty() ? "" : "，保证金" + money + "元"));
				msg = "已接受邀请，等待债权人委托";
			} else {
				unrelate(b, u.id);
				message(b.uid, b.id, me, "催客" + me + "拒绝了您的邀请");
				msg = "已拒绝邀请";
			}
			break;
		case "tongyiWeituo": {
			Relation r = b.relations.get(ckUid);
			if (b.status > 2) {
				return fail("该债权已委托");
			}
			if (r == null || Relation.INVITED.equals(r.kind)) {
				return fail("该催客尚未接单");
			}
			User ck = data.users.get(ckUid);
			b.status = 3;
			b.ckUid = ckUid;
			b.guoqiTime = date;
			b.changeCk = "0";
			b.guoqiChange = "0";
			ck.xieyiTimes++;
			for (String id : b.relations.keySet()) {
				if (!id.equals(ckUid)) {
					message(id, b.id, me, "债权" + b.sn + "已委托给其他催客");
				}
			}
			message(ckUid, b.id, me, "债权人" + me + "已委托您催收债权" + b.sn
					+ (date.isEmpty() ? "" : "，截止时间" + date));
			if (!r.frontMoney.isEmpty()) {
				Order o = new Order();
				o.indentId = data.newOrderId();
				o.indentSn = "BZJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(now()) + o.indentId;
				o.zqId = b.id;
				o.ckUid = ckUid;
				o.payerId = b.uid;
				o.pledgeMoney = r.frontMoney;
				o.addtime = now();
				o.updated = o.addtime;
				data.orders.put(o.indentId, o);
				result = obj("indentId", o.indentId, "indentSn", o.indentSn, "pledgeMoney", o.pledgeMoney,
						"addtime", time(o.addtime), "commision", b.commision + "%", "zqMoney", b.zqMoney,
						"ckName", displayName(ck), "zqId", b.id, "ckUid", ckUid);
			}
			msg = "委托成功";
			break;
		}
		case "chexiaoBendan":
			if (b.status > 2) {
				return fail("该债权已委托，不能撤回");
			}
			b.status = 6;
			for (String id : b.relations.keySet()) {
				message(id, b.id, me, "债权" + b.sn + "已被债权人撤回");
			}
			msg = "债权已撤回";
			break;
		case "genghuanCk":
			if (b.status != 3) {
				return fail("当前状态不能更换催客");
			}
			b.changeCk = "1";
			message(b.ckUid, b.id, me, "债权人申请更换催客，请确认");
			msg = "已申请更换催客，等待催客确认";
			break;
		case "tongyiGenghuan":
		case "jujueGenghuan":
			if (b.status != 3 || !u.id.equals(b.ckUid) || !"1".equals(b.changeCk)) {
				return fail("没有待处理的更换申请");
			}
			b.changeCk = "0";
			if ("tongyiGenghuan".equals(mark)) {
				b.relations.remove(u.id);
				b.ckUid = "";
				b.guoqiTime = "";
				b.guoqiChange = "0";
				b.status = b.relations.isEmpty() ? 1 : 2;
				b.pendingComment = "3";
				b.pendingCommentCk = u.id;
				message(b.uid, b.id, me, "催客" + me + "同意更换，请重新委托催客");
				msg = "已同意更换";
			} else {
				message(b.uid, b.id, me, "催客" + me + "拒绝了更换申请");
				msg = "已拒绝更换";
			}
			break;
		case "shenqingYanqi":
			if (b.status != 3 || !u.id.equals(b.ckUid)) {
				return fail("当前状态不能申请延期");
			}
			b.guoqiChange = "1";
			message(b.uid, b.id, me, "催客" + me + "申请延长截止时间，请确认");
			msg = "已申请延期，等待债权人确认";
			break;
		case "tongyiYanqi":
		case "jujueYanqi":
			if (b.status != 3 || !"1".equals(b.guoqiChange)) {
				return fail("没有待处理的延期申请");
			}
			if ("tongyiYanqi".equals(mark)) {
				if (date.isEmpty()) {
					return fail("请选择新的截止时间");
				}
				b.guoqiTime = date;
				message(b.ckUid, b.id, me, "债权人同意延期，新的截止时间为" + date);
				msg = "已同意延期";
			} else {
				message(b.ckUid, b.id, me, "债权人拒绝了延期申请");
				msg = "已拒绝延期";
			}
			b.guoqiChange = "0";
			break;
		case "cuishouOk":
		case "cuishouFalse":
			if (b.status != 3 || !u.id.equals(b.ckUid)) {
				return fail("当前状态不能进行此操作");
			}
			if ("cuishouOk".equals(mark)) {
				b.status = 4;
				message(b.uid, b.id, me, "催客" + me + "已催收成功，请确认是否收回欠款");
				msg = "已提交催收成功，等待债权人确认";
			} else {
				b.status = 7;
				b.pendingComment = "2";
				b.pendingCommentCk = u.id;
				message(b.uid, b.id, me, "催客" + me + "放弃了催收");
				msg = "已放弃催收";
			}
			b.changeCk = "0";
			b.guoqiChange = "0";
			break;
		case "okZq":
		case "noZq":
			if (b.status != 4) {
				return fail("催客尚未提交催收成功");
			}
			if ("okZq".equals(mark)) {
				b.status = 5;
				b.pendingComment = "1";
				b.pendingCommentCk = b.ckUid;
				message(b.ckUid, b.id, me, "债权人已确认收回欠款，债权" + b.sn + "完成");
				msg = "已确认收回欠款";
			} else {
				b.status = 3;
				message(b.ckUid, b.id, me, "债权人确认尚未收回欠款，请继续催收");
				msg = "已确认未收回欠款";
			}
			break;
		default:
			return fail("不支持的操作");
		}
		b.updated = now();
		return ok(msg, result);
	}

	/** The action a call without markStatus stands for, from wishStatus, the actor and the relation. */
	private String inferMark(Bond b, User u, boolean owner, String wish, String ckUid) {
		if (owner) {
			Relation r = b.relations.get(ckUid);
			switch (wish) {
			case "1":
				return r == null ? "" : Relation.INVITED.equals(r.kind) ? "chehuiYaoqing" : "jujueWeituo";
			case "2":
				return ckUid.isEmpty() ? "" : "yaoqingCk";
			case "3":
				return ckUid.isEmpty() ? "" : "tongyiWeituo";
			case "5":
				return "okZq";
			case "6":
				return "chexiaoBendan";
			default:
				return "";
			}
		}
		Relation r = b.relations.get(u.id);
		boolean invited = r != null && Relation.INVITED.equals(r.kind);
		switch (wish) {
		case "1":
			return invited ? "jujueYaoqing" : "chexiaoJiedan";
		case "2":
			return invited ? "tongyiYaoqing" : "jiedan";
		case "4":
			return "cuishouOk";
		case "7":
			return "cuishouFalse";
		default:
			return "";
		}
	}

	private Relation relate(Bond b, String ckUid, String kind, String frontMoney) {
		Relation r = new Relation();
		r.ckUid = ckUid;
		r.kind = kind;
		r.frontMoney = frontMoney;
		r.time = now();
		b.relations.put(ckUid, r);
		b.status = 2;
		return r;
	}

	private void unrelate(Bond b, String ckUid) {
		b.relations.remove(ckUid);
		if (b.status <= 2) {
			b.status = b.relations.isEmpty() ? 1 : 2;
		}
	}

	/*****************************************************************************************************************************************/
	// Comments

	private JsonObject commentCkPage(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		Bond b = data.bonds.get(param(p, "zqId"));
		if (b == null || !b.uid.equals(u.id) || b.pendingComment.isEmpty()) {
			return fail("没有需要评价的催客");
		}
		User ck = data.users.get(b.pendingCommentCk);
		return ok("", obj("zqId", b.id, "ckUid", ck.id, "type", ck.type, "ckName", displayName(ck),
				"ckAddress", data.region(ck.province, ck.city), "successTimes", successTimes(ck.id),
				"xieyiTimes", ck.xieyiTimes, "isComment", b.pendingComment));
	}

	private JsonObject commentCk(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return fail(ERROR_LOGIN, "请先登录");
		}
		Bond b = data.bonds.get(param(p, "zqId"));
		if (b == null || !b.uid.equals(u.id) || b.pendingComment.isEmpty()) {
			return fail("没有需要评价的催客");
		}
		int grade = toInt(param(p, "grade"));
		if (grade < 1 || grade > 5) {
			return fail("请选择评分");
		}
		Comment c = new Comment();
		c.ckUid = b.pendingCommentCk;
		c.zqId = b.id;
		c.authorId = u.id;
		c.grade = grade * 2;
		c.content = param(p, "content");
		c.time = now();
		data.comments.add(c);
		b.pendingComment = "";
		b.pendingCommentCk = "";
		b.updated = now();
		return ok("评价成功", new JsonObject());
	}

	/** Average grade on the 0-10 scale, rounded. */
	private String grade(String ckUid) {
		int sum = 0;
		int n = 0;
		for (Comment c : data.comments) {
			if (c.ckUid.equals(ckUid)) {
				sum += c.grade;
				n++;
			}
		}
		return n == 0 ? "0" : String.valueOf(Math.round((float) sum / n));
	}

	/** A collector's comments, newest first. */
	private JsonArray comments(String ckUid) {
		JsonArray list = new JsonArray();
		for (int i = data.comments.size() - 1; i >= 0; i--) {
			Comment c = data.comments.get(i);
			if (c.ckUid.equals(ckUid)) {
				list.add(obj("addtime", date(c.time), "content", c.content, "grade", c.grade, "commentUser", "匿名"));
			}
		}
		return list;
	}

	/*****************************************************************************************************************************************/
	// Ck

	private JsonObject ckList(Map<String, String> p) {
		String province = filterId(param(p, "province"));
		String city = filterId(param(p, "city"));
		String type = filterId(param(p, "type"));
		List<User> found = new ArrayList<User>();
		for (User u : data.users.values()) {
			if (!"2".equals(u.userType) || !verified(u)) {
				continue;
			}
			if ((!province.isEmpty() && !province.equals(u.province)) || (!city.isEmpty() && !city.equals(u.city))
					|| (!type.isEmpty() && !type.equals(u.type))) {
				continue;
			}
			found.add(u);
		}
		Collections.sort(found, new Comparator<User>() {
			public int compare(User a, User b) {
				return Integer.compare(successTimes(b.id), successTimes(a.id));
			}
		});
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (User u : found) {
			items.add(ckItem(u));
		}
		return ok("", paged(p, items, "ckList"));
	}

	private JsonObject ckItem(User u) {
		int success = successTimes(u.id);
		long money = 0;
		for (Bond b : data.bonds.values()) {
			if (b.status == 5 && u.id.equals(b.ckUid)) {
				money += toLong(b.zqMoney);
			}
		}
		return obj("ckUid", u.id, "ckName", displayName(u), "type", u.type, "successMoney", money,
				"successPercent", (u.xieyiTimes == 0 ? 0 : success * 100 / u.xieyiTimes) + "%",
				"successTimes", success, "xieyiTimes", u.xieyiTimes, "ckCity", data.region(u.province, u.city),
				"grade", grade(u.id));
	}

	private JsonObject ckDetails(Map<String, String> p) {
		User ck = data.users.get(param(p, "ckUid"));
		if (ck == null || !"2".equals(ck.userType)) {
			return fail("催客不存在");
		}
		User viewer = auth(p);
		JsonObject d = ckDetail(ck, data.bonds.get(param(p, "zqId")), viewer);
		d.addProperty("firstPage", firstPage(viewer, "ckDetails"));
		return ok("", d);
	}

	/** A collector's page as the viewer sees it, relative to a bond of the viewer's (or none). */
	JsonObject ckDetail(User ck, Bond b, User viewer) {
		String base = server.getBaseUrl() + "/api.php/";
		boolean creditor = viewer != null && "1".equals(viewer.userType);
		Relation r = b != null && viewer != null && b.uid.equals(viewer.id) && b.status <= 2 ? b.relations.get(ck.id)
				: null;
		boolean working = false;
		if (viewer != null) {
			for (Bond x : data.bonds.values()) {
				if (x.uid.equals(viewer.id) && ck.id.equals(x.ckUid)) {
					working = true;
				}
			}
		}
		boolean seesPhone = working || (r != null && !Relation.INVITED.equals(r.kind));
		JsonObject d = obj("ckUid", ck.id, "ckName", displayName(ck), "ckCity", data.region(ck.province, ck.city),
				"des", ck.des, "phone", seesPhone ? ck.phone : "", "ckHxUserImg", "", "companyImg", ck.companyImg,
				"companyImgThumb", ck.companyImg, "companyNumber", ck.companyNumber, "type", ck.type,
				"successTimes", successTimes(ck.id), "xieyiTimes", ck.xieyiTimes, "grade", grade(ck.id),
				"loginTime", time(ck.loginTime), "jiedanLastTime", ck.jiedanLastTime == 0 ? "" : time(ck.jiedanLastTime),
				"fromType", r == null ? "" : r.kind, "frontMoney", r == null ? "" : r.frontMoney,
				"coll", viewer != null && viewer.collCks.contains(ck.id) ? "1" : "0",
				"collStatus", creditor ? "1" : "0", "menuButton", creditor ? "2" : "1",
				"reportMsg", creditor && reportedCk(viewer.id, ck.id) ? "您已举报过该催客，我们会尽快处理" : "",
				"userDown", "0", "zqId", b == null ? "" : b.id,
				"shareTitle", "推荐催客：" + displayName(ck),
				"shareContent", "成功催收" + successTimes(ck.id) + "次，签约" + ck.xieyiTimes + "次。",
				"shareImg", base + "Api/logo", "shareUrl", base + "Article/ck?ckUid=" + ck.id);
		d.add("commentList", comments(ck.id));
		return d;
	}

	private JsonObject commentList(Map<String, String> p) {
		JsonArray all = comments(param(p, "ckUid"));
		int page = page(p);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
			list.add(all.get(i));
		}
		JsonObject d = pageInfo(page, PAGE_SIZE, all.size());
		d.add("commentList", list);
		return ok("", d);
	}

	/*****************************************************************************************************************************************/
	// Llpay

	/** Payment result: marks paid the order whose number res_data (the pay SDK's answer) names. */
	private JsonObject payResult(Map<String, String> p) {
		String orderNo;
		JsonObject result;
		try {
			result = JsonParser.parseString(param(p, "res_data")).getAsJsonObject();
			orderNo = result.get("orderNo").getAsString();
		} catch (RuntimeException e) {
			return fail("订单不存在");
		}
		// Only a result that says the order was paid ("PAID", as the pay service answers) confirms it.
		if (!result.has("status") || !"PAID".equals(result.get("status").getAsString())) {
			return fail("支付未完成");
		}
		for (Order o : data.orders.values()) {
			if (orderNo.equals(o.indentSn)) {
				if (!o.paid) {
					o.paid = true;
					o.cashTime = now();
					o.updated = o.cashTime;
					message(o.ckUid, o.zqId, "系统消息", "债权人已缴纳保证金" + o.pledgeMoney + "元");
				}
				return ok("支付成功", obj("indentId", o.indentId, "indentSn", o.indentSn, "pledgeMoney", o.pledgeMoney));
			}
		}
		return fail("订单不存在");
	}

	/*****************************************************************************************************************************************/
	// Helpers

	User auth(Map<String, String> p) {
		User u = data.users.get(param(p, "userId"));
		String token = param(p, "token");
		return u != null && !token.isEmpty() && u.tokens.contains(token) ? u : null;
	}

	static boolean verified(User u) {
		return "2".equals(u.userStatus) || "3".equals(u.userStatus);
	}

	int successTimes(String ckUid) {
		int n = 0;
		for (Bond b : data.bonds.values()) {
			if (b.status == 5 && ckUid.equals(b.ckUid)) {
				n++;
			}
		}
		return n;
	}

	/** The verified person's name (for a company, the contact person). */
	private static String realName(User u) {
		return u.companyUsername.isEmpty() ? u.trueName : u.companyUsername;
	}

	/** The name others see: real or company name, else the masked phone. */
	static String displayName(User u) {
		if (u == null) {
			return "";
		}
		if (!u.trueName.isEmpty()) {
			return u.trueName;
		}
		return u.phone.substring(0, 3) + "****" + u.phone.substring(7);
	}

	private static String maskCard(String card) {
		return card.length() > 8 ? card.substring(0, 4) + "**********" + card.substring(card.length() - 4) : card;
	}

	private static String filterId(String id) {
		return "0".equals(id) ? "" : id;
	}

	private static List<String> reversed(Set<String> set) {
		List<String> list = new ArrayList<String>(set);
		Collections.reverse(list);
		return list;
	}

	private static void sortByUpdate(List<Bond> list) {
		Collections.sort(list, new Comparator<Bond>() {
			public int compare(Bond a, Bond b) {
				return Long.compare(b.updated, a.updated);
			}
		});
	}

	static String param(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(t);
	}

	static String time(long t) {
		return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t);
	}

	private static int page(Map<String, String> p) {
		return Math.max(1, toInt(param(p, "page")));
	}

	private static int pageSize(Map<String, String> p, int def) {
		int n = toInt(param(p, "pageSize"));
		return n > 0 ? n : def;
	}

	private static JsonObject pageInfo(int page, int size, int total) {
		return obj("page", page, "pageSize", size, "total", total);
	}

	/** One page of items with page/pageSize/total, the list under listKey. */
	private static JsonObject paged(Map<String, String> p, List<JsonObject> items, String listKey) {
		int page = page(p);
		int size = pageSize(p, PAGE_SIZE);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
			list.add(items.get(i));
		}
		JsonObject d = pageInfo(page, size, items.size());
		d.add(listKey, list);
		return d;
	}

	/** An object of string properties from key, value pairs; null values become "". */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.addProperty(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
		}
		return o;
	}

	private static JsonArray table(String[][] rows) {
		JsonArray a = new JsonArray();
		for (String[] row : rows) {
			a.add(obj("id", row[0], "name", row[1]));
		}
		return a;
	}

	static JsonObject ok(String msg, JsonObject d) {
		JsonObject r = new JsonObject();
		r.addProperty("error", 0);
		r.addProperty("msg", msg);
		r.add("data", d);
		return r;
	}

	static JsonObject fail(String msg) {
		return fail(ERROR_FAIL, msg);
	}

	static JsonObject fail(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("error", code);
		r.addProperty("msg", msg);
		return r;
	}

	/** A refusal for list screens that read data without checking error: an empty first page. */
	private static JsonObject failList(String listKey) {
		JsonObject d = pageInfo(1, PAGE_SIZE, 0);
		d.add(listKey, new JsonArray());
		JsonObject r = fail(ERROR_LOGIN, "请先登录");
		r.add("data", d);
		return r;
	}
}
