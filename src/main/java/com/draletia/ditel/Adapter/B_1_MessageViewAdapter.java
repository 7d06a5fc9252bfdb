/*
 * Renders each message of a chat room's Realm message list as one row. The sender ID is compared
 * with the UUID stored in the "Account_Data" preferences to choose between the local user's bubble
 * and another member's bubble. Within a bubble the message's state picks the layout: a pending
 * load, plain text, or a MIME type containing audio, image, video or application. Image and video
 * taps go to an outside app through intentMediaPlayer, file taps send a view intent directly, and
 * audio taps go through playAudioMessage. playAudioMessage uses resetAnim and the shared
 * mAnimationDrawables list so that starting one voice clip rewinds and stops every animation
 * started before it.
 */
package com.draletia.ditel.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.MessageRealmObject;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;
import com.draletia.ditel.RecordUtilis.MediaManager;
import com.draletia.ditel.util.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class B_1_MessageViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backs getCount and getView; rows are read by position straight from this Realm list, so its
     * size when the list is drawn decides the row count.
     */
    private RealmList<MessageRealmObject> messageList;
    /**
     * Taken from the chat room once, in the constructor. Its size decides how another member's
     * avatar and name are shown: more than one member, exactly one, or none.
     */
    private RealmList<RoomMemberRealmObject> memberList;

    /**
     * Every voice-bubble animation started so far, kept so resetAnim can stop all of them before a
     * new clip starts; each drawable is added once and none is ever removed.
     */
    private  List<AnimationDrawable> mAnimationDrawables = new ArrayList<>();


    /**
     * The chat room must be non-null, because its member list is read here and kept for every
     * later row.
     */
    public B_1_MessageViewAdapter(Context context, ChatRoomRealmObject chatRoomRealmObject, RealmList<MessageRealmObject> messageList) {
        this.context = context;
        this.messageList = messageList;
        this.memberList = chatRoomRealmObject.getMemberList();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so a caller that needs a
        // message has to read it from messageList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater myInflater = LayoutInflater.from(context);
        Holder holder = new Holder();
        convertView = myInflater.inflate(R.layout.b_1_customdialogmsg, null);
        holder.dialogMsgDateTxw = convertView.findViewById(R.id.b_1_customdialogmsg_date);
        holder.yourDialogCLayout = convertView.findViewById(R.id.b_1_customdialogmsg_yourdialog);
        holder.yourProfileImage = convertView.findViewById(R.id.b_1_customdialogmsg_yourProfileImg);
        holder.yourNameTxw = convertView.findViewById(R.id.b_1_customdialogmsg_yourNameTxw);
        holder.yourMsgTxw = convertView.findViewById(R.id.b_1_customdialogmsg_yourmsg);
        holder.yourTimeTxw = convertView.findViewById(R.id.b_1_customdialogmsg_yourtime);
        holder.myDialogCLayout = convertView.findViewById(R.id.b_1_customdialogmsg_mydialog);
        holder.myProfileImage = convertView.findViewById(R.id.b_1_customdialogmsg_myProfileImg);
        holder.myMsgTxw = convertView.findViewById(R.id.b_1_customdialogmsg_mymsg);
        holder.myTimeTxw = convertView.findViewById(R.id.b_1_customdialogmsg_mytime);
        holder.myRecordIcon = convertView.findViewById(R.id.iea_my_singer);
        holder.yourRecordIcon = convertView.findViewById(R.id.iea_your_singer);
        holder.myRecordTimeTxw = convertView.findViewById(R.id.my_tv_voicetime1);
        holder.yourRecordTimeTxw = convertView.findViewById(R.id.your_tv_voicetime1);
        holder.loadingProgressBar = convertView.findViewById(R.id.b_1_loading_progressbar);
        holder.myDialogImg = convertView.findViewById(R.id.b_1_message_mypicture);
        holder.yourDialogImg = convertView.findViewById(R.id.b_1_message_yourpicture);
        holder.myPlayVideoBtn = convertView.findViewById(R.id.b_1_my_play_video_btn);
        holder.myMediaTimeTxw = convertView.findViewById(R.id.b_1_media_mytime);
        holder.yourPlayVideoBtn = convertView.findViewById(R.id.b_1_your_play_video_btn);
        holder.yourMediaTimeTxw = convertView.findViewById(R.id.b_1_media_yourtime);

        // The date header is hidden on every row.
        holder.dialogMsgDateTxw.setVisibility(View.GONE);

        //取得使用者UUID＆頭貼URL
        SharedPreferences preferences = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);

        // Both values are read on every call. profileImg decides the local avatar and uuid decides
        // which side of the conversation the message belongs to.
        String profileImgURL = preferences.getString("profileImg", "");
        String userUUID = preferences.getString("uuid", "");

        // A null message skips all branches, and the freshly inflated row is returned with only
        // the date header hidden.
        final MessageRealmObject message = messageList.get(position);

        if (message != null) {

            // Messages whose sender ID equals the stored UUID use the "my" bubble; every other
            // message takes the member branch further down.
            if (userUUID.equals(message.getSenderID())) {

                holder.myDialogCLayout.setVisibility(View.VISIBLE);
                holder.yourDialogCLayout.setVisibility(View.GONE);

                // A saved profile URL is loaded with Glide; when the stored value is empty the
                // placeholder avatar is used instead.
                if (!"".equals(profileImgURL)) {
                    Glide.with(context).load(profileImgURL).into(holder.myProfileImage);

                } else {
                    holder.myProfileImage.setImageResource(R.mipmap.placeholder_avatar);
                }
                // A loading message shows the progress bar and the voice icon, with a run of
                // spaces as its text so the bubble still has width, and its time is left empty.
                if (message.isLoading()) {
                    holder.myMsgTxw.setText("                 ");
                    holder.myTimeTxw.setText("");
                    holder.myRecordIcon.setVisibility(View.VISIBLE);
                    holder.loadingProgressBar.setVisibility(View.VISIBLE);


                    //---純文字訊息
                } else if (message.getText() != null) {

                    // Text is checked before the MIME type, so a message that has both is shown as
                    // plain text.
                    holder.myMsgTxw.setText(message.getText());
                    holder.myTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));

                    //--多媒體訊息
                } else if (message.getMimeType() != null) {

                    // The MIME type is matched by substring in the order audio, image, video,
                    // application. A type matching none of them leaves the bubble with the layout
                    // defaults.
                    String mimeType = message.getMimeType();

                    if (mimeType.contains("audio")) {
                        holder.myMsgTxw.setText("                 ");
                        holder.myTimeTxw.setText(DateUtil.formatUnixTimeToSim(messageList.get(position).getDate()));
                        // The bubble text is blank spaces so the tap area has width. The clip's
                        // length is then read by preparing a MediaPlayer on the URL synchronously
                        // and releasing it right after.
                        holder.myRecordIcon.setVisibility(View.VISIBLE);
                        /*看時間*/
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(message.getUrl());
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // getDuration is in milliseconds, so integer division keeps whole seconds;
                        // for example 65400 ms becomes 65 and is shown as 65''.
                        int length = mediaPlayer.getDuration() / 1000;
                        mediaPlayer.release();
                        String time = length + "''";
                        holder.myRecordTimeTxw.setText(time);

                        // Tapping the bubble plays the clip and animates the record icon, whose
                        // background must be an AnimationDrawable for the cast in
                        // playAudioMessage.
                        holder.myMsgTxw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playAudioMessage(holder.myRecordIcon, message.getUrl());
                            }
                        });

                    } else if (mimeType.contains("image")) {
                        // Images hide the text bubble and its time, and show the time under the
                        // picture instead.
                        holder.myMsgTxw.setVisibility(View.GONE);
                        holder.myTimeTxw.setVisibility(View.GONE);
                        holder.myDialogImg.setVisibility(View.VISIBLE);
                        holder.myMediaTimeTxw.setVisibility(View.VISIBLE);
                        holder.myMediaTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));

                        Glide.with(context).load(message.getUrl()).into(holder.myDialogImg);

                        holder.myDialogImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intentMediaPlayer("image/*", message.getUrl());
                            }
                        });

                    } else if (mimeType.contains("video")) {

                        holder.myMsgTxw.setVisibility(View.GONE);
                        holder.myDialogImg.setVisibility(View.VISIBLE);
                        holder.myTimeTxw.setVisibility(View.GONE);
                        holder.myMediaTimeTxw.setVisibility(View.VISIBLE);
                        holder.myMediaTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));
                        holder.myPlayVideoBtn.setVisibility(View.VISIBLE);

                        Glide.with(context).load(message.getUrl()).into(holder.myDialogImg);

                        holder.myDialogImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intentMediaPlayer("video/*", message.getUrl());
                            }
                        });


                    } else if (mimeType.contains("application")) {
                        // Files show their name underlined along its full length, from index 0 to
                        // its length, as link styling.
                        holder.myMsgTxw.setClickable(true);

                        SpannableString spannableString = new SpannableString(message.getFileName());
                        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

                        holder.myMsgTxw.setText(spannableString);
                        holder.myTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));
                        holder.myMsgTxw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The intent carries only the parsed URL, with no MIME type or
                                // flags, and is started straight from the adapter's context.
                                Intent applicationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getUrl()));
                                context.startActivity(applicationIntent);
                            }
                        });
                    }
                }


            } else {
                //===別人------------------

                if (memberList.size() > 1) {
                    // With more than one member the sender's name is shown. The member whose
                    // phoneNum equals the sender name is then looked up so that member's avatar
                    // can be used.
                    holder.yourNameTxw.setText(PhoneNumberDataFormat.checkOutputNumber(message.getSenderName()));
                    RoomMemberRealmObject roomMember = memberList.where()
                            .equalTo("phoneNum", message.getSenderName())
                            .findFirst();
                    if (roomMember != null) {
                        String memberProfileURL = roomMember.getImageURL();
                        if (!"".equals(memberProfileURL) && memberProfileURL != null && memberProfileURL.contains("http://")) {
                            Glide.with(context).load(memberProfileURL).into(holder.yourProfileImage);
                        }
                    }
                    holder.yourNameTxw.setVisibility(View.VISIBLE);
                } else if (memberList.size() == 1) {
                    if (memberList.get(0).getImageURL() != null && memberList.get(0).getImageURL().contains("http://")) {
                        Glide.with(context).load(memberList.get(0).getImageURL()).into(holder.yourProfileImage);
                    }
                    holder.yourNameTxw.setVisibility(View.GONE);
                } else {
                    // With no members the avatar becomes a plain theme-colour fill.
                    holder.yourProfileImage.setImageResource(R.color.DarkThemeColor);
                }

                holder.yourDialogCLayout.setVisibility(View.VISIBLE);
                holder.myDialogCLayout.setVisibility(View.GONE);

                //---純文字訊息
                if (message.getText() != null) {
                    // Other members' messages have no loading state; as on the local side, text is
                    // checked before the MIME type.
                    holder.yourMsgTxw.setText(message.getText());
                    holder.yourTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));

                    holder.yourMsgTxw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a text message from another member only logs the message at
                            // this position.
                            Log.i("測試的dataList", "onClick: " + messageList.get(position));
                        }
                    });

                    //--多媒體訊息
                } else if (message.getMimeType() != null) {

                    String mimeType = message.getMimeType();

                    if (mimeType.contains("audio")) {
                        // Same handling as the local audio branch, including the synchronous
                        // duration read, but on the "your" views.
                        holder.yourMsgTxw.setText("                 ");
                        holder.yourTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));
                        holder.yourRecordIcon.setVisibility(View.VISIBLE);
                        /*看時間*/
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(message.getUrl());
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        int length = mediaPlayer.getDuration() / 1000;
                        mediaPlayer.release();
                        String time = length + "''";
                        holder.yourRecordTimeTxw.setText(time);

                        holder.yourMsgTxw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playAudioMessage(holder.yourRecordIcon, message.getUrl());
                            }
                        });

                    } else if (mimeType.contains("image")) {
                        // The image branch mirrors the local one on the "your" views.
                        holder.yourMsgTxw.setVisibility(View.GONE);
                        holder.yourDialogImg.setVisibility(View.VISIBLE);
                        holder.yourTimeTxw.setVisibility(View.GONE);
                        holder.yourMediaTimeTxw.setVisibility(View.VISIBLE);
                        holder.yourMediaTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));

                        Glide.with(context).load(message.getUrl()).into(holder.yourDialogImg);

                        holder.yourDialogImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intentMediaPlayer("image/*", message.getUrl());
                            }
                        });

                    } else if (mimeType.contains("video")) {
                        // The video branch mirrors the local one, with the play button shown over
                        // the preview.
                        holder.yourMsgTxw.setVisibility(View.GONE);
                        holder.yourDialogImg.setVisibility(View.VISIBLE);
                        holder.yourTimeTxw.setVisibility(View.GONE);
                        holder.yourMediaTimeTxw.setVisibility(View.VISIBLE);
                        holder.yourMediaTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));
                        holder.yourPlayVideoBtn.setVisibility(View.VISIBLE);

                        Glide.with(context).load(message.getUrl()).into(holder.yourDialogImg);

                        holder.yourDialogImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intentMediaPlayer("video/*", message.getUrl());
                            }
                        });
                    } else if (mimeType.contains("application")) {
                        // The file branch mirrors the local one: an underlined name and a plain
                        // view intent on tap.
                        holder.yourMsgTxw.setClickable(true);

                        SpannableString spannableString = new SpannableString(message.getFileName());
                        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

                        holder.yourMsgTxw.setText(spannableString);
                        holder.yourTimeTxw.setText(DateUtil.formatUnixTimeToSim(message.getDate()));
                        holder.yourMsgTxw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent applicationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getUrl()));
                                context.startActivity(applicationIntent);
                            }
                        });
                    }

                }
            }

        }
        // The new row is returned in every case, including a null message.
        return convertView;
    }

    /**
     * Plain view references for one row. A new Holder is made on each getView call and never
     * stored as a tag, so it lives only as long as the click listeners that capture it.
     */
    private class Holder {
        TextView dialogMsgDateTxw;

        ConstraintLayout yourDialogCLayout;
        CircleImageView yourProfileImage;
        TextView yourNameTxw;
        TextView yourMsgTxw;
        TextView yourTimeTxw;
        LinearLayout yourRecordIcon;
        TextView yourRecordTimeTxw;
        ImageView yourDialogImg;
        TextView yourMediaTimeTxw;

        ConstraintLayout myDialogCLayout;
        CircleImageView myProfileImage;
        TextView myMsgTxw;
        TextView myTimeTxw;
        LinearLayout myRecordIcon;
        TextView myRecordTimeTxw;
        ImageView myDialogImg;
        TextView myMediaTimeTxw;

        ProgressBar loadingProgressBar;

        ImageView myPlayVideoBtn;

        ImageView yourPlayVideoBtn;

    }

    /**
     * Records the drawable once, then rewinds every recorded animation to frame 0 and stops it,
     * including the one about to start. For example, tapping clip B while clip A is playing stops
     * A's animation before B's begins.
     */
    private void resetAnim(AnimationDrawable animationDrawable){
        if (!mAnimationDrawables.contains(animationDrawable)){
            mAnimationDrawables.add(animationDrawable);
        }
        for (AnimationDrawable ad: mAnimationDrawables
                ) {
            ad.selectDrawable(0);
            ad.stop();
        }
    }

    /**
     * Opens the URL in an outside app for the given MIME pattern. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it, and when no app matches, a short toast is shown instead of
     * letting the exception escape.
     */
    private void intentMediaPlayer(String filetype, String url) {


        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, filetype);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, "No application can handle this request."
                    + " Please install a Media Player.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * The order matters: all recorded animations are reset before this one starts, and
     * MediaManager.release runs before every playSound call. The completion listener rewinds and
     * stops only this clip's animation.
     */
    private void playAudioMessage(View view, String url) {
        final AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        resetAnim(animationDrawable);
        animationDrawable.start();
        MediaManager.release();
        MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        });
    }


}
