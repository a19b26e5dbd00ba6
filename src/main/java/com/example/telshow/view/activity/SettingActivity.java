/*
 * Shows the settings screen as a RecyclerView list with one switch-style entry, the call
 * assistant. Its on/off state is kept in preferences under "call_assistant" and defaults to on.
 * getInfos builds the rows from the stored values, and the item click listener flips the tapped
 * row, writes the new value back and redraws that row.
 */
package com.example.telshow.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.R;
import com.example.telshow.bean.SettingInfo;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.view.adapter.SettingRvAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity{

    ImageView ivBack;
    RecyclerView settingRv;
    private SettingRvAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ivBack = findViewById(R.id.iv_back);
        settingRv = findViewById(R.id.setting_rv);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The click listener field is initialised with the instance, before onCreate runs, so it
        // is ready to attach here.
        settingAdapter = new SettingRvAdapter(R.layout.item_rv_setting,getInfos());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        settingRv.setLayoutManager(linearLayoutManager);
        settingAdapter.setOnItemClickListener(onItemClickListener);
        settingRv.setAdapter(settingAdapter);
    }

    public List<SettingInfo> getInfos(){
        List<SettingInfo> list = new ArrayList<>();
        // A missing key reads as true, so the assistant counts as enabled until the user turns it
        // off.
        boolean assistant = PreferencesHelper.getBoolean(this,"call_assistant",true);
        list.add(new SettingInfo(R.string.call_assistant,R.string.call_assistant_content,assistant));
        return list;
    }

    private BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            SettingInfo info = settingAdapter.getItem(position);
            // Rows are matched by their title resource, so only the call assistant row reacts to
            // taps.
            if (info.getTitleResId() == R.string.call_assistant){
                //来电助手
                boolean assistant = info.isChoice();
                if (assistant){
                    assistant = false;
                    info.setChoice(assistant);
                }else{
                    assistant = true;
                    info.setChoice(assistant);
                }
                // The value is saved before the row is redrawn, so preferences and the screen
                // agree; a row showing on becomes off in both.
                PreferencesHelper.putBoolean(SettingActivity.this,"call_assistant",info.isChoice());
                settingAdapter.notifyItemChanged(position);
            }
        }
    };
}
