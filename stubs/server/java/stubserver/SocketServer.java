// Backend stand-in: the GPS/status socket on 127.0.0.1:8585. A packet (both ways) is a 16-char ASCII
// header - [0,4) packet id, [4,9) total length in bytes with the header, [9] '0', [10,16) command
// code (000001 status, 000002 GPS) - then UTF-8 JSON; see com.zalrelin.network.socket.Packet.
// Every packet is answered with the same id and code; fixes are kept per driver in Store.positions, and printed.
package stubserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Backend.map;

class SocketServer extends Thread {

    private final Store s;
    private volatile ServerSocket server;
    private static SocketServer running;

    SocketServer(Store s) throws IOException {
        super("stubserver-socket");
        this.s = s;
        listen();
        running = this;
        setDaemon(true);
    }

    private void listen() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("socket.driverapp.example"), 8585));
    }

    /** Test hook: down closes the port, so connections are refused as with the server gone; up opens it again. */
    static void setDown(boolean down) throws IOException {
        synchronized (running) {
            if (down) running.server.close();
            else if (running.server.isClosed()) running.listen();
            running.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket c = server.accept();
                Thread t = new Thread(() -> serve(c), "stubserver-socket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                synchronized (this) {
                    try {
                        while (server.isClosed()) wait();
                    } catch (InterruptedException x) {
                        return;
                    }
                }
            }
        }
    }

    private void serve(Socket c) {
        try (Socket socket = c) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[16];
                for (int n = 0; n < 16; ) {
                    int b = in.read();
                    if (b < 0) return;
                    // the client's urgent byte (0xFF every 30 s) may arrive between packets
                    if (n > 0 || Character.isDigit(b)) head[n++] = (byte) b;
                }
                String h = new String(head, StandardCharsets.US_ASCII);
                byte[] body = in.readNBytes(Integer.parseInt(h.substring(4, 9)) - 16);
                byte[] reply = Json.write(answer(h.substring(10, 16), new String(body, StandardCharsets.UTF_8)))
                        .getBytes(StandardCharsets.UTF_8);
                out.write((h.substring(0, 4) + String.format("%05d", 16 + reply.length) + "0" + h.substring(10, 16))
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the connection ends; the app reconnects
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String code, String body) {
        Map<String, Object> msg;
        try {
            msg = (Map<String, Object>) Json.parse(body);
        } catch (RuntimeException e) {
            return map("ret", 1, "msg", "bad packet");
        }
        String driver = Api.str(msg.get("driver_id"));
        synchronized (s.root) {
            Long owner = s.sessions.get(Api.str(msg.get("token")));
            if (owner == null || !owner.toString().equals(driver)) {
                return map("driver_id", msg.get("driver_id"), "ret", 8001, "msg", "登录已失效", "should_stop", 1);
            }
            Map<String, Object> seen = new LinkedHashMap<>(msg);
            seen.remove("token");
            seen.put("code", code);
            seen.put("time", System.currentTimeMillis());
            if (!msg.containsKey("lat")) {
                s.statuses.put(driver, seen);
                return map("driver_id", msg.get("driver_id"), "ret", 0, "msg", "ok");
            }
            s.positions.computeIfAbsent(driver, k -> new ArrayList<>()).add(seen);
            System.out.println("[stubserver] GPS fix from driver " + driver + ": " + msg.get("lat") + ", " + msg.get("lng"));
            // a driver with no departed trip may report less often
            int stop = 1;
            for (Map<String, Object> t : s.trips) {
                if (Api.str(t.get("driver_id")).equals(driver) && Api.num(t.get("car_status")) == 2) stop = 0;
            }
            return map("driver_id", msg.get("driver_id"), "ret", 0, "msg", "ok", "should_stop", stop);
        }
    }
}
