/*
 * Stand-in for the TP-TC-M-112-III printer (a device), not the printer's firmware: it listens on a
 * TCP port, appends every byte it receives to a file and answers the service's one-byte queries
 * (printer id GS I 1, customer id GS I 252, status DLE EOT 20) with the values it was given.
 *
 * Run: java -Dfile.encoding=ISO-8859-1 stubs/PrinterStandIn.java PORT OUTFILE [PRINTER_ID] [STATUS]
 * PRINTER_ID defaults to 0xA8, STATUS (bits: 0x01 paper end, 0x02 paper near end, 0x04 cover open)
 * to 0. Tests use it in-process: start on port 0, read back what it received, stop.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class PrinterStandIn {
    private final ServerSocket server;
    private final File outFile;
    private final int printerId;
    private final int status;

    public PrinterStandIn(int port, File outFile, int printerId, int status) throws IOException {
        this.server = new ServerSocket(port);
        this.outFile = outFile;
        this.printerId = printerId;
        this.status = status;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Accepts connections on a background thread until stop. */
    public PrinterStandIn start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Every byte received so far. */
    public byte[] received() throws IOException {
        return outFile.exists() ? Files.readAllBytes(outFile.toPath()) : new byte[0];
    }

    private void serve(Socket socket) {
        int last1 = -1, last2 = -1;
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream answer = s.getOutputStream()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                synchronized (this) {
                    try (FileOutputStream file = new FileOutputStream(outFile, true)) {
                        file.write(chunk, 0, n);
                    }
                }
                for (int i = 0; i < n; i++) {
                    int b = chunk[i] & 0xFF;
                    if (last2 == 0x1D && last1 == 0x49 && b == 0x01)
                        answer.write(printerId);
                    else if (last2 == 0x1D && last1 == 0x49 && b == 0xFC)
                        answer.write(0x00);
                    else if (last2 == 0x10 && last1 == 0x04 && b == 0x14)
                        answer.write(status);
                    last2 = last1;
                    last1 = b;
                }
                answer.flush();
            }
        } catch (IOException e) {
            // connection closed by the service
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/PrinterStandIn.java PORT OUTFILE [PRINTER_ID] [STATUS]");
            System.exit(2);
        }
        int printerId = args.length > 2 ? Integer.decode(args[2]) : 0xA8;
        int status = args.length > 3 ? Integer.decode(args[3]) : 0;
        PrinterStandIn standIn = new PrinterStandIn(Integer.parseInt(args[0]), new File(args[1]), printerId, status).start();
        System.out.println("Printer stand-in listening on port " + standIn.getPort() + ", writing " + args[1]);
        Thread.currentThread().join();
    }
}
