/*
 * Stands for the native side of android.net.LocalSocketImpl (AF_UNIX sockets), which Robolectric
 * cannot run ("socket not created"). Each local socket is a loopback TCP socket; a bound name
 * (namespace + name, abstract or filesystem) maps to the port its listening socket got. The real
 * LocalSocket, LocalServerSocket and LocalSocketImpl code runs on top: its fd and
 * mFdCreatedInternally fields are kept as the real ones are, so LocalServerSocket(FileDescriptor)
 * shares the socket bound through LocalSocket.bind, and only the impl that created an fd closes it.
 * available() and end-of-stream come from the TCP streams. Registered for every test run in
 * src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {

    /** Bound names, "namespace:name", to the loopback port listening for them. */
    private static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();
    /** What each descriptor stands for. */
    private static final Map<FileDescriptor, Endpoint> ENDPOINTS = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private Object realImpl;

    private static class Endpoint {
        String name;
        ServerSocket server;
        Socket socket;

        void close() throws IOException {
            if (server != null) {
                PORTS.remove(name, server.getLocalPort());
                server.close();
            }
            if (socket != null) {
                socket.close();
            }
        }
    }

    private Endpoint endpoint() throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(realImpl, "fd");
        Endpoint endpoint = fd == null ? null : ENDPOINTS.get(fd);
        if (endpoint == null) {
            throw new IOException("socket not created");
        }
        return endpoint;
    }

    private static void own(Object impl, Endpoint endpoint) {
        FileDescriptor fd = new FileDescriptor();
        ENDPOINTS.put(fd, endpoint);
        ReflectionHelpers.setField(impl, "fd", fd);
        ReflectionHelpers.setField(impl, "mFdCreatedInternally", true);
    }

    /**
     * sockType is ignored and every socket becomes a TCP stream, while Android creates an AF_UNIX
     * socket of the given type.
     */
    @Implementation
    protected void create(int sockType) throws IOException {
        if (ReflectionHelpers.getField(realImpl, "fd") != null) {
            throw new IOException("LocalSocketImpl already has an fd");
        }
        own(realImpl, new Endpoint());
    }

    @Implementation
    protected void close() throws IOException {
        synchronized (realImpl) {
            FileDescriptor fd = ReflectionHelpers.getField(realImpl, "fd");
            boolean owner = ReflectionHelpers.getField(realImpl, "mFdCreatedInternally");
            ReflectionHelpers.setField(realImpl, "fd", null);
            Endpoint endpoint = fd == null || !owner ? null : ENDPOINTS.remove(fd);
            if (endpoint != null) {
                endpoint.close();
            }
        }
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        Endpoint endpoint = endpoint();
        String name = address.getNamespace() + ":" + address.getName();
        // Binding a filesystem name creates no file, unlike Android's AF_UNIX bind, and the
        // backlog is always 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        if (PORTS.putIfAbsent(name, server.getLocalPort()) != null) {
            server.close();
            throw new IOException("Address already in use");
        }
        endpoint.name = name;
        endpoint.server = server;
    }

    /**
     * backlog is ignored here, while Android passes it to listen on the descriptor.
     */
    @Implementation
    protected void listen(int backlog) throws IOException {
        if (endpoint().server == null) {
            throw new IOException("Invalid argument");
        }
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object accepted) throws IOException {
        ServerSocket server = endpoint().server;
        if (server == null) {
            throw new IOException("Invalid argument");
        }
        // Throws once the listening socket is closed, which ends a blocked accept.
        Endpoint endpoint = new Endpoint();
        endpoint.socket = server.accept();
        own(accepted, endpoint);
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        Endpoint endpoint = endpoint();
        Integer port = PORTS.get(address.getNamespace() + ":" + address.getName());
        if (port == null) {
            throw new IOException("Connection refused");
        }
        endpoint.socket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    /**
     * Throws at once when nothing is connected, unlike Android, whose stream fails only when used;
     * reads and available() are the TCP socket's.
     */
    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().getOutputStream();
    }

    private Socket connected() throws IOException {
        Socket socket = endpoint().socket;
        if (socket == null) {
            throw new IOException("Transport endpoint is not connected");
        }
        return socket;
    }
}
