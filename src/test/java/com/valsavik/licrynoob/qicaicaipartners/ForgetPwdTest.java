/*
 * Recovers the staff user's password. A ten-digit phone is refused, a valid one gets a code, and
 * the form picks that code up from an SMS written to a test content provider registered under the
 * sms authority. Setting a new password then closes the form and lets the user log in with it. The
 * provider keeps message bodies newest first and notifies observers on each insert, which is how
 * the form notices the new message.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.ForgetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPwdTest extends AppTest {

    @Test
    public void codeFromSmsFillsTheFieldAndTheNewPasswordLogsIn() throws Exception {
        // Both the permission and the provider are set up before the login screen opens, so they
        // are in place when the recovery form starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_activity_login_forget);
        Activity forget = next(login);
        assertEquals(ForgetPwdActivity.class, forget.getClass());

        type(forget, R.id.et_activity_forget_pwd_phone, "1380000000");
        click(forget, R.id.tv_activity_forget_pwd_send_code);
        waitForToast("请输入正确的手机号");

        type(forget, R.id.et_activity_forget_pwd_phone, STAFF_PHONE);
        String code = sentCode(STAFF_PHONE, () -> click(forget, R.id.tv_activity_forget_pwd_send_code));
        // The body also holds other digits, such as the date, so a filled field proves that the
        // code was picked out of the text.
        forget.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms("【合伙人】您于12月17日申请找回密码，验证码：" + code + "，5分钟内有效"));
        waitUntil(() -> code.equals(text(forget, R.id.et_activity_forget_pwd_code)));

        type(forget, R.id.et_activity_forget_pwd_pwd, "abc123");
        click(forget, R.id.tv_activity_forget_pwd_complete);
        waitForToast("找回密码成功");
        assertTrue(forget.isFinishing());
        login(STAFF_PHONE, "abc123");
    }

    private static ContentValues sms(String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        return values;
    }

    /** The phone's SMS store: rows newest first, observers told of each insert. */
    public static class SmsProvider extends ContentProvider {
        private final List<String> mBodies = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the uri, projection, selection and sort order: every stored body comes back
            // in one body column, newest first.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            for (String body : mBodies) {
                cursor.addRow(new Object[]{body});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Adding at index 0 keeps the newest message first.
            mBodies.add(0, values.getAsString("body"));
            // Without this notification, an observer watching the inbox would not learn of the
            // message.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
