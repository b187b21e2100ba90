/*
 * Loads the ad module's remote settings and exposes them as a string map. The constructor reads a
 * per-package first-run flag from SharedPreferences. init() then, on a background thread, posts a
 * getApp request to each server in URLS until one answers, parses the JSON reply into
 * PubliTransport, and merges its key=value variables into params. It saves the flag and finally
 * calls the activity's onHandle with INIT_PUBLICITAT. params is shared by that thread, the getters
 * and setters, and showVariables. The PubliInterface passed in is cast to Activity and Context, so
 * it must be an Activity.
 */
package com.sybenex.slidingpuzzle.MyPubli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppParams {

    /**
     * Appended to packageName to form the key of the first-run flag, inside a preferences file
     * that is also named after packageName.
     */
    private final String CONFIG_FIRST_TIME = ".firstTime";

    /**
     * Servers tried in this order by init(); "apis" is appended to each one to form the request
     * URL.
     */
    static final String URLS[] = { "https://ads-main.example/publicitat2", "https://ads-backup.example/publicitat2" };

    private AppParams owner = null;
    private PubliInterface activity = null;
    private SharedPreferences settings = null;
    private Gson json = null;
    /**
     * Holds values set by the app (developer, banner_status, selfPromotion), the variables
     * returned by the server and the status entries written by init(); the typed getters cast
     * values to String, so only Strings should be stored.
     */
    private Map params = null;
    private String packageName = null;
    /**
     * Session cookie from the last response, sent back with each later request.
     */
    private String sessionId = null;
    /**
     * Stays true until a reply parses; while true, requests carry firstTime=T.
     */
    private boolean firstTime = true;
    /**
     * Base URL of the server that answered the last init(), or null if none did.
     */
    private String serverUrl = null;
    private String SETTINGS_FIRST_TIME = null;

    public AppParams(PubliInterface mActivity, String packageName) {
        this.packageName = packageName;
        owner = this;
        activity = mActivity;
        SETTINGS_FIRST_TIME = ((Activity) mActivity).getPackageName()+".publi.firstTime";
        // Only @Expose fields are mapped, and PubliTransport marks each of its fields that way.
        json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        params = new HashMap();
        // Reading the flag here, before any init(), decides whether the first request is sent as a
        // first run.
        loadConfig();
    }
    private void loadConfig(){
        SharedPreferences settings = ((Context) activity).getSharedPreferences(packageName, 0);
        // Defaults to true when nothing is saved yet, so a fresh install counts as a first run.
        firstTime = settings.getBoolean(packageName+CONFIG_FIRST_TIME, true);
    }
    private void saveConfig(){
        SharedPreferences.Editor editor = ((Context) activity).getSharedPreferences(packageName, 0).edit();
        editor.putBoolean(packageName+CONFIG_FIRST_TIME, firstTime);
        editor.commit();
    }
    /**
     * Sends the encoded params together with the current sessionId and returns the body read as
     * UTF-8; output stays null whenever the connection or stream step leaves an error in error, so
     * callers check error as well.
     */
    private String getHttpService(String serverUrl, Map params, ErrorEx error){
        HttpURLConnection urlConnection = null;
        String output = null;
        InputStream input = null;
        String setCookie = null;
        urlConnection = HttpUtils.requestUrlConnection(serverUrl, 1, HttpUtils.encodeParams(params), null, sessionId, 5000, error);
        // El servidor fica el sessionId com a 'Set-Cookie'
        setCookie = HttpUtils.getSessionId(urlConnection);
        // A response without a cookie keeps the previous session.
        if (! StringUtils.isEmpty(setCookie))  sessionId = setCookie;
        input = HttpUtils.getInputStream(urlConnection, serverUrl, error);
        if (input != null && error.getError()==null){
            // Obté el resultat del servidor
            output = StreamUtils.inputStreamToString(input, "utf-8", error);
            input = null;
        }
        HttpUtils.disconnect(urlConnection, error);
        return output;
    }
    /**
     * Splits on the platform line separator and takes each line's text before and after '=',
     * trimmed; lines with a blank key are skipped. A later duplicate, or a server key equal to one
     * the app set, overwrites the value. For example "lastVersion=12" followed by "newPackage=a.b"
     * on the next line adds two entries.
     */
    private void addVariables(String variables){
        String lines[] = null;
        if (StringUtils.isNotEmpty(variables)){
            lines = variables.split(System.getProperty("line.separator"));
            if (lines != null && lines.length > 0){
                for(int i = 0; i < lines.length; i++){
                    String key = StringUtils.getParam(lines[i], '=', 0).trim();
                    String value = StringUtils.getParam(lines[i], '=', 1).trim();
                    if (StringUtils.isNotEmpty(key)) params.put(key, value);
                }
            }
        }
    }


    public Map getParams(){ return params; }
    public String getParam(String paramName){
        Object value = (params != null) ? params.get(paramName) : null;
        // Never returns null: a missing key gives "" and a non-String value is stringified.
        return (value==null) ? "" : (value instanceof String)? (String) value : value.toString();
    }
    /**
     * versionCode of the installed host app, or -1 when there is no activity or the package lookup
     * fails.
     */
    public int getAppVersion(){
        int versionCode = -1;
        try {
            if (activity != null){
                String packageName = ((Activity) activity).getPackageName();
                PackageInfo packageInfo = ((Activity) activity).getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) { }
        return versionCode;
    }
    /**
     * A missing or unparsable server value gives the fallback 0.
     */
    public int getUpgradeVersion(){ return (params==null) ? 0 : StringToNumber.intValue((String)params.get("upgradeVersion"), 0); }
    public int getLastVersion(){ return (params==null) ? 0 : StringToNumber.intValue((String)params.get("lastVersion"), 0); }
    public String getNewPackage(){ return (params==null) ? null : ((String)params.get("newPackage")); }
    public String getPubliNetwork(){ return (params==null) ? null : ((String)params.get("publiNetwork")); }
    String getSessionId(){ return sessionId; }
    void setSessionId(String sessionId){ this.sessionId = sessionId; }
    PubliInterface getActivity(){ return activity; }
    public String getServerUrl(){ return serverUrl; }
    public boolean isSelfPromotion(){ return (params==null) ? false : StringToNumber.booleanValue((String)params.get("selfPromotion"), false); }

    public void setDeveloper(String name){ params.put("developer", name); }
    public void setBannerStatus(String filename){ params.put("banner_status", filename); }
    public void setSelfPromotion(String filename){
        // A null or empty filename is stored as "false", so isSelfPromotion parses it as off.
        String val = StringUtils.isEmpty(filename) ? "false" : filename;
        params.put("selfPromotion", val); }

    /**
     * Returns at once; the result arrives through onHandle, called on the new background thread
     * rather than the UI thread.
     */
    public void init() {
        new Thread(new Runnable() {
            public void run() {
                String output = null;
                PubliTransport obj = null;
                ErrorEx error = new ErrorEx();
                ErrorEx jsonError = new ErrorEx();
                int index = 0;
                // This local map shadows the field: it carries only the request fields, while
                // results go to AppParams.this.params.
                Map params = new HashMap();

                AppParams.this.params.put("owner", "Example Developer SL");
                params.put("package", packageName);
                params.put("action", "getApp");
                if (firstTime) params.put("firstTime", "T");

                // TODO: Calcular l'url més adient (segons geolocalització)
                int nServer = 0;
                serverUrl = null;
                // Prova cada servidor una sola vegada fins que un respon
                int tries = 0;
                index = 0;
                // Each URL is tried at most once, stopping at the first without an error. With two
                // URLs, if the first fails and the second answers, "server 1"=offline, "server
                // 2"=connected and serverUrl keeps the second base.
                while (tries < URLS.length && nServer == 0){
                    serverUrl = URLS[index];
                    String url = FileUtils.concatFolder(serverUrl, "apis");
                    output = getHttpService(url, params, error);
                    if (error.getError() != null){
                        AppParams.this.params.put("server " + (index+1), "offline");
                        // Cleared so the next server's attempt starts without the previous error.
                        error.clearErrors();
                        serverUrl = null;
                    }else {
                        AppParams.this.params.put("server " + (index+1), "connected");
                        nServer = 1;
                    }
                    tries ++;
                    index ++;
                    if (index >= URLS.length) index = 0;
                }

                // A null or empty body gives status Error (#FFF2); a body that fails to parse
                // gives Error (#FFF1).
                if (output != null && output.length()>0){
                    // Converteix el contingut json a un objecte PubliTransport
                    try{ obj = json.fromJson(output, PubliTransport.class);
                    }catch (com.google.gson.JsonSyntaxException ex){ jsonError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: "+ex.getMessage()); obj = null;
                    }catch (com.google.gson.JsonIOException ex){ jsonError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: "+ex.getMessage()); obj = null;
                    }catch (IllegalArgumentException ex){ jsonError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: "+ex.getMessage()); obj = null;
                    }catch (Exception ex){ jsonError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: "+ex.getMessage()); obj = null; }
                    // Only a parsed reply clears firstTime and saves it, so failed runs keep
                    // asking as a first run.
                    if (obj != null){
                        firstTime = false;
                        AppParams.this.params.put("status", "ok");
                        // The variables may be null; addVariables ignores an empty value.
                        addVariables(obj.getVariables());
                        saveConfig();
                    }else { AppParams.this.params.put("status", "Error (#FFF1)");
                    }
                }else {
                    AppParams.this.params.put("status", "Error (#FFF2)");
                }

                // Notifica a l'activity que la inicialització ha acabat
                if (activity != null){
                    AppParams.this.params.put("status:", "complited");
                    AppParams.this.activity.onHandle(owner, "INIT_PUBLICITAT", null);
                }
            }
        }).start();
    }

    /**
     * Each entry is written as "key = value" on its own line, in HashMap iteration order.
     */
    public String getParamsAsString(){
        StringBuilder content = new StringBuilder();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry pairs = (Map.Entry)it.next();
            content.append(pairs.getKey() + " = " + pairs.getValue()+"\n");
        }
        return content.toString();
    }
    public void showVariables(){
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);

        builder.setTitle("Variables");
        builder.setMessage(getParamsAsString());

        builder.setCancelable(true);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
