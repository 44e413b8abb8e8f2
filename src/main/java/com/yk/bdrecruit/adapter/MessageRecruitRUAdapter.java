/*
 * Renders a chat transcript in a RecyclerView as six kinds of rows: resume cards, position cards,
 * and text or image/video bubbles from either the peer or the viewer. getItemViewType picks a row
 * kind from each MessageList's type, the viewer role set through setViewerRole, and whether the
 * stored user's id equals the sender uid. It saves that kind in the viewType field, and
 * onCreateViewHolder reads the field, so creating a holder depends on getItemViewType having just
 * run for the same item. onBindViewHolder fills cards from JSON in the message body, shows a
 * timestamp when the gap to the previous message is over five whole minutes, and opens a detail
 * screen for media. Text that contains the meeting marker is scanned for a dashed nine-digit code,
 * which a shared confirm dialog hands to an external meeting app as a URI.
 */
package com.yk.bdrecruit.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.activity.ImageDetailActivity;
import com.yk.bdrecruit.entity.MessageList;

import image.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecruitRUAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType. They are separate from the MessageList.getType()
     * codes, where 4 and 6 hold card payloads and 2 and 5 hold media (type 2 hides the play icon,
     * any other media type shows it).
     */
    private final static int RESUME = 1; // 简历卡片
    private final static int POSITION = 2; // 岗位卡片
    private final static int TEXT = 3; // 对方发的文字消息
    private final static int OWN_TEXT = 4; // 自己发的文字消息

    private final static int IMG = 5; // 对方发的图片或视频消息
    private final static int OWN_IMG = 6; // 自己发的图片或视频消息

    /**
     * Last kind computed by getItemViewType. onCreateViewHolder builds its holder from this field
     * rather than from its own parameter.
     */
    public int viewType;

    /**
     * Compared with 2 and 1 in getItemViewType. At the default -1 neither card kind is chosen, so
     * types 4 and 6 fall through to the text kinds and their rows are hidden in onBindViewHolder.
     */
    public int viewerRole = -1;

    /**
     * Scratch value written by onBindViewHolder from the message above the one being bound. At
     * position 0 it keeps a value from an earlier bind, but it is not read there.
     */
    public Date previousDate;
    public boolean enabled = true;
    /**
     * Start time of the last touch-down on any meeting text. One field serves every text row, so a
     * tap's duration is measured from the latest down event across all rows.
     */
    public long lastTouchTime = -1;

    public Context context;
    /**
     * Raw list whose elements are cast to MessageList on each access. The adapter reads the
     * caller's list directly, so getItemCount follows its current size.
     */
    public List messages;
    public String peerPhotoUrl;
    public String ownPhotoUrl;
    /**
     * Built on the first showMeetingDialog call and kept for later taps.
     */
    public ConfirmDialog dialog;
    /** The meeting code of the text tapped last, which the reused dialog's confirm joins. */
    public String tappedMeeting;

    /**
     * The two photo URLs are used as row avatars: peerPhotoUrl on rows from the other side,
     * ownPhotoUrl on the viewer's own rows.
     */
    public MessageRecruitRUAdapter(Context context, List messages, String peerPhotoUrl, String ownPhotoUrl) {
        this.context = context;
        this.messages = messages;
        this.peerPhotoUrl = peerPhotoUrl;
        this.ownPhotoUrl = ownPhotoUrl;
    }

    /**
     * Callers pass the code as matched, dashes included; the dashes are removed only when the user
     * confirms.
     */
    public void showMeetingDialog(final String meeting) {
        // The dialog is built on the first call and reused afterwards; its confirm joins this call's code.
        tappedMeeting = meeting;
        if (dialog == null){
            dialog = new ConfirmDialog(context);
            dialog.setTitle("视频通话");
            dialog.setMessage("是否跳转到腾讯会议进入房间？");
            dialog.setPositiveButton("确定", new ConfirmDialog.PositiveCallback() {
                @Override
                public void onConfirm() {
                    // Reads the field, not a captured argument, so the single listener always
                    // joins the code from the latest tap. For example, "123-456-789" becomes
                    // "123456789".
                    String meetingCode =  tappedMeeting.replace("-", "");
                    String appName = "com.tencent.wemeet.app";
                    boolean isAppInstalled = isPackageInstalled(appName);
                    // When the package in appName is absent, nothing is launched, but the dialog
                    // still closes below.
                    if (isAppInstalled) {
                        Intent intent = new Intent();
                        // The code travels as the meeting_code query parameter of this URI. The
                        // intent names no action or component, only this data.
                        intent.setData(Uri.parse("wemeet://page/inmeeting?meeting_code=" + meetingCode));
                        context.startActivity(intent);
                    }
                    // The dialog is dismissed on both paths, so a later tap passes the isShowing
                    // check and shows it again.
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("取消", new ConfirmDialog.NegativeCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
        }
        // A tap while the dialog is open does not show it a second time. tappedMeeting has already
        // been replaced above, so confirming then joins the newer code.
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Branches are tried in order, so a card type shown to the matching role wins over the
        // sender test. For example, role 1 with type 4 skips both card branches, is neither 2 nor
        // 5, and becomes TEXT or OWN_TEXT depending on the sender.
        int msgType = ((MessageList)messages.get(position)).getType();
        // The stored user is read again for every position. Its id is compared with equals, so any
        // sender uid not equal to it counts as the peer.
        User user = UserSave.getUser(context);
        if (viewerRole == 2 && msgType == 4){
            viewType = RESUME;
        }else if (viewerRole == 1 && msgType == 6){
            viewType = POSITION;
        }else if ((msgType == 2 || msgType == 5) && !user.getId().equals(((MessageList)messages.get(position)).getSenderUid())){
            viewType = IMG;
        }else if ((msgType == 2 || msgType == 5) && user.getId().equals(((MessageList)messages.get(position)).getSenderUid())){
            viewType = OWN_IMG;
        }else if (!user.getId().equals(((MessageList)messages.get(position)).getSenderUid())){
            viewType = TEXT;
        }else{
            viewType = OWN_TEXT;
        }
        return viewType;
    }

    // 1:初中及以下；2:中专/中技；3:高中；4:大专；5:本科；6:硕士；7:博士；8:高中及以下；
    public String getEducationText(int education){
        String educationText = "不限";
        if (education == 1){
            educationText = "初中及以下";
        }else if (education == 2){
            educationText = "中专/中技";
        }else if (education == 3){
            educationText = "高中";
        }else if (education == 4){
            educationText = "大专";
        }else if (education == 5){
            educationText = "本科";
        }else if (education == 6){
            educationText = "硕士";
        }else if (education == 7){
            educationText = "博士";
        }else if (education == 8){
            educationText = "高中及以下";
        }
        return educationText;
    }

    public final boolean isPackageInstalled(String packageName) {
            // Scans every installed package's name with flags 0 and returns true on the first
            // exact, case-sensitive match.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;
    }


    /**
     * 判断两个Date对象代表的时间是否差距5分钟内
     *
     * @param oldDate 原始的Date对象
     * @param newDate 新的Date对象
     * @return true 如果差距5分钟内，false 其他
     */
    public boolean isWithinFiveMinutes(Date oldDate, Date newDate) {
        long newTime = newDate.getTime(); // 获取新的时间
        long oldTime = oldDate.getTime(); // 获取原始的时间
        long diff = Math.abs(oldTime - newTime); // 计算时间差（毫秒）
        // Integer division truncates. A gap of 359999 ms gives 5 minutes and counts as within,
        // while 360000 ms gives 6 and does not. The order of the two dates does not matter because
        // of abs.
        long minutes = diff / 1000 / 60; // 计算分钟数
        return minutes <= 5;
    }


    /**
     * 1 lets type 6 messages render as position cards and 2 lets type 4 messages render as resume
     * cards; any other value shows neither kind.
     */
    public void setViewerRole(int role) {
        viewerRole = role;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageList message = (MessageList) messages.get(position);
        // The previous message may not be bound yet: a missing send time is stamped on it as on
        // this message below. previousDate is read only when position is above 0.
        if (position > 0){
            MessageList previous = (MessageList) messages.get(position - 1);
            if (previous.getSendTime() == null){
                previous.setSendTime(String.valueOf(new Date().getTime()));
            }
            // Send times are strings of epoch milliseconds. Long.parseLong throws
            // NumberFormatException on any other text, and nothing here catches it.
            previousDate = new Date(Long.parseLong(previous.getSendTime()));
        }
        // The stamped time is written into the model object, so later binds of this row reuse it
        // rather than taking the current time again.
        if (message.getSendTime() == null){
            message.setSendTime(String.valueOf(new Date().getTime()));
        }
        final Date date = new Date(Long.parseLong(message.getSendTime()));
        // A new formatter is created on each bind; it formats in the default time zone and locale.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (holder instanceof ResumeViewHolder){
            try {
                // Card rows read their fields from the JSON object in the message body. A missing
                // required key throws JSONException, which is printed and skips the remaining
                // setText calls, so later views keep whatever the recycled holder last showed.
                JSONObject object = new JSONObject(message.getMessage());
                if (object.has("post")){
                    // getString on "post" returns the nested value as text, which is parsed again
                    // to reach its name.
                    JSONObject postObject = new JSONObject(object.getString("post"));
                    // Names longer than five characters are cut to the first five plus "...". A
                    // seven-character name shows five characters and the ellipsis; a
                    // five-character name is shown whole.
                    if (!postObject.getString("name").isEmpty() && postObject.getString("name").length() > 5){
                        ((ResumeViewHolder)holder).hopeView.setText("期望：" + postObject.getString("name").substring(0, 5) + "...");
                    }else{
                        ((ResumeViewHolder)holder).hopeView.setText("期望：" + postObject.getString("name"));
                    }
                }
                // 1:初中及以下；2:中专/中技；3:高中；4:大专；5:本科；6:硕士；7:博士；8:高中及以下；
                ((ResumeViewHolder)holder).educationView.setText(getEducationText(object.getInt("education")));

                // Gender 0 maps to the user_sex_1 icon and every other value to user_sex_0.
                if (object.getInt("gender") == 0){
                    ((ResumeViewHolder)holder).sexView.setImageResource(R.mipmap.user_sex_1);
                }else{
                    ((ResumeViewHolder)holder).sexView.setImageResource(R.mipmap.user_sex_0);
                }
                if (object.has("displaySalary")){
                    ((ResumeViewHolder)holder).salaryView.setText(object.getString("displaySalary"));
                }

                // Only 0 shows "在职"; any other jobStatus shows the other status text.
                if (object.getInt("jobStatus") == 0){
                    ((ResumeViewHolder)holder).statusView.setText("在职");
                }else{
                    ((ResumeViewHolder)holder).statusView.setText("离职-随时到岗");
                }
                // An absent or empty companyName shows "无". When companyName is present,
                // industryName is also required, and its absence throws.
                if (object.has("companyName") && !TextUtils.isEmpty(object.getString("companyName"))){
                    ((ResumeViewHolder)holder).companyView.setText(object.getString("companyName") + "·" + object.getString("industryName"));
                }else{
                    ((ResumeViewHolder)holder).companyView.setText("无");
                }
                if (object.has("age")){
                    ((ResumeViewHolder)holder).ageView.setText(object.getString("age"));
                }
                if (object.has("schoolName") && !TextUtils.isEmpty(object.getString("schoolName"))){
                    ((ResumeViewHolder)holder).schoolView.setText(object.getString("schoolName") + "·" + object.getString("major"));
                }else {
                    ((ResumeViewHolder)holder).schoolView.setText("无");
                }
                // profilePhoto and serviceYear are required. They are read last, so an earlier
                // missing key leaves the photo and work-time views unset.
                ImageLoader.load(context, object.getString("profilePhoto"), ((ResumeViewHolder)holder).photoView);
                ((ResumeViewHolder)holder).workTimeView.setText(object.getString("serviceYear") + "年");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (holder instanceof PositionViewHolder){
            try {
                // The position card requires position, displaySalary, requirement,
                // displayExperience and education; only location has a fallback.
                JSONObject object = new JSONObject(message.getMessage());
                ((PositionViewHolder)holder).hopeView.setText(object.getString("position"));
                ((PositionViewHolder)holder).salaryView.setText(object.getString("displaySalary"));
                ((PositionViewHolder)holder).requirementView.setText(object.getString("requirement"));
                if (object.has("location")){
                    ((PositionViewHolder)holder).locationView.setText(object.getString("location"));
                }else{
                    ((PositionViewHolder)holder).locationView.setText("无");
                }
                ((PositionViewHolder)holder).experienceView.setText(object.getString("displayExperience"));
                ((PositionViewHolder)holder).educationView.setText(getEducationText(object.getInt("education")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (holder instanceof TextMessageViewHolder){
            // Types 4 and 6 reach a text row only when the viewer role did not turn them into a
            // card, and then all three views are hidden. The else branch restores visibility
            // because a recycled holder may have been hidden by an earlier bind.
            if (message.getType() == 4 || message.getType() == 6){
                ((TextMessageViewHolder)holder).timeView.setVisibility(View.GONE);
                ((TextMessageViewHolder)holder).photoView.setVisibility(View.GONE);
                ((TextMessageViewHolder)holder).contentView.setVisibility(View.GONE);
            }else{
                ((TextMessageViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                ((TextMessageViewHolder)holder).photoView.setVisibility(View.VISIBLE);
                ((TextMessageViewHolder)holder).contentView.setVisibility(View.VISIBLE);
            }
            // The first row never shows a time, nor does a hidden row. Later rows show it only when
            // more than five whole minutes separate them from the previous message of any type.
            if (position > 0 && ((TextMessageViewHolder)holder).contentView.getVisibility() == View.VISIBLE){
                // 格式化日期
                if (!isWithinFiveMinutes(previousDate,date)){
                    ((TextMessageViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                    ((TextMessageViewHolder)holder).timeView.setText(df.format(date));
                }else{
                    ((TextMessageViewHolder)holder).timeView.setVisibility(View.GONE);
                }
            }else{
                ((TextMessageViewHolder)holder).timeView.setVisibility(View.GONE);
            }
            // Peer rows always show peerPhotoUrl, whatever the sender data on the message.
            ImageLoader.load(context, peerPhotoUrl, ((TextMessageViewHolder)holder).photoView);
            ((TextMessageViewHolder)holder).contentView.setText(message.getMessage());
            ((TextMessageViewHolder)holder).contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind installs new listeners, replacing those from the row this holder
                    // showed before. The text is read back from the view, not from message.
                    String text = ((TextMessageViewHolder)holder).contentView.getText().toString();
                    if (text.contains("腾讯会议")){
                        startMeetingFromText(text);
                    }
                }
            });
            ((TextMessageViewHolder)holder).contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String text = ((TextMessageViewHolder)holder).contentView.getText().toString();
                    if (text.contains("腾讯会议")){
                        // For meeting text, a down event records the time. An up event within the
                        // long-press timeout starts the meeting flow and returns true, so the
                        // view's own touch handling never receives that up event and the click
                        // listener above does not also run for the same tap. Every other path
                        // returns false.
                        int eventAction = event.getAction();
                        switch (eventAction){
                            case MotionEvent.ACTION_DOWN:
                                lastTouchTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_UP:
                                long touchTime = System.currentTimeMillis() - lastTouchTime;
                                // If the timeout were 500 ms, a 300 ms press would open the dialog
                                // here, while a 700 ms press would fall through and return false.
                                if (touchTime <= ViewConfiguration.getLongPressTimeout()){
                                    startMeetingFromText(text);
                                    return true;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        }else if (holder instanceof TextMessageAltViewHolder){
            if (message.getType() == 4 || message.getType() == 6){
                ((TextMessageAltViewHolder)holder).timeView.setVisibility(View.GONE);
                ((TextMessageAltViewHolder)holder).photoView.setVisibility(View.GONE);
                ((TextMessageAltViewHolder)holder).contentView.setVisibility(View.GONE);
            }else{
                ((TextMessageAltViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                ((TextMessageAltViewHolder)holder).photoView.setVisibility(View.VISIBLE);
                ((TextMessageAltViewHolder)holder).contentView.setVisibility(View.VISIBLE);
            }
            if (position > 0 && ((TextMessageAltViewHolder)holder).contentView.getVisibility() == View.VISIBLE){
                // 格式化日期
                if (!isWithinFiveMinutes(previousDate,date)){
                    ((TextMessageAltViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                    ((TextMessageAltViewHolder)holder).timeView.setText(df.format(date));
                }else{
                    ((TextMessageAltViewHolder)holder).timeView.setVisibility(View.GONE);
                }
            }else{
                ((TextMessageAltViewHolder)holder).timeView.setVisibility(View.GONE);
            }
            // Own text rows mirror the peer branch above, with the same hiding, time and meeting
            // handling; only the avatar source differs.
            ImageLoader.load(context, ownPhotoUrl, ((TextMessageAltViewHolder)holder).photoView);
            ((TextMessageAltViewHolder)holder).contentView.setText(message.getMessage());
            ((TextMessageAltViewHolder)holder).contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = ((TextMessageAltViewHolder)holder).contentView.getText().toString();
                    if (text.contains("腾讯会议")){
                        startMeetingFromText(text);
                    }
                }
            });
            ((TextMessageAltViewHolder)holder).contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String text = ((TextMessageAltViewHolder)holder).contentView.getText().toString();
                    if (text.contains("腾讯会议")){
                        int eventAction = event.getAction();
                        switch (eventAction){
                            case MotionEvent.ACTION_DOWN:
                                lastTouchTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_UP:
                                long touchTime = System.currentTimeMillis() - lastTouchTime;
                                if (touchTime <= ViewConfiguration.getLongPressTimeout()){
                                    startMeetingFromText(text);
                                    return true;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        }else if (holder instanceof ImageMessageViewHolder){
            // Media rows skip the visibility test used for text rows because they are never
            // hidden; the first row still never shows a time.
            if (position > 0){
                // 格式化日期
                if (!isWithinFiveMinutes(previousDate,date)){
                    ((ImageMessageViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                    ((ImageMessageViewHolder)holder).timeView.setText(df.format(date));
                }else{
                    ((ImageMessageViewHolder)holder).timeView.setVisibility(View.GONE);
                }
            }else{
                ((ImageMessageViewHolder)holder).timeView.setVisibility(View.GONE);
            }
            ImageLoader.load(context, peerPhotoUrl, ((ImageMessageViewHolder)holder).photoView);
            // The first comma-separated part is the thumbnail for both kinds. Type 2 hides the
            // play icon and any other type shows it, overriding the hidden state set in the holder
            // constructor.
            if (message.getType() == 2){
                ((ImageMessageViewHolder)holder).playIconView.setVisibility(View.GONE);
                ImageLoader.load(context, message.getMessage().split(",")[0], ((ImageMessageViewHolder)holder).contentView);
            }else{
                ((ImageMessageViewHolder)holder).playIconView.setVisibility(View.VISIBLE);
                ImageLoader.load(context, message.getMessage().split(",")[0], ((ImageMessageViewHolder)holder).contentView);
            }
            ((ImageMessageViewHolder)holder).contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A peer image passes parts 0 and 1; a peer video passes part 1 in both slots.
                    // Either needs at least two comma-separated parts, or split(...)[1] throws
                    // ArrayIndexOutOfBoundsException.
                    if (message.getType() == 2){
                        ImageDetailActivity.start(context, message.getType(), message.getMessage().split(",")[0], message.getMessage().split(",")[1], message.getName());
                    }else{
                        ImageDetailActivity.start(context, message.getType(), message.getMessage().split(",")[1], message.getMessage().split(",")[1], message.getName());
                    }
                }
            });


        }else if (holder instanceof ImageMessageAltViewHolder){
            if (position > 0){
                // 格式化日期
                if (!isWithinFiveMinutes(previousDate,date)){
                    ((ImageMessageAltViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                    ((ImageMessageAltViewHolder)holder).timeView.setText(df.format(date));
                }else{
                    ((ImageMessageAltViewHolder)holder).timeView.setVisibility(View.GONE);
                }
            }else{
                ((ImageMessageAltViewHolder)holder).timeView.setVisibility(View.GONE);
            }
            // Own media rows use ownPhotoUrl and, on click, pass null as the fourth argument
            // instead of a second part.
            ImageLoader.load(context, ownPhotoUrl, ((ImageMessageAltViewHolder)holder).photoView);
            if (message.getType() == 2){
                ((ImageMessageAltViewHolder)holder).playIconView.setVisibility(View.GONE);
                ImageLoader.load(context, message.getMessage().split(",")[0], ((ImageMessageAltViewHolder)holder).contentView);
            }else{
                ((ImageMessageAltViewHolder)holder).playIconView.setVisibility(View.VISIBLE);
                ImageLoader.load(context, message.getMessage().split(",")[0], ((ImageMessageAltViewHolder)holder).contentView);
            }
            ((ImageMessageAltViewHolder)holder).contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An own image passes part 0 and an own video passes part 1, so only the video
                    // path needs a second part in the body.
                    if (message.getType() == 2){
                        ImageDetailActivity.start(context, message.getType(), message.getMessage().split(",")[0], null, message.getName());
                    }else{
                        ImageDetailActivity.start(context, message.getType(), message.getMessage().split(",")[1], null, message.getName());
                    }
                }
            });
        }

    }

    public final void startMeetingFromText(String text) {
        // Matches three digits, a dash, three digits, a dash and three digits. The pattern is
        // compiled again on each call.
        String regex = "(\\d{3})-(\\d{3})-(\\d{3})"; // 定义正则表达式
        Pattern pattern = Pattern.compile(regex); // 创建Pattern对象
        Matcher matcher = pattern.matcher(text); // 创建Matcher对象
        // find takes the first match anywhere in the text, and group() returns it with dashes:
        // text ending in "code 123-456-789" yields "123-456-789". With no match, nothing happens.
        if (matcher.find()) {
            // 如果找到了匹配的子串，group()方法返回匹配的串
            // 把得到的腾讯会议id传到show dialog方法
            showMeetingDialog(matcher.group());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 按最近一次 getItemViewType 记下的类型创建
        if (this.viewType == RESUME){
            // Each branch inflates a different layout without attaching it to the parent, since
            // RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_room_item, parent ,false);
            return new ResumeViewHolder(v);
        }else if (this.viewType == POSITION){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_room_item1, parent ,false);
            return new PositionViewHolder(v);
        }else if (this.viewType == TEXT){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_room_item_speak, parent ,false);
            return new TextMessageViewHolder(v);
        }else if (this.viewType == OWN_TEXT){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_room_item_speak1, parent ,false);
            return new TextMessageAltViewHolder(v);
        }else if (this.viewType == IMG){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_room_item_image, parent ,false);
            return new ImageMessageViewHolder(v);
        }else{
            // The final branch serves OWN_IMG and any value not matched above.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_room_item_image1, parent ,false);
            return new ImageMessageAltViewHolder(v);
        }
    }

    /**
     * Holds the resume-card views, looked up once per inflated row so binding does not repeat
     * findViewById.
     */
    public static class ResumeViewHolder extends RecyclerView.ViewHolder{
        public ImageView photoView;
        public ImageView sexView;
        public TextView hopeView;
        public TextView salaryView;
        public TextView workTimeView;
        public TextView educationView;
        public TextView ageView;
        public TextView statusView;
        public TextView companyView;
        public TextView schoolView;

        public ResumeViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.user_photo);
            sexView = v.findViewById(R.id.user_sex);
            hopeView = v.findViewById(R.id.user_hope);
            salaryView = v.findViewById(R.id.user_Money);
            workTimeView = v.findViewById(R.id.work_time);
            educationView = v.findViewById(R.id.education);
            ageView = v.findViewById(R.id.user_age);
            statusView = v.findViewById(R.id.work_status);
            companyView = v.findViewById(R.id.user_company);
            schoolView = v.findViewById(R.id.user_education);
        }
    }

    /**
     * Position-card views; hopeView shows the position name here.
     */
    public static class PositionViewHolder extends RecyclerView.ViewHolder{
        public TextView hopeView;
        public TextView salaryView;
        public TextView requirementView;
        public TextView locationView;
        public TextView experienceView;
        public TextView educationView;

        public PositionViewHolder(View v) {
            super(v);
            hopeView = v.findViewById(R.id.company_hope);
            salaryView = v.findViewById(R.id.company_Money);
            requirementView = v.findViewById(R.id.company_content);
            locationView = v.findViewById(R.id.company_position);
            experienceView = v.findViewById(R.id.company_time);
            educationView = v.findViewById(R.id.company_education);
        }
    }

    /**
     * Views of a peer text row, found by id in message_room_item_speak.
     */
    public static class TextMessageViewHolder extends RecyclerView.ViewHolder{
         public ImageView photoView;
         public TextView contentView;
         public TextView timeView;
         public LinearLayout contentsLayout;

        public TextMessageViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.user_photo);
            contentView = v.findViewById(R.id.content);
            timeView = v.findViewById(R.id.content_time);
            contentsLayout = v.findViewById(R.id.contents);
        }
    }

    /**
     * Same ids as the peer text holder, read from message_room_item_speak1.
     */
    public static class TextMessageAltViewHolder extends RecyclerView.ViewHolder{
        public ImageView photoView;
        public TextView contentView;
        public TextView timeView;
        public LinearLayout contentsLayout;

        public TextMessageAltViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.user_photo);
            contentView = v.findViewById(R.id.content);
            timeView = v.findViewById(R.id.content_time);
            contentsLayout = v.findViewById(R.id.contents);
        }
    }

    /**
     * Peer media row; playIconView starts hidden, and each bind sets it again for its message.
     */
    public static class ImageMessageViewHolder extends RecyclerView.ViewHolder{
        public ImageView photoView;
        public ImageView contentView;
        public TextView timeView;
        public ImageView playIconView;
        public ImageMessageViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.user_photo);
            contentView = v.findViewById(R.id.content);
            timeView = v.findViewById(R.id.content_time);
            playIconView = v.findViewById(R.id.player_icon);
            playIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Own media row, with the same ids as ImageMessageViewHolder read from
     * message_room_item_image1.
     */
    public static class ImageMessageAltViewHolder extends RecyclerView.ViewHolder{
        public ImageView photoView;
        public ImageView contentView;
        public TextView timeView;
        public ImageView playIconView;
        public ImageMessageAltViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.user_photo);
            contentView = v.findViewById(R.id.content);
            timeView = v.findViewById(R.id.content_time);
            playIconView = v.findViewById(R.id.player_icon);
            playIconView.setVisibility(View.GONE);
        }
    }
}
