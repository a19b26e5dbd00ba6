/*
 * Checks how ContactsUtil groups the contacts it reads from the fake contacts provider. Groups
 * must appear in the order their first member is read, keyed by the pinyin initial or "#", and a
 * contact must appear only once even if it has two numbers.
 */
package com.example.telshow.util;

import static org.junit.Assert.assertEquals;

import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ContactGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilTest {

    @Test
    public void groupsByPinyinInitialInFirstSeenOrderWithHashAndNoDuplicates() {
        FakeContactsProvider contacts = FakeContactsProvider.install();
        // Sort keys 1 to 6, not insertion order, fix the reading order: 李四, 123, 张三, 张伟, then the
        // repeat of 张三 and Ólafur. That is why L comes before # and Z.
        contacts.add(1, "张三", "3", "100", null);
        contacts.add(2, "李四", "1", "101", null);
        contacts.add(3, "123", "2", "102", null);
        contacts.add(4, "张伟", "4", "103", null);
        // Same contact id as the first row, with another number; the expected output lists 张三 only
        // once.
        contacts.add(1, "张三", "5", "104", null);
        contacts.add(5, "Ólafur", "6", "105", null);

        List<String> groups = new ArrayList<>();
        for (ContactGroup group : ContactsUtil.getContactGroupList(RuntimeEnvironment.getApplication())) {
            StringBuilder names = new StringBuilder(group.getInitial()).append(':');
            for (Contact contact : group.getContacts()) {
                names.append(contact.getName()).append(',');
            }
            groups.add(names.toString());
        }
        // Each group prints as initial, colon, then every name followed by a comma. Ólafur is
        // expected under # along with the digits.
        assertEquals("[L:李四,, #:123,Ólafur,, Z:张三,张伟,]", groups.toString());
    }
}
