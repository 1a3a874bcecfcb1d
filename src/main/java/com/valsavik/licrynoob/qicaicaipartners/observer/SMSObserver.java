/*
 * Watches for SMS content changes and pulls a six-digit code from the newest inbox message. Each
 * onChange queries only the body column, sorted by date descending, reads the first row and passes
 * the first standalone six-digit run to the listener. Nothing is reported when the read permission
 * is missing, the query returns null, the inbox is empty or no code matches.
 */
package com.valsavik.licrynoob.qicaicaipartners.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSObserver extends ContentObserver {

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * The lookarounds reject a digit on either side. So in "code 123456." the run 123456 matches,
     * while a seven-digit run such as 1234567 yields nothing.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private Context mContext;
    private SMSListener mSMSListener;

    public SMSObserver(Context context, Handler handler, SMSListener listener) {
        super(handler);
        mContext = context;
        mSMSListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX, new String[]{"body"}, null, null, "date desc");
        } catch (SecurityException e) {
            // READ_SMS not granted: the provider does not answer
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String body = cursor.getString(0);
                Matcher matcher = CODE_PATTERN.matcher(body == null ? "" : body);
                if (matcher.find()) {
                    mSMSListener.onResult(matcher.group());
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if the listener throws.
            cursor.close();
        }
    }

    public interface SMSListener {
        void onResult(String code);
    }
}
