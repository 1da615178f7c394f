package com.belmebex.christuniversity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher activity on the portal
 * stand-in, optionally logs in (-Dregno, -Dpassword) and opens a drawer row (-Drow), then prints
 * the visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHarness.startApp();
        // Gives the start fetches time to finish.
        AppHarness.settle(2000);
        String regno = System.getProperty("regno");
        // A missing or empty regno skips the login.
        if (regno != null && !regno.isEmpty()) {
            AppHarness.logIn(main, regno, System.getProperty("password", ""));
            AppHarness.settle(3000);
        }
        String row = System.getProperty("row");
        if (row != null && !row.isEmpty()) {
            // A row that is not a number throws here and ends the run.
            int position = Integer.parseInt(row);
            main.drawerList.performItemClick(null, position, position);
            AppHarness.settle(3000);
        }
        View root = main.getWindow().getDecorView();
        // Robolectric runs no drawable animations: show each control in the state it settles in.
        root.jumpDrawablesToCurrentState();
        System.out.println("== " + main.currentTitle);
        printTexts(root);
        File png = new File("target/screen.png");
        // createBitmap throws on zero size, so a view never laid out still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
