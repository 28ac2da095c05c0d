package com.bellenix.korinst2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host here, and starts MainActivity as the launcher would.
 * Prints the string names the play page shows and draws the window into target/screen.png.
 * Not a test; run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets work posted over the next 200 ms run, so the names and window are in their loaded
		// state.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));

		View playView = activity.findViewById(R.id.qualelixLL);
		int[] names = { R.id.stringname1, R.id.stringname2, R.id.stringname3, R.id.stringname4,
				R.id.stringname5, R.id.stringname6, R.id.stringname7, R.id.stringname8,
				R.id.stringname9, R.id.stringname10, R.id.stringname11, R.id.stringname12 };
		StringBuilder shown = new StringBuilder("Strings:");
		for (int id : names)
			shown.append(' ').append(((TextView) playView.findViewById(id)).getText());
		System.out.println(shown);

		View decor = activity.getWindow().getDecorView();
		// NATIVE graphics mode is what makes draw put real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Throws if target does not exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
