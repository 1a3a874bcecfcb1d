/*
 * Posts signed forms straight to the API with HttpURLConnection and reads the JSON "code". An
 * intact signed login must give 0. Changing a value or adding a field after signing must give 99,
 * which shows the sig covers every field. A feedback holding non-ASCII text, '&' and '=' must also
 * pass.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The server takes a request only with the sig ApiManager.encryptParams makes over all its fields. */
public class SignatureTest extends AppTest {

    @Test
    public void signedRequestsAreAcceptedAndChangedOnesRefused() throws Exception {
        Map<String, String> login = new HashMap<>();
        login.put("phone", PARTNER_PHONE);
        login.put("password", PASSWORD);
        // The return value is ignored here, so encryptParams must put the sig into this same map
        // for the first post to succeed.
        ApiManager.encryptParams(login);
        assertEquals(0, post(ApiManager.LOGIN, login));

        login.put("password", "654321");
        assertEquals(99, post(ApiManager.LOGIN, login));

        login.put("password", PASSWORD);
        // The password is restored but an unsigned field is added, and the request must still be
        // refused.
        login.put("flag", "1");
        assertEquals(99, post(ApiManager.LOGIN, login));

        // values with non-ASCII text, '&' and '=' are signed as the server decodes them
        Map<String, String> feedback = new HashMap<>();
        feedback.put("customer_id", "2");
        feedback.put("feedback", "很好用&a=b 的应用");
        assertEquals(0, post(ApiManager.UPDATE_FEEDBACK, ApiManager.encryptParams(feedback)));
    }

    private static int post(String action, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Fields go out in HashMap order. URLEncoder keeps any '&' or '=' inside a value from
            // splitting the form.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiManager.URL + action).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = connection.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an error status, so a failing server fails the test
        // instead of yielding a code.
        byte[] body = connection.getInputStream().readAllBytes();
        return new JSONObject(new String(body, StandardCharsets.UTF_8)).getInt("code");
    }
}
