/*
 * Runs ApiTask against a local HttpServer that replies from a script of "code body" answers. Each
 * request takes the next answer, the last one repeating, and a shared counter shows how many
 * requests were made. run() sets the script, starts one task with a "joapp" key and a cache mode,
 * and blocks until the Recorder has seen an end. The tests cover cutting text from around the
 * JSON, how many retries there are and what they report, and which cache modes write a cached
 * answer or read one.
 */
package bejo.config.crypto;

import android.content.Context;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Res.Response;

import static ir.selsalor.ac.ServerTest.settle;
import static ir.selsalor.ac.ServerTest.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** ApiTask against a small server of the test's own, which gives the answers the stand-in never gives. */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {
    /**
     * The "200 " prefix is the status code for the server; substring(4) drops it where only the
     * body is wanted.
     */
    private static final String OK = "200 {\"status\":\"ok\",\"error\":\"\",\"details\":\"%s\"}";
    private HttpServer http;
    /**
     * Counted on the server's handler thread and read on the test thread, so it is atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /** "code body" per request; the last one repeats. */
    private volatile List<String> answers;
    private String url;
    private Context context;

    @Before
    public void start() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ApiUrls.api = null;
        ApiUrls.getApi(context); // sets the cache folder
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The request body is read to its end before any answer is sent.
            try (InputStream in = ex.getRequestBody()) {
                while (in.read() >= 0) ;
            }
            // hits counts from 1, so request n takes answer n-1, clamped to the last: with three
            // answers, the fourth request gets min(4,3)-1 = 2, the third again.
            String a = answers.get(Math.min(hits.incrementAndGet(), answers.size()) - 1);
            byte[] out = a.substring(4).getBytes(UTF_8);
            // The first three characters are the status code and the rest after the space is the
            // body; "200 " gives code 200 with an empty body.
            ex.sendResponseHeaders(Integer.parseInt(a.substring(0, 3)), out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /**
     * Each call resets the script and the counter, so hits counts only this task's requests.
     */
    private Recorder<Response> run(CacheMode mode, String key, String... answers) {
        this.answers = Arrays.asList(answers);
        hits.set(0);
        HashMap<String, String> params = new HashMap<>();
        params.put("joapp", key);
        Recorder<Response> r = new Recorder<>(context);
        new ApiTask<>(Response.class, r, mode, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        waitFor(r::done);
        return r;
    }

    @Test
    public void textAroundTheJsonIsCutOff() {
        Recorder<Response> r = run(CacheMode.OFF_CACHE, "k",
                "200 Notice: debug output\n" + String.format(OK, "first").substring(4) + "\n<!-- cached page -->");
        assertEquals("first", r.data.details);
        assertEquals(1, hits.get());
    }

    @Test
    public void junkIsRetriedUntilJsonComes() {
        // Two answers with no JSON are each retried, reported as "1/5" and "2/5", and the third
        // request gets the JSON: 3 hits.
        Recorder<Response> r = run(CacheMode.OFF_CACHE, "k", "200 Service busy", "200 ", String.format(OK, "late"));
        assertEquals("late", r.data.details);
        assertEquals(Arrays.asList("1/5", "2/5"), r.retries);
        assertEquals(3, hits.get());
    }

    @Test
    public void non200IsRetriedUpToTheLimitThenReported() {
        // The 500 answer repeats, so after the first request come five retries, 6 hits in all,
        // then one onError; ends is checked after settle() to show a single end.
        Recorder<Response> r = run(CacheMode.OFF_CACHE, "k", "500 {\"status\":\"ok\",\"error\":\"\"}");
        settle();
        assertNull(r.data);
        assertEquals(1, r.ends);
        assertEquals(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, r.error.Error);
        assertEquals("Empty Recived Data", r.error.ErrorMessage);
        assertEquals(Arrays.asList("1/5", "2/5", "3/5", "4/5", "5/5"), r.retries);
        assertEquals(6, hits.get());
    }

    /** A failed answer leaves no cache behind, so ALWAYS retries online until the answer comes. */
    @Test
    public void aFailedAnswerIsNotCached() {
        // The 500 and the empty 200 leave nothing cached, so ALWAYS goes online for each try until
        // the third answer gives "late".
        assertEquals("late", run(CacheMode.ALWAYS, "failed", "500 ", "200 ", String.format(OK, "late")).data.details);
        assertEquals(3, hits.get());
    }

    /** Only ALWAYS and OFFLINE_WRITE leave a file that a later OFFLINE_READ finds. */
    @Test
    public void alwaysAndOfflineWriteWriteTheCache() {
        for (CacheMode mode : CacheMode.values()) {
            // Each mode uses its own name as key, so one mode's cached answer is never found under
            // another's; OFFLINE_READ then gives "first" from the cache, or "second" when it has
            // to go online.
            assertEquals("first", run(mode, mode.name(), String.format(OK, "first")).data.details);
            String later = run(CacheMode.OFFLINE_READ, mode.name(), String.format(OK, "second")).data.details;
            boolean writes = mode == CacheMode.ALWAYS || mode == CacheMode.OFFLINE_WRITE;
            assertEquals(mode.name(), writes ? "first" : "second", later);
        }
    }

    /** With a cached answer, ALWAYS and OFFLINE_READ never go online; OFF_CACHE and OFFLINE_WRITE do. */
    @Test
    public void alwaysAndOfflineReadReadTheCache() {
        run(CacheMode.OFFLINE_WRITE, "k", String.format(OK, "cached"));
        // The two reading modes come first, because OFFLINE_WRITE writes to the cache and, run
        // earlier, would replace "cached" with "fresh" under k.
        for (CacheMode mode : new CacheMode[]{CacheMode.ALWAYS, CacheMode.OFFLINE_READ, CacheMode.OFF_CACHE, CacheMode.OFFLINE_WRITE}) {
            Recorder<Response> r = run(mode, "k", String.format(OK, "fresh"));
            boolean reads = mode == CacheMode.ALWAYS || mode == CacheMode.OFFLINE_READ;
            assertEquals(mode.name(), reads ? "cached" : "fresh", r.data.details);
            // Zero hits shows the reading modes answered from the cache without any request.
            assertEquals(mode.name(), reads ? 0 : 1, hits.get());
        }
    }
}
