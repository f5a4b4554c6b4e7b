/*
 * Stand-in (stubs/server): the account requests (/store/br5/app/json/account/..., paid_features and
 * support_delete_account). No real sign-in: the accounts that the app creates are kept for the run (email,
 * password, first name); a known email and password get a user id and tokens, anything else the app's
 * own error texts ("invalid credentials", "existing email", "invalid email").
 */
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApi implements StubServer.Area {
    static final String A = "/store/br5/app/json/account/";

    /** One account of the run. */
    static final class Account {
        final long id;
        final String email;
        final String password;
        final String firstName;

        Account(long id, String email, String password, String firstName) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
        }
    }

    /** The running server's accounts (other areas ask it who sent a request). */
    private static volatile AccountApi running;

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private long nextId = 1000;

    @Override
    public void register(StubServer server) {
        running = this;
        server.route(A + "account_signup", call -> {
            String email = key(call.form("user[email]"));
            String password = call.form("user[pass]");
            if (email.isEmpty() || password == null || password.isEmpty()) call.json(failure("missing email or password"));
            else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) call.json(failure("invalid email"));
            else if (accounts.containsKey(email)) call.json(failure("existing email"));
            else {
                Account account;
                synchronized (this) {
                    account = new Account(++nextId, email, password, call.form("first_name"));
                }
                accounts.put(email, account);
                call.json(authenticated(account));
            }
        });
        StubServer.Handler login = call -> {
            Account account = accounts.get(key(call.form("user[email]")));
            if (account == null || !account.password.equals(call.form("user[pass]"))) call.json(failure("invalid credentials"));
            else call.json(authenticated(account));
        };
        server.route(A + "account_login", login);
        server.route(A + "access_token", login);
        server.route(A + "refresh_token", call -> {
            Account account = refreshTokens.get(bearer(call));
            if (account == null || !accounts.containsValue(account)) {
                call.reply(401, "application/json", failure("invalid refresh token").put("errorCode", 1018).toString());
            } else {
                call.json(authenticated(account).put("refresh_token", bearer(call)));
            }
        });
        server.route(A + "forgot_password", call -> {
            Account account = accounts.get(key(call.form("email")));
            if (account == null) call.reply(404, "application/json", failure("invalid email").toString());
            else call.reply(200, "text/plain", "Password reset: Email Sent to " + account.email);
        });
        server.route(A + "register_email", call -> call.json(new JSONObject().put("email", call.form("email"))));
        server.route(StoreApi.P + "paid_features", call -> call.json(new JSONObject().put("paidFeatures", new JSONArray())));
        server.route(StoreApi.P + "support_delete_account", call -> {
            Account account = account(call);
            if (account != null) {
                accounts.remove(account.email);
                tokens.values().removeIf(account::equals);
                refreshTokens.values().removeIf(account::equals);
            }
            call.json(new JSONObject().put("success", account != null));
        });
    }

    /** The signed-in account that sent [call] (its `OTAuthorization: Bearer` token), or null. */
    static Account account(StubServer.Call call) {
        AccountApi api = running;
        String token = bearer(call);
        return api == null || token == null ? null : api.tokens.get(token);
    }

    private static String bearer(StubServer.Call call) {
        String header = call.header("OTAuthorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /** The auth object of a sign-in: authenticated, user_id and fresh tokens. */
    private JSONObject authenticated(Account account) throws Exception {
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, account);
        refreshTokens.put(refresh, account);
        return new JSONObject().put("authenticated", true).put("user_id", account.id)
                .put("authentication_token", token).put("refresh_token", refresh);
    }

    private static JSONObject failure(String error) throws Exception {
        return new JSONObject().put("authenticated", false).put("error", error);
    }
}
