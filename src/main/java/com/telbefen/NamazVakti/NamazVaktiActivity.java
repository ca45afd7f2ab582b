/*
 * Shows the daily prayer times for either a city picked from a bundled list or the device's own
 * position, highlights the current period and counts down to the next one. onCreate loads
 * preferences, asks for permissions, creates notification channels, wires the alarm and ezan
 * toggle icons and parses the city table. onResume runs doStartWorks, which reloads settings,
 * starts a ten-second ticker and calls guncelle. guncelle is the one rendering path: it feeds
 * coordinates, GMT offset and the day offset plusDays to NamazVaktiHesaplama and paints the
 * result. Toggle states live only in fields until onBackPressed writes them to preferences and
 * refreshes every home-screen widget.
 */
package com.telbefen.NamazVakti;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Single screen of the app. Its fields are shared by the lifecycle callbacks, the click listeners,
 * the location listener and the Runnable that UpdateThread posts back through mhandler, so all
 * view and field access ends up on the main thread.
 */
public class NamazVaktiActivity extends AppCompatActivity {
    // log & log file settings /////////////////////////
    public static final boolean SHOW_PRIOR_DEBUG_LOGS = false;
    /**
     * Public compile-time switches. appendLog in this class writes to logcat whatever their value.
     */
    public static final boolean SHOW_DEBUG_LOGS = false;
    public static final boolean WRITE_DEBUG_LOGS = false;
    /////////////////////////////////////////////////////

