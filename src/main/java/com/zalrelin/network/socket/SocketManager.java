/*
 * Keeps one asynchronous socket, connected through the shared default AsyncServer, and feeds it
 * from a packet queue. getInstance returns one lazily created manager; send queues a packet, wakes
 * the SendThread through lock and starts a connect when no socket is up, while onConnectCompleted
 * stores the socket and starts a heartbeat thread and a send thread. Both threads leave their
 * loops once they are no longer the current thread field or the socket is gone, and the close and
 * end callbacks clear currentSocket. Packets still queued while the server isn't running, or when
 * the current send thread ends, go to ErrorEventHelper instead of the socket.
 */
package com.zalrelin.network.socket;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.ErrorInfo;
import com.zalrelin.methods.ErrorEventHelper;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.HttpAddress;
import com.zalrelin.utils.NetworkUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.Utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket 基础类
 */
public class SocketManager implements ConnectCallback {
    private static SocketManager sm;
    private final String TAG = "SocketManager";
    /**
     * Null between connections; volatile because AsyncServer callbacks, send and both worker
     * threads read it.
     */
    private volatile AsyncSocket currentSocket = null;
    private volatile boolean heartBeatRun = false;
    private volatile Thread currentStatusThread = null;
    private volatile Thread sendThread = null;
    private LinkedBlockingQueue<Packet> requestQueen = new LinkedBlockingQueue<>();

    /**
     * Monitor the SendThread waits on while the queue is empty; send notifies it after each add.
     */
    private final Object lock = new Object();
    private String IP = "socket.driverapp.example";
    private int PORT = HttpAddress.SOCKET_PORT;

    //是否正在运行
    public boolean isRunnable() {
        // Reports on the shared default AsyncServer, not on whether this manager holds an open
        // socket.
        return AsyncServer.getDefault().isRunning();
    }


    private SocketManager() {

    }

    private SocketManager(String strAddress, int port) {
        IP = strAddress;
        PORT = port;
    }

    public static SocketManager getInstance() {
        if (sm == null) {
            sm = new SocketManager();
        }
        return sm;
    }

    //启动socket
    public void open() {
        new Thread(){
            @Override
            public void run() {
                // Each call starts its own thread, so several connects can be in flight;
                // onConnectCompleted closes any socket that arrives while one is open.
                AsyncServer.getDefault().connectSocket(new InetSocketAddress(IP, PORT), SocketManager.this);
            }
        }.start();

    }

    //发送消息
    public void send(String msg) {
        send(msg, null);
    }

    //发送消息
    public int send(String msg, CompletedCallback callBack) {
        // Returns -1 and queues nothing when StringUtil.isEmptyString accepts the message.
        if (!StringUtil.isEmptyString(msg)) {
            Packet packet = new Packet();
            packet.pack(msg);
            packet.setCallBack(callBack);
            return send(packet, callBack);
        }
        return -1;
    }

    //发送消息
    public int send(Packet in) {
        return send(in, null);
    }

    //发送消息
    public int send(Packet in, CompletedCallback callBack) {
        int id = -1;
        if (in != null) {
            // When the shared server isn't running or there is no socket, a connect attempt starts
            // before the packet is queued.
            if (!isRunnable() || currentSocket == null) {
                open();
            }
            in.setCallBack(callBack);
            // The packet is queued even while disconnected; the notify wakes a SendThread waiting
            // on lock, if there is one.
            requestQueen.add(in);

            synchronized (lock) {
                lock.notifyAll();
            }
            // Still not running: saveErrorMsg drains the whole queue, this packet included, into
            // the error store, and the id below is returned all the same.
            if (!isRunnable()){
                saveErrorMsg();
            }

            id = in.getId();
        }
        return id;
    }


    public void close() {
        // stop halts the shared default AsyncServer, the one isRunnable reports on.
        if (currentSocket != null) {
            currentSocket.close();
        }
        AsyncServer.getDefault().stop();
    }

