/*
 * Renders the options screen in a 360 by 760 dp window and saves it as a PNG; native graphics mode
 * makes draw produce real pixels.
 */
package com.norvetra.notifications.OctoberApps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvetra.notifications.OctoberApps.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the app and writes its screen to target/screen.png: mvn test -Dtest=LaunchApp */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class LaunchApp {
    @Test
    public void launch() throws IOException {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // setup has already laid out the decor view, so its size is nonzero; createBitmap throws
        // on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target must exist there or
        // the stream fails to open.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
