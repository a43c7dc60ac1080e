/*
 * Routes log calls to the Logger library through one Android adapter, prefixing each message with
 * its tag and a colon.
 */
package apps.utility;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class AppsLog {
	
	 /**
	  * Every method checks this flag; while true, each call logs.
	  */
	 private static final boolean debug = true;

	 static {
	  // Runs once when the class loads, before any log call.
	  Logger.addLogAdapter(new AndroidLogAdapter());
	 }
	    
	 public static void e(String tag, String msg) {
	  if (debug)
	   Logger.e(tag+":"+msg);
	 }
	 /**
	  * The tag is dropped; Logger.json receives only the message.
	  */
	 public static void json(String tag, String msg) {
	  if (debug)
	   Logger.json(msg);
	 }
	 public static void d(String tag, String msg) {
	  if (debug)
	   Logger.d(tag+":"+msg);
	 }
	 public static void i(String tag, String msg) {
	  if (debug)
	   Logger.i(tag+":"+msg);
	 }
	 public static void v(String tag, String msg) {
	  if (debug)
	   Logger.v(tag+":"+msg);
	 }
	 public static void w(String tag, String msg) {
	  if (debug)
	   Logger.w(tag+":"+msg);
	 }

}
