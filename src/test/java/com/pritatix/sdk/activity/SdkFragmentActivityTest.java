/*
 * Opens SdkFragmentActivity with an intent naming a layout resource and a fragment class, then
 * checks what lands in fragment_placeholder. A known fragment class is placed there, while a class
 * name that cannot be found leaves the placeholder with no child. The layout's title and back
 * button are checked too: setTitle shows in fragment_title and a back click finishes the activity.
 */
package com.pritatix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatix.RizlineHk.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page that hosts the fragment named in its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkFragmentActivityTest {

    /**
     * Public and static with the implicit no-argument constructor, so it can be built from its
     * class name alone.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("page");
            return view;
        }
    }

    /**
     * layout is a resource name and fragmentName a full class name; idling the main looper
     * afterwards runs any work posted during setup before the asserts read the views.
     */
    private static SdkFragmentActivity open(String fragmentName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkFragmentActivity.class)
                .putExtra("layout", "sdk_fragment_activity")
                .putExtra("fragmentName", fragmentName);
        SdkFragmentActivity activity = Robolectric.buildActivity(SdkFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensTheFragmentShowsTheTitleAndBackFinishes() {
        SdkFragmentActivity activity = open(PageFragment.class.getName());
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.fragment_placeholder));
        activity.setTitle("Help");
        assertEquals("Help", ((TextView) activity.findViewById(R.id.fragment_title)).getText().toString());
        activity.findViewById(R.id.back_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingFragmentClassLeavesThePlaceholderEmpty() {
        // A class that cannot be found must not stop the activity from opening; the placeholder is
        // just left empty.
        SdkFragmentActivity activity = open("com.example.NoSuchFragment");
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fragment_placeholder)).getChildCount());
    }
}
