/*
 * Builds the side-drawer menu: two on/off switches backed by PreferencesHelper flags, four entries
 * that open screens or a dialog, and an ad row added when MyAdsLoader delivers an ad. The ad
 * loader runs while the host MainActivity's drawer is open and also while the fragment is resumed.
 * It is released when the drawer closes or the fragment pauses. Turning on the LED flash may need
 * the CAMERA permission: the click asks the activity for it and returns, and a later
 * PermissionApplyEvent received over EventBus stores the flag, rebuilds the list and flashes.
 * EventBus registration lasts from onCreateView to onDestroy, and the drawer listener lasts as
 * long as the view.
 */
package com.example.telshow.view.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.R;
import com.example.telshow.bean.MenuItem;
import com.example.telshow.bean.MenuMyAdItem;
import com.example.telshow.bean.MenuSelectableItem;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.event.PermissionApplyEvent;
import com.example.telshow.flash.FlashUtil;
import com.example.telshow.myads.MyAdsLoader;
import com.example.telshow.myads.bean.MyAd;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.SettingActivity;
import com.example.telshow.view.activity.TermsActivity;
import com.example.telshow.view.adapter.MenuRvAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuFragment extends Fragment {

    /**
     * Replaced by each call to getItems.
     */
    private List<MultiItemEntity> menuItems;
    private MenuRvAdapter menuAdapter;
    /**
     * Set in onCreateView from the host. It is used for the drawer, for permission requests, and
     * for building the ad loader and handling ad clicks.
     */
    private MainActivity mainActivity;

    /**
     * Null whenever no loader is held: startMyAdsLoader creates one on demand, and
     * releaseMyAdsLoader releases it and sets this back to null.
     */
    private MyAdsLoader myAdsLoader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.menu_rv);
        menuAdapter = new MenuRvAdapter(getItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        menuAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(menuAdapter);
        // Unregistered only in onDestroy, so a view rebuilt without onDestroy keeps the one
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);


        // The cast throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            if(mainActivity.getDrawerLayout() !=null) {
                mainActivity.getDrawerLayout().addDrawerListener(drawerListener);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The drawer outlives this view: its listener goes with the view that added it.
        if (mainActivity != null && mainActivity.getDrawerLayout() != null) {
            mainActivity.getDrawerLayout().removeDrawerListener(drawerListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private List<MultiItemEntity> getItems() {
        menuItems = new ArrayList<>();
        // The left_menu array must hold at least six strings, since indexes 0 to 5 are read.
        String[] itemsName = getResources().getStringArray(R.array.left_menu);
        // Both switches start from their stored flags: color phone defaults to on and LED flash to
        // off.
        MenuSelectableItem colorPhoneMenuItem = new MenuSelectableItem(R.drawable.icon_switch, itemsName[0], PreferencesHelper.getBoolean(getContext(), "menu_color_phone_enable", true));

        MenuSelectableItem ledFlashMenuItem = new MenuSelectableItem(R.drawable.icon_led_flash, itemsName[1], PreferencesHelper.getBoolean(getContext(), "menu_led_flash", false));

        MenuItem settingMenuItem = new MenuItem(R.drawable.icon_setting, itemsName[2]);
        // aboutMenuItem gets icon_terms with itemsName[3], and termsMenuItem gets icon_about with
        // itemsName[4]; clicks are dispatched by icon, so icon_about sends "u" and icon_terms
        // sends "p".
        MenuItem aboutMenuItem = new MenuItem(R.drawable.icon_terms, itemsName[3]);
        MenuItem termsMenuItem = new MenuItem(R.drawable.icon_about, itemsName[4]);
        MenuItem feedBackMenuItem = new MenuItem(R.drawable.icon_fankui, itemsName[5]);
        menuItems.add(colorPhoneMenuItem);
        menuItems.add(ledFlashMenuItem);
        menuItems.add(settingMenuItem);
        // Because of this order, the rows show itemsName 0, 1, 2, 4, 3, 5.
        menuItems.add(termsMenuItem);
        menuItems.add(aboutMenuItem);
        menuItems.add(feedBackMenuItem);

        return menuItems;
    }

    /**
     * Ties the ad loader to the drawer: opening it starts the loader and closing it releases the
     * loader, while slide and state changes are ignored.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

            startMyAdsLoader();

        }

        @Override
        public void onDrawerClosed(View drawerView) {

            releaseMyAdsLoader();
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Creates a loader only when none is held and the activity is known. An existing loader is
     * reused, so opening the drawer while resumed calls start again on the same instance.
     */
    private void startMyAdsLoader(){

        if (myAdsLoader == null) {

            if(mainActivity != null) {
                myAdsLoader = new MyAdsLoader(mainActivity.getApplication()) {
                    @Override
                    protected void onRemoveMyAd() {
                    }

                    @Override
                    protected void onLoadMyAd(MyAd myAd) {
                        // 已有广告项时更新其内容，否则追加到菜单末尾
                        for(int i = 0;i < menuAdapter.getItemCount();i++) {
                            MultiItemEntity item = menuAdapter.getItem(i);
                            if (item instanceof MenuMyAdItem) {
                                MenuMyAdItem oldMenu = (MenuMyAdItem) item;
                                oldMenu.setTitle(myAd.getTitle());
                                oldMenu.setBig_icon(myAd.getBig_icon());
                                oldMenu.setContent(myAd.getContent());
                                oldMenu.setPkn(myAd.getPkn());
                                oldMenu.setIcon(myAd.getIcon());

                                // Only that row is rebound, and the return skips the append below.
                                menuAdapter.notifyItemChanged(i);
                                return;
                            }
                        }

                        MenuMyAdItem menu = new MenuMyAdItem(myAd.getTitle(),myAd.getPkn(), myAd.getContent(),myAd.getIcon(),myAd.getBig_icon());
                        menuAdapter.addData(menu);
                        // With the six fixed rows in place, the new ad lands at index 6, which is
                        // size minus 1 after addData.
                        menuAdapter.notifyItemInserted(menuAdapter.getData().size()-1);
                    }
                };
            }
        }

        if (myAdsLoader != null) myAdsLoader.start();
    }

    /**
     * The loader is released and dropped, so the next start builds a fresh one.
     */
    private void releaseMyAdsLoader(){

        if (myAdsLoader != null){
            myAdsLoader.release();
            myAdsLoader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming starts the loader even with the drawer closed, and onPause releases it.
        startMyAdsLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseMyAdsLoader();
    }

    private BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is checked twice by view type and then by class; a null item matches none
            // of the three checks.
            MultiItemEntity item = menuAdapter.getItem(position);
            // 可开关的菜单项
            if (item != null && item.getItemType() == MenuRvAdapter.MenuItemType.TYPE_SELECTABLE) {
                MenuSelectableItem selectableItem = (MenuSelectableItem) item;
                // Switching a row off clears the flag whose key matches the row's icon, then marks
                // the row off and redraws the list.
                if (selectableItem.isChoice()) {
                    if (selectableItem.getImgId() == R.drawable.icon_switch) {
                        PreferencesHelper.putBoolean(getContext(), "menu_color_phone_enable", false);
                    }
                    if(selectableItem.getImgId() == R.drawable.icon_led_flash)
                    {
                        PreferencesHelper.putBoolean(getContext(), "menu_led_flash", false);

                    }

                    // getItems builds no row with ic_call_assistant.
                    if(selectableItem.getImgId() == R.drawable.ic_call_assistant)
                    {
                        PreferencesHelper.putBoolean(getContext(),"call_assistant", false);
                    }
                    selectableItem.setChoice(false);
                    menuAdapter.notifyDataSetChanged();
                } else {

                    if (selectableItem.getImgId() == R.drawable.icon_switch) {
                        PreferencesHelper.putBoolean(getContext(), "menu_color_phone_enable", true);
                    }
                    if(selectableItem.getImgId() == R.drawable.icon_led_flash)
                    {
                        // Below Android 6.0 permissions are granted at install, so the flash runs
                        // at once.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            int checkResult = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA);
                            if(checkResult != PackageManager.PERMISSION_GRANTED){
                                // The return comes before setChoice, so the row stays off; onEvent
                                // turns it on once the grant is reported. Request code 1111 goes
                                // to the activity's permission callback.
                                ActivityCompat.requestPermissions(mainActivity,new String[]{Manifest.permission.CAMERA},1111);
                                return;
                            }
                        }
                        // The demonstration flash fires before the flag is stored.
                        FlashUtil.getInstance().demonstrateFlash();
                        PreferencesHelper.putBoolean(getContext(), "menu_led_flash", true);

                    }

                    if(selectableItem.getImgId() == R.drawable.ic_call_assistant)
                    {
                        PreferencesHelper.putBoolean(getContext(),"call_assistant", true);
                    }

                    selectableItem.setChoice(true);
                    menuAdapter.notifyDataSetChanged();
                }
            }
            // 普通菜单项
            if (item != null && item.getItemType() == MenuRvAdapter.MenuItemType.TYPE_NO_CHOICE) {
                MenuItem menuItem = (MenuItem) item;
                // Entries are told apart by icon id, and an icon with no case does nothing.
                switch (menuItem.getImgId()) {
                    case R.drawable.icon_about:
                        try{
                            Intent i = new Intent(getActivity(), TermsActivity.class);
                            // The "u" and "p" flags pick what TermsActivity shows, depending
                            // on which entry was tapped.
                            i.putExtra("flag","u");
                            startActivity(i);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case R.drawable.icon_fankui:
                        // Both buttons have empty handlers, so either one just closes the dialog.
                        AlertDialog.Builder myDialog =
                                new AlertDialog.Builder(getActivity());
                        myDialog.setTitle("\u8054\u7cfb\u6211\u4eec");
                        myDialog.setMessage("\u6211\u4eec\u7684\u5b98\u65b9\u90ae\u7bb1\u662f\uff1acontact@mail.example\uff0c\u5728\u4f7f\u7528\u8f6f\u4ef6\u8fc7\u7a0b\u4e2d\u9047\u5230\u4efb\u4f55\u95ee\u9898\u90fd\u53ef\u4ee5\u968f\u65f6\u4e0e\u6211\u4eec\u53d6\u5f97\u8054\u7cfb~");
                        myDialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        myDialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        myDialog.create().show();

                        break;
                    case R.drawable.icon_terms:
                        try{
                            Intent i = new Intent(getActivity(), TermsActivity.class);
                            i.putExtra("flag","p");
                            startActivity(i);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case R.drawable.icon_setting:
                        Intent intent2=new Intent(getActivity(), SettingActivity.class);
                        startActivity(intent2);
                        break;
                }
            }

            //我的广告项目的处理


            if(item instanceof MenuMyAdItem){
                MenuMyAdItem menuMyAdItem = (MenuMyAdItem) item;

                // Passes the application context and the row's pkn.
                MyAdsLoader.clickMyAd(mainActivity.getApplicationContext(), menuMyAdItem.getPkn());

            }
        }
    };

    /**
     * Delivered on the main thread, which the adapter update below needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionApplyEvent event){
        if(event.isAuth){
            String[] userPer = event.pers;
            // Only a granted CAMERA entry acts, and each such entry in pers repeats the work. The
            // flag is stored before getItems runs, so the rebuilt LED row reads as on. The rebuilt
            // list holds only the six fixed rows, so a shown ad row is gone until onLoadMyAd adds
            // one again.
            for(String s : userPer){
                if(TextUtils.equals(s,Manifest.permission.CAMERA)){
                    PreferencesHelper.putBoolean(getContext(),"menu_led_flash",true);
                    menuAdapter.replaceData(getItems());
                    FlashUtil.getInstance().demonstrateFlash();
                }
            }
        }
    }
}
