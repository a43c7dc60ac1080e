// Stand-in for the app's backend (api.php/<Controller>/<action>): the plain HTML pages the app opens
// in its WebViews (help and feedback, deposit pages, about, agreement, tips, bond contract, share pages).
package backend;

import java.util.Map;

import backend.CCBackendData.Bond;
import backend.CCBackendData.Order;
import backend.CCBackendData.Relation;
import backend.CCBackendData.User;

class CCBackendPages {

	private final CCBackendData data;

	CCBackendPages(CCBackendData data) {
		this.data = data;
	}

	/** The page for a "<Controller>/<action>" name, or null when there is none. */
	String page(String action, Map<String, String> p) {
		switch (action.toLowerCase(java.util.Locale.ROOT)) {
		case "help/index":
			return help(p);
		case "article/whatpledge":
			return html("什么是保证金", "<p>保证金是催客接单时自愿设置的履约担保金额。</p>"
					+ "<p>债权人委托设置了保证金的催客后，需按协议缴纳保证金；催收结束后，平台按协议结算，保障双方权益。</p>"
					+ "<p>未设置保证金的接单无需缴纳任何费用。</p>");
		case "article/pledgeprotocol":
			return pledgeProtocol(p);
		case "article/about":
			return html("关于我们", "<p>本平台连接债权人与专业催客：债权人发布债权，催客接单催收，全程记录，安全透明。</p>"
					+ "<p>当前版本：" + esc(data.appVersion) + "</p>");
		case "article/agreement":
			return html("用户协议", "<p>一、用户应提供真实、有效的注册及实名信息。</p>"
					+ "<p>二、债权人应保证所发布债权真实合法，并如实提供凭证。</p>"
					+ "<p>三、催客应依法文明催收，不得使用暴力、威胁等违法手段。</p>"
					+ "<p>四、佣金及保证金按双方在平台上的约定结算。</p>");
		case "article/guide": {
			int i = CCBackendActions.toInt(CCBackendActions.param(p, "id")) - 1;
			if (i < 0 || i >= CCBackendData.GUIDES.length) {
				return null;
			}
			return html(CCBackendData.GUIDES[i][0], "<p>" + esc(CCBackendData.GUIDES[i][1]) + "</p>");
		}
		case "article/xieyi":
			return contract(p);
		case "article/debt": {
			Bond b = data.bonds.get(CCBackendActions.param(p, "zqId"));
			if (b == null) {
				return null;
			}
			return html("债权" + b.sn, "<p>欠款金额：" + esc(b.zqMoney) + "元</p><p>佣金比例：" + esc(b.commision) + "%</p>"
					+ "<p>逾期时间：" + esc(b.yuqiTime) + "</p><p>状态：" + CCBackendActions.statusName(b.status) + "</p>");
		}
		case "article/ck": {
			User u = data.users.get(CCBackendActions.param(p, "ckUid"));
			if (u == null) {
				return null;
			}
			return html("催客" + esc(CCBackendActions.displayName(u)), "<p>" + esc(u.des) + "</p><p>签约次数：" + u.xieyiTimes
					+ "</p>");
		}
		default:
			return null;
		}
	}

	/** Help and feedback: a posted content is stored; the page's button closes the app screen. */
	private String help(Map<String, String> p) {
		String content = CCBackendActions.param(p, "content");
		String userId = CCBackendActions.param(p, "userId");
		String token = CCBackendActions.param(p, "token");
		StringBuilder sb = new StringBuilder();
		if (!content.isEmpty()) {
			data.feedback.add(new String[] { userId, content, CCBackendActions.time(CCBackendActions.now()) });
			sb.append("<p><b>感谢您的反馈，我们会尽快处理。</b></p>");
			sb.append("<p><button onclick=\"if(window.daidai){window.daidai.appUser();}\">返回</button></p>");
		}
		sb.append("<h3>常见问题</h3>");
		for (String[] g : CCBackendData.GUIDES) {
			sb.append("<p><b>").append(esc(g[0])).append("</b><br/>").append(esc(g[1])).append("</p>");
		}
		sb.append("<h3>意见反馈</h3><form method=\"post\" action=\"index\">")
				.append("<input type=\"hidden\" name=\"userId\" value=\"").append(esc(userId)).append("\"/>")
				.append("<input type=\"hidden\" name=\"token\" value=\"").append(esc(token)).append("\"/>")
				.append("<textarea name=\"content\" rows=\"5\" style=\"width:100%\" placeholder=\"请输入您的意见或建议\"></textarea>")
				.append("<p><input type=\"submit\" value=\"提交\"/></p></form>");
		return html("帮助与反馈", sb.toString());
	}

	private String pledgeProtocol(Map<String, String> p) {
		Bond b = data.bonds.get(CCBackendActions.param(p, "zqId"));
		User ck = data.users.get(CCBackendActions.param(p, "ckUid"));
		StringBuilder sb = new StringBuilder();
		if (b != null && ck != null) {
			String money = "";
			for (Order o : data.orders.values()) {
				if (o.zqId.equals(b.id) && o.ckUid.equals(ck.id)) {
					money = o.pledgeMoney;
				}
			}
			Relation r = b.relations.get(ck.id);
			if (money.isEmpty() && r != null) {
				money = r.frontMoney;
			}
			sb.append("<p>债权编号：").append(esc(b.sn)).append("</p><p>债权人：")
					.append(esc(CCBackendActions.displayName(data.users.get(b.uid)))).append("</p><p>催客：")
					.append(esc(CCBackendActions.displayName(ck))).append("</p><p>保证金：")
					.append(esc(money.isEmpty() ? "0" : money)).append("元</p>");
		}
		sb.append("<p>一、债权人委托催客后，按本协议向平台缴纳上述保证金。</p>")
				.append("<p>二、催收成功并经债权人确认后，保证金按约定结算；催收失败或更换催客的，保证金按平台规则退还。</p>")
				.append("<p>三、双方应遵守平台用户协议，依法文明催收。</p>");
		return html("保证金协议", sb.toString());
	}

	private String contract(Map<String, String> p) {
		Bond b = data.bonds.get(CCBackendActions.param(p, "zqId"));
		if (b == null) {
			return null;
		}
		User owner = data.users.get(b.uid);
		User ck = data.users.get(b.ckUid);
		return html("委托催收协议", "<p>协议编号：" + esc(b.sn) + "</p>"
				+ "<p>委托方（债权人）：" + esc(CCBackendActions.displayName(owner)) + "</p>"
				+ "<p>受托方（催客）：" + esc(ck == null ? "待定" : CCBackendActions.displayName(ck)) + "</p>"
				+ "<p>债务人：" + esc(b.qzName) + "</p>"
				+ "<p>欠款金额：" + esc(b.zqMoney) + "元，佣金比例：" + esc(b.commision) + "%</p>"
				+ "<p>截止时间：" + esc(b.guoqiTime.isEmpty() ? "需双方电话沟通后确认" : b.guoqiTime) + "</p>"
				+ "<p>受托方应依法文明催收；欠款收回并经委托方确认后，委托方按上述比例支付佣金。</p>");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
