/*
 * Shows the phone's contacts as a grid of tiles inside a launcher widget and runs a per-tile
 * action when one is tapped. After inflation, onFinishInflate finds the child views, initContact
 * reads the contacts provider into a list of per-contact maps, and a GridAdapter draws each map as
 * a tile. Each map carries an action code under "type" (0 quick contact, 1 view, 2 call, 3 SMS): a
 * long press edits that code through a dialog, and a tap dispatches on it. The refresh button
 * opens a dialog that switches between all and starred contacts, sets allPeople and reruns
 * onFinishInflate to reload. The static pendingChoice holds the selection of whichever dialog is
 * open.
 */
package cn.fenvatia.widget;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvatia.cclauncher.Launcher;
import cn.fenvatia.cclauncher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人widget类
 */
public class WidgetContact extends LinearLayout implements android.view.View.OnClickListener,
        OnItemClickListener, OnItemLongClickListener, OnLongClickListener {

    static final private String tag = "ContactWidget";

    private LinearLayout titleButton; // 按钮标题区域
    private GridView mGrid; // 联系人Widget的GridView视图
    private Context mContext;
    private ImageButton refresh;

    /**
     * Read by initContact to choose the query and by showSetting to preselect a row; written only
     * here in the constructor and in the group dialog's Confirm handler.
     */
    private boolean allPeople; // 设置标记位，判断是显示所有联系人还是收藏的联系人
    /**
     * Static, so it is one slot shared by every instance and by both dialogs; it holds the open
     * dialog's row index until Confirm reads it.
     */
    private static int pendingChoice;
    private Launcher mLauncher;

    private ContactObserver mContactObserver;

    /**
     * Pixel form of WIDGET_TOP_OFFSET, used only by getWidgetTop.
     */
    private int mWidgetTopOffset;
    private static final float WIDGET_TOP_OFFSET = 9f; // dip

    public WidgetContact(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = context.getResources().getDisplayMetrics().density;
        // Converts dip to pixels for this screen; at density 1.5, 9 × 1.5 = 13.5, which Math.round
        // turns into 14.
        mWidgetTopOffset = Math.round(WIDGET_TOP_OFFSET * density);
        mContext = context;
        // Every new widget starts on the full contact list until the group dialog picks starred
        // contacts.
        allPeople = true;

        Log.v(tag, "construct done----->");
    }

    @Override
    protected void onFinishInflate() {
        // Must run first: initContact and the listener calls below dereference mGrid and refresh,
        // which stay null until findViews assigns them.
        findViews();
        initContact();

        refresh.setOnClickListener(this);

        mGrid.setFocusable(true);
        mGrid.setFocusableInTouchMode(true);

        // 添加联系人Widget按钮点击监听器
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);

        // showSetting calls onFinishInflate again after each Confirm, so this check keeps those
        // reloads from calling registerContentObserver a second time.
        if (mContactObserver == null) {
            observContact();
        }

        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        Log.v(tag, "the onClick View is--->" + v.toString());
        // Views are compared by id, so only the refresh button opens the group dialog.
        if (v.getId() == refresh.getId()) {
            showSetting(mContext);
        } else if (v.getId() != titleButton.getId()) {

        }
    }

    private boolean isAtTop() {
        // True only when this view's top, its first child's top and the pixel offset add up to
        // zero.
        return getWidgetTop() == 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v(tag, "mGrid onItemClick------>" + position);
        // The map comes from initContact, where "id" is stored as the cursor's string; it is
        // parsed back to a long here and is used together with the lookup key.
        if (parent.getId() == mGrid.getId()) {
            Log.v(tag, "to OnItemClick happen");
            Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
                    .getItem(position);
            int type = (Integer) map.get("type");
            long peopleId = Long.valueOf((String) map.get("id"));
            String lookupKey = (String) map.get("lookupKey");

            ContentResolver cr = mContext.getContentResolver();
            Intent intent;
            Cursor cursor = null;
            Uri uri = null;
            String phoneNum = null;

            switch (type) {
                // 快速联系人
                case 0:
                    // A lookup URI pairs the row id with the lookup key, so the provider can still
                    // resolve the contact if its row id has changed; the small quick-contact badge
                    // is anchored on the tapped tile.
                    uri = ContactsContract.Contacts.getLookupUri(peopleId, lookupKey);
                    ContactsContract.QuickContact.showQuickContact(mContext, view, uri,
                            ContactsContract.QuickContact.MODE_SMALL, null);
                    break;
                // 查看联系人
                case 1:
                    uri = ContactsContract.Contacts.getLookupUri(peopleId, lookupKey);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Lets startActivity work when mContext is not an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    Log.v(tag, "start view Contact------>");
                    break;
                // 打电话
                case 2:
                    try {
                        // Phone rows sorted by is_primary descending put the contact's primary
                        // number first, and only that first row is used. A contact with no number
                        // makes moveToFirst false and the tap does nothing; any exception, such as
                        // one thrown by ACTION_CALL, is caught and printed.
                        cursor = cr.query(Phone.CONTENT_URI, new String[] {
                                Phone.NUMBER
                        }, "contact_id=" + peopleId, null, "is_primary desc");
                        if (cursor != null && cursor.moveToFirst()) {
                            phoneNum = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            uri = Uri.parse("tel:" + phoneNum);
                            intent = new Intent(Intent.ACTION_CALL, uri);
                            mContext.startActivity(intent);
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                    break;
                // 发短信
                case 3:
                    try {
                        // Same primary-number lookup as the call case; the number goes into an
                        // smsto: URI so ACTION_SENDTO opens a message composer addressed to it.
                        // Codes outside 0–3 match no case and do nothing.
                        cursor = cr.query(Phone.CONTENT_URI, new String[] {
                                Phone.NUMBER
                        }, "contact_id=" + peopleId, null, "is_primary desc");
                        if (cursor != null && cursor.moveToFirst()) {
                            phoneNum = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.v(tag, "the number is--->" + phoneNum);
                            uri = Uri.parse("smsto://" + phoneNum);
                            intent = new Intent(Intent.ACTION_SENDTO, uri);
                            mContext.startActivity(intent);
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }

            }

        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        Log.v(tag, "mGrid onItemLongClick------>" + position);
        Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
                .getItem(position);
        // The tile's current code becomes the preselected row; the four labels are listed in code
        // order, so row index and type code are the same number.
        int type = (Integer) map.get("type");
        // pendingChoice is static and shared with the group dialog in showSetting. It holds the
        // pending choice from when the dialog opens until Confirm is pressed, so only one dialog
        // should be open at a time.
        pendingChoice = type;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.contact_select_action);
        builder.setSingleChoiceItems(new String[] {
                mContext.getString(R.string.contact_show_quick_contact),
                mContext.getString(R.string.contact_show_contact_view),
                mContext.getString(R.string.contact_call),
                mContext.getString(R.string.contact_send_sms)
        }, type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping a row only records it; nothing changes until Confirm.
                pendingChoice = which;
            }
        });
        builder.setPositiveButton(R.string.contact_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is captured from the long press, so Confirm writes the chosen code into
                // that tile's map; Cancel below leaves the map untouched.
                GridAdapter adapter = (GridAdapter) parent.getAdapter();
                adapter.setType(position, pendingChoice);
            }
        });
        builder.setNegativeButton(R.string.contact_cancel, null);
        builder.create().show();
        // Returning true consumes the long press, so the grid does not also treat it as a tap.
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Delegates to this view's own performLongClick and returns its result.
        return this.performLongClick();
    }

    /**
     * 适配器
     */
    public class GridAdapter extends BaseAdapter {
        /**
         * The list built by initContact; the adapter keeps the reference it is given, so setType
         * changes those same maps in place.
         */
        private List<Map<String, ?>> contactData; // 联系人数据
        private LayoutInflater listContainer; // 视图容器
        Context context;
        private DisplayMetrics dm;
        private int width, height;
        private ViewHolder holder;

        public GridAdapter(Context context, List<Map<String, ?>> data) {
            this.context = context;
            this.contactData = data;
            listContainer = LayoutInflater.from(context);
            dm = new DisplayMetrics();
            // During inflation setLauncher cannot yet have been called on this view, so the first
            // load always uses the 480×854 fallback; reloads from the group dialog use the real
            // screen metrics once a launcher is set.
            if (mLauncher != null) {
                mLauncher.getWindowManager().getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
            } else {
                width = 480;
                height = 854;
            }
            Log.v(tag, "width is--->" + width);
            Log.v(tag, "height is ---->" + height);
        }

        @Override
        public int getCount() {
            return contactData.size();
        }

        @Override
        public Object getItem(int position) {
            return contactData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they shift whenever the list is reloaded.
            return position;
        }

        /**
         * 设置对应联系人的操作类型
         * 
         * @param position
         *            联系人位置
         * @param type
         *            对应类型
         */
        public void setType(int position, int type) {
            // The cast holds because initContact creates every map as a HashMap;
            // notifyDataSetChanged makes the grid rebind the tiles, which redraws the changed
            // badge.
            HashMap<String, Object> map = (HashMap<String, Object>) contactData.get(position);
            map.put("type", type);
            contactData.set(position, map);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.widget_contact_grid_item, null);
                // Each tile takes a quarter of the screen width and a sixth of its height; with
                // the fallback, 480/4 = 120 and 854/6 = 142 after integer division, so tiles are
                // 120×142 px.
                convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4, height / 6));
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
                holder.name = (TextView) convertView.findViewById(R.id.contact_name);
                holder.type = (ImageView) convertView.findViewById(R.id.contact_type);
                convertView.setTag(holder);
            } else {
                // A recycled tile carries its holder in its tag, so the child views are not looked
                // up again.
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, ?> map = contactData.get(position);
            long peopleId = Long.valueOf((String) map.get("id"));
            String name = (String) map.get("name");
            String lookupKey = (String) map.get("lookupKey");
            int type = (Integer) map.get("type");
            byte[] iconByte = (byte[]) map.get("icon");
            // The photo bytes are decoded again each time a tile is bound; a contact without a
            // photo gets the default drawable.
            if (iconByte != null) {
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                holder.icon.setImageBitmap(iconBitmap);
            } else {
                holder.icon.setImageResource(R.drawable.contact_people);
            }
            holder.name.setText(name);
            // Code 0 uses INVISIBLE rather than GONE, so the badge keeps its space and the name
            // does not shift; codes 1–3 show the matching badge.
            switch (type) {
                // 快速联系人
                case 0:
                    holder.type.setVisibility(View.INVISIBLE);
                    break;
                // 查看联系人
                case 1:
                    holder.type.setVisibility(View.VISIBLE);
                    holder.type.setImageResource(R.drawable.contact_contacts);
                    break;
                // 打电话
                case 2:
                    holder.type.setVisibility(View.VISIBLE);
                    holder.type.setImageResource(R.drawable.contact_call);
                    break;
                // 发短信
                case 3:
                    holder.type.setVisibility(View.VISIBLE);
                    holder.type.setImageResource(R.drawable.contact_sms);
                    break;
                default:

            }
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView name;
            ImageView type;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here keeps the observer from staying registered with the content resolver
        // after this view leaves the window.
        disObservContact();
        super.onDetachedFromWindow();
    }

    /**
     * contactObserver的注册和关闭
     */
    private void observContact() {
        ContentResolver cr = mContext.getContentResolver();
        mContactObserver = ContactObserver.getObserver(this);
        // notifyForDescendants is true, so changes to URIs under Contacts.CONTENT_URI also reach
        // the observer, not only that exact URI.
        cr.registerContentObserver(Contacts.CONTENT_URI, true, mContactObserver);
    }

    private void disObservContact() {
        if (mContactObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContactObserver);
        } else {
            // Runs only if no observer was stored; the one ContactObserver.getObserver returns for
            // this view is unregistered instead.
            mContext.getContentResolver().unregisterContentObserver(ContactObserver.getObserver(this));
        }
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    private int getWidgetTop() {
        // Sums this view's top in its parent, its first child's top and the pixel offset, e.g. 0 +
        // 0 + 14 = 14 at density 1.5; it needs at least one child.
        return (getTop() + getChildAt(0).getTop() + mWidgetTopOffset);
    }

    private void findViews() {
        // The casts must match the view types in the inflated layout, or a ClassCastException is
        // thrown.
        titleButton = (LinearLayout) findViewById(R.id.contact_title);
        refresh = (ImageButton) findViewById(R.id.refresh);
        mGrid = (GridView) findViewById(R.id.contact_grid);
    }

    /**
     * 取得内容提供器对应联系人的一些信息，并设置每项之间的布局，然后更新界面
     */
    public void initContact() {
        Log.v(tag, "start initContact ---->");
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {

            // Sorting by _ID keeps tile order stable between reloads; the starred branch keeps
            // only rows with starred = 1.
            if (allPeople) {
                cursor = cr.query(Contacts.CONTENT_URI, null, null, null, Contacts._ID);
            } else {
                cursor = cr.query(Contacts.CONTENT_URI, null, "starred = 1", null, Contacts._ID);
            }
            if (cursor != null && cursor.moveToFirst()) {
                List<Map<String, ?>> contactData = new ArrayList<Map<String, ?>>();
                do {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID));
                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                    String lookupKey = cursor.getString(cursor
                            .getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
                    // PHOTO_ID is the id of the Data row that holds the photo; its DATA15 column
                    // is the thumbnail blob queried below.
                    String photoId = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID));

                    byte[] icon = null;
                    // process the photo
                    if (photoId != null && !"".equals(photoId)) {
                        Cursor cInfo = null;
                        try {
                            String[] projection = new String[] {
                                ContactsContract.Data.DATA15
                            };
                            cInfo = cr.query(ContactsContract.Data.CONTENT_URI, projection,
                                    ContactsContract.Data._ID + " = " + photoId, null, null);
                            if (cInfo != null && cInfo.moveToFirst()) {
                                icon = cInfo.getBlob(0);
                            }
                        } catch (Exception e) {
                            Log.v(tag, "get photo failed");
                            e.printStackTrace();
                        } finally {
                            if (cInfo != null) {
                                cInfo.close();
                                cInfo = null;
                            }
                        }
                    }
                    map.put("icon", icon);
                    map.put("id", id);
                    map.put("name", name);
                    map.put("lookupKey", lookupKey);
                    // Every contact starts at code 0 on each load, so codes set through the
                    // long-press dialog reset whenever the list is rebuilt.
                    map.put("type", 0);
                    contactData.add(map);
                } while (cursor.moveToNext());
                GridAdapter adapter = new GridAdapter(mContext, contactData);

                Log.v(tag, "is the adapter==null?" + (adapter == null) + "or" + (mGrid == null));
                mGrid.setAdapter(adapter);
            } else {
                GridAdapter adapter = new GridAdapter(mContext, new ArrayList<Map<String, ?>>());
                mGrid.setAdapter(adapter);
            }
            Log.v(tag, "init ContactWidget successed!!!----->");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(tag, "init ContactWidget faied!!!----->");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void showSetting(Context context) {
        // Both counts stay 0 if a query fails or returns null; they only label the dialog rows,
        // e.g. a count of 12 appends "(12)".
        int countAll = 0, countStarred = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Contacts.CONTENT_URI, null, null, null, Contacts._ID);
            if (cursor != null) {
                countAll = cursor.getCount();
                // The first cursor is closed before the variable is reused for the starred query;
                // finally then closes the second one.
                cursor.close();
            }
            cursor = cr.query(Contacts.CONTENT_URI, null, "starred = 1", null, Contacts._ID);
            if (cursor != null) {
                countStarred = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        String select1 = mContext.getString(R.string.contact_all_contacts)
                + "(" + countAll + ")";
        String select2 = mContext.getString(R.string.contact_started_contacts)
                + "(" + countStarred + ")";
        // Seeding pendingChoice from allPeople makes the dialog preselect the group now shown.
        if (allPeople) {
            pendingChoice = 0;
        } else {
            pendingChoice = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.contact_select_team);

        builder.setSingleChoiceItems(new String[] {
                select1, select2
        }, pendingChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                pendingChoice = whichButton;
            }
        });

        builder.setPositiveButton(R.string.contact_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Row 0 means all contacts and any other row means starred ones.
                        if (pendingChoice == 0) {
                            allPeople = true;
                        } else {
                            allPeople = false;
                        }
                        // Rerunning onFinishInflate finds the views, reloads with the new
                        // allPeople and sets the listeners again; its observer check skips
                        // re-registering.
                        WidgetContact.this.onFinishInflate();
                    }
                });

        AlertDialog dialog = builder.create();

        // Dismissing with back or outside taps leaves allPeople as it was; pendingChoice keeps its
        // last value but is reseeded the next time this dialog opens.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Nothing is rebuilt here, so tile sizes keep the metrics read when the current adapter
        // was created.
        super.onConfigurationChanged(newConfig);
        Log.v(tag, "onConfigurationChaged------>");
    }

}
