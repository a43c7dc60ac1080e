package apps.common;

import static apps.constants.AppsConfig.FILE_NAME;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import apps.utility.AppsLocalConfig;
import apps.views.CustomDialog;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;

/**
 * Static access to the login session, stored through AppsLocalConfig. Each key is always written
 * and read with the same value type: TYPE_STRING with string values, TYPE_BOOLEAN with booleans and
 * TYPE_INT with the int loginState. A new key should keep that pairing so the cast after readConfig
 * matches the stored type.
 */
public class AppsSessionCenter {
   
    /**
     * 方法名: setCurrentUser<br>
     * 功能: 记录当前登录的用户名<br>
     * 参数: @param context
     * 参数: @param userName<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setCurrentUser(Context context, String userName) {
    	// This "currentUser" value, not "currentUsername", forms the per-user login key used by
    	// isLogin, setIsLogin and logout.
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "currentUser", userName, AppsLocalConfig.TYPE_STRING, true);
    }

    /**
     * 方法名: getCurrentUser<br>
     * 功能: 获得当前登录的用户名<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getCurrentUser(Context context) {
        // Returns "" when nothing was stored, in which case isLogin looks up the key ":login".
        return (String)
        		AppsLocalConfig.readConfig(context, FILE_NAME, "currentUser", "", AppsLocalConfig.TYPE_STRING);
    }
    
    /**
     * 方法名: setCurrentUsername<br>
     * 功能: 记录当前登录的用户名<br>
     * 参数: @param context
     * 参数: @param name<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setCurrentUsername(Context context, String name) {
    	// This key is separate from "currentUser", and logout leaves it untouched.
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "currentUsername", name, AppsLocalConfig.TYPE_STRING, true);
    }

    /**
     * 方法名: getCurrentUsername<br>
     * 功能: 获得当前登录的用户名<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getCurrentUsername(Context context) {
        return (String)
        		AppsLocalConfig.readConfig(context, FILE_NAME, "currentUsername", "", AppsLocalConfig.TYPE_STRING);
    }
    
    /**
     * 方法名: getCurrentHeadUrl<br>
     * 功能: 获得当前登录用户的头像地址<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getCurrentHeadUrl(Context context) {
    	return (String)
    			AppsLocalConfig.readConfig(context, FILE_NAME, "currentHeadUrl", "", AppsLocalConfig.TYPE_STRING);
    }
    
    /**
     * 
     * 方法名: setCurrentHeadUrl<br>
     * 功能: 记录当前登录用户的头像地址<br>
     * 参数: @param context
     * 参数: @param headIconUrl<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setCurrentHeadUrl(Context context, String headIconUrl) {
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "currentHeadUrl", headIconUrl, AppsLocalConfig.TYPE_STRING, true);
    }
    
    /**
     * 方法名: setCurrentMemberId<br>
     * 功能: 记录当前登录的用户userToken<br>
     * 参数: @param context
     * 参数: @param memberId<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setCurrentMemberId(Context context, String memberId) {
    	// Of the member fields, only this one is cleared to "" by logout.
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "currentMemberId", memberId, AppsLocalConfig.TYPE_STRING, true);
    }

    /**
     * 方法名: getCurrentMemberId<br>
     * 功能: 获得当前登录的userToken<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getCurrentMemberId(Context context) {
        // Returns "" before any login and after logout.
        return (String)
        		AppsLocalConfig.readConfig(context, FILE_NAME, "currentMemberId", "", AppsLocalConfig.TYPE_STRING);
    }
    
    /**
     * 方法名: setCurrentMemberIdKey<br>
     * 功能: 记录当前登录的用户userToken<br>
     * 参数: @param context
     * 参数: @param memberIdKey<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setCurrentMemberIdKey(Context context, String memberIdKey) {
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "currentMemberIdKey", memberIdKey, AppsLocalConfig.TYPE_STRING, true);
    }

    /**
     * 方法名: getCurrentMemberIdKey<br>
     * 功能: 获得当前登录的userToken<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getCurrentMemberIdKey(Context context) {
    	return (String)
        		AppsLocalConfig.readConfig(context, FILE_NAME, "currentMemberIdKey", "", AppsLocalConfig.TYPE_STRING);
    }
    
    /**
     * 方法名: setCurrentMemberType<br>
     * 功能: 记录当前登录的用户类型<br>
     * 参数: @param context
     * 参数: @param memberType<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setCurrentMemberType(Context context, String memberType) {
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "currentMemberType", memberType, AppsLocalConfig.TYPE_STRING, true);
    }

    /**
     * 方法名: getCurrentMemberType<br>
     * 功能: 获得当前登录的用户类型<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getCurrentMemberType(Context context) {
    	return (String)
        		AppsLocalConfig.readConfig(context, FILE_NAME, "currentMemberType", "", AppsLocalConfig.TYPE_STRING);
    }

    
    
    
    
    /**
     * 方法名: isLogin<br>
     * 功能: 判断当前是否为登录状态<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: boolean<br>
     * 备注: 无
     */
    public static boolean isLogin(Context context) {
        String currentUser = getCurrentUser(context);
        // The flag is stored per user as "<currentUser>:login". Changing currentUser without
        // calling setIsLogin reads another user's flag, and a key that was never written defaults
        // to false.
        return (Boolean)
        		AppsLocalConfig.readConfig(context, FILE_NAME, currentUser + ":login", false, AppsLocalConfig.TYPE_BOOLEAN);
    }

