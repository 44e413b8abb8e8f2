/*
 * Robolectric tests of IntegralRepository.loadIntegrals that record each callback as text: every
 * record as "title points" followed by "loaded", or just "error". One test checks the first page
 * under server types 1 and 2 and a refusal for an unknown user; the other points the host at a
 * port where nothing answers.
 */
package com.selveno.bdintegral.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Host.set;
import static support.Host.signIn;
import static support.Host.until;

import android.content.Context;

import chatserver.ChatServer;
import config.AppConfig;
import config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** loadIntegrals gives the server's page of points records, or error(). */
@RunWith(RobolectricTestRunner.class)
public class IntegralRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the callback heard: the list's titles, or "error". */
    private List<String> load(int index) throws InterruptedException {
        // Filled by whichever callback runs; until waits up to 20 seconds for it to become
        // non-empty.
        List<String> heard = new ArrayList<>();
        new IntegralRepository(context).loadIntegrals(index, new IntegralRepository.ListCallback() {
            public void onLoaded(List<IntegralBean> list) {
                List<String> titles = new ArrayList<>();
                for (IntegralBean bean : list) {
                    // Title and points joined by one space, the form the assertions compare
                    // against.
                    titles.add(bean.getTitle() + " " + bean.getIntegral());
                }
                heard.addAll(titles);
                heard.add("loaded");
            }

            public void error() {
                heard.add("error");
            }
        });
        assertTrue(until(() -> !heard.isEmpty(), 20_000));
        return heard;
    }

    @Test
    public void pagesOfTheSignedInUsersRecordsOnBothServerTypesAndErrorWhenRefused() throws Exception {
        ChatServer.start();
        signIn(context, "1001");
        for (int type : new int[]{1, 2}) {
            set(ServerConfig.getInstance(), "serverType", type);
            List<String> first = load(1);
            // Page 1 holds ten records plus the "loaded" marker, so 11 entries.
            assertEquals(11, first.size());
            assertEquals("每日签到 5", first.get(0));
        }
        // An unknown user gets only "error", with no records and no "loaded".
        signIn(context, "9999");
        assertEquals(List.of("error"), load(1));
    }

    @Test
    public void unreachableServerGivesError() throws Exception {
        signIn(context, "1001");
        String host = AppConfig.getInstance().getHost();
        set(AppConfig.getInstance(), "host", "localhost:1");
        try {
            assertEquals(List.of("error"), load(1));
        } finally {
            set(AppConfig.getInstance(), "host", host);
        }
    }
}
