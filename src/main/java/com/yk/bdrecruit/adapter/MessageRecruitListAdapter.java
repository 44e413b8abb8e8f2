/*
 * Binds conversation rows for the message list and handles their tap, long-press menu and
 * deletion. Each row shows the other party's name and company, both truncated, plus a preview of
 * the last message, a send time formatted by whether it falls on today, and an unread-count badge.
 * A tap opens the chat screen for the other party's uid. A long press offers pin toggling, which
 * is delegated to the OnRoomActionListener, and deletion, which asks the server to delete the
 * conversation and, on success, removes the cached room, its stored messages and the row. items is
 * the list instance passed in by the caller, so removals here change the caller's list too.
 */
package com.yk.bdrecruit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.api.DeleteConversationPresenter;

import chat.MessageRepository;
import chat.RoomRepository;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdviews.dialog.BottomSelectDialogButtonStyle;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.activity.MessageRoomActivity;
import com.yk.bdrecruit.entity.MessageList;
import com.yk.bdrecruit.entity.MessageRoom;
import com.yk.bdrecruit.entity.Messages;

import dialogs.ListDialogs;

import image.ImageLoader;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import toast.ToastUtil;

public class MessageRecruitListAdapter extends RecyclerView.Adapter<MessageRecruitListAdapter.MessageViewHolder> {

    public BottomSelectDialogButtonStyle itemMenuDialog;
    /**
     * Kept by reference rather than copied. The activity refills the same instance, and deleteRoom
     * removes from it.
     */
    public List items;
    public OnRoomActionListener listener;
    public Context context;
    public MessageRepository messageRepository;
    public RoomRepository roomRepository;
    public String selfPhoto;

    /**
     * Replaced on every deleteRoom call, because each callback must capture the conversation being
     * deleted.
     */
    public DeleteConversationPresenter roomDeleter;

