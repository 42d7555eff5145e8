/*
 * Stand-in for the classroom host program that runs on the teacher's PC, which cannot be had
 * here. It is no copy of that program: it speaks the app's side of the protocol (see the
 * README) on 127.0.0.1 and works out every answer from what the app sends.
 *
 * WebSocket: on "Bind,Auth,<id>" it reports a device it knows as bound (2010), binds a new one
 * after the teacher's approval (2020, then 2000), or refuses it, keeps a page count that "Cmd,Page_Inc" / "Cmd,Page_Dec" move, and answers every
 * command with a status. It prints each message it receives.
 *
 * Pictures: an FTP server (Apache FtpServer) stores uploads in the host's folder; a binary
 * "File,Add,<path>,<base64>" is decoded into the same folder. "DC,Beam_Ftp,...", "DC,Beam,..."
 * and "DC,Add_Movie_Ftp,..." are answered by checking that each named file arrived there.
 */
package classroomhost;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ClassroomHost extends WebSocketServer {
    /** How the host answers a bind request: the device is known, needs approval, or is refused. */
    public enum BindMode { ACCEPT, APPROVE, REFUSE }

    private static final String[] STATE_FIELDS = {
        "Page_Dec", "Page_Inc", "Page_Min", "Page_Add", "IRS_ShowScore", "IRS_ShowAns", "IRS_ReAns",
        "IRS_PromptQA", "IRS_Buzzin", "IRS_Pause", "IRS_ShowChart", "IRS_SetAns", "IRS_BeamPage",
        "IRS_SendPage", "IRS_Min", "Tool_Pickout", "DC_Step", "Camera", "LiveVideo", "Movie"
    };

    /** Every text message the host received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final BindMode bindMode;
    private final int approvalDelayMillis;
    private final Map<String, String> flags = new LinkedHashMap<>();
    private final Set<String> boundDevices = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);
    private File folder;
    private FtpServer ftpServer;
    private volatile Thread announcer;
    private int totalPages = 12;
    private int currentPage = 3;

    public ClassroomHost(int port, BindMode bindMode, int approvalDelayMillis) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.bindMode = bindMode;
        this.approvalDelayMillis = approvalDelayMillis;
        setReuseAddr(true);
        for (String field : STATE_FIELDS) {
            flags.put(field, "Enable");
        }
        flags.put("LiveVideo", "Hide");
        flags.put("Movie", "Hide");
    }

    /** Starts the server and waits until it listens. */
    public ClassroomHost startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("host did not start");
        }
        return this;
    }

    /** The folder that uploaded pictures and movies go to. */
    public void setFolder(File folder) {
        this.folder = folder;
    }

    /** Starts the FTP server on 127.0.0.1 with the app's default user, storing into the folder. */
    public void startFtp(int ftpPort, File folder) throws FtpException {
        setFolder(folder);
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(ftpPort);
        DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
        dataFactory.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("test");
        user.setHomeDirectory(folder.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        ftpServer = serverFactory.createServer();
        ftpServer.start();
        System.out.println("[host] FTP on 127.0.0.1:" + ftpPort + " into " + folder);
    }

    /** Announces this host on 127.0.0.1:udpPort every second until stopAnnouncing. */
    public void startAnnouncing(int udpPort, String className, String hostName, String user) {
        byte[] announcement = ("127.0.0.1," + getPort() + "," + className + "," + hostName + "," + user)
                .getBytes(StandardCharsets.UTF_8);
        Thread thread = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                while (announcer == Thread.currentThread()) {
                    socket.send(new DatagramPacket(announcement, announcement.length,
                            InetAddress.getLoopbackAddress(), udpPort));
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("[host] announcer stopped: " + e);
            }
        });
        announcer = thread;
        thread.start();
    }

    public void stopAnnouncing() {
        Thread thread = announcer;
        announcer = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Stops announcing and the WebSocket and FTP servers. */
    public void shutdown() throws InterruptedException {
        stopAnnouncing();
        if (ftpServer != null) {
            ftpServer.stop();
        }
        stop(1000);
    }

    /** Sets one State flag ("Enable", "Disable" or "Hide"), as the teacher's program would. */
    public void setFlag(String field, String value) {
        flags.put(field, value);
    }

    public void sendState() {
        broadcast(state());
    }

    /** Waits for a received message that starts with the prefix, or returns null. */
    public String waitForMessage(String prefix, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        do {
            for (String message : received) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    @Override
    public void onStart() {
        System.out.println("[host] listening on ws://127.0.0.1:" + getPort());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("[host] app connected");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("[host] app disconnected");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[host] error: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("[host] received: " + message);
        received.add(message);
        String[] fields = message.split(",");
        String sub = fields.length > 1 ? fields[1] : fields[0];

        if (fields[0].equals("Bind") && sub.equals("Auth") && fields.length > 2) {
            bind(conn, fields[2]);
        } else if (fields[0].equals("Cmd") && fields.length > 1) {
            command(conn, sub, fields.length > 2 ? fields[2] : "");
        } else if (fields[0].equals("DC") && fields.length > 3) {
            checkArrived(conn, sub.startsWith("Beam") ? "Beam" : sub,
                    Arrays.copyOfRange(fields, sub.startsWith("Beam") ? 4 : 3, fields.length));
        } else {
            conn.send("Error," + sub + ",2,Unknown command");
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        String[] fields = StandardCharsets.UTF_8.decode(message).toString().split(",", 4);
        String summary = String.join(",", Arrays.copyOf(fields, Math.min(3, fields.length)));
        System.out.println("[host] received bytes: " + summary);
        received.add(summary);
        if (fields.length < 4 || !fields[0].equals("File") || !fields[1].equals("Add")) {
            conn.send("Error," + (fields.length > 1 ? fields[1] : fields[0]) + ",2,Unknown command");
            return;
        }
        try {
            byte[] data = Base64.getDecoder().decode(fields[3].trim());
            Files.write(new File(folder, new File(fields[2]).getName()).toPath(), data);
            conn.send("Error,Add,1000,Received");
        } catch (IllegalArgumentException | IOException e) {
            conn.send("Error,Add,1010,Cannot decode " + fields[2]);
        }
    }

    /** Entries are file names, or "cell;file name". */
    private void checkArrived(WebSocket conn, String sub, String[] entries) {
        List<String> missing = new ArrayList<>();
        for (String entry : entries) {
            String name = entry.substring(entry.indexOf(';') + 1);
            if (folder == null || !new File(folder, name).isFile()) {
                missing.add(name);
            }
        }
        conn.send(missing.isEmpty() ? "Error," + sub + ",0,OK"
                : "Error," + sub + ",3,Missing " + String.join(" ", missing));
    }

    private void bind(WebSocket conn, String deviceID) {
        if (bindMode == BindMode.REFUSE) {
            conn.send("Error,Auth,1,Device not authorised");
        } else if (bindMode == BindMode.ACCEPT || boundDevices.contains(deviceID)) {
            accept(conn, deviceID, 2010);
        } else {
            conn.send("Bind,Report," + deviceID + ",2020");
            new Thread(() -> {
                try {
                    Thread.sleep(approvalDelayMillis);
                } catch (InterruptedException e) {
                    return;
                }
                System.out.println("[host] teacher approved " + deviceID);
                boundDevices.add(deviceID);
                accept(conn, deviceID, 2000);
            }).start();
        }
    }

    private void accept(WebSocket conn, String deviceID, int bindStatus) {
        conn.send("Bind,Report," + deviceID + "," + bindStatus);
        conn.send("Info,Common,Quiz,Science,Teacher,1024_768");
        conn.send(pageUpdate());
        conn.send(state());
    }

    private synchronized void command(WebSocket conn, String sub, String param) {
        if (sub.equals("Live_Video_Start")) {
            new Thread(() -> readFirstFrame(param)).start();
            conn.send("Error," + sub + ",0,OK");
        } else if (sub.equals("Page_Inc") || sub.equals("Page_Dec")) {
            currentPage = Math.max(1, Math.min(totalPages, currentPage + (sub.equals("Page_Inc") ? 1 : -1)));
            conn.send(pageUpdate());
            conn.send("Error," + sub + ",0,OK");
            conn.send(state());
        } else {
            System.out.println("[host] runs command " + sub);
            conn.send("Error," + sub + ",0,OK");
        }
    }

    /** Size in bytes of the first JPEG read from the app's live video, 0 until one is read. */
    public volatile int liveVideoFrameSize = 0;

    private void readFirstFrame(String url) {
        try {
            URI uri = new URI(url);
            for (int attempt = 0; attempt < 50; attempt++) {
                try (Socket socket = new Socket("127.0.0.1", uri.getPort())) {
                    socket.setSoTimeout(10000);
                    socket.getOutputStream().write(("GET " + uri.getPath() + " HTTP/1.0\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    liveVideoFrameSize = MjpegReader.readFirstJpeg(socket.getInputStream()).length;
                    System.out.println("[host] live video frame of " + liveVideoFrameSize + " bytes from " + url);
                    return;
                } catch (ConnectException e) {
                    Thread.sleep(200);
                }
            }
            System.out.println("[host] live video not reachable at " + url);
        } catch (Exception e) {
            System.out.println("[host] live video read failed: " + e);
        }
    }

    private synchronized String pageUpdate() {
        return "Info,Update," + totalPages + "," + currentPage;
    }

    private synchronized String state() {
        flags.put("Page_Dec", currentPage > 1 ? "Enable" : "Disable");
        flags.put("Page_Inc", currentPage < totalPages ? "Enable" : "Disable");
        StringBuilder state = new StringBuilder("State");
        for (Map.Entry<String, String> flag : flags.entrySet()) {
            state.append(',').append(flag.getKey()).append('_').append(flag.getValue());
        }
        return state.toString();
    }
}
