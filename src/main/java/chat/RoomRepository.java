/*
 * Gives screens the cached rooms from the DAO of the ChatDataBase instance. Inserts and deletes
 * each start a fresh AsyncTask that calls the matching DAO method off the main thread. queryRooms
 * hands back the DAO's Maybe unchanged, so the caller chooses the thread when subscribing.
 */
package chat;

import android.content.Context;
import android.os.AsyncTask;

import com.yk.bdrecruit.db.ChatDataBase;
import com.yk.bdrecruit.entity.MessageRoom;

import io.reactivex.rxjava3.core.Maybe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The cached conversation list, in MessageRepository's way: writes run in the background one at a
 * time; reads return Maybe values that touch the database only when subscribed.
 */
public class RoomRepository {
    public final MessageRoomDao dao;

    public RoomRepository(Context context) {
        dao = ChatDataBase.getInstance(context).roomsDao();
    }

    public void insertRoom(MessageRoom... rooms) {
        // execute returns at once and gives no signal when the insert finishes, so a queryRooms
        // subscribed right after may not yet see the new rooms.
        new InsertRoomsTask(new WeakReference<>(dao)).execute(rooms);
    }

    public void deleteRoom(MessageRoom... rooms) {
        new DeleteRoomsTask(new WeakReference<>(dao)).execute(rooms);
    }

    public Maybe<List<MessageRoom>> queryRooms(String uid) {
        return dao.queryRooms(uid);
    }

    public static class InsertRoomsTask extends AsyncTask<MessageRoom, Void, Void> {

        public MessageRoomDao dao;

        public InsertRoomsTask(WeakReference<MessageRoomDao> weakRef) {
            // The reference is read at once into a strong field. The repository's final field
            // still holds the DAO, so get returns it here.
            this.dao = weakRef.get();
        }

        @Override
        public Void doInBackground(MessageRoom... rooms) {
            // The rooms passed to execute arrive as one array and go to the DAO in one call, so
            // they share its transaction.
            dao.insertRooms(rooms);
            return null;
        }
    }

    public static class DeleteRoomsTask extends AsyncTask<MessageRoom, Void, Void> {

        public MessageRoomDao dao;

        public DeleteRoomsTask(WeakReference<MessageRoomDao> weakRef) {
            this.dao = weakRef.get();
        }

        @Override
        public Void doInBackground(MessageRoom... rooms) {
            dao.deleteRooms(rooms);
            return null;
        }
    }
}