    /**
     * 方法名: setIsLogin<br>
     * 功能: 设置当前服务器登录状态<br>
     * 参数: @param context
     * 参数: @param userName
     * 参数: @param isLogin<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setIsLogin(Context context, String userName, boolean isLogin) {
        // The name must be written before the flag, so that getCurrentUser builds the same key
        // isLogin will read.
        setCurrentUser(context, userName);
        String currentUser = getCurrentUser(context);
        AppsLocalConfig.saveConfig(context, FILE_NAME, currentUser + ":login", isLogin, AppsLocalConfig.TYPE_BOOLEAN, true);
    }

    /**
     * 方法名: logout<br>
     * 功能: 登出并设置服务器登录状态为未登录<br>
     * 参数: @param context<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void logout(Context context) {
        // Only the login flag, the member id and loginState are reset. The user name, member type,
        // head url and both stored passwords keep their values.
        String currentUser = getCurrentUser(context);
        AppsLocalConfig.saveConfig(context, FILE_NAME, currentUser + ":login", false, AppsLocalConfig.TYPE_BOOLEAN, true);
        AppsLocalConfig.saveConfig(context, FILE_NAME, "currentMemberId", "", AppsLocalConfig.TYPE_STRING, true);
        // Writing 0 makes the next loginStateDidChanged call return true once. This call has no
        // FILE_NAME, matching the overload that loginStateDidChanged reads.
        AppsLocalConfig.saveConfig(context, "loginState", 0, AppsLocalConfig.TYPE_INT);
    }

    /**
     * 方法名: setRemember<br>
     *
     * 参数: @param context
     * 参数: @param password
     * 参数: @param isRemember<br>
     * 返回: 无<br>
     * 备注: 无
     */
    public static void setRemember(Context context, String password, boolean isRemember) {
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "RememberPasswordFlag", isRemember, AppsLocalConfig.TYPE_BOOLEAN, true);
    	// Turning remembering off overwrites the stored password with "", so it cannot be read
    	// back later.
    	AppsLocalConfig.saveConfig(context, FILE_NAME, "RememberPassword", isRemember ? password : "", AppsLocalConfig.TYPE_STRING, true);
    }
    
    /**
     * 方法名: isRemember<br>
     * 功能: 判断是否需要记住密码<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: boolean<br>
     * 备注: 无
     */
    public static boolean isRemember(Context context) {
    	return (Boolean) AppsLocalConfig.readConfig(context, FILE_NAME, "RememberPasswordFlag", false, AppsLocalConfig.TYPE_BOOLEAN);
    }
    
    /**
     * 方法名: getRememberPassword<br>
     * 功能: 获得需要记住的密码<br>
     * 参数: @param context
     * 参数: @return<br>
     * 返回: String<br>
     * 备注: 无
     */
    public static String getRememberPassword(Context context) {
    	// Returns null both when remembering is off and when no password was saved.
    	String password = null;
    	if (isRemember(context)) {
    	    password = (String) AppsLocalConfig.readConfig(context, FILE_NAME, "RememberPassword", null, AppsLocalConfig.TYPE_STRING);
    	}
        return password;
    }
    

	/**
	 * 方法名: checkLogin<br>
	 * 功能: 带延迟的检测是否登录的方法<br>
	 * 参数: @param context<br>
	 * 返回: boolean<br>
	 * 备注: 无
	 */
	public static boolean checkLogin(final Context context, final boolean toUserCenter, boolean hasDelay) {
		// Returns true only when already logged in. Otherwise it returns false at once, whichever
		// dialog button is pressed later, so callers should stop rather than wait.
		boolean goon = true;
		if (!isLogin(context)) {
			// With hasDelay a prompt asks first; without it the login screen opens immediately.
			if (hasDelay) {
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle(R.string.prompt);
				builder.setMessage("对不起，您还未登录");
				builder.setPositiveButton("现在登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, CCSessionLoginActivity.class);
						intent.putExtra("FLAG_TO_USER_CENTER", toUserCenter);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				Intent intent = new Intent(context, CCSessionLoginActivity.class);
				intent.putExtra("FLAG_TO_USER_CENTER", toUserCenter);
				context.startActivity(intent);
			}
			goon = false;
		}
		return goon;
	}
	
	/**
	 * 方法名: checkDirectLogin<br>
	 * 功能: 直接转向登录页面<br>
	 * 参数: @param context
	 * 参数: @return<br>
	 * 返回: boolean<br>
	 * 备注: 无
	 */
	public static boolean checkDirectLogin(final Context context) {
		// The context must be an Activity because it is cast for startActivityForResult. The
		// result comes back to its onActivityResult with request code 1.
		boolean goon = true;
		if (!isLogin(context)) {
			Intent intent = new Intent(context, CCSessionLoginActivity.class);
			intent.putExtra("FLAG_TO_USER_CENTER", false);
			((Activity)context).startActivityForResult(intent, 1);
			goon = false;
		}
		return goon;
	}
	
	/**
	 * 方法名: isFirstInstalled<br>
	 * 功能: 判断是否是第一次安装<br>
	 * 参数: @param context
	 * 参数: @return<br>
	 * 返回: boolean<br>
	 * 备注: 无
	 */
	public static boolean isFirstInstalled(Context context) {
		// Read-and-clear: returns true only on the first call ever, then false. Calling it just to
		// check uses up the flag. It is stored without FILE_NAME.
		boolean isFirstInstalled = (Boolean) AppsLocalConfig.readConfig(context, "isFirstInstalledUser", true, AppsLocalConfig.TYPE_BOOLEAN);
		if (isFirstInstalled) {
			AppsLocalConfig.saveConfig(context, "isFirstInstalledUser", false, AppsLocalConfig.TYPE_BOOLEAN);
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 方法名: loginStateDidChanged<br>
	 * 功能: 判断当前应用的登录状态是否改变了<br>
	 * 参数: @param context
	 * 参数: @return<br>
	 * 返回: boolean<br>
	 * 备注: 无
	 */
	public static boolean loginStateDidChanged(Context context) {
		// Returns true once after install and once after each logout (which writes 0). It then
		// writes 1, so later calls return false until the next logout.
		int state = (Integer) AppsLocalConfig.readConfig(context, "loginState", 0, AppsLocalConfig.TYPE_INT);
		if (state <= 0) {
			AppsLocalConfig.saveConfig(context, "loginState", 1, AppsLocalConfig.TYPE_INT);
			return true;
		}else {
			return false;
		}
	}

	/**
	 * @param hxPassword the password login by Huan Xin service to set
	 */
	public static void setCurrentMemberHxPassword(Context context, String hxPassword) {
		AppsLocalConfig.saveConfig(context, FILE_NAME, "currentMemberHxPassword", hxPassword, AppsLocalConfig.TYPE_STRING, true);
	}

	/**
	 * Returns "" if no password was ever set.
	 */
	public static String getCurrentMemberHxPassword(Context context) {
		return (String)
				AppsLocalConfig.readConfig(context, FILE_NAME, "currentMemberHxPassword", "", AppsLocalConfig.TYPE_STRING);
	}
}
