/*
 * Tests a circle's members screen and the member card it opens: member rows, an avatar served from
 * the stub's file store, call and SMS intents, and search by name or number. The screen is opened
 * with the circle as a serializable extra. Selecting a row starts YYUserInfoUI, which is then
 * built from that intent so its fields and buttons can be checked.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class YYContactsListUITest extends SnsTestBase {

    /** As the circle list opens it. */
    private YYContactsListUI openMembers(SnsArea.Circle c) {
        // circleOf converts the stub circle into the object the screen reads from the circle
        // extra.
        Intent intent = new Intent().putExtra("circle", circleOf(c));
        intent.setClassName(RuntimeEnvironment.getApplication(), YYContactsListUI.class.getName());
        return open(YYContactsListUI.class, intent);
    }

    private static String text(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMembersAndShowsAMembersCardWithCallAndInvite() throws Exception {
        SnsArea.User me = login("冯九");
        SnsArea.User pub = sns().addUser("13700000901", "陈九");
        pub.company = "九号公司";
        File pic = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar9.jpg"));
        // Stores the picture's bytes under the avatar key so the stub can serve them when the
        // avatar is fetched.
        sns().files.put("avatar9.jpg", new SnsArea.StoredFile(Files.readAllBytes(pic.toPath()), "jpg", pub.uid));
        // The wait below passes only once the row's drawable reports an intrinsic width of 64,
        // i.e. the served picture was decoded.
        pub.newAvatar = "avatar9.jpg"; // on the card only
        SnsArea.Circle c = circle("篮球圈九", me, pub);

        YYContactsListUI ui = openMembers(c);
        ListView list = (ListView) ui.findViewById(R.id.list);
        waitUntil("the card's avatar", () -> rowWithText(list, "13700000901") != null && ((ImageView) rowWithText(list,
                "13700000901").findViewById(R.id.userlist_avatar)).getDrawable().getIntrinsicWidth() == 64);
        waitForRow(list, "冯九");
        // performItemClick needs the row view and its position, taken here as its index among the
        // list's child views.
        list.performItemClick(rowWithText(list, "陈九"), list.indexOfChild(rowWithText(list, "陈九")), 0);
        Intent cardIntent = nextStartedActivity();
        assertEquals(YYUserInfoUI.class.getName(), cardIntent.getComponent().getClassName());

        YYUserInfoUI card = open(YYUserInfoUI.class, cardIntent);
        assertEquals("陈九", text(card, R.id.tv_name));
        assertEquals("13700000901", text(card, R.id.tv_msisdn));
        assertEquals("九号公司", text(card, R.id.tv_company));
        assertTrue(card.findViewById(R.id.call_sms_layout).isShown());
        assertTrue(card.findViewById(R.id.btn_top_right).isShown()); // not using the client: invite
        card.findViewById(R.id.btn_call).performClick();
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13700000901"), dial.getData());
        card.findViewById(R.id.btn_top_right).performClick();
        Intent invite = nextStartedActivity();
        assertEquals(Uri.parse("smsto:13700000901"), invite.getData());
        // The invite text is the app's own string resource, carried as sms_body.
        assertEquals(card.getString(R.string.Setting_SMSRecommendMessage), invite.getStringExtra("sms_body"));
    }

    @Test
    public void searchFindsMembersByNameOrNumberAndOpensTheOneFound() {
        SnsArea.User me = login("Lucy十");
        SnsArea.User a = sns().addUser("13700001001", "褚十");
        SnsArea.User b = sns().addUser("13700001002", "卫十");
        // This member's number is not public, so the card opened below must hide the call and SMS
        // area.
        b.newIspublic = false;
        SnsArea.Circle c = circle("桥牌圈十", me, a, b);

        YYContactsListUI ui = openMembers(c);
        ListView list = (ListView) ui.findViewById(R.id.list);
        waitForRow(list, "卫十");
        AutoCompleteTextView search = (AutoCompleteTextView) ui.findViewById(R.id.searchtext);

        // Lower-case input finds a name stored with capitals, so matching ignores case.
        search.setText("lucy");
        waitUntil("found by name", () -> list.getCount() == 1 && rowWithText(list, "Lucy十") != null);
        // A lone dot matches nobody, so the search text is not treated as a pattern in which a dot
        // matches any character.
        search.setText(".");
        waitUntil("a dot is a dot", () -> list.getCount() == 0);
        // A fragment from the middle of a number is enough to find its member.
        search.setText("01002");
        waitUntil("found by number", () -> list.getCount() == 1 && rowWithText(list, "卫十") != null);
        list.performItemClick(rowWithText(list, "卫十"), 0, 0);
        YYUserInfoUI card = open(YYUserInfoUI.class, nextStartedActivity());
        assertEquals("卫十", text(card, R.id.tv_name));
        assertFalse(card.findViewById(R.id.call_sms_layout).isShown()); // keeps the number private
        search.setText("");
        // Clearing the search restores all three members.
        waitUntil("all again", () -> list.getCount() == 3);
    }
}
