/*
 * Keeps one TCP connection on a dedicated Conn thread that writes queued packets one at a time and
 * blocks for one length-prefixed reply after each, passing it to the ISocketResponse listener.
 * Callers queue packets with send, usually built by getStatusMsg or getReportGpsMsg, and a Timer
 * queues a status packet every five minutes. The state field, the socket, its streams and the conn
 * reference are shared by that thread, close, reconn and a HandlerThread that reconnects five
 * seconds after a failure. A Conn thread stops as soon as conn no longer refers to it, which is
 * how close and reconn retire it.
 */
package com.zalrelin.network.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.network.HttpAddress;
import com.zalrelin.utils.FileUtil;
import com.zalrelin.utils.NetworkUtil;
import com.zalrelin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket 基础类
 */
public class SocketClient {

    /**
     * Static and overwritten by every constructor call, so the latest client decides the log
     * location; Conn appends yyyy-MM-dd to LooperSocket to get a per-day file.
     */
    public static String LooperSocket = null,
            LOOPER_PATH = null;
    private static final int HANDLE_RECONT = 1;
    private static final int STATUS_INVETAL = 5 * 60 * 1000;       //状态信息间隔

    /**
     * Time of the last handler-triggered reconnect; Conn.run declares a local of the same name
     * that shadows it, so only the handler uses this field.
     */
    private long currentTime;
    private final int STATE_OPEN = 1;
    private final int STATE_CLOSE = 2;
    private final int STATE_CONNECT_START = 4;
    private final int STATE_CONNECT_SUCCESS = 8;
    private final int STATE_CONNECT_FAILED = 16;
    private final int STATE_CONNECT_WAIT = 32;
    private final int STATE_CONNECT_BREAK = 64;
    private String IP = "socket.driverapp.example";
    private int PORT = HttpAddress.SOCKET_PORT;
    private int state = STATE_CONNECT_START;
    private Socket socket = null;
    private OutputStream outStream = null;
    private InputStream inStream = null;
    /**
     * Volatile because each Conn thread compares itself with it to learn that close or reconn has
     * replaced it.
     */
    private volatile Thread conn = null;
    private LinkedBlockingQueue<Packet> requestQueen = new LinkedBlockingQueue<>();
    private final String TAG = "SocketClient";
    Timer mTimer = null;
    TimerTask mTimerTask = null;

    private ISocketResponse respListener;

    //是否正在运行
    public boolean isRunable() {
        // True only between Conn finishing its socket setup and close or a failure changing the
        // state.
        return socket != null && socket.isConnected() && state == STATE_CONNECT_SUCCESS;
    }

