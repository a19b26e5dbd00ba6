package com.example.telshow.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.R;
import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ContactGroup;
import com.example.telshow.bean.ContactGroupItem;
import com.example.telshow.bean.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {

    /**
     * Emits entries in group order, each header followed by its contacts. Groups A with two
     * contacts and B with one give five entries: header A, two contacts, header B, one contact.
     */
    public static List<MultiItemEntity> getContactMultiItemEntityList(Context context) {
        List<ContactGroup> mContactGroupList = getContactGroupList(context);
        List<MultiItemEntity> list = new ArrayList<>();
        for (int i = 0; i < mContactGroupList.size(); i++) {
            ContactGroup temp = mContactGroupList.get(i);
            list.add(new ContactGroupItem(temp.getInitial()));
            for (int j = 0; j < temp.getContacts().size(); j++) {
                list.add(new ContactItem(temp.getContacts().get(j)));
            }
        }
        return list;
    }

    /**
     * 获取联系人列表(已分组)
     */
    public static List<ContactGroup> getContactGroupList(Context context) {
        // If the query throws or the cursor is null, the exception is only logged and an empty
        // list is returned.
        List<ContactGroup> contactGroupList = new ArrayList<>();
        List<Contact> data = new ArrayList<>();
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // 查询数据库的顺序
            String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
            // 查询联系人
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{
                            ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.SORT_KEY_PRIMARY,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, sortOrder);// 排序

            if (cursor != null) {
                List<String> name = new ArrayList<>();
                while (cursor.moveToNext()) {

                    String name1 = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));


                    // Keeps one entry per distinct display name. A person with several numbers
                    // yields several phone rows with the same name, and only the first is kept;
                    // different people sharing a name are also merged this way.
                    boolean breakloop = false;//判断姓名是否重复
                    if (name.contains(name1)) {
                        breakloop = true;
                    } else {
                        name.add(name1);
                    }
                    if (!breakloop) {
                        data.add(new Contact(name1));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < data.size(); i++) {
            Contact contact = data.get(i);
            String initial;
            // The group key is the first pinyin character, as-is, when it is an ASCII letter.
            // Anything else, including an empty pinyin name, goes to "#". "Zhang" gives "Z"; a
            // name starting with a digit gives "#".
            if (contact.getPinYinName().length() > 0) {
                char initialChar = contact.getPinYinName().charAt(0);
                if ((initialChar >= 'a' && initialChar <= 'z') || (initialChar >= 'A' && initialChar <= 'Z')) {
                    initial = contact.getPinYinName().substring(0, 1);
                } else {
                    initial = "#";
                }
            } else {
                initial = "#";
            }
            // 分组
            boolean newInitial = true;
            // Linear search over the existing groups. Groups appear in the order their first
            // contact is met, which follows the query's sort-key order.
            for (int j = 0; j < contactGroupList.size(); j++) {
                ContactGroup contactGroup = contactGroupList.get(j);
                if (TextUtils.equals(contactGroup.getInitial(), initial)) {
                    contactGroup.addContact(contact);
                    newInitial = false;
                    break;
                }
            }
            if (newInitial) {
                ContactGroup newContactGroup = new ContactGroup(initial);
                newContactGroup.addContact(contact);
                contactGroupList.add(newContactGroup);
            }
        }
        return contactGroupList;
    }

    /**
     * 根据电话号码 获取联系人姓名
     *
     * @param context
     * @param phoneNum
     */
    public static String getContactName(Context context, String phoneNum) {
        // An empty string, not null, is returned when no contact matches or the query fails.
        String contactName = ""; // 联系人姓名
        try {
            // Encoding keeps characters such as '+' or '#' in the number from changing the filter
            // URI's structure.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
            Cursor cursor = context.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // When several contacts share the number, only the first row is used.
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * 根据电话号码 获取联系人头像 若没有则获取默认的头像
     *
     * @param context
     * @param phoneNum
     * @return
     */
    public static Bitmap getContactAvatar(Context context, String phoneNum) {
        // 1.获取默认的头像
        Bitmap avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_portrait);
        // The default portrait is decoded before the try, so it is returned on every failure path;
        // it is replaced only when a contact id is found.
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
            // 通过phone.Number表 查询 phone.ContactId
            Cursor cursor = context.getContentResolver().query(contactUri
                    , new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}
                    , null
                    , null
                    , null);
            if (cursor != null) {
                // The inner finally closes the cursor even if reading the id or loading the
                // picture throws.
                try {
                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        avatar = getAvatarPicture(context, contactId);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatar;
    }

    /**
     * 根据联系人contact_id 通过 data 表查询 获取头像
     * 如果没获取到头像则返回默认头像
     *
     * @param context
     * @param contactId
     * @return
     */
    private static Bitmap getAvatarPicture(Context context, String contactId) {
        // Starts as an empty array so that a missing photo row and a null blob both fall through
        // to the default portrait.
        byte[] data = new byte[0];
        // Selects the contact's data row with the photo mimetype; that row keeps its image bytes
        // in the data15 column.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.android.contacts/data"),
                null,
                "contact_id = ? AND " + "mimetype =" + "'vnd.android.cursor.item/photo'",
                new String[]{contactId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // 查询二进制数据
            data = cursor.getBlob(cursor.getColumnIndex("data15"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Non-empty bytes are decoded as the avatar; otherwise the default portrait is decoded
        // again.
        if (data != null && data.length != 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_portrait);
        }

    }

}
