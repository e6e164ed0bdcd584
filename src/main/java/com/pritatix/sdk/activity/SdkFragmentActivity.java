/*
 * Shows one fragment inside a layout that the launching intent names. onCreate inflates that
 * layout, widens its placeholder on wide landscape screens, sets up the back button, then creates
 * the named fragment class by reflection and adds it to the back stack. The back button and the
 * hardware back key both finish the activity once one back-stack entry or fewer remains. setTitle
 * writes into the layout's title view.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

public class SdkFragmentActivity extends Activity {
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold "layout" and may hold "fragmentName"; an intent without extras
        // makes getExtras return null and the next line throw.
        Bundle args = getIntent().getExtras();
        View contentView = View.inflate(this, ResUtil.getResId(this, "layout", args.getString("layout")), null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Ids are looked up by name, so the layout must contain fragment_placeholder, back_image
        // and fragment_title.
        int fragmentPlaceHolderId = ResUtil.getResId(this, "id", "fragment_placeholder");
        //修改横竖屏时的宽度
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Applies only to landscape screens wider than 720px: 70% of the width, but at least 720.
        // For example, 1920x1080 gives 1344, and 900x600 gives 630, raised to 720.
        if(size.x > size.y && size.x>720){
            int maxWidth = Math.max((int) (size.x*0.7), 720);
            FrameLayout frameLayout = contentView.findViewById(fragmentPlaceHolderId);
            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
            lp.width = maxWidth;
            frameLayout.setLayoutParams(lp);
        }
        ImageView backBtn = contentView.findViewById(ResUtil.getResId(this, "id", "back_image"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // popBackStack is asynchronous, so the count read next still includes the entry
                // being popped. With one fragment the count is 1 and the activity finishes.
                fragmentManager.popBackStack();

                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    finish();
                }
            }
        });
        setContentView(contentView);

        mTitleView = findViewById(ResUtil.getResId(this, "id", "fragment_title"));

        String fragmentName = args.getString("fragmentName");
        if (TextUtils.isEmpty(fragmentName)) {
            return;
        }

        Fragment fragment = null;
        try {
            // Reflection needs a public no-argument constructor; any exception leaves fragment
            // null and the layout stays empty.
            fragment = (Fragment) Class.forName(fragmentName).newInstance();
        } catch (Exception e) {
        }
        if (fragment != null) {
            transaction.add(fragmentPlaceHolderId, fragment);
            // Putting this first fragment on the back stack makes the count 1, which both finish
            // checks treat as the last page.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // mTitleView stays null until onCreate assigns it, so earlier setTitle calls are dropped.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After a possible finish, the key still goes to super, so the default back handling
            // also runs.
            if (getFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
