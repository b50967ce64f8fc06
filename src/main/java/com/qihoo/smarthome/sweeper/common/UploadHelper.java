/*
 * Uploads each small, non-empty file in a directory to a remote upload service and deletes each
 * file the service accepts. startUpload builds an RxJava chain that checks the directory, lists
 * its entries, keeps uploadable files and uploads them. The package-private helpers are the bodies
 * of this package's singleton Rx functions. Each upload reads the file into memory, Base64-encodes
 * it, signs the request fields with an MD5 hash and maps the response to a Boolean.
 */
package com.qihoo.smarthome.sweeper.common;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.net.api.UploadService;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class UploadHelper {

    /**
     * The returned Disposable is dropped, so callers cannot cancel an upload run once it has
     * started.
     */
    @SuppressLint("CheckResult")
    public static void startUpload(String name) {
        Logger.error("startUpload(path=" + name + ")");
        File file = new File(name);
        // A missing or non-directory path is dropped by the first filter, so the stream completes
        // without uploading anything. subscribeOn starts the chain on the io scheduler, and
        // observeOn delivers results, errors and completion on the main thread.
        Flowable.just(file)
                .filter(IsDirectoryPredicate.getInstance())
                .flatMap(ListFilesMapper.getInstance())
                .filter(UploadableFilePredicate.getInstance())
                .flatMap(UploadFileMapper.getInstance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UploadSuccessConsumer.getInstance(),
                        UploadErrorConsumer.getInstance(),
                        UploadCompleteAction.getInstance());
    }


    /**
     * 判断文件是否为目录
     *
     * @param file 待判断的文件
     * @return 文件为目录返回true，否则返回false
     */
    static boolean isExistingDirectory(File file) {
        return file.exists() && file.isDirectory();
    }

    /**
     * 列出目录中的所有文件
     *
     * @param file 指定目录
     * @return 目录下的所有文件
     */
    static Publisher listFiles(File file) {
        // Only direct entries are listed; subdirectories pass through here and are then dropped by
        // isUploadable because they are not files.
        File[] files = file.listFiles();
        return Flowable.fromArray(files);
    }

    /**
     * 判断文件是否可上传
     *
     * @param file 待判断的文件
     * @return 文件可上传返回true，否则返回false
     */
    static boolean isUploadable(File file) {
        // The size must be under 2 MiB: 2,097,151 bytes passes, 2,097,152 does not, and empty
        // files are skipped.
        return file.isFile() && file.length() > 0 && file.length() < (1024 * 1024 * 2);
    }

    /**
     * 记录上传结果
     *
     * @param aBoolean 上传成功为true，否则为false
     */
    static void logUploadResult(Boolean aBoolean) {
        Logger.error("startUpload -> accept(aBoolean=" + aBoolean + ")");
    }

    /**
     * 记录上传错误
     *
     * @param throwable 错误信息
     */
    static void logUploadError(Throwable throwable) {
        Logger.error("startUpload -> accept(throwable=" + throwable + ")");
    }

    /**
     * 记录全部上传完毕日志
     */
    static void logUploadComplete() {
        Logger.error("startUpload -> upload complete");
    }

    /**
     * readFileBytes and uploadData run as soon as this is called, before onErrorResumeNext is
     * attached, so their exceptions fail the whole chain. Only errors from the upload request
     * itself become a single false for this file.
     */
    static Flowable<Boolean> uploadFile(File file) throws IOException {
        Logger.error("uploadFile(file=" + file + ")");
        byte[] data = readFileBytes(file);
        Flowable<ErrorInfo> apiFlowable = uploadData(file.getName(), data);
        return apiFlowable
                .zipWith(Flowable.just(file), UploadResultMapper.getInstance())
                .onErrorResumeNext(FalseEmitter.getInstance());
    }

    /**
     * 处理上传结果并删除已上传的文件
     *
     * @param errorInfo 上传结果
     * @param file      已上传的文件
     * @return 上传成功为true，否则为false
     */
    static Boolean handleUploadResult(ErrorInfo errorInfo, File file) {
        Logger.error("uploadFile -> apply(errorInfo=" + errorInfo + ", file1=" + file + ")");
        // errno 0 means the file was accepted, and the result is then the return value of delete,
        // so true means uploaded and removed. Any other errno logs the message and returns false,
        // leaving the file in place.
        if (errorInfo.getErrno() == 0) {
            Logger.error(file.getName() + " 上传成功!");
            return file.delete();
        } else {
            Logger.error(errorInfo.getErrmsg() + " 上传失败!");
            return false;
        }
    }

    /**
     * 发射false到下游
     *
     * @param subscriber Subscriber
     */
    static void emitFalse(Subscriber subscriber) {
        // Emits one false and then completes, so a failed upload counts as a false result instead
        // of an error.
        subscriber.onNext(false);
        subscriber.onComplete();
    }


    /**
     * 上传文件数据
     *
     * @param filename 文件名
     * @param bytes    文件内容
     * @return Flowable
     */
    private static Flowable<ErrorInfo> uploadData(String filename, byte[] bytes) throws UnsupportedEncodingException {
        Logger.error("uploadData(filename=" + filename + ", bytes=" + (bytes == null ? null : bytes.length) + ")");
        int clientId = 13;
        int fileTypeId = 22;
        int itemId = 5;
        // total and time come from separate clock reads and may differ; the signature covers the
        // time that is sent as time.
        long total = System.currentTimeMillis();
        long time = System.currentTimeMillis();
        String from = "smart_home_and";
        // The DEFAULT flags wrap the Base64 output into lines; that output is ASCII, so decoding
        // it as utf-8 is lossless.
        String content = new String(Base64.encode(bytes, Base64.DEFAULT), "utf-8");

        UploadService uploadService = UploadService.getInstance();
        // Argument order must match buildSignature's parameters.
        String sign = buildSignature(clientId, filename, fileTypeId, from, itemId, time);
        return uploadService.upload(clientId, fileTypeId, itemId, from, filename, total, time, content, sign);
    }

    /**
     * 读取文件的内容
     *
     * @param file 待读取的文件
     * @return 文件内容，已经byte[]形式返回
     * @throws IOException 文件不存在时抛出此异常
     */
    private static byte[] readFileBytes(File file) throws IOException {
        Logger.error("readFileBytes(file=" + file + ")");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream inputStream = new FileInputStream(file);
        // Reads in 1 MiB chunks until read returns -1; files reaching this point are under 2 MiB,
        // so the whole file is held in memory.
        byte[] buffer = new byte[1024 * 1024];
        for (int len; (len = inputStream.read(buffer)) != -1; ) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();
        return bos.toByteArray();
    }

    private static String buildSignature(int clientId, String fileName, int fileTypeId, String from, int itemId, long time) {
        StringBuilder builder = new StringBuilder();
        // Field names and values are concatenated in this fixed order, with no separators, and
        // then a fixed suffix is added. For clientId 13, file a.log, type 22, from smart_home_and,
        // item 5 and time 1000, the text begins
        // clientId13fileNamea.logfileTypeId22fromsmart_home_anditemId5time1000.
        builder.append("clientId").append(clientId)
                .append("fileName").append(fileName)
                .append("fileTypeId").append(fileTypeId)
                .append("from").append(from)
                .append("itemId").append(itemId)
                .append("time").append(time)
                .append("YOUR_UPLOAD_SIGN_SECRET");
        String signature = md5(builder.toString());
        return signature;
    }


    public static String md5(String content) {
        String result = "";
        try {
            MessageDigest e = MessageDigest.getInstance("MD5");
            e.update(content.getBytes());
            byte messageDigest[] = e.digest();

            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Bytes are signed, so -1 becomes 255 and prints as ff, and values under 16 get a
                // leading zero (10 gives 0a). Each byte thus yields two lowercase hex digits, and
                // the 16-byte digest gives 32 characters.
                int b = messageDigest[i];
                if (b < 0)
                    b += 256;

                if (b < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
            result = hexString.toString();
        } catch (Exception e) {
        }
        return result;
    }


}
