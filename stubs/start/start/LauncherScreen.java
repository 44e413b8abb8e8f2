/*
 * The start command's screen run (not part of the app, and not a test: Start runs it through
 * JUnit so that Robolectric hosts it).
 */
package start;

import static support.Host.launch;
import static support.Host.rows;
import static support.Host.send;
import static support.Host.signIn;
import static support.Host.texts;
import static support.Host.until;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import chatserver.ChatServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yk.bdrecruit.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the chat server stand-in in the host, as the tests do (its TLS then runs on the host's
 * security provider). Signs in the stand-in user 1001 as sign-in would, has two seed users write to them through the
 * app's MessageSendPresenter (the server starts with no messages), opens the manifest's launcher
 * activity, waits for the list, prints its texts row by row and draws the screen into a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherScreen {
    private static final String PNG = "target/start.png";

    @Test
    public void show() throws Exception {
        ChatServer.start();
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "1001");
        long now = System.currentTimeMillis();
        send(context, "1004", "1001", 1, "明天上午十点来面试可以吗？", now - 26 * 3_600_000L);
        send(context, "1002", "1001", 1, "您好，看了您的简历，想约您聊聊", now);

        Activity activity = launch(context).get();
        RecyclerView list = activity.findViewById(R.id.message_list);
        SmartRefreshLayout refresh = activity.findViewById(R.id.message_r_list_refresh);
        if (!until(() -> list.getChildCount() == 2 && refresh.getState() == RefreshState.None, 30_000)) {
            throw new AssertionError("the list did not load: " + rows(list));
        }
        until(() -> false, 1000); // the rows' photos arrive

        List<String> header = new ArrayList<>();
        texts((View) activity.findViewById(R.id.back_btn).getParent(), header);
        System.out.println(activity.getClass().getSimpleName() + ", signed in as 1001");
        System.out.println("  " + String.join(" | ", header));
        int n = 0;
        for (String row : rows(list)) {
            System.out.println("  row " + ++n + ": " + row);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(PNG)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to " + PNG);
    }
}
