/*
 * Captures the app's first screen in a Robolectric run. It starts the notes server process,
 * launches the activity and waits for the login key to settle. It then draws the window and any
 * showing dialogs into one bitmap, written to the path in the start.png property. The server stops
 * in finally, even after a failed launch.
 */
package com.calbero.onlinenotepad;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches MainActivity from the launcher intent with the notes server
 * stand-in up, lets the start-up work run, and saves the screen as a PNG. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.startServer();
        try {
            MainActivity activity = AppRun.launch();
            // The wait ends once getLoginKey returns anything other than "error". waitFor then
            // settles the looper and the executor.
            AppRun.waitFor(() -> !"error".equals(AppController.getInstance().getLoginKey()));
            View screen = activity.getWindow().getDecorView();
            // Native graphics mode makes draw produce real pixels in the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Dialogs have their own windows, which the activity's decor view does not draw,
                // so each showing dialog is painted separately.
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    View window = dialog.getWindow().getDecorView();
                    canvas.save();
                    // Centres the dialog: a 720-pixel-wide screen and a 600-pixel-wide dialog give
                    // x = (720 - 600) / 2 = 60.
                    canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                }
            }
            String png = System.getProperty("start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png);
        } finally {
            AppRun.stopServer();
        }
    }
}
