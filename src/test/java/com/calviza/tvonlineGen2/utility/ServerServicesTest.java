/*
 * Tests each ServerServices call against the stub backend. setUp runs setServices before every
 * test, which picks the host and resets SERVICE_URL. Each callback stores its answer in one
 * AtomicReference. Calls the tests read straight after the call (category, issues, picture,
 * notifications, update) have answered before returning. getRandomChannel and channelUser are
 * awaited on the main looper instead. A failed call answers the string "error".
 */
package com.calviza.tvonlineGen2.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calviza.tvonlineGen2.TestBackend;
import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.item.Channels;
import com.calviza.tvonlineGen2.item.Notis;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServerServicesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the last answer; null means none has arrived yet.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final ServerServices.Callback<Object> callback = answer::set;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        ServerServices.setServices(context);
    }

    /**
     * Returns null if nothing arrives within about 10 s.
     */
    private Object awaitAnswer() throws InterruptedException {
        TestBackend.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void usesTheFirstHostWhenItAnswers200ElseTheSecond() {
        String url1 = System.getProperty("tvonline.url1");
        // SERVICE_URL is the chosen host followed by "/tv_online/call_json/".
        assertEquals(url1 + "/tv_online/call_json/", ServerServices.SERVICE_URL);
        try {
            // A path that does not exist makes the first host answer something other than 200, so
            // setServices must switch to the second. The finally block restores url1.
            ReflectionHelpers.setStaticField(ServerServices.class, "url1", url1 + "/no-such-page");
            ServerServices.setServices(context);
            assertEquals(System.getProperty("tvonline.url2") + "/tv_online/call_json/", ServerServices.SERVICE_URL);
        } finally {
            ReflectionHelpers.setStaticField(ServerServices.class, "url1", url1);
        }
    }

    @Test
    public void getCategoryParsesEveryCategoryWithItsChannels() {
        ServerServices.getCategory(context, callback);
        CategoryAndChannel cac = (CategoryAndChannel) answer.get();
        assertTrue(cac.getSuccess());
        // The stub has 3 categories; its first channel is 101, "News One".
        assertEquals(3, cac.getCategory().size());
        Channel first = cac.getCategory().get(0).getChannel().get(0);
        assertEquals(101, first.getId());
        assertEquals("News One", first.getName());
        assertEquals("ข่าวหนึ่ง", first.getNameTH());
    }

    @Test
    public void getRandomChannelAnswersOnTheMainLooper() throws Exception {
        ServerServices.getRandomChannel(context, callback);
        Channels channels = (Channels) awaitAnswer();
        Set<Integer> ids = new HashSet<>();
        for (Channel c : channels.getChannel())
            ids.add(c.getId());
        // Collected as a set, so 5 means five distinct channel ids.
        assertEquals(5, ids.size());
    }

    @Test
    public void linkIssuesSendsTheChannelAndLink() throws Exception {
        ServerServices.linkIssues(context, 202, 3, callback);
        JSONObject report = (JSONObject) answer.get();
        assertTrue(report.getBoolean("success"));
        // The ints 202 and 3 are echoed back as the strings "202" and "3".
        assertEquals("202", report.getString("channel_id"));
        assertEquals("3", report.getString("link_id"));
    }

    @Test
    public void channelUserSendsTheNameAndUrl() throws Exception {
        // The name mixes Thai and spaces, checking that non-ASCII text survives the request.
        ServerServices.channelUser(context, "My Channel ช่อง", "http://example.org/live.m3u8", callback);
        JSONObject added = (JSONObject) awaitAnswer();
        assertTrue(added.getBoolean("success"));
        assertEquals("My Channel ช่อง", added.getString("channel_name"));
        assertEquals("http://example.org/live.m3u8", added.getString("link_url"));
    }

    @Test
    public void getPictureScreenAnswersThePicture() throws Exception {
        ServerServices.getPictureScreen(context, callback);
        assertTrue(((JSONObject) answer.get()).getString("picture").endsWith("/image/0.png"));
    }

    @Test
    public void notificationsAnswerTheNoticesAndTheAlert() throws Exception {
        ServerServices.getNotification(context, callback);
        Notis notis = (Notis) answer.get();
        assertTrue(notis.getSuccess());
        assertEquals(2, notis.getNoti().size());

        ServerServices.getNotificationAlert(context, callback);
        assertTrue(((JSONObject) answer.get()).getBoolean("notify"));
    }

    @Test
    public void getNotificationUpdateAnswersTheVersionCode() throws Exception {
        ServerServices.getNotificationUpdate(context, callback);
        assertEquals(12, ((JSONObject) answer.get()).getInt("version_code"));
    }

    @Test
    public void callsAnswerErrorWithoutAServerOrOnABadAnswer() throws Exception {
        // Set directly, bypassing setServices; port 1 refuses the connection and getCategory
        // answers "error" before returning.
        ServerServices.SERVICE_URL = "http://127.0.0.1:1/tv_online/call_json/";
        ServerServices.getCategory(context, callback);
        assertEquals("error", answer.get());

        ServerServices.SERVICE_URL = System.getProperty("tvonline.url1") + "/no_such_service/";
        // Cleared so that awaitAnswer cannot return the previous "error".
        answer.set(null);
        ServerServices.getRandomChannel(context, callback);
        assertEquals("error", awaitAnswer());
    }
}
