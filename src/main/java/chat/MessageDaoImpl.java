/*
 * Implements the message DAO over a Room database with SQLite statements against the messages
 * table. Writes run synchronously, in one transaction per call, through an insert-or-replace
 * adapter and a delete-by-id adapter; both are built once in the constructor and reused by every
 * call. Each read binds its arguments at once into a pooled RoomSQLiteQuery. It runs the query and
 * maps cursor rows to Messages only when the returned Maybe is subscribed. All three reads use the
 * same two-way filter, so a conversation includes messages sent in either direction between the
 * two uids.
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

import com.yk.bdrecruit.entity.Messages;

import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessageDaoImpl implements MessageDao {
    /**
     * Database that every adapter and query runs against; it also supplies the transaction calls
     * used by the two writes.
     */
    public final RoomDatabase database;

    /**
     * Shared insert adapter; its statement writes all seven columns in a fixed order.
     */
    public final EntityInsertionAdapter<Messages> insertionAdapter;

    /**
     * Shared delete adapter; it binds only the id, so the other fields of a passed Messages have
     * no effect.
     */
    public final EntityDeletionOrUpdateAdapter<Messages> deletionAdapter;

    /**
     * Builds both adapters here so that every insert and delete call reuses the same ones instead
     * of creating its own.
     */
    public MessageDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Messages>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes with an existing one on a primary or unique
                // key replace it instead of failing the insert.
                return "INSERT OR REPLACE INTO `messages` (`id`,`recipient_uid`,`sender_uid`,`message`,`send_time`,`type`,`accountType`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Messages value) {
                // Placeholder numbers follow the column list in createQuery: id 1, recipient_uid
                // 2, sender_uid 3, message 4, send_time 5, type 6, accountType 7. Reordering the
                // columns needs the same change here. Null strings go through bindNull because
                // bindString rejects null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getRecipient_uid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRecipient_uid());
                }
                if (value.getSender_uid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSender_uid());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessage());
                }
                if (value.getSend_time() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSend_time());
                }
                // type and accountType are bound as numbers with no null branch, matching how the
                // reads load them with getInt.
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getAccountType());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Messages>(database) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone.
                return "DELETE FROM `messages` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Messages value) {
                // A Messages with a null id binds NULL, and id = NULL is never true in SQL, so it
                // deletes no row.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
    }

    /**
     * Reports that no type converters are needed; every column here is written and read through
     * plain string or integer binds.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void insertMessages(final Messages... message) {
        database.assertNotSuspendingTransaction();
        // All messages of one call share a single transaction. setTransactionSuccessful is reached
        // only if every insert succeeds, and endTransaction in finally then commits, or rolls back
        // the whole batch when an insert throws. An empty array still opens and commits an empty
        // transaction.
        database.beginTransaction();
        try {
            // The shared statement runs once per element, in array order, so with OR REPLACE a
            // later element with the same key overwrites an earlier one from the same call.
            insertionAdapter.insert(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Maybe<Messages> queryLastMessage(final String sender_uid,
            final String recipient_uid) {
        // Placeholders 1 and 2 match messages from sender_uid to recipient_uid, and 3 and 4 match
        // the reverse. Example: sender a and recipient b bind b, a, a, b, which matches rows
        // (recipient b, sender a) and (recipient a, sender b). Sorting by send_time descending
        // with limit 1 keeps only the first row of that order.
        final String sql = "select * from messages  where( recipient_uid = ?  and sender_uid = ? ) or ( recipient_uid = ?  and sender_uid = ? ) order by send_time desc limit 1";
        // Takes a pooled statement sized for four arguments; the count must match the placeholders
        // in sql.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
        int _argIndex = 1;
        // A null uid binds NULL. Both clauses compare against both uids, so any null argument
        // matches no rows and the Maybe completes empty.
        if (recipient_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, recipient_uid);
        }
        _argIndex = 2;
        if (sender_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_uid);
        }
        _argIndex = 3;
        // Placeholder 3 takes sender_uid as the recipient of the reverse clause, the swap that
        // makes the filter two-way.
        if (sender_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_uid);
        }
        _argIndex = 4;
        if (recipient_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, recipient_uid);
        }
        // The query runs each time the Maybe is subscribed, on the subscribing thread; an
        // exception thrown by call() reaches the subscriber through onError.
        return Maybe.fromCallable(new Callable<Messages>() {
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public Messages call() throws java.lang.Exception {
                // Runs the bound statement with no cancellation signal; the finally block closes
                // the cursor even if mapping throws.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up by name once per query. getColumnIndexOrThrow
                    // fails when a column is absent, which turns a schema mismatch into an error
                    // from the Maybe.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRecipientUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recipient_uid");
                    final int _cursorIndexOfSenderUid = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_uid");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
                    final Messages _result;
                    // Only the first row is read, since the limit allows at most one.
                    if (_cursor.moveToFirst()) {
                        _result = new Messages();
                        final String _tmpId;
                        // Each text column is checked with isNull, so SQL NULL becomes a null
                        // field rather than depending on what getString returns for it.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        _result.setId(_tmpId);
                        final String _tmpRecipient_uid;
                        if (_cursor.isNull(_cursorIndexOfRecipientUid)) {
                            _tmpRecipient_uid = null;
                        } else {
                            _tmpRecipient_uid = _cursor.getString(_cursorIndexOfRecipientUid);
                        }
                        _result.setRecipient_uid(_tmpRecipient_uid);
                        final String _tmpSender_uid;
                        if (_cursor.isNull(_cursorIndexOfSenderUid)) {
                            _tmpSender_uid = null;
                        } else {
                            _tmpSender_uid = _cursor.getString(_cursorIndexOfSenderUid);
                        }
                        _result.setSender_uid(_tmpSender_uid);
                        final String _tmpMessage;
                        if (_cursor.isNull(_cursorIndexOfMessage)) {
                            _tmpMessage = null;
                        } else {
                            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        }
                        _result.setMessage(_tmpMessage);
                        final String _tmpSend_time;
                        if (_cursor.isNull(_cursorIndexOfSendTime)) {
                            _tmpSend_time = null;
                        } else {
                            _tmpSend_time = _cursor.getString(_cursorIndexOfSendTime);
                        }
                        _result.setSend_time(_tmpSend_time);
                        _result.setType(_cursor.getInt(_cursorIndexOfType));
                        _result.setAccountType(_cursor.getInt(_cursorIndexOfAccountType));
                    } else {
                        // When no row matches, call() returns null, which Maybe.fromCallable turns
                        // into an empty completion instead of a success value.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Returns the whole conversation between the two uids in ascending send_time order, using the
     * same two-way filter and argument order as queryLastMessage.
     */
    public Maybe<List<Messages>> queryMessages(final String sender_uid,
            final String recipient_uid) {
        final String _sql = "select * from messages  where( recipient_uid = ?  and sender_uid = ? ) or ( recipient_uid = ?  and sender_uid = ? ) order by send_time";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // Binding order recipient, sender, sender, recipient matches the two swapped clauses in
        // _sql; a null uid again matches nothing.
        int _argIndex = 1;
        if (recipient_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, recipient_uid);
        }
        _argIndex = 2;
        if (sender_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_uid);
        }
        _argIndex = 3;
        if (sender_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_uid);
        }
        _argIndex = 4;
        if (recipient_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, recipient_uid);
        }
        // Runs on subscription like queryLastMessage, and keeps the statement until this Callable
        // is finalized.
        return Maybe.fromCallable(new Callable<List<Messages>>() {
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public List<Messages> call() throws java.lang.Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are resolved once, before the loop, so each row costs only direct
                    // column reads.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRecipientUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recipient_uid");
                    final int _cursorIndexOfSenderUid = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_uid");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
                    // The list is presized to the cursor's row count, so adding rows does not grow
                    // it.
                    final List<Messages> _result = new ArrayList<Messages>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row once.
                    // No rows gives an empty list, which the Maybe emits as a success, not as an
                    // empty completion.
                    while (_cursor.moveToNext()) {
                        final Messages _item;
                        _item = new Messages();
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final String _tmpRecipient_uid;
                        if (_cursor.isNull(_cursorIndexOfRecipientUid)) {
                            _tmpRecipient_uid = null;
                        } else {
                            _tmpRecipient_uid = _cursor.getString(_cursorIndexOfRecipientUid);
                        }
                        _item.setRecipient_uid(_tmpRecipient_uid);
                        final String _tmpSender_uid;
                        if (_cursor.isNull(_cursorIndexOfSenderUid)) {
                            _tmpSender_uid = null;
                        } else {
                            _tmpSender_uid = _cursor.getString(_cursorIndexOfSenderUid);
                        }
                        _item.setSender_uid(_tmpSender_uid);
                        final String _tmpMessage;
                        if (_cursor.isNull(_cursorIndexOfMessage)) {
                            _tmpMessage = null;
                        } else {
                            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        }
                        _item.setMessage(_tmpMessage);
                        final String _tmpSend_time;
                        if (_cursor.isNull(_cursorIndexOfSendTime)) {
                            _tmpSend_time = null;
                        } else {
                            _tmpSend_time = _cursor.getString(_cursorIndexOfSendTime);
                        }
                        _item.setSend_time(_tmpSend_time);
                        _item.setType(_cursor.getInt(_cursorIndexOfType));
                        _item.setAccountType(_cursor.getInt(_cursorIndexOfAccountType));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Returns one page of the conversation, in descending send_time order.
     */
    @Override
    public Maybe<List<Messages>> queryMessagesPage(final String sender_uid,
            final String recipient_uid, final int offset, final int limit) {
        // SQLite reads limit ?,? as offset then count, so placeholder 5 is the offset and 6 is the
        // limit. Example: offset 20 and limit 10 skip the first 20 rows of that order and return
        // the next 10. A negative limit removes the upper bound.
        final String _sql = "select * from messages  where( recipient_uid = ?  and sender_uid = ? ) or ( recipient_uid = ?  and sender_uid = ? ) order by send_time desc limit ?,?";
        // Six arguments: the four uid placeholders, then offset and limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        if (recipient_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, recipient_uid);
        }
        _argIndex = 2;
        if (sender_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_uid);
        }
        _argIndex = 3;
        if (sender_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sender_uid);
        }
        _argIndex = 4;
        if (recipient_uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, recipient_uid);
        }
        _argIndex = 5;
        // offset and limit bind after the four uids; swapping these two binds would swap the skip
        // count and the page size.
        _statement.bindLong(_argIndex, offset);
        _argIndex = 6;
        _statement.bindLong(_argIndex, limit);
        // Runs on subscription like the other reads; a page past the end arrives as an empty list.
        return Maybe.fromCallable(new Callable<List<Messages>>() {
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public List<Messages> call() throws java.lang.Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRecipientUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recipient_uid");
                    final int _cursorIndexOfSenderUid = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_uid");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
                    final List<Messages> _result = new ArrayList<Messages>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Messages _item;
                        _item = new Messages();
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final String _tmpRecipient_uid;
                        if (_cursor.isNull(_cursorIndexOfRecipientUid)) {
                            _tmpRecipient_uid = null;
                        } else {
                            _tmpRecipient_uid = _cursor.getString(_cursorIndexOfRecipientUid);
                        }
                        _item.setRecipient_uid(_tmpRecipient_uid);
                        final String _tmpSender_uid;
                        if (_cursor.isNull(_cursorIndexOfSenderUid)) {
                            _tmpSender_uid = null;
                        } else {
                            _tmpSender_uid = _cursor.getString(_cursorIndexOfSenderUid);
                        }
                        _item.setSender_uid(_tmpSender_uid);
                        final String _tmpMessage;
                        if (_cursor.isNull(_cursorIndexOfMessage)) {
                            _tmpMessage = null;
                        } else {
                            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        }
                        _item.setMessage(_tmpMessage);
                        final String _tmpSend_time;
                        if (_cursor.isNull(_cursorIndexOfSendTime)) {
                            _tmpSend_time = null;
                        } else {
                            _tmpSend_time = _cursor.getString(_cursorIndexOfSendTime);
                        }
                        _item.setSend_time(_tmpSend_time);
                        _item.setType(_cursor.getInt(_cursorIndexOfType));
                        _item.setAccountType(_cursor.getInt(_cursorIndexOfAccountType));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public void deleteMessages(final Messages... message) {
        database.assertNotSuspendingTransaction();
        // Uses the same transaction pattern as insertMessages, so all deletes of one call commit
        // or roll back together.
        database.beginTransaction();
        try {
            // handleMultiple runs the delete once per element, matched by id; an id with no row
            // affects nothing and raises no error.
            deletionAdapter.handleMultiple(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
