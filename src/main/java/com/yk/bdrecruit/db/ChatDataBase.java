/*
 * Opens one Room database, file "chat.db", for the whole process through the application context.
 * It hands out one MessageDao and one MessageRoomDao built on that database, each created on its
 * first request.
 */
package com.yk.bdrecruit.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import chat.MessageDao;
import chat.MessageDaoImpl;
import chat.MessageRoomDao;
import chat.MessageRoomDaoImpl;

import com.yk.bdrecruit.entity.MessageRoom;
import com.yk.bdrecruit.entity.Messages;

/**
 * The local chat store: stored messages and the cached conversation list. One instance per
 * process; its DAOs are the hand-written ones in the chat package.
 */
@Database(entities = {Messages.class, MessageRoom.class}, version = 1, exportSchema = false)
public abstract class ChatDataBase extends RoomDatabase {
    // Guarded by the synchronized getInstance, so concurrent first calls still build only one
    // database.
    private static ChatDataBase instance;

    private MessageDao messagesDao;
    private MessageRoomDao roomsDao;

    public static synchronized ChatDataBase getInstance(Context context) {
        if (instance == null) {
            // Later calls return this instance whatever context they pass, since only the first
            // context is used.
            instance = Room.databaseBuilder(context.getApplicationContext(), ChatDataBase.class, "chat.db").build();
        }
        return instance;
    }

    // Synchronized so that two threads asking at once share one DAO rather than each building its
    // own.
    public synchronized MessageDao messagesDao() {
        if (messagesDao == null) {
            messagesDao = new MessageDaoImpl(this);
        }
        return messagesDao;
    }

    public synchronized MessageRoomDao roomsDao() {
        if (roomsDao == null) {
            roomsDao = new MessageRoomDaoImpl(this);
        }
        return roomsDao;
    }
}
