// Stands in for the network between the older version and its hosts: a SOCKS 4/5 relay that the
// JVM's own proxy setting (-DsocksProxyHost/-DsocksProxyPort) sends every outgoing connection to.
// Whatever host or address the app dials (its fixed IP address too), the connection is handed to
// the stand-in server on this machine: port 443 to its HTTPS side, any other port to its HTTP side.
package booksaloud.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocksRelay implements Runnable {

	private final ServerSocket server;
	private final int httpPort;
	private final int httpsPort;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "booksaloud-socks");
		t.setDaemon(true);
		return t;
	});
	/** "host:port" of every connection the app asked for, in order. */
	public final List<String> destinations = new CopyOnWriteArrayList<>();

	public SocksRelay(int port, int httpPort, int httpsPort) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		pool.execute(this);
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				pool.execute(() -> relay(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void relay(Socket client) {
		try (Socket c = client) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String host;
			int port;
			int version = in.readUnsignedByte();
			if (version == 4) {
				in.readUnsignedByte(); // command: connect
				port = in.readUnsignedShort();
				byte[] ip = new byte[4];
				in.readFully(ip);
				readZeroEnded(in); // user id
				host = ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0 ? readZeroEnded(in) : InetAddress.getByAddress(ip).getHostAddress();
				out.write(new byte[] {0, 0x5a, 0, 0, 0, 0, 0, 0});
			} else if (version == 5) {
				in.readFully(new byte[in.readUnsignedByte()]); // offered methods
				// A SOCKS 5 server answers 0xFF when none of the offered methods suits it; this
				// one always picks no authentication without looking at the list.
				out.write(new byte[] {5, 0}); // no authentication
				in.readUnsignedByte();
				in.readUnsignedByte(); // command: connect
				in.readUnsignedByte();
				int type = in.readUnsignedByte();
				if (type == 3) {
					byte[] name = new byte[in.readUnsignedByte()];
					in.readFully(name);
					host = new String(name, java.nio.charset.StandardCharsets.US_ASCII);
				} else {
					byte[] ip = new byte[type == 4 ? 16 : 4];
					in.readFully(ip);
					host = InetAddress.getByAddress(ip).getHostAddress();
				}
				port = in.readUnsignedShort();
				// Every request gets a success reply with a zero bound address, whatever the
				// command byte and before the local connection is tried; a SOCKS server replies
				// with an error for commands it does not support or targets it cannot reach.
				out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			} else {
				return;
			}
			destinations.add(host + ":" + port);
			try (Socket local = new Socket(java.net.Proxy.NO_PROXY)) {
				local.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 443 ? httpsPort : httpPort));
				pool.execute(() -> pipe(in, local));
				pipe(local.getInputStream(), c);
			}
		} catch (IOException e) {
			// the app or the server closed the connection
		}
	}

	private static void pipe(InputStream from, Socket to) {
		byte[] buf = new byte[16384];
		try {
			for (int n; (n = from.read(buf)) != -1; ) {
				to.getOutputStream().write(buf, 0, n);
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	private static String readZeroEnded(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b; (b = in.readUnsignedByte()) != 0; ) {
			sb.append((char) b);
		}
		return sb.toString();
	}

	public void close() throws IOException {
		server.close();
		pool.shutdownNow();
	}
}
