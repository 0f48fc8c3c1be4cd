// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest: the pending
// request handed to a rationale, which the app either continues or drops.
package permissions.dispatcher;

public interface PermissionRequest {

    /** Asks the system for the permissions again. */
    void proceed();

    /** Gives the request up, as a denial. */
    void cancel();
}
