package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.work.WorkManager;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest extends AppTest {

    @Test
    public void launcherIntentShowsTheListAndTheFirstRunDialog() throws Exception {
        MainActivity activity = AppRun.launch();
        assertTrue(AppRun.pane(activity) instanceof NoteListFragment);
        assertEquals("Online Notepad", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_floating_action).getVisibility());
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("sync_notes").get().size());

        AppRun.answer(activity, "firstrunfragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppController.getInstance().getFirstRun());
    }
}
