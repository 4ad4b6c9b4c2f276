/*
 * Drives the join screen against the stub social backend. It logs in one user and seeds circles of
 * four kinds: a default one, an open one, a reviewed one and one that refused this user. It
 * reaches the join screen through the extra row on the circle list, then checks each kind of join
 * in two places: the membership status stored in the stub and the rows the list shows. The last
 * step goes through the user card and passes the card's result back to the join screen by hand.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YYCircleAddMoreCircleTest extends SnsTestBase {

    @Test
    public void discoversCirclesAndJoinsThemOpenUnderReviewAgainAfterRefusalAndAfterTheCard() {
        SnsArea.User me = login("周五");
        // Seeded with flags true,false, unlike the reviewed circles (false,true); the join screen
        // is expected never to list it, as the assertNull below checks.
        sns().addCircle("全员圈五", "所有人", true, false);
        SnsArea.Circle open = circle("徒步圈五");
        SnsArea.Circle audited = sns().addCircle("书法圈五", "写字", false, true);
        SnsArea.Circle refused = sns().addCircle("棋社五", "下棋", false, true);
        SnsArea.Circle tea = circle("茶艺圈五");
        // Stores a refusal for this user with a remark; the dialog later shows that remark after a
        // fixed label prefix.
        sns().setStatus(refused.cid, me.uid, SnsArea.REFUSED, "资料不全");

        YYCircleListUI circles = open(YYCircleListUI.class, circleEntry(45));
        waitForRow(listOf(circles), "加入更多圈子").performClick();
        YYCircleAddMoreCircle ui = open(YYCircleAddMoreCircle.class, nextStartedActivity());
        ListView list = listOf(ui);
        // Waiting for a row that must be present makes sure the list has loaded before the absence
        // check, which would otherwise pass on an empty list.
        waitForRow(list, "茶艺圈五");
        assertNull(rowWithText(list, "全员圈五"));

        // an open circle: joined at once, it leaves this list
        waitForRow(list, "徒步圈五").findViewById(R.id.addCircle).performClick();
        waitForToast("加入成功");
        assertEquals(SnsArea.JOINED, sns().status(open.cid, me.uid));
        waitUntil("it left the list", () -> rowWithText(list, "徒步圈五") == null);

        // a circle that reviews its members
        waitForRow(list, "书法圈五").findViewById(R.id.addCircle).performClick();
        waitForToast("申请已提交，请等待审核");
        assertEquals(SnsArea.REVIEW, sns().status(audited.cid, me.uid));
        // Both lookups must return the same row view, so the review label sits on this circle's
        // row and not elsewhere in the list.
        waitUntil("under review", () -> rowWithText(list, "审核中") != null && rowWithText(list, "审核中") == rowWithText(list, "书法圈五"));

        // refused before: the remark is shown, and confirming applies again
        waitForRow(list, "棋社五").findViewById(R.id.btn_book).performClick();
        waitUntil("the refusal dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("审核意见：资料不全", ((TextView) dialog.findViewById(R.id.tv_auditRemark)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        waitUntil("applied again", () -> sns().status(refused.cid, me.uid) == SnsArea.REVIEW);

        // the user card, where the screen asks for it: saved, then the join goes on
        ui.getHandler().sendMessage(Message.obtain(null, YYCircleAddMoreCircle.MODULE_SNSB_JOINCIRCLE_RETURN_FROM_USERCARD, circleOf(tea)));
        Intent cardIntent = nextStartedActivity();
        assertTrue(cardIntent.getBooleanExtra("isFromCircle", false));
        YYUserCardUI card = open(YYUserCardUI.class, cardIntent);
        EditText name = (EditText) card.findViewById(R.id.et_name);
        waitUntil("the card loaded", () -> "周五".equals(name.getText().toString()));
        name.setText("周五五");
        card.findViewById(R.id.btn_top_right).performClick();
        waitUntil("the card saved", card::isFinishing);
        assertEquals("周五五", sns().users.get(me.uid).newUserName);
        // Robolectric does not carry a finished activity's result back to its caller, so the
        // card's result code and intent are handed to the join screen here; only then is the join
        // expected to complete.
        shadowOf(ui).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitUntil("joined after the card", () -> sns().status(tea.cid, me.uid) == SnsArea.JOINED);
    }
}
