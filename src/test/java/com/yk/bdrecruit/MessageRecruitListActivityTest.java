/*
 * MessageRecruitListActivity lists the signed-in user's chat rooms, one per other party, loading
 * them from the server and from a stored copy and refreshing them from a socket. openRooms signs
 * in as ann and adds bob and cat. It sends three messages, whose HTML names the recipient in
 * data-to, then waits until two rooms and ann's photo are shown. me, bob and cat hold the ids used
 * in the assertions. row flattens a room to its id, name, company, unread count and last message
 * so whole rows can be compared.
 */
package com.yk.bdrecruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yk.bdrecruit.activity.MessageRecruitListActivity;
import com.yk.bdrecruit.entity.MessageList;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import login.LoginActivity;

/**
 * The recruit message list against the server stand-in: the user's rooms, the local copy, the socket and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRecruitListActivityTest extends ServerTest {
    private String me;
    private String bob;
    private String cat;

    /** Signs in as ann; bob wrote to ann twice, ann wrote to cat. */
    private MessageRecruitListActivity openRooms() throws InterruptedException {
        // The ids are kept in fields so the tests can build the expected rows from them.
        me = signIn("ann");
        bob = server.add("user", "name", "bob", "companyName", "湖边公司", "photo", "bob.png");
        cat = server.add("user", "name", "cat", "companyName", "古镇公司", "photo", "cat.png");
        // The first argument is the sender, and data-to names the receiver.
        server.send(bob, "<p data-to=\"" + me + "\">你好</p>");
        server.send(me, "<p data-to=\"" + cat + "\">在吗</p>");
        server.send(bob, "<p data-to=\"" + me + "\">面试时间</p>");
        MessageRecruitListActivity activity = Robolectric.buildActivity(MessageRecruitListActivity.class).setup().get();
        // Runs main-thread work queued up to one second ahead before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two rooms, for bob and for cat, and the adapter's photo set to ann.png.
        await(() -> activity.adapter.getItemCount() == 2 && "ann.png".equals(activity.adapter.photo));
        return activity;
    }

    private String row(MessageList room) {
        return room.getId() + " " + room.getName() + " " + room.getCompanyName() + " " + room.getCount() + " " + room.getMessage();
    }

    @Test
    public void loggedOutOpensTheLoginScreenWithoutSocketAndLoadsOnceSignedIn() throws Exception {
        ActivityController<MessageRecruitListActivity> screen = Robolectric.buildActivity(MessageRecruitListActivity.class).setup();
        MessageRecruitListActivity activity = screen.get();
        // Signed out, the screen sends the user to the login screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even after stopping and idling, no socket exists while signed out.
        assertNull(activity.webSocket);
        me = signIn("ann");
        bob = server.add("user", "name", "bob", "photo", "bob.png");
        server.send(bob, "<p data-to=\"" + me + "\">你好</p>");
        // After signing in, restarting the screen loads the one room and connects ann's socket.
        screen.restart().resume();
        await(() -> activity.adapter.getItemCount() == 1 && server.connected(me));
    }

    @Test
    public void showsTheUsersRoomsByOtherPartyWithUnreadCountsAndPhoto() throws Exception {
        MessageRecruitListActivity activity = openRooms();
        // Rooms are keyed by the other party, not the sender. Bob's room is first, with both of
        // his messages unread (2) and his latest, "面试时间", as its last message.
        assertEquals(bob + " bob 湖边公司 2 <p data-to=\"" + me + "\">面试时间</p>", row(activity.messages.get(0)));
        // Cat's room counts 0 unread, since ann wrote its only message.
        assertEquals(cat + " cat 古镇公司 0 <p data-to=\"" + cat + "\">在吗</p>", row(activity.messages.get(1)));
        // The service returns the same two rooms when asked directly.
        assertEquals(2, activity.messageService.loadRooms(me).blockingGet().size());
    }

    @Test
    public void whenTheServerListFailsTheStoredRoomsAreShown() throws Exception {
        MessageRecruitListActivity activity = openRooms();
        MessageList loaded = activity.messages.get(0);
        // With the server down the refresh fails, so the rooms must come from the stored copy.
        server.stop();
        activity.onRefresh(activity.refreshLayout);
        await(() -> {
            // The list that the screen shows changes on the main thread only, never between its turns.
            List<MessageList> shown = new ArrayList<>(activity.messages);
            LockSupport.parkNanos(20_000_000);
            assertEquals(shown, activity.messages);
            // The rows must be new objects, not the ones first loaded, to prove the list was
            // replaced from storage.
            return activity.messages.size() == 2 && activity.messages.get(0) != loaded;
        });
        // Both rooms' last messages fall in the same second, so their stored order is not fixed.
        List<String> rows = activity.messages.stream().map(this::row).sorted().collect(Collectors.toList());
        assertEquals(List.of(bob + " bob 湖边公司 2 <p data-to=\"" + me + "\">面试时间</p>",
                cat + " cat 古镇公司 0 <p data-to=\"" + cat + "\">在吗</p>"), rows);
    }

    @Test
    public void aPushedMessageRefreshesTheListAndAClosedSocketReconnects() throws Exception {
        MessageRecruitListActivity activity = openRooms();
        await(() -> server.connected(me));
        server.send(cat, "<p data-to=\"" + me + "\">收到</p>");
        // A pushed message from cat moves cat's room to the top with one unread message.
        await(() -> activity.messages.get(0).getId().equals(cat) && activity.messages.get(0).getCount() == 1);
        server.closeSockets(me);
        // After the server closes ann's sockets, the screen connects again by itself.
        await(() -> server.connected(me));
        server.send(bob, "<p data-to=\"" + me + "\">明天见</p>");
        // Bob's third unread message then arrives over the new socket and puts his room back on
        // top.
        await(() -> activity.messages.get(0).getId().equals(bob) && activity.messages.get(0).getCount() == 3);
    }

    @Test
    public void aReplyFromARowGoesToItsOtherPartyAndReloadsTheList() throws Exception {
        MessageRecruitListActivity activity = openRooms();
        // Measuring and laying out the list makes it create row views that can be clicked.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        android.view.View row = activity.recyclerView.getChildAt(0);
        ((EditText) row.findViewById(R.id.reply)).setText("好的");
        row.findViewById(R.id.send).performClick();
        await(() -> activity.messages.get(0).getCount() == 0);
        // Replying from bob's row sends to bob, so the reloaded room shows 0 unread and the reply
        // as its last message.
        assertEquals(bob + " bob 湖边公司 0 <p data-to=\"" + bob + "\">好的</p>", row(activity.messages.get(0)));
        // The last message now comes from ann.
        assertEquals(me, activity.messages.get(0).getSenderUid());
    }
}
