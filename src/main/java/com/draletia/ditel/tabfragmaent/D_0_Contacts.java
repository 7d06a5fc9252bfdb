/*
 * Shows the contacts stored in Realm as two lists, favourites and all others, each headed by an
 * inflated header row and narrowed by one search box that matches name or phone number. Taps open
 * ShowContactActionDialog, whose edit choice opens D_1_AddEditNewContacts; long presses confirm
 * and then delete through ContactFunction, and any options-menu item opens the same screen to add
 * a contact. ContactFunction is a singleton that receives this fragment's context, preferences and
 * callback in onCreate, is polled every 5 s by the getData runnable, and calls back into
 * refreshContactListView. refreshContactListView re-reads Realm and re-applies the search text.
 * onCreate must run before onCreateView, because the list setup queries the Realm instance opened
 * there.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.draletia.ditel.Adapter.D_0_New_01_Adapter;
import com.draletia.ditel.Adapter.D_0_New_02_Adapter;
import com.draletia.ditel.Adapter.D_0_New_03_Adapter;
import com.draletia.ditel.ContactData.ContactFunction;
import com.draletia.ditel.ContactData.D0ContactsCallBack;
import com.draletia.ditel.Dialog.ShowContactActionDialog;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.entity.ContactBean;
import com.draletia.ditel.util.SetListViewHeightBasedOnChildren;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements D0ContactsCallBack so that ContactFunction can ask it to reload its lists after it
 * changes contact data.
 */
public class D_0_Contacts extends Fragment implements D0ContactsCallBack {

    private final String TAG = this.getClass().getSimpleName();
    private MyAdapter adapter;
    private MyFavAdapter favAdapter;

    /**
     * Static and reassigned in each onCreate from the private "Account_Data" preferences file; the
     * same object is handed to ContactFunction.
     */
    private static SharedPreferences preferences;

    private EditText searchEditText;

    private View view;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment, and getData runs there.
     */
    private Handler handler = new Handler();

    private ListView favoriteListView;
    private ListView otherListView;

    private ListView tListView01;
    private ListView tListView02;
    private ListView tListView03;

    private List<String> testList;

    private D_0_New_01_Adapter d0New01Adapter;
    private D_0_New_02_Adapter d0New02Adapter;
    private D_0_New_03_Adapter d0New03Adapter;

    private Toolbar mToolbar;

    /**
     * Opened in onCreate and queried on the UI thread by createContentView and refreshList.
     */
    private Realm myRealm;
    /**
     * Favourites and non-favourites hold the full, unfiltered result sets. The adapters' filters
     * always read these fields, while each adapter's own filterList holds only the subset on
     * screen.
     */
    private List<ContactRealmObject> favList;
    private List<ContactRealmObject> contactsWithoutFavList;
    private ArrayList<String> favIdList;
    private ContactBean isAddingCbean;
    private ProgressDialog progressDialog;

    private Boolean isAddingContact = false;
    private Boolean isEditingContact = false;
    private Boolean isDeletingingContact = false;
    private Boolean isAddingFavorite = false;

    private static final int ALWAYS_GET_ALL_CONTACTS = 0;

    private static final int GET_ALL_CONTACTS = 1111;
    private static final int ADD_CONTACT = 2222;
    private static final int UPDATE_CONTACT = 3333;
    private static final int DELETE_CONTACT = 4444;

    ImageView detailShowImg;
    TextView topMenuTxw;
    ConstraintLayout userContentLayout;

    // Layout
    private ConstraintLayout mydataClayout;
    int displayTabIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The fragment is attached by onCreate, so getContext() returns the host here.
        preferences = getContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        myRealm = Realm.getDefaultInstance();

