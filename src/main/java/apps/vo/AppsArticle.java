/*
 * Holds one JSON response from the app's server in a single flat, serializable bean, and turns
 * response text into either that bean or a generic map. toArticle passes the text to Gson. Gson
 * fills each field whose name equals a JSON key and recurses into the fields typed AppsArticle or
 * List<AppsArticle>, so this one class stands for the top level, for nested objects such as data
 * and share, and for every element of the many lists. toPageList skips the bean and copies the
 * parsed top-level object into a HashMap. Both helpers catch parse failures, print the stack trace
 * and return null, and the accessors only read and write fields.
 */
package apps.vo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable covers the whole tree: Java serialization walks every field, including nested
 * AppsArticle objects and lists. Any list a caller stores through a setter must therefore be of a
 * serializable class for writeObject to succeed. The lists Gson builds for List fields are
 * ArrayLists, which meet that need.
 */
public class AppsArticle implements Serializable{
	/**
	 * Fixed at 1L so that adding or removing fields does not by itself change the stream identity.
	 * Changing this number makes instances written before the change fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/*************************辅助字段**********************************************/
	private String itype;
	// 标题
	private String title;

	/*****************************首页新增字段********************************************/
	//首页配置数据
	private AppsArticle data;
	//首页轮播图
	private List<AppsArticle> slide;
	
	/**
	 * Gson matches JSON keys to field names exactly and case-sensitively. Renaming a field here,
	 * for example img to image, stops the old key from being read and leaves the field null with
	 * no error.
	 */
	private  String  img;//图片
	/**
	 * Stored exactly as received; nothing in this class checks the text or tries to open it.
	 */
	private  String  url;//链接地址
	
	
	
	
	/*****************************展示数据字段****************************/
	private  String  name;
	/**
	 * A nested list element is also an AppsArticle, so the name and des of each element in guide,
	 * debtList or similar lists land in that element's own fields, not in the outer instance's.
	 */
	private  String  des;
	
	//理财方案
	private List<AppsArticle> guide;
	
	/**
	 * 首页数据
	 */
	//有投资总人数
	private  String   total;
	//平均回款率
	private  String   successPercent;
	//共承保次数
	private  String   successTimes;
	//承保金额
	private  String   successMoney;
	//累积债务保障
	private  String   debtMoney;
	//追偿次数
	private  String   cuikeTimes;
	
	/**
	 * Like every id here, zqId is a String. A JSON number such as 15 is read by Gson as the text
	 * "15", while a JSON object or array under this key makes the whole parse fail.
	 */
	private String zqId;
	/**
	 * zqName, zqphone and zqAddress are read from keys with those exact spellings. A response
	 * sending "zqPhone" would leave zqphone null, because the letter case differs.
	 */
	private String zqName;
	
	//发行人
	private List<AppsArticle> debtList;
	
	//投保新闻
	private List<AppsArticle> commentList;
	//投保新闻详情
	private String content;
	
	/*****************************获取验证码字段****************************/
	//消息
	private  String  msg;
	//错误码
	private  String  error;
	//添加时间
	private  String  time;
	
	/*****************************分享字段****************************/
	private AppsArticle share;
	
	/*****************************阅读量字段****************************/
	private  String  read;

	
	/*****************************收藏字段****************************/
	private  String  direction;
	/**
	 * collStatus and coll are separate keys, and this class links them in no way. If a caller
	 * changes one through its setter, the other keeps its old value.
	 */
	private  String  collStatus;//收藏状态
	private  String  coll;

	
	/*****************************栏目字段****************************/
	private  String  id; // 栏目id
	/**
	 * itypeName is read only from the key "itypeName". A response that puts the column name under
	 * another key, such as "name", fills the name field instead.
	 */
	private  String  itypeName; //栏目名称
	
	
	/*****************************更多字段****************************/
	//分类
	private  String  pid;
	
	
	
