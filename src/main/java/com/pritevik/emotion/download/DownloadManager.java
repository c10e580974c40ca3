/*
 * Builds HTTP requests against a service host and runs each one as a background task on a shared
 * cached thread pool, reporting outcomes to ResultListener callbacks. Every request method follows
 * the same path: encode the query parameters, append them to a base path that already ends in "?",
 * and turn that into a URL. Then, holding lock, it either attaches the listener to a listed task
 * with the same method and URL or creates and lists a new task. A new task is then given a
 * context, status, listener, parser, writer and optional Message before it is executed. The tasks
 * list, the single instance and the pool are shared by all callers.
 */
package com.pritevik.emotion.download;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.parse.CardListParser;
import com.pritevik.emotion.parse.EmotionResourceParser;
import com.pritevik.emotion.parse.NullParser;
import com.pritevik.emotion.parse.RankJsonParser;
import com.pritevik.emotion.store.EmotionResourceWriter;
import com.pritevik.emotion.store.ExpressionIdUpdater;
import com.pritevik.emotion.store.LightResourceWriter;
import com.pritevik.emotion.store.RankWriter;
import com.pritevik.emotion.store.ResourceTask;
import com.pritevik.emotion.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Obtained through getInstance; the constructor is package-private, so code outside this package
 * shares one instance holding the Context from the first call.
 */
public class DownloadManager {

    private static final String TEST_HOST = "http://test.service.example";
    private static final String HOST = "http://service.example";
    
    private static final String TYPE_CARD = "1"; 
    private static final String TYPE_PREVIEW = "2";
    private static final String TYPE_DEFAULT = TYPE_CARD;
    
    private static final String PARAM_TYPE = "t";
    
    /**
     * Shared by every instance and by any code reading the public field; a cached pool reuses idle
     * threads and creates new ones on demand, so one request never waits in a queue behind
     * another.
     */
    public static ExecutorService threadPool = Executors.newCachedThreadPool();

    private String getMethod = "GET";
    private String postMethod = "POST";
    private static DownloadManager instance = null;
    private static String TAG = "GNDownLoadMgr";    
    /**
     * Guards the check-then-add on tasks, so two threads asking for the same method and URL cannot
     * both create a task.
     */
    Object lock = new Object();
    
    /**
     * Scanned by containInThreadPool for duplicates; this class only ever adds to it, always while
     * holding lock.
     */
    private ArrayList<DownloadThread> tasks = new ArrayList<DownloadThread>();
    
    private Context context;

    /**
     * Both branches of the static block below overwrite this at class load, so requests never use
     * this initial value.
     */
    private static String baseUrl = "http://legacy.service.example";

    /**
     * Each path ends with "?" because buildUrl appends the encoded query directly after it, e.g.
     * RANK_PATH plus "v=12&ts=0" gives "/wpp/rank.do?v=12&ts=0".
     */
    private static final String RANK_PATH = "/wpp/rank.do?";
    private static final String RES_PATH = "/wpp/res.do?";

    private static final String QCARD_PATH = "/wpp/qcard.do?";
    private static final String CE_PATH = "/wpp/ce.do?";
    
    private static final String CHECK_PATH = "/wpp/check.do?";
    private static final String FEEDBACK_PATH = "/wpp/fb.do?";
    
    static {
        // Runs once when the class loads, so the host is fixed for the life of the process
        // whatever test mode reports later.
        if (StorageUtils.isTestMode()) {
            baseUrl = TEST_HOST;
        } else {
            baseUrl = HOST;
        }
    }

    private static final String PARAM_VERSION = "v";
    private static final String PARAM_RANK_TIME = "rt";
    private static final String PARAM_TIMESTAMP = "ts";
    private static final String PARAM_WIDTH = "w";
    private static final String PARAM_HEIGHT = "h";
    private static final String PARAM_CLIENT_TS = "cts";
    private static final String PARAM_CLIENT_RT = "crt";
    
    private static final String PARAM_RELEASE = "r";

    /**
     * Same key as PARAM_TYPE; getQCardList and getResList use this constant, checkVersion uses the
     * other one.
     */
    private static final String PARAM_TYPE_KEY = "t";

