/*
 * Declares MessageRoom storage: varargs insert, update and delete, plus a deferred Maybe query of
 * rooms for one uid.
 */
package chat;

import com.yk.bdrecruit.entity.MessageRoom;

import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface MessageRoomDao {

    void insertRooms(MessageRoom... rooms);

    void updateRooms(MessageRoom... rooms);

    Maybe<List<MessageRoom>> queryRooms(String uid);

    void deleteRooms(MessageRoom... rooms);
}