	/**
	 * page and pageSize are text, not numbers. A JSON value 2 arrives as "2", and a caller doing
	 * arithmetic must parse it and handle null when the key was absent.
	 */
	private  String  page;//第几页
	private  String  pageSize;//每页数量

	
	/*****************************认证字段****************************/
	//状态
	private  String  status;
	/**
	 * status and statusName are two independent strings. Nothing here derives the name from the
	 * code, so a caller that sets one must set the other itself.
	 */
	private  String  statusName;


	private  String  trueName;
	//失败原因
	private  String  reason;
	
	/*****************************发行人字段****************************/
	//名字
	private  String  userName;
	/**
	 * xieyi is a single string, while xieyiDown, xieyiRead and xieyiTimes further down are
	 * separate keys with separate values.
	 */
	private  String  xieyi;
	private  String  phone;//手机号码
	private  String  userAddress;//地址
	/**
	 * userType is text, so a comparison against a type value must use equals. A JSON number 1
	 * arrives as "1".
	 */
	private  String  userType;//类型
	
	/*****************************发行人界面****************************/
	//邮箱
	private  String  contact;
	
	
	/*****************************选择发行人字段****************************/
	private List<AppsArticle> provinceList;
	//所有列表
	private List<AppsArticle> cityList;
	
	//省市
	private  String  qzProvince;
	/**
	 * qzProvince and qzCity are single strings, while provinceList and cityList above hold whole
	 * AppsArticle objects. One response can carry both a chosen value and the lists to choose
	 * from.
	 */
	private  String  qzCity;
	
	private  String  qzName;
	private  String  zqphone;
	
	/**
	 * qzAddress and zqAddress are different keys. The JSON must use the matching prefix for each
	 * to be filled.
	 */
	private  String  qzAddress;//公司地址
	
	
	/**
	 * indentSn and indentId are separate keys, so an order can arrive with one, both or neither
	 * set.
	 */
	private String indentSn;
	
	
	//失败原因
	private String orReason;
	//原保函金额
	private String zqMoney;
	//保证金建议金额
	private String bzjWindow;
	//保证金金额
	private String pledgeMoney;
	
	//订单列表
	private List<AppsArticle>indentList;
	
	//订单id
	private  String  indentId;
	
	//添加时间
	private  String  addtime;
	//担保函式样列表
	private List<String> bankList;
	
	
	/*****************************文件上传字段****************************/
	//文件名
	private  String  fileName;
	
	
	/*****************************银行卡认证****************************/
	private  String  bankUserId;
	//手机号码
	private  String  bankPhone;
	//银行卡号
	private  String  bankNo;

	/**
	 * bankCardid differs from the key "bankCardId" only in letter case. Gson keys are exact, so
	 * "bankCardId" in the JSON would leave this field null.
	 */
	private  String  bankCardid;
		
	//银行名字
	private  String  bankName;
	
	//银行卡姓名
	private  String  bankUsername;
	
	//银行卡账号
	private  String  starBankno;
	
	
	/**
	 * cardId is unrelated to bankCardid above; each is read only from its own key.
	 */
	private  String  cardId;//身份证号
	
	/*****************************银行卡认证列表字段****************************/
	
	//证券债权编号
	private String zqSn;
	
	
	//再次认证结果
	private String  isAnew;	
	
	
	//微信分享
	private String shareTitle;//标题
	/**
	 * The flat share* strings are filled only from keys of the same names on the object being
	 * read. A share block sent as a nested object goes to the share field instead, and nothing
	 * copies values between the two.
	 */
	private String shareContent;//内容
	private String shareImg;//分享图标
	private String shareUrl;//分享链接
	private String menuButton;//头部图标

	
	/**
	 * reportNum is a count held as text. A JSON number such as 3 arrives as "3", and nothing here
	 * parses it.
	 */
	private String  reportName;//举报提交人的姓名
	private String  reportType;//举报内容的类型
	private String  reportNum;//举报次数
	
	private String  reportMsg;//举报信息
	/**
	 * isComment is a String, not a boolean. A JSON true arrives as "true", so a check must compare
	 * text rather than test a flag.
	 */
	private String  isComment;//是否可以评论
	
