package com.calbero.onlinenotepad.fragment;

import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calbero.onlinenotepad.util.AppController;

/**
 * Base of the app's screens in the list and view/edit panes.
 */
public class BaseFragment extends Fragment {

    protected void showToast(int resId) {
        Toast.makeText(requireContext(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the views the font and size chosen in Settings.
     */
    protected void applyFontAndSize(TextView... views) {
        AppController controller = AppController.getInstance();
        String fontType = controller.getFontTheme();
        String fontSize = controller.getFontSize();
        for (TextView view : views) {
            // "sans" is checked before "serif", so a value that contains both gets sans-serif. Values
            // matching none of the words keep the layout's typeface.
            if (fontType.contains("sans")) {
                view.setTypeface(Typeface.SANS_SERIF);
            } else if (fontType.contains("serif")) {
                view.setTypeface(Typeface.SERIF);
            } else if (fontType.contains("monospace")) {
                view.setTypeface(Typeface.MONOSPACE);
            }

            // setTextSize(float) uses sp units. An unknown size name leaves the size from the layout.
            switch (fontSize) {
                case "smallest":
                    view.setTextSize(14);
                    break;
                case "small":
                    view.setTextSize(16);
                    break;
                case "normal":
                    view.setTextSize(18);
                    break;
                case "large":
                    view.setTextSize(20);
                    break;
                case "largest":
                    view.setTextSize(24);
                    break;
            }
        }
    }
}
