package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tnkfactory.ad.PacketInputStream;
import com.tnkfactory.ad.PacketOutputStream;
import com.tnkfactory.ad.PacketParcel;
import com.tnkfactory.ad.TnkCore;
import com.tnkfactory.framework.crypto.DecryptInputStream;
import com.tnkfactory.framework.crypto.EncryptOutputStream;
import com.tnkfactory.framework.crypto.RC4Cryptor;
import com.tnkfactory.framework.vo.ValueObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the ad server, over HTTPS on 127.0.0.1 port 443: it speaks PacketService's packet
 * format (RC4, deflate, PacketParcel) at /sdk/.ad and answers each ad request with one ad of the asked
 * kind (the first argument: 1 PPI, 2 CPC, 0 either, then the kind set here), and
 * getPromotionUrl with the ad's promotion URL. It serves the ads' images, plain placeholders, at
 * /sdk/img/. The host names in PacketService reach it through stubs/hosts (-Djdk.net.hosts.file).
 * Its certificate is self-signed for those names, made at start with the JDK's keytool, and
 * trusted by this process alone (HttpsURLConnection's default socket factory). The JDK's TLS
 * serves it, so Robolectric runs its users with Conscrypt off (@ConscryptMode(OFF)).
 */
public class AdServer {

	public static final String BASE = "https://ap.adservice.example/sdk";

	private static final char[] STORE_PASSWORD = "adserver".toCharArray();

	private final HttpsServer server;
	private volatile int anyKind = 1;
	private volatile boolean noAd = false;
	private volatile boolean withClickUrl = true;
	private volatile boolean serverError = false;
	private volatile long delayMillis = 0;

	private AdServer() throws IOException {
		SSLContext tls = tls();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server.createContext("/sdk/.ad", this::packet);
		server.createContext("/sdk/img/", this::image);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public static AdServer start() throws IOException {
		return new AdServer();
	}

	private static SSLContext tls() throws IOException {
		File store = new File(System.getProperty("java.io.tmpdir"), "adserver-" + ProcessHandle.current().pid() + ".p12");
		store.delete();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "adserver", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=ap.adservice.example",
					"-ext", "SAN=dns:ap.adservice.example,dns:api.adservice.example", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make the ad server's certificate");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, STORE_PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			store.delete();
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** The kind served when either is asked for: 1 PPI, 2 CPC. */
	public void setAnyKind(int kind) {
		anyKind = kind;
	}

	public void setNoAd(boolean noAd) {
		this.noAd = noAd;
	}

	public void setWithClickUrl(boolean withClickUrl) {
		this.withClickUrl = withClickUrl;
	}

	/** Answers every packet with the server-error header (p 11). */
	public void setServerError(boolean serverError) {
		this.serverError = serverError;
	}

	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	private void packet(HttpExchange exchange) throws IOException {
		PacketParcel request = new PacketParcel();
		try {
			request.readExternal(new PacketInputStream(new InflaterInputStream(
					new DecryptInputStream(exchange.getRequestBody(), new RC4Cryptor(TnkCore.RC4_KEY).init()))));
			Thread.sleep(delayMillis);
		} catch (Exception e) {
			throw new IOException(e);
		}
		PacketParcel answer = new PacketParcel();
		if (serverError) {
			answer.putHeader("p", 11);
			answer.addMessage("server error");
		} else {
			answer.putHeader("p", 1);
			answer.addMessage(answer(String.valueOf(request.getHeader("m")), request.getMessages()));
		}
		System.out.println("AdServer " + request.getHeader("t") + "." + request.getHeader("m") + " " + request.getMessages()
				+ " -> " + answer.getMessage());
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = new DeflaterOutputStream(new EncryptOutputStream(exchange.getResponseBody(), new RC4Cryptor(TnkCore.RC4_KEY).init()))) {
			answer.writeExternal(new PacketOutputStream(out));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private Object answer(String method, List<Object> args) {
		if (method.equals("getPromotionUrl")) {
			return BASE + "/promotion/" + args.get(0);
		}
		if (noAd) {
			return new ValueObject();
		}
		int kind = ((Number) args.get(0)).intValue();
		if (kind == 0) {
			kind = anyKind;
		}
		ValueObject ad = new ValueObject();
		ad.put("app_id", kind == 1 ? 1001L : 2002L);
		ad.put("ad_type", kind);
		ad.put("app_nm", kind == 1 ? "Placeholder Game" : "Placeholder Shop");
		ad.put("app_desc", kind == 1 ? "Install and play to get 100 gold." : "Visit the shop.");
		ad.put("logic_id", 3);
		ad.put("fad_in_eff", 1);
		ad.put("fad_out_eff", 1);
		ad.put("img_url", BASE + "/img/ad.png");
		ad.put("fimg_url", BASE + "/img/frame.png");
		ad.put("cimg_url", BASE + "/img/close.png");
		if (kind == 2 && withClickUrl) {
			ad.put("clck_url", BASE + "/click/" + ad.get("app_id"));
		}
		return ad;
	}

	/** ad.png a blue field, frame.png a grey one, close.png a red one. */
	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/sdk/img/".length());
		Color color = name.equals("ad.png") ? new Color(0x2D6CB5) : name.equals("frame.png") ? Color.GRAY : name.equals("close.png") ? Color.RED : null;
		if (color == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 64, 64);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}
}
