/*
 * Keeps conversation rooms in the `rooms` table through androidx.room. The constructor builds
 * three statement adapters that share bindRoom and bindText. Each write method wraps one adapter
 * call in a transaction, and queryRooms returns a Maybe that reads the table only when subscribed.
 * The insert binds slots 1 to 9, the update binds the same nine plus the id again as slot 10 for
 * its WHERE, and the delete binds only the id. Null strings go in as SQL NULL and come back as
 * null.
 */
package chat;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.yk.bdrecruit.entity.MessageRoom;

import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rooms cache, written in MessageDaoImpl's way. A room's id is the other party's uid, so
 * inserting a room again replaces the one with the same id.
 */
public final class MessageRoomDaoImpl implements MessageRoomDao {
    /**
     * Shared by all three adapters and by queryRooms; the write methods open and close their
     * transactions on it.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<MessageRoom> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<MessageRoom> updateAdapter;

    public final EntityDeletionOrUpdateAdapter<MessageRoom> deletionAdapter;

    public MessageRoomDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MessageRoom>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `rooms` (`id`,`recipient_uid`,`sender_uid`,`name`,`companyName`,`message`,`send_time`,`type`,`count`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MessageRoom value) {
                bindRoom(stmt, value);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MessageRoom>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT: a row change that breaks a table constraint aborts the
                // statement, while a room whose id is not stored changes no row and raises no
                // error.
                return "UPDATE OR ABORT `rooms` SET `id` = ?,`recipient_uid` = ?,`sender_uid` = ?,`name` = ?,`companyName` = ?,`message` = ?,`send_time` = ?,`type` = ?,`count` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MessageRoom value) {
                bindRoom(stmt, value);
                // Slot 10 feeds the WHERE clause; SET also writes id from slot 1 with the same
                // value, so the row keeps its key.
                bindText(stmt, 10, value.getId());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MessageRoom>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `rooms` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MessageRoom value) {
                // The delete matches on id alone, so the other fields of the passed room need not
                // agree with the stored row.
                bindText(stmt, 1, value.getId());
            }
        };
    }

    /**
     * Binds the columns 1 to 9 in the order of the insert's column list.
     */
    public static void bindRoom(final SupportSQLiteStatement stmt, final MessageRoom value) {
        bindText(stmt, 1, value.getId());
        bindText(stmt, 2, value.getRecipient_uid());
        bindText(stmt, 3, value.getSender_uid());
        bindText(stmt, 4, value.getName());
        bindText(stmt, 5, value.getCompanyName());
        bindText(stmt, 6, value.getMessage());
        bindText(stmt, 7, value.getSend_time());
        // type and count go through bindLong rather than bindText, so these two columns never get
        // NULL from this binder.
        stmt.bindLong(8, value.getType());
        stmt.bindLong(9, value.getCount());
    }

    public static void bindText(final SupportSQLiteStatement stmt, final int index, final String value) {
        // Null strings are bound as SQL NULL instead of being passed to bindString.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertRooms(final MessageRoom... rooms) {
        // Room's check against running a blocking DAO call while a suspending transaction is open
        // on this thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All rooms of one call share one transaction: if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls every one of them back.
            insertionAdapter.insert(rooms);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateRooms(final MessageRoom... rooms) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple runs the update once per room, all inside this one transaction.
            updateAdapter.handleMultiple(rooms);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRooms(final MessageRoom... rooms) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Deleting an id that is not stored changes nothing; an empty array just commits an
            // empty transaction.
            deletionAdapter.handleMultiple(rooms);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The rooms where uid is the sender or the recipient of the last message, newest first.
     */
    @Override
    public Maybe<List<MessageRoom>> queryRooms(final String uid) {
        final String _sql = "select * from rooms where sender_uid = ? or recipient_uid = ? order by send_time desc";
        // Two arguments because uid fills both placeholders, and the loop binds it to index 1 and
        // index 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        for (int _argIndex = 1; _argIndex <= 2; _argIndex++) {
            // With a null uid both comparisons are against NULL, which SQL `=` never counts as
            // equal, so the list comes back empty.
            if (uid == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, uid);
            }
        }
        // fromCallable runs call on each subscription, on the subscriber's thread. A non-null
        // empty list is still emitted as a success, not as an empty completion.
        return Maybe.fromCallable(new Callable<List<MessageRoom>>() {
            @Override
            public void finalize() {
                // The statement is released only when this Callable is finalized, so until then
                // every subscription reuses the same bound statement.
                _statement.release();
            }

            @Override
            public List<MessageRoom> call() throws java.lang.Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop; a missing column
                    // throws instead of reading a wrong slot.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRecipientUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recipient_uid");
                    final int _cursorIndexOfSenderUid = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_uid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    // Sized to the row count so the list never has to grow while it is filled.
                    final List<MessageRoom> _result = new ArrayList<MessageRoom>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessageRoom _item = new MessageRoom();
                        // getString gives null for a NULL column.
                        _item.setId(_cursor.getString(_cursorIndexOfId));
                        _item.setRecipient_uid(_cursor.getString(_cursorIndexOfRecipientUid));
                        _item.setSender_uid(_cursor.getString(_cursorIndexOfSenderUid));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
                        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                        _item.setSend_time(_cursor.getString(_cursorIndexOfSendTime));
                        _item.setType(_cursor.getInt(_cursorIndexOfType));
                        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even when a column lookup throws, and that exception
                    // then ends the Maybe with an error.
                    _cursor.close();
                }
            }
        });
    }
}
