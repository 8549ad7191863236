/*
 * Runs under Robolectric with the application context and asks PrivacyUrlUtil for six urls through
 * one shared callback. It prints each url or failure, and the static listener prints any
 * parameters reported for a url. A latch collects the six answers before the run goes on to merge
 * two UrlParams and print the result.
 */
package examples;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.privacy.PrivacyUrlUtil;
import ads.privacy.UrlCallback;
import ads.privacy.UrlParams;

/**
 * Example: each privacy url loader, printing the url and the parameters that come back.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyUrlExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrivacyUrlUtil.setListener(p -> System.out.println("  params: type=" + p.getType() + " version="
                + p.getVersion() + " language=" + p.getLanguage() + " script=" + p.getScript()));
        // Six, one per load call below; each callback path counts down once, whether the url
        // loaded or failed.
        CountDownLatch done = new CountDownLatch(6);
        UrlCallback print = new UrlCallback() {
            public void onUrlLoaded(String url) {
                System.out.println("url: " + url);
                done.countDown();
            }
            public void onUrlLoadFailed() {
                System.out.println("no url");
                done.countDown();
            }
        };
        PrivacyUrlUtil.loadAdInfoUrl(context, print);
        PrivacyUrlUtil.loadPrivacyStatementUrl(context, print, false);
        PrivacyUrlUtil.loadPrivacyStatementUrl(context, print, true);
        PrivacyUrlUtil.loadOaidUrl(context, print);
        PrivacyUrlUtil.loadOaidStatisticsUrl(context, print);
        PrivacyUrlUtil.loadWhyThisAdUrl(context, print);
        // Waits at most ten seconds, and the result of await is not read, so the run continues
        // even if fewer than six answers came.
        done.await(10, TimeUnit.SECONDS);

        // saved holds only a creation time and update only a type, so the printed line shows which
        // fields merge carries over.
        UrlParams saved = new UrlParams();
        saved.setCreateTime(1);
        UrlParams update = new UrlParams();
        update.setType("privacyEU");
        saved.merge(update);
        System.out.println("merged: type=" + saved.getType() + " created=" + saved.getCreateTime());
    }
}
