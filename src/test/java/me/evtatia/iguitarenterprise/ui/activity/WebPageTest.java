/*
 * Logs in so the start config with its ad is stored, then builds SplashActivity and taps the ad.
 * That must start the web page and then the main screen, in that order. The web page loads the ad
 * URL, and the WebViewClient handles a js-evtatia user link in the app by starting the profile of
 * uid 1003, whose name then loads.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {
    @Test
    public void startAdOpensItsPageWhoseUserLinkOpensTheHomePage() throws Exception {
        logIn("13900000002", "play1234");
        waitFor(() -> UserHelper.getStartModel() != null);   // the start config, with its ad, is kept
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash image gets its click listener only once the ad is ready, so clicking earlier
        // would do nothing.
        waitFor(() -> splash.findViewById(R.id.imvBG).hasOnClickListeners());
        splash.findViewById(R.id.imvBG).performClick();
        // The first started intent is kept for later, and the second call in the next line reads
        // the intent after it from the same queue.
        Intent web = nextStarted(splash);
        assertEquals(ClassroomActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        WebActivity page = open(web);
        WebView view = page.findViewById(R.id.web_view);
        assertEquals("http://web.app.example/ad/spring-concert.html", shadowOf(view).getLastLoadedUrl());

        // A true result means the WebView does not load the link itself. The page handles it by
        // starting the profile screen instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "js-evtatia://user/1003"));   // a link of the page
        Intent home = nextStarted(page);
        assertEquals("1003", home.getStringExtra("uid"));
        UserProfileActivity profile = open(home);
        waitFor(() -> "Amy".equals(((TextView) profile.findViewById(R.id.tvName)).getText().toString()));
    }
}
