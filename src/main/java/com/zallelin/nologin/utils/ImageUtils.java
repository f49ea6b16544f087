/*
 * Provides storage paths and helpers for capturing, picking, cropping, saving and loading images.
 * The paths are fixed at class load: on API 30 and above they sit under the app's external cache
 * dir, and below that under a folder at the external storage root. The capture, pick and crop
 * helpers start activities for result with GET_IMAGE_BY_CAMERA, GET_IMAGE_FROM_PHONE or
 * CROP_IMAGE, so replies arrive in the caller's onActivityResult. File names come from md5Encoder,
 * and findHeadBitmap chooses one by the stored login type, records it in tempUri and decodes it.
 */
package com.zallelin.nologin.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zallelin.nologin.service.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片工具
 */
public class ImageUtils {

    private static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.zallelin.heartbeatexpert_jcfit_Robin";
    public static final String CSV_PATH=  "sdcard/com.zallelin.1638nologin/CSV/";

    public static final String CHARSET = "UTF-8";
    /**
     * Read once during class initialisation, so the MyApplication instance must exist before
     * ImageUtils is first touched.
     */
    private static final File CacheDir = MyApplication.getInstance().getExternalCacheDir();

    /**
     * API 30 and above picks the cache dir, a File that concatenation turns into its path; older
     * versions use baseDir. For example, headPath becomes that dir followed by /images/.
     */
    public static final String headPath = (Build.VERSION.SDK_INT >= 30?CacheDir:baseDir)+"/images/";
    public static final String UPDATEPATH = (Build.VERSION.SDK_INT >= 30?CacheDir:baseDir)+"/update/";
    public static final String shootPath = (Build.VERSION.SDK_INT >= 30?CacheDir:baseDir) + "/shot/";
    public static final String ecgPath1 = "sdcard/com.zallelin.1638nologin/ecg/";
    public static final String ecgPath = (Build.VERSION.SDK_INT >= 30?CacheDir:baseDir) + "/ecg/";

   public static String NODRIC = "";
    /**
     * Names are the 32-character hex MD5 of fixed literals, so they are the same on every run;
     * only shotFilePath adds .jpg.
     */
    public static String tempFilePath = headPath + md5Encoder("tempFile");
    public static String socliaFilePath = headPath + md5Encoder("socliaFile");
    public static String shotFilePath = shootPath + md5Encoder("shot") + ".jpg";
    private static File tempFile;
    private static String loginType = "login_type";
    /**
     * Recreated on each findHeadBitmap call to read the login type.
     */
    private static SharePrefenceUtils spUtils;

    /**
     * 打开摄像头的状态码
     */
    public final static int GET_IMAGE_BY_CAMERA = 5001;
    /**
     * 打开本地图库
     */
    public final static int GET_IMAGE_FROM_PHONE = 5002;
    /**
     * 裁剪图片
     */
    public final static int CROP_IMAGE = 5003;
    /**
     * 表示打开图库的全局uri
     */
    public static Uri tempUri;


    /**
     * 打开摄像头的方法
     *
     * @param act
     * @param uri
     */
    public static void openCameraImage(final Activity act, Uri uri) {
        // EXTRA_OUTPUT makes the camera write the full image to uri; the caller must supply a
        // writable uri beforehand, for example from createImagePathUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        act.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
    }

