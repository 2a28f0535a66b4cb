/*
 * Downloads a URL into a file asynchronously with OkHttp, optionally resuming a partial file
 * through a Range header. startDownload validates the task and picks a client: the shared default
 * client, or a new one with the task's timeouts. startDownloadWithClient then either returns the
 * live call already stored for the task key, or enqueues a new call and stores it in runningCalls.
 * The callback streams the body into the downloading file given by FileOps and reports start and
 * progress to the listener. On a 416 it deletes the partial file and retries without Range.
 * Reported outcomes go through finish, which calls onFinish and drops the key from runningCalls.
 */
package app.download;

import android.text.TextUtils;

import app.net.HttpClientFactory;

import app.common.util.FileOps;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 文件在线下载
 */
public class FileDownloader{
    /**
     * Maps each task key to its current call; it is written from the caller's thread and from
     * OkHttp callback threads, and isRunning is the only method that locks on it.
     */
    public static final ConcurrentHashMap<String, Call> runningCalls = new ConcurrentHashMap<>();
    private static final String RANGE = "RANGE";
    /**
     * Upper bound in bytes for each read from the body, so onProgress fires at most once per 2048
     * bytes.
     */
    private static final int BUFFER_SIZE = 2 * 1024;//2k缓存

    /**
     * Used by the enqueued callback to report results; it simply forwards to finish.
     */
    public static void dispatchResult(final DownloadTask task,final DownloadListener listener,final boolean success,final Throwable ex,final boolean cancelled){
        finish(task,listener,success,ex,cancelled);
    }

