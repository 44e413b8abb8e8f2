package chat;

import com.yk.bdrecruit.entity.Messages;

import io.reactivex.rxjava3.core.n_2;

import java.util.List;

/**
 * Each query matches the pair in both directions, so swapping sender and recipient gives the same
 * rows.
 */
public interface MessageDao {

    void insertMessages(Messages... message);

    n_2<Messages> queryLastMessage(String sender_uid, String recipient_uid);

    n_2<List<Messages>> queryMessages(String sender_uid, String recipient_uid);

    n_2<List<Messages>> queryMessagesPage(String sender_uid, String recipient_uid,int offset,int limit);

    void deleteMessages(Messages... message);
}
