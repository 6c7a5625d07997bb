/*
 * Checks that the generated data-binding classes inflate every layout under the app theme, and
 * that the binding mapper returns a binding class only when a layout id and the view's root tag
 * match. The first test inflates each layout once. The second drives DataBinderMapperImpl directly
 * with a view inflated without binding.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calbero.onlinenotepad.databinding.ActivityLoginBindingImpl;
import com.calbero.onlinenotepad.databinding.ActivityMainBinding;
import com.calbero.onlinenotepad.databinding.ActivityNoteEditBinding;
import com.calbero.onlinenotepad.databinding.DialogEditTitleBinding;
import com.calbero.onlinenotepad.databinding.DialogLayoutBinding;
import com.calbero.onlinenotepad.databinding.DialogMigrationBinding;
import com.calbero.onlinenotepad.databinding.FragmentDialogsBinding;
import com.calbero.onlinenotepad.databinding.FragmentNoteEditBinding;
import com.calbero.onlinenotepad.databinding.FragmentNoteListBinding;
import com.calbero.onlinenotepad.databinding.FragmentNoteViewBinding;
import com.calbero.onlinenotepad.databinding.FragmentWelcomeAltBinding;
import com.calbero.onlinenotepad.databinding.ItemNoteBinding;
import com.calbero.onlinenotepad.databinding.SettingsActivityBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class BindingTest extends AppTest {

    @Test
    public void eachLayoutBindsThroughItsBindingClass() {
        // A bare AppCompatActivity supplies a real inflater, and the theme is set before any
        // layout is inflated so the theme attributes the layouts use can resolve.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Notepad);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The root tag shows which layout variant was inflated, and the default configuration
        // picks the normal one.
        assertEquals("main-layout-normal", ActivityMainBinding.inflate(inflater).layoutMain.getTag());
        // The remaining calls assert nothing beyond inflating without throwing.
        ActivityNoteEditBinding.inflate(inflater);
        DialogEditTitleBinding.inflate(inflater);
        DialogLayoutBinding.inflate(inflater);
        DialogMigrationBinding.inflate(inflater);
        FragmentDialogsBinding.inflate(inflater);
        FragmentNoteEditBinding.inflate(inflater);
        FragmentNoteListBinding.inflate(inflater);
        FragmentNoteViewBinding.inflate(inflater);
        FragmentWelcomeAltBinding.inflate(inflater);
        ItemNoteBinding.inflate(inflater);
        SettingsActivityBinding.inflate(inflater);
    }

    @Test
    public void theMapperBindsActivityLoginByItsTag() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Inflated through the plain inflater with no parent, so the root keeps the tag that the
        // mapper compares against the layout id.
        View login = activity.getLayoutInflater().inflate(R.layout.activity_login, null);
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // A matching id and tag give the Impl binding, while an id for another layout gives null
        // instead of an error.
        assertTrue(mapper.getDataBinder(null, login, R.layout.activity_login) instanceof ActivityLoginBindingImpl);
        // The lookup maps the tag with its "_0" suffix back to the layout id.
        assertEquals(R.layout.activity_login, mapper.getLayoutId("layout/activity_login_0"));
        assertNull(mapper.getDataBinder(null, login, R.layout.item_note));
        // The first collected dependency is the base adapters mapper from the data-binding
        // library.
        assertSame(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, mapper.collectDependencies().get(0).getClass());

        // With a different suffix the same layout id no longer matches, and the mapper throws
        // IllegalArgumentException; getting past the call fails the test.
        login.setTag("layout/activity_login_1");
        try {
            mapper.getDataBinder(null, login, R.layout.activity_login);
            throw new AssertionError("a wrong tag must not bind");
        } catch (IllegalArgumentException expected) {
        }
    }
}
