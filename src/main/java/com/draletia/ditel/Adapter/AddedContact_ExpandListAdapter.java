/*
 * Shows room members in an expandable list with exactly one group, whose header is a fixed
 * localized string and whose children are the members. Row views are reused through GroupHolder
 * and ChildHolder objects kept in each view's tag, and getChildView reads member data straight
 * from the list by child position. Each child shows a remote picture or the nickname's first
 * character, the nickname and the phone number. getGroup and getChild return null and every id is
 * 0, so data comes only through the views.
 */
package com.draletia.ditel.Adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AddedContact_ExpandListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Members shown as the children of the single group; getChildrenCount reads its size without a
     * null check, so it is expected to be non-null.
     */
    private List<RoomMemberRealmObject> contactsList;
    private final RequestManager glide;

    public AddedContact_ExpandListAdapter(Context context, RequestManager glide, List<RoomMemberRealmObject> contactsList) {

        this.mContext = context;
        this.glide = glide;
        this.contactsList = contactsList;
    }

    @Override
    public int getGroupCount() {
        // The list always has one group, so groupPosition is 0 in every call below.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // All members belong to the one group, so the group position is not consulted.
        return contactsList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Header text comes from a string resource in getGroupView, so no group object is needed.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Callers asking the adapter for a child get null; member data is read only inside
        // getChildView.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // With ids all 0 and not stable, the list cannot match rows by id across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        GroupHolder groupHolder;

        if (view == null) {
            groupHolder = new GroupHolder();

            //グループExpandListのレイアウトファイルを結び付ける
            view = LayoutInflater.from(mContext).inflate(R.layout.a_0_multi_chat_custom_group_item, null);
            groupHolder.groupNameTxw = view.findViewById(R.id.a_0_multi_chat_groupname_txw);

            view.setTag(groupHolder);

        } else {
            groupHolder = (GroupHolder) view.getTag();
        }

        // The header text is set on every bind, including recycled headers, regardless of whether
        // the group is expanded.
        groupHolder.groupNameTxw.setText(mContext.getString(R.string.a_0_added_successful));

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        ChildHolder childHolder;

        if (view == null) {
            childHolder = new ChildHolder();

            //SubListのレイアウトファイルを結び付ける
            view = LayoutInflater.from(mContext).inflate(R.layout.a_0_multi_chat_custom_child_item, null);

            //各ビューのIDと結び付ける
            childHolder.childProfileCLayout = view.findViewById(R.id.a_0_multi_chat_profile_clayout);
            childHolder.childProfileImg = view.findViewById(R.id.a_0_multi_chat_profile_img);
            childHolder.childProfileTxw = view.findViewById(R.id.a_0_multi_chat_profile_txw);
            childHolder.childContactNameTxw = view.findViewById(R.id.a_0_multi_chat_contactName);
            childHolder.childNumberTxw = view.findViewById(R.id.a_0_multi_chat_number);
            childHolder.childInfoImg = view.findViewById(R.id.a_0_multi_chat_info_img);

            //セットする
            view.setTag(childHolder);

        } else {
            childHolder = (ChildHolder) view.getTag();
        }

        if (contactsList != null) {

            // The nickname serves as both the displayed name and the source of the initial, e.g.
            // "Abc" shows "A".
            final String nickName = contactsList.get(childPosition).getNickName();
            String phoneNum = contactsList.get(childPosition).getPhoneNum();
            String imageURL = contactsList.get(childPosition).getImageURL();

            if (imageURL != null) {
                if (imageURL.contains("http://")) {
                    childHolder.childProfileTxw.setText("");
                    glide.load(imageURL).into(childHolder.childProfileImg);
                } else {
                    // Clearing cancels a load a recycled row may still have pending for an earlier
                    // member, so it cannot overwrite the placeholder.
                    Glide.clear(childHolder.childProfileImg);
                    childHolder.childProfileImg.setImageResource(R.color.DarkThemeColor);

                    //画像がなければ名前(ニックネーム)の一文字目を表示
                    childHolder.childProfileTxw.setText(nickName.isEmpty() ? "" : nickName.substring(0, 1));
                }

            } else {
                // A null URL gets the same placeholder and initial as a non-http value.
                Glide.clear(childHolder.childProfileImg);
                childHolder.childProfileImg.setImageResource(R.color.DarkThemeColor);

                //画像がなければ名前(ニックネーム)の一文字目を表示
                childHolder.childProfileTxw.setText(nickName.isEmpty() ? "" : nickName.substring(0, 1));
            }

            childHolder.childContactNameTxw.setText(nickName);
            childHolder.childNumberTxw.setText(phoneNum);

            //情報ボタンをクリックした場合の処理(何もしない)
            childHolder.childInfoImg.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    }
            );
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events for every member row.
        return true;
    }

    /**
     * Caches the header's text view so recycled headers skip the lookup.
     */
    class GroupHolder {

        TextView groupNameTxw;
    }

    /**
     * Caches the child row's views so recycled rows skip findViewById; the layout reference is
     * stored but not used in binding.
     */
    class ChildHolder {

        ConstraintLayout childProfileCLayout;
        CircleImageView childProfileImg;
        TextView childProfileTxw;
        TextView childContactNameTxw;
        TextView childNumberTxw;
        ImageView childInfoImg;
    }


}