	/**
	 * alertMsg, msg, showmsg and verifyErrmsg are four independent message fields. Which one a
	 * response fills depends only on the key the server sends.
	 */
	private String  alertMsg;
	
	private String  ckType;

	
	//举报列表
	private  List<AppsArticle> reportList;
	
	
	/**
	 * hxUserImg, ckHxUserImg, zqHxUserImg and defaultUserImg are separate strings. No fallback
	 * between them is done here, so a caller choosing an image must test each for null itself.
	 */
	private String hxUserImg;//对方环信头像
	
	/**
	 * fileList and file further down are both lists of AppsArticle under different keys. Gson
	 * fills only the one whose key is present in the JSON.
	 */
	private List<AppsArticle>fileList;
	
	//担保函列表
	private List<AppsArticle> zqData;
	
	/**
	 * The only primitive field here. When the key is absent it stays 0, because an int cannot be
	 * null. A non-numeric value such as "x" makes Gson throw, and toArticle then returns null for
	 * the whole response.
	 */
	private int itemType;
	
	
	
	//新增发布担保字段
	//是否委托
	private String weituo;
	
	
	//接单功能
	private String jiedan;
	
	
	//未委托接单
	private List<AppsArticle>weiyxList;
	//已委托接单
	private List<AppsArticle>jieyxList;
	
	/**
	 * The ck* fields are read only from keys carrying the same ck prefix. ckUid is text, so
	 * comparing two ids needs equals, not ==.
	 */
	private  String ckName;//出卖人姓名
	private  String ckPhone;//出卖人电话
	private  String ckAddress;//出卖人地址
	private  String ckDes;//出卖人简介
	private  String ckUid;//出卖人id
	private  String ckCity;//出卖人城市
	private  String ckHxUserImg;//出卖人环信头像
	private  String zqHxUserImg;//环信头像
	/**
	 * No default is filled in when the key is missing; the field is simply null.
	 */
	private  String defaultUserImg;//默认头像
	
	
	
	
	/*****************************修改密码字段****************************/
	//创建时间
	private  String  regTime;

	/**
	 * regTime and loginTime are kept as the server's text. Nothing here parses them as dates, so
	 * their format is whatever the response carried.
	 */
	private  String  loginTime;
	//认证结果
	private  String  bankStatus;
	
	/*****************************管理员获取验证码****************************/
	private String verifyErrmsg;
	
	/**
	 * shouyaoStatus is another independent status string and has no link to status or bankStatus.
	 */
	private String shouyaoStatus;//线上收益
	
	
	/*****************************会员中心字段****************************/
	private  String  waitMoney;//待领酬金
	/**
	 * waitMoney and frontMoney are text. Any sum must parse them and decide how to treat null or a
	 * non-numeric value, since this class does neither.
	 */
	private  String  frontMoney;//未入账金额
	
	
	/*****************************分页成功字段****************************/
	//消息
	private  String  showmsg;
	
	
	/**
	 * From here to the end of the field list the names run in case-sensitive alphabetical order.
	 * Gson does not depend on declaration order, so a new field can be added anywhere.
	 */
	private  String  about;
	private  String  cashName;
	private  String  cashTime;
	private  String  changeCk;
	private  String  city;
	private List<AppsArticle> ckList;
	private List<AppsArticle> ckTypeList;
	private  String  commentUser;
	private  String  commision;
	private  String  companyImg;
	private  String  companyImgThumb;
	private  String  companyNumber;
	private  String  companyPhone;
	private  String  companyUsername;
	private  String  contentType;
	private  String  day;
	private  String  debtStatus;
	private  String  download;
	/**
	 * Read from the key "fVersion". Its accessors are named getfVersion and setfVersion, but that
	 * has no effect on Gson, which reads and writes fields directly, not through accessors.
	 */
	private  String  fVersion;
	private List<AppsArticle> file;
	private  String  firstPage;
	private  String  forced;
	private  String  fromType;
	private  String  grade;
	private  String  guoqi;
	private  String  guoqiChange;
	private  String  guoqiTime;
	private  String  hour;
	private  String  hxPassword;
	private  String  isWeituo;
	private  String  jiedanLastTime;
	/**
	 * msgList is a list of full AppsArticle objects, unrelated to the msg string. Each element's
	 * own msg, time and other fields come from that element's keys.
	 */
	private List<AppsArticle> msgList;
	private  String  newTitle;
	private  String  nickname;
	private  String  orgImg;
	private  String  province;
	private  String  provinceCity;
	private List<AppsArticle> reasonList;
	private  String  surplusTime;
	private  String  thumbImg;
	private  String  token;
	private  String  type;
	private  String  updatetime;
	private  String  userDown;
	private  String  userId;
	private  String  userStatus;
	/**
	 * version and fVersion are separate keys. Nothing here compares them or decides anything from
	 * them.
	 */
	private  String  version;
	private  String  xieyiDown;
	private  String  xieyiRead;
	private  String  xieyiTimes;
	private  String  yuqiTime;
	private  String  zqAddress;
	private List<AppsArticle> zqTypeList;
	private  String  zqUid;
	