    /**
     * 打开本地图库的方法
     *
     * @param act
     */
    public static void openLocalImage(final Activity act) {
        // Picks from the external images collection; the chosen image's uri comes back in the
        // result intent.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        act.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }

    /**
     * 进行md5加密
     *
     * @param content 原始字符串
     */
    public static String md5Encoder(String content) {
        // Null input is returned as null, and if MD5 is unavailable the original text is returned
        // unhashed.
        String md5Content = content;
        MessageDigest digester;
        try {
            if (md5Content != null) {
                digester = MessageDigest.getInstance("MD5");
                // Hashes the UTF-8 bytes, so the same text gives the same name on any device.
                digester.update(md5Content.getBytes(Charset.forName(CHARSET)));
                byte[] md5 = digester.digest();
                md5Content = bytesToHexString(md5, "");
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Content;
    }

    /**
     * 转换16进制
     */
    public static String bytesToHexString(byte[] bytesHash, String separator) {
        StringBuilder builder = new StringBuilder();
        for (byte byteHash : bytesHash) {
            // & 0xff maps the signed byte to 0–255: -1 becomes ff, and 10 becomes a, padded to 0a.
            // The separator is appended after every byte, including the last.
            String hexString = Integer.toHexString(byteHash & 0xff);
            if (hexString.length() == 1) {
                builder.append('0');
            }
            builder.append(hexString);
            builder.append(separator);
        }
        return builder.toString();
    }

    /**
     * 裁剪图片
     *
     * @param act
     * @param width
     * @param height
     * @param sPath
     * @param dPath
     */
    public static void cropImage(Activity act, int width, int height, Uri sPath, Uri dPath) {

        // 获取图片并且裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Requests a square 1:1 crop scaled to width × height and written to dPath as JPEG;
        // return-data false means the result is the file, not a bitmap in the intent.
        intent.setDataAndType(sPath, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dPath);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        act.startActivityForResult(intent, CROP_IMAGE);
    }

    public static boolean existSDCard() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports false.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }


    public static void saveBackgroundImage(Context context, String filePath, Bitmap bitmap, int quality)
            throws IOException {
        if (bitmap != null) {
            // The parent directory is the text before the last separator; a path with no separator
            // makes substring throw.
            File file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
            if (!file.exists()) {
                file.mkdirs();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            try {
                // PNG is lossless, so Android ignores quality here; the finally block closes the
                // stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // Broadcasts a media scan so the gallery picks up the file; a null context skips the
            // scan.
            if (context != null) {
                scanPhoto(context, filePath);
            }
        }
    }

    public static void saveBackgroundImageJPEG(Context context, String filePath, Bitmap bitmap, int quality)
            throws IOException {
        if (bitmap != null) {
            File file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
            if (!file.exists()) {
                file.mkdirs();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
            if (context != null) {
                scanPhoto(context, filePath);
            }
        }
    }

    public static void saveBackgroundImageJPEGByte(Context context, String filePath, byte[] bitmapBytes, int quality)
            throws IOException {
        File file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
        if (!file.exists()) {
            file.mkdirs();
        }
        // Writes the bytes exactly as given, with no encoding step, then closes the stream in
        // finally.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            bos.write(bitmapBytes);
            bos.flush();
        } finally {
            bos.close();
        }
        if (context != null) {
            scanPhoto(context, filePath);
        }

    }

    private static void scanPhoto(Context ctx, String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * 获取存储头像的uri
     *
     * @param mContext
     * @return
     */
    public static Uri createImagePathUri(Context mContext) {
        Uri imageFilePath = null;
        String status = Environment.getExternalStorageState();
        long time = System.currentTimeMillis();
        // Adding the current time in milliseconds makes each call insert a new, distinct media
        // entry.
        String imageName = "head" + time;
        // ContentValues是我们希望这条记录被创建时包含的数据信息
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Uses external media when storage is mounted, otherwise the internal images collection.
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            imageFilePath = mContext.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            imageFilePath = mContext.getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);

        }
        Log.i("", "生成的照片输出路径：" + imageFilePath.toString());
        return imageFilePath;
    }


    /**
     * 返回Bitmap
     *
     * @param bitmapUri
     * @param mContext
     * @return
     */
    public static Bitmap decodeUriAsBitmap(Uri bitmapUri, Context mContext) {
        // Returns null when the uri cannot be opened or its data is not a decodable image; the
        // stream is closed in every case.
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // 先通过uri得到输入流
            inputStream = mContext.getContentResolver().openInputStream(
                    bitmapUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 找出头像的真实图片路径。
     */
    public static Bitmap findHeadBitmap(Context mContext) {
        // Without mounted storage, the static tempFile keeps whatever an earlier call set, or
        // stays null, which gives a null result below.
        if (existSDCard()) {
            File sdCardDir = new File(headPath);
            if (!sdCardDir.exists()) {
                sdCardDir.mkdirs();
            }
            spUtils = new SharePrefenceUtils(mContext, SharePrefenceUtils.SP_NAME);
            // A stored login type of 2 selects the social avatar file; any other value selects the
            // default one.
            if (spUtils.getSpInteger(loginType) == 2)
                tempFile = new File(socliaFilePath);
            else
                tempFile = new File(tempFilePath);
            // Creates an empty file when none exists, so decoding it later yields null until an
            // image is saved there.
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tempFile == null) {
            return null;
        }
        tempUri = Uri.fromFile(tempFile);
        return decodeUriAsBitmap(tempUri, mContext);
    }


    /**
     * decodeFile returns null for a missing or undecodable file; other exceptions are printed and
     * also give null.
     */
    public static Bitmap decodeStringAsBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }
}
