/*
 * Builds TemplateActivity through create, start and resume with a real native canvas on a fixed
 * 360x640dp xhdpi screen, so the sizes it prints and the pixels it saves come out the same on
 * every run.
 */
package com.privevel.babypic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privevel.babypic.template.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Start the app": not a unit test (its name matches none of surefire's default includes,
 * so plain `mvn test` skips it). Run with: mvn -q test -Dtest=LaunchApp
 * Starts the launcher activity under Robolectric, prints the view tree, writes target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        // The decor view already has its laid-out size; at xhdpi's 2x density the 360dp screen
        // width is 720 pixels, so a full-width decor gives a 720-pixel-wide image.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/launch.png").getAbsoluteFile();
        // The path is resolved against the JVM's working directory, and mkdirs lets the first run
        // create the screenshots folder.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started; screenshot: " + png);
    }

    /**
     * A pre-order walk adding two spaces per level; any TextView, buttons included since Button
     * extends it, also prints its text in quotes.
     */
    private static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