        // The singleton keeps the context, preferences and listener given here; the context is
        // given again in onResume and onActivityResult.
        ContactFunction.getInstance().setmContext(getContext());
        ContactFunction.getInstance().setPreferences(preferences);
        ContactFunction.getInstance().setD0Listener(this);

    }  // end OnCreate

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.d_0_contacts, container, false);
        // Builds the lists from myRealm, so it depends on onCreate having opened the Realm first.
        initialview();
        // Polling starts 5 s after the view is created, not right away. A view created again
        // (the tab shown again) keeps the one polling chain.
        handler.removeCallbacks(getData);
        handler.postDelayed(getData, 5000);
        return view;
    }  // end OnCreateView


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The singleton's context is reset before the result is forwarded, so the handling uses
        // the current context. Request code 5555 comes from addNewContactData and editContact.
        ContactFunction.getInstance().setmContext(getContext());
        ContactFunction.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshContactListView() {
        // Reached when ContactFunction reports changed data; reloads both lists from Realm.
        refreshList();
    }


    /**
     * Initial all views
     */
    private void initialview() {
        favList = new ArrayList<>();
        contactsWithoutFavList = new ArrayList<>();

        // Find My id views
        searchEditText = view.findViewById(R.id.search_contact_edtext);
        mToolbar = view.findViewById(R.id.d_0_contacts_toolbar);
        mydataClayout = view.findViewById(R.id.d_0_contacts_mydata_clayout);
        favoriteListView = view.findViewById(R.id.d_contacts_listview_group);
        otherListView = view.findViewById(R.id.d_contacts_listview_contacts_name);
        tListView01 = view.findViewById(R.id.d_contacts_listview_contacts_number);
        tListView02 = view.findViewById(R.id.d_contacts_listview_waiting_join_group);
        tListView03 = view.findViewById(R.id.d_contacts_listview_tiwe_user);
        detailShowImg = view.findViewById(R.id.d_0_contact_detail_show);
        topMenuTxw = view.findViewById(R.id.d_0_top_menu);
        userContentLayout = view.findViewById(R.id.d_0_header_user_content);

        // All Action listener
        detailShowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = topMenuTxw.getVisibility();
                if (visibility == View.VISIBLE) {
                    // Only the switch to the user content block is animated; the switch back
                    // happens at once.
                    TransitionManager.beginDelayedTransition(mydataClayout);
                    topMenuTxw.setVisibility(View.GONE);
                    userContentLayout.setVisibility(View.VISIBLE);
                    detailShowImg.setImageResource(R.drawable.icon_expend_more);
                } else {
                    userContentLayout.setVisibility(View.GONE);
                    topMenuTxw.setVisibility(View.VISIBLE);
                    detailShowImg.setImageResource(R.drawable.icon_expend_less);
                }
            }
        });

        // Setup Toolbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mToolbar.setTitle("");


        testList = new ArrayList<>();
        testList.add("Test1");
        testList.add("Test2");
        testList.add("Test3");

        createContentView();


    }

    /**
     * Create the main view
     */
    private void createContentView() {
        // Glide.with(this) ties image loads to this fragment's lifecycle.
        adapter = new MyAdapter(Glide.with(this));
        contactsWithoutFavList = new ArrayList<>();
        favList = new ArrayList<>();
        // copyFromRealm returns detached copies, so these lists do not follow later database
        // changes; refreshList re-queries to pick them up.
        RealmResults<ContactRealmObject> favResults = myRealm.where(ContactRealmObject.class).equalTo("isFavorite", true).findAll();
        favList = myRealm.copyFromRealm(favResults);

        RealmResults<ContactRealmObject> results = myRealm.where(ContactRealmObject.class).equalTo("isFavorite", false).findAll();
        contactsWithoutFavList = myRealm.copyFromRealm(results);

        // setData runs before setAdapter, because getCount reads filterList and would fail on
        // null.
        adapter.setData(contactsWithoutFavList);
        otherListView.setAdapter(adapter);
        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contactsWithoutFavList != null && contactsWithoutFavList.size() > 0) {
                    // Position 0 is the header added in addHeader, so list position 3 maps to
                    // adapter item 2. A tap on the header gives -1 and is ignored.
                    int dataPosition = position - 1;
                    if (dataPosition >= 0) {  // Exclusive header
                        // Read from the adapter, not the source list, so the index points into the
                        // currently filtered rows.
                        String contactId = ((ContactRealmObject) adapter.getItem(dataPosition)).getId();
                        String phoneNumber = ((ContactRealmObject) adapter.getItem(dataPosition)).getPhoneNum();
                        ShowContactActionDialog showContactActionDialog = new ShowContactActionDialog(getContext(), contactId, phoneNumber, new ShowContactActionDialog.OnDialogClickListener() {
                            @Override
                            public void editContactData(String contactId) {
                                editContact(contactId);
                            }

                            @Override
                            public void editContactData(String contactId, String phoneNumber) {

                            }
                        });
                        showContactActionDialog.show();
                    }
                }
            }
        });
        otherListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (contactsWithoutFavList != null && contactsWithoutFavList.size() > 0) {
                    int dataPosition = position - 1;
                    if (dataPosition >= 0) {  // Exclusive header
                        final String contactId = ((ContactRealmObject) adapter.getItem(dataPosition)).getId();
                        // Asks for confirmation first; deleteContact runs only on the positive
                        // button.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.d_0_contacts_addfavorite_deletecontact_title))
                                .setMessage(getString(R.string.d_0_contacts_addfavorite_deletecontact_message))
                                .setPositiveButton(getString(R.string.d_0_contacts_addfavorite_deletecontact_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        deleteContact(contactId);
                                    }
                                })
                                .setNegativeButton(getString(R.string.d_0_contacts_addfavorite_deletecontact_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for it.
                return true;
            }
        });

        favAdapter = new MyFavAdapter(Glide.with(this));

        favAdapter.setData(favList);
        favoriteListView.setAdapter(favAdapter);

        // Same click handling as the other list, but against favAdapter and favList.
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!favList.isEmpty()) {
                    int dataPosition = position - 1;
                    if (dataPosition >= 0) {  // Exclusive header
                        String contactId = ((ContactRealmObject) favAdapter.getItem(dataPosition)).getId();
                        String phoneNumber = ((ContactRealmObject) favAdapter.getItem(dataPosition)).getPhoneNum();
                        ShowContactActionDialog showContactActionDialog = new ShowContactActionDialog(getContext(), contactId, phoneNumber, new ShowContactActionDialog.OnDialogClickListener() {
                            @Override
                            public void editContactData(String contactId) {
                                editContact(contactId);
                            }

                            @Override
                            public void editContactData(String contactId, String phoneNumber) {

                            }
                        });
                        showContactActionDialog.show();
                    }
                }
            }
        });
        // Same confirm-then-delete flow as the other list, for favourite rows.
        favoriteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!favList.isEmpty()) {
                    int dataPosition = position - 1;
                    if (dataPosition >= 0) {  // Exclusive header
                        final String contactId = ((ContactRealmObject) favAdapter.getItem(dataPosition)).getId();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.d_0_contacts_addfavorite_deletecontact_title))
                                .setMessage(getString(R.string.d_0_contacts_addfavorite_deletecontact_message))
                                .setPositiveButton(getString(R.string.d_0_contacts_addfavorite_deletecontact_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        deleteContact(contactId);
                                    }
                                })
                                .setNegativeButton(getString(R.string.d_0_contacts_addfavorite_deletecontact_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
                return true;
            }
        });

        // Each keystroke filters both lists with the same text, so favourites and others always
        // show the same search.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
                favAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        // Three more lists are built from testList with the same Glide manager; they take no part
        // in search or refresh.
        d0New01Adapter = new D_0_New_01_Adapter(getContext(), Glide.with(this), testList);
        tListView01.setAdapter(d0New01Adapter);
        d0New02Adapter = new D_0_New_02_Adapter(getContext(), Glide.with(this), testList);
        tListView02.setAdapter(d0New02Adapter);
        d0New03Adapter = new D_0_New_03_Adapter(getContext(), Glide.with(this), testList);
        tListView03.setAdapter(d0New03Adapter);
        // Runs after all adapters are set, so header rows are inserted into lists that already
        // have data. Every adapter index in the click handlers is shifted by these headers.
        addHeader();
    }

    /**
     * Delete contact
     */
    private void deleteContact(String contactId) {
        // The progress dialog is shown before the server request, and the deleting flag is set
        // right after it. The call-record list is then updated for the same id. Completion and
        // list reload come back through ContactFunction.
        ContactFunction.getInstance().showProgressDialog();
        ContactFunction.getInstance().deleteContactFromServer(contactId);
        ContactFunction.getInstance().setIsDeletingContact(true);
        ContactFunction.getInstance().modifyCallRecordList(contactId);
    }

    /**
     * Get all contacts
     */
    private Runnable getData = new Runnable() {
        @Override
        public void run() {
            ContactFunction.getInstance().getAllContactsFromHandler();
            // Re-posting at the end keeps one pending run at a time; the interval is counted from
            // the end of the previous run.
            handler.postDelayed(getData, 5000);
        }
    };

    /**
     * Re-queries both favourite groups and hands the full lists to the adapters. It then filters
     * again with the current search text, so a refresh does not clear an active search.
     */
    private void refreshList() {
        contactsWithoutFavList = new ArrayList<>();
        favList = new ArrayList<>();
        RealmResults<ContactRealmObject> favResults = myRealm.where(ContactRealmObject.class).equalTo("isFavorite", true).findAll();
        favList = myRealm.copyFromRealm(favResults);

        RealmResults<ContactRealmObject> results = myRealm.where(ContactRealmObject.class).equalTo("isFavorite", false).findAll();
        contactsWithoutFavList = myRealm.copyFromRealm(results);
        adapter.setData(contactsWithoutFavList);
        favAdapter.setData(favList);

        // setData alone does not notify the ListView; these filter runs publish results, and
        // publishResults calls notifyDataSetChanged and resizes the list.
        adapter.getFilter().filter(searchEditText.getText().toString());
        favAdapter.getFilter().filter(searchEditText.getText().toString());

    }

    /**
     * Add new contact data to database
     */
    private void addNewContactData() {
        // Opens the add/edit screen with no "id" extra; its result comes back to onActivityResult
        // with request code 5555.
        Intent intent = new Intent();
        intent.setClass(getActivity(), D_1_AddEditNewContacts.class);
        startActivityForResult(intent, 5555);
    }

    /**
     * Edit contact data to database
     */
    private void editContact(String contactId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), D_1_AddEditNewContacts.class);
        // Same screen and request code as adding, but the contact id is passed under "id".
        intent.putExtra("id", contactId);
        startActivityForResult(intent, 5555);
    }

    /**
     * Create a fake Header
     */
    private void addHeader() {

        // Inflated with a null parent, so the header's root layout params from XML are not
        // applied.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.d_0_header_view, null);
        // Set TextView
        TextView textView = headerView.findViewById(R.id.header);
        textView.setText(getString(R.string.d_0_contacts_myfavorite_header));

        favoriteListView.addHeaderView(headerView);

        View otherHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.d_0_header_view, null);
        // Set TextView
        TextView otherTextView = otherHeaderView.findViewById(R.id.header);
        otherTextView.setText(getString(R.string.d_0_contacts_otheruser_header));

        otherListView.addHeaderView(otherHeaderView);
        // Runs after both headers are added, so the header rows are included when the list is
        // measured.
        SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(favoriteListView);
        SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(otherListView);


        // The three extra lists each get their own header view, because one view cannot be added
        // to two lists.
        View header01 = LayoutInflater.from(getContext()).inflate(R.layout.d_0_header_view, null);
        // Set TextView
        TextView header01Text = header01.findViewById(R.id.header);
        header01Text.setText(getString(R.string.d_0_contacts_myfavorite_header));
        tListView01.addHeaderView(header01);

        View header02 = LayoutInflater.from(getContext()).inflate(R.layout.d_0_header_view, null);
        // Set TextView
        TextView header02Text = header02.findViewById(R.id.header);
        header02Text.setText(getString(R.string.d_0_contacts_myfavorite_header));
        tListView02.addHeaderView(header02);

        View header03 = LayoutInflater.from(getContext()).inflate(R.layout.d_0_header_view, null);
        // Set TextView
        TextView header03Text = header03.findViewById(R.id.header);
        header03Text.setText(getString(R.string.d_0_contacts_myfavorite_header));
        tListView03.addHeaderView(header03);

        SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(tListView01);
        SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(tListView02);
        SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(tListView03);

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing getData in onDestroy stops the polling chain, which would otherwise keep
        // re-posting itself for good.
        handler.removeCallbacks(getData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The singleton's context is set again because another screen may have replaced it while
        // this one was paused.
        ContactFunction.getInstance().setmContext(getContext());
        // Redraws every adapter on return; all of them must already exist, which holds only after
        // onCreateView has run.
        favAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        d0New01Adapter.notifyDataSetChanged();
        d0New02Adapter.notifyDataSetChanged();
        d0New03Adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.d_0_contacts, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item selected goes to the add-contact screen; the item is not checked.
        addNewContactData();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Create own customer adapter
     */
    private class MyAdapter extends BaseAdapter implements Filterable {
        private List<ContactRealmObject> filterList;
        private LayoutInflater myInflater = LayoutInflater.from(getContext());
        private final RequestManager glide;

        MyAdapter(RequestManager glide) {
            this.glide = glide;
        }

        /**
         * Stores the given list reference as the displayed rows and does not notify the view;
         * callers filter afterwards to trigger a redraw.
         */
        public void setData(List<ContactRealmObject> listData) {
            filterList = listData;
        }

        @Override
        public int getCount() {
            return filterList.size();
        }

        @Override
        public Object getItem(int position) {
            return filterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position within filterList, so it changes whenever the filter
            // result changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New rows are inflated once and their views cached in a Holder in the tag; recycled
            // rows reuse that Holder.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.d_0_custom_listview, null);
                holder = new Holder(convertView.findViewById(R.id.d_customlistview_Contact), convertView.findViewById(R.id.d_customlistview_PhoneNumber),
                        convertView.findViewById(R.id.d_customlistview_profile_img), convertView.findViewById(R.id.cd_0_contactdialog_profile_txw));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String contactName = filterList.get(position).getContactName();
            // Name and phone number are both passed through
            // PhoneNumberDataFormat.checkOutputNumber before display.
            holder.contactNameTxw.setText(PhoneNumberDataFormat.checkOutputNumber(contactName));
            holder.phoneNumberTxw.setText(PhoneNumberDataFormat.checkOutputNumber(filterList.get(position).getPhoneNum()));

            String imgURL = filterList.get(position).getImageURL();
            if (imgURL != null) {
                if (imgURL.contains("http://") || imgURL.contains("https://")) {
                    // The initial is cleared because a recycled row may still show the previous
                    // contact's letter over the photo.
                    holder.profileTxw.setText("");
                    glide.load(imgURL).into(holder.profileImg);
                } else {
                    holder.profileImg.setImageResource(R.color.DarkThemeColor);
                    // For the name "Maria" this shows "M"; an empty name shows nothing, and
                    // substring is never called on it.
                    holder.profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0, 1));
                }
            } else {
                holder.profileImg.setImageResource(R.color.DarkThemeColor);
                holder.profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0, 1));
            }
            return convertView;
        }  // end OnView


        /**
         * A new Filter is built on each call. The platform runs performFiltering on a worker
         * thread and publishResults on the UI thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the displayed rows with the matches, redraws, and then resizes
                    // otherListView to fit the new row count.
                    filterList = (List<ContactRealmObject>) results.values;
                    notifyDataSetChanged();
                    SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(otherListView);
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Matching ignores case: the text "AN" becomes "an" and matches a contact
                    // named "Anna". An empty text is contained in every string, so every contact
                    // matches.
                    String filterText = constraint.toString().toLowerCase();
                    FilterResults results = new Filter.FilterResults();

                    // Starts from the full non-favourite list each time, so deleting characters
                    // from the search brings rows back.
                    List<ContactRealmObject> filterBeans = contactsWithoutFavList;
                    int count = filterBeans.size();
                    List<ContactRealmObject> listData = new ArrayList<>();
                    String cellContact;
                    String cellPhoneNum;

                    for (int ii = 0; ii < count; ii++) {
                        cellContact = filterBeans.get(ii).getContactName();
                        cellPhoneNum = filterBeans.get(ii).getPhoneNum();
                        // A contact matches if the text occurs in either its name or its phone
                        // number. For example, "12" matches the number "0912345". Both values must
                        // be non-null here.
                        if (cellContact.toLowerCase().contains(filterText) || cellPhoneNum.toLowerCase().contains(filterText)) {
                            listData.add(filterBeans.get(ii));
                        }
                    }
                    results.values = listData;
                    return results;
                }
            };
        }


    } // end Class MyAdapter

    /**
     * Create own customer adapter
     */
    private class MyFavAdapter extends BaseAdapter implements Filterable {
        private List<ContactRealmObject> filterList;
        private LayoutInflater myInflater = LayoutInflater.from(getContext());
        private final RequestManager glide;

        MyFavAdapter(RequestManager glide) {
            this.glide = glide;
        }

        public void setData(List<ContactRealmObject> listData) {
            filterList = listData;
        }

        @Override
        public int getCount() {
            return filterList.size();
        }

        @Override
        public Object getItem(int position) {
            return filterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.d_0_custom_listview, null);
                holder = new Holder(convertView.findViewById(R.id.d_customlistview_Contact), convertView.findViewById(R.id.d_customlistview_PhoneNumber),
                        convertView.findViewById(R.id.d_customlistview_profile_img), convertView.findViewById(R.id.cd_0_contactdialog_profile_txw));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String contactName = filterList.get(position).getContactName();
            holder.contactNameTxw.setText(PhoneNumberDataFormat.checkOutputNumber(contactName));
            holder.phoneNumberTxw.setText(PhoneNumberDataFormat.checkOutputNumber(filterList.get(position).getPhoneNum()));

            String imgURL = filterList.get(position).getImageURL();
            if (imgURL != null) {
                if (imgURL.contains("http://") || imgURL.contains("https://")) {
                    holder.profileTxw.setText("");
                    glide.load(imgURL).into(holder.profileImg);
                } else {
                    holder.profileImg.setImageResource(R.color.DarkThemeColor);
                    holder.profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0, 1));
                }
            } else {
                holder.profileImg.setImageResource(R.color.DarkThemeColor);
                holder.profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0, 1));
            }
            return convertView;
        }  // end OnView


        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filterList = (List<ContactRealmObject>) results.values;
                    notifyDataSetChanged();
                    SetListViewHeightBasedOnChildren.SetListViewHeightBasedOnChildren(favoriteListView);
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String filterText = constraint.toString().toLowerCase();
                    FilterResults results = new Filter.FilterResults();

                    // The source is the full favourite list, so each search starts from every
                    // favourite.
                    List<ContactRealmObject> filterBeans = favList;
                    int count = filterBeans.size();
                    List<ContactRealmObject> listData = new ArrayList<>();
                    String cellContact;
                    String cellPhoneNum;
                    for (int jj = 0; jj < count; jj++) {
                        cellContact = filterBeans.get(jj).getContactName();
                        cellPhoneNum = filterBeans.get(jj).getPhoneNum();
                        if (cellContact.toLowerCase().contains(filterText) || cellPhoneNum.toLowerCase().contains(filterText)) {
                            listData.add(filterBeans.get(jj));
                        }
                    }
                    results.values = listData;
                    return results;
                }

            };
        }

    } // end Class MyFavAdapter

    /**
     * Caches one row's name, phone, initial-letter and photo views, so getView does not look them
     * up again for recycled rows.
     */
    private class Holder {
        TextView contactNameTxw;
        TextView phoneNumberTxw;
        TextView profileTxw;
        CircleImageView profileImg;

        private Holder(TextView contactName, TextView phoneNumber, CircleImageView profileImg, TextView profileTxw) {
            this.contactNameTxw = contactName;
            this.phoneNumberTxw = phoneNumber;
            this.profileImg = profileImg;
            this.profileTxw = profileTxw;
        }
    }

}
