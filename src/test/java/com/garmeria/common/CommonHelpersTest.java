/*
 * Exercises three helpers that need no network. CryptoUtil.encrypt is checked by decrypting its
 * output with a key and IV derived independently through PBKDF2. Logger is checked by reading back
 * the text files it appends to under external storage. ImageUtil.saveImageAsJpeg is checked by
 * decoding only the bounds of its output. Native graphics mode lets Bitmap compress and decode
 * real image data under Robolectric.
 */
package com.garmeria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonHelpersTest {

    @Test
    public void encryptsWithTheDerivedKeyOnOneLine() throws Exception {
        // The text is long enough that its Base64 form exceeds 76 characters, the width at which
        // Base64.DEFAULT wraps lines, so the no-newline assertion has something to catch.
        String original = "نام کاربری بلند برای آزمون رمزنگاری که بیش از یک سطر Base64 می‌شود";
        String encrypted = CryptoUtil.encrypt(original, "SfSLbf", "1234");
        assertFalse(encrypted.contains("\n"));
        assertTrue(encrypted.length() > 76);

        // PBKDF2 uses the first argument as password and the second as salt, with 1000 rounds and
        // 384 bits, which is 48 bytes. The first 32 bytes form the AES-256 key and the next 16 the
        // CBC IV.
        byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("SfSLbf".toCharArray(), "1234".getBytes("UTF-8"), 1000, 384)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, 0, 32, "AES"), new IvParameterSpec(secret, 32, 16));
        assertEquals(original, new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));
        // A different salt must change the ciphertext, showing that the second argument feeds the
        // derivation.
        assertFalse(encrypted.equals(CryptoUtil.encrypt(original, "SfSLbf", "4321")));
    }

    @Test
    public void logAppendsOneLineEach() throws Exception {
        // Three calls write to the default log.txt and the fourth to other.txt, so log.txt must
        // hold exactly three lines.
        Logger.info("first");
        Logger.log(Logger.LEVEL_WARNING, "second");
        Logger.log(new IllegalStateException("broken"));
        Logger.log(Logger.LEVEL_DEBUG, "elsewhere", "other.txt");

        File folder = new File(Environment.getExternalStorageDirectory(), "Garmeria");
        List<String> lines = Files.readAllLines(new File(folder, "log.txt").toPath());
        assertEquals(3, lines.size());
        // Each line holds a millisecond timestamp, the level word, then the message. An exception
        // is logged as Error with its message, two spaces, and a trace that names this class.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Info first"));
        assertTrue(lines.get(1).endsWith(" Warning second"));
        assertTrue(lines.get(2).contains(" Error broken  ") && lines.get(2).contains("CommonHelpersTest"));
        assertTrue(Files.readAllLines(new File(folder, "other.txt").toPath()).get(0).endsWith(" Debug elsewhere"));
    }

    @Test
    public void shrinksAnImageToAJpegOfTheGivenSize() throws Exception {
        File in = File.createTempFile("photo", ".png");
        File out = File.createTempFile("photo", ".jpg");
        // The input is a 400x300 solid blue PNG.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream stream = new FileOutputStream(in);
        photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();

        // Asking for 120x40 from a 4:3 source shows that the output takes exactly the requested
        // size rather than keeping the aspect ratio.
        ImageUtil.saveImageAsJpeg(in.getPath(), out.getPath(), 120, 40, 80);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, filling outWidth, outHeight and outMimeType
        // without allocating pixels.
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals(120, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
        FileInputStream jpeg = new FileInputStream(out);
        // 0xFF 0xD8 is the JPEG start-of-image marker, which confirms real JPEG bytes whatever the
        // file name says.
        assertEquals(0xFF, jpeg.read());
        assertEquals(0xD8, jpeg.read());
        jpeg.close();

        ImageUtil.saveImageAsJpeg(in.getPath(), out.getPath(), 400, 300, 80);
        // The same options object is reused with inJustDecodeBounds still set, so again only the
        // size is read.
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals(400, bounds.outWidth);
        try {
            // A missing source file must surface as an IOException rather than as an empty output.
            ImageUtil.saveImageAsJpeg(in.getPath() + ".missing", out.getPath(), 120, 40, 80);
            fail("no image to read");
        } catch (IOException expected) {
        }
    }
}
