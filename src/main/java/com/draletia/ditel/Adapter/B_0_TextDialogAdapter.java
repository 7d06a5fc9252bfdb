/*
 * Renders each chat room as a summary row: display name, picture or initial, time of the newest
 * message and a preview of it. getView inflates a fresh row on every call and fills it from the
 * room object at that position, reading the member list, the message list and the signed-in user's
 * id from shared preferences. The preview depends on the newest message's MIME type and on whether
 * the user sent it, choosing between the message text and localized "sent"/"received" strings.
 * Rows whose room name is null are returned with no data bound.
 */
package com.draletia.ditel.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.MessageRealmObject;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;
import com.draletia.ditel.util.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class B_0_TextDialogAdapter extends BaseAdapter{

    private Context context;
    /**
     * Rooms in display order; getCount reads its size directly, so it must not be null.
     */
    private List<ChatRoomRealmObject> chatRoomObjects;

    public B_0_TextDialogAdapter(Context context, List<ChatRoomRealmObject> chatRoomObjects){
        this.context = context;
        this.chatRoomObjects = chatRoomObjects;
    }

    @Override
    public int getCount(){
        return chatRoomObjects.size();
    }

    @Override
    public Object getItem(int position){
        // Room data is not exposed through getItem; callers must index the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position){
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position,View view,ViewGroup parent){

        LayoutInflater inflater = LayoutInflater.from(context);

        // The holder is only a local bundle of views here; it is never stored in a tag, because
        // the passed-in view is discarded and a new row is inflated each time.
        Holder holder = new Holder();

        //レイアウトファイルを結び付ける
        view = inflater.inflate(R.layout.b_0_custom_listview, null);

        //各ビューとの結び付け
        holder.profileImg = view.findViewById(R.id.b_0_customlistview_profile_img);
        holder.profileTxw = view.findViewById(R.id.cd_0_contactdialog_profile_txw);
        holder.contactNameTxw = view.findViewById(R.id.b_customlistview_contactName);
        holder.dateTimeTxw = view.findViewById(R.id.b_customlistview_date);
        holder.messageTxw = view.findViewById(R.id.b_customlistview_content);

        String roomName = chatRoomObjects.get(position).getRoomName();
        // The stored "uuid" entry identifies the signed-in user and is compared with each newest
        // message's sender.
        SharedPreferences pref = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);

        // The room name only gates binding; the shown name comes from the display name below.
        if (roomName != null) {

            // The display name is passed through checkOutputNumber before use as the row title,
            // the initial source and the sender name in received previews.
            String contactName = PhoneNumberDataFormat.checkOutputNumber(chatRoomObjects.get(position).getRoomDisplayName());

            //画像URLを取得するRoomMemberList
            List<RoomMemberRealmObject> roomMembers = chatRoomObjects.get(position).getMemberList();
            // Only a room with exactly one member takes that member's picture; rooms with zero or
            // several members keep "" and show the initial.
            String imageURL = "";
            if (roomMembers != null && roomMembers.size() == 1){
                imageURL = roomMembers.get(0).getImageURL();
            }

            //メッセージ関連のRealmObject
            List<MessageRealmObject> messages = chatRoomObjects.get(position).getMessageList();

            //最新メッセージの日時を表示
            if (!messages.isEmpty()) {
                // The list's last element is taken as the newest message, both for this time and
                // for the preview below.
                holder.dateTimeTxw.setText(DateUtil.formatUnixTimeToSDF(messages.get(messages.size() - 1).getDate()));
            }

            //最新のメッセージを取得(どの時間に関係なく)→表示する
            if (!messages.isEmpty()) {
                // A message with no MIME type is treated as plain text and its text is shown.
                if (messages.get(messages.size() - 1).getMimeType() == null) {
                    holder.messageTxw.setText(messages.get(messages.size() - 1).getText());
                } else {
                    // Types are tested in the order audio, image, video, application by substring,
                    // so "audio/mp4" counts as audio; a type matching none leaves the preview text
                    // as inflated.
                    if (messages.get(messages.size() - 1).getMimeType().contains("audio")) {
                        // Messages the user sent get a short "sent" string; others name the room,
                        // so a received picture in room "Abc" reads b_0_you_received + "Abc" +
                        // b_0_someones_picture.
                        if (messages.get(messages.size() - 1).getSenderID().equals(pref.getString("uuid", ""))) {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_voice_message_sent));
                        } else {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_you_received) + contactName + this.context.getString(R.string.b_0_someones_voice_message));
                        }
                    } else if (messages.get(messages.size() - 1).getMimeType().contains("image")) {

                        if (messages.get(messages.size() - 1).getSenderID().equals(pref.getString("uuid", ""))) {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_picture_sent));
                        } else {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_you_received) + contactName + this.context.getString(R.string.b_0_someones_picture));
                        }
                    } else if (messages.get(messages.size() - 1).getMimeType().contains("video")) {

                        if (messages.get(messages.size() - 1).getSenderID().equals(pref.getString("uuid", ""))) {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_video_sent));
                        } else {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_you_received) + contactName + this.context.getString(R.string.b_0_someones_video));
                        }

                    } else if (messages.get(messages.size() - 1).getMimeType().contains("application")) {
                        if (messages.get(messages.size() - 1).getSenderID().equals(pref.getString("uuid", ""))) {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_file_sent));
                        } else {
                            holder.messageTxw.setText(this.context.getString(R.string.b_0_you_received) + contactName + this.context.getString(R.string.b_0_someones_file));
                        }
                    }
                }
            }

            //名前とプロフィール画像を取得(していない場合もある)
            holder.contactNameTxw.setText(contactName);

            if (imageURL != null && imageURL.contains("http://")) {
                holder.profileTxw.setText("");
                // Since this row was just inflated, no earlier request can be bound to the image,
                // so no clear is needed before loading.
                Glide.with(context).load(imageURL).into(holder.profileImg);
            } else {
                holder.profileImg.setImageResource(R.color.DarkThemeColor);

                // An empty name leaves the initial blank; otherwise "Abc" shows "A".
                if (contactName.length() == 0){
                    holder.profileTxw.setText("");
                }else {
                    //名前の一文字目を表示
                    holder.profileTxw.setText(contactName.substring(0, 1));
                }
            }
        }
        return view;
    }

    /**
     * Groups the five views filled by getView.
     */
    private class Holder{

        CircleImageView profileImg;
        TextView profileTxw;
        TextView contactNameTxw;
        TextView dateTimeTxw;
        TextView messageTxw;
    }
}
