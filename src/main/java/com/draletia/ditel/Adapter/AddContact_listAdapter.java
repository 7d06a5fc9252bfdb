/*
 * Binds a list of contact records to selectable rows and tracks which rows the user has toggled
 * for adding. A caller builds the adapter with the contacts and a Glide request manager, and the
 * list view calls getView for each visible row, reusing row views through a Holder kept in the
 * view tag. Each row shows a remote picture or the name's first character, the name and the
 * number. Tapping a row's add image flips its activated state and writes "true" or "false" into a
 * string array indexed like the contact list, which callers read back through getIsAddedList.
 */
package com.draletia.ditel.Adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ContactRealmObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AddContact_listAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context mContext;
    private List<ContactRealmObject> contactsList;
    /**
     * Injected Glide manager; loads through it follow the lifecycle it was created for.
     */
    private final RequestManager glide;

    /**
     * Per-position toggle state as "true"/"false" strings; its length is fixed to the list size at
     * construction and entries stay null until set.
     */
    private String[] isAddedList;

    public AddContact_listAdapter(Context context, RequestManager requestManager, List<ContactRealmObject> contactsList) {
        this.mContext = context;
        this.glide = requestManager;
        this.contactsList = contactsList;

        //連絡帳の各項目を追加したかどうかを管理する変数の初期化
        this.isAddedList = new String[contactsList.size()];

    }

    @Override
    public int getCount() {

        if (contactsList != null) {
            return contactsList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {

        if (contactsList != null) {
            return contactsList.get(position);
        } else {
            return null;
        }

    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Holder holder;

        if (view == null) {
            holder = new Holder();

            // Only freshly inflated rows reset their position to "false"; a position first shown
            // in a recycled row keeps null until tapped.
            isAddedList[position] = "false";
            //初期値はfalse
            //trueになっているものは追加対象

            //レイアウトファイルを結び付ける
            view = LayoutInflater.from(mContext).inflate(R.layout.a_0_multi_chat_select_fromlist_item, null);

            //IDとの結び付け
            holder.profileCLayout = view.findViewById(R.id.a_0_multi_chat_fromlist_profile_clayout);
            holder.profileImg = view.findViewById(R.id.a_0_multi_chat_fromlist_profile_img);
            holder.profileTxw = view.findViewById(R.id.a_0_multi_chat_fromlist_profile_txw);
            holder.contactNameTxw = view.findViewById(R.id.a_0_multi_chat_fromlist_contactName);
            holder.numberTxw = view.findViewById(R.id.a_0_multi_chat_fromlist_number);
            holder.addImg = view.findViewById(R.id.a_0_multi_chat_fromlist_add_imgbtn);


            //セットする
            view.setTag(holder);

        } else {
            //再利用されている場合はholderを取得
            holder = (Holder) view.getTag();
        }

        if (contactsList != null) {

            String contactName = contactsList.get(position).getContactName();
            String phoneNum = contactsList.get(position).getPhoneNum();
            String imageURL = contactsList.get(position).getImageURL();

            if (imageURL != null) {
                if (imageURL.contains("http://")) {
                    holder.profileTxw.setText("");
                    glide.load(imageURL).into(holder.profileImg);
                } else {
                    // Clearing cancels any load still aimed at this recycled image, so an earlier
                    // contact's picture cannot replace the placeholder later.
                    Glide.clear(holder.profileImg);
                    holder.profileImg.setImageResource(R.color.DarkThemeColor);

                    //画像がなければ名前の一文字目を表示
                    holder.profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0, 1));
                }

            } else {
                Glide.clear(holder.profileImg);
                holder.profileImg.setImageResource(R.color.DarkThemeColor);

                //名前の一文字目を表示
                holder.profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0, 1));
            }

            holder.contactNameTxw.setText(contactName);
            holder.numberTxw.setText(phoneNum);
            // A reused row shows the toggle state of the position it now shows.
            holder.addImg.setActivated("true".equals(isAddedList[position]));

            //Listに表示する各アイテムの追加をクリックした場合の処理
            holder.addImg.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // The listener sits on addImg, so the clicked view and holder.addImg
                            // are the same view and the state read here is the one flipped next.
                            boolean isChecked = !holder.addImg.isActivated();
                            view.setActivated(isChecked);

                            //trueなら追加される
                            isAddedList[position] = String.valueOf(holder.addImg.isActivated());

                        }
                    }
            );
        }

        return view;
    }


    //Viewにデータを載せていくためのクラス
    class Holder {

        ConstraintLayout profileCLayout;
        CircleImageView profileImg;
        TextView profileTxw;
        TextView contactNameTxw;
        TextView numberTxw;
        ImageView addImg;
    }

    /**
     * Returns the adapter's own array, so callers see taps made after the call; index i matches
     * contactsList position i.
     */
    public String[] getIsAddedList()
    {
        return isAddedList;
    }

}
