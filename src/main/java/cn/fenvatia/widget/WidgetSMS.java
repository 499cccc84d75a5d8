/*
 * Shows SMS conversations inside a launcher widget as two pages in a ViewSwitcher: a list with one
 * row per thread, and a detail page with the messages of one thread. Loading runs on worker
 * threads that query the SMS and contacts providers, store the finished list in a field and post a
 * message to mHandler, which builds the adapter on the thread that created the view. The three
 * title buttons change meaning with the static inDetail flag, and the static sms_thread_id names
 * the thread that delete and reply act on. A content observer on the SMS provider is registered on
 * inflation and unregistered on detach.
 */
package cn.fenvatia.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.QuickContact;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.fenvatia.cclauncher.Launcher;
import cn.fenvatia.cclauncher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The widget is its own listener for the title buttons, for clicks on the thread list and for long
 * clicks on the message list; each handler tells the sources apart by view id.
 */
public class WidgetSMS extends LinearLayout implements OnClickListener, OnItemClickListener, OnItemLongClickListener {
	private static final String tag = "WidgetSMS";
	private Context mContext;
	private Launcher mLauncher;
	/**
	 * Static, so the list-or-detail mode is shared by every instance in the process; onClick and
	 * onFinishInflate branch on it.
	 */
	private static boolean inDetail = false;
	/**
	 * Message codes for mHandler: MSG_INITALL publishes the thread list, MSG_INITDETAIL publishes
	 * the messages of one thread.
	 */
	private final int MSG_INITALL = 1;
	private final int MSG_INITDETAIL = 2;
	private ListView listViewFirst;
	private ListView listViewSecond;
	private List<SmsInfo> list;
	private SmsObserver mSmsObserver;
	private TextView titleName;
	private ImageButton refresh;
	private ImageButton mark;
	private ImageButton newSms;
	private LinearLayout viewSecond;
	private ImageView iconSecond;
	private TextView nameSecond;
	private TextView numSecond;
	private ViewSwitcher mViewSwitcher;
	private RelativeLayout title;
	/**
	 * Static thread id of the conversation on the detail page; set by initSmsDetail's worker and
	 * read by conversation delete, reply and single-message delete.
	 */
	private static String sms_thread_id;
	/**
	 * Written by the detail worker thread and read by mHandler when MSG_INITDETAIL arrives.
	 */
	ArrayList<SmsDetail> listDetail;

	/**
	 * Resets the detail flag, so a freshly built widget starts on the thread list.
	 */
	public WidgetSMS(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inDetail = false;
		Log.v(tag, "construct done----->");
	}

