/*
 * Robolectric tests of MessageRepository and RoomRepository against the app's real ChatDataBase.
 * Each test inserts rows, then polls with readUntil because the writes are not visible at once,
 * and checks ordering, paging, replacement by id, update and delete. read turns an RxJava Maybe
 * into a plain value by blocking on a latch until a terminal signal arrives. The database is
 * closed after every test through the shared host helper.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.yk.bdrecruit.db.ChatDataBase;
import com.yk.bdrecruit.entity.MessageRoom;
import com.yk.bdrecruit.entity.Messages;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message and room stores over the real ChatDataBase. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        support.Host.closeDatabase(context);
    }

    /** Reads on the io scheduler, as the screens do; null when the Maybe completes empty. */
    static <T> T read(Maybe<T> maybe) throws InterruptedException {
        // Holds the success value or the error; an empty completion leaves it empty, which read
        // turns into null.
        List<Object> out = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // subscribeOn moves the query off the test thread, and the latch lets this thread wait for
        // whichever terminal signal comes first.
        maybe.subscribeOn(Schedulers.io()).subscribe(new MaybeObserver<T>() {
            public void onSubscribe(Disposable d) {
            }

            public void onSuccess(T value) {
                out.add(value);
                done.countDown();
            }

            public void onError(Throwable e) {
                out.add(e);
                done.countDown();
            }

            public void onComplete() {
                done.countDown();
            }
        });
        // Fails the test if no signal arrives within five seconds instead of hanging forever.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // An error signal is rethrown as an AssertionError so the test fails with the query's own
        // cause.
        if (!out.isEmpty() && out.get(0) instanceof Throwable) {
            throw new AssertionError((Throwable) out.get(0));
        }
        // An empty list means only onComplete ran, so the Maybe had no value.
        return out.isEmpty() ? null : (T) out.get(0);
    }

    /** Writes run on AsyncTask's background thread: waits until the read shows them all. */
    static <T> List<T> readUntil(Maybe<List<T>> maybe, Predicate<List<T>> written) throws InterruptedException {
        List<T> rows = read(maybe);
        // Re-reads every 20 ms, at most 200 times, so about four seconds plus query time, until
        // the predicate holds.
        for (int i = 0; i < 200 && !written.test(rows); i++) {
            Thread.sleep(20);
            rows = read(maybe);
        }
        // If the rows never matched, the test fails here with the last read.
        assertTrue(written.test(rows));
        return rows;
    }

    /**
     * Builds a type-1 message whose text is "text " plus its id, so ids alone identify rows in the
     * assertions.
     */
    static Messages message(String id, String from, String to, long time) {
        Messages m = new Messages();
        m.setId(id);
        m.setSender_uid(from);
        m.setRecipient_uid(to);
        m.setMessage("text " + id);
        // The send time is stored as the decimal string of the millisecond value.
        m.setSend_time(String.valueOf(time));
        m.setType(1);
        return m;
    }

    @Test
    public void messagesOfBothDirectionsComeBackByLastAllAndPage() throws Exception {
        MessageRepository repository = new MessageRepository(context);
        // Before any insert the pair has no last message, so read returns null.
        assertNull(read(repository.getLastMessage("a", "b")));
        // Three messages between a and b in both directions, plus one from a to c that the a–b
        // queries must leave out.
        repository.insertMessages(message("1", "a", "b", 1700000000001L), message("2", "b", "a", 1700000000002L),
                message("3", "a", "b", 1700000000003L), message("4", "a", "c", 1700000000004L));

        // Arguments in swapped order still give all three a–b messages, oldest first: id 1 leads
        // and id 3 ends the list.
        List<Messages> all = readUntil(repository.getMessages("b", "a"), rows -> rows.size() == 3);
        assertEquals("1", all.get(0).getId());
        assertEquals("3", all.get(2).getId());
        // The last message is id 3, the one with the highest send time.
        assertEquals("3", read(repository.getLastMessage("b", "a")).getId());
        // Page 1 with size 2 returns ids 2 then 1: newest first, with the newest message 3 not in
        // this page.
        List<Messages> page = read(repository.getMessagesPage("a", "b", 1, 2));
        assertEquals(2, page.size());
        assertEquals("2", page.get(0).getId());
        assertEquals("1", page.get(1).getId());

        // Deleting ids 1 and 2 leaves only 3 between a and b, while the a–c message stays.
        repository.deleteMessages(all.get(0), all.get(1));
        assertEquals("3", readUntil(repository.getMessages("a", "b"), rows -> rows.size() == 1).get(0).getId());
        assertEquals(1, read(repository.getMessages("a", "c")).size());
    }

    /**
     * The room's id is the other party's uid; the count starts at 1.
     */
    static MessageRoom room(String other, String from, String to, String text, long time) {
        MessageRoom r = new MessageRoom();
        r.setId(other);
        r.setSender_uid(from);
        r.setRecipient_uid(to);
        r.setMessage(text);
        r.setSend_time(String.valueOf(time));
        r.setCount(1);
        return r;
    }

    @Test
    public void roomsAreReplacedByIdQueriedByUidUpdatedAndDeleted() throws Exception {
        RoomRepository repository = new RoomRepository(context);
        // Two inserts share id b; the later one, with text "second", replaces the first.
        repository.insertRoom(room("b", "me", "b", "first", 1700000000001L));
        repository.insertRoom(room("c", "c", "me", "hello", 1700000000002L));
        // A room between x and y has no "me" party, so queryRooms("me") must not return it.
        repository.insertRoom(room("x", "x", "y", "other user", 1700000000004L));
        repository.insertRoom(room("b", "b", "me", "second", 1700000000003L));

        // Rooms come back with b, sent at the higher time, before c, so c is at index 1.
        List<MessageRoom> rooms = readUntil(repository.queryRooms("me"), rows -> rows.size() == 2
                && "second".equals(rows.get(0).getMessage()));
        assertEquals("c", rooms.get(1).getId());

        MessageRoom read = rooms.get(1);
        read.setCount(0);
        // The DAO update runs on its own thread and is joined, so it has finished before the next
        // read.
        Thread update = new Thread(() -> ChatDataBase.getInstance(context).roomsDao().updateRooms(read));
        update.start();
        update.join();
        // The updated room c now reads back with count 0.
        assertEquals(0, read(repository.queryRooms("me")).get(1).getCount());

        // Deleting b leaves c as the only room for "me".
        repository.deleteRoom(rooms.get(0));
        assertEquals("c", readUntil(repository.queryRooms("me"), rows -> rows.size() == 1).get(0).getId());
    }
}
