// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// SocialHandler: cook profiles (social/UserProfileActivity, personalization/profile/UserProfile*),
// follow / unfollow / the followed list (social/follow/SocialFollowJobIntentService), the activity
// tab's notifications with their unseen count (social/inbox/InboxLoader, InboxBadgeLoader, Inbox),
// the eating-style options (personalization/tastepreferences) and the household with its e-mail
// invitations (personalization/household). A cook's recipes are the search area's "recipes?userId=";
// me and its PUTs, and the e-mail check, are the accounts area's. Notifications and follows are
// seeded from the "Inbox" and "Following" sections of data.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

final class SocialHandler implements Router.Area {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** The eating styles a profile can choose (me/preferences/options): key, description. */
    private static final String[][] EATING_STYLES = {
            { "omnivore", "I eat everything" }, { "vegetarian", "Vegetarian" }, { "vegan", "Vegan" },
            { "pescatarian", "Pescatarian" }, { "paleo", "Paleo" }, { "gluten-free", "Gluten free" } };

    @Override
    public void register(Router r) {
        r.get("user/{user}", this::profile);
        r.get("user/{id}/following", this::followingState);
        r.get("user/follows", this::followed);
        r.post("user/follows", this::follow);
        r.delete("user/follows/{id}", this::unfollow);
        r.get("social/inbox", this::inbox);
        r.get("social/inbox/unseen", this::unseen);
        r.post("social/inbox/seen", this::markSeen);
        r.get("me/preferences/options", this::preferenceOptions);
        r.get("user/household", this::household);
        r.post("user/household/invite", this::invite);
        r.delete("user/household/invite", this::uninvite);
    }

    /** A member (not a guest) by id, or 404. */
    private static Store.User member(Call c, int id) {
        Store.User u = c.store.user(id);
        if (u == null || u.isGuest()) throw Call.fail(404, "We could not find that cook.");
        return u;
    }

    /**
     * GET user/{id} or user/{username} → User. Another cook's profile leaves out what only its
     * owner sees (e-mail, credits, token, expiry).
     */
    private void profile(Call c) {
        String key = c.var("user");
        Store.User u = key.matches("\\d+") ? c.store.user(Integer.parseInt(key)) : c.store.userByName(key);
        if (u == null || u.isGuest()) throw Call.fail(404, "We could not find the cook " + key + ".");
        JsonObject o = Views.user(c.store, u, null);
        if (c.caller() != u) {
            for (String k : new String[] { "Email", "CreditBalance", "PremiumExpiryDate", "FacebookID", "LastChangeLogID" }) o.remove(k);
        }
        c.ok(o);
    }

    /** GET user/{id}/following (auth) → FollowingState {"isFollowing"}: whether the caller follows that cook. */
    private void followingState(Call c) {
        Store.User me = c.user();
        Store.User u = member(c, c.intVar("id"));
        c.ok(Views.obj("isFollowing", c.store.following.getOrDefault(me.id, Set.of()).contains(u.id)));
    }

    /** GET user/follows?rpp&pg (auth) → [UserSnapshot] the caller follows, by user name. */
    private void followed(Call c) {
        Store.User me = c.user();
        List<Store.User> users = new ArrayList<>();
        for (int id : c.store.following.getOrDefault(me.id, Set.of())) {
            Store.User u = c.store.user(id);
            if (u != null) users.add(u);
        }
        users.sort(Comparator.comparing((Store.User u) -> u.userName.toLowerCase()));
        JsonArray out = new JsonArray();
        for (Store.User u : c.page(users)) out.add(Views.snapshot(u, false));
        c.ok(out);
    }

    /**
     * POST user/follows {"userId"} (auth; members only: a guest gets 401) → {"Message"}. The
     * followed cook gets a FollowedYou notification; following again changes nothing.
     */
    private void follow(Call c) {
        Store.User me = c.user();
        if (me.isGuest()) throw Call.fail(401, "Create an account to follow cooks.");
        int id;
        try {
            id = Integer.parseInt(String.valueOf(c.str("userId", "UserId")));
        } catch (NumberFormatException e) {
            throw Call.fail(400, "userId must be a user id.");
        }
        Store.User u = member(c, id);
        if (u == me) throw Call.fail(400, "You cannot follow yourself.");
        if (c.store.following.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(u.id)) {
            c.store.notify(u.id, "FollowedYou", me.id, me.userName + " started following you.");
        }
        c.message(200, "You are now following " + u.userName + ".");
    }

    /** DELETE user/follows/{id} (auth) → {"Message"}; unfollowing a cook one does not follow changes nothing. */
    private void unfollow(Call c) {
        Store.User me = c.user();
        Store.User u = member(c, c.intVar("id"));
        Set<Integer> f = c.store.following.get(me.id);
        if (f != null) f.remove(u.id);
        c.message(200, "You no longer follow " + u.userName + ".");
    }

    private static List<Store.InboxItem> inboxOf(Call c, Store.User me) {
        List<Store.InboxItem> out = new ArrayList<>();
        for (Store.InboxItem i : c.store.inbox) if (i.userId == me.id) out.add(i);
        out.sort(Comparator.comparingLong((Store.InboxItem i) -> i.id).reversed());
        return out;
    }

