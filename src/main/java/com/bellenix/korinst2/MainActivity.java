/*
 * Builds a twelve-string instrument screen that switches between play, tuning, help and info pages
 * stacked in one frame, using a menu that fades in on the play page. Tunings come from database
 * records loaded into garvaLorRecordList. The selected position, tuning, is parsed into
 * pitchArray, and pitchArray drives the string labels, the string colours and the shared
 * QualelixSound. Tune buttons move one string a semitone at a time and save it to preferences. The
 * spinners, toggles and seek bar save their own settings under fixed keys. A main-thread Handler
 * brings work from the fade thread, the loading delay and the add-tuning dialog back to the views.
 */
package com.bellenix.korinst2;

import Qualelix.QualelixSound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

import misc.AlphaThread;
import misc.RelativeSizeTextView;

import garvaLor.GarvaLorHandler;
import garvaLor.GarvaLorRecord;

public class MainActivity extends Activity {
	private Context context;
	private QualelixSound qualelixSound;
	private Button saveButton, addButton, deleteButton;
	/**
	 * Both play layouts get the same QualelixSound in onCreate, so a pitch change made on the
	 * tuning page is heard on the play page too.
	 */
	private TunningPlayLinearLayout tuningQualelixLL;
	private PlayLinearLayout qualelixLL;
	private SeekBar nongSB;
	private ToggleButton colorTB, nameTB;
	/**
	 * Each twelve-element view array is indexed by string number: entry i matches pitchArray[i]
	 * and sound index i.
	 */
	private TextView stringNameTV[];
	private ImageView strings[], pluckedStrings[], tuneupIVs[], tunedownIVs[],
			loadingIV;
	private EntireFrameLayout entireFL;
	private LinearLayout menuLL;
	private FrameLayout mainFL;
	private ImageView menuIV;

	/**
	 * Holds whichever of the four pages is visible. It starts as playView, and menuClickHandler
	 * and onKeyDown swap visibility through it.
	 */
	private View currentView;
	private View playView;
	private View tunningView;
	private View infoView;
	private View helpView;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	/**
	 * Seven rows of twelve names, each indexed by note = pitch % 12. Movable naming picks row 0 to
	 * 4 by tuning position. Row 4 also serves fixed naming and custom records, row 5 serves
	 * scaleNaming 2, and row 6 serves scaleNaming 3.
	 */
	private String[][] nameTable = {
			{ "파", "파#", "솔", "라b", "라", "시b", "시", "도", "레b", "레",
					"미b", "미" },
			{ "라", "시b", "시", "도", "레b", "레", "미b", "미", "파", "파#",
					"솔", "라b" },
			{ "레", "미b", "미", "파", "파#", "솔", "라b", "라", "시b", "시",
					"도", "레b" },
			{ "솔", "라b", "라", "시b", "시", "도", "레b", "레", "미b", "미",
					"파", "파#" },
			{ "도", "레b", "레", "미b", "미", "파", "파#", "솔", "라b", "라",
					"시b", "시" },
			{ "남", "무", "응", "황", "대", "태", "협", "고", "중", "유", "임",
					"이" },
			{ "南", "無", "應", "黃", "大", "太", "夾", "姑", "仲", "蕤", "\uf9f4", "夷" } };
	/**
	 * One label per string, rebuilt by getStringNameArray whenever a pitch, the tuning or the
	 * naming mode changes.
	 */
	private String stringNameArray[] = new String[12];
	/**
	 * Semitone numbers per string as produced by getPitchValue. These zeros are replaced in
	 * onCreate. A tuning selection replaces the whole array, and setPitchArray nudges single
	 * entries.
	 */
	private int pitchArray[] = new int[12];
	/**
	 * Position in the naming spinner, 0 to 3, which picks the nameTable row in getName. It is
	 * saved under "scaleNaming".
	 */
	private int scaleNaming = 0;
	/**
	 * Position in both garvaLorRecordList and tuningSpinner. It also picks the nameTable row for
	 * movable naming and the colour pair in setStringColor. It is saved under "tuning".
	 */
	private int tuning = 0;
	private boolean colorON = true;
	private boolean nameON = true;
	private boolean menuOpened = false;

	private GarvaLorHandler garvaLorHandler;
	private ArrayList<GarvaLorRecord> garvaLorRecordList;
	private RelativeSizeTextView tuneTV[];
	private Spinner tuningSpinner;

	private String quitMsg;
	private SharedPreferences prefs;
	/**
	 * Created once in onCreate from prefs and reused by every listener, each of which commits
	 * right after writing.
	 */
	SharedPreferences.Editor ed;

	private Toast toast;
	/**
	 * Time of the last back press that showed the quit toast. It starts at 0, so the first back
	 * press on the play page always shows the toast.
	 */
	private long backkeyPressedTime = 0;