    @Override
    public void onConnectCompleted(Exception ex, AsyncSocket socket) {
        // A failed connect is only logged; the next send that finds no socket or a stopped server
        // calls open again.
        if (ex != null) {
            ex.printStackTrace();
            return;
        }
        // A connection arriving while one is open is closed, keeping one socket and one pair of
        // threads.
        if (currentSocket != null && currentSocket.isOpen()) {
            socket.close();
            return;
        }
        // currentSocket and heartBeatRun are set before the threads start so their loop conditions
        // hold on the first check; replacing the thread fields makes older threads leave at their
        // next check.
        currentSocket = socket;
        heartBeatRun = true;
        currentStatusThread = new StatusThread();
        currentStatusThread.start();                //发送心跳
        sendThread = new SendThread();
        sendThread.start();                         //发送消息

        socket.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {

                String msg = null;
                if (bb != null)
                    msg = new String(bb.getAllByteArray());
                LogUtil.show("[Client] Received Message " + msg);
                // Each data callback becomes one notification with whatever bytes arrived, null
                // when bb is null; chunks are not split or joined into messages.
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_GPS_SENT_SUCCESS, msg);
            }
        });
        socket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null)
                    ex.printStackTrace();
                else {
                    System.out.println("[Client] Successfully closed connection");
                }
                // Any close clears the socket and stops the heartbeat.
                currentSocket = null;
                heartBeatRun = false;
            }
        });
        socket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null)
                    ex.printStackTrace();
                else {
                    System.out.println("[Client] Successfully end connection");
                }
                currentSocket = null;
                heartBeatRun = false;
            }
        });

    }

    //保存连接不上的报警数据
    private void saveErrorMsg() {
        Log.i("send", "saveErrorMsg");
        try {
            ArrayList<ErrorInfo> list = new ArrayList<>();
            Packet packet;
            // Drains every queued packet into an ErrorInfo and saves them in one call, possibly as
            // an empty list.
            while (requestQueen != null && (packet = requestQueen.poll()) != null) {
                if (packet != null)
                    list.add(new ErrorInfo(1, packet.getPacket()));
            }
            ErrorEventHelper.getInstance().saveEventInfo(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getHeartBeatMsg() {
        JSONObject sendResult = new JSONObject();
        try {
            /*
            *值为1:“定位成功获取到经纬度”
            值为2:“定位失败，GPS未打开”
            值为3:“定位失败，无GPS设备”
            * */
            int gpsStatus;

            if (Utils.hasGPSDevice(GApp.instance())) {
                if (Utils.isOPenGps(GApp.instance())) {
                    gpsStatus = 1;
                } else {
                    gpsStatus = 2;
                }
            } else {
                gpsStatus = 3;
            }

            DriverInfo driverInfo = GApp.instance().getDriverInfo();
            // With no driver logged in no heartbeat goes out: send(String) ignores a null message.
            if (driverInfo == null) {
                return null;
            }
            sendResult.put("driver_id", driverInfo.driverId);
            sendResult.put("token", GApp.instance().getToken());
            sendResult.put("device_type", "1");
            sendResult.put("device_id", Utils.getDeviceId());
            sendResult.put("position", "" + gpsStatus);
            sendResult.put("network", NetworkUtil.getNetworkType(GApp.instance()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON error still returns whatever fields were put before it.
        return sendResult.toString();
    }

    public Packet getReportGpsMsg(String lineId, String startDate, AMapLocation location) {
        Packet packet = null;
        DriverInfo driverInfo = GApp.instance().getDriverInfo();
        // No packet without a driver, with an empty lineId, or at latitude or longitude exactly 0.
        if (driverInfo != null && !StringUtil.isEmptyString(lineId) && location.getLatitude() != 0 && location.getLongitude() != 0) {
            JSONObject sendResult = new JSONObject();
            try {

                sendResult.put("driver_id", driverInfo.driverId);
                sendResult.put("token", GApp.instance().getToken());
                sendResult.put("device_type", "1");
                sendResult.put("device_id", Utils.getDeviceId());
                // The device clock in whole seconds at build time, not the location's fix time.
                sendResult.put("client_time", System.currentTimeMillis() / 1000);
                sendResult.put("lat", location.getLatitude() + "");
                sendResult.put("lng", location.getLongitude() + "");
                sendResult.put("bearing", location.getBearing());
                sendResult.put("speed", location.getSpeed());
                sendResult.put("network", NetworkUtil.getNetworkType(GApp.instance()));

                packet = new Packet();
                packet.pack(sendResult.toString());
            } catch (JSONException e) {
                packet = null;
                e.printStackTrace();
            }
        }
        return packet;
    }

    //发送心跳
    private class StatusThread extends Thread {
        @Override
        public void run() {
            // Queues a heartbeat every 5 s while this is the current status thread, heartBeatRun
            // is set and a socket exists, so it stops once a close or end callback fires.
            while (this == currentStatusThread && heartBeatRun && currentSocket != null) {
                SocketManager.this.send(getHeartBeatMsg());
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //发送消息
    private class SendThread extends Thread {
        @Override
        public void run() {
            Log.v(TAG, "Send :Start");
            try {
                AsyncSocket socket;
                // currentSocket is read once per pass so the whole batch goes to the same socket,
                // and the loop ends when that socket is closed or the field becomes null.
                while (this == sendThread && (socket = currentSocket) != null && socket.isOpen()) {
                    Packet packet;
                    while ((packet = requestQueen.poll()) != null) {
                        String str = packet.getPacket();
                        Log.v(TAG, "Send  getPacket" + str);
                        // writeAll writes asynchronously and reports completion to the packet's
                        // callback.
                        Util.writeAll(socket, packet.getMsgPacket(), packet.getCallback());
                    }

                    Log.v(TAG, "Send :woken up AAAAAAAAA");
                    // Sleeps until the next send notifies lock; the loop condition is checked
                    // again only after waking.
                    synchronized (lock) {
                        lock.wait();
                    }
                    Log.v(TAG, "Send :woken up BBBBBBBBBB");

                }
            } catch (Exception e) {
                Log.v(TAG, "Send ::Exception");
                e.printStackTrace();
                // Any exception, an interrupt during wait included, closes the socket and the
                // shared server and starts a new connect.
                close();
                open();
            }
            Log.v(TAG, "Send ::Exception-finish");
            // When the current send thread ends, whatever is still queued goes to the error store.
            if (this == sendThread) {
                saveErrorMsg();
            }
            Log.v(TAG, "Send ::End");
        }
    }

}
