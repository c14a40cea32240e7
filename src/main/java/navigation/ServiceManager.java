/*
 * A singleton whose only method, refresh, has an empty body.
 */
package navigation;

/**
 * The app's background location service for the pages' patrols (巡查). The pages' patrol commands call
 * refresh() to have the service follow their request; that service is a part of the app that is not in this
 * project, so there is no service to refresh here.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * With no body, a call has no effect and raises no error.
     */
    public void refresh() {
    }
}