    /**
     * Outcome handed to ResultListener.onResult; its fields are public and set directly by whoever
     * builds it, so the accessors and constructors are conveniences only.
     */
    public static class Result {
        public static final int STATUS_UNKNOWN = 0;
        public static final int STATUS_LOADING = 1;
        public static final int STATUS_LOCAL = 2;
        public static final int STATUS_DONE = 3;
        
        public static final byte FLAG_MAX = 127;
        public static final byte FLAG_ALT = 126;
        
        public static final int STATE_BASE = 10;        
        public static final int STATE_BEGIN = STATE_BASE + 1;
        public static final int STATE_RUNNING = STATE_BEGIN + 1;
        public static final int STATE_END = STATE_RUNNING + 1;
        
        /**
         * Url of the result.
         */
        public String url = null;
        
        /**
         * Flag of the success.
         */
        public boolean success = false;
        
        /**
         * Custom data of the result object.
         */
        public Object data = null;
        
        /**
         * result code. not http code.
         */
        public int resultCode = 0;
        
        /**
         * http code.
         */
        public int httpCode = 200;
        
        public byte flag = 0;
        
        public String message = null;
        
        /**
         * FileDownloadTask.copyStream writes the percentage downloaded so far here before each
         * observer notification.
         */
        public int progress = 0;
        
        /**
         * Only the five-argument constructor sets this; every other constructor leaves it at 0.
         */
        public int type;

        /**
         * Constructor.
         */
        public Result() {}
        
        /**
         * Get the http code.
         * @return the http code.
         */
        public int getHttpCode() {
            return httpCode;
        }

        /**
         * Set the http code
         * @param code the http code.
         */
        public void setHttpCode(int code) {
            this.httpCode = code;
        }
        
        public Result(int type, String url, boolean success, Object data, int code) {
            this.type = type;
            this.url = url;
            this.success = success;
            this.data = data;
            this.httpCode = code;
        }
        
        /**
         * Unlike the no-argument constructor, which keeps httpCode at 200, this overwrites it with
         * the given code.
         */
        public Result(String url, boolean success, Object data, int code) {
            this.url = url;
            this.success = success;
            this.data = data;
            this.httpCode = code;
        }
        
        /**
         * Constructor.
         * @param url the url
         * @param success the success flag.
         * @param data custom data.
         */
        public Result(String url, boolean success, Object data) {
            // Passes 0 as the http code, so a Result built this way reports httpCode 0 rather than
            // the default 200.
            this(url, success, data, 0);
        }
    }

    /**
     * Every call in this class passes a Result, typed here as Object, so listeners cast it.
     */
    public interface ResultListener {
        public void onResult(Object result);
    }

    /**
     * Constructor.
     * @param context Application context
     */
    DownloadManager(Context context) {
        this.context = context;
    }
    
    public boolean isEnabled() {
        return true;
    }

    private static void execute(Runnable r) {
        threadPool.execute(r);
    }
    
    /**
     * Get instance.
     * @param context Application context.
     * @return DownloadManager object
     */
    public static synchronized DownloadManager getInstance(Context context) {
        // Only the first call's context is kept; later calls with another Context get the same
        // instance and their argument is ignored.
        if (instance == null) {
            instance = new DownloadManager(context);        
        }
        return instance;
    }
    
   /*
    * get tasks
    */

    public ArrayList<DownloadThread> getTasks() {
        // Returns the live list that the request methods change under lock, not a copy.
        return tasks;
    }
    public void getDefaultResourceList(ResultListener l, Message msg, int versionCode, long lastModified, int width, int height, int state) {
        // TYPE_DEFAULT is TYPE_CARD ("1") and is passed as moodTypes, so the res request carries
        // cts=1 alongside t=1.
        getResList(l, msg, versionCode, lastModified, width, height, state, TYPE_DEFAULT);
    }
    /**
     * 请求qcard接口
     *
     * @param l
     * @param msg
     * @param versionCode 版本号
     * @param lastModified 上次请求时间戳
     * @param width 宽度
     * @param height 高度
     * @param state 任务状态
     */

