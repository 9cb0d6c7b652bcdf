package com.raldazo.app.albboxl00kale36;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start (not a test of the suite: its name matches no Surefire include). Starts the stub server,
 * launches one activity under Robolectric (SplashActivity unless -Dactivity=Name), waits for the
 * server's answers, prints the texts on screen and of any dialog, and saves a PNG of the window
 * to target/screenshots/NAME.png. -Dextras=key=value,key=value adds string extras to the intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenDump {

    @Test
    public void show() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        String name = System.getProperty("activity", "SplashActivity");
        Class<? extends Activity> cls = Class.forName(name.contains(".") ? name : "com.raldazo.app.albboxl00kale36." + name).asSubclass(Activity.class);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup()) {
            long until = System.currentTimeMillis() + Long.getLong("wait", 3000);
            while (System.currentTimeMillis() < until) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Activity a = c.get();
            StringBuilder out = new StringBuilder("=== " + cls.getSimpleName() + " (title: " + a.getTitle() + ")\n");
            View root = a.getWindow().getDecorView();
            dump(root, out);
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("=== dialog\n");
                View d = dialog.getWindow().getDecorView();
                dump(d, out);
                canvas.drawARGB(0x99, 0, 0, 0);
                canvas.save();
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
            }
            File png = new File("target/screenshots", cls.getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            out.append("=== window saved to ").append(png.getAbsolutePath()).append('\n');
            System.out.print(out);
        }
    }

    private static void dump(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            String hint = tv.getHint() == null ? "" : tv.getHint().toString();
            Rect r = new Rect();
            if ((!text.isEmpty() || !hint.isEmpty()) && v.getGlobalVisibleRect(r)) {
                out.append(String.format("%-22s %-22s %s%n", v.getClass().getSimpleName(), idName(v),
                        text.isEmpty() ? "[hint] " + hint : text.replace("\n", " | ")));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), out);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
