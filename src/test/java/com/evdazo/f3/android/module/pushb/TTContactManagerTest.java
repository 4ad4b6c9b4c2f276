/*
 * Checks that message senders' numbers are shown as the names saved in the phone's contacts. A
 * small ContentProvider registered under the contacts authority answers the contact queries, and
 * starting PushService loads them into TTContactManager's static contactTable. The test then
 * resolves numbers directly and reads the sender label on an inbox row.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.PushService;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TTContactManagerTest extends PushbTestBase {

    /** The phone's contacts: 张三 with one mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries on paths under /contacts get the single contact with id 1, and every other
            // query is answered as a phone-number lookup.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
                c.addRow(new Object[] {1, "张三"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "data1"});
            // Only contact id 1, passed as the first selection argument, has a number; other ids
            // get an empty cursor.
            if ("1".equals(args[0])) {
                // The number carries a country prefix and dashes, yet the test expects it to match
                // the bare eleven-digit number.
                c.addRow(new Object[] {1, "+86-139-0000-1111"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The test does not use writes or type lookups, so these do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void numbersShowAsTheNamesInThePhonesContacts() {
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        // Clearing the static table makes the service load the contacts again instead of reusing a
        // table from an earlier test.
        TTContactManager.contactTable = null;

        Robolectric.buildService(PushService.class).create();
        assertTrue(Host.waitFor(() -> TTContactManager.contactTable != null && !TTContactManager.contactTable.isEmpty(), 10000));

        // Each comma-separated number is replaced by its contact's name where one matches, and
        // kept as it is otherwise.
        assertEquals("张三,13800000000", TTContactManager.getContactNamesFromMsisdns("13900001111,13800000000"));
        // An empty number gives the default sender name F3用户.
        assertEquals("F3用户", TTContactManager.getContactNameFromMsisdn(""));
        TTMessage m = new TTMessage();
        m.setReceived(true);
        m.setFromUserId("13900001111");
        m.setSubject("你好");
        m.setStatus(90);
        m.setTime(System.currentTimeMillis());
        TTMsgManager.saveMessage(app, m);
        InboxListUI list = Robolectric.buildActivity(InboxListUI.class, new Intent(app, InboxListUI.class)).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // Child 0 is the list's header, so the message's row is child 1.
        assertTrue(Host.waitFor(() -> rows.getChildCount() > 1, 5000));
        assertEquals("来自：张三", ((TextView) rows.getChildAt(1).findViewById(R.id.msg_adapter_user_name)).getText().toString());
    }
}
