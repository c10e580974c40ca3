/*
 * Runs image downloads as a process-wide singleton on a shared pool of three threads, merging
 * requests for the same URL. load turns the path into a URL; when that fails, it calls back at
 * once with a reporter that holds only the path. Otherwise, while holding lock, it either adds the
 * callback as an observer of a pending task with the same method and URL, or builds an
 * HttpDownloadTask with the context, strategy and reporter. It registers the callback on the new
 * task, records the task in tasks and then submits it outside the lock.
 */
package com.pritevik.emotion.image;

import android.content.Context;
import android.util.Log;

import com.pritevik.emotion.model.ImageItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 
 * 文件下载器。管理所有的下载任务和线程池。
 * 文件下载结果请覆写{@link ResultCallback}方法，并作为参数调用{@link #load}将回调者注册到下载任务中。
 * 单例模式，请通过{@link #getInstance(Context)}获取实例。
 *
 */
public class DownloadManager {
    private static String logTag = "DownLoadMgr";
    private static final int threadCount = 3; // 取最大连接数
    private static DownloadManager instance = null; // 单例类
    /**
     * Created once when the class loads and shared by every instance; after shutdown, execute
     * rejects new work with RejectedExecutionException.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(threadCount);
    private String method = "GET";
    private Context context;
    /**
     * Guards tasks during the check-then-add in load; attachToPending relies on the caller holding
     * it.
     */
    Object lock = new Object(); // 保护tasks列表
    private ArrayList<DownloadThread> tasks = new ArrayList<DownloadThread>();
    DownloadManager(Context context) {
        this.context = context;
    }
    
    private static void execute(Runnable runnable){
        executor.execute(runnable);
    }
    
    /**
     * 获取单例。
     */
    public static synchronized DownloadManager getInstance(Context context) {
        // Only the first call's context is kept; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }
    
    public ArrayList<DownloadThread> getTasks() {
        return tasks;
    }
    
    public boolean isEnabled() {
        return true;
    }
    
    /**
     *  
     * @param resultCallback 下载完成后的回调。
     * @param path 目标的URL地址。
     * @param strategy 下载成功后使用的本地加载策略。
     * @param loadListener 未使用。
     */
    public void load(
            ResultCallback resultCallback,
            String path,
            LocalLoadStrategy strategy,
            LoadListener loadListener) {
        // If the request joins a pending task, this reporter is dropped and the callback receives
        // that task's reporter instead.
        ImageItem reporter = new ImageItem();
        reporter.setPath(path);
        String reqMethod = method;
        URL conUrl = buildUrl(path, null);
        // Nothing sets a bitmap on this reporter, so a LoadResultHandler callback reports an
        // UNKNOWN failure right away on the calling thread.
        if (conUrl == null) {
            resultCallback.onResult(reporter);
        }else{
            DownloadThread downloader;
            synchronized (lock) {
                // there maybe an identical downloader in the thread pool,
                // return true if there is
                boolean attach = attachToPending(reqMethod, conUrl, resultCallback);
                if (attach) {
                    Log.v(logTag, "getFileFromUrl return");
                    return;
                }
                // if no identical downloader in the thread pool,
                // create a new one anyway
                downloader = new HttpDownloadTask(reqMethod, conUrl);
                downloader.setContext(context);
                downloader.setHandler(strategy);
                downloader.setReporter(reporter);
                downloader.addObserver(resultCallback);
                // The task is recorded before the lock is released, so a concurrent load for the
                // same URL finds it and joins it.
                tasks.add(downloader);
            }
            execute(downloader); // 在锁外面启动线程
        }
    }
    
    /**
     * 如果已有相同请求的下载任务，则把回调注册到该任务上。
     * @return 是否已注册到已有的下载任务
     */
    private boolean attachToPending(String reqMethod, URL conUrl, ResultCallback resultCallback) {
        boolean contain = false;
        
        // A null callback never joins a pending task, so load always starts a new download for it.
        if (resultCallback == null) {
            return contain;
        } else {
            try {
                for (int i = 0; i < tasks.size(); ++i) {
                    DownloadThread downloader = tasks.get(i);
                    if (downloader != null) {
                        // Tasks match on request method plus URL, and the break means only the
                        // first match is used.
                        contain = downloader.isSameThread(reqMethod, conUrl);
                        if (contain) {
                            // 再次获取任务，失败时沿用之前取到的任务
                            try {
                                downloader = tasks.get(i);
                            } catch (Exception e) {
                                Log.v(logTag, "containInThreadPool e:" + e);
                            }
                            if (downloader != null) {
                                // The result of addObserver decides the outcome: if the task
                                // refuses the observer, load goes on to create a new task.
                                contain = downloader.addObserver(resultCallback);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while scanning is logged and contain is returned as it stood, so a
                // failure before any match leads to a new task.
                Log.v(logTag, "containInThreadPool e:" + e);
            }
           
        }

        return contain;
    }
    
    /**
     * 根据URL字符串生成URL对象。
     */
    private URL buildUrl(String url1, String url2) {
        URL conUrl = null;
        try {
            // load always passes null for url2, so the URL is the path alone; otherwise the two
            // parts are joined.
            if (url2 == null) {
                conUrl = new URL(url1);
            } else {
                conUrl = new URL(url1 + url2);                
            }
        } catch (MalformedURLException e) {
            // A malformed URL yields null, which load treats as an immediate failed result.
            e.printStackTrace();
        }
        
        return conUrl;
    }
    
    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
