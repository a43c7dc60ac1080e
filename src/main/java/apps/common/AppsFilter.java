package apps.common;

import com.qualador.shell.qualador.R;

/**
 * 状态码转文字/图片
 */
public class AppsFilter {
	
	/**
	 * 催客与债权的关系(fromType): "1" 债权人已邀请, "2" 催客已申请接单, "3" 催客已接受邀请; other
	 * values give "".
	 */
	public static String filterFromType(String fromType) {
		if ("1".equals(fromType)) {
			return "待确认";
		} else if ("2".equals(fromType)) {
			return "申请接单";
		} else if ("3".equals(fromType)) {
			return "已接受邀请";
		}
		return "";
	}
	
	/**
	 * 下一步提示, for the same fromType values.
	 */
	public static String filterStepFromType(String fromType) {
		if ("1".equals(fromType)) {
			return "已向催客发出邀请，等待催客确认";
		} else if ("2".equals(fromType)) {
			return "催客已申请接单，您可以委托或联系催客";
		} else if ("3".equals(fromType)) {
			return "催客已接受邀请，您可以委托或联系催客";
		}
		return "";
	}
	
	/**
	 * 头像: 债权人 (userType "1") or 催客 (other user types).
	 */
	public static int filterHeader(String userType, String type) {
		if ("1".equals(userType)) {
			return R.drawable.img_zqr_register;
		}
		return R.drawable.img_ck_register;
	}
	
	/**
	 * 债权人被标记的图章, by report reason id.
	 */
	public static int filterReportType(String reportType) {
		if ("2".equals(reportType)) {
			return R.drawable.icon_blue;
		} else if ("3".equals(reportType)) {
			return R.drawable.icon_green;
		}
		return R.drawable.icon_red;
	}
}
