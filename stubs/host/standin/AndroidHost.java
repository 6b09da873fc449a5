// Stand-in for the Android device that runs the app, on Robolectric: it does the host's part and
// no more. It starts the process (the lifecycle-process initializer), runs the main looper, starts
// the activities and services the app asks for, pauses and resumes the activity below, hands results
// back, and closes activities that finish. Intents for other apps are only kept, in outsideIntents.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class AndroidHost {
	private static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode;
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	public final List<Intent> outsideIntents = new ArrayList<Intent>();
	public final List<Activity> shown = new ArrayList<Activity>();

	public AndroidHost() {
		// No manifest provider is created at start under Robolectric: the process starts here.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.BrilaRia.lifecycle-process");
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts an activity the way the launcher or the push host does, over the current one.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.controller.pause();
		}
		Screen screen = new Screen();
		screen.controller = Robolectric.buildActivity(activityClass, intent).setup();
		screen.requestCode = -1;
		stack.add(screen);
		shown.add(screen.controller.get());
		if (below != null) {
			below.controller.stop();
		}
		return (T)screen.controller.get();
	}

	/**
	 * Hands an intent to the activity on top, as the system does for a singleTop activity.
	 */
	public void newIntent(Intent intent) {
		stack.get(stack.size() - 1).controller.newIntent(intent);
		settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/**
	 * Runs what is due on the main looper, then what the app asked for, until nothing is left.
	 */
	public void settle() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = startActivities() | closeFinished() | runServices();
		}
	}

	public void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		settle();
	}

	/**
	 * Settles until the condition holds, giving the app's background threads time to answer.
	 */
	public void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		settle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time; top screen: " + top());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			settle();
		}
		// What a background thread sent just now reaches the main looper too.
		settle();
	}

	/**
	 * The push host's part: creates the service that the app's manifest names for a Firebase event
	 * (com.google.firebase.MESSAGING_EVENT, com.google.firebase.INSTANCE_ID_EVENT), to hand it the event.
	 */
	public Service firebaseService(String action) {
		ResolveInfo info = app().getPackageManager().resolveService(new Intent(action).setPackage(app().getPackageName()), 0);
		try {
			return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The push host's part for one push message: its data key "message" holds "<count>@<text>".
	 */
	public void push(String message) {
		((FirebaseMessagingService)firebaseService("com.google.firebase.MESSAGING_EVENT")).onMessageReceived(new RemoteMessage(Map.of("message", message)));
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> serviceClass) {
		ServiceController<? extends Service> controller = services.get(serviceClass);
		return controller == null ? null : (T)controller.get();
	}

	/**
	 * Closes every screen and service, as the system does when the process ends.
	 */
	public void closeAll() {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		// The screens below the top one were stopped when it came.
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).controller.destroy();
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		// With no screen left the process goes to the background (ProcessLifecycleOwner waits 700 ms).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private boolean closeFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (wasTop) {
				screen.controller.pause();
				if (i > 0) {
					ActivityController<? extends Activity> below = stack.get(i - 1).controller;
					if (screen.requestCode >= 0) {
						ShadowActivity shadow = shadowOf(activity);
						shadowOf(below.get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
					}
					below.restart().start().resume();
				}
				screen.controller.stop();
			}
			screen.controller.destroy();
		}
		return changed;
	}

	private boolean runServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			changed = true;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> serviceClass = (Class<? extends Service>)Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> controller = services.get(serviceClass);
				if (controller == null) {
					controller = Robolectric.buildService(serviceClass, intent).create();
					services.put(serviceClass, controller);
				}
				controller.withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private boolean startActivities() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		// The started activities are one list for the whole app, read through any activity.
		while (!shown.isEmpty() && (next = shadowOf(shown.get(shown.size() - 1)).getNextStartedActivityForResult()) != null) {
			changed = true;
			Intent intent = next.intent;
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
				outsideIntents.add(intent);
				continue;
			}
			try {
				start((Class<? extends Activity>)Class.forName(intent.getComponent().getClassName()), intent);
				stack.get(stack.size() - 1).requestCode = next.requestCode;
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return changed;
	}
}
