/*
 * Plays a video URL taken from the launching intent, either full screen in an embedded Vitamio
 * VideoView or by handing it to an outside player app. startPlayback reads stored preferences to
 * choose the route; the external routes look up a known package, send it the URL with extraFlag
 * and finish this activity. When the needed package is absent, a dialog offers a link instead, and
 * dismissing that dialog finishes the activity. The embedded route registers this activity as the
 * completion, error and prepared listener, and onPrepared starts playback.
 */
package com.raldazo.app.albboxl00kale36;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import io.a.placeholders.Placeholders;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class ScreenActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public static final String launchKey = Placeholders.decode(1297);
    /**
     * Sent as an extra with every hand-off to an outside player.
     */
    static final Byte extraFlag = (byte) 2;
    public VideoView videoView;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must come before setContentView, which Android requires for window features; the
        // full-screen flags hide the status bar during playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen);

        Vitamio.isInitialized(getApplicationContext());

        videoView = (VideoView) findViewById(R.id.videoView);
        videoUrl = getIntent().getStringExtra(Placeholders.decode(1755));
        // videoUrl is read first because every route in startPlayback uses it.
        startPlayback();
    }

    private void startPlayback() {

        // Missing preferences fall back to the default values passed to getString, so a fresh
        // install takes the routes those defaults select.
        final SharedPreferences preferences = getSharedPreferences(Placeholders.decode(1989), MODE_PRIVATE);
        final String player = preferences.getString(Placeholders.decode(1990), Placeholders.decode(1263));

        // Route choice: a matching player value goes straight to the embedded view. Otherwise a
        // matching play mode goes to the external player, a matching fallback mode goes to the
        // fallback player, and anything else also ends in the embedded view.
        if (!player.equals(Placeholders.decode(1264))) {
            final String playMode = preferences.getString(Placeholders.decode(1993), Placeholders.decode(1266));
            if (playMode.equals(Placeholders.decode(1267))) {
                playWithExternalPlayer(videoUrl);
                // The activity finishes right after the hand-off in both external branches, or once
                // their install dialog is dismissed.
                return;
            } else {
                final String fallbackMode = preferences.getString(Placeholders.decode(1986), Placeholders.decode(1269));
                if (fallbackMode.equals(Placeholders.decode(1270))) {
                    playWithFallbackPlayer(videoUrl);
                    return;
                }
            }
        }
        // Embedded route; the activity stays open and playback starts from onPrepared.
        playVideo(videoUrl);
    }

    private void playVideo(String url) {
        // No media controller, so no on-screen seek or pause controls are shown. The listeners are
        // set before the URI so that preparation is reported to this activity.
        videoView.setMediaController(null);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        Uri video = Uri.parse(url);
        videoView.setVideoURI(video);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /*      External Player      */

    private void openPlayerLink() {
        final Uri uri = Uri.parse(Placeholders.decode(1290));
        final Intent intent = new Intent(Placeholders.decode(1291), uri);
        // With no app able to handle the intent, startActivity throws; a toast is shown in place
        // of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, Placeholders.decode(1292), Toast.LENGTH_LONG).show();
        }
    }

    private void openFallbackPlayerLink() {
        final Uri uri = Uri.parse(Placeholders.decode(1293));
        final Intent intent = new Intent(Placeholders.decode(1294), uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, Placeholders.decode(1295), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries two packages in turn, and the first one installed gets the URL.
     */
    public void playWithExternalPlayer(String url) {
        final PackageManager packageManager = getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // drives the fallback chain below.
            final PackageInfo info = packageManager.getPackageInfo(Placeholders.decode(1271), PackageManager.GET_META_DATA);
            final Intent intent = new Intent(Placeholders.decode(1272));
            intent.setDataAndType(Uri.parse(url), Placeholders.decode(1273));
            // setPackage limits the intent to the package just found, so only that app can receive
            // it.
            intent.setPackage(info.packageName);
            intent.putExtra(Placeholders.decode(1274), extraFlag);
            startActivity(intent);
            // Finishing leaves the outside player in front, with this screen removed from the back
            // stack.
            finish();

        } catch (PackageManager.NameNotFoundException e) {
            // first package missing, try the second one
            try {
                final PackageInfo info = packageManager.getPackageInfo(Placeholders.decode(1275), PackageManager.GET_META_DATA);
                final Intent intent = new Intent(Placeholders.decode(1276));
                intent.setDataAndType(Uri.parse(url), Placeholders.decode(1277));
                intent.setPackage(info.packageName);
                intent.putExtra(Placeholders.decode(1278), extraFlag);
                startActivity(intent);
                finish();

            } catch (PackageManager.NameNotFoundException ex) {
                // Neither package is installed. The positive button opens the link from
                // openPlayerLink. Dialog buttons dismiss the dialog after their click, so both
                // buttons end in the dismiss listener and finish the activity.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final AlertDialog alert = builder.create();
                alert.setTitle(Placeholders.decode(1279));
                alert.setMessage(Placeholders.decode(1280));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, Placeholders.decode(1281), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayerLink();
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, Placeholders.decode(1282), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Follows the same pattern as playWithExternalPlayer, but with a single package and setData
     * without a MIME type; a missing package leads to a dialog that offers openFallbackPlayerLink.
     */
    public void playWithFallbackPlayer(String url) {
        final PackageManager packageManager = getPackageManager();

        try {
            final PackageInfo info = packageManager.getPackageInfo(Placeholders.decode(1283), PackageManager.GET_META_DATA);
            final Intent intent = new Intent(Placeholders.decode(1284));
            intent.setData(Uri.parse(url));
            intent.setPackage(info.packageName);
            intent.putExtra(Placeholders.decode(1285), extraFlag);
            startActivity(intent);
            finish();

        } catch (PackageManager.NameNotFoundException e) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog alert = builder.create();
            alert.setTitle(Placeholders.decode(1286));
            alert.setMessage(Placeholders.decode(1287));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, Placeholders.decode(1288), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openFallbackPlayerLink();
                }
            });
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, Placeholders.decode(1289), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            alert.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        System.out.println(Placeholders.decode(1296));
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins only here, once the source set in playVideo has been prepared.
        videoView.start();
        videoView.resume();
    }
}
