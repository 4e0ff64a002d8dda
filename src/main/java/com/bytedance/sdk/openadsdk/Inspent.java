/*
 * Gathers metadata about ads from ad-request JSON and attaches it to reporting events. emdance
 * scans the request's JSON text for a position id, button text, source and request id, and maps
 * the button text to a numeric interaction type. It then appends one HeadlineAdInfo per distinct
 * request id to the static list htAdInfos. setAdStyle fills adStyleMap, which emdance reads
 * through getAdStyle, so a style must be registered for a position id before its request is
 * parsed, or the entry's ad type is null. tjEvent and tjShowEvent later find the entry whose
 * request id matches the ADParam's "request_id" extra and report its fields together with an eCPM.
 */
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

import com.ad.headline.HeadlineAdInfo;
import com.ad.headline.PluginDexLoader;
import com.libAD.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.X2DataReportUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.MmChnlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Inspent {
    /**
     * Static list of parsed ads, at most one per request id. emdance appends to it, and
     * tjShowEvent trims it once it holds more than 500 entries.
     */
    private static List<HeadlineAdInfo> htAdInfos = new ArrayList<>();
    /**
     * Position id to ad style; written by setAdStyle and read by getAdStyle.
     */
    static HashMap<String,String> adStyleMap = new HashMap<>();

    public static void emdance(JSONObject requestParams,String g){
        PluginDexLoader.logLongMessage("SHLog","传过来"+requestParams.toString()+"——g = "+g);
        JSONObject appManage = requestParams.optJSONObject("app_manage");
        String appName = appManage.optString("app_name");
        String pkgName = appManage.optString("package_name");
        String posId  = "";
        // First tries the last "rit=" query parameter and takes the text up to the next "&"; for
        // example, "...rit=12345&x=1" yields "12345". Without that parameter, it falls back to an
        // escaped JSON key.
        int indexOfLabel = requestParams.toString().lastIndexOf("rit=");
        if (indexOfLabel != -1){
            String substring = requestParams.toString().substring(indexOfLabel + "rit=".length());
            try {
                // If no "&" follows, indexOf gives -1 and substring throws; the catch only logs,
                // so posId stays empty.
                posId = substring.substring(0,substring.indexOf("&"));
                PluginDexLoader.logLongMessage("SHLog","rit3 =" + posId);

            }catch (Throwable t){
                PluginDexLoader.logLongMessage(HeadlineAdapter.TAG,"posId error"+substring);
            }
        }else{
            // The fallback matches the escaped key `"rit\`, which is five characters long.
            // Skipping seven also passes `":`, and exactly the next nine characters are taken as
            // the position id.
            int indexOfLabel2 = requestParams.toString().indexOf("\"rit\\");
            if (indexOfLabel2 != -1){
                String substring = requestParams.toString().substring(indexOfLabel2 + 7);
                try {
                    PluginDexLoader.logLongMessage("SHLog","ritsy =" + substring);
                    posId = substring.substring(0,9);
                    PluginDexLoader.logLongMessage("SHLog","ritsy =" + posId);

                }catch (Throwable t){
                    PluginDexLoader.logLongMessage(HeadlineAdapter.TAG,"posId error"+substring);
                }
            }


        }
         // The adType value is only located and logged; it is never stored.
         indexOfLabel = requestParams.toString().indexOf("\"adType\\");
        if (indexOfLabel != -1){
            // The offset of 12 is the eight-character label `"adType\` plus the four characters
            // `":\"`.
            String substring = requestParams.toString().substring(indexOfLabel + 12);
            PluginDexLoader.logLongMessage("SHLog","adType2 =" + substring.substring(0,substring.indexOf("\\")));

        }
        String button_text  = null;
         // Each offset is the key length plus two for `:"`: 13+2 here, 8+2 for source and 12+2 for
         // request_id. This relies on JSONObject.toString emitting no spaces after colons, and
         // each value is read up to its next quote.
         indexOfLabel = requestParams.toString().indexOf("\"button_text\"");
        if (indexOfLabel != -1){
            String substring = requestParams.toString().substring(indexOfLabel + 15);
            button_text = substring.substring(0,substring.indexOf("\""));
            PluginDexLoader.logLongMessage("SHLog","button_text3 =" +  button_text);
        }
        String source = "";
         indexOfLabel = requestParams.toString().indexOf("\"source\"");
        // The source text is read only when app_name is empty; otherwise the title stays "".
        if (indexOfLabel != -1 && TextUtils.isEmpty(appName)){
            String substring = requestParams.toString().substring(indexOfLabel + 10);
             source = substring.substring(0,substring.indexOf("\""));
            PluginDexLoader.logLongMessage("SHLog","title =" +  source);
        }
        String requestId = "";
         indexOfLabel = requestParams.toString().indexOf("\"request_id\"");
        if (indexOfLabel != -1){
            String substring = requestParams.toString().substring(indexOfLabel + 14);
            requestId = substring.substring(0,substring.indexOf("\""));
            PluginDexLoader.logLongMessage("SHLog","request_id1 =" +requestId);
        }

        // Four known labels map to 6, 2 (two labels share it), 7 and 1. Any other non-empty label
        // leaves 0, and missing button text gives 8.
        int actionType = 0;


        if (!TextUtils.isEmpty(button_text)){
            if (button_text.equals("微信试玩")){
                actionType = 6;
            }else if (button_text.equals("下载打开") || button_text.equals("立即下载")){
                actionType = 2;
            }else if (button_text.equals("立即查看")){
                actionType = 7;
            }else if (button_text.equals("查看详情")){
                actionType = 1;
            }
        }else{
            actionType = 8;
        }
        HeadlineAdInfo adInfo;
        HashMap<String,Object>  map = new HashMap<>();
        map.put("pkgName",pkgName);
        map.put("title",source);
        map.put("appName",appName);
        map.put("adType",getAdStyle(posId));
        map.put("interactionType",actionType);
        map.put("posId",posId);
        map.put("requst_id",requestId);
        // Entries are stored only when a request id was found. A request id already in the list is
        // ignored, so the first parse of a request wins.
        if (!TextUtils.isEmpty(requestId)){
            //插入
            if (htAdInfos.size() == 0){
                 adInfo = new HeadlineAdInfo();
                adInfo.setPkgName(pkgName);
                adInfo.setTitle(source);
                adInfo.setAppName(appName);
                adInfo.setAdType(getAdStyle(posId));
                adInfo.setInteractionType(actionType +"");
                adInfo.setPosId(posId);
                adInfo.setRequestId(requestId);
                htAdInfos.add(adInfo);
            }else{
                boolean isRepeat = false;
                // The scan covers the whole list; any match marks the entry as a duplicate.
                for (int i = 0;i < htAdInfos.size() ;i++){
                    HeadlineAdInfo headlineAdInfo = htAdInfos.get(i);
                    if (headlineAdInfo.getRequestId().equals(requestId)){
                        isRepeat = true;
                    }
                }
                if (!isRepeat){
                    adInfo = new HeadlineAdInfo();
                    adInfo.setPkgName(pkgName);
                    adInfo.setTitle(source);
                    adInfo.setAppName(appName);
                    adInfo.setAdType(getAdStyle(posId));
                    adInfo.setInteractionType(actionType +"");
                    adInfo.setPosId(posId);
                    adInfo.setRequestId(requestId);
                    htAdInfos.add(adInfo);

                }
            }
        }else{
            LogUtil.i(HeadlineAdapter.TAG,"request_id is null");

        }

    }

    /**
     * Returns null for a position id never registered through setAdStyle; the lines before the
     * return only log.
     */
    private static String getAdStyle(String posId) {
        LogUtil.i("SHLog","adStyleMap ="+adStyleMap.size());
        LogUtil.i("SHLog","adStyleMap ="+ posId);
        LogUtil.i("SHLog","adStyleMap ="+ adStyleMap);
        LogUtil.i("SHLog","adStyleMap ="+ adStyleMap.containsKey(posId));
        return adStyleMap.get(posId);
    }


    /**
     * Reads the "customer" channel value as JSON. Reporting is on only when its a_info_flag is the
     * integer 1; a missing value, a missing key, any other number or unparseable JSON all give
     * false.
     */
    private static boolean isReportData(){
        String customer = MmChnlManager.getValueForKey("customer");
        if (!TextUtils.isEmpty(customer)){
            try {
                JSONObject jsonObject = new JSONObject(customer);
                if (jsonObject.has("a_info_flag")){
                    int a_info_flag = jsonObject.getInt("a_info_flag");
                    LogUtil.d(HeadlineAdapter.TAG,"x2 上报开关 ："+ a_info_flag);
                    if (a_info_flag == 1){
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            LogUtil.d(HeadlineAdapter.TAG,"x2 上报开关没有配置");
        }
        return false;
    }

    public static void setAdStyle(String posId, String style) {
        LogUtil.i("SHLog","setAdStyle  ="+ posId);
        adStyleMap.put(posId,style);
    }

    /**
     * Entries are walked in list order. The entry whose request id matches the ADParam's extra
     * fills map with its fields plus the given ecpm. Because map is empty until that match, the
     * event is sent, and the loop stops, at the first match where reporting is enabled and the
     * analytics service exists.
     */
    public static void tjEvent(ADParam adParam, String ecpm) {
        HashMap<String,String>  map = new HashMap<>();

        try{
            for(int i = 0 ;i <  htAdInfos.size() ; i++){
                HeadlineAdInfo headlineAdInfo = htAdInfos.get(i);
                  if (headlineAdInfo != null){
                      if (adParam.getExtraMap() != null && adParam.getExtraMap().get("request_id") != null){
                          if (((String)adParam.getExtraMap().get("request_id")).equals(headlineAdInfo.getRequestId())){
                              map.put("pkgName",headlineAdInfo.getPkgName());
                              map.put("title",headlineAdInfo.getTitle());
                              map.put("appName",headlineAdInfo.getAppName());
                              map.put("adType",headlineAdInfo.getAdType());
                              map.put("interactionType",headlineAdInfo.getInteractionType());
                              map.put("posId",headlineAdInfo.getPosId());
                              map.put("ecpm",ecpm);
                              map.put("requst_id",headlineAdInfo.getRequestId());
                          }
                      }
                      // The flag is re-read from the channel config for each non-null entry
                      // visited.
                      if (isReportData()){
                          if ( ManagerService.TjManagerServiceImp != null && map.size() != 0){
                              LogUtil.i(HeadlineAdapter.TAG,"map = " + map);
                              ManagerService.TjManagerServiceImp.event(CoreManager.getInstance().getApplication(),"ad_tt_data",map);
                              break;

                          }
                      }
                  }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Unlike tjEvent, this ignores the config flag and reports every matching entry through
     * X2DataReportUtil, using the ADParam's own eCPM. It returns the last map it filled, or an
     * empty map when nothing matched.
     */
    public static HashMap tjShowEvent(ADParam adParam){
        HashMap  map = new HashMap<>();
        try{
            for(int i = 0 ;i <  htAdInfos.size() ;i++){
                HeadlineAdInfo headlineAdInfo = htAdInfos.get(i);
                if (headlineAdInfo != null){
                    if (adParam.getExtraMap() != null && adParam.getExtraMap().get("request_id") != null){
                        if (((String)adParam.getExtraMap().get("request_id")).equals(headlineAdInfo.getRequestId())){
                            map.put("pkgName",headlineAdInfo.getPkgName());
                            map.put("title",headlineAdInfo.getTitle());
                            map.put("appName",headlineAdInfo.getAppName());
                            map.put("adType",headlineAdInfo.getAdType());
                            map.put("interactionType",headlineAdInfo.getInteractionType());
                            map.put("posId",headlineAdInfo.getPosId());
                            map.put("ecpm",adParam.getEcpm());
                            map.put("requst_id",headlineAdInfo.getRequestId());
                            X2DataReportUtil.reportX2Data(CoreManager.getInstance().getApplication(),"headline",map);
                        }
                    }
                }
            }
            LogUtil.i(HeadlineAdapter.TAG, "htAdInfos.size = " + htAdInfos.size());
            // The oldest entries are removed from the front. The bound size/3 is recomputed as the
            // list shrinks, so 501 entries lose 125 and leave 376.
            if (htAdInfos.size() > 500){
                for (int i = 0;i < htAdInfos.size() / 3  ;i++){
                    htAdInfos.remove(0);
                }
                LogUtil.i(HeadlineAdapter.TAG, "htAdInfos.remove = " + htAdInfos.size());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
