package com.lorvotor.doll;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does (the host's part, run by the README's start command):
 * the manifest's content providers, the permissions granted as the user would, a MediaPlayer that can play
 * the raw sounds, then the manifest's LAUNCHER activity; writes a picture of the screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the provider that sets up ProcessLifecycleOwner; its authority is the package
		// name plus ".lifecycle-process".
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
		// Granted before launch so the launcher takes the granted path instead of asking.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// Every data source reports 1000 ms long and prepares with no delay, so the raw sounds can
		// play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Whatever the manifest marks LAUNCHER, so renaming the start activity needs no change
		// here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the work posted during start-up before the picture is taken.
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// Decor size follows the w360dp-h640dp qualifiers; a view not laid out has size 0 and
		// createBitmap throws.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/screens/" + launcher.getSimpleName() + ".png");
		// The path is relative to the working directory; mkdirs does nothing when the folder
		// exists.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Started " + launcher.getName() + "; screen written to " + out.getAbsolutePath());
	}
}
