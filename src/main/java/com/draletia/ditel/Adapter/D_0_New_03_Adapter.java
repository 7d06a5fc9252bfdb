/*
 * Feeds a ListView from a list of strings. getCount and getItem read the list directly, and
 * getView builds or reuses a row from d_0_custom_listview, then fills its views from the string at
 * the given position. Each row's four views are cached in a Holder stored as the row's tag. A null
 * list yields zero rows and a null item.
 */
package com.draletia.ditel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.draletia.ditel.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class D_0_New_03_Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater myInflater;
    private List<String> contactsList;
    private final RequestManager glide;

    public D_0_New_03_Adapter(Context mContext, RequestManager glide, List<String> contactsList) {
        this.mContext = mContext;
        this.glide = glide;
        this.contactsList = contactsList;
        myInflater = LayoutInflater.from(mContext);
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

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when there is none to recycle, so findViewById runs once per
        // row view; a recycled row brings back its Holder through getTag.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.d_0_custom_listview, null);
            holder = new Holder();
            holder.contactNameTxw = convertView.findViewById(R.id.d_customlistview_Contact);
            holder.numberTxw = convertView.findViewById(R.id.d_customlistview_PhoneNumber);
            holder.profileImg = convertView.findViewById(R.id.d_customlistview_profile_img);
            holder.profileTxw = convertView.findViewById(R.id.cd_0_contactdialog_profile_txw);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        if (contactsList != null) {
            String name = contactsList.get(position);
            holder.contactNameTxw.setText(name);
            String number = contactsList.get(position);
            holder.numberTxw.setText(number);
            holder.profileImg.setImageResource(R.color.DarkThemeColor);
            // The entry's first character becomes the avatar text; an empty string makes substring
            // throw StringIndexOutOfBoundsException.
            holder.profileTxw.setText(name.substring(0, 1));
        }
        return convertView;
    }

    /**
     * Holds the looked-up views of one row so a recycled row can be refilled without searching its
     * layout again.
     */
    class Holder {
        CircleImageView profileImg;
        TextView contactNameTxw;
        TextView numberTxw;
        TextView profileTxw;
    }
}
