/*
 * Tests UserInfoUI, the profile screen, against the stub user backend, through the helpers of
 * PcTestBase. Each test logs a stub user in, opens the profile with a plain intent and waits for
 * the loaded values to appear. It then checks both the shown rows and the fields of the
 * UserCentreArea.User record the server keeps. The edit helper plays the path a row edit takes:
 * UserInfoUI starts ChangeUserInfoUI, the new text is confirmed, and the edit screen's result is
 * handed back by hand. Avatar tests play the picker, camera and crop apps by answering each
 * started intent with receiveResult.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoUITest extends PcTestBase {

    private UserInfoUI openFromCentre() {
        return open(UserInfoUI.class, new Intent(app, UserInfoUI.class));
    }

    /** Edits one row the way UserInfoUI does: ChangeUserInfoUI with the shown text, its result handed back. */
    private ChangeUserInfoUI edit(UserInfoUI info, int row, String shown, String newText) {
        // The row click makes UserInfoUI start ChangeUserInfoUI, and next() captures that intent
        // so the same intent can later be matched by receiveResult.
        click(info, row);
        Intent toEdit = next(ChangeUserInfoUI.class);
        ChangeUserInfoUI edit = open(ChangeUserInfoUI.class, toEdit);
        // The edit box must open with the row's current value; passing "" checks that a field with
        // no value opens empty.
        assertEquals(shown, text(edit, R.id.updateEdt));
        type(edit, R.id.updateEdt, newText);
        click(edit, R.id.btn_top_right);
        // A refused edit leaves ChangeUserInfoUI open, so no result is handed back and the caller
        // can still check its toast and its isFinishing state.
        if (edit.isFinishing()) {
            // The two activities are built separately, so UserInfoUI only sees the edit's result
            // code and data through receiveResult.
            shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        return edit;
    }

    /** The profile loads; nickname, address (from 未填写), gender and birthday are each saved; Back tells the centre to reload. */
    @Test
    public void eachProfileFieldIsSaved() throws Exception {
        // The returned record is the stub's live copy, so setting name here is what the profile
        // loads, and later reads of user show what the server stored.
        UserCentreArea.User user = loggedIn("13900000601");
        user.name = "旧名";
        UserInfoUI info = openFromCentre();
        // The profile loads in the background, so editing before the old nickname shows could race
        // the load.
        waitUntil(() -> text(info, R.id.nickNameTv).equals("旧名"));

        edit(info, R.id.nickNameLayout, "旧名", "新名");
        waitUntil(() -> text(info, R.id.nickNameTv).equals("新名"));
        edit(info, R.id.addressLayout, "", "杭州西湖");
        // The address is checked in the stub's record, because the save is sent to the server
        // after the result returns.
        waitUntil(() -> "杭州西湖".equals(user.address));
        info.findViewById(R.id.genderBtn).performClick();
        // One click on the gender switch must reach the server as sex 1.
        waitUntil(() -> user.sex == 1);

        click(info, R.id.birthdayLayout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, which gives the shown "05-20" and
        // the date 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(info, R.id.birthdayTv).equals("05-20"));
        // The birthday is kept as epoch seconds: the parsed date's milliseconds in the JVM's
        // default time zone, divided by 1000.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-20").getTime() / 1000, user.birthday);

        // Back is sent as a key-down event; the result code it sets is what the centre reads.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    /** Refusals: ChangeUserInfoUI keeps an empty nickname; a gender update the server refuses sets the gender back once, sending nothing more; a refused address leaves the gender alone. */
    @Test
    public void refusedEditsChangeNothing() {
        loggedIn("13900000602").name = "有名";
        UserInfoUI info = openFromCentre();
        waitUntil(() -> text(info, R.id.nickNameTv).equals("有名"));
        // Two spaces must count as empty, so the edit screen shows a toast and stays open.
        ChangeUserInfoUI edit = edit(info, R.id.nickNameLayout, "有名", "  ");
        waitForToast("昵称不能为空");
        assertFalse(edit.isFinishing());

        // The stored user id is pointed at another id than the logged-in one, so the gender update
        // that follows is refused.
        prefs.setUserNewId("99990602");
        CompoundButton gender = (CompoundButton) info.findViewById(R.id.genderBtn);
        boolean before = gender.isChecked();
        gender.performClick();
        // The switch flips at once on the click and is set back when the refusal arrives, so the
        // test waits for the original state.
        waitUntil(() -> gender.isChecked() == before);
        // waitFor returning false after 1500 ms shows that the switch does not flip again, so
        // setting it back sends no new update.
        assertFalse(Host.waitFor(() -> gender.isChecked() != before, 1500));
        edit(info, R.id.addressLayout, "", "杭州");
        // The address edit is refused as well, and that refusal must not touch the gender switch.
        assertFalse(Host.waitFor(() -> gender.isChecked() != before, 1500));
    }

    /** The avatar: the gallery's picture goes to the crop app, its output is uploaded and saved as the icon; a camera shot is cropped too. */
    @Test
    public void avatarIsCroppedUploadedAndSaved() throws Exception {
        UserCentreArea.User user = loggedIn("13900000603");
        UserInfoUI info = openFromCentre();
        click(info, R.id.headPhotoLayout);
        // The photo dialog offers two choices: pick_photo starts the gallery and take_photo starts
        // the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo).performClick();
        Intent pick = nextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real PNG stands in for the gallery's file, so the crop intent can carry its URI and
        // later bytes can be compared.
        File picked = png(new File(Environment.getExternalStorageDirectory(), "DCIM/picked603.png"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop intent names its output file in EXTRA_OUTPUT; writing a PNG there plays the
        // crop app, which then returns OK with no data.
        File cropped = png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload runs in the background, and icon stays empty until it is saved.
        waitUntil(() -> !user.icon.isEmpty());
        // The saved icon is a URL; the picture id is the text after "id=", for example "...?id=p7"
        // gives "p7", and the stub must hold the cropped file's exact bytes under it.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()),
                users().pictures.get(user.icon.substring(user.icon.indexOf("id=") + 3)));

        click(info, R.id.headPhotoLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent capture = nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera answers with null data, so UserInfoUI has to crop the file it chose itself.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropShot = nextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropShot.getAction());
        // The shot file is named under TT_DOWNLOAD_ROOT with an IMG_ prefix.
        assertTrue(cropShot.getData().getPath().startsWith(Constants.TT_DOWNLOAD_ROOT + "IMG_"));
    }

    /**
     * Writes a 64×64 PNG whose colour comes from the file name's hash; OR-ing 0xFF000000 forces
     * the alpha byte to opaque, and different names usually give different bytes, so picked and
     * cropped files can be told apart.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(file.getName().hashCode() | 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