	public String getShouyaoStatus() {
		return shouyaoStatus;
	}

	public void setShouyaoStatus(String shouyaoStatus) {
		this.shouyaoStatus = shouyaoStatus;
	}

	public String getHxUserImg() {
		return hxUserImg;
	}

	public void setHxUserImg(String hxUserImg) {
		this.hxUserImg = hxUserImg;
	}

	public String getZqHxUserImg() {
		return zqHxUserImg;
	}

	public void setZqHxUserImg(String zqHxUserImg) {
		this.zqHxUserImg = zqHxUserImg;
	}

	public String getCkHxUserImg() {
		return ckHxUserImg;
	}

	public void setCkHxUserImg(String ckHxUserImg) {
		this.ckHxUserImg = ckHxUserImg;
	}

	public String getDefaultUserImg() {
		return defaultUserImg;
	}

	public void setDefaultUserImg(String defaultUserImg) {
		this.defaultUserImg = defaultUserImg;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getJiedanLastTime() {
		return jiedanLastTime;
	}

	public void setJiedanLastTime(String jiedanLastTime) {
		this.jiedanLastTime = jiedanLastTime;
	}

	public String getUserDown() {
		return userDown;
	}

	public void setUserDown(String userDown) {
		this.userDown = userDown;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
	 * object. The same holds for every List getter here, and each List setter keeps the caller's
	 * list by reference.
	 */
	public List<AppsArticle> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<AppsArticle> commentList) {
		this.commentList = commentList;
	}

	public String getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getCkType() {
		return ckType;
	}

	public void setCkType(String ckType) {
		this.ckType = ckType;
	}

	/**
	 * Null when the response had no share object. The nested instance is a full AppsArticle, so a
	 * nested block's title and url land on that inner object.
	 */
	public AppsArticle getShare() {
		return share;
	}

	public void setShare(AppsArticle share) {
		this.share = share;
	}

	public List<AppsArticle> getReportList() {
		return reportList;
	}

	public void setReportList(List<AppsArticle> reportList) {
		this.reportList = reportList;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareImg() {
		return shareImg;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getMenuButton() {
		return menuButton;
	}

	public void setMenuButton(String menuButton) {
		this.menuButton = menuButton;
	}

	public String getReportMsg() {
		return reportMsg;
	}

	public void setReportMsg(String reportMsg) {
		this.reportMsg = reportMsg;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getReportNum() {
		return reportNum;
	}

	public void setReportNum(String reportNum) {
		this.reportNum = reportNum;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getIsAnew() {
		return isAnew;
	}

	public void setIsAnew(String isAnew) {
		this.isAnew = isAnew;
	}

	public String getBankStatus() {
		return bankStatus;
	}

	public void setBankStatus(String bankStatus) {
		this.bankStatus = bankStatus;
	}

	public String getCashName() {
		return cashName;
	}

	public void setCashName(String cashName) {
		this.cashName = cashName;
	}

	public String getCashTime() {
		return cashTime;
	}

	public void setCashTime(String cashTime) {
		this.cashTime = cashTime;
	}

	public List<AppsArticle> getIndentList() {
		return indentList;
	}

	public void setIndentList(List<AppsArticle> indentList) {
		this.indentList = indentList;
	}

	public String getIndentId() {
		return indentId;
	}

	public void setIndentId(String indentId) {
		this.indentId = indentId;
	}

	public String getBankCardid() {
		return bankCardid;
	}

	public void setBankCardid(String bankCardid) {
		this.bankCardid = bankCardid;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	/**
	 * The only list of plain strings here. A JSON array of objects under bankList makes the whole
	 * toArticle parse fail.
	 */
	public List<String> getBankList() {
		return bankList;
	}

	public void setBankList(List<String> bankList) {
		this.bankList = bankList;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getBankPhone() {
		return bankPhone;
	}

	public void setBankPhone(String bankPhone) {
		this.bankPhone = bankPhone;
	}

	public String getBankUserId() {
		return bankUserId;
	}

	public void setBankUserId(String bankUserId) {
		this.bankUserId = bankUserId;
	}

	public String getBankUsername() {
		return bankUsername;
	}

	public void setBankUsername(String bankUsername) {
		this.bankUsername = bankUsername;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getStarBankno() {
		return starBankno;
	}

	public void setStarBankno(String starBankno) {
		this.starBankno = starBankno;
	}

	public String getIndentSn() {
		return indentSn;
	}

	public void setIndentSn(String indentSn) {
		this.indentSn = indentSn;
	}

	public String getPledgeMoney() {
		return pledgeMoney;
	}

	public void setPledgeMoney(String pledgeMoney) {
		this.pledgeMoney = pledgeMoney;
	}

	public String getBzjWindow() {
		return bzjWindow;
	}

	public void setBzjWindow(String bzjWindow) {
		this.bzjWindow = bzjWindow;
	}

	public String getOrReason() {
		return orReason;
	}

	public void setOrReason(String orReason) {
		this.orReason = orReason;
	}

	public String getQzProvince() {
		return qzProvince;
	}

	public void setQzProvince(String qzProvince) {
		this.qzProvince = qzProvince;
	}

	public String getQzCity() {
		return qzCity;
	}

	public void setQzCity(String qzCity) {
		this.qzCity = qzCity;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

	public String getSurplusTime() {
		return surplusTime;
	}

	public void setSurplusTime(String surplusTime) {
		this.surplusTime = surplusTime;
	}

	public String getQzName() {
		return qzName;
	}

	public void setQzName(String qzName) {
		this.qzName = qzName;
	}

	public String getNewTitle() {
		return newTitle;
	}

	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	/**
	 * Returns 0 for any instance whose JSON lacked itemType, so 0 cannot be told apart from an
	 * explicit 0.
	 */
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getFrontMoney() {
		return frontMoney;
	}

	public void setFrontMoney(String frontMoney) {
		this.frontMoney = frontMoney;
	}

	public List<AppsArticle> getZqTypeList() {
		return zqTypeList;
	}

	public void setZqTypeList(List<AppsArticle> zqTypeList) {
		this.zqTypeList = zqTypeList;
	}

	public List<AppsArticle> getCkTypeList() {
		return ckTypeList;
	}

	public void setCkTypeList(List<AppsArticle> ckTypeList) {
		this.ckTypeList = ckTypeList;
	}

	public String getWaitMoney() {
		return waitMoney;
	}

	public void setWaitMoney(String waitMoney) {
		this.waitMoney = waitMoney;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getShowmsg() {
		return showmsg;
	}

	public void setShowmsg(String showmsg) {
		this.showmsg = showmsg;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public void setHxPassword(String hxPassword) {
		this.hxPassword = hxPassword;
	}

	


	public List<AppsArticle> getProvinceList() {
		return provinceList;
	}



	public void setProvinceList(List<AppsArticle> provinceList) {
		this.provinceList = provinceList;
	}



	
	public String getGuoqiChange() {
		return guoqiChange;
	}



	public void setGuoqiChange(String guoqiChange) {
		this.guoqiChange = guoqiChange;
	}



	public String getRead() {
		return read;
	}



	public void setRead(String read) {
		this.read = read;
	}



	public String getDirection() {
		return direction;
	}



	public void setDirection(String direction) {
		this.direction = direction;
	}



	public String getCollStatus() {
		return collStatus;
	}



	public void setCollStatus(String collStatus) {
		this.collStatus = collStatus;
	}



	public String getColl() {
		return coll;
	}



	public void setColl(String coll) {
		this.coll = coll;
	}



	public String getVerifyErrmsg() {
		return verifyErrmsg;
	}

	public void setVerifyErrmsg(String verifyErrmsg) {
		this.verifyErrmsg = verifyErrmsg;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public String getOrgImg() {
		return orgImg;
	}

	public void setOrgImg(String orgImg) {
		this.orgImg = orgImg;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getCompanyNumber() {
		return companyNumber;
	}

	public void setCompanyNumber(String companyNumber) {
		this.companyNumber = companyNumber;
	}

	public String getCompanyImg() {
		return companyImg;
	}

	public void setCompanyImg(String companyImg) {
		this.companyImg = companyImg;
	}

	public String getCompanyImgThumb() {
		return companyImgThumb;
	}

	public void setCompanyImgThumb(String companyImgThumb) {
		this.companyImgThumb = companyImgThumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCompanyUsername() {
		return companyUsername;
	}

	public void setCompanyUsername(String companyUsername) {
		this.companyUsername = companyUsername;
	}

	public String getProvinceCity() {
		return provinceCity;
	}

	public void setProvinceCity(String provinceCity) {
		this.provinceCity = provinceCity;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}
	
	public String getGuoqiTime() {
		return guoqiTime;
	}

	public void setGuoqiTime(String guoqiTime) {
		this.guoqiTime = guoqiTime;
	}

	public String getGuoqi() {
		return guoqi;
	}

	public void setGuoqi(String guoqi) {
		this.guoqi = guoqi;
	}

	

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public List<AppsArticle> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<AppsArticle> msgList) {
		this.msgList = msgList;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<AppsArticle> getZqData() {
		return zqData;
	}

	public void setZqData(List<AppsArticle> zqData) {
		this.zqData = zqData;
	}

	
	
	public List<AppsArticle> getWeiyxList() {
		return weiyxList;
	}

	public void setWeiyxList(List<AppsArticle> weiyxList) {
		this.weiyxList = weiyxList;
	}

	public List<AppsArticle> getJieyxList() {
		return jieyxList;
	}

	public void setJieyxList(List<AppsArticle> jieyxList) {
		this.jieyxList = jieyxList;
	}

	public List<AppsArticle> getFile() {
		return file;
	}

	public void setFile(List<AppsArticle> file) {
		this.file = file;
	}

	public String getZqUid() {
		return zqUid;
	}

	public void setZqUid(String zqUid) {
		this.zqUid = zqUid;
	}

	public String getDebtStatus() {
		return debtStatus;
	}

	public void setDebtStatus(String debtStatus) {
		this.debtStatus = debtStatus;
	}

	public String getWeituo() {
		return weituo;
	}

	public void setWeituo(String weituo) {
		this.weituo = weituo;
	}

	public String getJiedan() {
		return jiedan;
	}

	public void setJiedan(String jiedan) {
		this.jiedan = jiedan;
	}

	public String getChangeCk() {
		return changeCk;
	}

	public void setChangeCk(String changeCk) {
		this.changeCk = changeCk;
	}

	public String getZqSn() {
		return zqSn;
	}

	public void setZqSn(String zqSn) {
		this.zqSn = zqSn;
	}

	public String getZqName() {
		return zqName;
	}

	public void setZqName(String zqName) {
		this.zqName = zqName;
	}

	public String getZqphone() {
		return zqphone;
	}

	public void setZqphone(String zqphone) {
		this.zqphone = zqphone;
	}

	public String getZqAddress() {
		return zqAddress;
	}

	public void setZqAddress(String zqAddress) {
		this.zqAddress = zqAddress;
	}

	public String getQzAddress() {
		return qzAddress;
	}

	public void setQzAddress(String qzAddress) {
		this.qzAddress = qzAddress;
	}

	public String getXieyiRead() {
		return xieyiRead;
	}

	public void setXieyiRead(String xieyiRead) {
		this.xieyiRead = xieyiRead;
	}

	public String getXieyiDown() {
		return xieyiDown;
	}

	public void setXieyiDown(String xieyiDown) {
		this.xieyiDown = xieyiDown;
	}

	public String getIsWeituo() {
		return isWeituo;
	}

	public void setIsWeituo(String isWeituo) {
		this.isWeituo = isWeituo;
	}

	public String getCkPhone() {
		return ckPhone;
	}

	public void setCkPhone(String ckPhone) {
		this.ckPhone = ckPhone;
	}

	public String getCkAddress() {
		return ckAddress;
	}

	public void setCkAddress(String ckAddress) {
		this.ckAddress = ckAddress;
	}

	public String getCkDes() {
		return ckDes;
	}

	public void setCkDes(String ckDes) {
		this.ckDes = ckDes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItypeName() {
		return itypeName;
	}

	public void setItypeName(String itypeName) {
		this.itypeName = itypeName;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getXieyi() {
		return xieyi;
	}

	public void setXieyi(String xieyi) {
		this.xieyi = xieyi;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getForced() {
		return forced;
	}

	public void setForced(String forced) {
		this.forced = forced;
	}

	/**
	 * Unusual casing because the field starts with one lowercase letter followed by a capital.
	 * Only direct Java callers depend on this name.
	 */
	public String getfVersion() {
		return fVersion;
	}

	public void setfVersion(String fVersion) {
		this.fVersion = fVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	

	public List<AppsArticle> getCkList() {
		return ckList;
	}

	public void setCkList(List<AppsArticle> ckList) {
		this.ckList = ckList;
	}

	public List<AppsArticle> getFileList() {
		return fileList;
	}

	public void setFileList(List<AppsArticle> fileList) {
		this.fileList = fileList;
	}

	public List<AppsArticle> getReasonList() {
		return reasonList;
	}

	public void setReasonList(List<AppsArticle> reasonList) {
		this.reasonList = reasonList;
	}
	
	public String getCkUid() {
		return ckUid;
	}

	public void setCkUid(String ckUid) {
		this.ckUid = ckUid;
	}

	public String getCkCity() {
		return ckCity;
	}

	public void setCkCity(String ckCity) {
		this.ckCity = ckCity;
	}

	public String getCkName() {
		return ckName;
	}

	public void setCkName(String ckName) {
		this.ckName = ckName;
	}

	public String getSuccessPercent() {
		return successPercent;
	}

	public void setSuccessPercent(String successPercent) {
		this.successPercent = successPercent;
	}

	public String getXieyiTimes() {
		return xieyiTimes;
	}

	public void setXieyiTimes(String xieyiTimes) {
		this.xieyiTimes = xieyiTimes;
	}

	

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}


	

	
	public List<AppsArticle> getCityList() {
		return cityList;
	}

	public void setCityList(List<AppsArticle> cityList) {
		this.cityList = cityList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getZqId() {
		return zqId;
	}

	public void setZqId(String zqId) {
		this.zqId = zqId;
	}
	

	public String getZqMoney() {
		return zqMoney;
	}

	public void setZqMoney(String zqMoney) {
		this.zqMoney = zqMoney;
	}

	public String getCommision() {
		return commision;
	}

	public void setCommision(String commision) {
		this.commision = commision;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getYuqiTime() {
		return yuqiTime;
	}

	public void setYuqiTime(String yuqiTime) {
		this.yuqiTime = yuqiTime;
	}

	
	/**
	 * Returns the raw text. A missing key gives null, not a default size.
	 */
	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public List<AppsArticle> getDebtList() {
		return debtList;
	}

	public void setDebtList(List<AppsArticle> debtList) {
		this.debtList = debtList;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<AppsArticle> getGuide() {
		return guide;
	}

	public void setGuide(List<AppsArticle> guide) {
		this.guide = guide;
	}

	public String getSuccessTimes() {
		return successTimes;
	}

	public void setSuccessTimes(String successTimes) {
		this.successTimes = successTimes;
	}

	public String getSuccessMoney() {
		return successMoney;
	}

	public void setSuccessMoney(String successMoney) {
		this.successMoney = successMoney;
	}

	public String getDebtMoney() {
		return debtMoney;
	}

	public void setDebtMoney(String debtMoney) {
		this.debtMoney = debtMoney;
	}

	public String getCuikeTimes() {
		return cuikeTimes;
	}

	public void setCuikeTimes(String cuikeTimes) {
		this.cuikeTimes = cuikeTimes;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * msg and error are plain text. This class does not interpret error, so deciding success from
	 * it is left to the caller.
	 */
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * data is a nested object. For a response {"data":{"total":"10"}}, the value is reached as
	 * getData().getTotal(), while the outer instance's getTotal() stays null.
	 */
	public AppsArticle getData() {
		return data;
	}

	public void setData(AppsArticle data) {
		this.data = data;
	}

	/**
	 * Each slide element is its own AppsArticle, typically using its img and url fields.
	 */
	public List<AppsArticle> getSlide() {
		return slide;
	}

	public void setSlide(List<AppsArticle> slide) {
		this.slide = slide;
	}

	/**
	 * 将返回的json转为AppsArticle，解析失败时返回null
	 * @param json
	 * @return
	 */
	public static AppsArticle toArticle(String json){
		// Starts as null so that a failed parse, and empty input, both return null.
		AppsArticle article = null;
		try{
			// A new Gson with default settings on each call. There is no naming policy, so keys
			// must equal field names, and unknown keys in the JSON are skipped without error.
			Gson gson = new GsonBuilder().create();
			 // Repeated keys in one object are not rejected: the later value overwrites the
			 // earlier, so {"msg":"a","msg":"b"} yields msg "b". For null, empty or
			 // whitespace-only text, fromJson returns null without throwing. A type clash anywhere
			 // in the tree, for example {"msg":"ok","itemType":"x"}, throws and discards
			 // everything, including msg.
			 article = gson.fromJson(json, AppsArticle.class);
		}catch (Exception e) {
			// Catches every Exception, not only JsonSyntaxException. Any failure only prints its
			// stack trace to standard error and falls through to return null.
			e.printStackTrace();
		}
		// Either a fully parsed instance or null, never a partly filled one, because the
		// assignment happens only after fromJson returns.
		return article;
	}

	/**
	 * 返回分页，解析失败时返回null
	 * @param json
	 * @return
	 */
	public static Map<String, Object> toPageList(String json){
		// null is the failure result. The catch block sets it back so a caller never receives a
		// map that putAll only partly filled.
		Map<String, Object> map = null;
		try{
			// Built before parsing, but returned only if both the parse and the copy succeed.
			map = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().create();
			// The anonymous TypeToken subclass keeps the Map<String, Object> type argument that
			// erasure would otherwise drop. With Object values, Gson builds plain Java types: JSON
			// numbers become Double, nested objects become maps and arrays become ArrayLists. So
			// {"page":2,"list":[{"id":5}]} gives page 2.0 and a list holding one map whose id is
			// 5.0. A repeated key at the top level throws, unlike in toArticle.
			Map<String, Object> article = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
           // putAll copies into a HashMap, so the keys lose their JSON order. When the text is
           // empty or the literal null, article is null and putAll throws NullPointerException,
           // which the catch block turns into a null result.
           map.putAll(article);
		}catch (Exception e) {
			e.printStackTrace();
			// Discards the map made above so that failure always shows up as null, the same as in
			// toArticle.
			map = null;
		}
		// Callers must test for null before reading and must cast each value, remembering that
		// numbers come back as Double.
		return map;
	}

	


	
	
}
