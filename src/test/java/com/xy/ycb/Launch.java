package com.xy.ycb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.xy.ycb.act.ActGuide;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start command, not a test (no asserts): runs the app from its launcher against the server
 * replacement, follows each screen it starts until home has its data, prints each screen's text
 * and writes its screenshot to target/screens/NN-name.png.
 *   mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launch extends AppTestBase {
	/**
	 * Counts the screenshots taken so far; the NN prefix it feeds keeps the files in the order
	 * they were taken.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		// The native graphics runtime sets up its JNI class table on the first decode from a file
		// descriptor; done first on an image-loading thread it overflows that thread's stack (the
		// run hangs or aborts), so it is done once here on the main thread.
		File warm = File.createTempFile("warm", ".png");
		FileOutputStream out = new FileOutputStream(warm);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FileInputStream in = new FileInputStream(warm);
		BitmapFactory.decodeFileDescriptor(in.getFD());
		in.close();
		// as the home screen starts the app: MAIN + LAUNCHER, resolved by the package manager
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// resolveActivity returns null when no activity answers MAIN + LAUNCHER in this package,
		// so the run stops here with a NullPointerException.
		ActivityInfo info = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setComponent(new ComponentName(info.packageName, info.name))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each turn runs one screen, then follows the intent it started. The run ends when a
		// screen starts nothing, or when home is reached.
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			final Activity act = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			String name = act.getClass().getSimpleName();
			System.out.println("==== " + name);
			if (act instanceof ActGuide) {
				ViewPager pages = (ViewPager) act.findViewById(R.id.guidePages);
				// Pages 1 to count-1 are shot, each followed by a swipe, so the loop ends on the
				// last page without shooting it. With 3 pages it takes -1 and -2 and swipes twice.
				for (int i = 1; i < pages.getAdapter().getCount(); i++) {
					screen(act, name + "-" + i);
					swipe(pages);
				}
			} else if (act instanceof ActWelcome) {
				// welcome moves on when its fade-in ends
				for (int t = 0; t < 50 && !act.isFinishing(); t++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				screen(act, name);
			} else if (act instanceof ActHome) {
				waitFor("home data", new Callable<Boolean>() {
					public Boolean call() {
						// The home ads pager is found under the same id as the guide's pages.
						ViewPager ads = (ViewPager) act.findViewById(R.id.guidePages);
						return ads.getAdapter() != null
								&& ((ViewGroup) act.findViewById(R.id.cont)).getChildCount() > 0
								&& !text(act.findViewById(R.id.buying)).contains("00\n天\n00\n时\n00\n分\n00");
					}
				});
				screen(act, name);
				// Home is the last screen followed, so the run ends here even if it started
				// something.
				return;
			} else {
				System.out.println("(no screen of its own)");
			}
			intent = next(act);
			System.out.println("---> " + (intent == null ? "nothing" : intent.getComponent().getClassName()));
		}
	}

	private void screen(Activity act, String name) throws Exception {
		idle();
		System.out.println("[" + name + "]\n" + text(act));
		View v = act.getWindow().getDecorView();
		// The frame time, as ViewRootImpl.draw sets it for each frame (with no surface here the
		// window never draws itself), so animations show as they are now.
		Object attachInfo = ReflectionHelpers.getField(v, "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		// createBitmap throws on a zero width or height, so the decor view must be laid out by the
		// idle() above.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// For example, the third shot, of ActHome, is written to 03-ActHome.png.
		File f = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(" + f + ")");
	}
}
