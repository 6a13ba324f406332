/*
 * Starts the app the way a launcher would: it asks the package manager for the launch intent and
 * builds that activity through Robolectric while the backend from TestEnv runs. It walks the
 * window's view tree for visible text and renders the window into a PNG. It then checks that the
 * first screen is LoginActivity with phone and password fields. The server is stopped in a finally
 * block, so a failed assertion still frees it.
 */
package com.ixsania.sleepcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/**
 * The start: Robolectric creates zzw.library.App from the manifest and opens the manifest's launcher activity,
 * with the backend stand-in on 127.0.0.1. Prints the first screen's visible texts and writes target/start.png.
 * Run alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startOpensLoginScreen() throws Exception {
        BackendServer server = TestEnv.backend();
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // The activity comes from the manifest's launcher entry rather than a named class, so
            // the test follows whatever the manifest declares. getLaunchIntentForPackage returns
            // null when the package has no launcher entry.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("First screen " + activity.getClass().getSimpleName() + ": " + texts);
            // The bitmap takes the decor view's laid-out size, so setup() must already have run a
            // layout pass. createBitmap throws if the width or height is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream fails if no
            // target folder exists there.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals("LoginActivity", activity.getClass().getSimpleName());
            assertTrue(activity.findViewById(R.id.et_phone) instanceof EditText);
            assertTrue(activity.findViewById(R.id.et_pwd) instanceof EditText);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that records each visible TextView's text in layout order, falling back to
     * the hint when the text is empty. A view that is not VISIBLE is skipped together with all its
     * children, because the return comes before the ViewGroup recursion. Buttons and EditTexts are
     * TextView subclasses, so their labels and hints are collected too.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
