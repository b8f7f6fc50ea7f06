package cn.zenrevik.base.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ScannerManagerTest {

    @Test
    public void stopEndsTheWalkAndStillReportsComplete() throws Exception {
        File root = Files.createTempDirectory("scan").toFile();
        for (int i = 0; i < 5; i++) {
            File dir = new File(root, "d" + i);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "song.mp3"));
            out.write(new byte[60 * 1024]);
            out.close();
        }
        final List<String> found = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch complete = new CountDownLatch(1);
        ScannerManager.getInstance().addObserver(new ScanListener() {
            public void onScanStart() {
            }

            public void onScanFileFound(String filename) {
                found.add(filename);
                ScannerManager.getInstance().stopScan();
            }

            public void onScanProgress(float progress, String filename) {
            }

            public void onScanComplete() {
                complete.countDown();
            }
        });
        ScanFilter filter = new ScanFilter();
        filter.getmFormats().add(".mp3");

        assertTrue(ScannerManager.getInstance().startScan(Collections.singletonList(root.getAbsolutePath()), filter));
        assertTrue(complete.await(10, TimeUnit.SECONDS));

        assertEquals(1, found.size());
    }
}
