/*
 * Plays the stream URL passed in the launching intent, either in an embedded Vitamio VideoView or
 * by handing it to an external player app. onCreate makes the window fullscreen, reads the URL and
 * calls startPlayback, which reads stored preferences to choose the route. The external routes
 * look up a player package, start it with the URL and finish this activity. If no player is found,
 * they show a dialog that offers the store page and finishes the activity once the dialog is
 * dismissed. The embedded route makes this activity the VideoView's completion, prepared and error
 * listener, and playback starts in onPrepared.
 */
package com.velbeto.details;

import io.a.placeholders.Placeholders;

import static io.a.placeholders.Placeholders.decode;

import android.content.ActivityNotFoundException;
import android.content.Context;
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

import com.raldazo.app.albboxl00kale36.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayerActivity2 extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public static final String TAG = decode(642);
    /**
     * A byte extra of 2 put on every external-player intent under that intent's mode key.
     */
    static final Byte playerMode = (byte) 2;
    private String videoUrl;
    public VideoView videoView;

    /**
     * No media controller is attached, so no on-screen controls appear. After the URI is set, the
     * view opens the stream and calls onPrepared or onError on this activity.
     */
    private void playVideo(String path) {
        videoView.setMediaController(null);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        Uri videoUri = Uri.parse(path);
        videoView.setVideoURI(videoUri);
    }

    /**
     * If the first setting does not hold its specific value, the external-player setting is
     * checked and then the backup-player setting. The first one that matches hands the URL off and
     * returns. If neither matches, or the first setting does hold that value, the embedded view
     * plays the URL.
     */
    private void startPlayback() {
        SharedPreferences sharedPref = getSharedPreferences(decode(606), Context.MODE_PRIVATE);
        String playbackModeValue = sharedPref.getString(decode(607), decode(608));

        if (!playbackModeValue.equals(decode(609))) {
            String externalPlayerValue = sharedPref.getString(decode(610), decode(611));
            if (externalPlayerValue.equals(decode(612))) {
                openWithPlayer(videoUrl);
                return;
            }

            String backupPlayerValue = sharedPref.getString(decode(613), decode(614));
            if (backupPlayerValue.equals(decode(615))) {
                openWithBackupPlayer(videoUrl);
                return;
            }
        }


        playVideo(videoUrl);
    }

    private void openPlayStore() {
        Uri uri = Uri.parse(decode(635));
        Intent goToMarket = new Intent(decode(636), uri);
        try {
            // Without an app that can handle the intent, startActivity throws
            // ActivityNotFoundException, which becomes a long toast here.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, decode(637), Toast.LENGTH_LONG).show();
        }
    }

    private void openPlayStoreFallback() {
        Uri uri = Uri.parse(decode(638));
        Intent goToMarket = new Intent(decode(639), uri);
        try {
            // Same handling as openPlayStore, with its own URI, action and message.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, decode(640), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the stream in one of two external player apps if installed, otherwise offers to install one.
     *
     * @param videoUrl : the url of the stream
     */
    public void openWithPlayer(final String videoUrl) {
        String videoPackageId;

        PackageManager pm = getPackageManager();

        try {
            videoPackageId = decode(616);
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that exception is what moves the lookup on to the second package.
            PackageInfo packageInfo = pm.getPackageInfo(videoPackageId, PackageManager.GET_META_DATA);

            Intent intent = new Intent(decode(617));
            intent.setDataAndType(Uri.parse(videoUrl), decode(618));
            // setPackage limits the intent to the app that was found. The MIME type set above goes
            // with the URL.
            intent.setPackage(packageInfo.packageName);
            intent.putExtra(decode(619), playerMode);
            startActivity(intent);
            // Finishing removes this player screen once the other app has the stream.
            finish();

        } catch (PackageManager.NameNotFoundException e) {
            // Try the second player package
            try {
                videoPackageId = decode(620);
                PackageInfo packageInfo = pm.getPackageInfo(videoPackageId, PackageManager.GET_META_DATA);

                Intent intent = new Intent(decode(621));
                intent.setDataAndType(Uri.parse(videoUrl), decode(622));
                intent.setPackage(packageInfo.packageName);
                intent.putExtra(decode(623), playerMode);
                startActivity(intent);
                finish();

            } catch (PackageManager.NameNotFoundException ex) {
                // Neither is installed: prompt the user to install a player
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The Install button opens the store; AlertDialog buttons also dismiss the dialog.
                final AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(decode(624));
                alertDialog.setMessage(decode(625));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, decode(626),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPlayStore();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, decode(627),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Any dismissal, from either button, back or a touch outside, finishes the
                // activity, so this screen never stays open behind the dialog.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });


                alertDialog.show();
            }
        }
    }

    /**
     * Opens the stream in the backup external player app if installed, otherwise offers to install it.
     *
     * @param videoUrl : the url of the stream
     */
    public void openWithBackupPlayer(final String videoUrl) {
        String videoPackageId;

        PackageManager pm = getPackageManager();

        try {
            videoPackageId = decode(628);
            PackageInfo packageInfo = pm.getPackageInfo(videoPackageId, PackageManager.GET_META_DATA);

            Intent intent = new Intent(decode(629));
            // Only the data URI is set here, with no MIME type, unlike the intents in
            // openWithPlayer.
            intent.setData(Uri.parse(videoUrl));
            intent.setPackage(packageInfo.packageName);
            intent.putExtra(decode(630), playerMode);
            startActivity(intent);
            finish();

        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: prompt the user to install the player
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(decode(631));
            alertDialog.setMessage(decode(632));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, decode(633),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store entry tied to the backup player; the dialog then
                            // dismisses and the listener below finishes the activity.
                            openPlayStoreFallback();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, decode(634),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });


            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called again after the default back handling, which normally finishes the
        // activity already.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen);

        Vitamio.isInitialized(getApplicationContext());
        videoView = (VideoView) findViewById(R.id.videoView);
        videoUrl = getIntent().getStringExtra(decode(605));

        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false reports the error as unhandled to the player.
        System.out.println(decode(641));
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once the stream is prepared.
        videoView.start();
        videoView.resume();
    }
}