    public MessageRecruitListAdapter(Context context, List items, OnRoomActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        messageRepository = new MessageRepository(context);
        roomRepository = new RoomRepository(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The server is asked to delete the conversation with the other party. Local cleanup happens
     * only in onSuccess; on error a toast is shown and nothing local changes.
     */
    public void deleteRoom(MessageList messageList) {
        // 回调中使用本次要删除的会话，因此每次重新创建
        roomDeleter = new DeleteConversationPresenter(context, new DeleteConversationPresenter.DeleteConversationCallback() {
            @Override
            public void onSuccess(String message) {
                // 先删除room表中的消息
                MessageRoom room = new MessageRoom();
                room.setMessage(messageList.getMessage());
                room.setName(messageList.getName());
                room.setCount(messageList.getCount());
                room.setSend_time(messageList.getSendTime());
                room.setType(messageList.getType());
                room.setRecipient_uid(messageList.getRecipientUid());
                room.setSender_uid(messageList.getSenderUid());
                room.setCompanyName(messageList.getCompanyName());
                // Builds the room id with the same other-party rule the activity uses when
                // inserting, so the record passed to deleteRoom matches the cached one.
                if (UserSave.getUser(context).getId().equals(messageList.getSenderUid())) {
                    room.setId(messageList.getRecipientUid());
                } else {
                    room.setId(messageList.getSenderUid());
                }
                roomRepository.deleteRoom(room);

                // Removing the row from the shared list also drops it from the activity's
                // messages, until the next reload.
                items.remove(messageList);
                notifyDataSetChanged();
                // Loads the stored messages for this sender and recipient pair on the io scheduler
                // and deletes them one at a time. A failed or empty query deletes nothing.
                messageRepository.getMessages(messageList.getRecipientUid(), messageList.getSenderUid()).subscribeOn(Schedulers.io()).subscribe(new MaybeObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        removeMessages((List) o);
                    }

                    private void removeMessages(List entities) {
                        for (Iterator iterator = entities.iterator(); iterator.hasNext(); ) {
                            Messages message = (Messages) iterator.next();
                            messageRepository.deleteMessages(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void error(int code, String message) {
                ToastUtil.show(message);
            }

            @Override
            public void finish() {

            }
        });
        String myId = UserSave.getUser(context).getId();
        if (messageList.getSenderUid().equals(myId)) {
            roomDeleter.deleteConversation(messageList.getRecipientUid());
        } else {
            roomDeleter.deleteConversation(messageList.getSenderUid());
        }
    }

    /**
     * Compares both the year and the day of the year in the default time zone. For example, a
     * message from 23:50 yesterday has a day difference of -1 and returns false, while one from
     * 00:05 today returns true.
     */
    public final boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        Date now = new Date(System.currentTimeMillis());  //当前时间
        today.setTime(now);

        Calendar otherDay = Calendar.getInstance();
        otherDay.setTime(date);

        int day = otherDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        if (otherDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day == 0) {
            return true;
        }

        return false;
    }

    /**
     * The first option reads as pin when getIsTop() is 0 and as unpin for any other value, so
     * option 0 always means toggle and option 1 always means delete.
     */
    public final void showItemMenu(final MessageList item) {
        List menuItems = new ArrayList();
        if (item.getIsTop() == 0) {
            menuItems.add("置顶");
        } else {
            menuItems.add("取消置顶");
        }

        menuItems.add("删除");
        itemMenuDialog = new BottomSelectDialogButtonStyle(context, menuItems);
        itemMenuDialog.setOnItemClickListener(new ListDialogs.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        if (UserSave.getUser(context).getId().equals(item.getSenderUid())) {
                            listener.onPinToggled(item.getRecipientUid());
                        } else {
                            listener.onPinToggled(item.getSenderUid());
                        }
                        break;
                    case 1:
                        deleteRoom(item);
                        break;
                }
                // Dismisses the dialog after either choice. Pin and delete only start their
                // requests, so their results arrive later.
                itemMenuDialog.dismiss();
            }
        });
        itemMenuDialog.show();
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        final MessageList item = (MessageList) items.get(position);
        //设置背景颜色
        if (item.getIsTop() == 1) {
            holder.itemBackground.setBackgroundColor(context.getResources().getColor(com.selveno.bdviews.R.color.gray_f1));
        } else {
            holder.itemBackground.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        //绑定控件
        if (item.getName() != null && item.getName().length() > 4) {
            holder.nameView.setText(item.getName().substring(0, 4) + "...");
        } else {
            holder.nameView.setText(item.getName());
        }
        ImageLoader.load(context, item.getPhoto(), holder.photoView);

        if (item.getType() == 2) { //图片消息类型
            holder.contentView.setText("[图片]");
        } else if (item.getType() == 5) { //视频消息类型
            holder.contentView.setText("[视频]");
        } else if (item.getType() == 4 || item.getType() == 6) { //简介消息类型
            holder.contentView.setText("[简介]");
        } else {
            holder.contentView.setText(item.getMessage());
        }

        // getSendTime() must be a string of epoch milliseconds. Long.parseLong throws on null or
        // non-numeric text, which would fail the bind.
        Date sendTime = new Date(Long.parseLong(item.getSendTime()));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        DateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        // Today's messages show only the time, such as "14:05", and older ones add the month and
        // day, such as "03-11 14:05".
        if (isToday(sendTime)) {
            holder.timeView.setText(sdf.format(sendTime));
        } else {
            holder.timeView.setText(df.format(sendTime));
        }

        // The badge is hidden for a count of 0 and shown for any other value, so a recycled row
        // never keeps the previous row's count.
        if (item.getCount() == 0) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(item.getCount() + "");
        }
        // Company names longer than 6 characters keep their first 5 plus "...". For example, a
        // 7-character name shows 5 characters then "...", while a 6-character name shows whole.
        if (item.getCompanyName() != null && item.getCompanyName().length() > 6) {
            holder.companyView.setText(item.getCompanyName().substring(0, 5) + "...");
        } else {
            holder.companyView.setText(item.getCompanyName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myId = UserSave.getUser(context).getId();
                if (item.getSenderUid().equals(myId)) {
                    // selfPhoto is read at click time and is null until the activity has loaded
                    // the user's photo.
                    MessageRoomActivity.start(context, null, item.getRecipientUid(), item.getPhone(), item.getPhoto(), item.getName(), item.getAccountType(), selfPhoto);
                } else {
                    MessageRoomActivity.start(context, null, item.getSenderUid(), item.getPhone(), item.getPhoto(), item.getName(), item.getAccountType(), selfPhoto);
                }
            }
        });
        //长按功能
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemMenu(item);
                // Returning true consumes the long press, so the tap handler does not also open
                // the chat.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Stored for the chat screen opened by row taps. No rebind is needed because the value is read
     * when a row is clicked.
     */
    public void setSelfPhoto(String photo) {
        selfPhoto = photo;
    }

    /**
     * Implemented by the activity. The id passed in is the other party's uid, not a row position.
     */
    public interface OnRoomActionListener {
        public void onPinToggled(String roomId);
    }

    /**
     * Looks up the row's views once from message_item so binding does not repeat findViewById
     * calls.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public LinearLayout itemBackground;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView countView;
        public TextView companyView;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.user_photo);
            contentView = itemView.findViewById(R.id.user_content);
            timeView = itemView.findViewById(R.id.user_time);
            countView = itemView.findViewById(R.id.message_count);
            nameView = itemView.findViewById(R.id.user_name);
            itemBackground = itemView.findViewById(R.id.message_bg);
            companyView = itemView.findViewById(R.id.company_name);
        }
    }
}