    public SocketClient() {

        Date date = new Date();
        String tempPath = TimeUtil.dateFormatToString(date, "yyyyMM");
        LOOPER_PATH = Global.APP_DIR + "/looperLog" + tempPath;
        LooperSocket = LOOPER_PATH + "/looperSocket";

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_RECONT:
                        // Drops a reconnect that comes within 5000 ms of the previous handler
                        // reconnect; currentTime starts at 0, so the first one passes.
                        if (System.currentTimeMillis() - currentTime >= 5000) {
                            currentTime = System.currentTimeMillis();
                            reconn();
                        }
                        break;
                }
            }
        };
    }

    //启动socket
    public void open() {
        state = STATE_OPEN;
        conn = new Thread(new Conn());
        conn.start();
        startStatusTask();
    }

    //启动socket
    public void open(String strAddress, int port) {
        IP = strAddress;
        PORT = port;
        open();
    }

    //接收消息
    public void setRespListener(ISocketResponse response) {
        this.respListener = response;
    }

    //发送消息
    public int send(Packet in) {
        // Returns the id for cancel, or 0 for a null packet, which getStatusMsg and
        // getReportGpsMsg return when no driver is set; nothing is queued then.
        int id = 0;
        if (in != null) {
            requestQueen.add(in);
            id = in.getId();
        }
        return id;
    }

    public Packet getReportGpsMsg(AMapLocation location) {
        Packet packet = null;
        DriverInfo driverInfo = GApp.instance().getDriverInfo();

        // No packet without a driver or when latitude or longitude is exactly 0; location itself
        // must not be null, since it is read here.
        if (driverInfo != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            JSONObject sendResult = new JSONObject();
            try {

                sendResult.put("driver_id", driverInfo.driverId);
                sendResult.put("token", GApp.instance().getToken());
                sendResult.put("device_type", 1);
                sendResult.put("device_id", Utils.getDeviceId());
                sendResult.put("client_time", location.getTime() / 1000);
                sendResult.put("lat", location.getLatitude());
                sendResult.put("lng", location.getLongitude());
                sendResult.put("bearing", location.getBearing());
                sendResult.put("speed", location.getSpeed());
                sendResult.put("network", "" + NetworkUtil.getNetworkType(GApp.instance()));

                packet = new Packet();
                packet.pack(sendResult.toString());
                packet.setTag("000002");
            } catch (JSONException e) {
                packet = null;
                e.printStackTrace();
            }
        }
        return packet;
    }

    public Packet getStatusMsg() {
        Packet packet = null;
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
            // send(null) queues nothing, so without a driver the status timer and Conn's first
            // status send do nothing.
            if (driverInfo == null) {
                return null;
            }

            sendResult.put("driver_id", driverInfo.driverId);
            sendResult.put("token", GApp.instance().getToken());
            sendResult.put("device_type", 1);
            sendResult.put("device_id", Utils.getDeviceId());
            sendResult.put("position", "" + gpsStatus);
            sendResult.put("network", "" + NetworkUtil.getNetworkType(GApp.instance()));

            packet = new Packet();
            packet.pack(sendResult.toString());
            packet.setTag("000001");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packet;
    }

    public void cancel(int reqId) {
        //从请求队列中删除
        Iterator<Packet> mIterator = requestQueen.iterator();
        // Removes every queued packet with that id; a packet Conn has already polled can no longer
        // be cancelled.
        while (mIterator.hasNext()) {
            Packet packet = mIterator.next();
            if (packet.getId() == reqId) {
                mIterator.remove();
            }
        }
    }

    //强行重连
    public synchronized void reconn() {
        // close does nothing when the state is already STATE_CLOSE, so the status task is stopped
        // here as well before a new one is scheduled.
        close();
        stopStatusTask();
        state = STATE_OPEN;
        conn = new Thread(new Conn());
        conn.start();
        startStatusTask();
    }

    //主动关闭connection，不做reconn
    public synchronized void close() {
        try {
            if (state != STATE_CLOSE) {
                // Set first: the Conn loop condition fails on its next check, and an exception that the
                // closing causes in the Conn thread ends it quietly.
                state = STATE_CLOSE;
                stopStatusTask();

                // Closing the socket first makes a Conn thread blocked in read or write fail at
                // once; its catch then sees STATE_CLOSE and exits quietly.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    socket = null;
                }

                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    outStream = null;
                }

                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    inStream = null;
                }

                try {
                    // Interrupting does not unblock plain socket I/O; the socket close above is
                    // what does.
                    if (conn != null && conn.isAlive()) {
                        conn.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    conn = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void startStatusTask() {
        // A cancelled Timer rejects new tasks, so stopStatusTask nulls both fields and this method
        // recreates them.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (state == STATE_CONNECT_SUCCESS) {
                        send(getStatusMsg());                   //定时发送状态
                    }
                }
            };
        }
        // Delay 0 runs the task at once, but it queues nothing unless the state is already
        // STATE_CONNECT_SUCCESS; Conn queues its own status packet after connecting.
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 0, STATUS_INVETAL);
    }

    private void stopStatusTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    //连接，读写都在这（一个线程）
    private class Conn implements Runnable {
        @Override
        public void run() {
            long currentTime;
            Date nowDate;
            String tempDate;
            try {
                Log.v(TAG, "Conn :Start");

                long currentSystemTime = 0;
                currentTime = TimeUtil.getServerTime();
                nowDate = new Date(currentTime);
                tempDate = TimeUtil.dateFormatToString(nowDate, "yyyy-MM-dd");
                FileUtil.writeLooperLog(LooperSocket + tempDate, "\nConn: Start " + TimeUtil.dateFormatToString(nowDate, "yyyy-MM-dd HH:mm:ss"));
                state = STATE_CONNECT_START;

                // A fresh Socket for each run; connect waits up to 5000 ms, and any failure goes
                // to the outer catch, which schedules a reconnect.
                socket = new Socket();

                //设置socket属性
                socket.connect(new InetSocketAddress(IP, PORT), 5000);

                currentSystemTime = System.currentTimeMillis();
                // A reply slower than 5000 ms throws SocketTimeoutException, which ends this
                // connection and triggers a reconnect.
                socket.setSoTimeout(5000);
                socket.setTcpNoDelay(true);
                // Linger 0 makes close reset the connection and discard any unsent bytes.
                socket.setSoLinger(true, 0);
                socket.setSendBufferSize(4096);
                socket.setReceiveBufferSize(4096);
                socket.setKeepAlive(true);
                socket.setOOBInline(true);
                state = STATE_CONNECT_SUCCESS;

                //得到数据输出流
                outStream = socket.getOutputStream();
                //得到数据输入流
                inStream = socket.getInputStream();
                Log.v(TAG, "Conn :Success");

                send(getStatusMsg());

                //开启循环读写了
                while (state != STATE_CLOSE && state == STATE_CONNECT_SUCCESS && conn == Thread.currentThread()) {

                    // close nulls the streams from another thread; leaving here skips the
                    // reconnect, because the state is not STATE_CONNECT_FAILED.
                    if (outStream == null || inStream == null) {
                        break;
                    }

                    if (socket.isInputShutdown() || socket.isOutputShutdown()) {
                        break;
                    }

                    // After 30 s or more since connect or the previous probe, one urgent byte goes
                    // out; if that write fails, the IOException leads to a reconnect.
                    if (System.currentTimeMillis() - currentSystemTime > 30000) {
                        Log.v(TAG, "Send  sendUrgentData");
                        socket.sendUrgentData(0xFF);
                        currentSystemTime = System.currentTimeMillis();
                    }

                    Packet packet;
                    // a response listener may close the client: then the streams are gone
                    while (state == STATE_CONNECT_SUCCESS && conn == Thread.currentThread() && (packet = requestQueen.poll()) != null) {

                        Log.v(TAG, "Send  packet size= " + requestQueen.size() + " ====" + new String(packet.getMsgPacket()));
                        // Each packet is written whole and flushed, then exactly one reply is read
                        // before the next packet is taken.
                        outStream.write(packet.getMsgPacket());
                        outStream.flush();

                        //阻塞读
                        try {
                            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            String packHead = null;
                            // rowHead is the header size; rowData starts as a 1 MiB cap and is
                            // replaced by the length read from the header.
                            int rowHead = 16, rowData = 1024 * 1024;

                            while (outSteam.size() < rowData) {
                                int len = inStream.read(buffer);
                                if (len == -1) {  //读入完毕
                                    break;
                                }
                                outSteam.write(buffer, 0, len);
                                // From 16 bytes on, header characters 4 to 8 are parsed as the
                                // total reply length in decimal and reparsed after each chunk;
                                // e.g. 00120 there sets rowData to 120, so reading stops once 120
                                // or more bytes have arrived, while a reply that stays shorter
                                // waits for the read timeout.
                                if (outSteam.size() >= rowHead) {
                                    packHead = outSteam.toString().substring(0, 16);
                                    rowData = Integer.valueOf(packHead.substring(4, 9));
                                }
                            }

                            // Content includes the header; packHead stays null if the stream ended
                            // before 16 bytes arrived.
                            String content = outSteam.toString();
                            outSteam.flush();
                            outSteam.close();

                            // The listener runs on this Conn thread, so a slow listener delays the
                            // next send; an exception it throws, other than IOException or
                            // NumberFormatException, is dropped.
                            if (respListener != null && content.length() > 0) {
                                Log.v(TAG, "Rec :content :" + content);
                                respListener.onSocketResponse(packHead, content);
                            }
                        } catch (IOException | NumberFormatException ex) {
                            // A read timeout, a broken link or a length header that is no number:
                            // the outer catch reports the failure and reconnects.
                            throw ex;
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception e) {
                // close or reconn has already replaced this thread: exit without reporting or
                // reconnecting.
                if (state == STATE_CLOSE || conn != Thread.currentThread()) {
                    return;
                }
                e.printStackTrace();
                Log.v(TAG, e.toString());

                currentTime = TimeUtil.getServerTime();
                nowDate = new Date(currentTime);
                tempDate = TimeUtil.dateFormatToString(nowDate, "yyyy-MM-dd");
                FileUtil.writeLooperLog(LooperSocket + tempDate, "\nConn: Exception : " + e.toString() + " " + TimeUtil.dateFormatToString(nowDate, "yyyy-MM-dd HH:mm:ss"));
                // The listener hears of every failure of the current thread, connect failures and
                // read timeouts included, not only failed sends.
                if (respListener != null) {
                    respListener.onSendFailure();
                }
                state = STATE_CONNECT_FAILED;
            }

            if (state == STATE_CONNECT_FAILED && conn == Thread.currentThread()) {
                Log.v(TAG, "Conn :End");
                currentTime = TimeUtil.getServerTime();
                nowDate = new Date(currentTime);
                tempDate = TimeUtil.dateFormatToString(nowDate, "yyyy-MM-dd");
                FileUtil.writeLooperLog(LooperSocket + tempDate, "\nConn: End " + TimeUtil.dateFormatToString(nowDate, "yyyy-MM-dd HH:mm:ss"));

                // Removing earlier messages keeps at most one reconnect pending; it runs after
                // 5000 ms on the handler thread, subject to the handler's own 5000 ms check.
                mHandler.removeMessages(HANDLE_RECONT);
                mHandler.sendEmptyMessageDelayed(HANDLE_RECONT, 5000);  //定时重连
            }
        }
    }

    /**
     * Assigned in the constructor on the client's own HandlerThread, so it exists before any Conn
     * thread posts to it.
     */
    private Handler mHandler;
}