    /** InboxNotification JSON: the common fields plus Actor, Recipe and Review where the type has them. */
    private static JsonObject notification(Store s, Store.InboxItem i) {
        JsonObject o = Views.obj("ID", Long.toString(i.id), "ActionText", i.text, "Seen", i.seen, "Date", i.date,
                "MessageType", i.type, "MobileUrl", i.url);
        if (i.actorId > 0) o.add("Actor", Views.snapshot(s, i.actorId));
        Store.Recipe r = s.recipes.get(i.recipeId);
        if (r != null) o.add("Recipe", Views.recipeInfo(s, r));
        Store.Review v = i.reviewId == null ? null : s.review(i.reviewId);
        if (v != null) o.add("Review", Views.review(s, v));
        return o;
    }

    /** GET social/inbox?rpp&pg (auth) → [InboxNotification], newest first. */
    private void inbox(Call c) {
        JsonArray out = new JsonArray();
        for (Store.InboxItem i : c.page(inboxOf(c, c.user()))) out.add(notification(c.store, i));
        c.ok(out);
    }

    /** GET social/inbox/unseen (auth) → Inbox {"count"}. */
    private void unseen(Call c) {
        int n = 0;
        for (Store.InboxItem i : inboxOf(c, c.user())) if (!i.seen) n++;
        c.ok(Views.obj("count", n));
    }

    /** POST social/inbox/seen {"upToID"} (auth) → {"Message"}: that notification and every older one are seen. */
    private void markSeen(Call c) {
        Store.User me = c.user();
        long upTo;
        try {
            upTo = Long.parseLong(String.valueOf(c.str("upToID")));
        } catch (NumberFormatException e) {
            throw Call.fail(400, "upToID must be a notification id.");
        }
        for (Store.InboxItem i : c.store.inbox) if (i.userId == me.id && i.id <= upTo) i.seen = true;
        c.message(200, "Notifications marked as seen.");
    }

    /** GET me/preferences/options → PreferenceOptions {"EatingStyle": {"Options": [{Key, Description}]}}. */
    private void preferenceOptions(Call c) {
        JsonArray options = new JsonArray();
        for (String[] o : EATING_STYLES) options.add(Views.obj("Key", o[0], "Description", o[1]));
        c.ok(Views.obj("EatingStyle", Views.obj("Options", options)));
    }

    /** One household entry as HouseholdMemberDeserializer reads it: {"User": {...}, "IsMaster", "InviteState"}. */
    private static JsonObject householdMember(Store.User u, String email, boolean master, String state) {
        JsonObject user = u != null ? Views.snapshot(u, true)
                : Views.obj("UserID", 0, "UserName", "", "PhotoUrl", "", "Email", email);
        if (!user.has("Email")) user.addProperty("Email", email == null ? "" : email);
        return Views.obj("User", user, "IsMaster", master, "InviteState", state);
    }

    /** GET user/household (auth) → [HouseholdMember]: the caller (master) first, then the invited. */
    private void household(Call c) {
        Store.User me = c.user();
        JsonArray out = new JsonArray();
        out.add(householdMember(me, me.email, true, "master"));
        for (Store.Invite i : c.store.households.getOrDefault(me.id, List.of())) {
            out.add(householdMember(c.store.userByEmail(i.email), i.email, false, i.state));
        }
        c.ok(out);
    }

    /** POST user/household/invite {"email"} (auth) → {"Message"}; an invitation mail goes to the outbox. 400 bad address, 409 already invited. */
    private void invite(Call c) {
        Store.User me = c.user();
        String email = c.str("email");
        if (email == null || !EMAIL.matcher(email).matches()) throw Call.fail(400, "That is not a valid address.");
        if (email.equalsIgnoreCase(me.email)) throw Call.fail(400, "You are already in your household.");
        List<Store.Invite> invites = c.store.households.computeIfAbsent(me.id, k -> new ArrayList<>());
        for (Store.Invite i : invites) if (i.email.equalsIgnoreCase(email)) throw Call.fail(409, email + " is already invited.");
        Store.Invite i = new Store.Invite();
        i.email = email;
        invites.add(i);
        c.store.mail(email, "household-invite", me.userName + " invited you to their MiteFen household.");
        c.message(200, "We sent an invitation to " + email + ".");
    }

    /** DELETE user/household/invite, e-mail in the body {"email"} or the query (auth) → {"Message"}; 404 when not invited. */
    private void uninvite(Call c) {
        Store.User me = c.user();
        String email = c.str("email") != null ? c.str("email") : c.q("email");
        if (email == null) throw Call.fail(400, "Which address should leave the household?");
        List<Store.Invite> invites = c.store.households.getOrDefault(me.id, new ArrayList<>());
        if (!invites.removeIf(i -> i.email.equalsIgnoreCase(email))) throw Call.fail(404, email + " is not in your household.");
        c.message(200, email + " was removed from your household.");
    }
}
