/*
 * Declares message storage: varargs insert and delete, plus deferred Maybe reads of one
 * conversation between two uids, either whole or a page at a time.
 */
package chat;

import com.yk.bdrecruit.entity.Messages;

import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface MessageDao {

    void insertMessages(Messages... message);

    Maybe<Messages> queryLastMessage(String sender_uid, String recipient_uid);

    Maybe<List<Messages>> queryMessages(String sender_uid, String recipient_uid);

    Maybe<List<Messages>> queryMessagesPage(String sender_uid, String recipient_uid,int offset,int limit);

    void deleteMessages(Messages... message);
}
