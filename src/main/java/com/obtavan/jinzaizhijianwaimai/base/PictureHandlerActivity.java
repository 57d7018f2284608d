package com.obtavan.jinzaizhijianwaimai.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 取图片的 Activity 基类：拍照（系统相机 ACTION_IMAGE_CAPTURE，照片写到应用自己的图片目录）、
 * 相册（ACTION_PICK，选中的图片复制到同一目录），按 {@link #getCrop()} 的设置再交给系统裁剪
 * （com.android.camera.action.CROP，1:1，300×300），最后把本地文件路径交给 {@link #onPhotoResult(String)}。
 * Without a crop app the uncropped picture is handed on.
 */
public abstract class PictureHandlerActivity extends Activity {

    /**
     * 裁剪设置（默认不裁剪）
     */
    public static class Crop {
        private boolean crop;

        /**
         * @param crop true 表示取到图片后先裁剪
         */
        public Crop setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }
    }

    /**
     * The codes are distinct so that onActivityResult can ignore the results of requests a
     * subclass starts itself.
     */
    private static final int REQUEST_CAMERA = 0x3101;
    private static final int REQUEST_ALBUM = 0x3102;
    private static final int REQUEST_CROP = 0x3103;
    /**
     * Width and height in pixels requested from the crop activity, at a 1:1 aspect.
     */
    private static final int CROP_SIZE = 300;

    private File cameraFile;
    private File cropFile;
    /** 当前取图是否裁剪（在发起拍照或选图时读取 getCrop()） */
    private boolean cropping;

    /**
     * 裁剪设置，子类覆盖；默认不裁剪
     */
    protected Crop getCrop() {
        // A fresh Crop leaves crop false, so a subclass returns new Crop().setCrop(true) to get
        // cropping.
        return new Crop();
    }

    /**
     * 取到图片（已裁剪时为裁剪后的图片）的本地文件路径
     */
    protected abstract void onPhotoResult(String photoPath);

    /**
     * 拍照
     */
    protected void takePhoto() {
        // Recorded now because the result arrives later in onActivityResult, which must follow the
        // setting this request started with.
        cropping = getCrop().crop;
        cameraFile = newPictureFile("camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size picture to this file, so the later check looks at the
        // file instead of the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册选图
     */
    protected void pickPhoto() {
        cropping = getCrop().crop;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super has already run for every result, and codes from other requests leave here so a
        // subclass can handle them.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancelled or failed request ends here with no Toast and no callback.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An OK result does not prove the camera wrote anything, so a missing or empty
                // file counts as a failure.
                if (cameraFile == null || !cameraFile.exists() || cameraFile.length() == 0) {
                    Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cropping) {
                    // cameraFile doubles as the fallback, so without a crop app the uncropped
                    // photo is handed on with no copy.
                    startCrop(Uri.fromFile(cameraFile), cameraFile);
                } else {
                    onPhotoResult(cameraFile.getAbsolutePath());
                }
                break;
            case REQUEST_ALBUM:
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cropping) {
                    // The null fallback makes startCrop copy the picked image through toLocalFile
                    // when no crop app exists.
                    startCrop(uri, null);
                } else {
                    File file = toLocalFile(uri);
                    if (file != null) {
                        onPhotoResult(file.getAbsolutePath());
                    }
                }
                break;
            case REQUEST_CROP:
                // The crop output file is used when it has bytes, and the "data" bitmap is tried
                // only otherwise.
                if (cropFile != null && cropFile.exists() && cropFile.length() > 0) {
                    onPhotoResult(cropFile.getAbsolutePath());
                } else if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                    // 部分裁剪程序只返回缩略图
                    Bitmap bitmap = data.getParcelableExtra("data");
                    File file = saveBitmap(bitmap);
                    if (file != null) {
                        onPhotoResult(file.getAbsolutePath());
                    }
                } else {
                    Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param source   要裁剪的图片
     * @param fallback 没有裁剪程序时直接使用的本地文件，null 时从 source 复制
     */
    private void startCrop(Uri source, File fallback) {
        // A new target file each time, kept in cropFile for the REQUEST_CROP branch to check.
        cropFile = newPictureFile("crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // return-data false asks for the result in the EXTRA_OUTPUT file rather than as a bitmap
        // inside the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            File file = fallback != null ? fallback : toLocalFile(source);
            if (file != null) {
                onPhotoResult(file.getAbsolutePath());
            }
        }
    }

    /** 应用自己的图片目录（外部存储不可用时用缓存目录）下的新文件 */
    private File newPictureFile(String prefix) {
        // getExternalFilesDir returns null when external storage is unavailable, and the cache
        // directory is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /** 把相册返回的图片复制为本地文件；失败时提示并返回 null */
    private File toLocalFile(Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        File file = newPictureFile("album_");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            // Both streams are closed whether or not the copy succeeded, and close errors are
            // ignored because the result is already decided.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private File saveBitmap(Bitmap bitmap) {
        File file = newPictureFile("crop_");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