    public void getQCardList(ResultListener l, Message msg, int versionCode, long lastModified,
                             int width, int height, int state) {
        Log.d(TAG, "getResourceList start");
        String method = getMethod;
        // For versionCode 12, lastModified 0 and 720x1280, the query is
        // "v=12&ts=0&w=720&h=1280&t=1", joined in list order and appended after "qcard.do?".
        String url = baseUrl + QCARD_PATH;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_VERSION, String.valueOf(versionCode)));
        params.add(new BasicNameValuePair(PARAM_TIMESTAMP, String.valueOf(lastModified)));
        params.add(new BasicNameValuePair(PARAM_WIDTH, String.valueOf(width)));
        params.add(new BasicNameValuePair(PARAM_HEIGHT, String.valueOf(height)));
        params.add(new BasicNameValuePair(PARAM_TYPE_KEY, TYPE_CARD));

        String query = URLEncodedUtils.format(params, "utf-8");
        URL tmpURL = buildUrl(url, query);

        // buildUrl returns null for a malformed URL; the listener then gets a failed Result with
        // http code 2 and no task is created.
        if (tmpURL == null) {
            notifyError(l);
        } else {
            DownloadThread thread = null;
            Log.d(TAG, "getResourceList tmpURL=" + tmpURL.toString());
            synchronized (lock) {
                // With a non-null listener and a listed task of the same method and URL, the
                // listener is attached to that task and nothing new starts; with a null listener
                // the check is skipped and a new task is always created.
                if (containInThreadPool(l, method, tmpURL)) {
                    Log.d(TAG, "getResourceList containInThreadPool true");
                    return;
                } else {
                    thread = new RequestTask(method, tmpURL);
                    // Listed before it is configured, so the duplicate check can find it;
                    // configuration and execute then happen outside lock.
                    tasks.add(thread);
                }
            }
            thread.setContext(context);
            thread.setStatus(state);
            thread.addObserver(l);
            // Qcard responses go to an EmotionResourceParser and a LightResourceWriter attached to
            // the context; getResList uses the same parser but an EmotionResourceWriter.
            thread.setParser(new EmotionResourceParser());
            ResourceTask resTask = new LightResourceWriter();
            resTask.attachContext(context);
            thread.setWriter(resTask);
            thread.setMessage(msg);
            // The request runs on a pool thread; this method returns without waiting for any
            // result.
            execute(thread);
            Log.d(TAG, "getResourceList end");
        }
    }

    /**
     * 请求ce接口
     *
     * @param l
     * @param msg
     * @param versionCode 版本号
     * @param lastModified 上次请求时间戳
     * @param state 任务状态
     */

    public void getCeList(ResultListener l, Message msg, int versionCode, long lastModified,
                             int state) {
        Log.d(TAG, "getResourceList start");
        String method = getMethod;
        // Only version and timestamp are sent, e.g. "v=12&ts=0"; the task pairs a CardListParser
        // with an ExpressionIdUpdater writer.
        String url = baseUrl + CE_PATH;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_VERSION, String.valueOf(versionCode)));
        params.add(new BasicNameValuePair(PARAM_TIMESTAMP, String.valueOf(lastModified)));
        String query = URLEncodedUtils.format(params, "utf-8");
        URL tmpURL = buildUrl(url, query);

        if (tmpURL == null) {
            notifyError(l);
        } else {
            DownloadThread thread = null;
            Log.d(TAG, "getResourceList tmpURL=" + tmpURL.toString());
            synchronized (lock) {
                if (containInThreadPool(l, method, tmpURL)) {
                    Log.d(TAG, "getResourceList containInThreadPool true");
                    return;
                } else {
                    thread = new RequestTask(method, tmpURL);
                    tasks.add(thread);
                }
            }
            thread.setContext(context);
            thread.setStatus(state);
            thread.addObserver(l);
            thread.setParser(new CardListParser());
            ResourceTask resTask = new ExpressionIdUpdater();
            resTask.attachContext(context);
            thread.setWriter(resTask);
            thread.setMessage(msg);
            execute(thread);
            Log.d(TAG, "getResourceList end");
        }
    }

    /**
     * 请求资源接口
     *
     * @param l
     * @param msg
     * @param versionCode 版本号
     * @param lastModified 上次请求时间戳
     * @param width 宽度
     * @param height 高度
     * @param state 任务状态
     * @param moodTypes cts 参数
     */

    public void getResList(ResultListener l, Message msg, int versionCode, long lastModified,
                            int width, int height, int state, String moodTypes) {
        Log.d(TAG, "getResourceList start");
        String method = getMethod;
        String url = baseUrl + RES_PATH;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_VERSION, String.valueOf(versionCode)));
        params.add(new BasicNameValuePair(PARAM_TIMESTAMP, String.valueOf(lastModified)));
        params.add(new BasicNameValuePair(PARAM_WIDTH, String.valueOf(width)));
        params.add(new BasicNameValuePair(PARAM_HEIGHT, String.valueOf(height)));
        params.add(new BasicNameValuePair(PARAM_TYPE_KEY, TYPE_CARD));
        // moodTypes is sent unchanged as cts, while t is always TYPE_CARD whatever moodTypes
        // holds.
        params.add(new BasicNameValuePair(PARAM_CLIENT_TS, moodTypes));

        String query = URLEncodedUtils.format(params, "utf-8");
        URL tmpURL = buildUrl(url, query);

        if (tmpURL == null) {
            notifyError(l);
        } else {
            DownloadThread thread = null;
            Log.d(TAG, "getResourceList tmpURL=" + tmpURL.toString());
            synchronized (lock) {
                if (containInThreadPool(l, method, tmpURL)) {
                    Log.d(TAG, "getResourceList containInThreadPool true");
                    return;
                } else {
                    thread = new RequestTask(method, tmpURL);
                    tasks.add(thread);
                }
            }
            thread.setContext(context);
            thread.setStatus(state);
            thread.addObserver(l);
            thread.setParser(new EmotionResourceParser());
            ResourceTask resTask = new EmotionResourceWriter();
            resTask.attachContext(context);
            thread.setWriter(resTask);
            thread.setMessage(msg);
            execute(thread);
            Log.d(TAG, "getResourceList end");
        }
    }
    public void getRankList(ResultListener l, int versionCode, long lastModified, long rankTime,
                            int state, String moodTypes) {
        Log.d(TAG, "getRankList start");
        String method = getMethod;
        String url = baseUrl + RANK_PATH;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_VERSION, String.valueOf(versionCode)));
        params.add(new BasicNameValuePair(PARAM_TIMESTAMP, String.valueOf(lastModified)));
        // rankTime goes out as rt and moodTypes as cts, e.g. "v=12&ts=0&rt=0&cts=1".
        params.add(new BasicNameValuePair(PARAM_RANK_TIME, String.valueOf(rankTime)));
        params.add(new BasicNameValuePair(PARAM_CLIENT_TS, moodTypes));

        String query = URLEncodedUtils.format(params, "utf-8");
        URL tmpURL = buildUrl(url, query);

        if (tmpURL == null) {
            notifyError(l);
        } else {
            Log.d(TAG, "getHotList tmpURL=" + tmpURL.toString());
            DownloadThread thread = null;
            synchronized (lock) {
                if (containInThreadPool(l, method, tmpURL)) {
                    Log.d(TAG, "getRankList containInThreadPool true");
                    return;
                } else {
                    thread = new RequestTask(method, tmpURL);
                    tasks.add(thread);
                }
            }
            thread.setContext(context);
            thread.setStatus(state); 
            thread.addObserver(l);
            thread.setParser(new RankJsonParser());

            // Unlike the other list requests, no Message is attached, so only the listener hears
            // the outcome.
            ResourceTask resTask = new RankWriter();
            resTask.attachContext(context);
            thread.setWriter(resTask);
            execute(thread);
            Log.d(TAG, "getRankList end");
        }
    }

    public void submitFeedback(ResultListener l, String versionCode, JSONObject json) {
        Log.d(TAG, "getFeedback start");
        String method = postMethod;
        String url = baseUrl + FEEDBACK_PATH;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // versionCode is already a String and is sent as v unchanged; it stays in the URL query
        // even though this is a POST.
        params.add(new BasicNameValuePair(PARAM_VERSION, versionCode));

        String query = URLEncodedUtils.format(params, "utf-8");
        URL tmpURL = buildUrl(url, query);

        if (tmpURL == null) {
            notifyError(l);
        } else {
            DownloadThread thread = null;
            Log.d(TAG, "getFeedback tmpURL=" + tmpURL.toString());
            synchronized (lock) {
                if (containInThreadPool(l, method, tmpURL)) {
                    Log.d(TAG, "getFeedback containInThreadPool true");
                    return;
                } else {
                    thread = new RequestTask(method, tmpURL);
                    tasks.add(thread);
                }
            }
            // The JSON text becomes the request body and is set before the task is executed.
            thread.setRequestBody(json.toString());
            Log.v(TAG, "context:" + json.toString());
            thread.setContext(context);
            thread.addObserver(l);
            // Parser and writer are both null and no status is set, unlike the list requests.
            thread.setParser(null);
            thread.setWriter(null);
            execute(thread);
            Log.d(TAG, "getFeedback end");
        }
    }

    public void checkVersion(ResultListener l, int versionCode, String releaseName) {
        Log.d(TAG, "checkVersion start");
        String method = getMethod;
        String url = baseUrl + CHECK_PATH;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_VERSION, String.valueOf(versionCode)));
        // PARAM_TYPE is also "t", so this sends t=1 like the other requests; releaseName goes out
        // as r.
        params.add(new BasicNameValuePair(PARAM_TYPE, TYPE_DEFAULT));
        params.add(new BasicNameValuePair(PARAM_RELEASE, releaseName)); 

        String query = URLEncodedUtils.format(params, "utf-8");
        URL tmpURL = buildUrl(url, query);

        if (tmpURL == null) {
            notifyError(l);
        } else {
            DownloadThread thread = null;
            Log.d(TAG, "checkVersion tmpURL=" + tmpURL.toString());
            synchronized (lock) {
                if (containInThreadPool(l, method, tmpURL)) {
                    Log.d(TAG, "checkVersion containInThreadPool true");
                    return;
                } else {
                    thread = new RequestTask(method, tmpURL);
                    tasks.add(thread);
                }
            }
            thread.setContext(context);
            thread.addObserver(l);
            // A NullParser and a null writer; neither a status nor a Message is set.
            thread.setParser(new NullParser());

            thread.setWriter(null);
            execute(thread);
            Log.d(TAG, "checkVersion end");
        }
    }
    public void fetchUrl(ResultListener l, String url) {
        // A null save path reaches FileDownloadTask, which then asks
        // DownloadUtils.createTempFileForUrl for the file.
        fetchUrl(l, url, null);
    }

    public void fetchUrl(ResultListener l, String url, String savePath) {
        String method = getMethod;
        // The URL is used exactly as given with no query appended, so any query must already be
        // part of url.
        URL fileUrl = buildUrl(url, null);
        if (fileUrl == null) {
            notifyError(l);
        } else {
            DownloadThread thread = null;
            synchronized (lock) {
                // When an existing task matches, this call's savePath is not used; the listener
                // joins that task as it was first set up.
                if (containInThreadPool(l, method, fileUrl)) {
                    return;
                } else {
                    thread = new FileDownloadTask(method, fileUrl, savePath);
                    tasks.add(thread);
                }
            }
            thread.addObserver(l);
            execute(thread);
        }
    }

    /**
     * Same as fetchUrl with a save path, plus a Message that FileDownloadTask fills with an
     * ImageItem and sends when it finishes.
     */
    public void fetchUrlWithMessage(ResultListener l, Message msg, String url, String savePath) {
        String method = getMethod;
        URL fileUrl = buildUrl(url, null);
        if (fileUrl == null) {
        	notifyError(l);
        } else {
        	DownloadThread thread = null;
        	synchronized (lock) {
        		if (containInThreadPool(l, method, fileUrl)) {
                    return;
                } else {
                    thread = new FileDownloadTask(method, fileUrl, savePath);
                    tasks.add(thread);
                }
        	}
        	thread.addObserver(l);     
        	thread.setMessage(msg);
        	execute(thread);
        }
    }

    public void fetchUrlAndSend(ResultListener l, String url, Message msg, String savePath) {
        String method = getMethod;
        URL fileUrl = buildUrl(url, null);
        // A malformed URL is reported to both the listener and the Message; the message goes out
        // with obj null, so its handler can tell failure apart from an ImageItem.
        if (fileUrl == null) {
        	notifyError(l);
        	msg.obj = null;
        	msg.sendToTarget(); //notify error
        } else {
        	DownloadThread thread = null;
        	synchronized (lock) {
        		// When a matching task exists, msg is neither attached nor sent by this call.
        		if (containInThreadPool(l, method, fileUrl)) {
                    return;
                } else {
                    thread = new FileDownloadTask(method, fileUrl, savePath);
                    // The message is attached while lock is held and before the task is listed,
                    // whereas fetchUrlWithMessage attaches it after releasing lock.
                    thread.setMessage(msg);
                    tasks.add(thread);
                }
        	}
        	thread.addObserver(l);     
        	execute(thread);
        }
    }

    public void loadFile(ResultListener l, String url) {
        loadFile(l, url, null);
    }

    /**
     * A cached file is reported at once on the calling thread; otherwise a new cache file is
     * created and a download into it is started, reported later from the pool.
     */
    public void loadFile(ResultListener l, String url, String targetPath) {
        if (url == null) {
			// A null url fails through the singleton with http code 2, without consulting the
			// cache.
			getInstance(context).notifyError(l);
		} else {
			File file = DownloadUtils.findCachedFileByUrl(url, targetPath);
			if (file == null) {
				File cacheFile = DownloadUtils.createFileForUrl(url, targetPath);
				if (cacheFile == null) {
					// When no cache file can be created, the listener gets a failed Result with
					// resultCode 3 and the url as data, and no download starts.
					Result result = new Result(null, false, url);
					result.resultCode = 3;
					if (l != null) {
						l.onResult(result);
					}
				} else {
					Log.d(TAG, "downLoadFileData file=" + cacheFile.toString());
					// The new cache file's path becomes the save path handed to FileDownloadTask.
					getInstance(context).fetchUrl(l, url, cacheFile.toString());				
				}
			} else {
				// A cache hit carries success true, the File as data, a null url and httpCode 0
				// from the three-argument constructor.
				Result result = new Result(null, true, file);
				if (l != null) {
					l.onResult(result);
				}
			}
        }
   }
    /**
     * Callers must hold lock, as all of them do, since this reads tasks. It stops at the first
     * task whose isSameThread matches and returns whatever addObserver returns, so a false there
     * lets the caller create a new task; with a null listener it always returns false.
     */
    private boolean containInThreadPool(ResultListener l, String method, URL url) {
        boolean exist = false;
        if (l != null) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadThread thread = tasks.get(i);
                if (thread != null) {
                    exist = thread.isSameThread(method, url);
                    if (exist) {
                        try {
                            thread = tasks.get(i);
                        } catch (Exception e) {
                            Log.v(TAG, "containInThreadPool e:" + e);
                        }
                        if (thread != null) {
                            exist = thread.addObserver(l);
                        }                        
                        return exist;
                    }
                }
            }
        }
        return exist;
    }

    /**
     * A null params uses path as the whole URL; otherwise the two are joined with no separator,
     * which is why the paths end in "?". A MalformedURLException is printed and null returned,
     * which every caller turns into a failure.
     */
    private URL buildUrl(String path, String params) {
        URL targetURL = null;
        try {
        	if (params == null) {
        		targetURL = new URL(path);        		
        	} else {
        		targetURL = new URL(path + params);        		
        	}
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return targetURL;
    }
    
    /**
     * The failure Result has null url and data, success false and httpCode 2; a null listener
     * hears nothing.
     */
    public void notifyError(ResultListener l) {
        if (l != null) {
            l.onResult(new Result(null, false, null, 2));
        }
    }
    
}
