package apiserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's cloud API hosts: starts CloudApiServer on this machine, on port 443 (the
 * app builds https URLs without a port) of a free loopback address, once per JVM.
 *
 * The run points the app at it with three settings, which the build's test runs pass
 * (pom.xml, surefire argLine) and which a standalone run passes the same way:
 * - jdk.net.hosts.file: this class writes that hosts file; it maps the hosts of the domains in
 *   the app's server_list (api., upload., www. and the bare domain) to the server's address;
 * - javax.net.ssl.trustStore (PKCS12, password "changeit"): this class writes it, holding the
 *   server's self-signed certificate, made once with the JDK's keytool;
 * - cloud.stub.dir: the folder of those files (default target/cloud-stub).
 */
public final class LocalCloud {

    /** The domains of the app's server_list (strings app_title, app_title_dev, app_title_test). */
    public static final String[] DOMAINS = {"cloud.example", "dev.cloud.example", "test.cloud.example"};

    private static final String PASSWORD = "changeit";

    private static CloudApiServer server;

    private LocalCloud() {
    }

    /** Starts the server unless it runs already, and returns it. */
    public static synchronized CloudApiServer start() throws Exception {
        if (server != null) {
            return server;
        }
        File dir = new File(System.getProperty("cloud.stub.dir", "target/cloud-stub"));
        dir.mkdirs();
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getPath()));
        if (!keyStore.exists() || !trustStore.exists()) {
            makeCertificate(keyStore, trustStore);
        }
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // Each JVM takes its own loopback address, so runs of several builds don't collide on 443.
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            String address = "127." + (1 + random.nextInt(250)) + "." + (1 + random.nextInt(250)) + "." + (1 + random.nextInt(250));
            try {
                CloudApiServer started = new CloudApiServer(new InetSocketAddress(InetAddress.getByAddress(toBytes(address)), 443), ssl);
                writeHosts(new File(System.getProperty("jdk.net.hosts.file", new File(dir, "hosts").getPath())), address);
                server = started;
                return started;
            } catch (BindException e) {
                if (attempt > 20) {
                    throw e;
                }
            }
        }
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        CloudApiServer started = start();
        System.err.println("cloud API stand-in on " + started.getAddress());
        Thread.currentThread().join();
    }

    private static byte[] toBytes(String address) {
        String[] parts = address.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    /** The machine's own hosts entries first, then the API hosts of every domain. */
    private static void writeHosts(File hosts, String address) throws IOException {
        StringBuilder text = new StringBuilder();
        File system = new File("/etc/hosts");
        if (system.canRead()) {
            text.append(new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8)).append('\n');
        } else {
            text.append("127.0.0.1 localhost\n");
        }
        for (String domain : DOMAINS) {
            text.append(address).append(' ').append(domain).append(" api.").append(domain)
                    .append(" upload.").append(domain).append(" www.").append(domain).append('\n');
        }
        hosts.getParentFile().mkdirs();
        File temporary = new File(hosts.getPath() + ".tmp");
        Files.write(temporary.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        if (!temporary.renameTo(hosts)) {
            throw new IOException("Cannot write " + hosts);
        }
    }

    private static void makeCertificate(File keyStore, File trustStore) throws IOException, InterruptedException {
        keyStore.delete();
        trustStore.delete();
        StringBuilder names = new StringBuilder();
        for (String domain : DOMAINS) {
            names.append(names.length() == 0 ? "" : ",").append("dns:").append(domain).append(",dns:*.").append(domain);
        }
        File certificate = new File(keyStore.getParentFile(), "server.crt");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + DOMAINS[0], "-ext", "SAN=" + names, "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
