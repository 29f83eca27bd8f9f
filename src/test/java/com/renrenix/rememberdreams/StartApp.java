/*
 * Runs the app once as a user would, against the PhpBackend, waits until registration fills the
 * user name, prints every visible text on the screen and saves a PNG of the whole window. The
 * NATIVE graphics mode lets drawing onto the Canvas produce real pixels.
 */
package com.renrenix.rememberdreams;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.backend.PhpBackend;

/**
 * The README's start command: starts the backend stand-in and MainActivity as a user does, prints
 * the texts that the screen shows and writes target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PhpBackend.start();
        // setup takes the activity through create, start and resume, so the window is laid out and
        // has a size.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.user_name);
        // Waiting for the name means the output and screenshot show the registered state.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        View root = main.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The "target" folder must already exist, or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-main.png");
    }

    static void printTexts(View view) {
        // An invisible view is skipped together with all of its children; the rest are visited
        // depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
