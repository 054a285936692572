/*
 * Tests the photo action 10050 and the upload action 10071. choose loads the inner page, sends the
 * photo action whose url carries type and val, takes the chooser's first item, and returns the
 * activity started for a result, which each test then answers itself. The camera test also uploads
 * the saved file and waits for the size the server reports through the local HttpServer.
 */
package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends AppTestSupport {
    static final String INNER = "http://127.0.0.1:8888/kh/inner.htm";

    static byte[] picture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 6 picture encoded as JPEG, whose first byte is the JPEG marker 0xFF.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The page's photo action, the chooser's first choice, and the intent it opens. */
    static IntentForResult choose(MainActivity main, String type, String path) throws Exception {
        follow(main.webView, INNER);
        // The url is encoded whole so type and val stay inside it instead of becoming the action's
        // own parameters.
        follow(main.webView, "http://action:10050/?url=" + java.net.URLEncoder.encode(
                INNER + "?type=" + type + "&val=" + path, "UTF-8"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void cameraPictureLandsAtThePagesPathAndIsUploaded() throws Exception {
        MainActivity main = startMain();
        IntentForResult camera = choose(main, "1", "photo/front.jpg");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the picture to the camera's output file in place of a camera app.
        Files.write(new File(output.getPath()).toPath(), picture());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        File saved = new File(main.getFilesDir(), "photo/front.jpg");
        assertEquals((byte) 0xFF, Files.readAllBytes(saved.toPath())[0]);
        // The expected URL carries val twice: the url's own, plus one more with the same path.
        assertEquals(INNER + "?type=1&val=photo/front.jpg&val=photo/front.jpg", page(main.webView));

        server();
        // path is URL-encoded here; handleUrl decodes it to photo/front.jpg, which resolves under
        // the app's files directory.
        follow(main.webView, "http://action:10071/?function=26741&path=photo%2Ffront.jpg");
        waitFor(() -> !server.pictures.isEmpty());
        // The server received exactly the saved bytes.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), server.pictures.values().iterator().next());
        // Volume, read back from the local server, must hold the file's length.
        waitFor(() -> main.appConfig.getHttpServer().getValue("Volume").contains("" + saved.length()));
    }

    @Test
    public void cancelledCameraLeavesEverythingAsItWas() throws Exception {
        MainActivity main = startMain();
        IntentForResult camera = choose(main, "1", "photo/front.jpg");
        // A cancelled result with no data writes no file and leaves the page where it was.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(main.getFilesDir(), "photo/front.jpg").exists());
        assertEquals(INNER, page(main.webView));
    }

    @Test
    public void albumPictureComesAsAContentUri() throws Exception {
        MainActivity main = startMain();
        IntentForResult album = choose(main, "3", "photo/back.jpg");
        assertEquals(103, album.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the picture for this URI, as a gallery app would.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals((byte) 0xFF, Files.readAllBytes(new File(main.getFilesDir(), "photo/back.jpg").toPath())[0]);
    }
}
