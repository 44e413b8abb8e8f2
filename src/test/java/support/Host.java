package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.api.MessageSendPresenter;

import com.google.gson.Gson;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.yk.bdrecruit.db.ChatDataBase;
import com.yk.bdrecruit.entity.MessageList;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests do as the host and sign-in would: save the signed-in user, run the main looper
 * while background work answers, and set a setting.
 */
public final class Host {
    private Host() {
    }

    /** Saves the user as sign-in does: Gson JSON under "user" in the "user" preferences. */
    public static void signIn(Context context, String id) {
        User user = new User();
        user.setId(id);
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(user)).commit();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until done or the timeout.
     */
    public static boolean until(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Closes the chat database and forgets it, since each test has its own application and files
     * while the database instance is kept in a static field.
     */
    public static void closeDatabase(Context context) throws Exception {
        ChatDataBase.getInstance(context).close();
        Field instance = ChatDataBase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sets a private field, as the tests set the settings that the app reads from its file. */
    public static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * A list for a screen's rows that notes in offMain[0] whether rows were added on a thread other
     * than the main one, where the screen draws them.
     */
    public static <T> List<T> mainThreadList(boolean[] offMain) {
        return new ArrayList<T>() {
            @Override
            public boolean add(T row) {
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
                return super.add(row);
            }

            @Override
            public boolean addAll(Collection<? extends T> rows) {
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
                return super.addAll(rows);
            }
        };
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, set up. */
    public static ActivityController<? extends Activity> launch(Context context) throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
    }

    /**
     * Sends a message from one user to another through the app's MessageSendPresenter, signed in
     * as the sender meanwhile (so not while a screen that reloads on pushes is open); true once
     * the server took it.
     */
    public static boolean send(Context context, String from, String to, int type, String text, long time) throws InterruptedException {
        String me = UserSave.getUser(context).getId();
        signIn(context, from);
        MessageList message = message(from, to, type, text);
        message.setSendTime(String.valueOf(time));
        call(MessageSendPresenter.MessageSendCallback.class, done -> new MessageSendPresenter(context, done).sendMessage(message));
        signIn(context, me);
        return message.getId() != null;
    }

    /** A message as the room builds one to send. */
    public static MessageList message(String from, String to, int type, String text) {
        MessageList message = new MessageList();
        message.setSenderUid(from);
        message.setRecipientUid(to);
        message.setType(type);
        message.setMessage(text);
        return message;
    }

    /**
     * Makes a call whose callback has the given interface, and waits for its finish(); the last
     * argument of the callback's answer before it (the data, or the refusal's message).
     */
    public static <T> Object call(Class<T> callback, Consumer<T> call) throws InterruptedException {
        Object[] answer = new Object[2];
        call.accept(callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (proxy, method, args) -> {
            answer[method.getName().equals("finish") ? 1 : 0] = args == null ? method : args[args.length - 1];
            return null;
        })));
        until(() -> answer[1] != null, 20_000);
        return answer[0];
    }

    /** The shown texts of each shown row of a list, joined with " | ". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** Adds the non-empty texts of the shown TextViews under view, in layout order. */
    public static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
