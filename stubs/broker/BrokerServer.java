/*
 * Stand-in for the broker's servers, which can't be had here: a small working replacement of the
 * JunHeng, trade and video-witness servers that answers the functions the app calls, computing
 * each answer from the request (its own CA issues the certificates). The witness agent is a
 * person: the lines a tester types on its input play the agent (see COMMANDS).
 *   java broker.BrokerServer [PORT]
 * JunHeng and trade requests on PORT (7001), the trade address that JunHeng hands out on PORT+1,
 * video on PORT+2; all on 127.0.0.1, or the host in -Dbroker.host.
 */
package broker;

import TztNetWork.Packet;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class BrokerServer {
	public static final String COMMANDS = "take CARD STAFF BRANCH | join CARD | pass CARD | "
			+ "reject CARD REASON | version CODE NAME URL | queue | quit";
	static final BouncyCastleProvider BC = new BouncyCastleProvider();

	/** A card in the witness queue: its state (0 waiting ... 7 passed), its room, its agent. */
	public static class Card {
		public int state = 0;
		public String reason = "";
		public int room;
		public boolean inQueue;
		public String staff = "";
		public String branch = "";
		int agentId;
	}

	public final String host = System.getProperty("broker.host", "127.0.0.1");
	public final int port;
	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	/** Uploaded pictures by ContactID; issued certificates and their signing algorithm by serial. */
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	public final Map<String, X509CertificateHolder> certificates = new LinkedHashMap<String, X509CertificateHolder>();
	public final Map<String, String> signAlgorithms = new LinkedHashMap<String, String>();
	/** Who is in each room: user id and the line to that user (null for the agent). */
	final Map<Integer, Map<Integer, PrintWriter>> rooms = new LinkedHashMap<Integer, Map<Integer, PrintWriter>>();
	public String versionCode = "1", versionName = "1.0", downloadUrl = "";
	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	private final KeyPair caKey;
	private final X500Name caName = new X500Name("CN=Broker Test CA,O=exampleorg,C=cn");
	private int nextUser = 1000, nextRoom = 100000000;

	public BrokerServer(int port) throws Exception {
		this.port = port;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
		generator.initialize(2048);
		caKey = generator.generateKeyPair();
	}

	public static void main(String[] args) throws Exception {
		BrokerServer server = new BrokerServer(args.length > 0 ? Integer.parseInt(args[0]) : 7001);
		server.start();
		System.out.println("broker: listening on " + server.host + ":" + server.port + ", "
				+ (server.port + 1) + ", video " + (server.port + 2) + "; commands: " + COMMANDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
			System.out.println("broker: " + server.command(line));
		if (line == null)
			Thread.currentThread().join();
		server.stop();
	}

	public void start() throws IOException {
		for (int i = 0; i < 3; i++) {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port + i));
			sockets.add(socket);
			final boolean video = i == 2;
			Thread thread = new Thread(() -> {
				while (!socket.isClosed()) {
					try {
						Socket client = socket.accept();
						new Thread(() -> serve(client, video)).start();
					} catch (IOException e) {
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop() throws IOException {
		for (ServerSocket socket : sockets)
			socket.close();
	}

	private void serve(Socket client, boolean video) {
		try (Socket socket = client) {
			if (video) {
				serveVideo(socket);
				return;
			}
			Packet request = Packet.read(socket.getInputStream());
			Packet answer = answer(request);
			System.out.println("broker: " + socket.getLocalPort() + " function "
					+ request.getString("function") + " -> " + answer.getString("ErrorNo") + " "
					+ answer.getString("ErrorMessage"));
			answer.write(socket.getOutputStream());
		} catch (IOException e) {
			System.out.println("broker: " + e);
		}
	}

	/** The answer to one request; a refusal is ErrorNo -1 with ErrorMessage. */
	public synchronized Packet answer(Packet request) {
		Packet answer = new Packet();
		answer.addParam("ErrorNo", "0");
		answer.addParam("ErrorMessage", "");
		String cardId = request.getString("Idno");
		try {
			switch (request.getInt("function", -1)) {
			case 1:
				answer.addParam("versionCode", versionCode);
				answer.addParam("versionName", versionName);
				answer.addParam("downloadUrl", downloadUrl);
				answer.addParam("updateTitle", "发现新版本" + versionName);
				answer.addParam("updateContent", "新版本" + versionName + "已发布，是否下载更新？");
				break;
			case 2:
				if (empty(request.getString("Version")))
					return refuse(answer, "缺少版本号");
				answer.addParam("JyAddress", host + ":" + (port + 1));
				break;
			case 26730:
			case 26732:
				issueCertificate(request, answer);
				break;
			case 26741:
				byte[] image = Base64.getDecoder().decode(request.getString("image"));
				CRC32 crc = new CRC32();
				crc.update(image);
				if (request.getInt("Volume") != image.length
						|| !String.valueOf(crc.getValue()).equals(request.getString("ContactID")))
					return refuse(answer, "图片数据不完整");
				pictures.put(request.getString("ContactID"), image);
				answer.addParam("Volume", String.valueOf(image.length));
				answer.addParam("ContactID", request.getString("ContactID"));
				break;
			case 26801:
				if (!signatureValid(request))
					return refuse(answer, "签名验证失败");
				answer.addParam("ErrorMessage", "提交成功");
				break;
			case 26855:
				if (empty(cardId))
					return refuse(answer, "证件号码不能为空");
				Card card = card(cardId);
				answer.addParam("witnessState", String.valueOf(card.state));
				answer.addParam("witnessReason", card.reason);
				answer.addParam("gonghao", card.staff);
				answer.addParam("yybcode", card.branch);
				break;
			case 26856:
				if (empty(cardId))
					return refuse(answer, "证件号码不能为空");
				card = card(cardId);
				int ahead = 0;
				for (Card other : cards.values())
					ahead += other.inQueue && other != card ? 1 : 0;
				card.inQueue = true;
				if (card.room == 0)
					card.room = ++nextRoom;
				answer.addParam("spserverip", host);
				answer.addParam("spserverport", String.valueOf(port + 2));
				answer.addParam("Idno", String.valueOf(card.room));
				answer.addParam("waitcount", String.valueOf(ahead));
				answer.addParam("ErrorMessage", "已进入见证队列");
				break;
			case 26857:
				if (cards.containsKey(cardId))
					cards.get(cardId).inQueue = false;
				break;
			default:
				return refuse(answer, "不支持的功能号" + request.getString("function"));
			}
		} catch (Exception e) {
			return refuse(answer, "请求有误: " + e.getMessage());
		}
		return answer;
	}

	private void issueCertificate(Packet request, Packet answer) throws Exception {
		PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(
				Base64.getDecoder().decode(request.getString("p10")));
		if (!p10.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
				.build(p10.getSubjectPublicKeyInfo()))) {
			refuse(answer, "P10签名无效");
			return;
		}
		BigInteger serial = new BigInteger(64, new SecureRandom());
		Date now = new Date();
		X509CertificateHolder certificate = new X509v3CertificateBuilder(caName, serial, now,
				new Date(now.getTime() + 365L * 24 * 3600 * 1000), p10.getSubject(),
				p10.getSubjectPublicKeyInfo()).build(
						new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(caKey.getPrivate()));
		String sn = serial.toString(16);
		certificates.put(sn, certificate);
		signAlgorithms.put(sn, new DefaultAlgorithmNameFinder().getAlgorithmName(p10.getSignatureAlgorithm()));
		String pem = "-----BEGIN CERTIFICATE-----\r\n"
				+ Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
				+ "\r\n-----END CERTIFICATE-----\r\n";
		answer.addParam(request.getInt("function") == 26730 ? "grid" : "grid0",
				request.getString("usid") + "\r\n" + pem);
		answer.addParam("cert_sn", sn);
	}

	/** The fields named in signfields, "name=value" joined by '&', signed by the cert_sn's key. */
	boolean signatureValid(Packet request) throws Exception {
		X509CertificateHolder certificate = certificates.get(request.getString("cert_sn"));
		if (certificate == null || empty(request.getString("signature")))
			return false;
		StringBuilder text = new StringBuilder();
		for (String name : request.getString("signfields").split(","))
			text.append(text.length() > 0 ? "&" : "").append(name).append('=')
					.append(request.getString(name));
		Signature signature = Signature.getInstance(signAlgorithms.get(request.getString("cert_sn")), BC);
		signature.initVerify(new JcaX509CertificateConverter().setProvider(BC)
				.getCertificate(certificate).getPublicKey());
		signature.update(text.toString().getBytes("utf-8"));
		return signature.verify(Base64.getDecoder().decode(request.getString("signature")));
	}

	/** A tester's command, playing the witness agent; answers what it did. */
	public synchronized String command(String line) {
		String[] words = line.trim().split(" +", 3);
		Card card = words.length > 1 ? cards.get(words[1]) : null;
		if (words[0].equals("queue"))
			return cards.keySet().toString();
		if (words[0].equals("version") && words.length > 2) {
			versionCode = words[1];
			String[] rest = words[2].split(" ");
			versionName = rest[0];
			downloadUrl = rest.length > 1 ? rest[1] : "";
			return "version " + versionCode + " " + versionName + " " + downloadUrl;
		}
		if (card == null)
			return "no such card; commands: " + COMMANDS;
		switch (words[0]) {
		case "take":
			card.state = 1;
			String[] staff = (words.length > 2 ? words[2] : "0 0").split(" ");
			card.staff = staff[0];
			card.branch = staff.length > 1 ? staff[1] : "";
			break;
		case "join":
			card.state = 2;
			card.agentId = ++nextUser;
			tell(card.room, "IN " + card.agentId);
			room(card.room).put(card.agentId, null);
			break;
		case "pass":
			card.state = 7;
			card.inQueue = false;
			break;
		case "reject":
			card.state = 6;
			card.reason = words.length > 2 ? words[2] : "";
			card.inQueue = false;
			room(card.room).remove(card.agentId);
			tell(card.room, "OUT " + card.agentId);
			break;
		default:
			return "commands: " + COMMANDS;
		}
		return words[1] + " state " + card.state;
	}

	private void serveVideo(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		int user = 0, room = 0;
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.split(" ");
			synchronized (this) {
				if (words[0].equals("LOGIN")) {
					user = ++nextUser;
					out.println("LOGIN " + user);
				} else if (words[0].equals("ENTER")) {
					room = Integer.parseInt(words[1]);
					out.println("ONLINE" + (room(room).isEmpty() ? "" : " ")
							+ String.join(" ", room(room).keySet().stream().map(String::valueOf)
									.toArray(String[]::new)));
					tell(room, "IN " + user);
					room(room).put(user, out);
					out.println("ENTER " + user + " 0");
				} else if (words[0].equals("LEAVE")) {
					room(room).remove(user);
					tell(room, "OUT " + user);
				}
			}
		}
		synchronized (this) {
			if (room(room).remove(user) != null)
				tell(room, "OUT " + user);
		}
	}

	private Map<Integer, PrintWriter> room(int room) {
		if (!rooms.containsKey(room))
			rooms.put(room, new LinkedHashMap<Integer, PrintWriter>());
		return rooms.get(room);
	}

	private void tell(int room, String line) {
		for (PrintWriter out : room(room).values()) {
			if (out != null)
				out.println(line);
		}
	}

	private Card card(String cardId) {
		if (!cards.containsKey(cardId))
			cards.put(cardId, new Card());
		return cards.get(cardId);
	}

	private static boolean empty(String text) {
		return text == null || text.length() == 0;
	}

	private static Packet refuse(Packet answer, String message) {
		answer.addParam("ErrorNo", "-1");
		answer.addParam("ErrorMessage", message);
		return answer;
	}
}