	/**
	 * Runs on the main thread so that worker threads and dialog callbacks can touch views. The
	 * what codes are: MENU_ALPHA, one fade-in step with alpha in arg1; MENU_HIDE, hide the menu;
	 * LOADING_HIDE, start the sound and drop the loading image; ADD_TUNNING, add a tuning named by
	 * obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG.MENU_ALPHA) {
				// menu fade-in step, arg1 is the alpha value (0-255)
				menuLL.setAlpha(msg.arg1 / 255.0f);
				menuLL.invalidate();
			} else if (msg.what == MSG.MENU_HIDE) {
				menuLL.setVisibility(View.INVISIBLE);
			} else if (msg.what == MSG.LOADING_HIDE) {
				// The sound resumes only here, 100 ms after onCreate or onResume posts this
				// message, so the loading image stays up at least that long.
				qualelixSound.onResume();
				entireFL.removeView(loadingIV);
			} else if (msg.what == MSG.ADD_TUNNING) {
				addNewTunning((String) msg.obj);
			}
		}
	};

	/**
	 * Wires the screen in a required order. It inflates the pages, fills the record list and
	 * tuning spinner, collects the view arrays and their touch handlers, then reads preferences to
	 * build pitchArray and the sound, and finally restores the naming spinner, seek bar and
	 * toggles. garvaLorRecordList must be filled before the saved tuning is used as an index.
	 * qualelixSound must exist before any touch can play it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		quitMsg = getString(R.string.quitMsg);
		context = this;
		setContentView(R.layout.mainframe);

		entireFL = (EntireFrameLayout) findViewById(R.id.entireFL);
		mainFL = (FrameLayout) findViewById(R.id.mainFL);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The play page is inflated last, so it is drawn above the other two in the FrameLayout.
		// The next lines hide the info and tuning pages, leaving only play showing.
		inflater.inflate(R.layout.infopage, mainFL);
		inflater.inflate(R.layout.tuningpage, mainFL);
		inflater.inflate(R.layout.playpage, mainFL);
		infoView = mainFL.findViewById(R.id.infoView);
		playView = mainFL.findViewById(R.id.qualelixLL);
		tunningView = mainFL.findViewById(R.id.tunningView);
		infoView.setVisibility(View.INVISIBLE);
		tunningView.setVisibility(View.INVISIBLE);
		// helpView lives in the main frame rather than in mainFL, so it is looked up on the whole
		// window.
		helpView = findViewById(R.id.helpView);
		helpView.setVisibility(View.INVISIBLE);
		currentView = playView;

		// playView was found by this same id, and View.findViewById returns the view itself on a
		// match, so this is the same view cast to PlayLinearLayout.
		qualelixLL = (PlayLinearLayout) playView
				.findViewById(R.id.qualelixLL);
		tuningQualelixLL = (TunningPlayLinearLayout) tunningView
				.findViewById(R.id.tunningPlayLL);
		loadingIV = (ImageView) entireFL
				.findViewById(R.id.loadingImageView);

		WebView infoWV = (WebView) infoView.findViewById(R.id.webview);
		infoWV.setWebViewClient(new WebViewClient());
		// Compares the app language with Locale.KOREAN's string form, "ko", to choose between the
		// two bundled info pages.
		if (CommonUtil.getLanguage(this).equals(Locale.KOREAN.toString()))
			infoWV.loadUrl("file:///android_asset/gyg_info_k.html");
		else
			infoWV.loadUrl("file:///android_asset/gyg_info.html");

		// refreshTuningSpinner needs garvaLorHandler, the list and tuningSpinner to be set before
		// it runs. initTunningButtons reads tunningView, which is already inflated.
		garvaLorHandler = new GarvaLorHandler(this);
		garvaLorRecordList = new ArrayList<GarvaLorRecord>();
		tuningSpinner = (Spinner) tunningView
				.findViewById(R.id.spinnerTuning);
		refreshTuningSpinner();
		initTunningButtons();

		// Slot i is filled from string(i+1), and every later array follows the same one-based id
		// to zero-based index rule.
		strings = new ImageView[12];
		strings[0] = (ImageView) playView.findViewById(R.id.string1);
		strings[1] = (ImageView) playView.findViewById(R.id.string2);
		strings[2] = (ImageView) playView.findViewById(R.id.string3);
		strings[3] = (ImageView) playView.findViewById(R.id.string4);
		strings[4] = (ImageView) playView.findViewById(R.id.string5);
		strings[5] = (ImageView) playView.findViewById(R.id.string6);
		strings[6] = (ImageView) playView.findViewById(R.id.string7);
		strings[7] = (ImageView) playView.findViewById(R.id.string8);
		strings[8] = (ImageView) playView.findViewById(R.id.string9);
		strings[9] = (ImageView) playView.findViewById(R.id.string10);
		strings[10] = (ImageView) playView.findViewById(R.id.string11);
		strings[11] = (ImageView) playView.findViewById(R.id.string12);

		pluckedStrings = new ImageView[12];
		pluckedStrings[0] = (ImageView) playView
				.findViewById(R.id.stringplucked1);
		pluckedStrings[1] = (ImageView) playView
				.findViewById(R.id.stringplucked2);
		pluckedStrings[2] = (ImageView) playView
				.findViewById(R.id.stringplucked3);
		pluckedStrings[3] = (ImageView) playView
				.findViewById(R.id.stringplucked4);
		pluckedStrings[4] = (ImageView) playView
				.findViewById(R.id.stringplucked5);
		pluckedStrings[5] = (ImageView) playView
				.findViewById(R.id.stringplucked6);
		pluckedStrings[6] = (ImageView) playView
				.findViewById(R.id.stringplucked7);
		pluckedStrings[7] = (ImageView) playView
				.findViewById(R.id.stringplucked8);
		pluckedStrings[8] = (ImageView) playView
				.findViewById(R.id.stringplucked9);
		pluckedStrings[9] = (ImageView) playView
				.findViewById(R.id.stringplucked10);
		pluckedStrings[10] = (ImageView) playView
				.findViewById(R.id.stringplucked11);
		pluckedStrings[11] = (ImageView) playView
				.findViewById(R.id.stringplucked12);

		stringNameTV = new TextView[12];
		stringNameTV[0] = (TextView) playView.findViewById(R.id.stringname1);
		stringNameTV[1] = (TextView) playView.findViewById(R.id.stringname2);
		stringNameTV[2] = (TextView) playView.findViewById(R.id.stringname3);
		stringNameTV[3] = (TextView) playView.findViewById(R.id.stringname4);
		stringNameTV[4] = (TextView) playView.findViewById(R.id.stringname5);
		stringNameTV[5] = (TextView) playView.findViewById(R.id.stringname6);
		stringNameTV[6] = (TextView) playView.findViewById(R.id.stringname7);
		stringNameTV[7] = (TextView) playView.findViewById(R.id.stringname8);
		stringNameTV[8] = (TextView) playView.findViewById(R.id.stringname9);
		stringNameTV[9] = (TextView) playView.findViewById(R.id.stringname10);
		stringNameTV[10] = (TextView) playView
				.findViewById(R.id.stringname11);
		stringNameTV[11] = (TextView) playView
				.findViewById(R.id.stringname12);

		tuneTV = new RelativeSizeTextView[12];
		tuneTV[0] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext1);
		tuneTV[1] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext2);
		tuneTV[2] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext3);
		tuneTV[3] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext4);
		tuneTV[4] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext5);
		tuneTV[5] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext6);
		tuneTV[6] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext7);
		tuneTV[7] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext8);
		tuneTV[8] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext9);
		tuneTV[9] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext10);
		tuneTV[10] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext11);
		tuneTV[11] = (RelativeSizeTextView) tunningView
				.findViewById(R.id.tunetext12);

		// All twelve tuning labels get the same relative size factor.
		tuneTV[0].setTextSize(0.4f);
		tuneTV[1].setTextSize(0.4f);
		tuneTV[2].setTextSize(0.4f);
		tuneTV[3].setTextSize(0.4f);
		tuneTV[4].setTextSize(0.4f);
		tuneTV[5].setTextSize(0.4f);
		tuneTV[6].setTextSize(0.4f);
		tuneTV[7].setTextSize(0.4f);
		tuneTV[8].setTextSize(0.4f);
		tuneTV[9].setTextSize(0.4f);
		tuneTV[10].setTextSize(0.4f);
		tuneTV[11].setTextSize(0.4f);

		// Each tuning label plays its own string on touch-down only. Returning true consumes the
		// rest of the gesture, so move and up events do nothing more.
		tuneTV[0].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(0, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[1].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(1, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[2].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(2, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[3].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(3, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[4].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(4, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[5].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(5, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[6].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(6, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[7].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(7, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[8].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(8, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[9].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(9, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[10].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(10, 0.6f, 1);
				}
				return true;
			}
		});
		tuneTV[11].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					qualelixSound.play(11, 0.6f, 1);
				}
				return true;
			}
		});

		tunedownIVs = new ImageView[12];
		tunedownIVs[0] = (ImageView) tunningView
				.findViewById(R.id.tunedown1);
		tunedownIVs[1] = (ImageView) tunningView
				.findViewById(R.id.tunedown2);
		tunedownIVs[2] = (ImageView) tunningView
				.findViewById(R.id.tunedown3);
		tunedownIVs[3] = (ImageView) tunningView
				.findViewById(R.id.tunedown4);
		tunedownIVs[4] = (ImageView) tunningView
				.findViewById(R.id.tunedown5);
		tunedownIVs[5] = (ImageView) tunningView
				.findViewById(R.id.tunedown6);
		tunedownIVs[6] = (ImageView) tunningView
				.findViewById(R.id.tunedown7);
		tunedownIVs[7] = (ImageView) tunningView
				.findViewById(R.id.tunedown8);
		tunedownIVs[8] = (ImageView) tunningView
				.findViewById(R.id.tunedown9);
		tunedownIVs[9] = (ImageView) tunningView
				.findViewById(R.id.tunedown10);
		tunedownIVs[10] = (ImageView) tunningView
				.findViewById(R.id.tunedown11);
		tunedownIVs[11] = (ImageView) tunningView
				.findViewById(R.id.tunedown12);
		// setPitchArray runs before play so the sound already holds the new pitch. The value is
		// then saved under "pitch" plus the index. If the step is refused, the string still plays
		// and the unchanged value is saved again.
		tunedownIVs[0].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(0, -1);
					qualelixSound.play(0, 0.6f, 1);
					ed.putInt("pitch0", pitchArray[0]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[1].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(1, -1);
					qualelixSound.play(1, 0.6f, 1);
					ed.putInt("pitch1", pitchArray[1]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[2].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(2, -1);
					qualelixSound.play(2, 0.6f, 1);
					ed.putInt("pitch2", pitchArray[2]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[3].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(3, -1);
					qualelixSound.play(3, 0.6f, 1);
					ed.putInt("pitch3", pitchArray[3]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[4].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(4, -1);
					qualelixSound.play(4, 0.6f, 1);
					ed.putInt("pitch4", pitchArray[4]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[5].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(5, -1);
					qualelixSound.play(5, 0.6f, 1);
					ed.putInt("pitch5", pitchArray[5]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[6].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(6, -1);
					qualelixSound.play(6, 0.6f, 1);
					ed.putInt("pitch6", pitchArray[6]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[7].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(7, -1);
					qualelixSound.play(7, 0.6f, 1);
					ed.putInt("pitch7", pitchArray[7]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[8].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(8, -1);
					qualelixSound.play(8, 0.6f, 1);
					ed.putInt("pitch8", pitchArray[8]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[9].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(9, -1);
					qualelixSound.play(9, 0.6f, 1);
					ed.putInt("pitch9", pitchArray[9]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[10].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(10, -1);
					qualelixSound.play(10, 0.6f, 1);
					ed.putInt("pitch10", pitchArray[10]);
					ed.commit();
				}
				return true;
			}
		});
		tunedownIVs[11].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(11, -1);
					qualelixSound.play(11, 0.6f, 1);
					ed.putInt("pitch11", pitchArray[11]);
					ed.commit();
				}
				return true;
			}
		});

		// Mirror of the tune-down handlers with a +1 step. They use the same "pitchN" keys, so the
		// last press in either direction is what is stored.
		tuneupIVs = new ImageView[12];
		tuneupIVs[0] = (ImageView) tunningView.findViewById(R.id.tuneup1);
		tuneupIVs[1] = (ImageView) tunningView.findViewById(R.id.tuneup2);
		tuneupIVs[2] = (ImageView) tunningView.findViewById(R.id.tuneup3);
		tuneupIVs[3] = (ImageView) tunningView.findViewById(R.id.tuneup4);
		tuneupIVs[4] = (ImageView) tunningView.findViewById(R.id.tuneup5);
		tuneupIVs[5] = (ImageView) tunningView.findViewById(R.id.tuneup6);
		tuneupIVs[6] = (ImageView) tunningView.findViewById(R.id.tuneup7);
		tuneupIVs[7] = (ImageView) tunningView.findViewById(R.id.tuneup8);
		tuneupIVs[8] = (ImageView) tunningView.findViewById(R.id.tuneup9);
		tuneupIVs[9] = (ImageView) tunningView.findViewById(R.id.tuneup10);
		tuneupIVs[10] = (ImageView) tunningView.findViewById(R.id.tuneup11);
		tuneupIVs[11] = (ImageView) tunningView.findViewById(R.id.tuneup12);
		tuneupIVs[0].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(0, 1);
					qualelixSound.play(0, 0.6f, 1);
					ed.putInt("pitch0", pitchArray[0]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[1].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(1, 1);
					qualelixSound.play(1, 0.6f, 1);
					ed.putInt("pitch1", pitchArray[1]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[2].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(2, 1);
					qualelixSound.play(2, 0.6f, 1);
					ed.putInt("pitch2", pitchArray[2]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[3].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(3, 1);
					qualelixSound.play(3, 0.6f, 1);
					ed.putInt("pitch3", pitchArray[3]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[4].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(4, 1);
					qualelixSound.play(4, 0.6f, 1);
					ed.putInt("pitch4", pitchArray[4]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[5].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(5, 1);
					qualelixSound.play(5, 0.6f, 1);
					ed.putInt("pitch5", pitchArray[5]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[6].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(6, 1);
					qualelixSound.play(6, 0.6f, 1);
					ed.putInt("pitch6", pitchArray[6]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[7].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(7, 1);
					qualelixSound.play(7, 0.6f, 1);
					ed.putInt("pitch7", pitchArray[7]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[8].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(8, 1);
					qualelixSound.play(8, 0.6f, 1);
					ed.putInt("pitch8", pitchArray[8]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[9].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(9, 1);
					qualelixSound.play(9, 0.6f, 1);
					ed.putInt("pitch9", pitchArray[9]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[10].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(10, 1);
					qualelixSound.play(10, 0.6f, 1);
					ed.putInt("pitch10", pitchArray[10]);
					ed.commit();
				}
				return true;
			}
		});
		tuneupIVs[11].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPitchArray(11, 1);
					qualelixSound.play(11, 0.6f, 1);
					ed.putInt("pitch11", pitchArray[11]);
					ed.commit();
				}
				return true;
			}
		});

		// Preferences private to this activity. Every key below is read here with its default and
		// written back by the matching listener.
		prefs = getPreferences(MODE_PRIVATE);
		ed = prefs.edit();
		// The saved tuning is a position in garvaLorRecordList, so it must be less than the list
		// size, which refreshTuningSpinner filled earlier in this method.
		tuning = prefs.getInt("tuning", 0);
		scaleNaming = prefs.getInt("scaleNaming", 0);
		// The record's pitch list is cloned and then parsed into semitone numbers. The record
		// keeps its own list, and pitchArray becomes a fresh array.
		pitchArray = getTuningValueTable((ArrayList<String>) garvaLorRecordList
				.get(tuning).pitchList.clone());

		// records whose preset flag is not PRESET are user-made tunings
		boolean custom = true;
		if (garvaLorRecordList.get(tuning).preset == GarvaLorRecord.PRESET)
			custom = false;

		// tuning is passed in the preset slot, so movable naming uses the tuning position as the
		// nameTable row.
		stringNameArray = getStringNameArray(pitchArray, scaleNaming, tuning,
				custom);
		setPitchStringName(stringNameArray);
		// The sound receives a copy of pitchArray. Later in-place edits reach it only through
		// setPitch and setPreset, never by sharing the array.
		qualelixSound = new QualelixSound(this,
				pitchArray.clone());
		// The play layout gets this activity's plucked-string images. The tuning layout sets up
		// its own with no argument.
		qualelixLL.setSound(qualelixSound);
		tuningQualelixLL.setSound(qualelixSound);
		qualelixLL.setPluckedStrings(pluckedStrings);
		tuningQualelixLL.setPluckedStrings();
		tuningSpinner.setSelection(tuning);

		// colorON still holds its default true here. The call after the colour toggle is read
		// repeats the colouring with the saved value.
		setStringColor();

		menuIV = (ImageView) findViewById(R.id.menuIV);
		menuLL = (LinearLayout) findViewById(R.id.menuLL);
		menuLL.setVisibility(View.INVISIBLE);
		// Touch-down toggles the menu. On the play page it starts at alpha 0 and an AlphaThread
		// fades it in through MENU_ALPHA messages; on other pages it appears at once. The thread
		// field belongs to this listener and is replaced on each fade.
		menuIV.setOnTouchListener(new View.OnTouchListener() {
			AlphaThread alphaThread;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (menuLL.isShown()) {
						menuLL.setVisibility(View.INVISIBLE);
					} else {
						if (currentView == playView) {
							menuLL.setAlpha(0f);
							menuLL.setVisibility(View.VISIBLE);
							alphaThread = new AlphaThread(handler);
							alphaThread.start();
						} else {
							menuLL.setAlpha(255f);
							menuLL.setVisibility(View.VISIBLE);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (currentView == playView) {
						// Lifting the finger stops a fade that is still running, leaving the menu
						// at the alpha of the last MENU_ALPHA step handled.
						if (alphaThread.isAlive()) {
							alphaThread.interrupt();
						}
					}
					menuOpened = !menuOpened;
				}
				return true;
			}
		});

		fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in_anim);
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_anim);

		// The naming spinner's positions are the scaleNaming values, so the saved value can be
		// used directly as the selection.
		ArrayAdapter<String> namingSpinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinneritem,
				getResources().getStringArray(R.array.tunningItems));
		((Spinner) tunningView.findViewById(R.id.spinnerNaming)).setAdapter(namingSpinnerAdapter);
		((Spinner) tunningView.findViewById(R.id.spinnerNaming)).setSelection(scaleNaming);
		((Spinner) tunningView.findViewById(R.id.spinnerNaming))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter, View v,
							int position, long id) {
						// Recomputes the labels for the new naming mode and the current record,
						// then recolours and saves the mode.
						scaleNaming = position;
						boolean custom = true;
						if (garvaLorRecordList.get(tuning).preset == GarvaLorRecord.PRESET)
							custom = false;
						stringNameArray = getStringNameArray(pitchArray,
								scaleNaming, tuning, custom);
						// Movable naming is refused for records that are not presets. getName
						// already falls back to row 4 for them. The spinner is moved to fixed
						// naming (1), which calls this listener again with position 1, and that
						// call saves 1 over the 0 written below.
						if (scaleNaming == 0
								&& garvaLorRecordList.get(tuning).preset != GarvaLorRecord.PRESET) {
							Toast.makeText(
									context,
									"사용자가 만든 조율은 이동도법으로 표기할 수 없습니다. 고정도법으로 표기됩니다.",
									Toast.LENGTH_SHORT).show();
							((Spinner) tunningView.findViewById(R.id.spinnerNaming)).setSelection(1);
						}
						setPitchStringName(stringNameArray);
						setStringColor();

						ed.putInt("scaleNaming", scaleNaming);
						ed.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		nongSB = (SeekBar) tunningView.findViewById(R.id.nongSB);
		// Defaults to 100 on first run. The play layout's nongAmount field is updated only when
		// the drag ends, not on every progress step.
		int nongAmount = prefs.getInt("nongAmount", 100);
		qualelixLL.nongAmount = nongAmount;
		nongSB.setProgress(nongAmount);
		nongSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				qualelixLL.nongAmount = seekBar.getProgress();

				ed.putInt("nongAmount", seekBar.getProgress());
				ed.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		colorTB = (ToggleButton) tunningView.findViewById(R.id.colorTB);
		// Restores the colour toggle and repaints before attaching its listener, so restoring the
		// state does not write it back.
		colorON = prefs.getBoolean("colorON", true);
		colorTB.setChecked(colorON);
		setStringColor();
		colorTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				colorON = isChecked;
				setStringColor();

				ed.putBoolean("colorON", colorON);
				ed.commit();
			}
		});
		nameTB = (ToggleButton) tunningView.findViewById(R.id.nameTB);
		// Restores label visibility the same way: state and views first, listener second.
		nameON = prefs.getBoolean("nameON", true);
		nameTB.setChecked(nameON);
		setStringNameVisible();
		nameTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				nameON = isChecked;
				setStringNameVisible();

				ed.putBoolean("nameON", nameON);
				ed.commit();
			}
		});

		// Hides the loading image and resumes the sound after 100 ms. onResume posts the same
		// message.
		Message msg = new Message();
		msg.what = MSG.LOADING_HIDE;
		handler.sendMessageDelayed(msg, 100);

		// Keeps the display awake while this window is showing.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Only the play-page labels are shown or hidden; the tuning-page labels in tuneTV always stay
	 * visible.
	 */
	private void setStringNameVisible() {
		for (int i = 0; i < stringNameTV.length; i++) {
			stringNameTV[i].setVisibility((nameON == true) ? TextView.VISIBLE
					: TextView.INVISIBLE);
		}
	}

