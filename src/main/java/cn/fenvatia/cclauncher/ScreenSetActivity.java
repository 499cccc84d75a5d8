/*
 * Runs the launcher's screen settings page, built from the screen_perferences XML, with every
 * option routed to one click handler that picks its action by comparing the preference key with
 * string resources. Choice options open a single-choice dialog. The chosen row is turned into an
 * int from a parallel values array and written to the default shared preferences. The start mode
 * option can chain a speed slider dialog. Other options toggle the wallpaper flag, rename screen
 * titles, start an update check on a background task or open the store page, and pressing back
 * sets result code 3 for the caller.
 */
package cn.fenvatia.cclauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class ScreenSetActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	private static final int RESULT_CODE = 3;
	/**
	 * Fallback for the stored draw screen speed, used both in the start mode label and as the
	 * slider's starting position.
	 */
	private static final int DEFAULT_SPEED = 2500;
	/**
	 * The running app's package name is appended to this to form the store link opened by the
	 * evaluate option.
	 */
	private static final String APK_URL = "market://details?id=";
	private Context mContext;
	private IconOptionPreference mStart3DMode;
	private IconOptionPreference mDrawScreen;
	private IconCheckBoxPreference mWallpaperMove;
	private IconOptionPreference m3DRunSpeed;
	private IconOptionPreference mScreenTitle;
	private IconOptionPreference mEvaluate;
	private IconOptionPreference mUpdateVersion;
	private SharedPreferences mSharedPreference;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.screen_perferences);
		mContext = this;
		this.mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		// Each lookup casts to the class declared in the XML, so a key whose preference has
		// another class fails here with a ClassCastException.
		this.mStart3DMode = (IconOptionPreference) findPreference(getString(R.string.start_mode_key));
		this.mStart3DMode.setOnPreferenceClickListener(this);
		
		this.mDrawScreen = (IconOptionPreference) findPreference(getString(R.string.draw_screen_key));
		this.mDrawScreen.setOnPreferenceClickListener(this);
		
		this.mScreenTitle = (IconOptionPreference) findPreference(getString(R.string.screen_key));
		this.mScreenTitle.setOnPreferenceClickListener(this);
		
		this.mWallpaperMove = (IconCheckBoxPreference) findPreference(getString(R.string.wallpaper_move_key));
		this.mWallpaperMove.setOnPreferenceClickListener(this);
		
		this.m3DRunSpeed = (IconOptionPreference) findPreference(getString(R.string.run_speed_key));
		this.m3DRunSpeed.setOnPreferenceClickListener(this);
		//Update soft version
		this.mUpdateVersion = (IconOptionPreference) findPreference(getString(R.string.update_soft_version_key));
		this.mUpdateVersion.setOnPreferenceClickListener(this);
		
		this.mEvaluate = (IconOptionPreference) findPreference(getString(R.string.other_evaluate_key));
		this.mEvaluate.setOnPreferenceClickListener(this);
	}

	
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// Keys are compared against string resources in turn; a key matching none of them falls
		// through with no action and is still reported as handled.
		if (key.equals(getString(R.string.start_mode_key))) {
			createDialog(R.array.start_mode, R.drawable.prefer_modelling,
					getString(R.string.start_mode_title), key).show();
		} else if (key.equals(getString(R.string.draw_screen_key))) {
			createDialog(R.array.draw_screen_animation,
					R.drawable.prefer_draw_screen,
					getString(R.string.draw_screen_title), key).show();
		} else if (key.equals(getString(R.string.screen_key))) {
			updateScreenTitle(R.drawable.prefer_screen_title_window,
					getString(R.string.screen_title)).show();

		} else if (key.equals(getString(R.string.run_speed_key))) {
			createDialog(R.array.run_speed, R.drawable.run_speed,
					getString(R.string.run_speed_title), key).show();

		} else if (key.equals(getString(R.string.wallpaper_move_key))) {
			// Flips the stored value rather than reading the box: with nothing stored the value
			// reads true, the box is unchecked and false is committed, and the next click stores
			// true.
			boolean isChecked = this.mSharedPreference.getBoolean(key, true);
			CheckBox checkBox = this.mWallpaperMove.getIconCheckbox();
			if (isChecked) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
			this.mSharedPreference.edit()
					.putBoolean(key, checkBox.isChecked()).commit();
		} else if (key.equals(getString(R.string.update_soft_version_key))) {
			// The update check runs on a pool thread of its own: it stays in Looper.loop(), which
			// would hold up every later task on the shared serial executor.
			new UpdateVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "action_download");
		
		} else if (key.equals(getString(R.string.other_evaluate_key))) {
			try {
				// Any exception here, such as a missing component or no activity able to open the
				// market link, shows a toast instead.
				String packageName = this.getIntent().getComponent().getPackageName();
				Uri uri = Uri.parse(APK_URL + packageName);
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(this.mContext, getString(R.string.msg_tip_market), Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}
	
	/**
	 * dialog, use to choose
	 * 
	 * @param arrayID
	 *            resource array id
	 * @param icon
	 * @param title
	 * @param key
	 * @return
	 */
	private AlertDialog createDialog(int arrayID, int icon, final String title,
			final String key) {
		// The stored int doubles as the preselected row index; with nothing stored the first row
		// is checked.
		int id = this.mSharedPreference.getInt(key, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setIcon(icon);
		builder.setTitle(title);
		String[] items = this.mContext.getResources().getStringArray(arrayID);
		
		// start mode is special ...
		if (key.equals(getString(R.string.start_mode_key))) {
			// Labels the second start mode with the stored draw screen speed, 2500 when none is
			// saved, and makes that second row the default choice when no mode is stored.
			items[1] = items[1] + "("+ getString(R.string.cureent_speed) 
					+ this.mSharedPreference.getInt(getString(R.string.draw_screen_speed),DEFAULT_SPEED) 
					+ ")";
			id = this.mSharedPreference.getInt(key, 1);
		}

		// hook event listener
		builder.setSingleChoiceItems(items, id,new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor e = ScreenSetActivity.this.mSharedPreference.edit();
						if (key.equals(getString(R.string.start_mode_key))) {
							// Picking the second start mode opens the speed slider and hands it
							// this editor; the mode itself is committed below, and the slider
							// commits the speed later through the same editor.
							if(which == 1){
								createSeekBarDialog(title, e).show();
							}
							// Each choice maps the tapped row to the same index in its values
							// array and stores the parsed int, so the label and values arrays must
							// be the same length and hold integers.
							String values = getResources().getStringArray(R.array.start_mode_values)[which];
							e.putInt(key, Integer.valueOf(values));
						} else if(key.equals(getString(R.string.draw_screen_key))) {
							String values = getResources().getStringArray(R.array.draw_screen_animation_values)[which];
							e.putInt(key, Integer.valueOf(values));
							
						} else if (key.equals(getString(R.string.run_speed_key))) {
							String values = getResources().getStringArray(R.array.run_speed_values)[which];
							e.putInt(key, Integer.valueOf(values));
						}
						e.commit();
						dialog.dismiss();
					}
				});
		// The button only closes the dialog; a choice is already saved when its row is tapped.
		builder.setPositiveButton(getString(R.string.rename_action),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}
	
	/**
	 * create draw screen speed seek bar dialog.
	 * 
	 * @param title
	 * @param e
	 * @return
	 */
	private AlertDialog createSeekBarDialog(String title, final SharedPreferences.Editor e) {
		// The speed is kept under its own key, separate from the start mode key that the caller
		// writes.
		final String key = getResources().getString(R.string.draw_screen_speed);
		final View view = getSeekBar(key);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_menu_help);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.rename_action), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				SeekBar seekBar = (SeekBar) view.findViewById(R.id.draw_screen_speed);
				// Saves the slider position as is, so the stored speed spans whatever range the
				// layout's seek bar allows.
				int speed = seekBar.getProgress();
				e.putInt(key, speed);
				e.commit();
				dialog.dismiss();
			}

		});
		return builder.create();
	}
	
	/**
	 * get view seek bar.
	 * 
	 * @param key
	 * @return
	 */
	private View getSeekBar(String key) {
		// Starts the slider and its label from the stored speed, or 2500 when none is saved.
		int progress = mSharedPreference.getInt(key, DEFAULT_SPEED);
		View view = mInflater.inflate(R.layout.seekbar_layout, null);
		// title
	    final TextView currentSpeed = (TextView) view.findViewById(R.id.title);
		currentSpeed.setText(getString(R.string.cureent_speed)+progress);
		
	    final SeekBar seekBar = (SeekBar) view.findViewById(R.id.draw_screen_speed);
		seekBar.setProgress(progress);

	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {} 
			// Updates the label live as the slider moves; nothing is saved until the dialog's
			// button is pressed.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				currentSpeed.setText(getString(R.string.cureent_speed) + progress);
			}
	    });
		return view;
	}
	
	/**
	 * dialog to rename the screen titles.
	 * 
	 * @param icon
	 * @param title
	 * @return
	 */
	private AlertDialog updateScreenTitle(int icon, String title) {
		// Only the dialog frame is built here; the list and all renaming come from getView, and
		// the button just closes the dialog.
		AlertDialog.Builder screenTitle = new AlertDialog.Builder(mContext);
		screenTitle.setIcon(icon);
		screenTitle.setTitle(title);
		screenTitle.setView(getView());
		screenTitle.setPositiveButton(getString(R.string.rename_action),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return screenTitle.create();
	}

	/**
	 * get view
	 * 
	 * @return
	 */
	private ListView getView() {
		ListView view = new ListView(this.mContext);
		// Transparent cache color hint avoids flicker while scrolling
		view.setCacheColorHint(Color.TRANSPARENT);

		// extract res/values
		String[] viewTitle = getResources().getStringArray(R.array.screen_title);
		String[] viewTitleValues = getResources().getStringArray(R.array.screen_title_values);
		// Holds the names the list shows: each entry is the custom name saved under the matching
		// key, or else the default title at that index, so screen_title needs at least as many
		// entries as screen_title_values.
		final String[] array = new String[viewTitleValues.length];
		// use the custom names stored in preferences, falling back to the defaults
		for (int i = 0; i < viewTitleValues.length; i++) {
			array[i] = this.mSharedPreference.getString(viewTitleValues[i],viewTitle[i]);
		}
		
		// The adapter is built over this same array, so writing into it and calling
		// notifyDataSetChanged shows a rename at once.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.mContext, android.R.layout.simple_list_item_1,android.R.id.text1, array);
		view.setAdapter(adapter);
		
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				final String text = array[position];
				
				final EditText edit = new EditText(ScreenSetActivity.this.mContext);
				edit.setText(text);
				AlertDialog.Builder builder = new AlertDialog.Builder(ScreenSetActivity.this.mContext);
				builder.setTitle(getString(R.string.update_title));
				builder.setView(edit);
				
				builder.setPositiveButton(getString(R.string.rename_action), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 刷新view
						array[position] = edit.getText().toString();
						// write to sharepreference
						SharedPreferences.Editor e = ScreenSetActivity.this.mSharedPreference.edit();
						// Saves the new name under the key at the same position, so it is read
						// back as that screen's title from then on; an empty entry is saved as an
						// empty string, not the default.
						String[] keys = getResources().getStringArray(R.array.screen_title_values);
						e.putString(keys[position], array[position]);
						e.commit();
						adapter.notifyDataSetChanged();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		return view;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the result before super handles the key, so a caller that started this page for
			// a result gets code 3 when the user backs out.
			this.setResult(RESULT_CODE);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a plain text share, with the page title as its subject and a fixed message, shown
	 * through a chooser with the same title.
	 */
	private void shareMessage() {
		Intent shareIntent  = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
		String share = "我分享给你！";
		shareIntent.putExtra(Intent.EXTRA_TEXT, share);
        shareIntent = Intent.createChooser(shareIntent, getTitle());
        startActivity(shareIntent);
	}
	
	/**
	 * update version async task.
	 */
	class UpdateVersion extends AsyncTask<String, Integer, String>{
		/**
		 * The action name passed to execute, which is also returned as the task's result.
		 */
		String method;
		@Override
		protected String doInBackground(String... params) {
			method = params[0];
			if("action_download".equals(method)){
				// Gives the worker thread its own Looper and message queue before the update
				// helper starts; loop() blocks until that Looper quits, so the result is returned
				// only afterwards.
				Looper.prepare();
				UpdateHelper updateHelper = new UpdateHelper(mContext);
				updateHelper.startLauncherTracking();
				Looper.loop();
			}
			return method;
		}
		
	}
}
