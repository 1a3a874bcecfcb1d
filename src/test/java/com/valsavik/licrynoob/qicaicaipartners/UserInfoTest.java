/*
 * Exercises the profile screen reached from the user tab: renaming through an input dialog,
 * choosing a sex from a list dialog, and picking an avatar in the gallery. The main screen must
 * then show the new name and picture once it receives the profile's result. Avatars are checked by
 * colour: a yellow PNG is written to the public pictures folder and picked in the gallery, and the
 * centre pixel of the image views is sampled until it reads yellow. NATIVE graphics mode makes
 * Robolectric hold real pixels, which that sampling needs. The third test checks that an avatar
 * upload still updates the account after the screen is gone.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.finalteam.rxgalleryfinal.ui.GalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends AppTest {

    @Test
    public void userInfoChangesNicknameSexAndAvatar() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        Intent infoIntent = openUserInfo(main);
        Activity info = launch(infoIntent);
        assertEquals("李明", text(info, R.id.tv_activity_user_info_name));
        assertEquals("男", text(info, R.id.tv_activity_user_info_sex));

        // An empty name must be refused with the blank-nickname toast before the valid rename is
        // tried.
        rename(info, "");
        waitForToast("昵称不能为空");
        rename(info, "李小明");
        waitForToast("更新成功");
        // The new name must show on the profile screen itself once the update succeeds.
        assertEquals("李小明", text(info, R.id.tv_activity_user_info_name));

        click(info, R.id.ll_activity_user_info_sex);
        ListView sexes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the second entry of the sex list dialog, which must set the female label.
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        waitUntil(() -> "女".equals(text(info, R.id.tv_activity_user_info_sex)));

        pickYellowPicture(info);
        ImageView avatar = info.findViewById(R.id.iv_activity_user_info_avatar);
        waitUntil(() -> isYellow(centre(avatar)));

        // Back must finish the profile with a result. The test then hands that result to the main
        // screen, since Robolectric does not deliver it.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(info.isFinishing());
        shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The user tab must then show both the new name and the yellow avatar.
        waitUntil(() -> "李小明".equals(text(main, R.id.tv_fragment_user_name))
                && isYellow(centre(main.findViewById(R.id.iv_fragment_user_avatar))));
    }

    @Test
    public void nicknameMustNotBeBlankOrAnotherAccountsName() throws Exception {
        Activity info = launch(openUserInfo(login(PARTNER_PHONE, PASSWORD)));
        // Whitespace alone counts as blank.
        rename(info, "   ");
        waitForToast("昵称不能为空");
        // Another account's nickname must be refused as a duplicate, leaving the shown name
        // unchanged.
        rename(info, "王建国");
        waitForToast("昵称重复");
        assertEquals("李明", text(info, R.id.tv_activity_user_info_name));
    }

    @Test
    public void avatarAnsweredAfterLeavingIsKept() throws Exception {
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                openUserInfo(login(PARTNER_PHONE, PASSWORD))).setup();
        // Kept to show that the upload changes the account's avatar even though the screen is
        // destroyed before the answer arrives.
        String before = AccountManager.sUserBean.getAvatar();
        pickYellowPicture(controller.get());
        controller.get().finish();
        controller.pause().stop().destroy();
        waitUntil(() -> !before.equals(AccountManager.sUserBean.getAvatar()));
    }

    /** Picks a yellow picture as the new avatar through the gallery, which sends it at once. */
    private static void pickYellowPicture(Activity info) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs makes sure the public pictures folder exists before the PNG is written into it.
        pictures.mkdirs();
        Bitmap yellow = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "yellow.png"))) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.ll_activity_user_info_avatar);
        Activity gallery = next(info);
        assertEquals(GalleryActivity.class, gallery.getClass());
        GridView grid = findGrid(gallery);
        // The gallery must list exactly one picture, the PNG just written, so the click below
        // picks it.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    private static Intent openUserInfo(MainActivity main) {
        click(main, R.id.ni_user);
        // Waits for the name, so the account is loaded before the profile is opened.
        waitUntil(() -> "李明".equals(text(main, R.id.tv_fragment_user_name)));
        click(main, R.id.fl_fragment_user_container);
        // Robolectric only records the intent main started; the caller launches it itself.
        Intent intent = startedIntent(main);
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void rename(Activity info, String name) {
        click(info, R.id.ll_activity_user_info_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText(name);
        // performClick returns true only if a click listener ran, so this fails when the positive
        // button has no handler.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    private static GridView findGrid(Activity gallery) {
        ViewGroup root = gallery.findViewById(android.R.id.content);
        // Relies on the gallery layout: the grid is the first child of the first child of the
        // content view.
        return (GridView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** The colour at the centre of what the image view shows, 0 when it shows nothing. */
    private static int centre(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A drawable without a size reports -1 here, as a ColorDrawable does. 0 is never yellow,
        // so an empty view keeps the caller polling.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        // A 40 by 40 picture is sampled at pixel (20, 20).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean isYellow(int color) {
        // Pure yellow is 255, 255, 0. The margins also accept a picture slightly shifted by
        // re-encoding or scaling.
        return Color.red(color) > 230 && Color.green(color) > 230 && Color.blue(color) < 30;
    }
}
