/*
 * Drives a 2D AMap map inside a host activity: the constructor binds the MapView, starts it, and
 * sets up location tracking. Each location fix that differs from the last one starts an
 * asynchronous request for nearby masters, and the reply replaces the master markers on the map.
 * The location listener and the response callback share lastLocation and masterMarkers. The host
 * must forward its lifecycle calls to onResume, onPause, onSaveInstanceState and onDestroy.
 */
package com.peltanor.dingdong.present;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SystemUtil;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mode.PeripheryMaster;
import com.peltanor.dingdong.util.Contanst;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapPresent {
    private MapView mapView;
    private AMap aMap;
    private Activity activity;
    /**
     * The last fix that sent a request; null until the first fix arrives.
     */
    private Location lastLocation;
    /** The masters' markers from the latest answer; each answer replaces them. */
    private ArrayList<Marker> masterMarkers = new ArrayList<>();
  /**
   * mapView.onCreate has to run before getMap and getMyLocation, because getMyLocation configures
   * aMap right away; savedInstanceState may be null on a first start.
   */
  public   MapPresent(Activity activity, View rootView, Bundle savedInstanceState){
        this.activity=activity;
        mapView = (MapView) rootView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap =  mapView.getMap();
      getMyLocation();

    }

    /**
     * Sends the position as strings built by concatenation, so 113.54 becomes "113.54". Each
     * response removes the previous answer's markers and adds one marker per master.
     */
    private void getPeripheryMaster(final double lon, final double lat) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(activity).getId());
        params.put("lon", lon+"");
        params.put("lat", lat+"");
        OkHttpUtils.getInstance().getAsync("https://app-server.example/index/getprot", params, new HttpArrayObjectCallBack<PeripheryMaster>(activity,PeripheryMaster.class) {
            @Override
            public void updateUi(ArrayList<PeripheryMaster> masterList) {
                for (Marker old : masterMarkers) {
                    old.remove();
                }
                masterMarkers.clear();
                for (int i=0;i<masterList.size();i++){
                    // The server sends coordinates as strings, and LatLng takes latitude first, so
                    // a master with lat "22.19" and lon "113.54" becomes LatLng(22.19, 113.54).
                    LatLng masterLatLng=new LatLng(Double.valueOf(masterList.get(i).getLat()),Double.valueOf(masterList.get(i).getLon()));
                    // Inflating with mapView as parent but attachToRoot false resolves the layout
                    // params without adding the view. fromView renders it into a bitmap when the
                    // marker is added, and again once the avatar has loaded.
                    final View view = LayoutInflater.from(activity).inflate(
                            R.layout.master_mark_icon, mapView,false);
                    ImageView ivAvatar=view.findViewById(R.id.master_icon);
                    // This first icon is rendered before the avatar has loaded, so it shows the
                    // layout as inflated, without the avatar.
                    final Marker marker = aMap.addMarker(new MarkerOptions().position(masterLatLng).icon(BitmapDescriptorFactory.fromView(view))
                            .draggable(true));
                    masterMarkers.add(marker);
                    // Picasso loads the avatar asynchronously; the callback captures this marker
                    // and this view, so each avatar updates only its own marker.
                    PicassUtil.loadImg(activity, masterList.get(i).getAvatar(), ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            marker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

            @Override
            public void updateUiNoData() {

            }
        },Contanst.getHeads(activity));

    }
    /**
     * Requests the location permission, asks to turn on GPS, sets up the
     * location marker and loads nearby masters whenever the location changes.
     */
    private void getMyLocation() {
        // Before API 23, permissions are granted at install, so the check is skipped. The request
        // does not block: setup below goes on at once, and the result reaches the activity's
        // onRequestPermissionsResult with request code 600.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 600);
        }
        // The dialog does not block either, so the map is set up whether or not GPS is on;
        // returning from settings reaches the activity's onActivityResult with code 887.
        if (!SystemUtil.gpsIsOpen(activity)){
            NoticeDialogUtil.showNoticeDialog(activity, activity.getString(R.string.please_open_gps), activity.getString(R.string.cancel), activity.getString(R.string.notice_ok), new BaseCallBack() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivityForResult(intent,887);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // FOLLOW mode keeps the view on the device position; with interval 5000 a fix arrives
        // about every 5 seconds, and each one reaches onMyLocationChange below.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        myLocationStyle.interval(5000);
        // transparent accuracy circle
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationStyle(myLocationStyle);
        // Both map buttons are hidden, so the user moves the map only by gestures.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
       aMap.setOnMyLocationChangeListener( new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Skips fixes that have not moved. With lastLocation at (22.19, 113.54), a new fix
                // with the same coordinates returns here, while one at (22.19, 113.55) is stored
                // and sends a request. The first fix always passes because lastLocation starts
                // null.
                if (lastLocation!=null&&lastLocation.getLatitude()==location.getLatitude()&&lastLocation.getLongitude()==location.getLongitude()){
                    return;
                }
                lastLocation=location;
                LogUtil.e("location","location="+location.getLongitude()+"__"+location.getLatitude());
                getPeripheryMaster(location.getLongitude(),location.getLatitude());
            }
        });

       aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
           @Override
           public void onMapLoaded() {

               // This only logs; no request is sent from here, so masters load only through the
               // location listener.
               Location myLocation=aMap.getMyLocation();
               if (myLocation!=null){
                   LogUtil.e("loadmapok","location="+myLocation.getLongitude()+"__"+myLocation.getLatitude());
               }
           }
       });

        // Sets the starting zoom level of 14 before any fix arrives.
        aMap.moveCamera(CameraUpdateFactory
                .zoomTo(14));
    }

    /**
     * Each of these forwards the host's matching lifecycle call to the MapView.
     */
    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

}
