// Stand-in for PermissionsDispatcher 3's GrantableRequest: a pending call run once its permissions are granted.
package permissions.dispatcher;

public interface GrantableRequest {
    void grant();
}