	/**
	 * Any view id other than the four buttons leaves nextView as playView. The menu is hidden
	 * first in every case, and visibility is swapped only when the page actually changes.
	 */
	public void menuClickHandler(View view) {
		View nextView = playView;
		menuLL.setVisibility(View.INVISIBLE);
		switch (view.getId()) {
		case R.id.btnToTuning:
			nextView = tunningView;
			break;
		case R.id.btnToPlay:
			nextView = playView;
			break;
		case R.id.btnToHelp:
			nextView = helpView;
			break;
		case R.id.btnToInfo:
			nextView = infoView;
			break;
		}

		if (currentView != nextView) {
			currentView.setVisibility(View.INVISIBLE);
			nextView.setVisibility(View.VISIBLE);
			currentView = nextView;
		}
	}

	/**
	 * Back closes an open menu, otherwise returns to the play page, otherwise needs a second press
	 * within 2000 ms. Example: a press at 10000 ms shows the toast; a press at 11500 ms is not
	 * past 12000, so the toast is cancelled and the key goes to the default handling. Other keys
	 * always go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLL.isShown()) {
				menuLL.setVisibility(View.INVISIBLE);
			} else if (currentView != playView) {
				playView.setVisibility(View.VISIBLE);
				currentView.setVisibility(View.INVISIBLE);
				currentView = playView;
			} else {
				// a second back press within 2 seconds quits
				if (System.currentTimeMillis() > backkeyPressedTime + 2000) {
					backkeyPressedTime = System.currentTimeMillis();
					toast = Toast.makeText(this, quitMsg, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast.cancel();
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Shifts one string by value semitones (+1 or -1 from the tune buttons), then refreshes the
	 * names, the sound and the colours so all three stay in step with pitchArray. A step that
	 * QualelixSound.setPitch refuses, one that would leave 1..50, changes nothing.
	 */
	private void setPitchArray(int index, int value) {
		if (!qualelixSound.setPitch(index, value))
			return;
		// pitchArray changes only after the sound has accepted the step, so both keep the same
		// value for every string.
		pitchArray[index] += value;
		boolean custom = true;
		if (garvaLorRecordList.get(tuning).preset == GarvaLorRecord.PRESET)
			custom = false;
		stringNameArray = getStringNameArray(pitchArray, scaleNaming, tuning,
				custom);
		setPitchStringName(stringNameArray);
		setStringColor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Puts the same text on the play-page label and the tuning-page label for each string. The
	 * loop follows the argument's length, which is pitchArray's.
	 */
	private void setPitchStringName(String[] stringNameArray) {
		for (int i = 0; i < stringNameArray.length; i++) {

			stringNameTV[i].setText(stringNameArray[i]);
			tuneTV[i].setText(stringNameArray[i]);
		}
	}

	/**
	 * Colours each string by its note, pitch % 12, against a red and a blue note chosen by tuning
	 * position 0 to 4; other positions keep 0 for both. Example at tuning 1: pitch 27 gives 3, so
	 * red; pitch 34 gives 10, so blue. Red is tested first and wins when both values match. With
	 * colour off, every string gets the plain images. Each string updates its play image, its
	 * plucked image and the tuning layout's pair.
	 */
	private void setStringColor() {
		for (int i = 0; i < pitchArray.length; i++) {
			int rest = pitchArray[i] % 12;
			int redValue = 0;
			int blueValue = 0;
			if (tuning == 0) {
				redValue = 7;
				blueValue = 0;
			} else if (tuning == 1) {
				redValue = 3;
				blueValue = 10;
			} else if (tuning == 2) {
				redValue = 10;
				blueValue = 5;
			} else if (tuning == 3) {
				redValue = 5;
				blueValue = 0;
			} else if (tuning == 4) {
				redValue = 0;
				blueValue = 7;
			}
			if (rest == redValue && colorON == true) {
				strings[i].setImageResource(R.drawable.string_red);
				pluckedStrings[i]
						.setImageResource(R.drawable.stringplucked_red);
				tuningQualelixLL.setStringDrawable(i, R.drawable.string_red,
						R.drawable.stringplucked_red);
			} else if (rest == blueValue && colorON == true) {
				strings[i].setImageResource(R.drawable.string_blue);
				pluckedStrings[i]
						.setImageResource(R.drawable.stringplucked_blue);
				tuningQualelixLL.setStringDrawable(i, R.drawable.string_blue,
						R.drawable.stringplucked_blue);
			} else {
				strings[i].setImageResource(R.drawable.string);
				pluckedStrings[i].setImageResource(R.drawable.stringplucked);
				tuningQualelixLL.setStringDrawable(i, R.drawable.string,
						R.drawable.stringplucked);
			}
		}
	}

	/**
	 * Returns a new array each call. The preset parameter receives the tuning position from every
	 * caller here.
	 */
	private String[] getStringNameArray(int[] pitchArray, int scaleNaming, int preset, boolean custom) {
		String stringNameArray[] = new String[pitchArray.length];
		for (int i = 0; i < stringNameArray.length; i++)
			stringNameArray[i] = getName(pitchArray[i], scaleNaming, preset, custom);
		return stringNameArray;
	}

	/**
	 * Splits the semitone number into note and octave. Example: 26 gives note 2 and octave 2, and
	 * fixed naming (1) returns nameTable[4][2] followed by "3".
	 */
	private String getName(int value, int scaleNaming, int preset, boolean custom) {
		String retStr = "";
		int note = value % 12;
		int octave = value / 12;

		// Movable naming (scaleNaming 0) applies only to preset records. It indexes the table row
		// by the preset argument, which callers pass as the current tuning position, and moves the
		// octave at the row's own boundary.
		if (scaleNaming == 0 && custom == false) {
			if (preset == 0 || preset == 1) {
				if (note < 3)
					octave--;
			} else if (preset == 2) {
				if (note > 9)
					octave++;
			} else if (preset == 3) {
				if (note < 5)
					octave--;
			}
			// Each row is indexed by the semitone, like the fixed row 4, so a major preset's tonic
			// reads 도. Only rows 0 to 4 have the octave corrections above.
			retStr = nameTable[preset][note];
		} else if (scaleNaming == 1) {
			retStr = nameTable[4][note];
		} else if (scaleNaming == 0 && custom == true) {
			retStr = nameTable[4][note];
		} else if (scaleNaming == 2) {
			retStr = nameTable[5][note];
		} else if (scaleNaming == 3) {
			retStr = nameTable[6][note];
		}

		// Only non-movable names carry an octave number, counted from 1, so octave 0 is printed as
		// 1.
		if (scaleNaming != 0) {
			retStr = retStr + (octave + 1);
		}

		return retStr;
	}

	/**
	 * Reads a letter with an optional # or b, then a trailing octave digit from 1 to 8 that adds
	 * 12 per step above 1. Two-character prefixes are tested before the bare letter, because "C#"
	 * also starts with "C". Example: "F#3" gives 6 + 24 = 30, and "Cb1" gives -1. An unknown
	 * letter or a missing digit adds nothing.
	 */
	private int getPitchValue(String noteName) {
		int retvalue = 0;
		if (noteName.startsWith("C#")) {
			retvalue += 1;
		} else if (noteName.startsWith("Cb")) {
			retvalue += -1;
		} else if (noteName.startsWith("C")) {
			retvalue += 0;
		} else if (noteName.startsWith("D#")) {
			retvalue += 3;
		} else if (noteName.startsWith("Db")) {
			retvalue += 1;
		} else if (noteName.startsWith("D")) {
			retvalue += 2;
		} else if (noteName.startsWith("E#")) {
			retvalue += 5;
		} else if (noteName.startsWith("Eb")) {
			retvalue += 3;
		} else if (noteName.startsWith("E")) {
			retvalue += 4;
		} else if (noteName.startsWith("F#")) {
			retvalue += 6;
		} else if (noteName.startsWith("Fb")) {
			retvalue += 4;
		} else if (noteName.startsWith("F")) {
			retvalue += 5;
		} else if (noteName.startsWith("G#")) {
			retvalue += 8;
		} else if (noteName.startsWith("Gb")) {
			retvalue += 6;
		} else if (noteName.startsWith("G")) {
			retvalue += 7;
		} else if (noteName.startsWith("A#")) {
			retvalue += 10;
		} else if (noteName.startsWith("Ab")) {
			retvalue += 8;
		} else if (noteName.startsWith("A")) {
			retvalue += 9;
		} else if (noteName.startsWith("B#")) {
			retvalue += 12;
		} else if (noteName.startsWith("Bb")) {
			retvalue += 10;
		} else if (noteName.startsWith("B")) {
			retvalue += 11;
		}

		if (noteName.endsWith("1")) {
			retvalue += 0;
		} else if (noteName.endsWith("2")) {
			retvalue += 12;
		} else if (noteName.endsWith("3")) {
			retvalue += 24;
		} else if (noteName.endsWith("4")) {
			retvalue += 36;
		} else if (noteName.endsWith("5")) {
			retvalue += 48;
		} else if (noteName.endsWith("6")) {
			retvalue += 60;
		} else if (noteName.endsWith("7")) {
			retvalue += 72;
		} else if (noteName.endsWith("8")) {
			retvalue += 84;
		}

		return retvalue;
	}

	/**
	 * Array form of the same conversion, mapping each name to a semitone number in order.
	 */
	private int[] getTuningValueTable(String[] tuningNameTable) {
		int[] retTable = new int[tuningNameTable.length];
		for (int i = 0; i < tuningNameTable.length; i++)
			retTable[i] = getPitchValue(tuningNameTable[i]);
		return retTable;
	}

	/**
	 * List form, used with a record's pitchList. The result has the list's size.
	 */
	private int[] getTuningValueTable(ArrayList<String> tuningNameList) {
		int[] retTable = new int[tuningNameList.size()];
		for (int i = 0; i < tuningNameList.size(); i++)
			retTable[i] = getPitchValue(tuningNameList.get(i));
		return retTable;
	}

	/**
	 * Releases the sound when the activity is destroyed. onPause only pauses it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		qualelixSound.release();
	}

	/**
	 * Writes all twelve "pitchN" keys in one commit, using the same keys the tune buttons write
	 * one at a time. The argument needs at least twelve entries.
	 */
	private void setPitchPrefs(int pitchArray[]) {
		for (int i = 0; i < 12; i++)
			ed.putInt("pitch" + i, pitchArray[i]);
		ed.commit();
	}

	/**
	 * Reloads every record from the database in cursor order and rebuilds the spinner. Positions
	 * in the spinner and in garvaLorRecordList therefore always match, and tuning indexes both.
	 */
	private void refreshTuningSpinner() {
		// Columns are read by position as id, preset flag, name and pitch text. The cursor is
		// closed once every row has been copied into a record.
		Cursor c = garvaLorHandler.selectAll();
		garvaLorRecordList.clear();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			int id = c.getInt(0);
			int preset = c.getInt(1);
			String name = c.getString(2);
			String pitches = c.getString(3);
			GarvaLorRecord garvaLorRecord = new GarvaLorRecord(id, preset,
					name, pitches);
			garvaLorRecordList.add(garvaLorRecord);
		}
		c.close();

		ArrayList<String> tuningSpinnerList = new ArrayList<String>();
		for (int i = 0; i < garvaLorRecordList.size(); i++)
			tuningSpinnerList.add(garvaLorRecordList.get(i).name);

		// Spinner labels are the record names in list order, so a spinner position is also a list
		// index.
		ArrayAdapter<String> tuningSpinnerAdapter = new ArrayAdapter<String>(
				MainActivity.this, R.layout.spinneritem, tuningSpinnerList);
		tuningSpinner.setAdapter(tuningSpinnerAdapter);

		// A fresh listener replaces the old one on each refresh. Selecting a tuning rebuilds
		// pitchArray, the labels, the sound preset from a copy and the colours, in that order,
		// then saves the position.
		tuningSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v,
					int position, long id) {
				tuning = position;
				pitchArray = getTuningValueTable((ArrayList<String>) garvaLorRecordList
						.get(tuning).pitchList.clone());
				boolean custom = true;
				if (garvaLorRecordList.get(tuning).preset == GarvaLorRecord.PRESET)
					custom = false;
				stringNameArray = getStringNameArray(pitchArray, scaleNaming,
						tuning, custom);
				setPitchStringName(stringNameArray);
				qualelixSound.setPreset(pitchArray.clone());
				setStringColor();

				ed.putInt("tuning", position);
				ed.commit();

				// Same check as in the naming listener. Forcing the naming spinner to 1 runs that
				// listener, which saves fixed naming.
				if (scaleNaming == 0
						&& garvaLorRecordList.get(tuning).preset != GarvaLorRecord.PRESET) {
					Toast.makeText(context,
							"사용자가 만든 조율은 이동도법으로 표기할 수 없습니다. 고정도법으로 표기됩니다.",
							Toast.LENGTH_SHORT).show();
					((Spinner) tunningView.findViewById(R.id.spinnerNaming)).setSelection(1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Save and delete refuse preset records by checking the spinner's selected record. Add always
	 * works, taking its name from a dialog.
	 */
	private void initTunningButtons() {
		saveButton = (Button) tunningView.findViewById(R.id.btnsave);
		addButton = (Button) tunningView.findViewById(R.id.btnadd);
		deleteButton = (Button) tunningView.findViewById(R.id.btnremove);

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSaveDialog();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (garvaLorRecordList.get(tuningSpinner
						.getSelectedItemPosition()).preset == GarvaLorRecord.PRESET) {
					Toast.makeText(context, "프리셋은 바꿀 수 없습니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Builds a record that keeps the current record's identity with the edited
					// pitchArray, stores it, reloads the list and reselects the same position.
					GarvaLorRecord newRecord = new GarvaLorRecord(
							garvaLorRecordList.get(tuning), pitchArray);
					garvaLorHandler.update(newRecord);
					refreshTuningSpinner();
					tuningSpinner.setSelection(tuning);
					Toast.makeText(context, "저장 되었습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (garvaLorRecordList.get(tuningSpinner.getSelectedItemPosition()).preset == GarvaLorRecord.PRESET) {
					Toast.makeText(context, "프리셋은 지울 수 없습니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					// After the delete, the reloaded list has one entry fewer, and the selection
					// moves one position back through the decremented tuning.
					GarvaLorRecord newRecord = new GarvaLorRecord(
							garvaLorRecordList.get(tuning), pitchArray);
					garvaLorHandler.delete(newRecord);
					refreshTuningSpinner();
					tuningSpinner.setSelection(--tuning);
					Toast.makeText(context, "삭제 되었습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Pairs with onPause. The sound resumes through the delayed LOADING_HIDE message rather than
	 * directly here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Message msg = new Message();
		msg.what = MSG.LOADING_HIDE;
		handler.sendMessageDelayed(msg, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		qualelixSound.onPause();
	}

	/**
	 * Shows a dialog with one text field for the new tuning's name. Cancel does nothing.
	 */
	private void openSaveDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.adddialog,
				(ViewGroup) findViewById(R.id.layout_root));
		final EditText tunningName = (EditText) layout
				.findViewById(R.id.tunningName);

		AlertDialog.Builder aDialog = new AlertDialog.Builder(MainActivity.this);
		aDialog.setTitle("조율이름을 입력해주세요.");
		aDialog.setView(layout);
		// The name is sent through the handler as ADD_TUNNING, so the insert and spinner refresh run
		// as a separate message after the click returns.
		aDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = MSG.ADD_TUNNING;
				// The text is read when the button is clicked. An empty field is still sent as an
				// empty name, since nothing here checks it.
				msg.obj = tunningName.getText().toString();
				handler.sendMessage(msg);
			}
		});
		aDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog ad = aDialog.create();
		ad.show();
	}

	/**
	 * Inserts a new record made from the name and the current pitchArray, then reloads the list.
	 * Selecting the last position picks the new record only when selectAll lists it last.
	 */
	private void addNewTunning(String tunningName) {
		Toast.makeText(MainActivity.this, tunningName + " 추가 되었습니다.",
				Toast.LENGTH_SHORT).show();
		GarvaLorRecord newRecord = new GarvaLorRecord(tunningName, pitchArray);
		garvaLorHandler.insert(newRecord);
		refreshTuningSpinner();
		tuningSpinner.setSelection(tuningSpinner.getCount() - 1);
	}
}
