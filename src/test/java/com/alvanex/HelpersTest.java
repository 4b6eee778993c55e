package com.alvanex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alvanex.utils.CompressImage;
import com.alvanex.utils.FileDownloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** Helpers the jobs rest on: downloading a document and compressing a photo for upload. */
public class HelpersTest extends AppTest {

    @Test
    public void downloadedFileHasTheSourceBytes() throws Exception {
        byte[] source = new byte[20000];
        new Random(1).nextBytes(source);
        push.setDispatcher(new QueueDispatcher());
        push.enqueue(new MockResponse().setBody(new Buffer().write(source)));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.pdf");
        FileDownloader.downloadFile(push.url("/Documents/1").toString(), file);
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressedPhotoIsSmallerThanALargeSource() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 2000; y += 4) {
            for (int x = 0; x < 3000; x += 4) {
                bitmap.setPixel(x, y, random.nextInt());
            }
        }
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        File compressed = new File(new CompressImage(RuntimeEnvironment.getApplication()).compressImage(Uri.fromFile(source)));
        assertTrue(compressed.length() > 0);
        assertTrue(compressed.length() < source.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(compressed)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 816 && bounds.outHeight <= 612);
    }
}
