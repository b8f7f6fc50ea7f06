package cn.zenrevik.kwmusiccap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.zenrevik.testsupport.HostAssets;

/**
 * The start command (README): `mvn -B test -Dtest=StartMain`. The host's part only (StartHost):
 * the replacement server, the setting, Android's asset listing (HostAssets), the launch of WelcomeActivity, the loopers run until the
 * main screen shows the music library page with its sections; then a picture of the window
 * (target/start-screen.png) and its view tree (target/start-screen.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = HostAssets.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
    private final StartHost host = new StartHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void start() throws Exception {
        host.prepare(true);
        System.out.println("replacement server on " + host.server.getHostPort());
        MainActivity main = host.start();
        host.runUntilLibraryShown();
        // the pictures of the sections come over the network: give them a moment
        for (int i = 0; i < 30; i++) {
            host.step();
        }
        View decor = main.getWindow().getDecorView();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        File dir = new File("target");
        dir.mkdirs();
        File png = new File(dir, "start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File tree = new File(dir, "start-screen.txt");
        Writer writer = new OutputStreamWriter(new FileOutputStream(tree), StandardCharsets.UTF_8);
        dump(decor, 0, writer);
        writer.close();
        System.out.println("main screen " + width + "x" + height + " (density " + metrics.density + "): "
                + png.getAbsolutePath() + ", view tree: " + tree.getAbsolutePath());
    }

    private static void dump(View view, int depth, Writer out) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" id=").append(view.getId());
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        out.write(line.append('\n').toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