	/**
	 * Runs after inflation and again from onClick to reload. Each run looks the views up again,
	 * starts a new background load of the thread list, and sets the title and buttons for the
	 * current mode. The observer is registered only while mSmsObserver is still null, so repeated
	 * calls register it once.
	 */
	@Override
	protected void onFinishInflate() {
		findViews();
		// The provider queries run off the calling thread; the result comes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initSms();
			}
		}).start();
		// The list page is shown first; the detail branch below switches to the second page when
		// inDetail is set.
		mViewSwitcher.setDisplayedChild(0);
		listViewFirst.setOnItemClickListener(this);
		refresh.setOnClickListener(this);
		mark.setOnClickListener(this);
		newSms.setOnClickListener(this);
		if (inDetail) {
			initSmsDetail(sms_thread_id);
			mViewSwitcher.setDisplayedChild(1);
		} else {
			refresh.setImageResource(R.drawable.sms_refresh_selector);
			mark.setImageResource(R.drawable.sms_mark_selector);
			newSms.setImageResource(R.drawable.sms_create_selector);
			titleName.setText(R.string.sms_all_sms);
			titleName.setBackgroundColor(Color.TRANSPARENT);
			titleName.setClickable(false);
		}
		if (mSmsObserver == null)
			observSms();

		super.onFinishInflate();
	}

	private void findViews() {
		titleName = (TextView) findViewById(R.id.widget_sms_title_name);
		title = (RelativeLayout) findViewById(R.id.widget_sms_title);
		refresh = (ImageButton) findViewById(R.id.widget_sms_refresh);
		mark = (ImageButton) findViewById(R.id.widget_sms_mark);
		newSms = (ImageButton) findViewById(R.id.widget_sms_new);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.widget_sms_viewswitch);
		listViewFirst = (ListView) findViewById(R.id.widget_sms_listview_first);
		viewSecond = (LinearLayout) findViewById(R.id.widget_sms_view_second);
		iconSecond = (ImageView) findViewById(R.id.widget_sms_second_icon);
		nameSecond = (TextView) findViewById(R.id.widget_sms_second_name);
		numSecond = (TextView) findViewById(R.id.widget_sms_second_num);
		listViewSecond = (ListView) findViewById(R.id.widget_sms_listview_second);
	}

	/**
	 * Created while the view is constructed, so its messages are handled on that thread, which is
	 * where the adapters are attached to the ListViews. Each message builds a new adapter over the
	 * list field that the worker assigned just before sending it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INITALL:
				ListFirstAdapter adapter = new ListFirstAdapter(mContext,
						list);
				listViewFirst.setAdapter(adapter);
				break;
			case MSG_INITDETAIL:
				// Removing the divider lets the inbox and sent bubbles sit directly one under
				// another.
				listViewSecond.setDivider(null);
				ListSecondAdapter adapterSecond = new ListSecondAdapter(
						mContext, listDetail);
				listViewSecond.setAdapter(adapterSecond);
				// The long-click listener is attached once a detail adapter exists, since
				// onItemLongClick casts the list's adapter to ListSecondAdapter.
				listViewSecond.setOnItemLongClickListener(WidgetSMS.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds one SmsInfo per conversation: the grouped query yields a row per thread_id with a
	 * message count. Each row is then enriched with a display name from a phone-number lookup,
	 * then a contact id, lookup key and photo blob from the contacts table. The list is published
	 * and MSG_INITALL sent only when the query returns at least one row; with no rows the previous
	 * list and adapter stay in place.
	 */
	private void initSms() {
		Log.v(tag, "start initSms");
		Cursor cursor = null;
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = Uri.parse("content://sms");
		SmsInfo si;
		// Built apart and handed over whole, so that two loads at once do not fill the same list.
		List<SmsInfo> list = new ArrayList<SmsInfo>();
		try {
			// the selection closes the WHERE clause early so that messages are grouped by conversation
			cursor = cr.query(uri, new String[] { "thread_id", "address",
					"person", "read", "body", "date", "COUNT(*) AS count" },
					"1=1 AND (type=1 OR type=2)) group by (thread_id", null,
					null);
			// Only types 1 and 2 are selected; the detail adapter lays out type 1 on the left and
			// type 2 on the right.
			if (cursor != null && cursor.moveToFirst()) {
				Log.v(tag, "cursor count is---->" + cursor.getCount());
				do {
					si = new SmsInfo();
					si.threadId = cursor.getString(cursor
							.getColumnIndexOrThrow("thread_id"));
					si.address = cursor.getString(cursor
							.getColumnIndexOrThrow("address"));
					// Every occurrence of the prefix is removed, so the shown address and the
					// later lookups use the shorter number.
					if (si.address != null && si.address.indexOf("+86") > -1) {
						si.address = si.address.replace("+86", "");
					}
					si.personId = cursor.getString(cursor
							.getColumnIndexOrThrow("person"));
					si.read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
					si.count = cursor.getString(cursor
							.getColumnIndexOrThrow("count"));
					si.body = cursor.getString(cursor
							.getColumnIndexOrThrow("body"));
					long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
					// The visible time uses the 12-hour hh, and a separate 24-hour HH reading
					// picks the am or pm string. For example, 14:05 on March 3 formats as
					// "03/03,02:05" followed by the pm string, because 14 is at least 12.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM/dd,hh:mm");
					SimpleDateFormat dateFormatH = new SimpleDateFormat("HH");
					Date d = new Date(date);
					if (Integer.valueOf(dateFormatH.format(d)).intValue() >= 12) {
						si.date = dateFormat.format(d) + " "
								+ mContext.getString(R.string.sms_pm);
					} else {
						si.date = dateFormat.format(d) + " "
								+ mContext.getString(R.string.sms_am);
					}
					Cursor cursorPhone = null;
					try {
						if (!si.address.equals("//10086")) {
							Uri uri_phone = Uri
									.parse("content://com.android.contacts/data/phones/filter/"
											+ si.address);
							cursorPhone = cr.query(uri_phone,
									new String[] { "display_name" }, null,
									null, null);
							// When the bare number finds no contact, the query is repeated with
							// the stripped prefix put back in front, since the contact may store
							// the number in that form.
							if (cursorPhone == null || !(cursorPhone.getCount() > 0)) {
								if (cursorPhone != null)
									cursorPhone.close();
								uri_phone = Uri
										.parse("content://com.android.contacts/data/phones/filter/+86"
												+ si.address);
								cursorPhone = cr.query(uri_phone,
										new String[] { "display_name" }, null,
										null, null);
							}
							if (cursorPhone != null) {
								// The first matching row's display name becomes personName.
								if (cursorPhone.moveToFirst()) {
									si.personName = cursorPhone.getString(0);
									Log.v(tag, "change personId to --->"
											+ si.personId + si.personName);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (cursorPhone != null) {
							cursorPhone.close();
						}
					}
					// Either the SMS person id or the name found through the phone lookup is enough
					// to search contacts, the name matched whole. The first matching contact wins and
					// its _id replaces personId.
					if (si.personName != null || si.personId != null) {
						Cursor cursorContact = null;
						try {
							cursorContact = cr
									.query(Contacts.CONTENT_URI,
											new String[] { "_id", "photo_id",
													"lookup", "display_name" },
											"_id = ? OR display_name = ?",
											new String[] {
													String.valueOf(si.personId),
													String.valueOf(si.personName) },
											null);
							// String.valueOf turns a missing personId or personName into the text
							// "null", which is then used as the match value.
							if (cursorContact != null
									&& cursorContact.moveToFirst()) {
								si.personId = cursorContact.getString(0);
								if (si.personName == null) {
									si.personName = cursorContact.getString(3);
								}
								si.lookupKey = cursorContact
										.getString(cursorContact
												.getColumnIndexOrThrow("lookup"));
								String photoId = cursorContact
										.getString(cursorContact
												.getColumnIndexOrThrow("photo_id"));
								// Rows with no photo id keep icon null, and the adapters then show
								// the contact_people drawable.
								if (photoId != null) {
									Cursor cursorPhoto = null;
									try {
										// The photo is read from the Data row whose _id equals
										// photo_id; data15 is the column ContactsContract uses for
										// the photo bytes.
										cursorPhoto = cr.query(
												Data.CONTENT_URI,
												new String[] { "data15" },
												"_id = " + photoId, null, null);
										if (cursorPhoto != null
												&& cursorPhoto.moveToFirst()) {
											si.icon = cursorPhoto.getBlob(0);
											cursorPhoto.close();
										}
									} catch (Exception ex) {
										Log.v(tag, "get  PHOTO FAILED!!-->");
										ex.printStackTrace();
									} finally {
										if (cursorPhoto != null) {
											cursorPhoto.close();
										}
									}
								}
								Log.v(tag, "the SmsName is-->" + si.personName);
								cursorContact.close();
							}
						} catch (Exception e) {
							Log.v(tag, "get DISPLAYNAME PHOTO FAILED!!-->");
							e.printStackTrace();
						} finally {
							if (cursorContact != null) {
								cursorContact.close();
							}
						}
					}
					// Rows are added even when every contact lookup failed, in which case the
					// address stands in for the name.
					list.add(si);
				} while (cursor.moveToNext());
				this.list = list;
				mHandler.sendEmptyMessage(MSG_INITALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * One conversation row: count and date are already formatted text, read is the read flag of
	 * the grouped row, and icon holds raw encoded image bytes.
	 */
	private class SmsInfo {
		public String address;
		public String body;
		public String personId;
		public String threadId;
		public String personName;
		public byte[] icon;
		public String date;
		public int read;
		public String count;
		public String lookupKey;
	}

	/**
	 * The same three buttons act differently by mode. On the detail page they delete the
	 * conversation, dial the number and open a reply dialog; on the list page they reload, mark
	 * unread inbox messages read and open the system composer.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (inDetail) {
			if (vid == refresh.getId()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.sms_delete);
				builder.setMessage(R.string.sms_confirm_delete_conversation);
				builder.setPositiveButton(R.string.sms_confirm,
						new Dialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Deletes every message of sms_thread_id, then clears the
									// detail flag before calling onFinishInflate so the reload
									// takes the list-page branch.
									mContext.getContentResolver().delete(
											Uri.parse("content://sms/conversations/"
													+ sms_thread_id), null,
											null);
									inDetail = false;
									onFinishInflate();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton(R.string.sms_cancel, null);
				builder.create().show();
			} else if (vid == mark.getId()) {
				// Dials the number currently shown on the detail page, which onItemClick set from
				// the selected thread.
				Uri uri = Uri.parse("tel:" + numSecond.getText());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(intent);
			} else if (vid == newSms.getId()) {
				final View view = LayoutInflater.from(mContext).inflate(
						R.layout.widget_sms_reply, null);
				view.findFocus();
				final Dialog dialog = new Dialog(mContext, R.style.dialog);
				String title;
				// The dialog title uses the contact name when the name view is visible, else the
				// raw number.
				if (nameSecond.getVisibility() == View.VISIBLE) {
					title = mContext.getString(R.string.sms_reply) + ":"
							+ nameSecond.getText();
				} else {
					title = mContext.getString(R.string.sms_reply) + ":"
							+ numSecond.getText();
				}
				TextView text = (TextView) view
						.findViewById(R.id.widget_sms_reply_title);
				text.setText(title);
				ImageButton button = (ImageButton) view
						.findViewById(R.id.widget_sms_reply_button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v(tag, "sms reply button onclick---->");
						// Concatenating onto "" turns the editor text into a String, so an empty
						// field is caught by the equals test below.
						String body = "";
						body += ((EditText) view
								.findViewById(R.id.widget_sms_reply_edit))
								.getText();
						if (body != null && !body.equals("")) {
							String smsNum = (String) numSecond.getText();
							SmsManager smsManager = SmsManager.getDefault();
							// An empty broadcast intent serves as the sent callback, so no result
							// is acted on here.
							PendingIntent sentIntent = PendingIntent
									.getBroadcast(mContext, 0, new Intent(), 0);
							smsManager.sendTextMessage(smsNum, null, body,
									sentIntent, null);
							// The message is also written to the sent box, and the thread is
							// reloaded so the new bubble appears on the detail page.
							ContentValues cv = new ContentValues();
							cv.put("address", smsNum);
							cv.put("body", body);
							cv.put("read", "1");
							mContext.getContentResolver().insert(
									Uri.parse("content://sms/sent"), cv);
							initSmsDetail(sms_thread_id);
							dialog.cancel();
						} else {
							Toast.makeText(mContext,
									R.string.sms_empty_content_not_allowed, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				dialog.setContentView(view);
				dialog.show();
			}
		} else {
			if (vid == refresh.getId()) {
				onFinishInflate();
			} else if (vid == mark.getId()) {
				// Marks every inbox row with read = 0 as read; the toast shows how many rows the
				// provider reports as changed.
				ContentValues cv = new ContentValues();
				cv.put("read", 1);
				int num = mContext.getContentResolver().update(
						Uri.parse("content://sms/inbox"), cv, "read = 0", null);
				Toast.makeText(
						mContext,
						num + " " + mContext.getString(R.string.sms_messeges_have_been_marked),
						Toast.LENGTH_SHORT).show();
			} else if (vid == newSms.getId()) {
				// An empty smsto: address opens the system composer with no recipient filled in.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intentSms = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mContext.startActivity(intentSms);
			}
		}
	}

	/**
	 * A tap on a thread row turns the title into a back button, swaps the button icons to delete,
	 * call and reply, fills the detail header from the tapped SmsInfo and starts loading that
	 * thread's messages.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (parent.getId() == listViewFirst.getId()) {
			Log.v(tag, "listViewFirst OnClick---->");
			titleName.setText(R.string.sms_back);
			titleName.setBackgroundResource(R.drawable.sms_back_selector);
			titleName.setClickable(true);
			refresh.setImageResource(R.drawable.sms_delete_selector);
			mark.setImageResource(R.drawable.sms_call_selector);
			newSms.setImageResource(R.drawable.sms_reply_selector);
			// The back action only restores the title, icons, page and flag; it does not reload
			// the thread list.
			titleName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewSwitcher.setDisplayedChild(0);
					titleName.setText(R.string.sms_all_sms);
					titleName.setBackgroundColor(Color.TRANSPARENT);
					titleName.setClickable(false);
					refresh.setImageResource(R.drawable.sms_refresh_selector);
					mark.setImageResource(R.drawable.sms_mark_selector);
					newSms.setImageResource(R.drawable.sms_create_selector);
					inDetail = false;
				}
			});
			ListFirstAdapter adapter = (ListFirstAdapter) parent.getAdapter();
			final SmsInfo si = (SmsInfo) adapter.getItem(position);
			if (si.icon != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(si.icon, 0,
						si.icon.length);
				iconSecond.setImageBitmap(bitmap);
			} else {
				iconSecond.setImageResource(R.drawable.contact_people);
			}
			// With a contact id, tapping the header icon opens the system quick-contact card for
			// that contact; without one, it offers to insert a new contact with the address as
			// phone.
			if (si.personId != null) {
				final Uri uri = Contacts.getLookupUri(
						Long.valueOf(si.personId).longValue(), si.lookupKey);
				iconSecond.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						QuickContact.showQuickContact(mContext, v, uri,
								QuickContact.MODE_SMALL, null);
					}
				});
			} else {
				iconSecond.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(R.string.sms_add_contact);
						builder.setMessage(mContext.getString(R.string.sms_put) + " "
								+ si.address + " " + mContext.getString(R.string.sms_add_contact_to));
						builder.setPositiveButton(R.string.sms_confirm,
								new Dialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_INSERT, Uri
														.withAppendedPath(
																Uri.parse("content://com.android.contacts"),
																"contacts"));
										intent.putExtra("phone", si.address);
										mContext.startActivity(intent);
									}
								});
						builder.setNegativeButton(R.string.sms_cancel, null);
						builder.create().show();
					} 
				});
			}
			if (si.personName != null) {
				nameSecond.setVisibility(View.VISIBLE);
				nameSecond.setText(si.personName);
			} else {
				// INVISIBLE rather than GONE keeps the header layout in place; the reply title
				// checks this visibility to choose between name and number.
				nameSecond.setVisibility(View.INVISIBLE);
			}
			numSecond.setText(si.address);
			initSmsDetail(si.threadId);
			// The flag is set after the load starts, and the second page is shown at once; its
			// list fills when MSG_INITDETAIL arrives.
			inDetail = true;
			mViewSwitcher.setDisplayedChild(1);
		}
	}

	/**
	 * Adapter for the thread list. Rows are recycled through a ViewHolder stored in each row's
	 * tag; the icon, name with count, date and last body come from SmsInfo.
	 */
	private class ListFirstAdapter extends BaseAdapter {
		private Context context;
		private List<SmsInfo> list;
		private LayoutInflater listContainer;
		private DisplayMetrics dm;
		private int width;
		private int height;
		private ViewHolder holder;

		private class ViewHolder {
			ImageView icon;
			TextView name;
			TextView date;
			TextView body;
		}

		public ListFirstAdapter(Context context, List<SmsInfo> list) {
			this.context = context;
			this.list = list;
			listContainer = LayoutInflater.from(context);
			dm = new DisplayMetrics();
			// Screen size comes from the launcher when setLauncher has been called, else a fixed
			// 480 by 854.
			if (mLauncher != null) {
				mLauncher.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				width = dm.widthPixels;
				height = dm.heightPixels;
			} else {
				width = 480;
				height = 854;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder saved in its tag; a new row is inflated and gets a
			// holder.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = listContainer.inflate(
						R.layout.widget_sms_listview_first_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.widget_sms_listview_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.widget_sms_listview_num);
				holder.date = (TextView) convertView
						.findViewById(R.id.widget_sms_listview_time);
				holder.body = (TextView) convertView
						.findViewById(R.id.widget_sms_listview_content);
				convertView.setTag(holder);
			}
			final SmsInfo si = list.get(position);
			if (si.icon != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(si.icon, 0,
						si.icon.length);
				// A blob that fails to decode leaves the recycled row's previous image in place.
				if (bitmap != null)
					holder.icon.setImageBitmap(bitmap);
			} else {
				holder.icon.setImageResource(R.drawable.contact_people);
			}
			if (si.personId != null) {
				final Uri uri = Contacts.getLookupUri(
						Long.valueOf(si.personId).longValue(), si.lookupKey);
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						QuickContact.showQuickContact(mContext, v, uri,
								QuickContact.MODE_SMALL, null);
					}
				});
			} else {
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(R.string.sms_add_contact);
						builder.setMessage(mContext.getString(R.string.sms_put) + " "
								+ si.address + " " + mContext.getString(R.string.sms_add_contact_to));
						builder.setPositiveButton(R.string.sms_confirm,
								new Dialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_INSERT, Uri
														.withAppendedPath(
																Uri.parse("content://com.android.contacts"),
																"contacts"));
										intent.putExtra("phone", si.address);
										mContext.startActivity(intent);
									}
								});
						builder.setNegativeButton(R.string.sms_cancel, null);
						builder.create().show();
					}
				});
			}
			// The message count is appended in parentheses, for example a thread of 5 messages
			// shows "name(5)".
			if (si.personName != null) {
				holder.name.setText(si.personName + "(" + si.count + ")");
			} else {
				holder.name.setText(si.address + "(" + si.count + ")");
			}
			holder.date.setText(si.date);
			holder.body.setText(si.body);
			return convertView;
		}
	}

	/**
	 * Adapter for the messages of one thread, using the width from the launcher display or 480 to
	 * offset bubbles by one eighth of the screen.
	 */
	private class ListSecondAdapter extends BaseAdapter {
		private Context context;
		private List<SmsDetail> list;
		private LayoutInflater listContainer;
		private DisplayMetrics dm;
		private int width;
		private int height;
		private ViewHolder holder;

		private class ViewHolder {
			LinearLayout item;
			TextView date;
			TextView body;
			LinearLayout item_bg;
		}

		public ListSecondAdapter(Context context, List<SmsDetail> list) {
			this.context = context;
			this.list = list;
			listContainer = LayoutInflater.from(context);
			dm = new DisplayMetrics();
			if (mLauncher != null) {
				mLauncher.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				width = dm.widthPixels;
				height = dm.heightPixels;
			} else {
				width = 480;
				height = 854;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Deletes one message by its _id through the conversation URI of sms_thread_id, then
		 * removes it from the list and refreshes. If the provider call throws, the row stays in
		 * the list.
		 */
		public void deleteItem(int position) {
			String smsId = list.get(position).smsId;
			try {
				mContext.getContentResolver().delete(
						Uri.parse("content://sms/conversations/"
								+ sms_thread_id), "_id=?",
						new String[] { smsId });
				list.remove(position);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Every call inflates a fresh row and ignores convertView, so a recycled row never keeps
		 * the padding, gravity or layout params of another message type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = listContainer.inflate(
					R.layout.widget_sms_listview_second_item, null);
			holder = new ViewHolder();
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.widget_sms_second_item);
			holder.date = (TextView) convertView
					.findViewById(R.id.widget_sms_second_date);
			holder.body = (TextView) convertView
					.findViewById(R.id.widget_sms_second_body);
			holder.item_bg = (LinearLayout) convertView
					.findViewById(R.id.widget_sms_second_item_bg);
			convertView.setTag(holder);
			SmsDetail sd = list.get(position);
			// Type 1 rows are left aligned with an inbox background and type 2 rows right aligned
			// with a sent background. The opposite side gets width / 8 padding, for example 60 px
			// on a 480 px wide screen; other types get the layout's defaults.
			switch (sd.type) {
			case 1:
				holder.item.setPadding(5, 0, width / 8, 0);
				holder.item_bg.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.sms_inbox_bg_shape));
				holder.item.setGravity(Gravity.LEFT);
				break;
			case 2:
				holder.date
						.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				holder.item.setPadding(width / 8, 0, 5, 0);
				holder.item_bg.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.sms_sent_bg_shape));
				holder.item.setGravity(Gravity.RIGHT);
				break;
			default:
				break;
			}
			holder.body.setText(sd.body);
			holder.date.setText(sd.date);
			return convertView;
		}
	}

	/**
	 * A long press on a message asks for confirmation and then deletes that message through the
	 * detail adapter. Returning true consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		if (parent.getId() == listViewSecond.getId()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.sms_delete);
			builder.setMessage(R.string.sms_confirm_delete_sms);
			builder.setPositiveButton(R.string.sms_delete,
					new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ListSecondAdapter adapter = (ListSecondAdapter) parent
									.getAdapter();
							adapter.deleteItem(position);
							// When the last message is gone, the flag is cleared and the list page
							// is shown again; the title and button icons are not changed here.
							if (adapter.getCount() == 0) {
								inDetail = false;
								mViewSwitcher.setDisplayedChild(0);
							}
						}
					});
			builder.setNegativeButton(R.string.sms_cancel, null);
			builder.create().show();
		}
		return true;
	}

	/**
	 * One message on the detail page: body, formatted date, provider type and the row _id used to
	 * delete it.
	 */
	private class SmsDetail {
		public String body;
		public String date;
		public int type;
		public String smsId;
	}

	/**
	 * Needed before the adapters are built for them to read the real display size.
	 */
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	/**
	 * Registers for changes anywhere under the SMS URI, descendants included, and keeps the
	 * observer so detach can unregister it.
	 */
	private void observSms() {
		ContentResolver cr = mContext.getContentResolver();
		mSmsObserver = SmsObserver.getObserver(this);
		cr.registerContentObserver(Uri.parse("content://sms/"), true,
				mSmsObserver);
	}

	/**
	 * The observer is removed on detach so the content resolver stops calling into a widget no
	 * longer on screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		disObservSms(mContext);
		super.onDetachedFromWindow();
	}

	/**
	 * Unregisters the stored observer, or else the one SmsObserver.getObserver returns for this
	 * widget.
	 */
	private void disObservSms(Context context) {
		if (mSmsObserver != null) {
			context.getContentResolver().unregisterContentObserver(mSmsObserver);
		} else {
			context.getContentResolver().unregisterContentObserver(
					SmsObserver.getObserver(this));
		}
	}

	/**
	 * Loads every inbox and sent message of one thread on a new thread and posts MSG_INITDETAIL.
	 * The list is published only when the query returns rows, so an empty thread leaves the
	 * previous detail list showing.
	 */
	private void initSmsDetail(final String thread_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Recorded before the query, so sms_thread_id names this thread even if the query
				// later fails.
				sms_thread_id = thread_id;
				Cursor cursor = null;
				ContentResolver cr = mContext.getContentResolver();
				Uri uri = Uri.parse("content://sms");
				ArrayList<SmsDetail> listDetail = new ArrayList<SmsDetail>();
				try {
					// The thread id is joined into the selection text, and rows come in the
					// provider's default order.
					cursor = cr.query(uri, null, "thread_id = " + thread_id
							+ " AND (type=1 OR type=2)", null, null);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							SmsDetail sd = new SmsDetail();
							sd.body = cursor.getString(cursor
									.getColumnIndexOrThrow("body"));
							sd.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
							sd.smsId = cursor.getString(cursor
									.getColumnIndexOrThrow("_id"));
							long date = cursor.getLong(cursor
									.getColumnIndexOrThrow("date"));
							// Same date format as the thread list: the 12-hour time plus the am or
							// pm string chosen from the 24-hour hour.
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"MM/dd,hh:mm");
							SimpleDateFormat dateFormatH = new SimpleDateFormat(
									"HH");
							Date d = new Date(date);
							String hour = dateFormatH.format(d);
							if (Integer.valueOf(hour).intValue() >= 12) {
								sd.date = dateFormat.format(d) + " "
										+ mContext.getString(R.string.sms_pm);
							} else {
								sd.date = dateFormat.format(d) + " "
										+ mContext.getString(R.string.sms_am);
							}
							listDetail.add(sd);
						} while (cursor.moveToNext());
						// The finished list is assigned as a whole to the field that mHandler
						// reads.
						WidgetSMS.this.listDetail = listDetail;
						mHandler.sendEmptyMessage(MSG_INITDETAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}
}
