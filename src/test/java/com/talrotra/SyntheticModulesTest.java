/*
 * Robolectric tests of the two image composition modules. Every source is a PNG of one solid
 * colour, so each region of the output can be checked by a single pixel. SyntheticModule lays six
 * photos on a canvas as wide as the screen and as tall as requested. SyntheticRegtrationModule
 * builds a card from a background, an avatar and seven '#'-separated fields. The tests check the
 * file it writes, the sources it deletes or keeps, and the inputs it refuses.
 */
package com.talrotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.talrotra.ReactHost.Result;
import com.talrotra.imagesynthetic.SyntheticModule;
import com.talrotra.imagesynthetic.SyntheticRegtrationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyntheticModulesTest {

    private final ReactHost host = new ReactHost();
    /**
     * Sources sit on the external storage Robolectric provides, the same root as the modules'
     * synthetic output folder.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "sources");

    @Test
    public void syntheticImagePlacesSixPhotosOnScreenWideCanvas() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each path ends with '#', the separator the module splits on. All six photos are
            // 40x60.
            paths.append("file://").append(ReactHost.png(new File(dir, i + ".png"), 40, 60, colors[i])).append('#');
        }
        Result result = new Result();
        host.<SyntheticModule>module("SyntheticModule").syntheticImage(paths.toString(), 300, result);

        String path = Environment.getExternalStorageDirectory() + "/synthetic/syntheticImage.png";
        assertArrayEquals(new Object[]{true, path}, result.args);
        Bitmap image = BitmapFactory.decodeFile(path);
        // The canvas width comes from the default display, so the expected centres are derived
        // from it rather than fixed.
        int width = host.activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(width, image.getWidth());
        int third = width / 3;
        assertEquals(300, image.getHeight());
        // The canvas is cut into three columns of width/3. Photos 0 and 5 fill the outer columns,
        // and photos 1 to 4 form a 2x2 grid in the middle one. For example, a 480-wide screen
        // gives third = 160, so photo 1 is centred at (200, 75) and photo 4 at (280, 225).
        int[][] centres = {{third / 2, 150}, {third + third / 4, 75}, {third + third * 3 / 4, 75},
                {third + third / 4, 225}, {third + third * 3 / 4, 225}, {third * 2 + third / 2, 150}};
        for (int i = 0; i < 6; i++) {
            assertEquals("photo " + i, colors[i], image.getPixel(centres[i][0], centres[i][1]));
        }

        // Two failing inputs: five names instead of six paths, and a list whose first photo does
        // not exist. Both must give false with the same message.
        for (String wrong : new String[]{"a#b#c#d#e", paths.toString().replace("0.png", "none.png")}) {
            Result failed = new Result();
            host.<SyntheticModule>module("SyntheticModule").syntheticImage(wrong, 300, failed);
            assertArrayEquals(wrong, new Object[]{false, "保存失败!"}, failed.args);
        }
    }

    @Test
    public void registrationCardDeletesAFileSourceAndKeepsAGalleryPicture() throws Exception {
        // The background is a content Uri from the media store, while the avatar is a plain file
        // path.
        Uri background = host.addToMediaStore(ReactHost.png(new File(dir, "bg.png"), 72, 115, Color.DKGRAY));
        File avatar = ReactHost.png(new File(dir, "avatar.png"), 50, 50, Color.RED);
        Result result = new Result();
        // The first field, "Li", names the output as Li_image.png.
        host.<SyntheticRegtrationModule>module("SyntheticRegtrationModule").syntheticRegtrationImage(
                background.toString(), avatar.getPath(), "Li#12#男#East#Dance#A#School", result);

        String path = Environment.getExternalStorageDirectory() + "/synthetic/Li_image.png";
        assertArrayEquals(new Object[]{"true", path}, result.args);
        Bitmap card = BitmapFactory.decodeFile(path);
        assertEquals(720, card.getWidth());
        assertEquals(1156, card.getHeight());
        // This point inside the card must show the red avatar, and the corner must show the
        // background.
        assertEquals(Color.RED, card.getPixel(150, 520));
        assertEquals(Color.DKGRAY, card.getPixel(20, 20));
        // Opening the Uri again fails if the module deleted the gallery picture, so reaching
        // close() shows it was kept.
        host.activity.getContentResolver().openInputStream(background).close();
        // The plain-file avatar is expected to be gone after a successful card.
        assertFalse(avatar.exists());
    }

    @Test
    public void registrationCardRefusesTooFewFieldsANameOutsideTheSaveFolderAndAPictureThatIsNotThere() throws Exception {
        String background = ReactHost.png(new File(dir, "bg.png"), 72, 115, Color.DKGRAY).getPath();
        String avatar = ReactHost.png(new File(dir, "avatar.png"), 50, 50, Color.RED).getPath();
        String none = new File(dir, "none.png").getPath();
        String noRow = "content://media/external/images/media/99";
        SyntheticRegtrationModule module = host.module("SyntheticRegtrationModule");
        // Each call has exactly one fault: six fields instead of seven, a name climbing out of the
        // save folder, a missing background, a missing avatar, and a content Uri with no row.
        String[][] calls = {{background, avatar, "Li#12#男#East#Dance#A"}, {background, avatar, "../x#12#女#East#Dance#A#School"},
                {none, avatar, "Li#12#男#East#Dance#A#School"}, {background, none, "Li#12#男#East#Dance#A#School"},
                {noRow, avatar, "Li#12#男#East#Dance#A#School"}};
        for (String[] call : calls) {
            Result result = new Result();
            module.syntheticRegtrationImage(call[0], call[1], call[2], result);
            assertEquals(Arrays.toString(call), "false", result.args[0]);
        }
        // The "../x" name must not have written x_image.png one level above the synthetic folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x_image.png").exists());
        // Refused calls leave the avatar in place, unlike the successful call in the test above.
        assertTrue(new File(avatar).exists());
    }
}
