package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the teacher's computer, written from the app's callers (TeacherDetector,
 * TeacherConnector, Question, LoginInfo). It is no teacher program: it does just enough for the
 * app's own code to run for real against it, on this machine's loopback address.
 *
 * UDP 9100: answers a search with "TeachHost!<name>" in GBK. TCP 9100: greets each connection
 * (type 1), answers heartbeats (type 0), records and prints the login name, the answers and the
 * size of each capture, and sends the commands given to it. Frames are a four-byte head, a type
 * byte and a four-byte little-endian length, then the body, as the app writes them.
 *
 * Run: mvn -B -q test-compile && java -cp target/test-classes standin.TeacherStandIn [name],
 * then type: capture | single N | multi N | judge | lock | unlock | stop | ack | quit.
 */
public class TeacherStandIn implements AutoCloseable {
	public static final int PORT = 9100;

	private static final Charset GBK = Charset.forName("GBK");

	/** One answer received: the question's number, its bits, and whether its GUID was ours. */
	public record Answer(int question, int bits, boolean sameGuid) {
	}

	public final List<String> logins = new CopyOnWriteArrayList<>();
	public final List<Answer> answers = new CopyOnWriteArrayList<>();
	public final List<byte[]> captures = new CopyOnWriteArrayList<>();
	public volatile int searches;
	public volatile int heartbeats;
	/** Where captures are saved as PNG files, or null to keep them in memory only. */
	public File captureDir;

	private final String name;
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final List<byte[]> guids = new CopyOnWriteArrayList<>();
	private volatile boolean quit;

	private TeacherStandIn(String name) throws IOException {
		this.name = name;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(PORT, loopback);
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(loopback, PORT));
		thread(this::answerSearches);
		thread(this::acceptClients);
	}

	/** Listens on UDP and TCP 9100 of the loopback address, as the teacher called name. */
	public static TeacherStandIn start(String name) throws IOException {
		return new TeacherStandIn(name);
	}

	private static void thread(Runnable body) {
		Thread t = new Thread(body, "teacher stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void answerSearches() {
		byte[] buffer = new byte[1024];
		byte[] reply = ("TeachHost!" + name).getBytes(GBK);
		try {
			while (true) {
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				udp.receive(in);
				searches++;
				udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
			}
		} catch (IOException closed) {
		}
	}

	private void acceptClients() {
		try {
			while (true) {
				Socket client = tcp.accept();
				client.setTcpNoDelay(true);
				clients.add(client);
				System.out.println("teacher: connected " + client.getRemoteSocketAddress());
				thread(() -> serve(client));
			}
		} catch (IOException closed) {
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			write(client, 1, new byte[0]);
			byte[] head = new byte[9];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[le(head, 5)];
				in.readFully(body);
				switch (head[4]) {
				case 0:
					heartbeats++;
					write(client, 0, new byte[0]);
					break;
				case 1: // gender, name length, name in GBK, four zero bytes
					String login = new String(body, 5, le(body, 1), GBK);
					logins.add(login);
					System.out.println("teacher: login " + login);
					break;
				case 2:
					captures.add(body);
					System.out.println("teacher: capture of " + body.length + " bytes" + save(body));
					break;
				case 3: // GUID, answer bits, question number
					int number = body[17];
					boolean same = number > 0 && number <= guids.size()
							&& ByteBuffer.wrap(body, 0, 16).equals(ByteBuffer.wrap(guids.get(number - 1)));
					answers.add(new Answer(number, body[16] & 0xff, same));
					System.out.println("teacher: answer to question " + number + ": "
							+ Integer.toBinaryString(body[16] & 0xff) + (same ? "" : " (unknown GUID)"));
					break;
				default:
					System.out.println("teacher: frame of type " + head[4]);
				}
			}
		} catch (IOException closed) {
			System.out.println("teacher: connection closed");
		}
	}

	private String save(byte[] png) throws IOException {
		if (captureDir == null) {
			return "";
		}
		captureDir.mkdirs();
		File file = new File(captureDir, "capture-" + captures.size() + ".png");
		Files.write(file.toPath(), png);
		return ", saved to " + file;
	}

	private static int le(byte[] bytes, int at) {
		return ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/** One frame; frames are kept apart, since the app handles each read as one message. */
	private static void write(Socket client, int type, byte[] body) throws IOException {
		synchronized (client) {
			OutputStream out = client.getOutputStream();
			ByteBuffer frame = ByteBuffer.allocate(9 + body.length).order(ByteOrder.LITTLE_ENDIAN);
			frame.put("Req:".getBytes(GBK)).put((byte) type).putInt(body.length).put(body);
			out.write(frame.array());
			out.flush();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Sends a command to every connection: capture, single N, multi N (N choices), judge, lock,
	 * unlock, stop, ack; quit as quit() does.
	 */
	public void send(String command) throws IOException {
		String[] words = command.trim().split("\\s+");
		int type;
		byte[] body = new byte[0];
		switch (words[0]) {
		case "capture": type = 2; break;
		case "lock": type = 5; break;
		case "unlock": type = 6; break;
		case "stop": type = 7; break;
		case "ack": type = 8; break;
		case "single": case "multi": case "judge":
			type = 3;
			byte[] guid = new byte[16];
			new Random().nextBytes(guid);
			guids.add(guid);
			body = new byte[19];
			System.arraycopy(guid, 0, body, 0, 16);
			body[16] = (byte) (words[0].equals("single") ? 0 : words[0].equals("multi") ? 1 : 2);
			body[17] = (byte) (words.length > 1 ? Integer.parseInt(words[1]) : 2);
			body[18] = (byte) guids.size();
			break;
		case "quit": quit(); return;
		default:
			System.out.println("teacher: capture | single N | multi N | judge | lock | unlock | stop | ack | quit");
			return;
		}
		for (Socket client : clients) {
			write(client, type, body);
		}
	}

	/**
	 * Stops listening, so both ports are free again. Connections already made are still answered,
	 * so an app left connected stays quiet rather than reconnecting to a later stand-in.
	 */
	@Override
	public void close() {
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
		}
	}

	/** The teacher's program quits: no more answers, the connections and the ports close. */
	public void quit() {
		quit = true;
		close();
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws IOException {
		TeacherStandIn teacher = start(args.length > 0 ? args[0] : "Teacher");
		teacher.captureDir = new File("target/captures");
		System.out.println("teacher: listening on UDP and TCP 9100 of " + InetAddress.getLoopbackAddress());
		teacher.send("help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (!teacher.quit && (line = in.readLine()) != null) {
			if (!line.isBlank()) {
				teacher.send(line);
			}
		}
		teacher.quit();
	}
}
