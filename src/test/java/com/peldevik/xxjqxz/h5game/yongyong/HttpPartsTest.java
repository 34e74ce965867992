/*
 * Checks the app's HTTP helpers and the SDK's task classes against a local MockWebServer under
 * Robolectric. Each test queues canned responses on the server and fires a request through
 * HttpParam, RequestManager, an HttpTask subclass or an AsyncTask subclass. It then waits for the
 * callback and checks both what the callback received and what the server recorded. Recorder and
 * Finish hold callback results in volatile fields or a latch, so the test thread can poll or block
 * on them. The server is started before each test and shut down after it, and takeRequest hands
 * back requests in the order they arrived.
 */
package com.peldevik.xxjqxz.h5game.yongyong;

import static com.peldevik.xxjqxz.h5game.yongyong.AppFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.peldevik.xxjqxz.h5game.yongyong.http.HttpParam;
import com.peldevik.xxjqxz.h5game.yongyong.http.RequestManager;
import com.peldevik.xxjqxz.h5game.yongyong.module.Constants;
import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.AsyncTaskListener;
import com.privilin.lib.Utils.EStatus;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.lib.http.HttpTask;
import com.privilin.loginplugin.consts.ErrorCode;
import com.privilin.loginplugin.consts.ErrorMessage;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** HttpParam, RequestManager, the Privilin SDK's HttpTask and AsyncTask against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpPartsTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own server, port
     * and response queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void queryStringDropsNullValuesAndEncodesAtSigns() {
        HttpParam params = new HttpParam();
        params.addParam("name", "a b&c");
        params.addParam("mail", "x+y@z");
        // Both a real null and the literal text "null" are added, and the assertion below expects
        // both to be dropped.
        params.addParam("gone", null);
        params.addParam("nothing", "null");
        params.addHeader("h", "1");
        String query = params.getQueryString();
        // Four params go in and two must survive: the null value, the "null" text and the header
        // all stay out of the query.
        assertEquals(2, query.split("&").length);
        // Form encoding turns the space into "+" and "&" into %26; "+" and "@" on the next line
        // become %2B and %40.
        assertTrue(query, query.contains("name=a+b%26c"));
        assertTrue(query, query.contains("mail=x%2By%40z"));
    }

    /**
     * Holds the first success or failure and whether it was delivered on the main looper. The
     * fields are volatile because the polling lambda in waitFor may read them on a different
     * thread from the one that wrote them.
     */
    static class Recorder implements RequestManager.IHttpReqCallback<String> {
        volatile String ok, failed;
        volatile boolean onMain;

        @Override
        public void onHttpSuccess(String result) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            ok = result;
        }

        @Override
        public void onHttpFailure(String errorMsg) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            failed = errorMsg;
        }
    }

    /**
     * Each call makes a new Recorder, so an earlier result can't satisfy the wait. The wait ends
     * on either outcome, and the main-looper assertion then applies to both outcomes.
     */
    private Recorder get(MockResponse response) throws InterruptedException {
        server.enqueue(response);
        Recorder r = new Recorder();
        RequestManager.getAsync(server.url("/q?a=1").toString(), r);
        waitFor(() -> r.ok != null || r.failed != null);
        assertTrue(r.onMain);
        return r;
    }

    @Test
    public void getPassesBodyOnlyWhenCodeIsOne() throws Exception {
        // With "code":1, the whole response body is handed to onHttpSuccess unchanged.
        assertEquals("{\"code\":1,\"msg\":\"m\"}", get(new MockResponse().setBody("{\"code\":1,\"msg\":\"m\"}")).ok);
        // Only the first of the three requests is taken; the server keeps the others queued, and
        // nothing reads them.
        assertEquals("/q?a=1", server.takeRequest().getPath());
        // With any other code, the "msg" field goes to onHttpFailure and onHttpSuccess is not
        // called.
        Recorder refused = get(new MockResponse().setBody("{\"code\":2,\"msg\":\"refused\"}"));
        assertEquals("refused", refused.failed);
        assertNull(refused.ok);
        // A non-2xx status gives a fixed error text ending in the status code, and the body "oops"
        // is ignored.
        assertEquals("请求异常,code:500", get(new MockResponse().setResponseCode(500).setBody("oops")).failed);
    }

    @Test
    public void postSendsFormToBaseUrlPath() throws Exception {
        // postAsync resolves its relative path against this static field. "/api" joined with
        // "yysdk/bind" must give "/api/yysdk/bind", so a separator is added between them.
        Constants.BASE_URL = server.url("/api").toString();
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", "u 1");
        Recorder r = new Recorder();
        RequestManager.postAsync("yysdk/bind", form, r);
        waitFor(() -> r.ok != null);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/yysdk/bind", request.getPath());
        // Unlike HttpParam above and HttpTask below, this form encoding writes the space as %20,
        // not "+".
        assertEquals("uid=u%201", request.getBody().readUtf8());
    }

    @Test
    public void downloadWritesUrlsFileNameIntoFolder() throws Exception {
        server.enqueue(new MockResponse().setBody("zipdata"));
        // The test never creates "dl/pkg", so downloadAsync has to create the folder itself.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/pkg");
        Recorder r = new Recorder();
        RequestManager.downloadAsync(server.url("/pkg/a.zip").toString(), dir.getPath(), r);
        waitFor(() -> r.ok != null);
        // The file is named after the last URL segment, "a.zip", and the callback gets its
        // absolute path.
        assertEquals(new File(dir, "a.zip").getAbsolutePath(), r.ok);
        assertEquals("zipdata", new String(Files.readAllBytes(new File(r.ok).toPath()), StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        // The same Recorder is reused and r.ok still holds the earlier path, so the wait below
        // watches r.failed.
        RequestManager.downloadAsync(server.url("/pkg/b.zip").toString(), dir.getPath(), r);
        waitFor(() -> r.failed != null);
        assertEquals("请求异常,code:404", r.failed);
        // A failed download must leave no partial file behind.
        assertFalse(new File(dir, "b.zip").exists());
    }

    /**
     * onFinish is the only callback that counts the latch down. A stopped task therefore leaves
     * the latch at 1, which the stop test relies on.
     */
    static class Finish implements AsyncTaskListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean started, stopped;
        volatile TaskResult result;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onStop() {
            stopped = true;
        }

        @Override
        public void onFinish(AsyncTask task, TaskResult result) {
            this.result = result;
            done.countDown();
        }
    }

    /**
     * getParams is sent as request headers (X-App is checked on the server side) and getBody as a
     * form body. parseResponse wraps the reply text it receives as a success.
     */
    static class Post extends HttpTask {
        Post(String url) {
            super(url, RuntimeEnvironment.getApplication());
        }

        @Override
        protected Map getParams() {
            return Collections.singletonMap("X-App", "7");
        }

        @Override
        protected List getBody() {
            List<BasicNameValuePair> body = new ArrayList<>();
            body.add(new BasicNameValuePair("user", "a b"));
            body.add(new BasicNameValuePair("n", "1"));
            return body;
        }

        @Override
        protected String getTag() {
            return "post";
        }

        @Override
        protected TaskResult parseResponse(Object inputParas, String remoteResp) {
            TaskResult result = new TaskResult();
            result.success = true;
            result.data = remoteResp;
            return result;
        }
    }

    /**
     * The start argument "in" is passed to parseResponse, and on an HTTP error it comes back as
     * the result's data. The status assertion links EStatus to result.success for every call.
     */
    private TaskResult post(MockResponse response) throws InterruptedException {
        server.enqueue(response);
        Post task = new Post(server.url("/login").toString());
        Finish listener = new Finish();
        task.addListener(listener);
        assertTrue(task.start("in"));
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        assertEquals(listener.result.success ? EStatus.OptSuccess : EStatus.OptFailed, task.getStatus());
        return listener.result;
    }

    @Test
    public void httpTaskPostsFormAndDecodesReply() throws Exception {
        // NO_WRAP keeps the body on one line. The expected result shows that HttpTask decodes
        // Base64 and reads the bytes as UTF-8 before parseResponse, so the non-ASCII name survives
        // the round trip.
        String reply = Base64.encodeToString("{\"name\":\"张三\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals("{\"name\":\"张三\"}", post(new MockResponse().setBody(reply)).data);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("7", request.getHeader("X-App"));
        assertEquals("user=a+b&n=1", request.getBody().readUtf8());
    }

    @Test
    public void httpTaskReportsStatusAndUndecodableReplies() throws Exception {
        // On a 404 the result carries -108, HTTP_STATUS_ERROR followed by "404", and the start
        // input "in" as data instead of a reply.
        TaskResult notFound = post(new MockResponse().setResponseCode(404));
        assertFalse(notFound.success);
        assertEquals(-108, notFound.errorCode);
        assertEquals(ErrorMessage.HTTP_STATUS_ERROR + 404, notFound.errorMessage);
        assertEquals("in", notFound.data);
        // A body that isn't valid Base64 is reported with REQUEST_FAILED.
        TaskResult garbled = post(new MockResponse().setBody("%%% not base64"));
        assertEquals(ErrorCode.REQUEST_FAILED, garbled.errorCode);
        assertEquals(ErrorMessage.REQUEST_FAILED, garbled.errorMessage);
    }

    /**
     * doInBackground waits on release, so the test decides when the task finishes. With fail set,
     * it throws after release to exercise the exception path.
     */
    static class Blocking extends AsyncTask {
        final CountDownLatch release = new CountDownLatch(1);
        final boolean fail;

        Blocking(boolean fail) {
            super(RuntimeEnvironment.getApplication());
            this.fail = fail;
        }

        @Override
        protected TaskResult doInBackground(Object inputParas) {
            try {
                release.await();
            } catch (InterruptedException ignored) {
                // stopped
            }
            if (fail) throw new IllegalStateException("boom");
            TaskResult result = new TaskResult();
            result.success = true;
            result.data = inputParas;
            return result;
        }
    }

    @Test
    public void asyncTaskRunsInBackgroundAndReportsExceptions() throws Exception {
        Blocking task = new Blocking(false);
        Finish listener = new Finish();
        task.addListener(listener);
        assertTrue(task.start("x"));
        // onStart must already have run by the time start returns, since the flag is read straight
        // away.
        assertTrue(listener.started);
        // A second start while the first is still blocked is refused and returns false.
        assertFalse(task.start("again"));
        task.release.countDown();
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        assertEquals("x", listener.result.data);
        assertEquals(EStatus.OptSuccess, task.getStatus());

        Blocking failing = new Blocking(true);
        Finish failed = new Finish();
        failing.addListener(failed);
        // A null input is fine here because this task throws before it uses its input.
        failing.start(null);
        failing.release.countDown();
        assertTrue(failed.done.await(10, TimeUnit.SECONDS));
        // The thrown exception becomes a result with TASK_EXCEPTION, and the status becomes
        // OptFailed.
        assertEquals(ErrorCode.TASK_EXCEPTION, failed.result.errorCode);
        assertEquals(EStatus.OptFailed, failing.getStatus());
    }

    @Test
    public void asyncTaskStoppedBeforeItFinishesReportsStopOnly() throws Exception {
        Blocking task = new Blocking(false);
        Finish listener = new Finish();
        task.addListener(listener);
        task.start("x");
        // stop fires onStop and sets Stop synchronously, while doInBackground is still waiting on
        // release.
        task.stop();
        assertTrue(listener.stopped);
        assertEquals(EStatus.Stop, task.getStatus());
        task.release.countDown();
        // After the release, onFinish must not arrive within 300 ms and no result is stored; the
        // short wait only shows this for that window.
        assertFalse(listener.done.await(300, TimeUnit.MILLISECONDS));
        assertNull(task.getResult());
    }
}
