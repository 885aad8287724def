package com.dalteto.xccs.platform.live.utils;

import android.app.Application;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void relativeTimesFallBackToTheDate() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.getTimeDifference(new Date(now - 30_000)));
        assertEquals("5分钟前", TimeUtils.getTimeDifference(new Date(now - 5 * 60_000 - 1000)));
        assertEquals("3小时前", TimeUtils.getTimeDifference(new Date(now - 3 * 3600_000 - 1000)));
        assertEquals("2天前", TimeUtils.getTimeDifference(new Date(now - 2 * 86400_000L - 1000)));
        assertEquals("2020-01-02", TimeUtils.getTimeDifference(TimeUtils.parse("2020-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss")));
        assertNull(TimeUtils.parse("昨天", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("", TimeUtils.getTimeDifference(null));
    }

    @Test
    public void queryValuesAreReadRaw() {
        assertEquals("aHR0cDovL3g%3D", StringUtil.getValueByName("http://h/RequestToken.aspx?t=1&url=aHR0cDovL3g%3D", "url"));
        assertEquals("", StringUtil.getValueByName("http://h/p?urlx=1", "url"));
        assertEquals("", StringUtil.getValueByName("http://h/p", "url"));
    }

    @Test
    public void settingsKeepTheirTypes() {
        SPUtils.putCommit(app, "n", 3);
        SPUtils.putApply(app, "id", 9L);
        SPUtils.putCommit(app, "flag", true);
        assertEquals(3, SPUtils.get(app, "n", 0));
        assertEquals(9L, SPUtils.get(app, "id", -1L));
        assertEquals(true, SPUtils.getBoolean(app, "flag"));
        assertEquals("", SPUtils.getString(app, "absent"));
        SPUtils.remove(app, "flag");
        assertEquals(false, SPUtils.getBoolean(app, "flag"));
    }

    @Test
    public void contentUrisBecomeReadableFiles() throws Exception {
        Uri uri = Uri.parse("content://media.example/files/42");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("abc".getBytes()));
        String path = FileUtils.getPath(app, uri);
        assertEquals("abc", new String(Files.readAllBytes(new File(path).toPath())));
        assertEquals("/tmp/x.jpg", FileUtils.getPath(app, Uri.parse("file:///tmp/x.jpg")));
        assertNull(FileUtils.getPath(app, Uri.parse("http://h/x.jpg")));
    }

    @Test
    public void turnedPhotosAreWrittenUpright() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        assertSame(photo, BitmapUtil.handleFile(photo, app));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File upright = BitmapUtil.handleFile(photo, app);
        assertNotEquals(photo, upright);
        BufferedImage image = ImageIO.read(upright);
        assertEquals(4, image.getWidth());
        assertEquals(8, image.getHeight());
    }
}
