package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.hyphenate.chat.EMClient;
import com.sun.net.httpserver.HttpServer;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in, started on a free port and reached
 * through the proxy setting, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String PARTNER_PHONE = "13800000002";
    public static final String STAFF_PHONE = "13800000003";
    public static final String PASSWORD = "123456";

    protected ApiServer mServer;
    private HttpServer mFailingServer;

    @Before
    public void startServer() throws Exception {
        mServer = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        AccountManager.sUserBean = null;
        EMClient.getInstance().logout(true);
    }

    /** Drops the requests still on their way and the progress dialog they hold open, both of which outlive a test. */
    @After
    public void stopServer() {
        ApiManager.sRequestQueue.cancelAll(request -> true);
        DialogUtil.hideProgress();
        mServer.stop();
        if (mFailingServer != null) {
            mFailingServer.stop(0);
        }
    }

    /** From now on the API answers every request with this body, as a failing server does, until {@link #useStandIn()}. */
    protected void answerEveryRequest(String body) throws IOException {
        mFailingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFailingServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mFailingServer.start();
        System.setProperty("http.proxyPort", String.valueOf(mFailingServer.getAddress().getPort()));
    }

    protected void useStandIn() {
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        mFailingServer.stop(0);
    }

    /** Refreshes the list while the API fails: the list view must learn of the rows its adapter dropped. */
    protected void refreshFails(PullLayout pull, ListView list) throws Exception {
        answerEveryRequest("{\"code\":1}");
        refresh(pull);
        waitUntil(() -> !pull.isRefreshing());
        assertEquals(list.getAdapter().getCount(), list.getCount());
        useStandIn();
    }

    /** Loads the next page while the API fails, then again once it answers: both loads ask for page 2. */
    protected void loadFailsThenRetries(PullLayout pull, ListView list, String action) throws Exception {
        int last = list.getAdapter().getCount() - 1;
        list.setSelection(last);
        waitUntil(() -> list.getLastVisiblePosition() == last);
        answerEveryRequest("{\"code\":1}");
        List<String> failed = loadMore(pull, list).values(action, "page");
        useStandIn();
        assertEquals(failed, loadMore(pull, list).values(action, "page"));
        assertEquals(Arrays.asList("2"), failed);
    }

    /** Pulls up at the end of the list and waits for the next page; returns what that load sent. */
    protected static Sent loadMore(PullLayout pull, ListView list) {
        Sent sent = record();
        NotificationTest.pullUp(pull);
        waitUntil(() -> sent.mOpen.get() == 0 && list.getFooterViewsCount() == 0);
        return sent;
    }

    /** Ends a pull down as the gesture does: the spinner shows and the layout's refresh listener runs. */
    protected static void refresh(PullLayout pull) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    /** Records the requests the app queues from now on. */
    protected static Sent record() {
        Sent sent = new Sent();
        ApiManager.sRequestQueue.addRequestEventListener(sent);
        return sent;
    }

    protected static class Sent implements RequestQueue.RequestEventListener {
        /** Each queued request's parameters, with its action under "a". */
        private final List<Map<String, String>> mParams = new ArrayList<>();
        /** The requests queued and not yet answered or dropped. */
        final AtomicInteger mOpen = new AtomicInteger();

        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                mOpen.incrementAndGet();
                Map<String, String> params = new HashMap<>();
                params.put("a", request.getUrl().substring(request.getUrl().lastIndexOf("a=") + 2));
                try {
                    for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
                        int i = pair.indexOf('=');
                        params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                    }
                } catch (AuthFailureError e) {
                    throw new AssertionError(e);
                }
                mParams.add(params);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                mOpen.decrementAndGet();
            }
        }

        /** The values of that parameter in the requests for that action, in their order. */
        List<String> values(String action, String key) {
            List<String> values = new ArrayList<>();
            for (Map<String, String> params : mParams) {
                if (action.equals(params.get("a"))) {
                    values.add(params.get(key));
                }
            }
            return values;
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Creates the activity an intent of the app names, as the host would. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the condition holds, for at most about ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity that {@code from} (or the application) starts next, and creates it. */
    protected static Activity next(Activity from) throws ClassNotFoundException {
        return launch(waitForStart(from));
    }

    /** Waits for the intent that {@code from} (or the application) starts next. */
    protected static Intent waitForStart(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = startedIntent(from)) != null);
        return started[0];
    }

    protected static Intent startedIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of one view of each row the list's adapter holds. */
    protected static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Runs the action that asks for a verification code and returns the code the server then prints for the phone. */
    protected static String sentCode(String phone, Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
            waitForToast("验证码发送成功");
        } finally {
            System.setOut(out);
        }
        Matcher matcher = Pattern.compile(phone + " (\\d{6})").matcher(bytes.toString(StandardCharsets.UTF_8));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /** Logs in through LoginActivity as a user does and returns the MainActivity it opens. */
    protected static MainActivity login(String phone, String password) throws ClassNotFoundException {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, phone, password);
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());
        return (MainActivity) main;
    }

    /** Types the phone and password into the login form and taps login. */
    protected static void submitLogin(Activity login, String phone, String password) {
        type(login, R.id.et_activity_login_phone, phone);
        type(login, R.id.et_activity_login_password, password);
        click(login, R.id.tv_activity_login_login);
    }
}
