/*
 * Builds the contact list from ContactsUtil in one adapter, attaches a click handler that returns
 * the picked contact, then, when a theme was passed in, gives the adapter the contacts that
 * already use it. A missing "theme" extra still leaves a full, selectable list.
 */
package com.example.telshow.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.R;
import com.example.telshow.bean.ContactItem;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.entity.ThemeEntity;
import com.example.telshow.util.ContactsUtil;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.example.telshow.view.adapter.ContactAdapter;

/**
 * Picks the contact that the theme in "theme" is given to: a tapped contact row goes back to the
 * caller (PreviewActivity, request 1111) as "contact" with RESULT_OK.
 */
public class ContactsActivity extends BaseActivity {

    /**
     * A field so the click listener and the later setThemeEntity call use the same adapter.
     */
    private ContactAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView contactsRv = findViewById(R.id.contacts_rv);
        contactsRv.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter = new ContactAdapter();
        // The list mixes group headers and contact rows in the order ContactsUtil returns them;
        // positions in the click handler refer to this list.
        contactAdapter.replaceData(ContactsUtil.getContactMultiItemEntityList(this));
        contactAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Group headers (type 1) are not contacts and do nothing.
                MultiItemEntity item = contactAdapter.getItem(position);
                if (item instanceof ContactItem) {
                    // Passing the Contact works because it is Serializable; the caller receives it
                    // under "contact".
                    setResult(RESULT_OK, new Intent().putExtra("contact", ((ContactItem) item).getContact()));
                    finish();
                }
            }
        });
        contactsRv.setAdapter(contactAdapter);

        // Contacts that already have this theme show its title as their hint.
        ThemeData.Theme theme = (ThemeData.Theme) getIntent().getSerializableExtra("theme");
        // Without a theme no ThemeEntity is set, so the adapter gets no list of contacts already
        // using a theme.
        if (theme != null) {
            ThemeEntity themeEntity = new ThemeEntity();
            themeEntity.setName(theme.getTitle());
            // A contact's Keyword holds the md5 of a theme's video, so matching it selects the
            // contacts already set to this theme.
            themeEntity.setContactsEntityList(GreenDaoUtil.getInstance(getApplicationContext()).getDaoSession()
                    .getContactsEntityDao().queryBuilder()
                    .where(ContactsEntityDao.Properties.Keyword.eq(Md5Util.md5(theme.getVideo()))).list());
            contactAdapter.setThemeEntity(themeEntity);
        }
    }
}
