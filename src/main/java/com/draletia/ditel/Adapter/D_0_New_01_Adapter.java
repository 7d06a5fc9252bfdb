/*
 * Shows a list of contact strings in a ListView using the d_0_custom_listview row. Each row's
 * views are looked up once and kept in a Holder stored as the row's tag, so recycled rows skip the
 * findViewById calls. Each entry fills both the name and the number field, and its first character
 * becomes the initial shown over a theme-coloured avatar.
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

public class D_0_New_01_Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater myInflater;
    private final RequestManager glide;

    private List<String> contactsList;

    public D_0_New_01_Adapter(Context context, RequestManager glide, List<String> contactsList) {

        mContext = context;
        this.glide = glide;
        this.contactsList = contactsList;
        myInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty view, and getItem likewise returns null instead of reading
        // it.
        if (contactsList != null){

            return contactsList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (contactsList != null){

            return contactsList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // Only a new row is inflated and searched; a recycled row brings its Holder back from its
        // tag.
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


        if (contactsList != null){
            // The same string goes into both text views. Its first character is the avatar
            // initial, so "Amy" shows "A", and each entry needs at least one character for
            // substring(0,1).
            String name = contactsList.get(i);
            holder.contactNameTxw.setText(name);
            holder.numberTxw.setText(contactsList.get(i));
            // The colour fill is set on every bind, so nothing from the row's earlier position
            // remains.
            holder.profileImg.setImageResource(R.color.DarkThemeColor);
            holder.profileTxw.setText(name.substring(0,1));
        }


        return convertView;
    }

    /**
     * Views of one inflated row, found once and reused for every position the row later shows.
     */
    class Holder {

        TextView contactNameTxw;
        TextView numberTxw;
        CircleImageView profileImg;
        TextView profileTxw;
    }


}