    public static final String BAR_NOTIFICATION_CHANNEL = "NAMAZVAKTI_BAR_NOTIFICATION_CHANNEL";
    /**
     * Channel ids, created in onCreate on API 26 and later. The alarm and special-day channels use
     * the default notification sound, the ezan channel a packaged resource sound, and the bar
     * channel is silent.
     */
    public static final String ALARM_NOTIFICATION_CHANNEL = "NAMAZVAKTI_ALARM_NOTIFICATION_CHANNEL";
    public static final String EZAN_NOTIFICATION_CHANNEL = "NAMAZVAKTI_EZAN_NOTIFICATION_CHANNEL";
    public static final String SPEC_NOTIFICATION_CHANNEL = "NAMAZVAKTI_SPEC_NOTIFICATION_CHANNEL";
    /**
     * Notification ids. Posting again with the same id replaces the earlier notification rather
     * than adding one.
     */
    public static final int BAR_NOTIFICATION_ID = 1;
    public static final int ALARM_NOTIFICATION_ID = 2;
    public static final int SPEC_NOTIFICATION_ID = 3;
    /**
     * Compared with the stored "versionid" in onCreate. Changing this constant makes the one-time
     * reset block run once on the next launch.
     */
    public static final int VERSION_ID = 3;
    /**
     * Calculator whose getters (Imsak_Vakti and the rest) hold the times from the most recent
     * hesapla call, so guncelle always calls hesapla before reading them.
     */
    private NamazVaktiHesaplama hes;
    /**
     * Created during construction on the main thread, so its Runnables run on the UI thread even
     * when UpdateThread posts them from its background thread.
     */
    private Handler mhandler=new Handler();
    /**
     * Only one ticker per activity instance. doStartWorks creates it the first time and then only
     * restarts it when it is not alive.
     */
    private Thread thread;
    private UpdateThread updateThread;
    /**
     * Warning threshold in minutes, from prfKalanSure (default 45). guncelle turns the countdown
     * red when the time left drops to this value or below.
     */
    private double KalanSure;
    /**
     * Parallel to il. Index pozisyon picks the selected city's latitude and longitude, in decimal
     * degrees after parsing in onCreate.
     */
    private double[] enlem, boylam;
    private String[] il;
    /**
     * Current position in GPS mode. It is set from the last stored fix in doStartWorks and
     * overwritten by every location update.
     */
    private double GPSEnlem, GPSBoylam;
    /**
     * pozisyon indexes il/enlem/boylam. plusDays is the offset in days from today for the shown
     * date and times: the arrows move it by one and tapping the date resets it to 0.
     */
    private int pozisyon, plusDays;
    /**
     * Cached preference values. AlarmAktif and EzanAktif are master switches that gate the
     * per-prayer toggles. callPusula means the activity was opened only to show the compass.
     */
    private boolean YazSaatiUygulamasi, GPSAktif, AlarmAktif, EzanAktif, callPusula;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;
    /**
     * Hours added to UTC for the calculation. It falls back to 2.0 when the stored text does not
     * parse as a double.
     */
    private double GMTSaatFarki;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Either "(GPS)" or "(Network)", depending on which provider sent the last fix. It is appended
     * to the GPS label in guncelle and cleared on every resume.
     */
    public String locationText;
    private TextView tIl, tWarningNotification, tWarningPower, tWarningGeneral, tAciklama, tKalanSure, tSaat, tImsak, tGunes, tOgle, tIkindi, tAksam, tYatsi, tKible, tKalanSureSaat, tImsakSaat, tGunesSaat, tOgleSaat, tIkindiSaat, tAksamSaat, tYatsiSaat, tKibleSaat;
    private ImageView iImsakAlarm, iGunesAlarm, iOgleAlarm, iIkindiAlarm, iAksamAlarm, iYatsiAlarm, iImsakEzan, iOgleEzan, iIkindiEzan, iAksamEzan, iYatsiEzan, iArrowLeft, iArrowRight;
    /**
     * The eleven toggle fields are edited in memory by the icons and saved only in onBackPressed.
     * settingsLoaded and pusulaLoaded record which fragment is on top so a back press knows what
     * it is closing. oneTimePermissonCheck lets only the first permission result be processed.
     */
    private boolean ImsakAlarm, GunesAlarm, OgleAlarm, IkindiAlarm, AksamAlarm, YatsiAlarm, ImsakEzan, OgleEzan, IkindiEzan, AksamEzan, YatsiEzan, settingsLoaded, pusulaLoaded, oneTimePermissonCheck;

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // Posted every ten seconds by UpdateThread so the highlight and countdown follow the
        // clock.
        public void run() {
            guncelle();
        }
    };

    /**
     * Two-digit day, month and year, two spaces, then 24-hour hours and minutes. guncelle shows it
     * when the day has no special name.
     */
    final SimpleDateFormat FORMATTER_DATE = new SimpleDateFormat("dd/MM/yy  HH:mm");

    /**
     * Forwards to Log.d only. The context argument is not read here.
     */
    public static void appendLog(Context context, String tag, String text) {
        Log.d(tag, text);
    }

    /**
     * Packs month, day, hour and minute into one int, e.g. month 12, day 31, 23:59 gives
     * "12312359". A leading zero month is lost in parsing, so month 01, day 05, 08:09 gives
     * 1050809. The largest value stays well below Integer.MAX_VALUE.
     */
    public static int timeId(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");
        return Integer.valueOf(dateFormat.format(new Date(time)));
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        Resources res = getResources();

        // Defaults from the two XML files are written only for keys never stored before, so user
        // choices survive. The first call marks the defaults as set, so the second reads again.
        PreferenceManager.setDefaultValues(this, R.xml.ayarlar, false);
        PreferenceManager.setDefaultValues(this, R.xml.vakit_ayarlar, true);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = mPrefs.edit();
        editor.commit();

        Intent intent = getIntent();

        // The compass-only mode starts only when the intent has extras, its action is "pusula" and
        // the "pusula" extra is true. Every other launch path leaves callPusula false.
        if (intent.getExtras() != null) {
            if (intent.getAction() != null && intent.getAction().equals("pusula")) {
                callPusula = intent.getBooleanExtra("pusula", false);
            } else callPusula = false;
        } else callPusula = false;

        settingsLoaded = false;
        pusulaLoaded = false;
        locationText = "";

        // Read here so the permission block knows the mode. doStartWorks reads it again on every
        // resume.
        GPSAktif = mPrefs.getBoolean("prfGPSAktif", false);
        // İzinler
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mPrefs.getBoolean("PostNotificationWarning", true) && mPrefs.getBoolean("GPSNotificationWarning", true)) {
                int REQUEST_CODE = 0;
                String[] PERMISSIONS = new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                editor.putBoolean("PostNotificationWarning", false);
                editor.putBoolean("GPSNotificationWarning", false);
                editor.commit();
            } else if (mPrefs.getBoolean("GPSNotificationWarning", true)) {
                int REQUEST_CODE = 0;
                String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                editor.putBoolean("GPSNotificationWarning", false);
                editor.commit();
            } else if (mPrefs.getBoolean("PostNotificationWarning", true)) {
                int REQUEST_CODE = 0;
                String[] PERMISSIONS = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                editor.putBoolean("PostNotificationWarning", false);
                editor.commit();
            }
        } else if (mPrefs.getBoolean("GPSNotificationWarning", true)) {
            // Below API 33 only location needs asking, and only while it is not yet granted. The
            // flag is cleared only when a request is actually made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                int REQUEST_CODE = 0;
                String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                editor.putBoolean("GPSNotificationWarning", false);
                editor.commit();
            }
        }

        // AlarmService needs exact alarms from Android 12 on; the dialog leads to their permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !((AlarmManager) getSystemService(ALARM_SERVICE)).canScheduleExactAlarms())
            showDialogBox(getString(R.string.str_dialogExactAlarm), true);

        Context context = this.getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Gives the system UI package read access to the same android.resource URI that
        // ezan_channel uses as its sound. Without it, the notification process may be unable to
        // open the app's raw resource.
        grantUriPermission(
                "com.android.systemui",
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.ezan),
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Vibration pattern in milliseconds: no delay, then on 1500, off 1000, on 1500, off
            // 1000.
            long[] vibrator = {0,1500,1000,1500,1000};
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel alarm_channel = new NotificationChannel(ALARM_NOTIFICATION_CHANNEL, "Namaz Vakti-Alarm", NotificationManager.IMPORTANCE_DEFAULT);
            alarm_channel.enableVibration(true);
            alarm_channel.setVibrationPattern(vibrator);
            alarm_channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            mNotificationManager.createNotificationChannel(alarm_channel);

            NotificationChannel ezan_channel = new NotificationChannel(EZAN_NOTIFICATION_CHANNEL, "Namaz Vakti-Ezan", NotificationManager.IMPORTANCE_DEFAULT);
            ezan_channel.enableVibration(true);
            ezan_channel.setVibrationPattern(vibrator);
            ezan_channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.ezan), audioAttributes);
            mNotificationManager.createNotificationChannel(ezan_channel);

            // High importance with no sound and no badge, for the status-bar notification.
            NotificationChannel bar_channel = new NotificationChannel(BAR_NOTIFICATION_CHANNEL, "Namaz Vakti-Durum Çubuğu", NotificationManager.IMPORTANCE_HIGH);
            bar_channel.setSound(null, null);
            bar_channel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(bar_channel);

            NotificationChannel spec_channel = new NotificationChannel(SPEC_NOTIFICATION_CHANNEL, "Namaz Vakti-M.Günler", NotificationManager.IMPORTANCE_HIGH);
            spec_channel.enableVibration(true);
            spec_channel.setVibrationPattern(vibrator);
            spec_channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            mNotificationManager.createNotificationChannel(spec_channel);
        }
        // True on a fresh install, when the default -1 is returned, and after any change of
        // VERSION_ID. It resets both font sizes to 10, asks widgets to change their text, and
        // starts MinuteUpdateService once.
        if (mPrefs.getInt("versionid", -1) == -1 || mPrefs.getInt("versionid", -1) != VERSION_ID) {
            editor.putInt("versionid", VERSION_ID);                 // Run below only after update
            editor.putBoolean("ignoreringermodechangebc",false);

            editor.putInt("prfFontSize", 10);        // reset font size to 10
            editor.putInt("prfAppFontSize", 10);        // reset app font size to 10
            editor.putBoolean("change_widget_text",true);
            editor.commit();
            Intent minuteUpdate = new Intent(this, MinuteUpdateService.class);
            startService(minuteUpdate);
        }

        plusDays = 0;
        // Fallback values. The try below keeps 2.0 if the stored string cannot be parsed.
        GMTSaatFarki = 2.0;
        oneTimePermissonCheck = false;

        try {
            GMTSaatFarki = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "-20"));
        } catch (Exception ignored) {
        } // formatting possible error when adding character to settings
        // A single calculator instance is reused by every guncelle call.
        hes = new NamazVaktiHesaplama();

        tIl = findViewById(R.id.tIl);
        tWarningNotification = findViewById(R.id.tWarningNotification);
        tWarningPower = findViewById(R.id.tWarningPower);
        tWarningGeneral = findViewById(R.id.tWarningGeneral);
        tAciklama = findViewById(R.id.tAciklama);

        tSaat = findViewById(R.id.tSaat);
        // Tapping the date returns to today.
        tSaat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                plusDays = 0;
                guncelle();
            }
        });

        tImsak = findViewById(R.id.tImsak);
        tGunes = findViewById(R.id.tGunes);
        tOgle = findViewById(R.id.tOgle);
        tIkindi = findViewById(R.id.tIkindi);
        tAksam = findViewById(R.id.tAksam);
        tYatsi = findViewById(R.id.tYatsi);
        tKible = findViewById(R.id.tKible);
        tKalanSure = findViewById(R.id.tKalanSure);
        tImsakSaat = findViewById(R.id.tImsakSaat);
        tGunesSaat = findViewById(R.id.tGunesSaat);
        tOgleSaat = findViewById(R.id.tOgleSaat);
        tIkindiSaat = findViewById(R.id.tIkindiSaat);
        tAksamSaat = findViewById(R.id.tAksamSaat);
        tYatsiSaat = findViewById(R.id.tYatsiSaat);
        tKibleSaat = findViewById(R.id.tKibleSaat);
        tKalanSureSaat = findViewById(R.id.tKalanSureSaat);

        iArrowLeft = findViewById(R.id.iArrowLeft);
        // The arrows step one day back or forward. guncelle shows the shifted date in red while
        // plusDays is not 0.
        iArrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plusDays--;
                guncelle();
            }
        });
        iArrowRight = findViewById(R.id.iArrowRight);
        iArrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plusDays++;
                guncelle();
            }
        });

        // Every toggle follows the same pattern. The initial state comes from preferences, and the
        // spoken description is built once from it. A tap flips the field and its icon only while
        // the master switch is on; otherwise it only announces that the feature is off overall.
        // Nothing is saved until onBackPressed.
        ImsakAlarm = mPrefs.getBoolean("ImsakAlarm", false);
        iImsakAlarm = findViewById(R.id.iImsakAlarm);
        final String imsakAlarm = ImsakAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iImsakAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + imsakAlarm);
        iImsakAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A flip needs AlarmAktif, which doStartWorks loads from prfAlarmAktif, so taps
                // before the first resume see false.
                if (AlarmAktif) {
                    if (ImsakAlarm) {
                        ImsakAlarm = false;
                        iImsakAlarm.setImageResource(R.drawable.time_g);
                    } else {
                        ImsakAlarm = true;
                        iImsakAlarm.setImageResource(R.drawable.time);
                    }
                    final String alarm = ImsakAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
                    iImsakAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + alarm);
                } else {
                    iImsakAlarm.setContentDescription(getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali));
                }
            }
        });

        // Unlike the other alarm toggles, this one defaults to on.
        GunesAlarm = mPrefs.getBoolean("GunesAlarm", true);
        iGunesAlarm = findViewById(R.id.iGunesAlarm);
        final String gunesAlarm = GunesAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iGunesAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + gunesAlarm);
        iGunesAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AlarmAktif) {
                    if (GunesAlarm) {
                        GunesAlarm = false;
                        iGunesAlarm.setImageResource(R.drawable.time_g);
                    } else {
                        GunesAlarm = true;
                        iGunesAlarm.setImageResource(R.drawable.time);
                    }

                } else {
                    iGunesAlarm.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        OgleAlarm = mPrefs.getBoolean("OgleAlarm", false);
        iOgleAlarm = findViewById(R.id.iOgleAlarm);
        final String ogleAlarm = OgleAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iOgleAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + ogleAlarm);
        iOgleAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AlarmAktif) {
                    if (OgleAlarm) {
                        OgleAlarm = false;
                        iOgleAlarm.setImageResource(R.drawable.time_g);
                    } else {
                        OgleAlarm = true;
                        iOgleAlarm.setImageResource(R.drawable.time);
                    }
                } else {
                    iOgleAlarm.setContentDescription(getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali));
                }
            }
        });

        IkindiAlarm = mPrefs.getBoolean("IkindiAlarm", false);
        iIkindiAlarm = findViewById(R.id.iIkindiAlarm);
        final String ikindiAlarm = IkindiAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iIkindiAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + ikindiAlarm);
        iIkindiAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AlarmAktif) {
                    if (IkindiAlarm) {
                        IkindiAlarm = false;
                        iIkindiAlarm.setImageResource(R.drawable.time_g);
                    } else {
                        IkindiAlarm = true;
                        iIkindiAlarm.setImageResource(R.drawable.time);
                    }
                } else {
                    iIkindiAlarm.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        AksamAlarm = mPrefs.getBoolean("AksamAlarm", false);
        iAksamAlarm = findViewById(R.id.iAksamAlarm);
        final String aksamAlarm = AksamAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iAksamAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + aksamAlarm);
        iAksamAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AlarmAktif) {
                    if (AksamAlarm) {
                        AksamAlarm = false;
                        iAksamAlarm.setImageResource(R.drawable.time_g);
                    } else {
                        AksamAlarm = true;
                        iAksamAlarm.setImageResource(R.drawable.time);
                    }
                } else {
                    iAksamAlarm.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        YatsiAlarm = mPrefs.getBoolean("YatsiAlarm", false);
        iYatsiAlarm = findViewById(R.id.iYatsiAlarm);
        final String yatsiAlarm = YatsiAlarm ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iYatsiAlarm.setContentDescription(getString(R.string.str_Alarm) + " " + yatsiAlarm);
        iYatsiAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AlarmAktif) {
                    if (YatsiAlarm) {
                        YatsiAlarm = false;
                        iYatsiAlarm.setImageResource(R.drawable.time_g);
                    } else {
                        YatsiAlarm = true;
                        iYatsiAlarm.setImageResource(R.drawable.time);
                    }
                } else {
                    iYatsiAlarm.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        // Ezan toggles are gated by EzanAktif instead of AlarmAktif and use the mosque icons. Only
        // Imsak defaults to off.
        ImsakEzan = mPrefs.getBoolean("ImsakEzan", false);
        iImsakEzan = findViewById(R.id.iImsakEzan);
        final String imsakEzan = ImsakEzan ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iImsakEzan.setContentDescription(getString(R.string.str_Alarm) + " " + imsakEzan);
        iImsakEzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EzanAktif) {
                    if (ImsakEzan) {
                        ImsakEzan = false;
                        iImsakEzan.setImageResource(R.drawable.camii_g);
                    } else {
                        ImsakEzan = true;
                        iImsakEzan.setImageResource(R.drawable.camii);
                    }
                } else {
                    iImsakEzan.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        // Defaults to on, as do the İkindi, Akşam and Yatsı ezan toggles.
        OgleEzan = mPrefs.getBoolean("OgleEzan", true);
        iOgleEzan = findViewById(R.id.iOgleEzan);
        final String ogleEzan = OgleEzan ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iOgleEzan.setContentDescription(getString(R.string.str_Alarm) + " " + ogleEzan);
        iOgleEzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EzanAktif) {
                    if (OgleEzan) {
                        OgleEzan = false;
                        iOgleEzan.setImageResource(R.drawable.camii_g);
                    } else {
                        OgleEzan = true;
                        iOgleEzan.setImageResource(R.drawable.camii);
                    }
                } else {
                    iOgleEzan.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        IkindiEzan = mPrefs.getBoolean("IkindiEzan", true);
        iIkindiEzan = findViewById(R.id.iIkindiEzan);
        final String ikindiEzan = IkindiEzan ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iIkindiEzan.setContentDescription(getString(R.string.str_Alarm) + " " + ikindiEzan);
        iIkindiEzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EzanAktif) {
                    if (IkindiEzan) {
                        IkindiEzan = false;
                        iIkindiEzan.setImageResource(R.drawable.camii_g);
                    } else {
                        IkindiEzan = true;
                        iIkindiEzan.setImageResource(R.drawable.camii);
                    }
                } else {
                    iIkindiEzan.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        AksamEzan = mPrefs.getBoolean("AksamEzan", true);
        iAksamEzan = findViewById(R.id.iAksamEzan);
        final String aksamEzan = AksamEzan ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iAksamEzan.setContentDescription(getString(R.string.str_Alarm) + " " + aksamEzan);
        iAksamEzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EzanAktif) {
                    if (AksamEzan) {
                        AksamEzan = false;
                        iAksamEzan.setImageResource(R.drawable.camii_g);
                    } else {
                        AksamEzan = true;
                        iAksamEzan.setImageResource(R.drawable.camii);
                    }
                } else {
                    iAksamEzan.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        YatsiEzan = mPrefs.getBoolean("YatsiEzan", true);
        iYatsiEzan = findViewById(R.id.iYatsiEzan);
        final String yatsiEzan = YatsiEzan ? getString(R.string.str_Acik): getString(R.string.str_Kapali);
        iYatsiEzan.setContentDescription(getString(R.string.str_Alarm) + " " + yatsiEzan);
        iYatsiEzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EzanAktif) {
                    if (YatsiEzan) {
                        YatsiEzan = false;
                        iYatsiEzan.setImageResource(R.drawable.camii_g);
                    } else {
                        YatsiEzan = true;
                        iYatsiEzan.setImageResource(R.drawable.camii);
                    }
                } else {
                    iYatsiEzan.setContentDescription((getString(R.string.str_Alarm) + getString(R.string.str_GenelKapali)));
                }
            }
        });

        // Fixed colours. guncelle later recolours tIl and tSaat depending on mode and day offset.
        tIl.setTextColor(Color.WHITE);
        tWarningNotification.setTextColor(Color.YELLOW);
        tWarningPower.setTextColor(Color.YELLOW);
        tWarningGeneral.setTextColor(Color.YELLOW);
        tAciklama.setTextColor(Color.WHITE);
        tSaat.setTextColor(Color.WHITE);
        tKible.setTextColor(Color.WHITE);
        tKibleSaat.setTextColor(Color.WHITE);

        // Each entry is "name,lat,lon", with the coordinates written as digits that are divided by
        // 100000. A field shorter than seven characters gets one trailing zero: "410131" becomes
        // "4101310", then 41.0131. Only one zero is added, so a five-character field stays short.
        // An entry with fewer than three fields makes this loop throw.
        String[] ilce = res.getStringArray(R.array.iller);
        il = new String[ilce.length];
        enlem = new double[ilce.length];
        boylam = new double[ilce.length];
        // read and parse district, latitude and longitude from array
        int counter = 0;
        for (String s : ilce) {
            String[] items = s.split(",");
            il[counter] = items[0];
            if (items[1].length() < 7) items[1] = items[1] + "0";
            if (items[2].length() < 7) items[2] = items[2] + "0";
            enlem[counter] = Double.parseDouble(items[1]) / 100000;
            boylam[counter] = Double.parseDouble(items[2]) / 100000;
            counter++;
        }
    }

    // set font size of text elements by orientation and app font size setting
    private void setFontSize() {
        // Sizes are base values shifted by the setting minus 10. With the setting at 12 in
        // portrait, the times get 22 + 2 = 24 sp. In portrait the city label is 20 sp in GPS mode,
        // where it holds two lines, and 30 sp otherwise. In city mode guncelle sets it to 30 sp
        // anyway.
        int fontsize = mPrefs.getInt("prfAppFontSize", 10);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (GPSAktif)
                tIl.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            else tIl.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 30 - 10);
            tAciklama.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tImsak.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tGunes.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tOgle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tIkindi.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tAksam.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tYatsi.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tKible.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tKalanSure.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tImsakSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tGunesSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tOgleSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tIkindiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tAksamSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tYatsiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tKibleSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
            tKalanSureSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 22 - 10);
        } else {
            tIl.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 18 - 10);
            tAciklama.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 18 - 10);
            tSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 18 - 10);
            tImsak.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tGunes.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tOgle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tIkindi.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tAksam.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tYatsi.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tKible.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tKalanSure.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tImsakSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tGunesSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tOgleSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tIkindiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tAksamSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tYatsiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tKibleSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
            tKalanSureSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 20 - 10);
        }
    }

    private void setLocationListener() {
        // Guards against registering twice. onPause nulls locationManager, so each resume
        // registers again.
        if (locationManager != null) return;

        // Without fine location permission nothing is registered. onRequestPermissionsResult calls
        // this method again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria coarse = new Criteria();
        coarse.setAltitudeRequired(false);
        coarse.setBearingRequired(false);
        coarse.setCostAllowed(false);
        coarse.setPowerRequirement(Criteria.POWER_LOW);
        coarse.setAccuracy(Criteria.ACCURACY_COARSE);
        // With enabledOnly true, getBestProvider returns null when no enabled provider meets the
        // criteria. That null decides below whether network updates are requested.
        String coarseProvider = locationManager.getBestProvider(coarse, true);

        Criteria fine = new Criteria();
        fine.setPowerRequirement(Criteria.POWER_MEDIUM);
        fine.setCostAllowed(false);
        fine.setAccuracy(Criteria.ACCURACY_FINE);
        // Same check for a fine-accuracy provider, which decides whether GPS updates are
        // requested.
        String fineProvider = locationManager.getBestProvider(fine, true);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Both providers feed this one listener. The provider name of each fix sets the
                // label and colour: green for GPS, yellow for network.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    locationText = "(GPS)";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) tIl.setTextColor(getResources().getColor(R.color.yesil,null));
                    else tIl.setTextColor(getResources().getColor(R.color.yesil));
                } else {
                    locationText = "(Network)";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) tIl.setTextColor(getResources().getColor(R.color.sari,null));
                    else tIl.setTextColor(getResources().getColor(R.color.sari));
                }

                // If reading the fix throws, the previous coordinates stay in place and are saved
                // again below.
                try {
                    GPSEnlem = location.getLatitude();
                    GPSBoylam = location.getLongitude();
                } catch (Exception ignored) {} // GPS kaybolduysa eski son konumu kullansın

                // Persisted so the next start, the widgets' stored "enlem"/"boylam" and the
                // compass fragment begin from the last known fix.
                editor.putFloat("enlem", (float) GPSEnlem);
                editor.putFloat("boylam", (float) GPSBoylam);
                editor.commit();
                guncelle();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Providers are requested by fixed name once the matching criteria found an enabled
        // provider. Updates come at most every 5000 ms and after moving at least 5 m, and
        // whichever fix arrives last wins.
        if (coarseProvider != null) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, locationListener);
        if (fineProvider != null) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack first. The flags then tell which screen was closed:
        // settings, compass, or the main screen itself.
        super.onBackPressed();
        // Leaving settings: preferences are re-read and doStartWorks re-applies them, so changes
        // made in the settings screen show at once.
        if (settingsLoaded) {
            settingsLoaded = false;
            PreferenceManager.setDefaultValues(this, R.xml.ayarlar, false);
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            editor = mPrefs.edit();
            doStartWorks();
        } else if (pusulaLoaded) {
            // When the activity was opened only for the compass, closing the compass closes the
            // whole task. The empty view avoids drawing the main screen first.
            pusulaLoaded = false;
            if (callPusula) {
                setContentView(new View(this));
                finishAffinity();
            }
        } else {
            // Leaving the main screen: on API 33+ with notifications allowed, the status-bar
            // service is started in foreground with the "boot" extra. The warning flag set here is
            // written by the commit below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    if (!mPrefs.getBoolean("PostNotificationWarning",false)){
                        editor.putBoolean("PostNotificationWarning",true);
                    }
                    Intent foregroundService = new Intent(this, BarNotificationService.class);
                    foregroundService.putExtra("boot", true);
                    ContextCompat.startForegroundService(this, foregroundService);
                }
            }

            // The only place where the in-memory toggles reach preferences, which is how the rest
            // of the app sees them.
            editor.putBoolean("ImsakAlarm", ImsakAlarm);
            editor.putBoolean("GunesAlarm", GunesAlarm);
            editor.putBoolean("OgleAlarm", OgleAlarm);
            editor.putBoolean("IkindiAlarm", IkindiAlarm);
            editor.putBoolean("AksamAlarm", AksamAlarm);
            editor.putBoolean("YatsiAlarm", YatsiAlarm);
            editor.putBoolean("ImsakEzan", ImsakEzan);
            editor.putBoolean("OgleEzan", OgleEzan);
            editor.putBoolean("IkindiEzan", IkindiEzan);
            editor.putBoolean("AksamEzan", AksamEzan);
            editor.putBoolean("YatsiEzan", YatsiEzan);
            editor.commit();
            // Stops location updates when the activity itself goes (closing the about screen also
            // lands here and leaves them on), then pushes the saved state to every widget.
            if (isFinishing() && locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
            updateAllWidgets(this, false, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are loaded before the listener is registered, and locationText is cleared so
        // the label shows no source until a new fix arrives.
        doStartWorks();
        setLocationListener();
        if (callPusula) pusulaFragment();
        locationText = "";
    }

    private void doStartWorks() {
        // The notification warning appears only on API 33+ without the permission. The battery
        // warning appears on API 23+ while the app is still under battery optimisation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if( ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) tWarningNotification.setVisibility(View.GONE);
            else tWarningNotification.setText(getString(R.string.str_warningNotification));
        } else tWarningNotification.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) tWarningPower.setText(getString(R.string.str_warningPower));
            else tWarningPower.setVisibility(View.GONE);
        }
        // The general warning is hidden only when both specific warnings are gone.
        if (tWarningPower.getVisibility() == View.GONE && tWarningNotification.getVisibility() == View.GONE) tWarningGeneral.setVisibility(View.GONE);
        else tWarningGeneral.setText(getString(R.string.str_warningGeneral));

        YazSaatiUygulamasi = mPrefs.getBoolean("prfYazSaatiUygulamasi", false);
        AlarmAktif = mPrefs.getBoolean("prfAlarmAktif", false);
        EzanAktif = mPrefs.getBoolean("prfEzanAktif", false);
        GPSAktif = mPrefs.getBoolean("prfGPSAktif", false);
        setFontSize();

        // Open Update thread to check time indicator change
        //////////////////////////////////////////////////
        try {
            // The thread is built once per activity instance. The catch absorbs the
            // IllegalThreadStateException that start() throws if this thread has already finished.
            if (thread == null) {
                updateThread = new UpdateThread();
                thread = new Thread(updateThread);
            }
            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
        }
        ////////////////////////////////////////////////

        String secilenIl = mPrefs.getString("prfIlSecimi", "İstanbul");
        // Substring match on the stored city name, and the last matching index wins. If nothing
        // matches, pozisyon keeps its previous value, which is 0 on the first run.
        for (int i = 0; i < il.length; i++) if (il[i].contains(secilenIl)) pozisyon = i;

        // The fallback is reset first so a bad stored string cannot leave an older value in place.
        GMTSaatFarki = 2.0;
        try {
            GMTSaatFarki = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "2"));
        } catch (Exception ignored) {
        } // formatting possible error when adding character to settings

        // 45 minutes is kept when prfKalanSure does not parse.
        KalanSure = 45;
        try {
            KalanSure = Double.parseDouble(mPrefs.getString("prfKalanSure", "45"));
        } catch (Exception ignored) {
        } // formatting possible error when adding character to settings

        // GPS mode starts from the last stored fix or the built-in default coordinates. The label
        // stays red until onLocationChanged recolours it. The "il" value written here is saved by
        // the next commit on this editor.
        if (GPSAktif) {
            GPSEnlem = mPrefs.getFloat("enlem", 41.01319f);
            GPSBoylam = mPrefs.getFloat("boylam", 28.98323f);
            editor.putString("il", getString(R.string.str_Network));
            tIl.setTextColor(getResources().getColor(R.color.kirmizi));
        } else {// Use the coordinates of the selected city
            // City mode stores the chosen city's coordinates and name for the other parts of the
            // app that read these keys.
            editor.putFloat("enlem", (float) enlem[pozisyon]);
            editor.putFloat("boylam", (float) boylam[pozisyon]);
            editor.putString("il", il[pozisyon]);
            editor.commit();
        }
        // First each icon shows on (normal) or off (grey). The blocks below then replace the on
        // icons with the "_da" variant while the matching master switch is off.
        if (ImsakAlarm) iImsakAlarm.setImageResource(R.drawable.time);
        else iImsakAlarm.setImageResource(R.drawable.time_g);

        if (GunesAlarm) iGunesAlarm.setImageResource(R.drawable.time);
        else iGunesAlarm.setImageResource(R.drawable.time_g);

        if (OgleAlarm) iOgleAlarm.setImageResource(R.drawable.time);
        else iOgleAlarm.setImageResource(R.drawable.time_g);

        if (IkindiAlarm) iIkindiAlarm.setImageResource(R.drawable.time);
        else iIkindiAlarm.setImageResource(R.drawable.time_g);

        if (AksamAlarm) iAksamAlarm.setImageResource(R.drawable.time);
        else iAksamAlarm.setImageResource(R.drawable.time_g);

        if (YatsiAlarm) iYatsiAlarm.setImageResource(R.drawable.time);
        else iYatsiAlarm.setImageResource(R.drawable.time_g);

        if (ImsakEzan) iImsakEzan.setImageResource(R.drawable.camii);
        else iImsakEzan.setImageResource(R.drawable.camii_g);

        if (OgleEzan) iOgleEzan.setImageResource(R.drawable.camii);
        else iOgleEzan.setImageResource(R.drawable.camii_g);

        if (IkindiEzan) iIkindiEzan.setImageResource(R.drawable.camii);
        else iIkindiEzan.setImageResource(R.drawable.camii_g);

        if (AksamEzan) iAksamEzan.setImageResource(R.drawable.camii);
        else iAksamEzan.setImageResource(R.drawable.camii_g);

        if (YatsiEzan) iYatsiEzan.setImageResource(R.drawable.camii);
        else iYatsiEzan.setImageResource(R.drawable.camii_g);

        // The toggle stays on but is shown inactive because alarms are disabled overall.
        if (!AlarmAktif) {
            if (ImsakAlarm) iImsakAlarm.setImageResource(R.drawable.time_da);
            if (GunesAlarm) iGunesAlarm.setImageResource(R.drawable.time_da);
            if (OgleAlarm) iOgleAlarm.setImageResource(R.drawable.time_da);
            if (IkindiAlarm) iIkindiAlarm.setImageResource(R.drawable.time_da);
            if (AksamAlarm) iAksamAlarm.setImageResource(R.drawable.time_da);
            if (YatsiAlarm) iYatsiAlarm.setImageResource(R.drawable.time_da);
        }

        if (!EzanAktif) {
            if (ImsakEzan) iImsakEzan.setImageResource(R.drawable.camii_da);
            if (OgleEzan) iOgleEzan.setImageResource(R.drawable.camii_da);
            if (IkindiEzan) iIkindiEzan.setImageResource(R.drawable.camii_da);
            if (AksamEzan) iAksamEzan.setImageResource(R.drawable.camii_da);
            if (YatsiEzan) iYatsiEzan.setImageResource(R.drawable.camii_da);
        }
        // Renders with the values just loaded.
        guncelle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result per activity instance is handled. Later results, including ones
        // from setLocationListener's own request paths, are ignored.
        if (oneTimePermissonCheck) return;
        oneTimePermissonCheck = true;

        boolean locationGranted = true, notificationGranted = true;
        int i = 0;
        // i tracks the index shared by permissions and grantResults. An empty grantResults array,
        // as when the request is cancelled, counts as denied.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {// izin verildi
                    editor.putBoolean("GPSNotificationPermission", true);
                    editor.commit();
                    setLocationListener();
                } else locationGranted = false;
            } else if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("PostNotificationPermission", true);
                    editor.commit();

                    // Once notifications are allowed, the status-bar service starts and every
                    // widget provider component is enabled without killing the app.
                    Intent foregroundService = new Intent(this, BarNotificationService.class);
                    foregroundService.putExtra("boot",true);
                    ContextCompat.startForegroundService(this, foregroundService);
                    PackageManager packageManager = getPackageManager();
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetKucukAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetBuyukAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetHibritAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetMoonAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetPusulaAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    packageManager.setComponentEnabledSetting(new ComponentName(this, WidgetTamSayfaAction.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else notificationGranted = false;
            }
            i++;
        }

        // A denial only shows an informational dialog. Location stays unavailable, and GPS mode
        // keeps using stored coordinates.
        if (!locationGranted) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.str_dialogWarning));
            dialog.setMessage(getString(R.string.str_dialogFinePermission));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.str_dialogTamamButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                }
            });
            dialog.show();
        }

        // The denial is recorded in preferences before the dialog is shown.
        if (!notificationGranted) {// Kullanıcı bildirim izni vermedi.
            editor.putBoolean("PostNotificationPermission", false);
            editor.commit();
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.str_dialogWarning));
            dialog.setMessage(getString(R.string.str_dialogPostNotificationPermission));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.str_dialogTamamButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while in the background. Nulling the manager lets setLocationListener
        // register again on the next resume.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            locationListener = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the ticker thread with this activity; the interrupt cuts its ten-second sleep short.
        if (thread != null) {
            updateThread.stopThread();
            thread.interrupt();
        }
    }

    /**
     * The OK button dismisses the dialog and opens the system screen for the exact-alarm
     * permission. setVisible is not read.
     */
    private void showDialogBox(String text, boolean setVisible) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void guncelle() {  // Time update

        // Both names are computed for the shown day, today plus plusDays. A null result means the
        // day has no special name.
        DiniTakvim yeniTakvim = new DiniTakvim(getBaseContext(), plusDays);
        String adi = yeniTakvim.diniGun(false);
        String mubarekGun = yeniTakvim.mubarekGun();

        Calendar c_sistem = Calendar.getInstance();
        // Only the date moves. The time of day stays the current one and is used for the countdown
        // below.
        c_sistem.add(Calendar.DAY_OF_YEAR, plusDays);            // update user changes
        Date tarih = c_sistem.getTime();
        if (adi != null) tAciklama.setText(adi);
        else tAciklama.setText("");
        // A special day's name replaces the date line.
        if (mubarekGun != null) tSaat.setText(mubarekGun);
        else tSaat.setText(FORMATTER_DATE.format(tarih));
        if (plusDays != 0) tSaat.setTextColor(getResources().getColor(R.color.kirmizi));
        else tSaat.setTextColor(Color.WHITE);
        if (GPSAktif) {
            // Coordinates are rounded to four decimals: 41.013194 × 10000 = 410131.94, which
            // rounds to 410132 and gives 41.0132.
            tIl.setText(getString(R.string.str_GPSAktif)+" "+ locationText +"\nE"+ String.valueOf(Math.round(GPSEnlem * 10000.0) / 10000.0) + " B" + String.valueOf(Math.round(GPSBoylam * 10000.0) / 10000.0));
            hes.hesapla(this, GMTSaatFarki, YazSaatiUygulamasi, false, GPSEnlem, GPSBoylam, plusDays);
        } else {
            tIl.setTextColor(Color.WHITE);
            tIl.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
            tIl.setText(il[pozisyon]);
            // City mode uses the table coordinates at pozisyon. Both branches pass the same GMT
            // offset, summer-time flag and plusDays.
            hes.hesapla(this, GMTSaatFarki, YazSaatiUygulamasi, false, enlem[pozisyon], boylam[pozisyon], plusDays);
        }

        // Times come back as decimal hours and are shown as HH:mm.
        tImsakSaat.setText(ConvertTime(hes.Imsak_Vakti()));
        tGunesSaat.setText(ConvertTime(hes.Gunes_Vakti()));
        tOgleSaat.setText(ConvertTime(hes.Ogle_Vakti()));
        tIkindiSaat.setText(ConvertTime(hes.Ikindi_Vakti()));
        tAksamSaat.setText(ConvertTime(hes.Aksam_Vakti()));
        tYatsiSaat.setText(ConvertTime(hes.Yatsi_Vakti()));
        tKibleSaat.setText(ConvertTime(hes.Kible_Vakti()));

        // All rows are reset to white first, so only the period matched below ends up green.
        tImsak.setTextColor(Color.WHITE);
        tImsakSaat.setTextColor(Color.WHITE);
        tGunes.setTextColor(Color.WHITE);
        tGunesSaat.setTextColor(Color.WHITE);
        tOgle.setTextColor(Color.WHITE);
        tOgleSaat.setTextColor(Color.WHITE);
        tIkindi.setTextColor(Color.WHITE);
        tIkindiSaat.setTextColor(Color.WHITE);
        tAksam.setTextColor(Color.WHITE);
        tAksamSaat.setTextColor(Color.WHITE);
        tYatsi.setTextColor(Color.WHITE);
        tYatsiSaat.setTextColor(Color.WHITE);


        double kalanSaat;
        // Current time as decimal hours, e.g. 14:30 gives 14.5. It is compared with the
        // decimal-hour times from the calculator.
        double ct = tarih.getHours() + tarih.getMinutes() / 60.0;
        tKalanSure.setVisibility(View.VISIBLE);
        tKalanSureSaat.setVisibility(View.VISIBLE);

        // Half-open ranges walk through the day, and each branch counts down to the next time.
        // Between Güneş and Öğle no row turns green, though the countdown still runs.
        if (ct >= hes.Imsak_Vakti() && ct < hes.Gunes_Vakti()) {
            kalanSaat = hes.Gunes_Vakti() - ct;
            tImsak.setTextColor(getResources().getColor(R.color.yesil));
            tImsakSaat.setTextColor(getResources().getColor(R.color.yesil));
        } else if (ct >= hes.Gunes_Vakti() && ct < hes.Ogle_Vakti()) {
            kalanSaat = hes.Ogle_Vakti() - ct;
        } else if (ct >= hes.Ogle_Vakti() && ct < hes.Ikindi_Vakti()) {
            kalanSaat = hes.Ikindi_Vakti() - ct;
            tOgle.setTextColor(getResources().getColor(R.color.yesil));
            tOgleSaat.setTextColor(getResources().getColor(R.color.yesil));
        } else if (ct >= hes.Ikindi_Vakti() && ct < hes.Aksam_Vakti()) {
            kalanSaat = hes.Aksam_Vakti() - ct;
            tIkindi.setTextColor(getResources().getColor(R.color.yesil));
            tIkindiSaat.setTextColor(getResources().getColor(R.color.yesil));
        } else if (ct >= hes.Aksam_Vakti() && ct < hes.Yatsi_Vakti()) {
            kalanSaat = hes.Yatsi_Vakti() - ct;
            tAksam.setTextColor(getResources().getColor(R.color.yesil));
            tAksamSaat.setTextColor(getResources().getColor(R.color.yesil));
        } else if (ct >= hes.Yatsi_Vakti() || ct < hes.Imsak_Vakti()) {
            if (ct < hes.Imsak_Vakti()) kalanSaat = hes.Imsak_Vakti() - ct;
            else kalanSaat = hes.Imsak_Vakti() - ct + 24;

            tYatsi.setTextColor(getResources().getColor(R.color.yesil));
            tYatsiSaat.setTextColor(getResources().getColor(R.color.yesil));
        } else {
            // Reached only when no range matches, for example when a computed time is NaN. The
            // countdown is then hidden.
            tKalanSure.setVisibility(View.INVISIBLE);
            tKalanSureSaat.setVisibility(View.INVISIBLE);
            kalanSaat = 0;
        }

        tKalanSureSaat.setText(ConvertTime(kalanSaat));
        // KalanSure is in minutes and kalanSaat in hours, so 45 becomes 0.75. Half an hour left is
        // red, while exactly 0 stays white.
        if (kalanSaat <= KalanSure / 60 && kalanSaat > 0) {
            tKalanSure.setTextColor(getResources().getColor(R.color.kirmizi));
            tKalanSureSaat.setTextColor(getResources().getColor(R.color.kirmizi));
        } else {
            tKalanSure.setTextColor(Color.WHITE);
            tKalanSureSaat.setTextColor(Color.WHITE);
        }
    }

    /**
     * Splits decimal hours into whole hours and rounded minutes. 13.25 gives 13:15. 5.9999 rounds
     * to 60 minutes, which carries into 06:00. Values are not wrapped at 24, so 23.999 gives
     * "24:00".
     */
    public String ConvertTime(double time) {

        int hours = (int) Math.floor(time);
        int minutes = (int) Math.round((time - Math.floor(time)) * 60);
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }
        String s_hours = String.valueOf(hours);
        String s_minutes = String.valueOf(minutes);
        if (s_hours.length() < 2) s_hours = "0" + s_hours;
        if (s_minutes.length() < 2) s_minutes = "0" + s_minutes;
        return s_hours + ":" + s_minutes;
    }

    /**
     * The about screen replaces the whole content area and goes on the back stack. No flag is set,
     * so a back press from it takes onBackPressed's final branch.
     */
    private void hakkindaFragment() {
        FragmentTransaction qTransaction = getSupportFragmentManager().beginTransaction();
        NamazVaktiHakkinda hakkinda = new NamazVaktiHakkinda();
        qTransaction.replace(android.R.id.content, hakkinda).addToBackStack(null);
        qTransaction.commit();
    }

    /**
     * The stored location is updated to match this screen before the compass fragment is shown.
     * pusulaLoaded lets onBackPressed recognise that the compass was closed.
     */
    private void pusulaFragment() {
        pusulaLoaded = true;

        if (GPSAktif) {
            editor.putFloat("enlem", (float) GPSEnlem);
            editor.putFloat("boylam", (float) GPSBoylam);
            editor.putString("il", getString(R.string.str_Network));
        } else {
            editor.putFloat("enlem", (float) enlem[pozisyon]);
            editor.putFloat("boylam", (float) boylam[pozisyon]);
            editor.putString("il", il[pozisyon]);
        }
        editor.commit();
        FragmentTransaction qTransaction = getSupportFragmentManager().beginTransaction();
        NamazVaktiPusula pusula = new NamazVaktiPusula();
        qTransaction.replace(android.R.id.content, pusula).addToBackStack(null);
        qTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.namaz_vakti_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (item.getItemId()) {
            case R.id.ayarlar:
                // Settings open inside the lyAyarlar container, not over the whole content. The
                // flag makes the next back press reload preferences.
                getSupportFragmentManager().beginTransaction().replace(R.id.lyAyarlar, new NamazVaktiAyarlar()).addToBackStack(null).commit();
                settingsLoaded = true;
                return true;
            case R.id.dialog:
                // Read-only summary of the current settings, read straight from preferences, plus
                // the parsed GMT offset and warning threshold held in fields.
                final View dialog_view = li.inflate(R.layout.dialog, null);

                AlertDialog.Builder dialog_build = new AlertDialog.Builder(this);
                dialog_build.setView(dialog_view);
                dialog_build.setTitle("Etkin Ayarlar");
                dialog_build.setIcon(R.drawable.icon_dialog);
                AlertDialog alert_dialog = dialog_build.create();

                TextView dvTitresim = dialog_view.findViewById(R.id.dvTitresim);
                TextView dvNamazdaSessiz = dialog_view.findViewById(R.id.dvNamazdaSessiz);
                TextView dvManyetikPusula = dialog_view.findViewById(R.id.dvManyetikPusula);
                TextView dvHesaplamaKonumu = dialog_view.findViewById(R.id.dvHesaplamaKonumu);
                TextView dvYazSaatiUygulamasi = dialog_view.findViewById(R.id.dvYazSaatiUygulamasi);
                TextView dvGMTSaatFarki = dialog_view.findViewById(R.id.dvGMTSaatFarki);
                TextView dvImsakAlarmT = dialog_view.findViewById(R.id.dvImsakAlarmT);
                TextView dvImsakAlarmZ = dialog_view.findViewById(R.id.dvImsakAlarmZ);
                TextView dvImsakEzanT = dialog_view.findViewById(R.id.dvImsakEzanT);
                TextView dvGunesAlarmT = dialog_view.findViewById(R.id.dvGunesAlarmT);
                TextView dvGunesAlarmZ = dialog_view.findViewById(R.id.dvGunesAlarmZ);
                TextView dvOgleAlarmT = dialog_view.findViewById(R.id.dvOgleAlarmT);
                TextView dvOgleAlarmZ = dialog_view.findViewById(R.id.dvOgleAlarmZ);
                TextView dvOgleEzanT = dialog_view.findViewById(R.id.dvOgleEzanT);
                TextView dvOgleSessizS = dialog_view.findViewById(R.id.dvOgleSessizS);
                TextView dvIkindiAlarmT = dialog_view.findViewById(R.id.dvIkindiAlarmT);
                TextView dvIkindiAlarmZ = dialog_view.findViewById(R.id.dvIkindiAlarmZ);
                TextView dvIkindiEzanT = dialog_view.findViewById(R.id.dvIkindiEzanT);
                TextView dvIkindiSessizS = dialog_view.findViewById(R.id.dvIkindiSessizS);
                TextView dvAksamAlarmT = dialog_view.findViewById(R.id.dvAksamAlarmT);
                TextView dvAksamAlarmZ = dialog_view.findViewById(R.id.dvAksamAlarmZ);
                TextView dvAksamEzanT = dialog_view.findViewById(R.id.dvAksamEzanT);
                TextView dvAksamSessizS = dialog_view.findViewById(R.id.dvAksamSessizS);
                TextView dvYatsiAlarmT = dialog_view.findViewById(R.id.dvYatsiAlarmT);
                TextView dvYatsiAlarmZ = dialog_view.findViewById(R.id.dvYatsiAlarmZ);
                TextView dvYatsiEzanT = dialog_view.findViewById(R.id.dvYatsiEzanT);
                TextView dvYatsiSessizS = dialog_view.findViewById(R.id.dvYatsiSessizS);
                TextView dvCumaAlarmT = dialog_view.findViewById(R.id.dvCumaAlarmT);
                TextView dvCumaAlarmZ = dialog_view.findViewById(R.id.dvCumaAlarmZ);
                TextView dvCumaEzanT = dialog_view.findViewById(R.id.dvCumaEzanT);
                TextView dvCumaSessizS = dialog_view.findViewById(R.id.dvCumaSessizS);
                TextView dvMGunErkenUyari = dialog_view.findViewById(R.id.dvMGunErkenUyari);
                TextView dvVErkenUyari = dialog_view.findViewById(R.id.dvVErkenUyari);
                TextView dvNSessizTuru = dialog_view.findViewById(R.id.dvNSessizTuru);

                if (mPrefs.getBoolean("prfTitresimAktif", false)) dvTitresim.setText(getText(R.string.str_dialogAktif));
                else dvTitresim.setText(getText(R.string.str_dialogPasif));

                if (mPrefs.getBoolean("prfSessizModeAktif", false)) dvNamazdaSessiz.setText(getText(R.string.str_dialogAktif));
                else dvNamazdaSessiz.setText(getText(R.string.str_dialogPasif));

                if (mPrefs.getBoolean("prfMGAktif", false)) dvManyetikPusula.setText(getText(R.string.str_dialogAktif));
                else dvManyetikPusula.setText(getText(R.string.str_dialogPasif));

                if (mPrefs.getBoolean("prfGPSAktif", false)) dvHesaplamaKonumu.setText(getText(R.string.str_dialogOtomatik));
                else dvHesaplamaKonumu.setText(mPrefs.getString("prfIlSecimi", "İstanbul"));

                if (mPrefs.getBoolean("prfYazSaatiUygulamasi", false)) dvYazSaatiUygulamasi.setText(getText(R.string.str_dialogAktif));
                else dvYazSaatiUygulamasi.setText(getText(R.string.str_dialogPasif));

                if (mPrefs.getBoolean("prfDiniGunUyari", false)) dvMGunErkenUyari.setText(getText(R.string.str_dialogAktif));
                else dvMGunErkenUyari.setText(getText(R.string.str_dialogPasif));

                if (mPrefs.getString("prfSessizMode", "sessiz").equals("sessiz")) dvNSessizTuru.setText(getText(R.string.str_NSessiz));
                else dvNSessizTuru.setText(getText(R.string.str_NTitresim));

                // Formatted with the default locale, so the decimal separator follows the device
                // language.
                dvGMTSaatFarki.setText(String.format("%.2f", GMTSaatFarki));

                dvVErkenUyari.setText(String.format("%d", (int) KalanSure) + "dk");

                // Unknown type strings match no branch and leave the layout's own text in place.
                if (mPrefs.getString("prfCumaAlarmTuru", "kisa").equals("kisa")) dvCumaAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfCumaAlarmTuru", "kisa").equals("uzun")) dvCumaAlarmT.setText(getText(R.string.str_dialogUzun));

                if (mPrefs.getString("prfImsakAlarmTuru", "kisa").equals("kisa")) dvImsakAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfImsakAlarmTuru", "kisa").equals("uzun")) dvImsakAlarmT.setText(getText(R.string.str_dialogUzun));

                if (mPrefs.getString("prfGunesAlarmTuru", "kisa").equals("kisa")) dvGunesAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfGunesAlarmTuru", "kisa").equals("uzun")) dvGunesAlarmT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfGunesAlarmTuru", "kisa").equals("ezan")) dvGunesAlarmT.setText(getText(R.string.str_dialogEzan));

                if (mPrefs.getString("prfOgleAlarmTuru", "kisa").equals("kisa")) dvOgleAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfOgleAlarmTuru", "kisa").equals("uzun")) dvOgleAlarmT.setText(getText(R.string.str_dialogUzun));

                if (mPrefs.getString("prfIkindiAlarmTuru", "kisa").equals("kisa")) dvIkindiAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfIkindiAlarmTuru", "kisa").equals("uzun")) dvIkindiAlarmT.setText(getText(R.string.str_dialogUzun));

                if (mPrefs.getString("prfAksamAlarmTuru", "kisa").equals("kisa")) dvAksamAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfAksamAlarmTuru", "kisa").equals("uzun")) dvAksamAlarmT.setText(getText(R.string.str_dialogUzun));

                if (mPrefs.getString("prfYatsiAlarmTuru", "kisa").equals("kisa")) dvYatsiAlarmT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfYatsiAlarmTuru", "kisa").equals("uzun")) dvYatsiAlarmT.setText(getText(R.string.str_dialogUzun));

                if (mPrefs.getString("prfCumaEzanTuru", "kisa").equals("kisa")) dvCumaEzanT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfCumaEzanTuru", "kisa").equals("uzun")) dvCumaEzanT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfCumaEzanTuru", "kisa").equals("ezan")) dvCumaEzanT.setText(getText(R.string.str_dialogEzan));

                if (mPrefs.getString("prfImsakEzanTuru", "kisa").equals("kisa")) dvImsakEzanT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfImsakEzanTuru", "kisa").equals("uzun")) dvImsakEzanT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfImsakEzanTuru", "kisa").equals("ezan")) dvImsakEzanT.setText(getText(R.string.str_dialogEzan));

                if (mPrefs.getString("prfOgleEzanTuru", "kisa").equals("kisa")) dvOgleEzanT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfOgleEzanTuru", "kisa").equals("uzun")) dvOgleEzanT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfOgleEzanTuru", "kisa").equals("ezan")) dvOgleEzanT.setText(getText(R.string.str_dialogEzan));

                if (mPrefs.getString("prfIkindiEzanTuru", "kisa").equals("kisa")) dvIkindiEzanT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfIkindiEzanTuru", "kisa").equals("uzun")) dvIkindiEzanT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfIkindiEzanTuru", "kisa").equals("ezan")) dvIkindiEzanT.setText(getText(R.string.str_dialogEzan));

                if (mPrefs.getString("prfAksamEzanTuru", "kisa").equals("kisa")) dvAksamEzanT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfAksamEzanTuru", "kisa").equals("uzun")) dvAksamEzanT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfAksamEzanTuru", "kisa").equals("ezan")) dvAksamEzanT.setText(getText(R.string.str_dialogEzan));

                if (mPrefs.getString("prfYatsiEzanTuru", "kisa").equals("kisa")) dvYatsiEzanT.setText(getText(R.string.str_dialogKisa));
                else if (mPrefs.getString("prfYatsiEzanTuru", "kisa").equals("uzun")) dvYatsiEzanT.setText(getText(R.string.str_dialogUzun));
                else if (mPrefs.getString("prfYatsiEzanTuru", "kisa").equals("ezan")) dvYatsiEzanT.setText(getText(R.string.str_dialogEzan));

                dvImsakAlarmZ.setText(mPrefs.getString("prfImsakAlarmSuresi", "0") + "dk");
                dvGunesAlarmZ.setText(mPrefs.getString("prfGunesAlarmSuresi", "0") + "dk");
                dvOgleAlarmZ.setText(mPrefs.getString("prfOgleAlarmSuresi", "0") + "dk");
                dvIkindiAlarmZ.setText(mPrefs.getString("prfIkindiAlarmSuresi", "0") + "dk");
                dvAksamAlarmZ.setText(mPrefs.getString("prfAksamAlarmSuresi", "0") + "dk");
                dvYatsiAlarmZ.setText(mPrefs.getString("prfYatsiAlarmSuresi", "0") + "dk");
                dvCumaAlarmZ.setText(mPrefs.getString("prfCumaAlarmSuresi", "0") + "dk");

                dvOgleSessizS.setText(mPrefs.getString("prfOgleSessizSure", "0") + "dk");
                dvIkindiSessizS.setText(mPrefs.getString("prfIkindiSessizSure", "0") + "dk");
                dvAksamSessizS.setText(mPrefs.getString("prfAksamSessizSure", "0") + "dk");
                dvYatsiSessizS.setText(mPrefs.getString("prfYatsiSessizSure", "0") + "dk");
                // Unlike the other silence durations, the Friday one defaults to 45 minutes.
                dvCumaSessizS.setText(mPrefs.getString("prfCumaSessizSure", "45") + "dk");

                alert_dialog.show();
                return true;
            case R.id.dini_gunler:

                // The list scrolls inside a padded vertical container that is used as the dialog
                // view.
                ScrollView dgTableView = new ScrollView(this);
                LinearLayout dgLayout = new LinearLayout(this);
                dgLayout.setPadding(10, 10, 10, 10);
                LinearLayout row_layout = new LinearLayout(this);

                dgLayout.setOrientation(LinearLayout.VERTICAL);
                row_layout.setOrientation(LinearLayout.VERTICAL);
                dgLayout.addView(dgTableView);
                dgTableView.addView(row_layout);

                DiniTakvim diniTakvim = new DiniTakvim(getBaseContext(), 0);
                // The list is always taken for today (offset 0), whatever day the main screen
                // shows.
                List<String> takvim = diniTakvim.diniGunler();

                for (int i = 0; i < takvim.size(); i++) {

                    TextView textView_row = new TextView(this);
                    textView_row.setText(takvim.get(i));
                    textView_row.setPadding(5, 0, 0, 0);
                    // The first space-separated token of each entry is read as dd.MM.yy, and
                    // earlier days are shown in grey.
                    String tarihMetni = takvim.get(i).split(" ")[0];
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

                    // Each date is compared with the start of today, so today's entry stays white.
                    // If parsing fails, gunTarihi is this calendar's instant, which is not before the
                    // start of its day, so the row stays white.
                    Calendar bugun = Calendar.getInstance();
                    Date gunTarihi = bugun.getTime();
                    try {
                        gunTarihi = dateFormat.parse(tarihMetni);
                    } catch (ParseException ignored) {
                    }
                    // past days are shown in gray
                    try {
                        if (gunTarihi.before(dateFormat.parse(dateFormat.format(bugun.getTime())))) textView_row.setTextColor(Color.GRAY);
                        else textView_row.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        textView_row.setTextColor(Color.WHITE);
                    }
                    // Row ids run from 0 by list position.
                    textView_row.setId(i);
                    textView_row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    row_layout.addView(textView_row);
                }

                AlertDialog.Builder dgBuilder = new AlertDialog.Builder(this);
                dgBuilder.setView(dgLayout);
                dgBuilder.setTitle("Mübarek Günler");
                dgBuilder.setIcon(R.drawable.icon_liste);
                final AlertDialog alertDialog = dgBuilder.create();
                alertDialog.show();
                return true;

            case R.id.info:
                hakkindaFragment();
                return true;
            case R.id.pusula:
                pusulaFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Records the two flags, then calls each widget provider's onUpdate directly with the ids
     * placed for it. Providers with no widgets on screen are skipped.
     */
    public static void updateAllWidgets(Context context, boolean run_refresh_widgets, boolean set_change_widget_text_on) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("change_widget_text",set_change_widget_text_on);
        editor.putBoolean("refresh_widgets", run_refresh_widgets);
        editor.commit();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetAction.class));
        int[] kucukWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetKucukAction.class));
        int[] moonWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMoonAction.class));
        int[] pusulaWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetPusulaAction.class));

        int[] buyukWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetBuyukAction.class));
        int[] hibritWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetHibritAction.class));
        int[] tamSayfaWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetTamSayfaAction.class));

        // The large, hybrid and full-page providers are updated before the small, moon, compass
        // and standard ones.
        if (buyukWidgetIds.length > 0) new WidgetBuyukAction().onUpdate(context, appWidgetManager, buyukWidgetIds);
        if (hibritWidgetIds.length > 0) new WidgetHibritAction().onUpdate(context, appWidgetManager, hibritWidgetIds);
        if (tamSayfaWidgetIds.length > 0) new WidgetTamSayfaAction().onUpdate(context, appWidgetManager, tamSayfaWidgetIds);

        if (kucukWidgetIds.length > 0) new WidgetKucukAction().onUpdate(context, appWidgetManager, kucukWidgetIds);
        if (moonWidgetIds.length > 0) new WidgetMoonAction().onUpdate(context, appWidgetManager, moonWidgetIds);
        if (pusulaWidgetIds.length > 0) new WidgetPusulaAction().onUpdate(context, appWidgetManager, pusulaWidgetIds);
        if (widgetIds.length > 0) new WidgetAction().onUpdate(context, appWidgetManager, widgetIds);

        // refresh_widgets ends up true whatever was passed in, so only the onUpdate calls above
        // see the caller's value.
        editor.putBoolean("refresh_widgets", true);
        editor.commit();
    }

    /**
     * Used as the Runnable of a separate Thread, not started itself. stopThread ends the loop only
     * after the current ten-second sleep ends.
     */
    public class UpdateThread extends Thread {
        boolean runThread = true;

        UpdateThread() {
        }

        public void stopThread() {
            runThread = false;
        }

        public void run() {
            try {
                while (runThread) {
                    // Sleeping first means the first refresh comes ten seconds after start. An
                    // interrupt leaves the loop through the empty catch.
                    Thread.sleep(10000);
                    mhandler.post(mUpdateResults);
                }
            } catch (Exception e) {
            }
        }
    }
}
