/*
 * Stand-in for the sign-in (entitlement) server, which cannot be reached here. It keeps its
 * accounts in memory: a sign-in hands out a ticket, a ticket renews into a token, and a device is
 * registered against a ticket.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntitlementServer {
    private final Map<String, String> _userByTicket = new HashMap<String, String>();
    private final Map<String, String> _deviceByTicket = new HashMap<String, String>();

    @Inject
    public EntitlementServer() {}

    /**
     * @return a new ticket for the user
     * @throws SecurityException for an empty user name or password
     */
    public synchronized String signIn(String user, String password) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty())
            throw new SecurityException("Sign-in refused for user '" + user + "'");

        String ticket = UUID.randomUUID().toString();
        _userByTicket.put(ticket, user);
        return ticket;
    }

    /**
     * @return a new token for a ticket this server handed out
     * @throws SecurityException for any other ticket
     */
    public synchronized String renewToken(String ticket) {
        checkTicket(ticket);
        return UUID.randomUUID().toString();
    }

    public synchronized void registerDevice(String ticket, String deviceId) {
        checkTicket(ticket);
        _deviceByTicket.put(ticket, deviceId);
    }

    public synchronized String getRegisteredDevice(String ticket) {
        return _deviceByTicket.get(ticket);
    }

    private void checkTicket(String ticket) {
        if (!_userByTicket.containsKey(ticket))
            throw new SecurityException("Unknown ticket");
    }
}
