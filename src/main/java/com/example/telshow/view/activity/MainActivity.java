/*
 * Hosts the home screen: a three-page pager tied to a TabLayout, a left drawer holding
 * MenuFragment, and repairView, which shows either a permission repair hint or text from
 * MyTextViewAdsLoader. onCreate builds the tabs and pager, runs PermissionsUtil.checkPermissions,
 * and may schedule a rate prompt from the stored launcher_count. onResume decides, each time the
 * screen returns, whether repairView shows the hint or is handed to the ad loader, and onPause
 * releases that loader. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, where any rate prompt still waiting is also cancelled.
 */
package com.example.telshow.view.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.OkDialogUtil;
import com.example.telshow.R;
import com.example.telshow.SplashActivity2;
import com.example.telshow.event.PermissionApplyEvent;
import com.example.telshow.myads.MyAdsLoader;
import com.example.telshow.myads.MyTextViewAdsLoader;
import com.example.telshow.util.PermissionsUtil;
import com.example.telshow.view.adapter.MyFragmentPagerAdapter;
import com.example.telshow.view.fragment.HotFragment;
import com.example.telshow.view.fragment.MenuFragment;
import com.example.telshow.view.fragment.NewFragment;
import com.example.telshow.view.fragment.RecommendFragment;
import com.example.telshow.view.widget.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private FrameLayout bannerContainer;

    private DrawerLayout drawerLayout;
    private View menuShowButton;

    private TextView repairView;

    /**
     * Tab labels, in the same order as the fragments built in setupWithViewPager; both go to the
     * adapter together, so a new tab needs a fragment at the same index.
     */
    private String[] mTitles = {"最热", "最新", "精选"};
    private TabLayout mTabLayout;
    private CustomScrollViewPager mViewPager;
    private MyFragmentPagerAdapter mAdapter;
    /**
     * Set only when the dialog from checkPermissions is dismissed; until then onResume never puts
     * the repair hint text back.
     */
    private boolean repairDialogHasShowed;//是否已经出现过dialog？


    @Override
    protected void onPause() {
        super.onPause();
        // Ads stop while the screen is hidden; onResume restarts the same loader instance.
        if (textViewAdsLoader != null) textViewAdsLoader.release();
    }

    @Override
    protected void onResume() {
        // homeKeyPressed belongs to BaseActivity; it is cleared before the splash screen starts,
        // so the splash shows once per return rather than on every resume.
        if (homeKeyPressed) {
            homeKeyPressed = false;
            startActivity(new Intent(getApplicationContext(), SplashActivity2.class));
        }
        super.onResume();
        // After the dialog has been dismissed, any permission still missing makes repairView
        // visible again and replaces its text with the hint.
        if (repairDialogHasShowed) {
            if (PermissionsUtil.getUnauthorizedPermissions(this) > 0) {
                repairView.setVisibility(View.VISIBLE);
                repairView.setText(R.string.repair_hint_text);
            }
        }
        // The checks at 75 and 80 are opposites, so a resume either restores the hint or hides it
        // and hands repairView to the ad loader, never both. The loader is created once, reused
        // later, and MyAdsLoader.nextIndex advances on each such resume.
        if (PermissionsUtil.getUnauthorizedPermissions(this) <= 0) {
            repairView.setVisibility(View.GONE);
            if (textViewAdsLoader == null)
                textViewAdsLoader = new MyTextViewAdsLoader(getApplication(), repairView);
            textViewAdsLoader.start();
            MyAdsLoader.nextIndex(getApplicationContext());
        }
    }

    /**
     * Stays null until a resume finds every permission granted, which is why onPause tests it
     * first.
     */
    private MyTextViewAdsLoader textViewAdsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Pairs with the unregister in onDestroy; the @Subscribe method below receives events only
        // between the two.
        EventBus.getDefault().register(this);

        bannerContainer = findViewById(R.id.banner_container);
        drawerLayout = findViewById(R.id.main_drawerLayout);

        menuShowButton = findViewById(R.id.main_menu_show_imageView);
        menuShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        repairView = findViewById(R.id.main_repair_hint_textView);
        repairView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks a vendor guide when PermissionsUtil reports OPPO or VIVO support, else the
                // generic PermissionsActivity; the OPPO test is made first, so it wins if both are
                // true.
                if (PermissionsUtil.isOPPOPermissionSupport(MainActivity.this)) startActivity(new Intent(getApplicationContext(), OppoPermissionsSupportActivity.class));
                else if(PermissionsUtil.isVIVOPermissionSupport(MainActivity.this)) startActivity(new Intent(getApplicationContext(), VivoPermissionsSupportActivity.class));
                else startActivity(new Intent(getApplicationContext(), PermissionsActivity.class));
            }
        });

        mTabLayout = findViewById(R.id.tl_main);
        mViewPager = findViewById(R.id.vp_main);

        // Tab labels and pager pages both come from mTitles, so they stay in the same order.
        addTabToTabLayout();
        setupWithViewPager();

        // Runs when the permission dialog closes: it shows the hint if anything is still missing
        // and sets the flag that lets later resumes restore it.
        PermissionsUtil.checkPermissions(this, new PermissionsUtil.DialogDismissListener() {
            @Override
            public void onDismiss() {
                if (PermissionsUtil.getUnauthorizedPermissions(getApplicationContext()) > 0)
                    repairView.setVisibility(View.VISIBLE);
                repairDialogHasShowed = true;
            }
        });

        setLeftMenuData();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {}

            @Override
            public void onDrawerStateChanged(int newState) {}
        });
        // The prompt is built on launch counts 3 and 13 whatever has_rate holds, and on 23 only
        // while has_rate is not true, because the has_rate test binds to the 23 case alone. For
        // example, a count of 13 builds it even after rating.
        if (PreferencesHelper.getInt(MainActivity.this, "launcher_count") == 3 ||
                PreferencesHelper.getInt(MainActivity.this, "launcher_count") == 13 ||
                (PreferencesHelper.getInt(MainActivity.this, "launcher_count") == 23 && !PreferencesHelper.getBoolean(MainActivity.this, "has_rate", false))) {
            mRateDialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("评价应用")
                    .setMessage("谢谢使用我们的应用，欢迎给我们一个评价")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // has_rate is stored before the market intent is started, so it stays
                            // true even if the market cannot be opened.
                            PreferencesHelper.putBoolean(MainActivity.this, "has_rate", true);
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, "打开应用市场失败，请稍后重试，或者手动打开", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferencesHelper.putBoolean(MainActivity.this, "has_rate", false);
                            mRateDialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            // Shown after 1000 ms through rateHandler, so onDestroy can cancel the show if the
            // activity closes first.
            rateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRateDialog.show();
                }
            }, 1000);

        }
    }

    private void addTabToTabLayout() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitles[i]));
        }
    }

    private void setupWithViewPager() {
        // Index 0 is HotFragment, 1 NewFragment and 2 RecommendFragment, matching the three
        // titles.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HotFragment());
        fragmentList.add(new NewFragment());
        fragmentList.add(new RecommendFragment());
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.addTitlesAndFragments(mTitles, fragmentList);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A rate prompt still waiting for its delay is dropped with the screen.
        rateHandler.removeCallbacksAndMessages(null);

    }

    private void setLeftMenuData() {

        final MenuFragment menuFragment = new MenuFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // replace puts MenuFragment into the drawer container main_left_fl, removing any fragment
        // that was already there.
        fragmentTransaction.replace(R.id.main_left_fl, menuFragment);
        fragmentTransaction.commit();
    }

    /**
     * Returns false at the first denied result; an empty array returns true because the loop never
     * runs.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1111 is handled here. The event carries the requested permissions and
        // is posted only when none was denied.
        if (requestCode == 1111) {
            if (hasAllPermissionsGranted(grantResults)) {
                // 权限已被授予
                EventBus.getDefault().post(new PermissionApplyEvent(true, permissions));
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionApplyEvent event) {

    }

    /**
     * Returns the drawer found in onCreate; it is null if called before onCreate runs.
     */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity directly: it shows the exit dialog from OkDialogUtil and
        // returns false, while every other key gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OkDialogUtil.showExitDialog(this);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created only when the launch-count test passes and null otherwise; the cancel button
     * dismisses the dialog through this field.
     */
    private AlertDialog mRateDialog;
    /**
     * Created while the activity is constructed on the main thread, so the delayed show runs on
     * the UI thread.
     */
    private final Handler rateHandler = new Handler();

}
