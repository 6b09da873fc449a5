// The start command's host program: starts the game server stand-in, launches the manifest's
// launcher activity on the Android host stand-in and writes what each screen shows, its visible
// texts and a picture, to target/screens. With -Dpush=<count>@<text> it then hands the app that
// push message, as the push host does, and prints the notifications shown. Run by the README's
// start command.
package standin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		GameServer server = new GameServer();
		GameServer.useAsProxy(server.start(0));
		AndroidHost host = new AndroidHost();
		Intent launch = AndroidHost.app().getPackageManager().getLaunchIntentForPackage(AndroidHost.app().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>)Class.forName(launch.getComponent().getClassName());
		host.start(launcher, launch);
		write(host.top(), 0);
		host.idleFor(Duration.ofMillis(1000));
		for (int i = 1; i < host.shown.size(); i++) {
			write(host.shown.get(i), i);
		}
		if (System.getProperty("push") != null) {
			host.push(System.getProperty("push"));
			host.idleFor(Duration.ofMillis(1000));
			for (StatusBarNotification shown : AndroidHost.app().getSystemService(NotificationManager.class).getActiveNotifications()) {
				System.out.println("Notification: " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		host.closeAll();
		server.stop();
	}

	static void write(Activity activity, int index) throws IOException {
		File dir = new File("target/screens");
		dir.mkdirs();
		String name = String.format("%02d-%s", index, activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"))) {
			writeTexts(root, texts);
		}
		System.out.println("Screen " + name + " written to " + dir);
	}

	private static void writeTexts(View view, PrintWriter texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			texts.println(((TextView)view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				writeTexts(((ViewGroup)view).getChildAt(i), texts);
			}
		}
	}
}
