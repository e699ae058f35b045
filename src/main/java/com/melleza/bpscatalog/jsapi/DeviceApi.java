/*
 * Gives JavaScript device and network details: getInitJson sends device id and name, OS release,
 * purchasing availability and the current network state. Each onActivate installs a handler that
 * pushes isOnline and networkType whenever NetworkUtils signals a network change.
 */
package com.melleza.bpscatalog.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.purchasing.PurchasingServiceFactory;
import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.utils.DeviceUtils;
import com.melleza.bpscatalog.utils.NetworkType;
import com.melleza.bpscatalog.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes JavaScript API calls for device service.
 */
@Singleton
public class DeviceApi extends JsApiService {
    NetworkUtils _networkUtils;
    DeviceUtils _deviceUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    /**
     * Holds the handler added by the last activation; null until the first one.
     */
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils,
              NetworkUtils networkUtils,
              PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils =  deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName() {
        return "deviceService";
    }


    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();

            json.put("path", getName());

            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled whenever the factory returns any service, with null
            // meaning none.
            update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            update.put("isOnline", _networkUtils.isOnline());
            // networkType here is derived from the current info even when offline, unlike the
            // change handler, which sends UNKNOWN when not connected.
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());

            // The visitor id field reuses the device id.
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());

            json.put("update", update);
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }

        return json;
    }

    @Override
    public JSONObject onActivate() {
        if (_networkChangeHandler != null)
            _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);

        // Register network listener
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo networkInfo) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();

                // A null or disconnected NetworkInfo counts as offline, and networkType is then
                // sent as UNKNOWN rather than derived; for example, a lost connection yields
                // isOnline false and the UNKNOWN string.
                boolean isOnline = (networkInfo != null && networkInfo.isConnected());
                try {
                    update.put("networkType", isOnline ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
                    update.put("isOnline", isOnline);
                    json.put("update", update);
                }
                catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
                // Sent even after a JSON failure, carrying whatever fields were already set; this
                // update has no path field.
                sendUpdate(json);
            }
        };

        // Each activation replaces the previous handler on the network signal before the base
        // activation runs.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        // Returns whatever the base activation returns, once the handler is in place.
        return super.onActivate();
    }

}
