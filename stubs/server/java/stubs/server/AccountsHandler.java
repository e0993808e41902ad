// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// AccountsHandler: sign-in, guests, registration, username checks, password and confirmation mails,
// the signed-in user's own profile (me), OAuth sign-ins and push registration. Statuses follow what
// authentication/model/AuthenticationResponseListener and AuthenticationModelFragment expect.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class AccountsHandler implements Router.Area {

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.-]{3,30}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    @Override
    public void register(Router r) {
        r.post("user/token", this::signIn);
        r.post("user/anonymous", this::guest);
        r.post("user", this::registerUser);
        r.put("user", this::upgradeGuest);
        r.get("user/usernames/{name}", this::usernameCheck);
        r.get("user/is/available", this::emailAvailable);
        r.post("user/forgot", this::forgotPassword);
        r.post("user/resend", this::resendConfirmation);
        r.get("me", c -> c.ok(Views.me(c.store, c.user(), c.token())));
        r.put("me/profile", this::updateProfile);
        r.put("me/personal", this::updatePersonal);
        r.put("me/preferences", this::updatePreferences);
        r.post("utils/oauth2/google/tokeninfo", c -> oauth(c, "google"));
        r.post("utils/oauth2callbackfb", c -> oauth(c, "facebook"));
        r.post("private/notify/register", this::registerDevice);
        r.delete("private/notify/device/{deviceId}", this::unregisterDevice);
    }

    /**
     * POST user/token {username?, email?, password} → User with a new BOAuthToken.
     * Unknown account or wrong password: 401. Email not yet confirmed: 403 with a Message, which
     * the app shows in its dialog offering to resend the confirmation mail.
     */
    private void signIn(Call c) {
        String login = c.str("email") != null ? c.str("email") : c.str("username");
        String password = c.str("password");
        if (login == null || password == null) throw Call.fail(400, "A username or email and a password are needed.");
        Store.User u = c.store.userByLogin(login);
        if (u == null && c.str("username") != null) u = c.store.userByLogin(c.str("username"));
        if (u == null || u.password == null || !u.password.equals(password)) {
            throw Call.fail(401, "The username, email or password is not correct.");
        }
        if (!u.verified) {
            throw Call.fail(403, "Please confirm your email address first. We sent a link to " + u.email + ".");
        }
        c.ok(Views.user(c.store, u, c.store.issueToken(u)));
    }

    /** POST user/anonymous → a new guest User (level Guest, empty name) with its own id and token. */
    private void guest(Call c) {
        Store.User u = c.store.newUser("Guest");
        c.ok(Views.user(c.store, u, c.store.issueToken(u)));
    }

    /** Checks a registration body; 400 for bad values, 409 for a name or email in use (the message names which). */
    private static void checkRegistration(Call c, Store.User self, String name, String email, String password) {
        if (name == null || !USERNAME.matcher(name).matches()) {
            throw Call.fail(400, "A username needs 3 to 30 letters, digits, dots, dashes or underscores.");
        }
        if (password == null || password.length() < 5) throw Call.fail(400, "A password needs at least 5 characters.");
        if (email != null && !EMAIL.matcher(email).matches()) throw Call.fail(400, "That is not a valid address.");
        Store.User byName = c.store.userByName(name);
        if (byName != null && byName != self) throw Call.fail(409, "That username is already taken.");
        Store.User byEmail = c.store.userByEmail(email);
        if (byEmail != null && byEmail != self) throw Call.fail(409, "That email address is already registered.");
    }

    /**
     * POST user {username, email, password} (no auth) → the new Free User with a token. The app
     * then asks the user to confirm the address: sign-in answers 403 until the link in the
     * confirmation mail is followed (Store.confirmEmail).
     */
    private void registerUser(Call c) {
        String name = c.str("username"), email = c.str("email"), password = c.str("password");
        checkRegistration(c, null, name, email, password);
        Store.User u = c.store.newUser("Free");
        u.userName = name;
        u.email = email;
        u.password = password;
        if (email != null) {
            u.verified = false;
            c.store.mail(email, "confirm", "Welcome to MiteFen, " + name + "! Confirm your email address to activate your account.");
        }
        c.ok(Views.user(c.store, u, c.store.issueToken(u)));
    }

    /** PUT user {username, email, password} (auth, guests only) → the same account, now Free, same id and token. */
    private void upgradeGuest(Call c) {
        Store.User u = c.user();
        String token = c.token();
        if (!u.isGuest()) throw Call.fail(400, "This account is already registered.");
        String name = c.str("username"), email = c.str("email"), password = c.str("password");
        checkRegistration(c, u, name, email, password);
        u.userName = name;
        u.email = email;
        u.password = password;
        u.level = "Free";
        u.memberSince = Store.now();
        c.ok(Views.user(c.store, u, token));
    }

    /**
     * GET user/usernames/{name}: taken → 200 {"Alternatives": [free names]}; free → 404;
     * not a valid name → 400.
     */
    private void usernameCheck(Call c) {
        String name = c.var("name").trim();
        if (!USERNAME.matcher(name).matches()) throw Call.fail(400, "That is not a valid username.");
        if (c.store.userByName(name) == null) throw Call.fail(404, "The username " + name + " is available.");
        String base = name.length() > 26 ? name.substring(0, 26) : name;
        List<String> alternatives = new ArrayList<>();
        // letters and digits only: the app's registration form accepts nothing else
        String[] suffixes = { "cooks", "kitchen", "1", "2", "3", "chef", "4", "5" };
        for (String sfx : suffixes) {
            if (alternatives.size() == 3) break;
            String alt = base + sfx;
            if (alt.length() <= 30 && c.store.userByName(alt) == null) alternatives.add(alt);
        }
        for (int n = 6; alternatives.size() < 3; n++) {
            if (c.store.userByName(base + n) == null) alternatives.add(base + n);
        }
        c.ok(Views.obj("Alternatives", alternatives));
    }

    /** GET user/is/available?email= → 200 "available", or 409 when another account has it. */
    private void emailAvailable(Call c) {
        String email = c.q("email");
        if (email == null || !EMAIL.matcher(email).matches()) throw Call.fail(400, "That is not a valid address.");
        Store.User other = c.store.userByEmail(email);
        if (other != null && other != c.caller()) throw Call.fail(409, "That email address is already registered.");
        c.ok("available");
    }

    /** POST user/forgot {"email"} → 200 Message (a reset mail goes to the outbox); unknown → 404 Message. */
    private void forgotPassword(Call c) {
        String email = c.str("email");
        if (email == null) throw Call.fail(400, "Please enter your email address.");
        Store.User u = c.store.userByEmail(email);
        if (u == null || u.isGuest()) throw Call.fail(404, "We could not find an account for " + email + ".");
        c.store.mail(u.email, "password-reset", "Reset the password of " + u.userName);
        c.message(200, "We sent an email to " + u.email + " with a link to reset your password.");
    }

    /** POST user/resend {"email"} → 200 Message for an unconfirmed account; 409 if confirmed; 404 if unknown. */
    private void resendConfirmation(Call c) {
        String email = c.str("email");
        Store.User u = c.store.userByEmail(email);
        if (u == null) throw Call.fail(404, "We could not find an account for that email address.");
        if (u.verified) throw Call.fail(409, "This email address is already confirmed. You can sign in.");
        c.store.mail(u.email, "confirm", "Confirm the email address of " + u.userName);
        c.message(200, "We sent a new confirmation link to " + u.email + ".");
    }

    /** PUT me/profile (Profile JSON: FirstName, LastName, AboutMe, HomeUrl, UserName, PhotoUrl) → Me. */
    private void updateProfile(Call c) {
        Store.User u = c.user();
        JsonObject b = c.body();
        String name = Call.str(b, "UserName");
        if (name != null && !name.equalsIgnoreCase(u.userName)) {
            if (!USERNAME.matcher(name).matches()) throw Call.fail(400, "That is not a valid username.");
            if (c.store.userByName(name) != null) throw Call.fail(409, "That username is already taken.");
            u.userName = name;
        }
        if (b.has("FirstName")) u.firstName = Call.str(b, "FirstName");
        if (b.has("LastName")) u.lastName = Call.str(b, "LastName");
        if (b.has("AboutMe")) u.aboutMe = Call.str(b, "AboutMe");
        if (b.has("HomeUrl")) u.homeUrl = Call.str(b, "HomeUrl");
        if (Call.str(b, "PhotoUrl") != null) u.photoUrl = Call.str(b, "PhotoUrl");
        c.ok(Views.me(c.store, u, c.token()));
    }

    /** PUT me/personal ({Email, Location: {City, Country, DMA}}) → Me; 409 when the email belongs to another account. */
    private void updatePersonal(Call c) {
        Store.User u = c.user();
        JsonObject b = c.body();
        String email = Call.str(b, "Email");
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            if (!EMAIL.matcher(email).matches()) throw Call.fail(400, "That is not a valid address.");
            if (c.store.userByEmail(email) != null) throw Call.fail(409, "That email address is already registered.");
            u.email = email;
        }
        if (b.has("Location") && b.get("Location").isJsonObject()) {
            JsonObject l = b.getAsJsonObject("Location");
            u.city = Call.str(l, "City");
            u.country = Call.str(l, "Country");
            u.dma = Call.str(l, "DMA");
        }
        c.ok(Views.me(c.store, u, c.token()));
    }

    /** PUT me/preferences ({EatingStyle}) → Me. */
    private void updatePreferences(Call c) {
        Store.User u = c.user();
        u.eatingStyle = c.str("EatingStyle");
        c.ok(Views.me(c.store, u, c.token()));
    }

    /**
     * POST utils/oauth2/google/tokeninfo or utils/oauth2callbackfb {"token"} → User. The token names
     * the outside account: a JWT's "sub" (and "email"), else the token itself. A known account signs
     * in; an unknown one is registered (MemberSince now, so the app greets a new user).
     */
    private void oauth(Call c, String provider) {
        String token = c.str("token");
        if (token == null) throw Call.fail(401, "The " + provider + " sign-in token is missing.");
        String subject = token, email = null;
        String[] jwt = token.split("\\.");
        if (jwt.length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                if (Call.str(claims, "sub") != null) subject = Call.str(claims, "sub");
                email = Call.str(claims, "email");
            } catch (RuntimeException ignored) {
                // not a JWT after all: the token is the subject
            }
        }
        String external = provider + ":" + subject;
        Store.User u = null;
        for (Store.User x : c.store.users.values()) if (external.equals(x.externalId)) u = x;
        if (u == null && email != null) u = c.store.userByEmail(email);
        if (u == null) {
            u = c.store.newUser("Free");
            u.email = email;
            String base = email != null ? email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_.-]", "") : provider;
            base = (base.length() >= 3 ? base : base + "_cook").toLowerCase(Locale.ROOT);
            u.userName = c.store.userByName(base) == null ? base : base + u.id;
        }
        u.externalId = external;
        c.ok(Views.user(c.store, u, c.store.issueToken(u)));
    }

    /** POST private/notify/register {timeZone, appName, uniqueIdentifier, token} (auth) → {"Message"}. */
    private void registerDevice(Call c) {
        Store.User u = c.user();
        String device = c.str("uniqueIdentifier");
        if (device == null || c.str("token") == null) throw Call.fail(400, "uniqueIdentifier and token are needed.");
        JsonObject reg = c.body().deepCopy();
        reg.addProperty("UserID", u.id);
        c.store.devices.put(device, reg);
        c.message(200, "Device registered for push notifications.");
    }

    /** DELETE private/notify/device/{deviceId} (auth) → {"Message"}; 404 when not registered. */
    private void unregisterDevice(Call c) {
        c.user();
        if (c.store.devices.remove(c.var("deviceId")) == null) throw Call.fail(404, "That device is not registered.");
        c.message(200, "Device unregistered.");
    }
}
