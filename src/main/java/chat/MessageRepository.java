/*
 * Gives callers one place to read and write chat messages through the DAO that the chat database
 * returns for the given context. Writes go to single-use AsyncTasks, while reads pass the DAO's
 * Maybe values through unchanged.
 */
package chat;

import android.content.Context;
import android.os.AsyncTask;

import com.yk.bdrecruit.db.ChatDataBase;
import com.yk.bdrecruit.entity.Messages;

import io.reactivex.rxjava3.core.Maybe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Writes run in the background without waiting. Reads return Maybe values that touch the database
 * only when their Callable runs.
 */
public class MessageRepository {
    public final MessageDao dao;

    public MessageRepository(Context context) {
        dao = ChatDataBase.getInstance(context).messagesDao();
    }

    public void insertMessages(Messages... messages) {
        // A new task is made per call because an AsyncTask runs only once. The call returns before
        // the insert finishes, so a read started right after may not see the new rows.
        new InsertMessagesTask(new WeakReference<>(dao)).execute(messages);
    }

    public void deleteMessages(Messages... messages) {
        new DeleteMessagesTask(new WeakReference<>(dao)).execute(messages);
    }

    public Maybe<Messages> getLastMessage(String sender_uid, String recipient_uid) {
        return dao.queryLastMessage(sender_uid, recipient_uid);
    }

    public Maybe<List<Messages>> getMessages(String sender_uid, String recipient_uid) {
        return dao.queryMessages(sender_uid, recipient_uid);
    }

    public Maybe<List<Messages>> getMessagesPage(String sender_uid, String recipient_uid, int offset,int limit) {
        return dao.queryMessagesPage(sender_uid, recipient_uid,offset,limit);
    }

    public static class InsertMessagesTask extends AsyncTask<Messages, Void, Void> {

        public MessageDao dao;

        public InsertMessagesTask(WeakReference<MessageDao> weakRef) {
            // The DAO is taken out of the reference here and kept in the field for the task's
            // lifetime.
            this.dao = weakRef.get();
        }

        @Override
        public Void doInBackground(Messages... messages) {
            // Runs on AsyncTask's background thread, which keeps the DAO's transaction off the
            // main thread.
            dao.insertMessages(messages);
            return null;
        }
    }

    public static class DeleteMessagesTask extends AsyncTask<Messages, Void, Void> {

        public MessageDao dao;

        public DeleteMessagesTask(WeakReference<MessageDao> weakRef) {
            this.dao = weakRef.get();
        }

        @Override
        public Void doInBackground(Messages... messages) {
            dao.deleteMessages(messages);
            return null;
        }
    }
}
