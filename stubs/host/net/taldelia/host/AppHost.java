package net.taldelia.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.google.gson.JsonParser;

import net.taldelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import login.LoginActivity;
import platform.PlatformManager;

/**
 * Stand-in for the Android host (the app runs under Robolectric here). Starts one activity the way Android
 * starts it, from an Intent: -Dactivity=class name (default: the launcher) and -Dextras=key=value;key=value
 * (whole numbers are put as int, true/false as boolean, the rest as String). It lets the screen run for a
 * while, prints the texts it shows and saves a PNG of it to target/screen.png. The server stand-in runs beside it,
 * AppConfig pointed at it, with a little seed data (user demo, password demo, signs in on the login screen);
 * -Dlogin=demo signs that seeded user in first, for the screens that need a login. The WeChat app id
 * (-DwechatAppId, default wx-stand-in) is set, so the share menus offer WeChat, which the share stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        PlatformManager.getInstance().setShareConfig(System.getProperty("wechatAppId", "wx-stand-in"));
        seed(server);
        if (!System.getProperty("login", "").isEmpty()) {
            signIn(System.getProperty("login"));
        }
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", "net.taldelia.app.MainActivity"));
        for (String pair : System.getProperty("extras", "").split(";")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                putExtra(intent, pair.substring(0, at), pair.substring(at + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Unlike on a device, the main looper here runs posted work only when idled, so the host
        // alternates 100 ms of looper time with 100 ms of real sleep, about 3 s in all, giving
        // work on other threads time to post its results back.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName() + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
        server.stop();
    }

    /**
     * A user, the server's own web pages (listed for the app's commands), two cities with a circle each, articles on
     * channels 1 and 2, posts and a comment, recruit messages, the circle page's tabs and pages.
     */
    private static void seed(StandInServer server) {
        String demo = server.add("user", "name", "demo", "password", "demo", "photo", "");
        server.add("site", "host", "localhost", "bridge", true);
        String east = server.add("region", "name", "东城");
        String west = server.add("region", "name", "西城");
        String lake = server.add("circle", "name", "湖边", "cityId", east, "describes", "湖边的风景");
        String town = server.add("circle", "name", "古镇", "cityId", west, "describes", "古镇的故事");
        server.add("article", "channelId", 1, "cityId", east, "title", "湖边春色", "source", "文旅", "summary", "柳绿花红",
                "pubtime", "2024-04-01 09:00:00");
        server.add("article", "channelId", 1, "cityId", west, "title", "古镇石桥", "source", "文旅", "summary", "百年石桥",
                "pubtime", "2024-04-02 09:00:00");
        server.add("article", "channelId", 2, "cityId", west, "type", 2, "style", 0, "title", "古镇夜景", "source", "文旅",
                "pubtime", "2024-04-03 20:00:00");
        String post = server.add("theme", "circleId", lake, "userId", demo, "type", 1, "name", "湖边散步", "content", "傍晚的湖边很安静");
        server.add("theme", "circleId", town, "userId", demo, "type", 1, "name", "古镇小吃", "content", "桥头的糕点");
        server.add("comment", "themeId", post, "userId", demo, "content", "风景真好");
        // The circle page: its tabs, and a page of its page style (3) with channel 1's articles.
        server.add("tab", "type", 0, "name", "视频");
        server.add("tab", "type", 4, "name", "直播");
        server.add("tab", "type", 3, "name", "店铺");
        server.add("page", "style", 3, "type", 1, "title", "资讯", "config", "{\"ids\":1}");
        // A page of elements: a recommended block of channel 2, whose 更多 opens the culture and tourism lists.
        String recommended = server.add("page", "style", 3, "type", 2, "title", "推荐", "config", "{\"ids\":1}");
        server.add("element", "pageId", recommended, "type", "wl_list_commend", "config", new JsonParser().parse(
                "{\"channelId\":2,\"count\":3,\"title\":\"精选推荐\",\"showTitle\":true,\"showMore\":true,\"style\":0}"));
        // Recruit messages between demo and a recruiter; the OCR SDK's key pair for the certification screen.
        String recruiter = server.add("user", "name", "hr", "password", "hr", "companyName", "湖边文旅公司", "photo", "");
        server.send(recruiter, "<p data-to=\"" + demo + "\">您好，简历已收到</p>");
        server.send(demo, "<p data-to=\"" + recruiter + "\">谢谢，期待回复</p>");
        server.send(recruiter, "<p data-to=\"" + demo + "\">请周一来面试</p>");
        server.add("ocrSecret", "decodeId", "stand-in-id", "decodeKey", "stand-in-key");
    }

    /** Signs in on the login stand-in as a seeded user (each seeded password is the user's name). */
    private static void signIn(String name) throws InterruptedException {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        // The same pairing of idling and sleeping waits up to about 5 s for the sign-in, whose
        // request runs off the main thread, to finish the login screen.
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void putExtra(Intent intent, String key, String value) {
        // Unlike am start, whose flags (--es, --ei, --ez) name each extra's type, the type is
        // guessed from the text: "007" becomes int 7, and digits beyond int range make parseInt
        // throw.
        if (value.matches("-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