    /** 根据task创建相应的Client */
    public static <T> OkHttpClient createClient(DownloadTask<T> task) {
        OkHttpClient client = null;
        // -1 means unset; for example connectTimeout 5000 with readTimeout -1 builds a new client
        // with a 5 s connect timeout and leaves the read timeout at the builder's value.
        if( task.connectTimeout==-1 && task.readTimeout==-1 ){
            //采用默认的
            client = HttpClientFactory.getDefaultClient();
        }else{
            //重新创建一个
            OkHttpClient.Builder builder = HttpClientFactory.newBuilder();
            if(task.connectTimeout!=-1){
                builder.connectTimeout(task.connectTimeout, TimeUnit.MILLISECONDS);
            }
            if(task.readTimeout!=-1){
                builder.readTimeout(task.readTimeout,TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        return client;
    }


    /**
     * True only for a stored call that is not cancelled, so a cancelled call still in the map
     * reads as not running.
     */
    public static boolean isRunning(final String key){
        synchronized (runningCalls){
            Call call = runningCalls.get(key);
            if((null != call) && !call.isCanceled()){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Takes the first byte position from a Content-Range value: "bytes 100-199/200" loses its
     * first five characters, is trimmed to "100-199/200", and the text before '-' gives 100. Empty
     * input, no "bytes", no dash or an unparsable number all give 0.
     */
    public static long getRangeStart(String startString){
        if(TextUtils.isEmpty(startString)){
            return 0;
        }
        String contentStart = startString;
        int paramIndex = contentStart.indexOf("bytes");
        if(paramIndex!=-1){
            //去掉bytes
            contentStart = contentStart.substring(5).trim();
            //找'-'
            int separatorIndex = contentStart.indexOf('-');
            if(separatorIndex!=-1){
                String startNumberString = contentStart.substring(0,separatorIndex);
                try{
                    return Long.parseLong(startNumberString);
                }catch (Exception e){
                    return 0;
                }
            }
        }
        return 0;
    }

    public static ConcurrentHashMap getRunningCalls(){
        return  runningCalls;
    }

    /**
     * Both start methods return null for a task failing this check, without calling the listener.
     */
    public static <T> boolean isValid(final DownloadTask<T> task){
        return null != task && (!TextUtils.isEmpty(task.url)) && (!TextUtils.isEmpty(task.key))&&(null != task.file);
    }

    /**
     * 启动下载
     */
    public static <T> Call startDownload(DownloadTask<T> task, DownloadListener<T> listener) {
        if(!isValid(task)){
            return null;
        }

        OkHttpClient client = createClient(task);
        return startDownloadWithClient(task,client,listener);
    }

    public static <T> Call startDownloadWithClient(final DownloadTask<T> task,final OkHttpClient client ,final DownloadListener<T> listener){
        if(null == client || !isValid(task)){
            return  null;
        }

        //检查是否已经在下载，如果在下载就直接返回
        Call originCall = runningCalls.get(task.key);
        // A live call for the same key is returned as is; the listener passed in this time is not
        // attached to it and gets no callbacks.
        if((null != originCall) && !originCall.isCanceled()){
            return originCall;
        }

        Call call = null;
        String url = task.url;
        //构造请求
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        // Bytes are written to the file FileOps derives from task.file, and the resume offset is
        // measured on that same file.
        final File lastDestFile = FileOps.getDownloadingFile(task.file);
        /** 构造Range条件*/
        long start = 0;
        // With 4096 bytes already on disk the request carries "bytes=4096-"; an empty or absent
        // file sends no Range and downloads from the start.
        if(task.resume){
            start = FileOps.getFileLength(lastDestFile);
            if(start>0){
                builder.addHeader(RANGE,"bytes=" + start + "-");
            }
        }
        Request request = builder.build();
        try{
            call = client.newCall(request);
            //保存erquest
            runningCalls.put(task.key,call);
            final long startPos = start;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Passing the cancel flag lets listeners tell a cancelled call from a network
                    // error.
                    dispatchResult(task,listener,false,e,call.isCanceled());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    boolean success = false;
                    Throwable throwable = null;
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        // May be -1 when the length is unknown; -1 is not adjusted below but still
                        // passes the non-zero check, so the body is written.
                        long totalLength = body.contentLength();
                        long onceWriteStart = 0;
                        long totalWriteLength = totalLength;
                        // Resume holds only if a Range was sent and the server's Content-Range
                        // starts above 0; a server ignoring Range sends no Content-Range, so the
                        // file is rewritten from the start.
                        boolean resume = startPos > 0;
                        if (resume) {
                            onceWriteStart = getRangeStart(response.header("Content-Range"));
                            resume = onceWriteStart > 0;
                        }

                        //开始传输
                        if (null != listener) {
                            // onStart sees the body length before the earlier bytes are added.
                            // Returning false closes and cancels the call without onFinish; the
                            // key stays in the map but isRunning then reports false.
                            if (!listener.onStart(task,  onceWriteStart, totalWriteLength)) {
                                //请求被取消
                                response.close();
                                call.cancel();
                                return;
                            }
                        }

                        //加上之前已经下载的
                        if (resume) {
                            // For example startPos 4096 and a 1000-byte body give a total of 5096;
                            // an empty body turns resume off.
                            if (totalWriteLength == 0) {
                                //实际上内容为0
                                resume = false;
                            } else if (totalWriteLength > 0) {
                                totalWriteLength += startPos;
                            }
                        }

                        // With zero length nothing is written and success stays false, so onFinish
                        // gets false with no throwable.
                        if(totalWriteLength != 0){
                            //有内容输出
                            //写文件
                            long readLength = onceWriteStart;
                            BufferedSink destSink = null;
                            FileOutputStream destOutputStream = null;
                            try{
                                // Appends when resuming, otherwise truncates the file.
                                destOutputStream = new FileOutputStream(lastDestFile,resume);
                                destSink = Okio.buffer(Okio.sink(destOutputStream));
                                BufferedSource source = body.source();
                                //开始读
                                long bytesCount = -1;
                                // Each read moves up to BUFFER_SIZE bytes into the sink's buffer
                                // until the source reports end of stream.
                                while ((bytesCount = source.read(destSink.buffer(),BUFFER_SIZE))!=-1){
                                    readLength += bytesCount;
                                    if(null != listener){
                                        listener.onProgress(task,totalWriteLength,onceWriteStart,readLength);
                                    }
                                }

                                //读完了，写文件
                                destSink.writeAll(source);
                                // Flushing here, before success is set, means a write error lands
                                // in the catch and is reported as a failure.
                                destSink.flush();
                                success = true;
                            }catch (Throwable throwable1){
                                success = false;
                                throwable = throwable1;
                                throwable.printStackTrace();
                            } finally {
                                FileOps.closeQuietly(destSink);
                                FileOps.closeQuietly(destOutputStream);
                            }
                        }
                    }else{
                        // 416 means the requested range could not be served, e.g. the partial file
                        // already covers the whole resource; the partial file is deleted and the
                        // request is rebuilt without Range.
                        if(response.code() == 416 && !call.isCanceled()){
                            //find invalid range
                            // .. so fallback to new downloading
                            lastDestFile.delete();
                            Request.Builder requestBuilder = response.request().newBuilder();
                            requestBuilder.removeHeader(RANGE);
                            Request newRequest = requestBuilder.build();
                            //start new downloading with old listener
                            //如果未被取消
                            if(!call.isCanceled()){
                                response.close();
                                Call newCall = client.newCall(newRequest);
                                // The same callback object handles the retry, so startPos stays as
                                // captured; runningCalls is pointed at the new call so that
                                // isRunning and the duplicate check see it.
                                newCall.enqueue(this);
                                //存放下载tag
                                getRunningCalls().put(task.key,newCall);
                                return;
                            }

                        }else{
                            //下载失败
                            throwable = new Exception(String.valueOf(response.code()) + " : " + response.message());
                        }
                        success = false;
                    }
                    // Reached on success, on failure, and on a cancelled 416; the cancel flag is
                    // read from the call.
                    response.close();
                    dispatchResult(task,listener,success,throwable,call.isCanceled());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // Reached if building or enqueueing the call throws; failure is reported on the
            // calling thread and the key is removed.
            finish(task,listener,false,e,false);
        }

        // The new call, or null if newCall threw.
        return call;
    }

    /**
     * 下载结束，回调onFinish并移除下载记录
     * */
    public static <T> void finish(final DownloadTask<T> task,final DownloadListener<T> callback,final boolean success,
                                   final Throwable ex,final boolean cancelled){
        // onFinish runs before the key is removed, so isRunning can still report true inside
        // onFinish.
        if(null != callback){
            callback.onFinish(task,success,ex,cancelled);
        }
        //remove running call
        getRunningCalls().remove(task.key);
    }


    //Internal Class
    public interface DownloadListener<T>{
        /**
         * Returning false stops the download before any bytes are written.
         */
        boolean onStart(final DownloadTask<T> task,long start,long total);
        /**
         * total is -1 when the server sent no length; transferred is an absolute position that
         * counts from start.
         */
        void onProgress(final DownloadTask<T> task,long total,long start,long transferred);
        void onFinish(final DownloadTask<T> task,boolean success,Throwable ex,boolean cancelled);
    }

    /**
     * Base class whose onStart always lets the download go on; subclasses supply onProgress and
     * onFinish.
     */
    public static abstract class SimpleDownloadListener<T> implements DownloadListener<T>{
        @Override
        public boolean onStart(final DownloadTask<T> task,long start, long total) {
            return true;
        }
    }


    /**
     * Timeouts are in milliseconds; both left at -1 select the shared default client, and resume
     * is on unless cleared.
     */
    public static class DownloadTask<T>{
        public String url;
        public String key;
        public boolean resume = true;
        public long readTimeout = -1;
        public long connectTimeout = -1;
        public File file;
    }
}
