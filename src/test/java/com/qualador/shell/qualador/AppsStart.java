package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (tools/start.sh): launches the manifest's launcher activity as Android would,
 * follows each activity that a screen starts, and for each screen prints its visible text and
 * saves a PNG in target/screens; the services that screens start run too. -Dclicks=a,b taps views
 * along the way, each named by its id or else by the text it shows (a tab's label, a menu entry);
 * idName=text types the text into that field (idName=@sms:phone, the SMS code sent to that phone).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsStart extends AppsTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement on " + server.getBaseUrl());
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = launch(launcher, intent);
		String[] clicks = System.getProperty("clicks", "").split(",");
		int screen = 0;
		int click = 0;
		while (activity != null && screen < 100) {
			Activity started = next(activity, 4000);
			startServices();
			if (started == null) {
				show(activity, ++screen);
				if (click < clicks.length && !clicks[click].isEmpty()) {
					System.out.println("> tap " + clicks[click]);
					String[] typed = clicks[click].split("=", 2);
					if (typed.length == 2) {
						// "@sms:phone" reads the SMS code the backend sent that phone, as its owner would
						String value = typed[1].startsWith("@sms:") ? server.getSmsCode(typed[1].substring(5)) : typed[1];
						((TextView) view(activity, typed[0])).setText(value);
						click++;
						continue;
					}
					if (activity.getResources().getIdentifier(clicks[click], "id", activity.getPackageName()) != 0) {
						click(activity, clicks[click++]);
					} else {
						clickText(clicks[click++]);
					}
					continue;
				}
				break;
			}
			show(activity, ++screen);
			activity = started;
		}
	}

	/** Runs the services that the screens started, as Android would. */
	@SuppressWarnings("unchecked")
	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf((Application) context).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			System.out.println("(service " + cls.getSimpleName() + " started)");
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("=== " + screen + " " + name + " ===");
		System.out.print(screenText(activity));
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File file = new File(dir, String.format("%02d-%s.png", screen, name));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(" + file + ")");
		}
	}
}
