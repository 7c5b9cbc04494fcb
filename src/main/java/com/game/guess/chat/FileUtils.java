/*
 * Static helpers for the app's storage: they sniff image types from header bytes, decode and
 * shrink bitmaps, write and read byte files, save HTTP responses and manage folders under a
 * drawgame directory on external storage. Each folder getter builds its path from
 * getRootFolderPath, creates the folder through ensureDirExists and returns null if that fails, so
 * callers must null-check. compressImage picks a decode path from file size and bounds, hands the
 * bitmap to saveCompressedBitmap and then recycles it. Errors are logged and turned into null,
 * false or IMG_FILE_UNKNOWN rather than thrown.
 */
package com.game.guess.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * Return codes of getImageType; isSupportedImage accepts only PNG, JPG and BMP among them.
     */
    public final static int IMG_FILE_UNKNOWN = 0;
    public final static int IMG_FILE_PNG = 1;
    public final static int IMG_FILE_GIF = 2;
    public final static int IMG_FILE_JPG = 3;
    public final static int IMG_FILE_BMP = 4;

    // 获取一个图片文件的文件类型
    public static int getImageType(File file) {
        // A file shorter than 10 bytes can't fill the header buffer, so it is rejected before
        // opening.
        if (file == null || !file.exists() || file.length() < 10) {
            AppLogger.warn("FileUtils(getImgType) : file error");
            return IMG_FILE_UNKNOWN;
        }
        byte[] data = new byte[10];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // Only the first 10 bytes are read, and each check below compares fixed offsets within
            // this header.
            fis.read(data, 0, 10);

            AppLogger.info("FileUtils(getImgType) : " + Arrays.toString(data));

            //PNG开头数据 89 50 4E 47
            if (data[1] == 0x50 && data[2] == 0x4E && data[3] == 0x47) {
                return IMG_FILE_PNG;
            }
            //GIF开头数据 47 49 46
            else if (data[0] == 0x47 && data[1] == 0x49 && data[2] == 0x46) {
                return IMG_FILE_GIF;
            }
            // 第7-10字节为 'J''F''I''F'
            else if (data[6] == 74 && data[7] == 70 && data[8] == 73 && data[9] == 70) {
                return IMG_FILE_JPG;
            }
            // 第7-10字节为 'E''x''i''f'
            else if (data[6] == 69 && data[7] == 120 && data[8] == 105 && data[9] == 102) {
                return IMG_FILE_JPG;
            } else if (data[0] == 66 && data[1] == 77) {
                //BMP开头数据 42 4D
                return IMG_FILE_BMP;
            } else if (data[0] == -1 && data[1] == -40) {
                // After the header read the stream is at offset 10, so skipping length minus 12
                // lands on the last two bytes; for example, a 100-byte file skips 88 bytes to
                // offset 98 and then reads bytes 98 and 99.
                fis.skip(file.length() - 12);
                // The trailer overwrites data[0] and data[1]; the rest of the header buffer is not
                // used after this.
                fis.read(data, 0, 2);

                //判断最后两个字节是否为FFD9
                boolean endsWithEoi = true;
                if (data[0] != (byte) 0xFF) {
                    endsWithEoi = false;
                }
                if (data[1] != (byte) 0xD9) {
                    endsWithEoi = false;
                }

                if (endsWithEoi) {
                    return IMG_FILE_JPG;
                } else {
                    return IMG_FILE_UNKNOWN;
                }
            } else {
                return IMG_FILE_UNKNOWN;
            }

        } catch (Exception e) {
            // Any read or skip error reports the type as unknown instead of throwing.
            return IMG_FILE_UNKNOWN;
        } finally {
            IoUtil.closeQuietly(fis);
        }
    }

    /**
     * 使用BitmapFactory解析文件
     *
     * @param opts 选项，可以为null，如果为null会创建一个默认选项
     * @return BitMap or null(if fail)
     */
    public static Bitmap decodeBitmap(String filePath, BitmapFactory.Options opts) {
        // A null opts is replaced by full-size options: no subsampling, and a real bitmap rather
        // than bounds only.
        if (opts == null) {
            opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
        }
        try {
            return BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception | OutOfMemoryError e) {
            AppLogger.warnWithTag("errorPoint", "FileUtils(decodeFile) : OOM");
            return null;
        }
    }

    /**
     * 创建一个amr格式的文件名
     *
     * @param userId 写入文件名的标识
     * @return 合法的文件名
     */
    public static String createAmrFileName(int userId) {
        // The millisecond timestamp keeps names distinct, but two calls within the same
        // millisecond with the same userId give the same name.
        return "a_" + userId + "_" + System.currentTimeMillis() + ".amr";
    }

    /**
     * 创建一个以时间戳开头的jpg格式文件名
     *
     * @param packetId PacketId
     * @return 合法的文件名
     */
    public static String createJpgFileName(String packetId) {
        // The timestamp comes first, then the packet id, e.g. <millis>_p1.jpg for packetId p1.
        return System.currentTimeMillis() + "_" + packetId + ".jpg";
    }

    /**
     * 将字节写入文件
     *
     * @return 返回文件的存放位置，如果失败，返回null
     */
    public static String writeBytesToFile(String descFolderPath, String fileName, byte[] data) {
        //创建文件夹
        if (!ensureDirExists(descFolderPath)) {
            return null;
        }
        //文件夹路径+文件名作为文件路径
        File file = new File(descFolderPath, fileName);

        //写入
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            //如果文件存在先删除一次
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // A null data array throws here, which is caught and gives null.
            bos.write(data);
            bos.flush();
            //返回文件存放地址
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure returns null, and a partly written file is left in place.
            AppLogger.logException("FileUtils(createFileWithByte)", e);
            return null;
        } finally {
            IoUtil.closeQuietly(fos);
            IoUtil.closeQuietly(bos);
        }
    }

    /**
     * Deletes the temp and audio folders with their contents. Each getter first recreates its
     * folder; a getter that returns null makes deleteRecursively return false for that folder.
     */
    public static void clearCache() {
        deleteRecursively(getTempFolderPath());
        deleteRecursively(getAudioFolderPath());
    }

    /**
     * Skips null and already recycled bitmaps, so it can follow a failed decode.
     */
    private static void recycleBitmap(Bitmap bm) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        bm.recycle();
    }

    /**
     * Encodes bm as JPEG, lowering quality until the output fits in half of fileMaxSize, then
     * writes it to filePath; a null bitmap writes nothing.
     */
    private static void saveCompressedBitmap(Bitmap bm, long fileMaxSize, String filePath) {
        File f = new File(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        if (bm != null) {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality drops after each encode, so the tries run 100, 100, 90 and so on down to 10,
            // and the loop ends after the pass at 10 even if the output is still too big. With
            // fileMaxSize 3145728 the target is 1572864 bytes; a fileMaxSize of 0 skips the loop.
            while (fileMaxSize != 0 && baos.toByteArray().length > (fileMaxSize / 2)) {
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
                if (quality == 0) {
                    break;
                }
            }
            // The last encoding is written whether or not it reached the target size.
            try (FileOutputStream fos = new FileOutputStream(f)) {
                baos.writeTo(fos);
                baos.flush();
                baos.close();
            } catch (IOException | NullPointerException e) {
                AppLogger.logException("errorPoint", e);
            }
        }
    }

    // 压缩图片并保存到 descFilePath
    public static void compressImage(String srcFilePath, String descFilePath) {
        // A missing source returns without writing descFilePath; otherwise every branch re-encodes
        // the image as JPEG through saveCompressedBitmap.
        File oriFile = new File(srcFilePath);

        if (!oriFile.exists()) {
            AppLogger.warnWithTag("errorPoint", "FileUtils(compressImageLogic) : file not exist, path=" + srcFilePath);
            return;
        }

        // 1. 文件小于 MAX_IMG_FILE_SIZE 时直接压缩。
        long MAX_IMG_FILE_SIZE = 3145728;
        // 3145728 is 3 × 1024 × 1024 bytes; files below it are decoded at full size and only
        // re-encoded.
        if (oriFile.length() < MAX_IMG_FILE_SIZE) {
            Bitmap bm = decodeBitmap(srcFilePath, null);
            saveCompressedBitmap(bm, MAX_IMG_FILE_SIZE, descFilePath);
            recycleBitmap(bm);
            AppLogger.info("FileUtils(compressImageLogic) : small-filesize image, bm=" + bm);
            return;
        }

        // Reads only the dimensions, without allocating pixels, to choose among the remaining
        // branches.
        BitmapFactory.Options options = decodeImageBounds(srcFilePath);
        int width = options.outWidth;
        int height = options.outHeight;

        // 2. 长图：图片的高度不小于宽度的两倍。
        if (height / width >= 2) {
            // The ratio uses integer division: 1000×1999 gives 1 and falls through, while
            // 1000×2000 gives 2 and is decoded at full size here.
            Bitmap bm = decodeBitmap(srcFilePath, null);
            saveCompressedBitmap(bm, MAX_IMG_FILE_SIZE, descFilePath);
            recycleBitmap(bm);
            AppLogger.info("FileUtils(compressImageLogic) : long image, bm is null?" + (bm == null) + ", " + width + "/" + height);
            return;
        }

        final int MAX_IMG_BOUND = 960;
        // If both sides fit within 960, the image is decoded at full size like the other small
        // cases.
        boolean isPlainCompress = width <= MAX_IMG_BOUND && height <= MAX_IMG_BOUND;
        // 3. 图片的宽和高都不超过 MAX_IMG_BOUND
        if (isPlainCompress) {
            Bitmap bm = decodeBitmap(srcFilePath, null);
            saveCompressedBitmap(bm, MAX_IMG_FILE_SIZE, descFilePath);
            recycleBitmap(bm);
            AppLogger.info("FileUtils(compressImageLogic) : small-imgBound image, bm is null?" + (bm == null) + ", " + width + "/" + height);
            return;
        }

        // 4. 其余情况按采样率缩小后压缩。
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size is the longer side divided by 960, rounded down: 2000×1500 gives
        // 2000/960 = 2, while 1000×900 gives 1, so it is not reduced.
        options.inSampleSize = width > height ? width / MAX_IMG_BOUND : height / MAX_IMG_BOUND;

        Bitmap bm = decodeBitmap(srcFilePath, options);
        saveCompressedBitmap(bm, MAX_IMG_FILE_SIZE, descFilePath);
        recycleBitmap(bm);
        AppLogger.info("FileUtils(compressImageLogic) : normal image, bm is null?" + (bm == null) + ", " + width + "/" + height);
    }

    /**
     * 保存网络请求响应结果。
     *
     * @param response 响应结果
     * @param download     下载完成保存的文件
     * @return true/false
     */
    public static boolean saveResponseBody(okhttp3.Response response, File download) {

        // Copies the body in 2048-byte chunks. Any exception, including a missing body, returns
        // false and may leave a partial file at download.
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[2048];
        int len = 0;
        boolean result = true;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(download);

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            result = false;
        } finally {
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(fos);
        }

        return result;
    }

    public static String getLogFolderPath() {
        // Every folder getter follows this pattern: root, then the subfolder name and a separator,
        // created on demand, with null on failure.
        String path = getRootFolderPath() + "log" + File.separator;
        if (!ensureDirExists(path)) {
            AppLogger.warn("FileUtils(getLogPath), createFolder fail");
            return null;
        }
        return path;
    }

    /**
     * 检查当前文件是否为当前已经支持的类型
     */
    public static boolean isSupportedImage(File file) {
        int fileType = getImageType(file);
        // GIF and unknown types are not among the accepted codes, so they count as unsupported.
        return BytesUtils.contains(fileType, IMG_FILE_PNG, IMG_FILE_JPG, IMG_FILE_BMP);
    }

    // 递归删除文件
    public static boolean deleteRecursively(String path) {
        // A null or empty path, or a path that doesn't exist, returns false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                if (!file.delete()) {
                    AppLogger.info("FileUtils, delete file fail, " + path);
                    return false;
                }
                return true;
            } else if (file.isDirectory()) {
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                // The files null check covers listFiles returning null on an I/O error. Child
                // results are ignored, but a child that isn't deleted leaves the directory
                // non-empty, so the final delete returns false.
                for (int i = 0; files != null && i < files.length; i++) { // 遍历目录下所有的文件
                    deleteRecursively(files[i].getAbsolutePath()); // 把每个文件用这个方法进行递归删除
                }
                return file.delete();
            } else {
                AppLogger.info("FileUtils, delete dir fail, " + path);
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getAudioFolderPath() {
        String path = getRootFolderPath() + "audio" + File.separator;
        if (!ensureDirExists(path)) {
            AppLogger.warn("FileUtils(getAudioFolderPath), createFolder fail");
            return null;
        }
        return path;
    }

    /**
     * Allocates an array of the file's length, cast to int, and fills it with one read call; if
     * the file can't be opened, null is returned.
     */
    public static byte[] readFileToBytes(String path) {
        InputStream is = null;
        byte[] data = null;
        try {
            is = new FileInputStream(new File(path));
            data = new byte[(int) new File(path).length()];
            is.read(data);
        } catch (IOException e) {
            AppLogger.logException("FileUtils(readFileToBytes)", e);
        } finally {
            IoUtil.closeQuietly(is);
        }
        return data;
    }

    public static String getDrawFolderPath() {
        String path = getRootFolderPath() + "draw" + File.separator;
        if (!ensureDirExists(path)) {
            AppLogger.warn("FileUtils(getDrawFolderPath), createFolder fail");
            return null;
        }
        return path;
    }

    /**
     * True when the path already exists or when mkdirs creates it along with any missing parents.
     */
    private static boolean ensureDirExists(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates no
     * pixel memory.
     */
    private static BitmapFactory.Options decodeImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        return options;
    }

    public static String getTempFolderPath() {
        String path = getRootFolderPath() + "temp" + File.separator;
        if (!ensureDirExists(path)) {
            AppLogger.warn("FileUtils(getTempFolderPath), createFolder fail");
            return null;
        }
        return path;
    }

    /**
     * Null when the temp folder can't be created; otherwise a timestamp-named JPEG path inside it,
     * such as temp/compress_<millis>.jpg.
     */
    public static String createCompressTempPath() {
        String folder = getTempFolderPath();
        if (folder == null) {
            return null;
        }
        return folder + createCompressFileName();
    }

    /**
     * The root is a drawgame folder at the top of external storage and ends with a separator, so
     * subfolder names can be appended directly.
     */
    private static String getRootFolderPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator +
                "drawgame" + File.separator;
    }

    private static String createCompressFileName() {
        return "compress_" + System.currentTimeMillis() + ".jpg";
    }
}
