package in.nortavan.registrations;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;

/** Keeps the registration requests that are in flight. */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    private final Set<HttpUriRequest> requests = new HashSet<>();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(HttpUriRequest request) {
        requests.add(request);
    }

    /** A null request, as from a request that could not be built, is ignored. */
    public synchronized void unRegister(HttpUriRequest request) {
        if (request != null) {
            requests.remove(request);
        }
    }
}
