package stubdevice;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's tun interface in tests: establish() hands back a real descriptor, a
 * file holding the bytes the apps send into the tunnel right after it comes up. The native pump
 * reads them (sent traffic), the stand-in VPN server echoes them (received traffic), and at the
 * end of the file the pump lets the device go. The settings the service gave the builder are kept in CONFIG.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** What the apps send through the tunnel once it is up. */
    public static final byte[] OUTGOING = new byte[1500];

    /** The open files behind the descriptors handed out; the native side owns and closes them. */
    private static final List<Object> DEVICES = new ArrayList<>();

    /**
     * The settings of the last established device: "address a.b.c.d/32", "route a.b.c.d/n",
     * "dns a.b.c.d" and "app package.name" (the allowed applications the framework took).
     */
    public static volatile List<String> CONFIG = Collections.emptyList();

    @RealObject
    private VpnService.Builder builder;

    /** The settings given to this builder so far. */
    private final List<String> entries = new ArrayList<>();

    // The framework parses these with libcore calls the JVM lacks; the device only records them.
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        entries.add("address " + address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        entries.add("route " + address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        entries.add("dns " + address);
        return builder;
    }

    /** As in the framework, a package that is not installed throws. */
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        entries.add("app " + packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        CONFIG = Collections.unmodifiableList(new ArrayList<>(entries));
        File device = File.createTempFile("tun", ".dev");
        device.deleteOnExit();
        Files.write(device.toPath(), OUTGOING);
        RandomAccessFile file = new RandomAccessFile(device, "r");
        DEVICES.add(file);
        final int fd = descriptorOf(device);
        File placeholder = File.createTempFile("tun", ".pfd");
        placeholder.deleteOnExit();
        ParcelFileDescriptor wrapped = ParcelFileDescriptor.open(placeholder, ParcelFileDescriptor.MODE_READ_ONLY);
        DEVICES.add(wrapped);
        return new ParcelFileDescriptor(wrapped) {
            @Override
            public int detachFd() {
                return fd;
            }
        };
    }

    /** The number of this process's only open descriptor of the file. */
    private static int descriptorOf(File file) throws IOException {
        Path target = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Paths.get(Files.readSymbolicLink(fd).toString()).equals(target)) {
                        return Integer.parseInt(fd.getFileName().toString());
                    }
                } catch (IOException ignored) {
                    // closed meanwhile
                }
            }
        }
        throw new IOException("no descriptor for " + target);
    }
}
