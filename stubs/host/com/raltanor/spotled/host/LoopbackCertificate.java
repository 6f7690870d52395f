/*
 * Generates a fresh RSA 2048 key pair when constructed and hand-encodes a self-signed X.509
 * certificate for it. The der helper wraps each field as tag, length and content, the to-be-signed
 * block is signed with SHA256withRSA, and the bytes are parsed back through CertificateFactory.
 * The certificate is valid from one day before creation to 3650 days after. The key and
 * certificate feed three consumers: serverContext loads them into an in-memory JKS for a key
 * manager, and trustManager wraps the JDK default manager so that a server chain starting with
 * this exact certificate passes at once. clientContext builds on that trust manager. install
 * changes JVM-wide state: the default SSLContext, HttpsURLConnection's socket factory and hostname
 * verifier, and the javax.net.ssl.trustStore properties, which point at a temporary JKS file. It
 * therefore affects clients and connections set up after the call.
 */
package com.raltanor.spotled.host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the TLS certificate of the cloud object storage end point (test-side only): a
 * self-signed RSA 2048 certificate for localhost, 127.0.0.1 and ::1, made at run time with the
 * JDK alone (a small DER writer, no keytool internals), plus the SSL contexts that serve it and
 * trust it.
 */
public final class LoopbackCertificate {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final KeyPair keyPair;
    private final X509Certificate certificate;

    public LoopbackCertificate() throws Exception {
        // RSA from the JDK's own provider: a test sandbox may put another provider first, whose
        // EC parameters the JDK's EC classes cannot use.
        KeyPairGenerator generator = provided("SunRsaSign") ? KeyPairGenerator.getInstance("RSA", "SunRsaSign")
                : KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        certificate = build();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** Context the HTTPS server runs with (this key and certificate). */
    public SSLContext serverContext() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("server", keyPair.getPrivate(), PASSWORD, new java.security.cert.Certificate[]{certificate});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD);
        SSLContext context = newContext();
        context.init(factory.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    /** Trusts this certificate first and otherwise the JDK's default trust anchors. */
    public X509TrustManager trustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        final X509TrustManager system = firstX509(factory.getTrustManagers());
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain != null && chain.length > 0 && certificate.equals(chain[0])) return;
                system.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] others = system.getAcceptedIssuers();
                X509Certificate[] all = new X509Certificate[others.length + 1];
                all[0] = certificate;
                System.arraycopy(others, 0, all, 1, others.length);
                return all;
            }
        };
    }

    /** Client context that trusts this certificate (and the default anchors). */
    public SSLContext clientContext() throws Exception {
        SSLContext context = newContext();
        context.init(null, new TrustManager[]{trustManager()}, new SecureRandom());
        return context;
    }

    /**
     * Makes clients in this JVM trust the certificate: the default SSLContext and
     * HttpsURLConnection's socket factory, a default hostname verifier that accepts the loopback
     * names for this certificate (the OSS SDK asks HttpsURLConnection's default verifier, which on
     * the JDK refuses every host), and javax.net.ssl.trustStore pointing at a JKS file holding
     * this certificate plus the JDK's cacerts (read by TrustManagerFactory.init(null), which is
     * what OkHttp clients built afterwards use).
     */
    public void install() throws Exception {
        SSLContext context = clientContext();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        final HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                if ("localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)
                        || "::1".equals(host) || "[::1]".equals(host)) {
                    try {
                        java.security.cert.Certificate[] peer = session.getPeerCertificates();
                        if (peer.length > 0 && certificate.equals(peer[0])) return true;
                    } catch (SSLPeerUnverifiedException e) {
                        return false;
                    }
                }
                return previous != null && previous.verify(host, session);
            }
        });

        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore system = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(cacerts)) {
                system.load(in, null);
            }
            for (Enumeration<String> e = system.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                if (system.isCertificateEntry(alias)) {
                    store.setCertificateEntry(alias, system.getCertificate(alias));
                }
            }
        }
        store.setCertificateEntry("loopback-backend", certificate);
        File file = File.createTempFile("backend-trust", ".jks");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    }

    private static SSLContext newContext() throws Exception {
        // The first provider's TLS: in a Robolectric sandbox that is Conscrypt, and the JDK's TLS
        // fails there (its EC groups are set up through Conscrypt's EC parameters).
        return SSLContext.getInstance("TLS");
    }

    private static boolean provided(String name) {
        return java.security.Security.getProvider(name) != null;
    }

    private static X509TrustManager firstX509(TrustManager[] managers) {
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    // ----- certificate -----

    private X509Certificate build() throws Exception {
        byte[] algorithm = der(0x30, oid("1.2.840.113549.1.1.11"), der(0x05)); // sha256WithRSAEncryption
        byte[] name = der(0x30, der(0x31, der(0x30, oid("2.5.4.3"), der(0x0C, "localhost".getBytes("UTF-8")))));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, utcTime(new Date(now - 86400000L)), utcTime(new Date(now + 3650L * 86400000L)));
        byte[] names = der(0x30,
                der(0x82, "localhost".getBytes("US-ASCII")),
                der(0x87, new byte[]{127, 0, 0, 1}),
                der(0x87, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}));
        byte[] subjectAltName = der(0x30, oid("2.5.29.17"), der(0x04, names));
        byte[] extensions = der(0xA3, der(0x30, subjectAltName));
        byte[] serial = der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray());
        byte[] tbs = der(0x30,
                der(0xA0, der(0x02, new byte[]{2})),
                serial, algorithm, name, validity, name,
                keyPair.getPublic().getEncoded(),
                extensions);
        Signature signer = provided("SunRsaSign") ? Signature.getInstance("SHA256withRSA", "SunRsaSign")
                : Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] encoded = der(0x30, tbs, algorithm, der(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    private static byte[] utcTime(Date date) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(date).getBytes("US-ASCII"));
    }

    private static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long value = Long.parseLong(parts[i]);
            List<Integer> groups = new ArrayList<>();
            do {
                groups.add((int) (value & 0x7F));
                value >>>= 7;
            } while (value != 0);
            Collections.reverse(groups);
            for (int j = 0; j < groups.size(); j++) {
                out.write(groups.get(j) | (j < groups.size() - 1 ? 0x80 : 0));
            }
        }
        return der(0x06, out.toByteArray());
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.write(part, 0, part.length);
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else if (length < 0x10000) {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xFF);
        } else {
            out.write(0x83);
            out.write(length >> 16);
            out.write((length >> 8) & 0xFF);
            out.write(length & 0xFF);
        }
        byte[] body = content.toByteArray();
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
